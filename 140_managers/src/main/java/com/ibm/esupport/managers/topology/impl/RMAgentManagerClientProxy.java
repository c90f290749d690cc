/*
 * Collects agent manager settings through setters, then register checks them and records this
 * machine's endpoint. register parses the port, requires a non-blank host, probes host and port
 * with a timed TCP connect, and merges the host, port, user and feature into the endpoint
 * properties file while keeping that file's other keys. An existing endpoint file is left
 * untouched unless force is true.
 */
package com.ibm.esupport.managers.topology.impl;

import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.topology.IAgentManagerClient;
import com.ibm.esupport.resourcemanager.registration.RmConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * The connection to the agent manager. Registering checks that the agent manager answers at its
 * address and writes this machine's endpoint settings (RmConfig), which the agent queries read.
 */
public class RMAgentManagerClientProxy implements IAgentManagerClient {
	/** The agent type of common agents that the agent manager lists. */
	public static final String CAS_AGENT_DEFAULT_DISPLAY_NAME = "Common Agent"; //$NON-NLS-1$

	private String host;
	private String port;
	private String user;
	private String password;
	private String feature;
	/**
	 * In seconds; register multiplies by 1000 for Socket.connect.
	 */
	private int connectTimeoutSeconds = 10;
	private boolean runInBackground;

	public void setAgentManagerHostName(String host) {
		this.host = host;
	}

	public void setAgentManagerPort(String port) {
		this.port = port;
	}

	public void setAgentManagerUserName(String user) {
		this.user = user;
	}

	public void setAgentManagerPassword(String password) {
		this.password = password;
	}

	public void setAgentManagerFeature(String feature) {
		this.feature = feature;
	}

	public void setConnectTimeout(String seconds) {
		// Catching RuntimeException covers both a null argument and unparseable text: " 20 " sets
		// 20, while "abc" or null keep the previous value (10 by default).
		try {
			connectTimeoutSeconds = Integer.parseInt(seconds.trim());
		} catch (RuntimeException e) {
			// keeps the timeout it had
		}
	}

	public void setRunInBackground(boolean background) {
		this.runInBackground = background;
	}

	public boolean isRunInBackground() {
		return runInBackground;
	}

	/**
	 * Every path that doesn't throw returns 0. With force false and an existing endpoint file, the
	 * method returns before any check or connection.
	 */
	public int register(boolean force) throws ServiceInvocationException {
		File endpoint = new File(RmConfig.getEPPropertiesFileName());
		if (endpoint.isFile() && !force)
			return 0;
		int p;
		try {
			// A null port throws NullPointerException here, caught as a RuntimeException, so the
			// exception message becomes "null" through String.valueOf.
			p = Integer.parseInt(port.trim());
		} catch (RuntimeException e) {
			throw new ServiceInvocationException(String.valueOf(port), e);
		}
		if (host == null || host.trim().length() == 0)
			throw new ServiceInvocationException(String.valueOf(host));
		// The connection only tests that the agent manager is reachable; nothing is sent and the
		// socket closes at once.
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host.trim(), p), connectTimeoutSeconds * 1000);
		} catch (IOException e) {
			throw new ServiceInvocationException(host + ":" + p, e); //$NON-NLS-1$
		}
		Properties props = new Properties();
		// Loading the existing file first means a forced register overwrites only the keys set
		// below and keeps the rest.
		if (endpoint.isFile()) {
			try (InputStream in = new FileInputStream(endpoint)) {
				props.load(in);
			} catch (IOException e) {
				throw new ServiceInvocationException(endpoint.getPath(), e);
			}
		}
		props.setProperty("Registration.Server.Host", host.trim()); //$NON-NLS-1$
		props.setProperty("Registration.Server.Port", String.valueOf(p)); //$NON-NLS-1$
		// A null user or feature leaves any earlier value from the file in place.
		if (user != null)
			props.setProperty("agentManager.user", user); //$NON-NLS-1$
		if (feature != null)
			props.setProperty("agentManager.feature", feature); //$NON-NLS-1$
		// If the directories can't be made, the FileOutputStream below fails and the method
		// throws.
		endpoint.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(endpoint)) {
			props.store(out, null);
		} catch (IOException e) {
			throw new ServiceInvocationException(endpoint.getPath(), e);
		}
		return 0;
	}
}
