/*
 * Decides which actions from an existing menu stay in the filtered buddies view, and what each one
 * is replaced with. getAction maps an incoming action to one of four results: the show-menu
 * action, a shared expand or collapse action, the action itself when its id is on a fixed list, or
 * null. The expand and collapse actions set every group in the current view's buddy list to one
 * state and then refresh that view. A single shared instance holds the three replacement actions,
 * so each is built once and reused.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.application.actions.FeedbackAction;
import com.ibm.collaboration.realtime.application.actions.HelpContentsAction;
import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.imhub.actions.AlertsAction;
import com.ibm.collaboration.realtime.imhub.actions.AlertsActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.InviteToChatAction;
import com.ibm.collaboration.realtime.imhub.actions.InviteToChatActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.RefreshPersonInfoActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.SendActionDelegate;
import com.ibm.collaboration.realtime.imhub.actions.ShortNamesAction;
import com.ibm.collaboration.realtime.imhub.actions.ShowBizCardToggleActionDelegate;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.imhub.workbench.CollapseRetargetAction;
import com.ibm.collaboration.realtime.imhub.workbench.ExpandRetargetAction;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.internal.actions.RefreshPersonAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * This class provides some utility functions
 *
 */
public class FilteredBuddiesUtil {
	/**
	 * The show entry is recognised by its displayed text, not by its id.
	 */
	private static final String SHOW_LABEL = Messages.showMenuItem;
	private static final String SHORT_NAMES_ID = ShortNamesAction.ACTION_ID;
	private static final String EXPAND_ID = ExpandRetargetAction.ACTION_ID;
	private static final String COLLAPSE_ID = CollapseRetargetAction.ACTION_ID;
	private static final String INVITE_TO_CHAT_ID = InviteToChatAction.ACTION_ID;
	private static final String INVITE_TO_CALL_ID = "com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyBuddyListDelegate";
	private static final String REFRESH_PERSON_INFO_ID = RefreshPersonAction.ACTION_ID;
	private static final String ALERT_ID = AlertsAction.ACTION_ID;
	private static final String SEND_FILE_ID = "com.ibm.collaboration.realtime.filetransfer.personAction2";
	private static final String SEND_FOLDER_ID = "com.ibm.collaboration.realtime.filetransfer.personFolderAction";
	private static final String SEND_EMAIL_ID = "com.ibm.collaboration.realtime.imhub.actions.SendEmailAction";
	private static final String SEND_ANNOUNCEMENT_ID = "com.ibm.collaboration.realtime.notification.actions.SendNotificationAction";
	private static final String HELP_CONTENTS_ID = HelpContentsAction.ACTION_ID;
	private static final String FEEDBACK_ID = FeedbackAction.ACTION_ID;
	private static final String ABOUT_ID = "about";

	// Action ids used in the Notes sidebar
	private static final String NOTES_BIZ_CARD_HOVER_ID = ShowBizCardToggleActionDelegate.ACTION_ID;
	private static final String NOTES_SHORT_NAMES_ID = "com.ibm.collaboration.realtime.imhub.actions.ShortNamesActionDelegate";
	private static final String NOTES_INVITE_TO_CHAT_ID = InviteToChatActionDelegate.ACTION_ID;
	private static final String NOTES_INVITE_TO_CALL_ID = "com.ibm.collaboration.realtime.telephony.ui.actions.InviteToCallActionDelegate";
	private static final String NOTES_REFRESH_PERSON_INFO_ID = RefreshPersonInfoActionDelegate.ACTION_ID;
	private static final String NOTES_SEND_ID = SendActionDelegate.ACTION_ID;
	private static final String NOTES_ALERT_ID = AlertsActionDelegate.ACTION_ID;
	private static final String NOTES_HELP_CONTENTS_ID = "helpContents";
	private static final String NOTES_ABOUT_ID = "about";

