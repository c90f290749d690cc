package com.ibm.collaboration.realtime.chatwindow.ui;

import com.ibm.collaboration.realtime.browser.Browser;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The transcript area of a chat window: a read-only text of the conversation's lines. The
 * rich (HTML) form of the transcript is kept beside it for saving and for the parts that
 * append markup; no browser is used, so getBrowser gives null.
 */
public class BrowserChatTranscript extends Composite {

	private final StyledText _text;
	private final StringBuffer _contents = new StringBuffer();
	private final Vector<IBrowserChatTranscriptListener> _listeners = new Vector<IBrowserChatTranscriptListener>();
	private boolean _allowCacheBrowser = true;
	private boolean _allowUsingLiveText = true;

	public BrowserChatTranscript(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		_text = new StyledText(this, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
	}

	public StyledText getStyledText() {
		return _text;
	}

	/** Appends one plain line to the text and its rich form to the contents. */
	public void appendLine(String line, String html) {
		if (_text.getCharCount() > 0) {
			_text.append("\n"); //$NON-NLS-1$
		}
		_text.append(line);
		_text.setTopIndex(_text.getLineCount() - 1);
		if (html != null) {
			_contents.append(html);
		}
	}

	public String getText() {
		return _text.getText();
	}

	public String getContents() {
		return _contents.toString();
	}

	/**
	 * Puts the rich form in place of the whole transcript; the text shows it without markup.
	 */
	public void replaceContents(String html) {
		_contents.setLength(0);
		_contents.append(html);
		_text.setText(toPlainText(html));
	}

	/** The text the HTML shows, without markup; a picture shows as its alt text. */
	public static String toPlainText(String html) {
		return html.replaceAll("<br\\s*/?>|</div>|</p>", "\n").replaceAll("<img[^>]*alt=\"([^\"]*)\"[^>]*>", "$1") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				.replace("&amp;", "&"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Browser getBrowser() {
		return null;
	}

	public void addListener(IBrowserChatTranscriptListener listener) {
		if (!_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	public void removeListener(IBrowserChatTranscriptListener listener) {
		_listeners.remove(listener);
	}

	public void setAllowCacheBrowser(boolean allow) {
		_allowCacheBrowser = allow;
	}

	public boolean isAllowCacheBrowser() {
		return _allowCacheBrowser;
	}

	public void setAllowUsingLiveText(boolean allow) {
		_allowUsingLiveText = allow;
	}

	public boolean isAllowUsingLiveText() {
		return _allowUsingLiveText;
	}
}
