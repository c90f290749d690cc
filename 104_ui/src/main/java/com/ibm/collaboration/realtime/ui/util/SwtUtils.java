package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.rcp.swt.swidgets.SViewForm;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;

/**
 * Static SWT helpers shared by the client's windows: high contrast and bidi checks, mnemonic and
 * text handling, image scaling and mirroring, shell placement, and look-ups in the control tree.
 */
public class SwtUtils {

	private static final Logger logger = Logger.getLogger(SwtUtils.class.getPackage().getName());

	/** Left-to-right embedding, pop directional formatting, and the two direction marks. */
	private static final char LRE = '\u202A';
	private static final char PDF = '\u202C';
	private static final char LRM = '\u200E';
	private static final char RLM = '\u200F';

	/** Font height the client's layouts were drawn for; larger system fonts scale them up. */
	private static final float BASE_FONT_HEIGHT = 9f;

	private static Boolean highContrast = null;

	private SwtUtils() {
	}

	/**
	 * Disposes the resources it was given when the widget it listens to is disposed.
	 */
	public static class ResourceDisposer implements DisposeListener {
		private final Resource[] resources;

		public ResourceDisposer(Resource[] resources) {
			this.resources = resources;
		}

		public void widgetDisposed(DisposeEvent e) {
			if (resources == null)
				return;
			for (Resource r : resources) {
				if (r != null && !r.isDisposed())
					r.dispose();
			}
		}
	}

	/**
	 * True when the system runs in high contrast. The display is asked on its own thread; other
	 * threads get the last answer (false before the first).
	 */
	public static boolean usingHighContrast() {
		Display display = Display.getCurrent();
		if (display != null) {
			highContrast = Boolean.valueOf(display.getHighContrast());
		}
		return highContrast != null && highContrast.booleanValue();
	}

	/** True when the windows of the client are mirrored (right-to-left user interface). */
	public static boolean isRunningBidiUI() {
		return Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT;
	}

	public static boolean isCurrentThreadDisplayThread() {
		return Thread.currentThread() == DisplayLoop.getDisplay().getThread();
	}

