/*
 * Builds the presenting area against a private extension registry and checks which buttons it
 * shows, then checks that the projector's screen-size icons have visible pixels. The first test
 * declares the extension points and contributions the area reads, installs that registry as the
 * default, and stubs image lookups on the two plug-in instances. It then walks the widget tree to
 * collect button labels in creation order.
 */
package com.ibm.rtc.meetings.projector.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtc.meetings.ui.custom.CustomButton;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Job: the room's tool bar - the presenting area of a room window heads it with the contributed buttons. */
class RoomToolbarTest {

	/**
	 * This public static nested class is named in the registry XML below through getName(), which
	 * is how it is contributed to the tool bar.
	 */
	public static class LeaveAction extends AbstractMeetingAction {
		protected void handlePolicyAvailable(Map policies) {
		}
	}

	/**
	 * Depth-first walk that appends each CustomButton's text in child order and descends into
	 * every other composite. A CustomButton's own children are never visited, so the list follows
	 * widget creation order.
	 */
	private static void buttons(Composite parent, List<String> texts) {
		for (Control c : parent.getChildren()) {
			if (c instanceof CustomButton) {
				texts.add(((CustomButton) c).getText());
			} else if (c instanceof Composite) {
				buttons((Composite) c, texts);
			}
		}
	}

	@Test
	void thePresentingAreaCarriesTheRoomToolbar() throws Exception {
		Object token = new Object();
		// The same token is passed to each addContribution below, tying those contributions to
		// this registry's creator.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		String points = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin>"
				+ "<extension-point id=\"globalToolbarActions\" name=\"Room Toolbar Actions\"/></plugin>";
		// Declares the tool bar point under the contributor com.ibm.rtc.meetings.ui, so its full
		// id becomes com.ibm.rtc.meetings.ui.globalToolbarActions, which is the point the second
		// contribution extends.
		registry.addContribution(new ByteArrayInputStream(points.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.rtc.meetings.ui"), false, "ui", null, token);
		String viewers = "<?xml version=\"1.0\"?><?eclipse version=\"3.2\"?><plugin>"
				+ "<extension-point id=\"contentViewers\" name=\"Projector Content Viewers\"/>"
				+ "<extension-point id=\"viewerSpecificControls\" name=\"Viewer Specific Controls\"/>"
				+ "<extension point=\"com.ibm.rtc.meetings.projector.contentViewers\">"
				+ "<viewer type=\"Empty\" class=\"" + BlankViewer.class.getName() + "\"/></extension>"
				+ "<extension point=\"com.ibm.rtc.meetings.ui.globalToolbarActions\">"
				+ "<action id=\"test.leave\" class=\"" + LeaveAction.class.getName() + "\" displayName=\"Leave Meeting\" displayOrder=\"95\" alignment=\"right\"/>"
				+ "</extension></plugin>";
		// The second contribution comes from the projector contributor. It declares the viewer
		// points, maps the "Empty" content type to BlankViewer, and contributes LeaveAction with
		// displayOrder 95 and right alignment.
		registry.addContribution(new ByteArrayInputStream(viewers.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.rtc.meetings.projector"), false, "projector", null, token);
		// The presenting area is created only after this line, so any lookup it makes through
		// RegistryFactory sees the two contributions above.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);

		// the blank viewer's spinner frames
		new MeetingsUIPlugin() {
			// Returning null for every key keeps image files out of the test.
			public Image getImage(String key) {
				return null;
			}
		};
		// the projector tool bar's images
		new com.ibm.rtc.meetings.projector.Activator() {
			// This instance is never kept in a variable; the test relies only on what constructing
			// it does.
			public Image getImage(String key) {
				return null;
			}
		};
		Shell shell = new Shell(Display.getDefault());
		new PresentingArea().createPartControl(shell);

		List<String> texts = new ArrayList<String>();
		// Collects from the whole shell, so buttons nested at any depth inside the presenting area
		// are counted.
		buttons(shell, texts);
		// the room tools drop-down, then the contributed button under its display name, then the
		// projector's own tool bar: share, stop sharing, give back control
		assertEquals(5, texts.size(), texts.toString());
		assertEquals("Leave Meeting", texts.get(1));
		assertEquals("Stop Sharing", texts.get(3));
		shell.dispose();
	}

	/** The projector's icon-only fit-to-screen and full-screen buttons can be seen: their pictures are not blank. */
	@Test
	void theScreenSizeButtonsShowPictures() {
		// Each name is a PNG under src/main/resources/icons, read relative to the working
		// directory, so the test has to run from the module root.
		for (String name : new String[] { "ST9_zoom_in", "ST9_zoom_out", "ST9_full_screen", "ST9_restore" }) {
			ImageData picture = new ImageData("src/main/resources/icons/" + name + ".png");
			boolean drawn = false;
			for (int x = 0; x < picture.width; x++) {
				for (int y = 0; y < picture.height; y++) {
					// Any pixel with non-zero alpha counts as drawn. In SWT, an image with no
					// alpha data returns 255 for every pixel and so counts as drawn.
					drawn |= picture.getAlpha(x, y) > 0;
				}
			}
			// The icon name is the failure message, naming the picture that came out blank.
			assertTrue(drawn, name);
		}
	}
}
