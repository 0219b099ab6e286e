package com.novell.security.nmas.client;

import com.novell.security.nmas.lcm.LCMEnvironment;
import com.novell.security.nmas.lcm.LCMRegistry;
import com.novell.security.nmas.lcm.LCMUserInterfaceException;
import com.novell.security.nmas.lcm.LCMUserPrompt;
import com.novell.security.nmas.lcm.LCMUserPromptCallback;
import com.novell.security.nmas.lcm.LCMUserPromptException;

import java.io.IOException;
import java.util.Hashtable;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * The class is a default implemetation of the JAAS CallbackHandler interface.  It can be used in place of a 
 * user defined CallbackHandler or any subclass of the user defined handler.  Use of this class is 
 * relatively low level and extra care must be taken before anyone decides to write their own subclass 
 * from this class.
 */
public class NMASCallbackHandler implements CallbackHandler
{
    /**
     * Answers returned for NMASCallback requests. A value left null is passed back as null, and
     * NMASClient fails the login when the user DN comes back null.
     */
    private String userDN               = null,
                   loginSequence       = null,
                   clearance           = null;

    /**
     * May be null. Then the completion status is not forwarded and every LCMUserPromptCallback is
     * refused.
     */
    private LCMEnvironment environment  = null;

    public NMASCallbackHandler()
    {
        this.environment = null;
    }

    public NMASCallbackHandler(LCMEnvironment environment)
    {
        this.environment = environment;
    }

    public NMASCallbackHandler(String userDN,
                               String loginSequence,
                               LCMEnvironment environment)
    {
        this.userDN = userDN;
        this.loginSequence = loginSequence;
        this.environment = environment;
    }

    public NMASCallbackHandler(String userDN,
                               String loginSequence,
                               String clearance,
                               LCMEnvironment environment)
    {
        this.userDN = userDN;
        this.loginSequence = loginSequence;
        this.clearance = clearance;
        this.environment = environment;
    }

    public final void setUserDN(String userDN)
    {
        this.userDN = userDN;
    }

    public final void setLoginSequence(String loginSequence)
    {
        this.loginSequence = loginSequence;
    }

    public final void setClearance(String clearance)
    {
        this.clearance = clearance;
    }

    /**
	 * Returns the hashtable of objects supported by the NMAS server.
	 */
    public final Hashtable getCanDo()
    {
        return (environment == null ? new LCMRegistry() : environment.getLcmRegistry()).getCanDo();
    }

    /**
	 * Handles the Callback objects by examining the object class and 
	 * then calling the corresponding handle() method.
	 * If the Callback object is of an unknown type, then the exception is thrown.
	 *
	 * @param callbacks An array of Callback objects.
	 */
    public final void handle(Callback[] callbacks)
                     throws IOException,
                            UnsupportedCallbackException
    {
        boolean handled = false;

        // Callbacks are answered in array order, each on its own. An exception from either handler
        // method is swallowed here and leaves handled false, so that callback is refused.
        for(int i=0; i<callbacks.length; i++)
        {
            handled = false;
            if(callbacks[i] instanceof NMASCallback)
            {
                try
                {
                    handleNMASCallback((NMASCallback) callbacks[i]);
                    handled = true;
                }
                catch(InvalidNMASCallbackException sc_ex)
                {
                }
            }

            else if(callbacks[i] instanceof LCMUserPromptCallback)
            {
                try
                {
                    handleLCMUserPromptCallback((LCMUserPromptCallback) callbacks[i]);
                    handled = true;
                }
                catch(LCMUserPromptException p_ex)
                {
                }
            }
            
            if(!handled)
                throw new UnsupportedCallbackException(callbacks[i]);
        }
    }

    public final void handleNMASCallback(NMASCallback callback)
                     throws InvalidNMASCallbackException
    {
        // A request type outside the five constants raises InvalidNMASCallbackException, which
        // handle() catches.
        switch(callback.getRequestType())
        {
            case NMASCallback.USER_DN_TYPE:
                callback.setUserDN(userDN);
                break;
            case NMASCallback.LOGIN_SEQUENCE_TYPE:
                callback.setLoginSequence(loginSequence);
                break;
            case NMASCallback.CLEARANCE_TYPE:
                callback.setClearance(clearance);
                break;
            case NMASCallback.CAN_DO_TYPE:
                callback.setCanDo(getCanDo());
                break;
            // NMASClient sends this callback after the exchange with the server ends, so the
            // environment receives the final return code.
            case NMASCallback.COMPLETION_STATUS:
                if(environment != null)
                    environment.signalNMASLoginComplete(callback.getCompletionStatus());
                break;
            default:
                throw new InvalidNMASCallbackException();
        }
    }

    public final void handleLCMUserPromptCallback(LCMUserPromptCallback callback)
                     throws LCMUserPromptException
    {
        LCMUserPrompt prompt = null;

        // Prompts reach the user only through the environment, so the callback is refused without
        // one.
        if(environment == null)
            throw new LCMUserPromptException();

        try
        {
            // Hand the prompt to the environment and pass back the user's response.
            prompt = callback.getLcmUserPrompt();
            // The prompt goes out before the response is read, and the response is stored on the
            // same callback.
            environment.sendPromptToUser(prompt);
            callback.setLcmUserResponse(environment.getUserResponse());
        }
        catch(LCMUserInterfaceException lcmui_ex)
        {
            // The interface failure is rethrown as LCMUserPromptException, the only type handle()
            // catches on this path.
            throw new LCMUserPromptException();
        }
    }
}
