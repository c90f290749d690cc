package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.rtc.web.utils.HTTPUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Small UI helpers of the broadcast suite's dialogs and windows.
 */
public class BCSActionUtil {

	/**
	 * @return the height a panel needs to show the text wrapped to the control's width (one
	 *         line when the width is not known yet)
	 */
	public static int getPanelHeight(Control control, String text) {
		GC gc = new GC(control);
		try {
			int lineHeight = gc.getFontMetrics().getHeight();
			int width = control.getSize().x;
			if (text == null || text.length() == 0) {
				return lineHeight;
			}
			int lines = 0;
			String[] paragraphs = text.split("\n"); //$NON-NLS-1$
			for (int i = 0; i < paragraphs.length; i++) {
				Point extent = gc.textExtent(paragraphs[i]);
				lines += (width <= 0) ? 1 : Math.max(1, (extent.x + width - 1) / width);
			}
			return lines * lineHeight;
		} finally {
			gc.dispose();
		}
	}

	/**
	 * @return the system background in high-contrast mode, otherwise the given colour
	 */
	public static Color getAccessibleBackgroundColor(Control control, Color color) {
		Display display = control.getDisplay();
		if (display.getHighContrast()) {
			return display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		}
		return color;
	}

	/**
	 * Shows a message with an OK button, on the UI thread.
	 */
	public static void displayOkMsgBox(final String title, final String message) {
		Display display = Display.getDefault();
		Runnable r = new Runnable() {
			public void run() {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), title, message);
			}
		};
		if (Display.getCurrent() == display) {
			r.run();
		} else {
			display.asyncExec(r);
		}
	}

	/**
	 * Opens the advanced server's FAQ search for a community in the browser.
	 */
	public static void searchFAQsAction(String channel) {
		String base = HTTPUtils.getBrowserBaseUrl();
		if (base == null) {
			return;
		}
		try {
			ExplorerWindow.launchBrowser(Messages.broadcastSuite, base + "bcsa/faq/search?channel=" //$NON-NLS-1$
					+ URLEncoder.encode(channel == null ? "" : channel, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException e) {
			// UTF-8 is always there
		}
	}

	/**
	 * Reads an XML document from a path of the advanced server.
	 *
	 * @param path the path below the server's base URL, e.g. "/bcsa/service/..."
	 */
	public static org.w3c.dom.Document getXMLDataFromServerAsDocument(String path) throws Exception {
		String base = HTTPUtils.getAdvancedServerBaseUrl();
		if (base == null) {
			throw new IOException("no advanced server"); //$NON-NLS-1$
		}
		String url = base + (path.startsWith("/") ? path.substring(1) : path); //$NON-NLS-1$
		InputStream in = HTTPUtils.getInputStreamViaApache(url, null, false).getInputStream();
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
	}
}
