/*
 * Connects to an MQTT broker and relays messages between it and a BridgeMessageProcessor. The
 * constructor subscribes a BridgeLiveNameListener to the live-name resolver, builds the processor,
 * then creates and connects the MQTT client with this object as its callback, and starts the
 * processor only if all of that succeeds. Broker publishes enter through publishArrived and go to
 * the processor, which calls back into subscribe, unsubscribe, publish and the decode methods.
 * Decoding passes server data taken from the default community, cached once host and user id are
 * both known. disconnect stops the processor before closing the broker link, while destroy only
 * closes the link.
 */
package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.brokerbridge.strings.LogMessages;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.mqttclient.MqttBrokerUnavailableException;
import com.ibm.mqttclient.MqttCallback;
import com.ibm.mqttclient.MqttClient;
import com.ibm.mqttclient.MqttException;
import com.ibm.mqttclient.MqttNotConnectedException;
import com.ibm.mqttclient.factory.MqttClientFactory;
import com.ibm.mqttclient.factory.MqttProperties;
import com.ibm.mqttclient.utils.MqttPayload;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class BridgeBrokerClient implements MqttCallback {
	/**
	 * Used only when the constructor receives a null address.
	 */
	private String BROKER_ADDRESS = "tcp://127.0.0.1:51883"; //default address
	private MqttClient _mqttClient;
	/**
	 * The constructor appends ":" and the current time in milliseconds, giving an id of the form
	 * ST8C:<millis>, so each instance presents a different id to the broker.
	 */
	private String clientId = "ST8C"; // each ST gets its own id
	// carpet client registered with this broker client
	private BridgeCarpetClient _bcc = null;
	// Quality of Service constants
	public final static int QUALITY_OF_SERVICE_AT_MOST_ONCE = 0;
	public final static int QUALITY_OF_SERVICE_AT_LEAST_ONCE = 1;
	public final static int QUALITY_OF_SERVICE_ONLY_ONCE = 2;
	public final static String MESSAGE_SEPERATOR = "^";
	// keys of the server data properties
	public final static String COMMUNITY_ID = "communityID";
	public final static String PROVIDER_ID = "providerID";
	public final static String CONNECTION_USER = "connectionUser";
	public final static String CONNECTION_SERVER = "connectionServer";
	// server related properties, taken from the default community
	private final Properties _serverData = new Properties();
	/**
	 * Set true only when the default community reports both a host and a user id, so getServerData
	 * keeps re-reading the community until then.
	 */
	private boolean _serverDataComplete = false;
	private final BridgeLiveNameListener _listener; // Resolver uses this
	private final LiveNameResolver _resolver;
	private final BridgeMessageProcessor _bmp; // Processes all incoming
												// messages
	public static final Logger logger = Logger
			.getLogger(BridgeBrokerClient.class.getName());
	/**
	 * Holds each topic whose subscribe call succeeded, keyed by the topic itself; an entry is
	 * removed only when unsubscribe succeeds.
	 */
	private final Hashtable subscribedTopics = new Hashtable();

	public BridgeBrokerClient(String brokerAddress) {
		clientId = clientId + ":" + Long.toString(System.currentTimeMillis());
		if (brokerAddress != null) {
			BROKER_ADDRESS = brokerAddress;
		}
		_listener = new BridgeLiveNameListener();
		_resolver = LiveNameServiceUtil.getLiveNameService()
				.getLiveNameResolver();
		// The listener is created before it is added here, and it is pointed back at this client
		// just after, so name updates it receives can reach the broker.
		_resolver.setRebroadcastStatus(true);
		_resolver.addLiveNameListener(_listener);
		_listener.setBrokerClient(this);
		_bmp = new BridgeMessageProcessor();
		_bmp.setLiveNameResolver(_resolver);
		_bmp.setBrokerClient(this);
		//
		// now start up the MQTT listener
		//
		MqttClient _new_client = null;
		try {
			MqttClientFactory factory = MqttClientFactory.INSTANCE;
			MqttProperties mProps = new MqttProperties();
			// With clean start off, the broker keeps session state for this client id across
			// connections.
			mProps.setCleanStart(false);
			_new_client = factory.createMqttClient(clientId, BROKER_ADDRESS,
					mProps);
			_mqttClient = _new_client;
			// The callback is registered before connect so that publishes arriving right after the
			// connection are delivered to publishArrived.
			_mqttClient.registerCallback(this);
			_mqttClient.connect();
			// Reached only when creation and connection succeed; on any exception the processor is
			// not started and _mqttClient stays null if the factory call itself failed.
			_bmp.start();
		} catch (Exception e) {
			// we catch and quietly ignore Exceptions here, as the
			// MQTT broker may not be active, etc. Once _mqttClient
			// is non-null, normal processing can take place.
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO,
						NLS.bind(LogMessages.info_mqttCreateClientException,
								e.getMessage()));
			}
		}
	}

	/**
	 * Returns the cached properties once complete; otherwise it re-reads the default community and
	 * overwrites the four entries on each call.
	 */
	public Properties getServerData() {
		if (_serverDataComplete) {
			return _serverData;
		}
		CommunityInternal cc = (CommunityInternal) CommunityUtil
				.getCommunityMgr().getDefaultCommunity();
		String server = cc.getHost();
		String login = cc.getUserId();
		String providerId = cc.getProviderId();
		String communityId = cc.getId();

		_serverDataComplete = true;
		// A missing host or login gets a fixed fallback value, and the complete flag goes back to
		// false, so the next call fetches again.
		if (server == null) {
			server = "chat.example";
			_serverDataComplete = false;
		}
		if (login == null) {
			login = "John Doe";
			_serverDataComplete = false;
		}
		_serverData.put(CONNECTION_SERVER, server);
		_serverData.put(CONNECTION_USER, login);
		_serverData.put(BridgeBrokerClient.PROVIDER_ID, providerId);
		_serverData.put(BridgeBrokerClient.COMMUNITY_ID, communityId);
		return _serverData;
	}

	protected BridgeLiveNameListener getBridgeLiveNameListener() {
		return _listener;
	}

	/*
	 * This method is invoked when a publish message has arrived for a subscribed topic.
	 */
	public boolean publishArrived(String topic, MqttPayload payload,
			byte qos, boolean retained, int duplicate) {
		// Now, process the message.
		byte[] buff = payload.getTrimmedBuffer();
		// The payload is decoded to a string only for logging, and only when FINE logging is on.
		if (BridgeActivator.logger.isLoggable(Level.FINE)) {
			// display the message
			String bodyAsString = null;
			try {
				bodyAsString = new String(buff, XMLUtils.ENCODE);
				// Heartbeat and ConnectionUser messages are logged only at FINER, keeping frequent
				// traffic out of FINE output.
				if ((bodyAsString != null)
						&& (bodyAsString.indexOf("heartbeat") == -1)
						&& (bodyAsString.indexOf("ConnectionUser") == -1)) {
					BridgeActivator.logger.fine(NLS.bind(LogMessages.messageOnTopic, topic));
					BridgeActivator.logger.fine("\n" + bodyAsString);
				} else if (BridgeActivator.logger.isLoggable(Level.FINER)) {
					BridgeActivator.logger.finer("\n" + bodyAsString);
				}
			} catch (UnsupportedEncodingException xx) {
				BridgeActivator.logger.log(Level.FINE,
						LogMessages.errorInArriving, xx);
			}
		}
		// A RuntimeException from processing is logged and not rethrown, so it never escapes into
		// the MQTT client's callback; the method returns true in every case.
		try { // no-trap try/catch. Protects us from bugs in processing
			_bmp.processMessage(buff);
		} catch (RuntimeException rte) {
			if (BridgeActivator.logger.isLoggable(Level.FINE))
				BridgeActivator.logger.log(Level.FINE,BridgeBrokerClient.class.getName() + "::publishArrived() " + rte.getClass().getName() +
							": " + rte.getMessage());
			if (BridgeActivator.logger.isLoggable(Level.FINER))
					BridgeActivator.logger.throwing(BridgeBrokerClient.class.getName(), "publishArrived", rte);
		}
		return true;
	}

	/**
	 * Only the first decoded map is returned; further maps in the buffer are dropped.
	 */
	public Map decodeMessage(byte[] buffer) {
		// the map is in the 0 element
		return XMLUtils.XMLByteArrayToNVPairs(buffer, getServerData())[0];
	}

	public Map[] decodeMessages(byte[] buffer) {
		return XMLUtils.XMLByteArrayToNVPairs(buffer, getServerData());
	}

	/**
	 * Makes one reconnect attempt; if it fails, the failure is only logged and nothing here tries
	 * again.
	 */
	public void connectionLost(Throwable arg0) {
		try {
			_mqttClient.connect();
		} catch (MqttBrokerUnavailableException mbue) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO,
						LogMessages.info_cantReconnectToBrokerIsUnavailable);
			}
				
		} catch (MqttException me) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.info_cantReconnectToBroker);
			}
		}
	}

	// =============================================================================
	//
	// Interface methods. Used primarily by the BridgeMessageProcessor
	//
	// =============================================================================
	public void subscribe(String topic, int qos) {
		// The client API takes arrays, so the single topic and its QoS are wrapped as one-element
		// arrays.
		String[] topics = { topic };
		byte[] qoss = { (byte) qos }; // same QOS for all
		try {
			_mqttClient.subscribe(topics, qoss);
			
			if (BridgeActivator.logger.isLoggable(Level.FINE))
				BridgeActivator.logger.fine(NLS.bind(LogMessages.subscribeToTopic, topic));
			// Recorded only after the broker call returns without throwing.
			subscribedTopics.put(topic, topic);
		} catch (MqttNotConnectedException mnce) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO,
						LogMessages.info_cantConnectToBrokerIsUnavailable);
			}
		} catch (MqttException me) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.info_cantConnectToBroker);
			}
		}
	}

	public void unsubscribe(String topic) {
		String[] topics = { topic };
		try {
			_mqttClient.unsubscribe(topics);
			// Removal happens only after a successful unsubscribe; on failure the topic stays
			// recorded.
			subscribedTopics.remove(topic);
		} catch (MqttNotConnectedException mnce) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, mnce.getMessage(), mnce);
			}
		} catch (MqttException me) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, me.getMessage(), me);
			}
		}
	}

	//
	// publish messages to the outgoing MQTT broker
	//
	public void publish(String topic, byte[] msg) {
		try {
			MqttPayload payload = new MqttPayload(msg, 0);
			// Published with QoS 0 (at most once) and not retained, so a message is lost if no
			// subscriber is connected.
			_mqttClient.publish(topic, payload, (byte) 0, false);
			if (BridgeActivator.logger.isLoggable(Level.FINER))
				BridgeActivator.logger.finer(NLS.bind(LogMessages.outgoingMessage, topic));
		} catch (MqttNotConnectedException mnce) {
			if (BridgeActivator.logger.isLoggable(Level.FINER))
				BridgeActivator.logger.log(Level.FINER,NLS.bind(LogMessages.errorPublishing, mnce.getMessage()));
		} catch (MqttException me) {
			if (BridgeActivator.logger.isLoggable(Level.FINER))
				BridgeActivator.logger.log(Level.FINER,NLS.bind(LogMessages.errorPublishing, me.getMessage()));
		} catch (Exception ex) {
			if (BridgeActivator.logger.isLoggable(Level.FINER))
				BridgeActivator.logger.log(Level.FINER,NLS.bind(LogMessages.errorPublishing, ex.getMessage()));
		}
	}

	// do a clean disconnect on the client
	public void disconnect() {
		// The listener is removed first so no further name updates reach this client while it
		// shuts down.
		_resolver.removeLiveNameListener(_listener);
		try {
			// The processor is stopped before the broker link closes.
			_bmp.stop();
			_mqttClient.disconnect();
		} catch (MqttException me) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, me.getMessage(), me);
			}
		}
	}

	/**
	 * Unlike disconnect, the processor is not stopped here.
	 */
	public void destroy() {
		_resolver.removeLiveNameListener(_listener);
		try {
			_mqttClient.disconnect();
		} catch (MqttException m) {
			// swallow since this occurs during teardown
		}
	}

	/**
	 * Passed on to the processor as well, so messages it handles can reach the carpet client.
	 */
	public void setCarpetClient(BridgeCarpetClient bcc) {
		_bcc = bcc;
		_bmp.setCarpetClient(bcc);
	}
}
