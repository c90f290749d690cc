/*
 * Holds the plug-in's user settings in memory, saves them as a properties file in the plug-in
 * state location, and loads place lists for each community. readSettings fills the fields from
 * that file, or from the resource defaults when the file is absent or unreadable, rebuilds the
 * community-to-server table and notifies registered listeners; saveSettings writes the same keys
 * back. fetchServerPlaces logs in to a server over HTTP or HTTPS, optionally through a proxy,
 * writes the returned view XML to a per-community file and hands it to readServerPlaces, which
 * parses it into the server-place table and tells listeners whether that worked. Local places
 * round-trip through Java serialization, and EncryptKey/DecryptKey turn stored per-community
 * passwords into hex text and back.
 */
package com.ibm.collaboration.realtime.instant.team.settings;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.instant.team.Activator;
import com.ibm.collaboration.realtime.instant.team.Base64Encrypter;
import com.ibm.collaboration.realtime.instant.team.ITOPlace;

import com.ibm.collaboration.realtime.instant.team.translation.ServiceInvoker;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * All state lives in plain instance fields and no method here takes a lock. Several methods
 * replace whole tables, such as m_ServerURLs, rather than editing them, so callers holding an
 * older reference see stale data.
 */
public class ITCSettings {
	final static String IT_SETTINGS_VERSION = "2706_";
	final static String IT_LOCALPLACES_FILENAME = "MyPlaces.ser";
	final static String IT_SERVERPLACES_TEMP_FILENAME = "ServerPlaces.xml";
	/**
	 * Only name used for the settings file, reached through getFileName. readSettings treats a
	 * missing file as "use resource defaults", so renaming it makes previously saved settings
	 * invisible and starts from the defaults.
	 */
	private final static String IT_SETTINGS_FILENAME = "2706_Settings.ini";
	final static String IT_DEFAULT_TRACEFILEPATH = "trace.log";
	/**
	 * Keys for the properties file that saveSettings writes and readSettings reads, one per field.
	 * Per-community entries do not use these constants; they are built as the community id
	 * followed by _serverURL, _username or _password.
	 */
	final static String IT_TRANSLATIONSERVERURL = "TRANSLATIONSERVERURL";
	final static String IT_SERVERURL = "SERVERURL";
	final static String IT_ENABLETRACING = "ENABLETRACING";
	final static String IT_ENABLETRANSLATION = "ENABLETRANSLATION";
	final static String IT_TRACEFILEPATH = "TRACEFILEPATH";
	final static String IT_ENABLEAUTOSIGNIN = "ENABLEAUTOSIGNIN";
	final static String IT_SINGLEPLACEWINDOW = "SINGLEPLACEWINDOW";
	final static String IT_PLACECONTENTTAB = "PLACECONTENTTAB";
	final static String IT_BRANDINGIMAGEPATH = "BRANDINGIMAGEPATH";
	final static String IT_USELOCALSETTING = "USELOCALSETTING";
	final static String IT_PROCESSARCHIVEALERTS = "PROCESSARCHIVEALERTS";
	final static String IT_DISABLESENDBUTTON = "DISABLESENDBUTTON";
	final static String IT_DISPLAYARCHIVEBUTTON = "DISPLAYARCHIVEBUTTON";
	final static String IT_AUTORETRIEVEARCHIVE = "AUTORETRIEVEARCHIVE";
	final static String IT_USEMILITARYTIME = "USEMILITARYTIME";
	final static String IT_USESERVERTIME = "USESERVERTIME";
	final static String IT_USECOMPRESSION = "USECOMPRESSION";
	final static String IT_DISPLAYHOSTNAME = "DISPLAYHOSTNAME";
	/**
	 * Stored and read with exactly this spelling, lowercase l included. Changing it means values
	 * saved under the old key come back through the getProperty default "false".
	 */
	final static String IT_DISPlAYWEBCONTENT = "DISPlAYWEBCONTENT";		
	/**
	 * PROXY_PASSWORD holds Base64Encrypter output rather than the plain password, and readSettings
	 * passes it through decrypt before storing it in _proxyPassword.
	 */
	final static String PROXY_TYPE ="PROXY_TYPE";
	final static String PROXY_PASSWORD ="PROXY_PASSWORD";
	final static String PROXY_USERNAME ="PROXY_USERNAME";
	final static String PROXY_PORT ="PROXY_PORT";
	final static String PROXY_HOST ="PROXY_HOST";
	final static String PROXY_TIMEOUT ="PROXY_TIMEOUT";
	final static String ENABLE_PROXY ="ENABLE_PROXY";
	final static String ENABLEQRSVIEW ="ENABLEQRSVIEW";
	
	/**
	 * Feature flags stay false until readSettings or readDefaultSettings runs. Each is saved as
	 * String.valueOf text, lowercase "true" or "false", which is exactly what readSettings
	 * compares against when loading.
	 */
	private boolean m_bEnableQrsview = false;
	private boolean m_bEnableTracing = false;
	private boolean m_bEnableAutoSignIn = false;
	private boolean m_bEnableSinglePlaceWindow = false;
	private boolean m_bEnablePlaceContentTab = false;
	/**
	 * Besides being saved, this flag drives retrieveTranslationServiceSetting, which copies it
	 * into several preference-store keys. It also drives RetrieveSettings, which looks up the
	 * translation service only when the flag is true.
	 */
	private boolean m_bEnabletrasnlation = false;
	private boolean m_bUseLocalSettings = false;
	private boolean m_bProcessArchiveAlerts = false;
	private boolean m_bDisableSendButton = false;
	private boolean m_bDisplayArchiveButton = false;
	private boolean m_bAutoRetrieveArchive = false;
	private boolean m_bUseMilitaryTime = false;
	private boolean m_bUseServerTime = false;
	private boolean m_bUseCompression = false;
	private boolean m_bDisplayHostName = false;
	private boolean m_bDisplayWebContent = false;
	/**
	 * Decides whether fetchServerPlaces builds a Proxy and installs a proxy Authenticator at all.
	 * The proxy strings below are consulted only when this is true.
	 */
	private boolean _enableProxy = false;
	/**
	 * Proxy values are kept as text. _proxyPort is parsed with Integer.parseInt only when a fetch
	 * runs, and _proxyType is matched case-insensitively against HTTP, SOCKS5 and SOCKS4 at that
	 * time.
	 */
	private String _proxyType = new String();
	private String _proxyHost = new String();
	private String _proxyPort = new String();
	private String _proxyUserName = new String();
	private String _proxyPassword = new String();	
	private String _proxyTimeout = new String();
	/**
	 * Maps a community id to a Hashtable of place id to ITOPlace. readServerPlaces fills it
	 * through ServerPlaces(Hashtable, String).
	 */
	private Hashtable m_ServerPlaces = new Hashtable();
	/**
	 * Maps a community id to the Hashtable deserialized by readMyPlaces. saveMyPlaces serializes
	 * the value stored here for one community.
	 */
	private Hashtable m_LocalPlaces = new Hashtable();
	
	/**
	 * Listeners are keyed by the decimal string of their hashCode, so each hash value holds at
	 * most one listener. The settingsRead, serverPlacesRetrieved and
	 * serverPlacesListRetrievalFailed callbacks go out in Hashtable enumeration order, which is
	 * unspecified.
	 */
	private Hashtable m_ITISettingsListener = new Hashtable();
		
	private String m_strTranslationServerURL = new String();
	private String m_strServerURL = new String();
	private String m_strTraceFilePath = new String();
	private String m_strBrandingImageFilePath = new String();
	
	/**
	 * Maps a community id to that community's server URL and credentials. readSettings,
	 * readDefaultSettings and ServerURLs(Hashtable) replace the whole table rather than editing
	 * it, so a reference obtained earlier through ServerURLs() keeps the old entries.
	 */
	private Hashtable<String, ITSUrlData> m_ServerURLs = new Hashtable<String, ITSUrlData>();
	/**
	 * Holds passwords given through add_Password, keyed by community id. getPassword looks here
	 * only when the ITSUrlData entry yields no password.
	 */
	private Hashtable m_PasswordColl = new Hashtable();
	
