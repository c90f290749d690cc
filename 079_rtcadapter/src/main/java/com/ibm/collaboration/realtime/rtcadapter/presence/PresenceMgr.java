/*
 * Turns partner-watch message events into a status broadcast for one partner: handlePartnerWatch
 * reads the partner and community IDs from the event's properties and passes them to watchPartner,
 * which looks the partner up through the people service. When no connection UID is given, the
 * community is found from the provider, server and user properties instead. One instance, created
 * at class load, is shared through getInstance.
 */
package com.ibm.collaboration.realtime.rtcadapter.presence;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;

import java.util.logging.Logger;

public class PresenceMgr {

	private static final Logger logger = Logger.getLogger(PresenceMgr.class
			.getPackage().getName());

	private static PresenceMgr presenceMgr;

	static {
		presenceMgr = new PresenceMgr();
	}

	private PresenceMgr() {
	}

	public static PresenceMgr getInstance() {
		return presenceMgr;
	}

	/**
	 * Synchronized on the shared instance, so watch events are handled one at a time.
	 */
	public synchronized void handlePartnerWatch(MessageEvent e) {
		String communityUID = (String) e.getProperty("connectionUID");
		String partnerID = (String) e.getProperty("partnerID");

		// If this lookup also fails, communityUID stays null and the event is dropped below.
		if (communityUID == null) {
			String providerId = (String) e.getProperty("providerID");
			String connectionServer = (String) e.getProperty("connectionServer");
			String connectionUser = (String) e.getProperty("connectionUser");

			CommunityInternal community = CommunityUtil.getCommunity(
					providerId, connectionServer, connectionUser);

			if (community != null) {
				communityUID = community.getId();
			}
		}

		// An event missing either ID is ignored without logging.
		if (partnerID != null && communityUID != null) {
			watchPartner(partnerID, communityUID);
		}
	}

	public void handlePartnerIgnore(MessageEvent e) {
	}

	// Broadcasts the partner's current status within the given community.
	private void watchPartner(String partnerID, String communityID) {
		PeopleService peopleService = (PeopleService) PeopleUtil
				.getPeopleService();

		Person person = peopleService.getPerson(partnerID, communityID);

		// A partner unknown to the people service gets no broadcast.
		if (person != null) {
			PeopleInternalUtil.broadcastCurrentStatus(person);
		}
	}
}
