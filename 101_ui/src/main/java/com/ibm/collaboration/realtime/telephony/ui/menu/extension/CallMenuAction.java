/*
 * Wraps one extension element describing a call menu entry. The constructor reads its id, display
 * name, optional image and enabled flag, then creates the element's "class" attribute as a
 * CallMenuActionRunnable delegate. Menu code reads the label, image and enabled state from this
 * object and gets the delegate to run.
 */
package com.ibm.collaboration.realtime.telephony.ui.menu.extension;

import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.graphics.Image;

public class CallMenuAction {
    private CallMenuActionRunnable delegate;
    private String id;
    private String label;
    private Image image;
    private boolean enabled;
    private IConfigurationElement element;
    private final static Logger logger = Logger.getLogger(CallMenuAction.class.getName());

    public CallMenuAction(String parentBundle, IConfigurationElement element) {
        this.element = element;
        this.id = element.getAttribute("id");
        this.label = element.getAttribute("displayName");
        if (element.getAttribute("image") != null) {
            this.setImage(ImageCache.getImage(parentBundle, element.getAttribute("image")));
        }
        String enableAttr = element.getAttribute("enabled"); //$NON-NLS-1$
        // Only the exact lower-case string "true" enables the entry; a missing attribute or a
        // value like "TRUE" leaves it disabled.
        if (enableAttr != null && "true".equals(enableAttr)) //$NON-NLS-1$
            this.enabled = true;
        else
            this.enabled = false;

        try {
            // A failed creation or cast is logged and swallowed, so getRunnable may return null.
            this.delegate = (CallMenuActionRunnable) element.createExecutableExtension("class"); //$NON-NLS-1$
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) 
                logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public CallMenuActionRunnable getRunnable() {
        return delegate;
    }
    
    public String getId() {
        return this.id;
    }

    public String getLabel() {
        // The delegate's own label wins when it returns one; with no delegate or a null label the
        // displayName attribute is used.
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
