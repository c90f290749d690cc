/*
 * Sends the local user's SIP registration to the native media library without blocking the caller.
 * A lazily created shared instance owns a single-thread executor. Each call to sendReqister queues
 * one task that passes the registration data to the JNI service.
 */
package com.ibm.collaboration.realtime.telephony.mfw.sip;

import com.ibm.collaboration.realtime.telephony.mfw.dto.MFWSIPRegistrationDTO;
import com.ibm.collaboration.realtime.telephony.mfw.jni.MFWJNIService;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MFWRegistration {
	final String CNAME = MFWRegistration.class.getName();
	private static final Logger LOGGER = LoggingUtil.LOGGERMFW;

	private static MFWRegistration plcmRegistration = null;
	/**
	 * With only one worker thread, registration requests run one at a time, in the order they were
	 * submitted.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private MFWJNIService plcmJniService = MFWJNIService.getInstance();

	/**
	 * This method returns the instance of the plcmregistration
	 */
	public static synchronized MFWRegistration getInstance() {
		if (plcmRegistration == null) {
			plcmRegistration = new MFWRegistration();
		}
		return plcmRegistration;
	}

	/**
	 * This method sends a sip registration request to mfw library to register
	 * the local user
	 * 
	 * @param sipRegistrationDTO
	 * @throws Throwable
	 */
	public void sendReqister(
			final MFWSIPRegistrationDTO sipRegistrationDTO) throws Throwable {
		LOGGER.fine("sipRegistrationDTO :: " + sipRegistrationDTO);
		LOGGER.fine("Run the SIP register request from the executor.");
		// Returns once the task is queued, before registration happens. Any Throwable from the
		// native call is logged here and never reaches the caller.
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					plcmJniService.registerUserAgent(sipRegistrationDTO);

				} catch (Throwable t) {
					LOGGER.logp(Level.SEVERE, CNAME, "sendReqister",
							"ERROR during registration", t);
				}
			}
		});
	}
}
