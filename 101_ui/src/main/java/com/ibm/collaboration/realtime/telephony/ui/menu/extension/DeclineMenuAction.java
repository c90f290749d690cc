/*
 * Turns one extension element into a decline menu entry by reading its id, display name, optional
 * image from the contributing bundle and enabled flag. It then instantiates the contributed
 * DeclineMenuActionRunnable that does the work. The enabled flag can be changed later through
 * setEnabled, while the label is resolved each time getLabel is called.
 */
package com.ibm.collaboration.realtime.telephony.ui.menu.extension;

import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.graphics.Image;

public class DeclineMenuAction {
    private DeclineMenuActionRunnable delegate;
    private String id;
    private String label;
    private Image image;
    private boolean enabled;
    private IConfigurationElement element;
    private final static Logger logger = Logger.getLogger(DeclineMenuAction.class.getName());

    public DeclineMenuAction(String parentBundle, IConfigurationElement element) {
        this.element = element;
        this.id = element.getAttribute("id");
        this.label = element.getAttribute("displayName");
        if (element.getAttribute("image") != null) {
            this.setImage(ImageCache.getImage(parentBundle, element.getAttribute("image")));
        }
        String enableAttr = element.getAttribute("enabled"); //$NON-NLS-1$
        // Any value other than exactly "true", including null, yields a disabled entry.
        if (enableAttr != null && "true".equals(enableAttr)) //$NON-NLS-1$
            this.enabled = true;
        else
            this.enabled = false;

        try {
            // Exceptions are only logged at WARNING, leaving the delegate null and the entry
            // without an action.
            this.delegate = (DeclineMenuActionRunnable) element.createExecutableExtension("class"); //$NON-NLS-1$
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) 
                logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public DeclineMenuActionRunnable getRunnable() {
        return delegate;
    }
    
    public String getId() {
        return this.id;
    }

    public String getLabel() {
        // Falls back to displayName whenever the delegate is absent or returns null.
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
