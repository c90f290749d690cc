/*
 * Carries an application reporting record as properties on a wrapped MessageEvent: a resource
 * name, a description and a unit count. The two Strings are stored and read as they are. The unit
 * count is written as a decimal string and parsed back defensively, so a record built here or
 * adopted from another event always yields a non-negative count.
 */
package com.ibm.collaboration.realtime.messages;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

//--------------------------------------------------------------
//  ApplicationReportingRecordMessage class
//--------------------------------------------------------------
/*
 * A class to represent an application reporting message
 */

public class ApplicationReportingRecordMessage extends Message {

    /**
     * Resource name a caller may pass to setResource; nothing in this class applies it by default.
     */
    public static final String RESOURCE_SAMETIME        = "Sametime";

    public static final MessageEventCode MESSAGE_EVENT_CODE = 
        MessageEventConstants.ApplicationReportingRecord;

    public class Prop extends MsgProp {
        public static final String RESOURCE = "resource";
        public static final String DESCRIPTION = "description";
        public static final String UNITS = "units";       
    }

    public ApplicationReportingRecordMessage() {
        super(MessageEventConstants.ApplicationReportingRecord);
    }
    
    public ApplicationReportingRecordMessage(int messageOptions) {
        super(MessageEventConstants.ApplicationReportingRecord, messageOptions);
    }

    public ApplicationReportingRecordMessage(MessageEvent e) {
        super(e);
    }

    protected void dispatchTo(MessageHandler msgHandler) {
        msgHandler.handleMessage(this);
    }
    
    // Resource
    public String getResource() {
        return (String) getMessageEvent().getProperty(Prop.RESOURCE);
    }
    public void setResource(String resource) {
        getMessageEvent().setProperty(Prop.RESOURCE, resource);
    }
    
    // Description
    public String getDescription() {
        return (String) getMessageEvent().getProperty(Prop.DESCRIPTION);
    }
    public void setDescription(String description) {
        getMessageEvent().setProperty(Prop.DESCRIPTION, description);
    }
    
    // Units
    public int getUnits() {
        // Returns 0 for a missing property, an unparsable string or any type other than String or
        // Integer, and clamps negatives to 0. For example "12" gives 12, and "abc" gives 0 because
        // the parse exception is swallowed and i keeps its 0. An Integer of -5 also gives 0.
        int result = 0;
        Object obj = getMessageEvent().getProperty(Prop.UNITS);
        if (obj != null) {
            if (obj instanceof String) {
                String s = (String)obj;
                int i = 0;
                try {
                    i = Integer.parseInt(s);
                } catch (Throwable _ignore) {}
                result = i;
            } else if (obj instanceof Integer) {
                int i = ((Integer)obj).intValue();
                result = i;
            }
        }
        if (result < 0) {
            result = 0;
        }
        return result;
    }
    public void setUnits(int units) {
        // Stored as text, which the String branch of getUnits parses back, so setUnits(-3) stores
        // "-3" and getUnits then returns 0.
        getMessageEvent().setProperty(Prop.UNITS, Integer.toString(units));
    }
    
}
