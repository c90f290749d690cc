/*
 * Loads and saves the user's community lists as XML files in the plug-in state directory, and
 * fetches or validates community lists through the group service. Local loads go through
 * loadLocalList, which picks a file from the escaped user id plus a suffix, keeps a ".bak" copy
 * and hands the stream to LocalCommunityXMLParser. Saves build the whole XML document in
 * saveCommunities and addXMLContent, then write it through storeSettings. Remote calls build a
 * GroupServiceClient from the BCSConstants credentials, and each response is parsed by
 * RemoteCommunityXMLParser, which appends to one shared BCSListModel. The two static path fields
 * are computed on first use and then reused by the file-based methods.
 */
package com.ibm.collaboration.realtime.bcs.storage;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.groupservice.client.GroupServiceClient;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.strings.LogMessages;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.bcs.util.BCSListable;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.jse.util.string.StringUtil;
import com.ibm.jse.util.xml.XMLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used for storing and retrieving the basic information
 * about the communities a user is listening to or have access to.
 * There is no complex data manipulation in this class.
 */
public class CommunityManagementStorageService {
	/**
	 * Null means "not computed yet"; getUserDataPath fills it once from the plug-in state location
	 * and never refreshes it.
	 */
	static String userDataPath = null;
	static String pluginCodePath = null;
	
	/**
	 * These suffixes become part of the on-disk file names, so changing one makes files written
	 * earlier unreachable by the loaders.
	 */
	static String subcribedCommunitiesSuffix = ".subcribed.communities.xml";
	static String allCommunitySuffix = ".communities.xml";
	
