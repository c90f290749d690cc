package com.ibm.rtc.meetings.appshare.host;

import com.ibm.collaboration.realtime.appshare85tk.AppshareController;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.sametime.appshare.model.WindowData;

import java.util.List;
import java.util.Properties;

/**
 * The share dialog's "share an application" tab: lists the windows that can be shared, and OK
 * shares the one selected as the screen tab shares a monitor.
 */
public class ShareApplicationDialogContrib extends ShareScreenDialogContrib {

	/** The windows, as WindowData. */
	protected List listItems() {
		return AppshareController.getApplicationsList();
	}

	protected String itemText(Object item) {
		return ((WindowData) item).getWindowTitle();
	}

	/** The properties of the share of the item: "sharingType" 1, a window. */
	protected Properties sharingProperties(Object item) {
		Properties properties = new Properties();
		properties.put("sharingType", Integer.valueOf(1)); //$NON-NLS-1$
		properties.put("sharingHandle", Integer.valueOf(((WindowData) item).getWindowHandle())); //$NON-NLS-1$
		return properties;
	}

	public String getDisplayText() {
		return Messages.shareAppMenuTxt;
	}

	public String getMenuDisplayText() {
		return Messages.shareAppMenuTxt;
	}
}
