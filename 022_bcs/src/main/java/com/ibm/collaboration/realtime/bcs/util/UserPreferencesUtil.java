package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.EclipseRestartUtil;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsException;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility class for storing the user property changes from the preferences page
 */
public class UserPreferencesUtil {
    private static Logger logger = Logger.getLogger(UserPreferencesUtil.class.getName());
    private static String hostname = "init-me";
    private static boolean showingRestartUI = false;

    /**
     * Returns the property value for a given key
     * <p>
     * 
     * @param aKey
     *            a <code>String</code>
     * 
     * @return a <code>String</code> containing the property value, or
     *         <code>null</code> if it is not set
     */
    public static String getPropertyValue(String aKey) {
        // Lookup order is the preference store first, then the plugin preferences. An empty string
        // counts as unset, so a key that is empty in both returns null, never "".
        IPreferenceStore preferenceStore = BroadcastSuitePlugIn.getDefault().getPreferenceStore();
        String prop = null;

        if (preferenceStore != null) { // if it has been stored in preference
                                       // store use that value

            prop = preferenceStore.getString(aKey);

            if (prop == null || prop.equals("")) {
                prop = BroadcastSuitePlugIn.getDefault().getPluginPreferences().getString(aKey);
                if (prop == null || prop.equals(""))
                    prop = null;
            }
        } else {
            prop = BroadcastSuitePlugIn.getDefault().getPluginPreferences().getString(aKey);
            if (prop == null || prop.equals(""))
                prop = null;
        }
        return prop;

    }

    /**
     * Accounts are keyed by host name, which is also used as the account name and type. If adding
     * a new account fails, the failure is logged only at FINE, and the update below is still
     * attempted.
     */
    public static void storePassword(String hostName, String password) {
        AccountsManager am = AccountsManagerFactory.getAccountsManager();
        Account acct = AccountsManagerFactory.getAccountsManager().getAccountByName(hostName);
        if (acct == null) {
            acct = am.newAccount(hostName);
            acct.setDescription("");
            acct.setName(hostName);
            acct.setType(hostName);

            try {
                am.addAccount(acct);

            } catch (AccountsException e) {
                if (logger.isLoggable(Level.FINE))
                    logger.log(Level.FINE, e.getMessage(), e);

            }

        }
        // The password is stored as an account property rather than in the preferences.
        acct.setProperty("broadcastToolsPassword", password);
        try {
            AccountsManagerFactory.getAccountsManager().updateAccount(acct);

        } catch (AccountsException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }

    }

    /**
     * This never returns null. A missing account or password gives "".
     */
    public static String retrievePassword(String hostName) {
        String password = null;
        Account acct = AccountsManagerFactory.getAccountsManager().getAccountByName(hostName);
        if (acct != null)
            password = acct.getProperty("broadcastToolsPassword");
        if (password == null)
            password = "";
        return password;

    }

    /**
     * Settings are read from the plugin preferences only, not the preference store. For example, a
     * reverse proxy URL plus a tools server name is enough, while a tools server name alone is
     * not.
     */
    public static boolean hasSufficientSettings() {
        Preferences prefs = BroadcastSuitePlugIn.getDefault().getPluginPreferences();
        String sametimeAdvancedServerName = prefs.getString("sametimeAdvancedServerName");
        String reverseProxyBaseURL = prefs.getString("reverseProxyBaseURL");
        // ensure that either the sametime advanced or the reverse proxy server
        // has a value
        if ((sametimeAdvancedServerName == null || sametimeAdvancedServerName.length() == 0)
                && (reverseProxyBaseURL == null || reverseProxyBaseURL.length() == 0)) {
            return false;
        }
        // make sure that the broadcast tools server name has a value
        String broadcastToolsServerName = prefs.getString("broadcastToolsServerName");
        if (broadcastToolsServerName == null || broadcastToolsServerName.length() == 0) {
            return false;
        }
        // we are all good
        return true;
    }

    /**
     * The flag is set on the calling thread before the prompt is queued, so repeated calls queue
     * at most one prompt. It is cleared only in the standalone branch, after the question is
     * answered.
     */
    public static void showRestartUI() {
        if (showingRestartUI == false) {
            // if we aren't already showing a restart UI go
            // ahead and create one
            showingRestartUI = true;
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // Ask if the user wants to restart but only if we are in
                    // standalone
                    // mode, otherwise nothing will happen.
                    Shell activeShell = DisplayLoop.getDisplay().getActiveShell();
                    if (WorkbenchAdapter.isStandalone()) {
                        // openQuestion blocks until the user answers. Calls made while the prompt
                        // is open are ignored.
                        boolean userChoice = MessageDialog.openQuestion(activeShell,
                                com.ibm.collaboration.realtime.ui.strings.Messages.sametime,
                                com.ibm.collaboration.realtime.ui.strings.Messages.restart_prompt_content);
                        showingRestartUI = false;
                        if (userChoice) {
                            EclipseRestartUtil.restartClient();
                        }
                    } else {
                        MessageDialog.openInformation(activeShell,
                                com.ibm.collaboration.realtime.ui.strings.Messages.sametime,
                                com.ibm.collaboration.realtime.bcs.strings.Messages.changeNeedRestart);
                    }
                }
            });
        }
    }

}
