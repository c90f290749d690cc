package com.ibm.esupport.managers.topology;

import com.ibm.esupport.filexfer.FileTransferException;
import com.ibm.esupport.filexfer.provider.ITransfer;
import com.ibm.esupport.managers.artifact.ArtifactManagerHelper;
import com.ibm.esupport.managers.artifact.IArtifactDirectory;
import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.artifact.topology.INode;
import com.ibm.esupport.managers.artifact.topology.ServiceInvocationException;
import com.ibm.esupport.managers.casemgr.CaseException;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.casemgr.IFolderContainer;
import com.ibm.esupport.managers.casemgr.impl.CaseArtifact;
import com.ibm.esupport.managers.topology.impl.Agent;
import com.ibm.esupport.managers.topology.impl.AgentNode;
import com.ibm.esupport.managers.topology.impl.LocalAgent;
import com.ibm.esupport.managers.topology.impl.RMAgentManagerClientProxy;
import com.ibm.esupport.managers.topology.impl.TransferHelper;
import com.ibm.esupport.resourcemanager.agentquery.AgentQuery;
import com.ibm.esupport.resourcemanager.agents.AgentBean;
import com.ibm.esupport.resourcemanager.exceptions.ISAQueryAgentException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The topology manager: the nodes of the topology and their agents (this machine's, the support
 * agents the user adds, and, outside local mode, the common agents the agent manager knows), and
 * the transfer of their files into cases.
 */
public class TopologyManagerService {
	private static final String AGENTS_FILE = "esaagents.txt"; //$NON-NLS-1$
	private static final String ESA_AGENT_TYPE = "ESA"; //$NON-NLS-1$
	private static final TopologyManagerService instance = new TopologyManagerService();

	private final AgentNode localNode;
	private final LocalAgent localAgent;
	private final IAgentManagerClient agentManagerClient = new RMAgentManagerClientProxy();
	private boolean localMode;

	private TopologyManagerService() {
		String name;
		String address;
		try {
			InetAddress local = InetAddress.getLocalHost();
			name = local.getHostName();
			address = local.getHostAddress();
		} catch (UnknownHostException e) {
			name = "localhost"; //$NON-NLS-1$
			address = InetAddress.getLoopbackAddress().getHostAddress();
		}
		localNode = new AgentNode(name, address, System.getProperty("os.name")); //$NON-NLS-1$
		localAgent = new LocalAgent(name, localNode);
	}

	public static TopologyManagerService getTopologyManagerService() {
		return instance;
	}

	public INode getLocalNode() {
		return localNode;
	}

	/** @return the node of that name or address; this machine's for null or an unknown one */
	public INode findNode(String name) {
		if (name != null) {
			try {
				for (Object n : listNodes()) {
					if (name.equals(((IAgentNode) n).getName()) || name.equals(((IAgentNode) n).getIPAddress()))
						return (INode) n;
				}
			} catch (ServiceInvocationException e) {
				// falls back to this machine
			}
		}
		return localNode;
	}

	public IAgentManagerClient getAgentManagerClient() {
		return agentManagerClient;
	}

	public boolean isLocalMode() {
		return localMode;
	}

	public void setLocalMode(boolean localMode) {
		this.localMode = localMode;
	}

	private File agentsFile() {
		File dir = new File(ArtifactManagerHelper.getArtifactRootParentDirectory(), "topology"); //$NON-NLS-1$
		dir.mkdirs();
		return new File(dir, AGENTS_FILE);
	}

