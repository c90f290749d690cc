package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.brokerbridge.strings.Messages;
import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Project - com.ibm.collaboration.realtime.brokerbridge
 * File    - BuddyListHandler.java
 *
 * Handles buddy list requests
 */

public class BuddyListHandler {

	
	///////////////////////////////////////// Members /////////////////////////////////////////
	
	/** client that has interface to the broker */
	private BridgeBrokerClient _bbc;
	
	/**
	 * Null until setResolver is called. ContactAdditionSet registers with it for every private
	 * target group, so it must be set before any add-contacts message arrives.
	 */
	private LiveNameResolver _resolver = null;
	
	
	///////////////////////////////////////// Handlers /////////////////////////////////////////
	
	/**
	 * Handles openContactList messages
	 * 
	 * @param doc = DOM doc of the xml associated with the message
	 */
	public void processOpenContactList(Document doc) {
		
		// activate the buddy list open
		Display display = PlatformUI.getWorkbench().getDisplay();
		// Shell and window calls must run on the SWT UI thread, so the work is queued. This method
		// returns before the window is shown, and doc is never read.
		display.asyncExec(new Runnable() {
			
			public void run() {

				IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				Shell          winShell = win.getShell();

				// remember what was active before starting any show
				Shell originalActiveShell = winShell.getDisplay().getActiveShell();

				// make window active
				WindowUtils wu = WindowUtils.createInstance(winShell);
				// The order matters. Restore without activating, open, then place this shell above
				// whatever shell was active before. With a null originalActiveShell, moveAbove
				// puts the shell at the top.
				wu.restoreWhenMinimizedWOActivating();
				winShell.open();
				winShell.moveAbove(originalActiveShell);
				// Switching on-top on and then straight off raises the window once without leaving
				// it pinned above other windows.
				wu.setOnTop(true);
				wu.setOnTop(false);
				
				// debugging info
				if ( BridgeActivator.logger.isLoggable(Level.FINE) ) {
					// Used only to log how the active shell compared with the workbench shell.
					String shellCompareMsg = (originalActiveShell==null)?("activeShell = NULL"):(
					                         (originalActiveShell==winShell)?("SAME active=workShell"):("DIFFERENT active, workShell"));
					BridgeActivator.logger.fine( new StringBuilder("processOpenContacts: ").append(shellCompareMsg).toString() );
				}
			}
		});
	}
	
	
	
