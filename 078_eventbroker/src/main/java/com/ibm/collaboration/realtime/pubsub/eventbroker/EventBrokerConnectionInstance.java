/*
 * Keeps one MQTT broker connection for the EventBroker plugin, reconnects it in the background and
 * tracks which topics are subscribed. Construction parses the server string and starts MQThread,
 * whose loop calls makeConnection until it returns true, sleeping PUBTIMEOUT in publish mode or
 * TIMEOUT otherwise. After a successful connect, the user's LTPA token is published under the
 * client ID, pending topics in the shared topic map are subscribed and queued messages are sent.
 * subscribe, unsubscribe and handleException change the topic map under _hashLockObj. Incoming
 * messages and connection loss arrive through the MqttCallback methods; a loss marks every topic
 * unsubscribed and reruns the retry loop.
 */
package com.ibm.collaboration.realtime.pubsub.eventbroker;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.mqttclient.MqttCallback;
import com.ibm.mqttclient.MqttClient;
import com.ibm.mqttclient.factory.MqttClientFactory;
import com.ibm.mqttclient.factory.MqttProperties;
import com.ibm.mqttclient.utils.MqttPayload;
import com.ibm.rtc.web.utils.HTTPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventBrokerConnectionInstance implements MqttCallback {

	/**
	 * Private lock guarding every check-then-update of _topicSubHashtable in subscribe,
	 * unsubscribe, handleException and the post-connect resubscribe.
	 */
	private final Object _hashLockObj = new int[0];
	protected String _serverName;
	protected String _portName = null;
	protected boolean _autoLogin = false;
	protected String _clientID;
	protected String _userID;
	protected String _userPassword;
	private String _token = null;
	private static String TOKEN_PRE = "TOKEN=";
	/**
	 * Retry delay in ms between failed connection attempts in subscriber mode; public and
	 * non-final, so it can be changed at runtime.
	 */
	public static long TIMEOUT = 60000;
	/**
	 * Retry delay in ms used instead of TIMEOUT while _publish is true.
	 */
	protected static final long PUBTIMEOUT = 1000;

	private MqttClient _mqttClient = null;

	/**
	 * True only from the publishing constructor until the first successful connection; it selects
	 * the short PUBTIMEOUT retry delay.
	 */
	private boolean _publish = false;

	/**
	 * Maps a topic name to a value: null means the topic is wanted but not subscribed on the
	 * broker, and the topic string itself means the broker subscription succeeded. subscribe acts
	 * only on null values and unsubscribe only on non-null ones.
	 */
	protected Map _topicSubHashtable;

	/**
	 * Topic to message; makeConnection sends these and removes each entry after connecting.
	 */
	protected Hashtable _stuffToPublish = null;

	protected boolean _connected = false;
	private boolean _stopConnect = false;

	protected EventBrokerPlugin _mqdisthubPlugIn = null;

	protected boolean _running = false;
	protected MQThread _thread = null;

	protected Vector _toSubscribeTo = null;

	private boolean _fSSLEnabled = false;
	private boolean _useHTTPTransport = false;

	static final Logger logger = Logger.getLogger("com.ibm.collaboration.realtime.pubsub.eventbroker.EventBrokerConnectionInstance");
	private static final String className = EventBrokerConnectionInstance.class.getName();

	/**
	 * 
	 * EventBrokerConnectionInstance constructor
	 * 
	 * @param pMqdisthubPlugIn	parent EventBroker plugin
	 * @param pServerName	server address, optionally with disthub scheme and port
	 * @param pUserID	userId
	 * @param pPassword	password
	 * @param pToken	authentication token
	 * @param pTopicList	map of topics to subscribe to
	 */
	public EventBrokerConnectionInstance(EventBrokerPlugin pMqdisthubPlugIn, String pServerName, String pUserID, String pPassword, String pToken, Map pTopicList) {
		final String methodName = "EventBrokerConnectionInstance1";
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(className, methodName);
		}
		// Subscriber mode uses the caller's map directly, so its keys are subscribed once a
		// connection is made.
		this._topicSubHashtable = pTopicList;
		this._stuffToPublish = new Hashtable();
		init(pMqdisthubPlugIn, pServerName, pUserID, pPassword, pToken);
		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(className, methodName);
		}
	}

	public EventBrokerConnectionInstance(EventBrokerPlugin pMqdisthubPlugIn, String pServerName, String pUserID, String pPassword, String pToken,
			Hashtable pStuffToPublish) {
		final String methodName = "EventBrokerConnectionInstance";
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(className, methodName);
		}
		// Publish mode starts with an empty topic map; its multi-step updates still go through
		// _hashLockObj.
		this._topicSubHashtable = Collections.synchronizedMap(new HashMap());
		this._stuffToPublish = pStuffToPublish;
		_publish = true;
		init(pMqdisthubPlugIn, pServerName, pUserID, pPassword, pToken);
		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(className, methodName);
		}
	}

	private void init(EventBrokerPlugin pMqdisthubPlugIn, String pServerName, String pUserID, String pPassword, String pToken) {
		final String methodName = "init";
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(className, methodName);
		}
		_mqdisthubPlugIn = pMqdisthubPlugIn;

		if (pServerName.toLowerCase().startsWith("disthub://"))
			pServerName = pServerName.substring("disthub://".length());

		if (pServerName.toLowerCase().startsWith("disthubs://")) {
			pServerName = pServerName.substring("disthubs://".length());
			_fSSLEnabled = true;
		}

		if (pServerName.toLowerCase().startsWith("disthubh://")) {
			pServerName = pServerName.substring("disthubh://".length());
			_useHTTPTransport = true;
		}

		// The test is > 0, so a leading colon is not taken as a port separator. Without a colon,
		// _portName stays null and getConnectionID returns the host alone.
		if (pServerName.indexOf(":") > 0) {
			_serverName = pServerName.substring(0, pServerName.indexOf(":"));
			_portName = pServerName.substring(pServerName.indexOf(":") + 1);
		}
		else {
			_serverName = pServerName;
		}
		// Lowercased once here; this value goes into the user property of every event posted
		// below.
		_userID = pUserID.toLowerCase();
		_userPassword = pPassword;
		_token = pToken;

		_toSubscribeTo = new Vector();

		_thread = new MQThread();
		_thread.start();

		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(className, methodName);
		}

	}

	public String getConnectionID() {
		if (_portName != null)
			return _serverName + ":" + _portName;
		return _serverName;
	}

	/**
	 * Returns false only when connecting throws, which makes MQThread sleep and retry. Every other
	 * path returns true and ends the loop, including the case where the LTPA token is empty and
	 * _connected stays false.
	 */
	public boolean makeConnection() {
		if (_stopConnect)
			return true;

		MessageEvent mEvent = new MessageEvent(MessageEventConstants.PubSubConnectionConnecting);
		mEvent.setProperty("connectionID", getConnectionID());
		_mqdisthubPlugIn.postMessageToMP(mEvent);

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, " trying " + getConnectionID() + "(" + this + ")...");
		}

		// When already connected, nothing is redone and true is returned; only the Connecting
		// event above has been posted.
		if (!_connected) {
			try {
				MqttClientFactory factory = MqttClientFactory.INSTANCE;
				MqttProperties mqttProps = new MqttProperties();
				mqttProps.setCleanStart(true);
				mqttProps.setKeepAliveInterval(600);

				if (_clientID == null) {
					_clientID = generateUniqueClientId();
				}

				if (_fSSLEnabled) {
					String javahome = System.getProperty("java.home");
					String keyfile = javahome + "/lib/security/cacerts".replace('/', File.separatorChar);
					Properties sysProps = null;
					if (!OSUtils.isMac()) {
						sysProps = new Properties();
						sysProps.setProperty("com.ibm.ssl.protocol", "SSL_TLSv2");
					}
					if (sysProps != null)
						mqttProps.setSSLProperties(sysProps);
					// The client is created once and reused across reconnects; registerCallback
					// and connect are repeated on each attempt.
					if (_mqttClient == null) {
						_mqttClient = factory.createMqttClient(_clientID, "ssl://" + _serverName + ":" + _portName, mqttProps);
					}
				}
				else {
					if (_mqttClient == null) {
						_mqttClient = factory.createMqttClient(_clientID, "tcp://" + _serverName + ":" + _portName, mqttProps);
					}
				}

				_mqttClient.registerCallback(this);

				if (logger.isLoggable(Level.FINEST)) {
					logger.log(Level.FINEST, "Making event broker connection for user: " + _userID);
				}
				_mqttClient.connect();

				// The connection is marked connected only after this token has been sent to the
				// broker.
				String userToken = HTTPUtils.getUserLtpaToken();
				if (userToken == null || userToken.length() == 0) {
					//this is really bad. we can not log in user without LTPA token 
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, "LTPA token is empty, user will not be able to login to MQTT");
					}
				}
				else {
					String realToken = null;
					//make sure use right token
					int idx = userToken.indexOf("LtpaToken2=");
					if (idx >= 0) {
						int end = userToken.indexOf(";", idx);
						realToken = userToken.substring(idx + 11, end >= 0 ? end : userToken.length());
					}
					else {
						idx = userToken.indexOf("LtpaToken=");
						if (idx >= 0) {
							int end = userToken.indexOf(";", idx);
							realToken = userToken.substring(idx + 10, end >= 0 ? end : userToken.length());
						}
						else {
							realToken = userToken;
						}
					}
					MqttPayload msgPayload = new MqttPayload(realToken.getBytes(), 0);
					// The token is published to a topic named by the client ID, at QoS 0 and not
					// retained.
					_mqttClient.publish(_clientID, msgPayload, (byte) 0, false);

					_connected = true;
					// Clearing _publish switches later retries to the long TIMEOUT; clearing
					// threwError lets publish report the next send attempted while disconnected.
					_publish = false;
					_stopConnect = false;
					threwError = false;
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "Connected to Broker: " + getConnectionID() + (_fSSLEnabled ? ",SSL Enabled" : ""));
					}
					mEvent = new MessageEvent(MessageEventConstants.PubSubConnectionConnected);
					mEvent.setProperty("connectionID", getConnectionID());
					_mqdisthubPlugIn.postMessageToMP(mEvent);
				}
			}
			catch (Exception e) {
				e.printStackTrace(System.out);
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, e.getMessage(), e);
					logger.log(Level.INFO, "Cannot connect to " + getConnectionID() + ", will try again in " + TIMEOUT + "ms");
				}
				mEvent = new MessageEvent(MessageEventConstants.PubSubConnectionFailed);
				mEvent.setProperty("connectionID", getConnectionID());
				_mqdisthubPlugIn.postMessageToMP(mEvent);
				// Returning false is the only way MQThread is made to sleep and call again.
				_connected = false;
				return false;
			}
			// subscribe skips keys whose value is already non-null, so only pending or reset
			// topics reach the broker. The null session ID gives the success event no destination.
			if (_connected) {
				// postConnection... do the subscriptions and pending publications
				synchronized (_hashLockObj) {
					if (!_topicSubHashtable.isEmpty()) {
						String[] topics = (String[]) _topicSubHashtable.keySet().toArray(new String[_topicSubHashtable.size()]);
						if (topics != null && topics.length > 0) {
							subscribe(null, topics);
						}
					}
				}

				// Each entry is removed before it is published, so a queued message is sent at
				// most once even if publish fails.
				if (_stuffToPublish != null) {
					Enumeration toPub = _stuffToPublish.keys();
					while (toPub.hasMoreElements()) {
						String topic = (String) toPub.nextElement();
						String msg = (String) _stuffToPublish.get(topic);
						_stuffToPublish.remove(topic);
						publish(topic, msg);
					}
				}
				return true;
			}
		}
		return true;
	}

	/**
	 * The ID is "MQTTID" followed by the current epoch milliseconds; for example, 1000 gives
	 * "MQTTID1000". It is stored in _clientID and reused on reconnect.
	 */
	private String generateUniqueClientId() {
		Date date = new Date();
		long ticks = date.getTime();
		return "MQTTID" + ticks;
	}

	/**
	 * Set by the first publish attempted while disconnected and cleared on each successful
	 * connect, so only that attempt posts the send-result event.
	 */
	private boolean threwError = false;

	/**
	 * Sends aMessage as UTF-8 on aTopic exactly as given, at QoS 0 and not retained; exceptions
	 * are logged, not rethrown.
	 */
	public void publish(String aTopic, String aMessage) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "publish entry: " + aTopic + ", " + aMessage);
		}

		if (!_connected && !threwError) {
			threwError = true;
			MessageEvent mEvent = new MessageEvent(MessageEventConstants.PubSubMessageSendResult);
			mEvent.setProperty("connectionID", getConnectionID());
			mEvent.setProperty("user", _userID);
			mEvent.setProperty("topic", aTopic);
			mEvent.setProperty("result", "-99");
			mEvent.setProperty("message", aMessage);
			_mqdisthubPlugIn.postMessageToMP(mEvent);
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "unable to publish: " + _connected + ", " + threwError);
			}
			return;
		}
		try {
			String topic = aTopic;
			// Backchannel topics look up their target in the plugin's pollcastSessions, keyed by
			// the session attribute of the message; for example, <PollCast session="s1"> gives
			// "s1". Other topics reduce to their last path segment, so "a/b/c" gives "c".
			if (topic.startsWith("shotgun/pollcast/backchannel")) {
				int iStart = aMessage.indexOf("<PollCast session=\"") + "<PollCast session=\"".length();
				int iEnd = aMessage.indexOf("\"", iStart);
				String session = aMessage.substring(iStart, iEnd);
				topic = (String) _mqdisthubPlugIn.pollcastSessions.get(session);
			}
			else {
				topic = topic.substring(topic.lastIndexOf('/') + 1);
			}

			// Every shotgun/pollcast topic records its session-to-topic pair in the plugin:
			// "shotgun/pollcast/abc" with session "s1" stores s1 → abc.
			if (aTopic.startsWith("shotgun/pollcast")) {
				int iStart = aMessage.indexOf("<PollCast session=\"") + "<PollCast session=\"".length();
				int iEnd = aMessage.indexOf("\"", iStart);
				String session = aMessage.substring(iStart, iEnd);
				_mqdisthubPlugIn.pollcastSessions.put(session, topic);
			}

			byte[] toSend = aMessage.getBytes("UTF-8");

			MqttPayload msgPayload = new MqttPayload(toSend, 0);

			// The broker receives aTopic unchanged; the derived topic only feeds the
			// pollcastSessions map.
			_mqttClient.publish(aTopic, msgPayload, (byte) 0, false);

			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, getConnectionID() + " publish [" + aTopic + "]");
			}
		}
		catch (Exception e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, e.getMessage(), e);
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "publish exit");
		}
	}

	/**
	 * Subscribes, in one broker call, the topics whose map value is null (absent or reset), then
	 * marks them subscribed and posts one success event listing them. While disconnected, the
	 * topics are stored with null so that makeConnection subscribes them later.
	 */
	public void subscribe(String aSessionID, String[] aTopic) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "subscribe entry");
		}
		synchronized (_hashLockObj) {
			ArrayList newTopics = new ArrayList();
			for (int i = 0; i < aTopic.length; i++) {
				if (_topicSubHashtable.get(aTopic[i]) == null) {
					newTopics.add(aTopic[i]);
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "subscribe: Topic {0}", aTopic[i]);
					}
				}
				else {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "subscribe: Topic {0} already in hashtable", aTopic[i]);
					}
				}
			}
			if (newTopics.size() > 0) {
				String[] topicArray = (String[]) newTopics.toArray(new String[newTopics.size()]);
				// When disconnected, the topics are recorded as pending and no event is posted.
				if (!_connected) {
					for (int i = 0; i < topicArray.length; i++) {
						_topicSubHashtable.put(topicArray[i], null);
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, "subscribe [{0}], but not connected", topicArray[i]);
						}
					}
				}
				else {
					try {
						byte[] qos = new byte[topicArray.length];
						for (int i = 0; i < qos.length; i++) {
							// QoS 0: at most once
							qos[i] = 0;

						}
						// The return code is only logged and the map is updated regardless. If the
						// call throws, the topics are not recorded, so a later call still treats
						// them as new.
						int retVal = _mqttClient.subscribe(topicArray, qos);
						if (logger.isLoggable(Level.FINEST)) {
							logger.log(Level.FINEST, "subscribe return code: " + retVal);
						}
						for (int i = 0; i < topicArray.length; i++) {
							_topicSubHashtable.put(topicArray[i], topicArray[i]);
							if (logger.isLoggable(Level.INFO))
								logger.log(Level.INFO, "{0} subscribe [{1}]", new Object[] {getConnectionID(), topicArray[i]});
						}

						// confirm back subscription
						MessageEvent mEvent = new MessageEvent(MessageEventConstants.PubSubSubscribeSuccess);
						mEvent.setDestinationID(aSessionID);
						mEvent.setProperty("connectionID", getConnectionID());
						mEvent.setProperty("user", _userID);
						// The topic property holds only the newly subscribed topics, not all of
						// aTopic.
						mEvent.setProperty("topic", topicArray);
						_mqdisthubPlugIn.postMessageToMP(mEvent);
					}
					catch (Exception e) {
						if (logger.isLoggable(Level.INFO)) {
							logger.log(Level.INFO, e.getMessage(), e);
						}
					}
				}
			}
			else {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "subscribe, no topics to subscribe");
				}
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "subscribe exit");
		}
	}

	/**
	 * Only topics with a non-null value, meaning subscribed on the broker, are unsubscribed and
	 * removed. Pending topics with null stay in the map and are subscribed on the next connect.
	 */
	public void unsubscribe(String aSessionID, String[] aTopic) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "unsubscribe entry");
		}
		synchronized (_hashLockObj) {
			ArrayList newTopics = new ArrayList();
			for (int i = 0; i < aTopic.length; i++) {
				if (_topicSubHashtable.get(aTopic[i]) != null) {
					newTopics.add(aTopic[i]);
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "unsubscribe: Topic {0}", aTopic[i]);
					}
				}
				else {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "subscribe: Topic {0} not in hashtable", aTopic[i]);
					}
				}
			}
			if (newTopics.size() > 0) {
				String[] topicArray = (String[]) newTopics.toArray(new String[newTopics.size()]);
				try {

					// If this throws, the map is left untouched and no success event is posted.
					_mqttClient.unsubscribe(topicArray);

					for (int i = 0; i < topicArray.length; i++) {
						_topicSubHashtable.remove(topicArray[i]);
						if (logger.isLoggable(Level.FINE))
							logger.log(Level.FINE, "{0} unsubscribe [{1}]", new Object[] {getConnectionID(), topicArray[i]});
					}

					MessageEvent mEvent = new MessageEvent(MessageEventConstants.PubSubUnsubscribeSuccess);
					mEvent.setDestinationID(aSessionID);
					mEvent.setProperty("connectionID", getConnectionID());
					mEvent.setProperty("user", _userID);
					mEvent.setProperty("topic", topicArray);
					_mqdisthubPlugIn.postMessageToMP(mEvent);
				}
				catch (Exception e) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
			}
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "unsubscribe exit");
		}
	}

	/**
	 * Resets every topic to null and posts an unsubscribe-success event for each, so
	 * makeConnection resubscribes all of them after reconnecting.
	 */
	private void handleException() {
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "handleException entry");
		}
		_connected = false;
		// the connection is broken, so mark every topic as no longer subscribed
		synchronized (_hashLockObj) {
			Set entries = _topicSubHashtable.keySet();
			Iterator itrEntries = entries.iterator();
			while (itrEntries.hasNext()) {
				String topic = (String) itrEntries.next();
				MessageEvent mEvent = new MessageEvent(MessageEventConstants.PubSubUnsubscribeSuccess);
				mEvent.setProperty("connectionID", getConnectionID());
				mEvent.setProperty("user", _userID);
				mEvent.setProperty("topic", topic);
				_mqdisthubPlugIn.postMessageToMP(mEvent);
				// Replacing the value of an existing key is not a structural change, so the keySet
				// iterator stays valid.
				_topicSubHashtable.put(topic, null);
			}
		}

		// run() is called directly, so the retry loop runs on the calling thread and this method
		// returns only once the loop ends. If the loop is already running, its guard returns at
		// once.
		_thread.run();
		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "handleException exit");
		}
	}

	/**
	 * Retry loop started as a thread by init and run inline by handleException.
	 */
	private class MQThread extends Thread {
		/**
		 * Shadows the outer _running and stops two overlapping runs of the loop on this instance.
		 */
		private boolean _running = false;

		public void run() {
			if (_running)
				return;
			_running = true;
			try {
				// The loop ends when makeConnection returns true; an interrupt during sleep also
				// ends it.
				while (!makeConnection()) {
					if (_publish) {
						sleep(PUBTIMEOUT);
					}
					else {
						sleep(TIMEOUT);
					}
				}
			}
			catch (InterruptedException ie) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, ie.getMessage(), ie);
				}
			}
			catch (Exception e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, e.getMessage(), e);
				}
			}
			// Cleared so that a later handleException can run the loop again.
			_running = false;
		}
	}

	/**
	 * Decodes the payload as UTF-8 and hands the topic and text to the plugin. Always returns
	 * true, even when decoding or handling throws.
	 */
	public boolean publishArrived(String topic, MqttPayload payload, byte qos, boolean retained, int messageId) {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "publishArrived entry: " + topic);
		}
		byte[] array = payload.getTrimmedBuffer();
		try {
			String content = new String(array, "UTF-8");
			_mqdisthubPlugIn.handleMessage(topic, content);
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "publishArrived: " + topic + ", " + content);
			}
		}
		catch (Exception ex) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, ex.getMessage(), ex);
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "publishArrived exit");
		}

		return true;
	}

	public void connectionLost(Throwable cause) {
		try {
			// Cleared first, so any subscribe made during the reset stores its topics as pending.
			_connected = false;

			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, "MQTT connection lost");
			}

			handleException();
		}
		catch (Exception ex) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, ex.getMessage(), ex);
			}
		}
	}

}
