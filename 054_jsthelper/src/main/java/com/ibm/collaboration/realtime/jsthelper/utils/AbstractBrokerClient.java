/*
 * Keeps one MQTT client for a subclass, connects to the broker in the background, and offers
 * blocking publish and subscribe. connect schedules a TimerTask on a daemon Timer that calls
 * _connect every 5 seconds until it succeeds or more than MAX_TRIES attempts fail, then calls the
 * connected or timedOut hook. publish and subscribe first block in waitUntilConnected and log
 * client errors instead of throwing them. disconnect cancels any pending attempt and closes the
 * client. The task and isConnected fields, guarded by the instance lock, tie these paths together.
 */
package com.ibm.collaboration.realtime.jsthelper.utils;

import com.ibm.collaboration.realtime.jsthelper.Activator;
import com.ibm.collaboration.realtime.jsthelper.strings.LogMessages;
import com.ibm.mqttclient.MqttCallback;
import com.ibm.mqttclient.MqttClient;
import com.ibm.mqttclient.MqttException;
import com.ibm.mqttclient.MqttNotConnectedException;
import com.ibm.mqttclient.MqttPersistenceException;
import com.ibm.mqttclient.factory.MqttClientFactory;
import com.ibm.mqttclient.factory.MqttProperties;
import com.ibm.mqttclient.utils.MqttPayload;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.osgi.util.NLS;

public abstract class AbstractBrokerClient implements MqttCallback{
    /**
     * Broker address used by the single-argument constructor: TCP on the loopback interface, port
     * 51883.
     */
    public static final String DEFAULT_ADDRESS = "tcp://127.0.0.1:51883"; //$NON-NLS-1$
    
    private MqttClient mqttClient;
    /**
     * volatile so that waitUntilConnected, which reads it without the lock, sees writes from the
     * timer thread and from connectionLost.
     */
    private volatile boolean isConnected = false;
    private String clientId;
    private String address;
    protected boolean manualReconnect = false;
    private MqttProperties mqttProperties = null;
    
    public AbstractBrokerClient(String clientId) {
        this(clientId, DEFAULT_ADDRESS);
    }
    
    public AbstractBrokerClient(String clientId, String address) {
        this.clientId = clientId;
        this.address = address;
    }
    
    public void connect()
    {
        connect(clientId, address);
    }
    
    public void connect(boolean manualReconnect, MqttProperties mqttProperties)
    {
        // Both values are stored before connecting, so the factory call in _connect receives these
        // properties; an attempt that is already pending also picks them up on its next try.
        this.manualReconnect  = manualReconnect;
        this.mqttProperties = mqttProperties;
        connect();
    }

    private synchronized void _connect(String clientId, String address)
    {
        // An existing connection counts as success: nothing is thrown, so the calling task still
        // cancels itself and fires connected().
        if(isConnected()) {
            return;
        }

        try {
            this.clientId = clientId;
            this.address = address;

            mqttClient = MqttClientFactory.INSTANCE.createMqttClient(
                    clientId, address, mqttProperties);

            if(mqttClient == null) {
                throw new IllegalStateException("No client created"); //$NON-NLS-1$
            }

            // task is null once disconnect has run; because both methods hold the instance lock,
            // an attempt that waited for disconnect gives up here instead of reconnecting.
            if (task != null) {
                mqttClient.registerCallback(this);
                mqttClient.connect();
                isConnected = true;
            }
            else
            {
                mqttClient = null;
                isConnected = false;
                throw new IllegalStateException("Connect cancelled"); //$NON-NLS-1$
            }
        } catch (Exception e) {
            // Wrapping every failure lets the timer task treat it as one failed try and retry.
            throw new RuntimeException(e);
        }
    }

    /**
     * Pending connect attempt; while it is non-null, connect returns at once and
     * waitUntilConnected keeps waiting.
     */
    private volatile TimerTask task = null;
    private Timer timer = null;
    /**
     * Incremented and checked by the task, and reset whenever a new task is scheduled.
     */
    private int n_tries = 0;
    static private final int MAX_TRIES = 100;

    private synchronized void clearTask(TimerTask t)
    {
        // Clears only if t is still the current task, so an old task ending late cannot erase a
        // newer one scheduled after disconnect.
        if (task == t) {
            task = null;
        }
    }

