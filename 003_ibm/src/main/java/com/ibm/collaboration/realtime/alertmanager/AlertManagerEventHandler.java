/*
 * Turns incoming message events into alert windows, alert sounds and an alert settings window, and
 * writes the default alert preferences. guiHandleMessageEvent dispatches on the event code: alert
 * requests go to handleAlertUser, configure requests open an ICTAlertManager for one settings key,
 * and mute or unmute events flip the bPlayAlertSound flag that gates every sound handleAlertUser
 * plays. handleAlertUser first looks for scoped settings from AlertManagerPlugin, picked by the
 * AlertInfo key, a single key or a key array. If none come back, it shows an ICTAlertWindow built
 * from a fresh global ICTAlertSettingsData, adjusted by the event's AlertInfo. setDefaultPrefs
 * stands apart and seeds bubble and per-event keys in an Eclipse Preferences store.
 */
package com.ibm.collaboration.realtime.alertmanager;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.util.AudioManager;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.alerts.AlertSettingsData;
import com.ibm.rcp.realtime.alerts.AlertWindow;
import com.ibm.rcp.realtime.alerts.ui.AlertWindowFactory;

import java.io.File;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.graphics.RGB;

public class AlertManagerEventHandler extends MessageEventGuiAdapter 
{
	static final Logger logger = Logger.getLogger(AlertManagerEventHandler.class.getPackage().getName());
	protected void registerEvents()
	{	
	}
	
	/**
	 * Starts true. "/alerts/muted" clears it and "/alerts/unmuted" sets it. While it is false,
	 * handleAlertUser still shows windows but plays no sound on either of its paths.
	 */
	protected boolean bPlayAlertSound = true;
	public boolean isBPlayAlertSound() 
	{
		return bPlayAlertSound;
	}
	public void setBPlayAlertSound(boolean playAlertSound) 
	{
		bPlayAlertSound = playAlertSound;
	}




	/**
	 * Uses two independent chains. The first picks alert, close, configure or mute; the second is
	 * checked for every event, even after the first chain matched. Mute and unmute are compared by
	 * code string, close by matches(), and the rest by code constant. An event that matches none
	 * of them is ignored.
	 */
	public void guiHandleMessageEvent(MessageEvent event) 
	{ 
		if(event.getMessageEventCode().equals(MessageEventConstants.AlertUser))
		{
			handleAlertUser(event);
		}
		else if(event.matches(MessageEventConstants.AlertUserClose))
		{
			handleCloseAlert(event);
		}
		else if(event.getMessageEventCode().equals(MessageEventConstants.ConfigureAlerts))
		{
			handleConfigureAlerts(event);
		}
		else if(event.getMessageEventCodeString().equals("/alerts/muted"))
		{
			setBPlayAlertSound(false);
		}
		
		if(event.getMessageEventCodeString().equals("/alerts/unmuted"))
		{
			setBPlayAlertSound(true);
		}
		else if (event.getMessageEventCode().equals(MessageEventConstants.GipsAudioPlayerAvailable))
		{
			handleGipsAudioAvailable(event);
		}
		
	}
	
	/**
	 * Opens the settings window for the key in "alert_settings_key". A missing key edits the
	 * global settings through getAlertSettingsData, and a missing "scopetext" falls back to a
	 * localized message.
	 */
	private void handleConfigureAlerts(MessageEvent event)
	{  
		String pluginKey = (String)event.getProperty("alert_settings_key");
		
		String scopeText = (String)event.getProperty("scopetext");
		
		if(scopeText == null)
			scopeText = Messages.alertmanager_no_description_for_scope;
		
		MagicCarpet.debugTrace("settings for ["+pluginKey+"]");  
		
		// The window gets a newly built ICTAlertSettingsData for this key, along with this
		// bundle's symbolic name and icon.
		ICTAlertManager win = new ICTAlertManager(ICTAlertManagerPlugIn.getInstance(), getAlertSettingsData(pluginKey, true), 
						AlertManagerPlugin.getDefault().getBundle().getSymbolicName(), AlertManagerPlugin.getDefault().getImageIcon());  
		win.setScopeText(scopeText);
		win.setActive();
	}
	
