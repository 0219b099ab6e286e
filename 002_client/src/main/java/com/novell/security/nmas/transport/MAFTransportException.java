package com.novell.security.nmas.transport;

/**
 * A failure of the connection to the NMAS server: a refused connection, or a peer that closed
 * during the session.
 */
public class MAFTransportException extends Exception
{
    public MAFTransportException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
