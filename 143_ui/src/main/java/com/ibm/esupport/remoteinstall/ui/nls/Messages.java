/*
 * Looks up UI strings in the ui.nls messages bundle and falls back to BaseMessages for keys that
 * bundle lacks; it can also fill MessageFormat placeholders.
 */
package com.ibm.esupport.remoteinstall.ui.nls;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages
{
	private static final String BUNDLE_NAME = "com.ibm.esupport.remoteinstall.ui.nls.messages";//$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e)
		{
			return BaseMessages.getString(key);
		}
	}

	public static String getString(String key, Object arg)
	{
		MessageFormat formatter = new MessageFormat(getString(key));
		// A single argument is wrapped in an array so that it fills {0}, while null or an existing
		// Object[] is passed as is.
		return formatter.format(arg == null || arg instanceof Object[] ? arg : new Object[] {arg});
	}

}
