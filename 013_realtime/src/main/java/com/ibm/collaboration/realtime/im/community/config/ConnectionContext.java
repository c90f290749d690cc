/*
 * Holds one community connection's settings (connection type, proxy host, port and user, token
 * host URL, transport, and two flags tying proxy credentials to the community's) and tracks
 * whether any of them changed. Most setters compare the new value with the current one, treating
 * null as a value, and set the dirty flag only on a real change; setProxyResolvesLocally,
 * setProxyPasswordKey and setProxyPassword never set it. The proxy password itself is not a field:
 * only a lookup key is kept, and the password is read from and written to the credential store
 * service under that key. getRtcConnectionType turns the type string into an integer code,
 * isUsingProxy and validate branch on it, and clone gives a shallow field-by-field copy.
 */
package com.ibm.collaboration.realtime.im.community.config;

import com.ibm.collaboration.realtime.core.IValidatable;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreService;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.im.community.strings.ErrorMessages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Various RTC community properties, including those governing firewall traversal,
 * bundled in one object to facilitate passing them around. 
 */
public class ConnectionContext implements Cloneable, IValidatable {

   /**
    * The CONN_TYPE_* strings are the accepted values of connectionType; getRtcConnectionType,
    * isUsingProxy and validate compare against them with equals, so any other string counts as
    * none of them.
    */
   public static String CONN_TYPE_BROWSER = "useBrowserSettings"; //$NON-NLS-1$

   public static String CONN_TYPE_DIRECT = "direct"; //$NON-NLS-1$

   public static String CONN_TYPE_TLS_DIRECT = "tls-direct"; //$NON-NLS-1$

   public static String CONN_TYPE_HTTP_DIRECT = "http-direct"; //$NON-NLS-1$

   public static String CONN_TYPE_PROXY_SOCKS4 = "socks4-proxy"; //$NON-NLS-1$

   public static String CONN_TYPE_PROXY_SOCKS5 = "socks5-proxy"; //$NON-NLS-1$

   public static String CONN_TYPE_PROXY_HTTP = "http-proxy"; //$NON-NLS-1$

   public static String CONN_TYPE_PROXY_HTTPS = "https-proxy"; //$NON-NLS-1$

   public static String CONN_TYPE_PROXY_REVERSE = "reverse-proxy"; //$NON-NLS-1$

   public final static String CONNECTION_CONTEXT = "connection-context"; //$NON-NLS-1$

   public final static String CONNECTION = "connection"; //$NON-NLS-1$

   /*
    * Default: DIRECT
    * 
    * Possible values: the CONN_TYPE_* constants.
    */
   public static final String CONNECTION_TYPE = "connectionType"; //$NON-NLS-1$

   public static final String PROXY_HOST = "proxyHost"; //$NON-NLS-1$

   public static final String PROXY_PORT = "proxyPort"; //$NON-NLS-1$

   public static final String PROXY_USERNAME = "proxyUserName"; //$NON-NLS-1$

   /*
    * Specifies the lookup key for the proxy password.  May be null.
    */
   public static final String PROXY_PASSWORD_KEY = "proxyPasswordKey"; //$NON-NLS-1$

   public static final String PROXY_RESOLVES_LOCALLY = "proxyResolvesLocally"; //$NON-NLS-1$

   public static final String TOKEN_HOST_URL = "tokenHostUrl"; //$NON-NLS-1$

   public static final String TRANSPORT = "transport"; //$NON-NLS-1$

   public final static String PROXY_USER_IS_COMM_USER = "proxyUserIsCommunityUser"; //$NON-NLS-1$

   public final static String PROXY_PASS_IS_COMM_PASS = "proxyPassIsCommunityPass"; //$NON-NLS-1$

   /**
    * Prefix of keys made by generateRandomId, giving keys such as CCTX_42.
    */
   private static final String ID_PREFIX = "CCTX_"; //$NON-NLS-1$

   /**
    * A fresh instance is direct, so getRtcConnectionType returns 1 and isUsingProxy returns false
    * until the type is changed.
    */
   private String connectionType = CONN_TYPE_DIRECT;

   private String proxyHost;

   /**
    * -1 stands for no port; validate reports a missing port for every proxy type but reverse while
    * it stays -1.
    */
   private int proxyPort = -1;

   private String proxyUserName;
   
   // lookup key of the proxy password in the credential store
   private String proxyPassKey;

   /**
    * Changing this flag does not mark the context dirty, unlike the other settings.
    */
   private boolean proxyResolvesLocally;

   private String tokenHostUrl;

   private String transport;

   /**
    * Both sync flags mark the context dirty when they change.
    */
   private boolean proxyUserIsCommunityUser;

   private boolean proxyPassIsCommunityPassword;

