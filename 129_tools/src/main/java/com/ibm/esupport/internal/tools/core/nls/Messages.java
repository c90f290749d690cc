package com.ibm.esupport.internal.tools.core.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Texts of the tools core, read from the messages bundle beside this class.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.esupport.internal.tools.core.nls.messages";//$NON-NLS-1$

	public static String TOOLS_REG_NOT_LOADED;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
