package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallActionToolBar;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** A meeting room's Audio and Video panel, which has no call window, offers Mute for the user in the room's call. */
class ToolBarMuteTest {

	@Test
	void panelMutesTheUserInTheRoomsCall() throws Exception {
		Call call = mock(Call.class);
		Participant me = mock(Participant.class, RETURNS_DEEP_STUBS);
		when(call.getParticipant("alice")).thenReturn(me);
		when(call.isCapabilitySupported("muteParticipant")).thenReturn(true);
		when(me.getStatus().getStatus()).thenReturn("connected");
		ICallActionControl panel = mock(ICallActionControl.class);
		when(panel.getPluginId()).thenReturn("com.ibm.rtc.meetings.telephony.ui");
		when(panel.getCall()).thenReturn(call);
		Shell shell = new Shell();
		try (MockedStatic<TelephonyUIPlugin> plugins = mockStatic(TelephonyUIPlugin.class);
				MockedStatic<CommunityAdapter> community = mockStatic(CommunityAdapter.class)) {
			TelephonyUIPlugin plugin = mock(TelephonyUIPlugin.class);
			plugins.when(TelephonyUIPlugin::getDefault).thenReturn(plugin);
			community.when(CommunityAdapter::getMyUserID).thenReturn("alice");
			// its animated picture needs the running plug-in
			ToolBarMute mute = spy(new ToolBarMute());
			doReturn(null).when(mute).getImageDescriptor();
			CallActionDescriptor descriptor = mock(CallActionDescriptor.class);
			when(descriptor.getAction("com.ibm.rtc.meetings.telephony.ui")).thenReturn(mute);
			List<CallActionDescriptor> descriptors = new ArrayList<CallActionDescriptor>();
			descriptors.add(descriptor);
			when(plugin.getCallActions()).thenReturn((ArrayList) descriptors);
			new CallActionToolBar(shell, panel).loadCallActions();

			// Mute is offered in the connected call, and shows the user's muting there
			assertTrue(mute.isEnabled());
			when(me.isAudioMuted()).thenReturn(true);
			assertTrue(mute.isMuted());
		} finally {
			shell.dispose();
		}
	}

	/** Alt+6 pressed in the room's panel, whose Mute has no call window, goes by without an error. */
	@Test
	void altSixInThePanelLeavesTheKeyAlone() {
		Shell shell = new Shell();
		try (MockedStatic<TelephonyUIPlugin> plugins = mockStatic(TelephonyUIPlugin.class)) {
			plugins.when(TelephonyUIPlugin::getDefault).thenReturn(mock(TelephonyUIPlugin.class));
			ToolBarMute mute = new ToolBarMute();
			// the Alt+6 filter is added on the UI thread
			while (Display.getDefault().readAndDispatch()) {}
			assertDoesNotThrow(() -> shell.notifyListeners(SWT.KeyDown, altSix()));
			mute.dispose();
		} finally {
			shell.dispose();
		}
	}

	/** The room's full-screen bar makes every call action and disposes at once those it doesn't show: these hear no keys. */
	@Test
	void muteDisposedAtOnceHearsNoKeys() {
		int[] asked = { 0 };
		Shell shell = new Shell();
		try (MockedStatic<TelephonyUIPlugin> plugins = mockStatic(TelephonyUIPlugin.class)) {
			plugins.when(TelephonyUIPlugin::getDefault).thenReturn(mock(TelephonyUIPlugin.class));
			new ToolBarMute() {
				public CallWindow getCallWindow() {
					asked[0]++;
					return null;
				}
			}.dispose();
			while (Display.getDefault().readAndDispatch()) {}
			shell.notifyListeners(SWT.KeyDown, altSix());
			assertEquals(0, asked[0]);
		} finally {
			shell.dispose();
		}
	}

	private static Event altSix() {
		Event key = new Event();
		key.stateMask = SWT.ALT;
		key.keyCode = '6';
		return key;
	}
}