	/**
	 * Inspects incoming message to see if the person (or display name) exists
	 * Reply will back with find result
	 *   
	 * @param doc = DOM doc of the xml associated with the message
	 */
	public void processFindContactMsg(Document doc) {
		
		// get piece parts of document & logging info
		
		String username   = ((Element) doc.getElementsByTagName("username").item(0))  .getFirstChild().getNodeValue();
        // Each lookup expects the element to exist with a text first child. A missing tag or an
        // empty element throws NullPointerException.
        String messageUid = ((Element) doc.getElementsByTagName("messageUid").item(0)).getFirstChild().getNodeValue();
        
	    // sub tree found; generate stuff to make reply
        
        String reply = findContact(username) ? "1" : "0";
         
	    // create reply ----- create reply name-value pair list
	    
	    Map[] replyObj = new Map[1];
	    // Properties is a Hashtable, so every reply value here must be non-null.
	    Map   reply0   = new Properties();
	
	    reply0.put("ST_event_code", "FindContactResponse");
	    reply0.put("typeVersion",   "1.0");
	    reply0.put("messageUid",    messageUid);
	    reply0.put("username",      username);
	    reply0.put("responseValue", reply);
	    
	    replyObj[0] = reply0;

	    // send reply

	    _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.NVpairsToXMLByteArray(replyObj));
	}

	
	
	/**
	 * Finds if a contact by username (as set by the carpet) exists in the default community contact list
	 * NOTE: the username as set by the carpet will be displayName for self
	 *                                                     displayName/loginName for others
	 * 
	 * @param contactName = the name of the contact to search for
	 * @return true = the contact exists
	 */
	private boolean findContact(String contactName) {
		// A null contactName gives false without touching the buddy list.
		boolean result = false;
		
		if (contactName != null) {
			List matches = new ArrayList();
			
			// get all group persons
			BuddyList bl = BuddyListMgr.getInstance().getBuddyList();
	        Person[] allpubPersons = bl.getAllPersons(new String[] {"private"}, true);

	        // scan for a person with the displayName contactName
	        for (Person pubPerson : allpubPersons) {
	            // Matches on display name only, exact and case-sensitive. The first match ends the
	            // scan.
	            if (contactName.equals(pubPerson.getDisplayName())) return true;
	        }
		}
		
		return result;
	}
	
	

	/**
	 * Replies with the display names of the contacts in the requested group
	 *   
	 * @param doc = DOM doc of the xml associated with the message
	 */
	public void processGetContactsMsg(Document doc) {
		
		// get piece parts of document & logging info
		
		String groupName  = ((Element) doc.getElementsByTagName("groupName").item(0))  .getFirstChild().getNodeValue();
        // groupName may be a $NESTED$ path, which findGroupByName resolves one level at a time.
        String messageUid = ((Element) doc.getElementsByTagName("messageUid").item(0)).getFirstChild().getNodeValue();
        
	    // sub tree found; generate stuff to make reply
        
	    String[] peopleNames = null;
        // When the group is not found or has no persons, peopleNames stays null and is passed on
        // to addStringArray as null.
        Group grp = findGroupByName(groupName);
        if ( grp != null ) {
        	Person[] people = grp.getPersons();
        	
        	if ( people != null ) {
        		int size = people.length;
        		peopleNames = new String[size];
        		for ( int i=0; i<size ; i++ ) {
        			// The reply carries display names, not contact ids.
        			peopleNames[i] = people[i].getDisplayName();
        		}
        	}
        }
         
	    // create reply ----- create reply name-value pair list
	    
	    Document repDoc = XMLUtilities.createMessageXML("getContactsResponse", "1.0");
	    // createMessageXML names the root element after the event, so the same name is used to
	    // fetch it.
	    Element  root   = (Element)repDoc.getElementsByTagName("getContactsResponse").item(0);
	    
	    	Element snode = repDoc.createElement("messageUid");
	    	snode.appendChild(repDoc.createTextNode(messageUid));
	    	root.appendChild(snode);
	    	
	    	snode = repDoc.createElement("groupName");
	    	snode.appendChild(repDoc.createTextNode(groupName));
	    	root.appendChild(snode);
	    	
	    	snode = repDoc.createElement("contacts");
	    	root.appendChild(snode);
	    	snode.setAttribute("valueType", "stringArray");
	    	XMLUtilities.addStringArray(repDoc, snode, peopleNames);
	
	    // send reply

	    _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.docToByteArray(repDoc));
	}
	


	/**
	 * Replies with the names of the groups of the requested type
	 *   
	 * @param doc = DOM doc of the xml associated with the message
	 */
	public void processGetGroupMsg(Document doc) {
		
		// get piece parts of document & logging info
		
		String groupType = ((Element) doc.getElementsByTagName("groupType").item(0))  .getFirstChild().getNodeValue();
        // groupType is matched exactly against "all", "public" and "private" below.
        String messageUid = ((Element) doc.getElementsByTagName("messageUid").item(0)).getFirstChild().getNodeValue();
        
	    // sub tree found; generate stuff to make reply
        
        BuddyList bl = BuddyListMgr.getInstance().getBuddyList();
        // Any other groupType leaves l null, so the reply carries a null group list.
        Group[] l = (Group[])null;
        
        if ( groupType.equals("all") ) {
        	// OK get all groups
        	l = bl.getAllGroups();
        } else if ( groupType.equals("public") ) {
        	// OK get all public groups
        	l = bl.getAllPublicGroups();
        } else if ( groupType.equals("private") ) {
        	// OK get all private groups
        	l = bl.getAllPrivateGroups();
        }
        
        // Nested groups are reported as full $NESTED$ paths, which processGetContactsMsg accepts
        // back as groupName.
        String[] groupList = groupsToStrings(l);
         
	    // create reply ----- create reply name-value pair list
	    
	    Document repDoc = XMLUtilities.createMessageXML("getGroupsResponse", "1.0");
	    Element  root   = (Element)repDoc.getElementsByTagName("getGroupsResponse").item(0);
	    
	    	Element snode = repDoc.createElement("messageUid");
	    	snode.appendChild(repDoc.createTextNode(messageUid));
	    	root.appendChild(snode);
	    	
	    	snode = repDoc.createElement("groupType");
	    	snode.appendChild(repDoc.createTextNode(groupType));
	    	root.appendChild(snode);
	    	
	    	snode = repDoc.createElement("groups");
	    	root.appendChild(snode);
	    	snode.setAttribute("valueType", "stringArray");
	    	XMLUtilities.addStringArray(repDoc, snode, groupList);
	
	    // send reply

	    _bbc.publish(BridgeConstants.MAIN_REPLY_TOPIC, XMLUtils.docToByteArray(repDoc));
	}


	
	/*
	 * Extract name from a list of groups
	 */
	private String[] groupsToStrings(Group[] l) {
		// A null input gives null and an empty array gives an empty array.
		String[] result = (String[]) null;
		
		if ( l != null ) {
			int size = l.length;
			result = new String[size];
			for ( int i=0 ; i<size ; i++ ) {
				result[i] = getNestedGroupName(l[i]);
			}
		}
		
		return result;
	}
	
	
	
	// recursive helper to deal with group naming in the presence of nesting separated by NESTED tokens
	private String getNestedGroupName(Group inGroup) {
		// Builds the path from the root down. For example, group "C" under "B" under the root
		// group "A" gives "A$NESTED$B$NESTED$C". Recursion depth equals the nesting depth.
		String result = "";
		
		if ( inGroup.getParentGroup() != null ) {
			result = new StringBuilder(result).append( getNestedGroupName(inGroup.getParentGroup()) ).append("$NESTED$").toString();
		}
		
		return new StringBuilder(result).append(inGroup.getName()).toString();
	}
	
	
	
	/**
	 * Sets the Broker client helper class that provides all interfacing to the broker
	 * 
	 * @param someBroker = the broker client class that provides interfacing to the broker
	 */
	public void setBrokerClient(BridgeBrokerClient someBroker) {
		_bbc = someBroker;
	}


	/**
	 * Sets the live names resolver to be used in adding contacts
	 * 
	 *  @param resolver = set the live name to be used to resolve contacts
	 */
	public void setResolver(LiveNameResolver resolver) {
		_resolver = resolver;
	}


	/**
	 * Adds the contacts listed in the XML doc to the named group
	 * 
	 * @param doc = DOM doc of the xml associated with the message
	 */
	public void processAddContactsMsg(Document doc) {
		
		// Get group from document
		Group grp = validateGroup(
				((Element) doc.getElementsByTagName("groupName").item(0)).getFirstChild().getNodeValue() 
						     );
		
		// build up contact set
		NodeList nnList = doc.getElementsByTagName("newContact");
	    
        // if there are no new contacts to add then don't bother
        if ( nnList != null ) {
        	// validateGroup has already found or created the group at this point, so even a
        	// message with no usable contacts leaves a new group behind.
        	ContactAdditionSet cas = new ContactAdditionSet(grp);

        	// for each new contact
        	int nnLength = nnList.getLength();
        	for ( int i=0; i<nnLength ; i++ ) {
        		
        		Node entityNode = nnList.item(i);
        		
        		// Child nodes include whitespace text nodes, which are ignored. Only "name" and
        		// "id" elements are read, and a repeated tag overwrites the earlier value.
        		NodeList elems = entityNode.getChildNodes();         // new contact info structure
        		String name     = null;                              // by default no name or id
        		String id       = null;
        		
        		if (elems != null) {
        			for (int j=0; j<elems.getLength(); j++) {
        				Node       n  = elems.item(j);
        				String  attrName     = n.getNodeName();
        				
        				if ( "name".equals(attrName) ) {
        					// An empty name or id element has no first child and throws here.
        					name = n.getFirstChild().getNodeValue();
        				} else if ( "id".equals(attrName) ) {
        					id   = n.getFirstChild().getNodeValue();
        				}
        			}
        		}
        		
        		// Entries with neither name nor id are dropped inside addNewContact.
        		cas.addNewContact(name, id);
        	}
        	
        	// set things off
        	cas.attemptAdditions();
        }        
	}
	
	
	
	/**
	 * Utility class for holding requested contact, be it audit id or display name
	 * Also holds resolved ID if we're provided a name
	 */
	class ContactAddition {

		/**
		 * Either name or id may be null, but never both, because addNewContact rejects that case.
		 */
		String name;
		String id;
		String resolvedId = null;

		ContactAddition(String inName, String inID) {
			name = inName;
			id   = inID;
		}
	}
	


	/**
	 * Utility class to run message box on a SWT display independent of a UI button activation 
	 */
	class MBoxRunner implements Runnable {
		
		String message=null;
		
		/**
		 * Run through Display.asyncExec so the dialog is built on the UI thread.
		 */
		MBoxRunner(String inMessage) {
			message = inMessage;
		}
		
		public void run() {
			IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			Shell w = win.getShell();

			MessageBox    msgBox;
			msgBox = new MessageBox(w, SWT.OK | SWT.ICON_INFORMATION);

			msgBox.setMessage(message);
			msgBox.setText(Messages.contactSync);

			msgBox.open();  // no return value
		}
	}
	
	
	/**
	 * Group building listener
	 */
	class ContactAdditionSet implements LiveNameListener {

		/**
		 * cas_prvGrp is non-null only when the target is a PrivateGroup. Otherwise no names are
		 * resolved and every requested key is reported as not added.
		 */
		Group                  cas_group     = null;
		PrivateGroup           cas_prvGrp    = null;
		/**
		 * cas_addnMap is keyed by id, or by name when there is no id. cas_secondTry is keyed by
		 * name when both are given and differ. Both maps point to the same ContactAddition.
		 */
		HashMap                cas_addnMap   = new HashMap();
		HashMap                cas_secondTry = new HashMap();
		ArrayList              cas_failedAddns=new ArrayList();
		/**
		 * Keyed by the string that resolved, so a later failure of the other variant is not
		 * reported.
		 */
		HashMap                cas_successMap= new HashMap();
		BuddyListMgr           blMgr         = BuddyListMgr.getInstance();
		
		long firstTimeout = 20000L;   // twenty seconds

		ContactAdditionSet(Group inGroup) {
			cas_group = inGroup;
			if (cas_group instanceof PrivateGroup)
				cas_prvGrp = (PrivateGroup)cas_group;
		}
		
		/**
		 * Add a contact to the full list, but queue for name resolution
		 * 
		 * @param inName = optional display name 
		 * @param inID   = optional contact id
		 */
		void addNewContact(String inName, String inID) {
			
			// A contact with neither name nor id cannot be resolved, so it is ignored.
			if ( (inName==null) && (inID==null) ) {
				return;
			}
			
			ContactAddition ca   = new ContactAddition(inName, inID);
			
			// always track by ID primarily if provided
			// for first go around, always try ID first (time-costly name resolution can happen later)
			if (inID != null) {
				// A repeated id replaces the earlier entry. For example, name "Ann" with id "ann1"
				// gives cas_addnMap{ann1} and cas_secondTry{Ann}. A name equal to its id goes only
				// into cas_addnMap.
				cas_addnMap.put(inID, ca);
				// leave secondary tries separate since there might be more than we need with a name
				if ( (inName!=null) && !inName.equals(inID) ) {
					cas_secondTry.put(inName, ca);
				}
			} else {
				cas_addnMap.put(inName, ca);
			}
		}

		/**
		 * Attempt to add all resolved contacts to the specified group
		 */
		void attemptAdditions() {
			
			// list of contacts to add is the union of both maps' keys
			ArrayList fullCList = new ArrayList( (Collection)cas_addnMap.keySet() );
			// Every pending key is resolved, ids and names alike. The contact counts as finished
			// only when all its keys have reported back.
			fullCList.addAll( (Collection)cas_secondTry.keySet() );
			
			String[] keyList = new String[fullCList.size()];
			fullCList.toArray(keyList);
			
			// Check for a problem with no group being created
			if ( cas_prvGrp == null ) {
				// if we couldn't create the private group then just fail
				displayFailedAdditions(keyList);
				
			} else {
			
				// assuming we didn't bomb out early above
				_resolver.addLiveNameListener(this);   // track progress when adding each name
				// The listener is registered before resolve so results reported during the call
				// are still seen.
				_resolver.resolve(keyList);
				
			}
		}
		
		/*
		 * Display error message in the failedContactAddition map, if any
		 */
		void displayFailedAdditions() {
			// An empty failure list shows no dialog.
			if (!cas_failedAddns.isEmpty() ) {
				int failCount           = cas_failedAddns.size();
				String[] failureList    = new String[failCount];
				
				for (int i=0 ; i< failCount; i++) {
					ContactAddition failedContact = (ContactAddition) cas_failedAddns.get(i);
					// The name is preferred for display, and the id is used when there is no name.
					failureList[i] = (failedContact.name != null)?(failedContact.name):(failedContact.id);
				}
				displayFailedAdditions(failureList);
			}
		}
		
		/*
		 *  Show the given names in an "unadded contact list" message box
		 */
		void displayFailedAdditions(String[] someNames) {
			// create error message
			StringBuffer sb = new StringBuffer(Messages.syncNotAdded);
			// Each name goes on its own line, using the platform separator.
			String newLine = System.getProperty("line.separator");
			for (int i=0; i<someNames.length; i++) { 
				sb.append(newLine);
				sb.append(someNames[i]);
			}
			
			Display swtDisplay = PlatformUI.getWorkbench().getDisplay();
			// Queued to the UI thread, because MBoxRunner creates SWT widgets.
			swtDisplay.asyncExec(new MBoxRunner(sb.toString()));
			
		}
		
		/**
		 * Finishes processing once both maps are empty
		 */
		void checkMaps() {
			
			// Completion is reached only when both maps are empty. The listener is then removed
			// and failures are shown in a single dialog.
			if ( cas_addnMap.isEmpty() && cas_secondTry.isEmpty() ) {
				_resolver.removeLiveNameListener(this);
				if ( BridgeActivator.logger.isLoggable(Level.FINE) ) { 						
					BridgeActivator.logger.fine( new StringBuilder("Completed addContacts processing to group ").append(cas_group.getName()).toString() );
				}
				displayFailedAdditions();   // check if anything failed for user warning
			}
		}
			
		
		
		/************************* Live Names Interface ****************************/
		
		/**
		 * Report that the resolve operation has failed
		 */
		public void resolveFailed(String lookupName, String errorDescription) {
			
			if ( BridgeActivator.logger.isLoggable(Level.FINE) ) { 						
				BridgeActivator.logger.fine( new StringBuilder("processAddContacts - resolveFail:").append(lookupName).toString() );
			}
			
			// adjust maps to reflect the failure
			synchronized( cas_addnMap ) {  // only one thread maintaining these maps at a time
				// check both first and second try entries
				// FIRST try rejection
				ContactAddition ca = (ContactAddition)cas_addnMap.remove(lookupName);
				ContactAddition failed = null;
				if (ca != null && !cas_failedAddns.contains(ca)) {
					failed = ca;			// remember for use in message
				}
				
				// SECOND try rejection
				ca = (ContactAddition)cas_secondTry.remove(lookupName);
				// The contains check keeps the same contact from being recorded twice when both
				// its keys fail.
				if (ca != null && !cas_failedAddns.contains(ca)){
					failed = ca;			// pick up only if not already recorded as failed
				}
				
				// IN ANY CASE (still have an active name)
				// only gripe if we didn't already succeed on the other variant
				boolean alreadySuccess = false;
				if ( (failed != null) && (failed.name!=null) && (failed.id!=null) ) {
					// Picks the key that did not fail. For example, if name "Ann" failed and id
					// "ann1" already succeeded, nothing is reported.
					String others = failed.name.equals(lookupName)?failed.id:failed.name;
					if (cas_successMap.containsKey(others)) {
						alreadySuccess = true;           // ignore since other variant already succeeded
					}
				}
				if (!alreadySuccess && (failed != null)) {
					cas_failedAddns.add(failed);         // keep track so can later display
				}
				
				// check to see if done with both maps
				checkMaps();
			}
		}

		
		/**
		 * Handle addition of a new contact to the list
		 * @param lookupName  = name before resolution
		 * @param liveName  = name after resolution.  If success then this is created.  If failure still live until timeout
		 */
		public void statusChanged(String lookupName, LiveName liveName) {
			
			if ( BridgeActivator.logger.isLoggable(Level.FINE) ) { 						
				BridgeActivator.logger.fine( new StringBuilder("processAddContacts - statusChange [resolve success]:").append(lookupName).toString() );
			}
			
			// A null key matches no entry, so it is ignored before any map is touched.
			if (lookupName == null) return;

			ContactAddition ca = null;
			synchronized(cas_addnMap) {
				// check both first and second try entries
				// FIRST try success
				ca = (ContactAddition)cas_addnMap.remove(lookupName);
				
				// SECOND try success
				ContactAddition ca2 = (ContactAddition)cas_secondTry.remove(lookupName);
				if ( (ca != null) && (ca.name != null) && (cas_secondTry.get(ca.name) == ca) ) {
					cas_secondTry.remove(ca.name);   // id resolved, so the name entry is no longer needed
				}

				// Torture semantics to figure out which to use since either one may be null
				if ( ca2 != null ) {
					ca = ca2;
					if ( ca2.id != null ) {
						// A name success also clears the pending id entry, so that contact no
						// longer waits on its id.
						cas_addnMap.remove(ca2.id);   // also remove same as secondary found
					}
				}
				ContactAddition actual = (ca!=null)?(ca):((ca2!=null)?(ca2):(null));
				if (actual != null) {
					cas_successMap.put(lookupName, actual);    // track so if other variant fails we don't complain
					// A contact recorded as failed under one key is dropped from the failure list
					// once another key succeeds.
					cas_failedAddns.remove(actual);      // we succeeded after all
				}
				
				// check to see if done with both maps
				checkMaps();
			}
			
			// ca is non-null only when this key was still pending. The group is changed outside
			// the lock.
			if (ca != null) {
				// add contact to group
				Person p = PeopleUtil.getPerson(liveName.getContactId(), liveName.getCommunityId());
				if ( ca.name != null ) {
					// The requested name overrides the display name of the resolved person.
					p.setDisplayName(ca.name);          // try to honor contact name displayname
				}
				
				// cas_prvGrp is non-null here, because the resolver listener is registered only
				// when the target is a private group.
				cas_prvGrp.addPerson(p);                // add new person into buddy list

				// checkpoint BL just in case we bomb out on the next round
				blMgr.saveBuddyList();
			}
		}
		
		/***************************************************************************/
	}
	
	
	/**
	 * Lookup a group based on its name
	 * 
	 * @param groupName = the short name of the group to be looked up
	 */
	private Group findGroupByName(String groupName) {
		
		// validate the group and look for it
        BuddyList bl = BuddyListMgr.getInstance().getBuddyList();
        Group[] l = bl.getAllGroups();
        Group grp = null;
        
        // compute parent if there is one
        Group parent = null;
        // lastIndexOf splits off only the final segment. For example, "A$NESTED$B$NESTED$C" gives
        // the parent path "A$NESTED$B" and the name "C". The parent path is resolved recursively.
        int ix = groupName.lastIndexOf("$NESTED$");
        if (ix >= 0) {
            parent = findGroupByName(groupName.substring(0, ix));
            if (parent == null) return null;
            groupName = groupName.substring(ix + "$NESTED$".length());
        }
        
        // look for group
        for ( int i=0 ; i< l.length ; i++ ) {
        	Group g = l[i];
        	// The parent is compared by identity. A name without $NESTED$ matches only groups
        	// whose parent is null.
        	if ( g.getName().equals(groupName) 
        			&& ( g.getParentGroup() == parent ) ) {
        		grp = g;
        		break;
        	}
        }
		
        // Returns null when no group matches.
        return grp;
	}



	/**
	 * Find a group based on its name.  If it doesn't exist, then create one
	 * 
	 * @param groupName = name of group requested
	 * @return Group that corresponds to the request
	 */
	private Group validateGroup(String groupName) {
        
        Group grp = null;
        String fullName = groupName;
        
        // compute parent (name validation is done)
        Group parent = null;
        // Ancestors are found or created first, so each parent exists before its child is
        // attached.
        int ix = groupName.lastIndexOf("$NESTED$");
        if (ix >= 0) {
            parent    = validateGroup(groupName.substring(0, ix));        // recursive call
            groupName = groupName.substring(ix + "$NESTED$".length());
        }
 
        // look for preexisting group
        grp = findGroupByName(fullName);

        // create new group if not found
        if (grp == null) {
            // If new group then create group and then add new contact 
            BuddyListMgr blMgr = BuddyListMgr.getInstance();
            BuddyList   bl  = null;

            // create new group
            if ( parent == null ) {
            	// create root-level group
            	bl       = blMgr.getBuddyList();
                // Groups created here are always private, so later additions can use them as
                // PrivateGroup.
                grp = GroupUtil.getNewPrivateGroup();
                grp.setName(groupName);
                grp.setExpanded(true);
                bl.addRootGroup(grp);
            } else {
            	// otherwise create terminal group
                grp = GroupUtil.getNewPrivateGroup();
                grp.setName(groupName);

                // The cast below requires the parent group to be a PrivateGroup.
                grp.setExpanded(true);

                ((PrivateGroup) parent).addSubGroup(grp);        // created subgroup
            }
            
            // save buddy list
            blMgr.saveBuddyList();
        }

        return grp;
	}
	
}
