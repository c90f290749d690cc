/*
 * Application entry point: it creates the SWT display and runs the workbench with
 * MeetingRoomWorkbenchAdvisor until it exits. A workbench restart code is mapped to the platform's
 * restart exit code.
 */
package com.ibm.rtc.meetings.application.workbench;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class MeetingRoomApplication implements IPlatformRunnable {

	public Object run(Object args) throws Exception {
		
		Display display = PlatformUI.createDisplay();
		
		try {
			int returnCode = PlatformUI.createAndRunWorkbench(display, 
	    	 		new MeetingRoomWorkbenchAdvisor());
			
			if (returnCode == PlatformUI.RETURN_RESTART) {
	            return IPlatformRunnable.EXIT_RESTART;
	        }
	        return IPlatformRunnable.EXIT_OK;
	    } finally {
	        // Runs whether the workbench returns or throws, so the display is released on every
	        // path.
	        display.dispose();
	    }
	}
}
