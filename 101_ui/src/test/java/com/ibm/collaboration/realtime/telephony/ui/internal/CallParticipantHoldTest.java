/*
 * Tests the call window's participant pieces without a running plug-in. Each test stubs
 * TelephonyUIPlugin.getDefault, and ServiceHub where a directory lookup is needed, with Mockito
 * static mocks that hold only inside their try blocks. The cases cover: a party's hold status and
 * the property events it fires; disposal of a tile's colours; the picture cache keyed by person; a
 * tile's default size; and the renderer a one-to-one video renderer keeps after a party joins.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;

/** A party of the call put on hold, then resumed: the call window hears both and draws the status anew. */
class CallParticipantHoldTest {

	@Test
	void resumedPartyIsDrawnConnectedAgain() {
		List<String> heard = new ArrayList<String>();
		CallParticipantImpl alice;
		// The static stub is needed only while the participant is built; the setters and listener
		// below run with the real getDefault again.
		try (MockedStatic<TelephonyUIPlugin> plugins = mockStatic(TelephonyUIPlugin.class)) {
			plugins.when(TelephonyUIPlugin::getDefault).thenReturn(mock(TelephonyUIPlugin.class));
			alice = new CallParticipantImpl("alice", "c1", false, false);
		}
		// This is set before the listener is added, so any event it fires is kept out of the
		// recorded list.
		alice.setConnected(true);
		alice.addPropertyChangeListener(e -> heard.add(e.getPropertyName() + "=" + e.getNewValue()));

		alice.setOnHold(true);
		// Expected statuses are the Messages strings themselves, so the check holds under any
		// translation.
		assertEquals(Messages.on_hold, alice.getStatus());
		alice.setOnHold(false);
		assertEquals(Messages.connected, alice.getStatus());
		// Exactly two events in order: each hold change fires once, and nothing else reaches the
		// listener.
		assertEquals(List.of("PARTICIPANT_ON_HOLD=true", "PARTICIPANT_ON_HOLD=false"), heard);
	}

	/** A tile closed with its call window releases its colours. */
	@Test
	void tileClosedWithItsWindowReleasesItsColours() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		CallParticipantCanvas tile = new CallParticipantCanvas(shell, SWT.NONE);
		// Disposing the shell disposes its child tile as well, and that is what must release the
		// tile's colours.
		shell.dispose();
		// Every Color field the canvas declares is found by reflection, so a colour field added
		// later is checked without editing the test; the field name is the failure message.
		for (Field colour : CallParticipantCanvas.class.getDeclaredFields()) {
			if (colour.getType() == Color.class) {
				colour.setAccessible(true);
				assertTrue(((Color) colour.get(tile)).isDisposed(), colour.getName());
			}
		}
	}

	/** Bob in one call and then in the next: his directory picture is loaded once, not once per call. */
	@Test
	void directoryPictureIsLoadedOncePerPerson() throws Exception {
		// The default display must exist before SWT can save or build images.
		Display.getDefault();
		File picture = File.createTempFile("bob", ".png");
		picture.deleteOnExit();
		ImageLoader loader = new ImageLoader();
		// An 8 x 8 picture with 24-bit direct colour and separate red, green and blue masks; its
		// width of 8 is checked once it comes back as an Image.
		loader.data = new ImageData[] { new ImageData(8, 8, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		loader.save(picture.getPath(), SWT.IMAGE_PNG);
		DirectoryInfo info = mock(DirectoryInfo.class);
		// The participant finds its picture along PeopleService, then Person, then DirectoryInfo
		// under "ImagePath", so each link in that chain is mocked.
		when(info.get("ImagePath")).thenReturn(picture.getPath());
		Person bob = mock(Person.class);
		when(bob.getDirectoryInfo()).thenReturn(info);
		PeopleService people = mock(PeopleService.class);
		when(people.getPersonById("bob")).thenReturn(bob);
		try (MockedStatic<TelephonyUIPlugin> plugins = mockStatic(TelephonyUIPlugin.class);
				MockedStatic<ServiceHub> hub = mockStatic(ServiceHub.class)) {
			plugins.when(TelephonyUIPlugin::getDefault).thenReturn(mock(TelephonyUIPlugin.class));
			hub.when(() -> ServiceHub.getService(PeopleService.SERVICE_TYPE)).thenReturn(people);
			Image first = new CallParticipantImpl("bob", "c1").getImage();
			assertEquals(8, first.getBounds().width);
			// assertSame rather than assertEquals: a second participant for "bob" must get the
			// very same Image object, which shows the picture was cached per person and not read
			// from disk again.
			assertSame(first, new CallParticipantImpl("bob", "c1").getImage());
		}
	}

	/** A layout that asks a tile for its size with no preference gets the tile's 103 x 104. */
	@Test
	void tileWithoutHintsHasItsOwnSize() {
		Shell shell = new Shell(Display.getDefault());
		try {
			CallParticipantCanvas tile = new CallParticipantCanvas(shell, SWT.NONE);
			// SWT.DEFAULT for both hints means no width or height is preferred, so the result is
			// the tile's own fixed size.
			assertEquals(new Point(103, 104), tile.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		} finally {
			shell.dispose();
		}
	}

	/** Bob added to a one-to-one video call is still drawn with the video tile. */
	@Test
	void partyAddedToVideoCallKeepsTheVideoTile() {
		ICallParticipant me = mock(ICallParticipant.class);
		// Only the local user is stubbed; Bob's isLocalUser keeps the mock default of false, so he
		// counts as the remote party.
		when(me.isLocalUser()).thenReturn(true);
		ICallParticipant bob = mock(ICallParticipant.class);
		ICallWindow window = mock(ICallWindow.class);
		when(window.getCallParticipants()).thenReturn(new ICallParticipant[] { me, bob });
		CallParticipantsViewerEx viewer = mock(CallParticipantsViewerEx.class);
		when(viewer.getCallWindow()).thenReturn(window);
		TelephonyUIPlugin plugin = mock(TelephonyUIPlugin.class);
		when(plugin.getImage(anyString())).thenReturn(new Image(Display.getDefault(), 8, 8));
		try (MockedStatic<TelephonyUIPlugin> plugins = mockStatic(TelephonyUIPlugin.class)) {
			plugins.when(TelephonyUIPlugin::getDefault).thenReturn(plugin);
			// mockConstruction turns every renderer built in this block into a mock, so the test
			// checks which class was built, not how it draws.
			try (MockedConstruction<CallParticipantRendererEx> plain = mockConstruction(CallParticipantRendererEx.class);
					MockedConstruction<CallParticipantVideoRendererEx> video = mockConstruction(CallParticipantVideoRendererEx.class)) {
				OneToOneVideoParticipantsRendererEx renderer = new OneToOneVideoParticipantsRendererEx(viewer);
				renderer.participantAdded(bob);
				// The package-visible _renderer field is read directly to see which renderer is
				// current after Bob joins.
				assertTrue(renderer._renderer instanceof CallParticipantVideoRendererEx);
			}
		}
	}
}
