/*
 * Declares a collection service in which every operation takes and returns plain strings or string
 * arrays, and collection instances and tasks are named by string arguments rather than typed
 * handles.
 */
package com.ibm.esupport.autopd.services;

public interface ICollection {

	abstract String startCollection(String instance, String attachment, String prob, String os);

	abstract String stopCollection(String attributes);

	abstract String getStatus(String attributes);

	abstract String submitResponse(String attributes, String resp);
	
	abstract String removeCollectionInstance(String instance);
	
	abstract String[] getFilenamesOfCollectionInstance(String instance);
		
	abstract String[] getCompleteCollectionInstances();

	abstract String[] getActiveCollectionInstances();


	abstract String ping();
	
	abstract String isRunning(String instance);

	abstract String removeCollectionInstanceData(String taskID);

}
