package com.ibm.collaboration.realtime.webkit.http.server.service;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.ibm.collaboration.realtime.webkit.http.server.service.buddylist.BuddyListService;
import com.ibm.collaboration.realtime.webkit.http.server.service.directoryinfo.DirectoryInfoServiceImpl;
import com.ibm.collaboration.realtime.webkit.http.server.service.lookup.SametimeLookupService;
import com.ibm.collaboration.realtime.webkit.http.server.service.meeting.STMeetingService;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeSession;

/**
 * Creates each service of one web session on first use and keeps it for the session's life.
 * Unknown names give null.
 */
public class ServiceFactoryImpl implements ServiceFactory {

	private static final Logger logger = Logger.getLogger(ServiceFactoryImpl.class.getName());

	private final SametimeSession session;
	private final Map<String, SametimeService> services = new HashMap<String, SametimeService>();

	public ServiceFactoryImpl(SametimeSession session) {
		this.session = session;
	}

	public synchronized SametimeService getSametimeService(String name) {
		SametimeService service = services.get(name);
		if (service != null) {
			return service;
		}
		if ("meeting".equals(name)) {
			service = new STMeetingService();
		} else if ("buddyList".equals(name)) {
			service = new BuddyListService();
		} else if ("lookup".equals(name)) {
			service = new SametimeLookupService();
		} else if ("directoryInfo".equals(name)) {
			service = new DirectoryInfoServiceImpl();
		} else {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("No service named " + name);
			}
			return null;
		}
		// Stored before it is bound, so a service that asks for itself while binding gets this one.
		services.put(name, service);
		service.setSametimeSession(session);
		return service;
	}
}