	/** @return the support agents the user added: one "address,port,description" a line */
	private List<String[]> readAgents(File f) throws IOException {
		List<String[]> result = new ArrayList<String[]>();
		if (!f.isFile())
			return result;
		try (BufferedReader in = new BufferedReader(new FileReader(f))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] fields = line.split(",", 3); //$NON-NLS-1$
				if (fields.length == 3) {
					Integer.parseInt(fields[1].trim());
					result.add(new String[] { fields[0].trim(), fields[1].trim(), fields[2] });
				}
			}
		} catch (NumberFormatException e) {
			throw new IOException(f.getPath(), e);
		}
		return result;
	}

	private void writeAgents(File f, List<String[]> agents) throws IOException {
		try (PrintWriter out = new PrintWriter(new FileWriter(f))) {
			for (String[] a : agents)
				out.println(a[0] + "," + a[1] + "," + a[2]); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @return the nodes: this machine first, then the others in the order their agents were
	 *         added
	 */
	public List listNodes() throws ServiceInvocationException {
		Map<String, AgentNode> nodes = new LinkedHashMap<String, AgentNode>();
		nodes.put(localNode.getIPAddress(), localNode);
		// The local node is reused: each listing starts it again from this machine's own agent.
		localNode.getAgents().retainAll(Collections.singletonList(localAgent));
		try {
			for (String[] a : readAgents(agentsFile()))
				new Agent(a[2], ESA_AGENT_TYPE, node(nodes, a[0], a[0], ""), Integer.parseInt(a[1])); // its system is not known
		} catch (IOException e) {
			throw new ServiceInvocationException(e);
		}
		if (!localMode) {
			try {
				for (Object o : new AgentQuery().listAllAgentsByType(null)) {
					AgentBean b = (AgentBean) o;
					new Agent(b.getAgentLabel(), RMAgentManagerClientProxy.CAS_AGENT_DEFAULT_DISPLAY_NAME,
							node(nodes, b.getIpAdddress(), b.getHostName(), String.valueOf(b.getOsType())), b.getContactPort());
				}
			} catch (ISAQueryAgentException e) {
				throw new ServiceInvocationException(e);
			}
		}
		return new ArrayList(nodes.values());
	}

	private AgentNode node(Map<String, AgentNode> nodes, String address, String name, String os) {
		AgentNode n = nodes.get(address);
		if (n == null) {
			n = new AgentNode(name, address, os);
			nodes.put(address, n);
		}
		return n;
	}

	/**
	 * Adds a support agent.
	 * @return the agent, or null when the host is not known
	 */
	public IAgent createNewESAAgent(String address, int port, String description) throws ServiceInvocationException {
		try {
			InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			return null;
		}
		try {
			List<String[]> agents = readAgents(agentsFile());
			agents.add(new String[] { address, String.valueOf(port), description });
			writeAgents(agentsFile(), agents);
		} catch (IOException e) {
			throw new ServiceInvocationException(e);
		}
		for (Object n : listNodes()) {
			for (Object a : ((IAgentNode) n).getAgents()) {
				IAgent agent = (IAgent) a;
				if (agent.getIPAddress().equals(address) && agent.getPort() == port)
					return agent;
			}
		}
		return null;
	}

	/**
	 * Removes a support agent; other agents are not the user's to remove.
	 * @return true when the agent was removed
	 */
	public boolean deleteAgent(IAgent agent) throws ServiceInvocationException {
		try {
			List<String[]> agents = readAgents(agentsFile());
			List<String[]> kept = new ArrayList<String[]>();
			for (String[] a : agents) {
				if (!(a[0].equals(agent.getIPAddress()) && a[1].equals(String.valueOf(agent.getPort()))))
					kept.add(a);
			}
			if (kept.size() == agents.size())
				return false;
			writeAgents(agentsFile(), kept);
			return true;
		} catch (IOException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/** Adds the support agents listed in a file that exportESAAgentList wrote. */
	public void importESAAgentList(File file) throws IOException {
		List<String[]> agents = readAgents(agentsFile());
		for (String[] a : readAgents(file)) {
			boolean known = false;
			for (String[] b : agents)
				known |= a[0].equals(b[0]) && a[1].equals(b[1]);
			if (!known)
				agents.add(a);
		}
		writeAgents(agentsFile(), agents);
	}

	public void exportESAAgentList(File file) throws IOException {
		writeAgents(file, readAgents(agentsFile()));
	}

	public boolean isArtifactOnLocalHost(IRemoteArtifact artifact) {
		return localNode.equals(artifact.getNode());
	}

	public long getRemoteFileSize(IRemoteArtifact artifact) {
		return artifact.getRemoteFileSize();
	}

	/** Copies a local file into a case folder. */
	public ILocalArtifact retrieveAndAssociateLocalFile(File file, IFolderContainer container) throws ServiceInvocationException {
		try {
			return ((CaseManagerService) CaseManagerService.getCaseManagerService()).createNewArtifact(container,
					file.getParentFile(), file);
		} catch (CaseException e) {
			throw new ServiceInvocationException(e);
		}
	}

	/** Fetches a file into a case, with the credentials its agent holds. */
	public ILocalArtifact retrieveAndAssociateArtifact(IRemoteArtifact artifact, ICase theCase, boolean overwrite,
			IProgressMonitor monitor) throws ServiceInvocationException {
		return retrieveAndAssociateArtifact(artifact, theCase, null, null, overwrite, monitor);
	}

	/**
	 * Fetches a file of an agent into a case folder and records where it came from. A file of this
	 * machine is copied.
	 * @param overwrite replace a file of that name in the folder
	 */
	public ILocalArtifact retrieveAndAssociateArtifact(IRemoteArtifact artifact, IArtifactDirectory container,
			String username, char[] password, boolean overwrite, IProgressMonitor monitor) throws ServiceInvocationException {
		File target = new File(container.getPath(), artifact.getDisplayName());
		if (target.exists() && !overwrite)
			throw new ServiceInvocationException(new com.ibm.esupport.filexfer.TargetFileExistsException(target.getPath()));
		File source;
		File tmp = null;
		if (isArtifactOnLocalHost(artifact)) {
			source = new File(artifact.getRemotePath());
		} else {
			try {
				tmp = java.nio.file.Files.createTempDirectory("transfer").toFile(); //$NON-NLS-1$
			} catch (IOException e) {
				throw new ServiceInvocationException(e);
			}
			source = new File(tmp, artifact.getDisplayName());
			boolean fetched = false;
			try {
				ITransfer t = TransferHelper.getFile(artifact, source.getPath(), username, password);
				t.start();
				if (t.getFailureReason() != null)
					throw new ServiceInvocationException(t.getFailureReason());
				fetched = true;
			} catch (FileTransferException e) {
				throw new ServiceInvocationException(e);
			} finally {
				if (!fetched) {
					source.delete();
					tmp.delete();
				}
			}
		}
		try {
			ILocalArtifact a = ((CaseManagerService) CaseManagerService.getCaseManagerService()).createNewArtifact(container,
					source.getParentFile(), source);
			((CaseArtifact) a).setOrigin(((IAgentNode) artifact.getNode()).getName(), artifact.getRemotePath());
			if (monitor != null)
				monitor.worked((int) Math.min(Integer.MAX_VALUE, Math.max(0, artifact.getRemoteFileSize())));
			return a;
		} catch (CaseException e) {
			throw new ServiceInvocationException(e);
		} finally {
			if (tmp != null) {
				source.delete();
				tmp.delete();
			}
		}
	}
}
