/*
 * Converts Sametime buddy lists between the library's BL form, a line-oriented text file and the
 * application's BuddyList model, and broadcasts each result to registered
 * BuddyListProviderListener objects. createBuddyListModel turns a retrieved BL into groups and
 * people and resolves nesting from names separated by '::'. importBuddyList reads a version line
 * and hands the rest to parseDatFile, which reads G and U lines. The exportBuddyList overloads
 * walk the root groups recursively and write a version line, then each group followed by its
 * members and its subgroups. A single shared instance holds the listener list and a group table
 * that parseDatFile fills and then clears during each parse.
 */
package com.ibm.collaboration.realtime.buddylist.sametime;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListProviderEvent;
import com.ibm.collaboration.realtime.buddylist.BuddyListProviderListener;
import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.community.sametime.SametimePlugin;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.GroupInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.lotus.sametime.buddylist.AimUser;
import com.lotus.sametime.buddylist.BL;
import com.lotus.sametime.buddylist.BLGroup;
import com.lotus.sametime.buddylist.BLUser;
import com.lotus.sametime.buddylist.PrivateGroup;
import com.lotus.sametime.buddylist.PublicGroup;
import com.lotus.sametime.core.types.STId;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.osgi.util.NLS;

public class SametimeBuddyListHelper {

	private static final Logger logger = Logger.getLogger(SametimeBuddyListHelper.class.getPackage().getName());
	
	/**
	 * Created eagerly, and the constructor is private, so getInstance is the only way to reach it
	 * and every caller shares its listeners and group table.
	 */
	private static SametimeBuddyListHelper helper = new SametimeBuddyListHelper();
	private final ListenerList listeners = new ListenerList();
	
	/**
	 * Import accepts a first line containing either version string; export always writes the 3.1.3
	 * one, as 'Version=3.1.3'.
	 */
	protected static final String DAT_VERSION_STRING_312 = "3.1.2";
	protected static final String DAT_VERSION_STRING_313 = "3.1.3";
	
	/**
	 * Maps a group's name to the group while parseDatFile runs, so later G lines can find their
	 * parent; it is emptied at the end of each parse.
	 */
	private final Hashtable<String,Group> groups = new Hashtable<String,Group>();
	
	private SametimeBuddyListHelper() {
		super();
	}
	
	public static SametimeBuddyListHelper getInstance() {
		return helper;
	}
	
	// Buddy List Provider Listeners
	protected void addBuddyListProviderListener(BuddyListProviderListener listener) {
		this.listeners.add(listener);
	}
	
	protected void removeBuddyListProviderListener(BuddyListProviderListener listener) {
		this.listeners.remove(listener);
	}
	
	/**
	 * Iterates over a snapshot array, so listeners added or removed during delivery don't disturb
	 * the loop. A Throwable from one listener is logged at INFO with the listener and event class
	 * names, and delivery continues to the rest.
	 */
	protected void notifyListeners(BuddyListProviderEvent e) {
		Object[] listeners = this.listeners.getListeners();
		for (int i=0; i<listeners.length; i++) {
			BuddyListProviderListener l = (BuddyListProviderListener)listeners[i];
			try {
				l.handleBuddyListProviderEvent(e);
			} catch (Throwable t) {
				if (logger.isLoggable(Level.INFO)) {
					String msg = NLS.bind(LogMessages.SametimeBuddyListHelper_3, l.getClass().getName(), e.getClass().getName());
					logger.log(Level.INFO, msg, t);
				}
			}
		}
	}
	
