/*
 * Plug-in activator that keeps a static shared instance, set when the activator is constructed and
 * cleared on stop. Starting asks the storage factory for a session and hides the Exchange
 * preference page when there is none or it reports itself invalid; stopping disposes the storage
 * factory before the superclass stops.
 */
package com.ibm.collaboration.realtime.exchange;

import com.ibm.collaboration.realtime.exchange.storage.Session;
import com.ibm.collaboration.realtime.exchange.storage.StorageFactory;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ExchangePlugin extends AbstractUIPlugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.exchange"; //$NON-NLS-1$

    // The shared instance
    private static ExchangePlugin plugin;

    /**
     * The constructor
     */
    public ExchangePlugin() {
        plugin = this;
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        Session session = StorageFactory.getInstance().getSession();
        if (session == null || !session.isValid()) {
            WorkbenchAdapter.getInstance().filterPreferencePage(ExchangePreferences.PREFID);
        }
    }

    public void stop(BundleContext context) throws Exception {
        // Cleared before disposal, so getDefault returns null from here on and callers that
        // dereference it, such as ExchangePreferences.getPreferences, cannot be used after stop.
        plugin = null;
        StorageFactory.getInstance().dispose();
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static ExchangePlugin getDefault() {
        return plugin;
    }
}
