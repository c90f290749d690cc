package com.ibm.rtc.meetings.core.appkit.image;

import com.ibm.rtc.meetings.core.util.Point;
import com.ibm.rtc.meetings.core.util.Size;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A canvas that paints an image and scales it to fit the set width/height.
 * 
 */
public class ImageCanvas extends MeetingToolsCanvas implements PaintListener {

	/**
	 * Recorded on the paint path only when the first scaled paint exceeds the duration limit.
	 */
	private Logger logger = Logger.getLogger(ImageCanvas.class.getName());

	private Image offscreenImage = null;
	// Used for scaling the offscreen image while leaving offscreenImage untouched
	private Image secondaryImage = null;
	private GC offscreenGC = null;
	private boolean sizeToFit = false;
	private Size imageSize = new Size();
	private double scaleFactor = 1.0;

	private Color backgroundColor = null;

	// Mutex.
	// ensures that offscreenImage and offscreenGC do not change while they are being used
	private Object MUTEX = new Object();
	private boolean isOffscreenDirty = false;
	private boolean isAnnotationDirty = false;
	private NotificationCenter notificationCenter = null;
	private String notificationType = null;
	
	/*
	 * If the first scaled paint takes longer than this, antialiasing and high interpolation are turned off.
	 */
	private final long MAXIMUM_ALLOWED_PAINT_DURATION = 200;
	private boolean isFirstScaledPaint = true;
	private boolean allowAdvancedGraphicsOperations = true;

