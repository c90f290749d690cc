/*
 * Static SWT helpers that place a shell centered over its parent or the display, and report errors
 * in a modal dialog; the exception variant logs the exception, picks a message and hands it to the
 * string variant.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p.common;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility methods for SWT.
 *
 */
public final class SWTUtil {

	private static final Logger logger = Logger.getLogger(SWTUtil.class.getName());
	
	private SWTUtil() {
	}

	/**
	 * Centers a window relative to its parent, or on the whole screen if it
	 * has no parent.
	 */
	public static void centerWindow(final Shell window) {
		final int winWidth = window.getSize().x;
		final int winHeight = window.getSize().y;

		int screenWidth;
		int screenHeight;
		int x, diffWidth;
		int y, diffHeight;

		// Without a parent the display bounds are the area and the origin is 0,0; with one, e.g. a
		// parent at 100,50 sized 800x600 and a 400x300 window, the result is (100+200, 50+150) =
		// 300,200.
		if (window.getParent() == null) {
			// center on whole screen
			screenWidth = window.getDisplay().getBounds().width;
			screenHeight = window.getDisplay().getBounds().height;
			x = 0;
			y = 0;
		} else {
			// center on parent window
			screenWidth = window.getParent().getSize().x;
			screenHeight = window.getParent().getSize().y;
			x = window.getParent().getLocation().x;
			y = window.getParent().getLocation().y;
		}

		diffWidth = (screenWidth - winWidth) / 2;
		diffHeight = (screenHeight - winHeight) / 2;

		window.setLocation(x + diffWidth, y + diffHeight);
	}
	
	public static void showError(Shell parentWindow, Exception e) {
		if (logger.isLoggable(Level.WARNING)) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		// An exception without a message falls back to its toString text so the dialog is never
		// blank.
		if (e.getMessage() == null) {
			showError(parentWindow, e.toString());
		} else {
			showError(parentWindow, e.getMessage());
		}
	}
	
	public static void showError(Shell parentWindow, String errorMsg) {
		if (errorMsg == null) {
			errorMsg = Messages.SWTUtil_0;
		}
		// Display.getCurrent works only on the SWT UI thread, so this method must be called from
		// it.
		if (parentWindow == null) {
			parentWindow = Display.getCurrent().getActiveShell();
		}
		MessageDialog.openError(parentWindow, Messages.SWTUtil_1, errorMsg);
	}
}
