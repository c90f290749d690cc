package com.ibm.rtc.meetings.shelf.jobs;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.shelf.utilities.ShelfSession;

import java.net.HttpURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.progress.UIJob;

/**
 * A Job run in the UI thread upon return from a ROST create room call. This
 * represents the generic (default) job when we are creating a room in this
 * plugin and a base for specific implementations.
 */
public class CreateRoomResponseJob extends UIJob {

	private static final Logger logger = Logger
			.getLogger(CreateRoomResponseJob.class.getName());

	// Success or failure codes for the create successful response
	protected int itsResponseCode = 0; // Error response code
	/**
	 * May stay null; for HTTP_PRECON_FAILED a null value falls through to the generic message.
	 */
	protected JSONObject itsResponseData = null; // Error data

	// Get My Rooms at completion (when source is the create dialog)
	public boolean onSuccessShowMyRooms = true; // Default indicator

	protected String url = null; // URL of the room just created (if successful)

	protected ShelfSession session;
	protected String roomowner;

	public CreateRoomResponseJob() {

		super(CreateRoomResponseJob.class.getSimpleName());
		// A system job, so it does not appear in the progress views.
		setSystem(true);

	}

	/**
	 * Execute in the UI thread. Handle the response code and response data
	 * received from the create room ROST call. If the call failed display a
	 * specific error message, or the generic one when the failure is not
	 * recognized.
	 * 
	 */
	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {

		if (itsResponseCode != HttpURLConnection.HTTP_OK) {

			// Only the failure path reformats the owner, since it is used only inside the
			// max-rooms message.
			roomowner = PeopleUtil.beautifyContactId(roomowner);
			
			// If we received error make sure to prompt with proper message.
			if (!processErrorMessage(itsResponseCode, itsResponseData,
					Messages.createRoomDialogTitle, roomowner)) {
				// No specific message for this failure, show the generic one.
				showErrorMessage(Messages.createRoomDialogTitle,
						Messages.errCreateRoomMsg);
			}
		}
		// Always OK, even on failure; errors reach the user only through the dialogs.
		return Status.OK_STATUS;

	}

	/**
	 * Process a failure from the Meeting Server. Parse the response data and
	 * display a specific message based on the error. Returns false when no
	 * specific message was shown.
	 * 
	 */
	public static boolean processErrorMessage(int statusResponseCode,
			JSONObject responseData, String title, String roomowner) {

		// True means a specific message was already shown; every unmatched case sets it false so
		// the caller shows the generic one.
		boolean result = true;

		switch (statusResponseCode) {

		case HttpURLConnection.HTTP_CONFLICT:
			showErrorMessage(title, Messages.errCreateRoomDuplicateMsg);
			break;

		case HttpURLConnection.HTTP_FORBIDDEN:
			showErrorMessage(title, Messages.errUnauthorizedMsg);
			break;

		case HttpURLConnection.HTTP_PRECON_FAILED:

			if (responseData != null) {

				// The password key is checked before errorCode, so when both are present only the
				// password message is shown.
				if (responseData
						.containsKey("meetingroomcenter.passwords")) {

					int ibmFailCode = 0;
					// The number may arrive as Long or Integer; any value that is not a Long is
					// cast to Integer.
					if (responseData
							.get("meetingroomcenter.passwords") instanceof Long) {
						ibmFailCode = ((Long) responseData
								.get("meetingroomcenter.passwords"))
								.intValue();
					} else {
						ibmFailCode = (Integer) responseData
								.get("meetingroomcenter.passwords");
					}

					// Code 1 gives the "required" message; any other value gives the "strong" one.
					if (ibmFailCode == 1)
						showErrorMessage(Messages.errPswrdInvalidTitle,
								Messages.errPswrdFailureRequired);
					else
						showErrorMessage(Messages.errPswrdInvalidTitle,
								Messages.errPswrdFailureStrong);

				} else if (responseData.containsKey("errorCode")) {

					int failCode = 0;
					if (responseData.get("errorCode") instanceof Long) {
						failCode = ((Long) responseData
								.get("errorCode"))
								.intValue();
					} else {
						failCode = (Integer) responseData
								.get("errorCode");
					}

					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "Create failure code: " + failCode); //$NON-NLS-1$
					}
					switch (failCode) {

					// too many rooms
					case 3:

						// A null owner shows the caller's own limit message; otherwise the owner
						// is bound into the text.
						if (roomowner != null) {
							showErrorMessage(Messages.errCreateRoomFail, NLS
									.bind(Messages.errMaxRoomsOtherUser,
											roomowner));

						} else {
							showErrorMessage(Messages.errCreateRoomFail,
									Messages.errMaxRoomsUser);

						}
						break;

					default:
						result = false;
						break;
					}

				} else
					result = false;
			} else
				result = false;
			break;

		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Show the error message on the UI thread.
	 * 
	 */
	private static void showErrorMessage(String titleId, String messageId) {
		MeetingShelfController.getDefault().showErrorMessage(titleId, messageId);
	}

	/*
	 * Capture the create successful response code from ROST.
	 */
	public void setResponseCode(int responseCode) {
		itsResponseCode = responseCode;
	}

	/*
	 * Capture the data in the response from ROST.
	 */
	public void setResponseData(JSONObject responseData) {
		itsResponseData = responseData;
	}

	/*
	 * Capture the URL that is used to create meetings
	 */
	public void setCreateURL(String url) {
		this.url = url;
	}

	/**
	 * Set the Shelf session object for this create call.
	 * 
	 */
	public void setSession(ShelfSession session) {
		this.session = session;
	}

}
