package com.ibm.esupport.managers.topology.impl;

import com.ibm.esupport.filexfer.provider.ITransfer;
import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.topology.IRemoteArtifact;

import java.util.Properties;

/**
 * Fetches files of agents through the file transfer service.
 */
public class TransferHelper {
	private TransferHelper() {
	}

	/**
	 * @param username the user on the agent's machine; null for the one the agent holds
	 */
	public static ITransfer getFile(IRemoteArtifact artifact, String localFile, String username, char[] password)
			throws ServiceInvocationException {
		Agent agent = (Agent) artifact.getAgent();
		return RemoteDirectory.provider().getFiles(new String[] { artifact.getRemotePath() }, new String[] { localFile },
				RemoteDirectory.host(agent), agent.getPort(), username == null ? agent.username : username,
				username == null ? agent.password : password, new Properties())[0];
	}
}
