/*
 * Replaces the static PlatformUI.getWorkbench with a Mockito static mock that returns a workbench
 * whose help system is also a mock. The test runs the handler with an empty ExecutionEvent. It
 * then checks which help resource path was opened and that the page it names exists in the
 * plug-in's resources.
 */
package com.ibm.esupport.troubleshootisa.doc;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** Job: the Help-menu command opens the "contacting support" page that this plug-in ships. */
class HelpMenuHandlerTest {

	@Test
	void commandOpensTheShippedPage() throws Exception {
		IWorkbench workbench = mock(IWorkbench.class);
		IWorkbenchHelpSystem help = mock(IWorkbenchHelpSystem.class);
		when(workbench.getHelpSystem()).thenReturn(help);
		// The static mock is active only inside this try block; closing it restores the real
		// PlatformUI.
		try (MockedStatic<PlatformUI> ui = mockStatic(PlatformUI.class)) {
			ui.when(PlatformUI::getWorkbench).thenReturn(workbench);
			new HelpMenuHandler().execute(new ExecutionEvent());
		}
		// The path is "/" plus the plug-in id plus "/" plus the page's file name.
		verify(help).displayHelpResource("/com.ibm.esupport.troubleshootisa.doc/conceptcontactingibm.html");
		assertTrue(new File("src/main/resources/conceptcontactingibm.html").isFile());
	}
}
