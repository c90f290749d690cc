/*
 * Drives Add To on a file shown by the topology manager: a mocked remote artifact on the local
 * node points at a real temporary file, is selected in a table, and the listener is fired. A
 * job-change listener catches the result of the FileTransferJob that follows, and the test waits
 * up to about ten seconds for that job and requires an OK status.
 */
package com.ibm.esupport.managers.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.esupport.managers.artifact.ArtifactManagerHelper;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.ICase;
import com.ibm.esupport.managers.topology.IRemoteArtifact;
import com.ibm.esupport.managers.topology.TopologyManagerService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenuAddToSelectionListenerTest {

	/** Job: Add To a case on a file of the topology manager ends by handing the view refresh to the display. */
	@Test
	void addToTransferEndsWithoutError(@TempDir Path dir) throws Exception {
		ArtifactManagerHelper.setArtifactRootParentDirectory(dir.toFile());
		// a case made earlier: creating one here would also refresh case views of other tests
		Files.createDirectories(dir.resolve("cases/PMR7"));
		// getCase finds the case from the directory created just above.
		ICase c = CaseManagerService.getCaseManagerService().getCase("PMR7");
		File f = Files.write(dir.resolve("trace.log"), "x".getBytes()).toFile();
		IRemoteArtifact a = mock(IRemoteArtifact.class);
		// The local node makes the transfer read the path on this machine, which is the file
		// written below.
		when(a.getNode()).thenReturn(TopologyManagerService.getTopologyManagerService().getLocalNode());
		when(a.getDisplayName()).thenReturn("trace.log");
		when(a.getRemotePath()).thenReturn(f.getPath());
		final IStatus[] result = new IStatus[1];
		// Registered before the listener is fired so the job's done event cannot be missed; the
		// one-element array lets the anonymous class hand the status back.
		Job.getJobManager().addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (event.getJob() instanceof FileTransferJob)
					result[0] = event.getResult();
			}
		});
		Shell shell = new Shell(Display.getDefault());
		try {
			TableViewer table = new TableViewer(shell);
			table.setContentProvider(ArrayContentProvider.getInstance());
			table.setInput(new Object[] { a });
			table.setSelection(new StructuredSelection(a));
			// the case tree the job's refresh reads (it shows no cases, so nothing is refreshed)
			MenuHelper.treeViewer = new TreeViewer(shell);
			new MenuAddToSelectionListener(table, c, shell).widgetSelected(null);
			// Polls at most 1000 times 10 ms, about 10 seconds, stopping as soon as a status
			// arrives.
			for (int i = 0; i < 1000 && result[0] == null; i++)
				Thread.sleep(10);
			// On timeout the message shows "null"; otherwise it shows the failed status.
			assertTrue(result[0] != null && result[0].isOK(), String.valueOf(result[0]));
		} finally {
			shell.dispose();
		}
	}
}
