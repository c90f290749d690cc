/*
 * Keeps a static list of person chat-history folder records that all instances share. The list is
 * loaded once from personfolders.xml in the log folder and written back after each change. The
 * load either parses the XML and drops entries whose folders fail FilePersonHistory validation, or
 * it rebuilds the list by scanning the log folder's subdirectories. The rescan happens when no
 * list could be read, or when the validatePersonXml preference finds a count mismatch. Lookups,
 * adds and deletes call loadFolders first, mutate the shared list under its monitor, and then call
 * saveFolders, which serializes every record into one XML document. prepareFolders can start the
 * load early in a background job.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPlugin;
import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.util.EncoderDecoder;
import com.ibm.collaboration.realtime.util.PerformanceMgr;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Load/save manager for person folder list
 *
 */
public class FolderLogPersonMgr {
	/**
	 * Root element of the saved document; each child is one FolderLogPerson element.
	 */
	public static final String FLP_ELEM_FOLDERS = "folders";
	private static final String PERSONFOLDERSXML = "personfolders.xml";
	
	/**
	 * Static and shared by all instances. It is tested without a lock as a fast path, and
	 * clearFoldersList resets it so that the next access loads again.
	 */
	private static boolean loadedFolders = false;
	
	/** Lock around initially loading the folders list */ 
	private static Object semLoadFolders = new Object();

	/**
	 * Shared by every instance. loadFolders may replace this reference with a new synchronized
	 * list, and each iteration below synchronizes on the list object, as a synchronized list's
	 * iterator requires.
	 */
	private static List<FolderLogPerson> personFolders = Collections.synchronizedList(new ArrayList<FolderLogPerson>());
	/**
	 * Per-instance cache of the XML file location, resolved lazily from the plugin's log folder
	 * path.
	 */
	private File personFolderFile = null;
	
	private static final Logger logger = Logger.getLogger(ChatLoggingPlugin.class.getPackage().getName());
	
	/**
	 * Resolves the record's folder under the directory that holds personfolders.xml and returns
	 * the history only if isValid reports true. A null record or an invalid folder yields null,
	 * and loadFolders drops such records.
	 */
	private FilePersonHistory checkValidPerson(FolderLogPerson aPerson)
	{
		FilePersonHistory validPerson = null;
		
		if (aPerson != null)
		{
			String rootFP = getPersonFolderFile().getParent();
			File personFolder = new File(rootFP, aPerson.getFolderName());
			FilePersonHistory newHistory = new FilePersonHistory(
				aPerson.getContactId(), aPerson.isExternal(), aPerson.getGWCommId(), aPerson.getCommunityId(),
				aPerson.getDisplayName(), personFolder, aPerson.isAnonymous());
			
			if (newHistory.isValid())
			{
				validPerson = newHistory;
			}
		}
		
		return validPerson;
	}

	/**
	 * Returns one FilePersonHistory per record without checking validity. Folder paths are
	 * resolved against the directory holding personfolders.xml. The whole copy is made under the
	 * list lock, so concurrent changes cannot alter it partway through.
	 */
	public IChatPersonHistory[] getChatPersons() {
		// Ensure the chat person folders are loaded
		loadFolders();
		
		ArrayList<IChatPersonHistory> newList = new ArrayList<IChatPersonHistory>();
		String rootFP = getPersonFolderFile().getParent();
		synchronized(personFolders)
		{
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(NLS.bind("Creating IChatPersonHistory[] with [{0}] items",
					Integer.valueOf(personFolders.size())));
			}
			
			for(FolderLogPerson aPerson: personFolders)
			{
				File personFolder = new File(rootFP, aPerson.getFolderName());
				FilePersonHistory newHistory = null;
				
				// Looks up a current name by contact and community id; an empty string counts as
				// not found.
				String name = PeopleUtil.findPersonDisplayName(aPerson.getContactId(), aPerson.getCommunityId());
				// Fall back to the display name stored in the folder list
				if (name == null || name.equals("")) {
					name = aPerson.getDisplayName();
				}
					
				newHistory = new FilePersonHistory(aPerson.getContactId(), aPerson.isExternal(),
					aPerson.getGWCommId(), aPerson.getCommunityId(),
					name,
					personFolder, aPerson.isAnonymous());
				if (newHistory != null)
				{
					newList.add(newHistory);
				}
			}
		}
		
