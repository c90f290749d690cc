/*
 * Sets the user's own Sametime location from request parameters and reports the outcome through
 * the session's outgoing queue. The first doGet looks up the location service and registers this
 * handler as its listener. Every call then builds a Location from the city, country, state, phone,
 * user-defined name, postal code and time zone parameters and submits it. The outcome comes back
 * through the listener methods: myLocationChanged stores the new location on the local person and
 * queues a statusUpdate message, and myLocationChangeFailed queues an error. Partner location
 * events and removal events are ignored.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.commands.MyLocationCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.ibm.collaboration.realtime.webkit.people.LocationInfo;
import com.ibm.collaboration.realtime.webkit.server.message.PartnerStatusUpdateMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.people.LocationInfoImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonImpl;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.location.Location;
import com.lotus.sametime.location.LocationEvent;
import com.lotus.sametime.location.LocationService;
import com.lotus.sametime.location.LocationServiceListener;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MyLocationHandler extends
		com.ibm.collaboration.realtime.webkit.http.session.MyLocationHandler
		implements LocationServiceListener {
	private final static Logger logger = Logger
			.getLogger(MyLocationHandler.class.getName());

	/**
	 * Fetched by the first doGet and reused afterward; null until then.
	 */
	private LocationService locationService;

	public MyLocationHandler() {

	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, UnsupportedMethodException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MyLocationHandler.class.getName(),
					"doGet(request, response) User = " + session.getLocalPerson());
		}

		// Locking on the handler lets concurrent first requests fetch the service and register the
		// listener only once; without it the listener could be added twice and every event handled
		// twice.
		synchronized (this) {
			if (locationService == null) {
				STSession stSession = SessionUtil.getSTSession(session);
				locationService = (LocationService) stSession
						.getCompApi("com.lotus.sametime.location.LocationComp");
				locationService.addLocationServiceListener(this);
			}
		}

		// Parameters are passed by position, and any parameter absent from the request is passed
		// as null.
		Location location = new Location(
				false, request.getParameter("cityName"), request
						.getParameter("countryName"), request
						.getParameter("stateName"), request
						.getParameter("phoneNumber"), request
						.getParameter("userDefinedLocationName"), request
						.getParameter("postalCode"), request
						.getParameter("timeZoneId"));
		// The outcome is reported to this handler's listener methods rather than returned here.
		locationService.setMyLocation(location);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MyLocationHandler.class.getName(),
					"doGet(request, response) User = " + session.getLocalPerson());
		}
	}

	public void locationChanged(LocationEvent evt) {
		// This should handle partners changing location
	}

	public void locationRemoved(LocationEvent evt) {
		// This is for partners
	}

	public void myLocationChangeFailed(LocationEvent evt) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MyLocationHandler.class.getName(),
					"myLocationChangeFailed(evt) User = " + session.getLocalPerson() , evt.getId());
		}

		// The error carries a MyLocationCommand describing the rejected location, so the client
		// can tell which change failed.
		LocationInfo locationInfo = new LocationInfoImpl(evt.getLocation());
		session.getQueue().insertError(new MyLocationCommand(locationInfo),
				new SametimeError("Unable to change location"));

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MyLocationHandler.class.getName(),
					"myLocationChangeFailed(evt) User = " + session.getLocalPerson() , evt.getId());
		}
	}

	public void myLocationChanged(LocationEvent evt) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MyLocationHandler.class.getName(),
					"myLocationChanged(evt) User = " + session.getLocalPerson() , evt.getId());
		}

		LocationInfo locationInfo = new LocationInfoImpl(evt.getLocation());
		// The cast requires the session's local person to be a PersonImpl; any other
		// implementation throws ClassCastException.
		PersonImpl localPerson = (PersonImpl) session.getLocalPerson();
		localPerson.setLocationInfo(locationInfo);

		// The local person is passed as both person arguments, so the client receives an update
		// about itself; the identifier string is passed as given.
		session.getQueue().insertMessage(
				"statusUpdate",
				new PartnerStatusUpdateMessageImpl("st1750482576",
						localPerson, localPerson));

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MyLocationHandler.class.getName(),
					"myLocationChanged(evt) User = " + session.getLocalPerson() , evt.getId());
		}

	}

	public void myLocationRemoved(LocationEvent evt) {
		// We don't actually support remove
	}

	public void myLocationRemovedFailed(LocationEvent evt) {
		// We don't actually support remove. This should flow up a sametime
		// error to client
	}

	public void serviceAvailable(LocationEvent evt) {
		// Do nothing
	}

	public void serviceUnavailable(LocationEvent evt) {
		// Do nothing
	}

}
