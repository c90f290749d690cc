package com.ibm.collaboration.realtime.telephony.mfw.sip;

import com.ibm.collaboration.realtime.telephony.mfw.dto.MFWCallDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * The call manager maintains the list of calls initiated from/came to the
 * registered user agent
 * 
 */

public class MFWCallManager {

	/**
	 * This maintains the instance of the call manager
	 */
	private static MFWCallManager callManager = new MFWCallManager();

	/**
	 * This maintains the list of connected calls
	 */
	private Map<String, MFWCallDTO> calls = null;

	/**
	 * Private constructor
	 */
	private MFWCallManager() {
		// Keyed by call id. Every synchronized method below locks this map object, so the field
		// must not be reassigned after construction.
		calls = new HashMap<String, MFWCallDTO>(3);
	}

	/**
	 * This method returns the instance of the call manage
	 * 
	 * @return call manager instance
	 */
	public static MFWCallManager getCallManager() {
		return callManager;
	}

	/**
	 * This method removes the call entry from the call manager for the active
	 * calls
	 * 
	 * @param callId
	 *            actual call id of the ongoing call
	 * @return call details from the call manager
	 */
	public MFWCallDTO removeCall(String callId) {
		MFWCallDTO callDto = null;
		// The entry is removed and its refresh monitor is stopped under one lock, so a caller
		// waiting to add or read the same id runs only after the teardown. An unknown id returns
		// null and touches no monitor.
		synchronized (calls) {
			callDto = calls.remove(callId);
			if (callDto != null) {
				callDto.getRefreshMonitor().removeVideoCallStarted(callId);
				callDto.getRefreshMonitor()
						.stopVideoRefreshEventMonitor();
			}
		}
		return callDto;
	}

	public boolean containsKey(String callId) {
		boolean containsKey = false;
		synchronized (calls) {
			containsKey = calls.containsKey(callId);
		}
		return containsKey;
	}

	/**
	 * This method clears all the actively running calls from the call manager
	 */
	public void clearAllCalls() {
		synchronized (calls) {
			calls.clear();
		}
	}

	/**
	 * This method adds the new entry to the call manager maintaining the list
	 * of active calls
	 * 
	 * @param callId
	 *            actual call id of the ongoing call
	 * @param callDTO
	 *            call details
	 */
	public void  addCall(String callId, MFWCallDTO callDTO) {
		synchronized (calls) {
			// A repeated call id replaces the earlier entry.
			calls.put(callId, callDTO);
		}
			
	}

	public void updateCallMode(String callId, int callMode) {
		synchronized (calls) {
			// An unknown call id is ignored without error.
			MFWCallDTO callDTO = calls.get(callId);
			if (callDTO != null) {
				callDTO.setCallMode(callMode);
			}
		}
	}

	public void updateSRTPDetails(String callId, String sRTPKey,
			String cryptoSuite, String token) {
		synchronized (calls) {
			MFWCallDTO callDTO = calls.get(callId);
			// The key, suite and token are set only when the call is present; an unknown id
			// changes nothing.
			if (callDTO != null) {
				callDTO.setSrtpKey(sRTPKey);
				callDTO.setCryptoSuite(cryptoSuite);
				callDTO.setToken(token);
			}
		}
	}

	/**
	 * This method returns the entry from the call manager of the ongoing call
	 * 
	 * @param callId
	 *            actual call id of the ongoing call
	 * @return MFWCallDTO call details of the ongoing call
	 */
	public MFWCallDTO getMFWCallDTO(String callId) {
		MFWCallDTO callDTO = null;
		synchronized (calls) {
			callDTO = calls.get(callId);
		}
		return callDTO;
	}

	/**
	 * This method returns the list of calls available in the call manager.
	 * 
	 * @return map of call id to call details
	 */
	public Map<String, MFWCallDTO> getAllCalls() {
		return calls;
	}
}
