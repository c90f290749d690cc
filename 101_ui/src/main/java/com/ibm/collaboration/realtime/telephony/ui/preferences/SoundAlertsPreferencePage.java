/*
 * Preference page that wraps a SoundAlerts panel in a scrolled page. createContents builds the
 * panel, and the defaults, cancel and OK handlers forward to it. When the call manager exists but
 * reports its service unavailable, a wrapped label with the cause appears above the panel. If the
 * panel's constructor throws, the error is logged and the page saves nothing but still closes on
 * OK.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.VoipCallHandler;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SoundAlertsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    private static final Logger logger = Logger.getLogger(SoundAlertsPreferencePage.class.getPackage().getName());
    
	/**
	 * Null until createContents runs, and stays null if construction failed; every forwarding
	 * method checks it first.
	 */
	SoundAlerts sa;
	
	public SoundAlertsPreferencePage()
	{
        super(Messages.telephony_prefs);

        setPreferenceStore(TelephonyUIPlugin.getDefault().getPreferenceStore());
	}

    protected void performDefaults()
    {
        if(this.sa != null)
        {
            this.sa.setDefaultPrefs();
        }
    }

	protected Control createContents(Composite parent)
	{
		ScrolledPage scrolledPage = new ScrolledPage(parent);
		Composite scrolledPageComp =  scrolledPage.getBody();
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		scrolledPageComp.setLayout(layout);
		
		final Composite comp2 = new Composite(scrolledPageComp, SWT.NONE);
		comp2.setBackground(parent.getBackground());
		comp2.setLayout(new GridLayout());
		comp2.setLayoutData(new GridData(GridData.FILL_BOTH));

		CallManager vcManager = VoipCallHandler.getCallManager();
		// A label appears only when a manager exists, is unavailable and gives a cause. A null
		// manager shows nothing here.
		if(vcManager != null && !vcManager.isServiceAvailable())
		{
			Exception e = vcManager.getServiceUnavailableCause();
			if(e != null)
			{
				Label lbl = new Label(comp2, SWT.WRAP);
				lbl.setText(e.getLocalizedMessage());
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				// The width hint gives the wrapped label a fixed width so the cause text wraps
				// onto more lines.
				gd.widthHint = 400;
				lbl.setLayoutData(gd);
			}
		}
		
		try
		{
	        this.sa = new SoundAlerts(comp2, vcManager);
		}
		catch(TelephonyServiceException e)
		{
			if(logger.isLoggable(Level.SEVERE))
			{
				logger.log(Level.SEVERE, LogMessages.failed_create_sound_alert, e);
			}
		}
        comp2.pack();
        comp2.redraw();

        return scrolledPage;
	}
	
	public void init(IWorkbench workbench)
	{
	}

	public boolean performCancel()
	{
        if(this.sa != null)
        {
            this.sa.cancel();
        }
        return super.performCancel();
	}

	public boolean performOk()
	{
	    try
        {
	        // A missing panel counts as success. A false result from applySettings returns false
	        // so the dialog stays open while the warning points at the bad field.
	        if(this.sa == null || this.sa.applySettings())
	        {
	        	if(logger.isLoggable(Level.FINE))
	        	{
	        		logger.log(Level.FINE, LogMessages.applying_setting_sound_alert_passed);
	        	}
	        }
	        else
	        {
	        	return false;
	        }
        }
        catch(TelephonyServiceException e)
        {
        	// A thrown exception is only logged; control then reaches super.performOk, so the page
        	// still closes.
        	if(logger.isLoggable(Level.SEVERE))
        	{
        		logger.log(Level.SEVERE, LogMessages.failed_apply_setting, e);
        	}
        }
		return super.performOk();
	}
}