	/**
	 * If getLogger throws, the exception is only printed and logger keeps its null value.
	 */
	static Logger logger = null;
	static {
		try
		{
			logger = Logger.getLogger(CommunityManagementStorageService.class.getPackage().getName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Option values handed unchanged to LocalCommunityXMLParser by loadLocalList; ALL is used with
	 * the all-communities file, ACTIVE with the subscribed file and the V1 loader.
	 */
	public static int LOAD_ACTIVE_COMMUNITIES = 0;
	public static int LOAD_ALL_COMMUNITIES = 1;
	
	private static String getUserDataPath(){
		if (userDataPath  == null){
			userDataPath = BroadcastSuitePlugIn.getDefault().getStateLocation().toOSString();
		}
		return userDataPath;
	}
	
	/**
	 * Resolves the path of the bundle's root entry "."; loadSubscriptionDefaults looks for
	 * "default.communities" there.
	 */
	private static String getPluginCodePath() {
		if(pluginCodePath == null)
		{
			pluginCodePath = BroadcastSuitePlugIn.getDefault().getBundle().getEntry(".").getPath();
		}
		return pluginCodePath;
	}
	
	/**
	 * Returns the list of active and not active communities.
	 */
	public static BCSListModel loadCommunitiesLocal() {
		return loadLocalList(allCommunitySuffix, LOAD_ALL_COMMUNITIES);
	}
	
	public static BCSListModel loadSubcribedCommunities() {
		return loadLocalList(subcribedCommunitiesSuffix, LOAD_ACTIVE_COMMUNITIES);
	}
	
	/**
	 * Looks for the file in this order: escaped user id plus suffix, the same name plus ".bak",
	 * then the unescaped user id plus suffix; returns null when none exists. Only when the primary
	 * file is found is it first copied over the ".bak" file, so the backup always mirrors the last
	 * primary file that was loaded.
	 */
	private static BCSListModel loadLocalList(String publicSuffix, int option) {
		String fileName = escape(BCSConstants.PUBSUB_USERID) + publicSuffix;
		File inputFile = new File(getUserDataPath() + File.separator + fileName);
		
		if (!inputFile.exists())
		{
			// fall back to the backup copy, then to the unescaped user id file name
			inputFile = new File(getUserDataPath() + File.separator + fileName + ".bak");
			if(!inputFile.exists()) {
				// Same directory and suffix, but the raw user id, for files named before escaping
				// was applied.
				inputFile = new File(getUserDataPath() + File.separator + BCSConstants.PUBSUB_USERID + publicSuffix);
				if(!inputFile.exists()) {
					// no account file, e.g. after a first install
					return null;
				}
			}
		}
		else
		{// if it exists, make a copy
			try {
				// A failed backup copy is ignored so the load still goes ahead from the primary
				// file.
				FileUtils.copy(inputFile.getAbsolutePath(), getUserDataPath() + File.separator + fileName + ".bak");
			} catch (IOException e) {
			}
		}
		
 		// FileNotFoundException can still happen if the file vanishes or cannot be opened after
 		// the exists() check; the caller then gets null, as when no file exists.
 		try {
			FileInputStream fis = new FileInputStream(inputFile);
			BCSListModel retval = new BCSListModel();
			 
			LocalCommunityXMLParser parser = new LocalCommunityXMLParser(retval, option);
			parser.parse(fis);
						
			return retval;
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Loader used in old versions, loads the active communities from the
	 * file holding all communities.
	 */
	public static BCSListModel loadSubcribedCommunitiesV1() {
		// Reads the all-communities file but with the ACTIVE option, unlike loadCommunitiesLocal,
		// which uses the same file with ALL.
		return loadLocalList(allCommunitySuffix, LOAD_ACTIVE_COMMUNITIES);
	}
	
	/**
	 * Reads "default.communities" line by line, one ICT queue id per line, and marks each
	 * Community in currentList whose queue matches as active. It never deactivates anything.
	 * Returns false when the file is missing or reading fails, and true otherwise, even if nothing
	 * matched. Lines are compared exactly, so trailing spaces prevent a match.
	 */
	public static boolean loadSubscriptionDefaults(BCSListModel currentList) {
		File inputFile = new File(getPluginCodePath() + File.separator + "default.communities");
		if(!inputFile.exists()) {
			return false;
		} else {
			try
			{
				// we are active here, try to load default communities
				BufferedReader reader = new BufferedReader(new FileReader(inputFile));
				
				HashSet<String> commIds = new HashSet<String>();
				
				String s = null;
					
				while( (s = reader.readLine()) != null) {
					commIds.add(s);					
				}
			
				Iterator<BCSListable> iterator = currentList.iterator();
				while( iterator.hasNext() ) {
					BCSListable commListable = iterator.next();
					// Entries that are not Community instances are left untouched.
					if(commListable instanceof Community) {
						Community community = (Community) commListable;
						if(commIds.contains(community.getIctQueue())){
							community.setActive(true);
						}
					}
				}			
			} catch (FileNotFoundException e) {
				return false;
			} catch(IOException e) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Returns null when no user id is set. Otherwise the list always starts with the user's own
	 * private community, marked active. Then up to four categories are fetched: open, moderated
	 * publish, moderated subscribe and private. Each is fetched when complete is true or its
	 * "notifyNew..." preference is set. A null response is logged and that category is skipped, so
	 * a partial list is still returned.
	 */
	public static BCSListModel loadCommunityListRemote(boolean complete) {		
		if(logger.isLoggable(Level.INFO)==true) { 
            logger.info(LogMessages.logLoadCommList);    
        } 
		String currentUserId = BCSConstants.PUBSUB_USERID;
		if(currentUserId == null) return null;

		
		BCSListModel retval = new BCSListModel();
		
		BCSCommunity privateComm = new BCSCommunity(BCSConstants.PUBSUB_USERID, "private", BCSConstants.PRIVATE_COMMUNITY_DESCRIPTION, BCSConstants.PUBSUB_USERID, null);
		privateComm.setActive(true);
		retval.addItem(privateComm);		
		
		String host = BCSConstants.RPC_SERVER_URI;
        if(logger.isLoggable(Level.FINE)) { 
        	logger.fine(LogMessages.load_comm_using + host);
        } 
		String pwd = BCSConstants.PUBSUB_PASSWORD;
		String token = BCSConstants.PUBSUB_TOKEN;
		GroupServiceClient serviceClient = new GroupServiceClient(host, currentUserId, 
				pwd, token);
		String URN = BCSConstants.RPC_GROUP_URN; 
		// The default group-service URN is replaced only by a non-empty configured value.
		if(URN != null && !URN.equals("")) {
			serviceClient.setGroupServicesURN(URN);
		}
		
		if(complete ||
				BroadcastSuitePlugIn.getDefault().getPreferenceStore()
				.getBoolean("notifyNewOpenCommunities")) {
			
			if(logger.isLoggable(Level.FINER)==true){				
				logger.finer(LogMessages.logLoadGetOpen);				
			}			
			
			String openresp = serviceClient.getOpenCommunities();
			
			if(logger.isLoggable(Level.FINER)==true){				
				logger.finer(LogMessages.logLoadGetOpenDone);				
			}			
			
			if(openresp != null){
				RemoteCommunityXMLParser parser = 
					new RemoteCommunityXMLParser(retval, "open");
				parser.parse(openresp);
				
				if(logger.isLoggable(Level.FINER)==true){					
					logger.finer(LogMessages.comm_list_size + 
				        		retval.size());					
				}				
			} else {
		        if(logger.isLoggable(Level.INFO)==true) { 
		            logger.info("[BCS Plugin] Could not load open communities list");    
		        } 
			}			
		}
		
		if(complete || 
				BroadcastSuitePlugIn.getDefault().getPreferenceStore()
				.getBoolean("notifyNewModeratedPublishCommunities")) {
			if(logger.isLoggable(Level.FINER)==true){				
				logger.finer(LogMessages.logLoadGetMod);				
			}
			
			String modpubresp = serviceClient.getModeratedPublishCommunities(currentUserId);
			
			if(logger.isLoggable(Level.FINER)==true){				
				logger.finer(LogMessages.logLoadGetModDone);				
			}			
			
			if(modpubresp != null){
				// Snapshot of the size before parsing, so the log reports only this category's
				// additions; e.g. 4 items before and 7 after logs 3.
				int currentSize = retval.size();
				RemoteCommunityXMLParser parser = 
					new RemoteCommunityXMLParser(retval, "moderatedpublish");
				parser.parse(modpubresp);
				int addedSize = retval.size() - currentSize;
				
				if(logger.isLoggable(Level.FINER)==true){				
					logger.finer(LogMessages.comm_list_size +  addedSize);				
				}				
			} else {
		        if(logger.isLoggable(Level.INFO)==true) { 
		            logger.info("[BCS Plugin] Could not load moderated communities list");    
		        } 
			}	
		}
		
		if(complete ||  
				BroadcastSuitePlugIn.getDefault().getPreferenceStore()
				.getBoolean("notifyNewModeratedSubscribeCommunities")) {
			if(logger.isLoggable(Level.FINER)==true){				
				logger.finer(LogMessages.load_mod_sub);				
			}		
			
			String modsubresp = serviceClient.getModeratedSubscribeCommunities(currentUserId);		
			
			if(logger.isLoggable(Level.FINER)==true){				
				logger.finer(LogMessages.load_mod_sub_ended);				
			}			
			
			if(modsubresp != null){
				int currentSize = retval.size();
				RemoteCommunityXMLParser parser = 
					new RemoteCommunityXMLParser(retval, "moderatedsubscribe");
				parser.parse(modsubresp);
				int addedSize = retval.size() - currentSize;
				
				if(logger.isLoggable(Level.FINER)==true){				
					logger.finer(LogMessages.comm_list_size +  addedSize);				
				}				
			} else {
		        if(logger.isLoggable(Level.INFO)==true) { 
		            logger.info("[BCS Plugin] Could not load Moderated Subscribe communities list");    
		        } 
			}
		}
		
		if(complete ||  
				BroadcastSuitePlugIn.getDefault().getPreferenceStore()
				.getBoolean("notifyNewPrivateCommunities")) {
			
			if(logger.isLoggable(Level.FINER)==true){				
				logger.finer(LogMessages.logLoadGetPrivate);				
			}
			// now the private communities 			
			String privateresp = serviceClient.getPrivateCommunities(currentUserId);			
			if(logger.isLoggable(Level.FINER)==true){				
				logger.finer(LogMessages.logLoadGetPrivateDone);				
			}
			if(privateresp != null){
				int currentSize = retval.size();
				RemoteCommunityXMLParser parser = 
					new RemoteCommunityXMLParser(retval, "private");
				parser.parse(privateresp);
				int addedSize = retval.size() - currentSize;
				
				if(logger.isLoggable(Level.FINER)==true){				
					logger.finer(LogMessages.comm_list_size +  addedSize);				
				}				
			} else {
		        if(logger.isLoggable(Level.INFO)==true) { 
		            logger.info("[BCS Plugin] Could not load private communities list");    
		        } 
			}	
		}
		
		if(logger.isLoggable(Level.INFO)==true){
		logger.info(LogMessages.comm_list_size + retval.size() );
		} 
		return retval;
	}
	
	public static void storeSubscribedCommunities(BCSListModel data) {
		saveCommunities(data, subcribedCommunitiesSuffix, false);

	}
	
	/**
	 * Same as the three-argument form with getDetails set to true.
	 */
	public static void updateActiveCommunities(BCSListModel existing, BCSListModel activeCommunities) {		
		updateActiveCommunities(existing, activeCommunities, true);	
	}
	
	/**
	 * Despite the iterator names, the outer loop walks activeCommunities. Each item becomes active
	 * only if existing contains it. With getDetails, the first entry of existing for which
	 * compareTo returns 0 supplies canPublish, canSubscribe, description and, when longer than one
	 * character, the community type. A null, empty or one-character type in existing therefore
	 * keeps the current type, while the description is copied even when null.
	 */
	public static void updateActiveCommunities(BCSListModel existing, BCSListModel activeCommunities, boolean getDetails) {
		Iterator<BCSCommunity> existingItr = activeCommunities.iterator();
		
		while(existingItr.hasNext()) {
			BCSCommunity current = existingItr.next();
			if(existing.contains(current)) {
				current.setActive(true);
				if(getDetails) {
					Iterator<BCSCommunity> activeItr = existing.iterator();
					while(activeItr.hasNext()) {
						BCSCommunity compare = activeItr.next();
						if(current.compareTo(compare) == 0) {
							current.setCanPublish(compare.canPublish());
							current.setCanSubscribe(compare.canSubscribe());
							if(compare.getCommunityType() != null && 
									compare.getCommunityType().length() > 1)
								current.setCommunityType(compare.getCommunityType());
							
							// copy the communities' description
							current.setDescription(compare.getDescription());
							
							break;
						}
					}
				}
			} else {
				current.setActive(false);
			}
		}
		
	}
	
	public static void storeCommunitiesLocal(BCSListModel comms) {
		saveCommunities(comms, allCommunitySuffix, true);
	}
	
	/**
	 * Always writes to the escaped-user-id file name and overwrites any previous content; the
	 * ".bak" copy is refreshed only by loadLocalList.
	 */
	private static void saveCommunities(BCSListModel comm, String publicSuffix, boolean includeOwners) {
	   String fileName = getUserDataPath() + File.separator + 
	    		escape(BCSConstants.PUBSUB_USERID) + publicSuffix;
	   
	   File outputFile = new File(fileName);
	   
		StringBuffer dataBuf = new StringBuffer();
		dataBuf.append("<?xml version='1.0' encoding='UTF-8'?>");
		// Root element with the group-management namespace; every community is appended inside it
		// before the closing tag.
		dataBuf.append("<communities xmlns=\"http://services.sametime.ibm.com/GroupManagement/\">");
		Iterator<BCSCommunity> iterator = comm.iterator();
		while(iterator.hasNext()) {
			BCSCommunity elem = iterator.next();
			// now add the XML content!
			addXMLContent(elem, dataBuf, includeOwners);
		}		
		dataBuf.append("</communities>");
		
		storeSettings(outputFile, dataBuf.toString());
	}
	
	private static String escape(String s){
    	return StringUtil.escapeUnacceptableOSCharsXML(s);
    }
	
	/**
	 * Appends one community element. Display name and description pass through XMLUtil.escapeXML;
	 * type and owner id are written as they are. With includeOwners the element gets a nested
	 * owner child; otherwise it is self-closing. E.g. name "News", type "open", active true,
	 * canSubscribe true, canPublish false, no owners gives <community name="News" type="open"
	 * description="..." subcribed-to="true" canSubcribe="true" canPublish="false"/>.
	 */
	private static void addXMLContent (BCSCommunity elem, StringBuffer dataBuf, boolean includeOwners){
    	
		dataBuf.append("<community name=\"");
		dataBuf.append(XMLUtil.escapeXML(elem.getDisplayName()));
    	dataBuf.append("\" type=\"");
    	dataBuf.append(elem.getCommunityType());
    	dataBuf.append("\" description=\"");
    	dataBuf.append(XMLUtil.escapeXML(elem.getDescription()));
    	dataBuf.append("\" subcribed-to=\"");
    	dataBuf.append(elem.isActive());
    	
    	dataBuf.append("\" canSubcribe=\"");
    	dataBuf.append(elem.canSubscribe());
    	dataBuf.append("\" canPublish=\"");
    	dataBuf.append(elem.canPublish());
    		    				    					
    	if(includeOwners) {
    		dataBuf.append("\">");
    		dataBuf.append("<owner member-id=\"");
    		dataBuf.append(elem.getCommunityLeader());
    		dataBuf.append("\"/>");
    		dataBuf.append("</community>");
    	} else {
    		dataBuf.append("\"/>");
    	}
    }
 
	/**
	 * Overwrites the file with content plus the line separator added by println. It uses UTF-8,
	 * and falls back to the platform default encoding only if UTF-8 is reported unsupported. When
	 * the file cannot be opened for writing, the error is printed and nothing is written; callers
	 * get no failure signal.
	 */
	public static void storeSettings(File settings, String content) {
		PrintWriter writer = null;
		try {
	    	FileOutputStream out  = new FileOutputStream(settings);

			String encoding = "UTF8";
			try {
				writer = new PrintWriter(new OutputStreamWriter(out, encoding));
				
				writer.println(content);
				writer.close();
				
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				
				writer = new PrintWriter(out);
		        writer.println(content);
		        writer.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the user data directory and the given name, e.g. "x.xml" becomes the state directory
	 * path, the separator, then "x.xml".
	 */
	public static String getXMLFilePath(String filename) {
		StringBuffer filePathBuf = new StringBuffer();
		filePathBuf.append(getUserDataPath());
		filePathBuf.append(File.separator);
		filePathBuf.append(filename);		
		return filePathBuf.toString();
	}

	/**	 
	 * Validates the given communities against the group service and returns
	 * the list of the valid ones, or null if the validation failed.
	 * 
	 * It can be used to refresh local cache of communities with a valid information, this
	 * information could be different from the actual state of the communities if partially
	 * loaded from the persistent storage.
	 */
	public static BCSListModel validateCommunities(BCSListModel existingCommunity) {
		
		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace entering method: validateCommunities()");
		}

		BCSListModel retval = null;
				
		String userId = BCSConstants.PUBSUB_USERID;
		
		// With no user id or a null input list, the service is not called and null is returned.
		if (userId != null && existingCommunity != null) {
		
			// One slot per input community; slots belonging to the private community stay null, so
			// the array sent to the service may contain nulls. E.g. three communities with the
			// private one first gives [null, uri1, uri2].
			String[] communityUri = new String[existingCommunity.size()];
			Iterator iterator = existingCommunity.iterator();		
					
			retval = new BCSListModel();
			
			if(logger.isLoggable(Level.FINEST) == true) {
				logger.log(Level.FINEST, "validateCommunities: need to validate {0} communities for {1}", 
						new Object[]{existingCommunity.size(), userId});
			}
			
			for(int i = 0; i < communityUri.length && iterator.hasNext(); i++) {				
				BCSCommunity current = (BCSCommunity) iterator.next();
				// the private community is kept as valid,
				// the others are sent for validation
				if(current.toString().equals(userId)) {					
					retval.addItem(current);
				} else {
					communityUri[i] = current.toString();					
				}
				
				if(logger.isLoggable(Level.FINEST) == true) {
					logger.log(Level.FINEST, "validateCommunities: need to validate {0}", current.toString());
				}
			}
			
			String host = BCSConstants.RPC_SERVER_URI;
			String pass = BCSConstants.PUBSUB_PASSWORD;
			String token = BCSConstants.PUBSUB_TOKEN;
			
			GroupServiceClient serviceClient = new GroupServiceClient(host, userId, 
					pass, token);
			
			if(logger.isLoggable(Level.FINEST) == true) {
				logger.log(Level.FINEST, "validateCommunities: start validation");
			}
			
			// The parser appends the validated communities after any private community already in
			// retval. A null result discards retval entirely, so the private community is not
			// returned either.
			String validateResult = serviceClient.validateCommunities(userId, communityUri);
			
			if(validateResult != null) {					    							
				// then parse the content
				RemoteCommunityXMLParser parser = new RemoteCommunityXMLParser(retval, null);
				if(logger.isLoggable(Level.FINEST) == true) {
					logger.log(Level.FINEST, "validateCommunities: validation complete, start parsing");
				}
				
				parser.parse(validateResult);
				
				if(logger.isLoggable(Level.FINEST) == true) {
					logger.log(Level.FINEST, "validateCommunities: parsing end");
				}						
			} else {
				// validation failed
				retval = null;
				
				if(logger.isLoggable(Level.FINEST) == true) {
					logger.log(Level.FINEST, "validateCommunities: could not validate communities list");
				}
			}
		}
		
		if(logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Trace exiting method: validateCommunities()");
		}
		
		return retval;
	}

}
