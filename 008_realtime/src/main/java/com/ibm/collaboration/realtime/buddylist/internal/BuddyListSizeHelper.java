package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.SubscribableGroup;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.policy.PolicyPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * BuddyListSizeHelper determines the size of the logged in user's contact list, and whether the
 * contact list size limitation has been reached, is approaching the limitation, or has exceeded the
 * limitation; and presents the appropriate dialogs and messages.
 *
 */
public class BuddyListSizeHelper {
	/**
	 * Created once at class load. The helper keeps no state, so every check reads the policy,
	 * preferences and buddy list again.
	 */
	private static BuddyListSizeHelper helper = new BuddyListSizeHelper();
	/**
	 * Marks a limit that is absent or unknown. It is also the cutoff for group sizes: only
	 * subscribed groups with a size above -1 are added to the total.
	 */
	public static final int CONTACT_LIST_SIZE_LIMIT_UNKOWN = -1;
	/**
	 * A list counts as approaching when it is within this many of the limit. With a limit of 200,
	 * warnings start at 190 contacts.
	 */
	public static final int WARNING_BUFFER = 10;

	public static BuddyListSizeHelper getInstance() {
		return helper;
	}


	public int getContactListPersonCount() {
		return getContactListPersonCount(BuddyListMgr.getInstance().getBuddyList());
	}

	/**
	 * Which groups count depends on the hub setting below.
	 */
	public int getContactListPersonCount(BuddyList buddyList) {

		// When public group subscriptions are limited, members of subscribed public groups count
		// toward the limit too. Otherwise only "private" groups are counted.
		if (ImHub.getDefault().limitPublicGroupSubscriptions()) {
			return getTotalContactListSize(buddyList, true,
					ImHub.getDefault().limitSecondaryPublicGroupSubscriptions());
		}
		return buddyList.getPersonCount(new String[] { "private" }, false);
	}

	/**
	 * @return The count of all of the users in the contact list plus the count of all of the users
	 *         in all of the public groups that the user is subscribed to.
	 */
	public int getTotalContactListSize() {
		return getTotalContactListSize(BuddyListMgr.getInstance().getBuddyList(), true,
				ImHub.getDefault().limitSecondaryPublicGroupSubscriptions());
	}

	public int getTotalContactListSize(boolean includePublicGroups, boolean includeSwatches) {
		return getTotalContactListSize(BuddyListMgr.getInstance().getBuddyList(),
				includePublicGroups, includeSwatches);
	}

	/**
	 * @return The count of all of the users in the contact list plus the count of all of the users
	 *         in all of the public groups that the user is subscribed to.
	 */
	private int getTotalContactListSize(BuddyList buddyList, boolean includePublicGroups,
			boolean includeSwatches) {
		// The base count always covers both private and external groups. Public group members are
		// added only below.
		int runningCount = buddyList.getPersonCount(
				new String[] { "private", "external" }, false);

		if (includePublicGroups) {
			PublicGroup[] publicGroups = buddyList.getAllPublicGroups();
			for (PublicGroup pg : publicGroups) {
				// subscription status 1 means subscribed
				if ((pg instanceof SubscribableGroup)
						&& (1 == ((SubscribableGroup) pg)
								.getSubscriptionStatus())) {
					// A negative size is skipped by the next check rather than lowering the total.
					int subscribedCount = ((SubscribableGroup) pg).getSize();

					if (subscribedCount > CONTACT_LIST_SIZE_LIMIT_UNKOWN) {
						// Without swatches, only public groups of the default community are
						// counted. With them, subscribed groups from every community are counted.
						if (!includeSwatches) {
							if (CommunityUtil.isDefaultCommunity(pg.getCommunityId())) {
								runningCount += subscribedCount;
							}

						}
						else {
							runningCount += subscribedCount;
						}
					}
				}
			}
		}

		return runningCount;
	}