	/**
	 * The background color created here is owned by this canvas and is disposed in widgetDisposed.
	 */
	public ImageCanvas(Composite parent, int style, String notificationType) {
		super(parent, style);
		this.notificationType = notificationType;

		backgroundColor = new Color(parent.getDisplay(), 70, 79, 94);
		addPaintListener(this);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				ImageCanvas.this.widgetDisposed(e);
			}
		});
		addControlListener(new ControlAdapter(){
			public void controlResized(ControlEvent event){
				scaleChanged();
			}
		});

		/*
		 * Always allow traverse (tab/shift-tab) events to proceed from the canvas.
		 */
		addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e){
				e.doit = true;
			}
		});

	}

	public void setNotificationCenter(NotificationCenter notificationCenter) {
		this.notificationCenter = notificationCenter;
	}

	/**
	 * Holds MUTEX so that a paint or getCompositeImageData call in progress never sees its images
	 * or GC disposed partway through.
	 */
	private void widgetDisposed(DisposeEvent event) {
		backgroundColor.dispose();
		synchronized (MUTEX){
			if (offscreenImage != null && !offscreenImage.isDisposed()) {
				offscreenImage.dispose();
				offscreenImage = null;
			}
			if (offscreenGC != null && !offscreenGC.isDisposed()) {
				offscreenGC.dispose();
				offscreenGC = null;
			}
			if (secondaryImage != null && !secondaryImage.isDisposed()) {
				secondaryImage.dispose();
				secondaryImage = null;
			}
		}

	}
	
	public void reset()
	{
		setImageSize(new Size());
	}

	/**
	 * The image and GC are each disposed when they exist, and both references are always cleared.
	 * The next getOffscreenImage call then allocates an image at the current imageSize.
	 */
	protected void disposeOffscreen() {
		synchronized (MUTEX){
			if (offscreenGC != null) {
				offscreenGC.dispose();
			}
			if (offscreenImage != null) {
				offscreenImage.dispose();
			}
			offscreenImage = null;
			offscreenGC = null;
			if(secondaryImage != null && !secondaryImage.isDisposed())
			{
				secondaryImage.dispose();
				secondaryImage = null;
			}
			
		}
	}

	public void setImageSize(Size sz) {

		//Do not respond to set size if it is the same.
		if(!imageSize.equals(sz)) {
			disposeOffscreen();
		}
		imageSize.setSize(sz);
		scaleChanged();

	}
	
	/**
	 * Returns the Size object held by this canvas, not a copy. Changing it directly skips the
	 * dispose step in setImageSize.
	 */
	public Size getImageSize()
	{
		return imageSize;
	}
	
	public boolean isSizeToFit(){
		return sizeToFit;
	}
	
	public void setSizeToFit(boolean sizeToFit){
		this.sizeToFit = sizeToFit;
		scaleChanged();
	}

	/**
	 * Return the composited offscreen and annotations image data
	 * 
	 * @return the composited offscreen and annotations image data
	 */
	public ImageData getCompositeImageData() {
		// Returns null when there is no offscreen image. The secondary image is rebuilt first, so
		// annotations changed since the last paint are included.
		ImageData data = null;
		synchronized(MUTEX)  {
			updateSecondaryImage();
			if(secondaryImage != null && !secondaryImage.isDisposed()) {
				data = secondaryImage.getImageData();
			}
		}
		return data;
	}
	
	/**
	 * In case annotations were changed after the last paint, update the secondary image that includes both the
	 * offscreen and annotations
	 * @return an x,y offset of where to draw the image on the canvas
	 */
	private Point updateSecondaryImage()
	{
		// Callers hold MUTEX. Annotations are painted at origin (0,0) and scale 1, so the copy is
		// in image coordinates. The offset centers the unscaled image, for example a 500-wide
		// canvas and a 300-wide image give x = 100. It goes negative when the image is larger than
		// the canvas.
		Point drawOffset = new Point(0,0);
		// Update the secondary image.
		if(secondaryImage != null) {
			secondaryImage.dispose();
			secondaryImage = null;
		}
		if(offscreenImage != null && !offscreenImage.isDisposed()) {
			Rectangle r = offscreenImage.getBounds();
			secondaryImage = new Image(getDisplay(), r.width, r.height);
			GC gc = new GC(secondaryImage);
			gc.drawImage(offscreenImage, 0, 0);
			drawOffset.setX((getBounds().width - r.width) / 2);
			drawOffset.setY((getBounds().height - r.height) / 2);
			Point origin = new Point(0,0);
			try {
				// A true result marks the composite as changed, so the next paint sends a record
				// notification.
				isAnnotationDirty = paintAnnotations(gc, origin, 1);				
			} catch (Throwable t) {
				t.printStackTrace();
			}
			gc.dispose();			
		}
		return drawOffset;		
	}

	/**
	 * Both flags are cleared only after sending. With no notification center attached, the flags
	 * stay set until one is attached.
	 */
	private void sendRecordNotification() {
		if ((isAnnotationDirty || isOffscreenDirty) && notificationCenter != null) {
			notificationCenter.notify(this, notificationType, null);
			isAnnotationDirty = false;
			isOffscreenDirty = false;
		}
	}

	public void paint(GC gc) {
		long startPaintMillis = 0;
		// Calling the getter allocates the offscreen image on the first paint once both image
		// dimensions are positive.
		Image offscreenImage = getOffscreenImage();
		if (offscreenImage != null) {
			synchronized(MUTEX)  {
				
				// Paint the offscreen and annotations
				Point p = new Point(0, 0);
				Point drawOffset = updateSecondaryImage();
				// Paint the image scaled to the canvas
				if(isSizeToFit()) {
					Rectangle dst = getScaleBounds(offscreenImage);
					gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
					// The border sits one pixel outside the scaled image on every side.
					gc.drawRectangle(dst.x - 1, dst.y - 1, dst.width + 2, dst.height + 2);
					if (allowAdvancedGraphicsOperations){
						gc.setAntialias(SWT.ON);
						gc.setInterpolation(SWT.HIGH);
					}
					// Only the first scaled paint is timed. If it takes longer than 200 ms,
					// antialiasing and high interpolation stay off for the life of this canvas.
					if (isFirstScaledPaint){
						startPaintMillis = System.currentTimeMillis();
					}
					gc.drawImage(secondaryImage, 
							0, 
							0, 
							offscreenImage.getBounds().width, 
							offscreenImage.getBounds().height, 
							dst.x, 
							dst.y, 
							dst.width, 
							dst.height);
					if (isFirstScaledPaint){
						long paintMillis =  System.currentTimeMillis() - startPaintMillis;
						isFirstScaledPaint = false;;
						if (paintMillis > MAXIMUM_ALLOWED_PAINT_DURATION){
							allowAdvancedGraphicsOperations = false;
							logger.finer("paint duration of " + paintMillis + " exceeds threshold, turning off advanced graphics.");
						}
					}
				}
				// Paint the image normally
				else
					gc.drawImage(secondaryImage, drawOffset.getX(), drawOffset.getY());
				
			}
			// Runs outside MUTEX, so listeners of the notification can call getCompositeImageData.
			sendRecordNotification();
		} 
		else {
			// Background
			Rectangle r = this.getClientArea();
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(r);
		}
	}

	@Override
	public void paintControl(PaintEvent e) {
		paint(e.gc);
		
	}

	public void renderImage(Image image, int x, int y) {
		// The dirty flag is set even when no GC exists because the image size is zero. In that
		// case nothing is drawn.
		isOffscreenDirty = true;
		GC gc = getOffscreenGC();
		if (gc != null) {
			gc.drawImage(image, x, y);
		}
		
	}

	protected Image getOffscreenImage() {

		Size sz = getImageSize();
		if (sz.getWidth() > 0 && sz.getHeight() > 0 && offscreenImage == null) {
			offscreenImage = new Image(Display.getDefault(), sz.getWidth(), sz.getHeight());

		}

		return offscreenImage;
	}

	/**
	 * The GC is created lazily on the current offscreen image. disposeOffscreen clears it together
	 * with that image.
	 */
	protected GC getOffscreenGC() {
		if (offscreenGC == null) {
			Image image = getOffscreenImage();
			if (image != null) {
				offscreenGC = new GC(image);
			}
		}
		return offscreenGC;
	}

	/**
	 * Get the scale bounds to scale an image to the current canvas
	 * @return
	 */
	protected Rectangle getScaleBounds(Image image) {
		// Example: client area 801x601 and image 1600x900 give scale min(800/1600, 600/900) = 0.5,
		// so w = 800, h = 450, x = 0, y = 75.
		double scale = getScaleFactor(image.getBounds().width, image.getBounds().height);
		// Scale each axis
		int w = (int) (image.getBounds().width * scale);
		int h = (int) (image.getBounds().height * scale);

		// Center the image on the canvas
		int x = (getClientArea().width - w) / 2;
		int y = (getClientArea().height - h) / 2;
		return new Rectangle(x, y, w, h);
	}

	/**
	 * Side effect: stores the result in scaleFactor, which scaleChanged passes to listeners.
	 * Taking the smaller axis ratio keeps the aspect ratio.
	 */
	protected double getScaleFactor(int width, int height) {
		// Get scale factor
		scaleFactor = 1.0;
		double scaleX = (double) (getClientArea().width - 1) / (double) width;
		double scaleY = (double) (getClientArea().height - 1) / (double) height;
		if (scaleX < scaleY) {
			scaleFactor = scaleX;
		} else {
			scaleFactor = scaleY;
		}
		return scaleFactor;

	}

	/**
	 * Paint the annotations offset by the scaling and centering of the current image size
	 * @param gc
	 * @param offset
	 * @param scaleFactor
	 * @return
	 */
	private boolean paintAnnotations(GC gc, Point offset, double scaleFactor) {	
		// The offset and scale arguments are not passed on; listeners receive only the GC.
		return super.paintAnnotations(gc);
	}		

	/**
	 * Recompute all geometry and positions when the canvas is resized.
	 */
	private void scaleChanged()  {
		// getScaleBounds must run before the super call because it updates scaleFactor. With no
		// image, listeners receive a null offset and scale 1.
		Image image = getOffscreenImage();
		if(image != null) {
			// Get dest bounds for the image -- dependent on scaleToFit
			if(isSizeToFit()) {
				Rectangle dst = getScaleBounds(image);
				super.scaleChanged(new Point(dst.x, dst.y), scaleFactor);
			} else {
				super.scaleChanged(
						new Point((getBounds().width - imageSize.getWidth()) / 2, 
								  (getBounds().height - imageSize.getHeight()) / 2), 
								  1.0);
			}
		}
		else {
			super.scaleChanged(null, 1.0);
		}
	}

	protected void paintToolbar(GC gc)  {

	}
}
