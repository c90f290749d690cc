package com.ibm.collaboration.realtime.primarybuddies;

import com.ibm.collaboration.realtime.matrix.PrimaryBuddiesBasicStorage;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.primarybuddies.strings.LogMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the primary buddies file written by PrimaryBuddiesBasicStorage and turns each item back
 * into a PrimaryBuddy with its person.
 */
public class PrimaryBuddiesListXMLLoader {

	private static final Logger logger = Logger.getLogger(PrimaryBuddiesListXMLLoader.class.getName());

	private final File itsFile;
	private ArrayList<PrimaryBuddy> itsPrimbuds = null;
	private boolean itsChangedData = false;

	public PrimaryBuddiesListXMLLoader() {
		this(new File(PrimaryBuddiesBasicStorage.getStorageFolder(), PrimaryBuddiesBasicStorage.PRIMBUDS_FILE));
	}

	public PrimaryBuddiesListXMLLoader(File file) {
		itsFile = file;
	}

	/**
	 * Leaves getPrimbuds null when there is no file or it can't be read. Items without an id, items
	 * whose person can't be found and repeated items are dropped, and so is a stored display name
	 * that no longer matches: each of these marks the data as changed, so callers write it back.
	 */
	public void parseList() {
		itsPrimbuds = null;
		itsChangedData = false;
		if (!itsFile.exists()) {
			return;
		}
		if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.debug_Loading + " " + itsFile); //$NON-NLS-1$
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(itsFile);
			NodeList items = doc.getElementsByTagName(PrimaryBuddy.ITEM_TAG);
			ArrayList<PrimaryBuddy> list = new ArrayList<PrimaryBuddy>();
			for (int i = 0; i < items.getLength(); i++) {
				Element item = (Element) items.item(i);
				String id = item.getAttribute(PrimaryBuddy.ID_TAG);
				String comm = item.getAttribute(PrimaryBuddy.COMM_TAG);
				if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.debug_LoadingID + " " + id); //$NON-NLS-1$
				Person person = (id.length() > 0) ? PeopleUtil.getPerson(id, comm, "1".equals(item.getAttribute(PrimaryBuddy.EXT_TAG))) : null; //$NON-NLS-1$
				if (person == null) {
					if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.debug_FailedFindPerson + " " + id); //$NON-NLS-1$
					itsChangedData = true;
					continue;
				}
				PrimaryBuddy buddy = new PrimaryBuddy(person);
				boolean known = false;
				for (PrimaryBuddy other : list) {
					known |= other.isPerson(person);
				}
				if (known) {
					buddy.dispose();
					itsChangedData = true;
					continue;
				}
				String name = item.getAttribute(PrimaryBuddy.DISPLAY_NAME_TAG);
				if (name.length() > 0 && person.getDisplayName() != null && !name.equals(person.getDisplayName())) {
					itsChangedData = true;
				}
				buddy.setUserPicture("1".equals(item.getAttribute(PrimaryBuddy.USERPICT_TAG))); //$NON-NLS-1$
				if (buddy.isUserPicture()) {
					buddy.setPictureFile(PrimaryBuddiesBasicStorage.getLocalPictureFileNoComm(person));
				}
				list.add(buddy);
				if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.debug_PersonLoaded + " " + id); //$NON-NLS-1$
			}
			itsPrimbuds = list;
			if (logger.isLoggable(Level.FINE)) logger.fine(LogMessages.debug_LoadComplete + " " + list.size()); //$NON-NLS-1$
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	public ArrayList<PrimaryBuddy> getPrimbuds() {
		return itsPrimbuds;
	}

	public boolean isChangedData() {
		return itsChangedData;
	}
}
