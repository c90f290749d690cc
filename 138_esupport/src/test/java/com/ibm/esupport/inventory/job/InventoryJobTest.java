package com.ibm.esupport.inventory.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esupport.internal.inventory.ui.nls.UIStrings;
import com.ibm.esupport.inventory.tasks.InventoryTask;
import com.ibm.esupport.inventory.ui.PassiveInventoryViewFactory;
import com.ibm.esupport.managers.artifact.ILocalArtifact;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.resourcemanager.registration.RmConfig;
import com.ibm.esupport.sec.Credentials;
import com.ibm.esupport.sec.accounts.AccountsProxy;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InventoryJobTest {

	/** Job: inventory job for an agent; a failed collection ends in an error naming the host. */
	@Test
	void failedCollectionGivesErrorStatus(@TempDir Path dir) throws Exception {
		// RmConfig.EP_PROPERTIES is pointed at an empty file inside the temporary directory, which
		// JUnit removes after the test.
		Path ep = dir.resolve("endpoint.properties");
		Files.write(ep, new byte[0]);
		System.setProperty(RmConfig.EP_PROPERTIES, ep.toString());
		AccountsProxy.setCredentials(new Credentials("Operating System", "127.0.0.1", null, null, "u", "p".toCharArray(), false));
		// Port 0 lets the system pick a free port; the task reads it back through getLocalPort.
		try (ServerSocket agent = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				try (Socket s = agent.accept()) {
					ObjectInputStream in = new ObjectInputStream(s.getInputStream());
					// The agent thread consumes the four objects the job writes before it opens
					// its own output stream and answers.
					for (int i = 0; i < 4; i++)
						in.readObject();
					ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
					out.writeObject(Integer.valueOf(1)); // the collection failed on the agent
					out.flush();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			InventoryTask task = new InventoryTask();
			task.setHostname("db1");
			task.setIpAddress("127.0.0.1");
			task.setPort(agent.getLocalPort());
			IStatus status = new InventoryJob(task, "com.ibm.esupport.inventory.ui").run(new NullProgressMonitor());
			// Joining waits until the agent thread has finished its exchange, so the status is
			// checked only after the reply was sent.
			t.join();
			assertEquals(IStatus.ERROR, status.getSeverity());
			// The message is also the assertion's failure text, so a wrong message shows up in the
			// report.
			assertTrue(status.getMessage().contains("db1"), status.getMessage());
		}
	}

	/** Job: open a saved inventory file of a case in the inventory viewer. */
	@Test
	void savedInventoryOpensAsTree(@TempDir Path dir) throws Exception {
		File file = dir.resolve("inventory.xml").toFile();
		Files.writeString(file.toPath(), "<ResourceCollection><ResourceCollectionContext>"
				+ "<Resource type=\"ComputerSystem\" id=\"c\" name=\"db1\"/></ResourceCollectionContext>"
				+ "<ResourceList type=\"SoftwareElement\"><Resource type=\"SoftwareElement\" id=\"s\" name=\"App\"/></ResourceList>"
				+ "</ResourceCollection>");
		// A dynamic proxy stands in for the artifact: getLocalFile returns the file and every
		// other method returns null.
		ILocalArtifact artifact = (ILocalArtifact) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ILocalArtifact.class }, (p, m, a) -> "getLocalFile".equals(m.getName()) ? file : null);
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			Dialog viewer = new PassiveInventoryViewFactory().getViewer(shell, artifact, null);
			viewer.create();
			// Window.create builds the dialog shell and its contents without opening it, so the
			// tree can be searched without running an event loop.
			assertNotNull(find(viewer.getShell(), Tree.class));
		} finally {
			// Disposing the parent shell also disposes the dialog shell created on it.
			shell.dispose();
		}
	}

	/** Job: a saved inventory file that does not parse shows its message, and Details still works. */
	@Test
	void unreadableSavedInventoryKeepsDetailsWorking(@TempDir Path dir) throws Exception {
		File file = dir.resolve("inventory.xml").toFile();
		// Plain text, not XML, so the viewer cannot parse it into an inventory.
		Files.writeString(file.toPath(), "no inventory");
		ILocalArtifact artifact = (ILocalArtifact) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ILocalArtifact.class }, (p, m, a) -> "getLocalFile".equals(m.getName()) ? file : null);
		Shell shell = new Shell(Display.getDefault());
		try {
			Dialog viewer = new PassiveInventoryViewFactory().getViewer(shell, artifact, null);
			viewer.create();
			// find returns the first Button in depth-first order; the next line checks that this
			// is the Details button.
			Button details = (Button) find(viewer.getShell(), Button.class);
			assertEquals(UIStrings.Details, details.getText());
			// setSelection alone sends no event in SWT, so the selection listener is triggered by
			// hand with notifyListeners.
			details.setSelection(true);
			details.notifyListeners(SWT.Selection, new Event());
			// With unparsable content no Tree is built, even after Details has been toggled.
			assertNull(find(viewer.getShell(), Tree.class));
		} finally {
			shell.dispose();
		}
	}

	/** Job: a saved inventory file that cannot be read still builds the viewer whole, to close it after. */
	@Test
	void missingSavedInventoryBuildsTheViewer(@TempDir Path dir) throws Exception {
		// The file is never written, so the artifact points at a path that does not exist.
		File file = dir.resolve("inventory.xml").toFile();
		ILocalArtifact artifact = (ILocalArtifact) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ILocalArtifact.class }, (p, m, a) -> "getLocalFile".equals(m.getName()) ? file : null);
		Shell shell = new Shell(Display.getDefault());
		try {
			// Pop-up menus are created on the parent shell before the viewer is built over the
			// missing file.
			MenuHelper.createPopUpMenus(shell, null);
			Dialog viewer = new PassiveInventoryViewFactory().getViewer(shell, artifact, null);
			viewer.create();
			// The viewer shell must still be alive after create, so the dialog can be closed
			// normally.
			assertFalse(viewer.getShell().isDisposed());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Depth-first search: each child is tested before its own children, and the first match in
	 * child order wins; null means nothing below c matches.
	 */
	private static Control find(Composite c, Class<?> type) {
		for (Control child : c.getChildren()) {
			if (type.isInstance(child))
				return child;
			if (child instanceof Composite) {
				Control found = find((Composite) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
