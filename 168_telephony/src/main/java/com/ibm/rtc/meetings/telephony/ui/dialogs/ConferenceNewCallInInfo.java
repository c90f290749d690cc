/*
 * Collects an account title and free-form call-in text for a new meeting call-in entry. On OK, it
 * asks the provider's meeting conference settings manager to create the entry and push it to the
 * meeting servers. createContents lays out its own two-column area, then lets the superclass add
 * the button bar. After that, enableOkButton gates OK on the fields' contents and the configured
 * length limits, and it runs again on every key release and modification in either field. The
 * created entry is kept in mci; cancelling sets it to null.
 */
package com.ibm.rtc.meetings.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingCallInInfo;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.ui.preferences.Preferences;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for entering new call-in information
 * 
 * 
 */
public class ConferenceNewCallInInfo extends Dialog {

	private Text callInAccountTitleText;
	private Label callInAccountTitleLabel;
	private Label callInInformationLabel;
	private Text callInInformationText;
	private Label charCountLabelTitle;
	
	private Label charCountLabelDesc;

	/**
	 * Result of the last OK; null after cancel, and unchanged when creation throws.
	 */
	private MeetingCallInInfo mci = null;

	private Logger logger = Logger.getLogger(ConferenceNewCallInInfo.class
			.getName());

	public ConferenceNewCallInInfo(Shell parentShell) {
		super(parentShell);
		// Adds RESIZE to the inherited style; the resize listener in createContents re-lays out
		// the content.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// create a composite with standard margins and spacing
		final Composite composite = (Composite) super.createDialogArea(parent);

		// Returns the superclass composite untouched; the fields are built in createContents
		// instead.
		return composite;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.mtg_new_callin_info_dlgtitle);
	}

	@Override
	protected Control createContents(Composite parent) {
	
		// Built directly on parent before super.createContents runs, so it sits above the standard
		// area and the button bar.
		final Composite dialogArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.numColumns = 2;
		dialogArea.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.minimumHeight = 150;
		gd.minimumWidth = 300;
		dialogArea.setLayoutData(gd);

		Label l = new Label(dialogArea, SWT.WRAP);
		l.setText(Messages.mtg_new_callin_info_instructions);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		gd1.horizontalSpan = 2;
		gd1.widthHint = 300;
		l.setLayoutData(gd1);

		// The two field labels must exist before their widths are measured for the hint below.
		createCallInInfoControls(dialogArea);
		
		//dynamically calculate the dialog width based on the label width and fixed widget widths.
	
		
		gd1.widthHint =250+ Math.max(callInAccountTitleLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x,callInInformationLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		// The hint has been widened to 250 plus the wider field label, where 250 matches the text
		// fields' width hints. For example, labels 90 and 120 pixels wide give 370.
		l.setLayoutData(gd1);


		// Re-lays out both composites on every shell resize so the wrapped instructions and the
		// fields follow the new size.
		parent.getShell().addListener(SWT.Resize, new Listener() {

			public void handleEvent(Event event) {
				parent.layout();
				dialogArea.layout();
			}
		});

		// super.createContents adds the default area and the button bar. The OK button exists only
		// after this call, so enableOkButton must run after it.
		Control contents = super.createContents(parent);
		enableOkButton();

		return contents;
	}

	/**
	 * Creates the account title and call-in information fields with their character limit labels.
	 */
	private void createCallInInfoControls(Composite parent) {

		// Each field takes one row, label then text, followed by a full-width right-aligned line
		// stating that field's character limit.
		callInAccountTitleLabel = new Label(parent, SWT.LEFT);
		callInAccountTitleLabel.setText(Messages.manual_dial_account_label);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_BEGINNING);
		
		
		callInAccountTitleLabel.setLayoutData(gd);
		callInAccountTitleText = new Text(parent, SWT.BORDER);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		gd1.widthHint = 250;
		callInAccountTitleText.setLayoutData(gd1);
		// Both modify and key-release events re-run the OK check.
		callInAccountTitleText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				enableOkButton();
			}

		});

		callInAccountTitleText.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				
			}

			public void keyReleased(KeyEvent e) {
				enableOkButton();				
			}
			
		});
		
		//display character limit
		charCountLabelTitle = new Label(parent, SWT.LEFT);
		// The title's limit from Preferences is bound into the localized limit message.
		charCountLabelTitle.setText(NLS.bind(Messages.label_pref_char_length_limit, Preferences.getManualServiceProviderCharLengthTitle()));
		GridData gdcl1 = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING);
		gdcl1.horizontalSpan = 2;
		charCountLabelTitle.setLayoutData(gdcl1);
		
		callInInformationLabel = new Label(parent, SWT.LEFT);
		callInInformationLabel.setText(Messages.call_in_information);
		GridData gd3 = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_BEGINNING);
		
		
		callInInformationLabel.setLayoutData(gd3);
		// Multi-line input with a fixed 100-pixel height hint and no extra vertical space.
		callInInformationText = new Text(parent, SWT.MULTI
				| SWT.BORDER);

		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		gd2.grabExcessVerticalSpace = false;
		gd2.heightHint = 100;
		gd2.widthHint =250;
		callInInformationText.setLayoutData(gd2);

		// Let TAB and Shift-TAB move the focus out of the multi-line text area.
		callInInformationText.addTraverseListener(new TraverseListener() {
			public void keyTraversed(final TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT
						|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			}
		});

		callInInformationText.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				enableOkButton();				
			}

		});
		callInInformationText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				enableOkButton();
				
			}
			
		});
		
		//display character limit
		charCountLabelDesc = new Label(parent, SWT.LEFT);
		charCountLabelDesc.setText(NLS.bind(Messages.label_pref_char_length_limit, Preferences.getManualServiceProviderCharLengthDescription()));
		GridData gdcl2 = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING);
		gdcl2.horizontalSpan = 2;
		charCountLabelDesc.setLayoutData(gdcl2);

	}

	protected void cancelPressed() {
		// Clearing mci marks the dialog as cancelled.
		mci = null;
		super.cancelPressed();
	}

	protected void okPressed() {

		try {
			// Title and information are passed as typed, untrimmed, with null as the first
			// argument.
			mci = ProviderFactory.getInstance().getMeetingConferenceSettingsManager()
					.createCallInInfo(null, callInAccountTitleText.getText(),
					callInInformationText.getText());

			// A failed server update only prints the stack trace; mci keeps the created entry.
			try {
				mci.updateMeetingServers();
			} catch (TelephonyServiceException tse) {
				tse.printStackTrace();
			}
		} catch (TelephonyServiceException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(
						Level.WARNING,
						"Can not get a handle to MeetingConferenceSettingsManager."
								+ "So can not remove the listener."
								+ "The error is:" + e.getLocalizedMessage());
			}		
		}
		// Runs whether or not creation succeeded, so OK always closes the dialog.
		super.okPressed();
	}
	
	private void enableOkButton(){
		// OK is enabled only when three conditions hold: the trimmed title is non-empty, the
		// trimmed information is within the description limit, and the trimmed title is within the
		// title limit. Empty information is allowed. For example, with a title limit of 32, a
		// title of "  Bridge  " trims to 6 characters and passes, while a blank title disables OK.
		getButton(IDialogConstants.OK_ID).setEnabled(callInAccountTitleText.getText().trim().length()==0 || (callInInformationText.getText().trim().length() > Preferences.getManualServiceProviderCharLengthDescription() || callInAccountTitleText.getText().trim().length() > Preferences.getManualServiceProviderCharLengthTitle()) ? false : true);
	}

	
}