	/**
	 * Removes the mnemonic marker: a single '&' goes, "&&" becomes "&", and a trailing "(&X)"
	 * (the form used in Asian languages) goes with its brackets.
	 */
	public static String removeMnemonic(String text) {
		if (text == null)
			return null;
		String s = text.replaceAll("\\s*\\(&\\w\\)", ""); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') {
				if (i + 1 < s.length() && s.charAt(i + 1) == '&') {
					sb.append('&');
					i++;
				}
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** The mnemonic character of a label ("&Name" gives "N"), or "" when it has none. */
	public static String getShortcutChar(String text) {
		if (text == null)
			return ""; //$NON-NLS-1$
		for (int i = 0; i < text.length() - 1; i++) {
			if (text.charAt(i) == '&') {
				char next = text.charAt(i + 1);
				if (next == '&') {
					i++;
					continue;
				}
				return String.valueOf(Character.toUpperCase(next));
			}
		}
		return ""; //$NON-NLS-1$
	}

	/** The direction mark put between a name and the counts after it: RLM in bidi, else none. */
	public static String getControlChar() {
		return isRunningBidiUI() ? String.valueOf(RLM) : ""; //$NON-NLS-1$
	}

	/** "#rrggbb" for the colour. */
	public static String hexify(RGB rgb) {
		return String.format("#%02x%02x%02x", rgb.red, rgb.green, rgb.blue); //$NON-NLS-1$
	}

	/** In a bidi UI, wraps the text in a left-to-right embedding; elsewhere returns it as is. */
	public static String wrapLeftToRightEmbedding(String text) {
		if (text == null || !isRunningBidiUI())
			return text;
		return LRE + text + PDF;
	}

	/** A name as shown in a bidi UI: kept left-to-right by marks on both ends. */
	public static String getBIDIName(String name) {
		if (name == null || !isRunningBidiUI())
			return name;
		return LRM + name + LRM;
	}

	/** Undoes getBIDIName and wrapLeftToRightEmbedding: strips the marks from both ends. */
	public static String getOrignalFromBIDIName(String name) {
		if (name == null)
			return null;
		int start = 0;
		int end = name.length();
		while (start < end && isDirectionMark(name.charAt(start)))
			start++;
		while (end > start && isDirectionMark(name.charAt(end - 1)))
			end--;
		return name.substring(start, end);
	}

	private static boolean isDirectionMark(char c) {
		return c == LRM || c == RLM || c == LRE || c == PDF;
	}

	/**
	 * In right-to-left text, keeps each run of digits in its order by putting a left-to-right
	 * mark around it.
	 */
	public static String getBIDITextWithNumbers(String text, int orientation) {
		if (text == null || orientation != SWT.RIGHT_TO_LEFT)
			return text;
		return text.replaceAll("(\\d+)", LRM + "$1" + LRM); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Draws the text with a transparent background. In a mirrored control the x coordinate is
	 * measured from the right edge.
	 */
	public static void drawBIDIText(GC gc, Control control, String text, int x, int y) {
		if (text == null)
			return;
		if (control != null && (control.getStyle() & SWT.RIGHT_TO_LEFT) != 0 && !gc.isDisposed()
				&& (gc.getStyle() & SWT.RIGHT_TO_LEFT) == 0) {
			int width = control.getBounds().width;
			x = width - x - gc.textExtent(text).x;
		}
		gc.drawText(getBIDIName(text), x, y, true);
	}

	/** True for a press or release of the right button (or ctrl-click on the Mac). */
	public static boolean rightClick(MouseEvent e) {
		if (e.button == 3)
			return true;
		return e.button == 1 && (e.stateMask & SWT.CTRL) != 0 && SWT.getPlatform().equals("cocoa"); //$NON-NLS-1$
	}

	/**
	 * The longest start of the text that fits in the width, ending in "...". The text is returned
	 * whole when it fits.
	 */
	public static String cutText(GC gc, String text, int width) {
		if (text == null || gc.textExtent(text).x <= width)
			return text;
		String dots = "..."; //$NON-NLS-1$
		int dotsWidth = gc.textExtent(dots).x;
		int len = text.length();
		while (len > 0 && gc.textExtent(text.substring(0, len)).x + dotsWidth > width)
			len--;
		return text.substring(0, len) + dots;
	}

	/**
	 * Breaks the text into lines no wider than the width, at spaces where it can. With
	 * firstLineOnly only the first line is returned; otherwise all lines joined by line feeds.
	 */
	public static String wrapText(GC gc, String text, int width, boolean firstLineOnly) {
		if (text == null || width <= 0)
			return text;
		StringBuilder out = new StringBuilder();
		String rest = text;
		while (rest.length() > 0) {
			if (gc.textExtent(rest).x <= width) {
				out.append(rest);
				break;
			}
			int len = rest.length();
			while (len > 1 && gc.textExtent(rest.substring(0, len)).x > width)
				len--;
			int space = rest.lastIndexOf(' ', len);
			int cut = space > 0 ? space : len;
			out.append(rest.substring(0, cut));
			if (firstLineOnly)
				break;
			out.append('\n');
			rest = rest.substring(cut).trim();
		}
		return out.toString();
	}

	/** Ratio of the system font height to the height the layouts were drawn for (at least 1). */
	public static float getFontScaleOffset() {
		Font font = DisplayLoop.getDisplay().getSystemFont();
		FontData[] fd = font.getFontData();
		if (fd == null || fd.length == 0)
			return 1f;
		float ratio = fd[0].getHeight() / BASE_FONT_HEIGHT;
		return ratio < 1f ? 1f : ratio;
	}

	/** The image scaled by getFontScaleOffset. A new image the caller must dispose. */
	public static Image getScaledImage(Image image) {
		if (image == null)
			return null;
		ImageData data = image.getImageData();
		float scale = getFontScaleOffset();
		return new Image(image.getDevice(), data.scaledTo(Math.round(data.width * scale), Math.round(data.height * scale)));
	}

	/** The descriptor's image scaled by getFontScaleOffset. */
	public static ImageDescriptor getScaledImageDescriptor(ImageDescriptor descriptor) {
		if (descriptor == null)
			return null;
		ImageData data = descriptor.getImageData(100);
		if (data == null)
			return descriptor;
		float scale = getFontScaleOffset();
		if (scale == 1f)
			return descriptor;
		return ImageDescriptor.createFromImageData(data.scaledTo(Math.round(data.width * scale), Math.round(data.height * scale)));
	}

	/** The image data mirrored left to right, or top to bottom when vertical. */
	public static ImageData flip(ImageData src, boolean vertical) {
		ImageData dst = (ImageData) src.clone();
		for (int y = 0; y < src.height; y++) {
			for (int x = 0; x < src.width; x++) {
				int tx = vertical ? x : src.width - 1 - x;
				int ty = vertical ? src.height - 1 - y : y;
				dst.setPixel(tx, ty, src.getPixel(x, y));
				if (src.alphaData != null)
					dst.setAlpha(tx, ty, src.getAlpha(x, y));
			}
		}
		if (src.maskData != null) {
			ImageData mask = src.getTransparencyMask();
			ImageData flipped = flip(mask, vertical);
			dst.maskData = flipped.data;
			dst.maskPad = flipped.scanlinePad;
		}
		return dst;
	}

	/** Sets the shell's image, and its scaled copy in high contrast (disposed with the shell). */
	public static void resizeAndSetImages(Image image, Shell shell) {
		if (image == null || shell == null)
			return;
		if (usingHighContrast()) {
			Image scaled = getScaledImage(image);
			shell.setImages(new Image[] { image, scaled });
			shell.addDisposeListener(new ResourceDisposer(new Image[] { scaled }));
		} else {
			shell.setImage(image);
		}
	}

	/** Centres the shell on the primary monitor. */
	public static void centerShell(Shell shell) {
		Rectangle area = shell.getDisplay().getPrimaryMonitor().getClientArea();
		Rectangle b = shell.getBounds();
		shell.setLocation(area.x + (area.width - b.width) / 2, area.y + (area.height - b.height) / 2);
	}

	/** Centres the child shell over the parent (on the primary monitor without a parent). */
	public static void centerShell(Shell parent, Shell child) {
		if (parent == null || parent.isDisposed()) {
			centerShell(child);
			return;
		}
		Rectangle p = parent.getBounds();
		Rectangle c = child.getBounds();
		child.setLocation(p.x + (p.width - c.width) / 2, p.y + (p.height - c.height) / 2);
	}

	/** The active shell, or else the last visible top-level shell of the display. */
	public static Shell getTopmostShell() {
		Display display = DisplayLoop.getDisplay();
		Shell shell = display.getActiveShell();
		if (shell != null)
			return shell;
		Shell[] shells = display.getShells();
		for (int i = shells.length - 1; i >= 0; i--) {
			if (!shells[i].isDisposed() && shells[i].isVisible())
				return shells[i];
		}
		return shells.length > 0 ? shells[shells.length - 1] : null;
	}

	/** True when a visible modal shell with this title is open. */
	public static boolean isModalShellDisplayed(String title) {
		if (title == null)
			return false;
		for (Shell shell : DisplayLoop.getDisplay().getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())
					&& (shell.getStyle() & (SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL)) != 0)
				return true;
		}
		return false;
	}

