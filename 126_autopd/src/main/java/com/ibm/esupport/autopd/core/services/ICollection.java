package com.ibm.esupport.autopd.core.services;

import com.ibm.esupport.autopd.services.remote.CollectionProperty;

/**
 * This interface defines the methods that the Auto PD Collector will
 * use to communicate with the Product Plugin.
 */
public interface ICollection {

	/**
	 * Initiates product diagnostic collection for a product
	 * @param pId id of the Product
	 * @param version version of the product
	 * @param platform OS platform type
	 * @param descProps Description properties for the collector profile
	 */
	public String startCollection(String pId, String version, String platform, CollectionProperty[] descProps);

	/**
	 * Stop the specified collection from running
	 * @param processId ID of the collection
	 */
	public String stopCollection(String processId);
	
	/**
	 * return the status of the collection
	 * @param pId id of the Product
	 * @param version version of the product
	 * @param processId the id of the collection process created from
	 *        the startCollection request.
	 */
	public String getStatus(String pId, String version, String processId);

	/**
	 * Provides a way to send response of a user interaction.  The
	 * response can be retrieved by the running collection script.
	 * @param processId id of the collection process
	 * @param response response string
	 */
	public String submitResponse(String processId, String response);

	/**
	 * remove the collection instance directory
	 * @param collectionInstanceDirName collection instance directory name
	 */
	public String removeCollectionInstance(String collectionInstanceDirName);

	/**
	 * returns array of filenames of files in specified instance directory
	 * @param collectionInstanceDirName collection instance directory name
	 */
	public String[] getFilenamesOfCollectionInstance(String collectionInstanceDirName);

	/**
	 * get list of complete collection instances
	 */
	public String[] getCompleteCollectionInstances();

	/**
	 * get list of active collection instances
	 */
	public String[] getActiveCollectionInstances();

	/**
	 * performs a pingback of the plug-in
	 */
	public String ping();

	/**
	 * checks to see if the requested collection instance is running
	 * @param processId id of the collection instance to query
	 */
	public String isRunning(String processId);
	
	/**
	 * Remove the data of the collection instance
	 * @param processId id of the collection instance
	 */
	public String removeCollectionInstanceData(String processId);
}
