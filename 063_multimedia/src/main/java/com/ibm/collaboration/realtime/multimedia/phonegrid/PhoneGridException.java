package com.ibm.collaboration.realtime.multimedia.phonegrid;

import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;

import org.eclipse.osgi.util.NLS;

/**
 * A general exception on the PhoneGrid code base
 * 
 *
 */
public class PhoneGridException extends Exception
{
	/**
	 * Keep this value fixed; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 6594680090985260503L;
	
	// Exception codes
	/** There was an invalid parameter passed as an argument to a call. */
	public final static int WRONG_ARGUMENT = 0;
	/** There was an invalid number of parameters passed as an argument to a call.*/
	public final static int WRONG_NUMBER_ARGUMENT = 1;
	/** API call was denied by the proxy.*/
	public final static int PROXY_DENIED = 2;
	/** The security proxy has expired.*/
	public final static int PROXY_EXPIRED = 3;
	/** An unexpected error has occurred.*/
	public final static int UNEXPECTED_EXCEPTION = 4;
	/** Sent challenge does not match.*/
	public final static int WRONG_CHALLENGE = 5;
	/** An assert has failed.*/
	public final static int ASSERT_ERROR = 6;
	/** API call was invalid.*/
	public final static int INVALID_COMMAND = 7;
	/** There was no conference found with the specified conference id.*/
	public final static int CONFERENCE_NOT_FOUND = 8;
	/** The requested conference operation is not allowed.*/
	public final static int OPERATION_NOT_ALLOWED = 9;
	/** The requested conference was already created.*/
	public final static int CONFERENCE_ALREADY_CREATED = 10;
	/** The client was not allowed to connect to the server.*/
	public final static int CONNECTION_REFUSED = 11;
	/** The connection between client and server was closed.*/
	public final static int CONNECTION_CLOSED = 12;
	/** There are too many callers on this conference.*/
	public final static int TOO_MANY_CALLERS = 13;
	/** GIPS engine error.*/
	public final static int GIPS_ERROR = 14;
	/** PhoneGrid was not initialized before used.*/
	public final static int PHONEGRID_NOT_INITIALIZED = 15;
	/** Mixer destroyed*/
	public final static int MIXER_DESTROYED = 16;
	/** SIP Error.*/
	public final static int SIP_ERROR = 17;
	/** Remote Exception.*/
	public final static int REMOTE_EXCEPTION = 18;
	/** Authentication Fault.*/
	public final static int AUTHENTICATION_FAULT = 19;
	/** Authorization Fault.*/
	public final static int AUTHORIZATION_FAULT = 21;
	/** Session Authentication Fault.*/
	public final static int SESSION_AUTHENTICATION_FAULT = 27;

	/** SIP Unsupported Error.*/
	public final static int SIP_UNSUPPORTED = 22;
	/** Server Error.*/
	public final static int SERVER_ERROR = 23;
	/** Initialisation error.*/
	public final static int INIT_ERROR = 24;
	
	/** IM service not available.*/
	public final static int IM_SERVICE_NOT_AVAILABLE = 25;
	/** Invalid state.*/
	public final static int INVALID_STATE = 26;

	/**
	 * New codes must not reuse a value. 20 is unassigned and 27 is declared above as
	 * SESSION_AUTHENTICATION_FAULT, so the next free code after this block is 40.
	 */
	public final static int AUDIO_DEVICE_ERROR = 28;
	public final static int INVALID_SOUND_FILE = 29;
	
	public final static int VOIP_UNSUPPORTED = 30;
	
	public final static int IP_DETECTION_FAILED = 31;
	
	public final static int ALREADY_JOINED = 32;
	public final static int SERVICE_UNVAILABLE = 33;
	
	public final static int SIP_NOT_INITIALIZED = 34;
	
	public final static int UNSUPPORTED_FORMAT = 35;
	
	public final static int REFLECTOR_UNAVAILABLE = 36;
	
	public final static int TELEPHONY_NOT_SUPPORTED = 37;
	public final static int VIDEO_UNSUPPORTED = 38;

	/**
	 * Codes with no case in toString(), such as this one, get the generic no_error_message text
	 * bound with the number, e.g. "39".
	 */
	public final static int REQUEST_TIMED_OUT = 39;
	
