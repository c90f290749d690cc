// Stand-in for a common agent: the real agent can't be had. A plain agent on loopback that
// commands the machine it runs on and answers what the client stand-in in this module sends it.
package com.ibm.tivoli.cas.agent;

import com.tivoli.agentmgr.resources.EndpointDescription;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A common agent on a loopback address (127.0.0.1, or another of 127.0.0.0/8 so that the topology
 * manager shows it as a machine of its own, apart from this machine's node). One port takes every connection the client makes, and the first
 * byte tells which listener it is for: Java serialization's 0xAC starts a service call (service
 * interface, method, parameter types, arguments; the result or the exception goes back), a request
 * type of the file transfer protocol (101 to 120) starts a file transfer session
 * ({@link FileTransferListener}), anything else is a deployer push (directory, name, length,
 * bytes; true goes back once the file is stored), and a TLS handshake (0x16) a browser asking
 * for the agent's administration page at https://address:port/ (its state, with a self-signed
 * certificate that the JDK's keytool makes at its first start, agent.p12 in the work folder).
 * <p>
 * The agent keeps its id, its sub-agent directories, its features and its inventory in its work
 * folder. At start and at each restart it registers itself in the endpoint properties that the
 * agent manager client stand-in reads: a line agent.&lt;n&gt;=guid,host,address,port,CAS,os
 * type,os version,architecture,locale,5 (active),start time. It checks no credentials.
 */
public class CommonAgent {

	/** The agent type the file transfer service looks agents up by. */
	public static final String AGENT_TYPE = "CAS"; //$NON-NLS-1$

	private final File workDir;
	private final File endpointFile;
	private final Map<String, Object> services = new HashMap<String, Object>();
	private final String guid;
	private final InetAddress address;
	private final AgentServices agentServices;
	private ServerSocket server;
	private SSLContext tls;