	/**
	 * This always builds a new ICTAlertSettingsData, holding the settings the alert manager keeps
	 * for the key, so changes made for one alert stay with it. A null key falls back to the same
	 * key handleAlertUser uses for the global settings.
	 */
	private ICTAlertSettingsData getAlertSettingsData(String pluginKey, boolean createNewIfNull)
	{ 
		ICTAlertSettingsData d = null; 
		
		if(pluginKey == null)
			pluginKey = "8D4E2944DDA2A6";//global settings; 
 
		d = new ICTAlertSettingsData(pluginKey);    
		// When nothing is stored under the key, the returned object keeps whatever the
		// ICTAlertSettingsData constructor set up.
		ICTAlertSettingsData kept = (ICTAlertSettingsData) ICTAlertManagerPlugIn.getInstance().pluginSpecificSettings.get(pluginKey);
		if (kept != null)
			d.loadProperties(kept.getProperties());
 
		return d;
	}
	
	/**
	 * Does nothing unless both arguments are present and the info asks to override user settings.
	 * Example: settings with playSound false and info with playSound true keep sound off, yet
	 * duration, close, bring-to-front and flash still take the info's values.
	 */
	private void applyInfoToSettings(AlertSettingsData settings, AlertInfo info)
	{
		if((settings != null) && (info != null) && (info.getOverrideUserSettings())) 
		{
			if(settings.getPlaySound()) //dont override the "no sound" if user chose 
			{
				settings.setPlaySound(info.getPlaySound());
				settings.setAlertSoundFile(info.getAltSoundFile());
			}
			settings.setAlertDuration(info.getDuring());
			settings.setCloseAlerts(info.isCloseAlerts());
			settings.setBringToFront(info.getBringToFront());
			settings.setFlashWindow(info.getFlashWindow());
		}
	}
	
	/**
	 * A single key wins. The key array is read only when the single key is absent. If both are
	 * absent, getAlertSettings is called with a null key and its result decides whether the scoped
	 * path runs.
	 */
	private AlertSettingsData getSettingsData(MessageEvent event)
	{
		String key = (String)event.getProperty("alert_settings_key");
		if(key == null)
		{
			String[] keys = (String[])event.getProperty("alert_settings_array_key");
			if (keys != null) 
			{
				return AlertManagerPlugin.getDefault().getAlertSettings(keys);
			}
		}		
		return AlertManagerPlugin.getDefault().getAlertSettings(key); 
	}
		
