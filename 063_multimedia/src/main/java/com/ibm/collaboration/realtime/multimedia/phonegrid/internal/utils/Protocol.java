/*
 * Defines the integer codes of the phone grid command protocol, maps command words to those codes,
 * and checks that a command came with enough arguments. Callers translate a word with getCommand
 * and then pass the code and the argument array to checkArguments. checkArguments either returns
 * true or throws a PhoneGridException whose type separates an unknown command from a wrong
 * argument count. Codes run from 0 to 60, and no constant takes 2 or 7.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class Protocol {

	public static final Logger logger = Logger
			.getLogger(Protocol.class.getPackage().getName());

	/**
	 * Command codes that getCommand returns and checkArguments switches on.
	 */
	public static final int AUTHENTICATION = 0;

	public static final int CHALLENGE = 1;

	public static final int CREATE_CONF = 3;

	public static final int GET_CONF = 4;

	/**
	 * getCommand returns this for a null word instead of throwing, but checkArguments has no case
	 * for it and rejects it as an unknown command.
	 */
	public static final int INVALID_COMMAND = 5;

	public static final int LEAVE_CONF = 6;

	public static final int GET_TOPIC = 8;

	public static final int SET_TOPIC = 9;

	public static final int ALLOW_USER = 10;

	public static final int JOIN_CONF = 11;

	public static final int GET_OWNER = 12;

	public static final int GET_CALLERS = 13;

	public static final int GET_PRIVATE = 14;

	public static final int QUIT = 15;

	public static final int INVITE = 16;

	public static final int DENY_USER = 17;

	public static final int KICK_USER = 18;

	public static final int MUTE_USER = 19;

	public static final int UNMUTE_USER = 20;

	public static final int SET_MODERATOR = 21;

	public static final int LEAVING = 22;

	public static final int TOPIC = 23;

	public static final int JOINING = 24;

	public static final int GET_ALLOWED_CALLERS = 25;

	public static final int CONF_TERMINATED = 26;

	public static final int RING = 27;

	public static final int STOP_RING = 28;

	public static final int MODERATOR_ADDED = 29;

	public static final int MODERATOR_REMOVED = 30;

	public static final int USER_MUTED = 31;

	public static final int USER_UNMUTED = 32;

	public static final int GET_MODERATORS = 33;

	public static final int PAUSE_CALL = 34;

	public static final int RESUME_CALL = 35;

	public static final int USER_RECORDING_CALL = 36;

	public static final int GET_RECORDERS = 37;

	public static final int CALL_SIP = 38;

	public static final int SIP_STATUS = 39;

	public static final int SEND_DTMF = 40;

	public static final int ERROR = 41;

	public static final int AUTH_ST = 42;

	public static final int RING_RESPONSE = 43;

	public static final int RECORDING_CALL = 44;

	public static final int INVITE_RESPONSE = 45;

	public static final int INVITE_CANCEL = 46;

	public static final int INVITE_TEL = 47;

	public static final int CALL_PAUSED = 48;

	public static final int CALL_RESUMED = 49;

	public static final int USER_ADDED = 50;

	public static final int VIDEO_ENABLED = 51;

	public static final int START_VIDEO = 52;

	public static final int STOP_VIDEO = 53;

	public static final int MUTE_VIDEO = 54;

	public static final int UNMUTE_VIDEO = 55;

	public static final int VIDEO_SEND_CODEC_CHANGED = 56;
	
	public static final int ICE_OFFER = 57;
	
	public static final int ICE_ACCEPT = 58;
	
	public static final int ICE_READY = 59;
	
	public static final int ICE_FAIL = 60;

	/**
	 * Matches the word exactly and case-sensitively. Every word equals its constant's name except
	 * four: "AUTH" gives AUTHENTICATION, "STOPRING" gives STOP_RING, "USER_CALL_PAUSED" gives
	 * CALL_PAUSED and "USER_CALL_RESUMED" gives CALL_RESUMED. So "STOP_RING" or "auth" throws.
	 * Because each test is an exact match, the order of the branches does not change the result.
	 */
	public static int getCommand(String c) throws PhoneGridException {
		if (c == null) {
			return INVALID_COMMAND;
		}
		else if (c.equals("AUTH")) {
			return AUTHENTICATION;
		}
		else if (c.equals("AUTH_ST")) {
			return AUTH_ST;
		}
		else if (c.equals("STOP_VIDEO")) {
			return STOP_VIDEO;
		}
		else if (c.equals("START_VIDEO")) {
			return START_VIDEO;
		}
		else if (c.equals("VIDEO_ENABLED")) {
			return VIDEO_ENABLED;
		}
		else if (c.equals("USER_ADDED")) {
			return USER_ADDED;
		}
		else if (c.equals("INVITE_TEL")) {
			return INVITE_TEL;
		}
		else if (c.equals("ERROR")) {
			return ERROR;
		}
		else if (c.equals("CREATE_CONF")) {
			return CREATE_CONF;
		}
		else if (c.equals("GET_RECORDERS")) {
			return GET_RECORDERS;
		}
		else if (c.equals("RECORDING_CALL")) {
			return RECORDING_CALL;
		}
		else if (c.equals("GET_CONF")) {
			return GET_CONF;
		}
		else if (c.equals("GET_PRIVATE")) {
			return GET_PRIVATE;
		}
		else if (c.equals("INVITE_CANCEL")) {
			return INVITE_CANCEL;
		}
		else if (c.equals("INVITE_RESPONSE")) {
			return INVITE_RESPONSE;
		}
		else if (c.equals("USER_RECORDING_CALL")) {
			return USER_RECORDING_CALL;
		}
		else if (c.equals("LEAVE_CONF")) {
			return LEAVE_CONF;
		}
		else if (c.equals("CONF_TERMINATED")) {
			return CONF_TERMINATED;
		}
		else if (c.equals("RING_RESPONSE")) {
			return RING_RESPONSE;
		}
		else if (c.equals("SEND_DTMF")) {
			return SEND_DTMF;
		}
		else if (c.equals("CALL_SIP")) {
			return CALL_SIP;
		}
		else if (c.equals("STOPRING")) {
			// The wire word has no underscore, unlike the constant.
			return STOP_RING;
		}
		else if (c.equals("CHALLENGE")) {
			return CHALLENGE;
		}
		else if (c.equals("PAUSE_CALL")) {
			return PAUSE_CALL;
		}
		else if (c.equals("RESUME_CALL")) {
			return RESUME_CALL;
		}
		else if (c.equals("SIP_STATUS")) {
			return SIP_STATUS;
		}
		else if (c.equals("QUIT")) {
			return QUIT;
		}
		else if (c.equals("INVITE")) {
			return INVITE;
		}
		else if (c.equals("GET_TOPIC")) {
			return GET_TOPIC;
		}
		else if (c.equals("RING")) {
			return RING;
		}
		else if (c.equals("GET_CALLERS")) {
			return GET_CALLERS;
		}
		else if (c.equals("GET_MODERATORS")) {
			return GET_MODERATORS;
		}
		else if (c.equals("GET_OWNER")) {
			return GET_OWNER;
		}
		else if (c.equals("SET_TOPIC")) {
			return SET_TOPIC;
		}
		else if (c.equals("JOIN_CONF")) {
			return JOIN_CONF;
		}
		else if (c.equals("ALLOW_USER")) {
			return ALLOW_USER;
		}
		else if (c.equals("DENY_USER")) {
			return DENY_USER;
		}
		else if (c.equals("KICK_USER")) {
			return KICK_USER;
		}
		else if (c.equals("MUTE_USER")) {
			return MUTE_USER;
		}
		else if (c.equals("UNMUTE_USER")) {
			return UNMUTE_USER;
		}
		else if (c.equals("MUTE_VIDEO")) {
			return MUTE_VIDEO;
		}
		else if (c.equals("UNMUTE_VIDEO")) {
			return UNMUTE_VIDEO;
		}
		else if (c.equals("SET_MODERATOR")) {
			return SET_MODERATOR;
		}
		else if (c.equals("LEAVING")) {
			return LEAVING;
		}
		else if (c.equals("JOINING")) {
			return JOINING;
		}
		else if (c.equals("TOPIC")) {
			return TOPIC;
		}
		else if (c.equals("GET_ALLOWED_CALLERS")) {
			return GET_ALLOWED_CALLERS;
		}
		else if (c.equals("MODERATOR_ADDED")) {
			return MODERATOR_ADDED;
		}
		else if (c.equals("MODERATOR_REMOVED")) {
			return MODERATOR_REMOVED;
		}
		else if (c.equals("USER_MUTED")) {
			return USER_MUTED;
		}
		else if (c.equals("USER_UNMUTED")) {
			return USER_UNMUTED;
		}
		else if (c.equals("USER_CALL_PAUSED")) {
			// The wire word carries a USER_ prefix that the constant lacks; CALL_RESUMED below
			// follows the same pattern.
			return CALL_PAUSED;
		}
		else if (c.equals("USER_CALL_RESUMED")) {
			return CALL_RESUMED;
		}
		else if (c.equals("VIDEO_SEND_CODEC_CHANGED")) {
			return VIDEO_SEND_CODEC_CHANGED;
		}
		else if (c.equals("ICE_OFFER")) {
			return ICE_OFFER;
		}
		else if (c.equals("ICE_ACCEPT")) {
			return ICE_ACCEPT;
		}
		else if (c.equals("ICE_READY")) {
			return ICE_READY;
		}
		else if (c.equals("ICE_FAIL")) {
			return ICE_FAIL;
		}
		else {
			// Unknown words, including the empty string, throw with
			// PhoneGridException.INVALID_COMMAND as the type.
			throw new PhoneGridException(NLS.bind(Errors.invalid_command, c),
					PhoneGridException.INVALID_COMMAND);
		}
	}

	/**
	 * Returns true or throws; it never returns false. Each case compares args.length, which counts
	 * every element of the array, against a minimum. A short array breaks out of the switch to the
	 * logging and the WRONG_NUMBER_ARGUMENT throw below. For example, CREATE_CONF with a
	 * two-element array fails its minimum of 3.
	 */
	public static boolean checkArguments(int command, String args[])
			throws PhoneGridException {

		switch (command) {
			case AUTHENTICATION:
				if (args.length >= 2) {
					return true;
				}
				break;
			case CHALLENGE:
				if (args.length >= 2) {
					return true;
				}
				break;
			case CREATE_CONF:
				if (args.length >= 3) {
					return true;
				}
				break;
			case GET_CONF:
				if (args.length >= 2) {
					return true;
				}
				break;
			case GET_TOPIC:
				// GET_TOPIC and the other codes that return true directly accept an array of any
				// length, even an empty one, without reading it.
				return true;
			case SET_TOPIC:
				if (args.length >= 2) {
					return true;
				}
				break;
			case ALLOW_USER:
				if (args.length >= 2) {
					return true;
				}
				break;
			case JOIN_CONF:
				// JOIN_CONF has the largest minimum: at least five elements.
				if (args.length >= 5) {
					return true;
				}
				break;
			case GET_PRIVATE:
				return true;
			case GET_OWNER:
				return true;
			case GET_CALLERS:
				return true;
			case QUIT:
				return true;
			case DENY_USER:
				if (args.length >= 2) {
					return true;
				}
				break;
			case KICK_USER:
				if (args.length >= 2) {
					return true;
				}
				break;
			case MUTE_USER:
				if (args.length >= 2) {
					return true;
				}
				break;
			case UNMUTE_USER:
				if (args.length >= 2) {
					return true;
				}
				break;
			case MUTE_VIDEO:
				if (args.length >= 2) {
					return true;
				}
				break;
			case UNMUTE_VIDEO:
				if (args.length >= 2) {
					return true;
				}
				break;
			case LEAVE_CONF:
				return true;
			case SET_MODERATOR:
				if (args.length >= 3) {
					return true;
				}
				break;
			case GET_ALLOWED_CALLERS:
				return true;
			case STOP_RING:
				return true;
			case PAUSE_CALL:
				return true;
			case RESUME_CALL:
				return true;
			case USER_RECORDING_CALL:
				if (args.length >= 2) {
					return true;
				}
				break;
			case GET_RECORDERS:
				return true;
			case CALL_SIP:
				if (args.length >= 3) {
					return true;
				}
				break;
			case SIP_STATUS:
				return true;
			case SEND_DTMF:
				if (args.length >= 3) {
					return true;
				}
				break;
			case AUTH_ST:
				if (args.length >= 4) {
					return true;
				}
				break;
			case RING_RESPONSE:
				if (args.length >= 2) {
					return true;
				}
				break;
			case INVITE_RESPONSE:
				if (args.length >= 2) {
					return true;
				}
				break;
			case INVITE_CANCEL:
				if (args.length >= 2) {
					return true;
				}
				break;
			case INVITE_TEL:
				if (args.length >= 4) {
					return true;
				}
				break;
			case RECORDING_CALL:
				if (args.length >= 2) {
					return true;
				}
				break;
			case INVITE:
				if (args.length >= 3) {
					return true;
				}
				break;
			case RING:
				if (args.length >= 4) {
					return true;
				}
				break;
			case GET_MODERATORS:
				return true;
			case VIDEO_ENABLED:
				return true;
			case START_VIDEO:
				return true;
			case STOP_VIDEO:
				return true;
			// The four ICE codes share one check, which any non-empty array passes.
			case ICE_OFFER:
			case ICE_ACCEPT:
			case ICE_READY:
			case ICE_FAIL:
				if (args.length > 0) {
					return true;
				}
				break;
			// Codes with no case here (INVALID_COMMAND, LEAVING, TOPIC, JOINING, CONF_TERMINATED,
			// MODERATOR_ADDED, MODERATOR_REMOVED, USER_MUTED, USER_UNMUTED, ERROR, CALL_PAUSED,
			// CALL_RESUMED, USER_ADDED, VIDEO_SEND_CODEC_CHANGED) throw at once and skip the
			// argument logging. args[0] is read for the message, so an empty array raises
			// ArrayIndexOutOfBoundsException here instead.
			default:
				throw new PhoneGridException(NLS.bind(Errors.invalid_command,
						args[0]), PhoneGridException.INVALID_COMMAND);
		}
		// Reached only after a minimum failed; at FINE level the code, the element count and each
		// argument are logged before the throw.
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.Protocol_51,
					new Integer(command), new Integer(args.length)));
			for (int i = 0; i < args.length; i++) {
				logger.log(Level.FINE, NLS.bind(LogMessages.Protocol_54,
						new Integer(i), args[i]));
			}
		}
		// The message is built from args[0], so a command that fails its minimum with an empty
		// array, such as an ICE code, throws ArrayIndexOutOfBoundsException here rather than the
		// PhoneGridException.
		throw new PhoneGridException(NLS.bind(Errors.invalid_command, args[0]),
				PhoneGridException.WRONG_NUMBER_ARGUMENT);
	}
}
