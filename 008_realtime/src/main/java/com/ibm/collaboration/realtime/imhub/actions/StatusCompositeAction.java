/*
 * Describes one status action read from a plugin extension element: its id, display label, enabled
 * and disabled images, starting enablement and an executable delegate that does the work. The
 * constructor fills every field from the element's attributes once. After that, only the images
 * and the enabled flag can change, through their setters. The label comes from the delegate when
 * the delegate supplies one, and from the extension's displayName otherwise.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class StatusCompositeAction {

	/**
	 * Work a status action performs when run. Besides being runnable, it is handed a selection and
	 * a screen point through its setters.
	 */
	public interface StatusCompositeActionRunnable extends Runnable {

		void setSelection(ISelection selection);

		/**
		 * If the runnable has a label, it should be non-null; otherwise, it will fall back on any label defined in the extension.
		 */
		String getLabel();

		void setLocation(Point point);

	}

	private final String id;
	private final String label;
	private Image image;
	private Image disabledImage;
	private boolean enabled;
	private StatusCompositeActionRunnable delegate;
	private final static Logger logger = Logger.getLogger(StatusCompositeAction.class.getName());

	public StatusCompositeAction(String pluginId, IConfigurationElement e) {
		id = e.getAttribute("id"); //$NON-NLS-1$
		label = e.getAttribute("displayName"); //$NON-NLS-1$
		if(e.getAttribute("image") != null) setImage(ImageCache.getImage(pluginId, e.getAttribute("image"))); //$NON-NLS-1$ //$NON-NLS-2$
		if(e.getAttribute("disabledImage") != null) setDisabledImage(ImageCache.getImage(pluginId, e.getAttribute("disabledImage"))); //$NON-NLS-1$ //$NON-NLS-2$
		String enabledStr = e.getAttribute("enabled"); //$NON-NLS-1$
		// Only the exact lowercase string "true" enables the action, so a missing attribute or
		// "TRUE" leaves it disabled.
		if(enabledStr == null || !("true".equals(enabledStr))) { //$NON-NLS-1$
			enabled = false;
		} else {
			enabled = true;
		}
		try {
			// If the class cannot be created or does not implement the runnable interface, the
			// exception is logged and delegate stays null. getRunnable then returns null, and
			// getLabel falls back to displayName.
			delegate = (StatusCompositeActionRunnable)e.createExecutableExtension("class"); //$NON-NLS-1$
		} catch(Exception ex) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, ex.getMessage(), ex);
			}
		}
	}

	public StatusCompositeActionRunnable getRunnable() {
		return delegate;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		String result = delegate != null ? delegate.getLabel() : null;
		return result != null ? result : label;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Image getDisabledImage() {
		return disabledImage;
	}

	public void setDisabledImage(Image disabledImage) {
		this.disabledImage = disabledImage;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
