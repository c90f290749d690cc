package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.accountstore.internal.CommunityAdapter;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.credentialstore.ICommunityCredential;
import com.ibm.collaboration.realtime.ui.browser.SAMLBrowser;
import com.ibm.collaboration.realtime.ui.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.Tested;
import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.AccountsManager;
import com.ibm.rcp.accounts.AccountsManagerFactory;
import com.ibm.rcp.security.auth.SAMLAuthState;

import java.lang.reflect.Constructor;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLInputElement;

/**
 * Static helpers that get SAML and LTPA tokens, either through a SAMLBrowser shell or through
 * direct HTTP exchanges. The class also checks service certificates and looks up HTML input
 * elements in DOM node lists.
 */
public class SAMLLoginHelper {

	private static final Logger logger = Logger.getLogger(SAMLLoginHelper.class.getPackage().getName());
	private static final String CLAZZ_NAME = SAMLLoginHelper.class.getName();
	
	public static final String COOKIE_NAME_PD_H_SESSION_ID = "PD-H-SESSION-ID";
	public static final String COOKIE_NAME_PD_ID = "PD-ID";
	private static final String COOKIE_NAME_LTPA_TOKEN2 = "LtpaToken2";
	
	private static final String SAML_TOKEN_REQUEST_URI = "/sps/idp/saml11/login";
	private static final String SAML_TOKEN_POST_URI = "/sps/sp/saml11/login";
	private static final String QUERY_NAME_TARGET = "TARGET";
	
	/**
	 * This value is in seconds. getConnectionTimeOut multiplies it by 1000.
	 */
	private static final int DEFAULT_CONNECTION_TIME_OUT = 60; 
	
	private static final String PREF_CONNECTION_TIME_OUT = "samlConnectionTimeOut";
	
	private static final String PREF_REQUEST_SAML_FROM_BSS_TFIM = "requestSamlFromBssTfim";
	private static final String PREF_REQUEST_SAML_VIA_BROWSER = "requestSamlViaBrowser";
	

	/**
	 * All MATCH_ strings must stay lower-case. indexOfWithException lower-cases only the searched
	 * text, so matching is case-insensitive only for lower-case patterns.
	 */
	private static final String MATCH_START_FORM = "<form";
	private static final String MATCH_END_FORM = "</form>";
	private static final String MATCH_ACTION_ATTR = "action=\"";
	private static final String MATCH_QUOTE = "\"";
	private static final String MATCH_SINGLE_QUOTE = "'";
	private static final String MATCH_START_INPUT = "<input";
	private static final String MATCH_NAME_ATTR = "name=\"";
	private static final String MATCH_VALUE_ATTR = "value=\"";
	
	public static final String SAMLRESPONSE = "SAMLResponse";
	private static final String RELAYSTATE = "RelayState";
	
	// Get preferences
	/** Size of the Browser used to display the SAML page at login **/
	private static final String PREF_SAML_BROWSER_WIDTH = "saml.browser.width";
	private static final String PREF_SAML_BROWSER_HEIGHT = "saml.browser.height";
	private static final String PREF_SAML_BROWSER_SILENT_MODE = "saml.browser.silent.mode";
	
	/** Proxy settings **/
	private static final String RCP_NET_HTTP_PLUGIN_ID = "com.ibm.rcp.net.http";
	private static final String PREF_HTTP_PROXY_HOST = "http.ProxyHost";
	private static final String PREF_HTTP_PROXY_PORT = "http.ProxyPort";
	private static final String PREF_HTTP_PROXY_ENABLED = "http.manualProxyEnabled";
	private static final String PROXY_ACCOUNT_NAME = "PROXY.ACCOUNT";
	
	private static final String DATA_CENTER_DOMAIN_KEY = "data.center.domain";
	
	private static final String SERVICE_SSL_CHECK = "SSL_CERTIFICATES_CHECK_FOR_SERVICE";

	private static final String SMART_CLOUD_APPS_URL_PREFIX = "https://apps";
	private static final String SMART_CLOUD_APPS_PREFIX = "apps";
	
