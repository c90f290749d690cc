package com.ibm.collaboration.realtime.installhandler;

import java.util.Properties;

import org.eclipse.update.core.IFeature;

/**
 * Interface for the commands run by the RTCInstallHandler.
 *
 */
public interface Command {

	/**
	 * Retrieves the unique id for this command.
	 * 
	 */
	public String getId();
	
	/**
	 * Executes the command.  If failures occur, an exception should be thrown.
	 * 
	 * @param feature the feature.
	 * @param commandProperties the collection of properties for this feature.
	 */
	public void execute(IFeature feature, Properties commandProperties)
			throws Exception;

	/**
	 * Undoes any changes made via the execute method.  If failures occur, an
	 * exception should be thrown.
	 * 
	 * @param feature the feature.
	 * @param commandProperties the collection of properties for this feature.
	 */
	public void undo(IFeature feature, Properties commandProperties)
			throws Exception;
	
}
