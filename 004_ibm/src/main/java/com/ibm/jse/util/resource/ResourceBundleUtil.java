/*
 * Writes every key of a resource bundle as an attribute of one empty content element, with
 * XML-escaped values: keys a and b give <content a='1' b='2' />. A null locale loads the bundle
 * for the default locale.
 */
package com.ibm.jse.util.resource;

import com.ibm.jse.util.xml.XMLUtil;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceBundleUtil {

	public static void printResourceBundle(PrintWriter writer, String baseName) {
		printResourceBundle(writer, baseName, null);
	}

	public static void printResourceBundle(PrintWriter writer, String baseName, Locale locale) {
		ResourceBundle myBundle = null;

		if (locale == null) {
			myBundle = ResourceBundle.getBundle(baseName);
		} else {
			myBundle = ResourceBundle.getBundle(baseName, locale);
		}

		Enumeration enu = myBundle.getKeys();

		writer.print("<content ");
		while (enu.hasMoreElements()) {
			String element = (String) enu.nextElement();
			writer.print(element);
			writer.print("='");
			writer.print(XMLUtil.escapeXML(myBundle.getString(element)));
			writer.print("' ");
		}
		writer.print("/>");

		// Flushed so the output appears even if the caller never closes the writer.
		writer.flush();
	}

	public static void main(String[] args) {
		printResourceBundle(new PrintWriter(System.out), "com.ibm.collaboration.realtime.click2install.strings.messages");		
	}
}
