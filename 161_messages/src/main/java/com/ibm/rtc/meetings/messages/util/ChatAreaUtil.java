/*
 * Loads the chat stylesheet and chat scripts that ship inside the plug-in bundle and returns their
 * text for injection into a browser control. Each read resolves a bundle-relative path with
 * FileLocator.find, converts it to a file: URL with FileLocator.toFileURL, trims the Windows drive
 * prefix, and reads the whole file into one string that ends in a newline. The stylesheet is
 * picked by UI mode and platform. getJavaScript joins highlight.js and then chat.js into one
 * script.
 */
package com.ibm.rtc.meetings.messages.util;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.messages.Activator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class ChatAreaUtil {
	
	/**
	 * The bidi check runs before the Mac check, so a bidi UI on a Mac still gets the bidi
	 * stylesheet.
	 */
	private static String getDefaultCss() {
		if (SwtUtils.isRunningBidiUI()) {
			return "/css/bidistchat.css"; //$NON-NLS-1$
		} else if (OSUtils.isMac()) {
			return "/css/macstchat.css"; //$NON-NLS-1$
		} else return "/css/stchat.css"; //$NON-NLS-1$
	}
	
	/**
	 * Loads the styles for the text in the chat area
	 * @return The css as a string to be injected into a browser control. Can be null if css could not be loaded.
	 */
	public static String getCssContents() {
		
		//default path
		String cssPath = getDefaultCss();
		
		if(cssPath == null) {
			cssPath = "/css/stchat.css"; //$NON-NLS-1$
		}
		
		String cssContents = null;
		FileInputStream in = null;
		try {
			//for css inside plugin
			URL url = FileLocator.find(Activator.getDefault().getBundle(), new Path(cssPath), null);
			url = FileLocator.toFileURL(url);
			String path = url.getFile();
			
			// On Windows, url.getFile() returns a string like "/C:/dir/stchat.css", and dropping
			// the first character gives "C:/dir/stchat.css" for java.io.File.
			if(OSUtils.isWin32()) {
				 path = path.substring(1, path.length());
			}
			
			File file = new File(path); 
			
			// When the file is absent, cssContents stays null, which is the null return the
			// Javadoc allows.
			if(file.exists()) {
				in = new FileInputStream(file);
				byte[] buffer = new byte[(int)file.length()];
			    in.read(buffer);
			    // The bytes are decoded with the platform default charset.
			    cssContents = new String(buffer);
			    cssContents = cssContents + "\n"; //$NON-NLS-1$
			    in.close();
			}
		}
		catch(IOException ioe) {
			// The IOException is printed and swallowed, so the caller gets null instead of an
			// exception.
			ioe.printStackTrace();
		}
		return cssContents;
	}
	
	/**
	 * Returns highlight.js, then chat.js, each followed by a newline, with a blank line between
	 * them; a file that is not found is skipped, so if neither exists the result is just "\n".
	 */
	public static String getJavaScript() {
		
		//highlighter js
		String fileName = "/css/highlight.js"; //$NON-NLS-1$
		StringBuffer script  = new StringBuffer(200);
		FileInputStream in = null;
		
		try {
			URL url = FileLocator.find(Activator.getDefault().getBundle(), new Path(fileName), null);
			url = FileLocator.toFileURL(url);
			String path = url.getFile();
			
			if(OSUtils.isWin32()) {
				 path = path.substring(1, path.length());
			}
						
			File file = new File(path); 			
			if(file.exists()) {
				in = new FileInputStream(file);
			    byte[] buffer = new byte[(int)file.length()];
			    in.read(buffer);
			    script = script.append(new String(buffer));
				script.append("\n"); //$NON-NLS-1$
				in.close();
			}
			
			//chat js
			script.append("\n"); //$NON-NLS-1$
			fileName = "/css/chat.js"; //$NON-NLS-1$
			url = FileLocator.find(Activator.getDefault().getBundle(), new Path(fileName), null);
			url = FileLocator.toFileURL(url);
			
			path = url.getFile();
			if(OSUtils.isWin32()) {
				 path = path.substring(1, path.length());
			}
			
			file = new File(path); 
		    if(file.exists()) {
		    	in = new FileInputStream(file);
		    	byte[] buffer = new byte[(int)file.length()];
		    	in.read(buffer);
		    	script = script.append(new String(buffer));
		    	script.append("\n"); //$NON-NLS-1$
		    	in.close();
		    }
		}
		catch (IOException ioe) {	
			ioe.printStackTrace();
		} finally {
			// By this point in refers to the last stream opened; closing a FileInputStream that is
			// already closed has no effect.
			if (in != null) {
			try {
				in.close();
			} catch (IOException ioe) {}
			}
		}
		
		return script.toString();
	}
}
