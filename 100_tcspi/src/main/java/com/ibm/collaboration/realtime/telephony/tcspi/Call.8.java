package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Capability;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerEvent;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerListener;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Call interface for Telephony communication
 * 
 */
public class Call extends Properties
implements Capability {

	private static final Logger logger = Logger.getLogger(Call.class.getPackage().getName());
	private static final String CNAME = Call.class.getName();

	private String localUserId;

	private Object lockProcessParticipantProperty = new Object();

	private boolean callStarted = false;

	private boolean delayCallStartedUntilConnecting = false;

	class ConferenceControllerHandler implements ConferenceControllerListener {

		public void config(ConferenceControllerEvent cce) {
			// The properties are only dumped when FINE is enabled, so they cost nothing otherwise.
			// A null config logs "(null)".
			if (logger.isLoggable(Level.FINE)) {

				String str = "(null)";

				// Dump the properties to the log file
				Properties props = cce.getConfig();
				if (props != null) {
					StringWriter sw = new StringWriter();
					props.list(new PrintWriter(sw));
					str = System.getProperty("line.separator") + sw.toString();
				}

				logger.fine(LogMessages.Call_65 + str);
			}
		}

		public void conferenceReady(ConferenceControllerEvent cce) {
			processConferenceReady();
		}

		public void connected(ConferenceControllerEvent cce) {
		}

		public void disconnected(ConferenceControllerEvent cce) {
			// A controller disconnect is reported as a service error with this literal code and no
			// message or reason.
			processServiceError("Call creation error", null, null, cce.getUserName());

		}

		public void userEntered(ConferenceControllerEvent cce) {
			processParticipantEntered(cce.getUserName(), cce.getDisplayName());
		}

		public void userLeft(ConferenceControllerEvent cce) {
			processParticipantLeft(cce.getUserName());
		}

		public void userPropertyChange(ConferenceControllerEvent cce) {
			boolean callStarting = false;
			boolean callEnded = false; // indicates if local user just got
			// disconnected
			String userName = cce.getUserName();
			String propertyKey = cce.getPropertyKey();
			String propertyValue = cce.getPropertyValue();

			// first check if local user's connection state changed from not connecting/connected
			// to connecting/connected
			// if it's not the local user we ignore them for now
			if (getLocalUserId().equals(userName)
					&& propertyKey
					.equals("com.ibm.telephony.conferencing.property.Connection")) {
				// callStarted is only ever set to true below, under the lock, and only once the
				// dial has finished and the first Connecting value for the local user arrives.
				if (!callStarted) {
					if (delayCallStartedUntilConnecting) {
						// we're connecting which means our call may get answered and we've been waiting
						// for that
						if (propertyValue
								.equals("com.ibm.telephony.conferencing.property.Connection.Connecting")) {
							// if they're not already connecting (or connected) then this is the first
							// connecting/connected event we got so we can set
							// callStarted to true and process any call property events we've been caching up
							if (!isConnecting(getLocalUserId()) && !isConnected(getLocalUserId())) {
								callStarting = true;
								if (logger.isLoggable(Level.FINER)) {
									logger.logp(Level.FINER, CNAME, "userPropertyChange",
											"Connecting received after dial completed, will call processCachedPropertiesWaitingForCallStart and set callStarted=true, delayCallStartedUntilConnecting=false");
								}
							}
						}
					}
				} else {
					// if the call is active and our connection state changed to disconnected then the call
					// has ended
					if (propertyValue
							.equals("com.ibm.telephony.conferencing.property.Connection.Disconnected")) {
						// we should have been connected/connecting to process a disconnected
						// so make sure that's true
						if (isConnecting(getLocalUserId()) || isConnected(getLocalUserId()) )
							callEnded = true;
					}
				}
			}

			// this is a mutex that prevents us from getting participantEntered
			// before the call is actually set as started
			synchronized (lockProcessParticipantProperty) {
				// callStarted and delayCallStartedUntilConnecting are set before the cached
				// properties are replayed, and both happen under the same lock as participant
				// processing. A participant event therefore can't slip in ahead of the cached call
				// properties, and this branch can't run twice.
				if (callStarting) {
					// set these before we process but in the lock so we'll never get here again and
					// so we know attempt to process a participant must come after these are processed
					callStarted = true;
					delayCallStartedUntilConnecting = false; // we're there
					processCachedPropertiesWaitingForCallStart();
				}
				processParticipantPropertyChanged(userName, propertyKey,
						propertyValue);
				if(callEnded) {
					if (logger.isLoggable(Level.FINER)) {
						logger.logp(Level.FINER, CNAME, "userPropertyChange", 
								"Disconnected received for local user, setting callStarted to false");
					}			
				}
			}

		}

		public void conferencePropertyChange(ConferenceControllerEvent cce) {
			processCallPropertyChanged(cce.getPropertyKey(), cce
					.getPropertyValue());
		}

		public void userRenamed(ConferenceControllerEvent cce) {
		}

		public void placeLeft(ConferenceControllerEvent cce) {
			processPlaceLeft(cce);
		}

		public void dialMeResponse(ConferenceControllerEvent cce) {
			processDialMeResponse(cce);
		}

		public void dialUserResponse(ConferenceControllerEvent cce) {
			processDialUserResponse(cce);
		}

		public void serviceError(ConferenceControllerEvent cce) {
			processServiceError(cce.getErrorCode(), cce.getErrorMessage(), cce
					.getErrorReason(), cce.getUserName());

		}

		public void errorMessage(ConferenceControllerEvent cce) {
			// See if this is an error type that should be interpreted as an
			// event on the associated participant
			if ("com.ibm.telephony.conferencing.error.DialNumberBusy".equals(cce
					.getErrorCode())) {
				generateParticipantEvent(cce.getUserName(),
						"participantBusy");
			} else if ("com.ibm.telephony.conferencing.error.DialNumberNotAnswering"
					.equals(cce.getErrorCode())) {
				generateParticipantEvent(cce.getUserName(),
						"participantNoAnswer");
			} else if ("com.ibm.telephony.conferencing.error.DialNumberDeclined"
					.equals(cce.getErrorCode())) {
				generateParticipantEvent(cce.getUserName(),
						"participantInviteDeclined");
			} else {
				// otherwise it's interpreted as a serviceError
				String errMessage = null;
				String errReason = null;
				String userName = null;
				
				String errConstant = cce.getErrorCode();
				// try to get the message text for the error code
				String msgText = getErrorMessageText(errConstant);
				if (msgText!=null){
					// if it's a bandwidth error send as-is (they have extra details for bandwidth errors)
					if(isBandwidthRelated(cce.getErrorCode()))
					{
						errReason = cce.getErrorMessage();
						errMessage = msgText;
					}
					else {
					errMessage = msgText + "\n................................................................. \n" + cce.getErrorMessage();
					}
				}
				else {
					// No text was found for the code, or the code was null, so the raw message is
					// used alone.
					errMessage = cce.getErrorMessage();
				}
				userName = cce.getUserName();
				

				// The codes in isBandwidthFailure are part of this set too, so their messages are
				// also split into user and reason.
				if (isBandwidthRelatedUserIdentified(cce.getErrorCode())) {
					// it's a bandwidth error so the message has user and reason so we can get the actual user
					String[] msgParts = cce.getErrorMessage().split(":",2);
					if(msgParts.length >= 2){
					userName = msgParts[0];
					errReason = msgParts[1];
					}
				}

				// generate a service error event
				processServiceError(errConstant, errMessage, errReason, userName);

			}
		}

	}

	
	/**
	 * errorCode must not be null here or in the two methods below. Each set contains the previous
	 * one: failure codes, then codes that name the user, then all bandwidth codes.
	 */
	boolean isBandwidthFailure(String errorCode) {
		// is one of the bandwidth errors where we don't know the user
		if (errorCode
				.equals("com.ibm.telephony.conferencing.error.DialBandwidthLimit")
				|| errorCode
						.equals("com.ibm.telephony.conferencing.error.DialBandwidthLimitOther")
				|| errorCode
						.equals("com.ibm.telephony.conferencing.error.DialBandwidthNoRoute")
				|| errorCode
						.equals("com.ibm.telephony.conferencing.error.DialBandwidthUnavailable")) {
			return true;
		}
		return false;
	}

	boolean isBandwidthRelatedUserIdentified(String errorCode){
		// one of the bandwidth errors where we know the username
		if (isBandwidthFailure(errorCode)
				|| errorCode
						.equals("com.ibm.telephony.conferencing.error.DialBandwidthNoVideo")) {
			return true;
		} else 
			return false;
	}
	
	boolean isBandwidthRelated(String errorCode) {

		if (isBandwidthRelatedUserIdentified(errorCode)
				|| errorCode
				.equals("com.ibm.telephony.conferencing.error.DialBandwidthAdminEndCall")
				|| errorCode
				.equals("com.ibm.telephony.conferencing.error.DialBandwidthAdminServerStopEndCall")
				|| errorCode
				.equals("com.ibm.telephony.conferencing.error.DialBandwidthServerEndCall")
				|| errorCode
				.equals("com.ibm.telephony.conferencing.error.DialBandwidthServerTimeout")) {
			return true;
		} else
			return false;
	}

	/**
	 * @return Returns the localUserId.
	 */
	public String getLocalUserId() {
		return this.localUserId;
	}

	/**
	 * Retrieves text to match a given error code
	 * 
	 * @param errorCode
	 *            - code read from property change
	 * @return - text to place in messages about the error condition
	 */
	public String getErrorMessageText(String errorCode) {

		ResourceBundle rb;
		String msg = null;
		
		// A null code returns null without loading the bundle. A missing bundle or key also
		// returns null, after a warning.
		if(errorCode!= null) {

		try {
			rb = ResourceBundle
					.getBundle("com.ibm.collaboration.realtime.telephony.tcspi.strings.RequestFailures");

			msg = rb.getString(errorCode);

		} catch (MissingResourceException e) {
			// didn't find the key

			if (logger.isLoggable(Level.WARNING))
				logger.warning(LogMessages.missing_resource_file);
		}
		}
		return msg;
	}


	/**
	 * gets a version number from the given version string
	 * 
	 * @param strVersionString
	 *            A version string whose part before the first comma is the
	 *            version, e.g. "2.1.2,revDate"
	 * 
	 * @return An integer version number with the format (100 * major) + (10 *
	 *         minor) + patch -- e.g. 212 for version 2.1.2 If there is not a
	 *         version found at the beginning of the string this method will
	 *         return zero (0).
	 */
	private int getClientVersionNumber(String strVersionString) {
		int intVersionNumber = 0;
		int[] intPartsBuffer = { 0, 0, 0 };
		boolean boolDone = false;
		int intPartNumber = 0;

		if (strVersionString == null) {
			return 0;
		}

		// only a string with a comma after the version is parsed
		int intCommaIndex = strVersionString.indexOf(',');
		// No comma, or a comma at index 0, gives 0. "2.1,x" gives 210, "2,x" gives 200.
		if (intCommaIndex > 0) {

			// trim the version string to the comma
			strVersionString = strVersionString.substring(0, intCommaIndex);

			// prepare to tokenize the version string
			// tokens are split between all '.'
			StringTokenizer oStringTokenizer = new StringTokenizer(
					strVersionString, ".");
			try {
				String strVersionPart = oStringTokenizer.nextToken();

				while (!boolDone && strVersionPart != null
						&& intPartNumber < 3) {
					if (strVersionPart.length() > 0) {
						// Parsing stops at the first part not starting with a digit and keeps the
						// parts read so far. "2.a.3,x" gives 200.
						if (!Character.isDigit(strVersionPart.charAt(0))) {
							boolDone = true;
						} else {

							// assume that the version part is an interger
							// this will throw NumberFormatException if the
							// assumption
							// is not correct but we don't care
							intPartsBuffer[intPartNumber] = Integer
									.parseInt(strVersionPart);
							intPartNumber++;
							if (oStringTokenizer.hasMoreTokens()) {
								strVersionPart = oStringTokenizer.nextToken();
							} else {
								boolDone = true;
							}
						}
					}
				}

				// rebuild the version number now that we've got it all
				// multiply by increasing powers of 10 and add up
				intVersionNumber = (intPartsBuffer[0] * 100)
						+ (intPartsBuffer[1] * 10) + intPartsBuffer[2];

			}
			// this assumption is not valid
			catch (Throwable ne) { // ok to catch this
				intVersionNumber = 0;
			}

		}

		return intVersionNumber;
	}

	private int inviteParticipant(Address inviteeAddress) {
		return inviteParticipant(inviteeAddress, false, false);
	}

}
