/*
 * Saves two maps held by the plugin activator to properties files in the plugin's state location,
 * and loads them back. saveSettings writes the user-language mapping to Translation.ini.
 * readSettings puts each stored pair back into that mapping and into the preference store. The
 * selection pair of methods works the same way with TranslationSelectionSetting.ini and the
 * activator's selection setting. None of the methods reports failure, because I/O exceptions are
 * caught and ignored.
 */
package com.ibm.collaboration.realtime.instant.team.settings;

import com.ibm.collaboration.realtime.instant.team.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class ITCTranslationSetting {

	/**
	 * Both names are joined to the activator's state location, so the files sit in the plugin's
	 * own storage directory.
	 */
	static final String IT_TRANSLATION_FILENAME = "Translation.ini"; //$NON-NLS-1$
	static final String IT_TRANSLATION_Selection_FILENAME = "TranslationSelectionSetting.ini"; //$NON-NLS-1$


	/**
	 * Saves the users transation settings
	 */
	public void saveSettings()
	{
		// Get the directory path to the plugin storage location
		String dataLocationFileName = Activator.getDefault().getStateLocation() + File.separator + IT_TRANSLATION_FILENAME;
		FileOutputStream fos = null;
		Properties p = new Properties();
		// The cast requires the mapping to be a Hashtable; any other type throws
		// ClassCastException before a file is opened.
		Hashtable userLang =(Hashtable) Activator.getDefault().getUserLangMapping();
		Enumeration keys = userLang.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			// Values are written in their toString form, so a non-String value is read back only
			// as a String.
			p.setProperty(key, userLang.get(key).toString());
		}
		try {
			fos = new FileOutputStream(dataLocationFileName);
			// store writes the comment line and a timestamp line, then the pairs; the stream
			// truncates any older file, so it is replaced rather than appended to.
			p.store(fos, "-- Instant TeamSessions Translation Plug-in Settings --"); //$NON-NLS-1$
			fos.close();
		}
		catch (FileNotFoundException e){
		}
		catch (IOException e){
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (IOException e) {
				}
			}
			fos = null;
		}
	}

	/**
	 * Reads the users transation settings
	 */
	public void readSettings()
	{
		// Load settings from file in plugin storage to preference store
		
		FileInputStream fis = null;
		
		String dataLocationFileName = Activator.getDefault().getStateLocation() + File.separator + IT_TRANSLATION_FILENAME;
		File itTranslationFile = new File(dataLocationFileName);
		// With no file, nothing is loaded and the current activator and preference values stay as
		// they are.
		if (itTranslationFile.exists()){
			try {
					Properties p = new Properties();
					fis = new FileInputStream(dataLocationFileName);
					// load ignores comment lines, so the header lines written by saveSettings do
					// not become keys.
					p.load(fis);
					Enumeration keys = p.keys();
					while (keys.hasMoreElements()) {
						String key = keys.nextElement().toString();
						String value =  p.getProperty(key);
						// Each pair goes into both the in-memory mapping and the preference store,
						// so the two match for every key in the file; keys that are not in the
						// file are left untouched.
						Activator.getDefault().setUserLang(key, value);
						Activator.getDefault().getPreferenceStore().setValue(key, value);
					}
			}
			catch (FileNotFoundException e) {
			}
			catch (IOException ioe){
			}
			finally {
				if (fis != null) {
					try {
						fis.close();
					}
					catch (IOException e) {
					}
				}
			}
		}
		
	}
	
	/**
	 * reads the translation Selection Settings
	 *
	 */
	public void readTranslationSelectionSettings()
	{
		// Load selection settings from file in plugin storage into the plugin
		
		FileInputStream fis = null;
		
		String dataLocationFileName = Activator.getDefault().getStateLocation() + File.separator + IT_TRANSLATION_Selection_FILENAME;
		File itTranslationFile = new File(dataLocationFileName);
		if (itTranslationFile.exists()){
			try {
					Properties p = new Properties();
					fis = new FileInputStream(dataLocationFileName);
					p.load(fis);
					Enumeration keys = p.keys();
					while (keys.hasMoreElements()) {
						String key = keys.nextElement().toString();
						String value =  p.getProperty(key);
						// Unlike readSettings, selection values are written only to the activator
						// and not to the preference store.
						Activator.getDefault().setTranslationSelection(key, value);
					}
			}
			catch (FileNotFoundException e) {
			}
			catch (IOException ioe){
			}
			finally {
				if (fis != null) {
					try {
						fis.close();
					}
					catch (IOException e) {
					}
				}
			}
		}
		
	}
	
	/**
	 * Saves the users translation selection settings
	 */
	public void saveTranslationSelectionSettings()
	{
		// Get the directory path to the plugin storage location
		String dataLocationFileName = Activator.getDefault().getStateLocation() + File.separator + IT_TRANSLATION_Selection_FILENAME;
		FileOutputStream fos = null;
		Properties p = new Properties();
		Hashtable selection = Activator.getDefault().getSelectionSetting();
		Enumeration keys = selection.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement().toString();
			p.setProperty(key, selection.get(key).toString());
		}
		try {
			fos = new FileOutputStream(dataLocationFileName);
			p.store(fos, "-- Instant TeamSessions Translation Plug-in Selection Settings --"); //$NON-NLS-1$
			fos.close();
		}
		catch (FileNotFoundException e){
		}
		catch (IOException e){
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (IOException e) {
				}
			}
			fos = null;
		}
	}
}
