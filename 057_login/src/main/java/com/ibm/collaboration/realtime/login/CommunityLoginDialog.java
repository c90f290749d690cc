/*
 * Shows a modal sign-on form for one community and, when Login is pressed, copies the entered
 * username, password, status and check-box choices into fields that callers read through the
 * getters after the dialog has closed. createDialogArea builds the widgets and their FormLayout
 * attachments, and its listeners keep the save-password and login-at-startup boxes consistent with
 * the password text and with each other. A community listener registered in the constructor and
 * removed in close refreshes the form when the community reports an update. The isClosed flag
 * stops refreshes that are already queued from touching a closed form. A separate button posts a
 * connectivity-test message without closing the dialog.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.login.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for sign on process.
 */
public class CommunityLoginDialog extends Dialog {
	private Label communityLabel;
	private Text usernameText;
	private Text passwordText;
	private Button savePasswordBtn;
	private Button loginAtStartupBtn;
	private Combo statusCombo;
	private Combo statusMsgCombo;
	/**
	 * Password characters captured in okPressed; null until then, which makes getPassword return
	 * null.
	 */
	private char[] cp;
	private String username;
	private String status;
	private String statusMsg;

	private final CommunityInternal community;
	private boolean savePassword;
	private boolean loginAtStartup;
	/**
	 * Set only when the community config allows login-at-startup to be edited; the check-box and
	 * password listeners read it to decide whether the startup box may be re-enabled.
	 */
	private boolean loginAtStartupEditable = false;
	/**
	 * When false, the password box starts empty even if the community holds a key.
	 */
	private boolean prepopulatePassword;
	/**
	 * Set by close; refreshes queued by CommunityAdapter check it and return without touching the
	 * form.
	 */
	private boolean isClosed;

	/**
	 * Read once at construction, so a later change to kiosk mode or to the always-logged-in
	 * setting does not affect a dialog that already exists.
	 */
	private final boolean isKioskMode;
	private final CommunityAdapter communityAdapter;
	private final boolean isAlwaysLoggedIn;

	private static final Logger logger = Logger.getLogger(CommunityLoginDialog.class.getPackage().getName());

	private static final int STATUS_MSG_COMBO_WIDTH = 150;


	/**
	 * The listener added here is removed only in close.
	 */
	public CommunityLoginDialog(Shell parentShell, CommunityInternal community) {
		super(parentShell);
		this.community = community;
		this.communityAdapter = new CommunityAdapter();
		this.community.addListener(this.communityAdapter);

		this.isKioskMode = CommunityApiPlugin.getDefault().isKioskMode();
		this.isAlwaysLoggedIn = LoginActivator.getDefault().alwaysLoggedIn();
	}

	/**
	 * Returns the password.
	 * 
	 * @return the password for the account that was entered by the user
	 */
	public String getPassword() {
		String result = null;
		// Builds a new String from the stored characters on each call; returns null before a
		// successful okPressed.
		if (this.cp != null) {
			result = new String(this.cp);
		}
		return result;
	}

	/**
	 * Returns the password.
	 * 
	 * @return the password for the account that was entered by the user
	 */
	public char[] getKey() {
		// Returns the stored array itself, so zeroing it also clears what getPassword would
		// return.
		return this.cp;
	}

	/**
	 * Returns the username.
	 * 
	 * @return the username for the account that was entered by the user
	 */
	public String getUsername() {
		return this.username;
	}

	/**
	 * Returns true if the user has requested that an automatic login be performed on startup.
	 * 
	 * @return
	 */
	public boolean loginAtStartup() {
		return this.loginAtStartup;
	}

	/**
	 * Returns true if the user requested that the password be saved.
	 * 
	 * @return true if the password should be saved
	 */
	public boolean savePassword() {
		return this.savePassword;
	}

	/**
	 * Status string from LoginUtil.getRtcStatus, captured in okPressed; null before that.
	 */
	public String getStatus() {
		return this.status;
	}

