/*
 * Lets the user edit the business card authentication user name and password, keeping the real
 * values in the credential store and only a same-length run of asterisks in the plug-in preference
 * store. init reads the credential store into two fields and seeds the preference store.
 * createContents then builds the form from the stored user name and from the password held in the
 * field. performOk writes the edited pair back to the credential store, saves the masked
 * preferences, then publishes a refresh property for each loaded person and asks the people
 * service to reload them. performCancel only rewrites the mask from the password field's current
 * text.
 */
package com.ibm.collaboration.realtime.people.ui;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICredentialStoreMgr;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.strings.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for the business card authentication credentials.
 */
public class BusinessCardAuthPreferencePage extends PreferencePage 
	implements IWorkbenchPreferencePage {

	/**
	 * Id of this preference page
	 */
	public static String PREFERENCEPAGE = BusinessCardAuthPreferencePage.class.getName();

    static final Logger logger = Logger.getLogger(BusinessCardAuthPreferencePage.class.getPackage().getName());
    
    /**
     * Both are created in createContents; performOk and performCancel read them, so those methods
     * rely on the contents having been built first.
     */
    private Text userNameText;
	private Text passwordText;

	/**
     * User name read from the credential store
     */
    private String authUserName;
    /**
     * Password read from the credential store
     */
    private String authPassword;
    
	public BusinessCardAuthPreferencePage() {
		super(Messages.businessCard);
	}
	
	/**
	 * Loads the stored user name and a password mask into the preference store. createContents
	 * takes the real password from the value read here, not from the preference store.
	 */
	public void init(IWorkbench workbench) {
	    PeopleApiPlugin plugin = PeopleApiPlugin.getDefault();
	    IPreferenceStore store = plugin.getPreferenceStore();
		setPreferenceStore(store);
		
		// Get the credentials from the credential store and refresh only the UI
        // preferences.
		retrievePassword();

        // Example: a stored password "abc" is written to the preference store as "***", while the
        // user name is stored as is. Both become "" when nothing was stored, because
        // retrievePassword replaces null.
        store.setValue(PreferenceConstants.P_AUTH_USERNAME, this.authUserName);
        store.setValue(PreferenceConstants.P_AUTH_PASSWORD, createDisplayPassword(this.authPassword));

		// Save the plug-in preferences.
		plugin.savePluginPreferences();
	}
	
	protected Control createContents(Composite parent) {
	    PeopleApiPlugin plugin = PeopleApiPlugin.getDefault();
		// Both indents are zero, so the title sits on the left margin and the user name label sits
		// 2 pixels in from it.
		final int titleIndent = 0;
		final int labelIndent = 0;
		
		Composite comp = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		comp.setLayout(layout);

		// A read-only wrapping Text is given the parent's background so it reads as static text.
		// Its preferred width is 400, and its right edge is attached to the composite's right
		// side.
		Text title = new Text(comp, SWT.WRAP | SWT.READ_ONLY);
		title.setText(Messages.auth_bizcard_header);
		title.setBackground(parent.getBackground());
		FormData descData = new FormData();
		descData.right = new FormAttachment(100);
		descData.top = new FormAttachment(0, 5);
		descData.left = new FormAttachment(0, titleIndent);
		descData.width = 400;
		title.setLayoutData(descData);
		
		Label userNameLabel = new Label(comp, SWT.NONE);
	    userNameLabel.setText(Messages.auth_username_label);
		userNameText = new Text(comp, SWT.BORDER);
	    // The user name comes from the preference store, which init filled from the credential
	    // store. This local variable shadows the field of the same name.
	    String authUserName = plugin.getPreferenceStore().getString(PreferenceConstants.P_AUTH_USERNAME);
	    userNameText.setText(authUserName);

		Label passwordLabel = new Label(comp, SWT.NONE);
		passwordLabel.setText(Messages.auth_password_label);
		passwordText = new Text(comp, SWT.BORDER | SWT.PASSWORD);
        // The password comes from the field read in init, not from the preference store, because
        // the preference store holds only asterisks.
        String authPassword = this.authPassword;
		if (authPassword != null) {
			passwordText.setText(authPassword);
		}
		
		FormData userNameLabelData = new FormData();
		userNameLabelData.left = new FormAttachment(0, labelIndent + 2);
		// Centers the label vertically on the user name text field.
		userNameLabelData.top = new FormAttachment(userNameText, 0, SWT.CENTER);
		userNameLabel.setLayoutData(userNameLabelData);
		
		FormData passwordLabelData = new FormData();
		passwordLabelData.left = new FormAttachment(userNameLabel, 0, SWT.LEAD);
		// Places the password label 5 pixels below the user name label, aligned to its leading
		// edge.
		passwordLabelData.top = new FormAttachment(userNameLabel, 5, SWT.BOTTOM);
		passwordLabel.setLayoutData(passwordLabelData);

		Label longestLabel = userNameLabel; 
		
		// Picks the label with more characters as the anchor for both text fields, so the two
		// fields line up to its right. This compares string lengths, not rendered widths. With
		// labels of 9 and 8 characters, the user name label is chosen.
		if (Messages.auth_username_label.length() < Messages.auth_password_label.length()) {
			longestLabel = passwordLabel;
		}
		
		FormData userNameData = new FormData();
		userNameData.left = new FormAttachment(longestLabel, 10);
		userNameData.top = new FormAttachment(title, 5, SWT.BOTTOM);
		// The user name field spans from 10 pixels right of the longest label to 80% of the
		// composite width; the password field's right edge is tied to this one.
		userNameData.right = new FormAttachment(80, 0);
		userNameText.setLayoutData(userNameData);
		
		FormData passwordData = new FormData();
		passwordData.right = new FormAttachment(userNameText, 0, SWT.RIGHT);
		passwordData.left = new FormAttachment(longestLabel, 10);
		passwordData.top = new FormAttachment(passwordLabel, 0, SWT.CENTER);
		passwordText.setLayoutData(passwordData);
		// Puts the password field before its label in the composite's child order, which SWT
		// follows for default tab traversal.
		passwordText.moveAbove(passwordLabel);

        return comp;
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
    public boolean performOk() {
        // Any exception is logged and shown in an error dialog, and the method returns false so
        // the page stays open. Steps completed before the failure are not undone.
        try {
            PeopleApiPlugin plugin = PeopleApiPlugin.getDefault();
            IPreferenceStore store = plugin.getPreferenceStore();
            store.setValue(PreferenceConstants.P_AUTH_USERNAME, userNameText.getText());
            
            // Writes both values to the credential store through the initializer, under the same
            // keys as the preference constants, which is where init reads them back.
            BusinessCardPreferenceInitializer.writePassword(userNameText.getText(), passwordText.getText());
            
            // The real password is kept in the CredentialStore only;
            // the preference store gets a fake one.
            String displayPassword = createDisplayPassword(passwordText.getText());
            store.setValue(PreferenceConstants.P_AUTH_PASSWORD, displayPassword);
            
            // Save the plug-in preferences.
            plugin.savePluginPreferences();
            
            // Runs only after the credentials and preferences are saved, so the reload happens
            // with the new values in place.
            refreshPersonInfo();

            return true;
        } catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE,
                           "caught exception", e); //$NON-NLS-1$
            }
            showErrorMessage(e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * @see org.eclipse.jface.preference.IPreferencePage#performCancel()
     */
    public boolean performCancel() {
        try {
            PeopleApiPlugin plugin = PeopleApiPlugin.getDefault();
            IPreferenceStore store = plugin.getPreferenceStore();
            
            // The real password is kept in the CredentialStore only;
            // the preference store gets a fake one.
            String displayPassword = createDisplayPassword(passwordText.getText());
            store.setValue(PreferenceConstants.P_AUTH_PASSWORD, displayPassword);
            
            // Save the plug-in preferences.
            plugin.savePluginPreferences();
            return true;
        } catch (Exception e) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.log(Level.SEVERE,
                           "caught exception", e); //$NON-NLS-1$
            }
            showErrorMessage(e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Create a password that is to be displayed in the UI as hidden, except for the length of the password.
     * @param realPassword
     * @return a string of '*' as long as the real password
     */
    private String createDisplayPassword(String realPassword) {
        // Builds one asterisk per character: "secret" (6 characters) gives "******", and an empty
        // password gives "".
        String displayPassword = "";
        for (int i = 0; i < realPassword.length(); i++) {
            displayPassword = displayPassword + "*";
        }
        return displayPassword;
    }
    
    /**
     * Show an error message
     * @param message
     */
    private void showErrorMessage(String message) {
        MessageDialog.openError(getShell(),
                                Messages.error_title,
                                message);
    }
    
    /**
     * Retrieves passwords from the credentials store.
     */
    private void retrievePassword() {
        // Uses the preference keys as credential-store keys. Missing entries become "", so the
        // later length and setText calls always receive a string.
        ICredentialStoreMgr credMgr = CredentialStoreUtil.getCredentialStoreMgr();
        this.authUserName = credMgr.retrievePassword(PreferenceConstants.P_AUTH_USERNAME);
        this.authPassword = credMgr.retrievePassword(PreferenceConstants.P_AUTH_PASSWORD);

        // Protect from null values.
        if (this.authUserName == null) {
            this.authUserName = "";
        }
        if (this.authPassword == null) {
            this.authPassword = "";
        }
    }

    /**
     * Refreshs the loaded person information related to this preference page.
     */
    private void refreshPersonInfo() {
        Person[] persons = PeopleUtil.getPersons();

        // A null or empty array skips both steps; when there are persons, the refresh property is
        // published before loadPersonData runs.
        if (persons != null && persons.length > 0) {
            notifyPersonRefreshPropertyChanged(persons);
            PeopleUtil.getPeopleService().loadPersonData(persons);
        }
    }

    private void notifyPersonRefreshPropertyChanged(Person[] persons) {
        String email;
        // userId is declared outside the loop, so when a person's community is not found it keeps
        // the previous person's value. For the first person it stays null, which concatenates as
        // the text "null".
        String userId = null;

        for (int i=0; i<persons.length; i++) {
            Person person = persons[i];
            email = getEmail((PersonInternal)person);

            // get the userId of the owner

            CommunityInternal ci = CommunityUtil.getCommunity(((PersonInternal)person).getCommunityProviderId());

            if (ci != null)
                userId = ci.getUserId();

            // The format is "userId,email"; for example, user id u1 with no email found gives
            // "u1,null".
            String propertyValue = userId + "," + email;

            // set the property value
            PeopleApiPlugin.getDefault().getPluginPreferences().setValue("refreshPerson", propertyValue);

            // save the plug-in preferences
            PeopleApiPlugin.getDefault().savePluginPreferences();
        }
    }

    private String getEmail(PersonInternal person) {
        String email = null;

        // An external person's contact id is used only when it looks like a mail address. Everyone
        // else takes the directory's "MailAddress" entry when it is non-empty; otherwise the
        // result is null.
        if (person.isExternal() && PeopleUtil.isMailAddress(person.getContactId())) {

            email = person.getContactId();
        
        } else {

            DirectoryInfo info = person.getDirectoryInfo();
            
            if (info != null) {
                String mailAddress = (String) info.get("MailAddress");

                if (mailAddress != null && !"".equals(mailAddress)) {
                    email = mailAddress;
                }
            }
        }
        
        return email;
    }
}