   private static final Logger logger = Logger.getLogger(ConnectionContext.class.getPackage().getName());
   /**
    * Set true by setters on a real change; this class never clears it, so callers reset it through
    * setIsDirty(false).
    */
   private boolean isDirty;

   public boolean isDirty() {
      return isDirty;
   }

   public void setIsDirty(boolean dirty) {
      isDirty = dirty;
   }

   public String getConnectionType() {
      return connectionType;
   }

   public void setConnectionType(final String type) {
      // The test covers null to value, value to null and value to another value; equal values,
      // including both null, leave the dirty flag as it is. For example, setting "direct" on a new
      // instance changes nothing.
      if ((type == null && connectionType != null) || (type != null && !type.equals(connectionType))) {
         connectionType = type;
         setIsDirty(true);
      }
   }

   public String getProxyHost() {
      return proxyHost;
   }

   public void setProxyHost(final String host) {
      if ((host == null && proxyHost != null) || (host != null && !host.equals(proxyHost))) {
         proxyHost = host;
         setIsDirty(true);
      }
   }

   public String getProxyPasswordKey() {
     return proxyPassKey;
   }
   
   /**
    * Replaces the key with no comparison and without marking the context dirty.
    */
   public void setProxyPasswordKey(final String key) {
     proxyPassKey = key;
   }
   
   /**
    * Returns null when the key is null or blank or no credential store manager is available;
    * otherwise returns whatever the store holds for the key.
    */
   public String getProxyPassword() {
     String password = null;
     if (proxyPassKey != null && proxyPassKey.trim().length() > 0) {
       CredentialStoreService mgr = CredentialStoreUtil.getCredentialStoreMgr();
       if (mgr != null) {
         password = mgr.retrievePassword(proxyPassKey);
       }
     }
     return password;
   }
   
   /**
    * A null or all-blank password is ignored, so this method cannot clear a stored password; the
    * dirty variable here is local and the context's own dirty flag is not set.
    */
   public void setProxyPassword(final String password) {
     if ((password != null) && (password.trim().length() > 0)) {
       boolean dirty = false;
       if (proxyPassKey == null) {
         // The new key is kept even if no store manager is found below, in which case nothing is
         // written under it.
         proxyPassKey = generateRandomId();
         dirty = true;
       } else {
         // Reads the stored password to skip rewriting an unchanged one; this read also goes
         // through the credential store.
         if (!password.equals(getProxyPassword())) {
           dirty = true;
         }
       }
      
       // With an existing key and a different password the store entry is overwritten under the
       // same key, so the key itself never changes here.
       if (dirty) {
         CredentialStoreService mgr = CredentialStoreUtil.getCredentialStoreMgr();
         if (mgr != null) {
           mgr.writePassword(proxyPassKey, password);
         }
       }
     }
   }
   
   public void setProxyUserIsCommunityUser(final boolean sync) {
      if (proxyUserIsCommunityUser != sync) {
         proxyUserIsCommunityUser = sync;
         setIsDirty(true);
      }
   }

   public boolean getProxyUserIsCommunityUser() {
      return proxyUserIsCommunityUser;
   }

   public void setProxyPassIsCommunityPassword(final boolean sync) {
      if (proxyPassIsCommunityPassword != sync) {
         proxyPassIsCommunityPassword = sync;
         setIsDirty(true);
      }
   }

   public boolean getProxyPassIsCommunityPassword() {
      return proxyPassIsCommunityPassword;
   }

   public int getProxyPort() {
      return proxyPort;
   }

   public void setProxyPort(final int port) {
      if (port != proxyPort) {
         proxyPort = port;
         setIsDirty(true);
      }
   }

   public boolean proxyResolvesLocally() {
      return proxyResolvesLocally;
   }

   public void setProxyResolvesLocally(boolean localResolution) {
      if (localResolution != proxyResolvesLocally) {
         proxyResolvesLocally = localResolution;
      }
   }

   public String getProxyUserName() {
      return proxyUserName;
   }

   public void setProxyUserName(final String userName) {
      if ((userName == null && proxyUserName != null) || (userName != null && !userName.equals(proxyUserName))) {
         proxyUserName = userName;
         setIsDirty(true);
      }
   }

   public String getTokenHostUrl() {
      return tokenHostUrl;
   }

   public void setTokenHostUrl(final String tokenHostUrl) {
      if ((tokenHostUrl == null && this.tokenHostUrl != null)
            || (tokenHostUrl != null && !tokenHostUrl.equals(this.tokenHostUrl))) {
         this.tokenHostUrl = tokenHostUrl;
         setIsDirty(true);
      }
   }

   public String getTransport() {
      return transport;
   }

   public void setTransport(String transport) {
      if ((transport == null && this.transport != null) || (transport != null && !transport.equals(this.transport))) {
         this.transport = transport;
         setIsDirty(true);
      }
   }

