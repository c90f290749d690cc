/*
 * Runs and tracks Ant-based data collections, one per session id, for the local agent.
 * startCollection finds the Ant target for a menu title in the solution's collector config, puts
 * the output, log and zip paths into a Properties set, and starts the collection. getStatus and
 * submitResponse then pass request XML out and user answers back in for the same session, and
 * stopCollection asks the running Ant process to halt. The instances table is the only per-object
 * state: startCollection adds a session and getStatus drops it once the request reports that it is
 * complete. The other methods work on the collections directory on disk, and each resolves a
 * session directory through a check that keeps it inside that root.
 */
package com.ibm.esupport.autopd.core.local;

import com.ibm.autopd.anttasks.FieldTask;
import com.ibm.autopd.common.AntInputObject;
import com.ibm.autopd.common.DialogInputObject;
import com.ibm.autopd.common.InputData;
import com.ibm.autopd.remote.AutoPDCollection;
import com.ibm.autopd.remote.message.InputField;
import com.ibm.autopd.remote.message.RequestMessage;
import com.ibm.autopd.remote.message.ResponseMessage;
import com.ibm.autopd.utils.AutoPDProperties;
import com.ibm.autopd.utils.LanguageSupport;
import com.ibm.autopd.utils.TimeUtils;
import com.ibm.esupport.autopd.core.internal.AutoPDEsupportLogger;
import com.ibm.esupport.autopd.core.nls.Messages;
import com.ibm.esupport.autopd.core.services.ICollection;
import com.ibm.esupport.autopd.core.services.IProductPluginQuery;
import com.ibm.esupport.autopd.core.utils.AutoPDEsupportConstants;
import com.ibm.esupport.autopd.core.utils.AutoPDEsupportPrefs;
import com.ibm.esupport.autopd.model.collection.AutoPDMenuItem;
import com.ibm.esupport.autopd.model.collection.CollectionResourcesDescriptor;
import com.ibm.esupport.autopd.services.remote.CollectionProperty;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tools.ant.Project;
import org.osgi.framework.BundleContext;

public class CollectionService implements ICollection {
	
	private static Logger logger = AutoPDEsupportLogger.logger;
	private static String className = CollectionService.class.getName();
	/**
	 * Only passed on to the ProductPluginQueryService that startCollection builds.
	 */
	private BundleContext context;
	/**
	 * Maps a session id to the AutoPDCollection started for it. Hashtable methods are
	 * synchronized. An entry is added only after a launch that did not throw.
	 */
	private Hashtable instances;
		
	public CollectionService(BundleContext context)
	{
		this.context = context;
		instances = new Hashtable();
	}
	
	/**
	 * Returns the local host name for the zip file name. When the name cannot be resolved it falls
	 * back to the LOCALHOST constant, so the file name is never built from null.
	 */
	String getAgentLabel() {
		String agentLabel = null;
		final String method = "ping";
		logger.entering(className, method);
		
		try {
			agentLabel = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			logger.logp(Level.FINE, className, method, "could not obtain the name of the local host..");
			agentLabel = AutoPDEsupportConstants.LOCALHOST;
		}
		logger.exiting(className, method, agentLabel);
		return agentLabel;
	}
	
    /**
     * Always answers ACTIVE, so callers can tell the service is reachable.
     */
    public String ping()
    {
		String active = AutoPDEsupportConstants.ACTIVE;
		String method = "ping";
		logger.entering(className,method);
		logger.exiting(className, method , active);
    	return active;
    }
	
