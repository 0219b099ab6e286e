package com.novell.security.nmas.client;

import com.novell.security.nmas.io.NMASEncObject;
import com.novell.security.nmas.transport.MAFTransportException;
import com.novell.security.nmas.transport.NMASTransport;
import com.novell.security.nmas.ui.NMASTrace;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 *  The <code>NMASClient</code> class encapsulates 
 *  the client communication protocol used with the NMAS server.
 */
public class NMASClient extends Thread
{
    /**
     * Values of state: INITIAL before a login, IN_PROCESS while doNMASLogin runs, and DONE after
     * it finishes.
     */
    public static final int INITIAL         = 1,
                              IN_PROCESS     = 2,
                              DONE         = 3;

    /**
     * Return codes. The login loop and the MAF calls are checked against SUCCESS (0).
     */
    public static final int SUCCESS         = 0,
                              FIRST         = 1,
                              CONTINUE     = 2,
                              ERROR         = 5,
                              END         = 6;

    public static final int AUTHENTICATED   = 100;

    public static final String NMAS_LOGIN_GADGET_NAME  = "NMASLoginGadget";
    public static final String NMAS_LOGIN_RESULT_TAG   = "NMAS_LOGIN_RESULT_TAG",
                               LCM_STYLE_SHEET_PATH_TAG= "LCM_STYLE_SHEET_PATH_TAG",
                               LCM_STYLE_SHEET_NAME_TAG= "LCM_STYLE_SHEET_NAME_TAG",
                               LCM_DATA_DOCUMENT_TAG= "LCM_DATA_DOCUMENT",
                               NMAS_USER_DN_TAG     = "NMAS_USER_DN",
                               NMAS_LOGIN_SEQUENCE_TAG     = "NMAS_LOGIN_SEQUENCE",
                               NMAS_CLEARANCE_TAG    = "NMAS_CLEARANCE_TAG",
                               NMAS_SERVER_ADDRESS_TAG = "NMAS_SERVER_ADDRESS",
                               NMAS_SERVER_PORT_TAG    = "NMAS_SERVER_PORT",
                               NMAS_SSL_FLAG_TAG    = "NMAS_SSL_FLAG_TAG";
    public static final String SSL_TRUE                = "SSL_TRUE",
                               SSL_FALSE                 = "SSL_FALSE";
    
    /**
     * status starts as a phase value and ends holding the login return code. Check state before
     * reading status as a result: after a login, 0 means success, not a phase.
     */
    private volatile int status  = INITIAL;
    private volatile int state   = INITIAL;

    private MAF mafObject               = null;
    private LoadAndRun  loadAndRun;
    private NMASTransport        sessionTransport;
    private CallbackHandler      callbackHandler    = null;
    private String userDN            = null;
    private String loginSequence            = null;
    private String treeName            = null;
    private String clearance            = null;
    private String password           = null;

    private volatile NMASLoginResult loginResult       = null;

    /**
	 * Contructs a NMASClient object to login a user to NMAS.
	 *
	 * @param sessionTransport The Transport object that provides the communications 
	 * protocol between the client and the server.
	 * @param callbackHandler An application defined class that responds to the server's 
	 * requests for information.
	 */
    public NMASClient(NMASTransport sessionTransport, CallbackHandler callbackHandler)
        throws MAFTransportException, IOException
    {
        // LoadAndRun gets the same handler that the client uses, and MAF is built on it.
        this.sessionTransport   = sessionTransport;
        this.callbackHandler    = callbackHandler;
        status = INITIAL;
        state  = INITIAL;
        loadAndRun   = new LoadAndRun(callbackHandler);
        mafObject = new MAF(loadAndRun);
    }

    /**
     * Fields from an earlier call are kept. A null user DN or login sequence makes the login ask
     * the callback handler for it.
     */
    public int doNMASLogin(String userDN, String loginSequence)
    {
        this.userDN = userDN;
        this.loginSequence = loginSequence;
        return (this.doNMASLogin());
    }

    public int doNMASLogin(String userDN, String loginSequence, String clearance)
    {
        this.userDN = userDN;
        this.loginSequence = loginSequence;
        this.clearance = clearance;
        return (this.doNMASLogin());
    }

    public int doNMASLogin(String userDN, String loginSequence,
                           String clearance, String password)
    {
        this.userDN = userDN;
        this.loginSequence = loginSequence;
        this.clearance = clearance;
        this.password = password;
        return (this.doNMASLogin());
    }

	/**
	 * Starts the NMAS login processing.  This method spawns its own thread so 
	 * it is recommended if you have a large database of accounts that are 
	 * processed serially that you use the start method of the thread that creates 
	 * the instance of this class to control each thread. For example, starting a 
	 * separate thread for each user validation and create an instance of this 
	 * class for each thread.
	 *
	 * @param userDN - the user's login name
	 * @param loginSequence - the name of the NDS or LDAP attribute(s), 
	 * depending on the server, used for the login
	 */
    public void startLogin(String userDN, String loginSequence)
    {
        this.userDN         = userDN;
        this.loginSequence  = loginSequence;

        // Thread.start may be called only once per instance, so each login needs a new NMASClient.
        this.start();
    }

