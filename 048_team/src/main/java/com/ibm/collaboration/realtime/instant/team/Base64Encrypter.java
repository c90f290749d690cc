package com.ibm.collaboration.realtime.instant.team;

import com.ibm.collaboration.realtime.util.PasswordMangler;

/**
 * Hides a stored password in the settings file, with the client's own password mangling.
 */
public class Base64Encrypter
{
	public String encrypt(String plain)
	{
		return PasswordMangler.mangle(plain);
	}

	public String decrypt(String encrypted)
	{
		return PasswordMangler.deMangle(encrypted);
	}
}
