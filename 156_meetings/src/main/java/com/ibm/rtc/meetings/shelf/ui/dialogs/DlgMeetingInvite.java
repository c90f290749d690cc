/*
 * Shows a resizable JFace dialog in which the user picks who to invite to a meeting from a
 * checkable list. When `style` is true it also shows a security group with password, retype and
 * hidden-room controls above the list. The caller must call `setInvitees`,
 * `setEnableHiddenRoomChoice` and `setPolicyPassword` before `open`, because `createDialogArea`
 * reads those fields while it builds the controls. `okPressed` checks the passwords and the
 * invitee count against the maximum, and stores the result. The caller reads that result
 * afterwards through `getInviteesChecked`, `getPassword` and `isHiddenRoom`.
 */
package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Display an Inviation Dialog for the user to choose who to invite
 */

public class DlgMeetingInvite extends Dialog
{
	private Table tblInvitees;
	private Button btnAll;
	private Text txtPswrd;
	private Text txtRetypePswrd;

	/**
	 * Raw invitee ids in table row order. `okPressed` reads entry i for row i, so this array and
	 * the table rows must stay aligned.
	 */
	private String[] aInvitees;
	/**
	 * Stays null if the dialog is cancelled, or if OK is pressed with no row counted.
	 */
	private String[] aInviteesChecked = null;
	
	/**
	 * Comes from the `meetingMaxInvites` preference, which is 50 when nothing is stored. It is
	 * used both for the label and for the check in `okPressed`.
	 */
	private int MAXINVITES;

	private static final int INITWIDTH = 300;
	
	/**
	 * True builds the full variant with a security group and an invitee group. False shows only a
	 * prompt above the invitee list.
	 */
	private final boolean style;

	private boolean enableHiddenRoomChoice = false;
	/**
	 * Starts true and is overwritten only in `okPressed`, and only when the checkbox exists (style
	 * mode).
	 */
	private boolean hiddenRoom = true;
	private Button btnHiddenRoom = null;
	
	private boolean policyOptionalPassword = false;
	/**
	 * Stays null unless OK is accepted in style mode.
	 */
	private String itsPassword;

