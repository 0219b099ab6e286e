package com.novell.security.nmas.client;

import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPJSSESecureSocketFactory;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;

/**
 *  The <code>NMASLoginMonitor</code> class runs an NMAS login 
 *  as a SASL bind to an LDAP server in its own thread and 
 *  provides a simple interface for waiting on the result.
 */
public class NMASLoginMonitor extends Thread
{
    /**
     * Moves from NMASClient.INITIAL (set by the constructor and startLogin) to IN_PROCESS while
     * connecting and binding, and to DONE once a result is stored.
     */
    private int state = -1;
    /**
     * Read under this object's monitor. getLoginResult blocks until setLoginResult sets this flag.
     */
    private boolean loginResultReady = false;
    private NMASLoginResult loginResult = null;

    private CallbackHandler callbackHandler = null;
    private LDAPConnection ldapConn = null;
    private String loginDN = null;
    private String loginSequence = null;
    private String clearance = null;
    private String password = null;
    private String ldapHost = null;
    private int ldapPort;
    private boolean ssl = false;

    /**
	 * Constructs a <code>NMASLoginMonitor</code> object 
	 * and sets the state to the initial state.
	 */
    public NMASLoginMonitor()
    {
        setState(NMASClient.INITIAL);
    }

    /**
     * Synchronized so that getLoginState on another thread sees the latest value.
     */
    private synchronized void setState(int state)
    {
        this.state = state;
    }

    public final synchronized int getLoginState()
    {
        return state;
    }

    /**
     * The result and the flag are set, and waiters woken, in one synchronized block, so a reader
     * never sees the flag without the result.
     */
    private synchronized void setLoginResult(NMASLoginResult loginResult)
    {
        this.loginResult = loginResult;
        loginResultReady = true;
        notifyAll();
    }

    public final synchronized NMASLoginResult getLoginResult()
    {
        // The loop guards against spurious wake-ups. An interrupt is swallowed and the wait
        // resumes, so this blocks until run() stores a result.
        while (!loginResultReady)
        {
            try
            {
                wait();
            }
            catch (Exception ex)
            {
            }
        }

        return (loginResult);
    }