	/**
	 * Serializes this community's local-place table to the state location as communityId_user.ser.
	 * Backslashes and slashes in the user name become underscores first, so a name such as a/b is
	 * written as a_b rather than reaching into a subdirectory. If no table is stored for the
	 * community, writeObject records null; readMyPlaces then fails on that null and keeps its
	 * current table. Any failure, such as an unwritable directory or a non-serializable value
	 * inside the table, is only logged.
	 */
	public void saveMyPlaces(String strCommunityId, String strUserName) {
		try {
			strUserName = strUserName.replace('\\', '_');
			strUserName = strUserName.replace('/', '_');
			Activator.getDefault().log(Level.INFO, "ITCSettings: saveMyPlaces(): entered");
			String strMyPlacesFilePath = Activator.getDefault().getStateLocation() + java.io.File.separator + strCommunityId + "_" + strUserName	+ ".ser";
			ObjectOutputStream objectOut = new ObjectOutputStream(new FileOutputStream(strMyPlacesFilePath));
			objectOut.writeObject(m_LocalPlaces.get(strCommunityId));
			objectOut.close();
			Activator.getDefault().log(Level.INFO, "ITCSettings: saveMyPlaces(): exited");
		} catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITCSettings: saveMyPlaces(): " + e.getMessage());
		}		
	}

	/**
	 * Reads back what saveMyPlaces wrote, using the same sanitized file name, and stores it
	 * through LocalPlaces(Hashtable, String), replacing any table already held for the community.
	 * A missing file raises FileNotFoundException, which is logged and leaves the current table
	 * untouched. The same happens when the object is not a Hashtable, because the cast fails
	 * before anything is stored.
	 */
	public void readMyPlaces(String strCommunityId, String strUserName) {
		try {
			strUserName = strUserName.replace('\\', '_');
			strUserName = strUserName.replace('/', '_');
			Activator.getDefault().log(Level.INFO, "ITCSettings: readMyPlaces(): entered");
			String strMyPlacesFilePath = Activator.getDefault().getStateLocation() + java.io.File.separator + strCommunityId + "_" + strUserName	+ ".ser";
			FileInputStream fileIn = new FileInputStream(strMyPlacesFilePath);
			// The finally closes the file stream even when readObject, the cast or the store step
			// throws.
			try {
				ObjectInputStream objectIn = new ObjectInputStream(fileIn);
				Hashtable objMyPlaces = (Hashtable) objectIn.readObject();
				LocalPlaces(objMyPlaces, strCommunityId);
				objectIn.close();
			} finally {
				fileIn.close();
			}
			Activator.getDefault().log(Level.INFO, "ITCSettings: readMyPlaces(): exited");
		} catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITCSettings: readMyPlaces(): " + e.getMessage());
		}
	}

	/**
	 * Builds a Properties object from the fields and writes it to the settings file in the state
	 * location, replacing the old file. Booleans go through String.valueOf, so readSettings'
	 * comparison with "true" matches them. An exception outside the per-community loop abandons
	 * the save and is only logged. If the FileOutputStream was already opened, the file has been
	 * truncated by then.
	 */
	public void saveSettings() {
		try {
			Activator.getDefault().log(Level.INFO, "ITCSettings: saveSettings(): entered");
			String strSettingsFilePath = Activator.getDefault().getStateLocation() + java.io.File.separator + getFileName();
			Properties settings = new Properties();
			
			settings.setProperty(IT_SERVERURL, m_strServerURL);
			settings.setProperty(IT_ENABLETRACING, String.valueOf(m_bEnableTracing));
			settings.setProperty(IT_ENABLETRANSLATION, String.valueOf(m_bEnabletrasnlation));
			settings.setProperty(IT_TRANSLATIONSERVERURL, m_strTranslationServerURL);
			settings.setProperty(IT_TRACEFILEPATH, m_strTraceFilePath);
			settings.setProperty(IT_ENABLEAUTOSIGNIN, String.valueOf(m_bEnableAutoSignIn));			
			settings.setProperty(IT_SINGLEPLACEWINDOW, String.valueOf(m_bEnableSinglePlaceWindow));
			settings.setProperty(IT_PLACECONTENTTAB, String.valueOf(m_bEnablePlaceContentTab));
			settings.setProperty(IT_BRANDINGIMAGEPATH, m_strBrandingImageFilePath);	
			settings.setProperty(IT_USELOCALSETTING, String.valueOf(m_bUseLocalSettings));
			settings.setProperty(IT_PROCESSARCHIVEALERTS, String.valueOf(m_bProcessArchiveAlerts));
			settings.setProperty(IT_DISABLESENDBUTTON, String.valueOf(m_bDisableSendButton));
			settings.setProperty(IT_DISPLAYARCHIVEBUTTON, String.valueOf(m_bDisplayArchiveButton));			
			settings.setProperty(IT_AUTORETRIEVEARCHIVE, String.valueOf(m_bAutoRetrieveArchive));
			settings.setProperty(IT_USEMILITARYTIME, String.valueOf(m_bUseMilitaryTime));
			settings.setProperty(IT_USESERVERTIME, String.valueOf(m_bUseServerTime));
			settings.setProperty(IT_USECOMPRESSION, String.valueOf(m_bUseCompression));
			settings.setProperty(IT_DISPLAYHOSTNAME, String.valueOf(m_bDisplayHostName));
			settings.setProperty(IT_DISPlAYWEBCONTENT, String.valueOf(m_bDisplayWebContent));			
			settings.setProperty(ENABLEQRSVIEW, String.valueOf(this.isEnableQrsview()));
			settings.setProperty(ENABLE_PROXY, String.valueOf(_enableProxy));
			settings.setProperty(PROXY_TYPE, String.valueOf(_proxyType));
			// String.valueOf turns a null password into the four characters null, so encrypt
			// always receives a non-null string here.
			settings.setProperty(PROXY_PASSWORD, new Base64Encrypter().encrypt(String.valueOf(_proxyPassword)));
			settings.setProperty(PROXY_USERNAME, String.valueOf(_proxyUserName));
			settings.setProperty(PROXY_PORT, String.valueOf(_proxyPort));
			settings.setProperty(PROXY_HOST, String.valueOf(_proxyHost));
			settings.setProperty(PROXY_TIMEOUT, String.valueOf(_proxyTimeout));
			
			// Writes one group of three keys per community: id_serverURL, id_username and
			// id_password. readSettings rebuilds these for each community it knows. A null server
			// URL is simply left out, while null user names and passwords are replaced by what
			// ITManageApplication reports for that community at save time.
			if (m_ServerURLs.size() > 0) {
				String strKey = null;
				ITSUrlData oData = null;
				Enumeration keyColl = m_ServerURLs.keys();
				while (keyColl.hasMoreElements()) {
					// The try covers one entry at a time, so a failure is logged and the loop
					// moves on, and keys already set for that community stay in the file. For
					// example, if both the stored and the current password are null, EncryptKey
					// catches its own NullPointerException and returns null. setProperty then
					// throws on the null value after the URL and user name were already set.
					try {						
						strKey = (String) keyColl.nextElement();
						oData = m_ServerURLs.get(strKey);
						if (oData.getServerURL() != null) {
							settings.setProperty(strKey + "_serverURL", oData.getServerURL());
						}
						if (oData.getUserName() != null) {
							settings.setProperty(strKey + "_username", oData.getUserName());
						} else {
							settings.setProperty(strKey + "_username", Activator.getDefault().getITManageApplication().getUserName(oData.getCommunityID()));
						}
						if (oData.getPassword() != null) {
							settings.setProperty(strKey + "_password", EncryptKey(oData.getPassword()));
						} else {
							settings.setProperty(strKey + "_password", EncryptKey(Activator.getDefault().getITManageApplication().getUserPassword(oData.getCommunityID())));
						}
					} catch (Exception e) {
						Activator.getDefault().log(Level.SEVERE, "Exception in saveSettings() ::" + e.getMessage());
					}					
				}
			}
			
			// Properties.store writes the header comment and a timestamp line before the key=value
			// pairs and escapes characters such as colons in URLs. readSettings reads them back
			// with Properties.load.
			FileOutputStream fos = new FileOutputStream(strSettingsFilePath);
			settings.store(fos, "-- Instant TeamSessions Plug-in Settings --");
			fos.close();
			fos = null;
			Activator.getDefault().log(Level.INFO, "ITCSettings: saveSettings(): exited");
		} catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITCSettings: saveSettings(): " + e.getMessage());
		}
	}

	/**
	 * Parses the XML that fetchServerPlaces saved for this community and user, and replaces the
	 * community's server-place table with the result. It expects a viewentries element whose
	 * viewentry children each carry entrydata elements with a text child: position 0 gives the
	 * place id, 1 the name, 4 the moderator and 5 an optional password. A successful parse, a
	 * missing file or a document without viewentries all end in serverPlacesRetrieved. Any
	 * exception skips the table update and sends serverPlacesListRetrievalFailed with the
	 * exception message instead.
	 */
	public void readServerPlaces(String strCommunityId, String strUserName) {
		try {
			// Applies the same underscore replacement as fetchServerPlaces, so both compute the
			// same file name. Applying it to a name that is already sanitized changes nothing.
			strUserName = strUserName.replace('\\', '_');
			strUserName = strUserName.replace('/', '_');
			Activator.getDefault().log(Level.INFO, "ITCSettings: readServerPlaces(): entered");
			String strPlacesXMLFilePath = Activator.getDefault().getStateLocation() + java.io.File.separator + strCommunityId + "_" + strUserName + ".xml";
			if(new File(strPlacesXMLFilePath).exists()){
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				// the file holds server output, so external entities are not resolved
				try {
					// A parser that does not support one of these features throws from setFeature.
					// The empty catch lets parsing go ahead with that parser's own default.
					builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}
				builderFactory.setExpandEntityReferences(false);
				Document doc = builderFactory.newDocumentBuilder().parse(strPlacesXMLFilePath);
				NodeList viewentries = doc.getElementsByTagName("viewentries");			
				// Only the first viewentries element is used. Without one, the community's table
				// is left as it was, though listeners are still told the places were retrieved.
				if (viewentries.getLength() > 0) {
					NodeList oList = ((Element) viewentries.item(0)).getElementsByTagName("viewentry"); 
					Element ele = null, childEle = null;
					Hashtable objTempPlaces = new Hashtable();
					ITOPlace objPlace = null;
					// Each entry is read completely or the whole document is abandoned. A missing
					// entrydata or text element at position 0, 4 or 5, or empty text at 0 or 4,
					// throws a NullPointerException, so no partial table is ever stored.
					for (int i = 0; i < oList.getLength(); i++) {
						objPlace = new ITOPlace();
						ele = (Element) oList.item(i);
						childEle = (Element) ele.getElementsByTagName("entrydata").item(0);
						childEle = (Element) childEle.getElementsByTagName("text").item(0);
						objPlace.PlaceID(childEle.getFirstChild().getNodeValue());
						// The name is optional. When position 1 is absent or its text is empty,
						// the place is named after its id, so an entry with id P1 and no name
						// shows as P1.
						try {
							childEle = (Element) ele.getElementsByTagName("entrydata").item(1);
							childEle = (Element) childEle.getElementsByTagName("text").item(0);
							objPlace.PlaceName(childEle.getFirstChild().getNodeValue());
						} catch (Exception e) {
							objPlace.PlaceName(objPlace.PlaceID());
						}
						childEle = (Element) ele.getElementsByTagName("entrydata").item(4);
						childEle = (Element) childEle.getElementsByTagName("text").item(0);
						objPlace.ModeratorName(childEle.getFirstChild().getNodeValue());
						childEle = (Element) ele.getElementsByTagName("entrydata").item(5);
						childEle = (Element) childEle.getElementsByTagName("text").item(0);
						// An empty password element has no child node, so the password is set only
						// when text is present.
						if (childEle.getFirstChild() != null) {
							objPlace.PlacePassword(childEle.getFirstChild().getNodeValue());
						}						
						
						// Places from the server are always stored with ActAsModerator false; the
						// moderator name is kept separately above.
						objPlace.ActAsModerator(false);						
						// When the server lists the same place id twice, the first entry wins and
						// later ones are dropped.
						if (!objTempPlaces.containsKey(objPlace.PlaceID())) {
							objTempPlaces.put(objPlace.PlaceID(), objPlace);
						}
					}					
					// The new table replaces whatever was held for this community rather than
					// merging with it.
					ServerPlaces(objTempPlaces, strCommunityId);				
				}			
			}
			// Notification comes after the table is stored, so a listener's serverPlacesRetrieved
			// can read ServerPlaces(communityId) straight away.
			if (m_ITISettingsListener.size()>0){
				Enumeration iterator = m_ITISettingsListener.elements();				
				while (iterator.hasMoreElements()){
					ITISettingsListener settingslistener = (ITISettingsListener)iterator.nextElement();
					settingslistener.serverPlacesRetrieved();
				}
			}		
			Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces(): exited");
		} catch (Exception e) {
			Activator.getDefault().log(Level.SEVERE, "ITCSettings: readServerPlaces(): " + e.getMessage());				
			// The nested try keeps an exception thrown by a listener's failure callback from
			// escaping this method. That exception is logged and the remaining listeners are not
			// visited.
			try {
				if (m_ITISettingsListener.size()>0){
					Enumeration iterator = m_ITISettingsListener.elements();				
					while (iterator.hasMoreElements()){
						ITISettingsListener settingslistener = (ITISettingsListener)iterator.nextElement();
						settingslistener.serverPlacesListRetrievalFailed(e.getMessage());
					}
				}		
			} catch (Exception e1) {
				Activator.getDefault().log(Level.SEVERE, "ITCSettings: readServerPlaces(): Sending notification: " + e1.getMessage());
			}						
		}
	}

	/**
	 * Downloads the place view from strServerURL, saves it as communityID_user.xml in the state
	 * location and parses it through readServerPlaces. There are four paths: anonymous or form
	 * login, each over HTTP or HTTPS. Form login posts the user name and password to the server's
	 * names.nsf?Login and sends the resulting session cookie with the view request. The configured
	 * proxy applies to the URLConnection paths. A failure that escapes the inner fallbacks sends
	 * serverPlacesListRetrievalFailed to listeners instead of parsing.
	 */
	@SuppressWarnings("deprecation")
	public void fetchServerPlaces(String strServerURL, String strUserName, String strPassword, boolean bAnonymousLogin, String communityID) {
		Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces()  for ServerURL " + strServerURL);		
		// Settings are reread from disk first, so proxy changes saved since the last read take
		// effect. This also rebuilds ServerURLs and sends settingsRead to the listeners of the
		// object getITCSettings returns.
		Activator.getDefault().getITCSettings().readSettings();			
		
		// proxy stays null when the proxy is disabled or when building it fails. Each
		// openConnection(proxy) call below sits in a try whose catch falls back to a plain
		// openConnection(), and openConnection rejects a null proxy, so a failed build ends up as
		// a direct connection.
		Proxy proxy = null;
		if(Activator.getDefault().getITCSettings().isEnableProxy()){	
			Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces()  Proxy setting Enable");	
		
			try {
				InetSocketAddress proxyInet = null;
				// An empty or non-numeric port makes parseInt throw, and so does a port outside 0
				// to 65535 in InetSocketAddress; either way proxyInet stays null. The Proxy
				// constructor below then rejects the null address for HTTP and SOCKS types, the
				// outer catch logs it, and proxy stays null.
				try{
					Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() try to get InetSocketAddress  ");
					proxyInet = new InetSocketAddress(Activator.getDefault().getITCSettings().getProxyHost(),Integer.parseInt(Activator.getDefault().getITCSettings().getProxyPort()));
				} catch(Exception e){
					Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() InetSocketAddress Exception " + e.getMessage());	
				}
			
				// Type matching ignores case. HTTP gives an HTTP proxy, and SOCKS5 and SOCKS4 both
				// give a SOCKS proxy. Any other value, including the empty string readSettings
				// uses when no type was saved, gives Proxy.NO_PROXY, a direct connection even
				// though the proxy flag is on.
				if(Activator.getDefault().getITCSettings().getProxyType().equalsIgnoreCase("HTTP")){
					Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() use HTTP Proxy ");	
					 proxy = new Proxy(Proxy.Type.HTTP, proxyInet);
				} else if(Activator.getDefault().getITCSettings().getProxyType().equalsIgnoreCase("SOCKS5")){
					Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces()  use SOCKS5 Proxy ");	
					 proxy = new Proxy(Proxy.Type.SOCKS, proxyInet);
				} else if(Activator.getDefault().getITCSettings().getProxyType().equalsIgnoreCase("SOCKS4")){
					Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces()  use SOCKS4 Proxy ");	
					 proxy = new Proxy(Proxy.Type.SOCKS, proxyInet);
				} else {
					Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() use DIRECT Connection ");
					 proxy = Proxy.NO_PROXY;
				}						
				// Authenticator.setDefault replaces the handler for the whole JVM, not just these
				// connections. The handler answers only proxy challenges and returns null to
				// server challenges. It rereads the user name and password from the shared
				// settings each time it is asked, so later changes are picked up without
				// reinstalling it. The two checks only log empty values; the credentials are
				// returned either way.
				try{
					//Fetch username and password			    					
					  Authenticator.setDefault (new Authenticator() {
					        @Override
					        protected PasswordAuthentication getPasswordAuthentication() {
					        	if (getRequestorType() != Authenticator.RequestorType.PROXY) {
					        		return null;
					        	}
					        	try{
					        		if(Activator.getDefault().getITCSettings().getProxyUserName()==null || Activator.getDefault().getITCSettings().getProxyUserName().equals("")){
					        			Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() ProxyUserName is null");
					        		}
					        		if(Activator.getDefault().getITCSettings().getProxyPassword()==null || Activator.getDefault().getITCSettings().getProxyPassword().equals("")){
					        			Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() ProxyUserpassword is null");
					        		}
					        	} catch(Exception e){
					        		Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() ProxyUser name and password is null or invalid  " + e.getMessage());	
					        	}
					        	
					            return new PasswordAuthentication (
					            		Activator.getDefault().getITCSettings().getProxyUserName(), Activator.getDefault().getITCSettings().getProxyPassword().toCharArray());
					        }
					    });
				}catch(Exception e){
					Activator.getDefault().log(Level.SEVERE, "ITCSettings: fetchServerPlaces() Exception in  Set Username and password " + e.getMessage());	
				}
			} catch (Exception e){
				Activator.getDefault().log(Level.SEVERE, "ITCSettings: fetchServerPlaces() NumberFormatException " + e.getMessage());	
			}
		}
		try {
			Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces(): entered");
			Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() Parameters: Username-" + strUserName + " ,Password-NA ,URL-" + strServerURL + " ,Anonymous login-" + bAnonymousLogin);
			URL oURL = null;
			HttpURLConnection oURLConnection = null;
			HttpURLConnection oViewConnection = null;
			HttpsURLConnection oURLConnectionSecured = null;
			BufferedReader oBufferedReader = null;
			String strTemp = new String();
			String strResponse = new String();
			strServerURL = strServerURL.trim().toLowerCase();
			if (!strServerURL.startsWith("http")){
				strServerURL = "http://"+strServerURL;
			}
			
			// Plain HTTP branch: taken for any URL whose lowercased form does not start with
			// https.
			if (!strServerURL.startsWith("https")) {
				// Anonymous access reads the view URL directly, with no login request and no
				// cookie.
				if(bAnonymousLogin){
					oURL = new URL(strServerURL);
					Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() http Use Anonymouslogin");
					URLConnection oAnonymousConnection;
					try{
						if(Activator.getDefault().getITCSettings().isEnableProxy()){		
							Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() Enable Proxy true");
							oAnonymousConnection = oURL.openConnection(proxy);	
						} else {
							Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() Enable Proxy false");		
							oAnonymousConnection = oURL.openConnection();
						}
				    } catch (Exception e){
				    	oAnonymousConnection = oURL.openConnection();
						Activator.getDefault().log(Level.SEVERE, "ITCSettings: fetchServerPlaces() Exception " + e.getMessage());	
				    }
					
					// Lines are appended without separators, so the text saved later has no line
					// breaks, and content split across lines is joined directly.
					oBufferedReader = new BufferedReader(new InputStreamReader(oAnonymousConnection.getInputStream()));					
					strResponse = new String(); 
					while((strTemp = oBufferedReader.readLine())!= null){
						strResponse+=strTemp;
				    }
					oBufferedReader.close();
				} else {
					String strloginURL = strServerURL.substring(0, strServerURL.indexOf("/", 8)) + "/names.nsf?Login";
					oURL = new URL (strloginURL);
					String data;
						// The form body is URL-encoded as UTF-8 and holds the user name, the
						// password and an empty redirectto field. The OutputStreamWriter below
						// uses the platform charset, which does not alter this text because URL
						// encoding leaves only ASCII characters.
						data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(strUserName, "UTF-8");
					    data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(strPassword, "UTF-8");
					    data += "&redirectto= ";
			
					    try{
					    	Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces()  ");
							if(Activator.getDefault().getITCSettings().isEnableProxy()){		
								Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() EnableProxy true");
								 oURLConnection = (HttpURLConnection) oURL.openConnection(proxy);
							      System.out.println("ServerPlaces...................Use Proxy");
							} else {
								Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() EnableProxy false");		
								oURLConnection = (HttpURLConnection) oURL.openConnection();
								System.out.println("ServerPlaces...................NO_Proxy");
							}
				    	} catch(Exception e){
				    		Activator.getDefault().log(Level.SEVERE, "ITCSettings: fetchServerPlaces() Exception 0 " + e.getMessage());	
				    		oURLConnection = (HttpURLConnection) oURL.openConnection();
				    	}
					    // Redirects are not followed, so the headers read below belong to the
					    // login response itself and not to whatever page the server redirects to.
					    oURLConnection.setInstanceFollowRedirects(false);
					    // setDoOutput(true) lets the form body be written, and getOutputStream
					    // turns the request into a POST and opens the connection.
					    oURLConnection.setDoOutput(true);
	
					    OutputStreamWriter writer = new OutputStreamWriter(oURLConnection.getOutputStream());
					    writer.write(data);
					    writer.flush();
					    						    
					    oURL = new URL(strServerURL);
					    try{
					    	Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces()  ");
							if(Activator.getDefault().getITCSettings().isEnableProxy()){		
								Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() Use Proxy");
								 oViewConnection = (HttpURLConnection) oURL.openConnection(proxy);
							      System.out.println("ServerPlaces...................Use Proxy");
							} else {
								Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() NO_Proxy");
								oViewConnection = (HttpURLConnection) oURL.openConnection();
								System.out.println("ServerPlaces...................NO_Proxy");
							}
						} catch (Exception e){
							Activator.getDefault().log(Level.SEVERE, "ITCSettings: fetchServerPlaces() Exception 1 " + e.getMessage());	
							oViewConnection = (HttpURLConnection) oURL.openConnection();
							e.printStackTrace();
						}
						// the session cookie set by the login request is passed on to the view request
						oURLConnection.getHeaderField(0);
						// Reading header 0 first completes the login exchange, so its response
						// headers are available before Set-Cookie is looked up. getHeaderField
						// returns only the last Set-Cookie value when the server sends several.
						oViewConnection.setRequestProperty("Cookie", oURLConnection.getHeaderField("Set-Cookie"));
						oViewConnection.connect();
	
						  oBufferedReader = new BufferedReader(new InputStreamReader(oViewConnection.getInputStream()));
						  strResponse = new String(); 
						  while((strTemp = oBufferedReader.readLine())!= null) {
							strResponse+=strTemp;
						  }
						  oBufferedReader.close();
						  writer.close();
						  oURLConnection.disconnect();
						  oViewConnection.disconnect();
					    System.out.println("ServerPlaces...................."+ strResponse);
				    }			
			}
			else{	
				//HTTPS connection	
				try{
					// Anonymous HTTPS reads the view directly. The cast to HttpsURLConnection
					// holds because the URL scheme is https.
					if(bAnonymousLogin){
					   oURL = new URL(strServerURL);
					   try{  
						    Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() https");
					    	if(Activator.getDefault().getITCSettings().isEnableProxy()){		
					    		Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() https Enable Proxy true");
					    		oURLConnectionSecured = (HttpsURLConnection) oURL.openConnection(proxy);	
							} else {
								Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() https Enable Proxy false");
								oURLConnectionSecured = (HttpsURLConnection) oURL.openConnection();
							}
					    } catch (Exception e){
					    	Activator.getDefault().log(Level.SEVERE, "ITCSettings: fetchServerPlaces() Exception 3 " +e.getMessage() );
							oURLConnectionSecured = (HttpsURLConnection) oURL.openConnection();
					    }
					
					   	oBufferedReader = new BufferedReader(new InputStreamReader(oURLConnectionSecured.getInputStream()));
						strResponse = new String(); 
						while((strTemp = oBufferedReader.readLine())!= null) {
							strResponse+=strTemp;
						}
						oBufferedReader.close();
				     } else {	    	
				    	 // Registers an SSL socket factory for https on port 443 with
				    	 // commons-httpclient. Protocol.registerProtocol updates that library's
				    	 // global registry, so every HttpClient in the JVM uses this factory
				    	 // afterwards.
				    	 Protocol.registerProtocol("https", new Protocol("https", new SSLProtocolSocketFactory(), 443));
				    		
					       HttpClient client = new HttpClient();
					       String strloginURL = strServerURL.substring(0, strServerURL.indexOf("/", 8)) + "/names.nsf?Login";
					      PostMethod postMethod = new PostMethod(strloginURL);
					      System.out.println(strloginURL);
					      System.out.println(strUserName);
					      NameValuePair authName = new NameValuePair("username",strUserName);
					      NameValuePair authPassword = new NameValuePair("password",strPassword);
					      NameValuePair[] data = { authName, authPassword };
					      postMethod.setRequestBody(data);
					      // HttpClient keeps the cookies from the login response in
					      // client.getState(), and the GET below goes out through the same client
					      // with them. cookies[0] throws ArrayIndexOutOfBoundsException when the
					      // login set no cookie, which sends control to the catch below and its
					      // HttpURLConnection login.
					      client.executeMethod(postMethod);
					      
					      Cookie cookI = new Cookie();
					      Cookie[] cookies = client.getState().getCookies();
						  Cookie cookie = cookies[0];
						  System.out.println("GC: Cookie: " + cookie.getName());
					      GetMethod getMethod = new GetMethod(strServerURL);
					      client.getState().addCookie(cookI);
					      int result = client.executeMethod(getMethod);
					      // Any status except 501 has its body read as the response, error pages
					      // included. On 501 the body is consumed and strResponse stays empty, so
					      // an empty XML file is written and readServerPlaces reports a parse
					      // failure to listeners.
					      if (result != 501){
					    	  oBufferedReader = new BufferedReader(new InputStreamReader(getMethod.getResponseBodyAsStream()));		
					    	  strResponse = new String(); 
							  while ((strTemp = oBufferedReader.readLine()) != null) {
								strResponse+=strTemp;
							  }
							  oBufferedReader.close();
					      } else {
					    	   getMethod.getResponseBodyAsString();
					      }        
			      }
			  }catch (Exception e) {
				  	// Any failure in the HTTPS branch, anonymous or HttpClient login, is retried
				  	// as a form login over HttpURLConnection against the same https URL, following
				  	// the same steps as the plain HTTP form login. Failures inside this catch go
				  	// to the outer catch and from there to the listeners.
				  	Activator.getDefault().log(Level.SEVERE, "ITCSettings: fetchServerPlaces() Exception 4 " + e.getMessage());
					String strloginURL = strServerURL.substring(0, strServerURL.indexOf("/", 8)) + "/names.nsf?Login";
					oURL = new URL (strloginURL);
					String data;
						data = URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(strUserName, "UTF-8");
					    data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(strPassword, "UTF-8");
					    data += "&redirectto= ";
			
					    try{
					    	Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() HttpURLConnection");
							if(Activator.getDefault().getITCSettings().isEnableProxy()){		
								Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces()  Use Proxy  ");
								 oURLConnection = (HttpURLConnection) oURL.openConnection(proxy);
							      System.out.println("ServerPlaces...................Use Proxy");
							} else {
								Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces()  NO_Proxy");
							   oURLConnection = (HttpURLConnection) oURL.openConnection();
							   System.out.println("ServerPlaces...................NO_Proxy");
							}
				    	} catch(Exception e1){
				    		Activator.getDefault().log(Level.SEVERE, "Fetch Proxy Test  : "+e1.getMessage());
				    		oURLConnection = (HttpURLConnection) oURL.openConnection();
				    	}
					    oURLConnection.setInstanceFollowRedirects(false);
					    oURLConnection.setDoOutput(true);
	
					    OutputStreamWriter writer = new OutputStreamWriter(oURLConnection.getOutputStream());
					    writer.write(data);
					    writer.flush();
	
					    
					    oURL = new URL(strServerURL);
						try{
							Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces()  ");
							if(Activator.getDefault().getITCSettings().isEnableProxy()){	
								Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() Use Proxy ");
								 oViewConnection = (HttpURLConnection) oURL.openConnection(proxy);	
							      System.out.println("ServerPlaces...................Use Proxy");
							}  else {
								Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces() NO_Proxy ");
								oViewConnection = (HttpURLConnection) oURL.openConnection();
								System.out.println("ServerPlaces...................NO_Proxy");
							}
						}catch (Exception e1){
							Activator.getDefault().log(Level.SEVERE, "ITCSettings: fetchServerPlaces() Exception " + e1.getMessage());	
							oViewConnection = (HttpURLConnection) oURL.openConnection();
							Activator.getDefault().log(Level.SEVERE, "Fetch Proxy Test  : "+e1.getMessage());
						}
						// Same cookie handoff as the HTTP form login: header 0 completes the login
						// exchange before Set-Cookie is read.
						oURLConnection.getHeaderField(0);
						oViewConnection.setRequestProperty("Cookie", oURLConnection.getHeaderField("Set-Cookie"));
						oViewConnection.connect();
	
						 oBufferedReader = new BufferedReader(new InputStreamReader(oViewConnection.getInputStream()));
							
						 strResponse = new String(); 
						  while((strTemp = oBufferedReader.readLine())!= null) {
							strResponse+=strTemp;
						  }
						  oBufferedReader.close();
						  oURLConnection = null;
						  oBufferedReader = null;				  
						    	Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces()  ");
					    System.out.println("ServerPlaces...................."+ strResponse);
			    }
			     }
			System.err.println(strResponse);
			Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces(): XML-" + strResponse);
			// The same replacement as in readServerPlaces makes the file written here the one it
			// opens. Whatever text was collected, even the empty string left after a 501,
			// overwrites that file. readServerPlaces then reports success or failure to listeners
			// itself.
			strUserName = strUserName.replace('\\', '_');
			strUserName = strUserName.replace('/', '_');
			String strTempDirectoryPath = Activator.getDefault().getStateLocation() + java.io.File.separator
					+ communityID + "_" + strUserName + ".xml";
			PrintStream oPS = new PrintStream(new java.io.FileOutputStream(strTempDirectoryPath));
			oPS.print(strResponse);
			oPS.close();
			readServerPlaces(communityID, strUserName);
			Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces(): exited");
		} catch (Exception e) {
			// Reached for failures outside the inner fallbacks, such as an unreadable response
			// stream or a URL without a path. Each listener gets serverPlacesListRetrievalFailed
			// with the exception message, and the XML file is not parsed.
			Activator.getDefault().log(Level.INFO, "ITCSettings: fetchServerPlaces(): Sending Notification: " + e.getMessage());
			Activator.getDefault().log(Level.SEVERE, "Fetch Proxy Test  : " + e.getMessage());
			Activator.getDefault().log(Level.SEVERE, "ITCSettings: fetchServerPlaces(): " + e.getMessage());				
			try {
				if (m_ITISettingsListener.size() > 0) {
					Enumeration iterator = m_ITISettingsListener.elements();
					while (iterator.hasMoreElements()) {
						ITISettingsListener settingslistener = (ITISettingsListener) iterator.nextElement();
						settingslistener.serverPlacesListRetrievalFailed(e
								.getMessage());
					}
				}
			} catch (Exception e1) {
				Activator.getDefault().log(Level.SEVERE,
						"ITCSettings: fetchServerPlaces(): Sending Notification: "
								+ e1.getMessage());
			}				
		}
		
	}
	
	/**
	 * Resets the URLs, paths and feature flags from the plug-in's resource defaults without
	 * touching the settings file. The proxy becomes type HTTP with empty host, port and
	 * credentials. ServerURLs is rebuilt with one entry for the default community, using the
	 * resource server URL and the user name and password ITManageApplication reports. If
	 * ServiceHub.getService throws ServiceException, ServerURLs stays empty. Unlike readSettings,
	 * this method does not notify listeners.
	 */
	public void readDefaultSettings() {
		this.m_strServerURL = Activator.getDefault().getResources().SERVERURL;
		this.m_bDisplayWebContent = ((Activator.getDefault().getResources().DISPlAYWEBCONTENT.equals("true"))?true:false);			
		this.m_strTranslationServerURL = Activator.getDefault().getResources().TRANSLATIONSERVERURL;
		this.m_bEnableTracing = ((Activator.getDefault().getResources().ENABLETRACING.toLowerCase().equals("true"))?true:false);
		this.m_bEnabletrasnlation = ((Activator.getDefault().getResources().ENABLETRANSLATION.toLowerCase().equals("true"))?true:false);
		this.m_strTraceFilePath = Activator.getDefault().getResources().TRACEFILEPATH;
		this.m_bEnableAutoSignIn = ((Activator.getDefault().getResources().ENABLEAUTOSIGNIN.toLowerCase().equals("true"))?true:false);
		this.m_bEnableSinglePlaceWindow = ((Activator.getDefault().getResources().ENABLESINGLEPLACEWINDOW.toLowerCase().equals("true"))?true:false);
		this.m_strBrandingImageFilePath = Activator.getDefault().getResources().BRANDINGIMAGEPATH;	
		this.m_bUseLocalSettings = ((Activator.getDefault().getResources().USELOCALSETTING.toLowerCase().equals("true"))?true:false);
		this.m_bProcessArchiveAlerts = ((Activator.getDefault().getResources().PROCESSARCHIVEALERTS.toLowerCase().equals("true"))?true:false);
		this.m_bDisableSendButton = ((Activator.getDefault().getResources().DISABLESENDBUTTON.toLowerCase().equals("true"))?true:false);
		this.m_bDisplayArchiveButton = ((Activator.getDefault().getResources().DISPLAYARCHIVEBUTTON.toLowerCase().equals("true"))?true:false);			
		this.m_bAutoRetrieveArchive = ((Activator.getDefault().getResources().AUTORETRIEVEARCHIVE.toLowerCase().equals("true"))?true:false);
		this.m_bUseMilitaryTime = ((Activator.getDefault().getResources().USEMILITARYTIME.toLowerCase().equals("true"))?true:false);
		this.m_bUseServerTime = ((Activator.getDefault().getResources().USESERVERTIME.toLowerCase().equals("true"))?true:false);
		this.m_bUseCompression = ((Activator.getDefault().getResources().USECOMPRESSION.toLowerCase().equals("true"))?true:false);
		this.m_bDisplayHostName = ((Activator.getDefault().getResources().DISPLAYHOSTNAME.toLowerCase().equals("true"))?true:false);		
		this.setEnableQrsview( ((Activator.getDefault().getResources().ENABLEQRSVIEW.toLowerCase().equals("true"))?true:false));
		this._enableProxy= ((Activator.getDefault().getResources().ENABLE_PROXY.toLowerCase().equals("true"))?true:false);
		this._proxyType= "HTTP";
		this._proxyHost= "";
		this._proxyPort= "";
		this._proxyUserName= "";
		this._proxyPassword= "";
		m_ServerURLs = new Hashtable<String, ITSUrlData>();
		try {
			CommunityServiceInternal oCommunityservice = (CommunityServiceInternal) ServiceHub.getService(CommunityService.SERVICE_TYPE);
			ITSUrlData oITSUrlData = new ITSUrlData();
			oITSUrlData.setCommunityID(oCommunityservice.getDefaultCommunity().getId());
			oITSUrlData.setPassword(Activator.getDefault().getITManageApplication().getUserPassword(oCommunityservice.getDefaultCommunity().getId()));
			oITSUrlData.setServerURL(Activator.getDefault().getResources().SERVERURL);
			oITSUrlData.setUserName(Activator.getDefault().getITManageApplication().getUserName(oCommunityservice.getDefaultCommunity().getId()));
			m_ServerURLs.put(oCommunityservice.getDefaultCommunity().getId(),oITSUrlData);
		} catch (ServiceException e) {
			System.out.println("Exception in  read defaultSettings():" + e.getMessage());
		}
	}
	
	/**
	 * Loads the settings file into the fields; when the file is absent, the fields come from
	 * resource defaults instead. If anything throws beyond the per-key guards, the outer catch
	 * applies the same defaults and logs the error. Per-community server URLs and credentials are
	 * rebuilt from the id_serverURL, id_username and id_password keys for each community the
	 * community service knows, and the default community gets an entry if it has none.
	 * settingsRead goes to listeners after either normal path but not after the outer catch.
	 */
	public void readSettings() {
		try {
			Activator.getDefault().log(Level.INFO, "ITCSettings: readSettings(): entered");
			String strSettingsFlePath = Activator.getDefault().getStateLocation() + java.io.File.separator + getFileName();
			if(new File(strSettingsFlePath).exists()){
				Properties settings = new Properties();
				FileInputStream settingsIn = new FileInputStream(strSettingsFlePath);
				try {
					// Properties.load leaves the stream open, so the finally closes it whether or
					// not parsing succeeds.
					settings.load(settingsIn);
				} finally {
					settingsIn.close();
				}
				// Each key sits in its own try so that one bad value falls back to its resource
				// default without affecting the others. For a key that is simply missing,
				// getProperty returns the given default instead, so an older file without a key
				// yields the empty string or false rather than the resource value.
				try {
					this.m_strServerURL = settings.getProperty(IT_SERVERURL,"");
				} catch (RuntimeException e) {
					this.m_strServerURL = Activator.getDefault().getResources().SERVERURL;
				}
				try {
					// The URL is also copied into the preference store under the key that
					// FetchTranslationInfo later reads as its endpoint, so that lookup sees the
					// value from this file.
					this.m_strTranslationServerURL = settings.getProperty(IT_TRANSLATIONSERVERURL, ""); 
					Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.wts.url", m_strTranslationServerURL);
				} catch (RuntimeException e) {
					this.m_strTranslationServerURL = Activator.getDefault().getResources().TRANSLATIONSERVERURL;
				}
				try {
					// Stored booleans are compared with "true" exactly, case included.
					// saveSettings writes them with String.valueOf, so its own output always
					// matches, but a hand-edited TRUE reads as false.
					this.m_bEnableTracing = settings.getProperty(IT_ENABLETRACING, "false").equals("true");
				} catch (RuntimeException e) {
					this.m_bEnableTracing = Activator.getDefault().getResources().ENABLETRACING.toLowerCase().equals("true");
				}		
				try {
					this.m_bEnabletrasnlation = settings.getProperty(IT_ENABLETRANSLATION, "false").equals("true");
					// The preference store is updated right after the translation flag is read, so
					// reading settings also switches the translation preferences on or off and may
					// call enablePlugin.
					this.retrieveTranslationServiceSetting();
				} catch (RuntimeException e) {
					this.m_bEnabletrasnlation = Activator.getDefault().getResources().ENABLETRANSLATION.toLowerCase().equals("true");
				}
				try {
					// When the file has no trace path, the default is trace.log directly in the
					// plug-in state location rather than the resource value used on the other
					// paths.
					this.m_strTraceFilePath = settings.getProperty(IT_TRACEFILEPATH, Activator.getDefault().getStateLocation() + java.io.File.separator	+ IT_DEFAULT_TRACEFILEPATH);					
				} catch (RuntimeException e) {
					this.m_strTraceFilePath = Activator.getDefault().getResources().TRACEFILEPATH;
				}			
				try {
					this.m_bEnableAutoSignIn = settings.getProperty(IT_ENABLEAUTOSIGNIN, "false").equals("true");
				} catch (RuntimeException e) {
					this.m_bEnableAutoSignIn = Activator.getDefault().getResources().ENABLEAUTOSIGNIN.toLowerCase().equals("true");
				}	

				try {
					this.m_bEnableSinglePlaceWindow = settings.getProperty(IT_SINGLEPLACEWINDOW, "false").equals("true");
				} catch (RuntimeException e) {
					this.m_bEnableSinglePlaceWindow = Activator.getDefault().getResources().ENABLESINGLEPLACEWINDOW.toLowerCase().equals("true");
				}				
				try {
					this.m_bEnablePlaceContentTab = settings.getProperty(IT_PLACECONTENTTAB, "false").equals("true");
				} catch (RuntimeException e) {
					this.m_bEnablePlaceContentTab = Activator.getDefault().getResources().ENABLEPLACECONTENTTAB.toLowerCase().equals("true");
				}
				try {
					this.m_strBrandingImageFilePath = settings.getProperty(IT_BRANDINGIMAGEPATH,"");
				} catch (RuntimeException e) {
					this.m_strBrandingImageFilePath = Activator.getDefault().getResources().BRANDINGIMAGEPATH;
				}	
				try {
					this.m_bUseLocalSettings =settings.getProperty(IT_USELOCALSETTING, "false").equals("true");
				} catch (Exception e) {
					this.m_bUseLocalSettings = Activator.getDefault().getResources().USELOCALSETTING.toLowerCase().equals("true");
				}
				try {
					this.m_bProcessArchiveAlerts =settings.getProperty(IT_PROCESSARCHIVEALERTS, "false").equals("true");
				} catch (Exception e) {
					this.m_bProcessArchiveAlerts = Activator.getDefault().getResources().PROCESSARCHIVEALERTS.toLowerCase().equals("true");
				}
				try {
					this.m_bDisableSendButton =settings.getProperty(IT_DISABLESENDBUTTON, "false").equals("true");
				} catch (Exception e) {
					this.m_bDisableSendButton = Activator.getDefault().getResources().DISABLESENDBUTTON.toLowerCase().equals("true");
				}				
				try {
					this.m_bDisplayArchiveButton =settings.getProperty(IT_DISPLAYARCHIVEBUTTON, "false").equals("true");
				} catch (Exception e) {
					this.m_bDisplayArchiveButton = Activator.getDefault().getResources().DISPLAYARCHIVEBUTTON.toLowerCase().equals("true");
				}
				try {
					this.m_bAutoRetrieveArchive =settings.getProperty(IT_AUTORETRIEVEARCHIVE, "false").equals("true");
				} catch (Exception e) {
					this.m_bAutoRetrieveArchive = Activator.getDefault().getResources().AUTORETRIEVEARCHIVE.toLowerCase().equals("true");
				}
				try {
					this.m_bUseMilitaryTime =settings.getProperty(IT_USEMILITARYTIME, "false").equals("true");
				} catch (Exception e) {
					this.m_bUseMilitaryTime = Activator.getDefault().getResources().USEMILITARYTIME.toLowerCase().equals("true");
				}
				
				try {
					this.m_bUseServerTime =settings.getProperty(IT_USESERVERTIME, "false").equals("true");
				} catch (Exception e) {
					this.m_bUseServerTime = Activator.getDefault().getResources().USESERVERTIME.toLowerCase().equals("true");
				}
				try {
					this.m_bUseCompression =settings.getProperty(IT_USECOMPRESSION, "false").equals("true");
				} catch (Exception e) {
					this.m_bUseCompression = Activator.getDefault().getResources().USECOMPRESSION.toLowerCase().equals("true");
				}
				try {
					this.m_bDisplayHostName =settings.getProperty(IT_DISPLAYHOSTNAME, "false").equals("true");
				} catch (Exception e) {
					this.m_bDisplayHostName = Activator.getDefault().getResources().DISPLAYHOSTNAME.toLowerCase().equals("true");
				}
				try {
					this.m_bDisplayWebContent =settings.getProperty(IT_DISPlAYWEBCONTENT, "false").equals("true");
				} catch (Exception e) {
					this.m_bDisplayWebContent = Activator.getDefault().getResources().DISPlAYWEBCONTENT.toLowerCase().equals("true");
				}
				try {
					this._enableProxy = settings.getProperty(ENABLE_PROXY, "false").equals("true");
				} catch (RuntimeException e) {
					this._enableProxy = Activator.getDefault().getResources().ENABLE_PROXY.toLowerCase().equals("true");
				}
				try {
					this.setEnableQrsview(settings.getProperty(ENABLEQRSVIEW, "false").equals("true"));
				} catch (RuntimeException e) {
					this.setEnableQrsview(Activator.getDefault().getResources().ENABLEQRSVIEW.toLowerCase().equals("true"));
				}
				try {
					// A missing PROXY_TYPE reads as the empty string rather than HTTP, so
					// fetchServerPlaces connects directly even with the proxy enabled until a type
					// is saved.
					this._proxyType= settings.getProperty(PROXY_TYPE, "");
				} catch (RuntimeException e) {
					this._proxyType= "HTTP";
				}
				try {
					this._proxyHost= settings.getProperty(PROXY_HOST, "");
				} catch (RuntimeException e) {
					this._proxyHost= "";
				}
				try {
					this._proxyTimeout= settings.getProperty(PROXY_TIMEOUT, "");
				} catch (RuntimeException e) {
					this._proxyTimeout= "";
				}
				try {
					this._proxyPort= settings.getProperty(PROXY_PORT, "");
				} catch (RuntimeException e) {
					this._proxyPort= "";
				}
				try {
					// The stored value is the Base64Encrypter form written by saveSettings; a
					// missing key passes the empty string to decrypt.
					this._proxyPassword= new Base64Encrypter().decrypt(settings.getProperty(PROXY_PASSWORD, ""));
				} catch (RuntimeException e) {
					this._proxyPassword= "";
				}
				try {
					this._proxyUserName= settings.getProperty(PROXY_USERNAME,"");
				} catch (RuntimeException e) {
					this._proxyUserName= "";
				}
				// The table is replaced, not cleared, so ITSUrlData objects obtained before this
				// call keep their old values and are no longer in ServerURLs.
				this.m_ServerURLs = new Hashtable<String, ITSUrlData>();
				CommunityServiceInternal commService = (CommunityServiceInternal)	ServiceHub.getService(CommunityService.SERVICE_TYPE);
				// The community list is fetched again for each index and each element. If a
				// community id repeats, the containsKey test keeps the first entry.
				for (int i = 0; i < commService.getAllCommunities().size(); i++) { 
					Community objCommunity = (Community)commService.getAllCommunities().get(i);
					ITSUrlData oITSUrlData = null;
					if (!m_ServerURLs.containsKey(objCommunity.getId())) {					
						oITSUrlData = null;
						try{
							oITSUrlData = new ITSUrlData();
							oITSUrlData.setCommunityID(objCommunity.getId().toString());
							// For a community that was never saved, getProperty returns null for
							// all three keys and DecryptKey passes a null straight through. The
							// setters therefore receive nulls, and the catch defaults below apply
							// only when a step throws.
							oITSUrlData.setPassword(DecryptKey(settings.getProperty(objCommunity.getId() +"_" + "password")));
							oITSUrlData.setServerURL(settings.getProperty(objCommunity.getId() +"_" +"serverURL"));
							oITSUrlData.setUserName(settings.getProperty(objCommunity.getId() +"_" +"username"));
							this.m_ServerURLs.put(objCommunity.getId(),oITSUrlData);
						} catch(Exception e){
							// On failure the entry falls back to the resource server URL and the
							// credentials ITManageApplication holds for the community, and the
							// stack trace is printed.
							oITSUrlData = new ITSUrlData();
							oITSUrlData.setCommunityID(objCommunity.getId().toString());
							oITSUrlData.setPassword(Activator.getDefault().getITManageApplication().getUserPassword(objCommunity.getId().toString()));
							oITSUrlData.setServerURL(Activator.getDefault().getResources().SERVERURL);
							oITSUrlData.setUserName(Activator.getDefault().getITManageApplication().getUserName(objCommunity.getId().toString()));
							this.m_ServerURLs.put(objCommunity.getId(),oITSUrlData);
							e.printStackTrace();
						} 										
					}
					oITSUrlData = null;
				}	
				try{
						
					// If the default community got no entry above, for example because
					// getAllCommunities did not list it, its cached server places are dropped. A
					// new entry is then built from the resource server URL and
					// ITManageApplication's credentials. Any RuntimeException in this block is
					// ignored.
					if(this.m_ServerURLs.get(commService.getDefaultCommunity().getId())==null){
						m_ServerPlaces.remove(commService.getDefaultCommunity().getId());
						ITSUrlData oITSUrlData = new ITSUrlData();
						oITSUrlData.setCommunityID(commService.getDefaultCommunity().getId());
						oITSUrlData.setPassword(Activator.getDefault().getITManageApplication().getUserPassword(commService.getDefaultCommunity().getId()));
						oITSUrlData.setServerURL(Activator.getDefault().getResources().SERVERURL);
						oITSUrlData.setUserName(Activator.getDefault().getITManageApplication().getUserName(commService.getDefaultCommunity().getId()));
						this.m_ServerURLs.put(commService.getDefaultCommunity().getId(),oITSUrlData);
					}
				}catch(RuntimeException e){}
				commService = null;				
			} else {
				// No settings file: every value comes from resource defaults, the proxy is reset
				// to HTTP with empty values including the timeout, and ServerURLs gets one entry
				// for the default community.
				this.m_strServerURL = Activator.getDefault().getResources().SERVERURL;
				this.m_bDisplayWebContent = Activator.getDefault().getResources().DISPlAYWEBCONTENT.toLowerCase().equals("true");			
				this.m_strTranslationServerURL = Activator.getDefault().getResources().TRANSLATIONSERVERURL;
				this.m_bEnableTracing = Activator.getDefault().getResources().ENABLETRACING.toLowerCase().equals("true");
				this.m_bEnabletrasnlation = Activator.getDefault().getResources().ENABLETRANSLATION.toLowerCase().equals("true");
				this.m_strTraceFilePath = Activator.getDefault().getResources().TRACEFILEPATH;
				this.m_bEnableAutoSignIn = Activator.getDefault().getResources().ENABLEAUTOSIGNIN.toLowerCase().equals("true");
				this.m_bEnableSinglePlaceWindow = Activator.getDefault().getResources().ENABLESINGLEPLACEWINDOW.toLowerCase().equals("true");
				this.m_bEnablePlaceContentTab = Activator.getDefault().getResources().ENABLEPLACECONTENTTAB.toLowerCase().equals("true");
				this.m_strBrandingImageFilePath = Activator.getDefault().getResources().BRANDINGIMAGEPATH;	
				this.m_bUseLocalSettings = Activator.getDefault().getResources().USELOCALSETTING.toLowerCase().equals("true");
				this.m_bProcessArchiveAlerts = Activator.getDefault().getResources().PROCESSARCHIVEALERTS.toLowerCase().equals("true");
				this.m_bDisableSendButton = Activator.getDefault().getResources().DISABLESENDBUTTON.toLowerCase().equals("true");
				this.m_bDisplayArchiveButton = Activator.getDefault().getResources().DISPLAYARCHIVEBUTTON.toLowerCase().equals("true");			
				this.m_bAutoRetrieveArchive = Activator.getDefault().getResources().AUTORETRIEVEARCHIVE.toLowerCase().equals("true");
				this.m_bUseMilitaryTime = Activator.getDefault().getResources().USEMILITARYTIME.toLowerCase().equals("true");
				this.m_bUseServerTime = Activator.getDefault().getResources().USESERVERTIME.toLowerCase().equals("true");
				this.m_bUseCompression = Activator.getDefault().getResources().USECOMPRESSION.toLowerCase().equals("true");
				this.m_bDisplayHostName = Activator.getDefault().getResources().DISPLAYHOSTNAME.toLowerCase().equals("true");	
				this._enableProxy= Activator.getDefault().getResources().ENABLE_PROXY.toLowerCase().equals("true");
				this.setEnableQrsview(Activator.getDefault().getResources().ENABLEQRSVIEW.toLowerCase().equals("true"));
				this._proxyType= "HTTP";
				this._proxyHost= "";
				this._proxyPort= "";
				this._proxyUserName= "";
				this._proxyPassword= "";
				this._proxyTimeout= "";
				try {					
					this.m_ServerURLs = new Hashtable<String, ITSUrlData>();
					ITSUrlData oITSUrlData = new ITSUrlData();
					CommunityServiceInternal oCommunityservice = (CommunityServiceInternal)	ServiceHub.getService(CommunityService.SERVICE_TYPE);
					// If ITManageApplication cannot supply credentials, the entry still gets the
					// resource server URL with na as both user name and password. A credential
					// failure alone therefore does not leave the default community without an
					// entry.
					try{
						oITSUrlData.setCommunityID(oCommunityservice.getDefaultCommunity().getId());
						oITSUrlData.setPassword(Activator.getDefault().getITManageApplication().getUserPassword(oCommunityservice.getDefaultCommunity().getId()));
						oITSUrlData.setServerURL(Activator.getDefault().getResources().SERVERURL);
						oITSUrlData.setUserName(Activator.getDefault().getITManageApplication().getUserName(oCommunityservice.getDefaultCommunity().getId()));					
					} catch (Exception e){
						oITSUrlData.setCommunityID(oCommunityservice.getDefaultCommunity().getId());
						oITSUrlData.setPassword("na");
						oITSUrlData.setServerURL(Activator.getDefault().getResources().SERVERURL);
						oITSUrlData.setUserName("na");
					}
					m_ServerURLs.put(oCommunityservice.getDefaultCommunity().getId(),oITSUrlData);
					oCommunityservice  = null;
					oITSUrlData = null;
				}catch(Exception e){
					e.printStackTrace();
				}				
			}
			// Listeners get settingsRead after both the file path and the no-file path; the catch
			// below does not notify them.
			if (m_ITISettingsListener.size()>0){
				Enumeration iterator = m_ITISettingsListener.elements();				
				while (iterator.hasMoreElements()){
					ITISettingsListener settingslistener = (ITISettingsListener)iterator.nextElement();
					settingslistener.settingsRead();
				}
			}
			Activator.getDefault().log(Level.INFO, "ITCSettings: readSettings(): exited"); 
		} catch (Exception e) {
			// Handles any exception that escapes the per-key guards, such as a failing
			// Properties.load or community service lookup. Fields are reset to resource defaults,
			// ServerURLs gets a single default-community entry, and the message is logged.
			// m_bEnablePlaceContentTab and _proxyTimeout keep their previous values on this path.
			this.m_strServerURL = Activator.getDefault().getResources().SERVERURL;
			this.m_bDisplayWebContent = Activator.getDefault().getResources().DISPlAYWEBCONTENT.toLowerCase().equals("true");			
			this.m_strTranslationServerURL = Activator.getDefault().getResources().TRANSLATIONSERVERURL;
			this.m_bEnableTracing = Activator.getDefault().getResources().ENABLETRACING.toLowerCase().equals("true");
			this.m_bEnabletrasnlation = Activator.getDefault().getResources().ENABLETRANSLATION.toLowerCase().equals("true");
			this.m_strTraceFilePath = Activator.getDefault().getResources().TRACEFILEPATH;
			this.m_bEnableAutoSignIn = Activator.getDefault().getResources().ENABLEAUTOSIGNIN.toLowerCase().equals("true");
			this.m_bEnableSinglePlaceWindow = Activator.getDefault().getResources().ENABLESINGLEPLACEWINDOW.toLowerCase().equals("true");
			this.m_strBrandingImageFilePath = Activator.getDefault().getResources().BRANDINGIMAGEPATH;	
			this.m_bUseLocalSettings = Activator.getDefault().getResources().USELOCALSETTING.toLowerCase().equals("true");
			this.m_bProcessArchiveAlerts = Activator.getDefault().getResources().PROCESSARCHIVEALERTS.toLowerCase().equals("true");
			this.m_bDisableSendButton = Activator.getDefault().getResources().DISABLESENDBUTTON.toLowerCase().equals("true");
			this.m_bDisplayArchiveButton = Activator.getDefault().getResources().DISPLAYARCHIVEBUTTON.toLowerCase().equals("true");			
			this.m_bAutoRetrieveArchive = Activator.getDefault().getResources().AUTORETRIEVEARCHIVE.toLowerCase().equals("true");
			this.m_bUseMilitaryTime = Activator.getDefault().getResources().USEMILITARYTIME.toLowerCase().equals("true");
			this.m_bUseServerTime = Activator.getDefault().getResources().USESERVERTIME.toLowerCase().equals("true");
			this.m_bUseCompression = Activator.getDefault().getResources().USECOMPRESSION.toLowerCase().equals("true");
			this.m_bDisplayHostName = Activator.getDefault().getResources().DISPLAYHOSTNAME.toLowerCase().equals("true");	
			this._enableProxy= Activator.getDefault().getResources().ENABLE_PROXY.toLowerCase().equals("true");
			this.setEnableQrsview(Activator.getDefault().getResources().ENABLEQRSVIEW.toLowerCase().equals("true"));
			this._proxyType= "HTTP";
			this._proxyHost= "";
			this._proxyPort= "";
			this._proxyUserName= "";
			this._proxyPassword= "";
			m_ServerURLs = new Hashtable<String, ITSUrlData>();
			try {
				CommunityServiceInternal oCommunityservice = (CommunityServiceInternal) ServiceHub.getService(CommunityService.SERVICE_TYPE);
				ITSUrlData oITSUrlData = new ITSUrlData();
				oITSUrlData.setCommunityID(oCommunityservice.getDefaultCommunity().getId());
				oITSUrlData.setPassword(Activator.getDefault().getITManageApplication().getUserPassword(oCommunityservice.getDefaultCommunity().getId()));
				oITSUrlData.setServerURL(Activator.getDefault().getResources().SERVERURL);
				oITSUrlData.setUserName(Activator.getDefault().getITManageApplication().getUserName(oCommunityservice.getDefaultCommunity().getId()));
				m_ServerURLs.put(oCommunityservice.getDefaultCommunity().getId(),oITSUrlData);
			} catch (Exception e1){
				e1.printStackTrace();
			}
			
			Activator.getDefault().log(Level.SEVERE, "ITCSettings: readSettings(): " + e.getMessage());
		}
	}

	/**
	 * Listeners are keyed by their hashCode text. Adding the same listener twice has no effect,
	 * and a different listener whose hashCode matches one already registered is ignored too. A
	 * null listener throws inside the try and is only logged.
	 */
	public void addSettingsListener(ITISettingsListener settingslistener){
		try{
			if (!m_ITISettingsListener.containsKey(String.valueOf(settingslistener.hashCode()))){
				m_ITISettingsListener.put(String.valueOf(settingslistener.hashCode()), settingslistener);
			}
		}catch(Exception e){
			Activator.getDefault().log(Level.SEVERE, "ITCSettings: addSettingsListener(): " + e.getMessage());
		}
	}
	
	/**
	 * Removal also goes by hashCode, so it removes whichever listener is stored under that hash.
	 * That is the given listener unless an earlier add was skipped because of a matching hash.
	 */
	public void removeSettingsListener(ITISettingsListener settingslistener){
		try{
			if (m_ITISettingsListener.containsKey(String.valueOf(settingslistener.hashCode()))){
				m_ITISettingsListener.remove(String.valueOf(settingslistener.hashCode()));
			}
		}catch(Exception e){
			Activator.getDefault().log(Level.SEVERE, "ITCSettings: removeSettingsListener(): " + e.getMessage());
		}
	}
	
	/**
	 * Returns the table object stored by readServerPlaces, or null when none was loaded for the
	 * community. Changes a caller makes to it show up in the stored table.
	 */
	public Hashtable ServerPlaces(String strCommunityID) {
		return (Hashtable)m_ServerPlaces.get(strCommunityID);
		
	}

	/**
	 * put replaces any earlier table for the community id, so both branches leave exactly the
	 * given table stored.
	 */
	public void ServerPlaces(Hashtable objServerPlaces, String strCommunityID) {		
		if (m_ServerPlaces.contains(strCommunityID)) {
			m_ServerPlaces.remove(strCommunityID);
			m_ServerPlaces.put(strCommunityID, objServerPlaces);
		} else {
			m_ServerPlaces.put(strCommunityID, objServerPlaces);
		}
	}

	/**
	 * Returns the table stored by readMyPlaces or LocalPlaces(Hashtable, String), or null if there
	 * is none. saveMyPlaces serializes this same object.
	 */
	public Hashtable LocalPlaces(String strCommunityID) {
		return (Hashtable)m_LocalPlaces.get(strCommunityID);
	}

	/**
	 * Removing first and then putting gives the same result as put alone. A null table throws
	 * NullPointerException because Hashtable rejects null values, which is how readMyPlaces ends
	 * up keeping its old table.
	 */
	public void LocalPlaces(Hashtable objLocalPlaces, String strCommunityID) {		
		if (m_LocalPlaces.containsKey(strCommunityID)) {
			m_LocalPlaces.remove(strCommunityID);
			m_LocalPlaces.put(strCommunityID, objLocalPlaces);
		} else {
			m_LocalPlaces.put(strCommunityID, objLocalPlaces);
		}	
	}

	public String ServerURL() {
		return m_strServerURL;
	}

	/**
	 * Like every plain setter in this class, this changes only the in-memory value; nothing
	 * reaches the settings file until saveSettings runs.
	 */
	public void ServerURL(String strServerURL) {
		this.m_strServerURL = strServerURL;
	}
	
	public String TraceFilePath() {
		return m_strTraceFilePath;
	}

	public void TraceFilePath(String strTraceFilePath) {
		this.m_strTraceFilePath = strTraceFilePath;
	}
	
	public boolean EnableTracing() {
		return m_bEnableTracing;
	}

	public void EnableTracing(boolean bEnableTracing) {
		this.m_bEnableTracing = bEnableTracing;
	}	
	
	/**
	 * Reading or setting the flag here does not touch the preference store;
	 * retrieveTranslationServiceSetting has to run to push it there.
	 */
	public boolean EnableTranslation() {
		return m_bEnabletrasnlation;
	}

	public void EnableTranslation(boolean bEnableTranslation) {
		this.m_bEnabletrasnlation = bEnableTranslation;
	}
	
	public String TranslationServerURL() {
		return m_strTranslationServerURL;
	}

	public void TranslationServerURL(String strTranslationServerURL) {
		this.m_strTranslationServerURL = strTranslationServerURL;
	}
	
	public boolean EnableAutoSignIn() {
		return m_bEnableAutoSignIn;
	}

	public void EnableAutoSignIn(boolean bEnableAutoSignIn) {
		this.m_bEnableAutoSignIn = bEnableAutoSignIn;
	}
	
	public String BrandingImageFilePath() {
		return m_strBrandingImageFilePath;
	}

	public void BrandingImageFilePath(String strBrandingImageFilePath) {
		this.m_strBrandingImageFilePath = strBrandingImageFilePath;
	}	
	
	public boolean UseLocalSettings() {
		return m_bUseLocalSettings;
	}

	public void UseLocalSettings(boolean bUseLocalSettings) {
		this.m_bUseLocalSettings = bUseLocalSettings;
	}	

	public boolean ProcessArchiveAlerts(){
		return m_bProcessArchiveAlerts;
	}
	
	public void ProcessArchiveAlerts(boolean bProcessArchiveAlerts){
		this.m_bProcessArchiveAlerts = bProcessArchiveAlerts;
	}
	public boolean DisableSendButton(){
		return m_bDisableSendButton;
	}
	
	public void DisableSendButton(boolean bDisableSendButton){
		this.m_bDisableSendButton = bDisableSendButton;
	}
	
	public boolean DisplayArchiveButton(){
		return m_bDisplayArchiveButton;
	}
	
	public void DisplayArchiveButton(boolean bDisplayArchiveButton){
		this.m_bDisplayArchiveButton = bDisplayArchiveButton;
	}
	
	public boolean AutoRetrieveArchive(){
		return m_bAutoRetrieveArchive;
	}
	
	public void AutoRetrieveArchive(boolean bAutoRetrieveArchive){
		this.m_bAutoRetrieveArchive = bAutoRetrieveArchive;
	}
	
	public boolean UseMilitaryTime(){
		return m_bUseMilitaryTime;
	}
	
	public void UseMilitaryTime(boolean bUseMilitaryTime){
		this.m_bUseMilitaryTime = bUseMilitaryTime;
	}
	
	public boolean UseServerTime(){
		return m_bUseServerTime;
	}
	
	public void UseServerTime(boolean bUseServerTime){
		this.m_bUseServerTime = bUseServerTime;
	}
	
	public boolean UseCompression(){
		return m_bUseCompression;
	}
	
	public void UseCompression(boolean bUseCompression){
		this.m_bUseCompression = bUseCompression;
	}	
	
	public boolean DisplayHostName(){
		return this.m_bDisplayHostName;
	}
	
	public void DisplayHostName(boolean bDisplayHostName){
		this.m_bDisplayHostName = bDisplayHostName;
	}
	
	public boolean DisplayWebContent(){
		return this.m_bDisplayWebContent;
	}
	
	public void DisplayWebContent(boolean bDisplayWebContent){
		this.m_bDisplayWebContent = bDisplayWebContent;
	}	
	
	/**
	 * Copies the translation flag into the preference store. When the flag is on, it sets nine
	 * values, including output language fr and read language en, and then calls enablePlugin. When
	 * it is off, it sets the seven boolean keys to false and leaves the two language keys as they
	 * were.
	 */
	public void retrieveTranslationServiceSetting() {
		if(this.m_bEnabletrasnlation) {
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.enabled", this.m_bEnabletrasnlation);
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.checked", this.m_bEnabletrasnlation);
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.disp.trans", this.m_bEnabletrasnlation);
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.disp.lang", this.m_bEnabletrasnlation);
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.inbound.enabled",this.m_bEnabletrasnlation);
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.rtts.sametime.plugin.outbound.enabled", this.m_bEnabletrasnlation);
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.lang.output", "fr");
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.lang.read", "en");
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.preview.enabled", this.m_bEnabletrasnlation);
			Activator.getDefault().enablePlugin();
		} else{
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.enabled", false);
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.checked", false);
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.disp.trans", false);
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.disp.lang", false);
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.inbound.enabled",false);
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.rtts.sametime.plugin.outbound.enabled", false);
			Activator.getDefault().getPreferenceStore().setValue("com.ibm.collaboration.realtime.instant.team.translation.preview.enabled", false);	
		}		
	}
	
	/**
	 * Looks up the translation service by name, points it at the URL that readSettings stored
	 * under the wts.url preference, and makes it the plug-in's current service. Any exception is
	 * swallowed without logging; if it happens before setCurrentService, the current service is
	 * left as it was.
	 */
	public void FetchTranslationInfo() {
		try {
			IPreferenceStore ps = Activator.getDefault().getPreferenceStore();
			String serviceName = "com.ibm.rtts.sametime.plugin.WTS";
			ServiceInvoker svc;
			svc = Activator.getDefault().getService(serviceName);
			String url = ps.getString("com.ibm.collaboration.realtime.instant.team.translation.wts.url");
			svc.setEndpoint(url);
	        Activator.getDefault().setCurrentService(svc);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Does work only when translation is enabled. It does not reread the file, so stored values
	 * count only after readSettings has run.
	 */
	public void RetrieveSettings() {
		if (EnableTranslation()) FetchTranslationInfo();
	}

	
	public boolean EnableSinglePlaceWindow() {
		return m_bEnableSinglePlaceWindow;
	}

	public void setEnableSinglePlaceWindow(boolean bEnableSinglePlaceWindows) {
		this.m_bEnableSinglePlaceWindow = bEnableSinglePlaceWindows;
	}
	
	/**
	 * Returns the table itself, not a copy. readSettings replaces it, so a caller's reference is
	 * current only until the next read.
	 */
	public Hashtable ServerURLs(){
		return this.m_ServerURLs;
	}
	
	/**
	 * Replaces the table outright. The raw Hashtable must map community ids to ITSUrlData, because
	 * getPassword and add_Password cast its values.
	 */
	public void ServerURLs(Hashtable ht){
		this.m_ServerURLs = ht;
	}	
	
	/**
	 * The ITSUrlData entry's password takes priority. m_PasswordColl is consulted only when that
	 * password is null or the community has no entry, which makes the lookup throw and be caught.
	 * Returns null when neither source has a password.
	 */
	public String getPassword(String strCommunityID){
		String strPassword = null;
		try{
			strPassword = ((ITSUrlData)ServerURLs().get(strCommunityID)).getPassword();
		}catch(Exception e){
			strPassword = null;
		}
		if (strPassword == null){
			if (m_PasswordColl != null){
				if (m_PasswordColl.size() >0){
					Object oPassword = m_PasswordColl.get(strCommunityID);
					if (oPassword != null) {
						strPassword = oPassword.toString();
					}
				}
			}
		}
		return strPassword;
	}
	
	/**
	 * Records the password in m_PasswordColl and on the community's ITSUrlData, then asks
	 * ITManageApplication to fetch server places with that entry's URL. A null password makes the
	 * first put throw. If the community has no entry, setPassword throws NullPointerException
	 * after the password is already in m_PasswordColl.
	 */
	public void add_Password(String strCommunityID,String strPassword){
		m_PasswordColl.put(strCommunityID, strPassword);
		ITSUrlData oITSUrlData = (ITSUrlData)ServerURLs().get(strCommunityID);
		oITSUrlData.setPassword(strPassword);
		Activator.getDefault().getITManageApplication().fetchServerPlaces(oITSUrlData.getServerURL(),strCommunityID);
	}
		
	public void setEnableProxy (boolean b){
		_enableProxy = b;
	}
	/**
	 * fetchServerPlaces reads this flag on the object Activator.getITCSettings returns, both
	 * before building the proxy and before each openConnection choice.
	 */
	public boolean isEnableProxy(){
		return _enableProxy;
	}
	
	public void setProxyType (String type){
		_proxyType = type;
	}
	public String getProxyType (){
		return _proxyType ;
	}
	
	public void setProxyHost (String type){
		_proxyHost = type;
	}
	public String getProxyHost (){
		return _proxyHost ;
	}

	public void setProxyPort (String type){
		_proxyPort = type;
	}
	public String getProxyPort (){
		return _proxyPort ;
	}
	
	public void setProxyUserName (String type){
		_proxyUserName = type;
	}
	public String getProxyUserName (){
		return _proxyUserName ;
	}
	
	/**
	 * Plain text in memory; saveSettings encodes it with Base64Encrypter and readSettings decodes
	 * it. The Authenticator installed by fetchServerPlaces reads this value at each proxy
	 * challenge and calls toCharArray on it, so it must not be null at that point.
	 */
	public void setProxyPassword (String type){
		_proxyPassword = type;
	}
	public String getProxyPassword (){
		return _proxyPassword ;
	}
	
	public void setProxyTimeout (String type){
		_proxyTimeout = type;
	}
	public String getProxyTimeout (){
		return _proxyTimeout ;
	}
	
	/**
	 * Turns each character of plain into two uppercase hex digits after XOR with a repeating key.
	 * The key is first rewritten as the decimal codes of its characters joined together, so only
	 * digit characters 0 to 9 (codes 48 to 57) are XORed with the input. Example: the letter a
	 * (97, 0x61) against key digit 6 (54, 0x36) gives 0x57, written as 57. When plain is null, the
	 * exception is printed and the method returns null.
	 */
	public static String EncryptKey(String plain){
		try
	    {
	      int hex, old_key_counter, new_key_counter, key_len;      
	      String key = "<ENCRYPTION_KEY>";
	      String aStringVar = plain;
	      String enc = new String();
	      String key_tmp = new String();
	      String hexchar = new String();     
	      old_key_counter = 0;
		  key_len = key.length();
		      
	      for (int i=0;i<key_len;++i)//init the key string
		  {
		    key_tmp = key_tmp + (int)key.charAt(i);
		  }
		    
	      key = key_tmp;
		      
		  key_len = aStringVar.length();
		  for (int i = 0; i < key_len; ++i)
		  {
		  	 // old_key_counter moves through the digit key one position per input character and
		  	 // wraps to 0 at its end. DecryptKey moves through the key the same way, which is what
		  	 // lets the second XOR undo the first.
		  	 new_key_counter = key.charAt(old_key_counter);
		  	 old_key_counter++;
		  	  	  
		  	 if (old_key_counter >= key.length()) 
		  	  old_key_counter = 0;
		  	  	  
		  	 hex = (new_key_counter ^ (int) aStringVar.charAt(i));
		  	  	  
		    // Values below 16 get a leading zero so that each character takes exactly two digits,
		    // which DecryptKey's step of two relies on. For example, 0x0A is written 0A after
		    // toUpperCase.
		    hexchar = Integer.toString(hex,16);
		    if (hexchar.length() < 2)
		    {
		  	 hexchar = "0" + hexchar;
		    }
		    	  	
		  	 enc = enc + hexchar;
		  	        	        	  	  
		  }
		  return enc.toUpperCase();
	     }
	    catch(Exception e)
	    {
	      System.out.println("Exception in ITmessageParser EncryptKey()  : "+e. toString());
	      return null;
	    }
	}
			
	/**
	 * Reverses EncryptKey: trims the input, reads it two hex digits at a time, and XORs each byte
	 * with the same repeating digit key. Continuing EncryptKey's example, 57 parses to 0x57, and
	 * 0x57 XOR 0x36 gives 0x61, the letter a. Null input returns null. Malformed hex or an odd
	 * length makes parseInt or substring throw, which is printed and also yields null.
	 */
	public static String DecryptKey(String enc){
		try
		{
			if (enc == null) {
				return null;
			}
		
			int hex, old_key_counter, new_key_counter, key_len;
		    String key = "<ENCRYPTION_KEY>";
			String aStringVar = enc.trim();
			String plain = new String();
			String key_tmp = new String();
			String hexchar = new String();
		
			old_key_counter = 0;
			key_len = key.length();
		  
			for (int i=0;i<key_len;++i)//init the key string
			{
				key_tmp = key_tmp + (int)key.charAt(i);
			}
		  
			key = key_tmp;
		  
			key_len = aStringVar.length();
	    
			for (int i = 0; i < key_len; i+=2)
			{
		    
				new_key_counter = key.charAt(old_key_counter);
				old_key_counter++;
		  	
				if (old_key_counter >= key.length()) 
					old_key_counter = 0;
		  	
				hex = (new_key_counter^(Integer.parseInt(aStringVar.substring(i,i+2),16)));    	
				plain = plain + (char)hex;
			}
		
			return plain;
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Replaces fileName with aContents followed by a line separator, deleting any existing file
	 * first. Failures are logged with the contents included, and the write is still attempted when
	 * the delete step fails.
	 */
	public void write(String aContents, String fileName){
		  Activator.getDefault().log(Level.INFO,"write file " + fileName + " :: " + aContents);
		  File aFile = null;
		  try {
			  aFile = new File(fileName);
			  if (aFile.exists()) aFile.delete();
		  }catch(Exception e){
			  Activator.getDefault().log(Level.SEVERE,"Exception write file " + fileName + " :: " + aContents +  " : " + e.toString() + " : " + e.getMessage());
		  }
		  try{
			  FileWriter fstream = new FileWriter(aFile);
			  PrintWriter out = new PrintWriter(fstream);
			  out.println(aContents);
			  out.close();
		  }catch(Exception e){
			  Activator.getDefault().log(Level.SEVERE,"Exception write file " + fileName + " :: " + aContents + " : " + e.toString() + " : " + e.getMessage());
		  }
	  }
	  
	  /**
	   * Returns the file's lines joined without separators, decoded with the platform charset.
	   * Returns null when the file is missing, empty or unreadable, and logs the missing and
	   * unreadable cases rather than throwing.
	   */
	  public static String read(String fileName) throws IOException{
		  Activator.getDefault().log(Level.INFO,"read file " + fileName);
		  String aContents = null;
		  try{
			  File aFile = new File(fileName);
			  if (aFile.exists()){
				  FileInputStream fstream = new FileInputStream(aFile);
				  DataInputStream in = new DataInputStream(fstream);
				  BufferedReader br = new BufferedReader(new InputStreamReader(in));			  
				  String strLine;
				  //Read File Line By Line
				  while ((strLine = br.readLine()) != null)   {
					  if (aContents == null) {
						  aContents = strLine;
					  } else {
						  aContents += strLine;
					  }					  
				  }
				  //Close the input stream
				  in.close();
			  }else{
				  Activator.getDefault().log(Level.SEVERE, "File not exist : "+ fileName);
			  }
		  } catch(Exception e) {
			  Activator.getDefault().log(Level.SEVERE,"Exception read file " + fileName + " : " + e.toString() + " : " + e.getMessage());
		  }
		  return aContents;
	  }
	  /**
	   * Single source of the settings file name for saveSettings and readSettings.
	   */
	  public static String getFileName(){
		  return IT_SETTINGS_FILENAME;
	  }

	  /**
	   * readSettings loads this flag from the file or from resource defaults, and saveSettings
	   * writes it; readDefaultSettings does not set it.
	   */
	  public void setEnablePlaceContentTab(boolean bEnablePlaceContentTab) {
			this.m_bEnablePlaceContentTab = bEnablePlaceContentTab;
		}

		public boolean isEnablePlaceContentTab() {
			return m_bEnablePlaceContentTab;
		}

		/**
		 * readSettings and readDefaultSettings set the flag through this method, so any logic
		 * added here runs on every load.
		 */
		public void setEnableQrsview(boolean bEnableQrsview) {
			this.m_bEnableQrsview = bEnableQrsview;
		}

		public boolean isEnableQrsview() {
			return m_bEnableQrsview;
		}
}