	public CommonAgent(File workDir, File endpointFile, InetAddress address) throws IOException {
		this.workDir = workDir;
		this.address = address;
		this.endpointFile = endpointFile;
		workDir.mkdirs();
		Properties agent = load(new File(workDir, "agent.properties")); //$NON-NLS-1$
		if (agent.getProperty("guid") == null) { //$NON-NLS-1$
			agent.setProperty("guid", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			store(agent, new File(workDir, "agent.properties")); //$NON-NLS-1$
		}
		guid = agent.getProperty("guid"); //$NON-NLS-1$
		AgentServices s = agentServices = new AgentServices(this);
		services.put("com.ibm.esupport.inventory.service.InventoryCollectionService", s.inventory()); //$NON-NLS-1$
		services.put("com.ibm.tivoli.cas.agent.deployer.BundleAdminWsProvider", s); //$NON-NLS-1$
		services.put("com.ibm.tivoli.cas.agent.deployer.FeatureServiceWsProvider", s); //$NON-NLS-1$
		services.put("com.ibm.tivoli.cas.agent.deployer.FileServiceWsProvider", s); //$NON-NLS-1$
		services.put("com.ibm.tivoli.cas.agent.core.controller.ControllerService", s); //$NON-NLS-1$
	}

	/**
	 * CommonAgent [port (9510)] [work folder (target/common-agent)] [endpoint properties (RmConfig's
	 * default)] [loopback address (127.0.0.1)]
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9510;
		File work = new File(args.length > 1 ? args[1] : "target/common-agent"); //$NON-NLS-1$
		File endpoint = new File(args.length > 2 ? args[2]
				: System.getProperty("user.home") + File.separator + ".isa" + File.separator + "endpoint.properties"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		InetAddress address = InetAddress.getByName(args.length > 3 ? args[3] : "127.0.0.1"); //$NON-NLS-1$
		if (!address.isLoopbackAddress()) {
			throw new IllegalArgumentException("Not a loopback address: " + address); //$NON-NLS-1$
		}
		CommonAgent agent = new CommonAgent(work, endpoint, address);
		port = agent.start(port);
		log("Common agent " + agent.getGuid() + " on " + address.getHostAddress() + ":" + port + ", work folder " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ work.getAbsolutePath() + ", registered in " + endpoint.getAbsolutePath()); //$NON-NLS-1$
	}

	/** @return the port it listens on (port 0 takes a free one) */
	public int start(int port) throws IOException {
		tls = tls();
		server = new ServerSocket(port, 50, address);
		register();
		Thread accept = new Thread("Common agent " + server.getLocalPort()) { //$NON-NLS-1$
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						new Thread("Common agent connection") { //$NON-NLS-1$
							public void run() {
								serve(s);
							}
						}.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		accept.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	public String getGuid() {
		return guid;
	}

	File getWorkDir() {
		return workDir;
	}

	static void log(String message) {
		System.out.println(message);
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			in.mark(1);
			int first = in.read();
			if (first < 0) {
				return; // a look whether the agent is up
			}
			in.reset();
			if (first == 0x16) {
				page(tls.getSocketFactory().createSocket(s, new ByteArrayInputStream(in.readNBytes(in.available())), true));
			} else if (first == 0xAC) {
				call(new ObjectInputStream(in), s.getOutputStream());
			} else if (first >= 101 && first <= 120) {
				new FileTransferListener(in, s.getOutputStream()).run();
			} else {
				push(new DataInputStream(in), new DataOutputStream(s.getOutputStream()));
			}
		} catch (Exception e) {
			log("Connection ended: " + e); //$NON-NLS-1$
		}
	}

	/** The key and self-signed certificate of the administration page, made once with the JDK's keytool. */
	private SSLContext tls() throws IOException {
		File store = new File(workDir, "agent.p12"); //$NON-NLS-1$
		try {
			if (!store.isFile() && new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", guid, "-alias", "agent", "-keyalg", "RSA", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
					"-validity", "3650", "-dname", "CN=" + address.getHostAddress(), "-ext", "san=ip:" + address.getHostAddress()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
							.inheritIO().start().waitFor() != 0) {
				throw new IOException("keytool made no " + store); //$NON-NLS-1$
			}
			KeyStore keys = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, guid.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, guid.toCharArray());
			SSLContext c = SSLContext.getInstance("TLS"); //$NON-NLS-1$
			c.init(kmf.getKeyManagers(), null, null);
			return c;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** Answers an HTTP request with the agent's state: its registration, bundles, features, sub-agent directories and inventory. */
	private void page(Socket socket) throws IOException {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] request = (in.readLine() + "  ").split(" ", -1); //$NON-NLS-1$ //$NON-NLS-2$
			for (String h = in.readLine(); h != null && h.length() > 0; h = in.readLine()) {
				// the headers
			}
			String[] f = ("" + load(endpointFile).values().stream().filter(v -> ((String) v).startsWith(guid + ",")).findFirst().orElse("") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ ",,,,,,,,,,").split(",", -1); //$NON-NLS-1$ //$NON-NLS-2$
			StringBuilder h = new StringBuilder("<html><head><title>Common agent ").append(guid).append("</title></head><body><h1>Common agent ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(guid).append("</h1><table>"); //$NON-NLS-1$
			String[] names = { "Id", "Host", "Address", "Port", "Type", "Status", "Started" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			String[] values = { guid, f[1], f[2], f[3], f[4], "5".equals(f[9]) ? "active" : f[9], //$NON-NLS-1$ //$NON-NLS-2$
					f[10].length() > 0 ? new Date(Long.parseLong(f[10])).toString() : "" }; //$NON-NLS-1$
			for (int i = 0; i < names.length; i++) {
				h.append("<tr><th align=left>").append(names[i]).append("</th><td>").append(AgentServices.escape(values[i])).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			h.append("</table>"); //$NON-NLS-1$
			list(h, "Bundles", Arrays.stream(agentServices.getBundles()).map(b -> b.getName() + " " + b.getVersion() + " (" + b.getSymbolicName() + ", state " + b.getState() + ")").toArray()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			list(h, "Features", agentServices.getFeaturesList()); //$NON-NLS-1$
			String[] dirs = subagentRoot().list();
			list(h, "Sub-agent directories", dirs == null ? new String[0] : dirs); //$NON-NLS-1$
			File inventory = new File(agentServices.inventory().getAgentInventoryFilename());
			list(h, "Inventory", inventory.isFile() ? new Object[] { inventory + ", collected " + new Date(inventory.lastModified()) } : new Object[0]); //$NON-NLS-1$ //$NON-NLS-2$
			boolean found = "/".equals(request[1]); //$NON-NLS-1$
			byte[] body = (found ? h.append("</body></html>").toString() : "Not found: " + request[1]).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$ //$NON-NLS-2$
			OutputStream out = s.getOutputStream();
			out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: text/" + (found ? "html" : "plain") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					+ "; charset=UTF-8\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1)); //$NON-NLS-1$ //$NON-NLS-2$
			out.write(body);
			out.flush();
		}
	}

	private static void list(StringBuilder h, String title, Object[] items) {
		h.append("<h2>").append(title).append("</h2>").append(items.length == 0 ? "<p>none</p>" : "<ul>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (Object item : items) {
			h.append("<li>").append(AgentServices.escape(item.toString())).append("</li>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		h.append(items.length == 0 ? "" : "</ul>"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void call(ObjectInputStream in, OutputStream out) throws Exception {
		String service = (String) in.readObject();
		String name = (String) in.readObject();
		Class<?>[] types = (Class<?>[]) in.readObject();
		Object[] args = (Object[]) in.readObject();
		Object result;
		Object target = services.get(service);
		if (target == null) {
			result = new UnsupportedOperationException("No service " + service + " on this agent"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			try {
				Method m = target.getClass().getMethod(name, types);
				result = m.invoke(target, args);
			} catch (InvocationTargetException e) {
				result = e.getCause();
			} catch (NoSuchMethodException e) {
				result = new UnsupportedOperationException(service + "." + name); //$NON-NLS-1$
			}
		}
		ObjectOutputStream o = new ObjectOutputStream(out);
		o.writeObject(result);
		o.flush();
	}

	private void push(DataInputStream in, DataOutputStream out) throws IOException {
		String dir = in.readUTF();
		String name = in.readUTF();
		byte[] content = new byte[in.readInt()];
		in.readFully(content);
		File target = new File(subagentFile(dir), name);
		boolean stored = false;
		if (target.getCanonicalPath().startsWith(subagentRoot().getCanonicalPath() + File.separator)) {
			target.getParentFile().mkdirs();
			try (OutputStream f = new FileOutputStream(target)) {
				f.write(content);
			}
			stored = true;
			log("Stored " + target + " (" + content.length + " bytes)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		out.writeBoolean(stored);
		out.flush();
	}

	File subagentRoot() {
		return new File(workDir, "subagents"); //$NON-NLS-1$
	}

	/** @return the sub-agent file or directory of that relative name, or null when it leads outside */
	File subagentFile(String relative) throws IOException {
		File f = new File(subagentRoot(), relative);
		return f.getCanonicalPath().startsWith(subagentRoot().getCanonicalPath() + File.separator) ? f : null;
	}

	/** Writes or renews this agent's line in the endpoint properties, with a new start time. */
	synchronized void register() throws IOException {
		Properties p = load(endpointFile);
		int port = server.getLocalPort();
		String arch = System.getProperty("os.arch").replace("amd64", "x86_64"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String os = System.getProperty("os.name").toUpperCase(Locale.ENGLISH).startsWith("WINDOWS") ? "WINNT" : System.getProperty("os.name"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String host = address.equals(InetAddress.getLoopbackAddress()) ? InetAddress.getLocalHost().getHostName() : address.getHostName();
		String line = guid + "," + host + "," + address.getHostAddress() + "," + port + "," + AGENT_TYPE + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ EndpointDescription.toOsType(os) + "," + System.getProperty("os.version") + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ EndpointDescription.toOsArch(arch) + "," + Locale.getDefault() + ",5," + System.currentTimeMillis(); //$NON-NLS-1$ //$NON-NLS-2$
		int i = 0;
		while (p.getProperty("agent." + i) != null && !p.getProperty("agent." + i).startsWith(guid + ",")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			i++;
		}
		p.setProperty("agent." + i, line); //$NON-NLS-1$
		endpointFile.getAbsoluteFile().getParentFile().mkdirs();
		store(p, endpointFile);
	}

	static Properties load(File f) throws IOException {
		Properties p = new Properties();
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		}
		return p;
	}

	static void store(Properties p, File f) throws IOException {
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
	}
}
