/*
 * Builds the wizard page where the user picks the event that triggers an alert and how it sounds.
 * The page shows the wizard's alert-events table, cut down to the one row being changed in modify
 * mode. It also offers a read-only combo of event names and a play-sound checkbox, plus radio
 * buttons to choose between the default notification and a custom .wav file picked with a browse
 * button and tried with a speaker button. createControl seeds these controls from the wizard's
 * temporary alert when modifying, resolves a sound path through fallbacks, and saves once. After
 * that, every listener event writes the 1-based event number, sound flag, path and default-path
 * flag back through saveDataToModel. getNextPage tells SetAlertDetailsPage whether it is adding or
 * modifying before returning it.
 */
package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.people.alerts.Alert;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.AudioManager;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class SetTheEventPage extends WizardPage implements Listener{

	Combo eventCombo;
	//this is the selection from the combo
	protected int m_event;
	/**
	 * 1 for add, 2 for modify, set only by onEnterPage; it stays 0 if onEnterPage was never
	 * called.
	 */
	int addOrModify;
	/**
	 * Row index passed to setEventModifyForUser; it is set only when onEnterPage receives the
	 * modify code.
	 */
	int nModifyIndex;
	boolean bModify = false;
	String m_User = null;
	
	//custom sound stuff
   	Button playSoundButton; //tick box
   	Button browseSoundFileButton; //browse
   	boolean m_playSound = true;
   	String m_newSoundPath = null;
   	Text soundFileText; //sound filename
   	Button bDemoSoundButton = null;  //speaker icon to play demo sound
   	
   	//sound choice radio buttons
   	Button radio_sound_defaultNotification; //play default notification 
   	Button radio_sound_pickNewSound; //or pick a different one
   	
   	AlertMeWhenWizard wizard;
   	/**
   	 * True while the default-sound radio is chosen; it is saved with the path so that a reopened
   	 * alert can restore the radio state.
   	 */
   	boolean selectDefaultSoundPath = true;
   	
   	// filenames for our audio
   	String filePath = "audio" + File.separator + "alert.wav";
   	/**
   	 * The bundled alert.wav under the install path's audio folder; it is used whenever the default
   	 * sound is chosen or no custom path exists.
   	 */
   	String defaultSoundPath = OSUtils.getInstallPath() + File.separator
			+ filePath;
	
	/**
	 * Initialisation
	 * 
	 * @param pageName
	 */
	public SetTheEventPage(String pageName,String receiverName) { 
		
		super(pageName);

		m_User = receiverName;
				
		setTitle(Messages.create_alert_dialog_title);
		setDescription(Messages.create_alert_dialog_alternate_description3);
	}
	
	/**
	 * Creates the controls for this wizard page.
	 * 
	 * @param frame container of the new control
	 */
	public void createControl(Composite frame) {
		//basic layout stuff
		ScrolledPage  formParent = new ScrolledPage(frame);
		Composite  parent = formParent.getBody();

		GridLayout l = new GridLayout();
		l.marginWidth = 0;
		l.marginHeight = 0;		
		parent.setLayout(l);
				
		final Font _boldFont;
		FontData fd =  parent.getFont().getFontData()[0]; //get font data
		Display display = Display.getCurrent();		
		_boldFont=new Font(display, fd.getName(), fd.getHeight(), SWT.BOLD);
		
		//composite basic info
		Composite theComposite = new Composite(parent, SWT.NONE);	
		GridData gridCompositeData = new GridData(GridData.FILL_HORIZONTAL);
		theComposite.setLayoutData(gridCompositeData);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth=0;
		gridLayout.marginHeight=0;				  
		theComposite.setLayout(gridLayout);
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		//title 1 label
		Label lbl1 = new Label(theComposite, SWT.NONE);
		lbl1.setFont(_boldFont);
		lbl1.setText(NLS.bind(Messages.create_alert_dialog_label1, m_User));
		lbl1.setLayoutData(gridData);
		lbl1.addListener(SWT.Dispose, new Listener() { 
			 public void handleEvent(Event event) {
				 _boldFont.dispose();
			 }
			});
		
		//table of alert events from the wizard
		wizard = (AlertMeWhenWizard)this.getWizard(); 
		Table t = wizard.getAlertsEventTable(theComposite);
		
		//choosing row to use
		if (wizard.getModify()) { // modifying an existing alert - keep only its row in the table
			// Collects every row index except the one being modified and removes them, which
			// leaves a single row that becomes row 0. Example: with 4 rows and modify index 2,
			// newArr is {0,1,3}, and the old row 2 is left and selected.
			int nMydex = wizard.getModifyIndex();
			int nCount = t.getItemCount();
			int newArr[] = new int[nCount-1];
			int newIndex = -1;
			for (int i =0;i<nCount;i++) {
				if (i != nMydex) {
					newIndex++;
					newArr[newIndex] = i;
				}
			}
			t.remove(newArr);
			t.setSelection(0);
		}
		
		//set the table
		GridData gridData1=new GridData(GridData.FILL_HORIZONTAL);
		gridData1.heightHint=80;
		
		gridData1.heightHint=80;
		gridData1.horizontalSpan = 1;		
		t.setLayoutData(gridData1);
		
		//main settings parent block
		Composite theMainSettingsComposite = new Composite(parent, SWT.NULL);
		GridData maingridCompositeData = new GridData(GridData.FILL_HORIZONTAL);
		theMainSettingsComposite.setLayoutData(maingridCompositeData);
		
		// The settings block uses five columns; most children below span all five, while the path
		// field spans two and the browse and speaker buttons take one each.
		GridLayout gridmainLayout = new GridLayout(5,false);
		gridmainLayout.marginWidth=0;
		gridmainLayout.marginHeight=0;					
		theMainSettingsComposite.setLayout(gridmainLayout);

		//add label and combo that sets the event		
		GridData gridDataCombo1 = new GridData(GridData.FILL_HORIZONTAL);
		Label eventLabel = new Label(theMainSettingsComposite, 1);
		eventLabel.setText(Messages.create_alert_dialog_label13);
		eventLabel.setLayoutData(gridDataCombo1);
		eventCombo = new Combo(theMainSettingsComposite, SWT.BORDER | SWT.READ_ONLY ); 	
		GridData gridDataC = new GridData(GridData.FILL_HORIZONTAL);
		gridDataC.horizontalSpan = 5;
		eventCombo.setLayoutData(gridDataC);			
		eventCombo.setItems(Alert.eventNames); //populate the combo

		//set the combo appropriately
		if (wizard.getModify() == false) {
			// A new alert starts on the first event name; READ_ONLY means the combo text is always
			// one of Alert.eventNames.
			eventCombo.setText(Alert.eventNames[0]);
		} else {
			Alert dummyAlert = wizard.getCurrentTempAlert();
			int defEvent = dummyAlert.getEvent();
			// Stored events are 1-based, so event 3 shows eventNames[2]. The m_event assigned here
			// is later replaced by the combo index plus one near the end of this method.
			eventCombo.setText(Alert.eventNames[defEvent-1]);
			m_event = defEvent-1;
		}
		 
	    //  playSound notification tick box
		playSoundButton = new Button(theMainSettingsComposite, SWT.CHECK);
		playSoundButton.setText(Messages.notification_preferences_tab2_label4);
		GridData buttonGridData = new GridData();
		buttonGridData.horizontalSpan = 5; //text span
		if (wizard.getModify() == false) {
			playSoundButton.setSelection(true);	//play it by default
			m_playSound = true;
		} else { //modify
			Alert dummyAlert = wizard.getCurrentTempAlert();
			playSoundButton.setSelection(dummyAlert.getDefaultToneSetting());
			m_playSound = dummyAlert.getDefaultToneSetting();
		}
		playSoundButton.setLayoutData(buttonGridData);
		playSoundButton.setEnabled(true);
		
		
		//group the sound choice radio buttons
		
		Composite theSoundNotificationComposite = new Composite(theMainSettingsComposite, SWT.NULL);
		GridData soundNotificationgridCompositeData = new GridData(GridData.FILL_HORIZONTAL);
		soundNotificationgridCompositeData.horizontalSpan = 5;
		
		theSoundNotificationComposite.setLayoutData(soundNotificationgridCompositeData);
		
		GridLayout gridSoundNotificationmainLayout = new GridLayout(1,false);
		gridSoundNotificationmainLayout.marginWidth=0;
		gridSoundNotificationmainLayout.marginHeight=0;					
		theSoundNotificationComposite.setLayout(gridSoundNotificationmainLayout);				
		
		//first radio button: default sound
	    radio_sound_defaultNotification = new Button(theSoundNotificationComposite, SWT.RADIO);
	    radio_sound_defaultNotification.setText(Messages.create_alert_dialog_radio_button1);
		// The default-sound radio starts selected; modify mode may switch it to the custom radio
		// just below.
		radio_sound_defaultNotification.setSelection(true);

		GridData defaultSelectionSpanData = new GridData(GridData.FILL_HORIZONTAL);
		defaultSelectionSpanData.horizontalIndent=20;
		defaultSelectionSpanData.horizontalSpan = 5;
		radio_sound_defaultNotification.setLayoutData(defaultSelectionSpanData);
		
		//second radio button: pick a sound file
	    radio_sound_pickNewSound = new Button(theSoundNotificationComposite, SWT.RADIO);
	    radio_sound_pickNewSound.setText(Messages.create_alert_dialog_radio_button2);
		radio_sound_pickNewSound.setSelection(false);
		
		GridData newSelectionSpanData = new GridData();
		newSelectionSpanData.horizontalIndent=20;
		newSelectionSpanData.horizontalSpan = 5;
		radio_sound_pickNewSound.setLayoutData(newSelectionSpanData);		
		
		
		//text field for showing file path for sound
		soundFileText = new Text(theMainSettingsComposite, SWT.BORDER);
		GridData gridD = new GridData(GridData.FILL_HORIZONTAL);
		gridD.horizontalIndent=40;
		gridD.horizontalSpan = 2;
		
		//load the sound settings of the alert being modified
		if (wizard.getModify()) {
			Alert dummyAlert = wizard.getCurrentTempAlert();

			//we had selected a path
			if (dummyAlert.getNewSoundPath() != null && dummyAlert.getSelectDefaultSoundPath() == false) {
				if (dummyAlert.getDefaultToneSetting() == true) { // it was set
					radio_sound_pickNewSound.setSelection(true);
					radio_sound_defaultNotification.setSelection(false);
					soundFileText.setText(dummyAlert.getNewSoundPath());
					m_newSoundPath = dummyAlert.getNewSoundPath();
				} else {
					m_newSoundPath = defaultSoundPath;
				}
			} else {// use default sound
				m_newSoundPath = defaultSoundPath;
			}
		}				
		
		soundFileText.setLayoutData(gridD);
		
		browseSoundFileButton = new Button(theMainSettingsComposite, SWT.PUSH);
		browseSoundFileButton.setText(Messages.alertmanager_browse);
		GridData pushButtonGrid = new GridData(GridData.BEGINNING);
		pushButtonGrid.horizontalIndent=40;
		pushButtonGrid.horizontalSpan = 1;
		browseSoundFileButton.setLayoutData(pushButtonGrid);
		
		// Sets each sound control's enabled state from the checkbox and the radio, and picks the
		// path to show: the default file, or the alert's own path when one exists.
		if (playSoundButton.getSelection() == true) {
			if (radio_sound_defaultNotification.getSelection() == true) {
				soundFileText.setEnabled(false);
				browseSoundFileButton.setEnabled(false);
				m_newSoundPath = defaultSoundPath;
			} else { // pick new sound selected
				Alert dummyAlert = wizard.getCurrentTempAlert();
				soundFileText.setEnabled(true);
				browseSoundFileButton.setEnabled(true);
				
				String currentSound = dummyAlert.getNewSoundPath();
				if (currentSound != null) {
					m_newSoundPath = currentSound;
				} else {
					m_newSoundPath = defaultSoundPath;
				}
			}
		} else {
			// With sound off, all sound controls are disabled, but the alert's stored path is
			// still kept so that it reappears when the user turns sound back on.
			radio_sound_pickNewSound.setEnabled(false);
			radio_sound_defaultNotification.setEnabled(false);
			
			soundFileText.setEnabled(false);
			browseSoundFileButton.setEnabled(false);
			Alert dummyAlert = wizard.getCurrentTempAlert();
			String currentSound = dummyAlert.getNewSoundPath();
			if (currentSound != null) {
				m_newSoundPath = currentSound;
			} else {
				m_newSoundPath = defaultSoundPath;
			}
		}
		
		//set listener for button push to pick sound file
		browseSoundFileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				fd.setFilterExtensions(new String[] { "*.wav" }); //$NON-NLS-1$
				// open() returns null when the dialog is cancelled, and then nothing changes. A
				// chosen file is written into the field and saved; the field's Modify listener
				// also passes it through handleEvent.
				String result = fd.open();
				if (result != null) {
					soundFileText.setText(result);
					m_newSoundPath = soundFileText.getText();
					saveDataToModel();
				}
			}
		});
		
		
		if (wizard.getModify() == false) {
			playSoundButton.setSelection(true);	//play it by default
			m_playSound = true;
		} else { //modify
			Alert dummyAlert = wizard.getCurrentTempAlert();
			playSoundButton.setSelection(dummyAlert.getDefaultToneSetting());
			m_playSound = dummyAlert.getDefaultToneSetting();
		}
		
		
		//----------------------------------The play demo button stuff		
		bDemoSoundButton = new Button(theMainSettingsComposite, SWT.NONE);
		// The speaker button shows only an image, so it is given an accessible name that matches
		// its tooltip.
		bDemoSoundButton.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.create_alert_dialog_label10;
			}
		});
		Image tmpImage = ImageCache.getImage(
				AlertManagerPlugin.getDefault(),"images/ST_Volume_Cntrl.png"); //$NON-NLS-1$
		bDemoSoundButton.setImage(tmpImage);
		GridData demoButtonGrid = new GridData(GridData.BEGINNING);
		bDemoSoundButton.setLayoutData(demoButtonGrid);
		demoButtonGrid.horizontalSpan = 1;
		demoButtonGrid.horizontalIndent=40;
		bDemoSoundButton.setEnabled(true);
		bDemoSoundButton.setToolTipText(Messages.create_alert_dialog_label10);
		
		//speaker icon
		bDemoSoundButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AudioManager am = new AudioManager();
				String soundpath = soundFileText.getText();
				// Plays whatever path is currently in the text field. A missing file or an
				// IOException during playback opens the same error dialog, while a null name from
				// AudioManager returns without a message.
				if (soundpath != null) {
					File newFile = new File(soundpath);
					if (newFile.exists()) {
						String audioName = null;
						audioName = am.getFilename(soundpath);
						if (audioName == null) return;
						
						if (audioName.compareTo("<none>") == 0) { //add it only if it is not already in the collection
							am.addAudioClip(soundpath,soundpath); //add the audio clip to the list
						}
						try {
								am.playSound(soundpath);
						} catch (IOException e1) {
							MessageDialog.openError(null, Messages.prob_playing_file_title, Messages.prob_playing_file + " "
									+ Messages.prob_playing_file_error);
						}
					} else {
						MessageDialog.openError(null, Messages.prob_playing_file_title, Messages.prob_playing_file + " "
								+ Messages.prob_playing_file_error);
					}
				}
				
			}
		});
		
		setControl(formParent);
		
		// Listeners are attached before the field is filled further down, so that setText also
		// fires Modify and goes through handleEvent.
		addListeners();		

		/**
		 * Now we must run getter data for initial presentation
		 */
		
		soundFileText.setEnabled(false);
		browseSoundFileButton.setEnabled(false);
		bDemoSoundButton.setEnabled(false);
		
		if (playSoundButton.getSelection() == true) {
			if (radio_sound_defaultNotification.getSelection() == true) {
				soundFileText.setEnabled(false);
				browseSoundFileButton.setEnabled(false);
				bDemoSoundButton.setEnabled(false);
				m_newSoundPath = defaultSoundPath;
				selectDefaultSoundPath = true;
			} else if (radio_sound_pickNewSound.getSelection() == true) { // pick new sound selected
				Alert dummyAlert = wizard.getCurrentTempAlert();
				soundFileText.setEnabled(true);
				browseSoundFileButton.setEnabled(true);				
				bDemoSoundButton.setEnabled(true);
				selectDefaultSoundPath = false;
				
				String currentSound = dummyAlert.getNewSoundPath();
				if (currentSound != null) {
					m_newSoundPath = currentSound;
				} else {
					m_newSoundPath = defaultSoundPath;
				}
			}
		}
		
		// Fallback chain: if the chosen path does not exist, try the install-path alert.wav, then
		// the plugin's file path plus the same relative name; the last candidate is not checked.
		File f = new File(m_newSoundPath);
		if (!f.exists()) { // try this one
			m_newSoundPath = OSUtils.getInstallPath() + File.separator
			+ filePath;
			f = new File(m_newSoundPath);
			if (!f.exists()) {//try this one
				m_newSoundPath = AlertManagerPlugin.getDefault().getPluginFilePath() + filePath;
			}
		}
		
		if (m_newSoundPath != null) {
			// The path is always non-null at this point, so the field always shows the resolved
			// sound file.
			soundFileText.setText(m_newSoundPath); //initialise since the field is blank
		}
		// Converts the combo index to the stored 1-based event, for example index 0 becomes 1,
		// before the first save.
		m_event = eventCombo.getSelectionIndex();
		m_event++;
		saveDataToModel();
		
		// Tab order runs from the title and table block to the settings block.
		parent.setTabList(new Control[]{ theComposite,  theMainSettingsComposite });
	}
	
	/**
	 *  Adding listeners
	 */
	private void addListeners() {		
		eventCombo.addListener(SWT.Selection, this);
		playSoundButton.addListener(SWT.Selection, this);		
		radio_sound_defaultNotification.addListener(SWT.Selection, this);
		radio_sound_pickNewSound.addListener(SWT.Selection, this);
		soundFileText.addListener(SWT.Modify, this);
	}
	
	public void handleEvent(Event theEvent) {
		
		if (theEvent.widget == eventCombo) {
			// The guard skips index -1, which the combo reports when nothing is selected.
			if (eventCombo.getSelectionIndex() >= 0) {
				m_event = eventCombo.getSelectionIndex();
				m_event++;
				saveDataToModel();
			}
		} else if (theEvent.widget == playSoundButton) {
			m_playSound = playSoundButton.getSelection();
			// Turning sound on re-enables both radios and restores the path controls to match the
			// selected radio; turning it off disables everything and resets the path to the
			// default.
			if (playSoundButton.getSelection() == true) {				
				radio_sound_defaultNotification.setEnabled(true);
				radio_sound_pickNewSound.setEnabled(true);
				
				if (radio_sound_defaultNotification.getSelection() == true) {
					soundFileText.setEnabled(false);
					browseSoundFileButton.setEnabled(false);
					bDemoSoundButton.setEnabled(false);
					m_newSoundPath = defaultSoundPath;
				} else { // user set to pick new sound
					
					Alert dummyAlert = wizard.getCurrentTempAlert();
					soundFileText.setEnabled(true);
					browseSoundFileButton.setEnabled(true);
					bDemoSoundButton.setEnabled(true);
					String currentSound = dummyAlert.getNewSoundPath();
					if (currentSound != null) {
						m_newSoundPath = currentSound;
					} else {
						m_newSoundPath = defaultSoundPath;
					}
				}
			} else {
				soundFileText.setEnabled(false);
				browseSoundFileButton.setEnabled(false);
				
				radio_sound_defaultNotification.setEnabled(false);
				radio_sound_pickNewSound.setEnabled(false);
				bDemoSoundButton.setEnabled(false);
				m_newSoundPath = defaultSoundPath;				
			}
			
		} else if (theEvent.widget == radio_sound_defaultNotification) {
			soundFileText.setEnabled(false);
			browseSoundFileButton.setEnabled(false);
			m_newSoundPath = defaultSoundPath;
			bDemoSoundButton.setEnabled(false);
			selectDefaultSoundPath = true;
		} else if (theEvent.widget == radio_sound_pickNewSound) {
			// Choosing a custom sound enables the field, browse and speaker buttons and clears the
			// default flag; the path assigned here is replaced just below.
			soundFileText.setEnabled(true);
			browseSoundFileButton.setEnabled(true);
			bDemoSoundButton.setEnabled(true);
			m_newSoundPath = defaultSoundPath;
			selectDefaultSoundPath = false;
		}
		
		// Whatever the branch above did, the value saved is whatever the text field shows, so the
		// path in the model always matches the visible text.
		m_newSoundPath = soundFileText.getText();		
		saveDataToModel();
		getWizard().getContainer().updateButtons();
		
	}

	/**
	 * Check what is entered - so far we just deal with picking a set path
	 */
	
	@Override
	public boolean canFlipToNextPage() {		
		
		boolean bReturnValue = true;
		// The path is checked only while its field is enabled and visible: it must not be blank
		// and must name an existing file, and the error message is set or cleared to match.
		if (soundFileText.isEnabled()&& soundFileText.isVisible() ==true) {
			String tmpStr = soundFileText.getText().trim();
			if (tmpStr.length() == 0) {
				setErrorMessage(Messages.prob_select_file);
				return false;
			} else {
				if (tmpStr != null) {
					File f = new File(tmpStr);
					bReturnValue = f.exists();
					if (!bReturnValue) {
						setErrorMessage(Messages.prob_playing_file_error);
					} else {
						setErrorMessage(null);
					}
				}
			}
		} else {
			setErrorMessage(null);
		}
		
		//second there is a rule in the wizard context
		if (!super.canFlipToNextPage()) {
			bReturnValue = false;
		}
		return bReturnValue;
	}
	
	
	 /**
	  * Back always returns to the wizard's main page field.
	  */
	 public IWizardPage getPreviousPage() {
		 AlertMeWhenWizard wizard = (AlertMeWhenWizard)getWizard();
		 return wizard.alertMeWhenMainPage;
	 }

	 
	 /**
	  *  going to the next page - given what we want to accomplish eg add, or modify we have to 
	  *  tell the appropriate page was to do
	  */
	 
	 public IWizardPage getNextPage() {
		 // Before the details page is returned, it is told which mode applies so that it can set
		 // its title and push the event table to the wizard; this runs each time JFace asks for
		 // the next page.
		 AlertMeWhenWizard wizard = (AlertMeWhenWizard)getWizard();
		 SetAlertDetailsPage p = wizard.setAlertDetailsPage;
		 
		 // Modify mode passes code 2 and the stored row index; otherwise the add or modify code
		 // from onEnterPage is passed together with the current event number.
		 if (bModify == true) {
			 p.onEnterPage(2,nModifyIndex);
		 } else {
			 p.onEnterPage(addOrModify,m_event);
		 }
		
		 return p;
	 }
	 
	 /**
	  *  When we enter the page inform it if we are in an adding (1) or modifying (2) context
	  */
	 
	 void onEnterPage(int nAddOrModify, int modifyIndex) {
		 // 1 sets add titles; 2 sets modify titles and records the row index for saves; any other
		 // value changes nothing.
		 if (nAddOrModify == 1) {
			 addOrModify = 1;
			 setTitle(Messages.create_alert_dialog_alternate_title1);
			 setDescription(NLS.bind(Messages.create_alert_dialog_alternate_description1, m_User));
		 } else if (nAddOrModify == 2){
			 addOrModify = 2;
			 setTitle(Messages.create_alert_dialog_alternate_title2);
			 setDescription(NLS.bind(Messages.create_alert_dialog_alternate_description2, m_User));
			 
			 bModify = true;
			 nModifyIndex = modifyIndex;
		 }		 
	 }
	 
	 private void saveDataToModel() {
		 AlertMeWhenWizard wizard = (AlertMeWhenWizard)getWizard();
		 // The wizard's own modify flag, not bModify, chooses the save call; the modify variant
		 // also receives nModifyIndex so that the right alert is updated.
		 if (wizard.getModify() == true) {
			 wizard.setEventModifyForUser(m_event,nModifyIndex,m_playSound,m_newSoundPath, selectDefaultSoundPath);
		 } else {
			 wizard.setEventForUser(m_event,m_playSound,m_newSoundPath, selectDefaultSoundPath);

		 }
	 }
}
