/*
 * Receives framework events through processPLCMEvent and maps each recognised event id to a
 * MediaEvent with a fixed code, sometimes using fields of the event data map. It passes that
 * MediaEvent to the SIP controller given at construction. For event 35 with no "isHostNameOK"
 * entry, it also answers a certificate prompt through the JNI service singleton. It picks choice
 * 0, 1 or 2 from the failure reason and the pending registration's TLS auto-accept flag.
 * Unrecognised ids produce nothing, and a Throwable raised while mapping is logged, not rethrown.
 */
package com.ibm.collaboration.realtime.telephony.mfw.exception;

import com.ibm.collaboration.realtime.telephony.mfw.dto.MFWSIPRegistrationDTO;
import com.ibm.collaboration.realtime.telephony.mfw.events.MFWEvent;
import com.ibm.collaboration.realtime.telephony.mfw.events.MFWEventListner;
import com.ibm.collaboration.realtime.telephony.mfw.jni.MFWJNIService;
import com.ibm.collaboration.realtime.telephony.mfw.sip.MFWSipController;
import com.ibm.collaboration.realtime.telephony.mfw.util.MFWConstants;
import com.ibm.collaboration.realtime.telephony.mfw.util.MFWUtil;
import com.ibm.collaboration.realtime.telephony.softphone.media.MediaEvent;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class reports the plcm error events back to the softphone
 * through the SIP controller.
 */
public class MFWErrorEventListener implements MFWEventListner {

	private static final String CNAME = MFWErrorEventListener.class.getName();
	private static final Logger LOGGER = LoggingUtil.LOGGERMFW;
	/**
	 * Serves both as the lookup for temporary registration DTOs and as the target of every
	 * dispatched MediaEvent, so it must be non-null once an event maps to a code.
	 */
	MFWSipController sipController = null;
	MFWJNIService mfwJniService = null;

	/**
	 * Constructor
	 * 
	 * @param sipController
	 */
	public MFWErrorEventListener(MFWSipController sipController) {
		this.sipController = sipController;
		// Fetched once here; used only to send certificate choices.
		mfwJniService = MFWJNIService.getInstance();
	}

