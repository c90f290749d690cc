/*
 * Provides a styled message-entry area that keeps a message within a byte budget and turns its
 * styled content into HTML. getHTML walks the text one character at a time. At each offset it asks
 * getStyleRangeForOffset for a range starting there and wraps that range's characters in span, b,
 * i, u and strike tags, all inside an outer span that carries the widget's own font. paste and the
 * key listener both change the text and then decide again whether the vertical scroll bar is
 * shown. Formatting hotkeys report through the session's notification center, so setSession or the
 * SessionHandler callback must supply a session first.
 */
package com.ibm.rtc.meetings.messages.ui;

import com.ibm.collaboration.realtime.annotate.AnnotatedRange;
import com.ibm.collaboration.realtime.annotate.AnnotationProviderManager;
import com.ibm.collaboration.realtime.annotate.InvisibleStyleRange;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowUtil;
import com.ibm.collaboration.realtime.chatwindow.ui.StyledTextChatArea;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.NotesLink;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.messages.strings.Messages;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class StyledTextMessagesArea extends StyledTextChatArea {

	/**
	 * paste compares this value against getBytes() lengths in the platform default charset, and
	 * the constructor halves it to get the character limit (1800 / 2 = 900).
	 */
	protected int MAX_KILO_BYTES_PER_MSG = 1800;
	
	/**
	 * Set either by setSession or by SessionHandler.sessionAvailable. It stays null until one of
	 * them runs.
	 */
	private Session session = null;

	Logger logger = Logger.getLogger(StyledTextMessagesArea.class.getName());
	
	public StyledTextMessagesArea(Composite parent, int style) {
		super(parent, style, null);
		getVerticalBar().setVisible(false);
		// Caps the widget at 900 characters. paste applies the separate 1800-byte check to pasted
		// content.
		this.setTextLimit(MAX_KILO_BYTES_PER_MSG / 2);
		this.addKeyListener(new TextVerifyKeyHandler());
		
	}

	public void createSessionHandler(Shell parent) {
		new SessionHandler(parent);
	}

	public String getPlainText() {
		return super.getText();
	}

	/**
	 * The text first passes through the BIDI number conversion, but style ranges are still looked
	 * up by offset into this converted text. An empty message gives a span holding only a
	 * non-breaking space.
	 */
	public String getHTML() {

		StringBuffer sb = new StringBuffer();

		String text = super.getText();
		
		text = SwtUtils.getBIDITextWithNumbers(text, getOrientation());

		char[] chars = text.toCharArray();

		if (chars.length == 0) {
			sb.append("<span style=\"myself\">&#160;</span>");
			return sb.toString();
		}

		String mainFontStyle = getMyFontStyle();
		String rtl = "";
		// The text direction follows the running UI as a whole, not the content of this message.
		if (SwtUtils.isRunningBidiUI()) {
			rtl = "dir=\"rtl\"";
		} else {
			rtl = "dir=\"ltr\"";
		}
		if (mainFontStyle != null) {
			sb.append("<span style=\"").append(mainFontStyle).append("\" ").append(rtl).append(">"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			sb.append("<span " + rtl + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Example: for "ab cd" with one bold range at start 3, length 2, offsets 0 to 2 are
		// emitted as escaped plain characters. At offset 3 the code emits <span
		// style="font-style:normal;"><b>cd</b></span>, and then i equals the length, so nothing
		// more is appended.
		for (int i = 0; i < chars.length; i++) {
			try {
				AnnotatedRange ar = null;
				StyleRange sr;
				// Looping here lets ranges that sit back to back be emitted one after another
				// without going through the outer for again.
				while ((sr = getStyleRangeForOffset(i)) != null) {
					StringBuffer styleSB = new StringBuffer();
					// style attribute to be added to the <a> of a replacement link
					StringBuffer fontSB = new StringBuffer();
					if ((sr.background != null) &&
							!sr.background.equals(getBackground())) {
						styleSB.append("background-color:"); //$NON-NLS-1$
						styleSB.append(SwtUtils.hexify(sr.background.getRGB()));
						styleSB.append(";"); //$NON-NLS-1$
					}
					if ((sr.foreground != null) &&
							!sr.foreground.equals(getForeground())) {
						styleSB.append("color:"); //$NON-NLS-1$
						styleSB.append(SwtUtils.hexify(sr.foreground.getRGB()));
						styleSB.append(";"); //$NON-NLS-1$
						fontSB.append(" style=\"color:"); //$NON-NLS-1$
						fontSB.append(SwtUtils.hexify(sr.foreground.getRGB()));
						fontSB.append("\""); //$NON-NLS-1$
					}

					// When a range has no font of its own, fontMatches returns false, so this
					// branch still runs and emits normal weight or style for flags the range
					// lacks.
					if (!fontMatches(sr)) {
						if (sr.font != null) {
							styleSB.append("font-size:"); //$NON-NLS-1$
							styleSB.append(sr.font.getFontData()[0].
									getHeight());
							styleSB.append("pt;"); //$NON-NLS-1$
							styleSB.append("font-family:"); //$NON-NLS-1$
							styleSB.append(sr.font.getFontData()[0].getName());
							styleSB.append(";"); //$NON-NLS-1$
						}
						if ((sr.fontStyle & SWT.BOLD) == 0) {
							styleSB.append("font-weight:normal;"); //$NON-NLS-1$
						}
						if ((sr.fontStyle & SWT.ITALIC) == 0) {
							styleSB.append("font-style:normal;"); //$NON-NLS-1$
						}
					}

					if (styleSB.length() > 0) {
						sb.append("<span style=\"");
						// In high-contrast mode the span is still opened and closed but carries an
						// empty style, so tag nesting stays the same.
						if (!Display.getDefault().getHighContrast()) {
							sb.append(styleSB);
						}
						sb.append("\">");
					}
					if ((sr.fontStyle & SWT.BOLD) != 0) {
						sb.append("<b>"); //$NON-NLS-1$
					}
					if ((sr.fontStyle & SWT.ITALIC) != 0) {
						sb.append("<i>"); //$NON-NLS-1$
					}
					if (sr.underline) {
						sb.append("<u>"); //$NON-NLS-1$
					}
					if (sr.strikeout) {
						sb.append("<strike>"); //$NON-NLS-1$
					}
					StringBuffer textSB = new StringBuffer();
					// Consumes the whole range and leaves i at the first offset past it. Newlines
					// inside a range become <br>.
					while (i < sr.start + sr.length) {						
						if (chars[i] == '\n') {
							textSB.append("<br>");									
						}
						else {
							textSB.append(ImChatWindowUtil.escapeChar(chars[i]));
						}
						i++;
					}

					if (sr instanceof AnnotatedRange) {
						ar = (AnnotatedRange) sr;

						// When an annotation supplies replacement text, that text is output
						// instead of the range's own characters, and the escaped characters in
						// textSB are dropped.
						if (ar.replacementText != null) {
							String replTxt = ar.replacementText;
							if (fontSB.length() > 0) {
								String inStyle = "<a";
								int styinx = replTxt.indexOf(
										inStyle);
								if (styinx >= 0) {
									String toStyle = replTxt.substring(0,
											styinx + inStyle.length());
									String postStyle = replTxt.substring(styinx +
											inStyle.length());
									replTxt = toStyle +
											fontSB +
											" target=\"_blank\"" +
											postStyle;
								}
							}
							sb.append(replTxt);
							ar = null;
						} else {
							sb.append(textSB);
						}
					} else{
						sb.append(textSB);
					}
					// Closing tags come in the reverse order of the opening tags, so the elements
					// nest properly.
					if (sr.strikeout) {
						sb.append("</strike>"); //$NON-NLS-1$
					}
					if (sr.underline) {
						sb.append("</u>"); //$NON-NLS-1$
					}
					if ((sr.fontStyle & SWT.ITALIC) != 0) {
						sb.append("</i>"); //$NON-NLS-1$
					}
					if ((sr.fontStyle & SWT.BOLD) != 0) {
						sb.append("</b>"); //$NON-NLS-1$
					}
					if (styleSB.length() > 0) {
						sb.append("</span>"); //$NON-NLS-1$
					}
				}
			} catch (Throwable e) {
				/* failures while reading the style ranges are ignored */
			}
			// Emits the character at the offset where the inner loop stopped. For an unstyled
			// offset that is the current character, and after a range it is the first character
			// past that range.
			if (i < chars.length) {
				sb.append(ImChatWindowUtil.escapeChar(chars[i]));
			}
		}
		sb.append("</span>"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Returns null in high-contrast mode so getHTML writes the outer span with only a dir
	 * attribute. Bold takes precedence over italic here, so a bold italic font emits only
	 * font-weight.
	 */
	private String getMyFontStyle() {
		if (Display.getDefault().getHighContrast())
			return null;
			
		StringBuffer sb = new StringBuffer();

		if (getFont().getFontData()[0].getHeight() > 0) {
			sb.append("font-size:"); //$NON-NLS-1$
			sb.append(getFont().getFontData()[0].getHeight());
			sb.append("pt;"); //$NON-NLS-1$
		}
		if (getFont().getFontData()[0].getName() != null) {
			sb.append("font-family:"); //$NON-NLS-1$
			if (OSUtils.isMac()) {
				// on Mac with a Greek locale, Lucida Grande is replaced by Serif
				if (Locale.getDefault().getLanguage().equals(new Locale("el", "", "").getLanguage()) && //$NON-NLS-1$ //$NON-NLS-2$
						(getFont().getFontData()[0].getName().equals("Lucida Grande"))) { //$NON-NLS-1$
					sb.append("Serif");
					sb.append(";");//$NON-NLS-1$
				} else {
					sb.append(getFont().getFontData()[0].getName());
					sb.append(";"); //$NON-NLS-1$
				}
			} else {
				sb.append(getFont().getFontData()[0].getName());
				sb.append(";"); //$NON-NLS-1$
			}
		}
		int sfs = getFont().getFontData()[0].getStyle();
		if ((sfs & SWT.BOLD) == SWT.BOLD) {
			sb.append("font-weight:bold;"); //$NON-NLS-1$
		} else if ((sfs & SWT.ITALIC) == SWT.ITALIC) {
			sb.append("font-style:italic;"); //$NON-NLS-1$
		}
		if(getForeground() != null) {
			sb.append("color:");
			sb.append(SwtUtils.hexify(getForeground().getRGB()));
			sb.append(";");
		}

		return sb.toString();
	}

	/**
	 * Scans every range on each call and returns the first visible one whose start equals offset
	 * exactly. Ranges that merely cover the offset are not found.
	 */
	private StyleRange getStyleRangeForOffset(int offset) {
		try {
			StyleRange[] srArr = getStyleRanges();
			for (int i = 0; i < srArr.length; i++) {
				if (srArr[i] instanceof InvisibleStyleRange) {
					continue;
				}
				if (srArr[i].start == offset) {
					return srArr[i];
				}
			}
		} catch (Throwable e) {
			/* failures while reading the style ranges are ignored */
			return null;
		}
		return null;
	}

	/**
	 * The result is true only when the range has a font whose height and name equal the widget's.
	 * It is still false if the widget font is styled and the range font is plain.
	 */
	private boolean fontMatches(StyleRange sr) {
		Font sf = sr.font;
		if (sf != null) {
			FontData srfd = sf.getFontData()[0];
			FontData fd = getFont().getFontData()[0];

			if (srfd.getHeight() == fd.getHeight() &&
					srfd.getName().equals(fd.getName())) {
				if (fd.getStyle() != 0 && srfd.getStyle() == 0) {
					return false;
				}
				return true;
			}

		}
		return false;
	}

	/**
	 * Returns the numeric value of the first character of a hotkey string, or 0 when the string is
	 * null or empty.
	 */
	private int getKeyCode(String keyStr) {
		int keyAddition = 0;
		if (keyStr != null && keyStr.length() != 0) {
			keyAddition = (int) keyStr.charAt(0);
		}
		return keyAddition;
	}

	public void paste() {
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("paste() invoked");
		}
		
		try {
			// The clipboard is disposed right after reading so its native resources are not held
			// while the text is changed.
			Clipboard clipboard = new Clipboard(getDisplay());

			Object clipContents = clipboard.getContents(TextTransfer.
					getInstance());
			clipboard.dispose();

			if (clipContents instanceof String) {

				String content = (String) clipContents;
	
				String msg = getText();
	
				NotesLink nl = NotesLink.parseNotesLink(content);
				if (nl != null && nl.getLink() != null) {
					String link = nl.getLink();
					// A parsed link is inserted if it fits alongside the current text. Otherwise,
					// if the link alone fits, it replaces the whole message. If neither fits, it
					// is dropped.
					if (msg.getBytes().length + link.getBytes().length <= MAX_KILO_BYTES_PER_MSG) {
						insert(link);
					}
					else if (link.getBytes().length <= MAX_KILO_BYTES_PER_MSG){
						setText(link);
					}
				}
				else{
					if (msg.getBytes().length + content.getBytes().length <= MAX_KILO_BYTES_PER_MSG) {
						int offset = getCaretOffset();
						
						insert(content);
						
						// Moves the caret past the inserted text, using the caret position read
						// before insert.
						setCaretOffset(offset + content.length());
	
					} else {
						if(logger.isLoggable(Level.FINE)) {
							logger.fine("Length of pasted text + current text exceeds the rtc4web max. Not pasting the text");
						}
					}
				}
				// Asks the annotation providers to refresh, because the pasted text may contain
				// content they annotate.
				AnnotationProviderManager.getInstance().setForceRefresh(true);
				
				// see if the vertical scroll bar needs to be displayed or not
				Point lastPoint = this.getLocationAtOffset(getText().length());
				Point firstPoint = this.getLocationAtOffset(0);
				// The bar is shown only when the last character lies below the client area or the
				// first has scrolled above it.
				if ((lastPoint.y > this.getClientArea().height) ||
						(firstPoint.y < 0)) {
					this.getVerticalBar().setVisible(true);
				} else {
					this.getVerticalBar().setVisible(false);
				}

			}
		} catch (Throwable es) {
		}
	}

	private void handleKeyPressed(KeyEvent e) {
		//SELECT ALL
		if (e.stateMask == SWT.CTRL && e.keyCode == getKeyCode(Messages.chatarea_hotkey_selectall)) {
				selectAll();
		}
		
		//BOLD
		else if (e.stateMask == SWT.CTRL &&
			e.keyCode == getKeyCode(Messages.chatarea_hotkey_bold)) {
			setBold(!isBold());
			// Notifies with the state after the toggle, so listeners receive the new bold value.
			getSession().getNotificationCenter().notify(this, "boldKeyPressed", Boolean.valueOf(isBold()));
		
		}

		//UNDERLINE
		else if (e.stateMask == SWT.CTRL && e.keyCode == getKeyCode(Messages.chatarea_hotkey_underline)) {
			setUnderline(!isUnderline());
			getSession().getNotificationCenter().notify(this, "underlineKeyPressed", Boolean.valueOf(isUnderline()));

		}
			
		else if (e.stateMask == SWT.CTRL && e.keyCode == getKeyCode(Messages.chatarea_hotkey_italic)) {
			setItalic(!isItalic());
			getSession().getNotificationCenter().notify(this, "italicKeyPressed", Boolean.valueOf(isItalic()));
		}
		
		// see if the vertical scroll bar needs to be displayed or not
		Point lastPoint = this.getLocationAtOffset(getText().length());
		Point firstPoint = this.getLocationAtOffset(0);
		if ((lastPoint.y > this.getClientArea().height) ||
				(firstPoint.y < 0)) {			
			this.getVerticalBar().setVisible(true);
		} else {
			this.getVerticalBar().setVisible(false);
		}

	}
	
	private void handleSessionCreated(Session session) {
		this.session = session;
	}
	
	
	private Session getSession() {
		return session;
	}

	class SessionHandler extends SessionAdapter {
		public SessionHandler(Shell parent) {
			// init on the adapter ties this handler to the shell. Afterwards sessionAvailable
			// delivers the session into the enclosing area.
			init(parent);
		}

		public void sessionAvailable(Session session) {
			handleSessionCreated(session);
		}

	}

	class TextVerifyKeyHandler implements KeyListener {
		public void keyPressed(KeyEvent e) {
			handleKeyPressed(e);
		}
		
		/**
		 * Only key presses matter, so releases are ignored.
		 */
		public void keyReleased(KeyEvent arg0) {
			
		}
	}

	public void setSession(Session session) {
		this.session = session;
	}

}