	/**
	 * Create a Dialog with a list of buddies to invite to a meeting.
	 * 
	 * @param shell
	 */
	public DlgMeetingInvite(Shell shell, boolean style)
	{
		super(shell);

		this.style = style;
		
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		IPreferenceStore prefs = MeetingsPlugin.getDefault().getPreferenceStore();
		// `setDefault` only supplies the value when the store holds none, so a stored setting
		// wins.
		prefs.setDefault("meetingMaxInvites", 50);
		MAXINVITES = prefs.getInt("meetingMaxInvites");
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell)
	{
		
		if (style)
			newShell.setText(Messages.inviteMeetingTitle);
		else
			newShell.setText(Messages.inviteMeetingTitle2);
		
		super.configureShell(newShell);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent)
	{
		final Composite composite = new Composite(parent, SWT.NONE);

		final Label lblPrompt0;
		Label lblPrompt2 = null;
		Group securityGroup = null;
		Group suppliedInviteeGroup = null;
		Label lblPswrdPrompt = null;
		Label lblRetypePswrdPrompt = null;
		// parent of the invitee controls
		Composite inviteeParent;

		lblPrompt0 = new Label(composite, SWT.WRAP);
		if (style)
		{
			// When more than one server community is configured, the prompt names the host of the
			// last active server.
			if (PreferencesUtil.getServerCommunities().size() > 1) {
				lblPrompt0.setText(NLS.bind(Messages.inviteMeetingPromptSvr, PreferencesUtil.getLastActiveServerConfig().getHostName()));
			}
			else {
				lblPrompt0.setText(Messages.inviteMeetingPrompt);
			}
			
			
			// Create a Security Group
			securityGroup = new Group(composite, SWT.NONE); 
			securityGroup.setText(Messages.createRoomSecurityPrompt);
			
			lblPswrdPrompt = new Label(securityGroup, SWT.NONE);
			// `setPolicyPassword` must come before `open`, because the prompt text is picked here.
			if (policyOptionalPassword)
			{
				lblPswrdPrompt.setText(Messages.createRoomPasswordOPrompt);
			}
			else
			{
				lblPswrdPrompt.setText(Messages.createRoomPasswordPrompt);
			}
			txtPswrd = new Text(securityGroup, SWT.PASSWORD | SWT.BORDER);
			txtPswrd.setEchoChar('*');
			// This 128-character limit is the only length rule. `okPressed` checks only that the
			// two fields match and that the password is not empty.
			txtPswrd.setTextLimit(128);
			
			lblRetypePswrdPrompt = new Label(securityGroup, SWT.NONE);
			lblRetypePswrdPrompt.setText(Messages.createRoomRetypePasswordPrompt);
			txtRetypePswrd = new Text(securityGroup, SWT.PASSWORD | SWT.BORDER);
			txtRetypePswrd.setEchoChar('*');
			txtRetypePswrd.setTextLimit(128);

			btnHiddenRoom = new Button(securityGroup, SWT.CHECK);
			btnHiddenRoom.setText(Messages.inviteMeetingHiddenRoom);
			//default hidden
			btnHiddenRoom.setSelection(true);
			// The box starts selected. If the choice is not enabled the user cannot clear it, so
			// `hiddenRoom` ends up true.
			btnHiddenRoom.setEnabled(enableHiddenRoomChoice);
			
			// Create a group for invite
			suppliedInviteeGroup = new Group(composite, SWT.NONE);
			suppliedInviteeGroup.setText(Messages.inviteMeetingGroup);
			
			inviteeParent = suppliedInviteeGroup;
			
			lblPrompt2 = new Label(suppliedInviteeGroup, SWT.WRAP);
			lblPrompt2.setText(Messages.inviteMeetingPrompt3);
		}
		else
		{
			lblPrompt0.setText(Messages.inviteMeetingPrompt2);
			inviteeParent = composite;
		}

		final Label lblMaxInvites = new Label(inviteeParent, SWT.WRAP);
		lblMaxInvites.setText(NLS.bind(Messages.inviteMeetingMaxInvites, 
				new Object[] {new Integer(MAXINVITES)}));
		btnAll = new Button(inviteeParent, SWT.CHECK);
		btnAll.setText(Messages.inviteMeetingInviteAll);
		// `SWT.CHECK` gives each row the checkbox that `okPressed` reads.
		tblInvitees = new Table(inviteeParent, SWT.FULL_SELECTION | SWT.CHECK | SWT.BORDER);
		final TableColumn tblColumnName = new TableColumn(tblInvitees, SWT.LEFT);
		// Set up layout of composite
		final FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 8;
		formLayout.marginHeight = 8;
		composite.setLayout(formLayout);

		final GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		composite.setLayoutData(gridData);

		// Set layout of labels
		FormData formData;
		Control last;
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.top = new FormAttachment(0, 0);
		formData.width = INITWIDTH;
		lblPrompt0.setLayoutData(formData);
		last = lblPrompt0;

		// `btnHiddenRoom` is non-null only when `style` is true, so this test selects the
		// security-group layout.
		if (btnHiddenRoom != null)
		{
			formData = new FormData();
			formData.left = new FormAttachment(0, 0);
			formData.top = new FormAttachment(lblPrompt0, 10);
			formData.right = new FormAttachment(100, 0);
			last = securityGroup;
			securityGroup.setLayoutData(formData);
			// The same `FormLayout` instance, with 8-pixel margins, serves the outer composite and
			// both groups.
			securityGroup.setLayout(formLayout);
						
			// Both password prompts are measured with a `GC`, and the wider one becomes the
			// anchor. Both text fields and the checkbox attach 10 pixels right of it, so they line
			// up in one column. The `GC` is disposed right after measuring.
			final GC gc = new GC(parent);
			Label maxLabel = lblPswrdPrompt;
			if ((gc.textExtent(maxLabel.getText()).x < gc.textExtent(lblRetypePswrdPrompt.getText()).x))
				maxLabel = lblRetypePswrdPrompt;
			gc.dispose();
			
			formData = new FormData();
            formData.left = new FormAttachment(0, 0);
            formData.top = new FormAttachment(0, 0);
            lblPswrdPrompt.setLayoutData(formData);

            formData = new FormData();
            formData.left = new FormAttachment(maxLabel, 10);
			formData.right = new FormAttachment(100, 0);
            formData.top = new FormAttachment(0, -2);
            txtPswrd.setLayoutData(formData);

            formData = new FormData();
            formData.left = new FormAttachment(0, 0);
            formData.top = new FormAttachment(txtPswrd, 12);
            lblRetypePswrdPrompt.setLayoutData(formData);

            formData = new FormData();
            formData.left = new FormAttachment(maxLabel, 10);
			formData.right = new FormAttachment(100, 0);
            formData.top = new FormAttachment(txtPswrd, 10);
            txtRetypePswrd.setLayoutData(formData);

			formData = new FormData();
			formData.left = new FormAttachment(maxLabel, 10);
			formData.top = new FormAttachment(txtRetypePswrd, 10);
			btnHiddenRoom.setLayoutData(formData);

			// Now layout the Invitee Group
			formData = new FormData();
			formData.left = new FormAttachment(0, 0);
			formData.top = new FormAttachment(securityGroup, 10);
			formData.right = new FormAttachment(100, 0);
			suppliedInviteeGroup.setLayoutData(formData);
			suppliedInviteeGroup.setLayout(formLayout);
			
			formData = new FormData();
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			formData.top = new FormAttachment(0, 0);
			formData.width = INITWIDTH;
			lblPrompt2.setLayoutData(formData);
			last = lblPrompt2;
		}
		
		formData = new FormData();
		formData.top = new FormAttachment(last, 10);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.width = INITWIDTH;
		lblMaxInvites.setLayoutData(formData);
		
		// With more invitees than the maximum (e.g. 60 against 50), "invite all" is hidden and the
		// limit note is shown. Otherwise the note is hidden and the checkbox is placed below
		// `last`.
		if (aInvitees != null && aInvitees.length > MAXINVITES)
		{
			btnAll.setVisible(false);
		}
		else {
			lblMaxInvites.setVisible(false);
			
			formData = new FormData();
			formData.left = new FormAttachment(0, 0);
			formData.top = new FormAttachment(last, 10);
			btnAll.setLayoutData(formData);
		}

		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		// The table attaches below whichever of the limit note or the "all" checkbox is showing.
		if (aInvitees != null && aInvitees.length > MAXINVITES) {
			formData.top = new FormAttachment(lblMaxInvites, 10);
		}
		else {
			formData.top = new FormAttachment(btnAll, 10);
		}
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		formData.width = INITWIDTH;
		formData.height = 100;
		tblInvitees.setLayoutData(formData);

		// Keeps the single, headerless column as wide as the table's client area on every resize.
		tblInvitees.addControlListener(new ControlAdapter()
		{
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.swt.events.ControlAdapter#controlResized(org.eclipse
			 * .swt.events.ControlEvent)
			 */
			public void controlResized(ControlEvent arg0)
			{
				final Rectangle r = tblInvitees.getClientArea();
				tblInvitees.getColumn(0).setWidth(r.width);
			}
		});

		btnAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent arg0)
			{
				// The table is disabled while "invite all" is on, because `okPressed` then counts
				// every row whatever its check state. The change runs later on the UI thread
				// through `asyncExec`.
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						tblInvitees.setEnabled(!btnAll.getSelection());
					}
				});
			}
		});

		// Rows show beautified ids, but `okPressed` returns the raw `aInvitees` entry at the same
		// index.
		if (aInvitees != null)
		{
			for (int i = 0; i < aInvitees.length; i++)
			{
				final TableItem tblItem = new TableItem(tblInvitees, SWT.NONE);
				tblItem.setText(PeopleUtil.beautifyContactId(aInvitees[i]));
			}
		}
		
		return composite;
	}
	
	protected void okPressed() {
		// The password check applies only in style mode, where `txtPswrd` exists. Each early
		// return skips `super.okPressed`, so the dialog stays open.
		if (txtPswrd != null)
		{
			// Both values are trimmed before comparing, so leading and trailing spaces are
			// ignored.
			String pswrd = txtPswrd.getText().trim();
			String rtPswrd = txtRetypePswrd.getText().trim();
			//check if passwords match
			if (!pswrd.equals(rtPswrd))
			{
				MessageDialog.openInformation(getShell(), Messages.errPswrdInvalidTitle, Messages.errPswrdFailureMatch);
				return;
			}
			// only length is limited here (128 max, set when the fields are created)
			else if (pswrd.equals("") && !policyOptionalPassword)
			{
				MessageDialog.openError(getShell(), Messages.MsgTitlePswrdReq, Messages.MsgPswrdReq);
				txtPswrd.setFocus();
				return;
			}
			// save new shelf pw
			itsPassword = txtPswrd.getText().trim();
		}

		// First pass counts the selected rows, so the result array can be sized exactly.
		int invitees_count = 0;
		for (int i = 0; i < tblInvitees.getItemCount(); i++)
		{
			TableItem tblItem = tblInvitees.getItem(i);

			if ((btnAll.getSelection() || tblItem.getChecked()))   
				invitees_count++;
		}
		
		// The hidden-room choice is taken here. If the count check below rejects the press, it is
		// read again on the next press.
		if (btnHiddenRoom != null)
		{
			hiddenRoom = btnHiddenRoom.getSelection();	
		}

		// With nothing selected, `aInviteesChecked` is left unchanged (null on a first press) and
		// the dialog still closes as OK.
		if (invitees_count > 0)
		{
			// For example, 55 selected rows with a maximum of 50 shows an error naming both
			// numbers and keeps the dialog open.
			if (invitees_count > MAXINVITES)
			{
				MessageDialog.openError(getShell(), Messages.inviteMeetingOverMaxTitle,
						NLS.bind(Messages.inviteMeetingOverMaxMsg, new Object[] {new Integer(invitees_count), new Integer(MAXINVITES)} ));
				
				return;
										
			}
			else {
				// Second pass copies raw ids in row order. It uses the same test as the count, so
				// `index` never passes the array length.
				aInviteesChecked = new String[invitees_count];
				int index = 0;
				
				for (int i = 0; i < tblInvitees.getItemCount(); i++)
				{
					TableItem tblItem = tblInvitees.getItem(i);
		
					if ((btnAll.getSelection() || tblItem.getChecked()))
					{
						aInviteesChecked[index] = aInvitees[i];
						index++;
					}
					
				}
			}
		}
		
		super.okPressed();
	}

	/**
	 * Define full list of possible invitees
	 * 
	 * @param inInvitees
	 *            as strings
	 */
	public void setInvitees(String[] inInvitees, String myInviteeId, String localcid)
	{
		// Add local user id as a first element
		
		ArrayList list = new ArrayList();
		
		// Set only when the inviter is put first in the list. That needs both ids to be non-null,
		// a current server that maps to a community with a local person, and that person's contact
		// id to differ from `localcid`.
		boolean addInviter = false;
		if (localcid != null && myInviteeId != null) {
			Person lp = null;
			String currentServerID = MeetingShelfController.getDefault().getShelfSession().getCurrentServerID();
			
			if (currentServerID != null) {   // Yes this can be null
				Community c = ShelfUtils.getCommunityForServer(currentServerID);
				if (c != null) {
					CommunityInternal cint = CommunityUtil.getCommunity(c.getId());
					if (cint != null && localcid != null && myInviteeId != null) {
						lp = PeopleUtil.getLocalPerson(cint);					
					}
				}
			}
			
			// now check to see not same as inviter
			if (lp != null && !lp.getContactId().equals(localcid)) {
				// add inviter as 1st element by stripping the domain
				list.add(ShelfUtils.stripDomainFromConMail(myInviteeId));
				addInviter = true;
			}
		}
		
		
		if (inInvitees != null) {
			for (int i = 0; i < inInvitees.length; i++) {
				// Every entry is stored with its domain stripped. Only the inviter's own id is
				// filtered here; other repeated ids are kept.
				if (addInviter) {
					// With the inviter already first, entries equal to myInviteeId once the domain
					// is stripped are dropped so the inviter is not listed twice.
					if (!ShelfUtils.stripDomainFromConMail(inInvitees[i]).equals(ShelfUtils.stripDomainFromConMail(myInviteeId)))
						list.add(ShelfUtils.stripDomainFromConMail(inInvitees[i]));
				}
				else { 
					list.add(ShelfUtils.stripDomainFromConMail(inInvitees[i]));
				}
			}	
		}
		
		
		//Now convert the array list to a string array
		
		if (list.size() > 0) {
			aInvitees = new String[list.size()];
			list.toArray(aInvitees);
		}
		
	}

	public String[] getInviteesChecked()
	{
		// Null until OK is accepted with at least one row selected.
		return aInviteesChecked;
	}

	// Turn on or off the "hidden room" checkbox
	// default is off
	public void setEnableHiddenRoomChoice(boolean choice)
	{
		// Must be called before `open`, because the value is applied when the checkbox is created.
		enableHiddenRoomChoice = choice;
	}

	public boolean isHiddenRoom()
	{
		// True unless the checkbox existed and was cleared when OK was pressed.
		return hiddenRoom;
	}

	/**
	 * @param policy whether the password is optional
	 */
	public void setPolicyPassword(boolean policy) {
		// Must be set before `open`. It picks the prompt text and lets an empty password pass
		// `okPressed`.
		this.policyOptionalPassword = policy;
	}
	
	/**
	 * @return the itsPassword
	 */
	public String getPassword() {
		// The trimmed text of the first password field. It can be empty when the password is
		// optional.
		return itsPassword;
	}
}