	/**
	 * Returns SUCCESSFUL after the Ant project is invoked, and ISRUNNING if the session's
	 * collection is already running. It returns FAILED when any step throws, including when
	 * getCollectionInstanceDir rejects the session id.
	 */
	public String startCollection(String sessionId, String solutionId, String menuName, CollectionProperty[] properties) {
		
		final String method = "startCollection";
		logger.entering(className, method);
		String antName  = null;
		try {
			IProductPluginQuery pluginQuery = new ProductPluginQueryService(context);
	        
	        String autoPDRootDir = AutoPDLocalConstants.getAutoPDEngineBundleDir();
	        String working_dir = AutoPDLocalConstants.getAutoPDSubagentWorkingDir();
	        // When the instance-area system property is absent, the working directory takes its
	        // place and XPDINSTANCEAREA is set to "false". These are JVM-wide system properties,
	        // so that marker is still set on later calls.
	        String instanceArea = System.getProperty(AutoPDEsupportConstants.INSTANCEAREA);
	        if (instanceArea!=null){
	        	System.setProperty(AutoPDEsupportConstants.INSTANCEAREA,instanceArea);
	        }else {
	        	System.setProperty(AutoPDEsupportConstants.INSTANCEAREA,working_dir);
	        	System.setProperty(AutoPDEsupportConstants.XPDINSTANCEAREA,"false");
	        }
			AutoPDCollection collection = AutoPDCollection.getAutoPDCollection(sessionId, true);
			// A running session is left as it is and is not added to instances again.
			if (collection.isRunning()){
			    return AutoPDEsupportConstants.ISRUNNING;
			}
			AutoPDProperties.setBaseDir(autoPDRootDir);
			CollectionResourcesDescriptor listOfResources = pluginQuery.getServiceResource(solutionId);
			
			// Takes the Ant link of the first menu item whose title matches menuName, ignoring
			// case. If no title matches, antName is still null when it is passed to
			// invokeAntProject.
			AutoPDMenuItem items[] = listOfResources.getCollectorConfig().getAutoPDMenu().getAutoPDMenuItems();
			if (items != null && items.length > 0) {
				for (int j = 0; j < items.length; j++) {
					if (menuName.equalsIgnoreCase(items[j].getTitle())) {
						antName = items[j].getLink();
						String title = items[j].getTitle();
						break;
					}
				}
			}
			  
	        
			Properties props = AutoPDEsupportPrefs.getProperties(properties);
			String formattedTime = TimeUtils.getCurrentTime(AutoPDEsupportConstants.DATEFORMAT);
	        String logdir = AutoPDLocalConstants.getAutoPDLogFilesDir();
			String outputDir = null; 
			String pmrFileName = null;
			String tempDir = null;
			String xpdarea = System.getProperty(AutoPDEsupportConstants.XPDINSTANCEAREA);
			// The zip goes straight into the instance area only when the property was set on entry
			// and XPDINSTANCEAREA is unset; in every other case it goes under
			// collections/<sessionId>. Example: with instance area /ws and no marker, the zip is
			// /ws/collector_<host>_<time>.zip.
			if (instanceArea!= null && xpdarea == null){
				tempDir = instanceArea;
				pmrFileName = tempDir + File.separator + "collector" + "_" + getAgentLabel() + "_" +formattedTime + ".zip";
				File outputDirectoryFile = new File(tempDir);
				outputDirectoryFile.mkdirs();
				outputDir = tempDir;
				logger.logp(Level.FINEST, className, method, "ISA.output.dir <"+outputDir+">");
			}else {
		        tempDir = AutoPDLocalConstants.getAutoPDCollectionFilesDir();
				// Called only for its check. It throws IOException when the session id resolves
				// outside the collections directory, and the whole start then returns FAILED
				// before any directory is created.
				getCollectionInstanceDir(tempDir, sessionId);
				// Example: collections dir /state/collections, session s1 and host pc1 give
				// /state/collections/s1/collector_pc1_<time>.zip, with ISA.output.dir set to
				// /state/collections/s1.
				pmrFileName = tempDir + File.separator + sessionId + File.separator + "collector" + "_" + getAgentLabel() + "_" +formattedTime + ".zip";
				File outputDirectoryFile = new File(tempDir + File.separator + sessionId);
				outputDirectoryFile.mkdirs();
				outputDir = tempDir + File.separator + sessionId;
				logger.logp(Level.FINEST, className, method, "ISA.output.dir <"+outputDir+">");
			}

			// These keys are set after getProperties, so they override any keys of the same name
			// in the caller's properties.
			props.setProperty(AutoPDEsupportConstants.PMRFILENAME, pmrFileName);
		    props.setProperty(AutoPDEsupportConstants.AUTOPDROOTDIR, autoPDRootDir);
		    props.setProperty(AutoPDEsupportConstants.AUTOPDIMPORTDIR, "");
			props.setProperty("ISA.output.dir", outputDir);
		    props.setProperty("ISA.log.dir", logdir);
		    props.setProperty(AutoPDEsupportConstants.BASEDIR, autoPDRootDir);
		    
		    // The locale comes from the caller's properties and is enforced before the Ant project
		    // starts.
		    String lang = props.getProperty(AutoPDEsupportConstants.LANG);
			String country = props.getProperty(AutoPDEsupportConstants.COUNTRY);
			String variant = props.getProperty(AutoPDEsupportConstants.VARIANT);
			
			LanguageSupport.setEnforcedLocale(lang, country, variant);
			collection.invokeAntProject(antName, props);
			//flag the page for refresh
			collection.setRefreshPage(true);
			// The session is registered only after invokeAntProject returns without error;
			// getStatus removes it.
			instances.put(sessionId, collection);
		} catch (Exception e) {
			logger.logp(Level.SEVERE, className, method, Messages.E_LOCAL_START_FAIL, e);
			logger.exiting(className, method, AutoPDEsupportConstants.FAILED);
			return AutoPDEsupportConstants.FAILED;
		}
		logger.exiting(className, method, AutoPDEsupportConstants.SUCCESSFUL);
		return AutoPDEsupportConstants.SUCCESSFUL;
	}
	