	/** The exception code*/
	private int code = -1;
	
	/**
	 * While null, toString() builds the text from the code and stores it here.
	 */
	private String msg = null;
	
	/**
	 * Constructor
	 */
	public PhoneGridException() {
		// -- nop
	}
	
	/**
	 * The message is derived from the code on the first toString() or getMessage() call.
	 */
	public PhoneGridException(int ecode) {
		code = ecode;
	}
	
	/**
	 * The code stays -1, so getCode() returns -1 for exceptions built this way.
	 */
	public PhoneGridException(String msg) {
		super(msg);
		this.msg = msg;
	}
	
	public PhoneGridException(String msg, int code) {
		super(msg);
		this.code = code;
		this.msg = msg;
	}
	
	/**
	 * Both code and msg keep their defaults. getMessage() therefore gives the generic text bound
	 * with "-1", not the cause's message.
	 */
	public PhoneGridException(Exception ex ) {
		super(ex);
	}

	/**
	 * Constructor based on a given exception.
	 * @param ex
	 * @param ecode
	 */
	public PhoneGridException(Exception ex, int ecode ) {
		// ex must not be null, because its message is read two lines below.
		super(ex);
		code = ecode;
		// If the cause has no message, msg is null and the text falls back to the one for ecode.
		msg = ex.getMessage();
	}
	
	/**
	 * Replaces any cached text. Passing null makes the next toString() derive the text from the
	 * code again.
	 */
	public void setMessage(String msg) {
		this.msg = msg;
	}
	
	/**
	 * Returns the exception code as specified in the constants of this class
	 * @return the code of the exception that happened
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Delegates to toString(), so both return the same text without the class-name prefix that
	 * Throwable.toString() adds.
	 */
	public String getMessage() {
		return toString();
	}

	
	public String toString() {
		String res = msg;
		if (res == null) {
			switch (code) {
			case WRONG_ARGUMENT:
				res = Errors.invalid_parameter;
				break;
			case WRONG_NUMBER_ARGUMENT:
				res = Errors.invalid_number_arg;
				break;
			case PROXY_DENIED:
				res = Errors.proxy_denied;
				break;
			case PROXY_EXPIRED:
				res = Errors.proxy_expired;
				break;
			case UNEXPECTED_EXCEPTION:
				res =  Errors.unexpected_error;
				break;
			case WRONG_CHALLENGE:
				res =  Errors.wrong_challenge;
				break;
			case ASSERT_ERROR:
				res =  Errors.assert_error;
				break;
			case INVALID_COMMAND:
				res =  Errors.invalid_command;
				break;
			case CONFERENCE_NOT_FOUND:
				res =  Errors.conference_not_found;
				break;
			case OPERATION_NOT_ALLOWED:
				res =  Errors.operation_not_allowed;
				break;
			case CONFERENCE_ALREADY_CREATED:
				res =  Errors.conference_already_created;
				break;
			case CONNECTION_REFUSED:
				res =  Errors.connection_refused;
				break;
			case CONNECTION_CLOSED:
				res =  Errors.connection_closed;
				break;
			case TOO_MANY_CALLERS:
				res =  Errors.too_many_callers;
				break;
			case GIPS_ERROR:
				res =  Errors.gips_error;
				break;
			case PHONEGRID_NOT_INITIALIZED:
				res =  Errors.phonegrid_not_init;
				break;
			case MIXER_DESTROYED:
				res =  Errors.mixer_destroyed;
				break;
			case SIP_ERROR:
				res =  Errors.sip_error;
				break;
			case IM_SERVICE_NOT_AVAILABLE:
				res =  Errors.im_service_not_avail;
				break;
			case AUDIO_DEVICE_ERROR:
				res =  Errors.audio_device_error;
				break;
			case VOIP_UNSUPPORTED:
				res =  Errors.voip_unsupported;
				break;
			case ALREADY_JOINED:
				res =  Errors.already_joined_conf;
				break;
			default:
				// Reached for every code without its own case, including -1 from the message-only
				// and cause-only constructors.
				res = NLS.bind(Errors.no_error_message, Integer.toString(code));
				break;
			}
			// Caches the result, so the lookup and binding run at most once per instance unless
			// setMessage(null) resets it.
			msg = res;
		}
		return res;
	}
}
