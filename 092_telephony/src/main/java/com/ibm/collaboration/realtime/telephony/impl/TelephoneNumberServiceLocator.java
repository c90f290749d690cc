package com.ibm.collaboration.realtime.telephony.impl;

import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.number.TelephoneNumberService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finds the telephone number service registered on the service hub, the one of a community host
 * (registered with the host as subtype) before the general one.
 */
public class TelephoneNumberServiceLocator {

	private static final Logger _logger = Logger.getLogger(TelephoneNumberServiceLocator.class.getPackage().getName());

	TelephoneNumberServiceLocator() {
	}

	/**
	 * @return the general telephone number service, or null if none is registered.
	 */
	public TelephoneNumberService getService() {
		return getService(""); //$NON-NLS-1$
	}

	/**
	 * @return the telephone number service of the host, else the general one, or null.
	 */
	public TelephoneNumberService getService(String host) {
		try {
			Object service = ServiceHub.getService(TelephoneNumberService.SERVICE_TYPE, host, ""); //$NON-NLS-1$
			if (service instanceof TelephoneNumberService) {
				return (TelephoneNumberService) service;
			}
		} catch (ServiceException e) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, e.getMessage(), e);
			}
		}
		return host.length() > 0 ? getService() : null;
	}
}
