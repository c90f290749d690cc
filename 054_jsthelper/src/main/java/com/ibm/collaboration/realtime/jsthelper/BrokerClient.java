/*
 * Broker connection that uses two fixed topics: it subscribes to "STOIC/FROM-ST" each time a
 * connection is made and publishes every payload to "STOIC/TO-ST". It overrides the
 * AbstractBrokerClient connection hooks to pass CONNECTION_MADE, CONNECTION_FAILED and
 * CONNECTION_LOST to each ICommunicationListener. Each of those calls runs through SafeRunner, so
 * a failing listener is logged and the rest still run. Every arriving message goes to the
 * IPublishArrivedListeners. After a lost connection it reconnects with the same client id and
 * address, unless manual reconnect is set or disconnect was called.
 */
package com.ibm.collaboration.realtime.jsthelper;

import com.ibm.collaboration.realtime.jsthelper.strings.LogMessages;
import com.ibm.collaboration.realtime.jsthelper.utils.AbstractBrokerClient;
import com.ibm.mqttclient.utils.MqttPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.osgi.util.NLS;

class BrokerClient extends AbstractBrokerClient {

	private static final Logger logger = Logger.getLogger(BrokerClient.class.getPackage().getName());
	
	/**
	 * Cleared by disconnect, so the connection-lost event that follows does not trigger a
	 * reconnect. connectionLost and connected set it back to true, so only one lost event is
	 * skipped.
	 */
	private boolean reconnect = true;
	
	/**
	 * Synchronized lists, copied before each notification so a listener can register or unregister
	 * from inside a callback without a ConcurrentModificationException.
	 */
	private final List publishArrivedListeners = Collections.synchronizedList(new ArrayList());
	private final List connectionListeners = Collections.synchronizedList(new ArrayList());
	
	public BrokerClient() {
		// The default id ends in System.currentTimeMillis(), so clients created in different
		// milliseconds get different ids.
		super("BrokerClient"+System.currentTimeMillis());
	}
	
	public BrokerClient(String clientIdentifier) {
		super(clientIdentifier);
	}

	public BrokerClient(String clientIdentifier, String brokerAddress) {
		super(clientIdentifier, brokerAddress);
	}
	
	public void connectionLost(Throwable cause) {
		super.connectionLost(cause);
		List listeners = new ArrayList(this.connectionListeners);
		for (int i = 0; i < listeners.size(); i++) {
			final ICommunicationListener comListener = (ICommunicationListener) listeners.get(i);
			SafeRunner.run(new ISafeRunnable() {

				public void handleException(Throwable exception) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, NLS.bind(LogMessages.exceptionSendingConnectionLost, new Object[] {exception.getMessage()}));
					}
				}

				public void run() throws Exception {
					comListener.microbrokerMessage(ICommunicationListener.CONNECTION_LOST);
				}
				
			});
		}
		// Example: after disconnect() the flag is false, so the else branch runs, skips the
		// reconnect and resets the flag. With manual reconnect off and no disconnect, connect is
		// called again with the stored id and address.
		if (! this.manualReconnect && this.reconnect) {
			super.connect(super.getClientId(), super.getAddress());
		} else {
			this.reconnect = true;
		}
	}
	
	protected void connected() {
		super.connected();
		// The subscription is repeated on every connection, automatic reconnects included.
		subscribe("STOIC/FROM-ST");
		this.reconnect = true;
		List listeners = new ArrayList(this.connectionListeners);
		for (int i = 0; i < listeners.size(); i++) {
			final ICommunicationListener comListener = (ICommunicationListener) listeners.get(i);
			SafeRunner.run(new ISafeRunnable() {

				public void handleException(Throwable exception) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, NLS.bind(LogMessages.exceptionSendingConnectionMade, new Object[] {exception.getMessage()}));
					}
				}

				public void run() throws Exception {
					comListener.microbrokerMessage(ICommunicationListener.CONNECTION_MADE);
				}
				
			});
		}
		
	}
	
	protected void timedOut() {
		super.timedOut();
		List listeners = new ArrayList(this.connectionListeners);
		for (int i = 0; i < listeners.size(); i++) {
			final ICommunicationListener comListener = (ICommunicationListener) listeners.get(i);
			SafeRunner.run(new ISafeRunnable() {

				public void handleException(Throwable exception) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, NLS.bind(LogMessages.exceptionSendingConnectionFailed, new Object[] {exception.getMessage()}));
					}
				}

				public void run() throws Exception {
					comListener.microbrokerMessage(ICommunicationListener.CONNECTION_FAILED);
				}
				
			});
		}
	}
	
	/**
	 * The flag must be cleared before super.disconnect() so a lost-connection callback arising
	 * from it already sees false.
	 */
	public void disconnect() {
		this.reconnect = false;
		super.disconnect();
	}

	public void publish(byte[] payload) {
		super.publish("STOIC/TO-ST", payload);
	}

	public void addPublishArrivedListener(IPublishArrivedListener listener) {
		if (!publishArrivedListeners.contains(listener))
			publishArrivedListeners.add(listener);
	}

	public void removePublishArrivedListener(IPublishArrivedListener listener) {
		if (publishArrivedListeners.contains(listener))
			publishArrivedListeners.remove(listener);
	}

	/**
	 * Listeners are called directly, not through SafeRunner, so an exception from one skips the
	 * later ones and goes to the caller. true is returned whatever the listeners do.
	 */
	public boolean publishArrived(String topicName, MqttPayload payload, byte qos, boolean retained, int messageId) {
		List listeners = new ArrayList(publishArrivedListeners);
		for (int i = 0; i < listeners.size(); i++) {
			IPublishArrivedListener listener = (IPublishArrivedListener) listeners.get(i);
			listener.publishArrived(topicName, payload, qos, retained, messageId);
		}
		return true;
	}

	public void addConnectionListener(ICommunicationListener listener) {
		if (!connectionListeners.contains(listener))
			connectionListeners.add(listener);
	}

	public void removeConnectionListener(ICommunicationListener listener) {
		if (connectionListeners.contains(listener))
			connectionListeners.remove(listener);
	}
}
