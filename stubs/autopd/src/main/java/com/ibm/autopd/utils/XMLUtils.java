// Stand-in for the AutoPD collector library's XML helper: written from its callers.
package com.ibm.autopd.utils;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Parses XML files into DOM documents.
 */
public class XMLUtils {

	private XMLUtils() {
	}

	public static Document getDocumentFromFile(String fileName) {
		return getDocumentFromFile(new File(fileName));
	}

	/**
	 * @throws IllegalArgumentException when the file cannot be read or parsed
	 */
	public static Document getDocumentFromFile(File file) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot parse " + file, e);
		}
	}
}
