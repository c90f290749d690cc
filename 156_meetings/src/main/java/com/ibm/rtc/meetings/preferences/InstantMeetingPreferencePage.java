/*
 * Builds a preference page where the user picks a server and a room for instant meetings and
 * decides whether a dialog is shown. createContents lays the widgets out in a FormLayout and hides
 * the server row unless more than one server community is configured. It then hands both combos
 * and this page to an InstantMeetingUIUtils, which reports state changes back through
 * updateLayout. Codes 0 to 3 toggle the loading label or change the message text in place, while
 * other codes go to layoutView, which records the code, moves or hides the message and lays the
 * page out again. performOk stores the checkbox value and asks the utils object to save its own
 * preferences.
 */
package com.ibm.rtc.meetings.preferences;

import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.utilities.IInstantMeetingsUIUtilsListener;
import com.ibm.rtc.meetings.shelf.utilities.InstantMeetingUIUtils;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Acts as the listener that InstantMeetingUIUtils calls back, so the page's widgets change as the
 * room list loads and as the available room kinds become known.
 */
public class InstantMeetingPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, IInstantMeetingsUIUtilsListener {

	public static final String PREF_PAGE_ID	= "com.ibm.rtc.meetings.instantmeetings"; //$NON-NLS-1$
	
	private Combo cboServers;
	private Combo cboRooms;
	private Text lblHead;
	private Label lblSvrPrompt;
	private Label	lblRoomPrompt;
	private Label   lblLoading;
	private Text lblMessage;
	private Button	btnDialogPrompt;
	
	/**
	 * Holds the last code passed to layoutView; case 2 of updateLayout reads it so that after a 4
	 * the only-temporary-room text is kept. It starts at 0, which matches no layoutView case.
	 */
	private int lastMessageView;
	/**
	 * When false, the server row is hidden, and every control that would sit under it anchors to
	 * lblHead instead.
	 */
	private boolean hasMultiCommunityServers;
	
	/**
	 * Created in createContents, it fills the combos, drives updateLayout and saves the selection
	 * in performOk.
	 */
	private InstantMeetingUIUtils imutils;
	

	@Override
	protected Control createContents(Composite parent) {
		// Recomputed each time the contents are built; a count of 0 or 1 leaves it false, 2 or
		// more sets it true.
		hasMultiCommunityServers = false;
		int num = PreferencesUtil.getServerCommunities().size();
		if (num > 1) {
			hasMultiCommunityServers = true;
		}
		
		// Create the control with an outer 'composite' form
		Composite composite = new Composite(parent, SWT.NULL);
		
		// A read-only wrapping Text serves as a multi-line label, and copying the composite
		// background makes it blend in like a Label.
		lblHead = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		lblHead.setText(Messages.prefInstantMeetingHead);
		lblHead.setBackground(composite.getBackground());
		lblSvrPrompt = new Label(composite, SWT.NULL);
		lblSvrPrompt.setText(Messages.prefInstantMeetingRoomServer);
		cboServers = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Hidden controls still take space in a FormLayout, which is why the room row below is
		// anchored to lblHead when these are hidden.
		if (!hasMultiCommunityServers) {
			lblSvrPrompt.setVisible(false);
			cboServers.setVisible(false);
		}
		
		// Create the controls
		lblRoomPrompt = new Label(composite, SWT.NULL);
		lblRoomPrompt.setText(Messages.prefInstantMeetingRoom);
		
		cboRooms = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		lblMessage = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		lblMessage.setText(Messages.temporaryRoomMsg);
		lblMessage.setBackground(composite.getBackground());
		lblLoading = new Label(composite, SWT.NULL);
		lblLoading.setText(Messages.loadingMeetingRoomsMsg);
		
		btnDialogPrompt = new Button(composite, SWT.CHECK);
		btnDialogPrompt.setText(Messages.prefInstantMeetingShowDialog);
		btnDialogPrompt.setSelection(MeetingsPlugin.getDefault().getPreferenceStore().getBoolean("instantMeetingShowDialog")); //$NON-NLS-1$
		
		// The combos are aligned against the wider of the two prompt labels
		GC gc;
		// The combos' left edges attach to the right edge of labelA, so with a 60-pixel room
		// prompt and a 90-pixel server prompt both combos start 10 pixels past the 90-pixel label.
		Label labelA = lblRoomPrompt;
		if (hasMultiCommunityServers) {
			// The GC exists only to measure the prompt texts in the parent's font and is disposed
			// right after, since it holds a native resource.
			gc = new GC(parent);
			int roomPromptWidth = gc.textExtent(labelA.getText()).x;
			int serverPromptWidth = gc.textExtent(lblSvrPrompt.getText()).x;
			if (roomPromptWidth < serverPromptWidth) {
				labelA = lblSvrPrompt;
			}
			gc.dispose();
		}
		
		// Configure the layout
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		
		FormLayout layout = new FormLayout();
		layout.marginWidth = 8;
		layout.marginHeight = 8;
		composite.setLayout(layout);
		
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		// The width of 200 is only a preferred size for computing the wrapped text; the left and
		// right attachments stretch it across the page.
		data.width = 200;
		lblHead.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblHead, 12);
		data.left = new FormAttachment(0, 0);
		lblSvrPrompt.setLayoutData(data);
		
