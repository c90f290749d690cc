package com.ibm.collaboration.realtime.chatwindow.ui;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.ui.LiveTextProvider;
import com.ibm.collaboration.realtime.ui.LiveTextProviderUtil;
import com.ibm.collaboration.realtime.util.LiveTextCoreUtils;
import com.ibm.rcp.content.IDocumentContent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.ObjectActionContributorManager;

/**
 * The transcript area of a chat window: a read-only text of the conversation's lines, with the
 * pictures (emoticons) of their rich form in place of their alternate texts. The rich (HTML) form
 * of the transcript is kept beside it for saving and for the parts that append markup; no browser
 * is used, so getBrowser gives null. With live text on, the names the live text provider recognises
 * in a line's message show as links, whose menu offers the actions contributed for such content.
 */
public class BrowserChatTranscript extends Composite {

	private final StyledText _text;
	private final StringBuffer _contents = new StringBuffer();
	private final Vector<IBrowserChatTranscriptListener> _listeners = new Vector<IBrowserChatTranscriptListener>();
	private boolean _allowCacheBrowser = true;
	private boolean _allowUsingLiveText = true;
	private final Map<String, Image> _images = new HashMap<String, Image>();

	/** A picture of the rich form: its source and its alternate text. */
	private static final Pattern IMG = Pattern.compile("<img[^>]*?src=\"([^\"]+)\"[^>]*?alt=\"([^\"]*)\"", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE);

	/** A person's name the live text provider recognised. */
	private static final Pattern LIVE_PERSON = Pattern.compile("<span class=\"lt-person\">([^<]+)</span>"); //$NON-NLS-1$

	public BrowserChatTranscript(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		_text = new StyledText(this, SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		_text.addPaintObjectListener(e -> e.gc.drawImage((Image) e.style.data, e.x, e.y + e.ascent - e.style.metrics.ascent));
		addListener(SWT.Dispose, e -> _images.values().forEach(Image::dispose));
		_text.addListener(SWT.MenuDetect, e -> showLiveTextActions(_text.toControl(e.x, e.y)));
	}

	public StyledText getStyledText() {
		return _text;
	}

	/** Appends one plain line to the text and its rich form to the contents. */
	public void appendLine(String line, String html) {
		if (_text.getCharCount() > 0) {
			_text.append("\n"); //$NON-NLS-1$
		}
		int from = _text.getCharCount();
		int lineStart = from;
		_text.append(line);
		for (Matcher m = IMG.matcher(html == null ? "" : html); m.find();) { //$NON-NLS-1$
			String alt = toPlainText(m.group(2));
			int at = alt.length() == 0 ? -1 : _text.getText().indexOf(alt, from);
			Image image = at < 0 ? null : getImage(m.group(1));
			if (image != null) {
				_text.replaceTextRange(at, alt.length(), "\uFFFC"); //$NON-NLS-1$
				StyleRange picture = new StyleRange();
				picture.start = at;
				picture.length = 1;
				picture.data = image;
				Rectangle size = image.getBounds();
				picture.metrics = new GlyphMetrics(size.height, 0, size.width);
				_text.setStyleRange(picture);
				from = at + 1;
			}
		}
		markLiveText(html, lineStart);
		_text.setTopIndex(_text.getLineCount() - 1);
		if (html != null) {
			_contents.append(html);
		}
	}

	/**
	 * Marks the names recognised in the message of the line (its html from the message on) as
	 * links, each with its content: live text is on while the window allows it and, in the
	 * platform, while the platform's annotation preference is set.
	 */
	private void markLiveText(String html, int from) {
		int message = html == null ? -1 : html.indexOf("<span class=\"message\">"); //$NON-NLS-1$
		LiveTextProvider provider = message < 0 || !_allowUsingLiveText || Platform.isRunning() && !LiveTextCoreUtils.liveTextEnabled()
				? null : LiveTextProviderUtil.getLiveTextProvider();
		if (provider == null) {
			return;
		}
		String text = _text.getText();
		int at = Math.max(from, text.length() - toPlainText(html.substring(message)).length());
		for (Matcher m = LIVE_PERSON.matcher(provider.annotateHTML(html.substring(message))); m.find();) {
			String name = toPlainText(m.group(1));
			int found = text.indexOf(name, at);
			if (found >= 0) {
				Properties properties = new Properties();
				properties.setProperty("person.name", name); //$NON-NLS-1$
				StyleRange link = new StyleRange();
				link.start = found;
				link.length = name.length();
				link.underline = true;
				link.underlineStyle = SWT.UNDERLINE_LINK;
				link.data = (IDocumentContent) () -> properties;
				_text.setStyleRange(link);
				at = found + name.length();
			}
		}
	}

	/** A menu of the actions contributed for the recognised content at the point, if there is one. */
	private void showLiveTextActions(Point point) {
		int offset = _text.getOffsetAtPoint(point);
		StyleRange range = offset < 0 ? null : _text.getStyleRangeAtOffset(offset);
		if (range == null || !(range.data instanceof IDocumentContent)) {
			return;
		}
		final ISelection selection = new StructuredSelection(range.data);
		MenuManager menu = new MenuManager();
		ObjectActionContributorManager.getManager().contributeObjectActions(null, menu, new ISelectionProvider() {
			public ISelection getSelection() {
				return selection;
			}

			public void setSelection(ISelection s) {
			}

			public void addSelectionChangedListener(ISelectionChangedListener l) {
			}

			public void removeSelectionChangedListener(ISelectionChangedListener l) {
			}
		}, new HashSet<>());
		menu.createContextMenu(_text).setVisible(true);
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

	private Image getImage(String src) {
		Image image = _images.get(src);
		if (image == null) {
			try {
				image = ImageDescriptor.createFromURL(new URL(src)).createImage(false);
			} catch (MalformedURLException e) {
				return null;
			}
			if (image != null) {
				_images.put(src, image);
			}
		}
		return image;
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
