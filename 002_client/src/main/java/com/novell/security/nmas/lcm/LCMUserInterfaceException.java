package com.novell.security.nmas.lcm;

/**
 * A failure of the application's user interface while prompting.
 */
public class LCMUserInterfaceException extends Exception
{
    public LCMUserInterfaceException(String message)
    {
        super(message);
    }
}
