/*
 * Stand-in for the rich-client platform's Base64 decoder (com.ibm.rcp.internal.util), which can't
 * be had: standard Base64 (line breaks allowed), through the Java library.
 */
package com.ibm.rcp.internal.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Decoder
{
	public static byte[] decode(String data)
	{
		return Base64.getMimeDecoder().decode(data.getBytes(StandardCharsets.ISO_8859_1));
	}
}
