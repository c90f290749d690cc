/*
 * Shows a modal prompt before a meeting starts. The user picks the large-meeting option, who may
 * join and the room password, and the choices are posted to the meeting server's REST endpoint; a
 * successful reply closes the prompt and starts the session through the session wrapper. Five
 * password panels are built up front, but only one is visible at a time: a panel is hidden by
 * giving it zero-size layout data. The field pwdMode records which panel is showing, and
 * startMeetingAction uses it to decide which fields to validate and send. Some password links post
 * to the server at once through changePassword or deletePwd. Closing the window from its frame
 * closes the parent window too, unless closeStartupDialog has set its flag.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.json.java.JSONArray;
import com.ibm.rtc.meetings.connection.utils.ConnectionManager;
import com.ibm.rtc.meetings.policy.STPolicy.AccessPolicy;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.SessionWrapper;
import com.ibm.rtc.meetings.ui.custom.HelpButton;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.utils.UIUtils;
import com.ibm.rtc.meetings.util.MeetingRoomInfo;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.connection.ResponseHandler;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Extends the JFace Dialog but creates its own primary-modal shell in the constructor, and its
 * open replaces the inherited one to size, place and run that shell directly.
 */
public class MeetingStartUpDialog extends Dialog {

	/**
	 * Preference key under which the optional-password panel's checkbox state is saved when a
	 * meeting starts with no password (mode 4); false is stored when that checkbox does not exist.
	 */
	final private static String IS_STARTUP_PROMPT = "IS_STARTUP_PROMPT"; //$NON-NLS-1$

	/**
	 * Dialog shell created in the constructor as a child of the given parent; every widget is
	 * built on it, and its disposal ends the event loop in open.
	 */
	private Shell shell = null;

	private MeetingRoomInfo roomInfo = null;

	/**
	 * Bold system font created in the constructor before createUI, because displayButton (called
	 * from createUI) applies it to the app-share note; the dispose listener frees it.
	 */
	private Font boldFont = null;

	/**
	 * Link text colour, created at the start of createUI before any panel builder colours its
	 * links; the dispose listener frees it.
	 */
	private Color blueColor = null;

	/**
	 * Value handed back by open; nothing in this class assigns it after this initializer.
	 */
	private int result = 1;

	private SessionWrapper sessionWrapper;

	/**
	 * Large-meeting threshold taken from the room info; it is used only as the number bound into
	 * the large-meeting section label.
	 */
	private long lgMtgThreshHold;

	/**
	 * App-share threshold from the room info. With zero, the buttons sit directly under the
	 * visible panel; with any other value, displayButton first adds a note whose text carries this
	 * number.
	 */
	private long appShareAutoDisable;

	/**
	 * Room access policy. NOT_APPLY leaves out the who-can-join section and the matching parameter
	 * in the start request.
	 */
	private AccessPolicy currentPol;

	/**
	 * True when the room already has a password; createUI then opens on the input panel (mode 1).
	 */
	private boolean hasPwd;

	/**
	 * Password policy level. Above 0 a password is required (createUI opens the required-set
	 * panel) and validatePwd rejects empty input; above 1 the password must also be at least six
	 * characters. Only at exactly 0 is the clear link built and wired.
	 */
	private int pwdPolicy;

	/**
	 * Path placed between the server URL and the space id in the endpoint of every POST this class
	 * sends.
	 */
	private final static String MEETING_DATA_URL = "/stmeetings/restapi/"; //$NON-NLS-1$

	/**
	 * Context root passed to login whenever a request finds its HTTP client logged out.
	 */
	private final static String CONTEXT_ROOT = "rtcauth"; //$NON-NLS-1$

	/**
	 * Set to true unconditionally by prepareDialogData, so the large-meeting section and the
	 * largeMeetings parameter are always present.
	 */
	private boolean isDisplayLgMtg;

	/**
	 * True only when UIUtils.byPassPwd returns 2; in that case the input panel gets no password
	 * field and passwordSetTxt stays null.
	 */
	private boolean isByPassPwd;

	private Combo accessControlDropDown;

	/**
	 * First holds the required-set panel's group; displayChangePwd then reassigns it to the change
	 * panel's group and places its cancel link under it.
	 */
	private Group grpSetPwd;

	private Group optionalGrpSetPwd;

	/**
	 * Password entry on the input panel (mode 1); it is null when isByPassPwd, which is why the
	 * listeners check it before use.
	 */
	private Text passwordSetTxt;

	/**
	 * New-password field of the change panel (mode 2); validated and sent when the meeting starts
	 * in that mode.
	 */
	private Text changePasswordTxt;

	private Text changePasswordConfirmedTxt;

	/**
	 * Required-set panel fields (mode 3); they are cleared when validation fails at start.
	 */
	private Text passwordRequiredTxt;

	private Text passwordRequiredConfirmedTxt;

	/**
	 * Optional-input panel fields (mode 5); they are cleared when validation fails at start or
	 * when that panel is cancelled.
	 */
	private Text passwordTxt;

	private Text passwordConfirmedTxt;

	/**
	 * Link on the input panel that switches to the change panel.
	 */
	private Link change;

	/**
	 * Link on the change panel that discards the typed values and returns to the input panel.
	 */
	private Link cancelAction;

	private Link changeAction;

	/**
	 * Link on the optional-set panel that opens the optional-input panel without contacting the
	 * server.
	 */
	private Link setPwdAction;

	/**
	 * Link on the optional-input panel that clears the typed values and returns to the
	 * optional-set panel.
	 */
	private Link cancelOptionalAction;

	private Link setOptionalAction;

	/**
	 * Clear-password link, built by displayInputPwd only when pwdPolicy is 0.
	 */
	private Link clearAction;

	/**
	 * Wrapped app-share notice and its bold heading; displayButton creates each one once and on
	 * later calls only re-attaches them.
	 */
	private Label appShareNotice;

	private Label appShareNote;

	/**
	 * Large-meeting checkbox. Its state is copied into the session before the start request, sent
	 * as largeMeetings, and stored as isLargeMeeting on success.
	 */
	private Button checkedLargeMeeting;

	/**
	 * Client from the most recent request; each request method replaces it with the one from a new
	 * ConnectionManager, and the dispose listener stops it and clears it.
	 */
	private HttpClientManager httpClient;

	/**
	 * Created by the first displayButton call and reused afterwards; listeners are attached only
	 * once, in createUI, after that first call.
	 */
	private Button startMeetingBtn;

	private Button cancelMeetingBtn;

	/**
	 * Checkbox on the optional-set panel whose state is stored under IS_STARTUP_PROMPT at start in
	 * mode 4.
	 */
	private Button checkedPromptStartup;

	/**
	 * True only while closeStartupDialog runs, so the Close listener lets just this shell close
	 * and leaves the parent open.
	 */
	boolean isCloseStartupDialgOnly = false;

	/**
	 * Visible panel: 1 input, 2 change, 3 required set, 4 optional set, 5 optional input. It is -1
	 * until createUI chooses the first panel, and the link handlers update it as panels swap.
	 */
	private int pwdMode = -1;

	/**
	 * Builds the shell, captures the room data, then builds the widgets. prepareDialogData must
	 * run before createUI, because createUI branches on the fields it fills.
	 */
	public MeetingStartUpDialog(Shell parent, MeetingRoomInfo roomInfo,
			SessionWrapper _sessionWrapper) {
		super(parent);

		this.shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);

