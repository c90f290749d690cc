/*
 * Loading this class computes the per-user application directory and creates it.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

import java.io.File;
import java.util.Properties;
import java.util.logging.Logger;

public class ProxyHelper {
	public static final Logger logger = Logger.getLogger(ProxyHelper.class.getPackage().getName());
	private static String appHome = null;

	static {
		Properties systemprops = System.getProperties();
		String HomeDirName = (String) systemprops.get("user.home"); //$NON-NLS-1$
		String delimiter = (String) systemprops.get("file.separator"); //$NON-NLS-1$
		// Built from user.home and file.separator, for example home/.phoneGrid/ with a trailing
		// separator; mkdirs also creates missing parents.
		appHome = HomeDirName + delimiter + ".phoneGrid" + delimiter; //$NON-NLS-1$
		File f = new File(appHome);
		f.mkdirs();
	}
}
