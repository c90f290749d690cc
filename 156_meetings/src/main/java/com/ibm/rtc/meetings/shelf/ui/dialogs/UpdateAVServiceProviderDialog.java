package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.provider.MeetingCallInInfo;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.MeetingsPlugin;
import com.ibm.rtc.meetings.shelf.ShelfUtils;
import com.ibm.rtc.meetings.shelf.jobs.UpdateDefaultAVServiceProviderJob;

import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user whether the given audio/video service provider should become the default provider, and stores it if confirmed.
 * 
 */
public class UpdateAVServiceProviderDialog extends Dialog {

	private String newServiceProvideString;
	private String vmRoomId;
	private String meetingServerID;

	public UpdateAVServiceProviderDialog(final Shell shell, String newServiceProvideString, String vmRoomId, String meetingServerID) {

		super(shell);

		this.newServiceProvideString = newServiceProvideString;
		this.vmRoomId = vmRoomId;
		this.meetingServerID = meetingServerID;
		setShellStyle(2273);

		// This runs in the constructor, so it happens before the dialog area and its colors are
		// built.
		FontColorUtils.populateAllCaches();
	}

	/**
	 * {@inheritDoc}
	 **/
	@Override
	protected Control createDialogArea(Composite parent) {
		int defaultMargin = 40;
		// The title bar is created on parent before the standard dialog area, so it comes first in
		// the dialog.
		TelephonyUtil.createTopBlackCompositeForPopUpDialogs(parent, Messages.title_set_default_provider, defaultMargin);
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 25;
		composite.setLayout(gridLayout);

		GridData textData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		textData.horizontalSpan = 1;
		// The wrapping instruction label breaks its text at 410 pixels.
		textData.widthHint = 410;

		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label instructions = new Label(composite, SWT.WRAP);
		instructions.setText(Messages.msg_set_default_provider);
		instructions.setLayoutData(textData);
		instructions.setBackground(composite.getBackground());

		return dialogArea;
	}

	/**
	 * {@inheritDoc}
	 **/

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create OK and Cancel buttons labelled Yes and No
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.YES_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.NO_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ibm_sametime);
	}

	/*
	 * Stores the new default provider before the dialog closes
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// The provider is stored before super.okPressed closes the dialog. Choosing No or closing
		// the window stores nothing.
		updateDefaultProviderInMeetingsDB(getNewServiceProviderString(), getVMRoomId(), getMeetingSeverId());
		super.okPressed();

	}

	/**
	 * @return the newServiceProvideString
	 */
	public String getNewServiceProviderString() {
		return newServiceProvideString;
	}

	/**
	 * @return the vmRoomId
	 */
	public String getVMRoomId() {
		return vmRoomId;
	}

	/**
	 * @return the meetingServerID
	 */
	public String getMeetingSeverId() {
		return meetingServerID;
	}

	/**
	 * Update the default provider based on the provider string name. The provider id and room id are stored in the preference store for the server
	 * and a job is scheduled to update the conference settings.
	 * 
	 * @param newServiceProvideString
	 * @param vmRoomId
	 * @param serverId
	 */
	public static void updateDefaultProviderInMeetingsDB(String newServiceProvideString, String vmRoomId, String serverId) {
		// Falls back to the current shelf session's server when no server id is given. The result
		// can still be null when there is no session.
		if(serverId==null || serverId.isEmpty())
			serverId = getServerId();
		// get the appropriate provider id based on the new string
		String defaultProvider = getProviderId(newServiceProvideString, serverId);
		
		// Preferences are written only for a known server. The keys carry the server id, so server
		// "s1" gives "defaultProviders1". A null provider or room id is stored as an empty string.
		if(serverId!= null && !serverId.isEmpty()){
			// always store the new default in the preference store.
			MeetingsPlugin.getDefault().getPreferenceStore().setValue("defaultProvider"+serverId, defaultProvider != null ? defaultProvider : ""); //$NON-NLS-1$
			MeetingsPlugin.getDefault().getPreferenceStore().setValue("defaultVMRoomId"+serverId, vmRoomId != null ? vmRoomId : ""); //$NON-NLS-1$
		}
		// Update in ConferenceSettings document
		UpdateDefaultAVServiceProviderJob job = new UpdateDefaultAVServiceProviderJob(UpdateDefaultAVServiceProviderJob.class.getSimpleName() + " for " + "ConferenceSettings");
		// The job is scheduled even without a server id, and it may carry a null provider.
		job.setDefaultProvider(defaultProvider);
		job.setVMRoomId(vmRoomId);
		// The delay is 2 * 1000 ms, so the ConferenceSettings update starts about two seconds
		// later.
		job.schedule(2 * 1000);

	}

	private static String getProviderId(String displayedString, String serverId){
		
		// The no-conferencing label maps to "-1" before any provider is consulted. The comparison
		// ignores case.
		if (displayedString != null) {
			if(displayedString.equalsIgnoreCase(com.ibm.rtc.meetings.shelf.strings.Messages.createRoomNoConferencing))
				return "-1"; //$NON-NLS-1$
		}
		
		// Looks for link based ID's
		for (Iterator iterator = ServiceProviderUtil.getAllowedProviders(getCommunityId(serverId)).iterator(); iterator.hasNext();) {
			// The allowed providers of the server's community are searched first, then the call-in
			// titles from the conference settings. The first case-insensitive match returns its
			// id. A null displayedString matches nothing.
			ServiceProvider	provider = (ServiceProvider) iterator.next();
			if (provider.getDisplayName().equalsIgnoreCase(displayedString)) {
				return provider.getId();
			}
		}
		
		// If the conference settings cannot be read, the call-in lookup is skipped and the method
		// returns null.
		try {
			// Looks for call-in info ID's from the conference settings
			for (Iterator iterator = ProviderFactory.getInstance().getMeetingConferenceSettingsManager().getCallInInfos().iterator(); iterator.hasNext();) {
				MeetingCallInInfo	provider = (MeetingCallInInfo) iterator.next();
				if (provider.getTitle().equalsIgnoreCase(displayedString)) {
					return provider.getId();
				}
			}
			
		} catch (TelephonyServiceException e) {
			// conference settings not available
		}
		
		return null;
	}

	/**
	 * Get the community of the given server.
	 * 
	 * @return the community id, or null if no community is found
	 * 
	 * 
	 */
	public static String getCommunityId(String serverId) {

		String communityId = null;

		// retrieve the community based on relevant server but not the default active server
		Community com = ShelfUtils.getCommunityForServer(serverId);
		// Stays null when ShelfUtils finds no community for the server id.
		if (com != null) {
			communityId = com.getId();
		}
		return communityId;
	}
	private static String getServerId(){
		// Returns null without a shelf session, and updateDefaultProviderInMeetingsDB then skips
		// the preference write.
		if(MeetingShelfController.getDefault().getShelfSession()!=null)
			return MeetingShelfController.getDefault().getShelfSession().getCurrentServerID();
		else return null;
	}

}