	public static String getSAMLToken(Shell pShell, CommunityConfig pConfig, boolean pCreateShell, boolean pForceShow, char[] tempKey){
		// When pCreateShell is false, the caller's own shell is resized, centred and given a new
		// layout.
		Shell shell = pShell;
		if(pCreateShell){
			shell = new Shell(pShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
			shell.setText(Platform.getProduct().getName());
			shell.setImage(ImageCache.getImage("images/ST_Logo_32x32.png"));
		}
		shell.setSize(UiPlugin.getDefault().getPrefAsInt(PREF_SAML_BROWSER_WIDTH), UiPlugin.getDefault().getPrefAsInt(PREF_SAML_BROWSER_HEIGHT));
		// Move to the center of the screen
		Rectangle screenBounds = shell.getDisplay().getPrimaryMonitor().getBounds();
		Rectangle shellBounds = shell.getBounds();
		// Centres on the primary monitor. For a 1920-pixel-wide screen at x 0 and an 800-pixel
		// shell, x = (1920 - 800) / 2 = 560.
		shell.setLocation(screenBounds.x + (screenBounds.width - shellBounds.width) / 2,
				screenBounds.y + (screenBounds.height - shellBounds.height) / 2);
		GridLayout layout = new GridLayout(2,false);
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		shell.setLayout(layout);

        String samlToken  = null;
        SAMLBrowser samlBrowser = null;
    	
        boolean bUseTAM =  UiPlugin.getDefault().getPrefAsBoolean(PREF_REQUEST_SAML_FROM_BSS_TFIM) && CommunityUtil.isSmartCloud(pConfig);
		
        samlBrowser = new SAMLBrowser(shell, pConfig, bUseTAM);
        try {
        	// Username
        	String username  = null;
        	boolean bCredsAvailable = false;
        	// A password is handed to the browser only when the credential store is unlocked and
        	// holds a credential for this community. Otherwise only the configured username is
        	// set, and bCredsAvailable stays false.
        	if (CredentialStoreUtil.isCredentialStoreUnlocked()) {
        		ICommunityCredential cred = CredentialStoreUtil.getCredentialStoreMgr().getCommunityCredential(pConfig.getId());
            	if (cred != null) {
            		username = cred.getUsername();
            		samlBrowser.setUsername(username);
            		samlBrowser.setPassword(cred.getKey());
            		bCredsAvailable = true;
            	}
            	else {
            		 logger.logp(Level.FINE, CLAZZ_NAME, "openSAMLBrowser", "Can't find user's credentials.");
		             username = pConfig.getUsername();
		             samlBrowser.setUsername(username);
            	}
        	}
        	else {
        		username = pConfig.getUsername();
            	samlBrowser.setUsername(username);
        	}
        	
            samlBrowser.setTempKeyValue(tempKey);
            // Create the web browser with a layout
            samlBrowser.createWebBrowser( new GridData( GridData.FILL, GridData.FILL, true, true, 2, 3 ) );

            //Parent layout
            shell.layout();

			// The shell is shown when forced, or when this method owns the shell and either
			// auto-login is off or no stored credentials were found. Otherwise the browser works
			// hidden.
			if(pForceShow || (pCreateShell && (!pConfig.getSamlAutoLogin() || !bCredsAvailable))){ //display the Shell the user must logon
				shell.open();
				samlBrowser.setSilentMode(UiPlugin.getDefault().getPrefAsBoolean(PREF_SAML_BROWSER_SILENT_MODE));
				samlBrowser.setShowBrowser(true);
			} else {
				samlBrowser.setShowBrowser(false);
			}
            // Wait until we got the token
			while(samlBrowser.isRunning(pCreateShell))
			{
                try {
                    if ( !Display.getDefault().readAndDispatch() ){
                        Display.getDefault().sleep();
                    }
                } catch( Exception e ){
                	if(logger.isLoggable(Level.FINE)){
                    	logger.log(Level.FINE, "exception during SAML Browser running: " + e.getMessage(), e);
					}
                }
            }
 
            samlToken = samlBrowser.getSAMLToken();
            // The PD cookies are copied to the config whatever the token outcome. Later calls to
            // getSAMLToken(CommunityConfig, String) can then see them through isCookieSet.
            pConfig.setCookiePdId(samlBrowser.getPdId());
            pConfig.setCookiePdSessionId(samlBrowser.getPdSesionId());
            // && binds before ||, so this reads (token non-empty) || bUseTAM. With bUseTAM the
            // token is returned as is, even when null, and no error dialog is shown.
            if(samlToken != null && !samlToken.isEmpty() || bUseTAM){ //When using TAM, call isRunning before getSAMLToken. May need some time.
            	return samlToken;
            } else if (samlBrowser.getAuthState() == SAMLAuthState.STATE_LoginCancelled) {
            	return samlToken;       
            } else {
            	 logger.logp(Level.SEVERE, CLAZZ_NAME, "openSAMLBrowser", "Get SAML token failed.");
	           
	            // The error dialog is shown only when this method created the shell.
	            if (pCreateShell) {
	                MessageDialog.openError( shell, Platform.getProduct().getName(), Messages.loginErrorMsg_2 );
	            }
	            return samlToken;
            }
            
        } catch( Exception e ){
        	logger.logp(Level.SEVERE, CLAZZ_NAME, "openSAMLBrowser", "SAML Browser creates failed.", e);            
            return null;
        } finally {
        	// Runs on every return path, including the catch.
        	samlBrowser.cleanup();
        }
	}
	
	/**
	 * Get the SAML token (the SAMLResponse value) for a target service.
	 * 
	 * @param pConfig - the community configuration
	 * @param targetUri - the target service
	 * @return The SAML token, or null if it could not be retrieved
	 */
	public static String getSAMLToken( CommunityConfig pConfig, String targetUri){
		String samlToken = null;
        try {
        	// This method makes blocking HTTP calls, so on the display thread it returns null at
        	// once.
        	if(SwtUtils.isCurrentThreadDisplayThread()){
        		logger.warning("Can't retrieve SAML token in main UI thread!");
        		return null;
        	} 
        	
			// The managed-account exchange runs only while the PD cookies are unknown. Once both
			// are present, the method goes straight to the REST request below.
			if (!isCookieSet(pConfig) && CommunityUtil.isScnManagedCommunity(pConfig)) {
				logger.fine("Get SAML token from Managed Account.");
				String token = CommunityAdapter.getSAMLTokenFromAccount(pConfig);
				if (token != null) {
					NameValuePair param1 = new NameValuePair(RELAYSTATE, "");
					NameValuePair param2 = new NameValuePair(SAMLRESPONSE, token);
					NameValuePair param3 = new NameValuePair(QUERY_NAME_TARGET, targetUri);
					NameValuePair[] data = {param1, param2, param3};
					// Post SAML response to /sps/sp/saml11/login
					String samlUrl = getSmartCloudAppsUrl(pConfig) + SAML_TOKEN_POST_URI;
					SAMLPostData samlPostData = postSamlData(samlUrl, data, pConfig);
					// Each pass posts the form returned by the previous post. The loop ends once
					// both PD cookies are set, because postSamlData then returns null.
					while (!isCookieSet(pConfig) && samlPostData != null) {
						String samlPostUrl = samlPostData.getHost() + samlPostData.getActionUri();
						NameValuePair[] params = samlPostData.getParams().toArray(
								new NameValuePair[samlPostData.getParams().size()]);
						String dataCenterDomain = samlPostData.getHost().substring(samlPostData.getHost().indexOf("."));
						pConfig.setData(DATA_CENTER_DOMAIN_KEY, dataCenterDomain);
						samlPostData = postSamlData(samlPostUrl, params, pConfig);
					}
				} else {
					logger.warning("Failed to get SAML token Managed Account.");
				}
			}
			if (isCookieSet(pConfig)) {
				logger.fine("Get SAML token via TFIM REST API.");
				String samlResponseContent = retrieveSAMLToken(pConfig, targetUri);
				if (samlResponseContent != null) {
					// An unparseable body throws SAMLParseException, which is caught below, so the
					// method returns null.
					SAMLPostData samlPostData = parseSAMLPostData(samlResponseContent);
					List<NameValuePair> params = samlPostData.getParams();
					for (NameValuePair nvp : params) {
						// The name match is case-insensitive, and the first SAMLResponse input
						// wins.
						if (nvp.getName().equalsIgnoreCase("SAMLResponse")) {
							samlToken = nvp.getValue();
							break;
						}
					}
				}
			} else {
				logger.warning("Failed to get SAML token because no Cookie is set.");
			}
        } catch(Exception e){
        	logger.log(Level.WARNING, "Failed to get SAML token for Service: " + targetUri, e);
        	return null;
        }
        return samlToken;
	}
	
	private static boolean isCookieSet(CommunityConfig pConfig) {
		if(pConfig != null && pConfig.getCookiePdId() != null && pConfig.getCookiePdId().length() > 0
				&& pConfig.getCookiePdSessionId() != null && pConfig.getCookiePdSessionId().length() > 0){
			return true;
		}
		return false;
	}
	
	private static SAMLPostData postSamlData(String samlUrl, NameValuePair[] params,
			CommunityConfig pConfig) throws Exception {
		// No host is set on this client, so samlUrl must be absolute.
		HttpClient client = createHttpClient(null);
		PostMethod method = new PostMethod(samlUrl);
		method.setRequestBody(params);
		int status = client.executeMethod(method);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Response code for post data to " + method.getURI() + ": " + status);
		}
		
		// Every cookie in the client state is checked, and a later cookie of the same name
		// overwrites an earlier value.
		Cookie[] cookies = client.getState().getCookies();
		for (int i = 0; i < cookies.length; i++) {
			Cookie cookie = cookies[i];
			String name = cookie.getName();
			String value = cookie.getValue();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Get Cookie {" + name + "}");
			}
			if (name != null && name.equals(COOKIE_NAME_PD_H_SESSION_ID)) {
				pConfig.setCookiePdSessionId(value);
			}
			if (name != null && name.equals(COOKIE_NAME_PD_ID)) {
				pConfig.setCookiePdId(value);
			}
		}
		SAMLPostData result = null;
		// The body is parsed only while a PD cookie is still missing. A body without a parsable
		// form throws to the caller.
		if (!isCookieSet(pConfig)) {
			String samlResponseContent = method.getResponseBodyAsString();
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Parse SAML Post Data from response: " + samlResponseContent);
			}
			result = parseSAMLPostData(samlResponseContent);
		}
		method.releaseConnection();
		return result;
	}
	
	/**
	 * Send a HTTP request to retrieve the SAML Post Data(URL, parameters) from TFIM.
	 * 
	 * @param pConfig
	 * @param targetUri
	 * @return the response body, or null if the status is not OK
	 * @throws Exception
	 */
	@Tested
	private static String retrieveSAMLToken(CommunityConfig pConfig, String targetUri) throws Exception {
		String host = getSmartCloudAppsUrl(pConfig);
		HttpClient client = createHttpClient(host);
		
		String dataCenterDomain = getSmartCloudDataCenterDomain(pConfig);
		// Cookies are scoped to "apps" plus the data center domain, for example
		// "apps.example.com", with path "/", no expiry and not secure-only. When no domain is
		// known, the domain is "".
		String domain = dataCenterDomain != null ? SMART_CLOUD_APPS_PREFIX + dataCenterDomain : "";
		Cookie tempCookie = new Cookie(domain, COOKIE_NAME_PD_H_SESSION_ID, pConfig.getCookiePdSessionId(), "/", -1, false);
		tempCookie.setDomainAttributeSpecified(true);
		tempCookie.setPathAttributeSpecified(true);
		client.getState().addCookie(tempCookie);
		tempCookie = new Cookie(domain, COOKIE_NAME_PD_ID, pConfig.getCookiePdId(), "/", -1, false);
		tempCookie.setDomainAttributeSpecified(true);
		tempCookie.setPathAttributeSpecified(true);
		client.getState().addCookie(tempCookie);
		
		// This is a relative path, and the host comes from the HostConfiguration set in
		// createHttpClient.
		GetMethod method = new GetMethod(SAML_TOKEN_REQUEST_URI);
		NameValuePair param1 = new NameValuePair(QUERY_NAME_TARGET, targetUri);
		NameValuePair[] data = {param1};
		method.setQueryString(data);
		int status = client.executeMethod(method);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Http Status: " + status);
		}
		
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Response Body String: \r\n" + method.getResponseBodyAsString());
		}
		
		// Only status 200 yields a body. Any other status gives null.
		try {
			if (status == HttpStatus.SC_OK) {
				return method.getResponseBodyAsString();
			}
			return null;
		} finally {
			method.releaseConnection();
		}
	}
	
	/**
	 * Get an LTPA token for a Service.
	 * @param pConfig the community configuration
	 * @param targetUri the target service
	 * @return the LTPA token, or null if none was returned
	 */
	@Tested
	public static String getServiceToken(CommunityConfig pConfig, String targetUri) { 
		Cookie[] cookies;
		String result = null;
		try {
	        	
	        String samlResponseContent = retrieveSAMLToken(pConfig,targetUri);
			
	        if (samlResponseContent != null) {	        	
	        	SAMLPostData samlPostData = parseSAMLPostData(samlResponseContent);
	
	        	// Post SAML response
	        	HttpClient client = createHttpClient(samlPostData.getHost());
	        	PostMethod postMethod = new PostMethod(samlPostData.getActionUri());
	        	try {
	    		// Redirects are not followed, so the cookies read below come from this one POST
	    		// response on a fresh client.
	    		postMethod.setFollowRedirects(false);
	    		for (NameValuePair param : samlPostData.getParams()) {
	    			postMethod.addParameter(param);
	    		}
	    		int status = client.executeMethod(postMethod);
	    		if (logger.isLoggable(Level.FINE)) {
	    			logger.fine("Post data to: " + samlPostData.getPostActionUrl() + ", Http Status: " + status);
	    		}
	    		
	    		if (logger.isLoggable(Level.FINER)) {
	    			logger.finer("Response Body String: \r\n" + postMethod.getResponseBodyAsString());
	    		}
	    		
	    		// Look for the LTPA token in the cookies returned to the HTTP Client
	    		cookies = client.getState().getCookies();
	    		if (cookies != null) {	
	    			for (Cookie c : cookies) {
	    				if (logger.isLoggable(Level.FINER)) {
	    					logger.finer("Got Cookie: " + c.getName());
	    				}
	    				// The first LtpaToken2 cookie wins. If none is present, the result stays
	    				// null.
	    				if (COOKIE_NAME_LTPA_TOKEN2.equals(c.getName())) {
	    					if (logger.isLoggable(Level.FINE)) {
	    						logger.fine("Got LTPA Token from Cookie");
	    					}
	    					result = c.getValue();
	    					break;
	    				}
	    			}
	    		}   			
	        	} finally {
	        		postMethod.releaseConnection();
	        	}
	        }
			return result;			
		}catch(Exception e){
        	logger.log(Level.WARNING, "Failed to get SAML token for Service: " + targetUri, e);
        	result = null;
        }
		
        return result;
	}

	@Tested
	private static HttpClient createHttpClient(String host) throws URIException, NullPointerException {
		HostConfiguration hostConfig = new HostConfiguration();
		// With no host, requests made through this client must use absolute URLs.
		if (host != null && host.length() > 0) {
			URI httpUri = new URI(host, false);
			hostConfig.setHost(httpUri);
		}
		HttpClient client = new HttpClient();
		client.setHostConfiguration(hostConfig);
		
		HttpConnectionManagerParams cmp = client.getHttpConnectionManager().getParams();
		int connectionTimeOut = getConnectionTimeOut();
		cmp.setConnectionTimeout(connectionTimeOut);
		
		// Set proxy if configured in XPD
		String proxyHost = Platform.getPreferencesService().getString(RCP_NET_HTTP_PLUGIN_ID, PREF_HTTP_PROXY_HOST, null, null);
		// The port defaults to 80 when a proxy host is configured without a port. The 0 default
		// applies only when no host is set, and then no proxy is used.
		int proxyPort = Platform.getPreferencesService().getInt(RCP_NET_HTTP_PLUGIN_ID, PREF_HTTP_PROXY_PORT, proxyHost == null ? 0 : 80, null);
		if (proxyHost != null && proxyHost.length() > 0) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Get proxy settings from XPD: " + proxyHost + ": " + proxyPort);
			}
			hostConfig.setProxy(proxyHost, proxyPort);
			
			// Set proxy credentials if exists in XPD
			Account proxyAccount = getProxyAccount();
			// Proxy credentials are set only when a PROXY.ACCOUNT account exists and has a
			// password.
			if (proxyAccount != null) {
				String proxyUsername = proxyAccount.getProperty("username");
				char[] cred = proxyAccount.getLoginContext().getAccountPassword();
				if (cred != null) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Get credentials info from proxy account: " + proxyUsername + "/" + cred.length);
					}
					client.getState().setProxyCredentials(new AuthScope(proxyHost, proxyPort),
							new UsernamePasswordCredentials(proxyUsername, new String(cred)));
				}
			}
		}
		return client;
	}
	
	private static Account getProxyAccount() {
		AccountsManager accountsManager = AccountsManagerFactory.getAccountsManager();
		return accountsManager != null ? accountsManager.getAccountByName(PROXY_ACCOUNT_NAME) : null;
	}
	
	/**
	 * 
	 * @return the connection time out value in milliseconds
	 */
	@Tested
	private static int getConnectionTimeOut() {
		UiPlugin ui = UiPlugin.getDefault();
		if (ui != null) {
			int connectionTimeOut = ui.getPrefAsInt(PREF_CONNECTION_TIME_OUT);
			// The preference is in seconds, so 30 gives 30000 ms. Zero or negative values fall
			// back to the 60-second default, 60000 ms.
			return connectionTimeOut > 0 ? connectionTimeOut * 1000 : DEFAULT_CONNECTION_TIME_OUT * 1000;
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("UiPlugin has not been initialized. Return default value: " + DEFAULT_CONNECTION_TIME_OUT);
			}
			return DEFAULT_CONNECTION_TIME_OUT * 1000;
		}
	}

	/**
	 * Parse the SAML Post Data from TFIM REST service.
	 * Make sure the pattern: [URL,  Parameters({name=value}*)]
	 * It is expected that the input contains 1 form with action and input fields only.
	 * 
	 * @param responseBody
	 * @return the action URL and the input parameters of the form
	 */
	@Tested
	private static SAMLPostData parseSAMLPostData(String responseBody) throws SAMLParseException {
		// Single quotes are turned into double quotes so every attribute can be closed by
		// searching for a double quote. This also changes any apostrophe inside attribute values
		// or text.
		responseBody = responseBody.replaceAll(MATCH_SINGLE_QUOTE, MATCH_QUOTE);
		int beginIndex = indexOfWithException(MATCH_START_FORM, responseBody);
		
		// Scan to verify there is only 1 <form> in responseBody
		if (beginIndex != responseBody.toLowerCase().lastIndexOf(MATCH_START_FORM)) { // there is more than one form in responseBody
			throw new SAMLParseException("There are more than one <form> in response: " + responseBody);
		}

		
		String samlData = responseBody.substring(beginIndex);
		int endIndex = indexOfWithException(MATCH_END_FORM, samlData);		
		// Keeps the form through its closing tag. endIndex points at "</form>", and its 7
		// characters are added.
		samlData = samlData.substring(0, endIndex + MATCH_END_FORM.length());
		String formData = samlData;
		// The action URI is the text between action=" and the next double quote, so
		// action="/sps/x" gives "/sps/x".
		beginIndex = indexOfWithException(MATCH_ACTION_ATTR, samlData);
		samlData = samlData.substring(beginIndex + MATCH_ACTION_ATTR.length());
		endIndex = indexOfWithException(MATCH_QUOTE, samlData);
		
		return new SAMLPostData(samlData.substring(0, endIndex), matchInputParams(formData));
	}

	@Tested
	private static List<NameValuePair> matchInputParams(String str) throws SAMLParseException {
		
		List<NameValuePair> results = new ArrayList<NameValuePair>();
		// Match <input> block
		int startIndex = str.toLowerCase().indexOf(MATCH_START_INPUT);
		while (startIndex != -1) {
			str = str.substring(startIndex + MATCH_START_INPUT.length());
			
			// Match name attr.
			int attrStartIndex = indexOfWithException(MATCH_NAME_ATTR, str);
			str = str.substring(attrStartIndex + MATCH_NAME_ATTR.length());
			int attrEndIndex = indexOfWithException(MATCH_QUOTE, str);
			String temp = str.substring(0, attrEndIndex);
			String name = temp;
			
			// Match value attr.
			attrStartIndex = indexOfWithException(MATCH_VALUE_ATTR, str);
			str = str.substring(attrStartIndex + MATCH_VALUE_ATTR.length());
			attrEndIndex = indexOfWithException(MATCH_QUOTE, str);
			String value = str.substring(0, attrEndIndex);
			
			results.add(new NameValuePair(name, value));
			// The next search starts after the value just read, so inputs are collected once each,
			// in document order.
			startIndex = str.toLowerCase().indexOf(MATCH_START_INPUT);
		}
		return results;
	}
	
	@Tested
	private static int indexOfWithException(String toFind, String targetStr) throws SAMLParseException {
		// Lower-cases the target but not toFind, so toFind must be lower-case. A miss throws
		// SAMLParseException instead of returning -1.
		int index = targetStr.toLowerCase().indexOf(toFind);
		if (index == -1) {
			throw new SAMLParseException("Failed to find " + toFind +" in target string: " + targetStr);
		}
		return index;
	}
	
	
    /**
     * Verify if the community supports kerberos or not.
     * The kerberos switch is read from the "<host>.kerberos" preference.
     * 
     * @param pConfig the Community
     * @return true/false
     */
    public static boolean isKerberos( CommunityConfig pConfig){ 

        boolean kerberos = CommunityApiPlugin.getDefault().getPrefAsBoolean(pConfig.getHost() + ".kerberos");
        if(logger.isLoggable(Level.FINE)){
            logger.fine("Community " + pConfig.getHost() + " supports Kerberos: " + kerberos);
        }
        return kerberos;
    }
    
	private static X509Certificate buildX509Certificate(byte[] bytes) {
		
		logger.entering(CLAZZ_NAME, "buildX509Certificate");

		X509Certificate ret = null;
		try {
			Class<?> clsDerValue;
			Class<?> clsX509CertImpl;
			// The DER and certificate implementation classes are internal to the runtime and
			// differ by vendor, so they are loaded by name through reflection. The vendor URL
			// property picks which set is used.
			if (System.getProperty("java.vendor.url").toLowerCase().contains("ibm")) {
				clsDerValue = Class.forName("com.ibm.security.util.DerValue");
				clsX509CertImpl = Class.forName("com.ibm.security.x509.X509CertImpl");
				logger.logp(Level.FINEST, CLAZZ_NAME, "buildX509Certificate", "IBM JVM is used");
			} else {
				clsDerValue = Class.forName("sun.security.util.DerValue");
				clsX509CertImpl = Class.forName("sun.security.x509.X509CertImpl");
				logger.logp(Level.FINEST, CLAZZ_NAME, "buildX509Certificate", "Non-IBM JVM is used");
			}

			Constructor<?> const1 = clsDerValue.getConstructor(byte[].class);
			Object inst1 = const1.newInstance(bytes);
			if (clsDerValue.isInstance(inst1)) {
				Constructor<?> const2 = clsX509CertImpl.getConstructor(clsDerValue);
				Object inst2 = const2.newInstance(inst1);
				if (clsX509CertImpl.isInstance(inst2)) {
					ret = (X509Certificate) inst2;
				}
			}
		} catch (Throwable e) {
			logger.logp(Level.FINEST, CLAZZ_NAME, "buildX509Certificate", "Exception", e);
		}

		logger.exiting(CLAZZ_NAME, "buildX509Certificate", ret != null ? ret.toString() : null);
		return ret;
	}
	
	/**
	 * Check if the SSL certificates for the service is trusted.
	 * 
	 * @param bytesList
	 * @return true if the certificates are trusted
	 */
	public static boolean checkSSLCertTrust(List<byte[]> bytesList) {
		
		logger.entering(CLAZZ_NAME, "checkSSLCertTrust");
		
		boolean ret = false;
		List<X509Certificate> certList = new ArrayList<X509Certificate>();
		X509Certificate cert;
		// Null or empty entries, and bytes that do not build a certificate, are skipped. The list
		// keeps the input order.
		for (byte[] bytes : bytesList) {
			if (bytes != null && bytes.length > 0) {
				cert = buildX509Certificate(bytes);
				if (cert != null) {
					certList.add(cert);
				}
			}
		}

		// Returns false when no certificate was built, when no trust manager is available, or when
		// checkServerTrusted throws.
		if (!certList.isEmpty()) {
			logger.logp(Level.FINEST, CLAZZ_NAME, "checkSSLCertTrust", "validate SSL certificates for service SSO");
			X509TrustManager trustManager = UiPlugin.getDefault().getX509CertTrustValidateService();
			if (trustManager != null) {
				try {
					// SERVICE_SSL_CHECK is passed as the authType argument.
					trustManager.checkServerTrusted(certList.toArray(new X509Certificate[0]), SERVICE_SSL_CHECK);
					ret = true;
				} catch (CertificateException e) {
					logger.logp(Level.FINEST, CLAZZ_NAME, "checkSSLCertTrust",
							"Validating SSL X509Certificate failed", e.getLocalizedMessage());
				}
			} else {
				logger.logp(Level.FINEST, CLAZZ_NAME, "checkSSLCertTrust",
						"SSL certificate validating service is not available in SAMLBrowser");
			}
		}
		
		logger.exiting(CLAZZ_NAME, "checkSSLCertTrust", ret);
		return ret;
	}
	
	/********************************************************************************************************
	 * For debugging, print out HTML content
	 ********************************************************************************************************
	 */
	
	/**
	 * Return a descriptive String for an XML Node, including descendants.
	 *
	 * <P>  This and other {@code toString} methods help to regularize
	 * level of detail and format when communicating information through messages
	 * in logging and exception messages
	 * <P>  If {@code node} is {@code null}, the String {@code "[null] [null] [null] [null]"} is returned.
	 * @param node
	 *            the XML Node
	 * @param depth
	 *            indentation depth of the Node
	 * @return a descriptive String for this Node
	 * @see #toString(org.w3c.dom.NodeList)
	 */
	private static String toString(Node node, int depth) {

		StringBuffer sb = new StringBuffer();
		String type = null;
		if (node != null) {

			if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
				type = "ATTRIBUTE";
			} else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
				type = "CDATA_SECTION";
			} else if (node.getNodeType() == Node.COMMENT_NODE) {
				type = "COMMENT";
			} else if (node.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE) {
				type = "DOCUMENT_FRAGMENT";
			} else if (node.getNodeType() == Node.DOCUMENT_NODE) {
				type = "DOCUMENT";
			} else if (node.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
				type = "DOCUMENT_TYPE";
			} else if (node.getNodeType() == Node.ELEMENT_NODE) {
				type = "ELEMENT";
			} else if (node.getNodeType() == Node.ENTITY_NODE) {
				type = "ENTITY";
			} else if (node.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
				type = "ENTITY_REFERENCE";
			} else if (node.getNodeType() == Node.NOTATION_NODE) {
				type = "NOTATION";
			} else if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
				type = "PROCESSING_INSTRUCTION";
			} else if (node.getNodeType() == Node.TEXT_NODE) {
				type = "TEXT";
			} else {
				type = "???";
			}
		}

		sb.append(String.format("[%s] [%s] [%s] [%s]",
				type,
				node != null ? node.getNodeName() : null,
				node != null ? node.getNodeValue() : null,
				node != null ? node.getClass().getName() : null
				));

		NodeList children = null;
        
		if (node != null) {
			NamedNodeMap attrs = node.getAttributes();
			if (attrs != null && attrs.getLength() > 0) {
				sb.append(String.format("\n\t\t%s", 
						IntStream.range(0, attrs.getLength())
						.mapToObj(a -> String.format("attr %d: %s", a,
								toString(attrs.item(a), depth)))
						.collect(Collectors.joining("\n\t\t"))
						));
			}
			
			// Children are rendered one level deeper through toString(NodeList, depth), while
			// attributes keep the current depth.
			children = node.getChildNodes();
			if (children != null && children.getLength() > 0) {
				sb.append(String.format("\n\t\t\t%s",
						toString(node.getChildNodes(), depth)
						));
			}
		}
		return sb.toString();
	}

    /**
     * Return a descriptive String for an XML NodeList, including descendants.
     *
     * <P>  This and other {@code toString} methods help to regularize
     * level of detail and format when communicating information through messages
     * in logging and exception messages.
     * <P>  If {@code nodes} is {@code null}, an empty {@code String} is returned.
     * @param nodes the list of XML Nodes
     * @param depth indentation depth of the Nodes
     * @return a descriptive String for an XML Node
     */
    private static String toString(NodeList nodes, int depth) {

        StringBuffer sb = new StringBuffer();
        if (nodes != null) {
        	// Sibling nodes are separated by a blank line and then depth+1 tabs, so depth 0 gives
        	// one tab.
        	char[] indent = new char[depth+1];
        	Arrays.fill(indent, '\t');
        		
            sb.append(IntStream.range(0, nodes.getLength())
                .mapToObj(i -> String.format("node %d: %s", i, toString(nodes.item(i), depth + 1)))
                .collect(Collectors.joining(String.format("\n\n%s", new String(indent))))
                );
        }
        
        return sb.toString();
    }
	
    /**
     * Return a descriptive String for an XML Node, including descendants.
     *
     * <P>  This and other {@code toString} methods help to regularize
     * level of detail and format when communicating information through messages
     * in logging and exception messages
     * @param node the XML Node
     * @return a descriptive String for this Node
     */
    private static String toString(Node node) {
    	
        return toString(node, 0);
    }

    /**
     * Return a descriptive String for an XML NodeList, including descendants.
     *
     * <P>  This and other {@code toString} methods help to regularize
     * level of detail and format when communicating information through messages
     * in logging and exception messages.
     * <P>  If {@code nodes} is {@code null}, an empty {@code String} is returned.
     * @param nodes the list of XML Nodes
     * @return a descriptive String for an XML Node
     */
    private static String toString(NodeList nodes) {
    	
        return toString(nodes, 0);
    }

	
	/**
	 * Utility method for casting a Node to an Input Element. Logs details of {@link ClassCastException} exceptions.
	 * 
	 * @param node XML Node
	 * @return Node cast as an Input Element, or {@code null} if the node could not be cast to an Input Element compatible object.
	 */
	private static HTMLInputElement safeGetElement(Node node) {
		
		HTMLInputElement element  = null;
		
		try {
			// Casting null succeeds and yields null. A node that is not an input gives null after
			// the ClassCastException is logged.
			element = ((HTMLInputElement) node);
		} catch (ClassCastException e) {
			if (logger.isLoggable(Level.FINER)) {
				Class<?>[] logFor = new Class<?>[] {
						Node.class,
						Element.class,
						HTMLElement.class,
						HTMLInputElement.class
				};
				logger.log(Level.FINER,
						String.format("Exception casting node %s to HTMLInputElement:\n%s",
								node.getClass().getName(),
								Arrays.asList(logFor).stream()
								.map(c -> String.format("node is%s %s", c.isAssignableFrom(node.getClass()) ? "" : " NOT", c.getName()))
								.collect(Collectors.joining("\n\t"))
								),
						e);
			}
		} catch (Exception e) {
			// Any other exception is rethrown unchanged.
			throw e;
		}
		
		return element;
	}
	/**
	 * Provide the first input element matching the supplied id.
	 * 
	 * @param nodes HTML Node list
	 * @param idOrName id to use to match
	 * @return Input Element or {@code null} if none found.
	 */
	public static HTMLInputElement getElementById(NodeList nodes, String idOrName) {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(String.format("get by id [%s]\n\t%s",
					idOrName,
					toString(nodes)));
		}
		
		HTMLInputElement element = null;

		for (int i = 0; i < nodes.getLength(); i++) {
			HTMLInputElement candidate = safeGetElement(nodes.item(i));
			// The comparison is case-insensitive and calls equalsIgnoreCase on idOrName, so
			// idOrName must not be null.
			if (candidate != null && idOrName.equalsIgnoreCase(candidate.getId())) {
				element = candidate;
				break;
			}
		}
		
		if (logger.isLoggable(Level.FINE)) {
	    	logger.fine("return " + (element != null ? toString(element) : null));
	    }
		return element;
	}
	
	/**
	 * Provide the first input element matching the supplied name.
	 * 
	 * @param nodes HTML Node list
	 * @param idOrName name to use to match
	 * @return Input Element or {@code null} if none found.
	 */
	public static HTMLInputElement getElementByName(NodeList nodes, String idOrName) {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(String.format("get first by name [%s]\n\t%s",
					idOrName,
					toString(nodes)));
		}

		HTMLInputElement element = null;

		for (int i = 0; i < nodes.getLength(); i++) {
			HTMLInputElement candidate = safeGetElement(nodes.item(i));
			if (candidate != null && idOrName.equalsIgnoreCase(candidate.getName())) {
				element = candidate;
				break;
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("return " + (element != null ? toString(element) : null));
		}
		return element;
	}
	
	/**
	 * Provide the first input element matching the supplied type.
	 * 
	 * @param nodes HTML Element list
	 * @param type type to use to match
	 * @return Input Element or {@code null} if none found.
	 */
	public static HTMLInputElement getElementByType(NodeList nodes, String type) {

		if (logger.isLoggable(Level.FINE)) {
			logger.fine(String.format("get first by type [%s]\n\t%s",
					type,
					toString(nodes)));
		}
		
		HTMLInputElement element = null;

		for (int i = 0; i < nodes.getLength(); i++) {
			HTMLInputElement candidate = safeGetElement(nodes.item(i));
			if (candidate != null && type.equalsIgnoreCase(candidate.getType())) {
				element = candidate;
				break;
			}
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("return " + (element != null ? toString(element) : null));
		}

		return element;
	}
	
	/**
	 * Provide all input elements matching the supplied type.
	 * 
	 * @param nodes HTML Node list
	 * @param type type to use to match
	 * @return list of Input Elements, empty if none found.
	 */
	public static List<HTMLInputElement> getElementsByType(NodeList nodes, String type) {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(String.format("get all by type [%s]\n\t%s",
					type,
					toString(nodes)));
		}
		
		List<HTMLInputElement> elements = new ArrayList<>();
		HTMLInputElement element = null;

		for (int i = 0; i < nodes.getLength(); i++) {
			element = safeGetElement(nodes.item(i));
			if (element != null && type.equalsIgnoreCase(element.getType())) {
				elements.add(element);
			}
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(String.format("return %d elements", elements.size()));
		}

		return elements;
	}
	
	/**
	 * Provide the first input element matching the supplied id or name.
	 * If none found, match the supplied type.
	 * 
	 * @param nodes HTML Node list
	 * @param searchid id or name to search, ignored if null or empty
	 * @param type type to match if no element is found by id or name
	 * @return Input Element or {@code null} if none found.
	 */
	public static HTMLInputElement searchElement(NodeList nodes, String searchid, String type) {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(String.format("search [%s] [%s]", searchid, type));
		}
		

		HTMLInputElement element = null;

		// Lookup order is by id, then by name, then the first input of the given type.
		if (searchid != null && ! searchid.isEmpty()) {
			element = getElementById(nodes, searchid);
			if (element == null) {
				element = getElementByName(nodes, searchid);
			}
		}
		if (element == null) {
			element = getElementByType(nodes, type);
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("return " + (element != null ? toString(element) : null));
		}

		return element;
	}
	
	/**
	 * Decodes a Base64 encoded character array.<br>
	 * Intermediate byte arrays are zeroed after use.<br>
	 * 
	 *@param temp Base64 encoded characters
	 *@return char[] decoded characters
	 */
	public static char[] de(char[] temp) {
		
		char[] result = null;
		
		// Null or empty input is returned as the same array.
		if(temp==null || temp.length==0)
			return temp;
		
		byte[] bytes = CommunityUtil.toByteArray(temp);
		
		byte[] tempBytes = Base64.decodeByteArray(bytes);
		
		// Both intermediate byte arrays are zeroed. The returned chars are not cleared here.
		CommunityUtil.zeroMemory(bytes);
		
		result =  CommunityUtil.toCharArray(tempBytes);
		
		CommunityUtil.zeroMemory(tempBytes);		
		
		return result;
	}
	
	public static char[] removeEncryptedFlag(char[] inputPassword){
		if(inputPassword == null || inputPassword.length == 0){
			return null; // short-circuit if null or empty
		}
		// A one-character input is returned as the same array, without being shortened.
		if(inputPassword.length == 1){
			return inputPassword;
		}
		// Drops the last character, so "abcX" becomes "abc".
		char[] outputPassword = new char[inputPassword.length -1];
		for(int i=0; i < outputPassword.length; i++){
			outputPassword[i] = inputPassword[i]; 
		}
		return outputPassword;
		
	}
	
	public static String getSmartCloudAppsUrl(CommunityConfig pConfig) {
		String dataCenterDomain = getSmartCloudDataCenterDomain(pConfig);
		// With no domain the URL is "", which createHttpClient treats as no host.
		return dataCenterDomain != null ? SMART_CLOUD_APPS_URL_PREFIX + dataCenterDomain : "";
	}
	
	private static String getSmartCloudDataCenterDomain(CommunityConfig pConfig) {
		// A domain stored in the config, such as one set by the managed-account exchange, takes
		// precedence over the host name.
		if (pConfig.getData(DATA_CENTER_DOMAIN_KEY) != null) {
			return (String) pConfig.getData(DATA_CENTER_DOMAIN_KEY);
		}
		
		String result = null;
		String hostname = pConfig.getHost();
		if (hostname != null) {
			try {
				// "im.example.com" gives ".example.com". A host without a dot throws on
				// substring(-1), the exception is swallowed, and the result is null.
				int i = hostname.indexOf(".");
				result = hostname.substring(i);
			} catch(Exception e){}
		}
		return result;
	}
	
	/**
	 * Check if Proxy is enabled in XPD
	 * 
	 * @return true if proxy is enabled
	 */
	public static boolean isProxyEnabled() {
		// Requires both the manual-proxy preference and an existing PROXY.ACCOUNT account.
		return Platform.getPreferencesService().getBoolean(RCP_NET_HTTP_PLUGIN_ID,
				PREF_HTTP_PROXY_ENABLED, false, null)
				&& getProxyAccount() != null;
	}
	
	public static boolean requestSamlViaBrowser() {
		return UiPlugin.getDefault().getPrefAsBoolean(PREF_REQUEST_SAML_VIA_BROWSER);
	}
	
	public static String buildRequestSamlUrl(CommunityConfig config) {
		String samlUrl = getSmartCloudAppsUrl(config);
		String targetUrl = "https://" + config.getHost().replaceFirst("im", "webchat");
		return samlUrl + SAML_TOKEN_REQUEST_URI + "?" + QUERY_NAME_TARGET + "=" + targetUrl;
	}
}
