package com.ibm.collaboration.realtime.contacts.search;

import com.ibm.collaboration.realtime.directory.sametime.SametimeDirectoryPlugin;
import com.ibm.collaboration.realtime.directory.sametime.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.userinfo.UserInfoEvent;
import com.lotus.sametime.userinfo.UserInfoField;
import com.lotus.sametime.userinfo.UserInfoImageField;
import com.lotus.sametime.userinfo.UserInfoListener;
import com.lotus.sametime.userinfo.UserInfoService;
import com.lotus.sametime.userinfo.UserInfoStringField;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Lotus Sametime UserInfoService framework. This class wraps the Lotus Sametime
 * UserInfoService Domino servlet abstraction with servlet end point and user
 * credential information.
 */
public class SametimeUserInfoService implements UserInfoListener {
	private static final String USER_INFO_SERVLET_PATH = "/servlet/UserInfoServlet";
	protected static final String USER_INFO_DEFAULT_PHOTO_URL_PREF = "photoUrl";
	protected static final String USER_INFO_DEFAULT_PHOTO_KEY_PREF = "photoKey";
	protected static final String USER_INFO_OVERRIDE_URL_PREF = "userInfoUrl";

	private static final Logger logger = Logger.getLogger(SametimeUserInfoService.class.getPackage().getName());

	private UserInfoService m_userInfoSvc;
	private URI m_userInfoServletUri;
	private ArrayList m_listeners = new ArrayList();
	private String m_userInfoPhotoUrl;
	private String m_userInfoPhotoKey;

	/**
	 * Creates a new user info service.
	 *
	 */
	public SametimeUserInfoService(CommunityInternal communityInternal, URI userInfoServletUri) {
		// The constructor's URI is kept first. initService only builds one from the session host
		// when this is null.
		m_userInfoServletUri = userInfoServletUri;
		initService(communityInternal);
		// Empty preference strings are treated as unset, leaving the photo fallback off.
		String tmp = SametimeDirectoryPlugin.getDefault().getString(USER_INFO_DEFAULT_PHOTO_URL_PREF);
		if (tmp != null && tmp.length() > 0)
			m_userInfoPhotoUrl = tmp;
		tmp = SametimeDirectoryPlugin.getDefault().getString(USER_INFO_DEFAULT_PHOTO_KEY_PREF);
		if (tmp != null && tmp.length() > 0)
			m_userInfoPhotoKey = tmp;
	}

