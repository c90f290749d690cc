package com.ibm.collaboration.realtime.ui.browser;

import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.ui.SAMLLoginHelper;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.rcp.security.auth.SAMLAuthState;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.widgets.Shell;

/**
 * Embedded browser that signs in at the community's identity provider. It opens the configured
 * sign-in address, fills the sign-in form once with the stored (or given) credentials, and reads
 * the SAML token from the form the provider's page posts back to the service. With the session
 * cookies option (TAM) the provider's session cookies are read as well.
 */
public class SAMLBrowser {

	private static final Logger logger = Logger.getLogger(SAMLBrowser.class.getPackage().getName());

	private static final String COOKIE_NAME_PD_ID = "PD-ID"; //$NON-NLS-1$
	private static final String COOKIE_NAME_PD_H_SESSION_ID = "PD-H-SESSION-ID"; //$NON-NLS-1$

	/** Preference: seconds a hidden sign-in may take before it counts as failed. */
	private static final String PREF_CONNECTION_TIME_OUT = "samlConnectionTimeOut"; //$NON-NLS-1$
	private static final int DEFAULT_TIME_OUT = 60;

	/** Marks a stored key as Base64 encoded (see CommunityUtil.addEncryptedFlag). */
	private static final char ENCODED_FLAG = 160;

	/**
	 * Finds an input by id, then by name (both ignoring case), then the first of a type; the same
	 * order as SAMLLoginHelper.searchElement.
	 */
	private static final String JS_FIND = "function samlFind(tag, type) {" //$NON-NLS-1$
			+ " var ins = document.getElementsByTagName('input'); var i;" //$NON-NLS-1$
			+ " if (tag) { tag = tag.toLowerCase(); for (i = 0; i < ins.length; i++) {" //$NON-NLS-1$
			+ "  if ((ins[i].id || '').toLowerCase() == tag || (ins[i].name || '').toLowerCase() == tag) return ins[i]; } }" //$NON-NLS-1$
			+ " for (i = 0; i < ins.length; i++) { if ((ins[i].type || '').toLowerCase() == type) return ins[i]; }" //$NON-NLS-1$
			+ " return null; }"; //$NON-NLS-1$

	private static final String JS_TOKEN = "var ins = document.getElementsByTagName('input');" //$NON-NLS-1$
			+ " for (var i = 0; i < ins.length; i++) {" //$NON-NLS-1$
			+ "  if ((ins[i].name || '').toLowerCase() == 'samlresponse') return ins[i].value; }" //$NON-NLS-1$
			+ " return null;"; //$NON-NLS-1$

	private static final String JS_HAS_LOGIN_FORM = JS_FIND + " return samlFind(null, 'password') != null;"; //$NON-NLS-1$

	private static final String JS_SILENT = "window.alert = function() {}; window.confirm = function() { return true; };"; //$NON-NLS-1$

	private final Shell shell;
	private final CommunityConfig config;
	private final boolean useTAM;

	private Browser browser;
	private String username;
	private char[] password;
	private char[] tempKey;
	private boolean silentMode;
	private boolean showBrowser;
	private boolean formFilled;
	private long deadline;

	private String samlToken;
	private String pdId;
	private String pdSessionId;
	private SAMLAuthState authState = SAMLAuthState.STATE_LoginStarted;