    /**
	 * Starts the NMAS login processing.  This method spawns its own thread so 
	 * it is recommended if you have a large database of accounts that are 
	 * processed serially that you use the start method of the thread that creates 
	 * the instance of this class to control each thread. For example, starting a 
	 * separate thread for each user validation and create an instance of this 
	 * class for each thread.
	 *
	 * @param userDN - the user's login name
	 * @param loginSequence - the name of the NDS or LDAP attribute(s), depending on the server, used for the login
	 * @param clearance - the name of the clearance. When designing the clearance, it is important to remember that a 
	 * method will not be performed if the disclearance is less than the sensitivity. The typical syntax for the clearance 
	 * is the name of the NDS tree + ":" + name of the clearance.
	 */
    public void startLogin(String userDN, String loginSequence, String clearance)
    {
        this.userDN         = userDN;
        this.loginSequence  = loginSequence;
        this.clearance      = clearance;

        this.start();
    }

    /**
	 * Starts the NMAS login processing.  This method spawns its own thread so 
	 * it is recommended if you have a large database of accounts that are 
	 * processed serially that you use the start method of the thread that creates 
	 * the instance of this class to control each thread. For example, starting a 
	 * separate thread for each user validation and create an instance of this 
	 * class for each thread.
	 *
	 * @param userDN - the user's login name
	 * @param loginSequence - the name of the NDS or LDAP attribute(s), depending on the server, used for the login
	 * @param clearance - the name of the clearance. When designing the clearance, it is important to remember that a 
	 * method will not be performed if the disclearance is less than the sensibility. The typical syntax for the clearance is 
	 * the name of the NDS tree + ":" + name of the clearance
	 * @param password - the password value
	 */
    public void startLogin(String userDN, String loginSequence,
                           String clearance, String password)
    {
        this.userDN         = userDN;
        this.loginSequence  = loginSequence;
        this.clearance      = clearance;
        this.password       = password;

        this.start();
    }

    /**
     * Catches anything thrown by doNMASLogin so that state becomes DONE and the transport is ended
     * even on an unexpected exception.
     */
    public void run()
    {
        try
        {
            this.doNMASLogin();
        }
        catch(Exception e)
        {
            NMASTrace.out("Exception thrown by NMASClientdoNMASLogin()");
            e.printStackTrace();
            state = DONE;
            sessionTransport.end();
        }
    }

