/*
 * Login module that makes sure a random SSO password exists in the platform secure store and
 * passes it to later modules in the JAAS shared state under SSO_PASSWORD. The store key comes from
 * getKey. getKey reads a random base64 value from the RCP auth UI bundle's preferences, creating
 * and saving one on first use, then hashes its decoded form with SHA-1. When no password is stored
 * under that key, a random one is generated and written. Login fails only if that write fails.
 */
package com.ibm.esupport.security.auth;

import com.ibm.esupport.security.auth.nls.Messages;
import com.ibm.rcp.internal.util.BASE64Decoder;
import com.ibm.rcp.internal.util.BASE64Encoder;
import com.ibm.rcp.os.internal.SecureStore;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class SimpleLoginModule implements LoginModule {

	private static final String RCP_SECURITY_AUTH_UI_PLUGIN_ID = "com.ibm.rcp.security.auth.ui";
	public static final String SSO_PASSWORD = "SSO_PASSWORD";
	private final static Logger logger = Logger.getLogger(Activator.PLUGIN_ID);

	/**
	 * The shared state map from initialize. login writes into it, so initialize must run first.
	 */
	private Map<String, String> state;

	/**
	 * Created lazily by whichever of generatePassword or getKey runs first, then reused by both.
	 */
	private static SecureRandom _random;

	private static final String PREF_SSO_KEY = "sk";
	private static final String ISO_STRING = "8859_1";
	private static final String SHA_STRING = "SHA-1";
	private static final String HARDCODED_STRING = "jj87**97@#JeJ9i)%";

	public void initialize(Subject subject, CallbackHandler handler, Map sharedState, Map options) {
		state = sharedState;
	}

	public boolean login() throws LoginException {
		boolean ok = true;

		String key = getKey();
		String password = null;

		password = SecureStore.secureRead(key);

		if (password == null) {
			password = generatePassword();
			boolean ok2 = SecureStore.secureWrite(key, password);
			if (ok2) {
				state.put(SSO_PASSWORD, password);
			} else {
				logger.warning(Messages.SimpleLoginModule_writeError);
				// login returns false without throwing, and no password is put into shared state.
				ok = false;
			}						
		} else {
			state.put(SSO_PASSWORD, password);
		}
		return ok;
	}

	public boolean commit() {
		return false;
	}

	public boolean abort() {
		return false;
	}

	public boolean logout() {
		return false;
	}

	private static String generatePassword() {
		byte bytes[] = null;
		String result = null;

		if (_random == null) {
			_random = new SecureRandom();
		}

		bytes = new byte[128];

		_random.nextBytes(bytes);

		byte[] encoded = BASE64Encoder.encode(bytes);
		try {
			// ISO-8859-1 maps each byte to one char, so the base64 bytes convert one to one.
			result = new String(encoded, ISO_STRING);
		} catch (UnsupportedEncodingException e) {
			logger.log(Level.WARNING, Messages.SimpleLoginModule_pwdEncodingError, e);
			result = new String(encoded);
		}

		return result;
	}

	public static String getKey() {
		IEclipsePreferences bundlePrefNode = null;

		// Read the key from the preferences
		String key = Platform.getPreferencesService().getString(RCP_SECURITY_AUTH_UI_PLUGIN_ID, PREF_SSO_KEY, null, null);

		// A missing or empty preference leads to a new 64-byte random key. It is stored base64
		// encoded and flushed so that later runs find the same value.
		if (key == null || key.length() == 0) {
			if (_random == null) {
				_random = new SecureRandom();
			}

			byte[] bytes = new byte[64];
			try {
				_random.nextBytes(bytes);
				key = new String(BASE64Encoder.encode(bytes), ISO_STRING);
			} catch (Exception e) {
				logger.log(Level.WARNING, Messages.SimpleLoginModule_keyEncodingError, e);
				key = new String(bytes);
			}

			bundlePrefNode = new InstanceScope().getNode(RCP_SECURITY_AUTH_UI_PLUGIN_ID);
			bundlePrefNode.put(PREF_SSO_KEY, key);

			try {
				bundlePrefNode.flush();
			} catch (BackingStoreException e) {
				// Do nothing
			}
		}

		try {
			byte[] data = null;
			byte[] digest = null;
			MessageDigest md = null;

			// The stored text is decoded back to raw bytes. These are digested after
			// HARDCODED_STRING, and the 20-byte SHA-1 result becomes a 20-char string.
			data = BASE64Decoder.decode(key);
			key = new String(data, ISO_STRING);

			md = MessageDigest.getInstance(SHA_STRING);
			md.update(HARDCODED_STRING.getBytes(ISO_STRING));
			digest = md.digest(key.getBytes(ISO_STRING));

			key = new String(digest, ISO_STRING);

		} catch (Exception e) {
			logger.log(Level.WARNING, Messages.SimpleLoginModule_keyEncodingError, e);
		}

		return key;
	}
}