	public String getStatusMessage() {
		return this.statusMsg;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.sametime);
	}

	protected Control createDialogArea(Composite parent) {
		Composite tlc = new Composite(parent, SWT.NONE);
		GridLayout topComposite = new GridLayout();
		topComposite.numColumns = 1;
		topComposite.verticalSpacing = 15;
		topComposite.marginWidth = 7;
		topComposite.marginHeight = 7;
		tlc.setLayout(topComposite);
		GridData tlCompData = new GridData(GridData.FILL_BOTH);
		tlc.setLayoutData(tlCompData);

		Composite dialogComposite = new Composite(tlc, SWT.BORDER | SWT.SHADOW_NONE);
		// In high-contrast mode the panel keeps its default system colours; otherwise it is
		// painted white.
		if (SwtUtils.usingHighContrast() == false) {
			dialogComposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}
		// Colours applied to the labels of locked fields and to a disabled login-at-startup box;
		// by default they match the panel, so nothing stands out.
		Color textLabelColor = dialogComposite.getForeground();
		Color textLabelBGColor = dialogComposite.getBackground();

		if (logger.isLoggable(Level.FINE)) {
			// In Debugging mode, highlight the disabled fields
			textLabelColor = parent.getDisplay().getSystemColor(SWT.COLOR_DARK_RED);
			textLabelBGColor = new Color(null, 255, 182, 193);
		}
		FormLayout dialogCompositeLayout = new FormLayout();
		dialogCompositeLayout.marginBottom = 7;
		dialogCompositeLayout.marginWidth = 7;
		dialogComposite.setLayout(dialogCompositeLayout);
		GridData dcCompData = new GridData(GridData.FILL_BOTH);
		dialogComposite.setLayoutData(dcCompData);

		Label titleLabel = new Label(dialogComposite, SWT.SHADOW_IN);
		titleLabel.setText(Messages.loginTo);
		titleLabel.setBackground(dialogComposite.getBackground());

		CommunityConfig config = this.community.getConfig();

		this.communityLabel = new Label(dialogComposite, SWT.NONE);
		this.communityLabel.setText(this.community.getHost());
		this.communityLabel.setBackground(dialogComposite.getBackground());

		Label usernameLabel = new Label(dialogComposite, SWT.NONE);
		usernameLabel.setText(Messages.usernameLabel);
		usernameLabel.setBackground(dialogComposite.getBackground());
		this.usernameText = new Text(dialogComposite, SWT.BORDER);
		this.usernameText.setText(this.community.getUsername());
		this.usernameText.setBackground(dialogComposite.getBackground());

		Label passwordLabel = new Label(dialogComposite, SWT.NONE);
		passwordLabel.setText(Messages.passwordLabel);
		passwordLabel.setBackground(dialogComposite.getBackground());

		this.passwordText = new Text(dialogComposite, SWT.BORDER | SWT.PASSWORD);
		this.passwordText.setEchoChar('*');
		// Fetched once and used twice: to prefill the password box when prepopulation was
		// requested, and below to decide whether a non-editable config locks that box.
		char[] fakeKey = this.community.getFakeKey();
		// only prefill the password when requested
		if (this.prepopulatePassword && fakeKey != null) {
			this.passwordText.setText(new String(fakeKey));
		}
		this.passwordText.setFocus();
		hookPassTextListeners();
		// token login disables password entry unless falling back to password
		if (loginByToken() && !LoginUtil.fallBackToPass()) {
			this.passwordText.setEnabled(false);
		}
		// Both check boxes are created only inside this block; the rest of the class treats a null
		// savePasswordBtn as meaning that neither box exists.
		if (allowSavePassword()) {
			// Add the save password button
			this.savePasswordBtn = new Button(dialogComposite, SWT.CHECK);
			// An empty password starts with save-password disabled; the modify listener re-enables
			// it once text is typed.
			if (this.passwordText.getCharCount() == 0) {
				this.savePasswordBtn.setEnabled(false);
			}
			//AlwaysLoggedIn forces this to be disabled.
			if (this.isAlwaysLoggedIn) {
				// The modify listener skips re-enabling in always-logged-in mode, so this box
				// stays disabled for the life of the dialog.
				this.savePasswordBtn.setEnabled(false);
			}
			this.savePasswordBtn.setText(Messages.save_password);
			this.savePasswordBtn.setBackground(dialogComposite.getBackground());
			//AlwaysLoggedIn forces this to be selected.
			this.savePasswordBtn.setSelection(this.isAlwaysLoggedIn ? true : config.savePassword());
			// Unchecking save-password also unchecks and disables login-at-startup, keeping the
			// rule that login at startup implies a saved password. Kiosk mode skips this because
			// the startup box stays disabled there.
			this.savePasswordBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (!CommunityLoginDialog.this.isKioskMode) {
						boolean selected = ((Button) e.getSource()).getSelection();
						// loginAtStartupBtn is assigned further down in this block, before any
						// selection event can reach this listener.
						CommunityLoginDialog.this.loginAtStartupBtn.setEnabled(selected
								&& CommunityLoginDialog.this.loginAtStartupEditable);
						if (!selected) {
							CommunityLoginDialog.this.loginAtStartupBtn.setSelection(false);
						}
					}
				}

				// Default selection only updates the enabled state; unlike widgetSelected it does
				// not clear the startup box.
				public void widgetDefaultSelected(SelectionEvent e) {
					if (!CommunityLoginDialog.this.isKioskMode) {
						CommunityLoginDialog.this.loginAtStartupBtn.setEnabled(((Button) e.getSource()).getSelection()
								&& CommunityLoginDialog.this.loginAtStartupEditable);
					}
				}
			});

			// When the config marks loginByToken as not editable, a prefilled username and
			// password are locked, save-password is disabled, and the locked labels take
			// textLabelColor.
			if (!config.isEditable("loginByToken")) { //$NON-NLS-1$
				if (this.community.getUsername() != null && this.community.getUsername().length() > 0) {
					this.usernameText.setEnabled(false);
					usernameLabel.setForeground(textLabelColor);
				}

				if (fakeKey != null && fakeKey.length > 0) {
					this.passwordText.setEnabled(false);
					passwordLabel.setForeground(textLabelColor);
				}
				this.savePasswordBtn.setEnabled(false);
			}

			// Clears the prefilled key characters after their last use in this method.
			CommunityUtil.zeroMemory(fakeKey);

			// Add the "login at startup" button
			this.loginAtStartupBtn = new Button(dialogComposite, SWT.CHECK);
			this.loginAtStartupBtn.setText(Messages.login_at_startup);
			this.loginAtStartupBtn.setBackground(dialogComposite.getBackground());

			// The config decides whether login-at-startup may be changed at all; if not, the box
			// stays disabled and takes textLabelBGColor.
			if (CommunityUtil.isLoginAtStartupEditable(config)) {
				this.loginAtStartupEditable = true;
				//Force select for alwaysLoggedIn
				if (this.isAlwaysLoggedIn) {
					this.loginAtStartupBtn.setSelection(true);
				}
				else {
					// Kiosk mode never preselects login at startup, whatever the config says.
					this.loginAtStartupBtn.setSelection(config.loginAtStartup() && !this.isKioskMode);
				}
				// Example: with save-password checked, not in kiosk mode and not always logged in,
				// the box is enabled; if any one of those fails, it stays disabled.
				this.loginAtStartupBtn.setEnabled(this.savePasswordBtn.getSelection() && !this.isKioskMode
						&& !this.isAlwaysLoggedIn);
				// Checking login-at-startup forces save-password on and locks it; unchecking only
				// unlocks it and leaves its selection as it was.
				this.loginAtStartupBtn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						boolean selected = CommunityLoginDialog.this.loginAtStartupBtn.getSelection();
						CommunityLoginDialog.this.savePasswordBtn.setEnabled(!selected);
						if (selected) {
							CommunityLoginDialog.this.savePasswordBtn.setSelection(true);
						}
					}
				});
			}
			else {
				this.loginAtStartupBtn.setEnabled(false);
				this.loginAtStartupBtn.setBackground(textLabelBGColor);
			}
		}

		// separator
		Label separator = new Label(dialogComposite, SWT.SEPARATOR | SWT.HORIZONTAL);

		// add user status/status message part
		Label titleLabel2 = new Label(dialogComposite, SWT.NONE);
		titleLabel2.setText(Messages.loginStatusLabel);
		titleLabel2.setBackground(dialogComposite.getBackground());

		// The status combo has to exist before getStatusMsgCombo runs, because that method fills
		// its list from the status selected here.
		this.statusCombo = LoginUtil.getStatusCombo(dialogComposite, this.community.getInitialStatus());
		addStatusComboListeners(this.statusCombo);

		Label titleLabel3 = new Label(dialogComposite, SWT.NONE);
		titleLabel3.setText(Messages.statusMessageLabel);
		titleLabel3.setBackground(dialogComposite.getBackground());

		this.statusMsgCombo = getStatusMsgCombo(dialogComposite);

		// figure out which label is the longest so others may be aligned to it
		GC gc = new GC(dialogComposite);
		int loginToWrap = gc.textExtent(Messages.loginTo).x;
		int usernameLabelWrap = gc.textExtent(Messages.usernameLabel).x;
		int passwordLabelWrap = gc.textExtent(Messages.passwordLabel).x;
		gc.dispose();
		gc = null;
		Label longestLabel = null;

		// Example: widths of loginTo 60, username 80 and password 70 pick usernameLabel; 60, 50,
		// 70 pick passwordLabel; 60, 50, 40 keep titleLabel. When username is wider than loginTo,
		// password wins only if it is wider still.
		if (usernameLabelWrap > loginToWrap) {
			longestLabel = usernameLabel;
			if (passwordLabelWrap > usernameLabelWrap) {
				longestLabel = passwordLabel;
			}
		}
		else if (passwordLabelWrap > loginToWrap) {
			longestLabel = passwordLabel;
		}
		else {
			longestLabel = titleLabel;
		}

		FormData titleData = new FormData();
		titleData.top = new FormAttachment(0, 10);
		titleData.left = new FormAttachment(0, 10);
		titleLabel.setLayoutData(titleData);

		FormData communityLabelData = new FormData();
		communityLabelData.top = new FormAttachment(titleLabel, 0, SWT.CENTER);
		// Every value control lines up through this label: the username text copies its left edge,
		// and the password text copies the username text's edges.
		communityLabelData.left = new FormAttachment(longestLabel, 10);
		communityLabelData.right = new FormAttachment(100, -10);
		this.communityLabel.setLayoutData(communityLabelData);

		FormData ulabelData = new FormData();
		ulabelData.top = new FormAttachment(titleLabel, 15);
		ulabelData.left = new FormAttachment(titleLabel, 0, SWT.LEFT);
		usernameLabel.setLayoutData(ulabelData);

		FormData utextData = new FormData();
		utextData.top = new FormAttachment(usernameLabel, 0, SWT.CENTER);
		utextData.left = new FormAttachment(this.communityLabel, 0, SWT.LEFT);
		// Fixed 125 px username box; the password box takes the same left and right edges.
		utextData.width = 125;
		this.usernameText.setLayoutData(utextData);

		FormData plabelData = new FormData();
		plabelData.top = new FormAttachment(usernameLabel, 10);
		plabelData.left = new FormAttachment(usernameLabel, 0, SWT.LEFT);
		passwordLabel.setLayoutData(plabelData);

		FormData ptextData = new FormData();
		// line it up with the username text
		ptextData.top = new FormAttachment(passwordLabel, 0, SWT.CENTER);
		ptextData.left = new FormAttachment(this.usernameText, 0, SWT.LEFT);
		ptextData.right = new FormAttachment(this.usernameText, 0, SWT.RIGHT);
		this.passwordText.setLayoutData(ptextData);

		// The separator sits below the password row, or below the login-at-startup box when the
		// check boxes exist.
		Control passwordBottom = passwordLabel;
		if (allowSavePassword()) {
			FormData savePassOptionData = new FormData();
			savePassOptionData.top = new FormAttachment(passwordLabel, 10);
			savePassOptionData.left = new FormAttachment(this.usernameText, 0, SWT.LEFT);
			this.savePasswordBtn.setLayoutData(savePassOptionData);

			FormData loginAtStartupBtnData = new FormData();
			loginAtStartupBtnData.top = new FormAttachment(this.savePasswordBtn, 10);
			loginAtStartupBtnData.left = new FormAttachment(this.usernameText, 0, SWT.LEFT);
			this.loginAtStartupBtn.setLayoutData(loginAtStartupBtnData);

			passwordBottom = this.loginAtStartupBtn;
		}

		FormData separatorData = new FormData();
		separatorData.top = new FormAttachment(passwordBottom, 10);
		separatorData.left = new FormAttachment(0, 10);
		separatorData.right = new FormAttachment(100, -10);
		separator.setLayoutData(separatorData);

		// for alignment, which label is longest?
		longestLabel = titleLabel2;
		gc = new GC(dialogComposite);
		int status = gc.textExtent(Messages.loginStatusLabel).x;
		int statusMsg = gc.textExtent(Messages.statusMessageLabel).x;
		gc.dispose();
		gc = null;

		if (statusMsg > status) {
			longestLabel = titleLabel3;
		}

		FormData statusLabelData = new FormData();
		statusLabelData.top = new FormAttachment(separator, 10);
		statusLabelData.left = new FormAttachment(usernameLabel, 0, SWT.LEFT);
		titleLabel2.setLayoutData(statusLabelData);

		FormData statusComboData = new FormData();
		statusComboData.top = new FormAttachment(titleLabel2, 0, SWT.CENTER);
		statusComboData.left = new FormAttachment(this.statusMsgCombo, 0, SWT.LEFT);
		statusComboData.right = new FormAttachment(this.statusMsgCombo, 0, SWT.RIGHT);
		this.statusCombo.setLayoutData(statusComboData);

		FormData statusMsgLabelData = new FormData();
		statusMsgLabelData.top = new FormAttachment(titleLabel2, 10);
		statusMsgLabelData.left = new FormAttachment(usernameLabel, 0, SWT.LEFT);
		titleLabel3.setLayoutData(statusMsgLabelData);

		FormData statusMsgComboData = new FormData();
		statusMsgComboData.top = new FormAttachment(titleLabel3, 0, SWT.CENTER);
		statusMsgComboData.left = new FormAttachment(longestLabel, 10);
		statusMsgComboData.right = new FormAttachment(100, -7);
		statusMsgComboData.width = STATUS_MSG_COMBO_WIDTH;
		this.statusMsgCombo.setLayoutData(statusMsgComboData);

		return tlc;
	}

	/**
	 * Selecting the whole password on focus or mouse-down makes the next keystroke replace any
	 * prefilled text instead of appending to it.
	 */
	private void hookPassTextListeners() {
		this.passwordText.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent arg0) {
				if (CommunityLoginDialog.this.passwordText.getCharCount() > 0) {
					int length = CommunityLoginDialog.this.passwordText.getCharCount();
					CommunityLoginDialog.this.passwordText.setSelection(0, length);
				}
			}

			public void focusLost(FocusEvent arg0) {
			}
		});
		this.passwordText.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				if (CommunityLoginDialog.this.passwordText.getCharCount() > 0) {
					int length = CommunityLoginDialog.this.passwordText.getCharCount();
					CommunityLoginDialog.this.passwordText.setSelection(0, length);
				}
			}
		});
		this.passwordText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Emptying the password clears and disables both boxes. Typing again re-enables
				// save-password, and re-enables login-at-startup only outside kiosk mode and when
				// it is editable, without restoring earlier selections. In always-logged-in mode
				// neither box is re-enabled.
				if (CommunityLoginDialog.this.passwordText.getCharCount() == 0) {
					// the check boxes only exist when saving the password is allowed
					if (CommunityLoginDialog.this.savePasswordBtn != null) {
						CommunityLoginDialog.this.savePasswordBtn.setEnabled(false);
						CommunityLoginDialog.this.savePasswordBtn.setSelection(false);
						CommunityLoginDialog.this.loginAtStartupBtn.setEnabled(false);
						CommunityLoginDialog.this.loginAtStartupBtn.setSelection(false);
					}
				}
				else {
					if (CommunityLoginDialog.this.savePasswordBtn != null
							&& !CommunityLoginDialog.this.isAlwaysLoggedIn) {
						CommunityLoginDialog.this.savePasswordBtn.setEnabled(true);
						if (!CommunityLoginDialog.this.isKioskMode
								&& CommunityLoginDialog.this.loginAtStartupEditable){
							CommunityLoginDialog.this.loginAtStartupBtn.setEnabled(true);
						}

					}
				}
			}
		});
	}

	/**
	 * Changing the status replaces the message suggestions with those for the new status and shows
	 * the first one; this relies on LoginUtil.getStatusMessages returning at least one entry.
	 */
	private void addStatusComboListeners(Combo combo) {
		combo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				String[] items = LoginUtil.getStatusMessages((Combo) e.widget);
				CommunityLoginDialog.this.statusMsgCombo.setItems(items);
				CommunityLoginDialog.this.statusMsgCombo.setText(items[0]);
			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
	}

	/**
	 * Creates and returns the widget for the status message.
	 * 
	 * @param parent
	 * @return
	 */
	private Combo getStatusMsgCombo(Composite parent) {
		// Assigns the field as well as returning it; createDialogArea then stores the same combo
		// again.
		this.statusMsgCombo = new Combo(parent, SWT.NONE);

		String[] items = LoginUtil.getStatusMessages(this.statusCombo);
		this.statusMsgCombo.setItems(items);

		// select the first one
		this.statusMsgCombo.setText(items[0]);

		return this.statusMsgCombo;
	}

	/**
	 * Creates the login, connectivity and cancel buttons.
	 * <p>{@inheritDoc}
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK Button true
		createButton(parent, IDialogConstants.OK_ID, Messages.login, true);
		//create connectivity test button
		createButton(parent, 300, Messages.connectivity, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * <p>{@inheritDoc}
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		//Creates user editable input for the connectivity test
		if (300 == buttonId) {
			// The event carries only the community id; the typed username and password reach the
			// test through the community config.
			MessageEvent event = new MessageEvent(LoginConstants.ShowLoginConnectivity);
			event.setSourceID(LoginActivator.getDefault().getBundle().getSymbolicName());
			event.setProperty("connectionUID", this.community.getId());

			// The unsubmitted entries are written into the config before posting, so the
			// connectivity handler works with the current form values, even though Login was never
			// pressed.
			this.community.getConfig().setUsername(this.usernameText.getText());
			this.community.getConfig().setKey(this.passwordText.getText().toCharArray());
			//post the connectivity test
			MessageProcessor.getInstance().postMessageEvent(event);
		}
		else {
			// Every other id, including OK and Cancel, goes to the JFace default, which calls
			// okPressed or cancelPressed.
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void okPressed() {
		// On invalid input validateForm has already shown a warning; the dialog stays open and
		// nothing is captured.
		if (validateForm()) {
			// Values are copied out of the widgets here because super.okPressed closes the dialog,
			// which disposes them; the getters read these fields afterwards.
			this.cp = this.passwordText.getText().toCharArray();
			this.username = this.usernameText.getText();
			this.status = LoginUtil.getRtcStatus(this.statusCombo);
			this.statusMsg = this.statusMsgCombo.getText();
			// Without the check boxes, both flags keep their false defaults.
			if (this.savePasswordBtn != null) {
				this.savePassword = this.savePasswordBtn.getSelection();
				this.loginAtStartup = this.loginAtStartupBtn.getSelection();
			}
			//store the last used status messages
			LoginMgr.getInstance().storeStatusMessage(this.statusCombo, this.statusMsgCombo);

			// On Notes only, records whether a non-empty password is being saved as the string
			// preference lastPasswordIsNotNull, then persists the plug-in preferences.
			if (PlatformUtil.isNotes()) {
				if (this.savePasswordBtn != null && this.savePasswordBtn.getSelection()
						&& this.passwordText.getText() != null && passwordText.getCharCount() > 0) {
					LoginActivator.getDefault().getPreferenceStore()
							.setValue("lastPasswordIsNotNull", "true");
				}
				else {
					LoginActivator.getDefault().getPreferenceStore()
							.setValue("lastPasswordIsNotNull", "false");
				}
				LoginActivator.getDefault().savePluginPreferences();
			}
			super.okPressed();
		}
	}

	/**
	 * Checks that username/password/status are all valid.
	 * 
	 * @return true if the form is ok and false if there is a problem with the data entered.
	 */
	private boolean validateForm() {
		// Surrounding spaces are ignored, so a username made only of blanks counts as empty.
		String username = this.usernameText.getText().trim();
		String loginMessage = null;

		int characterCount = this.passwordText.getCharCount();
		// The checks run in order and the first match wins. Example: a blank username and an empty
		// password with password login give enterUsernameAndPassword; a blank username with a
		// password gives enterUsername; a username with an empty password and no stored password
		// according to LoginUtil.isPasswordAvailable gives enterPassword.
		if ("".equals(username) && characterCount == 0 && !allowEmptyPassword()) {
			loginMessage = Messages.enterUsernameAndPassword;
		}
		else if ("".equals(username) && !this.community.getConfig().loginByToken()) {
			loginMessage = Messages.enterUsername;
		}
		else if (characterCount == 0 && !LoginUtil.isPasswordAvailable(this.community)) {
			//Not even a default password exists.
			loginMessage = Messages.enterPassword;
		}

		if (loginMessage != null) {
			MessageDialog.openWarning(getShell(), "Sametime", loginMessage);
			return false;
		}

		return true;
	}

	/**
	 * Unlike allowEmptyPassword, this tolerates a null config and treats it as password login.
	 */
	private boolean loginByToken() {
		boolean loginByToken = false;
		CommunityConfig config = this.community.getConfig();
		if (config != null) {
			loginByToken = config.loginByToken();
		}
		return loginByToken;
	}

	/**
	 * Token login is the only case in which a blank username together with an empty password gets
	 * past the first validation check.
	 */
	private boolean allowEmptyPassword() {
		return this.community.getConfig().loginByToken();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#close()
	 */
	@Override
	public boolean close() {
		// Unregistering and setting isClosed before the widgets are disposed means refreshes that
		// are already queued find the flag and skip.
		this.community.removeListener(this.communityAdapter);
		this.isClosed = true;
		return super.close();
	}

	private boolean allowSavePassword() {
		// The allowSave preference decides whether the save-password and login-at-startup boxes
		// exist at all.
		return true == LoginActivator.getDefault().getPreferenceStore().getBoolean("allowSave");
	}

	private class CommunityAdapter extends CommunityListenerAdapter {
		@Override
		public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
			// Events for other communities are ignored.
			if (!CommunityLoginDialog.this.community.getId().equals(event.getCommunityId())) {
				return;
			}

			switch (event.getType()) {
				case CommunityLifecycleEvent.TYPE_UPDATE: {
					// The widget refresh is queued on the UI display, and the dialog may close
					// before it runs; the isClosed check covers that case.
					DisplayLoop.getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (CommunityLoginDialog.this.isClosed) {
								return;
							}

							CommunityLoginDialog.this.communityLabel.setText(CommunityLoginDialog.this.community.getHost());
							CommunityLoginDialog.this.usernameText.setText(CommunityLoginDialog.this.community.getUsername());
							char[] key = CommunityLoginDialog.this.community.getFakeKey();

							// A missing key empties the password box. setText then fires the
							// modify listener, which clears and disables both boxes before the
							// selections below are applied.
							if (key == null) {
								key = new char[0];
							}

							CommunityLoginDialog.this.passwordText.setText(new String(key));

							// Only the selections are refreshed here; in kiosk mode the startup
							// box is left untouched.
							if (CommunityLoginDialog.this.savePasswordBtn != null) {
								if (!CommunityLoginDialog.this.isKioskMode) {
									CommunityLoginDialog.this.loginAtStartupBtn
											.setSelection(CommunityLoginDialog.this.community.loginAtStartup());
								}
								CommunityLoginDialog.this.savePasswordBtn.setSelection(CommunityLoginDialog.this.community
										.getConfig()
										.savePassword());
							}

							// The key array, or the empty one made above, is zeroed after it has
							// been copied into the text widget.
							CommunityUtil.zeroMemory(key);
						}
					});
					break;
				}
			}
		}
	}

	/**
	 * @param prepopulatePassword The prepopulatePassword to set.
	 */
	public void setPrepopulatePassword(boolean prepopulatePassword) {
		// Must be called before the dialog's contents are created, because createDialogArea reads
		// the flag only once.
		this.prepopulatePassword = prepopulatePassword;
	}
}
