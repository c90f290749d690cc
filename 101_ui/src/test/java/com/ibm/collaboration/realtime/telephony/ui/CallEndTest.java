package com.ibm.collaboration.realtime.telephony.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;

import java.lang.reflect.Field;
import java.util.Map;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** In a two-person call, the other side's hang-up ends the call for the one left (End Call itself: CallActionBarTest). */
class CallEndTest {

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

	/** A call whose window was closed still ends and leaves the call list when the other side hangs up or it terminates. */
	@Test
	void callWithoutWindowStillEnds() throws Exception {
		CallEvent hungUp = CallEventFactory.getInstance().createCallEvent();
		hungUp.setEventType("participantDisconnected");
		hungUp.setCallId("call3");
		hungUp.setParticipantId("bob");
		CallEvent ended = CallEventFactory.getInstance().createCallEvent();
		ended.setEventType("callTerminated");
		ended.setCallId("call3");
		TelephonyUIPlugin plugin = mock(TelephonyUIPlugin.class);
		when(plugin.getPluginPreferences()).thenReturn(new Preferences());
		try (MockedStatic<CallHandler> calls = mockStatic(CallHandler.class);
				MockedStatic<CommunityAdapter> community = mockStatic(CommunityAdapter.class);
				MockedStatic<TelephonyUIPlugin> plugins = mockStatic(TelephonyUIPlugin.class)) {
			community.when(CommunityAdapter::getMyUserID).thenReturn("alice");
			plugins.when(TelephonyUIPlugin::getDefault).thenReturn(plugin);
			new CListener("call3").processLocalCallEvent(hungUp);
			calls.verify(() -> CallHandler.endCall("call3", false));
			new CListener("call3").processLocalCallEvent(ended);
			calls.verify(() -> CallHandler.removeCallFromCalls("call3"), times(2));
		}
	}

	/** With the unified telephony (SUT) plug-in installed, a computer call (a voice chat's window)
	 * is still a voice call, ended through the phone grid; other calls are SUT's. */
	@Test
	void computerCallEndsThroughVoipWithSut() throws Exception {
		CallWindow window = mock(CallWindow.class);
		when(window.isVoiceCall()).thenReturn(true);
		Field windows = CallWindowHandler.class.getDeclaredField("s_callWindows");
		windows.setAccessible(true);
		((Map<Object, Object>) windows.get(null)).put("call2", window);
		CallHandler.addCallToCalls("call2", mock(Call.class));
		try (MockedStatic<CommunityAdapter> community = mockStatic(CommunityAdapter.class)) {
			community.when(CommunityAdapter::isSUTEnabled).thenReturn(true);
			assertEquals(CallHandler.VOICE_CALL_TYPE, CallHandler.getCallType("call2"));
			when(window.isVoiceCall()).thenReturn(false);
			assertEquals(CallHandler.CTC_CALL_TYPE, CallHandler.getCallType("call2"));
		} finally {
			((Map<Object, Object>) windows.get(null)).remove("call2");
			CallHandler.removeCallFromCalls("call2");
		}
	}

	/** At exit every open call window closes, though each close takes its window out of the list. */
	@Test
	void exitClosesEveryCallWindow() throws Exception {
		Field windows = CallWindowHandler.class.getDeclaredField("s_callWindows");
		windows.setAccessible(true);
		Map<Object, Object> open = (Map<Object, Object>) windows.get(null);
		Shell shell = new Shell();
		CallWindow[] both = { mock(CallWindow.class), mock(CallWindow.class) };
		try {
			for (int i = 0; i < both.length; i++) {
				String id = "exit" + i;
				when(both[i].getShell()).thenReturn(shell);
				when(both[i].close()).then(c -> open.remove(id) != null);
				open.put(id, both[i]);
			}
			CallWindowHandler.handleShutdown();
			verify(both[0]).close();
			verify(both[1]).close();
		} finally {
			shell.dispose();
			open.remove("exit0");
			open.remove("exit1");
		}
	}
}
