package com.ibm.collaboration.realtime.util;

import java.util.HashMap;

/**
 * The attributes of an element written by XmlGenerator, by name; values are kept as strings.
 */
public class XmlAttribs extends HashMap
{
	private static final long serialVersionUID = 1L;

	public Object put(String name, boolean value)
	{
		return put(name, String.valueOf(value));
	}

	public Object put(String name, long value)
	{
		return put(name, String.valueOf(value));
	}
}
