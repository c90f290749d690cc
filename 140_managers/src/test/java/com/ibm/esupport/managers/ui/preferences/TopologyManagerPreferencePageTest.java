/*
 * Checks the agent manager preference page by driving its SWT controls directly in a real shell.
 * Each test puts an anonymous plug-in that answers with a fresh in-memory store in place before
 * building the page. The first test swaps the admin radio label for a translated text and then
 * checks the endpoint file written by registration. The second types an out-of-range timeout and
 * checks that the page reports itself invalid.
 */
package com.ibm.esupport.managers.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.esupport.managers.topology.IAgentManagerClient;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.TopologyManagerPlugin;
import com.ibm.esupport.managers.ui.casemgr.handlers.NewCaseHandlerTest;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;
import com.ibm.esupport.resourcemanager.registration.RmConfig;

import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TopologyManagerPreferencePageTest {

	/** Job: the admin role picked on Remote Systems, its label translated, registers the admin feature. */
	@Test
	void adminRoleRegistersTheAdminFeature(@TempDir Path dir) throws Exception {
		// A PreferenceStore built without a file name lives only in memory, so nothing the page
		// stores reaches disk.
		final IPreferenceStore store = new PreferenceStore();
		new TopologyManagerPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		String label = UIStrings.ISAAdmin;
		// A translated label shows that the button is found by its displayed text while the stored
		// feature keeps the untranslated value.
		UIStrings.ISAAdmin = "Administrateur";
		Shell shell = new Shell(Display.getDefault());
		// Port 0 lets the system pick a free port, bound to loopback with a backlog of one; the
		// test never accepts on this socket, and try-with-resources closes it.
		try (ServerSocket agentManager = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new TopologyManagerPreferencePage().createControl(shell);
			Button admin = (Button) NewCaseHandlerTest.find(shell, Button.class, "Administrateur");
			admin.setSelection(true);
			// In SWT, setSelection sends no Selection event, so the listeners are notified by hand
			// as a click would do.
			admin.notifyListeners(SWT.Selection, new Event());
			IAgentManagerClient client = TopologyManagerService.getTopologyManagerService().getAgentManagerClient();
			client.setAgentManagerHostName("127.0.0.1");
			// Host and port point registration at the local listening socket rather than at any
			// real agent manager.
			client.setAgentManagerPort(String.valueOf(agentManager.getLocalPort()));
			System.setProperty(RmConfig.EP_PROPERTIES, dir.resolve("endpoint.properties").toString());
			client.register(true);
			Properties endpoint = new Properties();
			// Files.readString followed by Properties.load on a Reader reads the file as
			// characters, not as ISO-8859-1 bytes.
			endpoint.load(new StringReader(Files.readString(dir.resolve("endpoint.properties"))));
			// The label was "Administrateur", yet the feature must come out as the key "ISAAdmin".
			assertEquals("ISAAdmin", endpoint.getProperty("agentManager.feature"));
		} finally {
			UIStrings.ISAAdmin = label;
			shell.dispose();
		}
	}

	/** Job: a connection timeout outside 1 to 3600, typed on Remote Systems, keeps the page from being stored. */
	@Test
	void timeoutOutsideItsRangeLeavesThePageInvalid() {
		final IPreferenceStore store = new PreferenceStore();
		// The default of 10 lies inside 1 to 3600, so only the typed value can make the page
		// invalid.
		store.setDefault("agentConnectTimeout", 10);
		new TopologyManagerPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		Shell shell = new Shell(Display.getDefault());
		try {
			TopologyManagerPreferencePage page = new TopologyManagerPreferencePage();
			page.createControl(shell);
			// The test treats the text widget returned for a null label as the timeout field.
			Text timeout = (Text) NewCaseHandlerTest.find(shell, Text.class, null);
			// 0 is one below the lowest accepted value of 1.
			timeout.setText("0");
			// A KeyUp event is sent as typing would send it, because the test does not rely on
			// setText alone to reach the page's checks.
			timeout.notifyListeners(SWT.KeyUp, new Event());
			assertFalse(page.isValid());
		} finally {
			shell.dispose();
		}
	}
}
