/*
 * Wraps an application as a list entry tied to the suite view. The queue, name, description, icon
 * and active flag are read from the application once, at construction, and handed to BCSObject.
 */
package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.BroadcastSuiteUIView;
import com.ibm.collaboration.realtime.bcs.model.BCSObject;

/**
 * The entry of a broadcast application in the suite's application list.
 */
public class BCSApplication extends BCSObject {

	private final BroadcastSuiteUIView view;
	private final Application application;

	public BCSApplication(BroadcastSuiteUIView view, Application application) {
		super(application.getIctQueue(), application.getDisplayName(), application.getDescription(), application.getIcon(),
				application.isActive());
		this.view = view;
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}

	public BroadcastSuiteUIView getView() {
		return view;
	}
}
