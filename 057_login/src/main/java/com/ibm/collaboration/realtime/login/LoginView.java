/*
 * Builds a login form that runs either as its own dialog shell or inside a supplied parent
 * composite, and collects server, user name, password, save and start-up choices, status and
 * online/offline mode. It hands these to LoginMgr as a LoginContext. The constructor reads the
 * preferences that gate auto-login, saving and the reset-user button. createDialogArea then builds
 * the widgets from a CommunityConfig: either the one given to setCommunity, or one loaded from XML
 * while a ServiceHub listener waits for the default community. A stored password is kept only in
 * encoded form through setKey and getKey, and the text field shows a same-length row of asterisks;
 * createLoginContext swaps the real key back in while the field still holds that mask. Auto-login
 * runs on a java.util.Timer that calls okPressed on the display thread, unless a mouse click, the
 * start-up box or disposal cancels it first.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.community.internal.OsPasswordHelper;
import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.login.strings.LogMessages;
import com.ibm.collaboration.realtime.login.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.HostnameUtil;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

/**
 * Extends the JFace Dialog so it can run as a shell of its own; open() also lets it render into an
 * existing composite without one.
 */
public class LoginView extends Dialog{

	/** debug tool */
	private static final Logger logger = Logger.getLogger(LoginDialog.class.getPackage().getName());

	/**
	 * String value written to the lastPasswordIsNotNull preference in okPressed.
	 */
	private static final String TRUE = "true";

	/**
	 * Width hint in pixels given to the status message combo's FormData.
	 */
	private static final int STATUS_MSG_COMBO_WIDTH = 200;

	/**
	 * Left inset in pixels shared by the dialog panel and the banner, so their left edges line up.
	 */
	private static final int LEFT_MARGIN = 12;

	/**
	 * Face used for the banner font in setHeaderlabelFont.
	 */
	private static final String LOGIN_FONT_NAME = "Arial";

	//id of the reset user button
	private static final int RESET_USER_ID = 200;

	/**
	 * Status to preselect; when null, createDialogArea falls back to LoginMgr.getLastStatus().
	 */
	private String targetStatus;
	/**
	 * Set when no last user name is stored; it keeps the online/offline radio buttons disabled
	 * with online selected, and it hides the reset-user button.
	 */
	private boolean isFirstTimeUser;
	private Text userText, passText, hostText;
	private Combo statusCombo, statusMsgCombo;
	private Button savePassword, loginStartup, useOsPassword, workOfflineBtn, workOnlineBtn;
	private Composite workOfflineComp;

	//community config object
	private CommunityConfig config; 

	/**
	 * Created lazily by countdownToLogin and set back to null by cancelAutoLogin, so a non-null
	 * value means a countdown may still be pending.
	 */
	private Timer timer = null;
	/**
	 * Preference read once; when false, the save-password and start-up boxes are hidden and
	 * disabled, and okPressed and createLoginContext take their values from the config instead of
	 * the widgets.
	 */
	private final boolean allowSave;
	/**
	 * Copied from the config's savePassword flag; it decides whether a stored key is pre-filled
	 * and whether setFocus goes to the OK button instead of the password field.
	 */
	private boolean savePass = false;
	/**
	 * Start-up login flag from the config; it is used as the real value when saving isn't allowed.
	 */
	private boolean loginAtStartup = false;
	/**
	 * Cleared by the constructor, by a first-time user in createDialogArea, and by the first mouse
	 * click; the timer task checks it again before logging in.
	 */
	private boolean allowAutoLogin = false;
	private boolean showResetUser = false;
	/**
	 * When set, both check boxes are forced on and disabled, and the modify listeners leave them
	 * alone.
	 */
	private final boolean alwaysLoggedIn;

	/**
	 * Static, so the preference read by the latest constructor is seen by every instance.
	 */
	private static boolean workOffline = false;
	/**
	 * Set once doFillInLoginPassword has written a retrieved password into the field.
	 */
	private boolean retrievedPass;
	/**
	 * Makes DialogMouseListener act only on the first click.
	 */
	private boolean mouseClicked;

	private final boolean isKioskMode;
	/**
	 * Delay in milliseconds before auto-login; the 3000 default is replaced only by a positive
	 * default preference value.
	 */
	long loginCountdown = 3000;
	/**
	 * One listener instance is added to several composites, so a click anywhere in the form
	 * cancels auto-login.
	 */
	private final DialogMouseListener dialogMouseListener = new DialogMouseListener();
	/**
	 * Set at the start of okPressed so that a timer task firing later does not start a second
	 * login.
	 */
	private boolean okPressed;
	/**
	 * When false, the useOsPassword box is never created and stays null, and useOsPass() then
	 * returns false.
	 */
	private final boolean isOsSingleSignOnAvailable;
	private CommunityAdapter communityAdapter;
	private CommunityInternal community;
	/**
	 * Host shown when the form was built; validateForm checks the hostname only when the field no
	 * longer matches it.
	 */
	private String initialHostname;
	/**
	 * When non-null, open() builds the contents into this composite instead of opening a shell.
	 */
	private Composite parent;
	/**
	 * Foreground colour used for labels and check boxes: the system colour in high contrast,
	 * otherwise a dark gray.
	 */
	private Color loginFontColor;
	/**
	 * Single callback run by close(); addLoginListener replaces any earlier one.
	 */
	private Runnable loginListener;
	/**
	 * Shared by every control passed to addReturnKeyListener, so all of them share one
	 * enterPressed state.
	 */
	private KeyListener loginKeyListener = null; 
	//listener of service hub event
	private ServiceHubListener serviceHubListener;
	/**
	 * Encoded copy of the stored password, written by setKey and decoded by getKey; the text field
	 * never holds it, only asterisks of the same length.
	 */
	private char[] cp;

	/**
	 * Reads all preferences up front. A non-positive countdown default and the workOffline
	 * preference each turn auto-login off, whatever the autologin argument says. Passing a null
	 * shell to Dialog leaves shell creation to open().
	 */
	public LoginView(Composite parent, boolean autologin){
		super((Shell)null);
		this.parent = parent;
		this.allowAutoLogin = autologin;
		allowSave = LoginActivator.getDefault().getPreferenceStore().getBoolean("allowSave");
		// getDefaultLong reads the preference's default value, not a user-set one; 0 or less
		// disables the countdown entirely.
		long timeCount = LoginActivator.getDefault()
		.getPreferenceStore().getDefaultLong("loginCountdown");
		if(timeCount > 0){
			loginCountdown = timeCount;
		}else{
			allowAutoLogin = false;
		}
		workOffline = LoginActivator.getDefault().getPreferenceStore().getBoolean("workOffline");
		if (workOffline) {
			allowAutoLogin = false;
		}
		isKioskMode = CommunityApiPlugin.getDefault().isKioskMode();
		showResetUser = LoginActivator.getDefault().displayResetUserBtn();
		// Kiosk mode hides the reset-user button even when the activator asks for it.
		if (isKioskMode) {
			showResetUser = false;
		}
		isOsSingleSignOnAvailable = OsPasswordHelper.getInstance().isOsSingleSignOnAvailable(true);
		alwaysLoggedIn = LoginActivator.getDefault().alwaysLoggedIn();
		if (parent != null) {
			// Lets the embedded case release its listeners and stop the auto-login timer when the
			// host composite is disposed.
			parent.addDisposeListener(new DisposeAdapter());
		}
	}