	/**
	 * Puts the caller's language and country into the Ant project as collection_lang and
	 * collection_country, then returns the current request as XML. Nothing is caught here, so
	 * exceptions reach the caller.
	 */
	public String getStatus(String sessionId,String language, String country) {
		String xml = null;
		final String method = "getStatus";
		logger.entering(className, method);
		
		AutoPDCollection collector = AutoPDCollection.getAutoPDCollection(sessionId,true);
		Project proj = collector.getProject();
		proj.setProperty("collection_lang",language);
		proj.setProperty("collection_country",country);
		collector.setProject(proj);
		RequestMessage request = collector.getRequest();

		xml = request.toXMLString();

		String complete = request.getStatus().getProperty(AutoPDEsupportConstants.ISCOMPLETE);
		// Once ISCOMPLETE is "true" in any case, the session leaves the active list; its files
		// stay on disk.
		if (AutoPDEsupportConstants.TRUE.equalsIgnoreCase(complete)) {
			instances.remove(sessionId);
		}		
		logger.exiting(className, method);
		return xml;
	}

	/**
	 * Parses the response XML, writes its values into the input the collection is waiting on, and
	 * hands that input back through inputProcessed. Any failure, including a bad cast or a bad
	 * index, is logged and returns FAILED.
	 */
	public String submitResponse(String sessionId, String xml) {
		String successful = AutoPDEsupportConstants.SUCCESSFUL;
		final String method = "submitResponse";
		logger.entering(className, method);
		try {			
			AutoPDCollection collector = AutoPDCollection.getAutoPDCollection(sessionId, true);
			ResponseMessage response = new ResponseMessage(xml);
			Vector fields = response.getInputs();
			String action = response.getProperty(AutoPDEsupportConstants.ACTION);

			InputData inputData = collector.getCurrentInput();
			if (!InputData.ANT_INPUT.equalsIgnoreCase(inputData.getType())) {
				DialogInputObject dialogInputData = (DialogInputObject)inputData;
				Vector fieldtasks = dialogInputData.getFields();
				FieldTask fieldtask = null;
				// Response fields are matched to dialog fields by position. Label fields are
				// skipped but still take up their position. Example: dialog fields [label, text,
				// check] take values from response fields 1 and 2, and field 0 is ignored. A
				// response with fewer fields throws and ends as FAILED.
				for(int i = 0; i < fieldtasks.size(); i++){
					fieldtask = (FieldTask)fieldtasks.elementAt(i);
					if (!fieldtask.getType().equalsIgnoreCase(AutoPDEsupportConstants.LABEL)) {
					    InputField value = (InputField)fields.elementAt(i);
				        fieldtask.setValue(value.getProperty(AutoPDEsupportConstants.VALUE));
					}
				}
				// The response's action becomes the dialog's return value; for Ant input it is the
				// only value passed back.
				dialogInputData.setReturnValue(action);
			} else {
				AntInputObject antInputData = (AntInputObject)inputData;
				antInputData.setRetValue(action);
			}

			collector.inputProcessed(inputData);
			logger.exiting(className, method, successful);
		} catch (Exception e) {
			successful = AutoPDEsupportConstants.FAILED;
			String message = Messages.bind(Messages.E_LOCAL_SUBMIT_RESPONSE_FAILED,sessionId);
			logger.logp(Level.SEVERE, className, method, message, e);
			logger.exiting(className, method, AutoPDEsupportConstants.FAILED);
		}
		return successful;
	}

	/**
	 * Passes false to the lookup, unlike the other entry points. A null result or a collection
	 * that is not running still counts as SUCCESSFUL; only a thrown exception gives FAILED.
	 */
	public String stopCollection(String sessionId) {
		final String method = "stopCollection";
		logger.entering(className, method, new String[] {sessionId});
		String fail = null;
		AutoPDCollection collector = null;
		try {
			collector = AutoPDCollection.getAutoPDCollection(sessionId, false);
			if(collector != null) {
				if (collector.isRunning()) {
					Project proj = collector.getProject();
		            proj.setProperty(AutoPDEsupportConstants.STOPANT, AutoPDEsupportConstants.TRUE);
		            collector.stopAntProcess();
				}
			}
			fail = AutoPDEsupportConstants.SUCCESSFUL;
		} catch(Exception e) {
			fail = AutoPDEsupportConstants.FAILED;
			String message = Messages.bind(Messages.E_LOCAL_STOP_FAILED, sessionId);
			logger.logp(Level.SEVERE, className, method, message, e);
			logger.exiting(className, method, AutoPDEsupportConstants.FAILED);
		}
		logger.exiting(className, method, fail);
		return fail;
	}
	
