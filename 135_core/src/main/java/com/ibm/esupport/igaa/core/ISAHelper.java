/*
 * Base for the helper classes. Each workbench operation it offers is wrapped in a runnable posted
 * with asyncExec: showing or hiding a view, switching perspective, opening a dialog by class name,
 * and displaying a help resource. Callers therefore return at once, and the work happens later on
 * the UI thread. Failures inside most of these runnables are logged at severe level through
 * LoggerCore rather than thrown. It also has a method that form-encodes properties, writes them to
 * a URL connection and reads the whole reply.
 */
package com.ibm.esupport.igaa.core;

import com.ibm.esupport.igaa.core.nls.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public abstract class ISAHelper {

	public void openView(final String view){
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run() {
				try {
					// showView uses whichever window and page are active when the runnable runs,
					// not those active when openView was called.
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(view);
				} catch (PartInitException e) {
					// The view id is formatted into the OpenViewError pattern so the log names the
					// view that failed.
					LoggerCore.logger.severe(MessageFormat.format(Messages.OpenViewError, (view)));
				}
			}
		});
	}

	public void closeView(final String view) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run() {
				IViewPart part = 
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(view);
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().hideView(part);
			}
		});
		
	}
	
	public void runAction(String actionId){
		
	}

	public void openPerspective(final String perspective) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			
			public void run() {
				try {
					IWorkbench workbench = PlatformUI.getWorkbench();
					workbench.showPerspective(perspective, 
							workbench.getActiveWorkbenchWindow());
				} catch (WorkbenchException e) {
					LoggerCore.logger.severe(MessageFormat.format(Messages.OpenPerspectiveError, 
							(perspective)));
				}
			}
		});	
	}

	public void openDialog(final String classname) {
		// Checked before queuing, so a null name fails with an exception on the caller's thread
		// instead of being logged later.
		if( classname == null ){
			throw new IllegalArgumentException("The class name cannot be null");
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			
			@SuppressWarnings("unchecked")
			public void run() {

				try {
					// The named class must be visible to this class's loader, must extend JFace
					// Dialog, and must have a public constructor taking one Shell. Any other case
					// ends in the catch below.
					Class dialogClass = Class.forName(classname);
					java.lang.reflect.Constructor dialogConstructor
					    = dialogClass.getConstructor(Shell.class);
					   Dialog dialog
					    = (Dialog)dialogConstructor.newInstance(
					      PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
					   dialog.open();
				} catch(Exception e) {
					LoggerCore.logger.severe(MessageFormat.format(Messages.OpenPerspectiveError, 
							(e.getMessage())));
				} 
			}
		});	
	}
	
	/**
	 * Each failure before the reply is read logs at fine level, prints a stack trace and returns
	 * early. The reply is read line by line with line breaks dropped, and the method itself
	 * returns nothing.
	 */
	protected void sendToViewer(String viewerRelPath, Properties params) {
		String base = "FIXME";
		URL url;
		String urlParam = base + viewerRelPath;
		try {
			url = new URL(urlParam);
		} catch (MalformedURLException e1) {
			LoggerCore.logger.fine("Malformed URL: " + urlParam);
			e1.printStackTrace();
			return;
		}
		
		URLConnection conn;
		try {
			conn = url.openConnection();
		} catch (IOException e1) {
			LoggerCore.logger.fine("Error opening connection: " + e1.getMessage());
			e1.printStackTrace();
			return;
		}
		// Output must be enabled before getOutputStream is called, or that call throws.
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setAllowUserInteraction(false);

		StringBuffer content = new StringBuffer();
		boolean first = true;
		if(params != null){
			Enumeration keys = params.keys();
			while(keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				String value = params.getProperty(key);
				// Pairs are URL-encoded and joined by "&". For example, {a=1, b=2} gives
				// "a=1&b=2" or "b=2&a=1", depending on the order of the Properties enumeration.
				try {
					content.append((first?"":"&")+URLEncoder.encode(key, "UTF-8")+"="
							+URLEncoder.encode(String.valueOf(value), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					LoggerCore.logger.fine("Error encoding parameters: " + e.getMessage());
					e.printStackTrace();
					return;
				}
				first = false;
			}
		}
		// URL encoding leaves only ASCII characters, so the character count here equals the byte
		// count. For example, "a=1&b=2" gives a Content-Length of 7.
		conn.setRequestProperty("Content-Length", String.valueOf(content.length()));
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		OutputStream out = null;
		try {
			out = conn.getOutputStream();
			// The writer uses the platform default charset, which does not change the bytes
			// because the encoded body is pure ASCII.
			OutputStreamWriter writer = new OutputStreamWriter(out);
			writer.write(content.toString());
			writer.flush();
			writer.close();
		} catch (IOException e) {
			LoggerCore.logger.fine("Error opening connection: " + e.getMessage());
			e.printStackTrace();
			return;
		}
		StringBuffer retVal = new StringBuffer();
		BufferedReader in = null;
		try {
			InputStream inStream = null;
			inStream = conn.getInputStream();
			InputStreamReader reader = new InputStreamReader(inStream);
			in = new BufferedReader(reader);
			String line = null;
			while((line=in.readLine()) != null){
				retVal.append(line);
			}
		} catch (IOException e) {
			LoggerCore.logger.fine("Error opening connection: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// in stays null if getInputStream failed, so only a reader that was actually opened is
			// closed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LoggerCore.logger.fine("Error closing connection: " + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * A null resource returns at once; any other resource is shown later by the help system on the
	 * UI thread. The method is static, so it needs no helper instance.
	 */
	public static void openHelp(String resource){
		final String url = resource;
		if( url == null ){
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
			public void run() {
				PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(url);
			}
		});
	}
}
