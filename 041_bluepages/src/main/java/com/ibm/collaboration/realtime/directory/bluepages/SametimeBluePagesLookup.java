package com.ibm.collaboration.realtime.directory.bluepages;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.directory.ldap.LdapConnection;

/**
 * The people search of the chat client: with strict matching a name that matches several people
 * fails.
 */
public class SametimeBluePagesLookup extends BluePagesLookup {

	public SametimeBluePagesLookup(boolean isGroupVerification, RtcSession session, LdapConnection connection) {
		this(isGroupVerification, session, connection, false, false);
	}

	public SametimeBluePagesLookup(boolean isGroupVerification, RtcSession session, LdapConnection connection,
			boolean strictMatch, boolean caseSensitive) {
		super(isGroupVerification, strictMatch, session, connection);
	}
}
