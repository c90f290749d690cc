/*
 * Models an agent on another machine, reached at its node's address and its own port. Creating an
 * agent adds it to its node's agent list. getState probes the port with a timed socket connect.
 * Directory lookups go through RemoteDirectory.browse using the username and password held here,
 * and the root listing is cached until reset clears it along with those credentials.
 */
package com.ibm.esupport.managers.topology.impl;

import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IAgentNode;
import com.ibm.esupport.managers.topology.IRemoteDirectory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Properties;

/**
 * An agent on another machine, reached through the file transfer service at its address and
 * port.
 */
public class Agent implements IAgent {
	/**
	 * Milliseconds, as Socket.connect takes it, so a port that gives no answer within three
	 * seconds counts as stopped.
	 */
	static final int CONNECT_TIMEOUT = 3000;

	private String displayName;
	private final String agentType;
	private final AgentNode node;
	private final int port;
	private final Properties properties = new Properties();
	/**
	 * Package-visible so that RemoteDirectory.browse and TransferHelper can pass these to the file
	 * transfer service; reset sets both to null.
	 */
	String username;
	char[] password;
	/**
	 * Root listing, built on the first getRootDirectory call and kept until reset.
	 */
	private RemoteDirectory root;

	public Agent(String displayName, String agentType, AgentNode node, int port) {
		this.displayName = displayName;
		this.agentType = agentType;
		this.node = node;
		this.port = port;
		// Because the constructor registers the agent, every Agent built is in its node's list,
		// and building two with the same node and port adds both.
		node.addAgent(this);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		this.displayName = name;
	}

	public String getAgentType() {
		return agentType;
	}

	public IAgentNode getNode() {
		return node;
	}

	public String getIPAddress() {
		return node.getIPAddress();
	}

	public int getPort() {
		return port;
	}

	public Properties getProperties() {
		return properties;
	}

	/** Running when the agent's port takes a connection. */
	public int getState() {
		// Try-with-resources closes the probe socket at once. Any IOException, such as a refused
		// connection or a timeout, maps to stopped.
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(getIPAddress(), port), CONNECT_TIMEOUT);
			return STATE_RUNNING;
		} catch (IOException e) {
			return STATE_STOPPED;
		}
	}

	public boolean supportsFileBrowsing() {
		return true;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	/**
	 * Synchronized with getRootDirectory so that a reset can't interleave with building the cached
	 * root; the next getRootDirectory browses "/" again with whatever credentials are set then.
	 */
	public synchronized void reset() {
		username = null;
		password = null;
		root = null;
	}

	/**
	 * If browse throws, root stays null, so the next call tries again.
	 */
	public synchronized IRemoteDirectory getRootDirectory() throws ServiceInvocationException {
		if (root == null)
			root = new RemoteDirectory(this, null, RemoteDirectory.browse(this, "/")); //$NON-NLS-1$
		return root;
	}

	/**
	 * Not cached: each call browses the path again and returns a directory with no parent.
	 */
	public IRemoteDirectory getDirectory(String path) throws ServiceInvocationException {
		return new RemoteDirectory(this, null, RemoteDirectory.browse(this, path));
	}

	public List listDirectories(String path) throws ServiceInvocationException {
		return getDirectory(path).getSubDirectories();
	}

	public boolean equals(Object o) {
		// The getClass test keeps an Agent and a LocalAgent unequal even when node and port match;
		// display name and type are not compared.
		return o instanceof Agent && o.getClass() == getClass() && ((Agent) o).node.equals(node) && ((Agent) o).port == port;
	}

	public int hashCode() {
		// Uses the same fields as equals, so equal agents hash alike, e.g. node hash 7 and port
		// 9080 give 7*31+9080 = 9297.
		return node.hashCode() * 31 + port;
	}

	public String toString() {
		return displayName;
	}
}