	/**
	 * Builds the model in two passes so nesting resolves whatever order the groups arrive in: the
	 * first creates every group keyed by its name, the second attaches each one to its parent or
	 * to the root. A null BL yields an empty BuddyList, not null.
	 */
	protected BuddyList createBuddyListModel(BL bl, CommunityInternal comm) {
		BuddyList buddyList = BuddyListServiceUtil.getBuddyListService().createNewBuddyList();
		if (bl == null) return buddyList;
		
		Vector blGroups = bl.getblGroups();
		HashMap groupMap = new HashMap(blGroups.size());
		// first import all groups without nesting them
		for (BLGroup g : (Vector<BLGroup>)blGroups) {
			GroupInternal group = getGroup(g, comm);
			groupMap.put(group.getName(), group);
		}
		
		// do group in group stuff
		for (BLGroup g : (Vector<BLGroup>)blGroups) {
			// Renaming in processImportedGroups changes a group's name but not its map key, so a
			// parent renamed earlier in this loop is still found under its full name.
			processImportedGroups((GroupInternal) groupMap.get(g.getName()), groupMap, buddyList);
		}
		return buddyList;
	}
	
	/**
	 * Dispatches on the library group type; a group of any other type yields null.
	 */
	private GroupInternal getGroup(final BLGroup g, final CommunityInternal comm) {
		GroupInternal group = null;
		if (g instanceof PrivateGroup) {
			group = (GroupInternal) getPrivateGroup((PrivateGroup) g, comm);
		}
		else if (g instanceof PublicGroup) {
			group = (GroupInternal) getPublicGroup((PublicGroup) g, comm);
		}
		return group;
	}	
	
