package com.ibm.collaboration.realtime.brokerbridge;

import com.ibm.collaboration.realtime.brokerbridge.strings.LogMessages;
import com.ibm.micro.admin.AdminException;
import com.ibm.micro.admin.BrokerDefinition;
import com.ibm.micro.admin.BrokerFactory;
import com.ibm.micro.admin.Communications;
import com.ibm.micro.admin.Listener;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.MQTTTCPListener;
import com.ibm.micro.admin.MQTTTCPListenerDefinition;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Creates or upgrades the local MicroBroker through the OSGi BrokerFactory service, then limits
 * its MQTT TCP listener to loopback.
 */
public class MicroBrokerManager implements ServiceTrackerCustomizer {

	public static final Logger logger = Logger.getLogger(MicroBrokerManager.class.getPackage()
			.getName());

	/**
	 * Port used for the broker and its MQTT TCP listener.
	 */
	public static final int DEFAULT_PORT = 51883;
	/**
	 * Listener interfaces are compared as exact text against this value. A listener bound through
	 * any other spelling of loopback is recreated.
	 */
	public static final String LOOP_BACK_ADDRESS = "127.0.0.1";

	/**
	 * Initial maximum number of broker start checks. It can be overridden using setBrokerStartedMaxCheckTries()
	 */
	public static final int BROKER_STARTED_MAX_CHECK_TRIES_DEFAULT = 6;

	/**
	 * Standard bundle context.
	 */
	private final BundleContext bundleContext;

	/**
	 * Name of the broker created by the plug-in.
	 */
	private final String brokerName;

	/**
	 * Old broker, so we can delete it.
	 */
	final String OLDNAME = "SametimeBroker";

	/**
	 * If starting MicroBroker takes longer than this many checks, then give up. The default is BROKER_STARTED_MAX_CHECK_TRIES_DEFAULT.
	 */
	private int brokerStartedMaxCheckTries = BROKER_STARTED_MAX_CHECK_TRIES_DEFAULT;
	/**
	 * Used to determine whether existing broker data definition is not big enough.
	 */
	private static int MAX_MSG_SIZE = 800;
	/**
	 * This is the interval, in milliseconds, at which we check to see if the broker is up yet.
	 */
	private static long BROKER_START_WAIT_INTERVAL_MS = 500;

	public MicroBrokerManager(BundleContext context, String brokerName) {

		this.bundleContext = context;
		this.brokerName = brokerName;
	}

	/**
	 * This should be called while the BundleContext is still valid.
	 */
	public void startBroker() throws Exception
	{

		// Get the BrokerFactory from the OSGi service registry...
		ServiceReference serviceReference = bundleContext.getServiceReference(BrokerFactory.class
				.getName());

		// With no BrokerFactory registered, nothing is created or constrained; only a FINE message
		// is written.
		if (serviceReference != null)
		{
			addingService(serviceReference);
		}
		else if (logger.isLoggable(Level.FINE))
		{
			logger.fine("Got null BrokerFactory service reference. Cannot use broker.");
		}
	}

	/**
	 * Should be called as the bundle is deactivated.
	 */
	public void stopBroker() throws Exception {
		// The broker is not stopped here.
	}

	/**
	 * Overrides the wait amount for starting the MicroBroker.
	 * 
	 * @param brokerStartedMaxCheckTries the maximum number of checks to determine whether Microbroker has started
	 */
	public void setBrokerStartedMaxCheckTries(int brokerStartedMaxCheckTries)
	{

		// There is no range check. With zero or less, the start wait loop is skipped and the
		// listener is constrained at once.
		this.brokerStartedMaxCheckTries = brokerStartedMaxCheckTries;
	}

	/**
	 * Returns the maximum number of broker checks to see if it is running.
	 */
	public int getBrokerStartedMaxCheckTries()
	{

		return brokerStartedMaxCheckTries;
	}

