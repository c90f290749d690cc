package com.ibm.collaboration.realtime.telephony.event;

/**
 * Service errors are sent when a telephony service returns an error.
 */
public interface ServiceErrorEvent
        extends CallEvent
{

    /**
     * Severity values, compared as strings. "unknown" is also the value of
     * TelephonyEvent.EVENT_UNKNOWN.
     */
    public static final String SEVERITY_UNKNOWN = "unknown";
    public static final String SEVERITY_SEVERE = "severe";

    public Exception getException();

    public void setException( Exception exception );

    public String getErrorCode();

    public void setErrorCode( String code );

    public String getSeverity();

    public void setSeverity( String severity );

}
