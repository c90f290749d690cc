package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.buddylist.BuddyListEvent;
import com.ibm.collaboration.realtime.buddylist.BuddyListListener;
import com.ibm.collaboration.realtime.buddylist.BuddyListProvider;
import com.ibm.collaboration.realtime.buddylist.BuddyListProviderEvent;
import com.ibm.collaboration.realtime.buddylist.BuddyListProviderListener;
import com.ibm.collaboration.realtime.buddylist.BuddyListService;
import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.credentialstore.CredentialStoreUtil;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubTreeManagerFactory;
import com.ibm.collaboration.realtime.imhub.ImHubTreeMgr;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.model.PartnerNodeCacheMgr;
import com.ibm.collaboration.realtime.imhub.strings.ErrorMessages;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginMgr;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.IExternalGroup;
import com.ibm.collaboration.realtime.people.IGroupService;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.GroupServiceImpl;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.PeopleServiceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Implementation of the buddy list service.
 */
public class BuddyListMgr implements BuddyListService {
    protected static final int      BL_SOURCE_LOCAL = 1;
    protected static final int      BL_SOURCE_REMOTE = 2;
    protected static final int      BL_SOURCE_IMPORT = 3;

    private static final int        BL_CONTACT_LIMIT   = 500;
    protected static final String   DAT_VERSION_STRING_312  = "3.1.2";
    protected static final String   DAT_VERSION_STRING_313  = "3.1.3";
    
	protected final static String MAXIMUM_NUMBER_OF_CONTACT_ALLOWED = "maximumNumberOfContactsAllowed"; //$NON-NLS-1$

    
    private final static Logger        logger = Logger.getLogger(BuddyListMgr.class.getPackage().getName());
    /**
     * Created eagerly when the class loads, so getInstance always returns the same instance.
     */
    private final static BuddyListMgr  blMgr = new BuddyListMgr();
    private final BuddyListStorageMgr  blStorageMgr = BuddyListStorageMgr.getInstance();
    private final ImHubTreeMgr  treeMgr = ImHubTreeManagerFactory.getInstance().getTreeManager();
    private boolean             setWatchLimiteExceededSorter;
    private ListenerList        blListeners;

    private BuddyListMgr() {
        // hide constructor
    }

    // returns the buddy list singleton
    public static BuddyListMgr getInstance() {
        return blMgr;
    }

    private ListenerList getBuddyListListeners() {
        if (blListeners == null)
            blListeners = new ListenerList();
        return blListeners;
    }

    /**
     * Notify all the listeners of changes to the buddy list.
     */
    void notifyListeners(BuddyListEvent event) {
        // No listener list has been created yet, so no listener was ever added.
        if (blListeners == null)
            return;

        // Iterates over the array returned by getListeners, so a listener can add or remove
        // listeners during notification without disturbing this loop.
        Object[] listeners = blListeners.getListeners();
        for (Object obj : listeners) {
            BuddyListListener listener = (BuddyListListener)obj;
            try {
                listener.handleBuddyListEvent(event);
            }
            catch (Throwable t) {
                // ignore any exception encountered here - try to notify the other listeners
                String msg = NLS.bind(LogMessages.info_exNotifyingListener,
                        new Object[] { listener.getClass().getName(), event.getClass().getName() });
                logger.log(Level.INFO, msg, t);
            }
        }
    }

    public void addBuddyListListener(BuddyListListener listener) {
        if (listener != null)
            getBuddyListListeners().add(listener);
    }

    public void removeBuddyListListener(BuddyListListener listener) {
        // A null list means nothing was ever added, so there is nothing to remove.
        if (listener == null || blListeners == null)
            return;
        blListeners.remove(listener);
    }

    // creates a new buddy list
    public BuddyList createNewBuddyList() {
        return new BuddyListImpl();
    }

    public ImHubTreeMgr getImHubTreeMgr() {
        return treeMgr;
    }

    // adds a group as a root group
    public void addRootGroup(Group group) {
        blStorageMgr.addRootGroup(group);        
    }
    
    // adds a set of groups as root group
    public void addRootGroups(Group[] groups) {
        blStorageMgr.addRootGroups(groups);        
    }
    
    // removes a group from the root groups
    public void removeRootGroup(Group group) {
        blStorageMgr.removeRootGroup(group);
    }
    
