/*
 * Persists a most-recent-first list of meeting rooms as an XML file in the plugin storage folder.
 * Every change is a read-modify-write: the whole file is parsed into a list, edited by meeting id,
 * and rewritten by saveRecentRoomsList. addRoom and removeRoom run that cycle in background system
 * jobs, while removeRoomNow and updateRoomNow run it on the caller's thread. All four hold the
 * class monitor while doing so, so their cycles never interleave. Load and save failures are
 * logged at INFO and swallowed rather than thrown.
 */
package com.ibm.rtc.meetings.shelf;

import com.ibm.json.java.JSONArray;
import com.ibm.rtc.meetings.shelf.strings.LogMessages;
import com.ibm.rtc.meetings.util.PreferencesUtil;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RecentRoomsStorage {
	// logging
	private static final Logger logger = Logger.getLogger(RecentRoomsStorage.class.getName());

	/**
	 * File name resolved against MeetingsPlugin.getStorageFolder() on both load and save.
	 */
	private static final String RECENTROOMS_FILE = "recentrooms.xml"; //$NON-NLS-1$
	/**
	 * Root and per-room element names that createElement writes into the saved document.
	 */
	protected static final String RECENTROOMS_TAG = "recentrooms"; //$NON-NLS-1$
	protected static final String RECENTROOM_ROOM_TAG = "room"; //$NON-NLS-1$

	/**
	 * Returns an empty list, never null, when the file is missing or parsing throws. With
	 * limitToPreferenceCount the list is cut to the preference count; the write paths pass false,
	 * so a save keeps up to 25 entries whatever that preference is.
	 */
	public static ArrayList<ShelfMeeting> loadRecentRoomsList(boolean limitToPreferenceCount) {
		ArrayList<ShelfMeeting> meetings = new ArrayList<ShelfMeeting>();
		File file = new File(MeetingsPlugin.getStorageFolder(), RECENTROOMS_FILE);
		if (file.exists()) {
			try {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.loadingRecentRooms + RECENTROOMS_FILE);
				}
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				SAXParser saxParser = factory.newSAXParser();
				RecentRoomsListXMLLoader loader = new RecentRoomsListXMLLoader();
				// A parse exception jumps to the catch below, leaving meetings as the empty list
				// created above.
				saxParser.parse(file, loader);
				meetings = loader.getRecentRoomsList();

				if (limitToPreferenceCount) {
					// Trims from the end, where the oldest entries sit since addRoom inserts at
					// index 0; walking backwards keeps indices valid. Example: with 10 loaded and
					// a preference of 5, indices 9 down to 5 are removed and 0 to 4 kept; a
					// preference of 0 or below empties the list.
					int maxRecentSize = PreferencesUtil.getRecentRoomCount();
					// we are going to lose the older meetings from the list
					for (int i = meetings.size() - 1; i > maxRecentSize - 1; i--) {
						meetings.remove(i);
					}
				}

				if (logger.isLoggable(Level.FINE)) {
					logger.fine(LogMessages.recentLoaded);
				}

			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, e.getMessage(), e);
				}
			}
		}
		return meetings;
	}

	/**
	 * Returns null without scheduling anything for a null room; otherwise returns the already
	 * scheduled job so callers can join or monitor it.
	 */
	public static Job addRoom(final ShelfMeeting room) {
		if (room == null) {
			return null;
		}

		// run in a job so it completes off the UI thread
		Job job = new Job("add room") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				// Same monitor as the static synchronized methods, so this load-edit-save cannot
				// interleave with removeRoomNow or updateRoomNow and lose a change.
				synchronized (RecentRoomsStorage.class) {
				ArrayList<ShelfMeeting> recentRoomList = RecentRoomsStorage.loadRecentRoomsList(false);
				// Remove the room if it exists
				ShelfMeeting meeting;
				// Loops backwards so removals don't shift unvisited indices, and drops every entry
				// with the same meeting id, not just the first, before the room is put at the
				// front as most recent.
				for (int i = recentRoomList.size() - 1; i >= 0; i--) {
					meeting = recentRoomList.get(i);
					if (meeting.getMeetingId().equals(room.getMeetingId())) {
						recentRoomList.remove(i);
					}
				}
				recentRoomList.add(0, room);
				RecentRoomsStorage.saveRecentRoomsList(recentRoomList);
				}

				return Status.OK_STATUS;
			}
		};
		// tag as a system job
		job.setSystem(true);
		job.schedule();

		return job;
	}

	// remove a room immediately
	public static synchronized void removeRoomNow(final ShelfMeeting room) {
		// Runs on the caller's thread; room must be non-null because its id is read in the loop.
		// The file is rewritten even when no entry matched.
		ArrayList<ShelfMeeting> recentRoomList = RecentRoomsStorage.loadRecentRoomsList(false);
		// Remove the room if it exists
		ShelfMeeting meeting;
		for (int i = recentRoomList.size() - 1; i >= 0; i--) {
			meeting = recentRoomList.get(i);
			if (meeting.getMeetingId().equals(room.getMeetingId())) {
				recentRoomList.remove(i);
			}
		}

		RecentRoomsStorage.saveRecentRoomsList(recentRoomList);
	}

	/**
	 * As with addRoom, a null room yields null and no job; the job only delegates to
	 * removeRoomNow, which supplies the locking.
	 */
	public static Job removeRoom(final ShelfMeeting room) {
		if (room == null) {
			return null;
		}

		// run in a job so it completes off the UI thread
		Job job = new Job("remove room") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				RecentRoomsStorage.removeRoomNow(room);
				return Status.OK_STATUS;
			}
		};
		// tag as a system job
		job.setSystem(true);
		job.schedule();

		return job;
	}

	// update a room immediately
	public static synchronized void updateRoomNow(final ShelfMeeting room) {
		ArrayList<ShelfMeeting> recentRoomList = RecentRoomsStorage.loadRecentRoomsList(false);
		// update the room if it exists
		ShelfMeeting meeting;
		// Replaces every matching entry in place, keeping its position in the recency order; a
		// room not already listed is not added.
		for (int i = recentRoomList.size() - 1; i >= 0; i--) {
			meeting = recentRoomList.get(i);
			if (meeting.getMeetingId().equals(room.getMeetingId())) {
				// update this one!
				recentRoomList.set(i, room);
			}
		}

		RecentRoomsStorage.saveRecentRoomsList(recentRoomList);
	}

	/**
	 * Deleting first means a null or empty list leaves no file at all, which loadRecentRoomsList
	 * reads back as an empty list. The document is built fully in memory and only then written to
	 * disk in a single write.
	 */
	public static void saveRecentRoomsList(ArrayList<ShelfMeeting> recentRoomsList) {
		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.savingRecentRooms);
			}
			File file = new File(MeetingsPlugin.getStorageFolder(), RECENTROOMS_FILE);
			if (file.exists()) {
				file.delete();
			}
			if (recentRoomsList == null || recentRoomsList.size() <= 0) {
				return;
			}

			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedOutputStream bos = null;

				try {
					DocumentBuilderFactory dFact = DocumentBuilderFactory.newInstance();
					DocumentBuilder build = dFact.newDocumentBuilder();
					bos = new BufferedOutputStream(baos);

					// Create transformer factory
					TransformerFactory xFactory = TransformerFactory.newInstance();
					// Get transformer object
					Transformer xformer = xFactory.newTransformer();
					xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
					xformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
					// Indent width of four spaces is set through the Apache XSLT extension
					// property key.
					xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
					// create new document
					Document doc = build.newDocument();
					Element root = doc.createElement(RECENTROOMS_TAG);
					doc.appendChild(root);
					// add in the recent rooms
					int maxRooms = 25;
					// Stops after 25 rooms: with 30 in the list only indices 0 to 24, the most
					// recent, are written. Null results from createElement are skipped but still
					// use up an index.
					for (int i = 0; i < recentRoomsList.size() && i != maxRooms; i++) {
						Element rm = createElement(doc, recentRoomsList.get(i));
						if (rm != null) {
							root.appendChild(rm);
						}
					}
					// Sends out the streamed result to the given OutputStream
					xformer.transform(new DOMSource(doc), new StreamResult(bos));
					bos.flush();
					bos.close();
					// Clearing bos tells the finally block the stream is already closed, so it
					// only flushes and closes after a failure.
					bos = null;
				} catch (Exception e) {
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, e.getMessage(), e);
					}
				} finally {
					try {
						if (bos != null) {
							bos.flush();
							bos.close();
						}
					} catch (IOException e) {
						if (logger.isLoggable(Level.INFO)) {
							logger.log(Level.INFO, e.getMessage(), e);
						}
					}
				}

				// Written as one byte array from the in-memory buffer, so the file is created only
				// after the transform step has run.
				FileOutputStream fos = new FileOutputStream(file.getPath());
				fos.write(baos.toByteArray());
				fos.close();
			} catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, e.getMessage(), e);
				}
			}
		} catch (Exception ex) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Turns one room into a room element carrying its fields as attributes; returns null for a
	 * null document, a null object, or an object that is not a ShelfMeeting, and the caller skips
	 * that null.
	 */
	private static Element createElement(Document doc, Object roomObj) {
		if (doc == null || roomObj == null) {
			return null;
		}
		Element attrsEle = null;
		if (roomObj instanceof ShelfMeeting) {
			ShelfMeeting room = (ShelfMeeting) roomObj;
			attrsEle = doc.createElement(RECENTROOM_ROOM_TAG);

			// room name 
			Attr roomname = doc.createAttribute("name"); //$NON-NLS-1$
			attrsEle.setAttributeNode(roomname);
			roomname.setValue(room.getRoomName());

			// room id 
			Attr roomid = doc.createAttribute("id"); //$NON-NLS-1$
			attrsEle.setAttributeNode(roomid);
			roomid.setValue(room.getMeetingId());

			// server 
			Attr server = doc.createAttribute("server"); //$NON-NLS-1$
			attrsEle.setAttributeNode(server);
			server.setValue(room.getServerName());

			// server id 
			if (room.getServerId() != null) {
				// serverId is the only attribute left out when its value is null; every other
				// attribute is always created.
				Attr serverId = doc.createAttribute("serverId"); //$NON-NLS-1$
				attrsEle.setAttributeNode(serverId);
				serverId.setValue(room.getServerId());
			}

			Attr serverPort = doc.createAttribute("serverPort"); //$NON-NLS-1$
			attrsEle.setAttributeNode(serverPort);
			serverPort.setValue(room.getServerPort());

			Attr serverURL = doc.createAttribute("serverURL"); //$NON-NLS-1$
			attrsEle.setAttributeNode(serverURL);
			serverURL.setValue(room.getServerURL());

			// chair
			Attr owner = doc.createAttribute("owner"); //$NON-NLS-1$
			attrsEle.setAttributeNode(owner);
			owner.setValue(room.getChairMeetingServerId());
			
			Attr creator = doc.createAttribute("creator"); //$NON-NLS-1$
			attrsEle.setAttributeNode(creator);
			creator.setValue(room.getCreator());

			// description 
			Attr description = doc.createAttribute("description"); //$NON-NLS-1$
			attrsEle.setAttributeNode(description);
			description.setValue(room.getDescription());

			// hasPassword 
			Attr hasPassword = doc.createAttribute("hasPassword"); //$NON-NLS-1$
			attrsEle.setAttributeNode(hasPassword);
			hasPassword.setValue(Boolean.toString(room.hasPassword()));

			// isUnlisted 
			Attr isUnlisted = doc.createAttribute("isUnlisted"); //$NON-NLS-1$
			attrsEle.setAttributeNode(isUnlisted);
			isUnlisted.setValue(Boolean.toString(room.isUnlisted()));

			// permaName 
			Attr permaName = doc.createAttribute("permaName"); //$NON-NLS-1$
			attrsEle.setAttributeNode(permaName);
			permaName.setValue(room.getPermanentRoomIdentifier());

			// conferencingInfo 
			Attr conferencingInfo = doc.createAttribute("conferencingInfo"); //$NON-NLS-1$
			attrsEle.setAttributeNode(conferencingInfo);
			conferencingInfo.setValue(room.getConferencingInfo());

			// OriginType
			Attr originType = doc.createAttribute("originType"); //$NON-NLS-1$
			attrsEle.setAttributeNode(originType);
			originType.setValue(room.getOriginType());

			// OriginId
			Attr originId = doc.createAttribute("originId"); //$NON-NLS-1$
			attrsEle.setAttributeNode(originId);
			originId.setValue(room.getOriginId());

			// managers
			Attr managers = doc.createAttribute("managersList"); //$NON-NLS-1$
			attrsEle.setAttributeNode(managers);

			// managersList holds the managers as a serialized JSON array, or an empty string when
			// there are none or serialization throws.
			String val = ""; //$NON-NLS-1$
			String[] mgrs = room.getManagers();
			if (mgrs != null && mgrs.length > 0) {
				JSONArray arr = new JSONArray();
				for (int i = 0; i < mgrs.length; i++) {
					arr.add(mgrs[i]);
				}
				try {
					val = arr.serialize();
				} catch (Exception e) {
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, e.getMessage(), e);
					}
				}
			}
			managers.setValue(val);
		}

		return attrsEle;
	}
}