	/**
	 * True when the control comes before the other in the tab order of their shell: it is an
	 * earlier sibling of the other or of one of the other's parents.
	 */
	public static boolean isPreviousChild(Control control, Control other) {
		if (control == null || other == null || control == other)
			return false;
		Control child = other;
		Composite parent = other.getParent();
		while (parent != null) {
			Control[] siblings = parent.getChildren();
			for (Control sibling : siblings) {
				if (sibling == child)
					break;
				if (sibling == control || (sibling instanceof Composite && isAncestor((Composite) sibling, control)))
					return true;
			}
			child = parent;
			parent = parent.getParent();
		}
		return false;
	}

	private static boolean isAncestor(Composite ancestor, Control control) {
		for (Composite p = control.getParent(); p != null; p = p.getParent()) {
			if (p == ancestor)
				return true;
		}
		return false;
	}

	/** The first view form in the shell's control tree. */
	public static SViewForm getSViewForm(Shell shell) {
		return (SViewForm) findControl(shell, SViewForm.class);
	}

	/** The view form that holds the view's composite (its nearest enclosing SViewForm). */
	public static SViewForm getSViewForm(Composite composite, IViewSite site) {
		for (Composite p = composite; p != null; p = p.getParent()) {
			if (p instanceof SViewForm)
				return (SViewForm) p;
		}
		return site != null ? getSViewForm(site.getShell()) : null;
	}

