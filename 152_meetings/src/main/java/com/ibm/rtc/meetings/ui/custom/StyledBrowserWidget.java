/*
 * Wraps a Browser that shows a transcript as one full HTML page: a header (direction, CSS,
 * optional script, opening body tag), the transcript body, and a fixed footer. createControl
 * builds both the browser and the header, so the methods that use browser without a null check
 * need it first. The CSS, script, layout and font setters only rebuild the header; the page
 * changes only when redraw or setBodyText writes header, body and footer into the browser.
 * getBodyText and setBodyText share the transcript under TRANSCRIPT_MUTEX, and redraw moves its
 * work onto the UI thread. Copying uses a context-menu entry gated by SelectExpression and a
 * key-press listener, and each resize schedules a UI job that calls the page's resize() function.
 */
package com.ibm.rtc.meetings.ui.custom;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.collaboration.realtime.browser.ProgressEvent;
import com.ibm.collaboration.realtime.browser.ProgressListener;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.BitmapTransfer;
import com.ibm.collaboration.realtime.ui.util.ChatTextTransfer;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.HTMLUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.w3c.dom.events.Event;
import org.w3c.dom.html.HTMLDocument;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLImageElement;

public class StyledBrowserWidget {
	
	/**
	 * Used only for FINER traces of resize events and resize jobs.
	 */
	private static final Logger logger = Logger.getLogger(StyledBrowserWidget.class.getName());

	Browser browser;

	/**
	 * Body HTML placed between header and footer; getTranscript returns this live buffer, so
	 * changes made through it show at the next redraw.
	 */
	StringBuffer internalTranscript;
	
	private static String tailText = "</div></body></html>";//$NON-NLS-1$

	/**
	 * When non-null, placed verbatim where the plain body tag would otherwise end the header.
	 */
	private String bodyLayoutText = null;

	/**
	 * Empty until the first redoHeader call, so an earlier getHeader returns an empty string.
	 */
	private StringBuffer header;

	boolean timestampsOn = true;

	boolean hasContent = false;

	private String cssStyles = null;

	private String javaScript = null;

	/**
	 * Only the first FontData of the browser font; read by the no-argument convertFontToHtml.
	 */
	private FontData browserFontData;

	/**
	 * currentName and currentValue are read by the accessibility adapters each time they are
	 * queried, so updates need no re-registration.
	 */
	private String currentName = "";//$NON-NLS-1$

	private String currentValue = "";//$NON-NLS-1$

	/**
	 * Always written before cssStyles in the style block, so an equal-specificity rule in
	 * cssStyles overrides these margins.
	 */
	private static String bodyStyle = "body { margin: 0 0 0 0; padding:0 0 0 0 }";//$NON-NLS-1$

	/**
	 * The try/catch means a page without a resize() function raises no script error.
	 */
	private final String JAVASCRIPT_RESIZE = "try { resize(); } catch (e) {}";//$NON-NLS-1$

	private static final String NEWLINE = "\r\n";//$NON-NLS-1$

	/**
	 * Guards the reads and replacements of internalTranscript in getBodyText and setBodyText only.
	 */
	private Object	TRANSCRIPT_MUTEX	= new Object();

	public StyledBrowserWidget() {
		// 65536 characters of initial capacity spares regrowth while the transcript is small.
		internalTranscript = new StringBuffer(65536);
		header = new StringBuffer(65536);
	}

	/**
	 * parent is ignored and neither the header nor the browser is built; createControl is still
	 * required and overwrites both values.
	 */
	public StyledBrowserWidget(Composite parent, String cssStyles, String javaScript) {
		internalTranscript = new StringBuffer(65536);
		header = new StringBuffer(65536);
		this.cssStyles = cssStyles;
		this.javaScript = javaScript;
	}

