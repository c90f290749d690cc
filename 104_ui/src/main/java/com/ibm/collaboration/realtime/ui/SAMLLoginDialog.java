package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.config.SAMLCommunityConfig;
import com.ibm.collaboration.realtime.ui.strings.Messages;

import java.util.Arrays;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Single sign-on to a SAML community. With the browser login type the identity provider's own
 * sign-in page is shown in a window of its own; with the form type this dialog asks for the user
 * name and password and fills them into the provider's page in a hidden browser. Either way the
 * dialog ends with OK once the provider handed back a token.
 */
public class SAMLLoginDialog extends Dialog {

	private final CommunityConfig config;
	private final boolean useBrowser;

	private Text userText;
	private Text passwordText;
	private Label errorLabel;

	private String samlToken;
	private String userName;

	/** A community from the SAML list; its login type picks the browser or the form. */
	public SAMLLoginDialog(Shell parentShell, SAMLCommunityConfig samlConfig) {
		this(parentShell, toCommunityConfig(samlConfig),
				SAMLCommunityConfig.SAML_LOGIN_TYPE_BROWSER.equalsIgnoreCase(samlConfig.getLoginType()));
	}

	/**
	 * @param useBrowser true to show the provider's page, false to ask for the credentials here
	 */
	public SAMLLoginDialog(Shell parentShell, CommunityConfig config, boolean useBrowser) {
		super(parentShell);
		this.config = config;
		this.useBrowser = useBrowser;
	}

	private static CommunityConfig toCommunityConfig(SAMLCommunityConfig samlConfig) {
		CommunityConfig config = new CommunityConfig();
		config.setHost(samlConfig.getHost());
		config.setAuthServerUrl(samlConfig.getIdentityProviderUrl());
		config.setSamlLoginType(samlConfig.getLoginType());
		config.setSamlUserNameTag(samlConfig.getUserNameTag());
		config.setSamlPasswordTag(samlConfig.getPasswordTag());
		config.setSamlSubmitTag(samlConfig.getSubmitTag());
		return config;
	}

	@Override
	public int open() {
		if (!useBrowser) {
			return super.open();
		}
		samlToken = SAMLLoginHelper.getSAMLToken(getParentShell(), config, true, true, null);
		if (samlToken == null || samlToken.length() == 0) {
			setReturnCode(CANCEL);
		} else {
			userName = SAMLTokenHelper.getUsernameFromToken(samlToken);
			setReturnCode(OK);
		}
		return getReturnCode();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS.bind(Messages.samlLoginDialog_title, config.getHost()));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		new Label(area, SWT.NONE).setText(Messages.samlLoginDialog_userName);
		userText = new Text(area, SWT.BORDER);
		userText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (config.getUsername() != null) {
			userText.setText(config.getUsername());
		}
		new Label(area, SWT.NONE).setText(Messages.samlLoginDialog_password);
		passwordText = new Text(area, SWT.BORDER | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		errorLabel = new Label(area, SWT.WRAP);
		GridData errorData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		errorData.widthHint = 300;
		errorLabel.setLayoutData(errorData);
		return area;
	}

	/**
	 * Signs in with the typed credentials; on failure the dialog stays open and says why.
	 */
	@Override
	protected void okPressed() {
		String user = userText.getText().trim();
		char[] key = passwordText.getTextChars();
		if (user.length() == 0 || key.length == 0) {
			errorLabel.setText(Messages.samlLoginDialog_missing);
			return;
		}
		config.setUsername(user);
		Shell work = new Shell(getShell());
		try {
			samlToken = SAMLLoginHelper.getSAMLToken(work, config, false, false, key);
		} finally {
			work.dispose();
			Arrays.fill(key, '\0');
		}
		if (samlToken == null || samlToken.length() == 0) {
			errorLabel.setText(Messages.loginErrorMsg_2);
			return;
		}
		userName = user;
		super.okPressed();
	}

	public String getSAMLToken() {
		return samlToken;
	}

	public String getUserName() {
		return userName;
	}
}
