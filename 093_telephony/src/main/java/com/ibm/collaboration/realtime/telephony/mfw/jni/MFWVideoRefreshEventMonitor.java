/*
 * Runs as a background thread that holds video events in a copy-on-write list and replays them to
 * the JNI service once video is active for a connected call. While the list is empty, the thread
 * waits on the list's monitor; dispatchEvents wakes it. The head event is dropped if its call is
 * not connected, and retried every 200 ms while video is not started or the call is paused.
 * Otherwise it becomes one of four native refresh calls chosen by event id, then it is removed.
 * One videoStarted flag is shared by all calls, and stopVideoRefreshEventMonitor ends the loop.
 */
package com.ibm.collaboration.realtime.telephony.mfw.jni;

import com.ibm.collaboration.realtime.telephony.mfw.dto.MFWCallDTO;
import com.ibm.collaboration.realtime.telephony.mfw.events.MFWEvent;
import com.ibm.collaboration.realtime.telephony.mfw.sip.MFWCallManager;
import com.ibm.collaboration.realtime.telephony.mfw.util.MFWUtil;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * This class keeps track of video events like remote video refresh is required or not.
 */
public class MFWVideoRefreshEventMonitor extends Thread {

	private static final Logger LOGGER = LoggingUtil.LOGGERMFW;
	/**
	 * Set true in the constructor, so run loops until stopVideoRefreshEventMonitor clears it;
	 * volatile so the worker sees a write from another thread.
	 */
	private volatile boolean isRunning = false;
	/**
	 * Also serves as the monitor for the wait in getEvent and the notify in dispatchEvents.
	 */
	private CopyOnWriteArrayList<MFWEvent> queue = new CopyOnWriteArrayList<MFWEvent>();
	/**
	 * One flag for every call; the call id arguments of the update and remove methods are not
	 * used.
	 */
	private volatile boolean videoStarted = false;
	MFWJNIService plcmJniService = null;

	/**
	 * Constructor
	 */
	public MFWVideoRefreshEventMonitor() {
		isRunning = true;
		plcmJniService = MFWJNIService.getInstance();
	}

	/**
	 * stop the MFW video event monitor
	 */
	public void stopVideoRefreshEventMonitor() {
		isRunning = false;
		// isRunning is cleared first, so the woken thread fails both the wait guard and the loop
		// condition.
		dispatchEvents(); //To make sure the thread is unblocked.
	}

	/**
	 * Wake up the thread
	 */
	public void dispatchEvents() {

		LOGGER.finest("notify event monitor to proceed the events");

		synchronized (queue) {
			// Wakes at most one waiter and has no effect if the thread is not waiting, which is
			// why getEvent rechecks the size under the same lock.
			queue.notify();
		}
	}

	/**
	 * Monitor events in Video Refresh Queue
	 */
	@Override
	public void run() {

		LOGGER.finest("isRunning: " + isRunning);

		while (isRunning) {
			LOGGER.finest("handle the event");

			getEvent();
		}
	}

	/**
	 * Add events in to queue
	 * 
	 * @param tempEventQueue
	 */
	synchronized void addEvents(ArrayList<MFWEvent> tempEventQueue) {
		// Locks this object, not the queue, and does not wake the worker.
		for (MFWEvent aEvent : tempEventQueue) {

			queue.add(aEvent);
			LOGGER.finest("Add events: current total = " + queue.size());
		}
	}

	/**
	 * Add one event in to queue
	 * 
	 * @param aEvent
	 */
	public void addEvent(MFWEvent aEvent) {

		LOGGER.finest("addEvent, type is" + aEvent.getEventId());
		// No notify here; a waiting worker sees the event only after dispatchEvents.
		queue.add(aEvent);
		LOGGER.finest("Add event: current total = " + queue.size());
	}

	public void updateVideoCallStarted(String aCallID, boolean isCameraDevice) {
		videoStarted = isCameraDevice;
	}

	public void removeVideoCallStarted(String aCallID) {
		videoStarted = false;
	}

