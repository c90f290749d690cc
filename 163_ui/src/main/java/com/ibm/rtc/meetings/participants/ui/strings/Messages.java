/*
 * Supplies the translated strings for the meeting participants UI: view names, hand-raise and
 * speak actions, permission editing and viewing, eject prompts and end and leave prompts. The
 * static initializer asks NLS to load the messages bundle once, when the class is first touched.
 * NLS then assigns each public static String field the value whose key equals the field name.
 * Fields must stay public, static and non-final for that assignment to work.
 */
package com.ibm.rtc.meetings.participants.ui.strings;

import org.eclipse.osgi.util.NLS;

/**
 * Translated strings for the meeting participants UI
 */
public class Messages extends NLS {

    /**
     * Base name resolved through the class loader as messages.properties in this package, with
     * locale-specific files such as messages_de.properties chosen first when present.
     */
    private static final String BUNDLE_NAME = "com.ibm.rtc.meetings.participants.ui.strings.messages"; //$NON-NLS-1$

    // Meeting Participants
    public static String participants;

    public static String setPermissions;

    public static String setPermissionsMenuLabel;

    public static String setPermissionTooltip;

    public static String chatActionTxt;

    public static String inviteUsersActionTxt;

    public static String okButtonText;

    public static String requestToSpeakTxt;

    public static String cancelSpeakRequestText;

    public static String listViewTxt;

    public static String handRaiseViewTxt;

    public static String photoViewTxt;

    public static String perfViewInfoTxt;

    public static String chairpersonTxt;

    public static String speakerTxt;

    public static String categorizedViewTxt;

    public static String makePresenterActionTxt;

    public static String viewPermissionsActionTxt;

    public static String raiseMyHandTxt;

    public static String lowerHandTxt;

    public static String lowerMyHandTxt;

    public static String lowerAllHandsTxt;

    public static String permissionsEdit_Description;

    public static String permissionsEdit_SelectLabel;

    public static String permissionsEdit_whoCanPresent;

    public static String permissionsEdit_whoCanDownload;

    public static String permissionsEdit_whoCanRecord;

    public static String permissionsEdit_roomManagers;

    public static String permissionsEdit_everyone;

    public static String permissionsEdit_onlyOwner;

    public static String permissionsEdit_selectedParticipants;

    /**
     * The field name is permissionsEidt_loggedIn, so the properties key must be spelled the same
     * way or this string is not filled from the bundle.
     */
    public static String permissionsEidt_loggedIn;

    public static String permissionsEdit_noOne;

    public static String permissionsEdit_verifyManagerChanges;

    public static String permissionsEdit_verifyTitle;

    public static String permissionsEdit_managerNotOnline;

    public static String permissionsEdit_ownersAndManagers;

    public static String permissionsEdit_addManager;

    public static String permissionsEdit_filterMessage;

    /**
     * This field and the following four use the permissionEdit_ prefix, which the bundle keys must
     * repeat exactly.
     */
    public static String permissionEdit_selectManagerTitle;

    public static String permissionEdit_selectManagerDescription;

    public static String permissionEdit_selectManagerInput;

    public static String permissionEdit_presenterHelp;

    public static String permissionEdit_managerHelp;

    public static String viewPermissionsDlgTitle;

    public static String presentContentLblTxt;

    public static String presentContentYes;

    public static String presentContentNo;

    public static String libraryDownloadsLblTxt;

    public static String libraryDownloadYes;

    public static String libraryDownloadNo;

    public static String roomManagementLblTxt;

    public static String roomManagementYes;

    public static String roomManagementNo;

    // Recording related permissions
    public static String recordingPermissionsLblTxt;

    public static String recordingYes;

    public static String recordingNo;

    public static String dropUserNotAvailTitle;

    public static String dropUserNotAvailMsg;

    public static String ejectUserActionText;

    public static String ejectUserDialogTitle;

    public static String ejectUserDialogMessage;

    public static String ejectUserOKButtonLabel;

    public static String endMeetingMenuText;

    public static String endMeetingDialogTitle;

    public static String endMeetingDialogButton;

    public static String endMeetingDialogMessage;

    public static String endMeetingDialogMessageAV;

    public static String leaveMeetingTextTitle;

    public static String leaveMeetingText;

    public static String leaveMeetingConfirmationMessage;

    //text to use for the end of the display name when it is too long for the screen.
    public static String participantTruncationEllipsis;
    
    public static String categorizedViewHandRaised;

    public static String categorizedViewParticipants;

    public static String categorizedViewPresenters;

    public static String permissionsManageTooltip;
    
	/**
	 * Declaration order and indentation have no effect on loading; NLS matches each field to a
	 * bundle key by name alone.
	 */
	public static String button_chat;

	public static String viewAllParticipantsLabel;
	
	public static String viewRaisedHandsLabel;
	
	public static String viewAllSectionsLabel;

	public static String handRaisedTooltip;

    static {
        // initialize resource bundles
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private constructor keeps the class from being instantiated; callers read the static strings
     * directly.
     */
    private Messages() {
    }

}
