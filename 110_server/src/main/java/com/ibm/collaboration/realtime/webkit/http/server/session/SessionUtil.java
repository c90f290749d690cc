package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;
import com.ibm.collaboration.realtime.webkit.commands.AddListenerCommand;
import com.ibm.collaboration.realtime.webkit.commands.Listener;
import com.ibm.collaboration.realtime.webkit.commands.ListenerCommand;
import com.ibm.collaboration.realtime.webkit.commands.MalformedJSONMessageException;
import com.ibm.collaboration.realtime.webkit.commands.RemoveListenerCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.server.service.SametimeService;
import com.ibm.collaboration.realtime.webkit.http.server.service.ServiceFactory;
import com.ibm.collaboration.realtime.webkit.http.server.service.ServiceFactoryImpl;
import com.ibm.collaboration.realtime.webkit.http.servlets.ErrorResponse;
import com.ibm.collaboration.realtime.webkit.http.servlets.ResponseWriter;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeEventListener;
import com.ibm.collaboration.realtime.webkit.http.session.SametimeEventListenerFactory;
import com.ibm.collaboration.realtime.webkit.http.session.UnsupportedMethodException;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.core.comparch.STSession;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 *         This class contains common methods that are used to interact with the
 *         session. Storage and retrieval of common objects from the session is
 *         supported.
 */

public class SessionUtil {

    private final static Logger logger = Logger.getLogger( SessionUtil.class
            .getName() );

    private final static String LISTENERS = "listeners";

    /**
     * Only static helpers, so instances are not allowed.
     */
    private SessionUtil() {}

    /**
     * Returns the STSession stored in the session at key
     * "stServerAppSession". This method is used internally by any service
     * that needs to get the STSession from the session. Synchronization
     * should be handled by the caller
     * 
     * @param sametimeSession
     * @return STSession
     */

    public static STSession getSTSession(
            com.ibm.collaboration.realtime.webkit.http.session.SametimeSession sametimeSession ) {

        // The level check avoids building the concatenated message when FINER is off.
        if ( logger.isLoggable( Level.FINER ) )
            logger.entering(
                    SessionUtil.class.getName(),
                    "getSTSession(sametimeSession) " + "Session = "
                            + sametimeSession );

        // Returns null when the attribute is absent and throws ClassCastException if it holds
        // another type. No lock is taken here.
        return (STSession) sametimeSession
                .getAttribute( "stServerAppSession" );

    }

    /**
     * Gets the ServiceFactory associated with the session, creating and
     * storing one if needed, and then using the service name returns a
     * reference to the appropriate SametimeService object.
     * 
     * 
     * @param name
     * @param session
     * @return SametimeService
     */
    public synchronized static SametimeService getSametimeService( String name,
            com.ibm.collaboration.realtime.webkit.http.session.SametimeSession session ) {

        if ( logger.isLoggable( Level.FINER ) )
            logger.entering( SessionUtil.class.getName(),
                    "getSametimeService(name, session)", name );

        // The class-wide lock makes this check-then-store atomic, so each session gets exactly one
        // ServiceFactory. The lock is shared by all sessions, so calls for different sessions wait
        // on each other too.
        if ( session.getAttribute( "serviceFactory" ) != null )
            return ( (ServiceFactory) session
                    .getAttribute( "serviceFactory" ) )
                    .getSametimeService( name );

        ServiceFactory factory = new ServiceFactoryImpl( session );
        session.setAttribute( "serviceFactory",
                factory );
        return factory.getSametimeService( name );
    }

    /**
     * Returns the mutex object stored in the session, creating it on first
     * use. It is shared by the chat code to synchronize access to the event
     * queue.
     * 
     * @param session
     * @return the chat mutex
     */
    public synchronized static Object getChatMutex(
            com.ibm.collaboration.realtime.webkit.http.session.SametimeSession session ) {
        if ( logger.isLoggable( Level.FINER ) )
            logger.entering( SessionUtil.class.getName(), "getChatMutex() "
                    + "User = " + session.getLocalPerson() );

        // Under the class lock, every caller for the same session gets the same mutex object.
        // Without the lock, two first callers could each store their own object and then lock
        // different monitors.
        Object mutex = session.getAttribute( "chatMutex" );
        if ( mutex == null ) {
            mutex = new Object();
            session.setAttribute( "chatMutex", mutex );
        }

        return mutex;

    }

    /**
     * Handles add/remove listener messages. The message comes in through the
     * request as an http parameter. The isAdd flag determines if a listener is
     * created and started or if there is a lookup for a corresponding listener
     * and it is stopped.
     * 
     * @param request
     * @param response
     * @param isAdd
     * @param session
     * @throws ServletException
     * @throws IOException
     */

