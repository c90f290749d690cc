/*
 * Bridges message events and publish/subscribe connections. handleMessageEvent dispatches
 * subscribe, unsubscribe and send requests, optionally checks that the connection string carries a
 * known protocol prefix, and passes them to synchronized methods. Those methods look up a cached
 * connection instance by connection and user. When none exists, they create and cache one seeded
 * with the requested topics or the message to send; otherwise they delegate to the existing one.
 * Messages arriving from connections enter handleMessage, which wraps them as received-message
 * events and posts them through the static handler, so setHandler must be called before traffic
 * flows and start must run initialize before any request, since that is where the connection table
 * is created.
 */
package com.ibm.collaboration.realtime.pubsub.eventbroker;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osgi.framework.BundleContext;

/**
 * The constructor stores each new instance in the static plugin field and stop clears it, so
 * getDefault reflects the most recently constructed, still-started instance.
 */
public class EventBrokerPlugin extends RtcUIPlugin {
    private static Logger logger = Logger.getLogger(EventBrokerPlugin.class.getName());
    private static final String className = EventBrokerPlugin.class.getName();
    protected static final String STA_BROADCAST_COMMUNITY = "STA_Broadcast_Community";
    protected static final String STA_ENCRYPTED_MESSAGE_PROPERTY_NAME = "STA_Encrypted";
    protected static final String STA_ENCRYPTED_MESSAGE_MAC_PROPERTY_NAME = "STA_Encrypted_MAC";
    private static EventBrokerPlugin plugin;
    /**
     * Shared by all instances; postMessageToMP and handleMessage call it directly, so it must be
     * set through setHandler before any message is posted.
     */
    private static EventBrokerHandler handler = null;
    /**
     * Each of these three flags guards one of subscribe, unsubscribe and publish: a thread loops
     * on wait() while its flag is set, and the method's finally block clears the flag and calls
     * notifyAll.
     */
    private boolean subscribing = false;
    private boolean unsubscribing = false;
    private boolean publishing = false;
    private final boolean disconnecting = false;
    /**
     * When true, subscribe, unsubscribe and send requests whose connectionID lacks one of the
     * three prefixes below are dropped without any log or reply.
     */
    private boolean _requireProtocol = true;
    private Hashtable _nameToConnection = null;
    private final int retryInterval = 60000;
    /**
     * Static, so message IDs are numbered across all instances in the JVM, starting from
     * JMS_MSG_ID0.
     */
    private static int _jmsid = 0;
    /**
     * Callers compare these against the lowercased connection string, so prefix matching ignores
     * case.
     */
    public static String DistHubProtocol = "disthub://";
    public static String DistHubProtocolSSL = "disthubs://";
    public static String DistHubProtocolHTTP = "disthubh://";
    String _description;
    protected Map pollcastSessions = new HashMap(8);
    public static void setHandler(EventBrokerHandler aHandler) {
        handler = aHandler;
    }

    public void initialize() {
        _description = "Plugin for PubSub Messaging";

        // A disableProcessing value of "true", in any case, ends setup here. The connection table
        // is then not created, and no DistHub parameters or retry interval are set.
        if ("true".equalsIgnoreCase(getProperty("disableProcessing"))) return;

        // Only the value "false" in any case turns the check off; a missing or any other value
        // leaves it on.
        if ("false".equalsIgnoreCase(getProperty("requireProtocol")))
            _requireProtocol = false;

        // The guard keeps existing cached connections if initialize runs again, for example on a
        // second start.
        if (_nameToConnection==null)
            _nameToConnection = new Hashtable();

        // The value becomes a JVM-wide system property only when it parses as a non-negative int.
        // Inputs like "abc" or "-1" are ignored, and any earlier system property value stays in
        // place.
        String p = getProperty("authTimeout");
        try {
            if (p!=null) {
                int isTimeout = Integer.parseInt(p);
                if (isTimeout>=0)
                    System.setProperty("DistHub.Parameter.AUTH_TIMEOUT", p+"");
            }
        } catch(NumberFormatException nfe) {}

        p = getProperty("clientPingInterval");
        try {
            if (p!=null) {
                int isTimeout = Integer.parseInt(p);
                if (isTimeout>=0)
                    System.setProperty("DistHub.Parameter.CLIENT_PING_INTERVAL", p+"");
            }
        } catch(NumberFormatException nfe) {}

        // Sets the static TIMEOUT shared by all connection instances; the retryInterval field of
        // this class is not changed and stays 60000.
        p = getProperty("retryInterval");
        try {
            if (p!=null) {
                int ri = Integer.parseInt(p);
                if (ri>=0)
                    EventBrokerConnectionInstance.TIMEOUT = ri;
            }
        } catch(NumberFormatException nfe) {}
    }

