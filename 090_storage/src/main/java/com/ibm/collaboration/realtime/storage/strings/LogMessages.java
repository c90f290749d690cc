/*
 * Supplies localized log message text for the storage code. Each public static String field is
 * filled when the class loads, from the properties bundle named below, by matching the field name
 * to a key.
 */
package com.ibm.collaboration.realtime.storage.strings;

import org.eclipse.osgi.util.NLS;

public final class LogMessages extends NLS {

        /**
         * Base name of the bundle; NLS looks up the locale-specific properties files from this
         * name.
         */
        private static final String BUNDLE_NAME = "com.ibm.collaboration.realtime.storage.strings.logmessages"; //$NON-NLS-1$
        
        public static String BaseStorageServiceJob_0;

        static {
                // initialize resource bundle
                NLS.initializeMessages(BUNDLE_NAME, LogMessages.class);
        }
        
        /**
         * These fields come after the static block but have no initializer, so the loaded text
         * stays. Giving one an initializer would overwrite the bundle value.
         */
        public static String warn_exCreatingInputSource;
        public static String warn_exRunningStorageJob;
        public static String warn_failedToRetrieveItemFromCommunity;
        public static String warn_failedToStoreItemToCommunity;
        
        public static String warn_exGettingStorageStringBytes;
        public static String warn_invalidLastUpdateTime;
        public static String info_localStorageFileMissing;
        
        public static String warn_failedToGetStorageServce;

		public static String StorageMgr_1;
		public static String StorageMgr_11;
		public static String StorageMgr_12;
		public static String StorageMgr_13;
		public static String StorageMgr_14;
		public static String StorageMgr_15;
		public static String StorageMgr_16;
		public static String StorageMgr_17;
		public static String StorageMgr_4;
		public static String StorageMgr_9;
		public static String skippingNullStorageItem;
		public static String storingItem;
		public static String storageSvcTimedOut;
		public static String storageSuccess;
		public static String retreivingItem;
		public static String retreivalSvcTimedOut;
		public static String retreivalSuccess;
        
        
        

        /**
         * The class only holds static message fields, so it is never instantiated.
         */
        private LogMessages() { /* prevent instantiation */
        }
    
}
