/*
 * Builds and immediately opens a small sound-settings window with sliders that set call audio
 * levels on a device controller or on one participant. The constructor picks the device controller
 * from the call type, then calls createContents. createContents lays out the shell and calls
 * createVolumeControl for speaker volume, but only when no participant is given. It calls
 * createVolumeControl again for the microphone or participant level. Each slider and its quieter
 * and louder buttons write the slider position divided by 100 straight to the device or
 * participant, and updateSpeakerScale copies the device's current speaker level back into the
 * slider.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.DeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.VoipCallHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;

public class AdjustSndDialog extends Dialog {
	private static final Logger logger = Logger.getLogger(AdjustSndDialog.class.getPackage().getName());
	
	/**
	 * Returns the shell built by createContents rather than a shell from the base Dialog, since
	 * this class builds and opens its own window.
	 */
	@Override
	public Shell getShell() {
		return shell;
	}

	static final String IMAGE_TELEPHONE = "images/Click_to_Call_16x16.png";
	static final String IMAGE_MIC = "images/mic.png"; 
	static final String IMAGE_SPEAKERS = "images/Speaker_Volume_Control_18x18.png";
	static final String IMAGE_QUIETER = "images/Quieter_18x18.png";
	static final String IMAGE_LOUDER = "images/Louder_18x18.png";	
	
	/**
	 * Set only when a participant is passed in; when non-null, the microphone row reads and writes
	 * this participant's volume instead of the device microphone.
	 */
	Participant _participant;
	/**
	 * True when a participant was given; then the speaker section is left out and only the
	 * participant level slider is shown.
	 */
	boolean _moderator_controls;
	Shell parent;
	Shell shell;
	/**
	 * Chosen in the constructor from the call type; stays null when no branch applies or the
	 * controller lookup throws, and then the initial levels show as 0.
	 */
	DeviceController _device; 
	/**
	 * Kept so updateSpeakerScale can refresh the speaker slider; stays null in moderator mode
	 * because no speaker slider is built.
	 */
	Scale _speakerScale;
	
	public AdjustSndDialog(Shell parent, Participant participant) {
		// Uses the type of the currently active call, so this form needs an active call to exist.
		this(parent, participant, CallHandler.getCallType(CallHandler.getActiveCall().getId()));
	}

	/**
	 * As above, for a call of the given type (null: no typed call).
	 */
	public AdjustSndDialog(Shell parent, Participant participant, String type) {
		
		super(parent);
		this.parent = parent;
		if (participant != null ) {
			_participant = participant;
			_moderator_controls = true;
		} else {
			_moderator_controls = false;
		}

		// A type of "c2c" uses the phone device controller, and any other non-null type uses the
		// voice chat controller. With no type, the phone controller is used only when
		// CommunityAdapter.isSUTEnabled() is true. Lookup failures are logged at FINE and leave
		// _device null.
		if (type != null) {
			if (type.equals("c2c")) {
				CallManager manager = TelephonyCallHandler.getCallManager();	
				try {
					_device = manager.getPhoneDeviceController();
				} catch (TelephonyServiceException e) {
					if (logger.isLoggable(Level.FINE)) {
		    			logger.log(Level.FINE, e.getMessage());
			    	}
				}
			} else {
				CallManager manager = VoipCallHandler.getCallManager();
				try {
					_device = manager.getVoiceChatDeviceController();	
				} catch (TelephonyServiceException e) {
					if (logger.isLoggable(Level.FINE)) {
		    			logger.log(Level.FINE, e.getMessage());
			    	}
				}
			}
		} else if (CommunityAdapter.isSUTEnabled()) {
				CallManager manager = TelephonyCallHandler.getCallManager();	
				try {
					_device = manager.getPhoneDeviceController();
				} catch (TelephonyServiceException e) {
					if (logger.isLoggable(Level.FINE)) {
		    			logger.log(Level.FINE, e.getMessage());
			    	}
				}
		}
			
		// Building the window here means constructing the dialog also opens it. _device and
		// _participant must be settled before this call, because createVolumeControl reads them
		// for the initial slider values.
		createContents();
	}
	
	protected void createContents() {
		shell = new Shell(this.parent, 2273);
	    	    
	    shell.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.dialog_adjust_sound_settings_title);
	    shell.setImage(getImageFromLocation(IMAGE_TELEPHONE));
	    
	    GridLayout gl = new GridLayout(1, false);
	    shell.setLayout(gl);
	    
	    GridData gds = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
	    gds.horizontalSpan = 1;
	    gds.grabExcessHorizontalSpace = true;
	    shell.setLayoutData(gds);
	    
		// add a complete layout around everything
		Composite ncontrol = new Composite(shell, SWT.NONE);	
		
		gl = new GridLayout(1, false);
		gds = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gds.horizontalSpan = 1;
		gds.grabExcessHorizontalSpace = true;
		ncontrol.setLayout(gl);
		ncontrol.setLayoutData(gds);
		
		// Moderator mode, where a participant was given, shows only the participant level slider,
		// so the speaker section is built only otherwise.
		if (!_moderator_controls) {
			Composite speakercontrol = new Composite(ncontrol, SWT.NONE);	
			
			gl = new GridLayout(1, false);
			shell.setLayout(gl);
			gds = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
			gds.horizontalSpan = 1;
			gds.grabExcessHorizontalSpace = true;
			speakercontrol.setLayout(gl);
			speakercontrol.setLayoutData(gds);
			
			createVolumeControl(true, speakercontrol);
		}
		
		Composite miccontrol = new Composite(ncontrol, SWT.NONE);	
		
		gl = new GridLayout(1, false);
		gds = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gds.horizontalSpan = 1;
		gds.grabExcessHorizontalSpace = true;
		miccontrol.setLayout(gl);
		miccontrol.setLayoutData(gds);
		
		// Always built; with a participant it controls that participant's volume, otherwise the
		// device microphone.
		createVolumeControl(false, miccontrol);
		
		Composite okcontrol = new Composite(ncontrol, SWT.NONE);	
		
		gl = new GridLayout(1, false);
		gds = new GridData(SWT.TOP);
		gds.horizontalSpan = 1;
		gds.grabExcessHorizontalSpace = true;
		okcontrol.setLayout(gl);
		okcontrol.setLayoutData(gds);
		
		GridData gd = new GridData(SWT.TOP);
		gd.horizontalSpan = 1;
		gd.horizontalAlignment = SWT.TOP;

		Button ok_button = new Button(okcontrol, SWT.PUSH | SWT.WRAP);

		ok_button.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.ok);
		ok_button.setLayoutData(gd);
		
		// OK only disposes the shell; slider changes were already applied as they happened, so
		// there is nothing left to commit.
		ok_button.addListener(SWT.Selection, new Listener() {
	         public void handleEvent(Event event) {
	            shell.dispose();
	         }
	      });	    	    	  	
		
	    // pack sizes the shell to its children and open shows it without waiting, so the
	    // constructor returns while the window is still up.
	    shell.pack();
	  shell.open();

	}
	
	/**
	 * speaker_mic true builds the speaker row, false the microphone or participant row. Each row
	 * is an icon and label, then a separator, then a three-column strip of quieter button, slider
	 * and louder button.
	 */
	private void createVolumeControl(final boolean speaker_mic, Composite parent){

		Image louder = getImageFromLocation(IMAGE_LOUDER);
		Image quieter = getImageFromLocation(IMAGE_QUIETER);	
		
		final String displaystring;
		final Image displayimage;
		if (speaker_mic) {
			displaystring = com.ibm.collaboration.realtime.telephony.core.strings.Messages.dialog_adjust_sound_settings_volume;
			displayimage = getImageFromLocation(IMAGE_SPEAKERS);
		} else {
			displaystring = com.ibm.collaboration.realtime.telephony.core.strings.Messages.dialog_adjust_sound_settings_microphone;
			displayimage = getImageFromLocation(IMAGE_MIC);
		}

	
		GridLayout gl = new GridLayout(2, false);

	    Composite labels = new Composite(parent, parent.getStyle());
	    labels.setLayout(gl);
		
		Label image = new Label(labels, SWT.NULL);
		image.setImage(displayimage);
		
		Label string = new Label(labels, SWT.NULL);
		string.setText(displaystring);	
		
	    Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessVerticalSpace = false;
		line.setLayoutData(gd);	
		
		gl = new GridLayout(3, false);
		Composite slidercontrol = new Composite(parent, SWT.NONE);

		slidercontrol.setLayout(gl);
		
		final Button quieter_button = new Button(slidercontrol, SWT.PUSH | SWT.WRAP);
		if (speaker_mic) {
			quieter_button.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.quieter);
		} else { 
			quieter_button.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.quieter_1);
		}
		quieter_button.setImage(quieter);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 1;
		quieter_button.setLayoutData(gd);

		gd = new GridData();
		 
		// The slider runs 0 to 100 as a percentage of the 0.0 to 1.0 levels read from and written
		// to the device and participant.
		final Scale scale = new Scale(slidercontrol, SWT.HORIZONTAL);
		scale.setToolTipText(displaystring);
		scale.setMaximum(100);
		scale.setMinimum(0);
		scale.setIncrement(10);
		scale.setPageIncrement(20);
		
		try {
			if (speaker_mic) {	
				// Levels are scaled by 100 and truncated, so a speaker volume of 0.457 shows as
				// 45; with no device the slider starts at 0.
				double vol = _device != null ? _device.getSpeakerVolume()*100 : 0;
				scale.setSelection((int) vol);
			} else {
				double vol = 0; 
				// A participant's volume takes priority over the device microphone, the same
				// choice the listeners below make when writing.
				if (_participant != null) {
					 vol = _participant.getVolume()*100;
				} else if (_device != null) {
					 vol = _device.getMicrophoneVolume()*100;	
				}
				
				scale.setSelection((int) vol);
			}
		} catch (TelephonyServiceException e1) {
			if(logger.isLoggable(Level.FINE)) {
    			logger.log(Level.FINE, e1.getMessage());
	    	}
		}
	  	 
	  	gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
	  	gd.horizontalSpan = 1;
	  	gd.grabExcessHorizontalSpace = true;
	  	gd.horizontalIndent = 0;
	  	gd.widthHint = 200;
	  	scale.setLayoutData(gd);
	  	// Dragging writes the new position back as a fraction, so position 70 sends 0.7f.
	  	scale.addListener(SWT.Selection, new Listener() {
	  		public void handleEvent(Event event) {
	  			int value = scale.getSelection();
	  			try {
	  				if(speaker_mic) {
	  					_device.setSpeakerVolume((float) value/(float) 100);
	  				} else { 	  					
	  					if(_participant != null) {
	  						_participant.setVolume((float) value/(float) 100);
	  					} else {
	  						_device.setMicrophoneVolume((float) value/(float) 100);	
	  					}
	  				}
				} catch (TelephonyServiceException e) {
					if (logger.isLoggable(Level.WARNING)) {
		    			logger.log(Level.WARNING, e.getMessage(), e);
			    	}
				}
	  		}
	  	});    
	  	
	  	// Only the speaker slider is remembered, for updateSpeakerScale.
	  	if (speaker_mic) {
	  		_speakerScale = scale;
	  	}
	  	
		final Button louder_button = new Button(slidercontrol, SWT.PUSH | SWT.WRAP);
		if (speaker_mic) {
			louder_button.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.louder);
		} else {
			louder_button.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.louder_1);
		}
		louder_button.setImage(louder);		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd.horizontalSpan = 1;
		louder_button.setLayoutData(gd);
		
		// Each button moves the slider by 20, twice its small increment, then sends the resulting
		// position. From 50, quieter leaves 30 and sends 0.3f.
		if(speaker_mic) {
			quieter_button.addSelectionListener(new SelectionListener(){

				public void widgetDefaultSelected(SelectionEvent event) {
					return;		
				}

				public void widgetSelected(SelectionEvent event) {
				  	// The position is read back after setting, so the value sent is whatever the
				  	// slider actually holds.
				  	scale.setSelection(scale.getSelection() - 20);
					int value = scale.getSelection();
	  				try {
	  						_device.setSpeakerVolume((float) value/(float) 100);
						} catch (TelephonyServiceException e) {
						if (logger.isLoggable(Level.WARNING)) {
			    			logger.log(Level.WARNING, e.getMessage(), e);
				    	}
					} 					
				}
			});
			
			louder_button.addSelectionListener(new SelectionListener(){

				public void widgetDefaultSelected(SelectionEvent event) {
					return;		
				}

				public void widgetSelected(SelectionEvent event) {
				  	scale.setSelection(scale.getSelection() + 20);
					int value = scale.getSelection();
	  				try {
	  						_device.setSpeakerVolume((float) value/(float) 100);
						} catch (TelephonyServiceException e) {
						if (logger.isLoggable(Level.WARNING)) {
			    			logger.log(Level.WARNING, e.getMessage(), e);
				    	}
					} 					
				}
			});			
		} else {
			quieter_button.addSelectionListener(new SelectionListener(){

				public void widgetDefaultSelected(SelectionEvent event) {
					return;		
				}

				// Same stepping as the speaker buttons, but writing the participant's volume when
				// there is one, else the device microphone.
				public void widgetSelected(SelectionEvent event) {
				  	scale.setSelection(scale.getSelection() - 20);
					int value = scale.getSelection();
	  				try {
	  					if(_participant != null) {
	  						_participant.setVolume((float) value/(float) 100);
	  					} else {	  					
	  						_device.setMicrophoneVolume((float) value/(float) 100);		
	  					}
					} catch (TelephonyServiceException e) {
						if (logger.isLoggable(Level.WARNING)) {
		    				logger.log(Level.WARNING, e.getMessage(), e);
			    		}
					} 					
				}
			});
			
			louder_button.addSelectionListener(new SelectionListener(){
				public void widgetDefaultSelected(SelectionEvent event) {
					return;		
				}

				public void widgetSelected(SelectionEvent event) {
				  	scale.setSelection(scale.getSelection() + 20);
					int value = scale.getSelection();
	  				try {
	  					if(_participant != null) {
	  						_participant.setVolume((float) value/(float) 100);
	  					} else {
	  						_device.setMicrophoneVolume((float) value/(float) 100);
	  					}
					} catch (TelephonyServiceException e) {
						if (logger.isLoggable(Level.WARNING)) {
		    				logger.log(Level.WARNING, e.getMessage(), e);
			    		}
					} 					
				}
			});			
		}		
	}	
	

	private Image getImageFromLocation(String location) {
		return TelephonyUIPlugin.getDefault().getImage(location);
	}

	/**
	 * Copies the device's current speaker level into the speaker slider, scaled and truncated as
	 * at creation. Does nothing in moderator mode or without a device, and a read failure is
	 * logged at FINE.
	 */
	public void updateSpeakerScale() {
		if (_speakerScale != null && _device != null) {
			try {
				double vol = _device.getSpeakerVolume()*100;
				_speakerScale.setSelection((int) vol);
			} catch (TelephonyServiceException e) {
				if (logger.isLoggable(Level.FINE)) {
	    			logger.log(Level.FINE, e.getMessage());
		    	}
			}
		}
	}
}