	/**
	 * Process the events in the queue
	 */
	private void getEvent() {

		if (queue.size() == 0) {
			try {
				//call wait() on queue, so that it get notified when a event has been received.
				LOGGER.finest("No event, wait..");
				synchronized (queue) {
					// Rechecked under the lock, so an event or a stop request arriving after the
					// unlocked size check does not leave the thread waiting.
					if (queue.size() == 0 && isRunning) {
						queue.wait();
					}
				}

				LOGGER.finest("wait ends..");
			}
			catch (InterruptedException e) {
				// An interrupt only ends the wait; run keeps looping while isRunning is true.
				LOGGER.warning(e.getMessage());
			}
		}

		try {
			// Only the head is examined, so a head that is waiting for video holds back every
			// event behind it.
			while (!queue.isEmpty()) {
				MFWEvent aEvent = queue.get(0);

				MFWCallDTO callDTO = getMFWCallDTO(aEvent);
				// Events whose call is unknown or not connected are discarded without a native
				// call.
				if (!isCallConnected(callDTO)) {
					queue.remove(0);
					continue;
				}

				if (!checkVideoStartedForCall(aEvent, callDTO)) {
					// The head stays in place, so after 200 ms the same event is checked again.
					MFWUtil.addDelay(200L);
				}
				else {

					try {

						if (aEvent.getEventId() == 29) {
							// Integer.parseInt throws on a missing or non-numeric value; the catch
							// below logs it and the event is still removed.
							plcmJniService.remoteVideoRefresh(Integer.parseInt((String) aEvent.getEventData().get("callId")),
									Integer.parseInt((String) aEvent.getEventData().get("count")));
						}
						else if (aEvent.getEventId() == 30) {
							plcmJniService.remoteVideoStatusChanged(Integer.parseInt((String) aEvent.getEventData().get("callId")),
									Integer.parseInt((String) aEvent.getEventData().get("streamid")));
						}
						else if (aEvent.getEventId() == 28) {

							// For ids 28 and 25, a missing stream id, width or height is passed as
							// -1.
							String strRenderId = (String) aEvent.getEventData().get("streamid");
							int iRenderId = -1;
							if (strRenderId != null) {
								iRenderId = MFWUtil.stringtoInt(strRenderId);
							}
							plcmJniService.refreshActiveSpeaker(MFWUtil.stringtoInt((String) aEvent.getEventData().get("callId")), iRenderId);
						}
						else if (aEvent.getEventId() == 25) {
							String strRenderId = (String) aEvent.getEventData().get("streamid");
							int iRenderId = -1;
							if (strRenderId != null) {
								iRenderId = MFWUtil.stringtoInt(strRenderId);
							}

							String strPosX = (String) aEvent.getEventData().get("newWidth");
							int iPosX = -1;
							if (strPosX != null) {
								iPosX = MFWUtil.stringtoInt(strPosX);
							}

							String strPosY = (String) aEvent.getEventData().get("newHeight");
							int iPosY = -1;
							if (strPosY != null) {
								iPosY = MFWUtil.stringtoInt(strPosY);
							}

							plcmJniService.remoteVideoResolutionChanged(MFWUtil.stringtoInt((String) aEvent.getEventData().get("callId")), iRenderId, iPosX, iPosY);
						}
					}
					catch (Exception e) {
						LOGGER.warning("video event " + aEvent.getEventId() + " could not be processed: " + e);
					}

					queue.remove(0);
				}
			}
		}
		catch (Exception e) { //it happens when queue is empty.
			// Any other exception ends this pass only; run calls getEvent again on its next
			// iteration.
			LOGGER.warning("we can catch here exception of index Out of range but it can be ignored since the evnt may be taken in next itr cycle.");
		}
	}//end of getEvent

	private boolean checkVideoStartedForCall(MFWEvent e, MFWCallDTO dto) {

		boolean isCallPause = false;

		try {
			if (e != null && e.getEventData() != null && dto != null) {
				// The paused state is read only when the event has data and the DTO exists;
				// otherwise the call counts as not paused.
				isCallPause = dto.isCallPaused();
			}
		}
		catch (Exception exxx) {
		}

		LOGGER.finest("checkVideoStartedForCall :: this.videoStarted" + videoStarted + " isCallPause :: " + isCallPause);

		if (videoStarted && !isCallPause) {
			return true;
		}

		return false;
	}

	private boolean isCallConnected(MFWCallDTO dto) {

		boolean isConnected = false;

		try {
			if (dto != null) {
				isConnected = dto.isCallConnected();
			}
		}
		catch (Exception ex) {
			// An exception counts as not connected, so the event is dropped.
			isConnected = false;
		}

		LOGGER.finest("isCallConnected :: " + isConnected);

		return isConnected;
	}

	private MFWCallDTO getMFWCallDTO(MFWEvent e) {

		return MFWCallManager.getCallManager().getMFWCallDTO((String) e.getEventData().get("callId"));
	}

}
