package com.novell.security.nmas.ui;

/**
 * Trace output of the NMAS client, printed to standard error only when the system property
 * nmas.trace is true.
 */
public class NMASTrace
{
    public static void out(String message)
    {
        if(Boolean.getBoolean("nmas.trace"))
            System.err.println(message.trim());
    }
}
