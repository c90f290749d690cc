package com.ibm.collaboration.realtime.telephony.event;

import java.io.Serializable;

/**
 * Serializable, so every field of an implementation, provider data included, must itself be
 * serializable for the event to serialize.
 */
public interface TelephonyEvent
        extends Serializable
{

    // Common call event types.
    public static final String EVENT_UNKNOWN = "unknown";
    public static final String EVENT_SERVICE_INITIALIZED = "serviceInitialized";
    /**
     * The value is "callServiceError", which differs from the constant name.
     */
    public static final String EVENT_SERVICE_ERROR = "callServiceError";
    public static final String EVENT_PROVIDER = "provider";

    /**
     * The event type provides the view-component with information regarding the type of event.
     */
    public String getEventType();

    public void setEventType( String eventType );

    /**
     * This property can be used to provide additional arbitrary event details.
     */
    public String getDetails();

    public void setDetails( String details );

    /**
     * The data associated with this call event.
     */
    public Object getProviderData();

    /**
     * Accepts any Object. A non-serializable value makes serializing the event throw
     * NotSerializableException.
     */
    public void setProviderData( Object data );
}