    protected void postMessageToMP(MessageEvent me) {
        handler.postMessageEvent(me);
    }

    /**
     * Builds an event code of the form "<PubSubMessageReceived code>/<topic>", for example
     * ".../news" for topic "news", so listeners can match per topic.
     */
    protected void handleMessage(String topic, String body) {
        final String methodName = "EventBrokerPlugin.handleMessage";
        if (logger.isLoggable(Level.FINER))
            logger.log(Level.FINER, methodName + " entry");

        MessageEvent messageEvent = new MessageEvent(new MessageEventCode(String.valueOf(MessageEventConstants.PubSubMessageReceived.getCode()) + "/" + topic));

        messageEvent.setProperty("timestamp", new Date().toString());
        // Post-increment, so the first message gets "JMS_MSG_ID0" and the next "JMS_MSG_ID1".
        messageEvent.setProperty("messageID", "JMS_MSG_ID"+(_jmsid++));
        messageEvent.setProperty("topic", topic);
        messageEvent.setProperty("message", body);

        handler.postMessageEvent(messageEvent);

        if (logger.isLoggable(Level.FINER))
            logger.log(Level.FINER, methodName + " exit");
        return;
    }

    /**
     * Returns true for every event, including ones matching none of the three request codes and
     * requests rejected by the protocol check.
     */
    protected boolean handleMessageEvent(MessageEvent messageEvent) {
        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "handleMessageEvent entry: " + messageEvent.getMessageEventCodeString());

        if (messageEvent.matches(MessageEventConstants.PubSubSubscribeRequest)) {
            String connection = (String) messageEvent.getProperty("connectionID");
            String user = (String) messageEvent.getProperty("user");
            String pass = (String) messageEvent.getProperty("password");
            String token = (String) messageEvent.getProperty("token");
            String topic = (String) messageEvent.getProperty("topic");

            if (logger.isLoggable(Level.FINE)) {
                StringBuffer sb = new StringBuffer();
                sb.append("_requireProtocol: "); sb.append(_requireProtocol); sb.append("\t");
                sb.append("connection: "); sb.append(connection); sb.append("\t");
                sb.append("user: "); sb.append(user); sb.append("\t");
                // credentials are masked so they never reach the log
                sb.append("pass: "); sb.append(pass == null ? null : "****"); sb.append("\t");
                sb.append("token: "); sb.append(token == null ? null : "****"); sb.append("\t");
                sb.append("topics: "); sb.append(topic);
                logger.log(Level.FINE, sb.toString());
            }

            // When the check is on, connectionID must be non-null because it is lowercased here.
            // Because the first test fails when the check is on, the condition amounts to: check
            // off, or the connection starts with a known prefix.
            if (!_requireProtocol || (_requireProtocol && (connection.toLowerCase().startsWith(DistHubProtocol) || connection.toLowerCase().startsWith(DistHubProtocolSSL) || connection.toLowerCase().startsWith(DistHubProtocolHTTP))))
                subscribe(messageEvent.getSourceID(), connection, user, pass, token, topic);
        } else if (messageEvent.matches(MessageEventConstants.PubSubUnsubscribeRequest)) {
            String connection = (String) messageEvent.getProperty("connectionID");
            String user = (String) messageEvent.getProperty("user");
            String topic = (String) messageEvent.getProperty("topic");
            if (!_requireProtocol || (_requireProtocol && (connection.toLowerCase().startsWith(DistHubProtocol) || connection.toLowerCase().startsWith(DistHubProtocolSSL) || connection.toLowerCase().startsWith(DistHubProtocolHTTP))))
                unsubscribe(messageEvent.getSourceID(), connection, user, topic);
        } else if (messageEvent.matches(MessageEventConstants.PubSubMessageSend)) {
            String connection = (String) messageEvent.getProperty("connectionID");
            String user = (String) messageEvent.getProperty("user");
            String pass = (String) messageEvent.getProperty("password");
            String token = (String) messageEvent.getProperty("token");
            String topic = (String) messageEvent.getProperty("topic");
            String body = (String) messageEvent.getProperty("message");
            if (!_requireProtocol || (_requireProtocol && (connection.toLowerCase().startsWith(DistHubProtocol) || connection.toLowerCase().startsWith(DistHubProtocolSSL) || connection.toLowerCase().startsWith(DistHubProtocolHTTP))))
                publish("", connection, user, pass, token, topic, body);
        }

