/*
 * Exercises the case manager and topology manager services end to end against a temporary artifact
 * root: building a case tree and exporting and importing it, the clipboard after two copies in a
 * row, and a round trip of the agent list. setUp runs before each test and points the artifact
 * root at that test's own JUnit temporary directory, which also holds the export zip and the agent
 * list file. The services come from static getters, and the case service is fetched when the test
 * instance is built.
 */
package com.ibm.esupport.managers.casemgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.esupport.managers.artifact.ArtifactManagerHelper;
import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.topology.IAgentNode;
import com.ibm.esupport.managers.topology.TopologyManagerService;
import com.ibm.esupport.managers.ui.CaseManagerClipboard;
import com.ibm.esupport.managers.ui.MenuHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CaseManagerServiceTest {
	@TempDir
	Path root;

	ICaseManagerService cms = CaseManagerService.getCaseManagerService();

	@BeforeEach
	void setUp() {
		// Must run before any case is created, so that cases, incidents and artifacts go under
		// this test's temporary directory.
		ArtifactManagerHelper.setArtifactRootParentDirectory(root.toFile());
	}

	/** Case manager job: case with incident, folder, note and file; export, then import under a new name. */
	@Test
	void caseWorkExportAndImport() throws Exception {
		ICase c = cms.createNewCase("PMR1");
		IIncident inc = cms.createNewIncident("crash", c);
		IFolder logs = cms.createNewFolder("logs", inc);
		cms.createNewNote(c, "first", "hello");
		File f = Files.write(root.resolve("trace.log"), "x".getBytes()).toFile();
		// createNewArtifact is not on ICaseManagerService, hence the cast; the same file is added
		// once to the logs folder and once directly to the case.
		ICaseArtifact a = ((CaseManagerService) cms).createNewArtifact(logs, root.toFile(), f);
		ICaseArtifact secret = ((CaseManagerService) cms).createNewArtifact(c, root.toFile(), f);
		// Only the case-level copy is marked, so the export below must drop it but keep the copy
		// in the folder.
		secret.setExcludedFromExport(true);

		// Reads the case back by name, so the checks below see what the service returns, not the
		// objects just built.
		ICase again = cms.getCase("PMR1");
		assertEquals("crash", ((IIncident) again.getIncidents().get(0)).getDisplayName());
		assertEquals("hello", ((INote) again.getNotes().get(0)).getText());
		assertEquals("log", a.getType());
		assertEquals("PMR1/crash/logs", logs.getDisplayPath());
		// At least four events (case, incident, folder, note); checked with >= because the
		// artifacts may log more.
		assertTrue(again.getCaseHistory().getEvents().size() >= 4);
		assertThrows(CaseAlreadyExistsException.class, () -> cms.createNewCase("PMR1"));

		File zip = root.resolve("out.zip").toFile();
		assertTrue(cms.exportCase(again, zip));
		// Imported under a new name, so PMR1 and PMR2 exist side by side until the copy is
		// deleted.
		ICase copy = cms.importCase(zip, "PMR2");
		assertTrue(copy.getArtifacts().isEmpty(), "excluded file left out");
		IIncident inc2 = cms.getIncident("PMR2", "crash");
		IFolder logs2 = cms.getFolder("logs", inc2);
		assertEquals(1, logs2.getArtifacts().size());

		cms.delete(copy, null);
		assertNull(cms.getCase("PMR2"));

		// the case trees refresh the list they were given as input: a new case is in it
		List<ICase> cases = cms.listCases();
		ICase added = cms.createNewCase("PMR3");
		// listCases hands back the same list object each time, and createNewCase adds to that
		// list.
		assertSame(cases, cms.listCases());
		assertTrue(cases.contains(added));
	}

	/** Case manager job: a folder copied after a copy of several items is what a paste takes. */
	@Test
	void folderCopyAfterGroupCopy() throws Exception {
		ICase c = cms.createNewCase("PMR4");
		IFolder logs = cms.createNewFolder("logs", c);
		// First copy holds a group of two items, the case and its folder.
		MenuHelper.copy(new Object[] { c, logs }, new Object[0]);
		MenuHelper.copy((Object) logs, null);
		// Zero means the single-folder copy replaced the group rather than adding to it.
		assertEquals(0, CaseManagerClipboard.getClipboard().getCopyItemCount(), "paste takes the folder, not the group");
	}

	/** Topology manager job: support agents added, exported, removed and imported again. */
	@Test
	void agentListRoundTrip() throws Exception {
		TopologyManagerService tms = TopologyManagerService.getTopologyManagerService();
		tms.setLocalMode(true);
		// Port 1 on the loopback address; the test expects an agent created there to report
		// STATE_STOPPED.
		IAgent agent = tms.createNewESAAgent("127.0.0.1", 1, "esa");
		assertEquals("esa", agent.getDisplayName());
		assertEquals(IAgent.STATE_STOPPED, agent.getState());
		File list = root.resolve("agents.txt").toFile();
		// Exported before the delete so that the import below has the agent to restore.
		tms.exportESAAgentList(list);
		assertTrue(tms.deleteAgent(agent));
		// A second delete of the same agent reports false.
		assertFalse(tms.deleteAgent(agent));
		tms.importESAAgentList(list);
		List nodes = tms.listNodes();
		assertEquals(tms.getLocalNode(), nodes.get(0));
		int agents = 0;
		for (Object n : nodes)
			agents += ((IAgentNode) n).getAgents().size();
		assertTrue(agents >= 2, "local agent and the imported one");
		int local = ((IAgentNode) nodes.get(0)).getAgents().size();
		// Listing the nodes a second time must not add the imported agent again to the local node.
		assertEquals(local, ((IAgentNode) tms.listNodes().get(0)).getAgents().size(), "no agent twice");
	}
}
