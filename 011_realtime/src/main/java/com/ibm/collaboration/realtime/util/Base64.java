package com.ibm.collaboration.realtime.util;

/**
 * Base64 encoding of bytes, as the connection and password settings store them.
 */
public class Base64
{
	private Base64()
	{
	}

	public static String encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data)
	{
		return java.util.Base64.getDecoder().decode(data);
	}

	/**
	 * @return the Base64 text of the bytes, as ASCII bytes
	 */
	public static byte[] encodeByteArray(byte[] data)
	{
		return java.util.Base64.getEncoder().encode(data);
	}

	/**
	 * @param data Base64 text as ASCII bytes
	 */
	public static byte[] decodeByteArray(byte[] data)
	{
		return java.util.Base64.getDecoder().decode(data);
	}
}
