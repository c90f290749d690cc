package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.windows;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Errors;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * This class starts the native power detector, handles the events sent up
 * from the native side, and distributes them to the correct methods.
 * 
 */
public class PowerDetector {

	/** The logger */
	public static final Logger logger = Logger.getLogger(PowerDetector.class
			.getPackage().getName());

	/* Power Events definitions */
	private static final int PBT_APMQUERYSUSPEND = 1;

	private static final int PBT_APMQUERYSUSPENDFAILED = 2;

	private static final int PBT_APMRESUMEAUTOMATIC = 3;

	private static final int PBT_APMRESUMECRITICAL = 4;

	private static final int PBT_APMRESUMESUSPEND = 5;

	private static final int PBT_APMSUSPEND = 6;

	/* Native detector methods */
	private native boolean initPowerDetector();

	public native void destroyPowerDetector();

	/* PowerDetector members */
	private int destroyResult;

	/**
	 * Creates a new <code>PowerDetector</code> instance and starts the native
	 * detector.
	 * 
	 */
	public PowerDetector() {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.PowerDetector_0);

		// Starts the native side, which then calls powerEvent(int) back on this instance.
		initPowerDetector();
	}

	/**
	 * This method is called by the native power detector.
	 * 
	 * @param event
	 *            the power event type
	 */
	public void powerEvent(int event) {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, NLS.bind(LogMessages.PowerDetector_1, new Integer(event), new Date()));

		// Only critical resume, resume from suspend and suspend act. Query-suspend, query-failed
		// and automatic resume are logged and otherwise ignored.
		switch (event) {
			case PBT_APMRESUMECRITICAL:
				handleResumeCritical();
				break;
			case PBT_APMRESUMESUSPEND:
				handleResume();
				break;
			case PBT_APMSUSPEND:
				handleSuspend();
				break;
			default:
				/* Do Nothing */
				break;
		}
	}

	private void handleSuspend() {
		/* Release the native engine before the system sleeps */
		try {
			// destroyResult keeps the value for handleResume(). If destroy() throws, the field
			// keeps its earlier value and the error goes out with code 15.
			destroyResult = GIPSGeneral.destroy();
		} catch (PhoneGridException e) {
			Client.getInstance().notifyObserversError(15,
					e.getMessage(), 0);
		}

		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.PowerDetector_3 + destroyResult);
	}

	private void handleResume() {
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE,LogMessages.PowerDetector_4);
		/*
		 * Report a failed destroy in handleSuspend() to the client.
		 */
		if (destroyResult == -1) {
			Client.getInstance().notifyObserversError(15,
					Errors.hibernate_error, 0);
		}

		/* Load and initialize the native engine again */
		try {
			// The reload runs even when the last destroy returned -1. Each failure is reported to
			// observers on its own, with code 15.
			GIPSGeneral.loadAndInit();
		} catch (PhoneGridException e) {
			Client.getInstance().notifyObserversError(15,
					e.getMessage(), 0);
		}
	}

	/**
	 * A critical resume only reports the error. The engine is not destroyed or reloaded here, and
	 * destroyResult is left unchanged.
	 */
	private void handleResumeCritical() {
		Client.getInstance().notifyObserversError(15,
				Errors.hibernate_error, 0);
	}

}