    /**
     * Runs the whole login on the calling thread and returns its NMAS code, where 0 is success.
     */
    private int doNMASLogin()
    {
        int nmasRet             = SUCCESS;
        boolean didMethod       = false;
        boolean methodSuccess   = false;
        Callback callbackArray[] = null;

        // Cleared first, so getLoginResult returns null while a login is running.
        loginResult        = null;
        state              = IN_PROCESS;

        NMASTrace.out("NMASClient - starting doNMASLogin()\n");

        // Ask the callback handler for the user DN and login sequence when they were not supplied.
        if(userDN == null)
        {
            callbackArray = new Callback[1];
            callbackArray[0] = new NMASCallback(NMASCallback.USER_DN_TYPE);

            try
            {
                callbackHandler.handle(callbackArray);
                userDN = ((NMASCallback) callbackArray[0]).getUserDN();

                // A handler that leaves the DN unset fails the login with the same code as an I/O
                // error or an unsupported callback.
                if(userDN == null)
                    nmasRet = -1648;
            }
            catch(java.io.IOException ioe)
            {
                ioe.printStackTrace();
                nmasRet = -1648;
            }
            catch(UnsupportedCallbackException uce)
            {
                nmasRet = -1648;
            }
        }

        if(nmasRet == SUCCESS && loginSequence == null)
        {
            callbackArray = new Callback[1];
            callbackArray[0] = new NMASCallback(NMASCallback.LOGIN_SEQUENCE_TYPE);

            try
            {
                callbackHandler.handle(callbackArray);
                loginSequence = ((NMASCallback) callbackArray[0]).getLoginSequence();

                if(loginSequence == null)
                {
                }
            }
            catch(java.io.IOException ioe)
            {
                ioe.printStackTrace();
            }
            catch(UnsupportedCallbackException uce)
            {
            }
        }

        loadAndRun.initialize();

        // Only values that are known are sent. Each is stored under the attribute id the MAF
        // object expects.
        if(userDN != null)
            mafObject.putAttribute(1, userDN);
        if(treeName != null)
            mafObject.putAttribute(2, treeName);
        if(loginSequence != null)
            mafObject.putAttribute(11, loginSequence);
        if(clearance != null)
            mafObject.putAttribute(4, clearance);
        if(password != null)
        {
            mafObject.putAttribute(6, password);
        }

        status = IN_PROCESS;

        login:
        try
        {
            // A login without a user DN, or whose session does not open, has no session to close:
            // it breaks out to the end, where the result is stored and the transport ended.
            if(nmasRet != SUCCESS)
                break login;

            // The session must open and the supported objects must be sent before any server
            // message is read. A failure to send them skips the loop; the session is closed below.
            nmasRet = mafObject.openLoginSession(sessionTransport);

            if(nmasRet != SUCCESS)
            {
                NMASTrace.out("Open NMAS Failure " + nmasRet + "\n");
                break login;
            }

            if(NMASEncObject.canDoCrypto())
            {
            }

            nmasRet = mafObject.sendCanDo();

            if(nmasRet != SUCCESS)
            {
                NMASTrace.out("Send Can Do " + nmasRet + "\n");
            }

            // Reads server messages until a method succeeds or a step fails. A method that runs
            // successfully is answered, and the loop continues.
            while(    (nmasRet == SUCCESS)
                   && !methodSuccess)
            {
                MAFMessage mafMessage = mafObject.getMAFMessage();

                switch(mafMessage.getInstruction())
                {
                    case -1:    // error from the server
                        // An error reply carries exactly a 4-byte code. Any other length is
                        // reported as -1639.
                        if(mafMessage.getDataLength() == 4)
                        {
                            nmasRet = mafMessage.getErrorCode();
                            NMASTrace.out("Method Failure " + nmasRet + "\n");
                        }

                        else
                        {
                            NMASTrace.out("Method Failure dataLength " +
                                                             mafMessage.getDataLength() + "\n");
                            nmasRet = -1639;
                        }
                        break;
                    case 0:     // login method succeeded
                        methodSuccess   = true;
                        nmasRet         = SUCCESS;
                        NMASTrace.out("Method Success\n");
                        break;
                    case 3:     // server asks the client to run a method
                        NMASTrace.out("Do Method\n");
                        nmasRet = mafObject.doMethod(mafMessage);

                        if(nmasRet == SUCCESS)
                        {
                            didMethod   = true;
                            // After a method runs successfully, the client answers with
                            // instruction 4 and then reads the next message.
                            nmasRet = mafObject.sendMAFMessage((byte) 4,
                                             (short) 0, null, null, null);
                        }

                        break;
                    case 8:     // negative acknowledge
                        nmasRet = -1654;
                        NMASTrace.out("NACK reveived\n");
                        break;
                    default:
                        nmasRet = -1639;
                        break;
                }
            }

            // On failure the server is sent instruction -1 before the end message.
            if(nmasRet != SUCCESS)
                mafObject.sendMAFMessage((byte) -1, (short) 0,
                                         null, null, null);

            // Instruction 6 is sent on both success and failure, and after a good send the server's
            // acknowledge is read. Its result is kept apart from the close result.
            int tmpNmasRet = mafObject.sendMAFMessage((byte) 6, (short) 0,
                                                      null, null, null);

            if(tmpNmasRet == SUCCESS)
                tmpNmasRet = mafObject.getAcknowledge();

            nmasRet = mafObject.closeLoginSession();

            // An error from the end message takes precedence over the value returned by
            // closeLoginSession.
            if(tmpNmasRet != SUCCESS)
                nmasRet = tmpNmasRet;
        }
        catch(MAFTransportException mte)
        {
            NMASTrace.out("MafTransport execption thrown in NMASClient");
            status = nmasRet = -1681;
        }
        catch(IOException ie)
        {
            NMASTrace.out("IO execption thrown in NMASClient");
            status = nmasRet = -1681;
        }

        if(    (!didMethod)
            && (nmasRet != SUCCESS))
        {
            NMASTrace.out("ERROR " + nmasRet + " ClientManager\n");
        }

        // status, the stored login result and the return value all carry the same code.
        status      = nmasRet;
        loginResult = new NMASLoginResult();
        loginResult.setNmasRetCode(nmasRet);

        // The handler is told the final code even when the exchange failed. Its exceptions are
        // printed and do not change the return value.
        callbackArray = new Callback[1];

        NMASCallback nmasCallback = new NMASCallback(NMASCallback.COMPLETION_STATUS);
        nmasCallback.setCompletionStatus(nmasRet);
        callbackArray[0] = nmasCallback;

        try
        {
            callbackHandler.handle(callbackArray);
        }
        catch(java.io.IOException ioe)
        {
            ioe.printStackTrace();
        }
        catch(UnsupportedCallbackException uce)
        {
            uce.printStackTrace();
        }

        // DONE is set only after the handler has been given the completion status.
        state = DONE;

        sessionTransport.end();

        return nmasRet;
    }

    public NMASLoginResult getLoginResult()
    {
        return loginResult;
    }

    public int getLoginState()
    {
        return state;
    }

	/**
	 * Returns the state of the logon process.
	 */
    public int getStatus()
    {
        return status;
    }
}