	/**
	 * Order: remove the old broker, create or upgrade this one, wait for it to run, then bind its
	 * listener to loopback. A failure in one stage is logged, and the next stage still runs.
	 * Returns the factory as the tracked object.
	 */
	@Override
	public Object addingService(ServiceReference reference) {
		
		// Start or create the broker instance
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Got BrokerFactory service reference.");
		}
		BrokerFactory brokerFactory = (BrokerFactory) this.bundleContext.getService(reference);

		// Broker data is stored in the "microbroker" folder under the bundle's state location.
		String dataDirPath = NLS.bind("{0}/{1}", Platform.getStateLocation(Platform
				.getBundle(BridgeActivator.BUNDLE_ID)).toOSString(), "microbroker");

		try {

			// Clean up the old broker if it still exists
			try {
				// Failing to remove the old broker is logged at INFO and does not stop creation of
				// this one.
				if (brokerFactory.exists(OLDNAME)) {
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Found old ST client broker " + OLDNAME);
					}

					LocalBroker oldbroker = brokerFactory.getByName(OLDNAME);
					// The old broker is stopped and deleted whether or not it was running. The
					// pause applies only when it is not running.
					if (!oldbroker.isRunning()) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
					}
					oldbroker.stop(false);
					brokerFactory.delete(OLDNAME);
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Found, stopped, removed old ST client broker " + OLDNAME);
					}
				}
			} catch (AdminException e) {
				if (logger.isLoggable(Level.INFO)) {
					logger.log(Level.INFO, NLS.bind(LogMessages.info_cantStopOldBroker, OLDNAME));
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.fine(e.getMessage());
				}
			}

			// If the MicroBroker definition does not exist, create it.
			if (brokerFactory.exists(this.brokerName)) {

				LocalBroker broker = brokerFactory.getByName(this.brokerName);
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Found existing ST client broker " + this.brokerName);
				}
				// An existing definition whose maximum message size is at least MAX_MSG_SIZE is
				// left untouched, including its port, and the broker is not started here.
				BrokerDefinition brokerDef = broker.getDefinition();

				// If the MicroBroker broker data definition isn't big enough, we need to get rid of it
				if (brokerDef.getMaximumMessageSize() < MAX_MSG_SIZE)
				{
					// The broker must be running to recreate the definition
					if (!broker.isRunning()) {
						// Wait three seconds before starting the broker.
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
						broker.start();
					}

					// The broker must be stopped to recreate its definition
					if (broker.isRunning())
					{
						broker.stop(false);
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Stopped ST client broker " + this.brokerName);
						}
					}

					// The new definition keeps the old admin password, persistence and data
					// directory, but always uses DEFAULT_PORT, whatever port the old one had.
					BrokerDefinition newDef = brokerFactory.createBrokerDefinition(this.brokerName);
					if (brokerDef.getAdminPassword() != null)
						newDef.setAdminPassword(brokerDef.getAdminPassword());
					newDef.setPort(DEFAULT_PORT);
					newDef.setPersistenceDefinition(brokerDef.getPersistenceDefinition());
					newDef.setDataDirectory(brokerDef.getDataDirectory());
					newDef.setMaximumMessageSize(MAX_MSG_SIZE);	// Update the max message size
					// Deleted only after every value needed was copied from brokerDef. brokerDef
					// is not read again after this point.
					brokerFactory.delete(this.brokerName);
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Deleted ST client broker with old definition "
								+ this.brokerName);
					}
					broker = brokerFactory.create(newDef);
					// The broker will be stopped, since we just recreated its definition, so start it
					broker.start();
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("Created ST client broker with new definition " + this.brokerName);
					}
				}
			} else {
				// If no existing broker, create it.
				LocalBroker broker;
				// A fresh broker keeps its data under dataDirPath. An upgraded one keeps its
				// previous data directory.
				BrokerDefinition brokerDef = brokerFactory.createBrokerDefinition(this.brokerName);

				// Defaults
				brokerDef.setMaximumMessageSize(MAX_MSG_SIZE);
				brokerDef.setDataDirectory(dataDirPath);
				brokerDef.setPort(DEFAULT_PORT);
				// set the admin password so that no one else can access the MicroBroker
				String encryptedPW = "ADMIN_PASSWORD_PLACEHOLDER";
				brokerDef.setAdminPassword(encryptedPW);

				// Persistence - turn it ON
				brokerDef.setPersistenceDefinition(new BridgeMbPersistenceDef());

				// An AdminException anywhere in this block skips straight to the log below. The
				// listener step still runs against whatever broker exists.
				broker = brokerFactory.create(brokerDef);
				// The broker will not be started when just created, so start it
				broker.start();
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine("Initial creation of ST client broker " + this.brokerName);
				}
			}

		} catch (AdminException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE,
						NLS.bind(LogMessages.cantCreateBroker, this.brokerName));
				logger.log(Level.FINE, e.getMessage(), e);
			}
		}

        // Limit the TCP listener to be bound to only the loopback address. We do this
        // to ensure that Sametime client broker connections aren't available to remote clients.
		try {
			// Waits up to brokerStartedMaxCheckTries times 500 ms, which is 3 seconds with the
			// default 6 tries. The listener is constrained even if the broker still isn't running.
			LocalBroker broker = brokerFactory.getByName(this.brokerName);
			int i;
			for (i = 0; i < brokerStartedMaxCheckTries && !broker.isRunning(); i++) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, new StringBuilder("Waiting ").append(
							BROKER_START_WAIT_INTERVAL_MS).append(" ms for broker to start.")
							.toString());
				}
				try {
					Thread.sleep(BROKER_START_WAIT_INTERVAL_MS);
				} catch (InterruptedException e) {
				}
			}
			if (!broker.isRunning()) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Broker has not started.");
				}
			}

			constrainBrokerTcp(broker);
		} catch (AdminException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.cantConstrainBroker, this.brokerName));
				logger.log(Level.FINE, e.getMessage(), e);
			}
		}

        return brokerFactory;
	}

	@Override
	public void modifiedService(ServiceReference arg0, Object arg1) {
		// don't care about updates here.
	}

	@Override
	public void removedService(ServiceReference arg0, Object arg1) {
		// don't care about BrokerFactory removal here.
	}

	/**
	 * Limits the TCP network interface the broker uses to loopback only, so no external connections
	 * to this port will succeed.
	 */
	private void constrainBrokerTcp(LocalBroker broker) throws AdminException
	{
		// Only an MQTT TCP listener on DEFAULT_PORT with an interface other than LOOP_BACK_ADDRESS
		// is replaced. Listeners on other ports are left alone.
		Communications prot = broker.getCommunications();
		Listener[] listeners = prot.getListeners();
		for (Listener l : listeners)
		{
			if (l instanceof MQTTTCPListener)
			{
				MQTTTCPListener tcpListener = (MQTTTCPListener) l;
				// examine the listener port. if it is port 51883 (the default)
				// destroy it and recreate it with explicitly bound to loopback
				MQTTTCPListenerDefinition tcpDef = tcpListener.getDefinition();
				if (tcpDef.getPort() == DEFAULT_PORT)
				{
					// check the network interface address to know if we need
					// to recreate the tcp listener
					if (tcpDef.getNetworkInterface().compareTo(LOOP_BACK_ADDRESS) != 0)
					{
						// Stopped and removed first, so the port is free before the loopback
						// listener is added on it.
						tcpListener.stop(false);
						tcpListener.remove();
						// recreate the default listener with explicit
						// network address
						MQTTTCPListenerDefinition def = prot.createMQTTTCPListenerDefinition(DEFAULT_PORT);
						def.setNetworkInterface(LOOP_BACK_ADDRESS);
						prot.addTCPListener(def);
					}
				}
			}
		}
	}

}
