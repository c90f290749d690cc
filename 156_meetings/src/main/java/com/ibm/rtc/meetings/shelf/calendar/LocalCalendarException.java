/*
 * Checked exception carrying a numeric reason code alongside its message. The constants name the
 * known codes, and the constructors without a code leave it at 0, which matches none of them.
 */
package com.ibm.rtc.meetings.shelf.calendar;

public class LocalCalendarException extends Exception{
	static final long serialVersionUID = 42;

    public final static int NO_PASSWORD_EXCEPTION = 1;
    public final static int INVALID_PASSWORD_EXCEPTION = 2;
    public final static int NO_PARTICIPANT_ID = 3;
    public final static int NO_NATIVE_SUPPORT_INSTALLED_EXCEPTION = 4;
    public final static int NOT_IMPLEMENTED_EXCEPTION = 5;
    public final static int TEMPORARY_RESOURCE_NOT_AVAILABLE = 6;
    public final static int NO_FREETIME_FOR_NAME_PROVIDED = 7;
    public final static int OTHER_EXCEPTION = 100;
    
    private int errorcode = 0;

    public LocalCalendarException(){
        super();
    }

    public LocalCalendarException(String msg){
        super(msg);
    }
    
    /**
     * The code is stored as given; LocalCalendar passes CalendarException codes straight through,
     * so values outside the constants can appear.
     */
    public LocalCalendarException(String msg, int errorCode){
        super(msg);
        this.errorcode = errorCode;
    }
    
    public int getErrorCode(){
        return errorcode;
    }
}
