/*
 * Marks invalid client arguments as a distinct NLSException subtype, which NLSService catches
 * around Validators calls to return an error response. Each constructor passes its arguments
 * unchanged to the matching superclass constructor, so message text and optional warning logging
 * follow NLSException.
 */
package com.ibm.collaboration.realtime.location.nls;

/*
 * This exception is thrown to simplify throwing exceptions
 * when client arguments are invalid
 */
public class NLSInvalidArgumentException extends NLSException {
    static final long serialVersionUID = 1L;

	public NLSInvalidArgumentException(StringBuffer strbuf, boolean carpOnException)
    {
        super(strbuf, carpOnException);
    }
    public NLSInvalidArgumentException(Exception ex, boolean carpOnException)
    {
        super(ex, carpOnException);
    }
    public NLSInvalidArgumentException(String string, Exception ex, boolean carpOnException)
    {
        super(string, ex, carpOnException);
    }
    public NLSInvalidArgumentException(String string, boolean carpOnException)
    {
        super(string, carpOnException);
    }
    public NLSInvalidArgumentException(StringBuffer strbuf)
    {
        super(strbuf);
    }
    public NLSInvalidArgumentException(String string)
    {
        super(string);
    }
    public NLSInvalidArgumentException(Exception ex)
    {
        super(ex);
    }
    /**
     * Like its superclass counterpart, this form never logs the message.
     */
    public NLSInvalidArgumentException(String string, Exception ex)
    {
        super(string, ex);
    }
}