        if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, "handleMessageEvent exit");
        return true;
    }

    private synchronized void subscribe(String source, String conn, String user, String pass, String token, String topics) {
        final String methodName = "EventBrokerPlugin.subscribe";
        if (logger.isLoggable(Level.FINER))
            logger.log(Level.FINER, methodName + ": " + topics);

        while (subscribing) {
            try {
                wait();
            } catch (InterruptedException ex) {}
        }
        subscribing = true;

        try {
            EventBrokerConnectionInstance conn2 = getConnection(conn, user);
            if (conn2==null) {
                // For a new connection, the comma-separated topics become map keys with null
                // values, and duplicate topics are kept once; "a,b,a" yields keys a and b.
                Map h = Collections.synchronizedMap(new HashMap());
                StringTokenizer st = new StringTokenizer(topics, ",");

                while (st.hasMoreTokens()) {
                    String parameter = st.nextToken();
                    if (parameter.length() != 0 && !h.containsKey(parameter))
                        h.put(parameter, null);
                }

                // Caching here lets later requests for the same connection and user reach this
                // instance through getConnection.
                saveConnection(conn, user, new EventBrokerConnectionInstance(this, conn, user, pass, token, h));
            } else {
                synchronized(conn2) {
                    // For an existing connection, topics pass through in their given order without
                    // removing duplicates; a topics string with no tokens skips the call.
                    StringTokenizer st = new StringTokenizer(topics, ",");
                    String topicArray [] = new String[st.countTokens()];
                    for (int i=0; i<topicArray.length; i++)
                        topicArray[i] = st.nextToken();
                    if (topicArray.length > 0)
                        conn2.subscribe(source, topicArray);
                }
            }
        } catch (Throwable t) {
            String message = t.getMessage();
            logger.log(Level.WARNING, message, t);
        } finally {
            // Runs even after an exception, so a failed call cannot leave the flag set and block
            // later subscribers forever.
            subscribing = false;
            notifyAll();
            if (logger.isLoggable(Level.FINER))
                logger.log(Level.FINER, methodName + " exit");
        }
    }

    private synchronized void unsubscribe(String source, String conn, String user, String topics) {
        final String methodName = "EventBrokerPlugin.unsubscribe";
        if (logger.isLoggable(Level.FINER))
            logger.log(Level.FINER, methodName + ": " + topics);

        while (unsubscribing) {
            try {
                wait();
            } catch (InterruptedException ex) {}
        }
        unsubscribing = true;

        try {
            EventBrokerConnectionInstance conn2 = getConnection(conn, user);
            // Requests for a connection and user with no cached instance are ignored; unsubscribe
            // never creates a connection.
            if (conn2!=null) {
                StringTokenizer st = new StringTokenizer(topics, ",");
                String topicArray [] = new String[st.countTokens()];
                for (int i=0; i<topicArray.length; i++)
                    topicArray[i] = st.nextToken();
                if (topicArray.length > 0)
                    conn2.unsubscribe(source, topicArray);
            }
        } catch (Throwable t) {
            String message = t.getMessage();
            logger.log(Level.WARNING, message, t);
        } finally {
            unsubscribing = false;
            notifyAll();
            if (logger.isLoggable(Level.FINER))
                logger.log(Level.FINER, methodName + " exit");
        }
    }

    private synchronized void publish(String source, String conn, String user, String pass, String token, String topic, String bib) {
        final String methodName = "EventBrokerPlugin.publish";
        if (logger.isLoggable(Level.FINER))
            logger.log(Level.FINER, methodName + ": " + topic + ", " + bib);

        while (publishing) {
            try {
                wait();
            } catch (InterruptedException ex) {}
        }
        publishing = true;
        try {
            EventBrokerConnectionInstance conn2 = getConnection(conn, user);
            if (conn2 == null) {
                // Hashtable rejects null keys and values, so the message is stored only when both
                // topic and body are non-null; otherwise the new connection starts with an empty
                // table.
                Hashtable h = new Hashtable();
                if (topic!=null && bib!=null)
                    h.put(topic, bib);
                saveConnection(conn, user, new EventBrokerConnectionInstance(this, conn, user, pass, token, h));
            } else {
                // An existing connection publishes immediately instead of being given a seed
                // table.
                conn2.publish(topic, bib);
            }
        } catch (Throwable t) {
            String message = t.getMessage();
            logger.log(Level.WARNING, message, t);
        } finally {
            publishing = false;
            notifyAll();
            if (logger.isLoggable(Level.FINER))
                logger.log(Level.FINER, methodName + " exit");
        }
    }

    private synchronized void disconnect(String conn) {
    }

    private EventBrokerConnectionInstance getConnection(String conn, String user) {
        String methodName = "getConnection";
        if (logger.isLoggable(Level.FINE))
            logger.entering(className, methodName);

        // At most one prefix is removed, tested in the order shown. The substring uses the prefix
        // length on the original string, which is correct because each prefix keeps its length
        // when lowercased.
        if (conn.toLowerCase().startsWith(DistHubProtocol))
            conn = conn.substring(DistHubProtocol.length());
        else if (conn.toLowerCase().startsWith(DistHubProtocolSSL))
            conn = conn.substring(DistHubProtocolSSL.length());
        else if (conn.toLowerCase().startsWith(DistHubProtocolHTTP))
            conn = conn.substring(DistHubProtocolHTTP.length());

        if (logger.isLoggable(Level.FINEST)) {
            StringBuffer sb = new StringBuffer();
            sb.append("connection: "); sb.append(conn); sb.append("\t");
            sb.append(" user: "); sb.append(user);
            logger.log(Level.FINEST, sb.toString());
        }

        if (logger.isLoggable(Level.FINE))
            logger.exiting(className, methodName);

        // The whole key is lowercased, so host and user match regardless of case; null is returned
        // when nothing is cached.
        return (EventBrokerConnectionInstance)_nameToConnection.get((conn+":"+user).toLowerCase());
    }

    public void destroy() {
    }

    /**
     * Must derive exactly the same key as getConnection, or saved instances would never be found;
     * any change to prefix stripping belongs in both methods.
     */
    private void saveConnection(String conn, String user, EventBrokerConnectionInstance connObj) {
        if (conn.toLowerCase().startsWith(DistHubProtocol))
            conn = conn.substring(DistHubProtocol.length());
        else if (conn.toLowerCase().startsWith(DistHubProtocolSSL))
            conn = conn.substring(DistHubProtocolSSL.length());
        else if (conn.toLowerCase().startsWith(DistHubProtocolHTTP))
            conn = conn.substring(DistHubProtocolHTTP.length());

        // Replaces any instance already stored under the same key.
        _nameToConnection.put((conn+":"+user).toLowerCase(), connObj);
    }


    public EventBrokerPlugin() {
        super();
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        initialize();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        plugin = null;
    }

    /**
     * Returns null before any instance is constructed and after stop.
     */
    public static EventBrokerPlugin getDefault() {
        return plugin;
    }
}
