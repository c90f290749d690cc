/*
 * Handles client message events for the call history. A request to show the call history dialog
 * opens its window on the display thread. A user reset saves null and then reloads the storage.
 * When SUT Lite or FPCC is switched on or off while full SUT is off, the service is started or
 * stopped. The _loaded flag is shared by the connect and FPCC branches, so a first connect loads
 * history only if no earlier load went through this listener.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.ui.CallHistoryWindow;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CallHistoryMessageEventListener extends MessageEventAdapter {
	/**
	 * Set true after a load by ImConnected or FpccEnabled. ImConnected skips loading once it is
	 * true, but FpccEnabled loads regardless.
	 */
	private boolean _loaded = false;

	public CallHistoryMessageEventListener() {

	}


	@Override
	public boolean handleMessageEvent(MessageEvent messageEvent) {
		final Logger logger = CallHistoryActivator.getLogger();

		if (messageEvent.matches(MessageEventConstants.ImVoiceShowDialog)) {
			String dialogName = (String) messageEvent.getProperty("dialog");
			if (dialogName.equalsIgnoreCase("callhistory")) {
			    // The show is queued with asyncExec on the display thread instead of running in
			    // the caller.
			    DisplayLoop.getDisplay().asyncExec(new Runnable() {
			        public void run() {
						CallHistoryWindow.show();
						logger.log(Level.FINE, "CALL HISTORY: CallHistoryWindow.show() done via CallHistoryMessageEventListener MessageEvent");
					}
				});
			}

		} else if (messageEvent.matches(MessageEventConstants.ResetUser)) {
			// The save with null comes before the reload, so the reload reads whatever that save
			// left.
			CallHistoryStorage.getDefault().saveCallHistory(null);
			CallHistoryStorage.getDefault().loadCallHistory();
			logger.log(Level.FINEST, "CALL HISTORY: Call history Logs destroyed due to user reset on client");

		} else if (messageEvent.matches(MessageEventConstants.ImConnected)) {
			if (!_loaded) {
				CallHistoryStorage.getDefault().loadCallHistory();
				_loaded = true;
				logger.log(Level.FINEST, "CALL HISTORY: Call history Logs loaded from file system");
			}

		} else if (messageEvent.matches(MessageEventConstants.SutLiteEnabled)) {
			// Only acts when full SUT is off; with SUT on, the activator's start already called
			// initialize.
			if (!PlatformUtil.isSutEnabled()) {
				// SUT Lite enable - start service
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("CALL HISTORY: SUT Lite enabled, enabling call history");
				}

				// initialize keeps its own flag, so repeated enable events add the shutdown
				// listener only once.
				CallHistoryActivator.getDefault().initialize();
				CallHistoryService.getInstance().start();
			}

		} else if (messageEvent.matches(MessageEventConstants.SutLiteDisabled)) {
			if (!PlatformUtil.isSutEnabled()) {
				// SUT Lite disable - stop service
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("CALL HISTORY: SUT Lite disabled, disabling call history");
				}

				CallHistoryService.getInstance().stop();
			}

		} else if (messageEvent.matches(MessageEventConstants.FpccEnabled)) {
			if (!PlatformUtil.isSutEnabled()) {
				// FPCC enable - start service and load call history
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("CALL HISTORY: FPCC enabled, enabling call history");
				}

				CallHistoryActivator.getDefault().initialize();
				CallHistoryService.getInstance().start();
				// Unlike ImConnected, this branch loads even when _loaded is already true, then
				// sets the flag so a later connect does not load again.
				CallHistoryStorage.getDefault().loadCallHistory();
				_loaded = true;
			}
		}

		// Returns false for every event.
		return false;
	}

}
