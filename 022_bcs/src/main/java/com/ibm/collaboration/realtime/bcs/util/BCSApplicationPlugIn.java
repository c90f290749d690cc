package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.BroadcastSuiteUIView;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizard;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventGuiAdapter;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The base of a broadcast application (declared on the point BroadcastApplication). It opens the
 * application's broadcast wizard when asked, publishes what the wizard sends, and turns the
 * broadcasts that arrive for the application into alerts whose action calls
 * handleBroadcastHandle.
 */
public abstract class BCSApplicationPlugIn extends MessageEventGuiAdapter {

	private Application applicationObject;

	private MessageEvent lastEvent;

	public abstract BroadcastWizardPage getBroadcastWizardPage();

	public abstract RtcUIPlugin getPlugIn();

	/**
	 * @return the application's queue on the broadcast server
	 */
	protected abstract String getIctQueue();

	/**
	 * Acts on a received broadcast, when the user picks the alert's action.
	 */
	protected abstract void handleBroadcastHandle(BCSBroadcast broadcast);

	/**
	 * @return the text of the action offered for a received broadcast
	 */
	public abstract String getHandleActionString(BCSBroadcast broadcast);

	/**
	 * Tells the sender the broadcast went out.
	 */
	public abstract void displayConfirmationPopUp(BCSBroadcast broadcast, MessageEventMenuMap map, String title, String message);

	public String getDescription() {
		return ""; //$NON-NLS-1$
	}

	public Image getIcon() {
		return getPlugIn().getImageIcon();
	}

	public Image getIcon48() {
		return getIcon();
	}

	public Image getIcon32() {
		return getIcon();
	}

	public Image getIcon16() {
		return getIcon();
	}

	public Image getIconDis() {
		return getIcon();
	}

	public String getMenuItemText() {
		return applicationObject == null ? getIctQueue() : applicationObject.getDisplayName();
	}

	public boolean applicationHasOptionsWindow() {
		return false;
	}

	public void setApplicationObject(Application application) {
		applicationObject = application;
	}

	public Application getApplicationObject() {
		return applicationObject;
	}

	protected String getEventRoot() {
		return "/app/com.ibm.bcs/" + getIctQueue(); //$NON-NLS-1$
	}

