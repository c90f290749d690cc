/*
 * Holds file-transfer strings as public static String fields filled from the messages bundle in
 * this package when the class initialises. The static block hands the base name and this class to
 * initializeMessages, inherited through RtcMessages rather than called on NLS directly, so the way
 * keys become field values is decided there. The class keeps no state beyond these fields, and
 * reading any field triggers the one-time load.
 */
package com.ibm.collaboration.realtime.filetransfer.strings;

import com.ibm.collaboration.realtime.ui.RtcMessages;

/**
 * Silences Eclipse's non-externalized-string warning for the base-name literal in the static
 * block.
 */
@SuppressWarnings("nls")
public final class Messages extends RtcMessages {
    static {
        // Unqualified, so it resolves to a static initializeMessages reachable through RtcMessages
        // and runs once during class initialisation, before any field read through this class
        // returns. The literal names a bundle separate from the one LogMessages loads, so these
        // strings and the log strings are kept apart.
        initializeMessages("com.ibm.collaboration.realtime.filetransfer.strings.messages", Messages.class);
    }

    /**
     * Private constructor: the class is only a namespace for the static fields.
     */
    private Messages() {}

    /**
     * Fields stay public, static and non-final because they are assigned from outside their own
     * declarations after the class starts initialising; a static final field could not be filled
     * that way.
     */
    public static String File_Start;

    public static String Folder_Start;

    public static String Receive_Folder;

    public static String Status;

    public static String Cancel_Transfer;

    public static String Accept;

    public static String Decline;

    public static String YouHaveDeclinedThisFile;

    public static String YouHaveAcceptedThisFile;

    public static String OpenFile;

    public static String WaitingForAccept;

    public static String SendFile;

    public static String VirusScanNotAvailable;

    public static String TransferringFile;

    public static String FileTransferHasBeenAccepted;

    public static String FileSavedAs;

    public static String Browse;

    public static String OverrideFile;

    public static String Overwrite;

    public static String Cancel;

    public static String FileIsSavedToYourSystem;

    public static String FileTransferCanceled;

    public static String Sametime;

    public static String StopTransfer;

    public static String PartnerDeclinedThisFile;

    public static String CancelTransfer;

    public static String CancelTransferDetail;

    public static String SenderCancelTransfer;

    public static String Tooltip;

    public static String VirusWasFound;

    public static String CloseSection;

    public static String FileWillBeScanned;

    public static String YouHaveReceivedThisFile;

    /**
     * Title and content strings come in pairs, such as …Title with …Content or …Reason and
     * …Action. Each is its own key, so changing one leaves its partner untouched.
     */
    public static String UnsupportedFileTitle;

    public static String UnsupportedFile;

    public static String Trans_NoRouteToDestination;

    public static String Trans_VirusScanCouldNotRun;

    public static String Trans_TransferCompleted;

    public static String Trans_FileSent;

    public static String Trans_FileDeclined;

    public static String Trans_PartnerWouldLikeToSendFile;

    public static String fileToSend;

    public static String percentComplete;

    public static String fileReceived;

    public static String Receive_File;

    public static String FileSaved;

    public static String SaveAs;

    public static String waitingForYourResponse;

    public static String PartnerCancelled;

    public static String YouHaveCancelled;

    public static String savingFileTransfers;

    public static String location;

    public static String defaultLocationToSave;

    public static String fileTransfers;

    public static String closing_window_warning;

    public static String receivedFile;

    public static String receivedFrom;

    public static String receivedDate;

    public static String receivedFiles;

    public static String file_larger_than_max;

    public static String file_this_size;

    public static String file_to_big;

    public static String fileNotFoundTitle;

    public static String fileNotFoundContent;

    public static String fileNotFoundContent2;

    public static String NoDiskSpaceTitle;

    public static String NoDiskSpaceContent;

    public static String invalidFileLocationTitle;

    public static String invalidFileLocationContent;

    public static String filedescription;

    public static String fileCannotOverwrittenTitle;

