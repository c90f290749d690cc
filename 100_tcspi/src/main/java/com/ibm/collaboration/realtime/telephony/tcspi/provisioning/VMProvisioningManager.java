package com.ibm.collaboration.realtime.telephony.tcspi.provisioning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;

/**
 * Keeps the video-conference rooms (VM rooms) provisioned for the user on each community: asks
 * the server for them (VMProvisioningRequest), remembers the room the user prefers on each
 * community host, and answers which room a new conference uses.
 */
public class VMProvisioningManager {

	private static final Logger logger = Logger.getLogger(VMProvisioningManager.class.getPackage().getName());

	private static final VMProvisioningManager instance = new VMProvisioningManager();

	/** The rooms provisioned for the user, by community id, in the order the server gave them. */
	private final Map<String, List<VMRoom>> roomsByCommunity = new HashMap<String, List<VMRoom>>();
	/** The room the user prefers, by community host name. */
	private final Map<String, String> preferredRooms = new HashMap<String, String>();
	/** The communities whose rooms are provisioned through the video manager. */
	private final Set<String> vmgrCommunities = new HashSet<String>();

	private VMProvisioningManager() {
	}

	public static VMProvisioningManager getInstance() {
		return instance;
	}

	/** Asks the server of the community for the rooms of the user, made from the room templates. */
	public void startVMRoomProvisioning(String communityId, String templateList, String userId) {
		new VMProvisioningRequest(communityId, templateList, userId, this);
	}

	/**
	 * The server's answer: the user's rooms as a list separated by commas or semicolons. Each
	 * room is its id, optionally followed by "|name" and "|key=value" settings.
	 */
	synchronized void roomsArrived(String communityId, String roomList) {
		logger.fine("rooms arrived for community " + communityId + ": " + roomList);
		List<VMRoom> rooms = new ArrayList<VMRoom>();
		if (roomList != null) {
			for (String entry : Arrays.asList(roomList.split("[,;]"))) {
				String[] parts = entry.split("\\|");
				if (parts[0].trim().length() == 0)
					continue;
				VMRoom room = new VMRoom();
				room.setId(parts[0].trim());
				room.setName(parts.length > 1 ? parts[1].trim() : room.getId());
				for (int i = 2; i < parts.length; i++) {
					int eq = parts[i].indexOf('=');
					if (eq > 0)
						room.getProperties().setProperty(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
				}
				rooms.add(room);
			}
		}
		roomsByCommunity.put(communityId, rooms);
	}

	/** The rooms provisioned for the user, by community id. */
	public synchronized Map<String, List<VMRoom>> getAllCommunityRooms() {
		return new HashMap<String, List<VMRoom>>(roomsByCommunity);
	}

	public synchronized void removeProvisionedUser(String communityId) {
		roomsByCommunity.remove(communityId);
	}

	/** The host name of the community's server, or null when the community is not known. */
	public String getCommunityHostName(String communityId) {
		Community community = communityId == null ? null : CommunityUtil.getCommunity(communityId);
		return community == null ? null : community.getHost();
	}

	public synchronized String getPreferredVMRoom(String communityHostName) {
		return preferredRooms.get(communityHostName);
	}

	public synchronized void addPreferredVMRoom(String communityHostName, String room) {
		if (communityHostName != null)
			preferredRooms.put(communityHostName, room);
	}

	public synchronized void removePreferredVMRoom(String communityHostName) {
		preferredRooms.remove(communityHostName);
	}

	/** The first room provisioned on the community, or null when there is none. */
	public synchronized String getDefaultRoomOnCommunity(String communityId) {
		List<VMRoom> rooms = roomsByCommunity.get(communityId);
		return rooms == null || rooms.isEmpty() ? null : rooms.get(0).getId();
	}

	public synchronized boolean isRoomAvailable(String communityId, String roomId) {
		List<VMRoom> rooms = roomsByCommunity.get(communityId);
		if (rooms == null || roomId == null)
			return false;
		VMRoom probe = new VMRoom();
		probe.setId(roomId);
		return rooms.contains(probe);
	}

	public synchronized void addVMGRCommunity(String communityId) {
		vmgrCommunities.add(communityId);
	}

	public synchronized boolean isVMGRAvailableOnCommunity(String communityId) {
		return vmgrCommunities.contains(communityId);
	}

	public synchronized void removeVMGRCommunity(String communityId) {
		vmgrCommunities.remove(communityId);
	}
}
