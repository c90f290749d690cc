package com.ibm.esupport.managers.ui.preferences;

import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A field editor for an encrypted string type preference.
 */
public class EncryptedStringFieldEditor extends StringFieldEditor
{
	static final String className = EncryptedStringFieldEditor.class.getName();
	static final Logger logger = Logger.getLogger(className);

	/**
	 * One accounts manager is shared by all editors of this class.
	 */
	private static AccountsManager 	accountsManager = AccountsManagerFactory.getAccountsManager();
	private String 					accountName = null;
	
    /**
     * The last text reported to listeners. valueChanged fires VALUE only when the text differs
     * from it.
     */
    String oldValue;

    /**
     * Creates a string field editor.  Use the method
     * <code>setTextLimit</code> to limit the text.
     *
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param width the width of the text input field in characters,
     *    or <code>UNLIMITED</code> for no limit
     * @param strategy either <code>VALIDATE_ON_FOCUS_LOST</code>, or
     *    <code>VALIDATE_ON_KEY_STROKE</code> to specify when
     *    the editor checks the validity of the text
     * @param parent the parent of the field editor's control
     */
    public EncryptedStringFieldEditor(String name, String labelText, int width, int strategy, Composite parent) {
    	super(name, labelText, width, strategy, parent);
    	accountName = new StringBuilder("ISA_ACCOUNT_").append(name).toString();
    }

    /**
     * Creates a string field editor of unlimited width.
     * Use the method <code>setTextLimit</code> to limit the text.
     *
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param width the width of the text input field in characters,
     *    or <code>UNLIMITED</code> for no limit
     * @param parent the parent of the field editor's control
     */
    public EncryptedStringFieldEditor(String name, String labelText, int width, Composite parent) {
        super(name, labelText, width, parent);
        accountName = new StringBuilder("ISA_ACCOUNT_").append(name).toString();
    }

    /**
     * Creates a password field editor of unlimited width.
     * Use the method <code>setTextLimit</code> to limit the text.
     *
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param parent the parent of the field editor's control
     */
    public EncryptedStringFieldEditor( String name, String labelText, Composite parent) 
    {
    	super(name, labelText, parent);
        // A throwaway password-style Text is created only to read the platform's echo character.
        // It is disposed at once and the character is applied to the real field.
        Text tempText = new Text( parent.getShell(), SWT.PASSWORD );
        char echoChar = tempText.getEchoChar();
        tempText.dispose();
        tempText = null;
        getTextControl().setEchoChar(echoChar);
        
        // Each preference gets its own account. For example, name "agentManagerPasswordPreference"
        // gives "ISA_ACCOUNT_agentManagerPasswordPreference".
        accountName = new StringBuilder("ISA_ACCOUNT_").append(name).toString();
    }

    /**
     * (non-Javadoc)
     * Method declared on StringFieldEditor (and FieldEditor).
     */
    protected void doLoad() 
    {
        Text text = getTextControl();
        // The value comes from the accounts store, not the preference store. A null password or
        // any failure leaves the field empty.
        String value = "";
        if (text != null)
        {
        	try
        	{
        		value = getAccount().getPassword();
        		
        		if (value == null)
        		{
        			value = "";
        		}
        	}
        	catch(Exception e)
        	{
        		logger.logp(Level.WARNING, className, "doLoad", "", e);
        	}
        	
            text.setText(value);
            oldValue = value;
        }
    }

    /**
     * (non-Javadoc)
     * Method declared on StringFieldEditor (and FieldEditor).
     */
    protected void doStore() 
    {
        Text text = getTextControl();
        String key = text.getText();
		
        try
        {
        	// The password goes to the account rather than the preference store.
        	getAccount().setPassword(key);
        }
		catch(Exception e)
		{
			logger.logp(Level.WARNING, className, "doStore", "", e);
		}
        
        // Runs even when storing the account failed, so the agent manager client always receives
        // the typed text.
        TopologyManagerService.getTopologyManagerService().getAgentManagerClient().setAgentManagerPassword(key);
    }
    
    /**
     * Sets this field editor's value to the given string.
     *
     * @param value the new value, or <code>null</code> meaning the empty string
     */
    public void setStringValue(String value) {
        Text text = getTextControl();
        if (text != null) {
            if (value == null) {
				value = "";//$NON-NLS-1$
			}
            // A null value is treated as empty. When the text is unchanged, nothing is set and no
            // event fires.
            oldValue = text.getText();
            if (!oldValue.equals(value)) {
                text.setText(value);
                valueChanged();
            }
        }
    }

    /**
     * Informs this field editor's listener, if it has one, about a change
     * to one of this field editor's properties.
     */
    protected void valueChanged() {
        Text text = getTextControl();
        // Assumes the text control exists. A state event fires only when validity actually flips.
        setPresentsDefaultValue(false);
        boolean oldState = isValid();
        refreshValidState();

        boolean newState = isValid();
        if (newState != oldState) {
            fireStateChanged(IS_VALID, oldState, newState);
        }
        String newValue = text.getText();
        if (!newValue.equals(oldValue)) {
            fireValueChanged(VALUE, oldValue, newValue);
            oldValue = newValue;
        }
    }

	/**
	 * @return - if the the account already exists, return it.  Otherwise
	 * 			 create the account and return.
	 * @throws AccountsException
	 */
	private Account getAccount() throws AccountsException
	{
		// The account is created and registered on first use with type "authtype" and username
		// "ISA". Later calls find it by name.
		Account acct = accountsManager.getAccountByName(accountName);
		if ( acct == null )
		{
			acct = new Account();
			acct.setName(accountName);
			acct.setType("authtype");
			acct.setProperty("username", "ISA");
			accountsManager.addAccount(acct);
		}
		return acct;
	}
}
