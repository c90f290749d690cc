package com.ibm.rtc.meetings.library.documents;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.appkit.image.AbstractSWTCacheImage;
import com.ibm.rtc.meetings.core.appkit.image.ImageCanvas;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.core.util.Size;
import com.ibm.rtc.meetings.viewer.AbstractViewer;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * The projector's viewer of "Slides" content: the shared file's first slide, fetched from the
 * meeting server and painted in an ImageCanvas, at its size or scaled to fit.
 */
public class SlidesViewer extends AbstractViewer {

	private Composite container = null;
	private ImageCanvas canvas = null;
	/** The content shown or being fetched; a fetch for another content is dropped. */
	private Content shownContent = null;
	private AbstractSWTCacheImage slide = null;

	public Control createViewer(Composite parent) {
		container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout());
		canvas = new ImageCanvas(container, SWT.DOUBLE_BUFFERED, "SlideRendered"); //$NON-NLS-1$
		return container;
	}

	public Control getViewer() {
		return container;
	}

	public Control getDropTargetControl() {
		return canvas;
	}

	protected void handleSessionAvailable(Session session) {
		sessionAvailable(session);
	}

	public void handleSizeToFit(boolean toFit) {
		setSizeToFitState(toFit);
		canvas.setSizeToFit(toFit);
		canvas.redraw();
	}

	/** Who presents the file, for the projector's tool bar. */
	public String getStatusLabel(Content content) {
		return content.getPresenterDisplayName() != null ? content.getPresenterDisplayName() : ""; //$NON-NLS-1$
	}

	public void renderContent(final Content content) {
		if (content == shownContent) {
			return;
		}
		shownContent = content;
		final AbstractSWTCacheImage next = new AbstractSWTCacheImage(getSession());
		Job fetch = new Job(content.getName()) {
			protected IStatus run(IProgressMonitor monitor) {
				IStatus status = Status.OK_STATUS;
				try {
					next.setUrl(new URL(((DocumentContent) content).getSlideUrl(1)));
					next.load();
				} catch (IOException e) {
					status = new Status(IStatus.WARNING, "com.ibm.rtc.meetings.library", "No slide of " + content.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
				}
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						showSlide(content, next);
					}
				});
				return status;
			}
		};
		fetch.setSystem(true);
		fetch.schedule();
	}

	/** Shows the fetched slide; a content whose slide could not be had leaves the canvas empty. */
	private void showSlide(Content content, AbstractSWTCacheImage next) {
		if (content != shownContent || canvas.isDisposed()) {
			return;
		}
		Image image = next.getUrl() == null || next.getImageBytes() == null ? null : (Image) next.getImage();
		if (slide != null) {
			slide.clearImageCaches();
		}
		slide = next;
		canvas.setImageSize(image == null ? new Size() : new Size(image.getBounds().width, image.getBounds().height));
		if (image != null) {
			canvas.renderImage(image, 0, 0);
		}
		canvas.setSizeToFit(getSizeToFitState());
		canvas.redraw();
	}

	public void removeContent(Content content) {
		deactivateContent(content);
	}

	public void deactivateContent(Content content) {
		if (content == shownContent) {
			shownContent = null;
		}
	}
}