	/**
	 * Registers for the application's own events (every code below its event root), broadcast
	 * requests and the broadcasts that arrive for it (every topic below the application's, its
	 * back channels included).
	 */
	public void initialize() {
		registerEventListener(new MessageEventCode(getEventRoot() + "/*")); //$NON-NLS-1$
		registerEventListener(BCSConstants.BCSBroadcastRequest);
		registerEventListener(new MessageEventCode(PubSubUtil.getReceivedCode(PubSubUtil.TOPIC_ROOT + "/" + getIctQueue()).getCode() + "/*")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * An event of one of the application's topics that the application also registered for by
	 * itself (a back channel it watches) comes twice: it is handled once.
	 */
	public void processEvent(MessageEvent event) {
		synchronized (this) {
			if (event == lastEvent) {
				return;
			}
			lastEvent = event;
		}
		super.processEvent(event);
	}

	public void guiHandleMessageEvent(MessageEvent event) {
		String code = event.getMessageEventCodeString();
		String received = PubSubUtil.getReceivedCode(PubSubUtil.TOPIC_ROOT + "/" + getIctQueue()).getCode() + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		if (code.equals(getEventRoot() + "/broadcast/request")) { //$NON-NLS-1$
			openBroadcastWizard((Community) event.getProperty("community"), null); //$NON-NLS-1$
		} else if (event.matches(BCSConstants.BCSBroadcastRequest)) {
			Application app = (Application) event.getProperty("application"); //$NON-NLS-1$
			if (app != null && getIctQueue().equals(app.getIctQueue())) {
				openBroadcastWizard(null, (Object[]) event.getProperty("initialparameters")); //$NON-NLS-1$
			}
		} else if (code.equals(getEventRoot() + "/handle")) { //$NON-NLS-1$
			handleBroadcastHandle((BCSBroadcast) event.getProperty("broadcast")); //$NON-NLS-1$
		} else if (code.startsWith(received) && !code.startsWith(received + PubSubUtil.BACKCHANNEL + "/")) { //$NON-NLS-1$
			BCSBroadcast broadcast = BCSBroadcast.fromXML((String) event.getProperty("message")); //$NON-NLS-1$
			if (broadcast != null && isWanted(broadcast)) {
				handleBCSBroadcast(broadcast, getMessageEventMenuMap(broadcast));
			}
		}
	}

	private boolean isWanted(BCSBroadcast broadcast) {
		BroadcastSuitePlugIn plugin = BroadcastSuitePlugIn.getDefault();
		return plugin == null || plugin.getView().filterStore.checkValid(broadcast);
	}

	protected void openBroadcastWizard(Community community, Object[] initParameters) {
		new BroadcastWizard(Display.getDefault().getActiveShell(), this, applicationObject, community, initParameters).open();
	}

	/**
	 * Sends the broadcast the wizard built, confirms it and lets the application go on.
	 */
	public void handleBroadcastRequest(BCSBroadcast broadcast) {
		publishBroadcast(broadcast);
		displayConfirmationPopUp(broadcast, getMessageEventMenuMap(broadcast), getMenuItemText(), broadcast.getBlast());
		doAfterHandleBroadcastRequest(broadcast);
	}

	protected void publishBroadcast(BCSBroadcast broadcast) {
		PubSubUtil.publish(broadcast);
	}

	protected void doAfterHandleBroadcastRequest(BCSBroadcast broadcast) {
	}

	/**
	 * @return the action offered for a received broadcast: it hands the broadcast back to
	 *         handleBroadcastHandle
	 */
	protected MessageEventMenuMap getMessageEventMenuMap(BCSBroadcast broadcast) {
		MessageEvent event = new MessageEvent(new MessageEventCode(getEventRoot() + "/handle")); //$NON-NLS-1$
		event.setProperty("broadcast", broadcast); //$NON-NLS-1$
		return new MessageEventMenuMap(getHandleActionString(broadcast), "", event); //$NON-NLS-1$
	}

	/**
	 * Alerts the user of a received broadcast and adds it to the recent broadcasts.
	 */
	protected void handleBCSBroadcast(BCSBroadcast broadcast, MessageEventMenuMap map) {
		Vector actions = new Vector();
		if (map != null) {
			actions.add(map);
		}
		AlertInfo alertInfo = new AlertInfo();
		alertInfo.setTitle(getMenuItemText());
		alertInfo.setMessage(broadcast.getSender() + ": " + broadcast.getBlast()); //$NON-NLS-1$
		alertInfo.setActionButtonsData(actions);
		alertInfo.setIcon(getIcon());
		MessageEvent alert = new MessageEvent(MessageEventConstants.AlertUser);
		alert.setProperty("alert_info_key", alertInfo); //$NON-NLS-1$
		alert.setProperty("alert_settings_key", "com.ibm.bcs/" + getIctQueue() + "/" + broadcast.getCommunityQueue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		postMessageEvent(alert);

		MessageEvent recent = new MessageEvent(BroadcastSuiteUIView.AddRecentBroadcastEntry);
		recent.setProperty("broadcast", broadcast); //$NON-NLS-1$
		recent.setProperty("MEK_MEMMAP_VECTOR", actions); //$NON-NLS-1$
		recent.setProperty("icon", getIcon()); //$NON-NLS-1$
		recent.setProperty("queueDisplayName", getMenuItemText()); //$NON-NLS-1$
		postMessageEvent(recent);
	}

	/**
	 * @return true when the application wants the messaging services to send out its info
	 */
	public boolean askMessagingServicesToBroadcastInfo() {
		return false;
	}
}
