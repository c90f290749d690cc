package com.ibm.collaboration.realtime.chatwindow.ui;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.addon.FileEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.addon.ImageFileEmbeddable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/**
 * The send area of a chat window: the text the user types, plus the objects (pictures, files)
 * put into it before it is sent.
 */
public class StyledTextChatArea extends StyledText {

	private final ChatWindowHandler _handler;
	private final List<Object> _embedded = new ArrayList<Object>();
	private String _unmixed = ""; //$NON-NLS-1$

	public StyledTextChatArea(Composite parent, int style, ChatWindowHandler handler) {
		super(parent, style | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		_handler = handler;
	}

	public ChatWindowHandler getChatWindowHandler() {
		return _handler;
	}

	/** Puts a picture or file into the text at the caret. */
	public void addEmbeddableObject(Object embeddable) {
		_embedded.add(embeddable);
		String marker = embeddable instanceof ImageFileEmbeddable
				? ((ImageFileEmbeddable) embeddable).getAltText()
				: embeddable instanceof FileEmbeddable ? ((FileEmbeddable) embeddable).getFileName() : String.valueOf(embeddable);
		insert(marker);
		setCaretOffset(getCaretOffset() + marker.length());
	}

	public List<Object> getEmbeddedObjects() {
		return _embedded;
	}

	public boolean hasInlineContent() {
		return !_embedded.isEmpty();
	}

	public void disableModify() {
		setEditable(false);
	}

	public void enableModify() {
		setEditable(true);
	}

	/** The text as HTML, with line breaks and the characters HTML reserves escaped. */
	public String getHTML() {
		return escape(getText()).replaceAll("\r?\n", "<br>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The HTML of the text with the embedded pictures in place of their markers; getUnmixed
	 * gives the same after this ran.
	 */
	public String getMixedContent() {
		String html = getHTML();
		for (Object o : _embedded) {
			if (o instanceof ImageFileEmbeddable) {
				ImageFileEmbeddable img = (ImageFileEmbeddable) o;
				html = html.replace(escape(img.getAltText()), img.getHtml());
			}
		}
		_unmixed = html;
		return html;
	}

	public String getUnmixed() {
		return _unmixed;
	}

	/** Clears the text and what was embedded in it. */
	public void clear() {
		setText(""); //$NON-NLS-1$
		_embedded.clear();
		_unmixed = ""; //$NON-NLS-1$
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	protected void checkSubclass() {
	}
}
