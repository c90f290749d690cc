package com.ibm.collaboration.realtime.telephony.ui;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallActionBar;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import java.lang.reflect.Field;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** In a two-person call, End Call on either side ends the call for both. */
class CallEndTest {

	/** The caller's End Call ends the call (for everyone, the caller being its moderator), not only leaves it. */
	@Test
	void endCallButtonEndsTheCall() {
		CallWindow window = mock(CallWindow.class);
		when(window.getCallID()).thenReturn("call1");
		when(window.getParticipantCount()).thenReturn(2);
		Shell shell = new Shell(Display.getDefault());
		for (String key : new String[] { "ACTION_BAR_GRADIENT_TOP", "ACTION_BAR_GRADIENT_BOTTOM", "BORDER",
				"IMAGEBORDERFOREGROUNDWHITE", "FONT_COLOR" })
			ColorCache.cacheColor(key, new RGB(0, 128, 0));
		try (MockedStatic<TelephonyUIPlugin> plugin = mockStatic(TelephonyUIPlugin.class);
				MockedStatic<CallHandler> calls = mockStatic(CallHandler.class)) {
			TelephonyUIPlugin images = mock(TelephonyUIPlugin.class);
			when(images.getImage(anyString())).thenReturn(new Image(shell.getDisplay(), 8, 8));
			plugin.when(TelephonyUIPlugin::getDefault).thenReturn(images);
			calls.when(() -> CallHandler.getCall("call1")).thenReturn(mock(Call.class));
			CallActionBar bar = new CallActionBar(window, shell, SWT.NONE);
			Event up = new Event();
			up.button = 1;
			up.x = 5;
			up.y = 5;
			bar.getChildren()[0].notifyListeners(SWT.MouseUp, up);
			calls.verify(() -> CallHandler.endCall("call1", false));
		} finally {
			shell.dispose();
		}
	}

	/** The callee hangs up: the caller, the one participant left connected, ends the call too. */
	@Test
	void lastConnectedParticipantEndsTheCall() throws Exception {
		CallWindow window = mock(CallWindow.class);
		when(window.getParticipants()).thenReturn(new Person[] { mock(Person.class), mock(Person.class) });
		when(window.getConnectedParticipantCount()).thenReturn(1);
		when(window.getParticipantByID("bob")).thenReturn(mock(ICallParticipant.class));
		Field windows = CallWindowHandler.class.getDeclaredField("s_callWindows");
		windows.setAccessible(true);
		((Map<Object, Object>) windows.get(null)).put("call1", window);
		CallEvent hungUp = CallEventFactory.getInstance().createCallEvent();
		hungUp.setEventType("participantDisconnected");
		hungUp.setCallId("call1");
		hungUp.setParticipantId("bob");
		try (MockedStatic<CallHandler> calls = mockStatic(CallHandler.class);
				MockedStatic<CommunityAdapter> community = mockStatic(CommunityAdapter.class)) {
			community.when(CommunityAdapter::getMyUserID).thenReturn("alice");
			new CListener("call1").processLocalCallEvent(hungUp);
			calls.verify(() -> CallHandler.endCall("call1", false));
		} finally {
			((Map<Object, Object>) windows.get(null)).remove("call1");
		}
	}
}
