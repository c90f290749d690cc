// Stand-in for the agent manager client: a plain client that reads the agents registered with the
// agent manager from the endpoint properties, one property
// agent.<n>=guid,host,ip,port,type[,osType,osVersion,osArch,locale,status,started] each (started:
// the agent's last start in milliseconds since 1970), and
// "repository.restricted".
package com.ibm.tivoli.cas.client.manager;

import com.ibm.tivoli.cas.client.CommunicationException;
import com.ibm.tivoli.cas.client.service.CommonAgentQueryServiceClient;
import com.tivoli.agentmgr.resources.Agent;
import com.tivoli.agentmgr.resources.AgentOperationalStatus;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class AMClient {

	private final String endpointPropertiesFile;
	private Properties props;

	AMClient(String endpointPropertiesFile) {
		this.endpointPropertiesFile = endpointPropertiesFile;
	}

	public void init() throws CommunicationException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(endpointPropertiesFile)) {
			p.load(in);
		} catch (IOException e) {
			throw new CommunicationException(endpointPropertiesFile, e);
		}
		props = p;
	}

	public CommonAgentQueryServiceClient getCommonAgentQueryServiceClient() throws CommunicationException {
		properties();
		return new CommonAgentQueryServiceClient(this);
	}

	/** @return the agents the endpoint properties list now (agents renew their line when they restart) */
	public Agent[] readAgents() throws CommunicationException {
		init();
		List<Agent> agents = new ArrayList<Agent>();
		for (int i = 0; properties().getProperty("agent." + i) != null; i++) { //$NON-NLS-1$
			String[] f = (properties().getProperty("agent." + i) + ",,,,,,,,,,").split(",", -1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			int osType = f[5].trim().length() == 0 ? 0 : Integer.parseInt(f[5].trim());
			long started = f[10].trim().length() == 0 ? 0 : Long.parseLong(f[10].trim());
			agents.add(new Agent(f[0].trim(), f[1].trim(), f[2].trim(), osType, f[6].trim(),
					new AgentOperationalStatus(new Date(started))));
		}
		return agents.toArray(new Agent[agents.size()]);
	}

	public Repository getRepository() throws CommunicationException {
		return new Repository(Boolean.parseBoolean(properties().getProperty("repository.restricted"))); //$NON-NLS-1$
	}

	private Properties properties() throws CommunicationException {
		if (props == null) {
			throw new CommunicationException("Agent manager client not initialized: " + endpointPropertiesFile); //$NON-NLS-1$
		}
		return props;
	}
}
