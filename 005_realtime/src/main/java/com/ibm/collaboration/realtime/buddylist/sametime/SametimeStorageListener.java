package com.ibm.collaboration.realtime.buddylist.sametime;

import com.ibm.collaboration.realtime.buddylist.BuddyListProviderEvent;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.lotus.sametime.storage.StorageEvent;
import com.lotus.sametime.storage.StorageServiceAdapter;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens for changes to the classic user storage and signals that buddy list
 * provider listeners should import buddy list from server.
 * 
 */
public class SametimeStorageListener extends StorageServiceAdapter {

	private final CommunityInternal community;
	/**
	 * While true, the next update of the buddy list key notifies listeners. While false, such
	 * updates are only logged.
	 */
	private volatile boolean respondToBuddyListStorageEvent = true;
	private static final Logger logger = Logger.getLogger(SametimeStorageListener.class
			.getPackage().getName());

	protected SametimeStorageListener(CommunityInternal community) {
		this.community = community;
	}

	@Override
	public void attrUpdated(StorageEvent evt) {

		int[] keysChanged = evt.getUpdatedKeys();

		// One event can carry several keys. The flag lets only the first matching key send a
		// notification.
		for (int i = 0; i < keysChanged.length; i++) {
			if (keysChanged[i] == SametimeBuddyListStorageJob.BUDDY_LIST_STORAGE_KEY) {
				/**
				 * Signal to potential listeners that the buddy list should be
				 * imported, then ignore further events until the timer resets
				 * the flag.
				 */
				if (respondToBuddyListStorageEvent) {
					// Cleared before notifying, so updates that arrive during notification are
					// ignored.
					respondToBuddyListStorageEvent = false;
					BuddyListProviderEvent event = new BuddyListProviderEvent(this,
							BuddyListProviderEvent.TYPE_BL_UPDATED, null, null, community);
					SametimeBuddyListHelper.getInstance().notifyListeners(event);
					startStorageTimerTask();
				}
				else if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, "Ignoring classic BL storage event");
				}
			}
		}
	}

	protected void startStorageTimerTask() {
		// Every notification starts a new Timer. Timer.schedule takes milliseconds, so the flag is
		// reset about 3 ms later, which makes the ignore window very short.
		Timer t = new Timer("BuddyListStorageTimer");
		t.schedule(new BuddyListStorageTimerTask(t), 3);
	}

	private class BuddyListStorageTimerTask extends TimerTask {
		private final Timer timer;

		BuddyListStorageTimerTask(Timer timer) {
			this.timer = timer;
		}

		public void run() {
			respondToBuddyListStorageEvent = true;
			timer.cancel();
		}
	}
}