    public static String fileCannotOverwrittenContent;

    public static String sendfilemenu;

    public static String sendfoldermenu;

    public static String sendmultifile;

    public static String sendonefile;

    public static String OverrideOrSkipFile;

    public static String YouHaveReceivedFolder;

    public static String folderIsEmptyTitle;

    public static String folderIsEmptyContent;

    public static String Trans_PartnerWouldLikeToSendFileAndFolder;

    public static String Trans_PartnerWouldLikeToSendFolder;

    public static String folderLevelIsTooManyTitle;

    public static String folderLevelIsTooManyContent;

    public static String pathCannotCreatedTitle;

    public static String pathCannotCreatedContent;

    public static String fileTooManyTitle;

    public static String fileTooManyContent;

    /**
     * The Files, Folders, Folder and FilesFolders variants are separate keys. Choosing among them
     * by count is left to the caller, since this class holds no logic that picks one.
     */
    public static String WaitingForAcceptFiles;

    public static String WaitingForAcceptFolders;

    public static String WaitingForAcceptFolder;

    public static String WaitingForAcceptFilesFolders;

    public static String folderContentUnreadableTitle;

    public static String folderContentUnreadableContent;

    public static String filesReceived;

    public static String folderReceived;

    public static String foldersReceived;

    public static String FilesAreSavedToYourSystem;

    public static String FolderIsSavedToYourSystem;

    public static String FoldersAreSavedToYourSystem;

    public static String YouHaveDeclinedTheseFiles;

    public static String YouHaveDeclinedThisFolder;

    public static String YouHaveDeclinedTheseFolders;

    public static String YouHaveAcceptedThisFolder;

    public static String YouHaveAcceptedTheseFolders;

    public static String YouHaveAcceptedTheseFiles;

    public static String SendFilesAndFolders;

    public static String PartnerDeclinedThisFolder;

    public static String PartnerDeclinedTheseFolders;

    public static String PartnerDeclinedTheseFiles;

    public static String FileCannotBeReadContent;

    public static String FileCannotBeReadTitle;

    public static String FileCannotCreateTitle;

    public static String FileCannotCreateContent;

    public static String Trans_FolderTransferCompleted;

    public static String OverrideOrSkipFileTitle;

    public static String Trans_PartnerWouldLikeToSendAFile;

    public static String SenderHaveCancelled;

    public static String TransferringOneFile;

    public static String SenderCancelTransferDetail;

    public static String Sender_TransferCompleted;

    public static String Sender_FileTransferHasBeenAccepted;

    public static String cannotReceiveFilesTitle;

    public static String cannotReceiveFilesReason;

    public static String cannotReceiveFilesAction;

    /**
     * Names such as nwayFileNotSentTitile must match their bundle keys character for character;
     * changing the spelling on only one side breaks the lookup for that string.
     */
    public static String nwayFileNotSentTitile;

    public static String nwayFileNotSentReason;

    public static String nwayFileNotSentAction;

    public static String ReceiveOneFile;

    public static String nwayTooManyReceiversTitle;

    public static String nwayTooManyReceiversContent;

    public static String CancelTransferForUser;

    public static String ClickToOpenFolder;

    //file transfer policy
    public static String file_count_exceed;

    public static String file_count_larger_than_max;

    public static String file_count_this_time;

    /**
     * fallbackToRTC_Sender and fallbackToRTC_Receiver are distinct keys, so the sending and
     * receiving sides can carry different text.
     */
    public static String fallbackToRTC_Sender;

    public static String fallbackToRTC_Receiver;

    public static String oneMoreFfilefnfomationTitile;

    public static String oneMoreFileinfomationNwayContent;

    public static String oneMoreFfilefnfomationContent;

    public static String duplicateFilesEmbeddedTitle;

    /**
     * Last field. A key in the bundle with no matching field here has nowhere to land and cannot
     * be reached through this class.
     */
    public static String duplicateFilesEmbeddedContent;
}
