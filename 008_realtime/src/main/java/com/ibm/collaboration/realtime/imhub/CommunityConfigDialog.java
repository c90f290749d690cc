/*
 * Shows a resizable window for adding or editing one community's settings and writes them back
 * through the community service. The settings are connection details, directory service, partner
 * ID type, status messages and auto-away behaviour. Callers set the provider id, the icon and, to
 * edit, an existing CommunityConfig before open(); with no config set, open() makes a new one and
 * the dialog runs in create mode. createContents builds the widgets from the config, lays them out
 * and picks the focus field. OK runs processForm, which copies every widget value into the config
 * and records whether the login or directory changed, then saveConfig, which creates or updates
 * the community, and then the window closes.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.contacts.search.DirectoryServiceFactory;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceDescriptor;
import com.ibm.collaboration.realtime.ui.SimpleWindow;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CommunityConfigDialog extends SimpleWindow {
    /**
     * Logger named after the package and shared by all instances; saveConfig writes save failures
     * to it at INFO level.
     */
    protected static final Logger logger = Logger.getLogger(CommunityConfigDialog.class.getPackage().getName());

    private Group connectionGroup;
    private Group statusTextsGroup;
    private Group autoAwayGroup;

    private Label hostLabel;
    private Label usernameLabel;
    private Label passwordLabel;
    private Label activeTextLabel;
    private Label awayTextLabel;
    private Label dndLabel;
    private Label autoAwayTimeoutLabel;

    private Button okButton;
    private Button cancelButton;
    private Button setAwayWhenLockedButton;
    private Button autoAwayTimeoutButton;
    private Button setActiveOnKeyboardButton;
    private Button editActiveTextAlwaysButton;
    private Button editAwayTextAlwaysButton;
    private Button editDndTextAlwaysButton;
    private Button loginAtStartupButton;
    private Button savePasswordButton;
    private Button useCustomTextForAutoAwayButton;
    private Button idsAreEmailRadioButton;
    private Button idsAreScreenNameslRadioButton;

    private Combo activeMsgsCombo;
    private Combo awayMsgsCombo;
    private Combo dndMsgsCombo;

    private Text hostText;
    private Text usernameText;
    private Text passwordText;

    private Image image;
    private Combo autoAwayTimeoutCombo;

    /**
     * Set only by open() when no config was supplied. It chooses the Add/Edit title and the
     * create-versus-update branch in saveConfig, and it makes isCommunityLogoutRequired report
     * false.
     */
    private boolean isNewConfig;
    /**
     * Raised by processForm when the host, user ID or password differs from the stored config;
     * this class never clears it, so once set it stays true for the life of the dialog.
     */
    boolean logoutRequired;

    /**
     * The config the widgets are filled from and written back into. It must be set, by the caller
     * or by open(), before the shell is built, because createWidgets reads it without a null
     * check.
     */
    private CommunityConfig config;
    /**
     * Provider id shown in the window title and the connection labels, and stamped onto new
     * configs in saveConfig.
     */
    private String communityProviderId;
    private Label dirLabel;
    private Combo dirCombo;
    /**
     * Becomes true once processForm sees the chosen directory implementation differ from the
     * stored one; saveConfig then pushes the new directory service to the updated community.
     */
    private boolean dirChanged = false;

    public CommunityConfigDialog() {
        super(null);
    };

    public void setCommunityConfig(CommunityConfig config) {
        this.config = config;
    }

    public boolean isNewConfig() {
        return isNewConfig;
    }

    public void setShellImage(Image image) {
        this.image = image;
    }

    public void setCommunityProviderId(String communityProviderId) {
        this.communityProviderId = communityProviderId;
    }

    /**
     * Create-mode hook: subclasses can override it to supply a pre-filled or specialised config.
     * open() calls it only when no config was set.
     */
    protected CommunityConfig getNewCommunityConfig() {
        return new CommunityConfig();
    }

    @Override
    public int open() {
        // The switch to create mode must happen before super.open(), because configureShell and
        // createWidgets run during open and read both isNewConfig and config.
        if (config == null) {
            isNewConfig = true;
            setCommunityConfig(getNewCommunityConfig());
        }

        return super.open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);

        // The title reflects the mode chosen in open(); for example, provider id "X" in edit mode
        // gives "Edit X CommunityInternal".
        if (isNewConfig()) {
            shell.setText("Add " + communityProviderId + " CommunityInternal");
        } else {
            shell.setText("Edit " + communityProviderId + " CommunityInternal");
        }

        shell.setImage(image);
    }

    /**
     * Resizable with a close box; the FormLayout attachments in layoutWidgets let the groups widen
     * with the window.
     */
    protected int getShellStyle() {
        return SWT.CLOSE | SWT.RESIZE;
    }

    protected Control createContents(Composite composite) {
        // Order matters: layoutWidgets attaches FormData to the widgets createWidgets has just
        // made, and setFocus reads hostText, so both must exist first.
        composite.setLayout(new FormLayout());
        createWidgets();
        layoutWidgets();
        setFocus();

        // Packing sizes the window to the preferred sizes produced by the attachments.
        composite.pack();

        return composite;
    }

    // for setting focus
    protected void setFocus() {
        // A blank or whitespace-only host means the connection still has to be filled in, so the
        // caret goes there; otherwise it lands on the active status message.
        if (hostText.getText().trim().length() == 0) {
            hostText.setFocus();
        } else {
            activeMsgsCombo.setFocus();
        }
    }

    protected void createWidgets() {
        // The three groups are children of the shell, not of the composite passed to
        // createContents. Each gets its own FormLayout so that its children attach to its edges.
        connectionGroup = new Group(getShell(), SWT.NONE);
        connectionGroup.setText("Connection");
        connectionGroup.setLayout(new FormLayout());

        statusTextsGroup = new Group(getShell(), SWT.NONE);
        statusTextsGroup.setText("Status Texts");
        statusTextsGroup.setLayout(new FormLayout());

        autoAwayGroup = new Group(getShell(), SWT.NONE);
        autoAwayGroup.setText("Auto Away");
        autoAwayGroup.setLayout(new FormLayout());

        hostLabel = new Label(connectionGroup, SWT.NONE);
        hostLabel.setText(communityProviderId + " Server");

        hostText = new Text(connectionGroup, SWT.BORDER);
        // Null fields in a new config leave the text empty instead of passing null to setText.
        if (config.getHost() != null) {
            hostText.setText(config.getHost());
        }
        // disable the host, user id and password fields for the default community
        hostText.setEnabled(!CommunityUtil.isDefaultCommunity(config.getId()));

        usernameLabel = new Label(connectionGroup, SWT.NONE);
        usernameLabel.setText(communityProviderId + " User ID");

        usernameText = new Text(connectionGroup, SWT.BORDER);
        if (config.getUsername() != null) {
            usernameText.setText(config.getUsername());
        }
        usernameText.setEnabled(!CommunityUtil.isDefaultCommunity(config.getId()));

        passwordLabel = new Label(connectionGroup, SWT.NONE);
        passwordLabel.setText(communityProviderId + " User Password");

        // The field is seeded with the config's fake key, not the stored key. processForm compares
        // the edited text against a fresh getFakeKey() copy, so leaving the field untouched does
        // not count as a password change.
        passwordText = new Text(connectionGroup, SWT.BORDER | SWT.PASSWORD);
        passwordText.setEchoChar('*');
        char[] fakeKey = config.getFakeKey();
        if (fakeKey != null) {
            passwordText.setText(new String(fakeKey));
        }
        passwordText.setEnabled(!CommunityUtil.isDefaultCommunity(config.getId()));
        // The array is handed to CommunityUtil.zeroMemory once its text is in the widget; nothing
        // reads it afterwards.
        CommunityUtil.zeroMemory(fakeKey);

        dirLabel = new Label(connectionGroup, SWT.NONE);
        dirLabel.setText("Directory Service");

        dirCombo = new Combo(connectionGroup, SWT.READ_ONLY);
        // Every registered directory service is listed by name, and the one whose implementation
        // string matches the config's stored service is preselected.
        ServiceDescriptor[] serviceDescsByType = ServiceHub.getServiceDescsByType(DirectoryServiceFactory.SERVICE_TYPE);
        String service = config.getService(DirectoryServiceFactory.SERVICE_TYPE);
        String selectedDirName = null;
        // A null array leaves the combo empty and without data, and the guard in processForm then
        // skips the directory step.
        if (serviceDescsByType != null) {
            for (int i = 0; i < serviceDescsByType.length; i++) {
                String name = serviceDescsByType[i].getName();
                dirCombo.add(name);
                if (service != null) {
                    // compareTo returning 0 is an exact string match; if several descriptors share
                    // the same implementation, the last match wins.
                    if (service.compareTo(serviceDescsByType[i].getImpl()) == 0) {
                        selectedDirName = name;
                    }
                }
            }
            // The descriptor array is stored on the combo so processForm can map the selection
            // index back to a descriptor. Combo item i matches descriptor i because items were
            // added in array order.
            dirCombo.setData(serviceDescsByType);
            // Falls back to the first entry when nothing matched, for example a new config with no
            // stored service. This needs at least one descriptor whenever the array is non-null.
            dirCombo.setText(selectedDirName != null ? selectedDirName : dirCombo.getItem(0));
        }

        idsAreScreenNameslRadioButton = new Button(connectionGroup, SWT.RADIO);
        idsAreScreenNameslRadioButton.setText("IDs are screenames");
        // The button's data holds the partner-id type string it stands for, the same literal
        // processForm writes when this radio is chosen.
        idsAreScreenNameslRadioButton.setData("/searchattr/person/screenname");
        String partnerIdType = config.getPartnerIdType();
        // Screen names are the default: a null type, as in a new config, selects this button. A
        // non-null type other than the two known strings selects neither radio, and processForm
        // would then save the email type.
        boolean screenNameSelected = "/searchattr/person/screenname".equals(partnerIdType) || partnerIdType == null;
        idsAreScreenNameslRadioButton.setSelection(screenNameSelected);

        idsAreEmailRadioButton = new Button(connectionGroup, SWT.RADIO);
        idsAreEmailRadioButton.setText("IDs are email addresses (name@company.com)");
        idsAreEmailRadioButton.setData("/searchattr/person/email");
        boolean emailSelected = "/searchattr/person/email".equals(config.getPartnerIdType());
        idsAreEmailRadioButton.setSelection(emailSelected);

        savePasswordButton = new Button(connectionGroup, SWT.CHECK);
        savePasswordButton.setText("Save Password");
        savePasswordButton.setSelection(config.savePassword());
        // Save Password is greyed out whenever log-on-at-startup is on; the listener below keeps
        // that pairing in step when the user toggles the other box.
        savePasswordButton.setEnabled(!config.loginAtStartup());
        // For the default community the box is cleared and locked, overriding the stored value, so
        // processForm saves false for it.
        if (CommunityUtil.isDefaultCommunity(config.getId())) {
            savePasswordButton.setSelection(false);
            savePasswordButton.setEnabled(false);
        }

        loginAtStartupButton = new Button(connectionGroup, SWT.CHECK);
        loginAtStartupButton.setText("Log On at Startup");
        loginAtStartupButton.setSelection(config.loginAtStartup());
        loginAtStartupButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Turning log-on-at-startup on forces Save Password on and locks it. Turning it
                // off unlocks the box but leaves it checked, so the user has to clear it by hand.
                boolean selection = loginAtStartupButton.getSelection();
                savePasswordButton.setEnabled(!selection);
                if (selection) {
                    savePasswordButton.setSelection(true);
                }
            }
        });
        // The default community always logs on at startup and the user cannot change this; because
        // the button is disabled, its listener never fires.
        if (CommunityUtil.isDefaultCommunity(config.getId())) {
            loginAtStartupButton.setSelection(true);
            loginAtStartupButton.setEnabled(false);
        }

        activeTextLabel = new Label(statusTextsGroup, SWT.NONE);
        activeTextLabel.setText("Active Text");

        activeMsgsCombo = new Combo(statusTextsGroup, SWT.BORDER | SWT.DROP_DOWN);

        editActiveTextAlwaysButton = new Button(statusTextsGroup, SWT.CHECK);
        editActiveTextAlwaysButton.setText("Edit this message every time");

        awayTextLabel = new Label(statusTextsGroup, SWT.NONE);
        awayTextLabel.setText("Away Text");

        awayMsgsCombo = new Combo(statusTextsGroup, SWT.BORDER | SWT.DROP_DOWN);

        editAwayTextAlwaysButton = new Button(statusTextsGroup, SWT.CHECK);
        editAwayTextAlwaysButton.setText("Edit this message every time");

        dndLabel = new Label(statusTextsGroup, SWT.NONE);
        dndLabel.setText("Do Not Disturb Text");

        dndMsgsCombo = new Combo(statusTextsGroup, SWT.BORDER | SWT.DROP_DOWN);

        editDndTextAlwaysButton = new Button(statusTextsGroup, SWT.CHECK);
        editDndTextAlwaysButton.setText("Edit this message every time");

        // Each combo lists the config's stored messages and shows the first as current, so each of
        // the three arrays must hold at least one entry.
        String[] activeMessages = config.getActiveMessages();
        activeMsgsCombo.setItems(activeMessages);
        activeMsgsCombo.setText(activeMessages[0]);

        String[] awayMessages = config.getAwayMessages();
        awayMsgsCombo.setItems(awayMessages);
        awayMsgsCombo.setText(awayMessages[0]);

        String[] dndMessages = config.getDndMessages();
        dndMsgsCombo.setItems(dndMessages);
        dndMsgsCombo.setText(dndMessages[0]);

        editActiveTextAlwaysButton.setSelection(config.alwaysEditActiveText());
        editAwayTextAlwaysButton.setSelection(config.alwaysEditAwayText());
        editDndTextAlwaysButton.setSelection(config.alwaysEditDndText());

        setAwayWhenLockedButton = new Button(autoAwayGroup, SWT.CHECK);
        setAwayWhenLockedButton.setText("Set to Away when workstation locked");
        setAwayWhenLockedButton.setSelection(config.awayWhenLocked());
        setAwayWhenLockedButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Custom auto-away text is offered only while at least one away trigger, lock or
                // timeout, is on; the timeout listener below computes the same condition.
                boolean enabled = autoAwayTimeoutButton.getSelection() || setAwayWhenLockedButton.getSelection();
                useCustomTextForAutoAwayButton.setEnabled(enabled);
            }
        });

        setActiveOnKeyboardButton = new Button(autoAwayGroup, SWT.CHECK);
        setActiveOnKeyboardButton.setText("Automatically set to Active when the keyboard is used");
        setActiveOnKeyboardButton.setSelection(config.isAutoActiveEnabled());
        // Auto-active on keyboard use depends on the timeout trigger, so it starts enabled only
        // when the timeout is on.
        setActiveOnKeyboardButton.setEnabled(config.isAutoAwayTimeoutEnabled());

        autoAwayTimeoutButton = new Button(autoAwayGroup, SWT.CHECK);
        autoAwayTimeoutButton.setText("Automatically set to Away after");
        autoAwayTimeoutButton.setSelection(config.isAutoAwayTimeoutEnabled());
        autoAwayTimeoutButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // Toggling the timeout enables or disables its dependants together: the keyboard
                // option, the minutes combo and, combined with the lock option, the custom-text
                // box.
                setActiveOnKeyboardButton.setEnabled(autoAwayTimeoutButton.getSelection());
                autoAwayTimeoutCombo.setEnabled(autoAwayTimeoutButton.getSelection());

                useCustomTextForAutoAwayButton.setEnabled(autoAwayTimeoutButton.getSelection() || setAwayWhenLockedButton.getSelection());
            }
        });

        autoAwayTimeoutCombo = new Combo(autoAwayGroup, SWT.DROP_DOWN);
        // The stored timeout is set as edit text first and the preset values are added afterwards
        // as choices; for example, a stored 7 shows "7" while the list still offers 1 to 30.
        autoAwayTimeoutCombo.setText(config.getAutoAwayTimeout() + "");
        autoAwayTimeoutCombo.add("1");
        autoAwayTimeoutCombo.add("2");
        autoAwayTimeoutCombo.add("5");
        autoAwayTimeoutCombo.add("10");
        autoAwayTimeoutCombo.add("15");
        autoAwayTimeoutCombo.add("30");
        autoAwayTimeoutCombo.setEnabled(config.isAutoAwayTimeoutEnabled());

        autoAwayTimeoutLabel = new Label(autoAwayGroup, SWT.NONE);
        autoAwayTimeoutLabel.setText("minutes");

        useCustomTextForAutoAwayButton = new Button(autoAwayGroup, SWT.CHECK);
        useCustomTextForAutoAwayButton.setText("Use different message for auto away");
        useCustomTextForAutoAwayButton.setSelection(config.useCustomTextForAutoAway());
        useCustomTextForAutoAwayButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            }
        });

        okButton = new Button(getShell(), SWT.PUSH);
        okButton.setSelection(true);
        okButton.setText("OK");
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // OK runs the whole save path. Cancel below only closes the window, leaving the
                // config as processForm has not touched it.
                performOK();
            }
        });

        cancelButton = new Button(getShell(), SWT.PUSH);
        cancelButton.setText("Cancel");
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                close();
            }
        });
    }

    protected void layoutWidgets() {
        // connectionGroup form data
        FormData connectionGroupData = new FormData();
        // The connection group sits at the top and spans the width with a 5-pixel margin; the
        // status and auto-away groups chain below it.
        connectionGroupData.top = new FormAttachment(0, 5);
        connectionGroupData.left = new FormAttachment(0, 5);
        connectionGroupData.right = new FormAttachment(100, -5);
        connectionGroup.setLayoutData(connectionGroupData);

        // hostLabel group form data
        FormData hostLabelData = new FormData();
        hostLabelData.left = new FormAttachment(0, 5);
        hostLabelData.top = new FormAttachment(0, 5);
        hostLabel.setLayoutData(hostLabelData);

        // usernameLabel Form Data
        FormData usernameLabelData = new FormData();
        // Labels stack down the group's left edge, each 8 pixels under the previous one.
        usernameLabelData.left = new FormAttachment(hostLabel, 0, SWT.LEFT);
        usernameLabelData.top = new FormAttachment(hostLabel, 8);
        usernameLabel.setLayoutData(usernameLabelData);

        // passwordLabel Form data
        FormData passwordLabelData = new FormData();
        passwordLabelData.left = new FormAttachment(usernameLabel, 0, SWT.LEFT);
        passwordLabelData.top = new FormAttachment(usernameLabel, 8);
        passwordLabel.setLayoutData(passwordLabelData);

        // host text data
        FormData hostTextData = new FormData();
        // All three fields start 10 pixels right of the password label and stretch to the group's
        // right edge, so they share one left edge. This relies on that label being at least as
        // wide as the host and user ID labels.
        hostTextData.left = new FormAttachment(passwordLabel, 10);
        // A CENTER top attachment centres the field vertically on its label's row.
        hostTextData.top = new FormAttachment(hostLabel, 0, SWT.CENTER);
        hostTextData.right = new FormAttachment(100, -5);
        hostText.setLayoutData(hostTextData);

        // userNameText data
        FormData usernameTextData = new FormData();
        usernameTextData.left = new FormAttachment(passwordLabel, 10);
        usernameTextData.top = new FormAttachment(usernameLabel, 0, SWT.CENTER);
        usernameTextData.right = new FormAttachment(100, -5);
        usernameText.setLayoutData(usernameTextData);

        // passwordText data
        FormData passwordTextData = new FormData();
        passwordTextData.left = new FormAttachment(passwordLabel, 10);
        passwordTextData.top = new FormAttachment(passwordLabel, 0, SWT.CENTER);
        passwordTextData.right = new FormAttachment(100, -5);
        passwordText.setLayoutData(passwordTextData);

        // dirLabel Form data
        FormData dirLabelData = new FormData();
        dirLabelData.left = new FormAttachment(passwordLabel, 0, SWT.LEFT);
        dirLabelData.top = new FormAttachment(passwordLabel, 15);
        dirLabel.setLayoutData(dirLabelData);

        // dirCombo Form data
        FormData dirComboText = new FormData();
        dirComboText.left = new FormAttachment(passwordLabel, 10);
        dirComboText.top = new FormAttachment(dirLabel, 0, SWT.CENTER);
        dirComboText.right = new FormAttachment(100, 0);
        dirCombo.setLayoutData(dirComboText);

        // idsAreScreenNameslRadioButton Form Data
        FormData idsAreScreenNameAData = new FormData();
        idsAreScreenNameAData.left = new FormAttachment(passwordLabel, 0, SWT.LEFT);
        // The radio pair sits 15 pixels under the directory row, with screen names first and email
        // to its right.
        idsAreScreenNameAData.top = new FormAttachment(dirLabel, 15);
        idsAreScreenNameslRadioButton.setLayoutData(idsAreScreenNameAData);

        // idsAreEmailRadioButton Form Data
        FormData idsAreScreenNameBData = new FormData();
        idsAreScreenNameBData.left = new FormAttachment(idsAreScreenNameslRadioButton, 5);
        idsAreScreenNameBData.top = new FormAttachment(idsAreScreenNameslRadioButton, 0, SWT.CENTER);
        idsAreEmailRadioButton.setLayoutData(idsAreScreenNameBData);

        // savePasswordButton Form Data
        FormData savePasswordAData = new FormData();
        savePasswordAData.left = new FormAttachment(idsAreScreenNameslRadioButton, 0, SWT.LEFT);
        savePasswordAData.top = new FormAttachment(idsAreScreenNameslRadioButton, 5);
        savePasswordButton.setLayoutData(savePasswordAData);

        // loginAtStartupButton Form Data
        FormData savePasswordBData = new FormData();
        // Log-on-at-startup follows Save Password on the same row, 10 pixels to its right.
        savePasswordBData.left = new FormAttachment(savePasswordButton, 10);
        savePasswordBData.top = new FormAttachment(savePasswordButton, 0, SWT.CENTER);
        loginAtStartupButton.setLayoutData(savePasswordBData);

        // activeTextLabel Form data
        FormData activeTextLabelData = new FormData();
        // Inside the status group each label has its combo to the right and its check box below;
        // the next label attaches under that check box.
        activeTextLabelData.top = new FormAttachment(0, 5);
        activeTextLabelData.left = new FormAttachment(0, 5);
        activeTextLabel.setLayoutData(activeTextLabelData);

        // activeMsgsCombo Form data
        FormData activeMsgsComboData = new FormData();
        activeMsgsComboData.top = new FormAttachment(activeTextLabel, 0, SWT.CENTER);
        activeMsgsComboData.left = new FormAttachment(activeTextLabel, 5);
        activeMsgsComboData.right = new FormAttachment(100, -5);
        activeMsgsCombo.setLayoutData(activeMsgsComboData);

        // editActiveTextAlwaysButtonData Form data
        FormData editActiveTextAlwaysButtonData = new FormData();
        editActiveTextAlwaysButtonData.top = new FormAttachment(activeTextLabel, 5);
        editActiveTextAlwaysButtonData.left = new FormAttachment(activeTextLabel, 0, SWT.LEFT);
        editActiveTextAlwaysButton.setLayoutData(editActiveTextAlwaysButtonData);

        // awayTextLabel Form data
        FormData awayTextLabelData = new FormData();
        awayTextLabelData.top = new FormAttachment(editActiveTextAlwaysButton, 10);
        awayTextLabelData.left = new FormAttachment(editActiveTextAlwaysButton, 0, SWT.LEFT);
        awayTextLabel.setLayoutData(awayTextLabelData);

        // awayMsgsCombo Form data
        FormData awayMsgsComboData = new FormData();
        awayMsgsComboData.top = new FormAttachment(awayTextLabel, 0, SWT.CENTER);
        awayMsgsComboData.left = new FormAttachment(awayTextLabel, 5);
        awayMsgsComboData.right = new FormAttachment(100, -5);
        awayMsgsCombo.setLayoutData(awayMsgsComboData);

        // editAwayTextAlwaysButtonData Form data
        FormData editAwayTextAlwaysButtonData = new FormData();
        editAwayTextAlwaysButtonData.top = new FormAttachment(awayTextLabel, 7);
        editAwayTextAlwaysButtonData.left = new FormAttachment(awayTextLabel, 0, SWT.LEFT);
        editAwayTextAlwaysButton.setLayoutData(editAwayTextAlwaysButtonData);

        // dndLabel Form Data
        FormData dndLabelData = new FormData();
        dndLabelData.top = new FormAttachment(editAwayTextAlwaysButton, 10);
        dndLabelData.left = new FormAttachment(editAwayTextAlwaysButton, 0, SWT.LEFT);
        dndLabel.setLayoutData(dndLabelData);

        // dndMsgsComboData Form data
        FormData dndMsgsComboData = new FormData();
        dndMsgsComboData.top = new FormAttachment(dndLabel, 0, SWT.CENTER);
        dndMsgsComboData.left = new FormAttachment(dndLabel, 5);
        dndMsgsComboData.right = new FormAttachment(100, -5);
        dndMsgsCombo.setLayoutData(dndMsgsComboData);

        // editDndTextAlwaysButton Form Data
        FormData editDndTextAlwaysButtonData = new FormData();
        editDndTextAlwaysButtonData.top = new FormAttachment(dndLabel, 5);
        editDndTextAlwaysButtonData.left = new FormAttachment(dndLabel, 0, SWT.LEFT);
        editDndTextAlwaysButtonData.right = new FormAttachment(100, -5);
        editDndTextAlwaysButton.setLayoutData(editDndTextAlwaysButtonData);

        // statusTextsGroup form data
        FormData statusTextsGroupData = new FormData();
        // Groups chain from top to bottom: connection, status texts, then auto away, each 5 pixels
        // under the one above.
        statusTextsGroupData.top = new FormAttachment(connectionGroup, 5);
        statusTextsGroupData.left = new FormAttachment(0, 5);
        statusTextsGroupData.right = new FormAttachment(100, -5);
        statusTextsGroup.setLayoutData(statusTextsGroupData);

        // autoAwayGroup
        FormData autoAwayGroupData = new FormData();
        autoAwayGroupData.top = new FormAttachment(statusTextsGroup, 5);
        autoAwayGroupData.left = new FormAttachment(0, 5);
        autoAwayGroupData.right = new FormAttachment(100, -5);
        // Auto away is the only group also tied at the bottom, to the OK button, so it takes up
        // any extra height when the window is made taller.
        autoAwayGroupData.bottom = new FormAttachment(okButton, -5);
        autoAwayGroup.setLayoutData(autoAwayGroupData);

        // setAwayWhenLockedButton Form Data
        FormData setAwayWhenLockedButtonData = new FormData();
        setAwayWhenLockedButtonData.top = new FormAttachment(0, 5);
        setAwayWhenLockedButtonData.left = new FormAttachment(0, 5);
        setAwayWhenLockedButton.setLayoutData(setAwayWhenLockedButtonData);

        // autoAwayTimeoutButtonData Form Data
        FormData autoAwayTimeoutButtonData = new FormData();
        autoAwayTimeoutButtonData.top = new FormAttachment(setAwayWhenLockedButton, 5);
        autoAwayTimeoutButtonData.left = new FormAttachment(0, 5);
        autoAwayTimeoutButton.setLayoutData(autoAwayTimeoutButtonData);

        // autoAwayTimeoutComboData Form Data
        FormData autoAwayTimeoutComboData = new FormData();
        autoAwayTimeoutComboData.top = new FormAttachment(autoAwayTimeoutButton, 0, SWT.CENTER);
        // The minutes combo gets a fixed width, 50 pixels on Linux and 25 elsewhere, instead of
        // its preferred width.
        if (OSUtils.isLinux()) {
            autoAwayTimeoutComboData.width = 50;
        } else {
            autoAwayTimeoutComboData.width = 25;
        }
        autoAwayTimeoutComboData.left = new FormAttachment(autoAwayTimeoutButton, 5);
        autoAwayTimeoutCombo.setLayoutData(autoAwayTimeoutComboData);

        // autoAwayTimeoutLabel Form Data
        FormData autoAwayTimeoutLabelData = new FormData();
        autoAwayTimeoutLabelData.top = new FormAttachment(autoAwayTimeoutButton, 0, SWT.CENTER);
        autoAwayTimeoutLabelData.left = new FormAttachment(autoAwayTimeoutCombo, 5);
        autoAwayTimeoutLabel.setLayoutData(autoAwayTimeoutLabelData);

        // setActiveOnKeyboardButton Form Data
        FormData setActiveOnKeyboardButtonData = new FormData();
        setActiveOnKeyboardButtonData.top = new FormAttachment(autoAwayTimeoutButton, 5);
        // A 20-pixel left offset indents the keyboard option under the timeout option it depends
        // on.
        setActiveOnKeyboardButtonData.left = new FormAttachment(0, 20);
        setActiveOnKeyboardButton.setLayoutData(setActiveOnKeyboardButtonData);

        // useCustomTextForAutoAwayButton Form Data
        FormData keyboardAutoAwayButtonData = new FormData();
        keyboardAutoAwayButtonData.top = new FormAttachment(setActiveOnKeyboardButton, 5);
        keyboardAutoAwayButtonData.left = new FormAttachment(0, 5);
        useCustomTextForAutoAwayButton.setLayoutData(keyboardAutoAwayButtonData);

        // okButton Form data
        FormData okButtonData = new FormData();
        // OK is placed relative to Cancel, which is pinned to the bottom-right corner, leaving a
        // 10-pixel gap between the two buttons.
        okButtonData.right = new FormAttachment(cancelButton, -10);
        okButtonData.bottom = new FormAttachment(100, -5);
        okButton.setLayoutData(okButtonData);

        // cancelButton Form data
        FormData cancelButtonData = new FormData();
        cancelButtonData.right = new FormAttachment(100, -5);
        cancelButtonData.bottom = new FormAttachment(100, -5);
        cancelButton.setLayoutData(cancelButtonData);
    }

    public boolean isCommunityLogoutRequired() {
        // Returns true only for an existing community whose host, user ID or password changed. For
        // a new config it is always false, even though processForm raises the flag when those
        // fields are first filled in.
        if (isNewConfig == false && logoutRequired == true) {
            return true;
        } else {
            return false;
        }
    }

    protected void performOK() {
        // processForm must run before saveConfig, because it copies the widgets into config and
        // sets dirChanged, which saveConfig reads. The window closes even when saving fails, after
        // the error dialog.
        processForm();
        saveConfig();
        close();
    }

    protected void processForm() {
        String host = hostText.getText().trim();
        // The comparison uses the trimmed text. A null stored host never equals a string, so a new
        // config always counts as changed here.
        if (host.equals(config.getHost()) == false) {
            config.setHost(host);
            logoutRequired = true;
        }

        String username = usernameText.getText().trim();
        if (username.equals(config.getUsername()) == false) {
            config.setUsername(username);
            logoutRequired = true;
        }

        // The trimmed text is compared with a fresh fake-key copy. Unchanged text keeps the stored
        // key; anything else replaces it, including an emptied field, which stores an empty key.
        char[] password = passwordText.getText().trim().toCharArray();
        char[] fakeKey = config.getFakeKey();
        if (Arrays.equals(password, fakeKey) == false) {
            config.setKey(password);
            logoutRequired = true;
        }
        CommunityUtil.zeroMemory(fakeKey);

        // Exactly one partner type is always written: email whenever the screen-name radio is not
        // selected.
        if (idsAreScreenNameslRadioButton.getSelection()) {
            config.setPartnerIdType("/searchattr/person/screenname");
        } else {
            config.setPartnerIdType("/searchattr/person/email");
        }

        config.setSavePassword(savePasswordButton.getSelection());

        // The current text of each message combo, whether typed or picked from the list, is added
        // to the config's matching message list.
        config.addActiveMessage(activeMsgsCombo.getText());
        config.addAwayMessage(awayMsgsCombo.getText());
        config.addDndMessage(dndMsgsCombo.getText());

        config.setAlwaysEditActiveText(editActiveTextAlwaysButton.getSelection());
        config.setAlwaysEditAwayText(editAwayTextAlwaysButton.getSelection());
        config.setAlwaysEditDndText(editDndTextAlwaysButton.getSelection());

        config.setLoginAtStartup(loginAtStartupButton.getSelection());

        config.setAwayWhenLocked(setAwayWhenLockedButton.getSelection());
        config.setAutoActiveEnabled(setActiveOnKeyboardButton.getSelection());

        config.setAutoAwayTimeoutEnabled(autoAwayTimeoutButton.getSelection());
        config.setUseCustomTextForAutoAway(useCustomTextForAutoAwayButton.getSelection());

        // Index lookup into the descriptor array stored on the combo in createWidgets. It is
        // skipped when the combo holds no descriptors or has no selection.
        ServiceDescriptor[] descriptors = (ServiceDescriptor[]) dirCombo.getData();
        int dirIndex = dirCombo.getSelectionIndex();
        if (descriptors != null && dirIndex >= 0 && dirIndex < descriptors.length) {
            ServiceDescriptor descriptor = descriptors[dirIndex];
            String service = config.getService(DirectoryServiceFactory.SERVICE_TYPE);
            // A missing stored service or a different implementation string marks the directory as
            // changed. Reselecting the same entry leaves dirChanged false, though setService still
            // runs.
            if (service == null || service.compareTo(descriptor.getImpl()) != 0) {
                dirChanged = true;
            }
            config.setService(DirectoryServiceFactory.SERVICE_TYPE, descriptor.getImpl());
        }

        // 5 is the fallback for unparsable or negative input: "abc" gives 5, "-3" gives 5, " 10 "
        // gives 10, and "0" is kept as 0.
        int timeout = 5;
        try {
            timeout = Integer.parseInt(autoAwayTimeoutCombo.getText().trim());
        } catch (Exception e) {
        }
        if (timeout < 0) {
            timeout = 5;
        }
        config.setAutoAwayTimeout(timeout);

        // For the default community, when PlatformUtil.isNotes() holds, the login plugin's
        // preference store records "true" only if Save Password is checked and the field has at
        // least one character. Spaces count, because getCharCount is untrimmed; otherwise it
        // records "false", and the preferences are then saved.
        if (PlatformUtil.isNotes() && CommunityUtil.isDefaultCommunity(config.getId())) {
            if (this.savePasswordButton != null && this.savePasswordButton.getSelection()
                    && this.passwordText.getText() != null && this.passwordText.getCharCount() > 0) {
                LoginActivator.getDefault().getPreferenceStore().setValue("lastPasswordIsNotNull", "true");
            } else {
                LoginActivator.getDefault().getPreferenceStore().setValue("lastPasswordIsNotNull", "false");
            }
            LoginActivator.getDefault().savePluginPreferences();
        }

    }

    protected void saveConfig() {
        String action = null;

        try {
            // The community service is looked up on each save; a failed lookup or cast lands in
            // the catch below like any create or update error.
            CommunityServiceInternal service = (CommunityServiceInternal) ServiceHub.getService(
                    CommunityServiceInternal.SERVICE_TYPE);

            if (isNewConfig()) {
                action = "creating";

                // New configs get the provider id stamped on them before creation; updates keep
                // whatever provider id the config already holds.
                config.setProviderId(communityProviderId);
                service.createCommunity(config);
            } else {
                action = "updating";

               CommunityInternal community = service.updateCommunity(config);
               // The directory service is pushed separately, only when processForm saw it change,
               // and to the community object returned by the update.
               if (dirChanged) {
                   service.updateService(community, DirectoryServiceFactory.SERVICE_TYPE, config.getService(DirectoryServiceFactory.SERVICE_TYPE));
               }
            }
        } catch (Exception e) {
            // action names the step that failed, for example "Exception updating configuration.".
            // The error is logged at INFO and shown to the user but not rethrown, so performOK
            // still closes the window.
            String msg = "Exception " + action + " configuration.";

            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, msg, e);
            }

            MessageDialog.openError(getShell(), "Config Error", msg + "\n\rReason: " + e.getMessage());
        }
    }
}
