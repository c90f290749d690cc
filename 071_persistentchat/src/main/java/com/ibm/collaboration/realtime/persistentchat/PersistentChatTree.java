package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.persistentchat.strings.LogMessages;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.utils.HTTPRequestResponse;
import com.ibm.rtccore.connection.ResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.progress.UIJob;
import org.xml.sax.SAXException;

public class PersistentChatTree implements IPersistentChatPluginListener
{	
	/**
	 * Parent folder id given to items that sit at the top level of the tree, and sent to the
	 * server as a folder id; addFolderToModel and addChatToFolderToModel treat a folder with this
	 * id as the root.
	 */
	public static final String TREE_ROOT = "userRootFolderId";
	
	/**
	 * Codes passed to persistentChatFailure. ERROR_BUSY means another JobSendToPCServer is
	 * running, ERROR_OPFAILED means the server rejected an edit, and ERROR_SVRPROB means fetching
	 * or parsing the tree failed.
	 */
	public static final int ERROR_BUSY = 1;
	public static final int ERROR_OPFAILED = 2;
	public static final int ERROR_SVRPROB = 3;

	private static final Logger logger = Logger.getLogger(PersistentChatTree.class.getName());
	
	/**
	 * Each call is synchronized, but iterating the list is not. Traversals take a toArray snapshot
	 * or run inside synchronized(mTree).
	 */
	private List<PCItem> mTree = Collections.synchronizedList(new ArrayList<PCItem>());
	/**
	 * Static, so listeners are shared by every PersistentChatTree instance and receive events from
	 * all of them.
	 */
	private static ListenerList mListeners = new ListenerList();
	/**
	 * The default alert check runs once per class load and is cached; nothing shown resets it,
	 * even after logout.
	 */
	private static boolean _defaultAlertsChecked = false;
	private static boolean _anyDefaultAlerts = false;

	
	public PersistentChatTree()
	{
		logger.fine("Persistent Chat Tree constructor ");
		// Registers for login and logout events, which drive loading and clearing of the tree.
		ExtPersistentChatPlugin.addListener(this);
	}
	
	public void communityLoginEvent()
	{
		if(logger.isLoggable(Level.FINE))
			logger.fine("ExtPersistentChatPlugin.isRelogin() is " + ExtPersistentChatPlugin.isRelogin());
		
		// On a relogin the existing tree is kept; only a fresh login fetches it again.
		if(!ExtPersistentChatPlugin.isRelogin())
			getTreeDataFromServer(false);	// Just login so get tree from server
	}
	
	public void communityLogoutEvent()
	{
		// Listeners are not notified here, so views keep showing old items until the next refresh
		// event.
		mTree.clear();
	}
	
	public void errorConnecting(int msgCode)
	{
		
	}
	public void connecting()
	{
		
	}
	
	public static void addListener(IPersistentChatTreeListener listener)
	{
		mListeners.add(listener);
	}
	
	public static void removeListener(IPersistentChatTreeListener listener)
	{
		mListeners.remove(listener);
	}

	public static void fireDataRefreshEvent()
	{
		// getListeners returns a snapshot array, so a listener may add or remove listeners during
		// dispatch without disturbing this loop.
		Object[] listeners = mListeners.getListeners();
		for(int i=0; i<listeners.length; i++)
			((IPersistentChatTreeListener)listeners[i]).persistentChatTreeDataRefresh();
	}
	
	public static void fireUpdateEvent(List<? extends PCItem> updateTree)
	{
		Object[] listeners = mListeners.getListeners();
		for(int i=0; i<listeners.length; i++)
			((IPersistentChatTreeListener)listeners[i]).persistentChatTreeUpdate(updateTree);
	}
	
	public static void fireNewActivityEvent(PCItemChat pc, boolean activityStarted)
	{

		Object[] listeners = mListeners.getListeners();
		for(int i=0; i<listeners.length; i++)
			((IPersistentChatTreeListener)listeners[i]).persistentChatNewActivity(pc, activityStarted);
	}
	
	private static void fireMovedEvent(PCItem item)
	{
		Object[] listeners = mListeners.getListeners();
		for(int i=0; i<listeners.length; i++)
			((IPersistentChatTreeListener)listeners[i]).persistentItemMoved(item);
	}
	
	private static void fireFolderRenamed(PCItemFolder fld)
	{
		Object[] listeners = mListeners.getListeners();
		for(int i=0; i<listeners.length; i++)
			((IPersistentChatTreeListener)listeners[i]).persistentChatFolderRenamed(fld);
	}
	
	private static void fireError(int msgCode)
	{
		Object[] listeners = mListeners.getListeners();
		for(int i=0; i<listeners.length; i++)
			((IPersistentChatTreeListener)listeners[i]).persistentChatFailure(msgCode);
	}
	
