package com.ibm.collaboration.realtime.invitations.widgets;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.ibm.collaboration.realtime.invitations.strings.Messages;

/**
 * The tools section of the invite dialog: the tools of the dialog's mode are offered in its order,
 * and choosing one tells the dialog, which then sets the other buttons.
 */
public class AdditionalToolsButtonAreaTest {

	@Test
	void offersTheToolsOfTheModeAndReportsAChoice() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			// mode 3 of the invite dialog: audio bridge, then computer audio
			AdditionalToolsButtonArea area = new AdditionalToolsButtonArea(shell, SWT.NONE, new int[] {2, 0});
			List<String> events = new ArrayList<String>();
			area.addPropertieChangeListener(e -> events.add(e.getPropertyName()));

			Button bridge = (Button) area.getChildren()[0];
			assertEquals(Messages.InviteDialog_Telephone_services, bridge.getText());
			assertEquals(Messages.InviteDialog_computer_Audio_services, ((Button) area.getChildren()[1]).getText());

			bridge.setSelection(true);
			bridge.notifyListeners(SWT.Selection, null);
			assertEquals(List.of("Selection_Changed"), events);
			assertTrue(area.getToolChechedState(2));
			assertFalse(area.getToolChechedState(1), "video is not offered in this mode");

			area.setSelectedState(2, false);
			area.setEnabledState(0, false);
			assertFalse(area.getToolChechedState(2));
			assertFalse(((Button) area.getChildren()[1]).getEnabled());
		} finally {
			shell.dispose();
		}
	}
}
