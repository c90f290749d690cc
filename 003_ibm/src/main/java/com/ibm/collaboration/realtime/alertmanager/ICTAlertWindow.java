/*
 * An alert window type with no behaviour of its own. Both constructors go straight to
 * DefaultAlertWindow, and the two-argument one passes on the options and controller unchanged.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.ui.AlertController;
import com.ibm.collaboration.realtime.ui.alert.AlertOptions;
import com.ibm.rcp.realtime.alerts.ui.DefaultAlertWindow;

/**
 * Thin wrapper around DefaultAlertWindow.
 */
public class ICTAlertWindow extends DefaultAlertWindow
{
	public ICTAlertWindow()
	{
		super();
	}
	
	public ICTAlertWindow(AlertOptions ictAlertData, AlertController ictAlertController)
	{
		super(ictAlertData, ictAlertController);
	}	
}