	/**
	 * Find first persistent chat by chat id (depth-first)
	 * @param fldr null to search from root
	 * @param chatId
	 * @return PCItemChat item if found, null otherwise
	 */
	private PCItemChat findPC(PCItemFolder fldr, String chatId)
	{
		PCItem[] items = null;
		if(fldr == null)
		{
			items = mTree.toArray(new PCItem[0]);
		}
		else
		{
			items = fldr.getChildren();
		}
		if(items != null)
		{
			for(int i=0; i< items.length; i++)
			{
				if(items[i] instanceof PCItemChat)
				{
					PCItemChat pc = (PCItemChat)items[i];
					// Chat ids match case-insensitively, unlike folder ids in findFolder. chatId
					// must not be null, because compareToIgnoreCase throws on null.
					if(pc.getId().compareToIgnoreCase(chatId) == 0)
					{
						return pc;
					}
				}
				else if(items[i] instanceof PCItemFolder)
				{
					PCItemChat pc = findPC((PCItemFolder)items[i], chatId);
					if(pc != null)
						return pc;
				}
			}
		}
		return null;
	}
	
	/**
	 * Find first persistent chat by chat id (depth-first) anywhere in tree
	 * @param id Unique id of Persistent Chat
	 * @return PCItemChat item if found, null otherwise
	 */
	public PCItemChat getPC(String id)
	{
		return findPC(null, id);
	}
	
	/**
	 * Find all instances of a persistent chat by chat id (depth-first) anywhere in tree
	 * @param pcs List the found chats are added to
	 * @param fldr null to search from root
	 * @param id Unique id of Persistent Chat
	 */
	private void findAllPCItems(ArrayList<PCItemChat> pcs, PCItemFolder fldr, String id)
	{
		PCItem[] items = null;
		if(fldr == null)
		{
			items = mTree.toArray(new PCItem[0]);
		}
		else
		{
			items = fldr.getChildren();
		}
		if(items != null)
		{
			for(int i=0; i< items.length; i++)
			{
				if(items[i] instanceof PCItemChat)
				{
					PCItemChat pc = (PCItemChat)items[i];
					// Same case-insensitive match as findPC. A chat filed under several folders is
					// collected once per occurrence.
					if(pc.getId().compareToIgnoreCase(id) == 0)
						pcs.add(pc);
				}
				else if(items[i] instanceof PCItemFolder)
				{
					findAllPCItems(pcs, (PCItemFolder)items[i], id);
				}
			}
		}
	}
	
	public PCItemChat[] getAllPCItems(String id)
	{
		ArrayList<PCItemChat> pcs = new ArrayList<PCItemChat>();
		
		findAllPCItems(pcs, null, id);
		
		return pcs.toArray(new PCItemChat[0]);
	}

	
	/**
	 * Find a folder by Id or by Title anywhere in tree (depth-first)
	 * The tree does not have to be expanded to find folder
	 * @param fldr null to search from root
	 * @param idOrTitle
	 * @param useTitle
	 * @return Folder, if found, null otherwise
	 */
	private PCItemFolder findFolder(PCItemFolder fldr, String idOrTitle, boolean useTitle)
	{
		return findFolder(fldr, idOrTitle, useTitle, true);
	}
	