	public SAMLBrowser(Shell shell, CommunityConfig config, boolean useTAM) {
		this.shell = shell;
		this.config = config;
		this.useTAM = useTAM;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** The stored key of the community's credential. */
	public void setPassword(char[] password) {
		this.password = password;
	}

	/** A key for this sign-in only; it goes before the stored one. */
	public void setTempKeyValue(char[] tempKey) {
		this.tempKey = tempKey;
	}

	/** In silent mode the pages' alert and confirm boxes are not shown. */
	public void setSilentMode(boolean silentMode) {
		this.silentMode = silentMode;
		if (silentMode && browser != null && !browser.isDisposed()) {
			browser.execute(JS_SILENT);
		}
	}

	/** A hidden browser works without the user: it fails when it needs the user's input. */
	public void setShowBrowser(boolean showBrowser) {
		this.showBrowser = showBrowser;
		int timeOut = UiPlugin.getDefault() != null ? UiPlugin.getDefault().getPrefAsInt(PREF_CONNECTION_TIME_OUT) : 0;
		deadline = System.currentTimeMillis() + 1000L * (timeOut > 0 ? timeOut : DEFAULT_TIME_OUT);
	}

	/**
	 * Creates the browser in the shell and opens the sign-in address: the community's
	 * authentication server, or with session cookies and no such address, the token request of
	 * the community's data center. Without an address or a browser engine the sign-in fails.
	 */
	public void createWebBrowser(Object layoutData) {
		String url = config.getAuthServerUrl();
		if ((url == null || url.length() == 0) && useTAM) {
			url = SAMLLoginHelper.buildRequestSamlUrl(config);
		}
		if (url == null || url.length() == 0) {
			logger.warning("No sign-in address is configured for " + config.getHost()); //$NON-NLS-1$
			authState = SAMLAuthState.STATE_LoginFailed;
			return;
		}
		try {
			browser = new Browser(shell, SWT.NONE);
		} catch (SWTError e) {
			logger.log(Level.WARNING, "No browser engine for the sign-in page", e); //$NON-NLS-1$
			authState = SAMLAuthState.STATE_LoginFailed;
			return;
		}
		browser.setLayoutData(layoutData);
		browser.addProgressListener(new ProgressAdapter() {
			public void completed(ProgressEvent event) {
				pageLoaded();
			}
		});
		browser.addLocationListener(new LocationAdapter() {
			public void changing(LocationEvent event) {
				// The page leaves: a form posting the token back is read before it goes, and the
				// token is kept here instead of being posted on.
				if (!isDone()) {
					readToken();
				}
				if (authState == SAMLAuthState.STATE_TokenReceived) {
					event.doit = false;
				}
			}
		});
		browser.setUrl(url);
	}

	private void pageLoaded() {
		if (browser == null || browser.isDisposed() || isDone()) {
			return;
		}
		if (silentMode) {
			browser.execute(JS_SILENT);
		}
		if (readToken()) {
			return;
		}
		if (!Boolean.TRUE.equals(evaluate(JS_HAS_LOGIN_FORM))) {
			return;
		}
		if (formFilled) {
			// The sign-in form came back: the credentials were refused. A shown browser lets
			// the user type them in.
			if (!showBrowser) {
				authState = SAMLAuthState.STATE_LoginFailed;
			}
			return;
		}
		char[] key = getKey();
		if (username != null && username.length() > 0 && key != null) {
			formFilled = true;
			String script = JS_FIND
					+ " var u = samlFind(" + jsString(config.getSamlUserNameTag()) + ", 'text');" //$NON-NLS-1$ //$NON-NLS-2$
					+ " var p = samlFind(" + jsString(config.getSamlPasswordTag()) + ", 'password');" //$NON-NLS-1$ //$NON-NLS-2$
					+ " if (u) u.value = " + jsString(username) + ";" //$NON-NLS-1$ //$NON-NLS-2$
					+ " p.value = " + jsString(new String(key)) + ";" //$NON-NLS-1$ //$NON-NLS-2$
					+ " var s = samlFind(" + jsString(config.getSamlSubmitTag()) + ", 'submit');" //$NON-NLS-1$ //$NON-NLS-2$
					+ " if (s) s.click(); else if (p.form) p.form.submit();"; //$NON-NLS-1$
			Arrays.fill(key, '\0');
			authState = SAMLAuthState.STATE_LoginSubmitted;
			browser.execute(script);
		} else if (!showBrowser) {
			authState = SAMLAuthState.STATE_LoginFailed;
		}
	}

	/**
	 * Reads the SAMLResponse field of the page and, with session cookies, the provider's cookies.
	 * 
	 * @return true when the sign-in is done
	 */
	private boolean readToken() {
		Object token = evaluate(JS_TOKEN);
		if (token instanceof String && ((String) token).length() > 0) {
			samlToken = (String) token;
		}
		String url = browser.getUrl();
		if (url != null && url.length() > 0) {
			String id = Browser.getCookie(COOKIE_NAME_PD_ID, url);
			String session = Browser.getCookie(COOKIE_NAME_PD_H_SESSION_ID, url);
			if (id != null) {
				pdId = id;
			}
			if (session != null) {
				pdSessionId = session;
			}
		}
		if (samlToken != null || (useTAM && pdId != null && pdSessionId != null)) {
			authState = SAMLAuthState.STATE_TokenReceived;
			return true;
		}
		return false;
	}

	private Object evaluate(String script) {
		try {
			return browser.evaluate(script);
		} catch (SWTError | RuntimeException e) {
			logger.log(Level.FINE, "Script failed on the sign-in page", e); //$NON-NLS-1$
			return null;
		}
	}

	/** The key for this sign-in, decoded when it carries the encoded flag. */
	private char[] getKey() {
		char[] key = tempKey != null && tempKey.length > 0 ? tempKey : password;
		if (key == null || key.length == 0) {
			return null;
		}
		if (key[key.length - 1] == ENCODED_FLAG) {
			return SAMLLoginHelper.de(SAMLLoginHelper.removeEncryptedFlag(key));
		}
		return key.clone();
	}

	private static String jsString(String value) {
		if (value == null || value.length() == 0) {
			return "null"; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder("'"); //$NON-NLS-1$
		for (char c : value.toCharArray()) {
			if (c == '\'' || c == '\\' || c == '"' || c == '<' || c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
			} else {
				sb.append(c);
			}
		}
		return sb.append('\'').toString();
	}

	private boolean isDone() {
		return authState == SAMLAuthState.STATE_TokenReceived || authState == SAMLAuthState.STATE_LoginCancelled
				|| authState == SAMLAuthState.STATE_LoginFailed;
	}

	/**
	 * True while the sign-in goes on. A closed shell ends it: as the user's cancel when the shell
	 * is the sign-in window of its own, as a failure otherwise. A hidden sign-in fails when it
	 * takes longer than the connection time-out.
	 */
	public boolean isRunning(boolean ownShell) {
		if (isDone()) {
			return false;
		}
		if (shell.isDisposed() || browser == null || browser.isDisposed()) {
			authState = ownShell ? SAMLAuthState.STATE_LoginCancelled : SAMLAuthState.STATE_LoginFailed;
			return false;
		}
		if (!showBrowser && deadline > 0 && System.currentTimeMillis() > deadline) {
			authState = SAMLAuthState.STATE_LoginFailed;
			return false;
		}
		return true;
	}

	public String getSAMLToken() {
		return samlToken;
	}

	public String getPdId() {
		return pdId;
	}

	public String getPdSesionId() {
		return pdSessionId;
	}

	public SAMLAuthState getAuthState() {
		return authState;
	}

	/** Disposes the browser and forgets the keys. */
	public void cleanup() {
		if (browser != null && !browser.isDisposed()) {
			browser.dispose();
		}
		browser = null;
		if (tempKey != null) {
			Arrays.fill(tempKey, '\0');
		}
		password = null;
		tempKey = null;
	}
}
