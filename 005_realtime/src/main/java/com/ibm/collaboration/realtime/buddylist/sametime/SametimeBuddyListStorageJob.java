package com.ibm.collaboration.realtime.buddylist.sametime;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.storage.StorageItem;
import com.ibm.collaboration.realtime.storage.StorageJob;
import com.ibm.collaboration.realtime.storage.StorageServiceEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Stores a classic Sametime buddyList in the user's user-attributes
 * 
 */
class SametimeBuddyListStorageJob extends StorageJob {

	/**
	 * Storage key under which the buddy list is stored.
	 */
	static final int BUDDY_LIST_STORAGE_KEY = 0;
	/**
	 * Sametime classic text, written to storage with DataOutputStream.writeUTF.
	 */
	private final String buddyList;

	SametimeBuddyListStorageJob(CommunityInternal community, String buddyList) {
		super(community, "BuddyListSaver");
		this.buddyList = buddyList;
	}

	@Override
	protected int getItemKey() {
		return BUDDY_LIST_STORAGE_KEY;
	}

	@Override
	protected String getItemType() {
		return "Sametime classic buddylist"; //$NON-NLS-1$
	}

	@Override
	protected StorageItem getStorageItem() {
		// The item always uses key 0, so each save replaces the previously stored list. A list
		// that cannot be encoded gives no item, so the stored list is kept.
		byte[] bytes = getClassicBuddyListStorageBytes(buddyList);
		return bytes == null ? null : new StorageItem(BUDDY_LIST_STORAGE_KEY, bytes);
	}

	/**
	 * Returns a string as a UTF encoded byte array.
	 * 
	 * @param aList
	 *            A buddy list in the format for Sametime classic.
	 * 
	 * @return A byte array containing the encoded string, or null if it cannot be encoded.
	 */
	private byte[] getClassicBuddyListStorageBytes(String aList) {
		byte[] retVal = null;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		try {
			// writeUTF writes a two-byte length and then modified UTF-8. For example, "abc"
			// becomes 00 03 61 62 63, 5 bytes. A string whose encoding is over 65535 bytes throws
			// here; it is logged and null is returned. A null list is not caught.
			dataStream.writeUTF(aList);
		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
			return null;
		}
		retVal = byteStream.toByteArray();
		return retVal;
	}

	@Override
	protected void handleStorageSuccess(StorageServiceEvent event) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Sametime classic buddyList storage succeeded."); //$NON-NLS-1$
		}
	}

	@Override
	protected void handleStorageFailure(StorageServiceEvent event) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Sametime classic buddyList storage failed."); //$NON-NLS-1$
		}
	}

}
