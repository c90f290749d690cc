/*
 * Shows dialog content in its own child shell laid over the parent shell's client area, with a
 * translucent copy of the parent's pixels as backdrop. create captures that snapshot, builds the
 * shell and a centred dark-grey frame, and calls createContents; open then positions the shell,
 * shows it and runs its own event loop until the shell is disposed. A control listener on the
 * parent keeps the child shell aligned and sized as the parent moves or resizes, and a dispose
 * listener frees the images and GC and detaches that listener. okPressed and cancelPressed record
 * the return code through the base class, then dispose the shell, which ends open's loop.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class LightboxDialog extends Dialog {
	
	private Shell shell;
	private Shell parentShell;
	private Image shellImage;
	private GC offscreenGc;
	private Image offscreenImage;
	/**
	 * Size of the current offscreen buffer; starting at 0x0 makes the first paint allocate one.
	 */
	private Point offscreenImageSize = new Point(0, 0);
	private ControlListener controlListener = new ControlAdapter() {
		@Override
		public void controlMoved(ControlEvent e) {
			// The shell is placed in display coordinates at the parent's first child, so the
			// parent must have at least one child or the [0] index throws.
			Rectangle childBounds = parentShell.getChildren()[0].getBounds();
			Point location = parentShell.toDisplay(childBounds.x, childBounds.y);
			shell.setLocation(location);
		}
		@Override
		public void controlResized(ControlEvent e) {
			shell.setSize(parentShell.getClientArea().width, parentShell.getClientArea().height);
		}
		
	};

	public LightboxDialog(Shell parentShell) {
		super(parentShell);
		this.parentShell = parentShell;
	}
	protected void configureShell(Shell newShell){
		newShell.setText("Lightbox dialog");
		 super.configureShell(newShell);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#create()
	 */
	public void create() {
		shell = new Shell(parentShell, 537133064);
		// The parent's client area is copied once, at creation, into shellImage; later changes to
		// the parent do not reach this backdrop.
		shellImage = new Image(parentShell.getDisplay(), parentShell.getClientArea().width, parentShell.getClientArea().height);
		GC gc = new GC(parentShell);
		gc.copyArea(shellImage, 0, 0);
		gc.dispose();
		shell.setLayout(new GridLayout(1, false));
		shell.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				final Rectangle rect = shell.getClientArea();
				try{
					// The buffer is rebuilt only when the client area size changes; e.g. going
					// from 640x480 to 800x600 disposes the old image and GC and makes a new
					// 800x600 buffer with a direct palette of the given masks.
					if (offscreenImageSize.x != rect.width || offscreenImageSize.y != rect.height) {
						if (offscreenImage != null) {
							offscreenImage.dispose();
							offscreenImage = null;
						}
						if (offscreenGc != null) {
							offscreenGc.dispose();
							offscreenGc = null;
						}
						final PaletteData paletteData = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);
						ImageData imageData = new ImageData(rect.width, rect.height, 32, paletteData);
						imageData.type = SWT.IMAGE_BMP;
						offscreenImage = new Image(null, imageData);
						offscreenGc = new GC(offscreenImage, Window.getDefaultOrientation());
						offscreenImageSize.x = rect.width;
						offscreenImageSize.y = rect.height;
                    }
				} finally{
					// Whenever a buffer exists, it is cleared with the paint GC's colours and
					// drawing is redirected to it, even if allocation above threw; otherwise
					// drawing goes straight to the event GC.
					if (offscreenGc != null) {
						offscreenGc.setForeground(gc.getForeground());
						offscreenGc.setBackground(gc.getBackground());
						offscreenGc.fillRectangle(0, 0, rect.width, rect.height);
						gc = offscreenGc;
					}
				}
				if (shellImage != null && !shellImage.isDisposed()) {
					// Alpha 100 out of 255 applies to both the fill and the snapshot, so the
					// parent's image shows through only partly.
					gc.setAlpha(100);
					gc.fillRectangle(e.x, e.y, e.width, e.height);
				    gc.drawImage(shellImage, 0, 0);
				}
				// The finished buffer reaches the screen in a single drawImage.
				if (gc == offscreenGc) {
					e.gc.drawImage(offscreenImage, 0, 0);
				}
			}
		});
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (offscreenImage != null && !offscreenImage.isDisposed()){
					offscreenImage.dispose();
					offscreenImage = null;
				}
				if (offscreenGc != null && !offscreenGc.isDisposed()){
					offscreenGc.dispose();
					offscreenGc = null;
				}
				if (shellImage != null && !shellImage.isDisposed()){
					shellImage.dispose();
					shellImage = null;
				}
				// Detaching here keeps the parent's later move or resize events from reaching a
				// disposed shell.
				parentShell.removeControlListener(controlListener);
			}
		});
		parentShell.addControlListener(controlListener);
		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		composite.setLayout(layout);
		composite.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		composite.setLayoutData(gd);
		
		Composite dialogareaComposite = new Composite(composite, SWT.NONE);
		dialogareaComposite.setLayout(new GridLayout());
		dialogareaComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		createContents(dialogareaComposite);
		// The initial size equals the parent's client area; controlResized keeps it so.
		shell.setSize(parentShell.getClientArea().width, parentShell.getClientArea().height);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#open()
	 */
	public int open() {
		create();
		
		// This needs the shell made by create, so it must run after it and before the shell is
		// shown.
		initializeBounds();
		
		shell.setVisible(true);
		
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return getReturnCode();
	}

	/**
	 * Returns the lightbox shell built in create.
	 */
	public Shell getShell(){
		return shell;
	}
	
	protected void constrainShellSize(){
	}
	
	protected void initializeBounds(){
		Rectangle childBounds = parentShell.getChildren()[0].getBounds();
		Point location = parentShell.toDisplay(childBounds.x, childBounds.y);
		shell.setLocation(location);
	}
	
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
		// Disposing the shell ends the loop in open, which then returns the code set by the base
		// class.
		shell.dispose();
	}
	
	@Override
	protected void okPressed() {
		super.okPressed();
		shell.dispose();
	}
}
