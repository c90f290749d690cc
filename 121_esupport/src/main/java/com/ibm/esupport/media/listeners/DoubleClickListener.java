/*
 * Opens a media source in the MediaBrowser when the user double-clicks it in a viewer. Only the
 * first selected element is considered, and only a leaf with a non-null media viewer path is
 * opened, with its name as the page name; every other case does nothing.
 */
package com.ibm.esupport.media.listeners;

import com.ibm.esupport.internal.media.ui.MediaUILogger;
import com.ibm.esupport.media.source.IMediaSourceElement;
import com.ibm.esupport.media.ui.view.MediaBrowser;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

public class DoubleClickListener
    implements IDoubleClickListener
{
    private static Logger logger = MediaUILogger.logger;
    /**
     * Browser that receives openPage calls; set once by the constructor.
     */
    private MediaBrowser browser = null;

    public DoubleClickListener(MediaBrowser browser)
    {
        this.browser = browser;
    }
    @SuppressWarnings("unchecked")
	public void doubleClick(DoubleClickEvent event)
    {
        // Empty or non-structured selections are skipped before any cast.
        if (!event.getSelection().isEmpty()&&(event.getSelection() instanceof IStructuredSelection))
        {
            Iterator it = ((IStructuredSelection) event.getSelection()).iterator();
            if (it.hasNext())
            {
                // The viewer's elements must be IMediaSourceElement objects, or this cast throws
                // ClassCastException.
                IMediaSourceElement e = (IMediaSourceElement) it.next();
                
                if (e.isLeaf())
                {                    
                	String mediaViewURL = e.getMediaViewerPath();
                	String mediaViewName = e.getName();
                	
                    if (mediaViewURL!=null)
                    {
                        browser.openPage(mediaViewURL, mediaViewName);
                    	/* log the attempt.
                    	 */
                        if (logger.isLoggable(Level.FINER))
                            logger.finer("Attempted to open : " + e.getPath());
                    }
                }
            }
        }
    }    
}
