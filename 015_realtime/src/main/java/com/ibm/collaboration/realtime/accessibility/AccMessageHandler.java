/*
 * Reacts to two message events for accessibility. An optimize-alerts notification carries an
 * isCheck string, which is parsed, stored as optimizeAlerts in the accessibility store and saved
 * at once; a changed value also fires Activator's listener. The first ImConnected event per
 * handler applies the transcript overrides when useAcc is set.
 */
package com.ibm.collaboration.realtime.accessibility;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

public class AccMessageHandler extends MessageEventAdapter
{
    private boolean checkedAccPref;

    protected void registerEvents()
    {

    }

    protected void deRegisterEvents()
    {
        super.deRegisterEvents();
        deRegisterEventListener( AlertManagerPlugin.optimizeNotification4Acc );
    }

    public boolean handleMessageEvent( MessageEvent event )
    {

        // Catch the optimize alerts call so that the prefs can be updated.
        if( event.matches( AlertManagerPlugin.optimizeNotification4Acc ) )
        {
            boolean value = false;
            // parseBoolean gives true only for "true" in any letter case, so a missing or null
            // isCheck property stores false.
            value = Boolean.parseBoolean( (String) event.getProperty( "isCheck" ) );
            Activator.getDefault().getPreferenceStore().setValue( "optimizeAlerts", value );
            Activator.getDefault().savePluginPreferences();
        }
        // Check the acc preference
        else if( event.matches( MessageEventConstants.ImConnected ) && !checkedAccPref )
        {
            // The flag is set before the check, so later connection events skip it even when
            // useAcc was off.
            checkedAccPref = true;
            checkAccPref();
        }
        return false;
    }

    private void checkAccPref()
    {
        boolean useAcc = Activator.getDefault().getPreferenceStore().getBoolean( "useAcc" );
        // apply overrides for accessible transcript
        if( useAcc )
        {
            TranscriptOverrides.apply();
        }
    }
}
