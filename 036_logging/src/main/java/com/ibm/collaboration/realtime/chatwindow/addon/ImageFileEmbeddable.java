package com.ibm.collaboration.realtime.chatwindow.addon;

import org.eclipse.swt.graphics.Image;

/**
 * A picture (an emoticon or palette image) put into a chat window's send area: its file, the
 * HTML that shows it, the keyboard shortcut that stands for it and its alternate text.
 */
public class ImageFileEmbeddable {

	private final String _fileName;
	private final String _html;
	private final String _keyboard;
	private final String _altText;

	public ImageFileEmbeddable(String fileName, String html, String keyboard, String altText) {
		_fileName = fileName;
		_html = html;
		_keyboard = keyboard;
		_altText = altText;
	}

	public String getFileName() {
		return _fileName;
	}

	public String getHtml() {
		return _html;
	}

	public String getKeyboard() {
		return _keyboard;
	}

	/** The text shown for the picture in the send area: its shortcut, else its alternate text. */
	public String getAltText() {
		return _keyboard != null && _keyboard.length() > 0 ? _keyboard : (_altText == null ? "" : _altText); //$NON-NLS-1$
	}

	/** The picture the send area shows for it; null shows its shortcut or alternate text. */
	public Image createDisplayImage() {
		return null;
	}

	public String toString() {
		return getAltText();
	}
}
