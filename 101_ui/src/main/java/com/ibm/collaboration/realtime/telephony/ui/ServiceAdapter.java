package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.servicehub.ServiceEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceListener;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.Job;

/**
 * The ServiceAdapter class listens for the loading of the telephony services. In case of Voice Chat
 * service being loaded, the telephony initialization job is scheduled with a delay of 2000 ms.
 * <p>
 * For Click to Call service, the call handler is initialized immediately.
 */

public class ServiceAdapter implements ServiceListener
{
	/**
	 * The logger is named after the package, not this class.
	 */
	static final Logger	logger	= Logger.getLogger(ServiceAdapter.class.getPackage().getName());

	public void handleServiceEvent(ServiceEvent event)
	{

		// Voice chat setup is scheduled only while CommunityAdapter is not yet initialized. Later
		// voice chat events are ignored.
		if (CallManager.SERVICE_TYPE_VOICE_CHAT.equals(event.getServiceType())
				&& !CommunityAdapter.isInitialized())
		{
			//Job will run after a 2 second delay.
			if (logger.isLoggable(Level.FINE))
			{
				logger.log(Level.FINE, LogMessages.telephony_service_loaded);
			}
			Job job = CommunityAdapter.createTelephonyInitializationJob("Initialize Telephony Services"); //$NON-NLS-1$
			// The delay is in milliseconds, so the job starts no sooner than two seconds from now.
			job.schedule(2000);
		}
		else if (CallManager.SERVICE_TYPE_CLICK_TO_CALL.equals(event.getServiceType()))
		{
			// Click-to-call initializes right away on every such event, with no initialized check.
			TelephonyCallHandler.initialize();

			//Log message for confirmation the CTC service is loaded.
			if (logger.isLoggable(Level.FINE))
			{
				logger.log(Level.FINE, LogMessages.telephony_service_loaded);
			}
			
		}
	}
}