    public static void handleAddRemoveListener( HttpServletRequest request,
            HttpServletResponse response, boolean isAdd,
            com.ibm.collaboration.realtime.webkit.http.session.SametimeSession session )
            throws ServletException, IOException, UnsupportedMethodException {
        if ( logger
                .isLoggable( Level.FINER ) )
            logger.entering(
                    SessionUtil.class.getName(),
                    "handleAddRemoveListener(request, response, isAdd, SametimeSession)",
                    isAdd );

        String listenersString = request.getParameter( LISTENERS );
        // first check to see if listeners were passed in with this request

        if ( listenersString == null || listenersString.equals( "" ) ) {
            ResponseWriter.write( request, response, new ErrorResponse(
                    "Listener array must be specified" ) );
            return; // bail at this point

        }

        ListenerCommand listenersCmd = null;
        // create a listeners command object to process the messages
        try {
            if ( isAdd )
                listenersCmd = new AddListenerCommand( listenersString );
            else
                listenersCmd = new RemoveListenerCommand( listenersString );
        } catch ( MalformedJSONMessageException e ) {
            // Malformed JSON is reported in the HTTP response, and nothing is started or stopped.
            if ( logger.isLoggable( Level.SEVERE ) )
                logger.log( Level.SEVERE, e.getMessage(), e );
            ResponseWriter.write( request, response, new ErrorResponse( e
                    .getMessage() ) );
            return;
        }
        SametimeEventListenerFactory factory = session
                .getSametimeEventListenerFactory();
        Listener[] listeners = listenersCmd.getListeners();
        for ( int i = 0; i < listeners.length; i++ ) {
            Listener listener = listeners[i];

            // Each listener name gets a fixed suffix, e.g. "status" becomes
            // "status.eventlistener". Add and remove must build the same key to find the same
            // listener.
            String name = listener.getName() + "."
                    + "eventlistener";
            try {
                SametimeEventListener sametimeEventListener = null;
                // The add path calls startListening without a null check, so it relies on the
                // factory returning a listener when true is passed.
                if ( isAdd ) {
                    // start listening for events
                    sametimeEventListener = factory.getSametimeEventListener(
                            name, true );

                    sametimeEventListener.startListening( listener
                            .getConfiguration() );
                    if ( logger
                            .isLoggable( Level.FINER ) )
                        logger.finer( "Event listener = " + name + " started" );
                } else {
                    // stop listening for the events
                    sametimeEventListener = factory.getSametimeEventListener(
                            name, false );
                    // A null result means no listener of that name exists to stop. It is skipped
                    // without an error, so removing an unknown listener does nothing.
                    if ( sametimeEventListener != null ) {
                        sametimeEventListener.stopListening();
                        if ( logger
                                .isLoggable( Level.FINER ) )
                            logger.finer( "Event listener = " + name
                                    + " stopped." );
                    }
                }
            } catch ( SametimeException e ) {
                // report the failure on the event queue

                session.getQueue().insertError( (SametimeCommand) listenersCmd,
                        new SametimeError( e.getMessage() ) );
                // Returning here skips every listener after the failing one, while those already
                // started or stopped stay that way. The failure goes to the session's event queue
                // rather than the HTTP response.
                return;
            }
        }

        if ( logger
                .isLoggable( Level.FINER ) )
            logger.exiting(
                    SessionUtil.class.getName(),
                    "handleAddRemoveListener(request, response, isAdd, SametimeSession)",
                    isAdd );

    }

    /**
     * Unload any Sametime items. The CommunityService object from the
     * STSession is logged out, if it is logged in, before the STSession is
     * unloaded.
     * 
     * @param session
     */
    public static void unloadSametimeSession(
            com.ibm.collaboration.realtime.webkit.http.session.SametimeSession session ) {
        if ( logger
                .isLoggable( Level.FINER ) )
            logger.entering( SessionUtil.class.getName(),
                    "unloadSametimeSession(session) " + "User = "
                            + session.getLocalPerson() );

        // Requires "stServerAppSession" to be set. A null STSession fails at the getCompApi call
        // below.
        STSession stSession = SessionUtil.getSTSession( session );

        CommunityService cs = (CommunityService) stSession
                .getCompApi( "com.lotus.sametime.community.STBase" );
        // Logout is attempted only when the community component exists and is logged in. The
        // session is unloaded either way.
        if ( cs != null && cs.isLoggedIn() ) {
            cs.logout();
        }

        // log out before unloading the session
        stSession.unloadSession();

        if ( logger
                .isLoggable( Level.FINER ) )
            logger.exiting( SessionUtil.class.getName(),
                    "unloadSametimeSession(session)" );
    }
}