    /**
     * Sets a message in the status bar for 10 seconds.
     * 
     * @param statusMsg the message
     */
    public void setStatusBarMessage(String statusMsg) {
    	// 10000 ms keeps the message visible for 10 seconds.
    	ImHub.getDefault().getImHubView().setStatusText(statusMsg, 10000L);
    }
    
    /**
     * Sets a message in the status bar which will be displayed for the given amount of time.
     * 
     * @param statusMsg the message
     * @param delay the amount of time, in ms, that the message will be displayed
     */
    public void setStatusBarMessage(String statusMsg, long delay) {
    	ImHub.getDefault().getImHubView().setStatusText(statusMsg, delay);
    }
    
    public void showImportFromServerDialog(Shell shell) {
        ImportFromServerDialog dialog = new ImportFromServerDialog(shell);
        if (dialog.open() != Window.OK)
            return;

        CommunityInternal community = dialog.getSelectedCommunity();
        // A community that is offline cannot be imported from, so only an error is shown and no
        // job starts.
        if (!community.isLoggedIn()) {
            String errMsg = NLS.bind(ErrorMessages.communityIsOfflineImportError, community.getAlias());       
            MessageDialog.openError(null, ErrorMessages.importError, errMsg);
        }
        else
            blStorageMgr.runBuddyListImportJob(community);
    }
    
    public void showImportFromFileDialog(Shell shell, boolean importFromTimer) {
    	ImportFromFileDialog fileDlg = new ImportFromFileDialog(shell, importFromTimer);
        if (fileDlg.open() != Window.OK) {
            return;
        }
        File importFile = fileDlg.getImportFile();
        // A null file means nothing was chosen, and no import happens.
        if (importFile != null) {
            boolean useServer = fileDlg.mergeImportedCommsByHost();
            blStorageMgr.importBuddyList(importFile, fileDlg.replaceExistingList(), useServer, shell);
        }
    }
    
    public void showImportFromFileDialog(Shell shell, CommunityInternal community) {
    	ImportFromFileDialog fileDlg = new ImportFromFileDialog(shell, false);
    	fileDlg.setCommunity(community);
    	BuddyListProvider buddyListProvider = BuddyListServiceUtil.getBuddyListProvider(community);
    	fileDlg.setFilterExtensions(new String[] {
    			"*." + buddyListProvider.getBuddyListFileExtension() //$NON-NLS-1$
    	});
    	
        if (fileDlg.open() != Window.OK) {
            return;
        }

        File importFile = fileDlg.getImportFile();
        // A file that no longer exists produces the error below instead of an import.
        if ( importFile != null && importFile.exists() ) {
	        int maxContact = BuddyListSizeHelper.getInstance().getContactListSizeLimit();
			// fall back to the default limit when no limit is configured
			if (maxContact == -1)
				maxContact = BL_CONTACT_LIMIT;
	        
	        // Despite its name, this holds the number of user entries in the file. Duplicates of
	        // contacts already in the list are not subtracted.
	        int duplicateContacts = computeUserNumber( importFile );
	        int totalContacts = BuddyListSizeHelper.getInstance().getTotalContactListSize();
	        
	        // With a limit of 500, 480 contacts already in the list and 30 user entries in the
	        // file, the total is 510, which exceeds 500, so the import is refused.
	        if ( duplicateContacts + totalContacts > maxContact) {
				String msgWarn = NLS.bind(Messages.contactListImportWarning, String.valueOf(maxContact));
				
				if (MessageDialog.openConfirm(ImHubUtil.getShell(), Messages.contactListSize, msgWarn)) {
					// Open the Buddy Scrub dialog to reduce the contact list.
					(new BuddyScrubDialog(ImHubUtil.getShell())).open();
				}
				// nothing is imported once the limit would be exceeded
				return;
			}
			
	        // The listener is added before the import starts, so the event the import raises
	        // reaches it. The adapter removes itself after handling event type 3, so each import
	        // leaves no listener behind.
	        buddyListProvider.addBuddyListProviderListener(new BuddyListServiceAdapter(buddyListProvider));
        
        	buddyListProvider.importBuddyList(importFile);
    
        } else {
            MessageDialog.openError(shell, Messages.importError, Messages.noImportFileFound);
            return;
        }
    }
    