    protected synchronized void connect(final String clientId, final String address)
    {
        // The pending attempt wins, and this call's clientId and address are ignored until it
        // ends.
        if (task != null) {
            return;
        }

        // Retries the connection every 5 seconds until it succeeds or MAX_TRIES is exceeded
        task = new TimerTask() {
            @Override
                public void run() {
                // With MAX_TRIES at 100 the limit is first exceeded on try 101, so at most 101
                // attempts are made, 5 s apart, about 500 s in all.
                n_tries++;
                try {
                    _connect(clientId, address);
                    cancel();
                    // connected() runs on the timer thread after isConnected is set but before
                    // task is cleared.
                    connected();
                    clearTask(this);
                }
                catch (Exception e){
                    if (n_tries > MAX_TRIES) {
                        cancel();
                        clearTask(this);
                        timedOut();
                    }
                }
            }
        };

        n_tries = 0;
        timer = new Timer(true);
        // A delay of 0 makes the first try immediate; a daemon Timer does not keep the JVM alive.
        timer.schedule(task, 0L, 5000L);
    }

    protected void connected()
    {
    }

    protected void timedOut()
    {
    }

    protected String getClientId() {
        return this.clientId;
    }
    
    protected String getAddress() {
        return this.address;
    }
    
    /**
     * Polls every 2 seconds until connected, or until a client exists and no connect attempt is
     * pending; an interrupt restores the flag and ends the wait with IllegalStateException.
     */
    public void waitUntilConnected()
    {
        while (!isConnected && (mqttClient == null || task != null)) {
            try {
                Thread.sleep(2000);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }
    
    public void connectionLost(Throwable throwable)
    {
        // Only the flag changes and no reconnect is scheduled, so later publish or subscribe calls
        // pass waitUntilConnected at once (client set, no task) and the client call decides the
        // outcome.
        isConnected = false; 
    }
    
    abstract public boolean publishArrived(String topicName, MqttPayload payload, byte qos, boolean retained, int duplicateFlag); 
    
    protected void publish(String topic, byte[] data)
    {
        waitUntilConnected();
        try{
            MqttPayload mqttPayload = new MqttPayload(data, 0);
            // QoS 0, not retained; a failure is logged, the message is dropped and nothing is
            // rethrown.
            mqttClient.publish(topic, mqttPayload, (byte)0, false);
        } catch (MqttNotConnectedException e) {
            Activator.log(NLS.bind(LogMessages.exceptionPublishingConn, new Object[]{
                    getClass(),
                    topic,
                    data,
                    isConnected
            }), new Throwable(e));
        } catch(MqttException e) {
            Activator.log(NLS.bind(LogMessages.exceptionPublishing, new Object[]{
                    getClass(),
                    topic,
                    data
            }), new Throwable(e));
        }
    }
    
    protected void subscribe(String topic) {
        subscribe(topic, 0);
    }
    
    protected void subscribe(String topic, int qos) {
        waitUntilConnected();
        
	String[] topics = {topic};
	// qos is narrowed to one byte; the client takes parallel topic and QoS arrays, here each of
	// length one.
	byte[] qoss = {(byte)qos};
	try {
	    mqttClient.subscribe(topics, qoss);
    } catch (MqttNotConnectedException e) {
        Activator.log(NLS.bind(LogMessages.exceptionSubscribingConn, new Object[]{
                getClass(),
                topic, 
                Integer.toString(qos),
                isConnected
        }), new Throwable(e));
    } catch(MqttException e) {
        Activator.log(NLS.bind(LogMessages.exceptionSubscribing, new Object[]{
                getClass(),
                topic, 
                Integer.toString(qos)}), new Throwable(e));
    }      
    }
    
    public synchronized void disconnect()
    {
        try{
            // Holding the lock, this cannot interleave with _connect: a running attempt either
            // finished first, so isConnected is true and the client is closed below, or it later
            // finds task null and aborts.
            if (task != null) {
                task.cancel();
                task = null;
                timer.cancel();
                timer = null;
            }
            if(isConnected) {
                mqttClient.disconnect();
            }
            // If the client throws while disconnecting, this line is skipped and the flag keeps
            // its old value.
            isConnected = false;
        } catch (MqttPersistenceException e) {
            Activator.log(NLS.bind(LogMessages.exceptionDisconnect, getClass()), new Throwable(e));
        } catch (MqttException e) {
            Activator.log(NLS.bind(LogMessages.exceptionDisconnect, getClass()), new Throwable(e));
        }
    }
    
    public boolean isConnected()
    {
        return this.isConnected;
    }
}