	/** The sash with form attachments that separates the ribbon from the views. */
	public static Control getRibbonSeparator(Shell shell) {
		return findSash(shell);
	}

	private static Control findSash(Composite parent) {
		if (parent == null)
			return null;
		for (Control c : parent.getChildren()) {
			if (c instanceof Sash && c.getLayoutData() instanceof FormData)
				return c;
			if (c instanceof Composite) {
				Control found = findSash((Composite) c);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static Control findControl(Composite parent, Class<?> type) {
		if (parent == null)
			return null;
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				return c;
			if (c instanceof Composite) {
				Control found = findControl((Composite) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Text of the bar's current item (hovered, else selected, else the first) without mnemonic. */
	public static String getTextFromSToolBar(SToolBar bar) {
		SToolItem item = getCurrentItem(bar);
		return item == null ? "" : removeMnemonic(item.getText()); //$NON-NLS-1$
	}

	/** What a screen reader says for the bar: its current item's text, or else its tooltip. */
	public static String getAccessibleTextFromSToolBar(SToolBar bar) {
		SToolItem item = getCurrentItem(bar);
		if (item == null)
			return ""; //$NON-NLS-1$
		String text = removeMnemonic(item.getText());
		if (text == null || text.length() == 0)
			text = item.getToolTipText();
		return text == null ? "" : text; //$NON-NLS-1$
	}

	private static SToolItem getCurrentItem(SToolBar bar) {
		if (bar == null || bar.isDisposed() || bar.getItemCount() == 0)
			return null;
		SToolItem item = bar.getHoverItem();
		if (item == null) {
			int index = bar.getSelectionIndex();
			item = bar.getItem(index >= 0 && index < bar.getItemCount() ? index : 0);
		}
		return item;
	}

	/** Selects the whole document in the browser. */
	public static void selectAll(Browser browser) {
		browser.execute("document.execCommand('selectAll', false, null);"); //$NON-NLS-1$
	}

	/**
	 * Copies the browser's selection to the clipboard: as HTML transformed by the first style sheet
	 * and as plain text transformed by the second. A sheet that fails leaves its form out.
	 */
	public static void copySelectedToClipboard(Browser browser, String htmlXslPath, String textXslPath) {
		Object result = ((org.eclipse.swt.browser.Browser) browser.getRealBrowser()).evaluate("var s = window.getSelection(); if (s.rangeCount == 0) return ''; " //$NON-NLS-1$
				+ "var d = document.createElement('div'); for (var i = 0; i < s.rangeCount; i++) " //$NON-NLS-1$
				+ "d.appendChild(s.getRangeAt(i).cloneContents()); " //$NON-NLS-1$
				+ "return new XMLSerializer().serializeToString(d);"); //$NON-NLS-1$
		if (!(result instanceof String) || ((String) result).length() == 0)
			return;
		String selection = (String) result;
		String html = transform(selection, htmlXslPath);
		String text = transform(selection, textXslPath);
		java.util.List<Object> data = new java.util.ArrayList<Object>();
		java.util.List<Transfer> types = new java.util.ArrayList<Transfer>();
		if (html != null) {
			data.add(html);
			types.add(HTMLTransfer.getInstance());
		}
		data.add(text != null ? text : selection.replaceAll("<[^>]*>", "")); //$NON-NLS-1$ //$NON-NLS-2$
		types.add(TextTransfer.getInstance());
		Clipboard clipboard = new Clipboard(browser.getDisplay());
		try {
			clipboard.setContents(data.toArray(), types.toArray(new Transfer[types.size()]));
		} finally {
			clipboard.dispose();
		}
	}

	private static String transform(String xml, String xslPath) {
		if (xslPath == null)
			return null;
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(xslPath));
			StringWriter out = new StringWriter();
			t.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, "Transform with " + xslPath + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}
}
