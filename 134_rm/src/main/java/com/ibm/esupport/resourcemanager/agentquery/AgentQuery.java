package com.ibm.esupport.resourcemanager.agentquery;

import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.esupport.resourcemanager.exceptions.ISAQueryAgentException;
import com.ibm.esupport.resourcemanager.registration.RmConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Lists the agents registered in the resource manager's endpoint properties. Each agent is a
 * property {@code agent.<n>=guid,host,ip,port,type[,osType,osVersion,osArch,locale,status]}.
 */
public class AgentQuery {

	private static final String AGENT_PREFIX = "agent."; //$NON-NLS-1$

	public List listAllAgentsByType(String type) throws ISAQueryAgentException {
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(RmConfig.getEPPropertiesFileName())) {
			props.load(in);
		} catch (IOException e) {
			throw new ISAQueryAgentException(e.getMessage(), e);
		}
		List agents = new ArrayList();
		for (int i = 0; props.getProperty(AGENT_PREFIX + i) != null; i++) {
			StringTokenizer tok = new StringTokenizer(props.getProperty(AGENT_PREFIX + i), ","); //$NON-NLS-1$
			String[] f = new String[10];
			for (int j = 0; j < f.length && tok.hasMoreTokens(); j++) {
				f[j] = tok.nextToken().trim();
			}
			if (type == null || type.equalsIgnoreCase(f[4])) {
				try {
					agents.add(new AgentBean(f[0], f[1], f[2], Integer.parseInt(f[3]), f[4], f[5], f[6], f[7], f[8], f[9]));
				} catch (NumberFormatException e) {
					throw new ISAQueryAgentException(props.getProperty(AGENT_PREFIX + i), e);
				}
			}
		}
		return agents;
	}
}
