/*
 * Builds the sound-alert settings panel inside a given parent composite and keeps every editable
 * sound file path in one hashtable keyed by sound id. The constructor loads all five paths from
 * Preferences into that table before building any rows. It then adds a telephony group when
 * telephony is allowed and a PC-call group when voice chat is allowed. Text fields, Browse dialogs
 * and play buttons all write to or read from the table. applySettings copies the table and
 * checkbox states to Preferences and the voice chat device controller, and setDefaultPrefs refills
 * the table and fields without saving.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.MediaPlayer;
import com.ibm.collaboration.realtime.telephony.device.VoiceChatDeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class SoundAlerts
{
    private static final Logger logger = Logger.getLogger(SoundAlerts.class.getPackage().getName());
    /**
     * Page id that displayInvalidSoundWarning passes to the preferences dialog so the dialog
     * switches back to this page after a rejected sound file.
     */
    private static final String SOUND_ALERTS_PREFS_PAGE_ID = "com.ibm.collaboration.realtime.telephony.ui.preferences.SoundAlertsPreferencePage";

    private final CallManager vcManager;
    /**
     * Stays null unless voice chat is allowed and a call manager was given; applySettings checks
     * it for null before each use.
     */
    private VoiceChatDeviceController voiceChatDeviceController; 
    /**
     * Pending sound paths keyed by "soundAlert", "soundCalleeRing", "soundHangUp", "soundPause"
     * and "soundResume". The table, not Preferences, holds the user's unsaved edits. applySettings
     * saves from it and playSound plays from it.
     */
    private final Hashtable sounds = new Hashtable();
    private final Composite comp;

    private Button btnEnableAllSounds;
    /**
     * Only created when voice chat is allowed; applySettings and setDefaultPrefs touch it only
     * inside their voiceAvailable branches.
     */
    private Button btnMuteOtherSounds;
    
    /**
     * Final, so both constructor branches assign it. It is null when telephony is not allowed, and
     * applySettings and setDefaultPrefs use that null to skip the phone alert field.
     */
    private final Text incomingCall_phone_txt;
    /**
     * This field and the next three exist only when voice chat is allowed.
     */
    private Text incomingCall_pc_txt;
    private Text connectionEnded_txt;
    private Text pauseAudio_txt;
    private Text resumeAudio_txt;

    /**
     * Created by the first createSoundFileSetting call, shared by every play button and freed in
     * dispose.
     */
    private Image imgPlaySound;
    
    private boolean voiceAvailable = false;

    public SoundAlerts(Composite parent, CallManager vcManager) throws TelephonyServiceException
    {
        voiceAvailable = CommunityAdapter.isAllowVoiceChat();
        this.vcManager = vcManager;
        
        // A null call manager leaves the controller null, so device updates in applySettings are
        // skipped.
        if (voiceAvailable && vcManager != null)
        {
            voiceChatDeviceController = vcManager.getVoiceChatDeviceController();
        }
        
        parent.setLayout(new FillLayout());

        comp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        comp.setLayout(gl);
        GridData gd = new GridData();

        // Enable all alert sounds
        this.btnEnableAllSounds = new Button(comp, SWT.CHECK);
        this.btnEnableAllSounds.setText(Messages.enable_all_sounds);
        this.btnEnableAllSounds.setLayoutData(gd);
        this.btnEnableAllSounds.setSelection(Preferences.isEnableSoundAlerts());

        // The second argument is passed along with each preference key; pause and resume both pass
        // "hold".
        String soundCalleeRing = Preferences.getSoundPath("soundCalleeRing", "calleering");
        String soundHangUp = Preferences.getSoundPath("soundHangUp", "hangup");
        String soundPause = Preferences.getSoundPath("soundPause", "hold");
        String soundResume = Preferences.getSoundPath("soundResume", "hold");
        String soundAlert = Preferences.getSoundPath("soundAlert", "alert3");

        // All five entries are loaded before any row is built, even for groups that are hidden.
        // createSoundFileSetting reads its initial text from this table, and applySettings and
        // setDefaultPrefs look these keys up.
        this.sounds.put("soundCalleeRing", soundCalleeRing);
        this.sounds.put("soundHangUp", soundHangUp);
        this.sounds.put("soundPause", soundPause);
        this.sounds.put("soundResume", soundResume);
        this.sounds.put("soundAlert", soundAlert);

    	if(CommunityAdapter.isAllowTelephony())
    	{
	        final Group telephonyGroup = new Group(comp, SWT.NONE);
	        telephonyGroup.setText(Messages.telephony_calls);
	        gl = new GridLayout();
	        // Four columns match the four controls createSoundFileSetting lays out per row: label,
	        // path text, Browse button and play button.
	        gl.numColumns = 4;
	        telephonyGroup.setLayout(gl);
	        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL);
	        telephonyGroup.setLayoutData(gd);
	        
	        // sound for alerting to an incoming call phone
	        final Label incomingCall_phone = new Label(telephonyGroup, SWT.WRAP);
	        incomingCall_phone.setText(Messages.incoming_call_alert);
	        this.incomingCall_phone_txt = new Text(telephonyGroup, SWT.BORDER);
	        createSoundFileSetting(telephonyGroup, incomingCall_phone, this.incomingCall_phone_txt, "soundAlert");
    	}
    	else
    	{
    		// The final field must be assigned on this path too; null marks the phone row as
    		// absent.
    		this.incomingCall_phone_txt = null;
    	}
    	
    	if(voiceAvailable)
    	{
	        final Group pc2pcGroup = new Group(comp, SWT.NONE);
	        pc2pcGroup.setText(Messages.pc_calls);
	        gl = new GridLayout();
	        gl.numColumns = 4;
	        pc2pcGroup.setLayout(gl);
	        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL);
	        pc2pcGroup.setLayoutData(gd);
	
	        // sound for alerting to an incoming call pc
	        final Label incomingCall_pc = new Label(pc2pcGroup, SWT.WRAP);
	        incomingCall_pc.setText(Messages.incoming_call_tone);
	        this.incomingCall_pc_txt = new Text(pc2pcGroup, SWT.BORDER);
	        createSoundFileSetting(pc2pcGroup, incomingCall_pc, this.incomingCall_pc_txt, "soundCalleeRing");
	
	        // sound for end of call
	        final Label connectionEnded = new Label(pc2pcGroup, SWT.WRAP);
	        connectionEnded.setText(Messages.connection_ended_tone);
	        this.connectionEnded_txt = new Text(pc2pcGroup, SWT.BORDER);
	        createSoundFileSetting(pc2pcGroup, connectionEnded, this.connectionEnded_txt, "soundHangUp");
	
	        // sound for pause during call
	        final Label pauseAudio = new Label(pc2pcGroup, SWT.WRAP);
	        pauseAudio.setText(Messages.pause_tone);
	        this.pauseAudio_txt = new Text(pc2pcGroup, SWT.BORDER);
	        createSoundFileSetting(pc2pcGroup, pauseAudio, this.pauseAudio_txt, "soundPause");
	
	        // sound for resuming audio after being paused
	        final Label resumeAudio = new Label(pc2pcGroup, SWT.WRAP);
	        resumeAudio.setText(Messages.resume_tone);
	        this.resumeAudio_txt = new Text(pc2pcGroup, SWT.BORDER);
	        createSoundFileSetting(pc2pcGroup, resumeAudio, this.resumeAudio_txt, "soundResume");
	        
	        this.btnMuteOtherSounds = new Button(pc2pcGroup, SWT.CHECK);
	        this.btnMuteOtherSounds.setText(Messages.mute_alerts);
	        this.btnMuteOtherSounds.setSelection(Preferences.isMuteAlerts());
	        gd = new GridData();
	        
	        gd.horizontalAlignment = SWT.FILL;
	        gd.grabExcessHorizontalSpace = true;
	        // Spanning all four columns puts the mute checkbox on its own row below the sound
	        // rows.
	        gd.horizontalSpan = 4;
	        
	        this.btnMuteOtherSounds.setLayoutData(gd);
    	}
    }
    
    /**
     * Creates a row of controls that allow the user to select which wav file
     * they wish to configure for a particular sound event.
     * @param parent The parent for the controls.
     * @param statusLabel A status label that tells the user what the sound is used for.
     * @param file A field specifying the location of the sound file.
     * @param soundKey A key used to set sound wav file configuration prefs
     * that relate to this sound event.
     */
    private void createSoundFileSetting(final Composite parent, Label statusLabel, final Text file, final String soundKey)
    {
    	// Final copy captured by the listeners below; it is the table key this row edits.
    	final String soundId = soundKey;
    	
    	// one image is shared by all play buttons
    	if (imgPlaySound == null)
    	{
    		// The speaker image is loaded from the plugin's images folder only once and reused for
    		// every row.
    		imgPlaySound = new Image(parent.getDisplay(),new ImageData(OSUtils.getFilePath(TelephonyUIPlugin.getDefault(), "images"+File.separator+"speaker.png")));
    	}
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 150;
        statusLabel.setLayoutData(gd);

        // The row starts with the path the constructor stored in the table for this key.
        file.setText((String) this.sounds.get(soundId));
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 250;
        file.setLayoutData(gd);
        file.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent arg0)
            {
                // Each keystroke copies the text into the table, so a typed path is what
                // applySettings later saves and playSound plays.
                SoundAlerts.this.sounds.put(soundId, file.getText());
            }
        });

        Button btnBrowse = new Button(parent, SWT.PUSH);
        btnBrowse.setText(Messages.browse);
        btnBrowse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                FileDialog fd = new FileDialog(comp.getShell(), SWT.OPEN);
                fd.setFilterExtensions(new String[] { "*.wav" });
                // open returns null when the dialog is cancelled, which leaves both the table and
                // the field unchanged.
                String filename = fd.open();
                if (filename != null)
                {
                    SoundAlerts.this.sounds.put(soundId, filename);
                    // setText also fires the modify listener above, which stores the same value
                    // again.
                    file.setText(filename);
                }
            }
        });

        Button btnPlaySound = new Button(parent, SWT.PUSH);
        btnPlaySound.setImage(imgPlaySound);
        btnPlaySound.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
            	// Plays whatever path the table holds now, so unsaved edits can be previewed.
            	playSound(soundId);
            }
        });
        // The play button shows only an image, so the accessible name and tooltip supply its text.
        btnPlaySound.getAccessible().addAccessibleListener( new AccessibleAdapter(){
	    	   public void getName(AccessibleEvent e) {
	    		   e.result = com.ibm.collaboration.realtime.alertmanager.strings.Messages.create_alert_dialog_label10;
	    	   }
	    	 });
	    	 btnPlaySound.setToolTipText(com.ibm.collaboration.realtime.alertmanager.strings.Messages.create_alert_dialog_label10);
    }

    /**
     * Nothing reaches Preferences before applySettings, so there is nothing to undo here.
     */
    public void cancel()
    {
    }
    
    /**
     * Saves in a fixed order and returns false on the first rejected sound. The enable and mute
     * flags are stored first, so they stay saved even when a later check returns false.
     */
    public boolean applySettings() throws TelephonyServiceException
    {
        if(logger.isLoggable(Level.FINE))
        {
            logger.log(Level.FINE, LogMessages.applying_sound_setting);
        }
        
        boolean alertsEnabled = this.btnEnableAllSounds.getSelection();
        Preferences.setEnableSoundAlerts(alertsEnabled);
        
        if (voiceAvailable)
        {
	        if (this.voiceChatDeviceController != null)
	            this.voiceChatDeviceController.setAlertSoundsEnabled(alertsEnabled);
	        // Safe to read because this branch runs only when the mute checkbox was created.
	        Preferences.setMuteAlerts(this.btnMuteOtherSounds.getSelection());
	        if(alertsEnabled && this.voiceChatDeviceController != null)
	        {
		        try
				{
		        	// The device controller is given the ring path. If it throws, a warning points
		        	// at the PC ring field and false is returned before any sound path is written
		        	// to Preferences.
		        	this.voiceChatDeviceController.setIncomingRingSound((String) this.sounds.get("soundCalleeRing"));
		        }
				catch(TelephonyServiceException e)
				{
					displayInvalidSoundWarning(this.incomingCall_pc_txt);
					return false;
				}
	        }
	        else if (this.voiceChatDeviceController != null)
	        {
	            // When alerts are off, the device ring sound is cleared with null.
	            this.voiceChatDeviceController.setIncomingRingSound(null);
	        }
	        // All three per-event enable flags follow the single master checkbox.
	        Preferences.setIncomingCallSoundEnabled(alertsEnabled);
	        Preferences.setHangUpSoundEnabled(alertsEnabled);
            Preferences.setPauseResumeSoundEnabled(alertsEnabled);
            
	        Preferences.setSoundCalleeRing((String) this.sounds.get("soundCalleeRing"));
	        Preferences.setSoundHangUp((String) this.sounds.get("soundHangUp"));
	        Preferences.setSoundPause((String) this.sounds.get("soundPause"));
	        Preferences.setSoundResume((String) this.sounds.get("soundResume"));
        }
        
        String soundAlert = ((String) this.sounds.get("soundAlert"));
        // The phone alert path is validated only when its field exists. With telephony hidden, the
        // path loaded at construction is saved without a check.
        if(this.incomingCall_phone_txt != null && !Preferences.isFileValid(soundAlert))
        {
        	displayInvalidSoundWarning(this.incomingCall_phone_txt);
        	return false;
        }
        Preferences.setSoundAlert(soundAlert);
        
        return true;
    }
    
    public Composite getComposite()
    {
        return comp;
    }
    
    /*
     * Plays the required sound corresponding to the soundFile ID.
     */
    protected void playSound(final String soundFile)
    {
        Job j = new Job("Play sound")
        {
            protected IStatus run(IProgressMonitor monitor)
            {
                try
                {
                    if(logger.isLoggable(Level.FINE))
                    {
                        logger.log(Level.FINE, NLS.bind(LogMessages.trying_play_audio_with_filename, SoundAlerts.this.sounds.get(soundFile)));
                    }
                    MediaPlayer afp = vcManager.getAudioPlayer();
                    afp.play((String) SoundAlerts.this.sounds.get(soundFile));
                }
                catch (Exception e)
                {
                	TelephonyUIPlugin.getDefault().showError(Messages.prob_playing_file_title, Messages.prob_playing_file + "\n" + e.getMessage(), null, e);
                }
                return Status.OK_STATUS;
            }
        };
        j.schedule();
    }

    public String getLabel()
    {
        return Messages.sound_alerts;
    }

    /**
     * Only the shared image is freed here; the widgets belong to the parent composite.
     */
    public void dispose()
    {
        if(this.imgPlaySound != null && !this.imgPlaySound.isDisposed())
        {
            this.imgPlaySound.dispose();
        }
    }

    public void handleData(Object data)
    {
    }
    
    /**
     * Resets the checkboxes, the table and the fields to default paths. Nothing is written to
     * Preferences until applySettings runs.
     */
    public void setDefaultPrefs()
    {
        this.btnEnableAllSounds.setSelection(true);
                
        // Each default path is requested with an empty key and the same second argument the
        // constructor uses.
        String soundAlert = Preferences.getSoundPath("", "alert3");
        this.sounds.put("soundAlert", soundAlert);
        if(this.incomingCall_phone_txt != null)
        	this.incomingCall_phone_txt.setText(soundAlert);
        
        if (voiceAvailable)
        {        
	        this.btnMuteOtherSounds.setSelection(true);
	        
	        String soundCalleeRing = Preferences.getSoundPath("", "calleering");
	        String soundHangUp = Preferences.getSoundPath("", "hangup");
	        String soundPause = Preferences.getSoundPath("", "hold");
	        String soundResume = Preferences.getSoundPath("", "hold");
	
	        this.sounds.put("soundCalleeRing", soundCalleeRing);
	        this.sounds.put("soundHangUp", soundHangUp);
	        this.sounds.put("soundPause", soundPause);
	        this.sounds.put("soundResume", soundResume);
	        
	        // These fields exist because this branch runs only when voice chat is allowed.
	        this.incomingCall_pc_txt.setText(soundCalleeRing);
	        this.connectionEnded_txt.setText(soundHangUp);
	        this.pauseAudio_txt.setText(soundPause);
	        this.resumeAudio_txt.setText(soundResume);
	    }
    }
    
    private void displayInvalidSoundWarning(final Text control)
    {
    	// Deferred with asyncExec, so the warning runs after the current OK handling returns. It
    	// then switches a FilteredPreferenceDialog to this page and focuses the rejected field.
    	Display.getDefault().asyncExec(new Runnable(){
            public void run()
            {
        		MessageDialog.openWarning(null, Messages.invalid_sound_file_title, Messages.invalid_sound_file_message);
        		
        		PreferenceDialog container = WorkbenchAdapter.getPreferencesDialog();
        		if(container instanceof FilteredPreferenceDialog)
        		{
        			((FilteredPreferenceDialog) container).setCurrentPageId(SOUND_ALERTS_PREFS_PAGE_ID);
        		}
        		control.setFocus();
            }});
    }
}
