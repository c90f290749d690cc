package com.ibm.collaboration.realtime.notes.preferences;

import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.notes.LotusNotesPlugin;
import com.ibm.collaboration.realtime.notes.exception.LotusNotesException;
import com.ibm.collaboration.realtime.notes.strings.Messages;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page. This page is used to modify
 * preferences only. They are stored in the preference store that belongs to the
 * main plug-in class. That way, preferences can be accessed directly via the
 * preference store.
 */

public class LotusNotesPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	public static String PREFERENCEPAGE = LotusNotesPreferencePage.class.getName();
	static final Logger logger = Logger.getLogger(LotusNotesPreferencePage.class
			.getPackage().getName());
	private Text t1; // text field showing Lotus Notes install directory
	private Text passwordText; // text field for user to enter their password
	private String notesPassword; // password retrieved from the credential store
	
	protected Control createContents(Composite parent) {
		
		LotusNotesPlugin plugin = LotusNotesPlugin.getDefault();
		
		Composite master = new Composite( parent, SWT.NONE );
		
		// use form layout for positioning the contents
		FormLayout layout = new FormLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		master.setLayout( layout );
		
		Label message1 = new Label( master, SWT.NONE );
		message1.setText(Messages.installdir_label);
		
		t1 = new Text( master, SWT.BORDER );
		String notesinstalldir = "";
		try {
			notesinstalldir = plugin.getLotusNotesInstallDir();
		} catch (LotusNotesException e1) {
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, e1.getMessage(), e1);
			}
		}
		t1.setText(notesinstalldir);
		
		Button browse = new Button(master, SWT.PUSH);
		browse.setText(Messages.browseBtnText);
		
		Label passwordLabel = new Label( master, SWT.NONE );
		passwordLabel.setText(Messages.lotusNotesPassword);
		
		passwordText = new Text ( master, SWT.BORDER | SWT.PASSWORD);
		String displayPassword = notesPassword;
		if(displayPassword != null)
		{
			passwordText.setText(displayPassword);
		}
		
		// layout for the first message label
		FormData data = new FormData();
		data.left = new FormAttachment( 0, 0 );
		data.top= new FormAttachment( t1, 0, SWT.CENTER);;
		message1.setLayoutData( data );
		
		// layout for the text box
		data = new FormData();
		data.left = new FormAttachment( message1, 5 );
		data.top = new FormAttachment( 0, 0 );
		data.right = new FormAttachment( 80, 0 );
		t1.setLayoutData( data );
		
		// layout for the select button
		if(plugin.installDirQuery.canDiscoverInstallDir() == false)
		{
			data = new FormData();		
			data.left = new FormAttachment( t1, 5 );
			data.top = new FormAttachment( 0, 0 );
			browse.setLayoutData(data);
		}
		
		// layout for the password label
		FormData data1 = new FormData();
		data1.left = new FormAttachment( message1, 0, SWT.LEFT );
		data1.top= new FormAttachment( t1, 5, SWT.BOTTOM );
		passwordLabel .setLayoutData( data1 );
		
		// layout for the password text box
		data1 = new FormData();
		data1.right = new FormAttachment( t1, 0, SWT.RIGHT);;
		data1.left = new FormAttachment( message1, 5 );
		data1.top = new FormAttachment(passwordLabel, 0, SWT.CENTER);
		passwordText .setLayoutData( data1 );
		
		//set enablemnet of controls
		if(LotusNotesPlugin.getDefault().isEditable(PreferenceConstants.INSTALL_DIRECTORY))
		{
			t1.setEnabled(true);
			browse.setEnabled(true);
			t1.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					String dir = t1.getText();
					checkValidNotesDir(dir);
				}
			});
			
			browse.addSelectionListener(new SelectionListener(){
				public void widgetDefaultSelected(SelectionEvent event) {
				}
	
				public void widgetSelected(SelectionEvent event) {
					DirectoryDialog dialog = new DirectoryDialog(getShell());
					dialog.setText(Messages.browseDialogTitle);
					dialog.setMessage(Messages.browseDialogMessage);

					String result = dialog.open();
					if (result != null)	t1.setText(result);
				}
			});

		}
		else
		{
			t1.setEnabled(false);
			browse.setEnabled(false);
		}
		
		return master;	
		
	}

	
	/**
	 * Check the entered path to see if it is valid directory for Lotus Notes
	 * @param dir String object represents a directory path 
	 */
	private void checkValidNotesDir(String dir) {
		
		boolean valid = (dir.length() > 0);
		
		if (valid)
		{
			valid = isNotesDir(dir);
		}
		
		setValid(valid);
		
		if (!valid)
		{
			setMessage(Messages.installdir_error, DialogPage.ERROR);
		}
		else
		{
			setMessage(null);
		}
		
	}

	/**
	 * When the OK button is clicked, the values entered by user will be validated. If all of them are valid, the preference
	 * store will be updated with these new values, otherwise oK() will return false and new values will not be saved.
	 */
	public boolean performOk() 
	{
		try {
			boolean valid = true;
			// store the values in the plugin preference store
			LotusNotesPlugin plugin = LotusNotesPlugin.getDefault();
			IPreferenceStore store = plugin.getPreferenceStore();
			
			if ((t1.getText().length() > 0))
			{
				if(t1.getText().indexOf(File.separator) != -1)
				{
					File instFile = new File(t1.getText());
					if(instFile.exists() == false)
					{
						valid = false;
						setErrorMessage(Messages.installdir_error);
					}
					else
					{
						if(getErrorMessage() != null)
							setErrorMessage(null);
						store.setValue(PreferenceConstants.INSTALL_DIRECTORY, t1.getText());
						CredentialStoreUtil.getCredentialStoreMgr().writePassword(PreferenceConstants.P_NOTES_PASSWORD, passwordText.getText());
						//Hide chars before saving password not in the credential store
						String charsPassword = createDisplayPassword(passwordText.getText());
						store.setValue(PreferenceConstants.P_NOTES_PASSWORD,  charsPassword);
						plugin.savePluginPreferences();
					}
				}
				else
				{
					valid = false;
					setErrorMessage(Messages.installdir_error);
				}
			}
			else
			{
				valid = false;
				setErrorMessage(Messages.installdir_error);
			}
			
			return valid;
		} catch (Exception e) {
			if(logger.isLoggable(Level.SEVERE)){
				logger.log(Level.SEVERE, "caught exception" , e);
			}
			showErrorMessage(e.getLocalizedMessage());
			return false;
		}

	}
	
	private void showErrorMessage(String mess) {
	    MessageDialog.openError(getShell(),
	    		Messages.error_title,
	    		mess);
	}
	
	public void init(IWorkbench workbench) {
		
		LotusNotesPlugin plugin = LotusNotesPlugin.getDefault();
		IPreferenceStore store = plugin.getPreferenceStore();
		setPreferenceStore(store);
		ICredentialStoreMgr credentialStoreMgr = CredentialStoreUtil
				.getCredentialStoreMgr();
		
		
		//get the password from the credential store, storing an empty one
		//if none is there yet
		
		notesPassword=credentialStoreMgr.retrievePassword(PreferenceConstants.P_NOTES_PASSWORD);
		
		if (notesPassword==null){
			notesPassword=""; //$NON-NLS-1$
			credentialStoreMgr.writePassword(PreferenceConstants.P_NOTES_PASSWORD, notesPassword);
		}
		
		//Hide chars before saving password not in the credential store
		store.setValue(PreferenceConstants.P_NOTES_PASSWORD, createDisplayPassword(notesPassword));	
		plugin.savePluginPreferences();
	}
	
	//Returns a series of '*' chars for specified password
	private String createDisplayPassword(String password){
		String displayPassword = "";  //$NON-NLS-1$
		for (int i = 0; i<password.length(); ++i)
			displayPassword += "*";  //$NON-NLS-1$
		
		return displayPassword;
	}
	
	private boolean isNotesDir(String location){
		
		boolean isNotesDir = true;

		String[] requiredFiles = {"lsxsd.lss", "lsxuierr.lss", "lsxbeerr.lss"};
		
		File f = new File(location);
		if (f.exists())
		{
			if (!location.endsWith(File.separator)){
				location += File.separator;
			}
			
			if(OSUtils.isMac()){
				location += "Contents/MacOS/";
			}
			
			for (int i=0; i<requiredFiles.length; ++i){
				File requiredFile = new File(location + requiredFiles[i]);
				if (!requiredFile.exists()){
					isNotesDir = false;
					break;
				}
			}
		}
		else isNotesDir = false;
		
		return isNotesDir;
	}
	
}
