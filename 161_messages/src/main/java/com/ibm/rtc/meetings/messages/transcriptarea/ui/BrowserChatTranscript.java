/*
 * Shows a meeting's message stream in an embedded browser. createControl builds the page from CSS,
 * script and a divTranscript container, and returns the browser that later calls reach through
 * getBrowser(). Appended text goes into the shared transcript buffer. It then appears either
 * through a full redraw or by inserting a div with script. Removing messages and changing tags are
 * posted with asyncExec and edit the live DOM. A copy of the system font made here is disposed
 * when the parent goes away.
 */
package com.ibm.rtc.meetings.messages.transcriptarea.ui;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.messages.ui.MessageItem;
import com.ibm.rtc.meetings.messages.util.ChatAreaUtil;
import com.ibm.rtc.meetings.messages.util.MeetingsTranscriptWriter;
import com.ibm.rtc.meetings.ui.IMessageTag;
import com.ibm.rtc.meetings.ui.custom.StyledBrowserWidget;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class BrowserChatTranscript extends StyledBrowserWidget {

	private static final Logger logger = Logger.getLogger(BrowserChatTranscript.class.getName());

	private final static String NEWLINE = "\r\n"; //$NON-NLS-1$
	int tabindex = 0;

	private boolean doneSettingTranscript = false;

	/**
	 * Starts true so the first message sent through appendText(String) causes a full redraw. It is
	 * cleared after that call.
	 */
	private boolean firstNewMessage = true;

	/**
	 * Passed to the transcript writer when HTML is built. It stays null until setAvailableTags is
	 * called.
	 */
	private Map<String, IMessageTag> availableMessageTags = null;
	private Font font = null;

	public void setAvailableTags(Map<String, IMessageTag> availableTags) {
		availableMessageTags = availableTags;
	}

	protected String getCssContents() {
		String cssContents = ChatAreaUtil.getCssContents();

		// On Linux, adds a 30px-wide gray column for icons. Message blocks get a matching 30px
		// left padding so their text sits beside that column.
		if (OSUtils.isLinux()) {
			// A grayed area on the left hand side shown which shows the Icons
			String grayDivCss = ".grayDiv{display:block;overflow:auto;height:100%;width:30px;\t"//$NON-NLS-1$
					+"margin-left:0px;border-right:1px solid rgb(183,193,204);" //$NON-NLS-1$
					+"position:absolute;background-color:rgb(239,241,245);}"; //$NON-NLS-1$

			cssContents = cssContents + grayDivCss;

			String divCssText = ".messageBlock {" //$NON-NLS-1$
					+"padding-left:30px;" //$NON-NLS-1$
					+" margin-left:4px;" //$NON-NLS-1$
					+"margin-right:5px;" //$NON-NLS-1$
					+"clear:both;" //$NON-NLS-1$
					+"position:relative;" //$NON-NLS-1$
					+"padding-top:10px;}"; //$NON-NLS-1$
			cssContents = cssContents + divCssText;

		}

		return cssContents;
	}

	protected String getJavaScript() {
		StringBuffer jsContents = new StringBuffer(ChatAreaUtil
				.getJavaScript());

		return jsContents.toString();
	}

	public Browser createControl(Composite parent) {
		super.createControl(parent, getCssContents(), getJavaScript(), SWT.NONE);

		FontData fontData = Display.getDefault().getSystemFont().getFontData()[0];
		// Owned by this widget and freed by disposeWidget.
		font = new Font(Display.getDefault(), fontData);
		super.updateFont(font);

		StringBuffer bodyContents = new StringBuffer();

		// The try block keeps script errors during page load from escaping. With a right-to-left
		// default orientation, the handler also sets the document direction to rtl.
		bodyContents.append("<body onload=\"try { resize();setscroll(); } catch (e) {}"); //$NON-NLS-1$

		if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
			bodyContents.append(" document.dir='rtl';\">"); //$NON-NLS-1$
		} else {
			bodyContents.append("\">"); //$NON-NLS-1$
		}

		bodyContents.append(NEWLINE);

		/*
		 * Main landmark, so users can reach Stream.
		 */
		bodyContents
				.append("<div id=\"divTranscript\" role=\"main\" aria-label=\"" + Messages.choiceDropdownStream + "\">"); //$NON-NLS-1$ //$NON-NLS-2$

		super.setHtmlBodyLayout(bodyContents.toString());

		// Disposal is tied to the parent, so the font lives exactly as long as the parent
		// composite.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				disposeWidget();
			}
		});

		return getBrowser();
	}

	private void disposeWidget() {
		if (font != null) {
			font.dispose();
			font=null;
		}
	}

	public void setText(final String text) {
		super.setBodyText(text);
		redraw();
	}

	public void appendText(String text) {
		// Uses a full redraw when the transcript is still empty or on the first call. Every later
		// call takes the DOM path. The flag is cleared even when the text is null or empty, in
		// which case nothing is drawn.
		if (!doneSettingTranscript
				&& (getTranscript().length() == 0 || firstNewMessage)) {
			firstNewMessage = false;
			appendText(text, true);
		} else
			appendText(text, false);
	}

	public void appendText(String newText, boolean newHTMLBlock) {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(
					BrowserChatTranscript.class.getName(),
					"appendText(text,redraw)"); //$NON-NLS-1$
		boolean appended = false;
		if (newText != null && newText.length() > 0) {
			// Locks on the transcript buffer itself so that appends from different threads do not
			// interleave.
			synchronized (getTranscript()) {
				getTranscript().append(newText);
				appended = true;
			}
		}

		// For null or empty text, nothing is drawn and no scroll job is scheduled.
		if (appended) {

			if (newHTMLBlock) {
				redraw();
			} else {
				boolean useDom = true;

				Document doc = getBrowser().getDocument();
				// If the page exists but has lost its container, the code redraws from the buffer
				// instead of running script. If the document is null, the script is still tried.
				if (doc != null && doc.getElementById("divTranscript") == null) { //$NON-NLS-1$
					redraw();
					useDom = false;
				}

				if (useDom) {
					// Use javascript to add message
					StringBuffer javaScript = new StringBuffer(16384);

					javaScript
							.append("var mydiv = document.getElementById('divTranscript');"); //$NON-NLS-1$
					javaScript.append("var adiv = document.createElement('div');"); //$NON-NLS-1$
					javaScript.append("adiv.innerHTML = '"); //$NON-NLS-1$
					// The text is escaped because it sits inside a single-quoted JavaScript string
					// literal.
					javaScript.append(escape(newText));
					javaScript.append("';"); //$NON-NLS-1$
					javaScript.append("mydiv.appendChild(adiv);"); //$NON-NLS-1$

					boolean success = getBrowser().execute(
							javaScript.toString());
					if (logger.isLoggable(Level.FINEST))
						logger.finest("Finished appending new DIV using DOM. Message -- " + newText); //$NON-NLS-1$
					// The buffer already holds the new text, so a redraw shows it even when the
					// script fails.
					if (!success) {
						redraw();
					}
				}

				// Resize and scroll to the new chat shortly after it was added
				UIJob job = new UIJob("scrollJob") { //$NON-NLS-1$
					public IStatus runInUIThread(IProgressMonitor monitor) {
						if (getBrowser() != null && !getBrowser().isDisposed()) {
							getBrowser().execute("resizeNewChat();"); //$NON-NLS-1$
							if (logger.isLoggable(Level.FINEST))
								logger.finest("Finished resizing new chat."); //$NON-NLS-1$
						}
						return Status.OK_STATUS;
					}

				};
				job.setSystem(true);
				job.schedule(100);
			}

		}
	}

	/**
	 * For each message, queues a runnable on the display that finds the element with the message
	 * id. It climbs three parents, through the messageSee span, the header span and the root div,
	 * and removes that root div. Only the live DOM changes, not the transcript buffer.
	 */
	public void removeMessages(List<MessageItem> messages) {
		for (MessageItem m : messages) {
			final String id = m.getMessage().getId();
			getBrowser().getDisplay().asyncExec(new Runnable() {
				public void run() {
					Document doc = getBrowser().getDocument();
					if (doc != null && doc.getElementById(id) != null) {
						// Get the Element carrying the message id
						org.w3c.dom.Element ele = doc.getElementById(id);
						// First get enclosed messageSee html
						Node messageSeeSpan = ele.getParentNode();
						// Next get the header that encloses the div
						Node headerSpan = messageSeeSpan.getParentNode();
						// Next get the div enclosing all this stuff
						Node rootDiv = headerSpan.getParentNode();
						// Now we need to remove rootDiv from its parent
						Node parent = rootDiv.getParentNode();
						parent.removeChild(rootDiv);
					}
				}
			});
		}
	}

	/**
	 * For each message, queues a call to the page's changeMessageTag with the id and the escaped
	 * icon path, mouse-over path and short tooltip. The tag values are read when the runnable
	 * runs, not when it is queued.
	 */
	public void updateMessageTags(List<MessageItem> messages) {

		for (MessageItem m : messages) {
			final IMessageTag tag = m.getMessageTag();
			final String id = m.getMessage().getId();
			if (logger.isLoggable(Level.FINER))
				logger.finer("Updating ID ---messageType"+id); //$NON-NLS-1$
			getBrowser().getDisplay().asyncExec(new Runnable() {
				public void run() {
					final String newIconPath = tag.getIconPath();
					final String newMouseOverIconPath = tag.getMouseOverIconPath();
					String javaScript = "changeMessageTag('" + id
						+ "','" + escape(newIconPath) + "','"
						+ escape(newMouseOverIconPath) + "','" + escape(tag.getShortHoverTooltip()) + "');";
					getBrowser().execute(javaScript);
				}
			});
		}

	}

	/**
	 * Delegates to MeetingsTranscriptWriter with the message, its tag and the map from
	 * setAvailableTags, which may be null.
	 */
	public String getHTMLForMessage(MessageItem message) {
		return MeetingsTranscriptWriter.getFormattedString(message,
				message.getMessageTag(), availableMessageTags);
	}

}
