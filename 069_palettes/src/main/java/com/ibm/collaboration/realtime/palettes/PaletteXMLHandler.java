package com.ibm.collaboration.realtime.palettes;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * This object is responsible for parsing palette xml and creating a Palette
 * 
 */
public class PaletteXMLHandler extends DefaultHandler {

	private String strCur = ""; //$NON-NLS-1$

	private String strFolder = ""; //$NON-NLS-1$

	private PaletteItem curPi = null;

	private Palette curPal = null;

	private Palette finPal = null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Text is gathered per element, so it is cleared at every opening tag. Whitespace between
		// tags then never leaks into a child's value.
		strCur = ""; //$NON-NLS-1$

		if (qName.compareTo("palette") == 0) { //$NON-NLS-1$

			curPal = new Palette();
			curPal.setName(attributes.getValue("name"));  //$NON-NLS-1$
			if (attributes.getValue("version") != null) //$NON-NLS-1$
				curPal.setVersion(attributes.getValue("version")); //$NON-NLS-1$
		} else if (qName.compareTo("item") == 0) { //$NON-NLS-1$
			curPi = new PaletteItem();
			curPi.setIsImgFile(false);
		}

		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// Item child elements only take effect while an item is open; the same tags outside an
		// item are ignored.
		if (curPi != null) {
			if (qName.compareTo("name") == 0) { //$NON-NLS-1$
				curPi.setName(replaceXMLSymbolsInPlainText(strCur));
			} else if (qName.compareTo("imgfile") == 0) { //$NON-NLS-1$
				// This avoids a doubled separator. An empty folder still gets one, so "a.png"
				// becomes separator + "a.png".
				if (strFolder.endsWith(File.separator)) {
					curPi.setFileName(strFolder + replaceXMLSymbolsInPlainText(strCur));
				} else {
					curPi.setFileName(strFolder + File.separator + replaceXMLSymbolsInPlainText(strCur));
				}
				curPi.setIsImgFile(true);
			} else if (qName.compareTo("alttext") == 0) { //$NON-NLS-1$
				strCur = strCur.replace('\"', '\''); 
				curPi.setAltText(strCur);
			} else if (qName.compareTo("keyboard") == 0) { //$NON-NLS-1$
				strCur = strCur.replace('\"', '\''); 
				curPi.setKeyboard(strCur);
			} else if (qName.compareTo("kbrdregexp") == 0) { //$NON-NLS-1$
				curPi.setRegExpKey(strCur);
			} else if (qName.compareTo("item") == 0) { //$NON-NLS-1$
				PaletteItem pi = new PaletteItem(curPi);
				curPal.getItems().add(pi);
				curPi = null;
			} else if (qName.compareTo("imgWidth") == 0) { //$NON-NLS-1$
				// Empty, padded or non-numeric text throws NumberFormatException here, which
				// aborts the whole parse.
				int num = Integer.parseInt(strCur);
				curPi.setImageWidth(num);
			} else if (qName.compareTo("imgHeight") == 0) { //$NON-NLS-1$
				int num = Integer.parseInt(strCur);
				curPi.setImageHeight(num);
			}
		}
		if (qName.compareTo("palette") == 0) { //$NON-NLS-1$
			// This is set at each closing palette tag, so with several palettes the last one wins.
			finPal = new Palette(curPal);
		}

		strCur = ""; //$NON-NLS-1$
		super.endElement(uri, localName, qName);
	}

	
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// A parser may deliver one element's text in several chunks, so the chunks are appended
		// rather than assigned.
		strCur += new String(ch, start, length);
		super.characters(ch, start, length);
	}

	public Palette getPalette() {
		return finPal;
	}

	public void setFolder(String folder) {
		strFolder = folder;
	}

	/**
	 * replaces XML symbols in plain text with their normal values
	 * 
	 */
	private String replaceXMLSymbolsInPlainText(String a_Txt) {
		String repltxt = a_Txt;
		repltxt = repltxt.replaceAll("&lt;", "<"); //$NON-NLS-1$ //$NON-NLS-2$
		repltxt = repltxt.replaceAll("&gt;", ">"); //$NON-NLS-1$ //$NON-NLS-2$
		repltxt = repltxt.replaceAll("&quot;", "\""); //$NON-NLS-1$ //$NON-NLS-2$
		repltxt = repltxt.replaceAll("&apos;", "'"); //$NON-NLS-1$ //$NON-NLS-2$
		// SAX has already decoded entities once, so this undoes a second level of escaping.
		// Because "&amp;" is replaced after the others, "&amp;lt;" ends as "&lt;", not "<".
		repltxt = repltxt.replaceAll("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$
		repltxt = repltxt.replaceAll("&#xA;", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return repltxt;
	}

}
