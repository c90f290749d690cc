/*
 * Tests the transfer service against a fake agent: a loopback socket thread reads each request
 * with DataTransfer and writes back a Response, so one delete succeeds and the other's remote
 * error surfaces as a local exception. A second test cancels a get right after building it and
 * checks that the local file is still there.
 */
package com.ibm.esupport.filexfer.casimpl.rm;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.esupport.filexfer.FileNotFoundException;
import com.ibm.esupport.filexfer.casimpl.DataTransfer;
import com.ibm.esupport.filexfer.casimpl.RemoteException;
import com.ibm.esupport.filexfer.casimpl.Request;
import com.ibm.esupport.filexfer.casimpl.RequestFileDelete;
import com.ibm.esupport.filexfer.casimpl.Response;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/** The transfer service sends requests to the agent's listener and maps its answers. */
class CASTransferServiceImplTest {

	@Test
	void deleteGoesToAgentAndRemoteErrorsAreMapped() throws Exception {
		new Activator();
		System.setProperty("com.ibm.esupport.filexfer.casimpl.transferMode", "direct");
		// Port 0 picks a free port, which the calls below read back from the socket; the listener
		// is bound to loopback only.
		try (ServerSocket agent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				try (Socket s = agent.accept()) {
					// One connection is accepted and exactly two requests are answered on it, one
					// for each deleteRemoteFiles call below.
					for (int i = 0; i < 2; i++) {
						Request r = (Request) DataTransfer.read(s.getInputStream());
						String[] files = ((RequestFileDelete) r).getFileNames();
						// "/gone" gets a RemoteException named FileNotFound, which the second
						// assertion expects to come back as FileNotFoundException; any other path
						// gets TRUE.
						Object answer = files[0].equals("/gone") ? new RemoteException("FileNotFound", "no file", null) : Boolean.TRUE;
						Response.write(new Response(r.getID(), answer), s.getOutputStream());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			t.start();
			CASTransferServiceImpl svc = new CASTransferServiceImpl();
			InetAddress host = InetAddress.getLoopbackAddress();
			assertTrue(svc.deleteRemoteFiles(new String[] { "/tmp/a" }, host, agent.getLocalPort(), "u", "p".toCharArray()));
			assertThrows(FileNotFoundException.class,
					() -> svc.deleteRemoteFiles(new String[] { "/gone" }, host, agent.getLocalPort(), "u", "p".toCharArray()));
			// Waits at most five seconds for the listener thread to finish its two answers.
			t.join(5000);
		}
	}

	@Test
	void cancellingAPendingGetKeepsTheExistingLocalFile() throws Exception {
		java.io.File local = java.io.File.createTempFile("inventory", ".xml");
		local.deleteOnExit();
		CASTransferImpl get = new CASTransferImpl("/remote/inventory.xml", local.getPath(), InetAddress.getLoopbackAddress(),
				9510, "u", "p".toCharArray(), null, true, false);
		// The temporary file created above must survive the cancel.
		get.cancel();
		assertTrue(local.exists());
	}
}
