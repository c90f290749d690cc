package com.ibm.collaboration.realtime.telephony.mfw.dto;

import java.util.Properties;

/**
 * SIP registration settings that carry the authentication password as chars rather than as a
 * property string.
 */
public class SIPProperties extends Properties
{
	private static final long serialVersionUID = 1L;

	private final char[] authPassword;

	public SIPProperties(Properties settings, char[] authPassword)
	{
		if (settings != null)
			putAll(settings);
		this.authPassword = authPassword == null ? null : (char[]) authPassword.clone();
	}

	/**
	 * @return a copy of the password, which the caller may clear, or null
	 */
	public char[] getAuthPassword()
	{
		return authPassword == null ? null : (char[]) authPassword.clone();
	}
}
