package com.ibm.collaboration.realtime.webkit.commands;

import com.ibm.json.java.JSONArray;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds one or more Listeners.
 * <p>
 * This is used to add Listeners to a communication channel during runtime.
 *  
 */
public class AddListenerCommand extends ListenerCommand {
    private static final Logger logger = Logger.getLogger(AddListenerCommand.class.getName());
    
	/**
	 * Creates a new <code>AddListenerCommand</code> instance based on the
	 * given array of <em>Listener</em> definitions.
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
	 * @param array A valid array of <em>Listener</em> definitions.
	 * 
	 * @throws MalformedJSONMessageException When the array is determined to be
	 * incorrectly formatted or when the type of any of the array's contents
	 * is not supported.
	 */
	public AddListenerCommand(JSONArray array)
    throws MalformedJSONMessageException {
        // All parsing and checking is done by the superclass constructor. An array holding any
        // element that is not a JSONObject therefore fails here with MalformedJSONMessageException
        // before anything is logged.
        super(array);
        // Java requires the super call first, so both the entering and exiting records come after
        // all the work. They bracket no work of this class.
        if(logger.isLoggable(Level.FINER)){
            logger.entering(AddListenerCommand.class.getName(), "AddListenerCommand(array)", array);    
        }
        if(logger.isLoggable(Level.FINER)){
            logger.exiting(AddListenerCommand.class.getName(), "AddListenerCommand(array)", array);
        }
    }

	/**
	 * Creates a new <code>AddListenerCommand</code> instance given a
	 * textual representation of a valid JSON array of <em>Listener</em>
	 * definitions.  See also the constructor that accepts the JSON array's
	 * object model instead of a string:
	 * {@link #AddListenerCommand(JSONArray)  AddListenerCommand}.
	 * <p>
	 * @param arrayString A textual representation of valid JSON array of 
	 * <em>Listener</em> definitions.
	 * @throws java.io.IOException When an I/O error occurs during parsing.
	 * @throws MalformedJSONMessageException When the array is 
	 * determined to be incorrectly formatted or when the type of any of the 
	 * array's contents is not supported.
	 */
	public AddListenerCommand(String arrayString)
	throws IOException, MalformedJSONMessageException {
        // The superclass parses the text. Any IOException from parsing, or any malformed element,
        // propagates unchanged.
        super(arrayString);
        if(logger.isLoggable(Level.FINER)){
            logger.entering(AddListenerCommand.class.getName(), "AddListenerCommand(arrayString)", arrayString);    
        }
        if(logger.isLoggable(Level.FINER)){
            logger.exiting(AddListenerCommand.class.getName(), "AddListenerCommand(arrayString)", arrayString);
        }
    }

    /**
     * Returns the command name.
     */
    public String getCommand(){
        // The name is a fixed literal. It is the only thing this class adds to ListenerCommand.
        return "addListener";
    }
}
