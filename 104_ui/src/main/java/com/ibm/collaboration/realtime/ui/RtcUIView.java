package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A window of a client part: its shell is made on first use, {@link #showWindow()} builds the
 * contents through {@link #initWindow()} and opens it, {@link #destroy()} runs when it closes.
 */
public abstract class RtcUIView {

	private static final String SHELL_X = "shellX"; //$NON-NLS-1$

	private static final String SHELL_Y = "shellY"; //$NON-NLS-1$

	private static final String SHELL_WIDTH = "shellWidth"; //$NON-NLS-1$

	private static final String SHELL_HEIGHT = "shellHeight"; //$NON-NLS-1$

	private Shell shell;

	/** The plug-in whose preferences and icon the window uses. */
	protected abstract RtcUIPlugin getPlugin();

	public Plugin getEclipsePlugin() {
		return getPlugin();
	}

	public Shell getShell() {
		return shell;
	}

	public Display getDisplay() {
		Shell s = getShell();
		return s != null && !s.isDisposed() ? s.getDisplay() : Display.getDefault();
	}

	/** True when the client runs on its own, not inside a host workbench. */
	public boolean isStandalone() {
		return WorkbenchAdapter.isStandalone();
	}

	/** Hands an event to the client's message processor; false when it is not running. */
	public boolean postMessageEvent(MessageEvent event) {
		return MessageProcessor.isStarted() && MessageProcessor.getInstance().postMessageEvent(event);
	}

	/**
	 * Puts the shell where it was last (the plug-in's preferences "shellX", "shellY",
	 * "shellWidth", "shellHeight") and keeps those preferences up to date as it moves.
	 */
	protected void loadShellPositionInformation() {
		final Shell s = getShell();
		final RtcUIPlugin plugin = getPlugin();
		if (s == null || s.isDisposed() || plugin == null)
			return;
		int width = plugin.getPrefAsInt(SHELL_WIDTH);
		int height = plugin.getPrefAsInt(SHELL_HEIGHT);
		if (width > 0 && height > 0) {
			Rectangle screen = s.getDisplay().getBounds();
			int x = Math.max(screen.x, Math.min(plugin.getPrefAsInt(SHELL_X), screen.x + screen.width - width));
			int y = Math.max(screen.y, Math.min(plugin.getPrefAsInt(SHELL_Y), screen.y + screen.height - height));
			s.setBounds(x, y, width, height);
		}
		org.eclipse.swt.widgets.Listener save = e -> {
			if (s.isDisposed() || s.getMinimized() || s.getMaximized())
				return;
			Rectangle b = s.getBounds();
			plugin.storePref(SHELL_X, b.x);
			plugin.storePref(SHELL_Y, b.y);
			plugin.storePref(SHELL_WIDTH, b.width);
			plugin.storePref(SHELL_HEIGHT, b.height);
		};
		s.addListener(SWT.Move, save);
		s.addListener(SWT.Resize, save);
	}

	/** Makes the window's shell when there is none (or it was closed). */
	protected void initShell() {
		if (shell != null && !shell.isDisposed())
			return;
		shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
		shell.setLayout(new FillLayout());
		RtcUIPlugin plugin = getPlugin();
		if (plugin != null && plugin.getImageIcon() != null)
			shell.setImage(plugin.getImageIcon());
		shell.addDisposeListener(e -> destroy());
	}

	/** True while the window is open on the screen. */
	public boolean isAlive() {
		return shell != null && !shell.isDisposed() && shell.isVisible();
	}

	/** Builds the window's contents; called by {@link #showWindow()} before it opens. */
	protected void initWindow() {
	}

	/** Opens the window, or brings it to the front when it is already open. */
	public void showWindow() {
		initShell();
		initWindow();
		if (!shell.isVisible())
			shell.open();
		shell.forceActive();
	}

	/** Runs when the window's shell is disposed. */
	public void destroy() {
	}
}
