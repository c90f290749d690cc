/*
 * Plugin activator that keeps a static instance for getDefault and, between start and stop,
 * watches its own preference store. A change to useAcc switches transcript strings: true copies
 * the accessibility overrides into TranscriptWriter, and false reloads TranscriptWriter's standard
 * bundle. A change to optimizeAlerts is passed on to the alert manager. The listener is added in
 * start after super.start and removed in stop before super.stop.
 */
package com.ibm.collaboration.realtime.accessibility;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.chatwindow.template.TranscriptWriter;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.osgi.framework.BundleContext;

/**
 * This plugin's activator. There's not much functionality here besides
 * the default preference handling.
 */
public class Activator extends RtcUIPlugin
{
	// The plug-in ID
	public static final String PLUGIN_ID = "com.ibm.collaboration.realtime.accessibility";

	/** Preference keys */
	public static final String PREF_USE_ACC = "useAcc";
	 
	public static final String PREF_OPTIMIZE_ALERTS = "optimizeAlerts";
    public static final String PREF_USE_LESS_VERBOSE = "useLessVerbose";
     
	public static final String PREF_USE_ARROWKEY = "useArrowKeyForQuickfind";
	
	public static final String PREF_USE_SYSTEM_COLOR = "useSystemColor";
	
	/**
	 * Set by the constructor and cleared in stop, so getDefault returns null before construction
	 * and after stop.
	 */
	private static Activator plugin;
	
	/**
	 * The constructor
	 */
	public Activator()
	{
		plugin = this;
	}

	public void start( BundleContext context ) throws Exception
	{
		super.start( context );
		getPreferenceStore().addPropertyChangeListener( prefListener );
	}

	public void stop( BundleContext context ) throws Exception
	{
		plugin = null;
		getPreferenceStore().removePropertyChangeListener( prefListener );
		super.stop( context );
	}

	public static Activator getDefault()
	{
		return plugin;
	}


    protected IPropertyChangeListener prefListener = new IPropertyChangeListener()
    {
        public void propertyChange( PropertyChangeEvent event )
        {
            // compareTo gives 0 only when the changed key is exactly useAcc.
            boolean ourProp = PREF_USE_ACC.compareTo( event.getProperty() ) == 0;           
            if( ourProp )
            {
                Object newValue = event.getNewValue();
                // New values that are not Boolean objects, including null, are ignored, so the
                // current transcript strings stay in place.
                if( newValue instanceof Boolean )
                {
                    boolean bNewValue = (Boolean) newValue;
                    if( bNewValue )
                    {
                        TranscriptOverrides.apply();
                    }
                    else
                    {
                        // Reloading this bundle resets TranscriptWriter's fields from it,
                        // replacing the values that TranscriptOverrides.apply copied in.
                        TranscriptWriter.initializeMessages( "com.ibm.collaboration.realtime.chatwindow.template.transcript",
                                                             TranscriptWriter.class );
                    }
                }
            }
            else if( Activator.PREF_OPTIMIZE_ALERTS.compareTo( event.getProperty() ) == 0 )
            {
                Object newValue = event.getNewValue();
                if( newValue instanceof Boolean )
                {
                    boolean optimiseSetting = ( (Boolean) newValue ).booleanValue();
                    AlertManagerPlugin.getDefault().optimizeAlertsChanged( optimiseSetting );
                }
            }
        }
    };


}