	@Override
	public void processPLCMEvent(MFWEvent event) {

		// Stays null unless a case assigns it, and null means nothing is dispatched.
		MediaEvent mediaEvent = null;
		try {
			LOGGER.logp(Level.FINE, CNAME, "processPLCMEvent", "Event is received : " + MFWConstants.getEventAsString(event.getEventId()));

			int eventID = event.getEventId();
			// A missing callId becomes an empty string, so both id slots of every MediaEvent are
			// non-null.
			String callID = (String) event.getEventData().get("callId");
			if (callID == null) {
				callID = "";
			}

			switch (eventID) {
				case 35:
					String localeTemp = (String) event.getEventData().get("isHostNameOK");
					// Only "0" produces code 15; any other non-null value leaves no event and
					// sends no certificate choice.
					if (localeTemp != null && localeTemp.equals("0")) {
						mediaEvent = new MediaEvent(15, callID, callID, "", -1);
					}
					else if (localeTemp == null) {
						// With no "isHostNameOK" entry, the event is treated as a certificate
						// prompt, and the pending registration is looked up by "regID".
						String strFringerPrint = (String) event.getEventData().get("fingerPrint");
						String strConfirmId = (String) event.getEventData().get("confirmId");
						String strRegID = (String) event.getEventData().get("regID");
						String strFailReason = (String) event.getEventData().get("certFailReason");

						MFWSIPRegistrationDTO dto = sipController.findTempRegistrationDTO(strRegID);
						// With no temporary registration for regID, no choice is sent and no event
						// is dispatched.
						if (dto != null) {
							String flag = dto.getTLSAutoCertAccept();

							// For reasons "18", "19" or "20", a flag of "true" sends choice 1;
							// otherwise it sends choice 0 plus code 13. For other reasons, "true"
							// sends choice 2, else 0 plus code 13. Example: reason "19" with flag
							// "false" calls setCertificateChoice(fingerPrint, confirmId, 0) and
							// builds MediaEvent 13.
							if (strFailReason != null && (strFailReason.equalsIgnoreCase("18") || strFailReason.equals("19") || strFailReason.equals("20"))) {
								if (flag != null && flag.equals("true")) {
									LOGGER.fine("setCertificateChoice :: 1");
									mfwJniService.setCertificateChoice(strFringerPrint, MFWUtil.stringtoInt(strConfirmId), 1);
								}
								else {
									LOGGER.fine("setCertificateChoice :: 0");
									mfwJniService.setCertificateChoice(strFringerPrint, MFWUtil.stringtoInt(strConfirmId), 0);
									mediaEvent = new MediaEvent(13, callID, callID, "", -1);
								}
							}
							else if (flag != null && flag.equals("true")) {
								LOGGER.fine("setCertificateChoice :: 2");
								mfwJniService.setCertificateChoice(strFringerPrint, MFWUtil.stringtoInt(strConfirmId), 2);
							}
							else {
								LOGGER.fine("setCertificateChoice :: 0");
								mfwJniService.setCertificateChoice(strFringerPrint, MFWUtil.stringtoInt(strConfirmId), 0);
								mediaEvent = new MediaEvent(13, callID, callID, "", -1);
							}
						}
					}
					break;

				case 36:
					String strError = (String) event.getEventData().get("iceError");
					// Values outside 1 to 6, after conversion, match no case and leave mediaEvent
					// null.
					int iError = MFWUtil.stringtoInt(strError);
					switch (iError) {
						case 1:
							mediaEvent = new MediaEvent(10, callID, callID, "", -1);
							break;
						case 2:
							mediaEvent = new MediaEvent(11, callID, callID, "", -1);
							break;
						case 3:
							mediaEvent = new MediaEvent(8, callID, callID, "", -1);
							break;
						case 4:
							mediaEvent = new MediaEvent(7, callID, callID, "", -1);
							break;
						case 5:
							mediaEvent = new MediaEvent(9, callID, callID, "", -1);
							break;
						case 6:
							mediaEvent = new MediaEvent(12, callID, callID, "", -1);
							break;
					}
					break;
				// Each remaining id maps to one fixed code and reads nothing from the event data
				// except callId.
				case 52:
					mediaEvent = new MediaEvent(6, callID, callID, "", -1);
					break;
				case 60:
					mediaEvent = new MediaEvent(14, callID, callID, "", -1);
					break;

				case 62:
					mediaEvent = new MediaEvent(19, callID, callID, "", -1);
					break;

				case 63:
					mediaEvent = new MediaEvent(20, callID, callID, "", -1);
					break;

				case 64:
					mediaEvent = new MediaEvent(18, callID, callID, "", -1);
					break;

				case 65:
					mediaEvent = new MediaEvent(16, callID, callID, "", -1);
					break;

				case 66:
					mediaEvent = new MediaEvent(17, callID, callID, "", -1);
					break;

				case 67:
					mediaEvent = new MediaEvent(21, callID, callID, "", -1);
					break;

				case 68:
					mediaEvent = new MediaEvent(22, callID, callID, "", -1);
					break;

				case 69:
					mediaEvent = new MediaEvent(23, callID, callID, "", -1);
					break;
			}

		}
		catch (Throwable t) {
			// Any mediaEvent assigned before the Throwable is still dispatched below, because the
			// dispatch sits after the catch.
			LOGGER.logp(Level.SEVERE, CNAME, "processPLCMEvent", t.toString(), t);
		}
		// Outside the try, so an exception from the controller's dispatch reaches the caller.
		if (mediaEvent != null)
			sipController.dispatchEventStatusFromError(mediaEvent);
	}

}
