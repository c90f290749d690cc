package com.ibm.collaboration.realtime.telephony.ui.internal;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/** The incoming call window's Accept: the call is answered on a device, which the window's tools ask for. */
class CallActionBarTest {

	@Test
	void acceptAnswersOnThePhoneWhenTheCallNamesNoDevice() {
		EndpointDescriptor office = CallFactory.getInstance().createEndpointDescriptor("office");
		office.setIsTelephone(true);
		EndpointManager.addEndpoint(office);
		CallWindow window = mock(CallWindow.class);
		when(window.isIncomingCall()).thenReturn(true);
		Shell shell = new Shell(Display.getDefault());
		for (String key : new String[] { "ACTION_BAR_GRADIENT_TOP", "ACTION_BAR_GRADIENT_BOTTOM", "BORDER",
				"BUTTON_PHONE_BORDER", "BUTTON_PHONE_FILL", "BUTTON_PHONE_FONT_COLOR", "FONT_COLOR" })
			ColorCache.cacheColor(key, new RGB(0, 128, 0));
		// the plug-in outside the framework: no images, no contributed decline entries
		try (MockedStatic<TelephonyUIPlugin> plugin = mockStatic(TelephonyUIPlugin.class)) {
			plugin.when(TelephonyUIPlugin::getDefault).thenReturn(mock(TelephonyUIPlugin.class));
			CallActionBar bar = new CallActionBar(window, shell, SWT.NONE);
			Event up = new Event();
			up.button = 1;
			up.x = 5;
			up.y = 5;
			bar.getChildren()[0].notifyListeners(SWT.MouseUp, up);
			verify(window).acceptCall(office);
		} finally {
			shell.dispose();
		}
	}
}
