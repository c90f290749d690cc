/*
 * A variant of EditStatusTextDialog that applies one status message to every community instead of
 * one. The message list comes from CommunityUtil.getCollectiveStatusMessages and the title leaves
 * out a host. The overrides here do not read the community field, so setCommunity is not needed.
 * targetStatus has no fallback, and any value other than the four known keys disposes the shell
 * right away. okPressed saves the message to each community and saves the buddy list once if at
 * least one update succeeded.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.im.community.CommunityException;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to enable editing the default status message.
 *
 */
public class GlobalEditStatusTextDialog extends EditStatusTextDialog {

	private static final Logger logger = Logger
			.getLogger(GlobalEditStatusTextDialog.class.getPackage().getName());

	public GlobalEditStatusTextDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected void updateWidgets() {
		String currentStatusLabel = null;
		String[] statusMessages = CommunityUtil
				.getCollectiveStatusMessages(targetStatus);

		
			if ("active".equals(targetStatus)) {
				getShell().setText(Messages.editAvailableMsg);
				currentStatusLabel = Messages.currentAvailableMsg;
			} else if ("away".equals(targetStatus)) {
				getShell().setText(Messages.editAwayMsg);
				currentStatusLabel = Messages.currentAwayMsg;
			} else if ("inMeeting".equals(targetStatus)) {
				getShell().setText(Messages.editInMtgMsg);
				currentStatusLabel = Messages.currentInMtgMsg;
			} else if ("busy".equals(targetStatus)) {
				getShell().setText(Messages.editDndMsg);
				currentStatusLabel = Messages.currentDndMsg;
			} else {
				// Unlike the parent, which schedules a close, this disposes the shell at once.
				getShell().dispose();
			}
		

		if (statusMessages != null) {
			statusMsgCombo.setItems(statusMessages);
			statusMsgCombo.setText(statusMessages[0]);
			labelText.setText(currentStatusLabel);
		}
	}

	@Override
	protected void okPressed() {
		// Set on the first community that saves, so that the buddy list is saved once after the
		// loop instead of once per community.
		boolean hasUpdatedCommunity = false;
		
		String message = statusMsgCombo.getText().trim();
		// Strip trailing line breaks.
		while ((message.length() > 0) && (message.endsWith("\n")) || message.endsWith("\r")) {
			message = message.substring(0, message.length() - 1);
		}
		
		// Apply the message to every community.
		if (message != null && message.length() > 0){
			// The double cast only changes the element type the compiler sees, and it is
			// unchecked.
			List<CommunityInternal> communities = (List<CommunityInternal>) (List) CommunityUtil.getAllCommunities();
			for (CommunityInternal community: communities){
				// Each community has its own try, so one failure does not stop the rest: with
				// three communities where the second throws, the first and third are still updated
				// and the buddy list is saved.
				try {
					community.setStatus(targetStatus, message);
					CommunityUtil.getCommunityMgr().updateCommunity(community.getConfig());
					hasUpdatedCommunity = true;
				} catch (CommunityException e){
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, LogMessages.info_exSavingCommunityConfig, e);
					}
				}
			}
		}
		
		if (hasUpdatedCommunity) {
			BuddyListServiceUtil.getBuddyListService().saveBuddyList(true);
		}
		
		if (editEveryTimeBtn != null) {
			StatusUtil.storeAlwaysEditStatusMsgPref(targetStatus, editEveryTimeBtn.getSelection());
		}
		
		// Sets OK and closes directly; super.okPressed would run EditStatusTextDialog's
		// single-community save on the community field.
		setReturnCode(OK);
		close();
	}
}
