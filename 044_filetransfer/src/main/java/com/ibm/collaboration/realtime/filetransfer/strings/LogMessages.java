/*
 * Holds the file-transfer log and diagnostic text as public static String fields, filled once from
 * a properties bundle when the class is first initialised. The static block passes the bundle base
 * name and this class to Eclipse's NLS.initializeMessages. That call matches each field name to a
 * key of the same name and assigns the value by reflection. Callers only read the fields: there is
 * no instance and no required call order beyond touching the class.
 */
package com.ibm.collaboration.realtime.filetransfer.strings;

import org.eclipse.osgi.util.NLS;

/**
 * The nls suppression only silences Eclipse's non-externalized-string warning for the bundle
 * base-name literal in the static block, which is an identifier and not text to translate.
 */
@SuppressWarnings("nls")
public final class LogMessages extends NLS {

    static {
        // Runs once under the JVM's class-initialisation lock, so every read of a field through
        // this class sees the loaded values. The base name resolves to logmessages.properties in
        // this package plus any locale variants; moving the package or renaming the file without
        // changing this literal leaves the fields holding NLS's missing-message placeholder.
        NLS.initializeMessages("com.ibm.collaboration.realtime.filetransfer.strings.logmessages",
                LogMessages.class);
    }

    /**
     * Private so the class stays a holder of static fields and is never constructed.
     */
    private LogMessages() {}

    /**
     * Each field name is its lookup key, so renaming a field means renaming its key in the bundle
     * too. Fields must stay non-final because NLS assigns them reflectively; a field with no key
     * gets a placeholder string rather than null.
     */
    public static String FileTransferServer_0;

    public static String FileTransferServer_1;

    public static String FileTransferServer_11;

    public static String FileTransferServer_12;

    public static String FileTransferServer_13;

    public static String FileTransferServer_15;

    public static String FileTransferServer_17;

    public static String FileTransferServer_19;

    public static String FileTransferServer_2;

    public static String FileTransferServer_21;

    public static String FileTransferServer_3;

    /**
     * Field order and the gaps in numeric suffixes mean nothing to the loader; only exact name
     * matches count.
     */
    public static String FileTransferServiceFactory_0;

    public static String FileTransferServiceFactory_1;

    public static String FileTransferServiceFactory_2;

    public static String FileTransferServiceFactory_3;

    public static String FileTransferServiceFactory_4;

    public static String info_transfer_started;

    public static String info_transfer_completed;

    public static String info_transfer_stopped;

    public static String info_transfer_declined;

    public static String info_transfer_canceled;

    public static String info_transfer_accepted;

    public static String err_unable_to_find_sending_file;

    public static String info_virus_scanning_enabled;

    public static String info_virus_scanning_disabled;

    public static String FileReceiver_0;

    public static String FileReceiver_11;

    public static String FileReceiver_12;

    public static String FileReceiver_13;

    public static String FileReceiver_15;

    public static String FileReceiver_16;

    public static String FileReceiver_19;

    public static String FileReceiver_2;

    public static String FileReceiver_20;

    public static String FileReceiver_21;

    public static String FileReceiver_23;

    public static String FileReceiver_24;

    public static String FileReceiver_25;

    public static String FileReceiver_26;

    public static String FileReceiver_28;

    public static String FileReceiver_31;

    public static String FileReceiver_34;

    public static String FileReceiver_4;

    public static String FileReceiver_40;

    public static String FileReceiver_45;

    public static String FileReceiver_46;

    public static String FileReceiver_47;

    public static String FileReceiver_48;

    public static String FileReceiver_5;

    public static String FileReceiver_8;

    public static String FileReceiver_9;

    public static String FileSender_1;

    public static String FileSender_11;

    public static String FileSender_12;

    public static String FileSender_14;

    public static String FileSender_15;

    public static String FileSender_18;

    public static String FileSender_19;

    public static String FileSender_2;

    public static String FileSender_20;

    public static String FileSender_21;

    public static String FileSender_22;

    public static String FileSender_23;

    public static String FileSender_24;

    public static String FileSender_25;

    public static String FileSender_27;

    public static String FileSender_28;

    public static String FileSender_29;

    public static String FileSender_30;

    public static String FileSender_34;

    public static String FileSender_35;

    public static String FileSender_36;

    public static String FileSender_37;

    /**
     * Prefixes such as info_, err_ and warn_ are part of the key, so they must appear in the
     * bundle exactly as written here.
     */
    public static String info_FileSender_38;

    public static String FileSender_4;

    public static String info_FileSender_48;

    public static String FileSender_5;

    public static String err_FileSender_50;

    public static String FileSender_54;

    public static String FileSender_55;

    public static String FileSender_56;

    public static String FileSender_57;

    public static String FileSender_6;

    public static String FileSender_8;

    public static String FileSender_9;

    //MultiFT Server
    //Indicate multi-recip file transfer server was enabled
    public static String MultiFTEnabled;

    //Indicate n-way(subclass of the multi-recip) file transfer server was enabled
    public static String NwayFTEnabled;

    //Filetransfer policy
    public static String FileTransferPolicyInfo;

    //Notify that the metadata size is excessed for this time.
    public static String warn_file_sender_metadata_exceed;

    /**
     * Adding a message needs both a new field here and a matching key in logmessages.properties; a
     * key without a field is reported as unused, and a field without a key gets the placeholder.
     */
    public static String FiletransferPlugin_1;

    public static String FiletransferPlugin_2;

    public static String FiletransferPlugin_3;

    public static String FiletransferPlugin_4;

    public static String FiletransferPlugin_5;

    public static String FiletransferPlugin_6;

    public static String FiletransferPlugin_7;

    public static String FiletransferPlugin_8;

    public static String FiletransferPlugin_9;

    public static String FiletransferPlugin_10;

    public static String FiletransferPlugin_11;

    public static String FiletransferPlugin_12;

    public static String FiletransferPlugin_13;

    public static String FiletransferPlugin_14;

    public static String FiletransferPlugin_15;

    public static String FiletransferPlugin_16;

    /**
     * This class never formats or combines these strings; it only exposes the raw bundle values.
     */
    public static String FTMetadataFile;

    public static String FTAddingFile;

    public static String FTAddingFolder;

    public static String FTTotalFileSize;

    public static String FTTotalFileCount;

    public static String FTAcceptableFileList;

    public static String FTRejectedFileList;

    public static String FTAcceptableFile;

    public static String FTRejectedFile;

    public static String FTMetaFileCreated;

    public static String err_Metafile_Write_Failed;

    public static String err_Metafile_Read_Failed;
}
