/*
 * Shared singleton that reads the logged-in user's id from the secure platform's login subject.
 * getUserId returns the name of the first principal whose class is NotesPrincipal. It returns null
 * when the secure platform is disabled, the subject is missing, no such principal exists, or the
 * lookup throws.
 */
package com.ibm.collaboration.realtime.community.sametime;

import com.ibm.collaboration.realtime.community.sametime.strings.LogMessages;
import com.ibm.rcp.security.auth.SecurePlatform;

import java.security.Principal;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

public class NotesHelper {
	
	private final static Logger logger = Logger.getLogger(NotesHelper.class.getPackage().getName());
	private static NotesHelper ssoHelper = new NotesHelper();
	private final static String STR_NOTES_PRINCIPAL = "com.ibm.workplace.notes.security.NotesPrincipal"; //$NON-NLS-1$
	
	
	public static NotesHelper getInstance()
	{
		return ssoHelper;
	}
	
	public String getUserId() {
		String userId = null;

		try {
			if (!SecurePlatform.isEnabled())
				return userId;

			final Subject subject = SecurePlatform.getLoginContext().getSubject();
			if (subject != null) {
				Iterator<Principal> iter = subject.getPrincipals().iterator();

				while (iter.hasNext()) {
					Principal prin = iter.next();
					// Matched by class name string, so this code needs no compile-time reference
					// to the principal class.
					if (prin.getClass().getName().equals(STR_NOTES_PRINCIPAL)) {
						userId = prin.getName();
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged at INFO and turned into a null result, so callers never see
			// the exception.
			logger.log(Level.INFO, LogMessages.info_NotesHelper_8, e);
		}

		return userId;
	}
}
