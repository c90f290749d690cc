package com.ibm.collaboration.realtime.ui.util.window;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;

/**
 * Window functions beyond SWT's for one shell: keeping it on top, restoring it and drawing the
 * user's attention to it. The native part comes from the platform's fragment where there is one;
 * elsewhere the window is raised with SWT and attention calls do nothing.
 */
public class WindowUtils {

	private static final Logger logger = Logger.getLogger(WindowUtils.class.getPackage().getName());

	/** The class of the native part on Windows (fragment of this plug-in). */
	private static final String WIN32_UTILS = "com.ibm.collaboration.realtime.ui.win32.win32.x86.Win32WindowUtils2"; //$NON-NLS-1$

	private final Shell shell;
	private final AbstractWindowUtils nativeUtils;

	public WindowUtils(Shell shell) {
		this.shell = shell;
		this.nativeUtils = createNative(shell);
	}

	/** The window functions of the shell; null for a null or disposed shell. */
	public static WindowUtils createInstance(Shell shell) {
		if (shell == null || shell.isDisposed())
			return null;
		return new WindowUtils(shell);
	}

	private static AbstractWindowUtils createNative(Shell shell) {
		if (!Platform.OS_WIN32.equals(Platform.getOS()))
			return null;
		try {
			AbstractWindowUtils utils = (AbstractWindowUtils) Class.forName(WIN32_UTILS).getDeclaredConstructor().newInstance();
			utils.setShell(shell);
			return utils;
		} catch (Throwable t) {
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, t.getMessage(), t);
			return null;
		}
	}

	private boolean usable() {
		return shell != null && !shell.isDisposed();
	}

	/** Keeps the window above all others and activates it (true), or lets others cover it again. */
	public void setOnTop(boolean onTop) {
		if (!usable())
			return;
		if (nativeUtils != null)
			nativeUtils.setOnTopWOActivating(onTop);
		else if (onTop)
			shell.moveAbove(null);
		if (onTop)
			shell.forceActive();
	}

	/** As {@link #setOnTop(boolean)} without activating the window. */
	public void setOnTopWOActivating(boolean onTop) {
		if (!usable())
			return;
		if (nativeUtils != null)
			nativeUtils.setOnTopWOActivating(onTop);
		else if (onTop)
			shell.moveAbove(null);
	}

	/** Restores the window when it is minimized, without activating it. */
	public void restoreWhenMinimizedWOActivating() {
		if (!usable())
			return;
		if (nativeUtils != null)
			nativeUtils.restoreWhenMinimizedWOActivating();
		else if (shell.getMinimized())
			shell.setMinimized(false);
	}

	/** Draws the user's attention to the window (true) or stops doing so. */
	public void notifyUser(boolean notify) {
		if (usable() && nativeUtils != null)
			nativeUtils.notifyUser(notify);
	}

	/** Flashes the window. */
	public void flashWindow(boolean flash) {
		if (usable() && nativeUtils != null)
			nativeUtils.flashWindow(flash);
	}
}