		data = new FormData();
		// Each prompt label sits 2 pixels lower than the control beside it (12 against 10, 14
		// against 12), roughly lining up label text with combo text.
		data.top = new FormAttachment(lblHead, 10);
		data.left = new FormAttachment(labelA, 10);
		data.width = 200;
		cboServers.setLayoutData(data);

		data = new FormData();
		// With several servers the room row goes under the server prompt; otherwise it takes the
		// server row's place directly under lblHead.
		if (hasMultiCommunityServers) {
			data.top = new FormAttachment(lblSvrPrompt, 14);  
		}
		else {
			data.top = new FormAttachment(lblHead, 12);
		}
		data.left = new FormAttachment(0, 0);
		lblRoomPrompt.setLayoutData(data);
		
		data = new FormData();
		if (hasMultiCommunityServers) {
			data.top = new FormAttachment(lblSvrPrompt, 12);
		}
		else 	  {
			data.top = new FormAttachment(lblHead, 10);
		}
		data.left = new FormAttachment(labelA, 10);
		data.right = new FormAttachment(90, 0);
		cboRooms.setLayoutData(data);
		
		data = new FormData();
		if (hasMultiCommunityServers) {
			data.top = new FormAttachment(lblSvrPrompt, 14);
		}
		else {
			data.top = new FormAttachment(lblHead, 12);
		}
		data.left = new FormAttachment(labelA, 10);
		// The loading label shares the position of cboRooms, and updateLayout codes 0 and 1 show
		// one and hide the other.
		lblLoading.setLayoutData(data);