   /**
    * For a reverse proxy proxyHost holds a whole URL rather than a host name, so it is parsed as
    * one here.
    */
   public URL getReverseProxyUrl() throws MalformedURLException {
      return new URL(proxyHost);
   }

   /**
    * Returns null when proxyHost does not parse as a URL; the exception is dropped.
    */
   public String getReverseProxyUrlString() {
      String urlStr = null;
      try {
         URL url = getReverseProxyUrl();
         urlStr = url.toString();
      } catch (MalformedURLException e) {}
      return urlStr;
   }
   
   /**
    * Maps each CONN_TYPE_* string to a fixed code, e.g. "socks5-proxy" gives 4 and "tls-direct"
    * gives 8; a null or unknown type falls through to 0, the same code as browser settings.
    */
   public int getRtcConnectionType() {
      int type = 0;
      if (CONN_TYPE_DIRECT.equals(connectionType)) {
         type = 1;
      } else if (CONN_TYPE_BROWSER.equals(connectionType)) {
         type = 0;
      } else if (CONN_TYPE_TLS_DIRECT.equals(connectionType)) {
         type = 8;
      } else if (CONN_TYPE_HTTP_DIRECT.equals(connectionType)) {
         type = 2;
      } else if (CONN_TYPE_PROXY_HTTP.equals(connectionType)) {
         type = 5;
      } else if (CONN_TYPE_PROXY_HTTPS.equals(connectionType)) {
         type = 6;
      } else if (CONN_TYPE_PROXY_SOCKS4.equals(connectionType)) {
         type = 3;
      } else if (CONN_TYPE_PROXY_SOCKS5.equals(connectionType)) {
         type = 4;
      } else if (CONN_TYPE_PROXY_REVERSE.equals(connectionType)) {
         type = 7;
      }
      return type;
   }
   
   /**
    * True only for the five proxy types (http, https, socks4, socks5 and reverse); direct,
    * tls-direct, http-direct, browser settings and unknown types give false.
    */
   public boolean isUsingProxy() {
      boolean isUsingProxy = false;
      if (CONN_TYPE_PROXY_HTTP.equals(connectionType)) {
         isUsingProxy = true;
      } else if (CONN_TYPE_PROXY_HTTPS.equals(connectionType)) {
         isUsingProxy = true;
      } else if (CONN_TYPE_PROXY_SOCKS4.equals(connectionType)) {
         isUsingProxy = true;
      } else if (CONN_TYPE_PROXY_SOCKS5.equals(connectionType)) {
         isUsingProxy = true;
      } else if (CONN_TYPE_PROXY_REVERSE.equals(connectionType)) {
         isUsingProxy = true;
      }
      return isUsingProxy;
   }
   
   /**
    * Object.clone copies every field, including isDirty and proxyPassKey, so the copy looks up the
    * same credential store entry as the original; as the class implements Cloneable, super.clone()
    * does not throw here.
    */
   @Override
   public Object clone() {
      Object o = null;
      try {
         o = super.clone();
      } catch (CloneNotSupportedException e) {
         if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, e.getMessage(), e);
         }
      }
      return o;
   }
 
   /**
    * Returns an empty array when no proxy is used. A reverse proxy needs a non-blank proxyHost
    * that parses as a URL; any other proxy type needs a non-blank host and a port other than -1,
    * and both of those messages can be returned together.
    */
   public String[] validate() {
      List<String> messages = new ArrayList<String>();
      if (isUsingProxy()) {
         if (CONN_TYPE_PROXY_REVERSE.equals(connectionType)) {
            if (proxyHost == null || "".equals(proxyHost.trim())) { //$NON-NLS-1$
               messages.add(ErrorMessages.missingReverseProxyUrl);
            } else {
               // Validate the URL
               try {
                  new URL(proxyHost);
               } catch (MalformedURLException e) {
                  messages.add(ErrorMessages.invalidProxyUrl);
               }
            }
         } else {
            if (proxyHost == null || "".equals(proxyHost.trim())) { //$NON-NLS-1$
               messages.add(ErrorMessages.missingProxyHost);
            }
            if (-1 == proxyPort) {
               messages.add(ErrorMessages.missingProxyPort);
            }
         }
      }
      return messages.toArray(new String[messages.size()]);
   }
   
   /**
    * Turns a random int into a non-negative number after the prefix; Integer.MIN_VALUE is handled
    * apart because Math.abs leaves it negative, so -42 gives CCTX_42 and MIN_VALUE gives
    * CCTX_2147483647.
    */
   private static String generateRandomId() {
     int n = new Random().nextInt();
     if (n < 0) {
         if (n == Integer.MIN_VALUE) {
             n = Integer.MAX_VALUE;
         } else {
             n = Math.abs(n);
         }
     }
     StringBuilder builder = new StringBuilder(ID_PREFIX);
     builder.append(n);
     return builder.toString();
   }
}
