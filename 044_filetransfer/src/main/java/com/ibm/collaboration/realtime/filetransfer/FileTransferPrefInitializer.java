/*
 * Sets the default save location for received files, always as an absolute path. An empty or
 * missing saveFileLocation preference falls back to a fixed folder under My Documents on Windows,
 * or under Documents elsewhere. A value starting with ${ has its leading segment resolved as a
 * system environment variable. Any result that is still relative is placed under user.home.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.util.EnvVariableResolver;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/** Class used to initialize default preference values. */
public class FileTransferPrefInitializer extends AbstractPreferenceInitializer{
	
	public void initializeDefaultPreferences()
	{
		StringBuffer sb = new StringBuffer();
		
		FiletransferPlugin plugin = FiletransferPlugin.getDefault();
		String saveLoc = plugin.getPref("saveFileLocation");
		File saveLocFile = new File(saveLoc == null ? "" : saveLoc);
		if( (saveLoc == null) || (saveLoc.length() == 0) )
		{
			if(OSUtils.isWin32())
			{
				sb.setLength(0);
				sb.append("My Documents").append(File.separator).append("SametimeFileTransfers");
				saveLoc = sb.toString();
			}
			else
			{
				sb.setLength(0);
				sb.append("Documents").append(File.separator).append("SametimeFileTransfers");
				saveLoc = sb.toString();
			}
		}
		else
		{
					  //determine if it's a MacOS X style environment variable ${HOME}
			if( saveLoc.trim().startsWith("${") ){
				String trimmed = saveLoc.trim();
				// Only the part before the first separator is resolved: "${HOME}/x" splits into
				// "${HOME}" and "/x", and "/x" is appended to the resolved value.
				int sep = trimmed.indexOf(File.separator);
				String env = sep < 0 ? trimmed : trimmed.substring(0, sep);
				env = EnvVariableResolver.getSystemEnvVariable(env) + trimmed.substring(env.length());
				saveLoc = env;
			}
		}
		if(!new File(saveLoc).isAbsolute()){
			sb.setLength(0);
			// Avoids a doubled separator when the relative value already begins with one.
			if(saveLoc.startsWith(File.separator))
				sb.append(System.getProperty("user.home")).append(saveLoc);
			else
				sb.append(System.getProperty("user.home")).append(File.separator).append(saveLoc);
			saveLoc = sb.toString();
		}
		plugin.getPreferenceStore().setDefault(FiletransferPlugin.PREF_SAVE_FILE_LOCATION, saveLoc);
	}
}
