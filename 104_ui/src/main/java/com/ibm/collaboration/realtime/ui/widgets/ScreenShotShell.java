package com.ibm.collaboration.realtime.ui.widgets;

import com.ibm.collaboration.realtime.ui.strings.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Captures the screen and shows the picture in a window covering it; the user drags a rectangle
 * to pick a part of it and then uses the action bar: copy the picture, save it to a file, close,
 * or the actions callers add. {@link #getScreenshot()} gives the part picked (the whole screen
 * when none is).
 */
public class ScreenShotShell {

	private static final Logger logger = Logger.getLogger(ScreenShotShell.class.getPackage().getName());

	public static final String GROUP_START = "start"; //$NON-NLS-1$

	public static final String GROUP_END = "end"; //$NON-NLS-1$

	private final Shell parent;

	private final ToolBarManager actionBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);

	private Shell shell;

	private Image screen;

	/** The area picked, in screen picture coordinates; null while none is. */
	private Rectangle selection;

	public ScreenShotShell() {
		this(null);
	}

	public ScreenShotShell(Shell parent) {
		this.parent = parent;
		actionBar.add(new GroupMarker(GROUP_START));
		actionBar.add(new Separator(GROUP_END));
		actionBar.appendToGroup(GROUP_END, new Action(Messages.screenshot_copy) {
			public void run() {
				copyToClipboard();
			}
		});
		actionBar.appendToGroup(GROUP_END, new Action(Messages.screenshot_save) {
			public void run() {
				saveToFile();
			}
		});
		actionBar.appendToGroup(GROUP_END, new Action(Messages.screenshot_close) {
			public void run() {
				dispose();
			}
		});
	}

	/** Adds an action to a group ("start" or "end") of the action bar; call before open. */
	public void addActionToActionBar(String groupId, IAction action) {
		actionBar.appendToGroup(groupId, action);
	}

	/** Lets subclasses listen to the window; called once when it is made. */
	public void addShellListeners(Shell shell) {
	}

	/** Captures the screen and shows the window. */
	public void open() {
		Display display = parent != null ? parent.getDisplay() : Display.getDefault();
		Rectangle bounds = display.getBounds();
		screen = new Image(display, bounds.width, bounds.height);
		GC gc = new GC(display);
		try {
			gc.copyArea(screen, bounds.x, bounds.y);
		} finally {
			gc.dispose();
		}

		shell = parent != null ? new Shell(parent, SWT.NO_TRIM | SWT.ON_TOP) : new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);
		shell.setText(Messages.screenshot_title);
		shell.setBounds(bounds);
		shell.addDisposeListener(e -> {
			if (screen != null && !screen.isDisposed())
				screen.dispose();
		});
		addShellListeners(shell);

		actionBar.createControl(shell);
		actionBar.getControl().pack();
		actionBar.getControl().setLocation(8, 8);

		final Canvas canvas = new Canvas(shell, SWT.NO_BACKGROUND);
		canvas.setBounds(0, 0, bounds.width, bounds.height);
		canvas.moveBelow(actionBar.getControl());
		canvas.addListener(SWT.Paint, e -> {
			e.gc.drawImage(screen, 0, 0);
			if (selection != null) {
				e.gc.setLineStyle(SWT.LINE_DASH);
				e.gc.drawRectangle(selection);
			}
		});
		Listener drag = new Listener() {
			int x0, y0;
			boolean down;

			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.MouseDown:
					down = true;
					x0 = e.x;
					y0 = e.y;
					selection = null;
					break;
				case SWT.MouseMove:
					if (down) {
						selection = new Rectangle(Math.min(x0, e.x), Math.min(y0, e.y), Math.abs(e.x - x0), Math.abs(e.y - y0));
						canvas.redraw();
					}
					break;
				case SWT.MouseUp:
					down = false;
					if (selection != null && (selection.width == 0 || selection.height == 0))
						selection = null;
					canvas.redraw();
					break;
				}
			}
		};
		canvas.addListener(SWT.MouseDown, drag);
		canvas.addListener(SWT.MouseMove, drag);
		canvas.addListener(SWT.MouseUp, drag);
		canvas.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.ESC)
				dispose();
		});
		shell.setBounds(bounds); // again: making the action bar packed the shell to the bar's size
		shell.open();
		canvas.setFocus();
	}

	/** A new image of the area picked (the whole screen when none is); the caller disposes it. */
	public Image getScreenshot() {
		if (screen == null || screen.isDisposed())
			return null;
		Rectangle area = selection != null ? selection.intersection(screen.getBounds()) : screen.getBounds();
		Image part = new Image(screen.getDevice(), area.width, area.height);
		GC gc = new GC(part);
		try {
			gc.drawImage(screen, area.x, area.y, area.width, area.height, 0, 0, area.width, area.height);
		} finally {
			gc.dispose();
		}
		return part;
	}

	public void dispose() {
		if (shell != null && !shell.isDisposed())
			shell.dispose();
	}

	private void copyToClipboard() {
		Image image = getScreenshot();
		if (image == null)
			return;
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		try {
			clipboard.setContents(new Object[] { image.getImageData() }, new Transfer[] { ImageTransfer.getInstance() });
		} finally {
			clipboard.dispose();
			image.dispose();
		}
	}

	private void saveToFile() {
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.png" }); //$NON-NLS-1$
		dialog.setOverwrite(true);
		String path = dialog.open();
		if (path == null)
			return;
		Image image = getScreenshot();
		try {
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { image.getImageData() };
			loader.save(path, SWT.IMAGE_PNG);
		} catch (SWTException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		} finally {
			image.dispose();
		}
	}
}
