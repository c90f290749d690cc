/*
 * Plugin lifecycle class that adds tracing, through the shared package logger, around
 * construction, debug-flag access, and bundle start and stop, then hands each call to Plugin for
 * the real work. Each method checks isLoggable before calling logp, so the Boolean wrapper and the
 * log record are built only when that level is enabled. The string constants supply the method
 * names and message patterns for logp, and "{0}" in a pattern is replaced by the single parameter
 * passed with it.
 */
package com.ibm.esupport.inventory.ui;

import java.util.logging.Level;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

    private static final String CLS = Activator.class.getName();
    private static final String ACTIVATOR = "Activator"; //$NON-NLS-1$
    private static final String CNSTR = "Activator()"; //$NON-NLS-1$
    private static final String ISDBG = "isDebugging"; //$NON-NLS-1$
    private static final String DBGVAL = "debugging = {0}"; //$NON-NLS-1$
    private static final String SETDBG = "setDebugging"; //$NON-NLS-1$
    private static final String START = "Start"; //$NON-NLS-1$
    private static final String BUNDLECTX = "BundleContext = {0}"; //$NON-NLS-1$
    private static final String STOP = "Stop"; //$NON-NLS-1$

    /**
     * Constructor for Activator
     *
     */
    public Activator () {

        super();
        if ( Log.logger.isLoggable( Level.FINEST ) ) {

            Log.logger.logp( Level.FINEST,
                             CLS,
                             ACTIVATOR,
                             CNSTR );
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#isDebugging()
     */
    public boolean isDebugging () {

        // The value is read first so the trace shows exactly what is returned.
        boolean debugging = super.isDebugging();
        if ( Log.logger.isLoggable( Level.FINEST ) ) {

            Log.logger.logp( Level.FINEST,
                             CLS,
                             ISDBG,
                             DBGVAL,
                             Boolean.valueOf( debugging ) );
        }
        return debugging;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#setDebugging(boolean)
     */
    public void setDebugging ( boolean enabled ) {

        // The trace is written before delegating, so it records the requested value even if the
        // superclass call throws.
        if ( Log.logger.isLoggable( Level.FINEST ) ) {

            Log.logger.logp( Level.FINEST,
                             CLS,
                             SETDBG,
                             DBGVAL,
                             Boolean.valueOf( enabled ) );
        }
        super.setDebugging( enabled );
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start ( BundleContext bundleContext ) throws Exception {

        // Start and stop log at CONFIG, a coarser level than FINEST, so they are traced under less
        // verbose settings than the other methods.
        if ( Log.logger.isLoggable( Level.CONFIG ) ) {

            Log.logger.logp( Level.CONFIG,
                             CLS,
                             START,
                             BUNDLECTX,
                             bundleContext );
        }
        // Logging comes before super.start, so the context is recorded even when startup fails.
        super.start( bundleContext );
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop ( BundleContext bundleContext ) throws Exception {

        if ( Log.logger.isLoggable( Level.CONFIG ) ) {

            Log.logger.logp( Level.CONFIG,
                             CLS,
                             STOP,
                             BUNDLECTX,
                             bundleContext );
        }
        // The stop trace is written before Plugin.stop runs, while the bundle is still active.
        super.stop( bundleContext );
    }
}
