package com.ibm.esupport.managers.topology;

import com.ibm.esupport.managers.IDisplayable;
import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;

import java.util.List;
import java.util.Properties;

/**
 * An agent on a node of the topology: serves the node's files.
 */
public interface IAgent extends IDisplayable {
	/** The state of an agent that answers. */
	public static final int STATE_RUNNING = 5;
	/** The state of an agent that does not answer. */
	public static final int STATE_STOPPED = 0;

	public String getAgentType();

	public IAgentNode getNode();

	public String getIPAddress();

	public int getPort();

	/** @return the agent's settings, which the views keep their state in */
	public Properties getProperties();

	/** @return STATE_RUNNING when the agent answers, else STATE_STOPPED */
	public int getState();

	public boolean supportsFileBrowsing();

	public void setUsername(String username);

	public void setPassword(char[] password);

	/** Forgets the user, the password and the files read so far. */
	public void reset();

	public IRemoteDirectory getRootDirectory() throws ServiceInvocationException;

	public IRemoteDirectory getDirectory(String path) throws ServiceInvocationException;

	/** @return the sub-directories (IRemoteDirectory) of a directory */
	public List listDirectories(String path) throws ServiceInvocationException;
}
