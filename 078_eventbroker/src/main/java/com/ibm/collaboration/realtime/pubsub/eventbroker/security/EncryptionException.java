package com.ibm.collaboration.realtime.pubsub.eventbroker.security;

/**
 * An exception thrown by EncryptionInfo methods, if there
 * is a problem encrypting or decrypting messages.
 */
public class EncryptionException extends Exception
{
    public EncryptionException()
    {
        super();
    }

    public EncryptionException(String message)
    {
        super(message);
    }

    public EncryptionException(Throwable cause)
    {
        super(cause);
    }

    public EncryptionException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
