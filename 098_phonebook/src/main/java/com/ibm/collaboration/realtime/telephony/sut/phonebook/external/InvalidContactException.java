/*
 * Unchecked exception for rejecting a contact, with constructors that pass a message, a cause, or
 * both to RuntimeException.
 */
package com.ibm.collaboration.realtime.telephony.sut.phonebook.external;

public class InvalidContactException extends RuntimeException
{
    public InvalidContactException() { super(); }
    public InvalidContactException(String str)
    	{
        super(str);
    }
    public InvalidContactException(Throwable ex) { super(ex); }
    public InvalidContactException(String str, Throwable ex) { super(str, ex); }
}
