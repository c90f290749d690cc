/*
 * Reads the id, displayName, image and enabled attributes of one extension element and
 * instantiates its "class" attribute as the FloorControlsMenuActionRunnable to run. The label is
 * computed per call, preferring the runnable's label, while the image and enabled flag are stored
 * once and may be replaced through the setters. If instantiation fails the object still exists,
 * with a null runnable.
 */
package com.ibm.collaboration.realtime.telephony.ui.menu.extension;

import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.graphics.Image;

/**
 * Represents a Floor Controls menu action
 */
public class FloorControlsMenuAction {
    private FloorControlsMenuActionRunnable delegate;
    private String id;
    private String label;
    private Image image;
    private boolean enabled;
    private IConfigurationElement element;
    
    private final static Logger logger = Logger.getLogger(FloorControlsMenuAction.class.getName());

    public FloorControlsMenuAction(String parentBundle, IConfigurationElement element) {
        this.element = element;
        this.id = element.getAttribute("id");
        this.label = element.getAttribute("displayName");
        // The image is looked up in the contributing bundle named by parentBundle; without the
        // attribute the image stays null.
        if (element.getAttribute("image") != null) {
            this.setImage(ImageCache.getImage(parentBundle, element.getAttribute("image")));
        }
        String enableAttr = element.getAttribute("enabled"); //$NON-NLS-1$
        // Enabled only for the exact value "true"; absent or other values mean disabled.
        if (enableAttr != null && "true".equals(enableAttr)) //$NON-NLS-1$
            this.enabled = true;
        else
            this.enabled = false;

        try {
            // Errors are logged rather than thrown, so construction always completes.
            this.delegate = (FloorControlsMenuActionRunnable) element.createExecutableExtension("class"); //$NON-NLS-1$
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) 
                logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public FloorControlsMenuActionRunnable getRunnable() {
        return delegate;
    }
    
    public String getId() {
        return this.id;
    }

    public String getLabel() {
        // Example: a runnable returning null gives the displayName attribute; one returning a
        // label gives that label.
        String l = this.delegate != null ? this.delegate.getLabel() : null;
        return l != null ? l : this.label;
    }

    public Image getImage() {
        return this.image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean on) {
        this.enabled = on;
    }

}