	/**
	 * Ids of actions that are passed through unchanged, covering both the plain and the sidebar
	 * variants. "about" appears twice, which does no harm because the lookup returns on the first
	 * match.
	 */
	private static final String[] visible_menu_item_ids = {
			SHORT_NAMES_ID, INVITE_TO_CHAT_ID, INVITE_TO_CALL_ID,
			REFRESH_PERSON_INFO_ID, SEND_FILE_ID, SEND_FOLDER_ID, SEND_EMAIL_ID,
			SEND_ANNOUNCEMENT_ID, ALERT_ID, HELP_CONTENTS_ID, FEEDBACK_ID,
			ABOUT_ID, NOTES_BIZ_CARD_HOVER_ID, NOTES_SHORT_NAMES_ID,
			NOTES_INVITE_TO_CHAT_ID, NOTES_INVITE_TO_CALL_ID,
			NOTES_REFRESH_PERSON_INFO_ID, NOTES_SEND_ID, NOTES_ALERT_ID,
			NOTES_HELP_CONTENTS_ID, NOTES_ABOUT_ID };

	/**
	 * Created when the class loads. The private constructor makes this the only instance.
	 */
	private static FilteredBuddiesUtil instance = new FilteredBuddiesUtil();
	/**
	 * These three actions are created on first request and then kept for the life of the instance.
	 */
	private Action showMenuAction;
	private Action collapseAction;
	private Action expandAction;

	private FilteredBuddiesUtil() {
	}

	public static FilteredBuddiesUtil getInstance() {
		return instance;
	}

	public IAction getAction(IAction action) {
		// The checks run in order. An action whose text matches the show label is replaced
		// whatever its id is, before any id is tested.
		if (SHOW_LABEL.equals(action.getText()))
			return getShowMenuAction();
		else if (action.getId() != null
				&& action.getId().equals(FilteredBuddiesUtil.COLLAPSE_ID))
			return getCollapseAction(action.getText());
		else if (action.getId() != null
				&& action.getId().equals(FilteredBuddiesUtil.EXPAND_ID))
			return getExpandAction(action.getText());
		else if (isInVisibleList(action.getId(), visible_menu_item_ids))
			return action;

		// Any action that matches none of the checks yields null.
		return null;
	}

	/**
	 * Returns the same ShowMenuAction on every call after the first.
	 */
	private IAction getShowMenuAction() {
		if (showMenuAction == null)
			showMenuAction = new ShowMenuAction();

		return showMenuAction;
	}

	public IAction getExpandAction(String label) {
		if (expandAction == null) {
			// The label is used only on the first call. Later calls return the cached action with
			// its first label, whatever label they pass.
			expandAction = new Action(label) {
				public void run() {
					changeGroupState(true);
				}
			};
		}

		return expandAction;
	}

	public Action getCollapseAction(String label) {
		if (collapseAction == null) {
			// Built the same way as the expand action, except that run collapses the groups.
			collapseAction = new Action(label) {
				public void run() {
					changeGroupState(false);
				}
			};
		}

		return collapseAction;
	}

	public boolean isInVisibleList(String id, String[] ids) {
		// A null id is compared as an empty string, so the loop never calls equals on null.
		if (id == null)
			id = "";
		for (String idItem : ids) {
			if (id.equals(idItem))
				return true;
		}

		return false;
	}

	private void changeGroupState(boolean expanded) {
		// If no dialog service exists, the call does nothing.
		FilteredBuddiesDialogService filteredBuddiesDialogService = FilteredBuddiesDialogService.getFilteredBuddiesDialogService();
		if (filteredBuddiesDialogService != null) {
			BuddyList listData = filteredBuddiesDialogService.getCurrentView()
					.getListData();
			if (listData != null) {
				// Every group gets the same state, for example false for collapse, whatever state
				// each group had before.
				Group[] allGroups = listData.getAllGroups();
				for (Group group : allGroups)
					group.setExpanded(expanded);
				// The view is refreshed once, after all groups are updated, and only when list
				// data was present.
				filteredBuddiesDialogService.getCurrentView().refresh();
			}
		}
	}
}
