package com.novell.security.nmas.client;

import com.novell.security.nmas.lcm.LCMUserPrompt;
import com.novell.security.nmas.lcm.LCMUserPromptCallback;

import java.io.IOException;
import java.util.Hashtable;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Runs the client side of the login methods that the server asks for, getting the user's answers
 * through the callback handler.
 */
public class LoadAndRun
{
    public static final String PASSWORD_METHOD = "password";

    private final CallbackHandler callbackHandler;
    private String password = null;

    public LoadAndRun(CallbackHandler callbackHandler)
    {
        this.callbackHandler = callbackHandler;
    }

    /**
     * Readies it for a new login: a password given to an earlier one is forgotten.
     */
    public void initialize()
    {
        password = null;
    }

    /**
     * A password given by the caller answers the password method without a prompt.
     */
    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * The login methods that the client can do, as the callback handler tells them.
     */
    public Hashtable getCanDo()
    {
        NMASCallback callback = new NMASCallback(NMASCallback.CAN_DO_TYPE);

        return handle(callback) ? callback.getCanDo() : null;
    }

    /**
     * Runs a login method and returns its answer for the server, or null when the method is not
     * one the client can do or the user's answer could not be had.
     */
    public String run(String method, String prompt)
    {
        if(!PASSWORD_METHOD.equals(method))
            return null;
        if(password != null)
            return password;

        LCMUserPromptCallback callback = new LCMUserPromptCallback(new LCMUserPrompt(prompt));

        return handle(callback) ? callback.getLcmUserResponse() : null;
    }

    private boolean handle(Callback callback)
    {
        try
        {
            callbackHandler.handle(new Callback[] { callback });
            return true;
        }
        catch(IOException | UnsupportedCallbackException e)
        {
            return false;
        }
    }
}
