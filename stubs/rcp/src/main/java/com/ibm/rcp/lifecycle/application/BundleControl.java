// Stand-in for the platform's application lifecycle control: while an application runs, the
// bundles that asked to start with it are started. A bundle asks through its manifest header
// "Start-With-Application: <application id>,..." (or "*" for any application); stop() stops the
// bundles that start() started.
package com.ibm.rcp.lifecycle.application;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;

public class BundleControl {

	public static final String HEADER = "Start-With-Application";

	private final String applicationId;
	private final List<Bundle> started = new ArrayList<Bundle>();

	public BundleControl(String applicationId) {
		this.applicationId = applicationId;
	}

	public void start() {
		Bundle self = FrameworkUtil.getBundle(BundleControl.class);
		if (self == null || self.getBundleContext() == null) {
			return;
		}
		for (Bundle bundle : self.getBundleContext().getBundles()) {
			String apps = bundle.getHeaders().get(HEADER);
			if (apps == null || bundle.getState() == Bundle.ACTIVE) {
				continue;
			}
			for (String app : apps.split(",")) {
				app = app.trim();
				if (app.equals("*") || app.equals(applicationId)) {
					try {
						bundle.start(Bundle.START_TRANSIENT);
						started.add(bundle);
					} catch (BundleException e) {
						Platform.getLog(self).error("Could not start " + bundle.getSymbolicName(), e);
					}
					break;
				}
			}
		}
	}

	public void stop() {
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).stop(Bundle.STOP_TRANSIENT);
			} catch (BundleException e) {
				// the framework is stopping it anyway
			}
		}
		started.clear();
	}
}