	/**
	 * The default community's policy takes precedence when logged in. Otherwise, or when the
	 * policy is absent, the PolicyPlugin preference is used. The policy value is cast to Boolean,
	 * so it must hold a Boolean.
	 */
	public boolean limitContactListSize() {
		boolean limitSize = false;
		CommunityInternal communityInternal = CommunityUtil.getDefaultCommunity();
		if (communityInternal.isLoggedIn()) {
			// get limitSize from default community policy
			Policy policy = PolicyCache.getInstance().getPolicy(communityInternal.getId(),
					"LimitContactListSize");
			if (policy != null) {
				limitSize = (Boolean) policy.getAttrValue();
			} else {
				limitSize = PolicyPlugin.getDefault().getPreferenceStore().getBoolean(
						"LimitContactListSize");
			}
		} else {
			limitSize = PolicyPlugin.getDefault().getPreferenceStore().getBoolean(
					"LimitContactListSize");
		}
		return limitSize;
	}

	/**
	 * Return the contact list size limit for the current community and configuration. This is the
	 * treated as a hard limit that the user cannot exceed.
	 *
	 * @return The limit, or BuddyListSizeHelper.CONTACT_LIST_SIZE_LIMIT_UNKOWN if there is no limit or
	 *         the limit is unknown.
	 */
	public int getContactListSizeLimit() {
		// The lookup order is the same as limitContactListSize. The policy value is cast to
		// Integer, so it must hold an Integer.
		int sizeLimit = CONTACT_LIST_SIZE_LIMIT_UNKOWN;
		CommunityInternal communityInternal = CommunityUtil.getDefaultCommunity();
		if (communityInternal.isLoggedIn()) {
			// get sizeLimit from default community policy
			Policy policy = PolicyCache.getInstance().getPolicy(communityInternal.getId(),
					"ContactListSize");
			if (policy != null) {
				sizeLimit = (Integer) policy.getAttrValue();
			} else {
				sizeLimit = PolicyPlugin.getDefault().getPreferenceStore().getInt(
						"ContactListSize");
			}
		} else {
			sizeLimit = PolicyPlugin.getDefault().getPreferenceStore().getInt(
					"ContactListSize");
		}
		return sizeLimit;
	}

	private Shell getShell() {
		return Display.getDefault().getActiveShell();
	}

	/**
	 * @return true if the number of contacts is within a predefined margin of the limit, or above it.
	 *         False if there is no limit.
	 */
	public boolean isApproachingLimit() {
		return isApproachingLimit(BuddyListMgr.getInstance().getBuddyList());
	}

	/**
	 * This is also true at or above the limit. With a limit of 200: 189 gives false, while 190,
	 * 200 and 250 give true.
	 */
	public boolean isApproachingLimit(BuddyList buddyList) {
		boolean approaching = false;
		if (limitContactListSize()) {
			int currentSize = getContactListPersonCount(buddyList);
			int limit = getContactListSizeLimit();
			if ((CONTACT_LIST_SIZE_LIMIT_UNKOWN != limit) && (currentSize + WARNING_BUFFER >= limit)) {
				approaching = true;
			}
		}

		return approaching;
	}

	/**
	 * @return true if the number of contacts is at or above the limit. False if there is no limit.
	 */
	public boolean isAtOrAboveLimit() {
		return isAtOrAboveLimit(BuddyListMgr.getInstance().getBuddyList());
	}

	public boolean isAtOrAboveLimit(BuddyList buddyList) {
		boolean atOrAbove = false;
		if (limitContactListSize()) {
			int currentSize = getContactListPersonCount(buddyList);
			int limit = getContactListSizeLimit();
			if ((CONTACT_LIST_SIZE_LIMIT_UNKOWN != limit) && (currentSize >= limit)) {
				atOrAbove = true;
			}
		}

		return atOrAbove;
	}

	/**
	 * @return true if the number of contacts is equal to the limit.
	 */
	public boolean isAtLimit() {
		return isAtLimit(BuddyListMgr.getInstance().getBuddyList());
	}

	/**
	 * Unlike the other checks, this needs an exact match. A list one over the limit is not "at"
	 * it.
	 */
	public boolean isAtLimit(BuddyList buddyList) {
		boolean atLimit = false;
		if (limitContactListSize()) {
			int currentSize = getContactListPersonCount(buddyList);
			int limit = getContactListSizeLimit();
			if ((CONTACT_LIST_SIZE_LIMIT_UNKOWN != limit) && (currentSize == limit)) {
				atLimit = true;
			}
		}

		return atLimit;
	}

