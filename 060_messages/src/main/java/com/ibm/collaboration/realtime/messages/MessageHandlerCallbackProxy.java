/*
 * Lets an extension declaration act as a MessageHandler callback without loading the handler class
 * up front. The constructor reads the handler class name, the callback type and the message class
 * names, and the handler object is created only on the first before- or after-processing call that
 * needs it. A "pre" callbackType skips after-processing and "post" skips before-processing, while
 * any other value, including a missing attribute, runs both. getMessageEventFilter resolves the
 * listed message classes to event codes anew on each call.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCallback;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventHandlerProxy;
import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

public class MessageHandlerCallbackProxy implements MessageEventCallback
{
    /**
     * This class's Logger. Use it to "log" any relevant information.
     */
    private static final Logger logger = Logger.getLogger(MessageEventHandlerProxy.class.getPackage().getName());

    /**
     * Only the pre and post values are compared in this class. preAndPost matches neither check,
     * which is why it runs both phases, as any other string would.
     */
    public static final String EVENT_PROCESSING_TYPE_PRE = "pre"; // only interested in pre processing (before event)
    public static final String EVENT_PROCESSING_TYPE_POST = "post"; // only interested in post processing (after event)
    public static final String EVENT_PROCESSING_TYPE_PRE_AND_POST = "preAndPost"; // interested in both pre and post processing of event

    /**
     * Created on demand by getHandler and kept afterwards. It stays null when creation fails, so
     * each later call tries to create it again.
     */
    protected MessageHandler handler;
    private final IConfigurationElement configElmt;
    private final String clazz;
    private final String bundleId;
    private final ArrayList<String> msgClasses;
    protected ArrayList<MessageEventCode> msgEventCodes;

    private final String callbackType;

    public MessageHandlerCallbackProxy(IConfigurationElement configElmt)
    {
        super();
        this.configElmt = configElmt;
        this.clazz = configElmt.getAttribute("handler");
        this.bundleId = configElmt.getDeclaringExtension().getNamespaceIdentifier();

        this.callbackType = configElmt.getAttribute("callbackType");

        IConfigurationElement[] msgElmts = configElmt.getChildren();
        msgClasses = new ArrayList<String>(msgElmts.length);
        msgEventCodes = new ArrayList<MessageEventCode>(msgElmts.length);

        // Each child element contributes its class attribute as a plain string. A child without
        // that attribute adds null, which Class.forName in getMessageEventFilter rejects, and the
        // failure is then logged.
        for (int i = 0; i < msgElmts.length; i++)
        {
            String message = msgElmts[i].getAttribute("class");
            msgClasses.add(message);
        }
    }

    public boolean beforeProcessing(Message msg)
    {
        // A post-only proxy lets processing go on without ever loading the handler.
        if (EVENT_PROCESSING_TYPE_POST.equals(callbackType))
        {
            return true;
        }

        MessageHandler target = getHandler();
        // If the handler could not be created, the proxy neither dispatches nor blocks, and
        // returning true lets the event proceed.
        if (target == null)
        {
            return true;
        }
        msg.setPreProcessing(true);
        msg.dispatch(target);
        msg.setPreProcessing(false);

        return !msg.getSkipProcessing();
    }

    public void afterProcessing(Message msg)
    {
        if (EVENT_PROCESSING_TYPE_PRE.equals(callbackType))
        {
            return;
        }

        MessageHandler target = getHandler();
        if (target == null)
        {
            return;
        }
        msg.setPostProcessing(true);
        msg.dispatch(target);
        msg.setPostProcessing(false);
    }

    public boolean beforeProcessing(MessageEvent MSGE)
    {
        return beforeProcessing(MessageFactory.getMessage(MSGE));
    }

    public void afterProcessing(MessageEvent MSGE)
    {
        afterProcessing(MessageFactory.getMessage(MSGE));
    }

    public MessageEvent[] getMessageEventFilter()
    {
        MessageEventCode code = null;
        // Clearing first keeps repeated calls from piling up duplicate codes.
        msgEventCodes.clear();
        for (String currMsgClass : msgClasses)
        {
            // A class that fails to load, or whose code lookup throws, is logged at INFO and
            // dropped, so the array can be shorter than the list. For example, three listed
            // classes with one failing give two events.
            try
            {
                Class<?> aCurrMsgClass = Class.forName(currMsgClass);
                code = DefaultMessageHandler.getMessageEventCode(aCurrMsgClass);
                msgEventCodes.add(code);
            }
            catch (Exception e)
            {
                String msg = NLS.bind("Exception getting message event code for message class [{0}]", currMsgClass); //$NON-NLS-1$
                logger.log(Level.INFO, msg, e);
            }
        }

        MessageEvent[] events = new MessageEvent[msgEventCodes.size()];
        for (int i = 0; i < msgEventCodes.size(); i++)
        {
            code = msgEventCodes.get(i);
            events[i] = new MessageEvent(code);
        }
        return events;
    }

    /**
     * Synchronized, so concurrent first calls create at most one handler instance for this proxy.
     */
    private synchronized MessageHandler getHandler()
    {
        if (handler == null)
        {
            handler = loadMessageHandler();
        }
        return handler;
    }

    public String getSource()
    {
        return this.getClass().getName();
    }

    private MessageHandler loadMessageHandler()
    {
        MessageHandler handler = null;

        try
        {
            if (logger.isLoggable(Level.FINE))
                logger.fine(NLS.bind("Loading messageHandlerCallbackProxy handler [{0}] Bundle [{1}] state [{2}]:", new String[] { clazz, bundleId, PlatformUtil.getBundleStateDesc(bundleId)}));
            // createExecutableExtension instantiates the class named by the handler attribute. A
            // class that is not a MessageHandler fails the cast, and like any Throwable here that
            // failure is only logged, leaving null.
            handler = (MessageHandler) this.configElmt.createExecutableExtension("handler");
        }
        catch (Throwable e)
        {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, NLS.bind("Exception messageHandlerCallbackProxy handler [{0}]", clazz), e); //$NON-NLS-1$
        }

        // instanceof is false for null, so a failed creation skips init. A failing init is logged,
        // but the handler is still returned and cached.
        if (handler instanceof Initializable)
        {
            try
            {
                ((Initializable) handler).init();
            }
            catch (Throwable e)
            {
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, NLS.bind("Exception initializing messageHandlerCallbackProxy handler [{0}]", clazz), e); //$NON-NLS-1$
            }
        }
        return handler;
    }
}
