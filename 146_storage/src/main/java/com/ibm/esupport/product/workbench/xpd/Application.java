package com.ibm.esupport.product.workbench.xpd;

import com.ibm.rcp.security.auth.SecurePlatform;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The support assistant's application: runs the workbench with the product's advisor until its
 * last window closes.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		// A platform whose login is enabled logs the user in before the windows open; a failed
		// login ends the start.
		if (SecurePlatform.isEnabled())
			SecurePlatform.getLoginContext().login();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new ProductWorkbenchAdvisor());
			return code == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		final Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				if (!display.isDisposed())
					PlatformUI.getWorkbench().close();
			}
		});
	}
}