	/**
	 * @return true if the number of contacts is above the limit. False if there is no limit.
	 */
	public boolean isAboveLimit() {
		return isAboveLimit(BuddyListMgr.getInstance().getBuddyList());
	}

	public boolean isAboveLimit(BuddyList buddyList) {
		boolean above = false;
		if (limitContactListSize()) {
			int currentSize = getContactListPersonCount(buddyList);
			int limit = getContactListSizeLimit();
			if ((CONTACT_LIST_SIZE_LIMIT_UNKOWN != limit) && (currentSize > limit)) {
				above = true;
			}
		}

		return above;
	}

	/**
	 * At exactly the limit, isAboveLimit is false and isApproachingLimit is true. So this path
	 * shows the approaching warning, never the reached dialog.
	 */
	public void checkContactListSize() {

		if (isAboveLimit()) {
			openContactListLimitDialog();
		} else if (isApproachingLimit()) {
			openApproachingContactListLimitDialog();
		}
	}

	/**
	 * Opens contact list size warning dialog as appropriate.
	 */
	public void openContactListLimitDialog() {
		openContactListLimitDialog(BuddyListMgr.getInstance().getBuddyList());
	}

	/**
	 * Opens contact list size warning dialog as appropriate, for a given buddy list.
	 *
	 * @param buddyList
	 */
	public void openContactListLimitDialog(BuddyList buddyList) {
		// Order matters because isApproachingLimit is also true at or above the limit. The exact
		// and exceeded cases must be tested first.
		if (isAtLimit(buddyList)) {
			openReachedContactListLimitDialog();
		} else if (isAboveLimit(buddyList)) {
			openExceededContactListLimitDialog();
		}

		else if (isApproachingLimit(buddyList)) {
			openApproachingContactListLimitDialog();
		}
	}

	/**
	 * Opens a dialog indicating that the contact list size is nearing its limit
	 */
	private void openApproachingContactListLimitDialog() {
		openApproachingContactListLimitDialog(0);
	}

	/**
	 * Opens a dialog indicating that the import contact list size is above the limit.
	 *
	 * @param importedList
	 *            The list being imported
	 */
	public void openImportedContactListLimitDialog(BuddyList importedList) {
		openImportedContactListLimitDialog(importedList, 0);
	}

	/**
	 * time is the delay before the job runs, as passed to Job.schedule. No dialog is scheduled
	 * unless the imported list is above the limit.
	 */
	private void openImportedContactListLimitDialog(BuddyList importedList, long time) {
		if (isAboveLimit(importedList)) {
			UIJob limitReachedDialogJob = new ImportedContactListExceedsLimitDialogJob(importedList);
			limitReachedDialogJob.setPriority(Job.SHORT);
			limitReachedDialogJob.schedule(time);
		}
	}

	private void openApproachingContactListLimitDialog(long time) {
		// The approaching warning is skipped entirely once this preference is false. The toggle
		// dialog below is tied to the same key.
		if (ImHub.getDefault().getPrefAsBoolean("warnWhenContactLimitExceeded")) {
			UIJob approachingLimitDialogJob = new ApproachingLimitDialogJob();
			approachingLimitDialogJob.setPriority(Job.SHORT);
			approachingLimitDialogJob.schedule(time);
		}
	}

	/**
	 * Opens a dialog indicating that the contact list size has been reached.
	 */
	private void openReachedContactListLimitDialog() {
		openReachedContactListLimitDialog(0);
	}

	/**
	 * The limit is read now, when the message is built, not when the job runs.
	 */
	private void openReachedContactListLimitDialog(long time) {
		int limit = getContactListSizeLimit();
		String msg = NLS.bind(Messages.contactListSizeReached, String.valueOf(limit));
		openContactListLimitDialog(msg, time);
	}

	/**
	 * Opens a dialog indicating that the contact list size has been exceeded.
	 */
	private void openExceededContactListLimitDialog() {
		openExceededContactListLimitDialog(0);
	}

