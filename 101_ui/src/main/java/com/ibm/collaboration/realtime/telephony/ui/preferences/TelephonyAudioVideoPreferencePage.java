/*
 * Preference page for audio and video devices. The constructor decides once whether voice chat,
 * and then video, are allowed. createContents builds an audio group backed by AudioDeviceSettings
 * and, when video is allowed, a camera group backed by VideoDeviceSettings. When voice chat is not
 * allowed, the page shows no device groups and hides its Defaults and Apply buttons. Defaults,
 * cancel and OK forward only to the settings objects that were built.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class TelephonyAudioVideoPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    private static final Logger logger = Logger.getLogger(TelephonyAudioVideoPreferencePage.class.getPackage().getName());

	/**
	 * This field and the next stay null when their group is not built or construction failed;
	 * every handler checks them for null.
	 */
	AudioDeviceSettings audioDevice = null;

	VideoDeviceSettings videoDevice = null;
	
	/**
	 * Equals the fully qualified name of this class.
	 */
	public final static String PREF_PAGE_ID = TelephonyAudioVideoPreferencePage.class.getName();

	private boolean voiceAvailable = false;

	private boolean videoAvailable = false;
	
	public TelephonyAudioVideoPreferencePage()
	{
		setPreferenceStore(TelephonyUIPlugin.getDefault().getPreferenceStore());
		voiceAvailable = CommunityAdapter.isAllowVoiceChat();
		if(voiceAvailable)
		{
			// Video is checked only when voice chat is allowed; otherwise it stays false.
			videoAvailable = CommunityAdapter.isAllowVideoChat();
		}
	}

    protected Control createContents(Composite parent)
    {
		ScrolledPage scrolledPage = new ScrolledPage(parent);
		Composite scrolledPageComp =  scrolledPage.getBody();
		GridLayout layout = new GridLayout();
		// Zero margins here, unlike the ten-pixel margins on the sound alerts page.
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		scrolledPageComp.setLayout(layout);
		
		Composite control = new Composite(scrolledPageComp, SWT.NONE);
		control.setBackground(parent.getBackground());
		control.setLayout(new GridLayout());
		control.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		CallManager vcManager = VoipCallHandler.getCallManager();
		// Same rule as the sound alerts page: a cause label appears only for an existing but
		// unavailable manager.
		if(vcManager != null && !vcManager.isServiceAvailable())
		{
			Exception e = vcManager.getServiceUnavailableCause();
			if(e != null)
			{
				Label lbl = new Label(control, SWT.WRAP);
				lbl.setText(e.getLocalizedMessage());
				GridData gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.widthHint = 400;
				lbl.setLayoutData(gd);
			}
		}
				
        if (voiceAvailable)
    	{
			final Group audioDeviceSettingsGroup = new Group(control, SWT.NONE);
			audioDeviceSettingsGroup.setText(Messages.sound_devices);
			audioDeviceSettingsGroup.setLayout(new GridLayout());
			audioDeviceSettingsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		    
			audioDevice = new AudioDeviceSettings(audioDeviceSettingsGroup, vcManager);
			
			if (videoAvailable)
				{
        		final Group videoCameraSettingsGroup = new Group(control, SWT.NONE);
				videoCameraSettingsGroup.setText(Messages.video_camera);
				videoCameraSettingsGroup.setLayout(new GridLayout());
				videoCameraSettingsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
				try
				{
					// On failure the exception is logged and videoDevice stays null, so defaults,
					// cancel and OK skip video while the empty camera group stays visible.
					videoDevice = new VideoDeviceSettings(videoCameraSettingsGroup, vcManager);
				} 
				catch(TelephonyServiceException tse)
				{
					if(logger.isLoggable(Level.SEVERE))
					{
						logger.log(Level.SEVERE, LogMessages.failed_create_sound_alert, tse);
					}
				}
			}
    	}	
        else
        {
        	// Without voice chat the page holds no settings, so the Restore Defaults and Apply
        	// buttons are removed.
        	noDefaultAndApplyButton();
        }
        
        control.pack();
        control.redraw();
        
        return scrolledPage;
    }
    
    public void init(IWorkbench workbench)
    {
    }
    
    protected void performDefaults()
    {
    	if(audioDevice != null)
        {
            audioDevice.setDefaultPrefs();
        }
    	if(videoDevice != null)
        {
            videoDevice.setDefaultPrefs();
        }
    }
	
	/**
	 * Only the video settings take part in cancel. An exception there is logged and the dialog
	 * still cancels.
	 */
	public boolean performCancel()
	{
        try
		{
			if (videoDevice != null)
				videoDevice.cancel();
		}
		catch(TelephonyServiceException e)
		{
			if(logger.isLoggable(Level.SEVERE))
			{
	        	logger.log(Level.SEVERE, "exception: " + e);
			}
		}
        return super.performCancel();
	}

	/**
	 * Audio and video are applied in separate try blocks, so a failure in one still lets the other
	 * apply. The page then closes whatever happened.
	 */
	public boolean performOk()
	{
		try
        {
	        if (audioDevice != null)
	        {
	        	audioDevice.applySettings();
	        }
        	// The success message is logged even when there were no audio settings to apply.
        	if(logger.isLoggable(Level.FINE))
        	{
        		logger.log(Level.FINE, LogMessages.applying_setting_sound_devices_passed);
        	}
        }
        catch(TelephonyServiceException e)
        {
        	if(logger.isLoggable(Level.SEVERE))
        	{
        		logger.log(Level.SEVERE, LogMessages.failed_apply_setting, e);
        	}
        }
        try
        {
	        if (videoDevice != null)
	        { 
	        	videoDevice.applySettings();
	        }
	    	// Likewise logged when no video settings exist.
	    	if(logger.isLoggable(Level.FINE))
	    	{
	    		logger.log(Level.FINE, LogMessages.applying_setting_video_devices_passed);
	    	}
        }
        catch(TelephonyServiceException e)
        {
        	if(logger.isLoggable(Level.SEVERE))
        	{
        		logger.log(Level.SEVERE, LogMessages.failed_apply_setting, e);
        	}
        }
		
        return super.performOk();
	}
}