	/**
	 * With searchUser false, only the direct children of fldr, or the root items when fldr is
	 * null, are checked. Titles and ids match case-sensitively.
	 */
	private PCItemFolder findFolder(PCItemFolder fldr, String idOrTitle, boolean useTitle, boolean searchUser)
	{
		PCItem[] items = null;
		if(fldr == null)
		{
			items = mTree.toArray(new PCItem[0]);
		}
		else
		{
			items = fldr.getChildren();
		}
		if(items != null)
		{
			for(int i=0; i< items.length; i++)
			{
				if(items[i] instanceof PCItemFolder)
				{
					PCItemFolder fld = (PCItemFolder)items[i];
					if(useTitle)
					{
						if(fld.getTitle().equals(idOrTitle))
							return fld;
					}
					else
					{
						if(fld.getId().equals(idOrTitle))
							return fld;
					}
					if(searchUser)
					{
						PCItemFolder folder = findFolder(fld, idOrTitle, useTitle, searchUser);
						if(folder != null)
							return folder;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Find a folder by Id or by Title anywhere in tree (depth-first). 
	 * The tree does not have to be expanded to find folder.
	 * @param idOrTitle name Id if idOrTitle, otherwise name to search for
	 * @param useTitle true, idOrTitle is title, false id idOrTitle is id
	 * @return Folder, if found, null otherwise
	 * @see #getFolder(PCItemFolder, String, boolean, boolean)
	 */
	public PCItemFolder getFolder(String idOrTitle, boolean useTitle)
	{
		return findFolder(null, idOrTitle, useTitle, true);
	}
	
	/**
	 * Find a folder by Id or by Title (depth-first). 
	 * The tree does not have to be expanded to find folder.
	 * @param rootFldr fldr where to start search, null to search from root
	 * @param idOrTitle name Id if idOrTitle, otherwise name to search for
	 * @param useTitle true, idOrTitle is title, false id idOrTitle is id
	 * @param searchUser true, to search nested folders
	 * @return Folder, if found, null otherwise
	 */
	public PCItemFolder getFolder(PCItemFolder rootFldr, String idOrTitle, boolean useTitle, boolean searchUser)
	{
			return findFolder(rootFldr, idOrTitle, useTitle, searchUser);
	}
	
	/**
	 * Get roots elements of tree
	 * @return
	 */
	public PCItem[] getRootElements()
	{
		return mTree.toArray(new PCItem[0]);
	}
	
	/**
	 * Find the parent folder of an item anywhere in tree (depth-first)
	 * The tree does not have to be expanded to find folder
	 * @param fldr null to search from root
	 * @param item
	 * @return Parent folder if found, null otherwise
	 */
	public PCItemFolder getParent(PCItemFolder fldr, Object item)
	{
		PCItem[] items = null;
		if(fldr == null)
		{
			items = mTree.toArray(new PCItem[0]);
		}
		else
		{
			items = fldr.getChildren();
		}
		if(items != null)
		{
			for(int i=0; i< items.length; i++)
			{
				// Uses PCItem.equals, not identity. A null result means either that the item is at
				// the top level or that it was not found, and callers cannot tell which.
				if(items[i].equals(item))
					return fldr;
				if(items[i] instanceof PCItemFolder)
				{
					PCItemFolder parent = getParent((PCItemFolder)items[i], item);
					if(parent != null)
						return parent;
				}
			}
		}
		return null;
	}
	
	/**
	 * Add all ChatPCs to ArrayList
	 * @param fldr
	 * @param pcsList
	 */
	private void getAllPC(PCItemFolder fldr, ArrayList<PCItemChat> pcsList)
	{
		PCItem[] items = null;
		if(fldr == null)
		{
			items = mTree.toArray(new PCItem[0]);
		}
		else
		{
			items = fldr.getChildren();
		}
		if(items != null)
		{
			for(int i=0; i< items.length; i++)
			{
				if(items[i] instanceof PCItemChat)
				{
					pcsList.add((PCItemChat)items[i]);
				}
				else if(items[i] instanceof PCItemFolder)
				{
					getAllPC((PCItemFolder)items[i], pcsList);
				}
			}
		}
	}
	
	/**
	 * Get all ChatPCs anywhere in tree (recursively depth-first).
	 * Chat PCItems can be by multiple parents in tree.
	 * The tree does not have to be expanded to find ChatPCs
	 * @return Array of Persistent Chat items
	 */
	public PCItemChat[] getListElements()
	{
		ArrayList<PCItemChat> pcsList = new ArrayList<PCItemChat>();
		
		getAllPC(null, pcsList);
		
		return pcsList.toArray(new PCItemChat[0]);
	}
	
	public void getTreeDataFromServer(boolean fireErrorOnFailure)
	{
		getTreeDataFromServer(fireErrorOnFailure, false);
	}
	
	public void getTreeDataFromServer(boolean fireErrorOnFailure, boolean autoCheck)
	{
		if(!ExtPersistentChatPlugin.isLoggedIn())
			return;
		
		if(logger.isLoggable(Level.FINE))
			logger.fine(LogMessages.GetTreeDataFromServerEnter);
	
		// Only one server job may run at a time. A second request is refused with ERROR_BUSY
		// rather than queued.
		if(!JobSendToPCServer.isJobInProgress())
		{
			final JobSendToPCServer job = new JobSendToPCServer();
			job.setActionParms("getUserPersistentChatTree", new NameValuePair[]{new NameValuePair("format", "xml")},false);
			
			job.addJobChangeListener(new JobChangeAdapter() {
  				
    			// Counts runs of this one job, including reschedules. It is incremented before
    			// each run, so the first run sees 1.
    			int retryCount = 0;
    			
				public void aboutToRun(IJobChangeEvent event) {
    				retryCount++;
				}
				
				public void done(IJobChangeEvent event) {
					if(event.getResult() == Status.OK_STATUS)
					{
						if(!ExtPersistentChatPlugin.isLoggedIn())
							return;
						
						HTTPRequestResponse r = job.getServerResponse();
						if(r != null && r.mStatusCodeVal == 200)
						{
					    	try
							{
								PersistentChatXmlHandler handler = new PersistentChatXmlHandler();

								// An empty stream triggers a reschedule after 100 ms while
								// retryCount < 5, so the job runs at most 5 times in all.
								// Only the last run goes on with a handler that has parsed
								// nothing.
								if(job.getServerResponse().mIS.available() > 0)
								{
									SAXParserFactory factory = SAXParserFactory.newInstance();
									// Turns off external general and parameter entities, so the
									// parser does not fetch or expand outside content declared in
									// the server response.
									factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
									factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
									factory.newSAXParser().parse(job.getServerResponse().mIS, handler);
								}
								else
								{
									if(retryCount < 5)
									{
										if(logger.isLoggable(Level.FINEST))
											logger.log(Level.FINEST, "PersistentChatTree: rescheduling getUserPersistentChatTree job " + retryCount);

										job.schedule(100);
										return;
							    	}
						    	}
						    	
								// A normal load replaces the whole model. An autoCheck load leaves
								// the model untouched and only hands the parsed tree to listeners
								// to compare.
								if(!autoCheck)
								{
								
									mTree.clear();
							    	mTree.addAll(handler.getTree());
							    	
									// Fire update
							    	fireDataRefreshEvent();
								}
								else
								{
									fireUpdateEvent(handler.getTree());
								}
							}
							catch(SAXException e)
							{
								if(logger.isLoggable(Level.FINE))
									logger.log(Level.FINE, LogMessages.PCTSAXException, e);
								if(fireErrorOnFailure)
									fireError(ERROR_SVRPROB);
							}
							catch(IOException e)
							{
								if(logger.isLoggable(Level.FINE))
									logger.log(Level.FINE, LogMessages.PCTIOException, e);
								if(fireErrorOnFailure)
									fireError(ERROR_SVRPROB);
							}
							catch(ParserConfigurationException e)
							{
								if(logger.isLoggable(Level.FINE))
									logger.log(Level.FINE, LogMessages.PCTParserException, e);
								if(fireErrorOnFailure)
									fireError(ERROR_SVRPROB);
							}
							catch(FactoryConfigurationError e)
							{
								if(logger.isLoggable(Level.FINE))
									logger.log(Level.FINE, LogMessages.PCTFactoryException, e);
								if(fireErrorOnFailure)
									fireError(ERROR_SVRPROB);
							}
							catch(Exception e)
							{
								if(logger.isLoggable(Level.FINE))
									logger.log(Level.FINE, LogMessages.PCTGenException, e);
								if(fireErrorOnFailure)
									fireError(ERROR_SVRPROB);
							}
						}
						else if(fireErrorOnFailure)
							fireError(ERROR_SVRPROB);
					}
						
					// Load global folder contents
					if(ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("showGlobalFolder")){
						Job job = new Job("loadGlobalFolderContents"){
							@Override
							protected IStatus run(IProgressMonitor monitor)
							{
								 try
								 {
									String restUrl = PersistentChatUtil.getRestUrl();
									// Requests page 0 with 10 results per page, so at most the
									// first 10 global chats are loaded.
									HttpMethod method = PersistentChatUtil.getMethod("GET",restUrl+"?action=getGlobalFolderContents&type=0&sort=2&resultsPerPage="+10+"&page="+0+"&folderId=globalRootFolderId");
									PersistentChatUtil.getHttpClient().execMethod(method, new ResponseHandler(){
										public void processResponse(int statusCode, HttpMethod method)
										{
											handleLoadFolderContents(method);
										}
									});
									
								 }
								 catch(Throwable t){
									 // Failures are only printed and the job still reports OK, so
									 // no failure event reaches listeners.
									 t.printStackTrace();
								 }
								return org.eclipse.core.runtime.Status.OK_STATUS;
							}
						};
						job.setSystem(true);
						job.schedule();
					}
				}
			});
			job.schedule();
		}
		else
		{
			fireError(ERROR_BUSY);
		}
		if(logger.isLoggable(Level.FINE))
			logger.fine(LogMessages.GetTreeDataFromServerExit);
	}
	
	protected void handleLoadFolderContents(HttpMethod method)
	{
		try
		{
			HTTPRequestResponse r = new HTTPRequestResponse();
			r.mIS = method.getResponseBodyAsStream();
			// The body is read on the calling thread. The model is then changed inside a UIJob, so
			// tree changes and listener events happen on the UI thread.
			final String response = r.readStreamToString(null);
			
			UIJob update = new UIJob("addToTree"){

				public IStatus runInUIThread(org.eclipse.core.runtime.IProgressMonitor monitor)
				{
					if(response != null){
						JSONArtifact jsonArtifact = PersistentChatUtil.getAttributes(response);
						
						// Update model
						PCItemFolder allGlobal = new PCItemFolder("globalRootFolderId", "Global Folder", null, "Global Folder Description");
						// Any earlier "Global Folder" root is replaced rather than kept beside the
						// new one.
						synchronized(mTree)
						{
							PCItemFolder oldGlobal = findFolder(null, "globalRootFolderId", false, false);
							if(oldGlobal != null)
								mTree.remove(oldGlobal);
							mTree.add(allGlobal);
						}

						JSONArray array = null;
						
						if(jsonArtifact instanceof JSONObject)
						{	
							array = (JSONArray)((JSONObject)jsonArtifact).get("content");
						}
						if(array != null){
							Iterator it = array.iterator();
							while(it.hasNext())
							{
								JSONObject json = (JSONObject)it.next();
								// Ids and text come straight from the JSON fields. The two zero
								// arguments are passed through as given.
								PCItemChat pc = new PCItemChat((String)json.get("id"),(String)json.get("displayName"),"globalRootFolderId",(String)json.get("description"),0,0,(String)json.get("creatorId"));
								pc.setModeratedChat(false);
								// Placement is up to addToTree: the first top-level folder whose
								// addChild accepts the chat gets it, otherwise it is appended at
								// the top level.
								synchronized(mTree)
								{
									addToTree(mTree, pc);
								}
							}
						}
					}
					
					fireDataRefreshEvent();

					return org.eclipse.core.runtime.Status.OK_STATUS;
				};
			
			};
			update.schedule();
			
		}catch(Exception e){}
	}

	private static boolean anyDefaultAlerts()
	{
		if(!_defaultAlertsChecked)
		{
			// Called before the static query and its result is discarded.
			ExtPersistentChatPlugin.getDefault().getAlertMgr();
			_anyDefaultAlerts = PersistentChatAlertMgr.anyDefaultAlerts();
			_defaultAlertsChecked = true;
		}
			
		return _anyDefaultAlerts;
	}
	
	/**
	 * Add item to tree, add to first Folder.
	 */
	public static void addToTree(List<PCItem> tree, PCItem item)
	{
		if(item == null)
			return;
		
		boolean added = false;
		
		// Tries top-level folders in list order and stops at the first whose addChild returns
		// true. Descending into subfolders is left to addChild. Callers iterating a synchronized
		// list must hold its lock.
		for(PCItem it : tree)
		{
			if(it instanceof PCItemFolder)
			{
				added = ((PCItemFolder)it).addChild(item);
				if(added)
					break;
			}
		}
		
		if(!added)
		{
			tree.add(item);
		}
		
		// Check if there are any default alerts prior to checking
		// for each chat. This will reduce overhead for users who
		// join lots of chats.
		if(item instanceof PCItemChat && anyDefaultAlerts()){
			PersistentChatAlertMgr m = ExtPersistentChatPlugin.getDefault().getAlertMgr();
			PCItemChat pc = (PCItemChat)item;
			
			if(m.findAlert(pc.getId())==null && !m.isDisabledChatAlert(pc.getId())){
				m.createDefaultAlert(pc.getId());
			}
		}
	}

	private static void removeFromTree(List<? extends PCItem> tree, PCItem item)
	{
		String id = null;
		
		// Items that are neither chats nor folders are ignored.
		if(item instanceof PCItemChat)
			id = ((PCItemChat)item).getId();
		else if(item instanceof PCItemFolder)
			id = ((PCItemFolder)item).getId();
		else
			return;
		
		for(int i=0; i<tree.size(); i++)
		{
			if(tree.get(i) instanceof PCItemFolder)
			{
				// Removes only the first match. Folder ids match case-sensitively here. Top-level
				// items that are not folders are cast to PCItemChat, so the top level must hold
				// only those two types.
				if(id.equals(((PCItemFolder)tree.get(i)).getId()))
				{
					tree.remove(i);
					return;
				}
				else
				{
					if(((PCItemFolder)tree.get(i)).removeChild(item))
						return;
				}
			}
			else if(id.equals(((PCItemChat)tree.get(i)).getId()))
			{
				tree.remove(i);
				return;
			}
		}
	}
	
	/**
	 * Check to see if PC update was valid if not fire an error.
	 * @param job
	 * @param fireEventOnError
	 * @return true if the job failed
	 */
	private boolean checkJobError(JobSendToPCServer job, boolean fireEventOnError)
	{
		boolean err = false;
		
		if(job.getServerResponse() == null)
		{
			if(fireEventOnError)
				fireError(ERROR_OPFAILED);
			err = true;
		}
		else if(job.getServerResponse().mStatusCode != null && !"0".equals(job.getServerResponse().mStatusCode))
		{
			if(logger.isLoggable(Level.FINE))
			{
				String msg = LogMessages.PersistentChatTreeSendActionFailed;
				msg += job.getServerResponse().mStatusCode + " ";
				
				if(job.getServerResponse().mStatusMessage != null)
						msg += job.getServerResponse().mStatusMessage;
				
				logger.fine(msg);
			}
			err = true;
			if(fireEventOnError)
				fireError(ERROR_OPFAILED);
		}
		return err;
	}

	private void sendActionToSvrCheckOpFailure(String action, NameValuePair[] actionParms, 
			final boolean fireErrEvent)
	{
		final JobSendToPCServer job = new JobSendToPCServer();
		job.setActionParms(action, actionParms, fireErrEvent);
		job.addJobChangeListener(
				new JobChangeAdapter() {
					
					public void done(IJobChangeEvent event) {
						if(event.getResult() == Status.OK_STATUS)
						{
							// Passes true, so a failed edit always fires ERROR_OPFAILED whatever
							// fireErrEvent was.
							checkJobError(job, true);
						}
					}
				});
		job.schedule();
	}
	
	/**
	 * Remove chat from model and fire event to remove from UI
	 * @param chat The chat to remove
	 */
	public void removeChatFromModel(PCItemChat chat)
	{
		if(chat == null)
			return;

		synchronized(mTree)
		{
			removeFromTree(mTree, chat);
		}
		
		Object[] listeners = mListeners.getListeners();
		for(int i=0; i<listeners.length; i++)
			((IPersistentChatTreeListener)listeners[i]).persistentChatRemoveChat(chat);
	}
	
	/**
	 * Remove a persistent chat from a User folder
	 * @param chat
	 */
	public void removeChat(PCItemChat chat)
	{
		if(chat == null)
			return;

		if(!ExtPersistentChatPlugin.isLoggedIn())
			return;
		
		if(!JobSendToPCServer.isJobInProgress())
		{
			// The model and UI change before the server answers. A server failure only fires
			// ERROR_OPFAILED; the removed chat is not put back.
			removeChatFromModel(chat);
			
			NameValuePair[] actionParms = 
				{ 	new NameValuePair("chatId", chat.getId()), 
					new NameValuePair("userFolderId", chat.getParentFolderId())};

			sendActionToSvrCheckOpFailure("removePersistentChatFromUserList", actionParms, true);
		}
		else
		{
			fireError(ERROR_BUSY);
		}
	}
	
	/**
	 * Move a chat or a folder to a folder
	 * @param chat Chat to be moved, null to move srcFolder
	 * @param srcFolder Folder the chat is moved from (null for root), or the folder to be moved if chat is null
	 * @param destFolder Destination folder, null for root
	 */
	public void moveToFolder(final PCItemChat chat, PCItemFolder srcFolder, PCItemFolder destFolder)
	{
		if(!ExtPersistentChatPlugin.isLoggedIn())
			return;
		
		if(JobSendToPCServer.isJobInProgress())
		{
			fireError(ERROR_BUSY);
			return;
		}
			
		if(chat != null)
		{
			if(srcFolder == null)
				mTree.remove(chat);
			else
				srcFolder.removeChild(chat);
				
			// Must be read before setParentFolderId below, or the server would get the new folder
			// as the old one.
			String oldFolderUID = chat.getParentFolderId();
				
			if(destFolder == null)
			{
				mTree.add(chat);
				chat.setParentFolderId(TREE_ROOT);
			}
			else
			{
				chat.setParentFolderId(destFolder.getId());
				destFolder.addChild(chat);
			}
			
        	fireMovedEvent(chat);			

        	NameValuePair[] actionParms = 
        	{ 	new NameValuePair("chatId", chat.getId()), 
        		new NameValuePair("oldFolderId", oldFolderUID),
        		new NameValuePair("newFolderId", chat.getParentFolderId()),
        		new NameValuePair("userChat", "true") };
        	
			sendActionToSvrCheckOpFailure("moveChat", actionParms, true);
		}
		else if(srcFolder != null)
		{
			// If folder, folder to be moved could be nested folder
			PCItemFolder prentFolder = getParent(null, srcFolder);
			
			// If moving to same folder, don't
			if(prentFolder == destFolder)
				return;
			
			if(prentFolder == null)
				mTree.remove(srcFolder);
			else
				prentFolder.removeChild(srcFolder);
				
			if(destFolder == null)
			{
				srcFolder.setParentFolderId(TREE_ROOT);
				mTree.add(srcFolder);
			}
			else
			{
				srcFolder.setParentFolderId(destFolder.getId());
				destFolder.addChild(srcFolder);
			}
			
        	fireMovedEvent(srcFolder);			
        	
    		// Moving a folder is sent as an editFolder that includes parentFolderId.
    		sendEditFolderToServer(srcFolder, true);
		}
	}
	
	/**
	 * Rename a folder
	 * @param folder
	 * @param fldName
	 */
	public void setFolderName(PCItemFolder folder, String fldName)
	{
		if(folder == null || fldName == null)
			return;

		if(!ExtPersistentChatPlugin.isLoggedIn())
			return;

		if(!JobSendToPCServer.isJobInProgress())
		{
			folder.setTitle(fldName);
			fireFolderRenamed(folder);
	    	
	    	sendEditFolderToServer(folder, false);
		}
		else
		{
			fireError(ERROR_BUSY);
		}
	}
	
	/**
	 * Send folder details to server
	 * @param fld
	 * @param includeParent
	 */
	private void sendEditFolderToServer(PCItemFolder fld, boolean includeParent)
	{
		try
		{
			NameValuePair[] actionParms = 
				{
					new NameValuePair("id", fld.getId()),
					new NameValuePair("userFolder", "true"),
					new NameValuePair("displayName", fld.getTitle())
				};
			
			String desc = fld.getDescription();
			
			// The server is always sent a description, "" when the folder has none.
			if(desc == null)
				desc = "";
			
			if(includeParent)
			{
				actionParms = 
					new NameValuePair[]
					{
						new NameValuePair("id", fld.getId()),
						new NameValuePair("userFolder", "true"),
						new NameValuePair("displayName", fld.getTitle()),
						new NameValuePair("description", desc),
						new NameValuePair("parentFolderId", fld.getParentFolderId())
					};
			}
			else
			{
				actionParms = 
					new NameValuePair[]
 					{
						new NameValuePair("id", fld.getId()),
						new NameValuePair("userFolder", "true"),
						new NameValuePair("displayName", fld.getTitle()),
						new NameValuePair("description", desc)
					};
			}

			sendActionToSvrCheckOpFailure("editFolder", actionParms, true);			
		}
		catch(Exception e)
		{			
		}
	}

	/**
	 * Remove folder from model and fire event to remove from UI
	 * @param fld The folder to remove
	 */
	public void removeFolderFromModel(PCItemFolder fld)
	{
		if(fld == null)
			return;

		synchronized(mTree)
		{
			removeFromTree(mTree, fld);
		}	
		
		Object[] listeners = mListeners.getListeners();
		for(int i=0; i<listeners.length; i++)
			((IPersistentChatTreeListener)listeners[i]).persistentChatRemoveFolder(fld);
	}
	
	
	/**
	 * Remove a user folder
	 * @param fld Folder to remove
	 */
	public void removeFolder(final PCItemFolder fld)
	{
		if(fld == null)
			return;

		if(!ExtPersistentChatPlugin.isLoggedIn())
			return;
		
		if(!JobSendToPCServer.isJobInProgress())
		{
			removeFolderFromModel(fld);
			NameValuePair[] actionParms = 
				{ 	new NameValuePair("id", fld.getId()),
					new NameValuePair("userFolder", "true")};

			sendActionToSvrCheckOpFailure("deleteFolder", actionParms, true);
		}
		else
		{
			fireError(ERROR_BUSY);
		}
	}
	
	/**
	 * Add folder to model and fire event to add to UI
	 * @param parentFolder The folder to add to
	 */
	public void addFolderToModel(PCItemFolder parentFolder, PCItemFolder newChild)
	{
		if(newChild == null)
			return;
		
		// The model stores a copy, so later changes to newChild do not reach the tree.
		PCItemFolder fld = new PCItemFolder(newChild);
		
		// A null parent, a parent with a null id, or a parent whose id is TREE_ROOT all mean the
		// top level. Listeners then get null as the parent.
		if(parentFolder == null || parentFolder.getId()==null || (parentFolder.getId()!=null && parentFolder.getId().equals(TREE_ROOT)) )
		{
			mTree.add(fld);
			parentFolder = null;
		}
		else
		{
			parentFolder.addChild(fld);
		}
		
		Object[] listeners = mListeners.getListeners();
		for(int i=0; i<listeners.length; i++)
			((IPersistentChatTreeListener)listeners[i]).persistentChatAddFolder(fld, parentFolder);
	}
	
	/**
	 * Add a folder 
	 * @param fldrName Name of folder to add
	 * @param fld Parent Folder, null if root (user persistent chat root)
	 */
	public void addFolder(final String fldrName, final PCItemFolder fld)
	{
		if(fldrName == null)
			return;

		if(!ExtPersistentChatPlugin.isLoggedIn())
			return;
			
		if(!JobSendToPCServer.isJobInProgress())
		{
			NameValuePair actionParms[] = new NameValuePair[3];
			
			try
			{
				actionParms[0] = new NameValuePair("displayName", fldrName);
			}
			catch(Exception e)
			{
				return;
			}
			
			if(fld != null)
				actionParms[1] = new NameValuePair("parentFolderId", fld.getId());
			else
				actionParms[1] = new NameValuePair("parentFolderId", TREE_ROOT);

			actionParms[2] = new NameValuePair("userFolder", "true");
			
			final JobSendToPCServer job = new JobSendToPCServer();
			job.setActionParms("createFolder", actionParms, true);
			job.addJobChangeListener(new JobChangeAdapter() {
				
				public void done(IJobChangeEvent event) {
					if(event.getResult() == Status.OK_STATUS)
					{
						if(job.getServerResponse() != null)
						{
							// On success, mStatusMessage carries the id of the new folder. With no
							// id, the folder cannot be built locally and the whole tree is
							// reloaded.
							if("0".equals(job.getServerResponse().mStatusCode))
							{
								if(!ExtPersistentChatPlugin.isLoggedIn())
									return;

								if(job.getServerResponse().mStatusMessage != null && job.getServerResponse().mStatusMessage.length() > 0)
								{
									PCItemFolder newFldr;
									if(fld == null || fld.getId()==null || (fld.getId()!=null && fld.getId().equals(TREE_ROOT)) )
									{
										newFldr = new PCItemFolder(job.getServerResponse().mStatusMessage, fldrName, TREE_ROOT, null);
									}
									else
									{
										newFldr = new PCItemFolder(job.getServerResponse().mStatusMessage, fldrName, fld.getId(), null);								
									}
									// Passes the original parent argument; addFolderToModel turns
									// a root parent into null.
									addFolderToModel(fld, newFldr);
								}
								else
								{
									// Couldn't create local folder so get tree from server
									getTreeDataFromServer(false);
								}
							}
							else
							{
								if(logger.isLoggable(Level.FINE))
								{
									String msg = LogMessages.PersistentChatTreeAddFolderFailed;
									
									if(job.getServerResponse().mStatusCode != null)
										msg += job.getServerResponse().mStatusCode + " ";
									
									if(job.getServerResponse().mStatusMessage != null)
										msg += job.getServerResponse().mStatusMessage;
									
									logger.fine(msg);								
								}
								fireError(ERROR_OPFAILED);
							}
						}
						else
							fireError(ERROR_OPFAILED);
					}
				}
			});
			job.schedule();
		}
		else
		{
			fireError(ERROR_BUSY);
		}
			
	}

	public PCItemChat addChatToFolderToModel(PCItemChat chat, PCItemFolder fld)
	{
		// Adds a copy, not the given chat, and returns it so callers use the instance that is in
		// the tree. fld must not be null.
		PCItemChat newSrv = new PCItemChat(chat);
		
		newSrv.setParentFolderId(fld.getId());
		
		synchronized(mTree)
		{
			addToTree(mTree, newSrv);
		}
		
		PCItemFolder fld2 = fld;
	
		// The TREE_ROOT folder is reported to listeners as a null parent.
		if(fld.getId().equals(TREE_ROOT))
		{
			fld2 = null;
		}
		
		Object[] listeners = mListeners.getListeners();
		for(int i=0; i<listeners.length; i++)
			((IPersistentChatTreeListener)listeners[i]).persistentChatAddChat(fld2, newSrv);
		
		return newSrv;
	}
	
	public void addChatToFolder(final PCItemChat chat, final PCItemFolder fld)
	{
		if(chat == null || fld == null)
			return;

		if(!ExtPersistentChatPlugin.isLoggedIn())
			return;
		
		if(!JobSendToPCServer.isJobInProgress())
		{
			PCItemChat newSrv = addChatToFolderToModel(chat, fld);
			
			NameValuePair[] actionParms = 
				{ 	new NameValuePair("chatId", newSrv.getId()),
					new NameValuePair("userFolderId", newSrv.getParentFolderId())};

			sendActionToSvrCheckOpFailure("addPersistentChatToUserList", actionParms, true);
		}
		else
		{
			fireError(ERROR_BUSY);
		}
			
	}
	
	public PCItemChat loadChatDetails(String workspaceId, boolean fireEventOnError)
	{
		PCItemChat pc = null;
		JobSendToPCServer j = new JobSendToPCServer();
    	// Passes false for the job's own error event; errors are reported through checkJobError
    	// according to fireEventOnError.
    	j.setActionParms("getChatDetails", new NameValuePair[]{new NameValuePair("meetingId", workspaceId)}, false);
    	j.doJobNow();
    	// The response is read right after doJobNow returns, so this method expects doJobNow to
    	// finish the request before returning. On any error the method returns null.
    	if(!checkJobError(j, fireEventOnError))
    	{
			JSONArtifact jsonResp = PersistentChatUtil.parseJSONAttributes(j.getServerResponse().readStreamToString(null));
    		pc = PCItemChat.createFromJSON((JSONObject) jsonResp);
    	}
    	return pc;
	}
	
}
