/*
 * Starts a CommonAgent on a free loopback port and checks its agent.0 line; over one socket puts
 * 100000 random bytes and gets them back unchanged, expects FILE_NOT_FOUND for a missing file, and
 * expects installFeature to fail until the site holds features/tool_1.0.0.jar, then to list it
 * enabled.
 */
package com.ibm.tivoli.cas.agent;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esupport.filexfer.casimpl.DataTransfer;
import com.ibm.esupport.filexfer.casimpl.RemoteException;
import com.ibm.esupport.filexfer.casimpl.RequestGet;
import com.ibm.esupport.filexfer.casimpl.RequestPut;
import com.ibm.esupport.filexfer.casimpl.Response;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceException;
import com.ibm.tivoli.cas.agent.deployer.FeatureServiceWsProvider;
import com.ibm.tivoli.cas.client.agent.AgentClientFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The agent's rules: it registers as a CAS agent, stores what is put and sends it back, installs only features its site has. */
class CommonAgentTest {

	@Test
	void registersStoresAndSendsFilesAndInstallsFeaturesFromTheSite(@TempDir Path dir) throws Exception {
		File endpoint = dir.resolve("endpoint.properties").toFile();
		CommonAgent agent = new CommonAgent(dir.resolve("agent").toFile(), endpoint, InetAddress.getLoopbackAddress());
		int port = agent.start(0);
		try {
			String line = CommonAgent.load(endpoint).getProperty("agent.0");
			assertTrue(line.startsWith(agent.getGuid() + ",") && line.contains(",127.0.0.1," + port + ",CAS,"), line);

			byte[] content = new byte[100000];
			new java.util.Random(1).nextBytes(content);
			Path local = Files.write(dir.resolve("local.bin"), content);
			String remote = dir.resolve("remote/copy.bin").toString();
			InetAddress host = InetAddress.getLoopbackAddress();
			try (Socket s = new Socket(host, port)) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				RequestPut put = new RequestPut(host, port, local.toString(), remote, false, "u", "p".toCharArray());
				DataTransfer.write(put, out);
				put.setResponse((Response) DataTransfer.read(in)); // the packet size
				while (put.hasNext())
					DataTransfer.write(put.getNextPacket(), out);
				assertEquals(Boolean.TRUE, ((Response) DataTransfer.read(in)).getResponse());

				RequestGet get = new RequestGet(host, port, "local", remote, "u", "p".toCharArray());
				DataTransfer.write(get, out);
				ByteArrayOutputStream back = new ByteArrayOutputStream();
				// The reading stops at the first empty packet.
				for (byte[] b; (b = (byte[]) ((Response) DataTransfer.read(in)).getResponse()).length > 0;)
					back.write(b);
				assertArrayEquals(content, back.toByteArray());

				DataTransfer.write(new RequestGet(host, port, "local", remote + ".gone", "u", "p".toCharArray()), out);
				RemoteException e = assertThrows(RemoteException.class, () -> ((Response) DataTransfer.read(in)).getResponse());
				assertEquals(RemoteException.FILE_NOT_FOUND, e.getExceptionType());
			}

			FeatureServiceWsProvider features = (FeatureServiceWsProvider) AgentClientFactory
					.getAgentClient(endpoint.getPath(), "127.0.0.1", port).getProxy(FeatureServiceWsProvider.class);
			File site = dir.resolve("site").toFile();
			assertThrows(FeatureServiceException.class, () -> features.installFeature("tool", "1.0.0", site.toURI().toString(), null));
			Files.createDirectories(site.toPath().resolve("features"));
			Files.write(site.toPath().resolve("features/tool_1.0.0.jar"), new byte[] { 1 });
			features.installFeature("tool", "1.0.0", site.toURI().toString(), null);
			assertArrayEquals(new String[] { "tool_1.0.0:Enabled" }, features.getFeaturesList());
		} finally {
			agent.stop();
		}
	}
}
