package com.ibm.collaboration.realtime.chatwindow.ui;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.addon.FileEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.addon.ImageFileEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.addon.MultiFilesEmbeddable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * The send area of a chat window: the text the user types, plus the objects (pictures, files)
 * put into it before it is sent. A picture with a display image shows as that image, in one
 * object character; other objects show as their names.
 */
public class StyledTextChatArea extends StyledText {

	private final ChatWindowHandler _handler;
	private final List<Object> _embedded = new ArrayList<Object>();
	/** The images of the pictures shown as images. */
	private final Map<Object, Image> _pictures = new HashMap<Object, Image>();
	private String _unmixed = ""; //$NON-NLS-1$
	private boolean _bold = false;
	private boolean _italic = false;
	private boolean _underline = false;

	private static final String PICTURE = "\uFFFC"; //$NON-NLS-1$

	public StyledTextChatArea(Composite parent, int style, ChatWindowHandler handler) {
		super(parent, style | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		_handler = handler;
		addPaintObjectListener(e -> e.gc.drawImage(_pictures.get(e.style.data), e.x, e.y + e.ascent - e.style.metrics.ascent));
		// Typed text takes the bold, italic and underline that are switched on.
		addExtendedModifyListener(new ExtendedModifyListener() {
			public void modifyText(ExtendedModifyEvent e) {
				if (e.length > 0 && (_bold || _italic || _underline)) {
					setStyleRange(newStyle(e.start, e.length));
				}
			}
		});
	}

	private StyleRange newStyle(int start, int length) {
		StyleRange sr = new StyleRange();
		sr.start = start;
		sr.length = length;
		sr.fontStyle = (_bold ? SWT.BOLD : 0) | (_italic ? SWT.ITALIC : 0);
		sr.underline = _underline;
		return sr;
	}

	/** Applies the switched-on styles to the selected text, if any. */
	private void applyToSelection() {
		Point sel = getSelection();
		if (sel.y > sel.x) {
			setStyleRange(newStyle(sel.x, sel.y - sel.x));
		}
	}

	/** The style at the start of the selection, or before the caret; null when there is none. */
	private StyleRange currentStyle() {
		Point sel = getSelection();
		int offset = sel.y > sel.x ? sel.x : sel.x - 1;
		return offset >= 0 && offset < getCharCount() ? getStyleRangeAtOffset(offset) : null;
	}

	public void setBold(boolean bold) {
		_bold = bold;
		applyToSelection();
	}

	public boolean isBold() {
		return _bold;
	}

	public boolean isCurrentBold() {
		StyleRange sr = currentStyle();
		return sr == null ? _bold : (sr.fontStyle & SWT.BOLD) != 0;
	}

	public void setItalic(boolean italic) {
		_italic = italic;
		applyToSelection();
	}

	public boolean isItalic() {
		return _italic;
	}

	public boolean isCurrentItalic() {
		StyleRange sr = currentStyle();
		return sr == null ? _italic : (sr.fontStyle & SWT.ITALIC) != 0;
	}

	public void setUnderline(boolean underline) {
		_underline = underline;
		applyToSelection();
	}

	public boolean isUnderline() {
		return _underline;
	}

	public boolean isCurrentUnderline() {
		StyleRange sr = currentStyle();
		return sr == null ? _underline : sr.underline;
	}

	public ChatWindowHandler getChatWindowHandler() {
		return _handler;
	}

	/** Puts a picture or file into the text at the caret. */
	public void addEmbeddableObject(Object embeddable) {
		_embedded.add(embeddable);
		Image image = embeddable instanceof ImageFileEmbeddable ? ((ImageFileEmbeddable) embeddable).createDisplayImage() : null;
		String marker = image != null ? PICTURE : embeddable instanceof ImageFileEmbeddable
				? ((ImageFileEmbeddable) embeddable).getAltText()
				: embeddable instanceof FileEmbeddable ? ((FileEmbeddable) embeddable).getFileName()
				: embeddable instanceof MultiFilesEmbeddable ? "" : String.valueOf(embeddable); // the set's files show each their own name //$NON-NLS-1$
		int at = getCaretOffset();
		insert(marker);
		if (image != null) {
			StyleRange picture = new StyleRange();
			picture.start = at;
			picture.length = 1;
			picture.data = embeddable;
			Rectangle size = image.getBounds();
			picture.metrics = new GlyphMetrics(size.height, 0, size.width);
			setStyleRange(picture);
			_pictures.put(embeddable, image);
		}
		setCaretOffset(at + marker.length());
	}

	/** The text, each picture shown as an image given as its shortcut (html: as its HTML). */
	private String withPictures(boolean html) {
		String text = getText();
		StringBuilder sb = new StringBuilder();
		int last = 0;
		for (int i = text.indexOf(PICTURE); i >= 0; i = text.indexOf(PICTURE, i + 1)) {
			StyleRange range = getStyleRangeAtOffset(i);
			if (range != null && range.data instanceof ImageFileEmbeddable) {
				ImageFileEmbeddable picture = (ImageFileEmbeddable) range.data;
				String before = text.substring(last, i);
				sb.append(html ? escape(before) : before).append(html ? picture.getHtml() : picture.getAltText());
				last = i + 1;
			}
		}
		String rest = text.substring(last);
		return sb.append(html ? escape(rest) : rest).toString();
	}

	/** The text to send: each picture given as its shortcut, else its alternate text. */
	public String getPlainText() {
		return withPictures(false);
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
		return withPictures(true).replaceAll("\r?\n", "<br/>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The HTML of the text with the embedded pictures in place of their markers; getUnmixed
	 * gives the same after this ran.
	 */
	public String getMixedContent() {
		String html = getHTML();
		for (Object o : _embedded) {
			if (o instanceof ImageFileEmbeddable && !_pictures.containsKey(o)) {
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
		_pictures.clear();
		_unmixed = ""; //$NON-NLS-1$
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	protected void checkSubclass() {
	}
}
