/*
 * An alert toolbar that adds nothing of its own: the constructor passes the alert options and
 * window straight to DefaultAlertToolBar.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.ui.alert.AlertOptions;
import com.ibm.rcp.realtime.alerts.AlertWindow;
import com.ibm.rcp.realtime.alerts.ui.DefaultAlertToolBar;

public class ICTAlertToolBar extends DefaultAlertToolBar 
{
    public ICTAlertToolBar(AlertOptions data, AlertWindow window) 
    {
    	super(data, window);
    }
    
}
