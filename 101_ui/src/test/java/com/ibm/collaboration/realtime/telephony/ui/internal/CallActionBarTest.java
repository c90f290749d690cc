package com.ibm.collaboration.realtime.telephony.ui.internal;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** The call window's action bar: Accept answers on a device, which the window's tools ask for; End Call ends the call. */
class CallActionBarTest {

	@Test
	void acceptAnswersOnThePhoneWhenTheCallNamesNoDevice() {
		EndpointDescriptor office = CallFactory.getInstance().createEndpointDescriptor("office");
		office.setIsTelephone(true);
		EndpointManager.addEndpoint(office);
		CallWindow window = mock(CallWindow.class);
		when(window.isIncomingCall()).thenReturn(true);
		try (MockedStatic<CallHandler> calls = mockStatic(CallHandler.class)) {
			pressFirstButton(window);
			verify(window).acceptCall(office);
		}
	}

	/** In a two-person call, the caller's End Call ends the call (for everyone, the caller being its moderator), not only leaves it. */
	@Test
	void endCallButtonEndsTheCall() {
		CallWindow window = mock(CallWindow.class);
		when(window.getCallID()).thenReturn("call1");
		when(window.getParticipantCount()).thenReturn(2);
		try (MockedStatic<CallHandler> calls = mockStatic(CallHandler.class)) {
			calls.when(() -> CallHandler.getCall("call1")).thenReturn(mock(Call.class));
			pressFirstButton(window);
			calls.verify(() -> CallHandler.endCall("call1", false));
		}
	}

	/** Builds the window's action bar (the plug-in outside the framework: blank images) and clicks its first button. */
	private static void pressFirstButton(CallWindow window) {
		Shell shell = new Shell(Display.getDefault());
		for (String key : new String[] { "ACTION_BAR_GRADIENT_TOP", "ACTION_BAR_GRADIENT_BOTTOM", "BORDER",
				"BUTTON_PHONE_BORDER", "BUTTON_PHONE_FILL", "BUTTON_PHONE_FONT_COLOR", "IMAGEBORDERFOREGROUNDWHITE",
				"FONT_COLOR" })
			ColorCache.cacheColor(key, new RGB(0, 128, 0));
		try (MockedStatic<TelephonyUIPlugin> plugin = mockStatic(TelephonyUIPlugin.class)) {
			TelephonyUIPlugin images = mock(TelephonyUIPlugin.class);
			when(images.getImage(anyString())).thenReturn(new Image(shell.getDisplay(), 8, 8));
			plugin.when(TelephonyUIPlugin::getDefault).thenReturn(images);
			CallActionBar bar = new CallActionBar(window, shell, SWT.NONE);
			Event up = new Event();
			up.button = 1;
			up.x = 5;
			up.y = 5;
			bar.getChildren()[0].notifyListeners(SWT.MouseUp, up);
		} finally {
			shell.dispose();
		}
	}
}
