package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.logging.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import java.util.Comparator;
import java.util.logging.Level;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;

/**
 * The ChatHistoryPlugin extends RtcUIPlugin to keep a global static instance
 * 
 */
public class ChatHistoryPlugin extends RtcUIPlugin {
    protected static final String WINDOW_X = "xpos";
    protected static final String WINDOW_Y = "ypos";
    protected static final String WINDOW_W = "width";
    protected static final String WINDOW_H = "height";
    protected static final String PREF_ALLOW_SAVE_OVERRIDE = "allowSaveOverride";
    protected static final String PREF_NOPERSONLISTLIVENAMES = "noPersonListLiveNames";

    // The shared instance.
    private static ChatHistoryPlugin plugin = null;

    /**
     * The constructor.
     */
    public ChatHistoryPlugin() {
        // Only the first instance becomes the shared instance
        if (plugin == null) {
            plugin = this;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // After stop, getDefault returns null until another instance is constructed.
        plugin = null;
    }

    /**
     * Gets this plugin instance.
     *
     * @return Returns the shared instance.
     */
    public static ChatHistoryPlugin getDefault() {
       return plugin;
    }

	private boolean loadedExtensions = false;
	private Comparator<Object> comparator = null;
    	
	/**
	 * Reads this bundle's PersonComparator extension point once, and later calls return the cached
	 * result. The result stays null when there is no extension or no element loads. Only the first
	 * extension is read. If it declares several comparator elements, the last one that loads wins.
	 * An element that fails to load is logged at FINE and skipped.
	 */
	Comparator<Object> loadComparatorExtensions() {
		
		// load the extension once
		if (loadedExtensions)
			return comparator;
		
		String bundleName = this.getBundle().getSymbolicName();
		IExtensionPoint epoint = Platform.getExtensionRegistry().getExtensionPoint(bundleName,"PersonComparator");
		if (epoint != null) {
			IExtension[] allExtensions = epoint.getExtensions();
			if (allExtensions != null && allExtensions.length > 0) {
				if (logger.isLoggable(Level.FINE))
					logger.fine(LogMessages.ChatHistoryViewer_32+allExtensions.length);
				IExtension ext = allExtensions[0];
				IConfigurationElement[] allElements = ext.getConfigurationElements();

				for (IConfigurationElement element : allElements) {
					try {
						if (!"comparator".equals(element.getName()))
							continue;
						String id = element.getAttribute("id");
						String cls = element.getAttribute("class");
						if (logger.isLoggable(Level.FINE))
		            		logger.log(Level.FINE, NLS.bind(LogMessages.ChatHistoryViewer_35, id, cls));
						comparator = (Comparator<Object>)element.createExecutableExtension("class");
					} catch (Exception e) {
		            	logger.log(Level.FINE, LogMessages.ChatHistoryViewer_40, e);
					}
				}
			}
		}
		// Set even when nothing was found, so the registry is not searched again.
		loadedExtensions = true;

		return comparator;
	}
}