	public Browser createControl(final Composite parent, String cssStyles, String javaScript, int style) {
		this.cssStyles = cssStyles;
		this.javaScript = javaScript;

		// The header does not depend on the browser, so it can be built before the browser exists.
		redoHeader();
		final int direction = Window.getDefaultOrientation();
		// Uses the same default orientation that redoHeader turns into the html dir attribute, so
		// the widget and the page agree.
		style |= direction;
		
		browser = new Browser(parent, style);
		browserFontData = browser.getFont().getFontData()[0];
		
		browser.setCreatorClassLoader(ImChatPlugin.class.getClassLoader());
		browser.addJavaScriptAllowedClass(ImChatPlugin.class.getName());
		
		final BrowserControlListener controlListener = new BrowserControlListener();
		browser.addControlListener(controlListener);
		
		// Both adapters read the fields at query time, which is how setAccessibleMessage reaches
		// screen readers.
		final AccessibleControlAdapter accessibleCtrlAdapter = new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				e.result = currentValue;
			}
		};

		browser.getAccessible().addAccessibleControlListener(accessibleCtrlAdapter);

		final AccessibleAdapter accAdapter = new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = currentName;
			}
		};
		browser.getAccessible().addAccessibleListener(accAdapter);

		final BrowserProgressListener progressListener = new BrowserProgressListener();
		browser.addProgressListener(progressListener);

		browser.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				browser.removeProgressListener(progressListener);
				browser.removeControlListener(controlListener);
				// On Linux the two accessibility listeners are left registered when the browser is
				// disposed.
				if (!OSUtils.isLinux()) {
					browser.getAccessible().removeAccessibleControlListener(accessibleCtrlAdapter);
					browser.getAccessible().removeAccessibleListener(accAdapter);
				}
			}
		});
		// Needs browser to exist, so it runs last.
		setUpCopyAndSelect();
		return browser;
	}


	

	/**
	 * Registers the context menu copy entry and the copy key handler on the browser.
	 */
	protected void setUpCopyAndSelect() {
		BrowserCopyListener browserCopyListener = new BrowserCopyListener();
		browserCopyListener.setExpression(new SelectExpression());
		browserCopyListener.setProperty("menupath", "edit");//$NON-NLS-1$ //$NON-NLS-2$
		browser.addBrowserListener("contextmenu", Messages.ImChatWindowHandler_37,//$NON-NLS-1$
				null, browserCopyListener);
		browser.addBrowserListener("keypress", "Key Press", null, new Integer(262243),new KeyPressCopyListener());//$NON-NLS-1$ //$NON-NLS-2$
	}

	
	/**
	 * Copies the current selection to the clipboard on the copy key press.
	 */
	class KeyPressCopyListener extends BrowserListener{

		/**
		 * getBrowser refers to the enclosing widget's browser. When selection is supported, the
		 * copy is posted to the UI thread to run after this event; otherwise the key's default
		 * action is cancelled.
		 */
		public void handleEvent(org.w3c.dom.events.Event event) {
			Browser browser = getBrowser();
			if (browser.suportsSelection()) {
				browser.getDisplay().asyncExec(new Runnable() {
					public void run() {
						SwtUtils.copySelectedToClipboard(getBrowser(), OSUtils.getFilePath(ChatLoggingPlugin.getDefault(), "xslt/DivToTableTransform.xsl"), //$NON-NLS-1$
								OSUtils.getFilePath(ChatLoggingPlugin.getDefault(), "xslt/ChatXhtmlToTextTransform.xsl"));	//$NON-NLS-1$
					}
				});
			} else {
				event.preventDefault();
			}
		}
	}
	
	
	/**
	 * Decides whether the copy entry is shown in the context menu.
	 */
	class SelectExpression extends Expression {

		

		/**
		 * On Windows an image always shows the entry. Any other element, or an image elsewhere,
		 * shows it only when a document of the named class returns a non-empty string from
		 * getSelection through reflection. Any reflection failure falls through to FALSE.
		 */
		@Override
		public EvaluationResult evaluate(IEvaluationContext context) throws CoreException {
			
			Object object = context.getDefaultVariable();
			if(object instanceof HTMLImageElement && OSUtils.isWin32()){
				return EvaluationResult.TRUE;
			}
			else{
				//If there is any content selected it adds the select option to the menu
				if(object instanceof HTMLElement){
					HTMLDocument doc = (HTMLDocument) ((HTMLElement)object).getOwnerDocument();
					// The match is on the class name string, so any other document class yields
					// FALSE.
					if(doc.getClass().getName().compareTo("com.ibm.swt.xulrunner.dom.html.JHTMLDocument")==0){//$NON-NLS-1$
						try {
							Object document = doc.getClass().getMethod("getSelection").invoke(doc);//$NON-NLS-1$
							if (document instanceof String) {
								String selection = (String) document;
								if (selection != null && selection.length() > 0) {
									return EvaluationResult.TRUE;
								}
							}
						}
						catch (Throwable t) {
							// ignore
						}
					}
				}
			}
			return EvaluationResult.FALSE;
		}
	}

	/**
	 * Copies the selection, or a clicked image, to the clipboard.
	 */
	class BrowserCopyListener extends BrowserListener{

		/**
		 * Checks for images so they can be copied as html and bitmap.
		 */
		public void handleEvent(org.w3c.dom.events.Event event) {
			// A text selection takes priority over a clicked image: the image branch runs only
			// when this stays false.
			boolean textselected = false;
			if (event.getTarget() instanceof HTMLElement) {
				HTMLDocument document = (HTMLDocument) ((HTMLElement) event.getTarget()).getOwnerDocument();
				if (document != null) {
					if (document.getClass().getName().compareTo("com.ibm.swt.xulrunner.dom.html.JHTMLDocument") == 0) {//$NON-NLS-1$
						try {
							Object o = document.getClass().getMethod("getSelection").invoke(document); //$NON-NLS-1$
							if(o instanceof String){
								String selection = (String) o;
								if (selection != null && selection.length() > 0) {
									textselected = true;
								}
							}
						}
						catch (Throwable t) {
							// ignore
						}
					}
				}
			}
			if (!textselected && event.getTarget() instanceof HTMLImageElement) {

				String thisSrc = HTMLUtils.urlDecodeSpecial(((HTMLImageElement) event.getTarget()).getSrc());

				ImageLoader loader = new ImageLoader();
				//strip the file URL prefix to get a local path
				try {
					if(OSUtils.isWin32() && thisSrc.indexOf("file:///") == 0){//$NON-NLS-1$
						thisSrc = thisSrc.substring("file:///".length());//$NON-NLS-1$
					}
					else if(thisSrc.indexOf("file://") == 0){//$NON-NLS-1$
						thisSrc = thisSrc.substring("file://".length());//$NON-NLS-1$
					}
					
					// If loading fails the method returns and nothing is copied.
					loader.load(thisSrc);
				} catch (Exception e) {
					return;
				}
				Clipboard clipboard = new Clipboard(Display.getDefault());

				// Puts two formats on the clipboard: an img tag with the undecoded src as chat
				// text, and the loaded image data as a bitmap.
				clipboard.setContents(new Object[] { new StringBuilder("<img src=\"").append(((HTMLImageElement) event.getTarget()).getSrc()).append("\" />").toString(), loader.data }, //$NON-NLS-1$ //$NON-NLS-2$
						new Transfer[] { ChatTextTransfer.getInstance(), BitmapTransfer.getInstance() });
				// The clipboard object is created for each copy and disposed right after setting
				// its contents.
				clipboard.dispose();
				return;
			}

			// Reached with a selection, or with no selection on a non-image target.
			Browser browser = getBrowser();
			if (browser.suportsSelection()) {
				SwtUtils.copySelectedToClipboard(browser, OSUtils.getFilePath(ChatLoggingPlugin.getDefault(), "xslt/DivToTableTransform.xsl"), //$NON-NLS-1$
						OSUtils.getFilePath(ChatLoggingPlugin.getDefault(), "xslt/ChatXhtmlToTextTransform.xsl"));	//$NON-NLS-1$
			}
		
		}
	}

	public void setCssStyle(String cssStyle) {
		this.cssStyles = cssStyle;
		redoHeader();
	}

	public void setJavaScript(String javaScript) {
		this.javaScript = javaScript;
		redoHeader();
	}

	public String getContentsIncludingHistory() {
		return internalTranscript.toString();
	}

	

	/**
	 * Rebuilds the whole header from scratch. Order: html with dir, meta charset, style
	 * (bodyStyle, then cssStyles), optional script, close head, then the body tag. It does not
	 * touch the browser, so changes appear only at the next redraw or setBodyText.
	 */
	protected void redoHeader() {
		StringBuffer buffer = new StringBuffer();
		String direction = "";//$NON-NLS-1$
		if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT) {
			direction = " dir=\"rtl\"";//$NON-NLS-1$
		}
		else {
			direction = " dir=\"ltr\"";//$NON-NLS-1$
		}
		buffer.append("<html").append(direction).append("><head>").append(NEWLINE);//$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>").append(NEWLINE); //$NON-NLS-1$
		buffer.append("<style type=\"text/css\">").append(NEWLINE);//$NON-NLS-1$
		buffer.append(bodyStyle).append(NEWLINE);
		if (cssStyles != null) {
			buffer.append(cssStyles);
		}

		buffer.append("</style>");//$NON-NLS-1$
		if (javaScript != null) {
			buffer.append("<script language=\"javascript\">").append(NEWLINE);//$NON-NLS-1$
			buffer.append(javaScript).append(NEWLINE);
			buffer.append("</script>");//$NON-NLS-1$
		}
		buffer.append("</head>");//$NON-NLS-1$
		if (bodyLayoutText != null) {
			buffer.append(bodyLayoutText);
		}
		else {
			buffer.append("<body>");//$NON-NLS-1$
		}

		header = buffer;
	}

	/**
	 * The parameter shadows the static bodyStyle; it holds the opening body tag text, not CSS.
	 */
	public void setHtmlBodyLayout(String bodyStyle) {
		this.bodyLayoutText = bodyStyle;
		redoHeader();
	}

	/**
	 * Takes a snapshot under the lock, so a concurrent setBodyText cannot swap the buffer during
	 * the read.
	 */
	public String getBodyText() {
		String buffer = ""; //$NON-NLS-1$
		synchronized(TRANSCRIPT_MUTEX) {
			buffer = internalTranscript.toString();
		}
		return buffer;
	}

	/**
	 * Writes the page immediately without the resize script that redraw runs, and without moving
	 * to the UI thread, so callers must already be on it.
	 */
	public void setBodyText(String text) {
		synchronized (TRANSCRIPT_MUTEX) {
			internalTranscript = new StringBuffer(text);
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getHeader());
		buffer.append(text);
		buffer.append(this.getFooter());
		if(!browser.isDisposed())
		browser.setText(buffer.toString());
	}

	public String getFooter() {
		return tailText;
	}

	public String getHeader() {
		return header.toString();
	}

	public void setShowTimestamps(boolean onOff) {
		timestampsOn = onOff;
		redoHeader();
	}

	public void setShowDatestamps(boolean onOff) {
		redoHeader();
		redraw();
	}

	/**
	 * A null font changes nothing; otherwise the new first FontData feeds later convertFontToHtml
	 * calls.
	 */
	public void updateFont(Font font) {
		if (font != null) {
			browser.setFont(font);
			browserFontData = font.getFontData()[0];
			redoHeader();
		}
	}

	/**
	 * Swaps in an empty buffer without the mutex and redraws an empty body.
	 */
	public void resetTranscript() {
		internalTranscript = new StringBuffer(65536);
		redraw();
	}

	/**
	 * Escapes backslash and single quote for use inside a single-quoted script string, and turns $
	 * and % into numeric entities. Example: "it's $5" becomes "it\'s &#36;5".
	 */
	protected String escape(String textToEscape) {
		StringBuffer buffer = new StringBuffer();

		char[] chars = textToEscape.toCharArray();
		// Each char is handled once and unlisted chars are copied unchanged; an empty input gives
		// an empty result.
		for (int i = 0; i < chars.length; i++) {
			switch (chars[i]) {
				case '\\':
					buffer.append('\\');
					buffer.append('\\');
					break;
				case '\'':
					buffer.append('\\');
					buffer.append('\'');
					break;
				case '$':
					buffer.append("&#36;");
					break;
				case '%':
					buffer.append("&#37;");
					break;
				default:
					buffer.append(chars[i]);

			}

		}

		return buffer.toString();
	}

	/**
	 * redraw
	 */
	public void redraw() {
		// True only on the default display's UI thread. The second check runs only after the first
		// passes, so Display.getCurrent() is non-null there.
		if (Thread.currentThread() == Display.getDefault().getThread() && Thread.currentThread() == Display.getCurrent().getThread()) {

			StringBuffer out = new StringBuffer(65536);
			out.append(getHeader());
			out.append(getBodyText());
			out.append(getFooter());
			// Skips writing before createControl or after disposal; resize runs after setText so
			// the new content is laid out.
			if(!(browser==null || browser.isDisposed())){
				browser.setText(out.toString());
				browser.execute(JAVASCRIPT_RESIZE);
			}
		
			out = null;
		}
		else {
			// The header and body are read when the runnable executes, not at call time, so later
			// edits are included.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					StringBuffer out = new StringBuffer(65536);
					out.append(getHeader());
					out.append(getBodyText());
					out.append(getFooter());
					if(!((browser==null || browser.isDisposed()))){
						browser.setText(out.toString());
						browser.execute(JAVASCRIPT_RESIZE);
					}
					out = null;
				}
			});

		}
	}

	public Browser getBrowser() {
		return browser;
	}

	public StringBuffer getTranscript() {
		return internalTranscript;
	}

	public void setInternalTranscript(StringBuffer internalTranscript) {
		this.internalTranscript = internalTranscript;
	}

	protected String convertFontToHtml() {
		return convertFontToHtml(browserFontData);
	}

	public void setAccessibleMessage(String name, String value) {
		this.currentName = name;
		this.currentValue = value;
		// The fields are set before the notification so listeners read the new values.
		CustomAccessibleEvent.notifyEvent(browser, -839909668, -34812433);
	}

	/**
	 * For a face named Arial this gives "font-family:Arial;font-size:12px;". The size is always
	 * 12px whatever the font's height, and it is omitted under high contrast. Null data gives an
	 * empty string.
	 */
	public String convertFontToHtml(FontData data) {
		StringBuffer buffer = new StringBuffer(64);
		if (data != null) {
			String fontName = data.getName();
			buffer.append("font-family:").append(fontName).append(";");//$NON-NLS-1$ //$NON-NLS-2$
			if(!Display.getDefault().getHighContrast()){
				buffer.append("font-size:").append(12).append("px;");//$NON-NLS-1$ //$NON-NLS-2$
			}
			return buffer.toString();
		}
		return buffer.toString();
	}

	public static boolean isUsingXulrunner() {
		// True only when the real browser class has exactly this name.
		if ("com.ibm.swt.xulrunner.browser.SWTXULRunnerBrowser".compareTo(Browser.getRealBrowserClass().getName()) == 0) { //$NON-NLS-1$
			return true;
		}
		return false;

	}

	

	class BrowserProgressListener implements ProgressListener {

		/**
		 * Both callbacks are empty, so page-load progress triggers nothing.
		 */
		public void changed(ProgressEvent event) {
			//do nothing here
		}

		public void completed(ProgressEvent event) {
			//do nothing here
		}
	}

	class BrowserControlListener extends ControlAdapter {
		public void controlResized(ControlEvent e) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Control Resized Called"); //$NON-NLS-1$
			}
			// Skips scheduling once the parent is disposed. Each resize event schedules its own
			// job.
			if(browser.getParent() != null && browser.getParent().isDisposed()){
				return;
			}
			UIJob resize = new ResizeJob("resizeJob");//$NON-NLS-1$
			// A system job is not shown in the workbench progress views.
			resize.setSystem(true);
			resize.schedule();
		}
	}

	class ResizeJob extends UIJob {

		public ResizeJob(String name) {
			super(name);

		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Resize Job Executed"); //$NON-NLS-1$
			}
			// The browser may be disposed between scheduling and running, so it is checked again
			// here.
			if (!(browser == null || browser.isDisposed())) {
				browser.execute(JAVASCRIPT_RESIZE);
			}

			return Status.OK_STATUS;
		}

	}

	class ScrollToEndJob extends UIJob {

		public ScrollToEndJob(String name) {
			super(name);
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			if (!(browser == null || browser.isDisposed())) {
				// Unlike JAVASCRIPT_RESIZE, this call is not wrapped in try/catch, so the page is
				// expected to define gotoEnd().
				browser.execute("gotoEnd();"); //$NON-NLS-1$
			}
			return Status.OK_STATUS;
		}
	}

}