		// A close from the window frame also closes the parent meeting window. closeStartupDialog
		// sets the flag first so that its own close skips this.
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				if (!isCloseStartupDialgOnly) {
					closeMeetingWindow();
				}
			}
		});

		this.shell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16")); //$NON-NLS-1$

		this.roomInfo = roomInfo;

		this.sessionWrapper = _sessionWrapper;

		prepareDialogData(roomInfo);

		// Without high contrast on Mac, the shell's current background is set on it explicitly.
		if (!Display.getDefault().getHighContrast() && OSUtils.isMac()) {
			shell.setBackground(shell.getBackground());
		}

		// Runs on either close path and releases what this class created: both graphics resources
		// and the last HTTP client used.
		shell.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				if (boldFont != null) {
					boldFont.dispose();
				}
				if (blueColor != null) {
					blueColor.dispose();
				}
				if (httpClient != null) {
					httpClient.stop();
					httpClient = null;
				}
			}

		});

		// Bold variant of the system font's first FontData, needed by displayButton during
		// createUI below.
		FontData fontDatas = Display.getDefault().getSystemFont()
				.getFontData()[0];
		fontDatas.setStyle(SWT.BOLD);
		this.boldFont = new Font(Display.getDefault(), fontDatas);

		FormLayout layout = new FormLayout();
		layout.marginHeight = 15;
		layout.marginWidth = 15;
		shell.setLayout(layout);

		// createUI must run after boldFont exists, since it calls displayButton, which may use
		// that font.
		createUI(shell);

		shell.setText(Messages.titleStartupDialog);

	}

	/**
	 * Sizes the shell to its contents, centres it over the parent and shows it. It then spins the
	 * event loop until the shell is disposed, so the caller is blocked for the dialog's whole
	 * life.
	 */
	public int open() {
		Display display = shell.getDisplay();

		// Makes the preferred size the minimum, so the user cannot shrink the shell below its
		// contents; later panel swaps resize it with setSize.
		shell.setMinimumSize(shell.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		shell.pack();

		Shell parentShell = (Shell) shell.getParent();
		Rectangle parentBounds = parentShell.getBounds();
		Rectangle bounds = shell.getBounds();
		// Centres on the parent: with parent x 100 and width 800 and a dialog width of 400, x =
		// 100 + (800 - 400) / 2 = 300; y is worked out the same way.
		int x = parentBounds.x + (parentBounds.width - bounds.width) / 2;
		int y = parentBounds.y + (parentBounds.height - bounds.height) / 2;
		shell.setLocation(x, y);

		shell.open();
		// The loop ends when either close path disposes the shell. Closing the parent disposes
		// this child shell too.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		return result;
	}

	/**
	 * Lays widgets out top to bottom with FormAttachment chains: the large-meeting section, then
	 * who can join, then the password heading, one visible password panel and the buttons. It then
	 * picks the first panel and wires the link, text and button listeners. Each section attaches
	 * below whichever earlier section exists.
	 */
	private void createUI(Shell shell) {
		Label label = null;

		FontData fontDatas = Display.getDefault().getSystemFont()
				.getFontData()[0];
		fontDatas.setStyle(SWT.BOLD);

		// Created here, before the panel builders below set it as the foreground of their links.
		blueColor = new Color(Display.getCurrent(), 39, 151, 233);

		// Bold heading font for the section labels of this method.
		Font font = new Font(Display.getDefault(), fontDatas);

		// Always true after prepareDialogData, so the checkbox exists for every later use.
		if (isDisplayLgMtg) {
			label = new Label(shell, SWT.NONE);
			label.setText(NLS.bind(Messages.largeMeetingSec, lgMtgThreshHold));
			label.setFont(font);

			HelpButton button = new HelpButton(shell,
					Messages.LargeMeetingSecHelp);

			this.checkedLargeMeeting = new Button(shell, SWT.CHECK);
			this.checkedLargeMeeting.setText(Messages.yesLargeMeeting);
			// Initial focus; the focus set on a password field or the start button later in this
			// method may take it over.
			this.checkedLargeMeeting.setFocus();

			FormData data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(0, 5);
			label.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(label, 5, SWT.RIGHT);
			button.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(label, 10 , SWT.BOTTOM);
			data.left = new FormAttachment(0, 5);
			checkedLargeMeeting.setLayoutData(data);
		}

		Label whoLabel = null;

		// The who-can-join heading, help button and drop-down exist only when a policy applies;
		// otherwise accessControlDropDown stays null.
		if (currentPol != AccessPolicy.NOT_APPLY) {
			whoLabel = new Label(shell, SWT.NONE);
			whoLabel.setText(Messages.whoCanJoinMeetingSec);
			whoLabel.setFont(font);

			HelpButton joinBotton = new HelpButton(shell,
					Messages.whoCanJoinHelp + "\n\n" + "- "//$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
							+ Messages.onlyMemberJoinHelp + "\n" + "- " //$NON-NLS-1$ //$NON-NLS-2$
							+ Messages.allMemberJoinHelp + "\n" + "- " //$NON-NLS-1$ //$NON-NLS-2$
							+ Messages.anyoneJoinHelp + "\n" //$NON-NLS-1$
							+ "\n" + Messages.appShareNote + " " //$NON-NLS-1$ //$NON-NLS-2$
							+ Messages.joinHelpNote);

			// Entry order is significant: indices 0, 1 and 2 map to anyone, authenticated users
			// and organisation users in getCurrentPolicy.
			accessControlDropDown = new Combo(shell, SWT.DROP_DOWN | SWT.READ_ONLY);
			accessControlDropDown.add(Messages.whoCanJoinMeetingAnyOne);
			accessControlDropDown.add(Messages.whoCanJoinMeetingAllMembers);
			accessControlDropDown.add(NLS.bind(Messages.whoCanJoinMeetingCompany, Messages.labelMyCompany));

			// AUTH_USERS selects entry 1 and ORG_USERS entry 2; every other policy selects entry
			// 0, "anyone".
			if (currentPol == AccessPolicy.AUTH_USERS) {
				accessControlDropDown.select(1);
			} else if (currentPol == AccessPolicy.ORG_USERS){
				accessControlDropDown.select(2);
			} else {
				accessControlDropDown.select(0);
			}

			FormData data = null;
			// The heading attaches under the large-meeting checkbox when that section exists, and
			// to the top of the shell otherwise.
			if (isDisplayLgMtg) {
				data = new FormData();
				data.top = new FormAttachment(checkedLargeMeeting, 15, SWT.BOTTOM);
				data.left = new FormAttachment(0, 5);
				whoLabel.setLayoutData(data);

				data = new FormData();
				data.top = new FormAttachment(checkedLargeMeeting, 15, SWT.BOTTOM);
				data.left = new FormAttachment(whoLabel, 5, SWT.RIGHT);
				joinBotton.setLayoutData(data);
			} else {

				data = new FormData();
				data.top = new FormAttachment(0, 0);
				data.left = new FormAttachment(0, 5);
				whoLabel.setLayoutData(data);

				data = new FormData();
				data.top = new FormAttachment(0, 0);
				data.left = new FormAttachment(whoLabel, 5, SWT.RIGHT);
				joinBotton.setLayoutData(data);

				// The drop-down takes focus only when there is no large-meeting checkbox to hold
				// it.
				accessControlDropDown.setFocus();
			}

			data = new FormData();
			data.top = new FormAttachment(whoLabel, 10, SWT.BOTTOM);
			data.left = new FormAttachment(0, 5);
			data.right = new FormAttachment(100, -5);
			accessControlDropDown.setLayoutData(data);

		}

		Label setPwdLabel = new Label(shell, SWT.NONE);
		setPwdLabel.setText(Messages.passwordSec);
		setPwdLabel.setFont(font);

		// The password heading attaches under the drop-down when it exists, else under the
		// large-meeting checkbox, else to the top.
		if (currentPol != AccessPolicy.NOT_APPLY) {
			FormData data = new FormData();
			data.top = new FormAttachment(accessControlDropDown, 15, SWT.BOTTOM);
			data.left = new FormAttachment(0, 5);
			setPwdLabel.setLayoutData(data);
		} else {
			if (isDisplayLgMtg) {
				FormData data = new FormData();
				data.top = new FormAttachment(checkedLargeMeeting, 15, SWT.BOTTOM);
				data.left = new FormAttachment(0, 5);
				setPwdLabel.setLayoutData(data);
			} else {
				FormData data = new FormData();
				data.top = new FormAttachment(0, 0);
				data.left = new FormAttachment(0, 5);
				setPwdLabel.setLayoutData(data);
			}
		}

		// All five panels are built now so that listeners can swap them later without rebuilding;
		// each builder assigns its fields and links.
		final Composite inputPwdComp = new Composite(shell, SWT.NONE);
		final Composite changePwdComp = new Composite(shell, SWT.NONE);
		final Composite setPwdComp = new Composite(shell, SWT.NONE);
		final Composite optionalSetPwdComp = new Composite(shell, SWT.NONE);
		final Composite optionalInputPwdComp = new Composite(shell, SWT.NONE);

		// The order matters for grpSetPwd: displayChangePwd runs after displaySetPwd and leaves
		// the field pointing at the change panel's group.
		displaySetPwd(setPwdComp, setPwdLabel);
		displayInputPwd(inputPwdComp, setPwdLabel);

		displayChangePwd(changePwdComp, setPwdLabel);
		displayOptionalSetPwd(optionalSetPwdComp, setPwdLabel);
		displayOptionalInputPwd(optionalInputPwdComp, setPwdLabel);

		// Zero-size data pinned to the top-left corner hides a panel while leaving it in the
		// shell. Every hidden panel shares this single instance.
		final FormData displayNoneData = new FormData();
		displayNoneData.height = 0;
		displayNoneData.width = 0;
		displayNoneData.top = new FormAttachment(0, 0);
		displayNoneData.left = new FormAttachment(0, 0);

		// Layout data for the one visible panel: below the password heading, spanning the shell's
		// width.
		final FormData displayData = new FormData();
		displayData.top = new FormAttachment(setPwdLabel, 0, SWT.BOTTOM);
		displayData.left = new FormAttachment(0, 0);
		displayData.right = new FormAttachment(100, 0);

		// Picks the first panel. Example: hasPwd false and pwdPolicy 2 shows the required-set
		// panel in mode 3; hasPwd false and pwdPolicy 0 shows the optional-set panel in mode 4.
		if (hasPwd) {

			optionalSetPwdComp.setLayoutData(displayNoneData);
			optionalInputPwdComp.setLayoutData(displayNoneData);
			setPwdComp.setLayoutData(displayNoneData);
			changePwdComp.setLayoutData(displayNoneData);
			inputPwdComp.setLayoutData(displayData);

			// displayButton creates the start and cancel buttons on its first call, so it must run
			// before their focus calls and before the listeners attached at the end of this
			// method.
			displayButton(inputPwdComp);

			if (passwordSetTxt != null)
				passwordSetTxt.setFocus();

			pwdMode = 1;
		} else if (pwdPolicy > 0) {
			optionalSetPwdComp.setLayoutData(displayNoneData);
			optionalInputPwdComp.setLayoutData(displayNoneData);
			setPwdComp.setLayoutData(displayData);
			changePwdComp.setLayoutData(displayNoneData);
			inputPwdComp.setLayoutData(displayNoneData);

			displayButton(setPwdComp);

			passwordRequiredTxt.setFocus();

			pwdMode = 3;
		} else {
			optionalSetPwdComp.setLayoutData(displayData);
			optionalInputPwdComp.setLayoutData(displayNoneData);
			setPwdComp.setLayoutData(displayNoneData);
			changePwdComp.setLayoutData(displayNoneData);
			inputPwdComp.setLayoutData(displayNoneData);

			displayButton(optionalSetPwdComp);

			startMeetingBtn.setFocus();

			pwdMode = 4;
		}

		// The mouse-up and Enter-key handlers do the same thing: they discard any typed password,
		// swap to the change panel, re-lay out and resize the shell to fit the taller panel, and
		// set mode 2.
		if (change != null) {
			change.addListener(SWT.MouseUp, new Listener() {

				@Override
				public void handleEvent(Event event) {

					if (passwordSetTxt != null)
						passwordSetTxt.setText("");
					// Swapping the layout data alone does not move anything; the layout and
					// setSize calls make the change visible.
					inputPwdComp.setLayoutData(displayNoneData);
					changePwdComp.setLayoutData(displayData);
					inputPwdComp.layout(true);
					changePwdComp.layout(true);
					displayButton(changePwdComp);
					inputPwdComp.getShell().setSize(
							inputPwdComp.getShell().computeSize(SWT.DEFAULT,
									SWT.DEFAULT));
					changePasswordTxt.setFocus();

					pwdMode = 2;
				}
			});
			change.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {

						if (passwordSetTxt != null)
							passwordSetTxt.setText("");
						inputPwdComp.setLayoutData(displayNoneData);
						changePwdComp.setLayoutData(displayData);
						inputPwdComp.layout(true);
						changePwdComp.layout(true);
						displayButton(changePwdComp);
						inputPwdComp.getShell()
								.setSize(
										inputPwdComp.getShell().computeSize(
												SWT.DEFAULT, SWT.DEFAULT));
						changePasswordTxt.setFocus();

						pwdMode = 2;
					}

				}
			});
		}

		if (setOptionalAction != null) {
			setOptionalAction.addListener(SWT.MouseUp, new Listener() {

				public void handleEvent(Event event) {
					String errorMsg = validatePwd(passwordTxt.getText(),
							passwordConfirmedTxt.getText());

					if (errorMsg.length() > 0) {

						handleStartupError(errorMsg,
								optionalInputPwdComp.getShell(),
								Messages.buttonUpdatePassword);

					} else {

						int statusCode = changePassword(passwordTxt.getText()
								.trim());
						if (statusCode == HttpStatus.SC_OK) {
							optionalInputPwdComp
									.setLayoutData(displayNoneData);
							inputPwdComp.setLayoutData(displayData);
							displayButton(inputPwdComp);

							optionalInputPwdComp.getShell().layout();
							optionalInputPwdComp.getShell().setSize(
									optionalInputPwdComp.getShell()
											.computeSize(SWT.DEFAULT,
													SWT.DEFAULT));

							pwdMode = 1;
						} else {
							handleStartupError(NLS.bind(
									Messages.errorPasswordNotSet,
									String.valueOf(statusCode)),
									optionalInputPwdComp.getShell(),
									Messages.action_ok);
						}
					}

					if (passwordTxt != null)
						passwordTxt.setText("");
					if (passwordConfirmedTxt != null)
						passwordConfirmedTxt.setText("");

				}

			});
			setOptionalAction.addKeyListener(new KeyAdapter() {

				public void keyReleased(KeyEvent e) {

					if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
						String errorMsg = validatePwd(passwordTxt.getText(),
								passwordConfirmedTxt.getText());

						if (errorMsg.length() > 0) {
							handleStartupError(errorMsg,
									optionalInputPwdComp.getShell(),
									Messages.buttonUpdatePassword);
						} else {
							int statusCode = changePassword(passwordTxt
									.getText().trim());
							if (statusCode == HttpStatus.SC_OK) {
								optionalInputPwdComp
										.setLayoutData(displayNoneData);
								inputPwdComp.setLayoutData(displayData);
								displayButton(inputPwdComp);

								optionalInputPwdComp.getShell().layout();
								optionalInputPwdComp.getShell().setSize(
										optionalInputPwdComp.getShell()
												.computeSize(SWT.DEFAULT,
														SWT.DEFAULT));

								pwdMode = 1;
							} else {
								handleStartupError(NLS.bind(
										Messages.errorPasswordNotSet,
										String.valueOf(statusCode)),
										optionalInputPwdComp.getShell(),
										Messages.action_ok);
							}
						}

						if (passwordTxt != null)
							passwordTxt.setText("");
						if (passwordConfirmedTxt != null)
							passwordConfirmedTxt.setText("");
					}
				}

			});
		}

		// Clearing posts an empty password at once. On HTTP 200 the dialog moves to the
		// optional-set panel in mode 4; any other status keeps the input panel and shows an error
		// carrying that status code.
		if (pwdPolicy == 0 && clearAction != null) {
			clearAction.addListener(SWT.MouseUp, new Listener() {

				public void handleEvent(Event event) {
					// Blocks the UI thread until deletePwd returns the request's status code.
					int statusCode = deletePwd();
					if (statusCode == HttpStatus.SC_OK) {
						inputPwdComp.setLayoutData(displayNoneData);
						optionalSetPwdComp.setLayoutData(displayData);
						inputPwdComp.layout(true);
						optionalSetPwdComp.layout(true);
						displayButton(optionalSetPwdComp);
						optionalSetPwdComp.getShell().layout(true);
						optionalSetPwdComp.getShell().setSize(
								optionalSetPwdComp.getShell().computeSize(
										SWT.DEFAULT, SWT.DEFAULT));

						pwdMode = 4;

						startMeetingBtn.setFocus();

					} else {
						handleStartupError(NLS.bind(
								Messages.errorPasswordNotDelete,
								String.valueOf(statusCode)),
								inputPwdComp.getShell(), Messages.action_ok);
					}
				}

			});
			clearAction.addKeyListener(new KeyAdapter() {

				@Override
				public void keyReleased(KeyEvent e) {

					if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
						int statusCode = deletePwd();
						if (statusCode == HttpStatus.SC_OK) {
							inputPwdComp.setLayoutData(displayNoneData);
							optionalSetPwdComp.setLayoutData(displayData);
							inputPwdComp.layout(true);
							optionalSetPwdComp.layout(true);
							displayButton(optionalSetPwdComp);
							optionalSetPwdComp.getShell().layout(true);
							optionalSetPwdComp.getShell().setSize(
									optionalSetPwdComp.getShell().computeSize(
											SWT.DEFAULT, SWT.DEFAULT));

							pwdMode = 4;

							startMeetingBtn.setFocus();
						} else {
							handleStartupError(NLS.bind(
									Messages.errorPasswordNotDelete,
									String.valueOf(statusCode)),
									inputPwdComp.getShell(), Messages.action_ok);
						}
					}
				}

			});

		}

		// Opens the optional-input panel in mode 5. Nothing is sent yet: the password typed there
		// goes out with the start request after validation.
		if (setPwdAction != null) {
			setPwdAction.addListener(SWT.MouseUp, new Listener() {
				public void handleEvent(Event event) {
					optionalSetPwdComp.setLayoutData(displayNoneData);
					optionalInputPwdComp.setLayoutData(displayData);
					displayButton(optionalInputPwdComp);
					optionalSetPwdComp.getShell().layout();
					optionalSetPwdComp.getShell().setSize(
							optionalSetPwdComp.getShell().computeSize(
									SWT.DEFAULT, SWT.DEFAULT));

					passwordTxt.setFocus();

					pwdMode = 5;
				}
			});
			setPwdAction.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
						optionalSetPwdComp.setLayoutData(displayNoneData);
						optionalInputPwdComp.setLayoutData(displayData);
						displayButton(optionalInputPwdComp);
						optionalSetPwdComp.getShell().layout();
						optionalSetPwdComp.getShell().setSize(
								optionalSetPwdComp.getShell().computeSize(
										SWT.DEFAULT, SWT.DEFAULT));

						passwordTxt.setFocus();

						pwdMode = 5;
					}
				}
			});

		}

		// Cancelling from the optional-input panel clears both fields and resets every panel to
		// the optional-set layout in mode 4, with focus back on the start button.
		if (cancelOptionalAction != null) {

			cancelOptionalAction.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
						if (passwordTxt != null)
							passwordTxt.setText("");
						if (passwordConfirmedTxt != null)
							passwordConfirmedTxt.setText("");
						optionalSetPwdComp.setLayoutData(displayData);
						optionalInputPwdComp.setLayoutData(displayNoneData);
						setPwdComp.setLayoutData(displayNoneData);
						changePwdComp.setLayoutData(displayNoneData);
						inputPwdComp.setLayoutData(displayNoneData);
						displayButton(optionalSetPwdComp);
						optionalSetPwdComp.getShell().layout();
						optionalSetPwdComp.getShell().setSize(
								optionalSetPwdComp.getShell().computeSize(
										SWT.DEFAULT, SWT.DEFAULT));

						startMeetingBtn.setFocus();

						pwdMode = 4;

					}
				}
			});

			cancelOptionalAction.addListener(SWT.MouseUp, new Listener() {
				@Override
				public void handleEvent(Event event) {

					if (passwordTxt != null)
						passwordTxt.setText("");
					if (passwordConfirmedTxt != null)
						passwordConfirmedTxt.setText("");
					optionalSetPwdComp.setLayoutData(displayData);
					optionalInputPwdComp.setLayoutData(displayNoneData);
					setPwdComp.setLayoutData(displayNoneData);
					changePwdComp.setLayoutData(displayNoneData);
					inputPwdComp.setLayoutData(displayNoneData);
					displayButton(optionalSetPwdComp);
					optionalSetPwdComp.getShell().layout();
					optionalSetPwdComp.getShell().setSize(
							optionalSetPwdComp.getShell().computeSize(
									SWT.DEFAULT, SWT.DEFAULT));

					startMeetingBtn.setFocus();

					pwdMode = 4;

				}
			});
		}

		// Cancelling from the change panel clears its two fields and shows the input panel again
		// in mode 1, so a start request keeps the existing password.
		if (cancelAction != null) {

			cancelAction.addListener(SWT.MouseUp, new Listener() {
				@Override
				public void handleEvent(Event event) {

					if (changePasswordTxt != null)
						changePasswordTxt.setText("");
					if (changePasswordConfirmedTxt != null)
						changePasswordConfirmedTxt.setText("");
					changePwdComp.setLayoutData(displayNoneData);
					inputPwdComp.setLayoutData(displayData);
					displayButton(inputPwdComp);
					changePwdComp.getShell().layout();
					changePwdComp.getShell().setSize(
							changePwdComp.getShell().computeSize(SWT.DEFAULT,
									SWT.DEFAULT));

					passwordSetTxt.setFocus();

					pwdMode = 1;
				}
			});
			cancelAction.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
						if (changePasswordTxt != null)
							changePasswordTxt.setText("");
						if (changePasswordConfirmedTxt != null)
							changePasswordConfirmedTxt.setText("");
						changePwdComp.setLayoutData(displayNoneData);
						inputPwdComp.setLayoutData(displayData);
						displayButton(inputPwdComp);
						changePwdComp.getShell().layout();
						changePwdComp.getShell().setSize(
								changePwdComp.getShell().computeSize(
										SWT.DEFAULT, SWT.DEFAULT));

						passwordSetTxt.setFocus();

						pwdMode = 1;

					}
				}
			});
		}

		if (changeAction != null) {
			changeAction.addListener(SWT.MouseUp, new Listener() {
				public void handleEvent(Event event) {
					String errorMsg = validatePwd(changePasswordTxt.getText(),
							changePasswordConfirmedTxt.getText());

					if (errorMsg.length() > 0) {
						handleStartupError(errorMsg, changePwdComp.getShell(),
								Messages.buttonUpdatePassword);
					} else {
						int statusCode = changePassword(changePasswordTxt
								.getText().trim());
						if (statusCode == HttpStatus.SC_OK) {
							changePwdComp.setLayoutData(displayNoneData);
							inputPwdComp.setLayoutData(displayData);
							displayButton(inputPwdComp);
							changePwdComp.getShell().layout();
							changePwdComp.getShell().setSize(
									changePwdComp.getShell()
											.computeSize(SWT.DEFAULT,
													SWT.DEFAULT));

							pwdMode = 1;
						} else {
							handleStartupError(NLS.bind(
									Messages.errorPasswordNotSet,
									String.valueOf(statusCode)),
									changePwdComp.getShell(), Messages.action_ok);
						}
					}

				}
			});

			changeAction.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
						String errorMsg = validatePwd(
								changePasswordTxt.getText(),
								changePasswordConfirmedTxt.getText());

						if (errorMsg.length() > 0) {
							handleStartupError(errorMsg,
									changePwdComp.getShell(),
									Messages.buttonUpdatePassword);
						} else {
							int statusCode = changePassword(changePasswordTxt
									.getText().trim());
							if (statusCode == HttpStatus.SC_OK) {
								changePwdComp.setLayoutData(displayNoneData);
								inputPwdComp.setLayoutData(displayData);
								displayButton(inputPwdComp);
								changePwdComp.getShell().layout();
								changePwdComp.getShell().setSize(
										changePwdComp.getShell().computeSize(
												SWT.DEFAULT, SWT.DEFAULT));

								pwdMode = 1;
							} else {

								handleStartupError(
										NLS.bind(Messages.errorPasswordNotSet,
												String.valueOf(statusCode)),
										changePwdComp.getShell(),
										Messages.action_ok);
							}
						}
					}
				}

			});
		}

		// Enter in the input panel's password field starts the meeting, just like the start
		// button, including copying the large-meeting choice into the session first.
		if (passwordSetTxt != null) {
			passwordSetTxt.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {

						if (isDisplayLgMtg && checkedLargeMeeting != null) {
							sessionWrapper.getSession().setFromStartup(
									checkedLargeMeeting.getSelection());
						}

						startMeetingAction();
					}

				}
			});
		}

		// Cancel closes the whole meeting window, not just this prompt; that in turn disposes this
		// dialog.
		cancelMeetingBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				closeMeetingWindow();
			}
		});

		cancelMeetingBtn.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
					closeMeetingWindow();

				}
			}
		});

		// The large-meeting choice is pushed into the session before the request, separately from
		// the isLargeMeeting data stored after a successful reply.
		startMeetingBtn.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {

				if (isDisplayLgMtg && checkedLargeMeeting != null) {
					sessionWrapper.getSession().setFromStartup(
							checkedLargeMeeting.getSelection());
				}

				startMeetingAction();
			}

		});

		startMeetingBtn.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {
					if (isDisplayLgMtg && checkedLargeMeeting != null) {
						sessionWrapper.getSession().setFromStartup(
								checkedLargeMeeting.getSelection());
					}

					startMeetingAction();
				}
			}
		});

	}

	/**
	 * Copies room settings through UIUtils into the fields that createUI branches on. It must run
	 * before createUI.
	 */
	private void prepareDialogData(MeetingRoomInfo roomInfo) {
		lgMtgThreshHold = UIUtils.lgMtgThreshold(roomInfo);
		appShareAutoDisable = UIUtils.appShareAutoDisableThreshold(roomInfo);
		currentPol = UIUtils.getAccessPolicy(roomInfo.accessControlPolicy);
		hasPwd = roomInfo.hasPwd;
		pwdPolicy = UIUtils.getPwdPolicy(roomInfo);
		isDisplayLgMtg = true;
		isByPassPwd = true;
		// Any return value other than 2 keeps a password field on the input panel.
		if (UIUtils.byPassPwd(roomInfo) != 2) {
			isByPassPwd = false;
		}

	}

	/**
	 * Closes the parent window that owns this dialog. When called off the UI thread it runs the
	 * close synchronously through the default display.
	 */
	private void closeMeetingWindow() {

		if (Display.getDefault().getThread() == Thread.currentThread()) {
			if (!shell.getParent().isDisposed()) {
				shell.getParent().getShell().close();
			}
		} else {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (!shell.getParent().isDisposed()) {
						shell.getParent().getShell().close();
					}
				}
			});
		}
	}

	/**
	 * Closes only this dialog. The flag is raised around the close so the Close listener skips
	 * closeMeetingWindow; syncExec blocks until the close has run, so the reset comes after the
	 * event.
	 */
	private void closeStartupDialog() {
		isCloseStartupDialgOnly = true;
		if (Display.getDefault().getThread() == Thread.currentThread()) {
			if (!shell.isDisposed()) {
				shell.close();
			}
		} else {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if (!shell.isDisposed()) {
						shell.close();
					}
				}
			});
		}
		isCloseStartupDialgOnly = false;
	}

	/**
	 * Posts a new room password and returns the HTTP status code from execMethod. Callers treat
	 * 200 as success. Example: server URL S and space id abc give the endpoint
	 * S/stmeetings/restapi/abc.
	 */
	private int changePassword(String pwd) {

		String url = roomInfo.meetingServerUrl + MEETING_DATA_URL
				+ roomInfo.normalizedSpaceId;
		PostMethod healthMethod = new PostMethod(url);

		healthMethod.addParameter("id", roomInfo.normalizedSpaceId); //$NON-NLS-1$
		healthMethod.addParameter("password", pwd); //$NON-NLS-1$

		// A new ConnectionManager for this space supplies the client. If that client is logged
		// out, it logs in again with the room's stored credentials before the request is sent.
		ConnectionManager conn = new ConnectionManager(
				roomInfo.normalizedSpaceId);
		httpClient = conn.getHttpClientManager();

		// if session lost reconnect to the server
		if (httpClient != null && !httpClient.isLoggedIn()) {
			conn.login(roomInfo.meetingServerUrl,
					roomInfo.meetingServerHostName, "",//$NON-NLS-1$
					roomInfo.userName, roomInfo.userPassword, CONTEXT_ROOT);
		}

		// On any status other than 200, the response body is printed to standard output; the
		// status is still returned to the caller.
		ResponseHandler responseHandler = new ResponseHandler() {
			@Override
			public void processResponse(int statusCode, HttpMethod method) {

				if (statusCode != HttpStatus.SC_OK) {
					String reason = httpClient.getResponseAsString(method);
					System.out.print(reason);
				}

			}
		};

		httpClient.sendXSTCSRFHeaderWithRequests(true);
		return httpClient.execMethod(healthMethod, responseHandler);
	}

	/**
	 * Clears the room password by posting an empty password parameter to the same endpoint, and
	 * returns the status code. No response handler is attached.
	 */
	private int deletePwd() {

		String url = roomInfo.meetingServerUrl + MEETING_DATA_URL
				+ roomInfo.normalizedSpaceId;
		PostMethod policyMethod = new PostMethod(url);

		policyMethod.addParameter("id", roomInfo.normalizedSpaceId); //$NON-NLS-1$
		policyMethod.addParameter("password", ""); //$NON-NLS-1$

		ConnectionManager conn = new ConnectionManager(
				roomInfo.normalizedSpaceId);
		httpClient = conn.getHttpClientManager();

		if (httpClient != null && !httpClient.isLoggedIn()) {
			conn.login(roomInfo.meetingServerUrl,
					roomInfo.meetingServerHostName, "",//$NON-NLS-1$
					roomInfo.userName, roomInfo.userPassword, CONTEXT_ROOT);
		}

		httpClient.sendXSTCSRFHeaderWithRequests(true);
		return httpClient.execMethod(policyMethod);

	}

	/**
	 * Sends the start choices in one POST: id, largeMeetings as "true" or "false", the access
	 * policy string and, by mode, a password. It returns -1 without sending when the typed
	 * password fails validation; otherwise it returns the request's status code. On 200 the
	 * handler closes the prompt and starts the session.
	 */
	private int startMeetingAction() {

		String url = roomInfo.meetingServerUrl + MEETING_DATA_URL
				+ roomInfo.normalizedSpaceId;
		PostMethod policyMethod = new PostMethod(url);

		policyMethod.addParameter("id", roomInfo.normalizedSpaceId); //$NON-NLS-1$

		if (isDisplayLgMtg) {
			policyMethod.addParameter("largeMeetings", String.valueOf(checkedLargeMeeting.getSelection())); //$NON-NLS-1$
		}

		// The policy parameter is added only when the who-can-join drop-down exists, since the
		// drop-down is the only source for it.
		if (currentPol != AccessPolicy.NOT_APPLY) {

			String sMethod = getCurrentPolicy(roomInfo.extendedData,
					accessControlDropDown.getSelectionIndex());

			policyMethod.addParameter("extendedData.com.ibm.rtc.meeting.lotuslive.reservedString2", //$NON-NLS-1$
					sMethod);
		}

		String password = ""; //$NON-NLS-1$

		// Mode 1 sends no password parameter. Modes 2, 3 and 5 validate the trimmed pair first;
		// modes 3 and 5 also clear their fields on failure.
		if (pwdMode == 2) {
			String errorMsg = validatePwd(changePasswordTxt.getText().trim(),
					changePasswordConfirmedTxt.getText().trim());
			if (errorMsg.length() > 0) {
				handleStartupError(errorMsg, Display.getCurrent()
						.getActiveShell(), Messages.buttonUpdatePassword);
				return -1;
			} else {
				policyMethod.addParameter("password", changePasswordTxt.getText().trim());//$NON-NLS-1$
			}
		} else if (pwdMode == 3) {
			String errorMsg = validatePwd(passwordRequiredTxt.getText().trim(),
					passwordRequiredConfirmedTxt.getText().trim());
			if (errorMsg.length() > 0) {
				handleStartupError(errorMsg, Display.getCurrent()
						.getActiveShell(), Messages.buttonUpdatePassword);

				passwordRequiredTxt.setText("");
				passwordRequiredConfirmedTxt.setText("");
				return -1;
			} else {
				policyMethod.addParameter("password", passwordRequiredTxt.getText().trim());//$NON-NLS-1$
			}
		} else if (pwdMode == 4) {
			if (checkedPromptStartup != null) {
				MeetingsUIPlugin.getDefault().getPreferenceStore()
						.setValue(IS_STARTUP_PROMPT, checkedPromptStartup.getSelection());
			} else {
				MeetingsUIPlugin.getDefault().getPreferenceStore()
						.setValue(IS_STARTUP_PROMPT, false);
			}
			
			MeetingsUIPlugin.getDefault().savePluginPreferences();

		} else if (pwdMode == 5) {
			String errorMsg = validatePwd(passwordTxt.getText().trim(),
					passwordConfirmedTxt.getText().trim());
			if (errorMsg.length() > 0) {
				handleStartupError(errorMsg, Display.getCurrent()
						.getActiveShell(), Messages.buttonUpdatePassword);

				passwordTxt.setText("");
				passwordConfirmedTxt.setText("");
				return -1;
			} else {
				policyMethod.addParameter("password", passwordTxt.getText().trim());//$NON-NLS-1$
			}
		}

		ConnectionManager conn = new ConnectionManager(
				roomInfo.normalizedSpaceId);
		httpClient = conn.getHttpClientManager();

		if (httpClient != null && !httpClient.isLoggedIn()) {
			conn.login(roomInfo.meetingServerUrl,
					roomInfo.meetingServerHostName, "",//$NON-NLS-1$
					roomInfo.userName, roomInfo.userPassword, CONTEXT_ROOT);
		}

		ResponseHandler responseHandler = new ResponseHandler() {
			@Override
			public void processResponse(int statusCode, HttpMethod method) {

				// Successful start: record the large-meeting flag, read the password for the
				// current mode, close only this dialog, then initialize and log in the session.
				if (statusCode == HttpStatus.SC_OK) {
					// Start meeting with correct pwd

					if (isDisplayLgMtg) {
						sessionWrapper.getSession().setData(
								"isLargeMeeting", //$NON-NLS-1$
								checkedLargeMeeting.getSelection());
					} else {
						sessionWrapper.getSession().setData(
								"isLargeMeeting", false); //$NON-NLS-1$
					}

					// The password must be read before closeStartupDialog, because closing the
					// shell disposes these text widgets.
					String pwd = "";
					if (pwdMode == 1) {
						if (passwordSetTxt != null) {
							pwd = passwordSetTxt.getText().trim();
						}
					} else if (pwdMode == 2) {
						pwd = changePasswordTxt.getText().trim();
					} else if (pwdMode == 3) {
						pwd = passwordRequiredTxt.getText().trim();
					} else if (pwdMode == 5) {
						pwd = passwordTxt.getText().trim();
					}

					closeStartupDialog();

					sessionWrapper.init();
					sessionWrapper.login();

					// Starts joining with the room password only when one was found. In mode 4, or
					// in mode 1 without a password field, the session is initialized and logged in
					// but startJoin is not called here.
					if (pwd != null && pwd.length() > 0) {
						sessionWrapper.startJoin(roomInfo.userName,
								roomInfo.userDisplayName,
								roomInfo.userPassword, pwd);
					}
				} else {
					handleStartupError(NLS.bind(Messages.errorPasswordNotSet,
							statusCode),
							Display.getCurrent().getActiveShell(),
							Messages.action_ok);
				}

			}
		};

		httpClient.sendXSTCSRFHeaderWithRequests(true);
		return httpClient.execMethod(policyMethod, responseHandler);
	}

	/**
	 * Maps a drop-down index to the policy string sent to the server. Example: index 2 with org X
	 * gives "authentic,X". Index 0 and any unmatched index, such as -1, give the empty string.
	 */
	private String getCurrentPolicy(JSONArray dataArrays, int index) {
		String currentPolicyString = "";
		switch (index) {
		case 0: // anyone join
			currentPolicyString = "";
			break;
		case 1: // logged in user
			currentPolicyString = "authentic";
			break;
		case 2: // org users
			currentPolicyString = "authentic," + roomInfo.org;
			break;
		}

		return currentPolicyString;
	}

	/**
	 * Builds the required-set panel: a description and a group holding two password fields under
	 * their labels. It returns the given composite; createUI later replaces the layout data set
	 * here.
	 */
	private Control displaySetPwd(Composite setPwdComp, Control setPwdLabel) {
		final Composite comp = setPwdComp;

		FormLayout compLayout = new FormLayout();
		compLayout.marginHeight = 10;
		compLayout.marginWidth = 0;
		comp.setLayout(compLayout);

		FormData data = new FormData();
		data.top = new FormAttachment(setPwdLabel, 0, SWT.BOTTOM);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		comp.setLayoutData(data);

		Label setPwdDesc = new Label(comp, SWT.NONE);
		setPwdDesc.setText(Messages.passwordRequiredTxt);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 5);
		setPwdDesc.setLayoutData(data);

		grpSetPwd = new Group(comp, SWT.NONE);
		grpSetPwd.setBackgroundMode(SWT.INHERIT_FORCE);
		grpSetPwd.setText(Messages.actionSetPassword);

		data = new FormData();
		data.top = new FormAttachment(setPwdDesc, 10 , SWT.BOTTOM);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -5);
		grpSetPwd.setLayoutData(data);

		FormLayout grpLayout = new FormLayout();
		grpLayout.marginHeight = 10;
		grpLayout.marginLeft = 10;
		grpSetPwd.setLayout(new FormLayout());

		// The GC measures both label texts, so the fields' left edge can follow the wider label
		// and both fields line up; it is disposed once measuring is done.
		GC gc = new GC(comp);

		Label lblPwd = new Label(grpSetPwd, SWT.NONE);
		lblPwd.setText(Messages.passwordLabel);

		Label lblRePwd = new Label(grpSetPwd, SWT.NONE);
		lblRePwd.setText(Messages.confirmPasswordTxt);

		passwordRequiredTxt = new Text(grpSetPwd, SWT.PASSWORD
				| SWT.BORDER);
		passwordRequiredConfirmedTxt = new Text(grpSetPwd,
				SWT.PASSWORD | SWT.BORDER);

		Label maxLabel = lblPwd;
		if (gc.textExtent(maxLabel.getText()).x < gc.textExtent(
				lblRePwd.getText()).x)
			maxLabel = lblRePwd;
		if (gc.textExtent(maxLabel.getText()).x < gc.textExtent(
				lblPwd.getText()).x)
			maxLabel = lblPwd;
		gc.dispose();

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblPwd.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPwd, 10, SWT.BOTTOM);
		data.left = new FormAttachment(0, 10);
		data.bottom = new FormAttachment(100, -8);
		lblRePwd.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(maxLabel, 10, SWT.RIGHT);
		data.right = new FormAttachment(100, -10);
		passwordRequiredTxt.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(passwordRequiredTxt, 10 , SWT.BOTTOM);
		data.left = new FormAttachment(maxLabel, 10, SWT.RIGHT);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		passwordRequiredConfirmedTxt.setLayoutData(data);

		return comp;

	}

	/**
	 * Builds the change panel, with the same field layout as the required-set panel, plus a cancel
	 * link under the group. It also reassigns grpSetPwd to this panel's group.
	 */
	private Control displayChangePwd(Composite changePwdComp,
			Control setPwdLabel) {

		final Composite comp = changePwdComp;

		FormLayout compLayout = new FormLayout();
		compLayout.marginHeight = 10;
		compLayout.marginWidth = 0;
		comp.setLayout(compLayout);

		FormData data = new FormData();
		data.top = new FormAttachment(setPwdLabel, 0, SWT.BOTTOM);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		comp.setLayoutData(data);

		Label setPwdDesc = new Label(comp, SWT.NONE);
		setPwdDesc.setText(Messages.changePasswordDesc);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 5);
		setPwdDesc.setLayoutData(data);

		grpSetPwd = new Group(comp, SWT.NONE);
		grpSetPwd.setBackgroundMode(SWT.INHERIT_FORCE);
		grpSetPwd.setText(Messages.changePasswordTitle);

		data = new FormData();
		data.top = new FormAttachment(setPwdDesc, 10 , SWT.BOTTOM);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -5);
		grpSetPwd.setLayoutData(data);

		FormLayout grpLayout = new FormLayout();
		grpLayout.marginHeight = 10;
		grpLayout.marginLeft = 10;
		grpSetPwd.setLayout(new FormLayout());

		GC gc = new GC(comp);

		Label lblPwd = new Label(grpSetPwd, SWT.NONE);
		lblPwd.setText(Messages.passwordLabel);

		Label lblRePwd = new Label(grpSetPwd, SWT.NONE);
		lblRePwd.setText(Messages.confirmPasswordTxt);

		changePasswordTxt = new Text(grpSetPwd, SWT.PASSWORD
				| SWT.BORDER);
		changePasswordConfirmedTxt = new Text(grpSetPwd,
				SWT.PASSWORD | SWT.BORDER);

		Label maxLabel = lblPwd;
		if (gc.textExtent(maxLabel.getText()).x < gc.textExtent(
				lblRePwd.getText()).x)
			maxLabel = lblRePwd;
		if (gc.textExtent(maxLabel.getText()).x < gc.textExtent(
				lblPwd.getText()).x)
			maxLabel = lblPwd;
		gc.dispose();

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblPwd.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPwd, 10, SWT.BOTTOM);
		data.left = new FormAttachment(0, 10);
		data.bottom = new FormAttachment(100, -8);
		lblRePwd.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(maxLabel, 10, SWT.RIGHT);
		data.right = new FormAttachment(100, -10);
		changePasswordTxt.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(changePasswordTxt, 10 , SWT.BOTTOM);
		data.left = new FormAttachment(maxLabel, 10, SWT.RIGHT);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		changePasswordConfirmedTxt.setLayoutData(data);

		// Placed under grpSetPwd, which at this point refers to the group just built in this
		// method.
		cancelAction = new Link(comp, SWT.NONE);
		String cancelStr = Messages.cancelBtn + " " + Messages.passwordChange; //$NON-NLS-1$
		cancelAction.setText("<a>" + cancelStr + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		cancelAction.setBackground(comp.getBackground());
		cancelAction.setForeground(blueColor);

		data = new FormData();
		data.top = new FormAttachment(grpSetPwd, 10 , SWT.BOTTOM);
		data.left = new FormAttachment(maxLabel, 10, SWT.RIGHT);
		cancelAction.setLayoutData(data);

		return comp;
	}

	/**
	 * Builds the panel shown when a password exists: a description with a change link, a clear
	 * link only under policy 0, and a password field unless isByPassPwd.
	 */
	private Control displayInputPwd(final Composite displayPwdComp,
			Control setPwdLabel) {

		final Composite comp = displayPwdComp;

		comp.setBackgroundMode(SWT.INHERIT_FORCE);
		FormLayout compLayout = new FormLayout();
		compLayout.marginHeight = 10;
		compLayout.marginWidth = 0;
		comp.setLayout(compLayout);

		FormData data = new FormData();
		data.top = new FormAttachment(setPwdLabel, 0, SWT.BOTTOM);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		comp.setLayoutData(data);

		Label displayPwdDesc = new Label(comp, SWT.NONE);
		displayPwdDesc.setText(Messages.pwdSetDesc);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 5);
		displayPwdDesc.setLayoutData(data);

		change = new Link(comp, SWT.NONE);
		change.setText("<a>" + Messages.passwordChange + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(displayPwdDesc, 5, SWT.RIGHT);
		change.setLayoutData(data);

		// The "|" label separates the change and clear links; both exist only when no password is
		// required.
		if (pwdPolicy == 0) {
			Label sep = new Label(comp, SWT.NONE);
			sep.setText("|"); //$NON-NLS-1$

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(change, 3, SWT.RIGHT);
			sep.setLayoutData(data);

			clearAction = new Link(comp, SWT.NONE);
			clearAction.setText("<a>" + Messages.actionClear + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
			clearAction.setBackground(comp.getBackground());
			clearAction.setForeground(blueColor);

			data = new FormData();
			data.top = new FormAttachment(0, 0);
			data.left = new FormAttachment(sep, 3, SWT.RIGHT);
			clearAction.setLayoutData(data);
		}

		// When the password is bypassed, no field is created, so passwordSetTxt stays null.
		if (!isByPassPwd) {
			Label label = new Label(comp, SWT.NONE);
			label.setText(Messages.passwordLabel);

			passwordSetTxt = new Text(comp, SWT.PASSWORD | SWT.BORDER);

			data = new FormData();
			data.top = new FormAttachment(displayPwdDesc, 10);
			data.left = new FormAttachment(0, 5);
			label.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(displayPwdDesc, 10);
			data.left = new FormAttachment(label, 10, SWT.RIGHT);
			data.right = new FormAttachment(100, -10);
			passwordSetTxt.setLayoutData(data);
		}

		return comp;
	}

	/**
	 * Builds the optional-input panel: a description, a group with the two password fields, and a
	 * cancel link aligned with the fields' left edge.
	 */
	private Control displayOptionalInputPwd(
			final Composite displayPwdComp, Control setPwdLabel) {

		final Composite comp = displayPwdComp;

		FormLayout compLayout = new FormLayout();
		compLayout.marginHeight = 10;
		compLayout.marginWidth = 0;
		comp.setLayout(compLayout);

		FormData data = new FormData();
		data.top = new FormAttachment(setPwdLabel, 0, SWT.BOTTOM);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		comp.setLayoutData(data);

		Label setPwdDesc = new Label(comp, SWT.NONE);
		setPwdDesc.setText(Messages.passwordAdditional);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 5);
		setPwdDesc.setLayoutData(data);

		optionalGrpSetPwd = new Group(comp, SWT.NONE);
		optionalGrpSetPwd.setBackgroundMode(SWT.INHERIT_FORCE);
		optionalGrpSetPwd.setText(Messages.passwordGroupTitle);

		data = new FormData();
		data.top = new FormAttachment(setPwdDesc, 10 , SWT.BOTTOM);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, -5);
		optionalGrpSetPwd.setLayoutData(data);

		FormLayout grpLayout = new FormLayout();
		grpLayout.marginHeight = 10;
		grpLayout.marginLeft = 10;
		optionalGrpSetPwd.setLayout(new FormLayout());

		GC gc = new GC(comp);

		Label lblPwd = new Label(optionalGrpSetPwd, SWT.NONE);
		lblPwd.setText(Messages.passwordLabel);

		Label lblRePwd = new Label(optionalGrpSetPwd, SWT.NONE);
		lblRePwd.setText(Messages.confirmPasswordTxt);

		passwordTxt = new Text(optionalGrpSetPwd, SWT.PASSWORD
				| SWT.BORDER);
		passwordConfirmedTxt = new Text(optionalGrpSetPwd,
				SWT.PASSWORD | SWT.BORDER);

		Label maxLabel = lblPwd;
		if (gc.textExtent(maxLabel.getText()).x < gc.textExtent(
				lblRePwd.getText()).x)
			maxLabel = lblRePwd;
		if (gc.textExtent(maxLabel.getText()).x < gc.textExtent(
				lblPwd.getText()).x)
			maxLabel = lblPwd;
		gc.dispose();

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblPwd.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPwd, 10, SWT.BOTTOM);
		data.left = new FormAttachment(0, 10);
		data.bottom = new FormAttachment(100, -8);
		lblRePwd.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(maxLabel, 10, SWT.RIGHT);
		data.right = new FormAttachment(100, -10);
		passwordTxt.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(passwordTxt, 10 , SWT.BOTTOM);
		data.left = new FormAttachment(maxLabel, 10, SWT.RIGHT);
		data.right = new FormAttachment(100, -10);
		data.bottom = new FormAttachment(100, -10);
		passwordConfirmedTxt.setLayoutData(data);

		cancelOptionalAction = new Link(comp, SWT.NONE);
		String cancelStr = Messages.cancelBtn + " " + Messages.passwordChange; //$NON-NLS-1$
		cancelOptionalAction.setText("<a>" + cancelStr + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		cancelOptionalAction.setBackground(comp.getBackground());
		cancelOptionalAction.setForeground(blueColor);

		data = new FormData();
		data.top = new FormAttachment(optionalGrpSetPwd, 10 , SWT.BOTTOM);
		data.left = new FormAttachment(maxLabel, 10, SWT.RIGHT);
		cancelOptionalAction.setLayoutData(data);

		return comp;
	}

	/**
	 * Builds the optional-set panel: a description, a link that opens the optional-input panel,
	 * and the prompt-preference checkbox.
	 */
	private Control displayOptionalSetPwd(final Composite displayPwdComp,
			Control setPwdLabel) {

		final Composite comp = displayPwdComp;

		FormLayout compLayout = new FormLayout();
		compLayout.marginHeight = 10;
		compLayout.marginWidth = 0;
		comp.setLayout(compLayout);

		FormData data = new FormData();
		data.top = new FormAttachment(setPwdLabel, 0, SWT.BOTTOM);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		comp.setLayoutData(data);

		Label desc = new Label(comp, SWT.NONE);
		desc.setText(Messages.passwordSetOptional);

		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 5);
		desc.setLayoutData(data);

		setPwdAction = new Link(comp, SWT.NONE);
		String cancelStr = Messages.actionSetPassword;
		setPwdAction.setText("<a>" + cancelStr + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		setPwdAction.setBackground(comp.getBackground());
		setPwdAction.setForeground(blueColor);

		data = new FormData();
		data.top = new FormAttachment(desc, 10, SWT.BOTTOM);
		data.left = new FormAttachment(0, 5);
		setPwdAction.setLayoutData(data);

		checkedPromptStartup = new Button(comp, SWT.CHECK | SWT.WRAP);
		checkedPromptStartup.setText(Messages.checkBoxPromptPassword);

		data = new FormData();
		data.top = new FormAttachment(setPwdAction, 15, SWT.BOTTOM);

		Shell dialogShell = setPwdLabel.getShell();
		Composite parentShell = dialogShell.getParent();
		Rectangle parentBounds = parentShell.getBounds();
		// The checkbox gets a fixed width so its wrapped text has a bound: 55% of the parent
		// width, for example 440 px for an 800 px parent.
		data.width = (int) (parentBounds.width * 0.55);

		data.left = new FormAttachment(0, 5);
		checkedPromptStartup.setLayoutData(data);

		return comp;
	}

	/**
	 * Places the start and cancel buttons under the given visible panel, creating them on the
	 * first call. Every panel swap calls this again, so the buttons follow whichever panel is
	 * showing.
	 */
	private void displayButton(Control compLabel) {

		// A zero threshold puts the buttons directly below the panel; any other value inserts the
		// app-share note and notice between the panel and the buttons.
		if (appShareAutoDisable == 0) {
			if (startMeetingBtn == null) {
				startMeetingBtn = new Button(shell, SWT.PUSH);
				startMeetingBtn.setText(Messages.startMeetingBtn);
			}

			if (cancelMeetingBtn == null) {
				cancelMeetingBtn = new Button(shell, SWT.PUSH);
				cancelMeetingBtn.setText(Messages.action_cancel);
			}

			FormData data = new FormData();
			data.top = new FormAttachment(compLabel, 15, SWT.BOTTOM);
			data.right = new FormAttachment(100, -5);
			data.bottom = new FormAttachment(100, -5);
			cancelMeetingBtn.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(compLabel, 15 , SWT.BOTTOM);
			data.right = new FormAttachment(cancelMeetingBtn, -5, SWT.LEFT);
			data.bottom = new FormAttachment(100, -5);
			startMeetingBtn.setLayoutData(data);

		} else {

			if (appShareNote == null) {
				appShareNote = new Label(shell, SWT.NONE);
				appShareNote.setText(Messages.appShareNote);
				appShareNote.setFont(boldFont);
			}

			if (appShareNotice == null) {
				appShareNotice = new Label(shell, SWT.WRAP);
				appShareNotice.setText(NLS.bind(Messages.appShareNoteDes,
						appShareAutoDisable));
			}

			FormData data = new FormData();

			data.top = new FormAttachment(compLabel, 10 , SWT.BOTTOM);
			data.left = new FormAttachment(0, 5);
			appShareNote.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(compLabel, 10 , SWT.BOTTOM);
			data.left = new FormAttachment(appShareNote, 3, SWT.RIGHT);
			Shell dialogShell = compLabel.getShell();
			Composite parentShell = dialogShell.getParent();
			Rectangle parentBounds = parentShell.getBounds();
			// The notice wraps within 48% of the parent's width, for example 384 px for an 800 px
			// parent.
			data.width = (int) (parentBounds.width * 0.48);
			appShareNotice.setLayoutData(data);

			if (startMeetingBtn == null) {
				startMeetingBtn = new Button(shell, SWT.PUSH);
				startMeetingBtn.setText(Messages.startMeetingBtn);
			}

			if (cancelMeetingBtn == null) {
				cancelMeetingBtn = new Button(shell, SWT.PUSH);
				cancelMeetingBtn.setText(Messages.action_cancel);
			}

			data = new FormData();
			data.top = new FormAttachment(appShareNotice, 20, SWT.BOTTOM);
			data.right = new FormAttachment(100, -5);
			data.bottom = new FormAttachment(100, -5);
			cancelMeetingBtn.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(appShareNotice, 20 , SWT.BOTTOM);
			data.right = new FormAttachment(cancelMeetingBtn, -5, SWT.LEFT);
			data.bottom = new FormAttachment(100, -5);
			startMeetingBtn.setLayoutData(data);
		}
	}

	/**
	 * Returns an empty string when the pair is acceptable, else the joined error messages. Either
	 * argument being null counts as acceptable. Example: with policy 2, "ab:" against "ab" yields
	 * the mismatch, bad-character and too-short messages.
	 */
	private String validatePwd(String pwd, String rePwd) {
		String errorMsg = "";

		if (pwd == null || rePwd == null) {
			return errorMsg;
		}

		if (!pwd.equals(rePwd)) {
			errorMsg = Messages.errorPasswordNotMatch;
		}

		// password can't contain this characters
		char[] checkStr = { ':', '\\', '}', '\'', '\"', '&', '<', '>' };
		// Stops at the first forbidden character found, so the bad-character message is appended
		// at most once.
		for (int j = 0; j < checkStr.length; j++) {
			if (pwd.indexOf(String.valueOf(checkStr[j])) > -1) {
				errorMsg += Messages.errorPasswordNotAllowed;
				break;
			}
		}

		// less 6 characters
		if (pwdPolicy > 1 && pwd.length() <= 5) {
			errorMsg += Messages.errorPasswordLengthTooShort;
			return errorMsg;
		}

		// Under policy 1 only emptiness is rejected; under policy 0 an empty matching pair passes.
		if (pwdPolicy > 0 && pwd.length() == 0) {
			errorMsg += Messages.errorPasswordRequired;
			return errorMsg;
		}

		return errorMsg;
	}

	/**
	 * Hides the given shell and, once the current event has finished, shows a one-button message
	 * over it. The shell is made visible again only when the message dialog's open returns 0.
	 */
	private void handleStartupError(String errorMsg, Shell dialogShell,
			String firstActionString) {
		dialogShell.setVisible(false);

		final String msg = errorMsg;
		final Shell shell = dialogShell;
		final String firstAction = firstActionString;

		// Show dialog result on UI thread
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				{
					MeetingMessageDialog errorDlg = new MeetingMessageDialog(
							shell,
							Messages.titleStartupDialog,
							MeetingsUIPlugin.getDefault().getImage(
									"ImageMeetingsIcon16"), //$NON-NLS-1$
							msg,
							1,
							new String[] { firstAction }, 0, 0);
					if (errorDlg.open() == 0) {
						errorDlg.close();
						shell.setVisible(true);
					}
				}

			}
		});
	}

}