	/**
	 * A name such as 'Work::Team' splits at the last '::' (index 4): the group is renamed 'Team'
	 * and its parent is looked up as 'Work'. It becomes a subgroup only when that parent exists
	 * and is private; otherwise, and for names with no '::', it is added as a root group.
	 */
	private void processImportedGroups(GroupInternal group, HashMap<String, ? extends GroupInternal> list, BuddyList buddyList) {
		String name = group.getName();
		if (name.indexOf("::") > -1) {
			int index = name.lastIndexOf("::");
			group.setName(name.substring(index + 2));
			GroupInternal parent = (GroupInternal) list.get(name.substring(0, index));
			
			if (parent != null && GroupUtil.isPrivateGroup(parent)) {
				((com.ibm.collaboration.realtime.people.PrivateGroup)parent).addSubGroup(group);
			} else {
				buddyList.addRootGroup(group);
			}
		} else {
			buddyList.addRootGroup(group);
		}
	}	
	
	
	/**
	 * Obtains the public group from GroupUtil keyed by the 'public' kind, the group's STId and the
	 * community id, then copies the expanded flag and the name onto it; no members are read here.
	 */
	private com.ibm.collaboration.realtime.people.PublicGroup getPublicGroup(PublicGroup g, CommunityInternal comm) {
		String name = g.getBLId();
		STId id = g.getId();
		String temp = g.getName();
		boolean expanded = g.getGroupOpenStatus();
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.SametimeBuddyListHelper_4,
					new Object[]{temp, id.getId(), name, expanded}); 
		}
		com.ibm.collaboration.realtime.people.PublicGroup group = (com.ibm.collaboration.realtime.people.PublicGroup) GroupUtil.getGroup("public", id.getId(), comm.getId());
		group.setExpanded(expanded);
		group.setName(temp);
		return group;
	}
	
	private com.ibm.collaboration.realtime.people.PrivateGroup getPrivateGroup(PrivateGroup g, CommunityInternal comm) {
		String name = g.getName();
		String blId  = g.getBLId();
		String desc = g.getDesc();
		boolean expanded = g.getGroupOpenStatus();
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.SametimeBuddyListHelper_9, 
					new Object[]{name, blId, expanded, desc} );
		}
		
		// A BL id such as 'A$ICTNESTED$B' becomes the name 'A::B', which processImportedGroups
		// later splits into parent 'A' and child 'B'; ids without the marker keep the group's
		// plain name.
		if (blId.indexOf("$ICTNESTED$") > -1) {
			name = blId.replaceAll("\\$ICTNESTED\\$", "::");
		}
		
		com.ibm.collaboration.realtime.people.PrivateGroup group = GroupUtil.getNewPrivateGroup();
		group.setExpanded(expanded);
		group.setName(name);
		Vector memebers = g.getUsersInGroup();	
		for (Object o : memebers) {
			BLUser u = (BLUser) o;
			group.addPerson(getPerson(u, comm));
		}
		return group;
	}
	
	/**
	 * Resolves the user through PeopleUtil in one of three ways, by whether the id is external,
	 * the user is an AimUser, or neither, then applies the name chosen by getDisplayName.
	 */
	private Person getPerson(BLUser u, CommunityInternal comm) {
		String name = u.getBLId();
		STId id = u.getId();
		String displayName = getDisplayName(u);
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, LogMessages.SametimeBuddyListHelper_17,
					new Object[] {name, displayName, id.getId()});
		}
		
		PersonInternal person = null;
		String personID = id.getId();
		if (isExternal(id)) {
			// An id of '@E jdoe' becomes 'jdoe'; when the STId carries a community name, the
			// person is also tied to that community.
			personID = personID.substring("@E ".length());
			String commID = id.getCommunityName();
			if (commID != null && commID.length() > 0) {
				person = PeopleUtil.getPerson(
						personID, comm.getId(), commID, true);	
			} else {
				person = PeopleUtil.getPerson(personID, comm.getId(), true);
			}
		} else if (u instanceof AimUser) {
			String domain = SametimePlugin.getDefault().getAolDomainName();
			String aolCommID = SametimePlugin.getDefault().getAolGatewayComm();
			// With a non-empty AOL domain preference, 'buddy' becomes 'buddy@' plus that domain;
			// an empty domain leaves the id unchanged.
			if (domain.length() != 0) {
				personID = personID + "@" + domain; // add domain info back
			}
			if (aolCommID != null && aolCommID.length() > 0) {
				person = PeopleUtil.getPerson(
						personID, comm.getId(), aolCommID, true);
			} else {
				person = PeopleUtil.getPerson(personID, comm.getId(), true);
			}
		} else {
			person = PeopleUtil.getPerson(
					personID, comm.getId());
		}
		
		person.setDisplayName(displayName);
		return person;
	}
	
	private boolean isExternal(STId id) {
		boolean external = false;
		String temp = id.getId();
		if (temp.startsWith("@E ")) {
			external = true;
		}
		return external;
	}
	
	/**
	 * Prefers the nickname unless it is null, blank or just a comma after trimming; one trailing
	 * comma is dropped, so 'Smith,' shows as 'Smith'. Without a usable nickname, an AimUser shows
	 * as its id plus '@' and the AOL domain when one is set, and anyone else keeps getName().
	 */
	private String getDisplayName(BLUser u) {
		String displayName = u.getName();
		String nickName = u.getNickName();
		if (nickName != null && !"".equals(nickName.trim()) && !",".equals(nickName.trim())) {
			if (nickName.endsWith(",")) {
				nickName = nickName.substring(0, nickName.length() - 1);
			}			
			displayName =  nickName;			
		} else {
			if (u instanceof AimUser) {
				String domainName = SametimePlugin.getDefault().getAolDomainName();
				if (domainName.length() != 0) {
					String userPart = u.getId().getId();
					displayName = userPart + "@" + domainName;
				}
			}
		}
		return displayName;		
	}
	
	/**
	 * Reads the file as UTF-8 and only checks that its first line contains a known version string;
	 * any other first line parses nothing. Any exception, including one from an empty file whose
	 * first line is null, is logged at INFO, and listeners still get a TYPE_BL_IMPORT event with
	 * whatever groups were read, possibly none.
	 */
	public void importBuddyList(File file, CommunityInternal comm) {
		BuddyList buddyList = BuddyListServiceUtil.getBuddyListService().createNewBuddyList();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			
			String ver = null;
			ver = reader.readLine();
			if (ver.indexOf(DAT_VERSION_STRING_312) != -1) {
				parseDatFile(buddyList, reader, comm);
			} else if (ver.indexOf(DAT_VERSION_STRING_313) != -1) {
				parseDatFile(buddyList, reader, comm);
			}
		} catch (Exception e) {
			logger.log(Level.INFO, LogMessages.SametimeBuddyListHelper_2, e);
		} finally {
			// Closes the reader on every path; a failure to close is ignored.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// nothing more can be done here
				}
			}
		}
		notifyListeners(new BuddyListProviderEvent(this, BuddyListProviderEvent.TYPE_BL_IMPORT,  buddyList, null, comm)); 
	}
	
	private Group getGroup(String id) {
		if (id == null) {
			return null;
		}
		return groups.get(id);		
	}
	
	/**
	 * Reads the lines after the version line. A G line becomes a group recorded by name and goes
	 * under its parent only if that parent was read earlier and is private, otherwise at the root,
	 * so parents must precede children. A U line joins the most recent private group, and U lines
	 * before any private group are dropped. A bad line is logged and skipped.
	 */
	protected void parseDatFile(BuddyList buddyList, BufferedReader reader, CommunityInternal comm) throws IOException {
		String line = null;	
		
		com.ibm.collaboration.realtime.people.PrivateGroup currentGroup = null;
		
		while ((line =  reader.readLine()) != null) {			
			if (line.startsWith("G")) {
				try {
					DatGroup newDatGroup = new DatGroup(line, comm.getId());
					Group newGroup = newDatGroup.getGroup();
					String groupID = newGroup.getName();
					groups.put(groupID, newGroup);
					if (newDatGroup.getParentGroupName() == null) {						
						buddyList.addRootGroup(newGroup);
					} else {
						String parentID = newDatGroup.getParentGroupName();
						Group parent = getGroup(parentID);
						if (parent != null && GroupUtil.isPrivateGroup(parent)) {
							((com.ibm.collaboration.realtime.people.PrivateGroup)parent).addSubGroup(newGroup);
						} else {
							buddyList.addRootGroup(newGroup);
						}
					}

					// set the current group
					if (GroupUtil.isPrivateGroup(newGroup)) { 
						currentGroup = (com.ibm.collaboration.realtime.people.PrivateGroup)newGroup;
					}
				} catch (Exception e) {
					logger.log(Level.INFO, LogMessages.SametimeBuddyListHelper_1, e);
				}
			} else if (line.startsWith("U")) {
				try {
					Person user = new DatUser(line, comm.getId()).getPerson();
					if (currentGroup != null) {
						currentGroup.addPerson(user);
					}
				} catch (Exception e) {
					logger.log(Level.INFO, LogMessages.SametimeBuddyListHelper_0, e);
				}
			}
		}
		// Reached only when reading ends without an IOException; clearing keeps one import's names
		// out of the next.
		groups.clear();
	}
	
	/**
	 * Serializes the model in memory and hands the text to a system storage job at priority 20; if
	 * serialization fails, getDatString returns null and nothing is scheduled.
	 */
	public void exportBuddyList(BuddyList blModel, CommunityInternal comm) {
		String datString = getDatString(blModel, comm);
		if (datString != null) {
			SametimeBuddyListStorageJob storeJob = new SametimeBuddyListStorageJob(comm, datString);
			storeJob.setPriority(20);
			storeJob.setSystem(true);
			storeJob.schedule();			
		}
	}
	
	private String getDatString(BuddyList blModel, CommunityInternal comm) {
		String blString = null;
		try { 
			StringWriter theDatList = new StringWriter();
			exportBuddyList(blModel, new BufferedWriter(theDatList), comm);
			blString = theDatList.toString();
		} catch (IOException e) {
			logger.log(Level.INFO, LogMessages.SametimeBuddyListHelper_18, e);
		} 
		return blString;		
	}

	/**
	 * Overwrites the file with UTF-8 text; an IOException is logged at INFO and the writer is
	 * closed on every path.
	 */
	public void exportBuddyList(BuddyList blModel, File file, CommunityInternal comm) {
		BufferedWriter buddyListFile = null;
		try {
			buddyListFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
			exportBuddyList(blModel, buddyListFile, comm);
		} catch (IOException e) {
			logger.log(Level.INFO, LogMessages.SametimeBuddyListHelper_19, e);
		} finally {
			if (buddyListFile != null) {
				try {
					buddyListFile.close();
				} catch (IOException e) {
					// nothing more can be done here
				}
			}
		}
	}

	/**
	 * Root public groups are exported only when their community is associated with the current
	 * one; private root groups are always kept. writeList closes the writer when done, so callers
	 * cannot append afterwards.
	 */
	public void exportBuddyList(BuddyList blModel, BufferedWriter buddyListFile, CommunityInternal comm) throws IOException {

		Group[] rootGroups = blModel.getRootGroups();		
		ArrayList<DatGroup> datList = new ArrayList<DatGroup>();
 		for (int i=0; i<rootGroups.length; i++) {
 			Group group = rootGroups[i];
 			if (GroupUtil.isPublicGroup(group)) {
 				String commID =  ((com.ibm.collaboration.realtime.people.PublicGroup)group).getCommunityId();
 	    		if (acceptCommunity(comm.getId(), commID)) {
 	    			datList.add(new DatGroup(group));
 	    		}
 			} else {
 				datList.add(new DatGroup(group));
 			}
 		}
		 
		writeList(buddyListFile, datList, comm);
	}
	
	private void writeList(BufferedWriter buddyListFile, List<? extends DatGroup> groupList, CommunityInternal comm) throws IOException {
		buddyListFile.write("Version=" + DAT_VERSION_STRING_313);
		buddyListFile.newLine();
		
		Iterator<? extends DatGroup> it = groupList.iterator();
		while(it.hasNext()) {
			DatGroup group = it.next();
			writeList(buddyListFile, group, comm);
		}
		// Closes the caller's writer, which flushes the buffered text into the StringWriter or
		// file underneath.
		buddyListFile.close();
	}
	
	/**
	 * Writes depth-first: the group's line, then its members, then each subgroup, so every parent
	 * precedes its children as parseDatFile requires. Members are written only for non-public
	 * groups, and only those whose community is associated with the current one.
	 */
	private void writeList(BufferedWriter buddyListFile, DatGroup group, CommunityInternal comm) throws IOException {
		buddyListFile.write(group.getFileEntry());
		buddyListFile.newLine();
	
		boolean convertAOL2ClassicOnSync = SametimePlugin.getDefault().convertAOL2ClassicOnSync();
		String classicAOLCommName = SametimePlugin.getDefault().getAolGatewayComm(); 
		if (!GroupUtil.isPublicGroup(group.getGroup())) {
			Iterator<? extends DatUser> members = group.getMembers().iterator();		
			while (members.hasNext()) {
				DatUser user = members.next();
				String commID = user.getPerson().getCommunityId();
				if (acceptCommunity(comm.getId(), commID)) {
					String entry = "";
					// When the conversion preference is on and the person's gateway community
					// equals the configured classic AOL community, the classic AOL form of the
					// entry is written instead of the normal one.
					if (convertAOL2ClassicOnSync && (classicAOLCommName.length() != 0) &&
							classicAOLCommName.equals(user.getPerson().getGatewayCommunity()) ) {
						entry = user.getClassicAOLFileEntry();
					} else {
						entry = user.getFileEntry();
					}
					
					buddyListFile.write(entry);
					buddyListFile.newLine();					
				}
			}
		}
		
		Iterator<? extends DatGroup> subGroups = group.getSubGroups().iterator();
		while (subGroups.hasNext()) {
			DatGroup child = subGroups.next();
			Group g = child.getGroup();
			// Nested public groups get the same community filter as root ones; a skipped group
			// takes its whole subtree with it.
			if (GroupUtil.isPublicGroup(g)) {
				String commID =  ((com.ibm.collaboration.realtime.people.PublicGroup)g).getCommunityId();
	    		if (acceptCommunity(comm.getId(), commID)) {
	    			writeList(buddyListFile, child, comm);
	    		}
			} else {
				writeList(buddyListFile, child, comm);
			}
		}		
	}
	
	private boolean acceptCommunity(String currentComm, String entryComm) {
		return CommunityUtil.areCommunitiesAssociated(new String[] {currentComm, entryComm});
	}
}