		// The array's runtime type is FilePersonHistory[], which matches every element added
		// above.
		return newList.toArray(new FilePersonHistory[newList.size()]);
	}
	
	/**
	 * Empties the shared list and clears the loaded flag, so the next loading call reads the XML
	 * or rescans the disk again. It takes neither lock.
	 */
	public static void clearFoldersList() {
		personFolders.clear();
		loadedFolders = false;
	}
	
	/**
	 * Builds a new record and picks a free folder name, but neither adds the record to the shared
	 * list nor creates the directory. The gateway id and anonymous flag stay unset. Returns null
	 * for a null person or when no name is free.
	 */
	public FolderLogPerson createPersonFolder(Person aPerson)
	{
		FolderLogPerson res = null;
		
		if (aPerson != null)
		{
			res = new FolderLogPerson();
			res.setContactId(aPerson.getContactId());
			res.setCommunityId(aPerson.getCommunityId());
			res.setDisplayName(aPerson.getDisplayName());
			res.setIsExternal(aPerson.isExternal());
			try{
				//encode the id
				String checkID = aPerson.getContactId();
				// Contact ids longer than 30 characters are cut to their first 30 and trimmed
				// before encoding. Distinct long ids can therefore share a base name, and the
				// suffix loop below separates them.
				if(checkID.length() > 30)
					checkID = checkID.substring(0,30).trim();
				String newFP = EncoderDecoder.encodeUnd(checkID);
				String rootFP = getPersonFolderFile().getParent();
				int counter = 0;
				String extent = "";
				boolean bDone = false;
				// Tries the base name first, then the base name with suffix 0, 1, and so on.
				// Example: with base "abc" taken, the next tries are "abc0" and "abc1". If "abc49"
				// is also taken, counter reaches 51, the loop stops with bDone false, and "abc50"
				// is never tried.
				do 
				{
					File aFile = new File(rootFP, newFP + extent);
					if (!aFile.exists())
					{
						res.setFolderName(newFP + extent);
					    bDone = true;
					}
					else
					{
						extent = Integer.toString(counter ++);
					}
				}while ((!bDone) && (counter <= 50));
				
				// The exception is caught just below. Running out of names, like any other failure
				// here including a null contact id, is logged and turns the result into null.
				if (!bDone)
					throw new Exception("Can't find available folder");				
			}
			catch(Exception ex)
			{
				res = null;
				logger.log(Level.WARNING, ex.getMessage(),ex);
			}
		}
		
		return res;
	}

	
	/**
	 * Linear search by exact contact id that returns the first match or null. The community id is
	 * not compared, so a contact id present in two communities matches whichever record comes
	 * first.
	 */
	public FolderLogPerson findPersonFolder(Person aPerson)
	{
		loadFolders();
		
		FolderLogPerson aFolder = null;
		if (aPerson != null)
		{
			synchronized(personFolders){
				for(FolderLogPerson personFolder: personFolders)
				{
					//compare the person by id
					if (aPerson.getContactId().equals(personFolder.getContactId()))
					{
						aFolder = personFolder;
						break;
					}
				}
			}
		}
		return aFolder;
	}
	
	/**
	 * Records are keyed by folder name. For an existing folder, contact id, community id and
	 * display name are overwritten only by non-null, differing values, and the external flag
	 * whenever it differs. The anonymous flag and gateway id are not merged. Otherwise the given
	 * object itself is added. The XML is rewritten only on change, after the list lock is
	 * released.
	 */
	public void addPersonFolder(FolderLogPerson aFolder)
	{
		loadFolders();
		
		if (aFolder != null)
		{
			boolean bChanged = false;
			boolean bFound = false;
			synchronized(personFolders)
			{
				for(FolderLogPerson personFolder: personFolders)
				{
					if (personFolder.getFolderName().equals(aFolder.getFolderName()))
					{
						bFound = true;
						if (	(aFolder.getContactId() != null) &&
								(!aFolder.getContactId().equals(personFolder.getContactId())))
						{
							personFolder.setContactId(aFolder.getContactId());
							bChanged = true;
						}
						if (	(aFolder.getCommunityId() != null) &&
								(!aFolder.getCommunityId().equals(personFolder.getCommunityId())))
						{
							personFolder.setCommunityId(aFolder.getCommunityId());
							bChanged = true;
						}
						if (	(aFolder.getDisplayName() != null) &&
								(!aFolder.getDisplayName().equals(personFolder.getDisplayName())))
						{
							personFolder.setDisplayName(aFolder.getDisplayName());
							bChanged = true;
						}
						if (aFolder.isExternal() != personFolder.isExternal())
						{
							personFolder.setIsExternal(aFolder.isExternal());
							bChanged = true;
						}
						break;
					}
				}
				if (!bFound)
				{
					if (personFolders.add(aFolder))
					{
						bChanged = true;
					}
				}
			}
			
			
			if (bChanged)
			{
				saveFolders();
			}
		}
	}

	/**
	 * Removes the first record with this folder name and rewrites the XML only if one was removed.
	 * The directory on disk is left untouched.
	 */
	public void deletePersonFolder(String folderName)
	{
		loadFolders();
		
		if (folderName != null)
		{
			boolean bChanged = false;
			synchronized(personFolders)
			{
				for(Iterator<FolderLogPerson> pIT = personFolders.iterator(); pIT.hasNext();)
				{
					FolderLogPerson personFolder = pIT.next();
					if (personFolder.getFolderName().equals(folderName))
					{
						//remove the item from the list
						pIT.remove();
						bChanged = true;
						break;
					}
				}
			}
			
			if (bChanged)
			{
				saveFolders();
			}
		}
	}

	/**
	 * Cached per instance. The first call needs ChatLoggingPlugin's default instance to supply the
	 * log folder path.
	 */
	private File getPersonFolderFile()
	{
		if (personFolderFile == null)
		{
			personFolderFile = new File(ChatLoggingPlugin.getDefault().getLogFolderPath(), PERSONFOLDERSXML);
		}

		return personFolderFile;
	}

	/**
	 * Use the FolderLogPerson.itsCommunityHost field to try and make sure
	 * that each chat history folder is associated with the correct community
	 */
	private void validateCommunities() {
		 
		// Changes community ids in place under the list lock and does not save. Records whose
		// contact id is the literal "[multi-way]" are skipped, and an exception for one record is
		// swallowed so the loop moves on to the next.
		if (personFolders != null) {
			synchronized(personFolders) {
				for(FolderLogPerson aFolder: personFolders) {
					if (aFolder.getContactId().equals("[multi-way]")) 
						continue;
					
					try {
						String[] communityIds = null;
						
						CommunityServiceInternal cs = 
							(CommunityServiceInternal) ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
						if (cs != null) {
							String communityId = aFolder.getCommunityId();
							if (communityId != null) {
								String defaultCommunityId = null;
								
								// Resolution order: the stored id if the service knows it, then a
								// community matching the stored host, then the service's default
								// community.
								CommunityInternal community = cs.getCommunityInternal(communityId);
								if (community == null) {
									// Couldn't find the community that owns this chat history folder. 
									// Try to find the owning community using the community host.
									String commHost = aFolder.getCommunityHost();
									if (commHost != null && commHost.length() > 0) {
										communityIds = CommunityUtil.getCommunityIdsByHost(commHost);
										if (communityIds != null && communityIds.length > 0) {
											String hostCommunityId = null;
											// Example: if the host matches ids A and B and B is
											// the default, B is chosen. If neither is the default,
											// or only A matches, A is used.
											if (communityIds.length > 1) {
												// More than one community matches the host. Use the default if one matches
												defaultCommunityId = CommunityUtil.getDefaultCommunityId();
												for (int i = 0; i < communityIds.length; i++) {
													String commId = communityIds[i];
													if (commId.equals(defaultCommunityId)) {
														hostCommunityId = commId;
														break;
													}
												}
											}
										
											if (hostCommunityId == null) {
												// Use the first community that matched
												hostCommunityId = communityIds[0];
											}
											// The id is updated even when the service then has no
											// community for it. In that case the default-community
											// step below replaces it if a default exists.
											aFolder.setCommunityId(hostCommunityId);
											community = cs.getCommunityInternal(hostCommunityId);
										}
									}
								}

								if (community == null) {
									// Still haven't found the community. Try the default
									community = cs.getDefaultCommunityInternal();
									if (community != null) {
										aFolder.setCommunityId(community.getId());
										if (logger.isLoggable(Level.FINE)) {
											logger.log(Level.FINE, 
												NLS.bind(LogMessages.FolderLogPersonMgr_4,
													aFolder.getCommunityId(), 	 
													aFolder.getContactId())
													);
										}
									}
								}
							} else {
								// null community id. Use the default community
								CommunityInternal community = cs.getDefaultCommunityInternal();
								if (community != null) {
									aFolder.setCommunityId(community.getId());
								}
							}
						}
					} catch (Exception e) {
						// No big deal
					}
				}
			}
		}
	}
	
	/**
	 * Load person folders from the personfolders.xml file.
	 */
	private void loadFolders()
	{
		//if the folders were already loaded, nothing to do
		//avoid thread contention from two callers both loading the folders
		
		if (loadedFolders)
			return;
		
		if (PerformanceMgr.trackPerformanceEvents())
			PerformanceMgr.trackPerformanceEvent("chat.history.load.folders.begin", System.currentTimeMillis());
				
		// Second check under the lock: a thread that waited here while another thread finished
		// loading returns instead of loading again.
		synchronized(semLoadFolders) { //sync check so it is intercept-able.
			if (loadedFolders)
				return;
			List<FolderLogPerson> newFolders = null;
			try
			{
				logger.fine("Loading chat history");
				
				File perFolderFileFull = getPersonFolderFile();
				if (perFolderFileFull.exists())
				{
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(NLS.bind("Loading person folders XML file {0}",
							perFolderFileFull.getAbsolutePath()));
					}
					FileInputStream fis = new FileInputStream(perFolderFileFull);
					InputSource aFSource = new InputSource(fis);
					FolderLogPersonParse fPersonParse = new FolderLogPersonParse();
					newFolders = fPersonParse.parsePersonFolders(aFSource);
					// Invalid entries are removed before the list is published, so the loaded list
					// holds only records whose folders passed checkValidPerson.
					if (newFolders != null)						
					{
						//make sure folders in list point to persons in the person history list
						for(Iterator<FolderLogPerson> pIT = newFolders.iterator(); pIT.hasNext();)
						{
							FolderLogPerson flp_Person = pIT.next();
							FilePersonHistory newFolder = checkValidPerson(flp_Person);
							if (newFolder == null)
							{
								//not valid - remove from personHistory folders list
								pIT.remove();
							}
						}
						// Replaces the shared list reference rather than copying into the existing
						// list.
						personFolders = Collections.synchronizedList(newFolders);
					}
					
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(NLS.bind("Got [{0}] chat history folders from {1}",
							Integer.valueOf(newFolders.size()),
							perFolderFileFull.getAbsolutePath()));
					}
					perFolderFileFull = null;
				} else {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine(NLS.bind("The personfiles.xml file [{0}] does not exist.",
							perFolderFileFull.getAbsolutePath()));
					}
				}
			}
			catch (Exception ex)
			{
				logger.log(Level.WARNING, ex.getMessage(), ex);
			}
			
			boolean bRecalc = false;
			// With validatePersonXml on, the XML is kept only if its record count (after invalid
			// records were dropped) equals the number of folders that pass the non-strict disk
			// check. Example: 12 records against 13 qualifying folders sets bRecalc and forces a
			// rescan.
			boolean validateXml = ChatLoggingApiPlugin.getDefault().getPrefAsBoolean(
					"validatePersonXml");			
	
			if (newFolders != null && validateXml) {
				// Check to make sure that numbers of chat history folders always match the size 
				// of the in-memory List created from the contents of personfolders.xml
				File chatLoggingFolder = new File(ChatLoggingPlugin.getDefault().getLogFolderPath());
				int numFolders = getChatHistoryCount(chatLoggingFolder);
				int numInXml = newFolders.size();
				bRecalc = (numFolders == numInXml) ? false : true;
				
				if (bRecalc) {
					logger.fine("The personfolders.xml does not match the number of chat history folders on disk. Recalculating personfolders.xml");
				} else {
					logger.fine("The personfolders.xml matches the number of chat history folders on disk.");
				}
			}
	
			// Rescans when no list was read from the XML or the counts differ. If the scan finds
			// no valid folder, the current list is kept and nothing is saved.
			if ((newFolders == null) || bRecalc)
			{
				//if calc, then have more work - reset personFolders
				try{
					File chatLoggingFolder = new File(ChatLoggingPlugin.getDefault().getLogFolderPath());
					if (chatLoggingFolder.exists())
					{
						if (logger.isLoggable(Level.FINE)) {
							logger.fine(NLS.bind("Calculating chat history contents from filesystem dir [{0}]",
								chatLoggingFolder.getAbsolutePath()));									
						}
						FilePersonHistory[] allFolders = getChatHistoriesPath(chatLoggingFolder.getAbsolutePath());
						if ((allFolders != null) && (allFolders.length > 0))
						{
							//!! reset !!
							personFolders = Collections.synchronizedList(new ArrayList<FolderLogPerson>());
							for(int aIx = 0; aIx < allFolders.length; aIx ++)
							{
								String aFName = allFolders[aIx].getFolder().getName();
								FolderLogPerson aPerson = new FolderLogPerson();
								aPerson.setContactId(allFolders[aIx].getContactID());
								aPerson.setCommunityId(allFolders[aIx].getCommunityID());
								aPerson.setDisplayName(allFolders[aIx].getDisplayName());
								aPerson.setIsExternal(allFolders[aIx].isExternalID());
								aPerson.setFolderName(aFName);
								personFolders.add(aPerson);
							}
							
							if (logger.isLoggable(Level.FINE)) {
								logger.fine(NLS.bind("Got [{0}] chat history folders from {1}",
									Integer.valueOf(personFolders.size()),
									chatLoggingFolder.getAbsolutePath()));									
							}
							
							// Records built from the scan may lack a usable community id, so this
							// step fills or corrects it before the list is saved.
							validateCommunities();
							
							// Set before saveFolders because saveFolders calls loadFolders first.
							// The lock is reentrant, so without the flag this thread would start
							// loading again from inside itself.
							loadedFolders = true;
							saveFolders();
							allFolders = null;
						}
						
					} else {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine(NLS.bind("Unable to calculate chat history contents. The chat logging folder [{0}] does not exist.",
								chatLoggingFolder.getAbsolutePath()));	
						}
					}
					
				}
				catch (Exception ex)
				{
					logger.log(Level.WARNING, ex.getMessage(),ex);
				}

			} else {
				
				//otherwise, have made sure the itsCommunityId values old data is correct
				validateCommunities();
			}			

			// Set even when loading failed or found nothing, so later calls do not retry until
			// clearFoldersList resets it.
			loadedFolders = true;
			
			if (PerformanceMgr.trackPerformanceEvents()) {
				PerformanceMgr.trackPerformanceEvent("chat.history.load.folders.end", System.currentTimeMillis());
			}
		}//end - sync lock
	}
	
	/**
	 * Returns a history for each readable subdirectory that passes the strict check, or null when
	 * rootPath does not exist. Plain files are ignored.
	 */
	private FilePersonHistory[] getChatHistoriesPath(String rootPath)
	{
		StringBuffer pathBuf = new StringBuffer();
		pathBuf.append(rootPath);
		pathBuf.append(File.separator);		
		File rootFile = new File(pathBuf.toString());

		if (!rootFile.exists()) {
			pathBuf = null;
			return null;
		}
		
		ArrayList<FilePersonHistory> newPersons = new ArrayList<FilePersonHistory>();
		
		File[] chatHistoryFolders = rootFile.listFiles();
		for(int i=0; i<chatHistoryFolders.length; i++) {
			if (chatHistoryFolders[i].isDirectory() && chatHistoryFolders[i].canRead()) {
				String folder = chatHistoryFolders[i].getName();

				FilePersonHistory personHistory = 
					getChatHistoryForPath(rootPath, folder, /*strictCheck=*/true);
								
				// The folder is a valid chat history folder
				if (personHistory != null) {
					newPersons.add(personHistory);
				}
			}
		}
		
		FilePersonHistory[] historyArr = 
			newPersons.toArray(new FilePersonHistory[newPersons.size()]);
			
		pathBuf = null;
		newPersons = null;
		rootFile = null;
		chatHistoryFolders = null;
		
		return historyArr;
	}

	/**
	 * See if the folder specified by the parent folder (rootPath) 
	 * and the specific chat history folder (folder) argument is a valid
	 * chat history.
	 * 
	 * @param rootPath - parent folder
	 * @param folder - child folder in parent folder that should be checked
	 * @param strictCheck - if true look for valid details.xml and chathistory.xml file/cache combination
	 * @return <code>FilePersonHistory</code> - a valid FilePersonHistory if file represents a valid chat
	 * 											history
	 */
	private FilePersonHistory getChatHistoryForPath(String rootPath, String folder, boolean strictCheck) {
		// The folder name is decoded with decodeOld to get the contact id. The history has no
		// community, display name or gateway id, and is neither external nor anonymous. An empty
		// or missing folder, or a failed isValid(strictCheck), gives null.
		FilePersonHistory personHistory = null;
		StringBuffer pathBuf = new StringBuffer();
		pathBuf.append(rootPath);
		pathBuf.append(File.separator);		
		pathBuf.append(folder);
		pathBuf.append(File.separator);
		File chatFolder = new File(pathBuf.toString());
		if (chatFolder.exists())
		{
			String[] folderFiles = chatFolder.list();
			if (folderFiles != null && folderFiles.length > 0) { 
				String fullName = EncoderDecoder.decodeOld(folder);
				personHistory = new FilePersonHistory(fullName, false, null, null, null, chatFolder, false);
				if (!personHistory.isValid(strictCheck)) {
					personHistory = null;
				}
				
				fullName = null;
			}
			
			folderFiles = null;
		}
		
		chatFolder = null;
		pathBuf = null;
		
		return personHistory;
	}


	/**
	 * Counts the readable chat history folders in the given folder.
	 * 
	 * @param chatLoggingFolder - the chat logging folder
	 * @return the number of chat history folders found
	 */
	private int getChatHistoryCount(File chatLoggingFolder) {
		// Counts subdirectories that pass the non-strict check; loadFolders compares this number
		// with the XML record count. A null or missing folder counts as zero.
		int numChatHistory = 0;
		
		if (chatLoggingFolder == null || !chatLoggingFolder.exists()) {
			return numChatHistory;
		}
		
		File[] files = chatLoggingFolder.listFiles();
		FilePersonHistory newHistory = null;
		for (int i=0; i<files.length; i++) {
			if (files[i].isDirectory() && files[i].canRead()) {
				String folderName = files[i].getName();
				newHistory = getChatHistoryForPath(chatLoggingFolder.getAbsolutePath(), folderName, 
							/*strictCheck=*/false);
				if (newHistory != null) {
					numChatHistory++;
					newHistory = null;
				}
			}
		}

		files = null;
		newHistory = null;
				
		return numChatHistory;
	}


	/**
	 * Inside loading, the flag is already set, so this call returns at once. With records present,
	 * the whole document is built in memory before the file is opened and overwritten. An empty
	 * list deletes the file instead.
	 */
	private void saveFolders()
	{
		// Make sure for a general case that the folders are loaded before we save them
		loadFolders();
		
		if (personFolders.size() > 0) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(NLS.bind("Saving chat history folders to personfiles.xml. Person folders size is {0}",
					Integer.valueOf(personFolders.size())));
			}
			try 
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				OutputStream bos = null;
				try
				{
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder aBuilder = dbf.newDocumentBuilder();	
					bos = new BufferedOutputStream(baos);
					TransformerFactory transFactory = TransformerFactory.newInstance();
					Transformer transformer = transFactory.newTransformer();
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					transformer.setOutputProperty(OutputKeys.METHOD, "xml");
					// Indentation width of four spaces for the pretty-printed output.
					transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
					Document filterDoc = aBuilder.newDocument();

					Element rootElem = filterDoc.createElement(FLP_ELEM_FOLDERS);
					filterDoc.appendChild(rootElem);
					// The lock is held while every record becomes a child of the root, so
					// concurrent adds or deletes cannot change the list during the iteration.
					synchronized(personFolders)
					{
						for(FolderLogPerson createFolder: personFolders)
						{
							Element pFEle = createFolder.createElement(filterDoc);
							rootElem.appendChild(pFEle);
						}
					}
					transformer.transform(new DOMSource(filterDoc), new StreamResult(bos));					
					bos.flush();
					bos.close();
					bos = null;
				}
				catch (Exception ex)
				{
					logger.log(Level.WARNING, ex.getMessage(), ex);
				} finally {
					if (bos != null) {
						try
						{
							bos.flush();
							bos.close();
						} catch (IOException e) {
							// Ignore
						}
					}				
				}
				
				FileOutputStream fos = new FileOutputStream(getPersonFolderFile());
				try {
					// Writes the buffered text as UTF-8, replacing the previous file content.
					OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");  //$NON-NLS-1$
					osw.write(baos.toString("UTF-8"));  //$NON-NLS-1$
					osw.close();	
				} finally {
					fos.close();
				}
				fos = null;
				baos = null;
			}
			catch (Exception ex)
			{
				logger.log(Level.WARNING, ex.getMessage(),ex);
			}
			
		} else {
			// delete the personfolders.xml file if the personfolders array is zero
			logger.fine("Saving chat history folders, but Person folders size is 0, deleting personfolders.xml");
			
			try {
				File personFiles = getPersonFolderFile();
				if (personFiles.exists()) {
					personFiles.delete();
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, ex.getMessage(), ex);
			}
		}

	}
	
	/**
	 * The job's only work is to trigger the one-time load through a fresh instance. Because the
	 * list and flag are static, any instance serves.
	 */
	private static class LoadFoldersJob extends Job {

		LoadFoldersJob() {
			super("load chat history person folders job");
		}
		
		public IStatus run(IProgressMonitor monitor) {
			new FolderLogPersonMgr().loadFolders();
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * Schedules the load only while nothing is loaded yet. The delay in milliseconds comes from
	 * the preload.chat.history.delay preference and defaults to 0. Example: 5000 starts the job
	 * five seconds later, while any negative value disables preloading. The job is marked as a
	 * system job.
	 */
	public static void prepareFolders() {
		if (loadedFolders == false) {
			// Load the folders in a background thread		
			String pluginId = "com.ibm.collaboration.realtime.chat.logging"; //$NON-NLS-1$
			String prefKey = "preload.chat.history.delay"; //$NON-NLS-1$
			long delay = Platform.getPreferencesService().getLong(pluginId, prefKey, 0L, null);
			if (delay > -1) { // Don't preload if a negative value is specified
				Job job = new LoadFoldersJob();
				job.setSystem(true);
				job.schedule(delay);	
			}
		}		
	}
}
