package com.ibm.esupport.inventory.core;

import com.ibm.esupport.filexfer.FileTransferServiceFactory;
import com.ibm.esupport.filexfer.IFileTransferService;
import com.ibm.esupport.internal.inventory.core.nls.Messages;
import com.ibm.esupport.inventory.service.InventoryCollectionService;
import com.ibm.esupport.resourcemanager.agentquery.AgentQuery;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.esupport.resourcemanager.agents.SubAgentBundleBean;
import com.ibm.esupport.resourcemanager.exceptions.ISAQueryAgentException;
import com.ibm.esupport.resourcemanager.registration.RmConfig;
import com.ibm.esupport.sec.Credentials;
import com.ibm.esupport.sec.accounts.AccountsProxy;
import com.ibm.tivoli.cas.client.agent.AgentClient;
import com.ibm.tivoli.cas.client.agent.AgentClientFactory;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.logging.Level;

import org.eclipse.core.runtime.IPath;

/**
 * Drives a remote inventory collection through the agent client and copies the resulting file into
 * this plugin's state location.
 */
public class CollectInventory 
{
	private static String className = CollectInventory.class.getName();
	
	/**
	 * These are the result codes returned to callers. The service's own codes are remapped below
	 * and do not carry these meanings.
	 */
	public static final int SUCCESSFUL = 0; 
    public static final int AUTH_FAILED = 1;
	public static final int COLLECTION_FAILED = 2;
 	public static final int FILE_XFER_FAILED = 3; 
	public static final int NO_CONNECTIVITY = 4; 
 	public static final int SERVICE_UNAVAILABLE = 5; 
    public static final int UNKNOWN = 6;
    public static final int COLLECTION_ACTIVE = 7;
    public static final int AIX_ISSUE = 8;
    
    /** Perform an inventory collection. This is a blocking function. Return values for this function are listed above
     * 
     * @param host the agent host
     * @param port the agent port
     * @return one of the result codes above
     */
	public static int inventoryCollection(String host, int port) 
	{
		String methodName = "inventoryCollection";
		int result;
		String userId, password;
		AgentClient agentClient;

		try 
		{
			agentClient = AgentClientFactory.getAgentClient( 
					   RmConfig.getEPPropertiesFileName(),
					   host, 
					   agentPort(host, port));
			if (agentClient == null) 
			{
				Log.logger.logp(Level.FINE, className, methodName, "Cannot connect to remote system " + host);
				return NO_CONNECTIVITY;
			}
			
			// The password is used twice: as a String for the collection call and as the char
			// array for the file transfer.
			Credentials creds = AccountsProxy.getCredentials("Operating System", host, null, 1);
			userId = creds.getUserName();
			password = new String(creds.getPassword());
			
			char[] stringKey = creds.getPassword();
			
			Hashtable options = new Hashtable();
			// The value is in milliseconds: 300000 ms is 5 minutes, the longest the blocking
			// collectInventory call waits.
			options.put("response_timeout", "300000"); // waiting up to 5 minutes
			
			InventoryCollectionService cms = (InventoryCollectionService) agentClient.getProxy( InventoryCollectionService.class, options, new java.lang.Integer( 0 ));
			if (cms == null)
			{
				Log.logger.logp(Level.SEVERE, className, Messages.RemoteConnectionException, host);
				return SERVICE_UNAVAILABLE;
			}

			// Service codes map as follows: 0 goes on to the transfer, 1 and 2 become
			// COLLECTION_FAILED, 3 becomes COLLECTION_ACTIVE and 4 becomes AIX_ISSUE. Any other
			// nonzero value is returned unchanged after the file name lookup.
			result = cms.collectInventory("", userId, password);
			
			// the service reports an active collection as 3
			if (result == 3) return COLLECTION_ACTIVE;
			
			if (result == AUTH_FAILED || result == COLLECTION_FAILED)
			{
				Log.logger.logp(Level.SEVERE, className, Messages.CollectionFailed, host, result);
				return COLLECTION_FAILED;
			}

			// the service reports an AIX issue as 4
			if (result == 4)
			{
				Log.logger.logp(Level.SEVERE, className, Messages.CollectionFailed, host, result);
				return AIX_ISSUE;
			}
			
			String remoteFileName = cms.getAgentInventoryFilename();
			Log.logger.logp(Level.FINEST, className, methodName, "Inventory file on agent is " + remoteFileName);
			if (result != 0) return result;

			// create the local path
			IPath path = Activator.getInstance().getStateLocation().append("inventory").append(cms.getAgentGUID());
			String localFileName;
			
			// use the inventory file name initially reported by the agent connector
			String inventoryFileName = cms.getInventoryFilename();
			localFileName = path.toString().concat(File.separator).concat(inventoryFileName);
			
			File inventoryBase = Activator.getInstance().getStateLocation().append("inventory").toFile();
			// The GUID and file name both come from the agent, so both levels are checked after
			// canonicalizing. A name like "../x" resolves outside and is refused before any
			// directory is made or file is deleted.
			if (!isWithin(inventoryBase, path.toFile()) || !isWithin(path.toFile(), new File(localFileName)))
			{
				Log.logger.logp(Level.WARNING, className, Messages.FileTransferException, host);
				Log.logger.logp(Level.FINEST, className, methodName, "Inventory file " + localFileName + " is outside the inventory directory");
				return FILE_XFER_FAILED;
			}

			// create a directory to store the file
			File invDir = path.toFile();
			// mkdirs creates the inventory directory as well as the GUID level when missing.
			if (!invDir.exists()) invDir.mkdirs();
			
			IFileTransferService fileTransferService = FileTransferServiceFactory.getFileTransferService(null);
			
			if (fileTransferService == null) 
			{
				Log.logger.logp(Level.WARNING, className, Messages.FileTransferException, host);
				Log.logger.logp(Level.FINEST, className, methodName, "File transfer service is null on system " + host);
				return FILE_XFER_FAILED;
			}
			
			try 
			{
				// Delete the local file if it already exists
				File f = new File(localFileName);
				// Removing the old copy first means a failed transfer leaves no earlier file that
				// could be taken for this run's result.
				f.delete(); 

				// retrieve the inventory file result
				 fileTransferService.getFile(
				    		remoteFileName,
				    		localFileName, 
				    		InetAddress.getByName(host), userId, stringKey).transfer();
				 
				 return SUCCESSFUL;
			} 
			catch (Exception e) 
			{
				Log.logger.logp(Level.WARNING, className, Messages.FileTransferException, host, e);
			}
			
			return FILE_XFER_FAILED;
		} 
		catch (Exception e) 
		{
			// Any other failure ends as UNKNOWN, including an IOException from canonicalizing in
			// isWithin.
			Log.logger.logp(Level.WARNING, className, Messages.UnknownException, host, e);
			return UNKNOWN;
		}
	}