	/**
	 * Returns the session ids in instances in no set order. When there are none it returns an
	 * empty array, not null.
	 */
	public String[] getActiveCollectionInstances() {
		logger.entering(className, "getActiveCollectionInstances");
		String[] mapInstances = null;
		Set keys = instances.keySet();
		if(keys.size() != 0){
			mapInstances = (String[])keys.toArray(new String[keys.size()]);
		}	
		else{
			mapInstances = new String[0];
		}
		return mapInstances;
	}
	
	/**
	 * Lists each entry name in the collections directory. File.list gives null when that directory
	 * does not exist, and the null is returned as is. An exception gives an empty array.
	 */
	public String[] getCompleteCollectionInstances() {
		final String method = "getCompleteCollectionInstances";
        logger.entering(className, method);
		String[] completeInstances = null;
		try {
			String collectionRootDir = AutoPDLocalConstants.getAutoPDCollectionFilesDir();
			File collectionFiles = new File(collectionRootDir);
			completeInstances = collectionFiles.list();
		} catch (Exception e) {
			logger.logp(Level.SEVERE, className, method, Messages.E_OBTAIN_LOCAL_COMPLETE_INSTANCES, e);
			completeInstances = new String[0];
		}
		logger.exiting(className, method);
		return completeInstances;
	}
	
	/**
	 * Lists the entries of one session's directory after the containment check. An id outside the
	 * root gives an empty array; a missing directory gives null from File.list.
	 */
	public String[] getFilenamesOfCollectionInstance(String sessionId) {
		final String method = "getFilenamesOfCollectionInstance";
		logger.entering(className, method);
		String[] files = null;
		try {
			String collectionRootDir = AutoPDLocalConstants.getAutoPDCollectionFilesDir();
			File dir = getCollectionInstanceDir(collectionRootDir, sessionId);
			files = dir.list();
		} catch (Exception e) {
			logger.logp(Level.SEVERE, className, method, Messages.E_LOCAL_OBTAIN_COLLECTION_FILES, e);
			files = new String[0];
		}
		logger.exiting(className, method);
		return files;
	}
	
	/**
	 * Deletes the session directory and everything under it. Returns FAILED if any delete fails or
	 * if the id resolves outside the collections directory.
	 */
	public String removeCollectionInstance(String sessionId) {
		final String method = "removeCollectionInstance";
		logger.entering(className, method);
		String success = null;
		try {
			String collectionRootDir = AutoPDLocalConstants.getAutoPDCollectionFilesDir();
			File dir = getCollectionInstanceDir(collectionRootDir, sessionId);
			if(deleteDir(dir)) {
				success = AutoPDEsupportConstants.SUCCESSFUL;
				logger.exiting(className, method, AutoPDEsupportConstants.SUCCESSFUL);
			} else {
				success = AutoPDEsupportConstants.FAILED;
				logger.exiting(className, method, AutoPDEsupportConstants.FAILED);
			}
		} catch(Exception e) {
			success = AutoPDEsupportConstants.FAILED; 
			String message = Messages.bind(Messages.E_REMOVE_LOCAL_INSTANCE,sessionId);
			logger.logp(Level.SEVERE, className, method, message, e);
			logger.exiting(className, method, AutoPDEsupportConstants.FAILED);
		}
		return success;
	}
	
	/**
	 * Canonical paths resolve '..' and symbolic links before the comparison, and the trailing
	 * separator stops a sibling such as collections2 from passing the prefix test. Example: root
	 * /w/collections with id ../x resolves to /w/x and throws. An empty id resolves to the root
	 * itself, which lacks the trailing separator, so it also throws.
	 */
	private static File getCollectionInstanceDir(String collectionRootDir, String sessionId) throws IOException {
		File root = new File(collectionRootDir).getCanonicalFile();
		File dir = new File(root, sessionId).getCanonicalFile();
		if (!dir.getPath().startsWith(root.getPath() + File.separator)) {
			throw new IOException("Session directory is not within the collections directory: " + sessionId);
		}
		return dir;
	}

	/**
	 * Deletes depth-first because File.delete removes only empty directories. It stops at the
	 * first child that cannot be deleted, leaves the remaining entries in place, and returns
	 * false.
	 */
	public boolean deleteDir(File dir) {
		final String method = "deleteDir";
		logger.entering(className, method);
	    if (dir.isDirectory()) {
	        String[] files = dir.list();
	        for (int i = 0; i < files.length; i++) {
	            boolean success = deleteDir(new File(dir, files[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    logger.exiting(className, method);
	    return dir.delete();
	}

	public String isRunning(String sessionId) {
		return null;
	}

	public String removeCollectionInstanceData(String sessionId) {
		return null;
	}
}