	/**
	 * Opens a new shell only when no parent is set; otherwise the contents are created
	 * directly in the given parent.
	 */
	public int open() {
		int ret = OK;
		if (parent == null) {
			ret = super.open();
		} else {
			// No shell exists in this branch, so getShell() can return null later;
			// setSystemForground and createButtonsForButtonBar handle that case, and the call
			// returns OK without blocking.
			this.createContents(parent);
		}
		return ret;
	}

	/**
	 * Ignores null. The adapter is moved from the previous community to the new one, so only one
	 * is registered. The save and start-up flags are then reloaded from the new config, and an
	 * existing password field is filled synchronously (allowASync false).
	 */
	public void setCommunity(CommunityInternal community){
		if(community != null){
			if (this.community != null && communityAdapter != null) {
				this.community.removeListener(communityAdapter);
			}
			this.community = community;
			communityAdapter = new CommunityAdapter();
			this.community.addListener(communityAdapter);
			this.config = community.getConfig();
			savePass = this.config.savePassword();
			if (passText != null) {
				fillinLoginPassword(passText, this.community, false);
			}
			loginAtStartup = config.loginAtStartup();
		}
	}
	
	/**
	 * Sets the status to preselect in the status combo.
	 * 
	 * @param status
	 */
	public void setTargetStatus(String status) {
		this.targetStatus = status;
	}
	
	/**
	 * Forces focus into the login view whenever its shell is activated.
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.addShellListener(new ShellAdapter(){

			public void shellActivated(ShellEvent e) {
				LoginView.this.forceFocus();
			}

		});
	}

	protected Control createContents(Composite c){
		// The title is set only when a real Shell is passed, that is in dialog mode.
		if(c instanceof Shell){
			Shell scont = (Shell)c;
			scont.setText(Messages.login_to_sametime);
		}
		return super.createContents(c);

	}

	/**
	 * Builds every widget before attaching any layout data, because the FormAttachments further
	 * down refer to sibling controls that must already exist. The check boxes are created before
	 * the password is pre-filled and before the allowSave and alwaysLoggedIn overrides, since
	 * those steps change their state.
	 */
	protected Control createDialogArea(Composite parent){
		//create community only if one was not provided
		if(community == null){
			//if the community is not set right now maybe service hub would come after us, set up a listener to got notified
			serviceHubListener = new ServiceHubListener(){
				public void handleServiceHubEvent(ServiceHubEvent event) {
					// Removes itself first, so a later hub event cannot replace the community a
					// second time.
					ServiceHub.removeServiceHubListener(this);
					setCommunity(CommunityUtil.getDefaultCommunity());
				}
			};
			ServiceHub.addServiceHubListener(serviceHubListener);

			//read prefs
			config = LoginMgr.getInstance().loadDefCommunityConfigFromXml();
			if(config == null){
				logger.fine(LogMessages.noCommConfigXmlFoundGettingDefault);
				// Without a community config XML, the default community's config is used, which
				// creates that community early.
				config = CommunityUtil.getDefaultCommunity().getConfig();
			}
			savePass = config.savePassword();
		}

		//a mouse click into the dialog cancels the auto login
		parent.addMouseListener(dialogMouseListener);

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		comp.setLayout(new FormLayout());

		Composite rcp = new Composite(comp, SWT.NONE);
		rcp.setLayout(new FormLayout());
		FormData d = new FormData();
		d.top = new FormAttachment(0,0);
		d.left = new FormAttachment(0,0);
		d.right = new FormAttachment(100,0);
		rcp.setLayoutData(d);
		rcp.addMouseListener(dialogMouseListener);

		// cp holds the form and fills the space below the header composite rcp; it is also the
		// control returned to Dialog.
		Composite cp = new Composite(comp, SWT.NONE);
		cp.setLayout(new FormLayout());
		FormData cd = new FormData();

		cd.top = new FormAttachment(rcp, 0);
		cd.left = new FormAttachment(0,0);
		cd.right = new FormAttachment(100,0);
		cd.bottom = new FormAttachment(100,0);  
		if (SwtUtils.usingHighContrast()) {
			cd.height = 200;//ensure button pannel will show radio button in HC mode.
		}

		cp.setLayoutData(cd);
		// Changes only the drawing order; the position still comes from the FormData attachments.
		cp.moveAbove(rcp);
		cp.addMouseListener(dialogMouseListener);

		//get the dialog panel (in a scrolledpage)
		Composite dlgComp = new Composite(cp, SWT.NONE);
		dlgComp.setLayout(new FillLayout());
		FormData dlgData = new FormData();
		dlgData.left = new FormAttachment(0,LEFT_MARGIN);
		dlgData.right = new FormAttachment(100,0);
		dlgData.top = new FormAttachment(0,0);
		dlgData.bottom = new FormAttachment(100,0);
		dlgComp.setLayoutData(dlgData);
		dlgComp.addMouseListener(dialogMouseListener);

		// The form controls live in the ScrolledPage body, so a small window scrolls instead of
		// clipping them.
		ScrolledPage sp = new ScrolledPage(dlgComp);
		Composite client = sp.getBody();

		if (SwtUtils.usingHighContrast()) {
			//here in this case, use system color
			loginFontColor = client.getForeground();
		} else {
			//in normal mode, labels use a dark gray foreground color
			
			loginFontColor =new Color(null,new RGB(0x22,0x22, 0x22));
			
			//ensure dispose method called to make sure color dispose.
			client.setForeground(new Color(null,new RGB(0x22,0x22, 0x22)));
			// Disposes both the label colour and the client's foreground colour created above when
			// the client widget goes away.
			client.addDisposeListener(new DisposeListener(){

				public void widgetDisposed(DisposeEvent arg0) {
					loginFontColor.dispose();
					Composite comp = (Composite)arg0.getSource();
					comp.getForeground().dispose();
				}				
				
			});

		}
	
		// Background is first taken from the parent; outside high contrast, the cached login
		// colour replaces it on every container.
		client.setBackground(parent.getBackground());
		client.setLayout(new FormLayout());
		client.setLayoutData(new GridData(GridData.FILL_BOTH));

		if(!SwtUtils.usingHighContrast()){
			Color bgColor = ColorCache.getColor("LOGIN_VIEW_BACKGROUND");
			client.setBackground(bgColor);
			parent.setBackground(bgColor);
			cp.setBackground(parent.getBackground());
			dlgComp.setBackground(parent.getBackground());
			comp.setBackground(parent.getBackground());
			rcp.setBackground(bgColor);
		}

		Composite bc = new Composite(rcp, SWT.NONE);
		FormData bd;
		bc.setBackground(rcp.getBackground());
		bc.setLayout(new FormLayout());
		bd = new FormData();
		bd.top = new FormAttachment(0,10);
		bd.left = new FormAttachment(0,LEFT_MARGIN);
		bd.right = new FormAttachment(100,-10);
		Label banner = new Label(bc, SWT.NONE);
		banner.setLayoutData(bd);
		setHeaderlabelFont(banner);
		banner.setForeground(loginFontColor);
		banner.setText(Messages.bannerMsg);
		banner.setBackground(parent.getBackground());


		// Divider under the banner: a composite one pixel high, a height set in the layout section
		// below.
		Composite line = new Composite(rcp, SWT.NONE);
		line.setBackground(client.getBackground());

		//server label
		Label serverLabel = new Label(client, SWT.NONE);
		serverLabel.setText(Messages.serverLabel);
		serverLabel.setBackground(client.getBackground());
		serverLabel.setForeground(loginFontColor);

		//fill in server
		hostText = new Text(client, SWT.BORDER);
		hostText.setForeground(parent.getForeground());
		hostText.setToolTipText(Messages.serverToolTip);
		// initialHostname records the configured host for the comparison in validateForm.
		if(config.getHost() != null){
			hostText.setText(config.getHost());
			initialHostname = config.getHost();
		}
		// The host stays editable when the config allows editing the server or has no host to
		// show; even then, the disableHostName preference can disable it.
		if(config.isEditable("server") || config.getHost() == null || config.getHost().length() == 0){  
			hostText.addFocusListener(new FocusListener(){

				public void focusGained(FocusEvent e) {
					if (hostText.getText().length() > 0) {
						hostText.setSelection(0, hostText.getText().length());
					}
				}

				public void focusLost(FocusEvent arg0) {

				}

			});		
			//check preferences for control
			if (LoginActivator.getDefault().disableHostName()) {
				hostText.setEnabled(false);
			}
		}else{
			hostText.setEnabled(false);
		}

		//username label
		Label usernameLabel = new Label(client, SWT.NONE);
		usernameLabel.setText(Messages.usernameLabel);
		usernameLabel.setBackground(client.getBackground());
		usernameLabel.setForeground(loginFontColor);

		//fill in username 
		String loginUserName = LoginMgr.getLastUsername();
		// No stored last user name means a first-time user: auto-login is switched off, and the
		// user name comes from the config if it has one.
		if(loginUserName == null || loginUserName.length() == 0){
			allowAutoLogin = false;
			userText = new Text(client, SWT.BORDER);
			isFirstTimeUser = true;
			if(config.getUsername() != null){
				userText.setText(config.getUsername());
			}
		}else{  //not first time user
			// With the reset button shown, the stored name is read-only, so changing user goes
			// through the reset button instead.
			if(showResetUser){
				userText = new Text(client, SWT.READ_ONLY);
				userText.setText(loginUserName);
			}else{
				userText = new Text(client, SWT.BORDER);
				if(config.getUsername() != null){
					userText.setText(config.getUsername());	
					if(!config.isEditable("username")){
						userText.setEnabled(false);
					}
				}
			}
		}
		userText.setForeground(parent.getForeground());

		//on focus
		userText.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent e) {
				if (userText.getText().length() > 0) {
					userText.setSelection(0, userText.getText().length());
				}
			}

