/*
 * Declares the login user-interface strings, such as labels, tooltips, status names, menu items
 * and error prompts, as public static String fields. Nothing in this class assigns them. The
 * static initializer passes the bundle base name and this class to the initializeMessages method
 * inherited through RtcMessages, which fills them when the class is first initialized.
 */
package com.ibm.collaboration.realtime.login.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

public class Messages extends RtcMessages {
  /**
   * Base name of the bundle holding these texts; it differs from the log-message bundle in the
   * same package, so user-visible strings and log strings live in separate properties files.
   */
  private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.login.strings.messages"; //$NON-NLS-1$

  public static String doNotShowAgain;

  public static String netConnLostMsg;

  public static String netConnLstTitle;

  public static String useOsPassword;
  
  public static String serverLabel;
  
  public static String serverToolTip;
  
  public static String usernameLabel;
  
  public static String passwordLabel;
  
  public static String loginStatusLabel;
  
  public static String statusMessageLabel;
  
  public static String save_password;
  
  public static String login_at_startup;

	public static String login_to_sametime;

	public static String loginTo;

	public static String login;

	/**
	 * resetUser also exists in LogMessages, but the two are separate fields in separate bundles,
	 * so editing one text leaves the other unchanged.
	 */
	public static String resetUser;

	public static String failedToUnlockCredStore;

	public static String resetUserWarning;
	
	public static String connectivity;

	public static String enter_credentials_for;

	public static String available;

	public static String away;

	public static String in_a_meeting;

	public static String dnd;

	public static String loginFailedUnkownReason;

	public static String userIsLoggedOut;

	public static String loginFailed;

	public static String noConnectionTryAgain;

	public static String noPassword;

	public static String noToken;

	public static String auto_login;

	public static String enterUsernameAndPassword;

	public static String enterUsername;

	public static String enterPassword;

	public static String workOnline;

	public static String workOffline;

	public static String sametime;

	public static String reasonLabel;

	public static String iAmAvailableMenuItem;

	public static String iAmAwayMenuItem;
	
	public static String dndMenuItem;

	public static String inMtgMenuItem;
	
	public static String loginMenuItem;

	public static String allMenuItem;

	public static String reconnectMenuItem;

	public static String logOutMenuItem;
	
	public static String cancelLogin;

	public static String aboutTokenBasedSSO;
	
	public static String useTokenSSO;

	public static String authServerUrl;

	public static String authType;

	public static String authDesc;
	
	public static String genericLoginFailed;
	
	public static String bannerMsg;

	public static String saml_select_community;

	public static String saml_community_tip;

	public static String saml_community;

	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
