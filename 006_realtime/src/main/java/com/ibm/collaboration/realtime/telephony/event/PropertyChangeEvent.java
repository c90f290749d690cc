package com.ibm.collaboration.realtime.telephony.event;

/**
 * Tells that a property of a call changed: its name and new value.
 */
public interface PropertyChangeEvent
        extends CallEvent
{
    public String getPropertyName();

    public String getPropertyValue();

    /**
     * Sets the name (not blank) and the value (not null) together.
     */
    public void setProperty( String name, String value );
}
