package com.ibm.collaboration.realtime.bcs.pubsub;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.util.BCSApplication;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subscriptions and publications on the broadcast server. The connection itself is kept by the
 * pub/sub handler on the message bus; this class asks it, through bus events, to subscribe,
 * unsubscribe and send. A broadcast of application A to community C goes on the topic
 * "shotgun/A/C"; a session's back channel is "shotgun/A/backchannel/SESSION".
 */
public class PubSubUtil {

	public static final String TOPIC_ROOT = "shotgun"; //$NON-NLS-1$
	public static final String BACKCHANNEL = "backchannel"; //$NON-NLS-1$

	/** Preference: false while the user has paused all subscriptions. */
	static final String PREF_ALLOW_SUBSCRIBED = "userAllowsSubscribed"; //$NON-NLS-1$

	public static String getTopic(String applicationQueue, String communityQueue) {
		return TOPIC_ROOT + "/" + applicationQueue + "/" + communityQueue; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getBackchannelTopic(String applicationQueue, String sessionId) {
		return getTopic(applicationQueue, BACKCHANNEL + "/" + sessionId); //$NON-NLS-1$
	}

	/**
	 * @return the bus event code under which messages of the topic arrive
	 */
	public static MessageEventCode getReceivedCode(String topic) {
		return new MessageEventCode(MessageEventConstants.PubSubMessageReceived.getCode() + "/" + topic); //$NON-NLS-1$
	}

	static String getConnectionID() {
		return BCSConstants.PUBSUB_SERVER_IP + ":" + BCSConstants.PUBSUB_SERVER_PORT; //$NON-NLS-1$
	}

	private static MessageEvent newEvent(MessageEventCode code, String topic) {
		MessageEvent event = new MessageEvent(code);
		event.setProperty("connectionID", getConnectionID()); //$NON-NLS-1$
		event.setProperty("user", BCSConstants.PUBSUB_USERID); //$NON-NLS-1$
		event.setProperty("password", BCSConstants.PUBSUB_PASSWORD); //$NON-NLS-1$
		event.setProperty("token", BCSConstants.PUBSUB_TOKEN); //$NON-NLS-1$
		event.setProperty("topic", topic); //$NON-NLS-1$
		return event;
	}

	public static void subscribeTopic(String topic) {
		MessageProcessor.getInstance().postMessageEvent(newEvent(MessageEventConstants.PubSubSubscribeRequest, topic));
	}

	public static void unsubscribeTopic(String topic) {
		MessageProcessor.getInstance().postMessageEvent(newEvent(MessageEventConstants.PubSubUnsubscribeRequest, topic));
	}

	public static void sendMessage(String topic, String message) {
		MessageEvent event = newEvent(MessageEventConstants.PubSubMessageSend, topic);
		event.setProperty("message", message); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	/**
	 * Sends a broadcast to its application's topic of its community.
	 */
	public static void publish(BCSBroadcast broadcast) {
		sendMessage(getTopic(broadcast.getApplicationQueue(), broadcast.getCommunityQueue()), broadcast.toXML());
	}

	private static List getTopics(BCSCommunity community) {
		List topics = new ArrayList();
		for (Iterator it = BroadcastSuitePlugIn.getDefault().getApplicationList().iterator(); it.hasNext();) {
			BCSApplication app = (BCSApplication) it.next();
			if (community.applicationEnabled(app.getIctQueue())) {
				topics.add(getTopic(app.getIctQueue(), community.getIctQueue()));
			}
		}
		return topics;
	}

	/**
	 * Subscribes to the broadcasts of every application in the community.
	 */
	public void subscribe(BCSCommunity community) {
		for (Iterator it = getTopics(community).iterator(); it.hasNext();) {
			subscribeTopic((String) it.next());
		}
		community.setSubscribed(true);
	}

	public void unsubscribe(BCSCommunity community) {
		for (Iterator it = getTopics(community).iterator(); it.hasNext();) {
			unsubscribeTopic((String) it.next());
		}
		community.setSubscribed(false);
	}

	private static BCSCommunity[] subscribedCommunities() {
		return (BCSCommunity[]) BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList().toArray(new BCSCommunity[0]);
	}

	/**
	 * Subscribes to every community of the subscription list, if the user allows subscriptions.
	 */
	public static void resubscribeToAll() {
		if (isUserAllowsSubscribed()) {
			subscribeAll();
		}
	}

	public static void subscribeAll() {
		BCSCommunity[] communities = subscribedCommunities();
		for (int i = 0; i < communities.length; i++) {
			BroadcastSuitePlugIn.getDefault().getPubsubUtil().subscribe(communities[i]);
		}
	}

	/**
	 * Unsubscribes from every community of the subscription list.
	 *
	 * @param byUser true when the user paused the subscriptions (kept until resumed), false for a
	 *            pause by status
	 */
	public static void unsubscribeAll(boolean byUser) {
		if (byUser) {
			BroadcastSuitePlugIn.getDefault().getPreferenceStore().setValue(PREF_ALLOW_SUBSCRIBED, false);
		}
		BCSCommunity[] communities = subscribedCommunities();
		for (int i = 0; i < communities.length; i++) {
			BroadcastSuitePlugIn.getDefault().getPubsubUtil().unsubscribe(communities[i]);
		}
	}

	public static boolean isUserAllowsSubscribed() {
		BroadcastSuitePlugIn plugin = BroadcastSuitePlugIn.getDefault();
		return plugin == null || !plugin.getPreferenceStore().contains(PREF_ALLOW_SUBSCRIBED)
				|| plugin.getPreferenceStore().getBoolean(PREF_ALLOW_SUBSCRIBED);
	}
}
