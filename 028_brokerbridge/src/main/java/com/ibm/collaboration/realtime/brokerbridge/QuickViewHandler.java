package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles quick view messages, showing the listed groups and people in a
 * filtered buddies dialog
 */
public class QuickViewHandler {
	/**
	 * Community id cached by getCommunityId after the first non-null lookup in the broker client's
	 * server data.
	 */
	private String m_commId = null;
	/**
	 * Bumped once per openQuickView call, even when the call finds no groups.
	 */
	private int m_uniqueCount = 0;

	/**
	 * The bridge broker client
	 */
	private BridgeBrokerClient _bbc = null;

	public void setBrokerClient(BridgeBrokerClient bbc) {
		_bbc = bbc;
	}

	/**
	 * Process a quick view message listing view entries
	 */
	public void processMessage(Document xmlDoc) {
		// Only the first viewEntryArray is read; a document without one shows nothing.
		NodeList nodeList = xmlDoc.getElementsByTagName("viewEntryArray");
		Element docElem = (Element) nodeList.item(0);
		if (docElem == null)
			return;
		nodeList = docElem.getElementsByTagName("viewEntry");

		// Create list of all groups found - preserving order
		HashMap<String, ArrayList<QvEntry>> map = new HashMap<String, ArrayList<QvEntry>>();
		// Group names in first-seen order, since the HashMap keeps none; groups are created in
		// this order.
		ArrayList<String> gNames = new ArrayList<String>();
		parseEntries(nodeList, map, gNames);
		openQuickView(gNames, map);
	}

	/**
	 * @param groupNames -
	 *            list of group names contained in the input document
	 * @param map -
	 *            mapping of group names to QvEntries
	 */
	private void openQuickView(ArrayList<String> groupNames, HashMap<String, ArrayList<QvEntry>> map) {
		m_uniqueCount++;
		int gCount = groupNames.size();
		if (gCount == 0)
			return;
		BuddyList bList = BuddyListMgr.getInstance().createNewBuddyList();
		// create a group for every one of groupNames
		for (int g = 0; g < gCount; g++) {
			String gName = groupNames.get(g);
			PrivateGroup grp = GroupUtil.getNewPrivateGroup();
			grp.setName(gName);
			grp.setExpanded(true);
			bList.addRootGroup(grp);
			// fetch all the QvEntries for this group and add them to it
			ArrayList<QvEntry> entries = map.get(gName);
			int eCount = entries.size();
			for (int e = 0; e < eCount; e++) {
				QvEntry qve = entries.get(e);
				String dName = qve.displayName != null ? qve.displayName : "";
				// lookupName is still null when an entry carried only a partnerID, so an empty
				// string is stored instead.
				String lName = qve.lookupName != null ? qve.lookupName : "";
				boolean valid = true;
				String userId = qve.partnerID;
				// Entries without a partnerID become a contact created with "dummy", carrying only
				// the display name, and are marked validID false.
				if (userId == null) {// use a generated dummy id
					valid = false;
					userId = "QV." + m_uniqueCount + "." + g + "." + e;

				}
				PersonInternal p = null;
				if (valid) {
					p = PeopleUtil.getPerson(userId, getCommunityId());
					p.setData("validID", true);
				} else {
					userId = PeopleUtil.createContactId("dummy");
					p = PeopleUtil.getPerson(userId, getCommunityId());
					p.setDisplayName(dName);
					p.setData("validID", false);
				}
				p.setData("lookupname", lName);
				grp.addPerson(p);
			}
		}
		MessageEvent evt;
		// The dialog receives the whole buddy list through the "buddylist" property.
		evt = new MessageEvent(new MessageEventCode("/app/filteredbuddiesdialog/open"));
		String key = "buddylist";
		evt.setProperty(key, bList);
		MessageProcessor.getInstance().postMessageEvent(evt);
	}

	/**
	 * @param nodeList -
	 *            list of viewEntry elements
	 * @param map -
	 *            table mapping group names to QvEntry structures
	 * @param gNames -
	 *            list of group names - will be updated as method progresses
	 */
	private void parseEntries(NodeList nodeList, HashMap<String, ArrayList<QvEntry>> map, ArrayList<String> gNames) {
		int eCount = nodeList.getLength();
		for (int e = 0; e < eCount; e++) {
			Element viewEntry = (Element) nodeList.item(e);
			String groupName = getStringNodeValue(viewEntry, "groupName");
			if (groupName == null)
				continue;
			ArrayList<QvEntry> entries = null;
			if (gNames.contains(groupName)) // name found - fetch list of
											// QvEntries
				entries = map.get(groupName);
			else {
				gNames.add(groupName);
				entries = new ArrayList<QvEntry>();
				map.put(groupName, entries);
			}
			String dName = getStringNodeValue(viewEntry, "displayName");
			String lName = getStringNodeValue(viewEntry, "lookupName");
			String userId = getStringNodeValue(viewEntry, "partnerID");
			// if all null don't create a QvEntry, other wise create one, then
			// use the other name if one is null
			if (dName == null && lName == null && userId == null)
				continue;
			QvEntry qve = new QvEntry(dName, lName, userId);
			// Each missing name falls back to the other, e.g. displayName "Ann" alone gives
			// lookupName "Ann"; if both are missing, displayName becomes "" and lookupName stays
			// null.
			if (lName == null)
				qve.lookupName = dName;
			if (dName == null)
				if (lName != null)
					qve.displayName = lName;
				else
					qve.displayName = "";
			entries.add(qve);
		}
	}

	/** Convenience method for fetching the value of string element */
	private String getStringNodeValue(Element elem, String tagName) {
		String value = null;
		NodeList nodes = elem.getElementsByTagName(tagName);
		Node vNode = nodes.item(0);
		if (vNode != null) {
			Node cNode = vNode.getFirstChild();
			if (cNode != null)
				value = cNode.getNodeValue();
		}
		return value;
	}

	private String getCommunityId() {
		if (m_commId == null) {
			// setBrokerClient must have run before the first call. A null result is not cached and
			// is looked up again next time.
			m_commId = (String) _bbc.getServerData().get("communityID");
		}
		return m_commId;
	}

	class QvEntry {
		String displayName = null;
		String lookupName = null;
		String partnerID = null;

		public QvEntry(String dName, String lName, String userId) {
			displayName = dName;
			lookupName = lName;
			partnerID = userId;
		}
	}

	class MBoxRunner implements Runnable {
		String message = null;

		MBoxRunner(String msg) {
			message = msg;
		}

		/**
		 * Builds a MessageBox on the active workbench window's shell, so it must run on the SWT UI
		 * thread.
		 */
		public void run() {
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			int style = SWT.OK | SWT.ICON_INFORMATION;
			MessageBox mBox = new MessageBox(shell, style);
			mBox.setMessage(message);
			mBox.setText("QuickViewDebug");
			mBox.open();
		}
	}

}
