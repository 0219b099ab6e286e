/*
 * Serves as the LCM environment for an NMAS login. Prompts from the login method are printed to
 * the console, the answers are read from it one line at a time, and the completion status is
 * printed. main builds a callback handler from the user DN, the login sequence and this
 * environment. It then either runs the login over a direct NMAS transport, or starts it through
 * NMASLoginMonitor, setting the JSSE trust store system properties when both extra arguments are
 * present.
 */
package examples.nmas;

import com.novell.security.nmas.client.NMASCallbackHandler;
import com.novell.security.nmas.client.NMASClient;
import com.novell.security.nmas.client.NMASLoginMonitor;
import com.novell.security.nmas.client.NMASLoginResult;
import com.novell.security.nmas.lcm.LCMEnvironment;
import com.novell.security.nmas.lcm.LCMRegistry;
import com.novell.security.nmas.lcm.LCMUserInterfaceException;
import com.novell.security.nmas.lcm.LCMUserPrompt;
import com.novell.security.nmas.transport.NMASTransport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Logs a user in through NMASCallbackHandler, prompting for the password on the console:
 * direct HOST PORT USER_DN LOGIN_SEQUENCE runs the login over a transport to the NMAS server;
 * ldap HOST PORT USER_DN LOGIN_SEQUENCE [TRUST_STORE TRUST_STORE_PASSWORD] runs it as an LDAP SASL
 * bind through NMASLoginMonitor, over TLS when a trust store is given.
 */
public class NMASLoginExample implements LCMEnvironment
{
    /**
     * One reader over System.in kept for the whole login, so input buffered for one prompt is not
     * lost before the next.
     */
    private final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));

    public LCMRegistry getLcmRegistry()
    {
        // Hands back a new registry on each call.
        return new LCMRegistry();
    }

    public void signalNMASLoginComplete(int completionStatus)
    {
        System.out.println("NMAS login complete: " + completionStatus);
    }

    public void sendPromptToUser(LCMUserPrompt prompt)
    {
        System.out.print(prompt.getPrompt());
        // Flushes because print adds no newline and the answer is typed on the same line.
        System.out.flush();
    }

    public String getUserResponse() throws LCMUserInterfaceException
    {
        try
        {
            String line = console.readLine();
            // readLine gives null at end of input, which is reported as a user-interface failure
            // instead of being returned.
            if(line == null)
                throw new LCMUserInterfaceException("No input");
            return line;
        }
        catch(IOException e)
        {
            throw new LCMUserInterfaceException(e.toString());
        }
    }

    public static void main(String[] args) throws Exception
    {
        // Arguments are the mode, host, port, user DN (index 3) and login sequence (index 4).
        NMASCallbackHandler handler = new NMASCallbackHandler(args[3], args[4], new NMASLoginExample());
        int port = Integer.parseInt(args[2]);

        if(args[0].equals("direct"))
        {
            NMASClient client = new NMASClient(new NMASTransport(args[1], port), handler);
            System.out.println("Login result: " + client.doNMASLogin(null, null));
            return;
        }
        // A length above 6 means both the trust store and its password (indices 5 and 6) were
        // given. With only one of them, neither property is set and the login runs without TLS.
        if(args.length > 6)
        {
            System.setProperty("javax.net.ssl.trustStore", args[5]);
            System.setProperty("javax.net.ssl.trustStorePassword", args[6]);
        }
        NMASLoginMonitor monitor = new NMASLoginMonitor();
        // TLS is requested on the same condition that set the trust store properties.
        monitor.startLogin(args[3], args[4], args[1], port, args.length > 6, handler);
        NMASLoginResult result = monitor.getLoginResult();
        // A non-null LDAP connection in the result is reported as bound.
        System.out.println("Login result: " + result.getNmasRetCode()
                           + (result.getLdapConnection() == null ? "" : ", bound"));
    }
}
