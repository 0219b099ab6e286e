package com.novell.security.nmas.client;

import java.util.Hashtable;

import javax.security.auth.callback.Callback;

/**
 * Callback through which the NMAS client requests login information from the
 * application and reports the completion status of the login.
 */
public class NMASCallback implements Callback
{
    private String userDN                    = null;
    private String loginSequence            = null;
    private String clearance                = null;
    /**
     * Set by the handler for CAN_DO_TYPE requests and null until then.
     */
    private Hashtable canDo                    = null;
    /**
     * Stays at this default until setCompletionStatus is called, so a COMPLETION_STATUS callback
     * built without it hands this value to the handler.
     */
    private int completionStatus            = -1642;
    /**
     * Zero matches none of the request constants, so a callback from the no-argument constructor
     * reaches the handler's default branch until setRequestType is called.
     */
    private int requestType                    = 0;


    /**
	 * Constant that indicates the <code>NMASCallback</code> is 
	 * requesting the user's dn.
	 */
    public static final int USER_DN_TYPE             = 1;

    /**
	 * Constant that indicates the <code>NMASCallback</code> is 
	 * requesting the user's login sequence.
	 */
    public static final int LOGIN_SEQUENCE_TYPE      = 2;

    /**
	 * Constant that indicates the <code>NMASCallback</code> is 
	 * requesting the user's clearance.
	 */
    public static final int CLEARANCE_TYPE           = 3;

    /**
	 * Constant that indicates the <code>NMASCallback</code> is 
	 * requesting the NMAS object identifiers and their associated 
	 * values that are supported by the NMAS server.
	 */
    public static final int CAN_DO_TYPE              = 4;
    
    /**
	 * Constant that indicates the <code>NMASCallback</code> objects 
	 * status is being passed.
	 * @see NMASCallback#getCompletionStatus
	 */
    public static final int COMPLETION_STATUS        = 9;

    /**
	 * Constructs a NMASCallback object with undefined requestType.
	 */
    public NMASCallback()
    {
        return;
    }

    /**
	 * Constructs a NMASCallback object with requestType.
	 *
	 * @param requestType The Callback request type.
	 */
    public NMASCallback(int requestType)
    {
        this.requestType = requestType;
    }

    /**
     * Lets one instance be reused for another request; the value should be one of the *_TYPE
     * constants or COMPLETION_STATUS.
     */
    public void setRequestType(int requestType)
    {
        this.requestType = requestType;
    }

    /**
	 * Returns the Callback request being made. 
	 * The returned value is assigned from a list of predefined callbacks.
	 * @see NMASCallback#setUserDN
	 * @see NMASCallback#setLoginSequence
	 * @see NMASCallback#setClearance
	 * @see NMASCallback#setCanDo
	 */

    public int getRequestType()
    {
        return requestType;
    }

    public void setUserDN(String userDN)
    {
        this.userDN = userDN;
    }

    /**
	 * Returns the fully distinguished login identity (DN) of the user.
	 */
    public String getUserDN()
    {
        return userDN;
    }

    public void setLoginSequence(String loginSequence)
    {
        this.loginSequence = loginSequence;
    }

    /**
	 * Returns the sequence index into the users Login Method Container that 
	 * identifies the login method that is to be used to logon the user.
	 */
    public String getLoginSequence()
    {
        return loginSequence;
    }

    public void setClearance(String clearance)
    {
        this.clearance = clearance;
    }

    /**
	 * Returns the name of the clearance. 
	 * The clearance is the name of the NDS tree + ":" + name of the clearance.
	 */
    public String getClearance()
    {
        return clearance;
    }

    /**
     * Stores the table reference as given; the default handler passes the table from the
     * environment's registry.
     */
    public void setCanDo(Hashtable canDo)
    {
        this.canDo = canDo;
    }

    /**
	 * Returns the hashtable of objects supported by the NMAS server.
	 */
    public Hashtable getCanDo()
    {
        return canDo;
    }

    /**
     * The client sets this before passing a COMPLETION_STATUS callback to the handler, which
     * forwards it to the environment.
     */
    public void setCompletionStatus(int completionStatus)
    {
        this.completionStatus = completionStatus;
    }

    /**
	 * Returns the error code associated with the Callback request type.
	 */
    public int getCompletionStatus()
    {
        return completionStatus;
    }
}