	/** used to query an agent to get the name of the inventory file
	 * 
	 * @param name the agent host
	 * @param port the agent port
	 * @return the local absolute name of the inventory file, or null on failure
	 */
	public static String getInventoryFilename(String name, int port)
	{
		String methodName = "getInventoryFilename";
		AgentClient agentClient = null;
		String agentGUID, inventoryFileName, localFileName;
		IPath stateLocation;

		try
		{
			agentClient = AgentClientFactory.getAgentClient( 
					   RmConfig.getEPPropertiesFileName(),
					   name, 
					   agentPort(name, port));
			
			if (agentClient == null) {
				Log.logger.logp(Level.FINE, className, methodName, "Cannot connect to remote system " + name);
				return null;
			}
			
			// query the agent 
			InventoryCollectionService cms = (InventoryCollectionService) agentClient.getProxy( InventoryCollectionService.class );

			// if the cms is null
			if (cms == null)
			{
				Log.logger.logp(Level.SEVERE, className, Messages.RemoteConnectionException, name);
				return null;
			}	

			// get the state location path
			stateLocation = Activator.getInstance().getStateLocation().append("inventory");

			// get the agent guid and the inventory filename

			agentGUID = cms.getAgentGUID();
			inventoryFileName = cms.getInventoryFilename();
			
			Log.logger.logp(Level.FINEST, className, methodName, "Inventory file is " + inventoryFileName);
			
			// assemble the absolute name of the file on the system
			IPath agentDir = stateLocation.append(agentGUID);
			// This must match the path inventoryCollection writes to. Only the name is computed;
			// the file's existence is not checked.
			localFileName = agentDir.toString().concat(File.separator).concat(inventoryFileName);
			Log.logger.logp(Level.FINEST, className, methodName, "Inventory file absolute name is " + localFileName);

			// This is the same containment rule as in inventoryCollection. A path that escapes
			// gives null rather than a name.
			if (!isWithin(stateLocation.toFile(), agentDir.toFile()) || !isWithin(agentDir.toFile(), new File(localFileName)))
			{
				Log.logger.logp(Level.SEVERE, className, methodName, "Inventory file " + localFileName + " is outside the inventory directory");
				return null;
			}

			return localFileName;
		}
		catch(Exception ex) 
		{
			// Every failure maps to null, so callers cannot tell the causes apart.
			Log.logger.logp(Level.SEVERE, className, Messages.RemoteConnectionException, name);
			return null;
		}
	}
	

	/**
	 * Port 0 (this machine's node, whose agent has no port of its own) stands for the common agent
	 * registered for the host, as the file transfer service takes it, or 9510 when none is.
	 */
	private static int agentPort(String host, int port) throws ISAQueryAgentException
	{
		if (port != 0) return port;
		for (Object o : new AgentQuery().listAllAgentsByType("CAS"))
		{
			if (host.equals(((AgentBean) o).getIpAdddress())) return ((AgentBean) o).getContactPort();
		}
		return 9510;
	}

	/**
	 * Returns true when file is base itself or lies below it after ".." and links are resolved.
	 * The separator is appended so that base "/s/inventory" does not accept "/s/inventory2/x".
	 * Throws IOException when a path cannot be canonicalized.
	 */
	private static boolean isWithin(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath) || filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * Returns false when the bundle named "Inventory service" comes back without a name, when its
	 * state is 2, or when the query fails.
	 */
	public static boolean isInventoryInstalled(String hostName, int port) 
	{
		final String methodName = "isInventoryInstalled";
		Log.logger.entering(className, methodName);
		
		AgentQuery qa = new AgentQuery();
		SubAgentBundleBean bundle = new SubAgentBundleBean();
		
		final String INVENTORY_SERVICE_BUNDLE = "Inventory service"; //$NON-NLS-1$
		
		try 
		{
			bundle = qa.getBundleByName(hostName, INVENTORY_SERVICE_BUNDLE);
			if (bundle.getBundleName() == null || bundle.getBundleState() == 2) 
			{
				// write error
				Log.logger.logp(Level.SEVERE, className, Messages.RemoteConnectionException, hostName);
				return false;
			}
		} 
		catch (ISAQueryAgentException e) 
		{
			// log exception
			Log.logger.logp(Level.SEVERE, className, Messages.RemoteConnectionException, hostName, e);
			return false;
		}
		
		// Only the success path logs the exit.
		Log.logger.exiting(className, methodName);
		return true;
	}

	/**
	 * Manual check: collects from a local agent on port 9510 and prints the result code.
	 */
	public static void main(String[] args) throws Exception {
		
		int result = inventoryCollection("localhost", 9510);
		
		System.out.println(result);
	}
}
