package com.novell.security.nmas.lcm;

import com.novell.security.nmas.client.LoadAndRun;

import java.util.Hashtable;

/**
 * The login methods that the client can do, each with the class that runs it.
 */
public class LCMRegistry
{
    private final Hashtable<String, String> canDo = new Hashtable<>();

    public LCMRegistry()
    {
        canDo.put(LoadAndRun.PASSWORD_METHOD, LoadAndRun.class.getName());
    }

    public Hashtable getCanDo()
    {
        return canDo;
    }
}