	private void handleAlertUser(MessageEvent event)
	{
		// Built on every call, including the scoped path, where only its sound file is used as a
		// fallback.
		ICTAlertSettingsData settings = getAlertSettingsData("8D4E2944DDA2A6", false); // global plug-in alert settings
	
		//check for override on the package
		AlertInfo info = (AlertInfo)event.getProperty("alert_info_key");
			
		AlertSettingsData data=null; // Scoped Settings. This can be null in which case alerts will use general settings.
			
		// An AlertInfo key takes precedence over the keys carried on the event itself.
		if(info!=null && info.getKey()!=null)  
		{
			data = AlertManagerPlugin.getDefault().getAlertSettings(info.getKey());
		}
		else //scoped settings
		{	
			data = getSettingsData(event);
		}
			
		// Overrides are applied before the window is created, so the window and the sound choice
		// below see them. With null data this call does nothing.
		applyInfoToSettings(data, info);
		
		if(data != null)  
		{	
			AlertWindow win = AlertWindowFactory.createAlertWindow(data);
			win.setAlertData(info);
			win.setAlertSettingsData(data); 
			// The alert controller is passed on only when the factory returned an ICTAlertWindow
			// and an AlertInfo exists.
			if(win instanceof ICTAlertWindow && info != null)
				((ICTAlertWindow)win).setAlertController(info.getAlertController());
			win.alert();
			if(isBPlayAlertSound() && info != null){
				// A scoped setting without its own sound file borrows the global one before any
				// sound is chosen.
				if(data.getAlertSoundFile() == null)
					data.setAlertSoundFile(settings.getSoundFile());
				String manualSoundPath=info.getAltSoundFile();
				// The manual path plays only when the info wants sound, does not select the
				// default sound, and names an alternate file. Example: playSound true,
				// selectDefault false, alt "x.wav" plays x.wav; with selectDefault true,
				// playAlertSound(data) plays instead.
				if(info.getPlaySound()&&(!info.getSelectDefaultSound())&&
						(manualSoundPath!=null)){
		           	AlertManagerPlugin.getDefault().playManualSoundPath(manualSoundPath);
			}
			else if(info.getPlaySound()){
					AlertManagerPlugin.getDefault().playAlertSound(data);}
			 }
			
		}
		else 
		{
		  // Global path: a "disabled" window type ends handling before any person lookup, window
		  // or sound.
		  if(settings.getAlertWindowType().equals("disabled"))
		  {
			  MagicCarpet.debugTrace("Alerts disabled for: ["+settings.getPluginKey()+"]");
			  return;
		  }
		
			
		  Person localPerson = null;
		  // Any failure while looking up services or the local person is swallowed and leaves
		  // localPerson null, so the status filter below is skipped and the alert is shown.
		  try {
			CommunityService service = (CommunityService)ServiceHub.getService(CommunityService.SERVICE_TYPE);
			PeopleService pps = (PeopleService)ServiceHub.getService(PeopleService.SERVICE_TYPE);
			Community defaultComm = service.getDefaultCommunity();
			localPerson = pps.getPerson(defaultComm.getUserId(), defaultComm.getId());
		  }catch(Throwable t){}
		  
		  // If the local participant is shown as Do Not Disturb, only type 0 alerts and previews are shown.
		  if (info == null)
			  return;
		  if (localPerson != null && localPerson.getStatus() == 3 && info.getAlertType() != 0 && !info.isPreview()) {
 	  		  return;
 		  }
		  
		  //set preview settings
		  if(info.isPreview())
		  {
			// These edits go to the settings object built at the top of this method. Appearance 1
			// forces the standard window and takes taskbar and bring-to-front flags from the info;
			// 2 selects the less obtrusive window; any other value keeps the stored window type.
			settings.setIsPreview(true);
			if(info.getHighlightColor() != null)
			{
				RGB rgbColor = info.getHighlightColor();
				settings.setAlertHighlightColor(rgbColor);
			}
			if (info.getPreviewBubbleAppearance() == 1)
			{
				settings.setAlertWindowType("standard"); //standard alert window
				
				if(info.getPreviewFlashTaskbar())
					settings.setFlashTaskbar(true);
				else
					settings.setFlashTaskbar(false);
				if (info.getPreviewBringWindowToFront())
					settings.setBringWindowToFront(true);
				else
					settings.setBringWindowToFront(false);
			}
			else if( info.getPreviewBubbleAppearance() == 2)
			{
				settings.setAlertWindowType("lessObtrusive"); //LOS alert preview
			}
			
			//appearance
			if (info.getPreviewSlideEffect())
				settings.setAlertTransitionEffect("slide");
			else
				settings.setAlertTransitionEffect("none");
			//auto-close
			if (info.getPreviewAutoClose())
			{
				settings.setAlertAutoClose(true);
				// The preview close delay is applied only when auto-close is on; otherwise the
				// stored duration is left as is.
				settings.setAlertDuration(info.getPreviewCloseDelay());
			}
			else
			{
				settings.setAlertAutoClose(false);
			} 
			
			// Edge padding, size and corner are taken from the preview info whenever the alert is
			// a preview.
			settings.setAlertEdgePadding(info.getPreviewEdgePadding());
			settings.setAlertHeight(info.getPreviewHeight());
			settings.setAlertWidth(info.getPreviewWidth());
			settings.setAlertCorner(info.getPreviewCorner());
		  }
		  
		  // Built after the preview edits so that the window sees them. A null or empty message
		  // ends handling with no window and no sound.
		  ICTAlertData alertData = new ICTAlertData(info.getTitle(), info.getMessage(), settings);
		  
		  //FIXME handle image
		  if(alertData.getMessage() == null || "".equals(alertData.getMessage())) 
			  return;
		  
		  alertData.setSenderId(info.getSenderId());
		  
		  //FIXME handle chat information
		  alertData.setSubjectBarLabel(info.getSubjectBarLabel());
		  alertData.setSubjectBarText(info.getSubjectBarText());
		  
		  // Type 2 forces a 300 by 200 window that stays open, replacing any preview size. Types 3
		  // and 4 only turn auto-close off. Both write through alertData.settings.
		  if(info.getAlertType() == 2) 
		  {
			  alertData.settings.setAlertAutoClose(false);
			  alertData.settings.setAlertHeight(200); 
			  alertData.settings.setAlertWidth(300);
		  }
		  
		  if(info.getAlertType() == 3 || info.getAlertType() == 4) {
			  alertData.settings.setAlertAutoClose(false);
		  }
		  
		  // Both branches create and show the same ICTAlertWindow, so a window appears whether or
		  // not the bubble setting is on.
		  if(settings.getShowAlertBubble())
		  {
			  ICTAlertWindow aletWindow = new ICTAlertWindow(alertData,info.getAlertController());
			  aletWindow.alert(); 
		  }
		  else
		  {
			  if(settings.getFlashTaskbar()){//TODO FLASH TASKBAR
				  
			  }
			  ICTAlertWindow aletWindow = new ICTAlertWindow(alertData,info.getAlertController());
			  aletWindow.alert(); 
		  } 
		  
		  // Muting stops here, after the window has been shown.
		  if(!isBPlayAlertSound())
			  return; 
	    
		  //play the alert sound
		  new AudioManager();  
		  
		  	String soundFileName =  null;
			// The settings decide the first choice. An empty or missing sound file falls back to
			// "alert.wav", and sound turned off in the settings leaves the name null.
			if(settings.getAlertPlaySound())  
			{
				soundFileName = settings.getSoundFile();
				if(soundFileName == null || soundFileName.compareToIgnoreCase("") == 0)
					soundFileName = "alert.wav"; //FIXME use the program folder filename
			}  
		  
			// For type 0 the info decides. Its alternate file wins; otherwise the settings choice
			// is kept, or "audio/alert.wav" is used if there is none. When the info wants no
			// sound, nothing plays. Example: type 0, playSound true, no alternate and settings
			// sound off gives "audio/alert.wav"; type 1 with settings sound off plays nothing.
			if(info.getAlertType() == 0)
				if(info.getPlaySound())
				{
					//if alt sound is specified use that
					if(info.getAltSoundFile() != null)
						soundFileName = info.getAltSoundFile();
					else
						if(soundFileName == null || soundFileName.compareToIgnoreCase("") == 0)
							soundFileName = "audio/alert.wav";
				}
				else
					soundFileName = null;
		  
			if(soundFileName == null)
				return;//check if sound
			
		  AlertManagerPlugin.getDefault().playAlertSound(soundFileName);
		  
		  
		}
		
	} 
	
	
	private void handleCloseAlert(MessageEvent me)
	{
		String id = (String)me.getProperty("alertID");
	}
	
	
	/**
	 * A null store is ignored. Only the corner is written with setDefault. Every other key uses
	 * setValue, so calling this replaces the current values of those keys.
	 */
	public void setDefaultPrefs(Preferences ps)	
	{
		if(ps != null)
		{
			ps.setDefault("pref_alertbubble_window_corner", "SE");
			ps.setValue("pref_alertbubble_window_height", 175);
			ps.setValue("pref_alertbubble_window_width", 250);
			ps.setValue("pref_alertbubble_window_edge_padding", 10);
			ps.setValue("pref_alertbubble_show", "less");
			ps.setValue("pref_alertbubble_close_alerts", true);
			ps.setValue("pref_alertbubble_close_alerts_delay", "10");
			ps.setValue("pref_alertbubble_show_highlight", false);
			ps.setValue("pref_alertbubble_no_window_animation", false);
			ps.setValue("pref_alertbubble_animate_slide_effect", true);
			ps.setValue("pref_alertbubble_allow_snooze", true);
			ps.setValue("pref_alertbubble_snooze_duration", "10");
			ps.setValue("pref_alertbubble_flash_taskbar", false);

			ps.setValue("pref_alertbubble_bring_window_to_front", true);

  
		    String sDefaultSound = null;
			
			// Prefers audio/alert.wav under the install path when that file exists and can be
			// read. Otherwise the path comes from OSUtils.getFilePath for this plug-in.
			String filePath = "audio"+File.separator+"alert.wav";
			String realPath = null;
			
			realPath = OSUtils.getInstallPath() + File.separator + filePath;
				
			if (realPath!=null) 
			{
				File soundFile = new File(realPath);
				if (!soundFile.exists() || !soundFile.canRead()) 
					realPath = null;
			}
			
			// If file does not exist, then get the path from the jar
			if(realPath==null)
			{
				realPath = OSUtils.getFilePath(AlertManagerPlugin.getDefault(), filePath);
			}
			
			sDefaultSound = realPath;
			
			// Events 0 to 7 play the resolved default sound. Event 8 plays nothing: its file is
			// empty and all three of its options are off.
			ps.setValue("pref_event_0_playsound", true);
			ps.setValue("pref_event_1_playsound", true);
			ps.setValue("pref_event_2_playsound", true);
			ps.setValue("pref_event_3_playsound", true);
			ps.setValue("pref_event_4_playsound", true);
			ps.setValue("pref_event_5_playsound", true);
			ps.setValue("pref_event_6_playsound", true);
			ps.setValue("pref_event_7_playsound", true);
			ps.setValue("pref_event_8_playsound", false);
			
			ps.setValue("pref_event_0_soundfile", sDefaultSound);
			ps.setValue("pref_event_1_soundfile", sDefaultSound);
			ps.setValue("pref_event_2_soundfile", sDefaultSound);
			ps.setValue("pref_event_3_soundfile", sDefaultSound);
			ps.setValue("pref_event_4_soundfile", sDefaultSound);
			ps.setValue("pref_event_5_soundfile", sDefaultSound);
			ps.setValue("pref_event_6_soundfile", sDefaultSound);
			ps.setValue("pref_event_7_soundfile", sDefaultSound);
			ps.setValue("pref_event_8_soundfile", "");
			
			// For events 0 to 7, options 1 and 2 are on and option 3 is off.
			ps.setValue("pref_event_0_option_1", true);
			ps.setValue("pref_event_0_option_2", true);
			ps.setValue("pref_event_0_option_3", false);
			ps.setValue("pref_event_1_option_1", true);
			ps.setValue("pref_event_1_option_2", true);
			ps.setValue("pref_event_1_option_3", false);
			ps.setValue("pref_event_2_option_1", true);
			ps.setValue("pref_event_2_option_2", true);
			ps.setValue("pref_event_2_option_3", false);
			ps.setValue("pref_event_3_option_1", true);
			ps.setValue("pref_event_3_option_2", true);
			ps.setValue("pref_event_3_option_3", false);
			ps.setValue("pref_event_4_option_1", true);
			ps.setValue("pref_event_4_option_2", true);
			ps.setValue("pref_event_4_option_3", false);
			ps.setValue("pref_event_5_option_1", true);
			ps.setValue("pref_event_5_option_2", true);
			ps.setValue("pref_event_5_option_3", false);
			ps.setValue("pref_event_6_option_1", true);
			ps.setValue("pref_event_6_option_2", true);
			ps.setValue("pref_event_6_option_3", false);
			ps.setValue("pref_event_7_option_1", true);
			ps.setValue("pref_event_7_option_2", true);
			ps.setValue("pref_event_7_option_3", false);
			ps.setValue("pref_event_8_option_1", false);
			ps.setValue("pref_event_8_option_2", false);
			ps.setValue("pref_event_8_option_3", false);
			
			// Stored as the string "true", not as a boolean.
			ps.setValue("pref_alertbubble_saved_settings_available", "true");
		}
	}
	/**
	 * A missing property leaves the audio state unchanged. Boolean.parseBoolean turns any value
	 * other than "true" (in any case) into false.
	 */
	private void handleGipsAudioAvailable(MessageEvent me)
	{
		String value = (String) me.getProperty("gipsAudioPlayerAvailable");
		if (value != null) {
			boolean gipsAudioPlayerAvailable = Boolean.parseBoolean(value);
			AudioManager.setGIPSAudioPlayerAvailable(gipsAudioPlayerAvailable);
		}
	}
}
