package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.collaboration.realtime.webkit.commands.internal.ListenerImpl;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An abstract Command representing a command to work with
 * <em>Listeners</em>.
 * 
 */
public abstract class ListenerCommand extends SametimeCommand {
    private static final Logger logger = Logger.getLogger(ListenerCommand.class.getName());
    
    /**
     * Holds the array as received or as parsed. createListenerList reads this field, so it must be
     * set before that call.
     */
    private JSONArray array;
    /**
     * A raw List of Listener objects. Each constructor fills it once through createListenerList,
     * and nothing in this class changes it afterwards.
     */
    private List listeners;
    
	/**
	 * An abstract Listener command.
     * <p>
     * This constructor expects the text of a <em>JSONArray</em> where each
     * element is a <em>JSONObject</em> containing a <em>Listener</em>
     * definition.  For example, an array consisting of the following two
     * <em>JSONObject</em> instances:
     * <code> {anonymous:false, listenerId:"listenerID-1"} </code> and
     * <code> {anonymous:true,identityId:"guest-1"} </code>.  Each array
     * element is stored as a <em>Listener</em> object.  See the <em>Listener</em>
     * constructors for more information.
	 * <p>
	 * @param arrayString A textual representation of valid JSON array of
     * <em>Listener</em> definitions.
	 * @throws java.io.IOException  When an I/O error occurs during parsing.
	 * @throws MalformedJSONMessageException  When the array is 
     * determined to be incorrectly formatted or when the type of any of the 
     * array's contents is not supported.
	 */    
    public ListenerCommand(String arrayString)
    throws IOException, MalformedJSONMessageException {
        super();
        if(logger.isLoggable(Level.FINER)){
            logger.entering(ListenerCommand.class.getName(), "ListenerCommand(arrayString)", arrayString);    
        }
        // Parsing has to finish before createListenerList runs, because that method walks this
        // field. Any IOException from parsing propagates, and no listener list is built.
        array = JSONArray.parse(arrayString);
        createListenerList();
        if(logger.isLoggable(Level.FINER)){
            logger.exiting(ListenerCommand.class.getName(), "ListenerCommand(arrayString)", arrayString);
        }
    }
    
	/**
	 * Constructs an abstract Listener command.
     * <p>
     * This constructor expects a <em>JSONArray</em> where each element
     * is a <em>JSONObject</em> containing a <em>Listener</em> definition.  For
     * example, an array consisting of the following two <em>JSONObject</em>
     * instances:
     * <code> {anonymous:false, listenerId:"listenerID-1"} </code> and
     * <code> {anonymous:true,identityId:"guest-1"} </code>.  Each array
     * element is stored as a <em>Listener</em> object.  See the <em>Listener</em>
     * constructors for more information.
	 * <p>
	 * @param array A valid array of JSONObject objects containing Listener 
     * definitions.
	 * @throws MalformedJSONMessageException  When the array is 
     * determined to be incorrectly formatted or when the type of any of the 
     * array's contents is not supported.
	 */    
    public ListenerCommand(JSONArray array)
    throws MalformedJSONMessageException {
        super();
        if(logger.isLoggable(Level.FINER)){
            logger.entering(ListenerCommand.class.getName(), "ListenerCommand(array)", array);    
        }
        // The caller's array is kept by reference, not copied. The listener list is built from it
        // right away, so later changes to the array do not reach that list.
        this.array = array;
        createListenerList();
        if(logger.isLoggable(Level.FINER)){
            logger.exiting(ListenerCommand.class.getName(), "ListenerCommand(array)", array);
        }
    }
    
	/**
     * Returns the generated array of <em>Listeners</em>.
     * <p>
	 * @return The generated array of <em>Listeners</em>.
	 */ 
    public Listener[] getListeners(){
        if(logger.isLoggable(Level.FINER)){
            logger.entering(ListenerCommand.class.getName(), "getListeners()");
        }
        // Each call returns a new array, so callers cannot change the stored list through it. An
        // empty input array gives a zero-length result.
        return (Listener[])listeners.toArray(new Listener[listeners.size()]);    
    }
    
	/**
	 * Given a valid JSON array of <em>Listener</em> definitions, creates a
     * list of Listener objects.
	 * <p>
	 * @throws MalformedJSONMessageException  When the array is 
     * determined to be incorrectly formatted or when the type of any of the 
     * array's contents is not supported. 
	 */    
    private void createListenerList() throws MalformedJSONMessageException {
        if(logger.isLoggable(Level.FINER)){
            logger.entering(ListenerCommand.class.getName(), "createListenerList()");    
        }
        // The list is built in the array's order. Duplicate definitions are kept as separate
        // listeners.
        listeners = new ArrayList();
        Iterator i = array.iterator();
        Object o = null;
        while(i.hasNext()){
            o = i.next();
            // Every element must be a JSONObject. The first one that is not aborts the whole
            // constructor, so a command with only some of its listeners is never returned.
            if(o instanceof JSONObject){
                Listener listener = new ListenerImpl((JSONObject)o);
                if(logger.isLoggable(Level.FINEST)){
                    logger.finest("Adding listener = " + listener);    
                }
                listeners.add(listener);
            } else {
                if(logger.isLoggable(Level.SEVERE)){
                        logger.severe(o + " is not a JSONObject");    
                }
                // The message names the rejected value and its runtime class. For example, a
                // string element yields "... of class type java.lang.String is not a JSONObject".
                throw new MalformedJSONMessageException(o + " of class type " 
                                                        + (o == null ? null : o.getClass().getName()) 
                                                        + " is not a JSONObject");
            }
        }
        if(logger.isLoggable(Level.FINER)){
            logger.exiting(ListenerCommand.class.getName(), "createListenerList()");
        }
    }
}
