/*
 * Stand-in for the rich-client platform's Base64 encoder (com.ibm.rcp.internal.util), which can't
 * be had: standard Base64 without line breaks, through the Java library.
 */
package com.ibm.rcp.internal.util;

import java.util.Base64;

public class BASE64Encoder
{
	public static byte[] encode(byte[] data)
	{
		return Base64.getEncoder().encode(data);
	}
}