	/**
	 * The current size always comes from the default buddy list, whichever list triggered the
	 * check.
	 */
	private void openExceededContactListLimitDialog(long time) {
		int limit = getContactListSizeLimit();
		int currentSize = getContactListPersonCount();
		String[] args = { String.valueOf(currentSize), String.valueOf(limit) };
		String msg = NLS.bind(Messages.contactListSizeExceeded, args);
		openContactListLimitDialog(msg, time);
	}

	private void openContactListLimitDialog(String msg, long time) {
		UIJob limitReachedDialogJob = new ContactListLimitDialogJob(msg);
		limitReachedDialogJob.setPriority(Job.SHORT);
		limitReachedDialogJob.schedule(time);
	}

	/**
	 * A UIJob so the dialog is opened on the UI thread, whatever thread calls the helper.
	 * Confirming opens BuddyScrubDialog.
	 */
	private class ContactListLimitDialogJob extends UIJob {
		String msg;

		ContactListLimitDialogJob(String msg) {
			super("ContactListLimitDialogJob"); //$NON-NLS-1$
			this.msg = msg;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {

			final Shell shell = getShell();

			if (MessageDialog.openConfirm(shell, Messages.contactListSize, msg)) {
				BuddyScrubDialog dlg = new BuddyScrubDialog(shell);
				dlg.open();
			}
			return Status.OK_STATUS;
		}

	};

	private class ApproachingLimitDialogJob extends UIJob {
		ApproachingLimitDialogJob() {
			super("ApproachingLimitDialogJob"); //$NON-NLS-1$

		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {

			// Values are read when the job runs, so they may differ from those seen when it was
			// scheduled.
			int limit = getContactListSizeLimit();
			String limitStr = String.valueOf(limit);
			int currentSize = getContactListPersonCount();
			String currentSizeStr = String.valueOf(currentSize);
			String[] args = { currentSizeStr, limitStr };

			String msg = NLS.bind(Messages.contactListSizeWarning, args);
			final Shell shell = getShell();

			boolean open = false;

			//If the user can edit the preference, use dialog with check box
			if (ImHub.getDefault().getManagedPreferenceStore().isEditable(
					"warnWhenContactLimitExceeded")) {
				MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm(shell,
						Messages.contactListSize, msg, Messages.do_not_show_again, false, ImHub
								.getDefault().getPreferenceStore(),
						"warnWhenContactLimitExceeded");
				open = (dialog.getReturnCode() == Window.OK);

				//Otherwise use conventional dialogue
			} else {
				open = MessageDialog.openConfirm(shell, Messages.contactListSize, msg);
			}

			if (open) {
				BuddyScrubDialog dlg = new BuddyScrubDialog(shell);
				dlg.open();
			}

			return Status.OK_STATUS;
		}

	};

	private class ImportedContactListExceedsLimitDialogJob extends UIJob {
		BuddyList importedList;

		ImportedContactListExceedsLimitDialogJob(BuddyList importedList) {
			super("ImportedContactListExceedsLimitDialogJob"); //$NON-NLS-1$
			this.importedList = importedList;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {

			int limit = getContactListSizeLimit();
			String limitStr = String.valueOf(limit);
			int currentSize = getContactListPersonCount();

			int importedSize = getContactListPersonCount(importedList);
			String importedSizeStr = String.valueOf(importedSize);
			// The third argument is the overage. For example, 250 imported with a limit of 200
			// gives 50.
			String[] args = { importedSizeStr, limitStr, String.valueOf(importedSize - limit) };

			String importedSizeMsg = null;

			// Example with a limit of 200 and 250 imported: with a current size of 30, 220 > 200,
			// so only information is shown. With 60 current, 190 is within the limit, so the scrub
			// dialog is offered.
			if (importedSize - currentSize > limit) {
				importedSizeMsg = NLS.bind(Messages.importedContactListExceedsLimit, args);
				MessageDialog.openInformation(getShell(), Messages.contactListSize, importedSizeMsg);

			} else {
				importedSizeMsg = NLS.bind(Messages.importedContactListExceedsLimitCanFix, args);
				Shell shell = getShell();
				if (MessageDialog.openConfirm(shell, Messages.contactListSize, importedSizeMsg)) {
					BuddyScrubDialog dlg = new BuddyScrubDialog(shell);
					dlg.open();
				}
			}
			return Status.OK_STATUS;
		}

	};;

}
