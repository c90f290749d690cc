package com.ibm.rtc.meetings.appshare.host;

import com.ibm.collaboration.realtime.appshare.MonitorInfo;
import com.ibm.collaboration.realtime.appshare85tk.AppshareController;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution;
import com.ibm.rtc.meetings.ui.strings.Messages;

import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The share dialog's "share my screen" tab: lists the monitors, and OK shares the one selected
 * through the room's appshare controller and puts the share on the room's projector.
 */
public class ShareScreenDialogContrib implements ITabbedDialogContribution {

	protected Session session = null;
	protected Composite component = null;
	protected org.eclipse.swt.widgets.List list = null;
	protected List items = null;

	public Composite createComponent(Composite parent, Session session) {
		this.session = session;
		component = new Composite(parent, SWT.NONE);
		component.setLayout(new GridLayout());
		list = new org.eclipse.swt.widgets.List(component, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		items = listItems();
		for (int i = 0; i < items.size(); i++) {
			list.add(itemText(items.get(i)));
		}
		list.select(0);
		return component;
	}

	/** The monitors, as MonitorInfo. */
	protected List listItems() {
		return AppshareController.getMonitorsList();
	}

	protected String itemText(Object item) {
		return ((MonitorInfo) item).name;
	}

	/** The properties of the share of the item: "sharingType" 2, a monitor. */
	protected Properties sharingProperties(Object item) {
		Properties properties = new Properties();
		properties.put("sharingType", Integer.valueOf(2)); //$NON-NLS-1$
		properties.put("sharingHandle", Integer.valueOf(((MonitorInfo) item).handle)); //$NON-NLS-1$
		return properties;
	}

	public Composite getComponent() {
		return component;
	}

	public Image getDisplayIcon() {
		return MeetingsUIPlugin.getDefault().getImage(MeetingsUIPlugin.IMAGE_SHARE_SCREEN);
	}

	public String getDisplayText() {
		return Messages.shareScreenMenuTxt;
	}

	public String getMenuDisplayText() {
		return Messages.shareScreenMenuTxt;
	}

	/**
	 * Starts the share of the selected item and activates it on the projector; with nothing
	 * selected the dialog stays open.
	 */
	public boolean handleOkPressed() {
		int index = list.getSelectionIndex();
		if (index < 0) {
			return false;
		}
		AppshareController controller = (AppshareController) session.getController(AppshareController.ID);
		controller.doStartSharingCommand(sharingProperties(items.get(index)));
		if (controller.getContent() != null) {
			controller.getContent().activateRequest();
		}
		return true;
	}

	public void handleCancelPressed() {
	}

	public String getId() {
		return getClass().getName();
	}

	public void activated() {
	}

	public void deactivated() {
	}

	public boolean isVisible(Session session) {
		return true;
	}
}