			public void focusLost(FocusEvent e) {
			}   
		});	

		//password label
		Label pwLabel = new Label(client, SWT.NONE);
		pwLabel.setText(Messages.passwordLabel);
		pwLabel.setBackground(client.getBackground());
		pwLabel.setForeground(loginFontColor);

		//fill in password, save button is not selected by default
		passText = new Text(client, SWT.BORDER | SWT.PASSWORD);
		passText.setForeground(parent.getForeground());
		passText.setEchoChar('*');
		passText.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
				if(passText.getCharCount() > 0){
					passText.setSelection(0,passText.getCharCount());
				}
			}

			public void focusLost(FocusEvent e) {
			}
		});

		passText.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if(passText.getCharCount() > 0){
					passText.setSelection(0,passText.getCharCount());
				}
			}
		});

		// Emptying the field unchecks and disables both boxes unless alwaysLoggedIn is set; typing
		// re-enables only save password, because start-up login follows the save box.
		passText.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (passText.getCharCount() == 0) {
					if(!alwaysLoggedIn){
						savePassword.setEnabled(false);
						savePassword.setSelection(false);
						loginStartup.setEnabled(false);
						loginStartup.setSelection(false);
					}
				}else{
					if(savePassword != null && !alwaysLoggedIn){
						savePassword.setEnabled(true);
					}
				}
			}		
		});

		//check token login mode
		if (loginByToken() && !LoginUtil.fallBackToPass()) {
			passText.setEnabled(false);
		}
		//OS password check box
		if (isOsSingleSignOnAvailable) {
			useOsPassword = new Button(client, SWT.CHECK);
			useOsPassword.setForeground(loginFontColor);
			useOsPassword.setText(Messages.useOsPassword);
			useOsPassword.setSelection(config.useOsPassword());
			passText.setEnabled(!config.useOsPassword());
			useOsPassword.setBackground(client.getBackground());
			useOsPassword.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Using the OS password excludes saving a typed one: the field and save box
					// are disabled, and start-up login is offered without a saved password.
					// Unchecking it reverses this and clears start-up.
					if (((Button)e.getSource()).getSelection()) {
						savePassword.setEnabled(false);
						savePassword.setSelection(false);
						loginStartup.setEnabled(true);
						passText.setEnabled(false);
					} else {
						savePassword.setEnabled(true);
						loginStartup.setEnabled(false);
						loginStartup.setSelection(false);
						passText.setEnabled(true);
					}
				}
				public void widgetDefaultSelected(final SelectionEvent e) {
					loginStartup.setEnabled(((Button)e.getSource()).getSelection());
				}
			});
		}

		savePassword = new Button(client, SWT.CHECK);
		// Starts disabled when the field is empty, since there is nothing to save; the modify
		// listener enables it later.
		if(passText.getCharCount()==0 && !alwaysLoggedIn){
			savePassword.setEnabled(false);	
		}
		savePassword.setForeground(loginFontColor);
		savePassword.setText(Messages.save_password);
		savePassword.setBackground(client.getBackground());

		// The short-circuit guarantees useOsPassword exists before its selection is read.
		if (isOsSingleSignOnAvailable && useOsPassword.getSelection()) {
			savePassword.setSelection(false);
		}
		savePassword.addSelectionListener(new SelectionAdapter() {
			// The save box gates start-up login: unchecking it disables and clears start-up,
			// except in kiosk or always-logged-in mode.
			public void widgetSelected(final SelectionEvent e) {
				boolean sel = ((Button)e.getSource()).getSelection();
				if(!isKioskMode && !alwaysLoggedIn){
					loginStartup.setEnabled(sel);
					if (!sel) {
						loginStartup.setSelection(false);
					}
				}
			}
			public void widgetDefaultSelected(final SelectionEvent e) {
				if(!isKioskMode && !alwaysLoggedIn){
					loginStartup.setEnabled(((Button)e.getSource()).getSelection());
				}
			}
		});

		loginStartup = new Button(client, SWT.CHECK);
		loginStartup.setText(Messages.auto_login);
		loginStartup.setForeground(loginFontColor);
		loginStartup.setBackground(client.getBackground());
		if (isKioskMode) {
			loginStartup.setEnabled(false);
			loginStartup.setSelection(false);
		}
		loginStartup.addSelectionListener(new SelectionAdapter() {
			// Any click on the start-up box cancels a pending countdown. Checking it locks the
			// save box and, when saving is allowed, ticks it. OS-password mode, or token mode with
			// an empty field, overrides that and leaves save unchecked and disabled.
			public void widgetSelected(final SelectionEvent e) {
				cancelAutoLogin();
				boolean sel = loginStartup.getSelection();
				savePassword.setEnabled(!sel);
				if(sel && allowSave){
					savePassword.setSelection(true);
				}
				if (useOsPassword != null && useOsPassword.getSelection()) {
					savePassword.setSelection(false);
					savePassword.setEnabled(false);
				}
				if (loginByToken() && passText.getCharCount() == 0) {
					savePassword.setSelection(false);
					savePassword.setEnabled(false);
				}
			}
		});

		//if we shall save password
		if(savePass){
			//fill in the fake password into the password textfield 
			if(this.community != null){
				char[] pwd = LoginUtil.getKey(community);
				if(pwd != null && pwd.length > 0){
					String fakeKey = getFakePwd(pwd);
					passText.setText(new String(fakeKey));
					setKey(pwd);
				}else{
					setKey(new char[0]);
				}
			}else{		
				// Without a community, the default one is fetched here; its key is read only when
				// LoginMgr reports that a last password exists.
				community = CommunityUtil.getDefaultCommunity();
				config = community.getConfig();
				if(LoginMgr.getLastPasswordIsNotNull()) {
					char[] pwd = LoginUtil.getKey(community);
					if(pwd != null && pwd.length > 0){
						String fakeKey = getFakePwd(pwd);	
						passText.setText(new String(fakeKey));
						setKey(pwd);
					}else{
						setKey(new char[0]);
					}
				}
			}
		}

		// Applied after the pre-fill so that always-logged-in mode wins over the config's values.
		if(alwaysLoggedIn){
			savePassword.setSelection(true);
			savePassword.setEnabled(false);
			loginStartup.setSelection(true);
			loginStartup.setEnabled(false);
		}		

		// Hides and disables both boxes; their values then come from the config in okPressed and
		// createLoginContext.
		if(!allowSave){
			savePassword.setVisible(false);
			savePassword.setEnabled(false);
			loginStartup.setVisible(false);
			loginStartup.setEnabled(false);
		}

		// login at startup may not be editable
		if (!CommunityUtil.isLoginAtStartupEditable(config)) {
			loginStartup.setEnabled(false);
		}

		Link conLink = new Link(client, SWT.WRAP);
		conLink.setText("<a>" + Messages.connectivity + "</a>");//$NON-NLS-1$ //$NON-NLS-2$
		conLink.setForeground(client.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		conLink.setBackground(client.getBackground());
		conLink.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				showLoginConntectivity();
			}
		});

		//location status label
		Label statusLabel = new Label(client, SWT.NONE);
		statusLabel.setText(Messages.loginStatusLabel);
		statusLabel.setBackground(client.getBackground());
		statusLabel.setForeground(loginFontColor);

		//status combo
		statusCombo = LoginUtil.getStatusCombo(client, targetStatus == null ? LoginMgr.getLastStatus() : targetStatus);
		statusCombo.setForeground(loginFontColor);
		addStatusComboListeners(statusCombo);	
		// Default status messages are promoted before the message combo is filled below, and the
		// flag is reset so this happens only once per language change.
		if (LoginUtil.getLanguageChanged()) {
			LoginUtil.promoteDefaultStatusMessages();
			LoginUtil.setLanguageChanged(false);
		}
		// Must follow the status combo, because getStatusMsgCombo reads statusCombo to choose its
		// messages.
		statusMsgCombo = getStatusMsgCombo(client);
		statusMsgCombo.setForeground(loginFontColor);

		//work offline button
		workOfflineComp = getWorkOfflineComposite(client);

		//layout
		FormData fd;

		fd = new FormData();
		fd.right = new FormAttachment(100,0);
		fd.top = new FormAttachment(0,0);
		fd.left = new FormAttachment(0,0);
		bc.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(bc, 0);
		fd.left = new FormAttachment(0,0);
		fd.right = new FormAttachment(100,0);
		// Gives the divider composite its one-pixel height.
		fd.height = 1;
		line.setLayoutData(fd);

		fd = new FormData();
		String defaultBranding = UiPlugin.getDefault().getPref("stbranding");
		if (defaultBranding != null
				&& defaultBranding.equals("com.ibm.collaboration.realtime.login.default")) {
			fd.top = new FormAttachment(line, 10);
		} else {
			fd.top = new FormAttachment(line, 10);			
		}
		fd.left = new FormAttachment(0,0);
		serverLabel.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(serverLabel,5);
		fd.left = new FormAttachment(serverLabel,0,SWT.LEFT);
		fd.right = new FormAttachment(100,-10);
		hostText.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(hostText,10);
		fd.left = new FormAttachment(hostText,0,SWT.LEFT);
		usernameLabel.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(usernameLabel,5);
		fd.left = new FormAttachment(usernameLabel,0,SWT.LEFT);
		fd.right = new FormAttachment(100,-10);
		userText.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(userText,10);
		fd.left = new FormAttachment(userText,0,SWT.LEFT);
		pwLabel.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(pwLabel,5);
		fd.left = new FormAttachment(pwLabel,0,SWT.LEFT);
		fd.right = new FormAttachment(100,-10);
		passText.setLayoutData(fd);

		// prevCtrl tracks the lowest control placed so far, so the connectivity link sits below
		// the password field, or below the check boxes when allowSave places them.
		Control prevCtrl = passText;
		if(allowSave){
			// With OS sign-on, the OS box goes directly under the password field and the save box
			// follows 6 pixels below it; otherwise the save box sits 10 pixels under the field.
			if (isOsSingleSignOnAvailable) {
				fd = new FormData();
				fd.top = new FormAttachment(prevCtrl, 10);
				fd.left = new FormAttachment(passText,0,SWT.LEFT);
				fd.right = new FormAttachment(100,-10);
				useOsPassword.setLayoutData(fd);
				prevCtrl = useOsPassword;
				fd = new FormData();
				fd.top = new FormAttachment(prevCtrl, 6);
			} else {
				fd = new FormData();
				fd.top = new FormAttachment(prevCtrl, 10);
			}
			fd.left = new FormAttachment(passText,0,SWT.LEFT);
			fd.right = new FormAttachment(100,-10);
			savePassword.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(savePassword,6);
			fd.left = new FormAttachment(savePassword,0,SWT.LEFT);
			fd.right = new FormAttachment(100,-10);
			loginStartup.setLayoutData(fd);
			prevCtrl =loginStartup;
		}

		fd = new FormData();
		fd.top = new FormAttachment(prevCtrl,5);
		fd.left = new FormAttachment(prevCtrl,0,SWT.LEFT);
		conLink.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(conLink,30);
		fd.left = new FormAttachment(usernameLabel,0,SWT.LEFT);
		statusLabel.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(statusLabel,10);
		fd.left = new FormAttachment(usernameLabel,0,SWT.LEFT);
		fd.right = new FormAttachment(100,-10);
		statusCombo.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(statusCombo,10);
		fd.left = new FormAttachment(usernameLabel,0,SWT.LEFT);
		fd.right = new FormAttachment(100,-10);
		fd.width = STATUS_MSG_COMBO_WIDTH;
		statusMsgCombo.setLayoutData(fd);		

		fd = new FormData();
		fd.top = new FormAttachment(statusMsgCombo,10);
		fd.left = new FormAttachment(passText,0,SWT.LEFT);
		workOfflineComp.setLayoutData(fd);

		// Final state of the boxes once all widgets exist. Start-up is checked only if it is
		// configured, offline is not selected, and there is a password or an OS password; it is
		// enabled when any credential can be reused. The countdown starts only if a password was
		// pre-filled, start-up is configured and auto-login is still allowed.
		if(allowSave){
			if(!alwaysLoggedIn){
				savePassword.setSelection(savePass);		
			}
			if(!isKioskMode && !alwaysLoggedIn){
				loginStartup.setSelection(loginAtStartup && !workOfflineBtn.getSelection() && (passText.getCharCount() > 0 || useOsPass()));
				loginStartup.setEnabled(savePass || useOsPass() || loginByToken());
			}
			if(passText.getCharCount() > 0 && loginAtStartup && allowAutoLogin){
				countdownToLogin();
			}
		}
		if (Display.getDefault().getHighContrast()) {
			// Null entries, such as a missing OS box, are skipped inside setSystemForground.
			setSystemForground(new Button[]{useOsPassword, savePassword, loginStartup, workOnlineBtn, workOfflineBtn});
		}
		// Null entries, such as useOsPassword without OS sign-on, are skipped by
		// addReturnKeyListener.
		addReturnKeyListener(new Control[]{hostText, userText, passText, savePassword, loginStartup,workOfflineBtn, workOnlineBtn, statusCombo, statusMsgCombo,useOsPassword});

		return cp;
	}

	/**
	 * The banner font is Arial three points larger than the first system font entry, or 13 when
	 * the system reports no entry; for example, a 9-point system font gives 12. The font is
	 * disposed together with the label.
	 */
	private void setHeaderlabelFont(Label bannerLabel) {
		Font font = null;
		//get the system font
		FontData[] data = bannerLabel.getDisplay().getSystemFont().getFontData();
		//check the size 
		if(data.length >= 1){
			int size = data[0].getHeight();
			//create the font with the system font size plus 3 and Arial
			font = new Font(null,LOGIN_FONT_NAME,size+3,SWT.NORMAL);
		}else{
			font = new Font(null,LOGIN_FONT_NAME,13,SWT.NORMAL);
		}
		final Font usedFont = font;
		bannerLabel.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent arg0) {
				usedFont.dispose();			
			}			
		});

		//tell the label to use this font
		bannerLabel.setFont(font);
	}

	/**
	 * Retrieve the user's password from the backing store.  Don't bother doing if the key has already been retrieved.
	 * If we're in the display thread and asynchronous retrieval is allowed, the password is retrieved in a job.
	 * @param textField
	 * @param communityInternal
	 * @param allowASync
	 */
	private void fillinLoginPassword(final Text textField, final CommunityInternal communityInternal, boolean allowASync) {
		//check to see if we have already retrieved the keychain password.
		char[] pwd = getKey();
		// A key already cached in cp means the field was filled before; the decoded copy is zeroed
		// and nothing else is done.
		if (pwd != null && pwd.length > 0) {
			CommunityUtil.zeroMemory(pwd);
			return;
		}

		//use the community's fake key if one is set
		pwd = communityInternal.getFakeKey();
		//check to see if we're set up to do our work asynchronously
		//a job should not be started if the current thread is not the display;
		//if we are in the display, then fill in the text in an async way with a job;
		//we only allow an async retrieval if the caller has enabled it
		if (pwd == null) {
			// The job runs off the display thread, so doFillInLoginPassword takes its asyncExec
			// branch to touch the widget.
			if (SwtUtils.isCurrentThreadDisplayThread() && allowASync) {
				//if we're on the display thread then start an asynchronous job to retrieve
				//the keystore password and fill it in ..
				Job filter = new Job("fillinLoginPasswordJob") { //$NON-NLS-1$
					protected IStatus run(IProgressMonitor monitor) {
						char[] thisPwd = LoginUtil.getKey(communityInternal);
						if (thisPwd == null || thisPwd.length == 0) {
							logger.warning(NLS.bind(LogMessages.passwordCouldNotBeRetrieved, communityInternal.getAliasWithUserId()));
						}
						doFillInLoginPassword(textField, thisPwd);
						return Status.OK_STATUS;
					}				
				};
				// A system job is kept out of the progress UI.
				filter.setSystem(true);
				filter.schedule();
			} else {
				//otherwise retrieve the password synchronously
				//and then set the text field on the display.
				pwd = LoginUtil.getKey(communityInternal);
				if (pwd == null || pwd.length == 0) {
					logger.warning(NLS.bind(LogMessages.passwordCouldNotBeRetrieved, communityInternal.getAliasWithUserId()));
				}		
				doFillInLoginPassword(textField, pwd);
			}
		} else {
			// A fake key from the community is written directly, without a keystore lookup.
			doFillInLoginPassword(textField, pwd);
		}
	}

	/**
	 * Fills in the password field with the given password on the display thread.
	 */
	private void doFillInLoginPassword(final Text textField, final char[] newPassword) {
		// A disposed field, or a null or empty password, leaves the field unchanged.
		if (textField.isDisposed()) return;
		if (newPassword == null || newPassword.length <= 0) return;
		//since we're setting the password within the display thread, we shouldn't zero the memory
		//holding the password here.  Someone else must do that for us..
		if (SwtUtils.isCurrentThreadDisplayThread()) {
			textField.setText(new String(newPassword));
			retrievedPass = true;
		} else {
			//we're not in the display thread, so exec asynchronously since this fill in isn't
			//time critical
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (textField.isDisposed()) return;  //guard against the case where we have been disposed..
					textField.setText(new String(newPassword));
					//indicate that we have retrieved the password
					retrievedPass = true;			
				}
			});
		}
	}

	/**
	 * Online starts selected when the offline preference is off or the user is new, and offline
	 * only when it is on and the user is not new; these conditions are complements, so exactly one
	 * radio starts selected. Either radio re-enables start-up only if save password is checked and
	 * saving is allowed.
	 */
	private Composite getWorkOfflineComposite(Composite parent) {
		Composite workOnlinePane = new Composite(parent, SWT.NONE);
		workOnlinePane.setLayout(new FormLayout());
		workOnlinePane.setBackground(parent.getBackground());

		workOnlineBtn = new Button(workOnlinePane, SWT.RADIO);
		workOnlineBtn.setForeground(loginFontColor);
		workOnlineBtn.setBackground(workOnlinePane.getBackground());
		workOnlineBtn.setText(Messages.workOnline);
		workOnlineBtn.setSelection(!workOffline || isFirstTimeUser);
		workOnlineBtn.setEnabled(!isFirstTimeUser);
		workOnlineBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean sel = savePassword.getSelection();
				loginStartup.setEnabled(sel && allowSave);
			}
		});

		workOfflineBtn = new Button(workOnlinePane, SWT.RADIO);
		workOfflineBtn.setForeground(loginFontColor);
		workOfflineBtn.setBackground(workOnlinePane.getBackground());
		workOfflineBtn.setText(Messages.workOffline);
		workOfflineBtn.setEnabled(!isFirstTimeUser);
		workOfflineBtn.setSelection(workOffline && !isFirstTimeUser);
		workOfflineBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean sel = savePassword.getSelection();
				loginStartup.setEnabled(sel && allowSave);
			}
		});

		// Kiosk and always-logged-in modes lock the online/offline choice as it was set above.
		if(isKioskMode || alwaysLoggedIn){
			workOnlineBtn.setEnabled(false);
			workOfflineBtn.setEnabled(false);
		}

		FormData fd = new FormData();
		fd.top = new FormAttachment(0,0);
		fd.left = new FormAttachment(0,0);
		workOnlineBtn.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(workOnlineBtn, 10);
		fd.left = new FormAttachment(workOnlineBtn,0,SWT.LEFT);
		fd.bottom = new FormAttachment(100,-10);
		workOfflineBtn.setLayoutData(fd);

		return workOnlinePane;
	}

	/*
	 * for dark theme, button does not get correct fore/background, so set them explicitly
	 */
	private void setSystemForground(Button[] buttons) {
		for(int i=0; i<buttons.length; i++){
			if(buttons[i] != null){
				Shell shell = getShell();
				if(shell == null){
					//The getShell call above can return null when called off the swt thread.
					//Fall back to a call against login util which will always give us a valid shell
					shell = LoginUtil.getShell();
				}
				// The shell's foreground is applied to each non-null button.
				buttons[i].setForeground(shell.getForeground());
			}
		}
	}

	/**
	 * Schedules one task loginCountdown milliseconds ahead, for example three seconds with the
	 * default. The task moves to the display thread with syncExec and logs in only if OK hasn't
	 * been pressed and auto-login hasn't been cancelled in the meantime.
	 */
	private void countdownToLogin() {
		if(timer == null){
			timer = new Timer("CountdownToLoginTimer");
		}

		timer.schedule(new TimerTask(){
			public void run() {
				Display.getDefault().syncExec(new Runnable(){
					public void run() {
						if(!okPressed && allowAutoLogin){
							LoginView.this.okPressed();	
						}
					}
				});
			}
		}, loginCountdown);
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, so the field is set to null and
	 * countdownToLogin creates a fresh one next time.
	 */
	private void cancelAutoLogin(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Does nothing before the form exists or after it is disposed; focus is moved into a field
	 * only while the modal shell named by the shared UI string is not displayed.
	 */
	public void forceFocus(){
		if(hostText != null && !hostText.isDisposed()){
			hostText.getShell().forceFocus();

			if(!SwtUtils.isModalShellDisplayed(UiPlugin.getDefault().getSharedString("com.ibm.collaboration.realtime.application.about_sametime_dots"))){
				setFocus(); 
			}
		}
	}

	/**
	 * Focuses the first empty field among host and user name; if both are filled, it focuses the
	 * password, or button 0 (IDialogConstants.OK_ID) when a saved password is expected.
	 */
	private void setFocus(){	    	
		if(hostText.getText() == null || hostText.getText().length() == 0){
			hostText.setFocus();
		}else if(userText.getText() == null || userText.getText().length() == 0 ){
			userText.setFocus();
		}else{
			if(!savePass){
				passText.setFocus();
			}else{
				Button button = getButton(0);
				if (button != null && !button.isDisposed()) {
					button.setFocus();  
				}    			
			}
		}
	}

	/**
	 * Login uses OK_ID. Reset appears only for a returning user when it is enabled, and it follows
	 * the host field's enabled state. Cancel is created only when a shell exists, so both locals
	 * may stay null for addReturnKeyListener to skip.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		Button resetBtn = null, cancelBtn = null;
		if (!SwtUtils.usingHighContrast()) {
			parent.setBackground(ColorCache.getColor("LOGIN_VIEW_BACKGROUND"));
		}
		createButton(parent, IDialogConstants.OK_ID, Messages.login, false);
		
		if(!isFirstTimeUser && showResetUser){
			resetBtn = createButton(parent,RESET_USER_ID,Messages.resetUser,false);
			resetBtn.addMouseListener(dialogMouseListener);
			resetBtn.setEnabled(hostText.getEnabled());
		}
		
		//there may be no shell at startup
		if (super.getShell() != null) {
			cancelBtn = createButton(parent, IDialogConstants.CANCEL_ID,IDialogConstants.CANCEL_LABEL, false);
		}
		addReturnKeyListener(new Control[]{resetBtn, cancelBtn});
	}
	
	protected void buttonPressed(int buttonId) {
		if (RESET_USER_ID == buttonId) {
			String[] btnLabels = {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL};
			// Button index 1 (No) is the default, and the reset proceeds only when index 0 (Yes)
			// is chosen; it then closes with OK.
			boolean result = new MessageDialog(getShell(), Messages.sametime, null, Messages.resetUserWarning, MessageDialog.QUESTION, btnLabels, 1).open() == 0;
			if (result) { 
				LoginMgr.getInstance().resetUser();
				setReturnCode(OK);
				close();
			}			
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Before the ServiceHub is initialized, it registers a one-shot MessageProcessor listener and
	 * starts the hub's initialization; when the event of type 1 arrives, a UI job re-enters this
	 * method 100 ms later. Once the hub is ready, the current field values are copied into config
	 * and a show-connectivity message event is posted.
	 */
	private void showLoginConntectivity(){
		if(! ServiceHub.isInitialized()){
			MessageProcessor.addMessageProcessorListener(new MessageProcessorListener(){
				public void handleMessageProcessorEvent(MessageProcessorEvent event) {
					int type = event.getType();
					if(1 == type){
						MessageProcessor.removeMessageProcessorListener(this);
						new UIJob("show Login Conntectivity job"){
							public IStatus runInUIThread(IProgressMonitor monitor){

								showLoginConntectivity();
								return Status.OK_STATUS;
							}
						}.schedule(100);
					}
				}
			});
			ServiceHub.init();
		}else{
			MessageEvent me = new MessageEvent(LoginConstants.ShowLoginConnectivity);
			me.setSourceID(LoginActivator.getDefault().getBundle().getSymbolicName());
			me.setProperty("connectionUID", CommunityUtil.getDefaultCommunity().getConfig().getId());
			me.setProperty("isDefaultCommunityEditable", "true");
			// The typed values go into config before posting, so the connectivity settings start
			// from what is on screen.
			config.setUsername(userText.getText());
			config.setKey(passText.getText().trim().toCharArray());
			config.setHost(hostText.getText());
			config.setUseOsPassword(useOsPass());

			if(loginStartup != null){
				// Same rule as okPressed: the start-up and save values come from the widgets only
				// when saving is allowed.
				if (allowSave)
					config.setLoginAtStartup(loginStartup.getSelection());
				else
					config.setLoginAtStartup(loginAtStartup);
			}
			if(savePassword != null && allowSave){
				config.setSavePassword(savePassword.getSelection());
			}
			//post the event
			MessageProcessor.getInstance().postMessageEvent(me);
		}

	}

	private void addStatusComboListeners(Combo statusCombo){
		// A status change replaces the message list and selects its first entry; this relies on
		// LoginUtil returning at least one message.
		statusCombo.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
				final Combo statCombo = (Combo)e.widget;
				final String[] messages = LoginUtil.getStatusMessages(config,statCombo);

				statusMsgCombo.setItems(messages);
				statusMsgCombo.setText(messages[0]);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}		
		});		
	}

	/**
	 * Assigns the field as well as returning it. Without a community, the last stored description
	 * is used, but a non-null config replaces it with the first message; a non-empty result
	 * becomes the combo's text.
	 */
	private Combo getStatusMsgCombo(Composite parent) {
		statusMsgCombo = new Combo(parent,SWT.NONE);

		String[] messages = LoginUtil.getStatusMessages(config,statusCombo);	    	
		statusMsgCombo.setItems(messages);
		statusMsgCombo.setText(messages[0]);

		if(community == null){
			// Just grab the last status description in this case, since we haven't preloaded anything.
			String statDesc = LoginMgr.getLastStatusDescription();

			if(config != null){
				statDesc = messages[0];
			}
			if(statDesc.length()>0){	    	
				statusMsgCombo.setText(statDesc);
			}	    		    	    	
		}
		return statusMsgCombo;    	
	}

	/**
	 * The order matters: mark OK pressed so the timer cannot fire again, create the community if
	 * it is missing, record the password preference, validate, disable the buttons, write the save
	 * and start-up flags, log in, store the status message, then let super.okPressed close. Failed
	 * validation returns with the form still open.
	 */
	protected void okPressed(){
		okPressed = true;
		if (PerformanceMgr.trackPerformanceEvents()) {
			PerformanceMgr.trackPerformanceEvent("login.dialog.login.pressed", System.currentTimeMillis());
		}

		// The ServiceHub listener is dropped first, so it cannot swap the community after this
		// point.
		if(community == null){

			if(serviceHubListener != null){
				ServiceHub.removeServiceHubListener(serviceHubListener);
			}

			//if we've reached this point, then we can instantiate the default community
			community = CommunityUtil.getDefaultCommunity();
			if(logger.isLoggable(Level.FINE)){
				logger.fine(NLS.bind(LogMessages.loginPressedReplacedCommunity, community));
			}
			config = community.getConfig();

			if(config.savePassword()){
				fillinLoginPassword(passText, community, false);
			}    	 
		}
		// remember whether a password is saved for the default community
		if(PlatformUtil.isNotes() && CommunityUtil.isDefaultCommunity(community.getId())){
			if ((savePassword != null) && savePassword.isVisible() && savePassword.getSelection() && passText.getCharCount() > 0) {
				LoginActivator.getDefault().getPreferenceStore().setValue("lastPasswordIsNotNull", TRUE);
			} else {
				LoginActivator.getDefault().getPreferenceStore().setValue("lastPasswordIsNotNull", "false"); //$NON-NLS-1$
			}
			LoginActivator.getDefault().savePluginPreferences();
		}
		if(validateForm()){
			//disable the buttons while logging in
			getButton(0).setEnabled(false);
			// Button 1 is the cancel button, which exists only when a shell does, hence the null
			// check.
			if(getButton(1) != null){
				getButton(1).setEnabled(false);
			}
			if(getButton(RESET_USER_ID)!= null){
				getButton(RESET_USER_ID).setEnabled(false);
			}
			
			//for login at start up settings
			if(allowSave){
				// The OS password is never saved even when the box is checked. Start-up login is
				// kept only if a saved password, the OS password or a token can log in without
				// typing.
				boolean save = savePassword.getSelection() && !useOsPass();
				config.setSavePassword(save);
				boolean loginAtStartupEnabled = savePassword.getSelection() || useOsPass() || config.loginByToken();
				config.setLoginAtStartup(loginAtStartupEnabled ? loginStartup.getSelection() : false);
			}else{
				//clear the save password setting
				community.getConfig().setSavePassword(false);
				config.setLoginAtStartup(loginAtStartup);
			}

			// The context is built from the widgets after the config update, so both reflect the
			// same selections.
			LoginContext context = createLoginContext();
			LoginMgr.getInstance().login(context);
			LoginMgr.getInstance().storeStatusMessage(statusCombo, statusMsgCombo);
			super.okPressed();
		}
	}

	/**
	 * Checks run in order and the first failure shows a warning and focuses the field: both empty,
	 * then user empty outside token mode, then password empty. The empty-password cases are
	 * skipped when allowEmptyPassword holds. The hostname is validated only if it differs from
	 * initialHostname ignoring case, so "Host" against "host" passes, while a null initial host
	 * triggers validation.
	 */
	private boolean validateForm() {
		final String username = userText.getText().trim();		
		final int passwdLen = passText.getCharCount();

		String message = null;
		if ("".equals(username) && passwdLen == 0 && !allowEmptyPassword()) { //$NON-NLS-1$
			if (userText != null)
				userText.setFocus();
			message = Messages.enterUsernameAndPassword;
		} else if ("".equals(username) && !config.loginByToken()) { //$NON-NLS-1$
			if (userText != null)
				userText.setFocus();
			message = Messages.enterUsername;
		} else if(passwdLen == 0 && !allowEmptyPassword()) {
			if (passText != null)
				passText.setFocus();
			message = Messages.enterPassword;
		}
		if (message != null) {
			MessageDialog.openWarning(getShell(), "Sametime", message); //$NON-NLS-1$
			return false;
		}
		
		// host name has been modified
		if (!this.hostText.getText().equalsIgnoreCase(this.initialHostname)) {
			if (HostnameUtil.validateHostname(this.hostText.getText()) == false) {
				this.hostText.setFocus();
				return false;
			}
		}	
		return true;
	}

	/**
	 * If we are in OS or token login mode, or if work offline is selected, a password is not necessary
	 * @return true if an empty password is allowed
	 */
	private boolean allowEmptyPassword() {
		// Token login, the OS password and offline mode are the three cases where no typed
		// password is needed.
		if (config.loginByToken() || useOsPass() || workOfflineBtn.getSelection()) {
			return true;
		}
		return false;
	}

	/**
	 * If the field still holds exactly the asterisk mask of the cached key, the real cached key is
	 * sent; anything else, including a mask of a different length, is sent as typed. For example,
	 * a cached 5-character key masks as five asterisks; leaving those untouched sends the cached
	 * key, while typing six asterisks sends six asterisks.
	 */
	private LoginContext createLoginContext(){
		LoginContext context = new LoginContext();
		final String username = userText.getText().trim();
		context.setUsername(username);
		if (useOsPass()) {
			context.setUsingOsPassword(true);			
		} else {
			final char[] cPass =getKey();
			final char[] password = passText.getText().toCharArray();

			if(cPass != null
					&& cPass.length >0
					&& Arrays.equals(password, getFakePwd(cPass).toCharArray())){					
				context.setKey(cPass);
				
			}else{
				//in this case password different or was null
				context.setKey(password);			
			}	
			context.setUsingOsPassword(false);
		}

		final String host = hostText.getText().trim();        
		context.setHost(host);

		String rtcStatus = LoginUtil.getRtcStatus(statusCombo);
		context.setStatus(rtcStatus);
		String NoteUID = statusMsgCombo.getText();
		context.setStatusDescription(NoteUID);

		if(allowSave){
			context.setSavePassword(savePassword.getSelection());	
			context.setLoginAtStartup(loginStartup.getSelection());
		}else{
			context.setSavePassword(false);
			context.setLoginAtStartup(loginAtStartup);
		}
		if (workOfflineBtn.getSelection()) {
			context.setWorkOffline(true);
			//make sure work offline jobs will be ran
			int cntdown = context.getLoginDelay();
			int minimumTime = 250;
			if (cntdown < minimumTime) {
				cntdown = minimumTime;
			}
			context.setLoginDelay(cntdown);
		} else {
			context.setWorkOffline(false);
		}
		return context;
	}

	/**
	 * The community adapter is unhooked before the login listener runs, and only then does the
	 * dialog close.
	 */
	public boolean close() {
		if (community != null) {
			community.removeListener(communityAdapter);
		}
		if (loginListener != null) {
			loginListener.run();
		}
		return super.close();
	}

	/**
	 * Listens on the current community: it closes the view on login events of type 4, and it
	 * refreshes the fields when that community's configuration is updated.
	 */
	private class CommunityAdapter extends CommunityListenerAdapter {

		public void handleCommunityLoginEvent(CommunityLoginEvent cle) {
			int type = cle.getType();
			if(4 == type){
				LoginView.this.handleCommunityLoginEvent();
			}
		}

		public void handleCommunityLifecycleEvent(CommunityLifecycleEvent cle) {
			// Events for other communities are ignored.
			if (!community.getId().equals(cle.getCommunityId())) {
				return;
			}

			switch (cle.getType()) {
			case CommunityLifecycleEvent.TYPE_UPDATE:
				// asyncExec runs the refresh on the UI thread whatever thread delivers the event,
				// and each widget is checked for disposal first.
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						//reflect the updated configuration in the fields
						if ((hostText != null) && (!hostText.isDisposed())) {
							ConnectionContext cc = config.getConnectionContext();
							final String proxyHost = cc.getProxyHost();
							// A reverse-proxy connection shows the proxy host instead of the
							// community host.
							if (proxyHost != null && cc.getConnectionType().equals(ConnectionContext.CONN_TYPE_PROXY_REVERSE)) {
								hostText.setText(proxyHost);
							} else {
								hostText.setText(community.getHost());
							}
						}

						if ((userText != null) && (!userText.isDisposed()) && (community.getUsername() != null)) {
							userText.setText(community.getUsername());
						}

						if ((passText != null) && (!passText.isDisposed())) {
							// The fake key is shown as the password text, then zeroed after use.
							char[] pwd = community.getFakeKey();
							if(pwd != null && pwd.length > 0){
								passText.setText(new String(pwd));
							}
							boolean editable = true;
							// In token mode without the OS password, the field stays disabled
							// unless falling back to a password is allowed.
							if (config.loginByToken() && !useOsPass() && !LoginUtil.fallBackToPass()) {
								editable = false;
							}
							passText.setEnabled(editable);
							CommunityUtil.zeroMemory(pwd);
						}

						if (loginStartup != null && !loginStartup.isDisposed() && !isKioskMode && !alwaysLoggedIn) {
							loginStartup.setSelection(community.loginAtStartup());
							if(useOsPass() || loginByToken()){
								loginStartup.setEnabled(true);
							}
						}
						if (savePassword != null && !savePassword.isDisposed() && !alwaysLoggedIn) {
							CommunityConfig cc = community.getConfig();
							savePassword.setSelection(cc.savePassword());
						}
					}
				});
			}
		}		
	}

	public boolean isValid() {
		return validateForm();
	}

	/**
	 * Only one listener is kept; a second call replaces the first.
	 */
	public void addLoginListener(Runnable runnable) {
		this.loginListener = runnable;

	}

	private void handleCommunityLoginEvent(){
		// In embedded mode there is no shell, so the event is ignored; otherwise close() is posted
		// asynchronously on the shell's display.
		if (getShell() == null || getShell().isDisposed()) return;

		getShell().getDisplay().asyncExec(new Runnable(){
			public void run() {
				close();
			}
		});
	}

	/**
	 * Returns false when the OS box was never created.
	 */
	private boolean useOsPass(){
		boolean useOsPasswd = false;
		if (useOsPassword != null && useOsPassword.getSelection()) {
			useOsPasswd = true;
		}
		return useOsPasswd;
	}

	private boolean loginByToken(){
		return config.loginByToken();
	}

	/**
	 * If we're disposed, should deregister our listener from the service hub (if we actually got registered
	 * to it); we could be disposed even before we got a community object because we ignored the service hub listener
	 */	
	private class DisposeAdapter implements DisposeListener {
		/**
		 * Also covers disposal before any community arrived, when only the ServiceHub listener is
		 * registered.
		 */
		public void widgetDisposed(DisposeEvent event) {
			if (serviceHubListener != null) {
				ServiceHub.removeServiceHubListener(serviceHubListener);
			}
			if (community != null && communityAdapter != null) {
				community.removeListener(communityAdapter);
			}
			// a view that is gone (the login at start signed in first) has nothing to log in
			cancelAutoLogin();
		}
	}

	private class DialogMouseListener extends MouseAdapter{
		/**
		 * Only the first click acts, and only while auto-login is pending and not forced: it stops
		 * the timer task from logging in and unchecks start-up.
		 */
		public void mouseDown(MouseEvent e) {
			//cancel the auto login with a user's first click into the dialog
			if(!mouseClicked && allowAutoLogin && !alwaysLoggedIn){
				allowAutoLogin = false;
				loginStartup.setSelection(false);
				mouseClicked = true;
			}	
		}
	}

	/**
	 * Builds one asterisk per character, so the mask length equals the key length; null or empty
	 * input yields no characters.
	 */
	private String getFakePwd(char[] pwd){
		String fakeKey = ""; //$NON-NLS-1$
		if(pwd != null && pwd.length > 0){
			for(int i=0; i<pwd.length; i++){
				fakeKey += "*"; //$NON-NLS-1$
			}
		}else{
			return fakeKey;
		}
		return fakeKey;

	}

	/**
	 * encode the password and zero the passed one.
	 * @param password
	 */
	private void setKey(char[] password){	 
		//zero the old password
		CommunityUtil.zeroMemory(cp);		
		cp = LoginUtil.en(password);
		//zero the passed in password
		CommunityUtil.zeroMemory(password);
	}

	/**
	 * decode the cached password
	 * @return the decoded password
	 */
	private char[] getKey(){		
		return LoginUtil.de(cp);		
	}

	/**
	 * Enter logs in only on a key release that follows a key press seen by this listener, so an
	 * Enter pressed elsewhere and released here does nothing. One listener serves every control
	 * across both calls, so they share the enterPressed flag.
	 */
	private void addReturnKeyListener(Control[] ctrls) {
		if(loginKeyListener == null){
			loginKeyListener = new KeyAdapter(){
				private boolean enterPressed = false;
				public void keyReleased(KeyEvent e) {
					if (SWT.CR == e.character && enterPressed) {
						okPressed();
						enterPressed = false;
					}
				}

				public void keyPressed(KeyEvent e) {
					if (SWT.CR == e.character) {
						enterPressed = true;
					}
				}	    	
			};
		}
		for(Control ctrl : ctrls) {
			if(ctrl != null) {
				ctrl.addKeyListener(loginKeyListener);
			}
		}
	}
}
