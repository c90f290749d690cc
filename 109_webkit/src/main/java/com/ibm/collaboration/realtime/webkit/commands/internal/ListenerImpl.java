/*
 * Wraps a JSON object that describes a listener and reads its fields each time they are asked for.
 * getName returns the "name" entry and getConfiguration returns the "config" entry. The
 * constructor keeps the reference it is given, so later changes to that object show through both
 * getters.
 */
package com.ibm.collaboration.realtime.webkit.commands.internal;

import com.ibm.collaboration.realtime.webkit.commands.Listener;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ListenerImpl implements Listener {
    private static final Logger logger = Logger.getLogger(ListenerImpl.class.getName());

    /**
     * Backing JSON for both getters; if it is null, each getter throws NullPointerException.
     */
    private JSONObject obj;
    
    public ListenerImpl(JSONObject obj) {
        if (logger.isLoggable(Level.FINER)){
            logger.entering(ListenerImpl.class.getName(),"ListenerImpl(obj)", obj);
        }
        this.obj = obj;
        if (logger.isLoggable(Level.FINER)){
            logger.exiting(ListenerImpl.class.getName(),"ListenerImpl(obj)", obj);
    }}
    /**
     * @see com.ibm.collaboration.realtime.webkit.commands.Listener#getConfiguration()
     */
    public JSONArtifact getConfiguration() {
        if (logger.isLoggable(Level.FINER)){
            logger.entering(ListenerImpl.class.getName(),"getConfiguration()");
        }
        // A missing or null "config" entry returns null. A value that is not a JSONArtifact, such
        // as a plain string, makes the cast throw ClassCastException.
        Object o = obj.get("config");
        if(o != null){
            if(logger.isLoggable(Level.FINEST)){
                logger.finest("returning object = " + o);
            }
            return (JSONArtifact)o;
        }
        return null;
    }

    /**
     * @see com.ibm.collaboration.realtime.webkit.commands.Listener#getName()
     */
    public String getName() {
        if (logger.isLoggable(Level.FINER)){
            logger.entering(ListenerImpl.class.getName(),"getName()");
        }
        // A missing "name" entry gives null. A non-string value makes the cast throw
        // ClassCastException.
        String name = (String)obj.get("name");
        if(logger.isLoggable(Level.FINEST)){
            logger.finest("name = " + name);
        }
        return name;
    }

}