    /**
	 * Starts the NMAS login processing.  This method spawns its own thread so 
	 * it is recommended if you have a large database of accounts that are 
	 * processed serially that you use the start method of the thread that creates 
	 * the instance of this class to control each thread. For example, starting a 
	 * separate thread for each user validation and create an instance of this 
	 * class for each thread.
	 *
	 * @param loginDN - the DN for logging on to LDAP
	 * @param loginSequence - the name of the NDS or LDAP attribute(s), 
	 * depending on the server, used for the login
	 * @param ldapHost - the name or IP address for the LDAP host
	 * @param ldapPort - the port number used to communicate with the LDAP host
	 * @param ssl - a boolean value used to indicate if SSL is needed
	 * @param callbackHandler - the implementation of the JAAS CallbackHandler interface
	 */
    public void startLogin(String loginDN, String loginSequence,
                           String ldapHost, int ldapPort,
                           boolean ssl, CallbackHandler callbackHandler)
    {
        // Fields are set before start(), so the new thread sees them. Thread.start can run only
        // once, so each login needs a new monitor.
        this.loginDN = loginDN;
        this.loginSequence = loginSequence;
        this.ldapHost = ldapHost;
        this.ldapPort = ldapPort;
        this.ssl = ssl;

        this.callbackHandler = callbackHandler;
        loginResultReady = false;
        setState(NMASClient.INITIAL);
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
	 * @param loginDN - the DN for logging on to LDAP
	 * @param loginSequence - the name of the NDS or LDAP attribute(s), 
	 * depending on the server, used for the login
	 * @param clearance - the name of the clearance. When designing the clearance, 
	 * it is important to remember that a method will not be performed if the disclearance 
	 * is less than the sensitivity. The typical syntax for the clearance is the name of the 
	 * NDS tree + ":" + name of the clearance.
	 * @param ldapHost - the name or IP address for the LDAP host
	 * @param ldapPort - the port number used to communicate with the LDAP host
	 * @param ssl - a boolean value used to indicate if SSL is needed
	 * @param callbackHandler - the implementation of the JAAS CallbackHandler interface
	 */
    public void startLogin(String loginDN, String loginSequence,
                           String clearance, String ldapHost,
                           int ldapPort, boolean ssl, CallbackHandler callbackHandler)
    {
        this.loginDN = loginDN;
        this.loginSequence = loginSequence;
        this.clearance = clearance;
        this.ldapHost = ldapHost;
        this.ldapPort = ldapPort;
        this.ssl = ssl;

        this.callbackHandler = callbackHandler;
        loginResultReady= false;
        setState(NMASClient.INITIAL);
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
	 * @param loginDN - the DN for logging on to LDAP
	 * @param loginSequence - the name of the NDS or LDAP attribute(s), 
	 * depending on the server, used for the login
	 * @param clearance - the name of the clearance. When designing the clearance, 
	 * it is important to remember that a method will not be performed if the disclearance 
	 * is less than the sensitivity. The typical syntax for the clearance is the name 
	 * of the NDS tree + ":" + name of the clearance.
	 * @param password - the password value used for the user's authentication
	 * @param ldapHost - the name or IP address for the LDAP host
	 * @param ldapPort - the port number used to communicate with the LDAP host
	 * @param ssl - a boolean value used to indicate if SSL is needed
	 * @param callbackHandler - the implementation of the JAAS CallbackHandler interface
	 */
    public void startLogin(String loginDN, String loginSequence,
                           String clearance, String password,
                           String ldapHost, int ldapPort,
                           boolean ssl, CallbackHandler callbackHandler)
    {
        this.loginDN = loginDN;
        this.loginSequence = loginSequence;
        this.clearance = clearance;
        this.password = password;

        this.ldapHost = ldapHost;
        this.ldapPort = ldapPort;
        this.ssl = ssl;

        this.callbackHandler = callbackHandler;
        loginResultReady = false;
        setState(NMASClient.INITIAL);
        this.start();
    }

    public void run()
    {
        // SASL mechanism name passed to bind for the NMAS login.
        String[] mechanism = { "NMAS_LOGIN" };

        // With ssl set, the connection uses a JSSE secure socket factory; otherwise it is plain.
        if (ssl == true)
            ldapConn = new LDAPConnection(new LDAPJSSESecureSocketFactory());
        else
            ldapConn = new LDAPConnection();

        if (ldapConn == null)
        {
            setState(NMASClient.DONE);
            setLoginResult(new NMASLoginResult(-1681));
            return;
        }

        Map sasl_props = new HashMap();
        // Names the package searched for the SASL client, and passes the login sequence, clearance
        // and password as properties for that client.
        sasl_props.put("javax.security.sasl.client.pkgs", "com.novell.sasl.client");
        sasl_props.put("LoginSequence", loginSequence);
        sasl_props.put("Clearance", clearance);
        sasl_props.put("Password", password);

        try
        {
            setState(NMASClient.IN_PROCESS);
            ldapConn.connect(ldapHost, ldapPort);
            // The bind DN is also sent as the authorization id in dn: form, e.g. cn=admin,o=org
            // becomes dn:cn=admin,o=org. The callback handler is handed to the SASL client for the
            // bind.
            ldapConn.bind(loginDN, "dn:" + loginDN,
                    mechanism, sasl_props, callbackHandler);

            // On success the open connection is returned with the result. Nothing here closes it,
            // so the caller owns it.
            setState(NMASClient.DONE);
            setLoginResult(new NMASLoginResult(LDAPException.SUCCESS, ldapConn));
        }
        catch (LDAPException ldap_ex)
        {
            System.out.println("Error:  " + ldap_ex.toString());
            String errMessage = null;

            if ((errMessage = ldap_ex.getLDAPErrorMessage()) != null)
            {
                System.out.println("Server: " + errMessage);
            }

            // A failed login hands no connection back, so it is closed here.
            ldapConn.disconnect();
            setState(NMASClient.DONE);
            setLoginResult(new NMASLoginResult(-1681));
        }
    }
}