	/** Initialize the UserInfoService. */
	private void initService(CommunityInternal communityInternal) {
		// Add the STSession and UserInfoListener.
		if (communityInternal == null || communityInternal.getRtcSession() == null)
			return;
		// If the community or its session is missing, m_userInfoSvc stays null and every
		// queryUserInfo call does nothing.
		STSession session = (STSession) communityInternal.getRtcSession().getProtocolSession();
		if (m_userInfoSvc == null && session != null) {
			// Lookup and load the service.
			m_userInfoSvc = (UserInfoService) session.getCompApi("com.lotus.sametime.userinfo.UserInfoComp");
			// If unsuccessful, try loading the service.
			if (m_userInfoSvc == null) {
				// getCompApi is asked again after loading, because loadComponents itself does not
				// assign the service.
				session.loadComponents(new String[] { "com.lotus.sametime.userinfo.UserInfoComp" });
			}
			// Check if we were able to lookup and load the service.
			m_userInfoSvc = (UserInfoService) session.getCompApi("com.lotus.sametime.userinfo.UserInfoComp");
		}
		// Check if we were able to acquire the service.
		if (m_userInfoSvc != null) {
			// Set the listener.
			m_userInfoSvc.addUserInfoListener(this);
			// Set the URI to hit the UserInfo servlet.
			try {
				if (m_userInfoServletUri == null) {
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, LogMessages.warn_userinfo_uri_unavail);
					// The URI is built once here and reused for later setup.
					m_userInfoServletUri = getUserInfoServletUri(session);
				} else {
					if (logger.isLoggable(Level.FINE))
						logger.fine(NLS.bind(LogMessages.trace_userinfo_servlet_uri,
								m_userInfoServletUri.toString()));
				}
				m_userInfoSvc.setUserInfoProviderURI(m_userInfoServletUri);
				initProxyInfo(communityInternal);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, LogMessages.info_SametimeUserInfoService_5, e);
				// Remove the listener and clear the user info service.
				m_userInfoSvc.removeUserInfoListener(this);
				// Any failure while setting the URI or proxy detaches this listener and drops the
				// service, so later queries become no-ops.
				m_userInfoSvc = null;
			}
		} else {
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, LogMessages.warn_userinfo_not_in_session);
		}
	}

	/**
	 * Initialize the proxy info.
	 *
	 * @param communityInternal
	 *            the community
	 */
	private void initProxyInfo(CommunityInternal communityInternal) throws MalformedURLException {
		// Get the community connection context.
		ConnectionContext connectionContext = communityInternal.getConfig().getConnectionContext();
		// Check the connection type.
		String connectionType = connectionContext.getConnectionType();
		// Forward proxies get host, port and credentials. Reverse proxies get a URL and
		// credentials. Other connection types set no proxy.
		if (ConnectionContext.CONN_TYPE_PROXY_HTTP.equals(connectionType)
				|| ConnectionContext.CONN_TYPE_PROXY_HTTPS.equals(connectionType)) {
			// Pass the proxy parameters to the service.
			m_userInfoSvc.setProxyParameters(connectionContext.getProxyHost(),
					(short) connectionContext.getProxyPort(), connectionContext.getProxyUserName(),
					connectionContext.getProxyPassword());
		} else if (ConnectionContext.CONN_TYPE_PROXY_REVERSE.equals(connectionType)) {
			/*
			 * Set the reverse proxy parameters on the user info service.
			 */
			m_userInfoSvc.setReverseProxyParameters(connectionContext.getReverseProxyUrl(),
					connectionContext.getProxyUserName(), connectionContext.getProxyPassword());
		}
	}

	/**
	 * Build servlet URI based on the host name of the STSession.
	 */
	private URI getUserInfoServletUri(STSession session) throws URISyntaxException {
		String servletPath = SametimeDirectoryPlugin.getDefault().getString("userInfoServletUrl");
		// Only null falls back to the default path; an empty preference value is used as given.
		if (servletPath == null) {
			servletPath = USER_INFO_SERVLET_PATH;
		}
		String host = (String) session.getSessionProperty("session_host");
		URI uri = new URI("http", host, servletPath, null);
		if (logger.isLoggable(Level.FINE))
			logger.fine(NLS.bind(LogMessages.trace_userinfo_servlet_uri, uri.toString()));
		return uri;
	}

	/**
	 * Query the user information.
	 */
	public void queryUserInfo(STUser userId, String[] keys) {
		if (m_userInfoSvc != null) {
			try {
				// Results arrive asynchronously through userInfoQueried or userInfoQueryFailed.
				// Only a thrown exception here wakes threads waiting on this object.
				m_userInfoSvc.queryUser(userId);
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO, NLS.bind(LogMessages.err_userinfo_lookup_exception, e.getMessage()));
				// Notify any waiting threads.
				synchronized (this) {
					this.notifyAll();
				}

			}
		}
	}

	/** UserInformation queried successfully. */
	public void userInfoQueried(UserInfoEvent event) {
		// Get the user ID.
		STUser id = event.getUserId();
		// Get the query result.
		UserInfoField[] infoFields = event.getQueryResult();
		// Create a map to hold the information for later retrieval.
		Map infoMap = new HashMap(infoFields.length);
		// Parse the information.
		for (int x = 0; x < infoFields.length; x++) {
			if (infoFields[x] instanceof UserInfoStringField) {
				String fieldId = ((UserInfoStringField) infoFields[x]).getName();
				String fieldValue = ((UserInfoStringField) infoFields[x]).getContentAsString();
				// If two string fields share a name, the later one wins.
				infoMap.put(fieldId, fieldValue);
				if (logger.isLoggable(Level.FINE))
					logger.fine(NLS.bind(LogMessages.trace_userinfo_string_field, fieldId, fieldValue));
			} else if (infoFields[x] instanceof UserInfoImageField) {
				String mimeType = ((UserInfoImageField) infoFields[x]).getType();
				// The image bytes and MIME type are stored under fixed keys "Photo" and
				// "PhotoType". A later image field replaces an earlier one.
				infoMap.put("Photo", ((UserInfoImageField) infoFields[x]).getContentAsByteArray());
				infoMap.put("PhotoType", mimeType);
				if (logger.isLoggable(Level.FINE))
					logger.fine(LogMessages.trace_userinfo_img_field);
			}
		}

		// If the result did not contain image path, but configuration
		// contains value, use it.
		if (infoMap.get("ImagePath") == null && infoMap.get("Photo") == null
				&& m_userInfoPhotoUrl != null) {
			if (m_userInfoPhotoKey != null) {
				// The keys are split on commas without trimming, so "uid, cn" looks up " cn". With
				// photoKey "uid,cn", photoUrl "pic/{0}_{1}.jpg", uid "u1" and cn "Ann", ImagePath
				// becomes "pic/u1_Ann.jpg".
				String[] keys = m_userInfoPhotoKey.split(",");
				Object[] values = new Object[keys.length];
				for (int i = 0; i < keys.length; i++) {
					values[i] = infoMap.get(keys[i]);
				}
				String imagePath = NLS.bind(m_userInfoPhotoUrl, values);
				if (imagePath != null) {
					infoMap.put("ImagePath", imagePath);
				}
			} else {
				// With no key preference, the configured value is used as a fixed ImagePath for
				// every user.
				infoMap.put("ImagePath", m_userInfoPhotoUrl);
			}
		}

		// Create the contact information and notify listeners.
		ContactInfo ci = DirectoryContactsFactory.createContactInfo(id, infoMap);
		// Code 0 is the success path here; userInfoQueryFailed sends code 1.
		UserInfoLookupEvent le = new UserInfoLookupEvent(this, 0,
				ci.getId(), ci);
		notifyListeners(le);
	}

	/** User Information query failed. */
	public void userInfoQueryFailed(UserInfoEvent event) {
		// Check if we should log the reason for failure.
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, NLS.bind(LogMessages.err_userinfo_query_failed, Integer.toHexString(event
					.getReason())));
			// The per-reason messages are only written when INFO is loggable. Listeners are
			// notified either way.
			switch (event.getReason()) {
			case -2147483647:
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, LogMessages.err_userinfo_failed_connect);
				}
				break;
			case -2147483646:
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, LogMessages.err_userinfo_failed_doc);
				}
				break;
			case -2147483645:
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, LogMessages.err_userinfo_failed_parser);
				}
				break;
			case -2147483644:
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, LogMessages.err_userinfo_failed_unavail);
				}
				break;
			case -2147483643:
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, NLS
							.bind(LogMessages.err_userinfo_failed_user, event.getUserId()));
				}
				break;
			}
		}
		// Create the failed event and notify listeners.
		UserInfoLookupEvent le = new UserInfoLookupEvent(this, 1,
				event.getUserId().getId().getId());
		// The failure event carries only the user's id string, not contact data.
		notifyListeners(le);
	}

	protected void notifyListeners(UserInfoLookupEvent e) {
		// Clone the list so we can concurrently change the m_listeners arraylist
		// while we are iterating over this collection.
		ArrayList toClone = (ArrayList) m_listeners.clone();
		for (Iterator iter = toClone.iterator(); iter.hasNext();) {
			UserLookupListener listener = (UserLookupListener) iter.next();
			try {
				listener.handleUserInfoLookupEvent(e);
			} catch (Throwable t) {
				// Add additional message info
				String s = NLS.bind(LogMessages.info_exNotifyingListener, listener.getClass()
						.getName(), e.getClass().getName());
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, s, t);
				}
			}
		}
	}

	public synchronized void addUserInfoLookupListener(UserLookupListener l) {
		// Copy-on-write, like the lookup listener lists, so notification can iterate an old list
		// while listeners change.
		ArrayList tmp = (ArrayList) m_listeners.clone();
		tmp.add(l);
		m_listeners = tmp;
	}

	
	public synchronized void removeUserInfoLookupListener(UserLookupListener l) {
		ArrayList tmp = (ArrayList) m_listeners.clone();
		tmp.remove(l);
		m_listeners = tmp;
	}

}