    // counts the user entries ('U' lines) of a 3.1.2 / 3.1.3 dat file
    private int computeUserNumber( File importedFile ) {   
        // Counts 'U' lines only when the first line names version 3.1.2 or 3.1.3; any other file
        // counts as 0, so it never blocks an import. Blank lines are skipped. Any exception,
        // including on an empty file, ends counting and returns the lines counted so far.
        int u = 0;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(importedFile), "UTF-8")); // $NON-NLS-1$

            String readLine = in.readLine();
            if (readLine.indexOf(DAT_VERSION_STRING_312) != -1 || 
                readLine.indexOf(DAT_VERSION_STRING_313) != -1) {
                while ((readLine = in.readLine()) != null) {
                    if (readLine.length() > 0 && readLine.charAt(0) == 'U') {
                        u++;
                    }
                }
            }  
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.INFO)) {
                logger.info(e.getMessage());
            }
        }
        finally {
            try {
                in.close();
            }
            catch (Exception ignore) {
                // ignore here
            }
        }

        return u;
    }

    public void showExportDialog(Shell shell) {
        FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
        fileDialog.setFilterExtensions(new String[] { "*.xml" }); //$NON-NLS-1$
        String res = fileDialog.open();
        if (res == null)
            return;
        
        // if the user didn't enter a file extension - append '.xml'
        String fileName = res;
        // Backslashes are normalised so that only the last path element is checked for a dot. For
        // "C:\my.dir\list", the name is "list", so ".xml" is appended; a dot in a folder name does
        // not count as an extension.
        int index = res.replace('\\','/').lastIndexOf('/');
        if (index >= 0) {
            fileName = res.substring(index + 1);
        }
        if (fileName.indexOf('.') < 0) {
            // file extension not specified - use 'xml'
            res += ".xml"; //$NON-NLS-1$
        }
        
        File file = new File(res);
        if (file.exists()) {
            String msg = NLS.bind(Messages.fileAlreadyExists, file.getName()) + '\r' + Messages.overwriteExisting;
            if (!MessageDialog.openQuestion(shell, Messages.confirmReplace, msg))
                return;
        }
        
        blStorageMgr.exportBuddyList(file);
    }
    
    public void showExportDialog(Shell shell, CommunityInternal community) {
        FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
        BuddyListProvider buddyListProvider = BuddyListServiceUtil.getBuddyListProvider(community); 
        fileDialog.setFilterExtensions(new String[] { 
        		"*." + buddyListProvider.getBuddyListFileExtension() }); //$NON-NLS-1$
        String res = fileDialog.open();
        if (res == null)
            return;
        
        // if the user didn't enter a file extension - append the provider's extension
        String fileName = res;
        // Same extension rule as the XML export, but using the provider's extension. For
        // "/tmp/list" with extension "dat", the file becomes "/tmp/list.dat".
        int index = res.replace('\\','/').lastIndexOf('/');
        if (index >= 0) {
            fileName = res.substring(index + 1);
        }
        if (fileName.indexOf('.') < 0) {
            // file extension not specified - use the provider's extension
            res += "." + buddyListProvider.getBuddyListFileExtension(); //$NON-NLS-1$
        }
        
        File file = new File(res);
        if (file.exists()) {
            String msg = NLS.bind(Messages.fileAlreadyExists, file.getName()) + '\r' + Messages.overwriteExisting;
            if (!MessageDialog.openQuestion(shell, Messages.confirmReplace, msg))
                return;
        }
        
        // get the Buddy List and export it          
        Node root = getImHubTreeMgr().getRootNode();
        // Builds the list from the current tree root and passes false to the storage manager, the
        // same flag value used for the clone in getBuddyListClone.
        BuddyList buddyList = blStorageMgr.createBuddyList(root, false);
        buddyListProvider.exportBuddyList(buddyList, file);
    }
    
    public BuddyList getBuddyList() {
        return blStorageMgr.getBuddyList(true);
    }
    
    public BuddyList getBuddyListClone() {
        return blStorageMgr.getBuddyList(false);
    }
    
    public void resetBuddyList(BuddyList buddyList, boolean saveBuddyList) {
        if (buddyList == null)
            return;
        
        BuddyList currentBuddyList = getBuddyList();
        // When the given list equals the current one, nothing is reset, but it is still saved when
        // saveBuddyList is true.
        if (currentBuddyList.equals(buddyList)) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine(LogMessages.BuddyListMgr_5);
            }
        }
        else {
            blStorageMgr.resetBuddyList(buddyList);
        }

        if (saveBuddyList) {
            // Tell blStorageMgr to save the new Buddy List
            saveBuddyList(true);
        }
    }
    
    /**
     * Loads the local buddy list unless the user is new to the platform.
     */
    public void loadLocalBuddyList() {
       
    	// New platform users get no local list loaded.
    	if (!LoginMgr.isNewPlatformUser())
    		blStorageMgr.loadLocalBuddyList(); 
      
    }

    /**
     * Register the group subscription manager
     */
    public void registerGroupSubscriptionManager() {
        GroupServiceImpl.setGroupSubscriptionMgr(BuddyListGroupSubscriptionMgr.getInstance());
    }
    
    public synchronized void displayLocalBuddyList() {
        blStorageMgr.displayLocalBuddyList();
    }
    
    public void saveBuddyList() {
        blStorageMgr.saveBuddyList(true, 0);
    }
    
    public void saveBuddyList(boolean save) {
        blStorageMgr.saveBuddyList(save, 0);
    }
    
    public void saveBuddyList(boolean save, long delay) {
        blStorageMgr.saveBuddyList(save, delay);
    }
    
    /**
     * Traverse the buddy list to find out whether the person argument exists within any group
     * @param person The 'person' argument to search for
     * @return true if the person argument exists in the Buddy List, false otherwise
     */
    public boolean existsInList(Person person) {
        if (person == null)
            return false;
        GroupNode[] rootGroups = getImHubTreeMgr().getRootGroups();
        for (GroupNode root : rootGroups)                 
            if (existsInList(root, person))
                return true;
        return false;
    }
    
    /**
     * Depth-first search that stops at the first partner whose person equals the argument.
     */
    private boolean existsInList(GroupNode group, Person person) {        
        Node[] children = group.getChildren();
        for (Node child: children) {
            if (child instanceof GroupNode) {
                if (existsInList((GroupNode)child, person))
                    return true;
            }
            else if (child instanceof PartnerNode) {
                PartnerNode partner = (PartnerNode)child;
                if (person.equals(partner.getPerson()))
                    return true;
            }
        }
        
        return false;
    }
    
    // returns all the Persons in the Buddy List under the given community
    public Person[] getAllPersonsByCommunity(String communityId) {
       ArrayList<Person> persons = new ArrayList<Person>();
        GroupNode[] rootGroups = getImHubTreeMgr().getRootGroups();
        for (GroupNode root : rootGroups) {
        	getAllPersons(root, persons, communityId);
        }
        
        return persons.toArray(new Person[persons.size()]);
    }
    
    /**
     * This method gets all the persons below a group that belong to a community
     * @param group
     * @param persons
     * @param communityId
     */
    private void getAllPersons(GroupNode group, List<Person> persons, String communityId) {
        Node[] children = group.getChildren();
        for (Node child: children) {
            if (child instanceof GroupNode) {
                getAllPersons((GroupNode)child, persons, communityId);
            }
            else if (child instanceof PartnerNode) {
            	PartnerNode pNode = (PartnerNode)child;
                Person p = pNode.getPerson();
                String id = p.getCommunityId();
                // contains() keeps each person once, in order of first appearance, even when the
                // person sits in several groups. A person whose community id is null throws here.
                if ( !persons.contains(p) && id.equals(communityId)) {
                    persons.add(pNode.getPerson());
                }
            }
        }
    }
    
    // returns all the Persons in the Buddy List under the given community and group type
    public Person[] getAllPersons(String communityId, String type) {
       ArrayList<Person> persons = new ArrayList<Person>();
        GroupNode[] rootGroups = getImHubTreeMgr().getRootGroups();
        for (GroupNode root : rootGroups) {
        	if( root.getGroup().getType().equals(type)) {
        		getAllPersons(root, persons, communityId, type);
        	}
        }
        
        return persons.toArray(new Person[persons.size()]);
    }
    
    /**
     * This method gets all the persons of a community from the groups of the given type
     * @param group
     * @param persons
     * @param communityId
     * @param type
     */
    private void getAllPersons(GroupNode group, List<Person> persons, String communityId, String type) {
        Node[] children = group.getChildren();
        for (Node child: children) {
            if (child instanceof GroupNode) {
            	GroupNode grpNode = (GroupNode)child;
            	// Only groups of the requested type are descended, at the root and at every level.
            	// A group of another type hides its whole subtree, even persons of the community.
            	if( grpNode.getGroup().getType().equals(type)) {
            		getAllPersons(grpNode, persons, communityId, type);
            	}
            }
            else if (child instanceof PartnerNode) {
            	PartnerNode pNode = (PartnerNode)child;
                Person p = pNode.getPerson();
                String id = p.getCommunityId();
                if ( !persons.contains(p) && id.equals(communityId)) {
                    persons.add(pNode.getPerson());
                }
            }
        }
    }
    
    
    // returns all the Persons in the Buddy List
    public Person[] getAllPersons() {
        ArrayList<Person> persons = new ArrayList<Person>();
        GroupNode[] rootGroups = getImHubTreeMgr().getRootGroups();
        for (GroupNode root : rootGroups)
            getAllPersons(root, persons);
        
        return persons.toArray(new Person[persons.size()]);
    }
    
    private void getAllPersons(GroupNode group, List<Person> persons) {        
        Node[] children = group.getChildren();
        for (Node child: children) {
            if (child instanceof GroupNode) {
                getAllPersons((GroupNode)child, persons);
            }
            else if (child instanceof PartnerNode) {
            	PartnerNode pNode = (PartnerNode)child;
                if ( !persons.contains(pNode.getPerson()))
                    persons.add(((PartnerNode)child).getPerson());
                
            }
        }
    }
    
    // returns all Groups in the Buddy List
    public Group[] getAllGroups() {
        ArrayList<Group> groups = new ArrayList<Group>();
        GroupNode[] rootGroups = getImHubTreeMgr().getRootGroups();
        for (GroupNode root : rootGroups) {
            groups.add(root.getGroup());
            // Groups are not deduplicated. Each root is listed before its descendant groups.
            for (Node child: root.getChildrenRecursive()) {
                if (child instanceof GroupNode) {
                    groups.add(((GroupNode)child).getGroup());
                }
            }
        }
        
        return groups.toArray(new Group[groups.size()]);
    }
    
    public Group getGroupById(String id) {
        BuddyList bl = getBuddyList();
        return bl.getGroupById(id);
    }
    
    /**
     * Get a list of groups housed within the BL under the specified community
     * @param id the community id
     * @return specified groups
     */
    public GroupNode[] getGroupsByCommunity(String id) {
       ArrayList<GroupNode> groups = new ArrayList<GroupNode>();
        GroupNode[] rootGroups = getImHubTreeMgr().getRootGroups();
        
        for (GroupNode root : rootGroups) {
        	
        	// A public or external root group is matched only by its own community, and its
        	// children are not examined. Other root groups are searched at every depth for public
        	// or external groups of the community.
        	if ( GroupUtil.isPublicGroup(root.getGroup()) ) {
	        	PublicGroup rootGroup = (PublicGroup)root.getGroup();
	            if (rootGroup.getCommunityId().equals(id)) 
	                groups.add(root);
            
        	} else if ( GroupUtil.isExternalGroup(root.getGroup()) ) {
        		IExternalGroup externalGroup = (IExternalGroup)root.getGroup();
	            if (externalGroup.getCommunityId().equals(id)) 
	                groups.add(root);
            } else {
		        Node[] rootChildren = root.getChildrenRecursive();
		        for (Node n : rootChildren) {
		        	if ( n instanceof GroupNode ) {
			        	GroupNode gn = (GroupNode)n;
			         
			        	if ( GroupUtil.isPublicGroup(gn.getGroup()) ) {
				        	PublicGroup childGroup = (PublicGroup)gn.getGroup();
				            if (childGroup.getCommunityId().equals(id)) 
				                groups.add(gn);
		        		}
			        	else if (GroupUtil.isExternalGroup(gn.getGroup()) ) {
				        	IExternalGroup childGroup = (IExternalGroup)gn.getGroup();
				         
				            if (childGroup.getCommunityId().equals(id)) 
				                groups.add(gn);
			        	}
		        	}
		        }
            }
        }
        
        return groups.toArray(new GroupNode[groups.size()]);
    }

    public void expandAllGroups() {
        BuddyList buddyList = getBuddyList();
        Group[] rootGroups = buddyList.getRootGroups();
        for (Group rootGroup : rootGroups)
            expandGroup(rootGroup);
    }
    
    public void expandGroup(Group group) {
        group.setExpanded(true);
        
        if (GroupUtil.isPrivateGroup(group)) {
            PrivateGroup privateGroup = (PrivateGroup)group;
            Group[] subGroups = privateGroup.getSubGroups();

            // Only private groups are descended into. Other group types only have their own flag
            // set.
            for (Group subGroup: subGroups)
                expandGroup(subGroup);
        }
    }
    
    public void collapseAllGroups() {
        BuddyList buddyList = getBuddyList();
        Group[] rootGroups = buddyList.getRootGroups();
        for (Group rootGroup : rootGroups)
            collapseGroup(rootGroup);
    }
    
    public void collapseGroup(Group group) {
        group.setExpanded(false);
        
        if (GroupUtil.isPrivateGroup(group)) {
            PrivateGroup privateGroup = (PrivateGroup)group;
            Group[] subGroups = privateGroup.getSubGroups();

            for (Group subGroup: subGroups)
                collapseGroup(subGroup);
        }
    }
    
    /**
     * Notification received that a community has been logged in to
     * @param communityId the communityId associated with the community that was logged in to
     */
    public void handleCommunityLogin(String communityId) {
    	// The flag is set before the preference is read. The preference is therefore consulted
    	// only on the first login handled by this singleton, and later changes to it are ignored.
    	if(!setWatchLimiteExceededSorter){
    		setWatchLimiteExceededSorter = true;
    		boolean prefValue = ImHub.getDefault().getPrefAsBoolean("enableWatchListPrioritization");
	    	if(prefValue){
	    		PeopleServiceInternal service = PeopleUtil.getPeopleService(); 
	    		// The sorter is installed only when the people service is a PeopleServiceImpl.
	    		// Otherwise nothing is set, and no retry happens on later logins.
	    		if(service instanceof PeopleServiceImpl){
	    			// only need to set the sorter once
	    			((PeopleServiceImpl) service).setWatchLimitExceededPersonSorter(new WatchLimitExceededBuddySorter());
	    		}
	    	}
    	}
    	
        blStorageMgr.handleCommunityLogin(communityId);
    }
    
    /**
     * Handle the event when a community goes from online to offline
     * @param event the event 
     */
    public void handleCommunityLoggedOutEvent(CommunityLoginEvent event) {
        blStorageMgr.handleCommunityLoggedOutEvent(event);
    }
    
    /**
     * Notification received that a community has been deleted
     * @param community the deleted community
     */
    public void handleCommunityDeletedEvent(final CommunityInternal community) {

        // do the deletion on the UI thread
    	Display.getDefault().asyncExec(new Runnable() {

			public void run() {
                doDeleteCommunity(community);
			}
    	});
    }
    
    /**
     * Order matters here. Tree updates are paused first. Partners are removed from the cache
     * before their persons and groups are removed. Update pausing is switched back on before the
     * tree resumes, so the removals reach the tree in a single refresh.
     */
    private void doDeleteCommunity(CommunityInternal community) {
    	
    	try {

    		String communityId = community.getId();
    		
            // Pause Buddy List updates
            getImHubTreeMgr().setPauseUpdates(true);
            //  disable the update pause so any updates won't be queued while the partners are deleted
            getImHubTreeMgr().enableUpdatePause(false);
            
            // delete the partners of the deleted community
            PartnerNodeCacheMgr.getInstance().deletePartnersByCommunity(communityId);
            
            PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
            
            // remove all persons in the deleted community
            Person[] deletedPersons = peopleService.getPersonsByCommunity(communityId);
            peopleService.remove(deletedPersons);
            
            // remove groups in the deleted community from both the tree and the group service
            GroupNode[] groups = getGroupsByCommunity(communityId);
            IGroupService gs = GroupUtil.getGroupService();
            
            for ( GroupNode group : groups ) {
	            group.remove();
                gs.removeGroup(group.getGroup());
            }

            // re-enable the tree update pause BEFORE the final refresh
            getImHubTreeMgr().enableUpdatePause(true);
	        
            // Resume Buddy List updates
            getImHubTreeMgr().setPauseUpdates(false, false);           
            
            // force a save of the Buddy List as we have deleted Persons under the community
            if ( CredentialStoreUtil.getCredentialStoreMgr().credentialStoreExists() &&
                 !LoginMgr.getInstance().isUserSwitchInProgress() &&
                 !LoginMgr.getInstance().isResetUserInProgress() ) { // Don't try and save their old dat file if they're resetting the user.
                blStorageMgr.saveBuddyList(true, 0);
            } else {
            	
                if ( logger.isLoggable(Level.FINE) ) {
                    logger.fine(LogMessages.BuddyListMgr_6);
                }
                return;
            }
        } finally {
            // re-enable the tree update pause
        	getImHubTreeMgr().enableUpdatePause(true);
        }
    }
    
    /**
     * Notification that a presence service is unavailable
     * 
     * @param communityId the community associated to the presence service that is unavailable
     */
    public void handlePresenceServiceDown(String communityId) {
        // Updates are paused on the calling thread while every status is changed. They resume on
        // the UI thread, so the tree refreshes once rather than once for each person.
        getImHubTreeMgr().setPauseUpdates(true);
        
        // get all persons under the community 
        Person[] rootPersons = PeopleUtil.getPeopleService().getPersonsByCommunity(communityId); 
         
        // set status to unknown
        for( int i=0; i<rootPersons.length; i++ ) {
            // Every person returned for the community must be a PersonInternal, or the cast
            // throws.
            PersonInternal person = (PersonInternal) rootPersons[i];
            person.setStatus(-1);
        }
        
        // resume UI updates in the UI thread
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                getImHubTreeMgr().setPauseUpdates(false, false);
            }
        });
    }
    
    
    /**
     * Notification that a presence service is now available
     * 
     * @param communityId the community associated to the presence service that is available
     */
    public void handlePresenceServiceUp(final String communityId) {
        // the status reset runs in a system job delayed by 3 seconds
        Job presenceServiceUpJob = new Job("PresenceServiceUpJob") { //$NON-NLS-1$

            protected IStatus run(IProgressMonitor monitor) {
                // get all persons under the community
                Person[] rootPersons = PeopleUtil.getPeopleService().getPersonsByCommunity(communityId);           
                // reset persons whose status is unknown
                for ( int i = 0; i < rootPersons.length; i++ ) {
                    PersonInternal person = (PersonInternal) rootPersons[i];
                    // Only persons still at -1 are reset to 0. Any status that arrived during the
                    // 3 second delay is kept.
                    if (-1 == person.getStatus()) {
                        person.setStatus(0);
                    }
                }              
                return Status.OK_STATUS;
            }
            
        };
        
        // As a system job it is kept out of the progress UI. Scheduling with 3000 delays the start
        // by 3 seconds.
        presenceServiceUpJob.setSystem(true);
        presenceServiceUpJob.schedule(3000);
    }
    
    public void handleResetUser() {
        blStorageMgr.handleResetUser();
    }
    
    
    private class BuddyListServiceAdapter implements BuddyListProviderListener {
        private final BuddyListProvider blSvc;
        
        BuddyListServiceAdapter(BuddyListProvider blSvc) {
            this.blSvc = blSvc;
        }
    
        /**
         * Resolves an imported buddy list and stops listening to the provider afterwards.
         */
        public void handleBuddyListProviderEvent(BuddyListProviderEvent event) {
    
            switch ( event.getType() ) {
            // Only event type 3 is handled. Any other type leaves this listener registered with
            // the provider.
            case BuddyListProviderEvent.TYPE_BL_IMPORT :            	
            	
                try {
                    // The buddy list has been imported. Here's where we try to resolve it.
                    BuddyList buddyList = event.getBuddyList();
                    if ( (buddyList == null) || (buddyList.isEmpty()) ) {
                        // nothing to import
                        break;
                    }
                    
                    if ( logger.isLoggable(Level.FINE) ) {
                        logger.fine(LogMessages.resolvingImportedBl);
                    }
    
                    BuddyListResolverJob resolverJob = new BuddyListResolverJob(buddyList, event.getCommunity(), false);                   
			        resolverJob.addJobChangeListener(blStorageMgr);
                    resolverJob.setPriority(Job.SHORT);
                    resolverJob.schedule();
                }
        		
        		finally {
                    // This runs in a finally block, so the listener is removed even when the list
                    // is null or empty or creating the resolver job throws.
                    blSvc.removeBuddyListProviderListener(this);
                }
                break;
                
            default:
                break;
            }
        }
    }
}
