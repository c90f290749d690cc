package com.ibm.esupport.resourcemanager.agentquery;

import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.esupport.resourcemanager.agents.AgentList;
import com.ibm.esupport.resourcemanager.agents.SubAgentBundleBean;
import com.ibm.esupport.resourcemanager.exceptions.ISAQueryAgentException;
import com.ibm.esupport.resourcemanager.registration.RmConfig;
import com.ibm.tivoli.cas.agent.deployer.BundleAdminWsProvider;
import com.ibm.tivoli.cas.agent.deployer.BundleInfo;
import com.ibm.tivoli.cas.client.agent.AgentClient;
import com.ibm.tivoli.cas.client.agent.AgentClientFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Lists the agents registered in the resource manager's endpoint properties. Each agent is a
 * property {@code agent.<n>=guid,host,ip,port,type[,osType,osVersion,osArch,locale,status]}, the
 * operating system, architecture and status as numeric codes.
 */
public class AgentQuery {

	private static final String AGENT_PREFIX = "agent."; //$NON-NLS-1$

	public AgentList listAllAgentsByType(String type) throws ISAQueryAgentException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(RmConfig.getEPPropertiesFileName())) {
			props.load(in);
		} catch (IOException e) {
			throw new ISAQueryAgentException(e.getMessage(), e);
		}
		AgentList agents = new AgentList();
		for (int i = 0; props.getProperty(AGENT_PREFIX + i) != null; i++) {
			StringTokenizer tok = new StringTokenizer(props.getProperty(AGENT_PREFIX + i), ","); //$NON-NLS-1$
			String[] f = new String[10];
			for (int j = 0; j < f.length && tok.hasMoreTokens(); j++) {
				f[j] = tok.nextToken().trim();
			}
			if (type == null || type.equalsIgnoreCase(f[4])) {
				try {
					agents.add(new AgentBean(f[0], f[1], f[2], Integer.parseInt(f[3]), f[4], code(f[5]), f[6], code(f[7]), f[8], code(f[9])));
				} catch (NumberFormatException e) {
					throw new ISAQueryAgentException(props.getProperty(AGENT_PREFIX + i), e);
				}
			}
		}
		return agents;
	}

	private static int code(String field) {
		return field == null || field.length() == 0 ? 0 : Integer.parseInt(field);
	}

	/**
	 * Asks the agent on the named host (host name or address of a registered agent) for its
	 * bundles.
	 *
	 * @return the bundle with that name, or a bean without a name when the agent has none
	 */
	public SubAgentBundleBean getBundleByName(String hostName, String bundleName) throws ISAQueryAgentException {
		for (Object o : listAllAgentsByType(null)) {
			AgentBean agent = (AgentBean) o;
			if (hostName.equalsIgnoreCase(agent.getHostName()) || hostName.equals(agent.getIpAdddress())) {
				try {
					AgentClient client = AgentClientFactory.getAgentClient(RmConfig.getEPPropertiesFileName(),
							agent.getIpAdddress(), agent.getContactPort());
					BundleInfo[] bundles = ((BundleAdminWsProvider) client.getProxy(BundleAdminWsProvider.class)).getBundles();
					for (int i = 0; i < bundles.length; i++) {
						if (bundleName.equals(bundles[i].getName())) {
							return new SubAgentBundleBean(bundles[i].getName(), bundles[i].getState());
						}
					}
					return new SubAgentBundleBean();
				} catch (Exception e) {
					throw new ISAQueryAgentException(hostName, e);
				}
			}
		}
		throw new ISAQueryAgentException("No agent registered on " + hostName, null); //$NON-NLS-1$
	}
}
