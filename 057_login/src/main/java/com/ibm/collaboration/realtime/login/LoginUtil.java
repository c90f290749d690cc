/*
 * Static helpers for the login flow: opening and closing one shared login dialog on the UI thread,
 * building a status combo and mapping its labels to the status keys "active", "away", "inMeeting"
 * and "busy", and starting a community login. login checks isPasswordAvailable and isHostValid,
 * then starts a SAML login on the display loop, schedules a background LoginJob, or asks the user
 * for credentials. The static loginDialog field is shared by doOpenLoginWindow, closeLoginWindow
 * and getLoginDialog. A lazily created adapter forwards change events of the hide-UI activity to
 * registered listeners. The class also reads preferences, decides whether a community may be
 * removed, and pairs a Base64 encode and decode of char arrays.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.community.internal.config.ManagedCommunityConfigMgr;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginException;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreException;
import com.ibm.collaboration.realtime.login.strings.LogMessages;
import com.ibm.collaboration.realtime.login.strings.Messages;
import com.ibm.collaboration.realtime.netstatus.NetStatusUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.ResolveResourceReader;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.ActivityEvent;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityListener;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;

public class LoginUtil {
    /**
     * The logger is named after the package, so it shares logging configuration with other classes
     * that use the same package name.
     */
    private static final Logger logger = Logger.getLogger(LoginUtil.class.getPackage().getName());
    private static final String SAMETIME_HIDE_UI_ACTIVITY_ID = "activity.collaboration.realtime.ui"; //$NON-NLS-1$;
    /**
     * Holds the last dialog created by doOpenLoginWindow; it is replaced on each open and not
     * cleared here, so getLoginDialog can return a dialog that has already been closed.
     */
    private static LoginDialog loginDialog = null;
    private static final String COMMUNITY_QUALIFIER = "com.ibm.collaboration.realtime.community"; //$NON-NLS-1$
    private static final String PROP_FALLBACK_TO_PASS_IF_TOKEN_MISSING = "fallBackToPassIfTokenMissing"; //$NON-NLS-1$
    private static final String IM_DISABLE_KEY = "IM_DISABLE"; //$NON-NLS-1$
    /**
     * Created on first use by getActivityAdapter, which also registers it on the hide-UI activity;
     * null until then.
     */
    private static ActivityAdatper activityAdapter;

    public LoginUtil() {
    }

    /**
     * Returns null when the ServiceHub lookup throws ServiceException (logged at INFO), so callers
     * must check for null.
     */
    public static ILoginService getLoginService() {
        ILoginService loginSvc = null;
        try {
            loginSvc = (ILoginService) ServiceHub.getService(ILoginService.SVC_TYPE);
        } catch (ServiceException e) {
            logger.log(Level.INFO, LogMessages.warn_failedToLocateLoginService, e);
        }
        return loginSvc;
    }

    /**
     * SWT returns null when no shell of this application is active, and doOpenLoginWindow then
     * creates the dialog with a null parent.
     */
    public static Shell getShell() {
        return Display.getDefault().getActiveShell();
    }

    /**
     * The close is posted asynchronously to the workbench display, so any thread may call this.
     * The runnable reads loginDialog when it runs, so it closes whichever dialog is current at
     * that moment.
     */
    public static void closeLoginWindow() {
        if (loginDialog != null) {
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    try {
                        if (!loginDialog.getShell().isDisposed()) {
                            loginDialog.close();
                        }
                    } catch (Exception e) {
                        // We may be disposed already
                    }
                }
            });
        }
    }

    /**
     * Uses -1 for both position arguments, hides the extra button and sets no target status.
     */
    public static void openLoginWindow() {
        openLoginWindow(-1, -1, false, null);
    }

    public static void openLoginWindow(boolean buttonVisibility, final String status) {
        openLoginWindow(-1, -1, buttonVisibility, status);
    }

    public static void openLoginWindow(final int getAIM_LOGIN_PANEL_LEFT, final int getAIM_LOGIN_PANEL_TOP, final boolean buttonVisibility, final String status) {

        // On the display thread the dialog opens at once; from any other thread it is queued, so
        // it may not exist yet when this call returns.
        if (SwtUtils.isCurrentThreadDisplayThread()) {
            doOpenLoginWindow(getAIM_LOGIN_PANEL_LEFT, getAIM_LOGIN_PANEL_TOP, buttonVisibility, status);
        } else {
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                public void run() {
                    doOpenLoginWindow(getAIM_LOGIN_PANEL_LEFT, getAIM_LOGIN_PANEL_TOP, buttonVisibility, status);
                }
            });
        }

    }

    /**
     * Builds a LoginDialog for the default community, parented to the active shell, and stores it
     * in loginDialog before opening it. With no default community it only logs a severe message;
     * any exception is logged as a warning and not rethrown.
     */
    private static void doOpenLoginWindow(final int getAIM_LOGIN_PANEL_LEFT, final int getAIM_LOGIN_PANEL_TOP, final boolean buttonVisibility, final String status) {
        try {
            CommunityInternal defaultCommunity = CommunityUtil.getDefaultCommunity();
            if (defaultCommunity != null) {
                Shell shell = getShell();
                loginDialog = new LoginDialog(shell, Messages.enter_credentials_for, buttonVisibility);
                // With blocking off, the JFace open call returns at once instead of running a
                // nested event loop, so the caller is not held until the dialog closes.
                loginDialog.setBlockOnOpen(false);
                loginDialog.setCommunity(defaultCommunity);
                loginDialog.setTargetStatus(status);
                loginDialog.open();
            } else {
                logger.severe(LogMessages.err_cantOpenLoginDialog);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, LogMessages.warn_exLaunchingLoginDialog, e);
        }
    }

    public static final LoginDialog getLoginDialog() {
        return loginDialog;
    }

    /**
     * cbb is a status key such as "away". Items are added in a fixed order (available, away, in a
     * meeting, do not disturb), and setStatusSelection picks the item by matching label text.
     */
    public static Combo getStatusCombo(Composite parent, String cbb) {
        Combo statusCombo = new Combo(parent, SWT.READ_ONLY);
        statusCombo.add(Messages.available);
        statusCombo.add(Messages.away);
        statusCombo.add(Messages.in_a_meeting);
        statusCombo.add(Messages.dnd);

        setStatusSelection(statusCombo, cbb);

        return statusCombo;
    }

    /**
     * Example: "inMeeting" maps to Messages.in_a_meeting, which matches the item at index 2, so
     * index 2 is selected. If the label is null, empty or not among the items, index 0 (available)
     * is selected.
     */
    private static void setStatusSelection(Combo combo, String status) {
        String statusStr = getStatusText(status);
        boolean found = false;
        int index = 0;
        if (statusStr != null && !"".equals(statusStr)) {              //$NON-NLS-1$
            String comboStr[] = combo.getItems();
            for (String s : comboStr) {
                if (statusStr.equals(s)) {
                    combo.select(index);
                    found = true;
                    break;
                }
                index++;
            }
        }
        if (!found) {
            combo.select(0);
        }
    }

    /**
     * Any key other than the four known ones keeps the initial value, so an unknown status shows
     * as available.
     */
    private static String getStatusText(String status) {
        String statusStr = Messages.available;

        if ("active".compareTo(status) == 0) { //$NON-NLS-1$
            statusStr = Messages.available;
        } else if ("away" .compareTo(status) == 0) { //$NON-NLS-1$
            statusStr = Messages.away;
        } else if ("inMeeting" .compareTo(status) == 0) { //$NON-NLS-1$
            statusStr = Messages.in_a_meeting;
        } else if ("busy" .compareTo(status) == 0) { //$NON-NLS-1$
            statusStr = Messages.dnd;
        }
        return statusStr;
    }

    /**
     * Does the reverse of getStatusText, from the combo's label to its key. Text matching none of
     * the four labels, such as an empty combo, gives "active".
     */
    public static String getRtcStatus(Combo statusCombo) {
        String comboStr = statusCombo.getText();
        String statusStr = "active"; //$NON-NLS-1$

        if (Messages.available.compareTo(comboStr) == 0) {
            statusStr = "active"; //$NON-NLS-1$
        } else if (Messages.away.compareTo(comboStr) == 0) {
            statusStr = "away"; //$NON-NLS-1$
        } else if (Messages.in_a_meeting.compareTo(comboStr) == 0) {
            statusStr = "inMeeting"; //$NON-NLS-1$
        } else if (Messages.dnd.compareTo(comboStr) == 0) {
            statusStr = "busy"; //$NON-NLS-1$
        }
        return statusStr;
    }

    /**
     * The overloads chain: default community, then its config, then the message list for the
     * selected label.
     */
    public static String[] getStatusMessages(Combo statusCombo) {
        return getStatusMessages(CommunityUtil.getDefaultCommunity(), statusCombo);
    }

    public static String[] getStatusMessages(CommunityInternal ci, Combo statusCombo) {
        return getStatusMessages(ci != null ? ci.getConfig() : null, statusCombo);
    }

    /**
     * Returns the config's message array for the selected label, or null when the combo text
     * matches none of the four labels. With no config it returns a one-element array holding an
     * empty string.
     */
    public static String[] getStatusMessages(CommunityConfig ci, Combo statusCombo) {
        String[] msgs = null;

        if (ci != null) {
            String comboStr = statusCombo.getText();
            if (Messages.available.compareTo(comboStr) == 0) {
                msgs = ci.getActiveMessages();
            } else if (Messages.away.compareTo(comboStr) == 0) {
                msgs = ci.getAwayMessages();
            } else if (Messages.in_a_meeting.compareTo(comboStr) == 0) {
                msgs = ci.getInAMtgMessages();
            } else if (Messages.dnd.compareTo(comboStr) == 0) {
                msgs = ci.getDndMessages();
            }
        } else {
            // Default hardcoded messages when nothing else available
            msgs = new String[1];
            msgs[0] = ""; //$NON-NLS-1$
        }
        return msgs;
    }

    public static void addLoginAsMenuItems(Menu contextMenu) {
        addLoginAsMenuItems(contextMenu, null);
    }

    /**
     * Adds four items in the order available, away, in a meeting, do not disturb. Selecting one
     * logs in with its status key: every community through loginAll when community is null,
     * otherwise only that community, with no parent shell.
     */
    public static void addLoginAsMenuItems(Menu contextMenu, final CommunityInternal community) {
        MenuItem iAmAvailableMenuItem = new MenuItem(contextMenu, SWT.NONE);
        iAmAvailableMenuItem.setText(Messages.iAmAvailableMenuItem);
        iAmAvailableMenuItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (community == null) {
                    loginAll("active"); //$NON-NLS-1$
                } else {
                    login(community, "active", null); //$NON-NLS-1$
                }
            }

        });
        MenuItem iAmAwayMenuItem = new MenuItem(contextMenu, SWT.NONE);
        iAmAwayMenuItem.setText(Messages.iAmAwayMenuItem);
        iAmAwayMenuItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (community == null) {
                    loginAll("away"); //$NON-NLS-1$
                } else {
                    login(community, "away", null); //$NON-NLS-1$
                }
            }

        });
        MenuItem inMtgMenuItem = new MenuItem(contextMenu, SWT.NONE);
        inMtgMenuItem.setText(Messages.inMtgMenuItem);
        inMtgMenuItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (community == null) {
                    loginAll("inMeeting"); //$NON-NLS-1$
                } else {
                    login(community, "inMeeting", null); //$NON-NLS-1$
                }
            }

        });
        MenuItem dndMenuItem = new MenuItem(contextMenu, SWT.NONE);
        dndMenuItem.setText(Messages.dndMenuItem);
        dndMenuItem.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (community == null) {
                    loginAll("busy"); //$NON-NLS-1$
                } else {
                    login(community, "busy", null); //$NON-NLS-1$
                }
            }

        });

    }

    /**
     * Delegates to the CommunityLoginMgr singleton, which handles the set of communities.
     */
    public static void loginAll(String initialRtcStatus) {
        CommunityLoginMgr.getInstance().loginAll(initialRtcStatus);
    }

    public static void login(final CommunityInternal community, final String initialRtcStatus, final Shell parentShell) {
        // The initial status is set before any login path starts, so all three paths below use it;
        // a null status leaves the current one unchanged.
        if (initialRtcStatus != null) {
            community.setInitialStatus(initialRtcStatus, null);
        }

        try {

            // isPasswordAvailable runs first and, when it returns false, clears the config key.
            // Because && short-circuits, isHostValid runs only when a credential is present. Both
            // must pass for an automatic login.
            if (isPasswordAvailable(community) && isHostValid(community)) {
                if (CommunityUtil.isSAMLCommunity(community)) {
                    // A SAML login is started asynchronously on the display loop thread, not in a
                    // job.
                    DisplayLoop.getDisplay().asyncExec(new Runnable() {

                        public void run() {
                            LoginMgr.getInstance().loginSAMLCommunity(community, false);
                        }

                    });
                } else {
                    // Other communities log in on an Eclipse system job, which keeps the work off
                    // the UI thread and out of the progress views.
                    LoginJob loginJob = new LoginJob(community);
                    loginJob.setSystem(true);
                    loginJob.schedule();
                }
            } else {
                // no usable credentials or host: ask the user
                DisplayLoop.getDisplay().asyncExec(new Runnable() {

                    public void run() {
                        Shell shell = parentShell;
                        // The default community, when no community is logged in yet, uses the main
                        // login window. Every other case gets a per-community login dialog.
                        if (CommunityUtil.isDefaultCommunity(community.getId()) && !CommunityUtil.isAnyCommunityLoggedIn()) {
                            LoginUtil.openLoginWindow(false, initialRtcStatus);
                        } else {
                            if (shell == null) {
                                // With no parent supplied, a temporary shell is created as the
                                // parent and released by disposeWhenChildrenClosed once its
                                // dialogs close.
                                shell = new Shell(DisplayLoop.getDisplay());
                                CommunityLoginMgr.getInstance().openCommunityLoginDialog(shell, community);
                                disposeWhenChildrenClosed(shell);
                            } else {
                                CommunityLoginMgr.getInstance().openCommunityLoginDialog(shell, community);
                            }
                        }
                    }

                });
            }
        } catch (Exception e) {
            // Only exceptions raised while choosing or scheduling the login are caught here.
            // Failures inside the queued runnables or the job happen later on other threads.
            if (logger.isLoggable(Level.INFO)) {
                String msg = NLS.bind(LogMessages.info_exLogginIntoCommunity, community.getAlias());
                logger.log(Level.INFO, msg, e);
            }
        }
    }

    /**
     * A shell with no child shells is disposed at once. Otherwise each child gets a dispose
     * listener that posts a later check, so the child can finish disposing before the remaining
     * children are counted. The parent is disposed when the last child goes.
     */
    private static void disposeWhenChildrenClosed(final Shell shell) {
        if (shell.isDisposed()) {
            return;
        }
        Shell[] children = shell.getShells();
        if (children.length == 0) {
            shell.dispose();
            return;
        }
        for (Shell child : children) {
            child.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    shell.getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            if (!shell.isDisposed() && shell.getShells().length == 0) {
                                shell.dispose();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns true when a non-empty fake key is set (the array returned is zeroed after the
     * check), when the config logs in by token, or when it uses the OS password. Otherwise it
     * clears the config key and returns false.
     */
    public static boolean isPasswordAvailable(CommunityInternal community) {
        boolean pwdAvailable = false;

        // Check to see if fake key is set. This means the password/token was set elsewhere
        char[] pwd = community.getFakeKey();
        if (pwd != null && pwd.length > 0) {
            pwdAvailable = true;
            CommunityUtil.zeroMemory(pwd);
        } else if (community.getConfig().loginByToken()) {
            // don't bother retrieving token, just the fact it's available is enough
            pwdAvailable = true;
        } else if (community.getConfig().useOsPassword()) {
            pwdAvailable = true;
        } else {
            pwdAvailable = false;
            community.getConfig().setKey(null);
        }
        return pwdAvailable;
    }

    /**
     * A host that is null or only whitespace, for example "  " which trims to length 0, counts as
     * invalid.
     */
    private static boolean isHostValid(CommunityInternal community) {
        // make sure we have this at least
        String host = community.getHost();
        if (host != null && host.trim().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the status manager cannot be asked; any Throwable, including Errors, is
     * logged at FINE.
     */
    public static boolean isNetworkConnectionAvailable() {
        boolean isConnAvail = true; // be optimistic
        try {
            isConnAvail = NetStatusUtil.getNetStatusMgr().isNetworkConnectionAvailable();
        } catch (Throwable e) {
            logger.log(Level.FINE, LogMessages.LoginUtil_2, e);
        }
        return isConnAvail;
    }

    public static String getPassword(CommunityInternal community) {
        String pwd = null;
        return pwd;
    }

    /**
     * Returns the fake key if it is set. Otherwise it calls loadKey and reads the fake key again,
     * returning null if it is still unset or if the credential store throws (logged at INFO). When
     * performance tracking is on, timestamped begin and end events bracket the lookup.
     */
    public static char[] getKey(CommunityInternal community) {
        char[] pwd = null;
        if (PerformanceMgr.trackPerformanceEvents()) {
            PerformanceMgr.trackPerformanceEvent("login.util.get.community.cred.begin", System.currentTimeMillis()); //$NON-NLS-1$
        }

        // Use the fake key if set, otherwise load it from the credential store
        pwd = community.getFakeKey();

        if (pwd == null) {
            try {
                community.loadKey();
                pwd = community.getFakeKey();
            } catch (CredentialStoreException e) {
                if (logger.isLoggable(Level.INFO)) {
                    String msg = NLS.bind(LogMessages.info_exRetrievingCredsForCommunity, community.getAlias());
                    logger.log(Level.INFO, msg, e);
                }
            }
        }
        if (PerformanceMgr.trackPerformanceEvents()) {
            PerformanceMgr.trackPerformanceEvent("login.util.get.community.cred.end", System.currentTimeMillis()); //$NON-NLS-1$
        }
        return pwd;
    }

    /**
     * Runs community.login() on a job thread. A CommunityLoginException is logged at INFO and the
     * job still returns OK_STATUS, so the job framework reports no error.
     */
    public static class LoginJob extends Job {

        CommunityInternal community;

        LoginJob(CommunityInternal community) {
            super("LoginJob"); //$NON-NLS-1$
            this.community = community;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                community.login();
            } catch (CommunityLoginException e) {
                if (logger.isLoggable(Level.INFO)) {
                    String msg = NLS.bind(LogMessages.info_exLogginIntoCommunity, community.getAlias());                    
                    logger.log(Level.INFO, msg, e);
                }
            }
            return Status.OK_STATUS;
        }

    }

    public static boolean getLanguageChanged() {
        // Reads the "languageChanged" flag from the LoginActivator preference store;
        // setLanguageChanged writes the same key.
        return LoginActivator.getDefault().getPrefAsBoolean("languageChanged"); //$NON-NLS-1$
    }

    public static void setLanguageChanged(boolean languageChanged) {
        LoginActivator.getDefault().storePref("languageChanged", languageChanged); //$NON-NLS-1$
        return;
    }

    /**
     * The default community, and communities managed by the add-community action when deleting
     * them is not allowed, start as not removable. A SAML community then takes its value from the
     * config's removable flag, and the preference "<host>.editable" set to "true" (case and
     * surrounding spaces ignored) makes it removable. This SAML rule overrides the earlier checks,
     * including for the default community.
     */
    public static boolean canRemoveCommunity(String communityName) {
        boolean canRemoveComm = true;
        if (CommunityUtil.isDefaultCommunity(communityName)) {
            canRemoveComm = false;
        } else if (ManagedCommunityConfigMgr.getInstance().isManagedByAddCommunityAction(communityName) && !ManagedCommunityConfigMgr.getInstance().allowManagedAddActionCommunitiesToBeDeleted()) { 
            canRemoveComm = false;
        }

        // if saml, get the removable flag
        final CommunityInternal community = CommunityUtil.getCommunity(communityName);
        if (community != null && CommunityUtil.isSAMLCommunity(community)) {
            canRemoveComm = community.getConfig().getRemovable();
            String key = community.getConfig().getHost() + ".editable"; //$NON-NLS-1$
            String editable = CommunityApiPlugin.getDefault().getPref(key);
            if (editable != null) {
                if (editable.trim().toLowerCase().equals("true")) { //$NON-NLS-1$
                    canRemoveComm = true;
                }
            }
        }
        return canRemoveComm;
    }

    public static boolean fallBackToPass() {
        // The null context array means the preferences service searches its default scope order;
        // the result is false when the key is set in no scope.
        return Platform.getPreferencesService().getBoolean(COMMUNITY_QUALIFIER, PROP_FALLBACK_TO_PASS_IF_TOKEN_MISSING, false, null);

    }

    /**
     * For every community, promotes default active, away, meeting, do-not-disturb, idle and lock
     * messages, then saves the config through the community manager. A CommunityException for one
     * community is logged as SEVERE and the loop continues with the next.
     */
    public static void promoteDefaultStatusMessages() {
        for (CommunityInternal community : (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities()) {
            try {
                CommunityConfig config = community.getConfig();
                config.promoteDefaultActiveMessages();
                config.promoteDefaultAwayMessages();
                config.promoteDefaultInAMtgMessages();
                config.promoteDefaultDndMessages();
                config.promoteDefaultIdleMessages();
                config.promoteDefaultLockMessages();
                CommunityUtil.getCommunityMgr().updateCommunity(community.getConfig());
            } catch (CommunityException e) {
                logger.log(Level.SEVERE, e.getMessage());
            }
        }
    }

    /**
     * Always false in standalone mode. Otherwise it is true when the IM_DISABLE resource reads 1
     * (the call passes 0 as its second argument); if that is not set and the hide-UI activity is
     * defined, it is true when the activity is disabled.
     */
    public static boolean isUiDisabled() {

        Boolean isUiDisable = false;

        if (!PlatformUtil.isStandalone()) {

            /**
             * First check NOTES.INI
             */
            isUiDisable = (new ResolveResourceReader().getNotesIntResource(IM_DISABLE_KEY, 0) == 1);

            if (!isUiDisable) {
                /**
                 * If disabled not set in NOTES.INI, check the hide UI activity
                 */
                IActivity hideUiActivity = getHideUIActivity();
                if (hideUiActivity.isDefined()) {
                    // The UI is disabled when the activity is not enabled.
                    isUiDisable = !hideUiActivity.isEnabled();
                }
            }
        }

        return isUiDisable;
    }

    // 
    // Password obfuscation - Not meant to be a security solution - only to make
    // retrieving passwords time consuming
    //
    static char[] de(char[] encValue) {
        // Reverses en: the chars become bytes, are Base64-decoded and turned back into chars, and
        // both temporary byte arrays are zeroed. Null returns null, and an empty array is returned
        // as the same instance.
        if (encValue != null) {
            if (encValue.length == 0) {
                return encValue;
            }
            byte[] asciiValue = CommunityUtil.toByteArray(encValue);
            byte[] encodedBytes = Base64.decodeByteArray(asciiValue);
            char[] clearValue = CommunityUtil.toCharArray(encodedBytes);
            CommunityUtil.zeroMemory(asciiValue);
            CommunityUtil.zeroMemory(encodedBytes);
            return clearValue;
        }
        return null;
    }

    /*
     * This method applies a very simple encoding intended solely to keep the
     * password from appearing as clear text in a memory dump. It can be easily
     * decoded by anyone who knows the algorithm. It is not meant to be a
     * security solution.
     */
    static char[] en(char[] value) {
        // The chars become bytes, are Base64-encoded and returned as a new char array, and both
        // temporary byte arrays are zeroed. Null returns null, and an empty array is returned as
        // the same instance.
        if (value != null) {
            if (value.length == 0) {
                return value;
            }
            byte[] asciiPassword = CommunityUtil.toByteArray(value);
            byte[] encodedBytes = Base64.encodeByteArray(asciiPassword);
            char[] encoded = CommunityUtil.toCharArray(encodedBytes);
            CommunityUtil.zeroMemory(asciiPassword);
            CommunityUtil.zeroMemory(encodedBytes);
            return encoded;
        }
        return null;
    }

    /**
     * The Eclipse activity manager returns an activity handle even for an id with no definition,
     * which is why isUiDisabled checks isDefined before reading isEnabled.
     */
    private static IActivity getHideUIActivity() {
        IWorkbenchActivitySupport workbenchActivitySupport = PlatformUI.getWorkbench().getActivitySupport();
        IActivityManager activityManager = workbenchActivitySupport.getActivityManager();
        return activityManager.getActivity(SAMETIME_HIDE_UI_ACTIVITY_ID);
    }

    public static void addSametimeActivityListener(SametimeActivityListener listener) {
        ActivityAdatper adapter = getActivityAdapter();
        adapter.addSametimeActivityListener(listener);
    }

    public static void removeSametimeActivityListener(SametimeActivityListener listener) {
        ActivityAdatper adapter = getActivityAdapter();
        adapter.removeSametimeActivityListener(listener);
    }

    /**
     * The adapter is created and added as a listener on the hide-UI activity only on the first
     * call; later calls return the same instance.
     */
    private static ActivityAdatper getActivityAdapter() {
        if (activityAdapter == null) {
            activityAdapter = new ActivityAdatper();
            getHideUIActivity().addActivityListener(activityAdapter);
        }
        return activityAdapter;
    }

    /**
     * Passes hide-UI activity events on to registered listeners, kept in an Eclipse ListenerList,
     * which does not add the same listener twice.
     */
    private static class ActivityAdatper implements IActivityListener {

        ListenerList stActivityListeners;

        private ActivityAdatper() {
            stActivityListeners = new ListenerList();
        }

        /**
         * Listeners are told to show the UI for any change event reported while the activity is
         * enabled; events while it is disabled are ignored. Iterating over the array returned by
         * getListeners lets a listener remove itself during the callback.
         */
        public void activityChanged(ActivityEvent activityEvent) {
            final IActivity activity = activityEvent.getActivity();
            if (activity.isEnabled()) {
                Object[] listeners = stActivityListeners.getListeners();
                for (Object object : listeners) {
                    ((SametimeActivityListener) object).showSametimeUI();
                }
            }
        }

        /**
         * A null listener is ignored by both add and remove.
         */
        private void addSametimeActivityListener(SametimeActivityListener stActivityListener) {
            if (stActivityListener != null) {
                stActivityListeners.add(stActivityListener);
            }
        }

        private void removeSametimeActivityListener(SametimeActivityListener stActivityListener) {
            if (stActivityListener != null) {
                stActivityListeners.remove(stActivityListener);
            }
        }
    }
}
