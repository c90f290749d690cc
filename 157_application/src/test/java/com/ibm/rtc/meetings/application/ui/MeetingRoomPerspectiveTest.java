/*
 * Runs the room perspective's initial layout against a proxied IPageLayout that records the ratio
 * of each standalone view, then checks that the video view got a positive ratio.
 */
package com.ibm.rtc.meetings.application.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewLayout;
import org.junit.jupiter.api.Test;

/** Job: the room's Audio and Video panel - the room layout gives it room above the participants. */
class MeetingRoomPerspectiveTest {

	@Test
	void theAudioAndVideoPanelGetsRoom() {
		Map<String, Float> ratios = new HashMap<String, Float>();
		IViewLayout view = (IViewLayout) Proxy.newProxyInstance(IViewLayout.class.getClassLoader(),
				new Class<?>[] { IViewLayout.class }, (proxy, method, args) -> null);
		IPageLayout layout = (IPageLayout) Proxy.newProxyInstance(IPageLayout.class.getClassLoader(),
				new Class<?>[] { IPageLayout.class }, (proxy, method, args) -> {
					if (method.getName().equals("addStandaloneView")) {
						// addStandaloneView takes view id, show-title flag, relationship, ratio
						// and reference id, so index 3 is the ratio.
						ratios.put((String) args[0], (Float) args[3]);
					}
					// getViewLayout returns a do-nothing view layout and getEditorArea returns the
					// standard editor id. Every other method returns null, which would throw
					// NullPointerException for any method with a primitive return type.
					return method.getName().equals("getViewLayout") ? view
							: method.getName().equals("getEditorArea") ? IPageLayout.ID_EDITOR_AREA : null;
				});
		new MeetingRoomPerspective().createInitialLayout(layout);
		// Unboxing fails with NullPointerException if the video view was never added as a
		// standalone view.
		assertTrue(ratios.get("com.ibm.rtc.spaces.video.view") > 0f);
	}
}
