/*
 * Builds a preference page for automatic status changes: when to switch to an in-meeting status,
 * whether to prompt first or change automatically, which status message to use, and when to go
 * away or come back to active. createContents fetches one AutoStatusPrefs object from the
 * AutoStatusStorageMgr singleton, seeds every widget from it and wires selection listeners that
 * enable or disable the dependent options. performOk copies the widget state back into that same
 * object and saves it, while performDefaults only resets widgets. Both rely on the widget fields
 * and autoStatusPrefs that createContents assigns, so it must run first. Splitter is a
 * self-contained static text helper.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.widgets.CompactLabel;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AutoStatusPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Shown when the stored timeout is 0, and parsed in performOk when the minutes field is left
	 * empty.
	 */
	private static final String defaultMinutes = "20";
	
	public static class Splitter {
		/**
		 * Inserts a line break after each run of maxWidth characters, extended to the end of the
		 * word it lands in, so no word is cut. Tracing "hello world foo" with maxWidth 3 gives
		 * "hello\n world\n foo\n": the leading spaces stay and the result ends with a break.
		 */
		public static String split( String wordString, int maxWidth ){
			Pattern p = Pattern.compile(".{"+maxWidth+"}\\S*");
			Matcher m = p.matcher(wordString);
			String res = "";
			int last = 0;
			while(m.find()){
				// Copies any text the regex skipped between matches unchanged; a line terminator,
				// which '.' does not match, is one such case.
				if(m.start() > last) res += wordString.substring(last, m.start());
				res += wordString.substring(m.start(), m.end())+"\n";
				last = m.end();
			}
			// Appends a tail shorter than maxWidth without a trailing break.
			if(last<wordString.length()) res += wordString.substring(last, wordString.length());
			return res;
		}
	}

	private Button changeInMtgManuallyButton, whileParticipatingButton, promptMeetingButton,
					autoChangeMeetingButton, onlyWhenSharingButton, promptSharingButton, 
					autoChangeSharingButton, setAwayWhenLockedButton,
					setActiveOnKeyboardButton, autoAwayTimeoutButton;
	
	private Combo meetingMessageCombo, screenSharingMessageCombo;
	
	private Text minutesInputText;
	
	/**
	 * Used as the FormAttachment numerator, so it is a percentage of the parent width rather than
	 * pixels. Left offsets of 3% + 5px and 6% + 5px indent sub-options and message labels under
	 * their radio buttons.
	 */
	private static int BUTTON_WIDTH = 3;
	
	/**
	 * Assigned in createContents and written back and saved in performOk; the same instance is
	 * shared by both.
	 */
	private AutoStatusPrefs autoStatusPrefs;

	@Override
	protected Control createContents(Composite parent) {
		ScrolledPage scp = new ScrolledPage(parent);
		Composite prefContainer = scp.getBody();
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		prefContainer.setLayout(layout);

		Composite container = new Composite(prefContainer, SWT.None);
		container.setBackground(parent.getBackground());
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 15;
		container.setLayout(new FormLayout());

		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The widgets below take their initial state from these stored values.
		autoStatusPrefs = AutoStatusStorageMgr.getInstance().getAutoStatusPrefs();
		
		CompactLabel headerLabel = new CompactLabel(container, SWT.NONE);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		formData.right = new FormAttachment(100, -15);
		formData.left = new FormAttachment(0, 5);
		headerLabel.setLayoutData(formData);
		headerLabel.setText(Messages.autoStatusPreferencePageHeader);
		//Meeting preferences
		
		Group meetingAutoStatusGroup = new Group(container, SWT.NONE);
		formData = new FormData();
		formData.top = new FormAttachment(headerLabel, 10, SWT.BOTTOM);
		formData.right = new FormAttachment(100, -15);
		formData.left = new FormAttachment(0, 5);
		meetingAutoStatusGroup.setLayoutData(formData);
		meetingAutoStatusGroup.setText(Messages.changeStatusToInMtg);

		meetingAutoStatusGroup.setLayout(new FormLayout());

		FormData data = new FormData();
		changeInMtgManuallyButton = new Button(meetingAutoStatusGroup, SWT.RADIO);
		changeInMtgManuallyButton.setText(Messages.changeInMtgStatusManually);
		data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.top = new FormAttachment(0, 5);
		changeInMtgManuallyButton.setLayoutData(data);
		// The stored "when" value is 0 for manual, 1 for while in meetings and 2 for only while
		// sharing the screen. performOk writes the same codes back.
		changeInMtgManuallyButton.setSelection(autoStatusPrefs.getWhen()==0);
		changeInMtgManuallyButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Choosing manual disables every sub-option of both automatic modes.
				resetButtons();
			}
		});
			
		
		whileParticipatingButton = new Button(meetingAutoStatusGroup, SWT.RADIO);
		whileParticipatingButton.setText(Messages.whileParticipatinInMtgs);
		data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.top = new FormAttachment(changeInMtgManuallyButton, 5);
		whileParticipatingButton.setLayoutData(data);
		whileParticipatingButton.setSelection(autoStatusPrefs.getWhen()==1);
		whileParticipatingButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {				
				// Enables only the meeting options and disables the screen-sharing ones. This
				// keeps a single mode editable at a time, mirroring the listener on
				// onlyWhenSharingButton.
				promptMeetingButton.setEnabled(true);
				autoChangeMeetingButton.setEnabled(true);
				promptSharingButton.setEnabled(false);
				autoChangeSharingButton.setEnabled(false);
				meetingMessageCombo.setEnabled(true);
				screenSharingMessageCombo.setEnabled(false);
			}
		});
		

		Composite meetingPrefComposite = new Composite(meetingAutoStatusGroup, SWT.NONE);
		data = new FormData();
		data.left = new FormAttachment(BUTTON_WIDTH, 5);
		data.top = new FormAttachment(whileParticipatingButton, 5);
		meetingPrefComposite.setLayoutData(data);
		meetingPrefComposite.setLayout(new GridLayout());
		
		promptMeetingButton = new Button(meetingPrefComposite, SWT.RADIO);
		promptMeetingButton.setText(Messages.promptMeBeforeChangingStatus);
		// The prompt and auto-change radios share their own composite, so they form a choice
		// separate from the three top-level radios in the group.
		promptMeetingButton.setSelection(autoStatusPrefs.getPrompt());
		// Sub-options start enabled only if their parent mode is the stored choice; the listeners
		// keep this in step afterwards.
		promptMeetingButton.setEnabled(whileParticipatingButton.getSelection());
		autoChangeMeetingButton = new Button(meetingPrefComposite, SWT.RADIO);
		autoChangeMeetingButton.setText(Messages.autoChangeMyStatus);
		autoChangeMeetingButton.setSelection(autoStatusPrefs.getAutoChange());
		autoChangeMeetingButton.setEnabled(whileParticipatingButton.getSelection());

		Label messageLabel = new Label(meetingAutoStatusGroup, SWT.NONE);
		messageLabel.setBackground(parent.getBackground());
		messageLabel.setText(Messages.statusMessage);
		data = new FormData();
		data.left = new FormAttachment(BUTTON_WIDTH * 2, 5);
		data.top = new FormAttachment(meetingPrefComposite, 5);
		messageLabel.setLayoutData(data);
		meetingMessageCombo = new Combo(meetingAutoStatusGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new FormData();
		data.left = new FormAttachment(messageLabel, 5);
		data.top = new FormAttachment(meetingPrefComposite, 5);
		meetingMessageCombo.setLayoutData(data);
		meetingMessageCombo.setEnabled(whileParticipatingButton.getSelection());
		// Fills the combo from the stored message list. A null stored selection falls back to the
		// first entry, and an empty list falls back to one built-in message. The combo is
		// read-only, so these items are the only values the user can pick, and performOk saves
		// them back as the list.
		if(autoStatusPrefs.getMeetingMsgs().size() > 0) {
			for (String msg : autoStatusPrefs.getMeetingMsgs()) {
				meetingMessageCombo.add(msg);
			}
			if(autoStatusPrefs.getSelectedMeetingMsg() == null){
				meetingMessageCombo.setText(meetingMessageCombo.getItem(0));
			} else {
				meetingMessageCombo.setText(autoStatusPrefs.getSelectedMeetingMsg());
			}
		} else {
			meetingMessageCombo.add(Messages.cantChatNowInMtg);
			meetingMessageCombo.setText(meetingMessageCombo.getItem(0));
		}
		
		onlyWhenSharingButton = new Button(meetingAutoStatusGroup, SWT.RADIO);
		onlyWhenSharingButton.setText(Messages.onlyWhenSharingMyScreen);
		data = new FormData();
		data.left = new FormAttachment(0, 5);
		data.top = new FormAttachment(meetingMessageCombo, 5);
		onlyWhenSharingButton.setLayoutData(data);
		onlyWhenSharingButton.setSelection(autoStatusPrefs.getWhen()==2);
		onlyWhenSharingButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {				
				promptMeetingButton.setEnabled(false);
				autoChangeMeetingButton.setEnabled(false);
				promptSharingButton.setEnabled(true);
				autoChangeSharingButton.setEnabled(true);
				meetingMessageCombo.setEnabled(false);
				screenSharingMessageCombo.setEnabled(true);
			}
		});
		

		Composite sharingPrefComposite = new Composite(meetingAutoStatusGroup, SWT.NONE);
		data = new FormData();
		data.left = new FormAttachment(BUTTON_WIDTH, 5);
		data.top = new FormAttachment(onlyWhenSharingButton, 5);
		sharingPrefComposite.setLayoutData(data);
		sharingPrefComposite.setLayout(new GridLayout());
		
		promptSharingButton = new Button(sharingPrefComposite, SWT.RADIO);
		promptSharingButton.setText(Messages.promptMeBeforeChangingStatus);
		promptSharingButton.setSelection(autoStatusPrefs.getSharingPrompt());
		promptSharingButton.setEnabled(onlyWhenSharingButton.getSelection());
		autoChangeSharingButton = new Button(sharingPrefComposite, SWT.RADIO);
		autoChangeSharingButton.setText(Messages.autoChangeMyStatus);
		autoChangeSharingButton.setSelection(autoStatusPrefs.getSharingAutoChange());
		autoChangeSharingButton.setEnabled(onlyWhenSharingButton.getSelection());

		
		messageLabel = new Label(meetingAutoStatusGroup, SWT.NONE);
		messageLabel.setBackground(parent.getBackground());
		messageLabel.setText(Messages.statusMessage);
		data = new FormData();
		data.left = new FormAttachment(BUTTON_WIDTH * 2, 5);
		data.top = new FormAttachment(sharingPrefComposite, 5);
		messageLabel.setLayoutData(data);
		screenSharingMessageCombo = new Combo(meetingAutoStatusGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
		data = new FormData();
		data.left = new FormAttachment(messageLabel, 5);
		data.top = new FormAttachment(sharingPrefComposite, 5);
		data.bottom = new FormAttachment(100, -5);
		screenSharingMessageCombo.setLayoutData(data);
		screenSharingMessageCombo.setEnabled(onlyWhenSharingButton.getSelection());
		// Same fill rule as the meeting combo, with its own built-in fallback message.
		if(autoStatusPrefs.getScreenSharingMsgs().size() > 0) {
			for (String msg : autoStatusPrefs.getScreenSharingMsgs()) {
				screenSharingMessageCombo.add(msg);
			}
			if(autoStatusPrefs.getSelectedScreenSharingMsg() == null){
				screenSharingMessageCombo.setText(screenSharingMessageCombo.getItem(0));
			} else {
				screenSharingMessageCombo.setText(autoStatusPrefs.getSelectedScreenSharingMsg());
			}
		} else {
			screenSharingMessageCombo.add(Messages.ImSharingMyScreen);
			screenSharingMessageCombo.setText(screenSharingMessageCombo.getItem(0));
		}
		
		Label warningImage = new Label(meetingAutoStatusGroup, SWT.RIGHT);
		data = new FormData();
		data.top = new FormAttachment(messageLabel, 20);
		data.left = new FormAttachment(0, 5);
		// The system image belongs to the Display and is not disposed here; only the scaled copy
		// gets a dispose listener.
		Image img = Display.getDefault().getSystemImage(SWT.ICON_WARNING);
		ImageData imgData = img.getImageData();
		// Shrink the system warning icon to 16x16; the scaled copy is disposed with the label
		if(imgData.width>16&&imgData.height>16){
			ImageData scaledData = imgData.scaledTo(16, 16);
			warningImage.setImage(new Image(null, scaledData));
			warningImage.addDisposeListener(new DisposeListener() {
				
				public void widgetDisposed(DisposeEvent e) {
					((Label)e.getSource()).getImage().dispose();					
				}
			});
		}
		warningImage.setLayoutData(data);
		
		final Label warningLabel = new Label(meetingAutoStatusGroup, SWT.WRAP);
		warningLabel.setBackground(parent.getBackground());
		warningLabel.setText(Messages.meetingWarning);
		data = new FormData();
		data.bottom = new FormAttachment(100, -5);
		data.top = new FormAttachment(warningImage, 0, SWT.TOP);
		data.left = new FormAttachment(warningImage, 5);
		data.right = new FormAttachment(100, -10);
		// Starting wrap width; the resize listener below replaces it once the group has real
		// bounds.
		data.width = 400;
		warningLabel.setLayoutData(data);
		
		// A wrapping label needs an explicit width to reflow. On each resize the width is set to
		// the group width minus 20 and the group is laid out again; a group 500px wide gives the
		// label 480px.
		meetingAutoStatusGroup.addControlListener(new ControlListener() {
			public void controlResized(ControlEvent e)
			{
				FormData data = (FormData) warningLabel.getLayoutData();
				if(data!=null){
					data.width = ((Group)e.getSource()).getBounds().width - 20;
					((Group)e.getSource()).layout();
				}
		    }
			
			@Override
			public void controlMoved(ControlEvent e) {}
		});
			//Auto-away preferences
			
			Group autoAwayGroup = new Group(container, SWT.NONE);
			formData = new FormData();
			formData.top = new FormAttachment(meetingAutoStatusGroup, 10, SWT.BOTTOM);
			formData.right = new FormAttachment(100, -15);
			// Lines this group's left edge up with the meeting group above it.
			formData.left = new FormAttachment(meetingAutoStatusGroup, 0, SWT.LEFT);
			autoAwayGroup.setLayoutData(formData);
			autoAwayGroup.setText(Messages.autoAway);
			autoAwayGroup.setLayout(new FormLayout());
			
			autoAwayTimeoutButton = new Button(autoAwayGroup, SWT.CHECK);
			autoAwayTimeoutButton.setText(Messages.autoSetToAway);
			autoAwayTimeoutButton.setSelection(autoStatusPrefs.getAvToAway());
			autoAwayTimeoutButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {				
					minutesInputText.setEnabled(autoAwayTimeoutButton.getSelection());
					setActiveOnKeyboardButton.setEnabled(setAwayWhenLockedButton.getSelection() || autoAwayTimeoutButton.getSelection());
				}
			});
			minutesInputText = new Text(autoAwayGroup, SWT.BORDER);
			// With at most three characters the timeout stays between 0 and 999 minutes, and the
			// later parseInt cannot overflow.
			minutesInputText.setTextLimit(3);
			minutesInputText.setEnabled(autoAwayTimeoutButton.getSelection());
			// Supplies an accessible name for the text box from the same string the visible
			// "minutes" label shows.
			minutesInputText.getAccessible().addAccessibleListener(new AccessibleAdapter(){
				public void getName(AccessibleEvent e) {
					e.result = Messages.minutes;
				}
			});
			// A stored 0 counts as unset and shows the default. Saving "0" therefore shows the
			// default again the next time the page opens.
			if(autoStatusPrefs.getMinutes()==0)
				minutesInputText.setText(defaultMinutes);
			else
				minutesInputText.setText(Integer.toString(autoStatusPrefs.getMinutes()));
			data = new FormData();
			data.left = new FormAttachment(minutesInputText, 5);
			data.top = new FormAttachment(0, 5);
			minutesInputText.setLayoutData(data);		
	
			// Rejects any insertion containing a non-digit, so pasting "1a" is refused as a whole.
			// Deletions carry empty text and always pass.
			minutesInputText.addVerifyListener(new VerifyListener() {
				
				@Override
				public void verifyText(VerifyEvent e) {
					String text = e.text;
					char[] chars = new char[text.length()];
					text.getChars(0, chars.length, chars, 0);
					for (int i = 0; i < chars.length; i++) {
						if (!('0' <= chars[i] && chars[i] <= '9')) {
							e.doit = false;
							return;
						}
					}					
				}
			});

			Label minutesLabel = new Label(autoAwayGroup, SWT.NONE);
			minutesLabel.setText(Messages.minutes);
			setAwayWhenLockedButton = new Button(autoAwayGroup, SWT.CHECK);
			setAwayWhenLockedButton.setText(Messages.setToAwayWhenLocked);
			setAwayWhenLockedButton.setSelection(autoStatusPrefs.getAwayWhenLocked());
			setAwayWhenLockedButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {				
					setActiveOnKeyboardButton.setEnabled(setAwayWhenLockedButton.getSelection() || autoAwayTimeoutButton.getSelection());
				}
			});
			data = new FormData();
			data.left = new FormAttachment(0, 5);
			data.top = new FormAttachment(minutesInputText, 5);
			setAwayWhenLockedButton.setLayoutData(data);
			setActiveOnKeyboardButton = new Button(autoAwayGroup, SWT.CHECK);
			setActiveOnKeyboardButton.setText(Messages.autoSetToActive);
			setActiveOnKeyboardButton.setSelection(autoStatusPrefs.getAwayToAv());
			// Coming back to active is only offered when at least one away trigger, the timeout or
			// the lock, is on. Both checkbox listeners re-evaluate this same condition.
			setActiveOnKeyboardButton.setEnabled(setAwayWhenLockedButton.getSelection() || autoAwayTimeoutButton.getSelection());
			data = new FormData();
			data.top = new FormAttachment(0, 5);
			data.left = new FormAttachment(0, 5);
			// Layout data for the auto-away controls is assigned here, after every control exists,
			// so attachments can refer to siblings created later.
			autoAwayTimeoutButton.setLayoutData(data);
			data = new FormData();
			// The minutes box is given more width on Linux than on other platforms.
			if(OSUtils.isLinux())	data.width = 50;
			else data.width = 25;
			data.top = new FormAttachment(autoAwayTimeoutButton, 5);
			data.left = new FormAttachment(BUTTON_WIDTH, 5);
			minutesInputText.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(autoAwayTimeoutButton, 5);
			data.left = new FormAttachment(minutesInputText, 5);
			minutesLabel.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(setAwayWhenLockedButton, 5);
			data.left = new FormAttachment(0, 5);
			setActiveOnKeyboardButton.setLayoutData(data);		
		// Empty spacer label that keeps a margin below the auto-away group
		Label workaround2 = new Label(container, SWT.None);
		FormData gridData = new FormData();
		// Its height sets how much space remains below the auto-away group inside the scrolled
		// body.
		gridData.top = new FormAttachment(autoAwayGroup, 5, SWT.BOTTOM);
		gridData.height = 20;
		workaround2.setLayoutData(gridData);
		return scp;
	}

	/**
	 * Attaches the plug-in's preference store to the page. The auto-status values themselves are
	 * persisted through AutoStatusStorageMgr in performOk.
	 */
	public void init(IWorkbench workbench) {
		setPreferenceStore(ImHub.getDefault().getPreferenceStore());		
	}	
	
	@Override
	public boolean performOk() {
		autoStatusPrefs.setAutoChange(autoChangeMeetingButton.getSelection());
		autoStatusPrefs.setAvToAway(autoAwayTimeoutButton.getSelection());
		autoStatusPrefs.setAwayToAv(setActiveOnKeyboardButton.getSelection());
		autoStatusPrefs.setPrompt(promptMeetingButton.getSelection());
		autoStatusPrefs.setSharingAutoChange(autoChangeSharingButton.getSelection());
		autoStatusPrefs.setSharingPrompt(promptSharingButton.getSelection());
		autoStatusPrefs.setAwayWhenLocked(setAwayWhenLockedButton.getSelection());
		// An empty field falls back to defaultMinutes. Otherwise the digit-only filter and
		// three-character limit keep the text parseable, so "045" is stored as 45.
		autoStatusPrefs.setMinutes(Integer.parseInt(minutesInputText.getText().length() == 0 ? defaultMinutes : minutesInputText.getText()));
		
		// The three radios map to the codes read in createContents. If none of them is selected,
		// the stored value stays as it was.
		if(changeInMtgManuallyButton.getSelection()){
			autoStatusPrefs.setWhen(0);
		} else if(whileParticipatingButton.getSelection()) {
			autoStatusPrefs.setWhen(1);
		} else if(onlyWhenSharingButton.getSelection()){
			autoStatusPrefs.setWhen(2);
		}
		
		// A selection index of -1 means the combo shows no item, for example when a stored
		// selected message is not among the items. The first item is saved instead.
		if(meetingMessageCombo.getSelectionIndex()!=-1){
			autoStatusPrefs.setSelectedMeetingMsg(meetingMessageCombo.getItem(meetingMessageCombo.getSelectionIndex()));
		} else {
			autoStatusPrefs.setSelectedMeetingMsg(meetingMessageCombo.getItem(0));
		}
		if(screenSharingMessageCombo.getSelectionIndex()!=-1){
			autoStatusPrefs.setSelectedScreenSharingMsg(screenSharingMessageCombo.getItem(screenSharingMessageCombo.getSelectionIndex()));
		} else {
			autoStatusPrefs.setSelectedScreenSharingMsg(screenSharingMessageCombo.getItem(0));
		}
		
		// Saves the combo contents as the message list. Because the combos are read-only and
		// filled only in createContents, this is the loaded list or the single fallback message.
		String[] items = meetingMessageCombo.getItems();
		ArrayList<String> meetingList = new ArrayList<String>();
		for(int i=0; i<items.length; i++) {
			meetingList.add(items[i]);			
		}
		autoStatusPrefs.setMeetingMsgs(meetingList);
		
		items = screenSharingMessageCombo.getItems();
		ArrayList<String> screenSharingMsgs = new ArrayList<String>();
		for(int i=0; i<items.length; i++) {
			screenSharingMsgs.add(items[i]);			
		}
		autoStatusPrefs.setScreenSharingMsgs(screenSharingMsgs);		
		// Nothing reaches storage before this call, so cancelling the page leaves saved settings
		// unchanged.
		AutoStatusStorageMgr.getInstance().saveData(autoStatusPrefs);
		return super.performOk();
	}
	
	@Override
	protected void performDefaults() {
		super.performDefaults();
		changeInMtgManuallyButton.setSelection(true);
		whileParticipatingButton.setSelection(false);
		onlyWhenSharingButton.setSelection(false);
		resetButtons();
		minutesInputText.setText(defaultMinutes);
		autoAwayTimeoutButton.setSelection(true);
		minutesInputText.setEnabled(true);
		setAwayWhenLockedButton.setSelection(true);
		setActiveOnKeyboardButton.setSelection(true);
		setActiveOnKeyboardButton.setEnabled(true);
	}
	
	/**
	 * Disables the sub-options and message combos of both automatic modes but leaves their
	 * selections. It serves the manual radio and performDefaults.
	 */
	private void resetButtons() {
		promptMeetingButton.setEnabled(false);
		autoChangeMeetingButton.setEnabled(false);
		promptSharingButton.setEnabled(false);
		autoChangeSharingButton.setEnabled(false);
		meetingMessageCombo.setEnabled(false);
		screenSharingMessageCombo.setEnabled(false);
	}
}
