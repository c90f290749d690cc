package com.ibm.collaboration.realtime.miniapp;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.miniapp.ui.MiniAppWrapper;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * ViewPart that is holding the SWT components of a MiniApp.
 */
public class MiniAppViewPart extends ViewPart {
    private static final Logger logger = Logger.getLogger(MiniAppViewPart.class.getName());
    private MiniAppWrapper wrapper;

    /**
     * The constructor.
     */
    public MiniAppViewPart() {
    }

    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
        // If no registered mini app has this view's id, wrapper stays null and both init and
        // createPartControl do nothing.
        getMiniAppWrapper();

        if (wrapper != null) {
            try {
                wrapper.miniApp.setSite(site);
                // A failure here is logged and rethrown, so the view does not open on a mini
                // app whose init threw.
                wrapper.miniApp.init();
            }
            catch (Exception e) {
                logger.log(Level.SEVERE, LogMessages.MiniAppViewPart_0, e);
                throw new PartInitException(LogMessages.MiniAppViewPart_0, e);
            }
        }
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize it.
     * 
     * @param parent The parent {@link Composite}
     */
    public void createPartControl(Composite parent) {
        if (wrapper != null) {
            wrapper.miniApp.createControl(parent);
        }
        else {
            // The lookup is tried again if init found nothing. A mini app found only here gets
            // createControl without setSite or init.
            getMiniAppWrapper();
            
            if (wrapper != null) {
                wrapper.miniApp.createControl(parent);
            }
        }
    }

    public void setFocus() {
    }
    
    private void getMiniAppWrapper() {
        String contextId = getConfigurationElement().getAttribute("id"); //$NON-NLS-1$
        
        for (MiniAppWrapper mini : ImHub.getDefault().getMiniApps()) {
            // Requires an exact id match, and the first matching entry wins. The configuration
            // element must have an id, since String.compareTo throws on null.
            if ((mini.id.compareTo(contextId) == 0)) {
                this.wrapper = mini;
                break;
            }
        }
    }
}
