/*
 * Draws a host's shared screen on a canvas. renderContent opens a peer-to-peer viewer to the
 * address in the content's appshare event. deliver receives that viewer's events and hands them to
 * the UI thread, which keeps one off-screen image built from the regions sent. paint copies that
 * image to the canvas, scaled and centred when size to fit is on. stopViewing ends the current
 * connection and frees the image before new content, removal, deactivation and disposal, so one
 * viewer at most feeds the canvas.
 */
package com.ibm.rtc.meetings.appshare;

import com.ibm.collaboration.realtime.appshare85tk.AppshareContent;
import com.ibm.collaboration.realtime.appshare85tk.AppshareEvent;
import com.ibm.collaboration.realtime.appshare85tk.peertopeer.ViewerConnectionListener;
import com.ibm.collaboration.realtime.appshare85tk.peertopeer.ViewerP2P;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.viewer.AbstractViewer;
import com.lotus.sametime.appshare.viewer.event.STAppShareViewerEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * The projector's viewer of a shared screen or window (content type "AppShare"): views the share
 * from its host and draws each region the host sends, fitted to the projector when size to fit
 * is on.
 */
public class AppshareProjectorViewer extends AbstractViewer implements ViewerConnectionListener {

	private Canvas canvas = null;
	/**
	 * Off-screen copy of the host's screen: created on a new-size event, and null before that and
	 * after stopViewing.
	 */
	private Image screen = null;
	/**
	 * The current connection; deliver compares each event's source against it to drop events from
	 * a connection that has been replaced or stopped.
	 */
	private ViewerP2P viewerP2P = null;

	public Control createViewer(Composite parent) {
		// Double buffering avoids flicker, since the whole image is redrawn after every region.
		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});
		// Disposing the canvas also ends the connection and frees the image through dispose.
		canvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
		return canvas;
	}

	public Control getDropTargetControl() {
		return canvas;
	}

	public Control getViewer() {
		return canvas;
	}

	protected void handleSessionAvailable(Session session) {
		sessionAvailable(session);
	}

	/**
	 * Redraws at once so the new fit setting shows without waiting for the next region.
	 */
	public void handleSizeToFit(boolean toggleState) {
		setSizeToFitState(toggleState);
		canvas.redraw();
	}

	/**
	 * Gives an empty string rather than null when the content has no presenter name.
	 */
	public String getStatusLabel(Content content) {
		return content.getPresenterDisplayName() != null ? content.getPresenterDisplayName() : ""; //$NON-NLS-1$
	}

	public void renderContent(Content content) {
		// Stopping first drops the previous connection and its image before the new viewer starts;
		// events still queued from the old viewer then fail the source check in deliver.
		stopViewing();
		// The content is cast to AppshareContent, so any other content type throws
		// ClassCastException.
		AppshareEvent where = ((AppshareContent) content).getAppshareEvent();
		viewerP2P = new ViewerP2P(canvas);
		viewerP2P.addViewerListener(this);
		// The host's IP address, host name, port and key all come from the event carried by the
		// content.
		viewerP2P.startViewing(where.hostIpAddr, where.hostIpName, where.portNumber, where.key);
	}

	public void removeContent(Content content) {
		stopViewing();
	}

	public void deactivateContent(Content content) {
		stopViewing();
	}

	/**
	 * Reached both directly and from the canvas dispose listener; because stopViewing nulls its
	 * fields, a second call repeats only super.dispose.
	 */
	public void dispose() {
		stopViewing();
		super.dispose();
	}

	/**
	 * Each part is guarded by a null check and clears its field, so repeated calls do nothing
	 * more.
	 */
	private void stopViewing() {
		if (viewerP2P != null) {
			viewerP2P.stopViewing();
			viewerP2P = null;
		}
		if (screen != null) {
			screen.dispose();
			screen = null;
		}
	}

	/**
	 * A failed connection is ignored, and the canvas keeps whatever image it had.
	 */
	public void connectionFailed() {
	}

	/**
	 * A new screen size (5) starts a new picture; each region (7) is drawn into it.
	 */
	public void deliver(final STAppShareViewerEvent event) {
		// The source is read on the calling thread, so the UI-thread check below compares it with
		// viewerP2P as it stands when the event is handled.
		final Object from = event.getSource();
		// asyncExec on the default display moves image and canvas work onto the UI thread; the
		// caller's thread does not wait.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Events arriving after the canvas is gone, or from a viewer since stopped or
				// replaced, are dropped.
				if (canvas.isDisposed() || from != viewerP2P) {
					return;
				}
				if (event.getType() == 5) {
					if (screen != null) {
						screen.dispose();
					}
					// A new blank image of the announced size, into which the regions that follow
					// are drawn.
					screen = new Image(canvas.getDisplay(), event.getImageWidth(), event.getImageHeight());
				} else if (event.getType() == 7 && screen != null) {
					// Region events before any size event are skipped by the screen check. Each
					// region's pixel data is wrapped in a temporary image, drawn at its offset and
					// freed at once.
					Image region = new Image(canvas.getDisplay(), (ImageData) event.getRepaintImage());
					GC gc = new GC(screen);
					gc.drawImage(region, event.getRepaintX(), event.getRepaintY());
					gc.dispose();
					region.dispose();
				}
				// Every event that passes the first check schedules a repaint, including types
				// other than 5 and 7.
				canvas.redraw();
			}
		});
	}

	private void paint(GC gc) {
		if (screen == null) {
			return;
		}
		Rectangle image = screen.getBounds();
		Rectangle area = canvas.getClientArea();
		// Scaling needs a non-empty client area; a zero-width or zero-height canvas falls back to
		// the unscaled draw.
		if (getSizeToFitState() && area.width > 0 && area.height > 0) {
			// The smaller ratio keeps the aspect ratio. For example, a 1600x1200 screen in an
			// 800x800 area gives min(0.5, 0.667) = 0.5, so it is drawn at 800x600.
			double scale = Math.min((double) area.width / image.width, (double) area.height / image.height);
			int w = (int) (image.width * scale);
			int h = (int) (image.height * scale);
			// Centring splits the leftover space; in the example the offsets are (800-800)/2 = 0
			// and (800-600)/2 = 100.
			gc.drawImage(screen, 0, 0, image.width, image.height, (area.width - w) / 2, (area.height - h) / 2, w, h);
		} else {
			// Without fit, the image is drawn at full size from the top-left and clipped by the
			// canvas.
			gc.drawImage(screen, 0, 0);
		}
	}
}