		data = new FormData();
		// This starting anchor under cboRooms is what layoutView cases 4, 5 and 7 restore after
		// case 6 moves the message up.
		data.top = new FormAttachment(cboRooms, 10);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		lblMessage.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblMessage, 10);
		data.left = new FormAttachment(0, 0);
		btnDialogPrompt.setLayoutData(data);
		
		// This stays after all layout data is set, because any callback that reaches layoutView
		// casts lblMessage's layout data to FormData and changes it.
		imutils = new InstantMeetingUIUtils();
		// init the widgets
		imutils.initializeWidgets(cboServers, cboRooms, this);

		return composite;
	}	

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench) {
		// nothing
	}

	@Override
	public void canCreatePersistRooms(boolean canCreate) {
		// nothing		
	}

	@Override
	public void selectedServerNeedsCreatePassword(boolean needsPassword) {
		// nothing		
	}

	@Override
	public void updateLayout(int newMessage) {
		// The codes come from InstantMeetingUIUtils: 0 means rooms are loading, 1 means loaded, 2
		// means show a temporary-room message and 3 means clear the message. Anything else is
		// passed to layoutView.
		switch (newMessage) {
		case 0:
			// rooms are loading
			lblLoading.setVisible(true);
			lblLoading.setEnabled(true);
			cboRooms.setVisible(false);
			cboRooms.setEnabled(false);
			updateOKButton();
			break;
		case 1:
			// rooms have been loaded
			lblLoading.setVisible(false);
			lblLoading.setEnabled(false);
			cboRooms.setVisible(true);
			cboRooms.setEnabled(true);
			updateOKButton();
			break;
		case 2:
			// Checking the current message first to see if we need to show
			// the "only temp room available" message instead
			if (lastMessageView == 4) {
				lblMessage.setText(Messages.onlyTempRoomMsg);
			} else {
				lblMessage.setText(Messages.temporaryRoomMsg);
			}
			break;
		case 3:
			// Clearing only the text keeps the message control visible, so the checkbox below
			// keeps its place.
			lblMessage.setText(""); //$NON-NLS-1$
			break;
		default:
			// Any code here, even one layoutView has no case for, becomes lastMessageView and
			// causes a relayout.
			layoutView(newMessage);
			break;
		}
	}
	
	private void layoutView(int newMessage) {
		// This is recorded before the switch, so an unknown code also resets what case 2 of
		// updateLayout compares against.
		lastMessageView = newMessage;
		
		switch (newMessage) {
		case 4: {
			lblMessage.setText(Messages.onlyTempRoomMsg);
			lblMessage.setVisible(true);
			lblMessage.setEnabled(true);
			lblRoomPrompt.setVisible(true);
			cboRooms.setVisible(true);
			FormData fData = (FormData) lblMessage.getLayoutData();
			fData.top = new FormAttachment(cboRooms, 10);
			lblMessage.setLayoutData(fData);
			break;
		}
		// The message is hidden but keeps its anchor under cboRooms, so the checkbox attached to
		// it stays below the combo.
		case 5: {
			lblMessage.setVisible(false);
			lblRoomPrompt.setVisible(true);
			cboRooms.setVisible(true);
			FormData rtcData = (FormData) lblMessage.getLayoutData();
			rtcData.top = new FormAttachment(cboRooms, 10);
			lblMessage.setLayoutData(rtcData);
			break;
		}
		// With rooms hidden, the message moves up into the room row's position, using the same
		// anchor and offset as lblRoomPrompt.
		case 6: {
			lblMessage.setText(Messages.onlyPersistRoomMsg);
			lblMessage.setVisible(true);
			lblRoomPrompt.setVisible(false);
			lblRoomPrompt.setEnabled(false);
			cboRooms.setVisible(false);
			cboRooms.setEnabled(false);
			FormData data = (FormData) lblMessage.getLayoutData();
			if (hasMultiCommunityServers) {
				data.top = new FormAttachment(lblSvrPrompt, 14);
			}
			else 	 {
				data.top = new FormAttachment(lblHead, 12);  
			}
			lblMessage.setLayoutData(data);
			break;
		}
		case 7: {
			lblMessage.setVisible(true);
			lblRoomPrompt.setVisible(true);
			cboRooms.setVisible(true);
			
			FormData rtcData = (FormData) lblMessage.getLayoutData();
			// Case where label below combo boxes
			rtcData.top = new FormAttachment(cboRooms, 10);
			lblMessage.setLayoutData(rtcData);
			break;
		}
		default:
			break;
		}
		// The composite is packed to its new preferred size and laid out, and then its parent is
		// laid out so the page area picks up the changed height.
		lblMessage.getParent().pack();
		lblMessage.getParent().layout();
		lblMessage.getParent().getParent().layout();
		updateOKButton();	
	}

	private void updateOKButton() {
	}
	
	@Override
	protected void performDefaults() {
		// set the preference store default value to control the selection of the meeting
		// invitation dialog box
		btnDialogPrompt.setSelection(MeetingsPlugin.getDefault().getPreferenceStore().
				getDefaultBoolean("instantMeetingShowDialog")); //$NON-NLS-1$
		
		// change the combo box selections
		if (cboRooms.getItemCount() > 0) {
			// Selects the first entry when there is one; nothing is written to any store until
			// performOk.
			cboRooms.select(0);
		}
		if (cboServers.getItemCount() > 0) {
			cboServers.select(0);
		}
				
		super.performDefaults();
	}

	@Override
	public boolean performOk() {  
		// The checkbox value goes into the store before savePluginPreferences below, so the saved
		// file includes it.
		MeetingsPlugin.getDefault().getPreferenceStore().setValue("instantMeetingShowDialog", btnDialogPrompt.getSelection()); //$NON-NLS-1$
		
		imutils.savePreferences();
		MeetingsPlugin.getDefault().savePluginPreferences();

		return super.performOk();
	}
	
}
