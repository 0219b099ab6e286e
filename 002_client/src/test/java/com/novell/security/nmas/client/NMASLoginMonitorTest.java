/*
 * Tests NMASLoginMonitor against an in-memory LDAP directory loaded from users.ldif, with a plain
 * "ldap" listener and an SSL "ldaps" listener. Each login is started with host, port, SSL flag and
 * callback handler. Its result is read through getLoginResult, after which the monitor must be in
 * the DONE state.
 */
package com.novell.security.nmas.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.novell.ldap.LDAPException;
import com.novell.security.nmas.client.NMASClientTest.Environment;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.LDAPListenerClientConnection;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.util.ObjectPair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;

import ldap.server.LDAPServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NMASLoginMonitorTest
{
    static final String DN = NMASClientTest.DN;
    static InMemoryDirectoryServer server;

    @BeforeAll
    static void startServer() throws Exception
    {
        ObjectPair<File, char[]> keyStore =
            SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("test", "PKCS12");
        String path = keyStore.getFirst().getPath(), password = new String(keyStore.getSecond());
        // The trust store is named before the server starts and before any SSL connection is made.
        // The JVM's default SSL context reads these properties when it is first set up.
        System.setProperty("javax.net.ssl.trustStore", path);
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        server = LDAPServer.start(LDAPServer.class.getResourceAsStream("users.ldif"), 0, 0, path, password);
    }

    static NMASLoginResult login(NMASLoginMonitor monitor)
    {
        NMASLoginResult result = monitor.getLoginResult();
        assertEquals(NMASClient.DONE, monitor.getLoginState());
        return result;
    }

    static NMASLoginResult login(String dn, String password, int port, boolean ssl)
    {
        NMASLoginMonitor monitor = new NMASLoginMonitor();
        // A handler with no DN and no environment, so the DN and password given to startLogin are
        // all the login has.
        monitor.startLogin(dn, "NDS", null, password, "127.0.0.1", port, ssl, new NMASCallbackHandler());
        return login(monitor);
    }

    @Test
    void bindLogsTheUserIn()
    {
        Environment environment = new Environment("secret");
        NMASLoginMonitor prompted = new NMASLoginMonitor(), withClearance = new NMASLoginMonitor();
        int port = server.getListenPort("ldap");

        prompted.startLogin(DN, "NDS", "127.0.0.1", port, false, new NMASCallbackHandler(environment));
        // Both monitors share one environment, so environment.prompt holds the last prompt from
        // either of them. Both prompts name the same DN.
        withClearance.startLogin(DN, "NDS", "tree:clearance", "127.0.0.1", port, false, new NMASCallbackHandler(environment));
        NMASLoginResult result = login(prompted);
        assertEquals(LDAPException.SUCCESS, result.getNmasRetCode());
        assertNotNull(result.getLdapConnection());
        assertEquals("Password for cn=admin,o=org: ", environment.prompt);
        assertEquals(LDAPException.SUCCESS, login(withClearance).getNmasRetCode());
        assertEquals(LDAPException.SUCCESS, login(DN, "secret", port, false).getNmasRetCode());
    }

    /** The connections that the directory is serving now. */
    static long openConnections()
    {
        // Counts live threads that are directory client connections, one for each connection the
        // server holds open.
        return Thread.getAllStackTraces().keySet().stream().filter(LDAPListenerClientConnection.class::isInstance).count();
    }

    @Test
    void failedBindGivesAnError() throws Exception
    {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        int deadPort;
        // The socket is closed on leaving the block, which leaves deadPort with no listener.
        try(ServerSocket closed = new ServerSocket(0))
        {
            deadPort = closed.getLocalPort();
        }

        // System.out is captured to check the error text the monitor prints. The finally block
        // restores it even when an assertion fails.
        System.setOut(new PrintStream(printed, true));
        try
        {
            long open = openConnections();
            assertEquals(-1681, login(DN, "SECRET", server.getListenPort("ldap"), false).getNmasRetCode());
            // The server may drop the failed bind's connection a little later, so the count is
            // polled up to 100 times, 50 ms apart, about 5 seconds in all.
            for(int i = 0; i < 100 && openConnections() > open; i++)
                Thread.sleep(50);
            assertTrue(openConnections() <= open);
            assertEquals(-1681, login(DN, "secret", deadPort, false).getNmasRetCode());
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Error:"));
        assertTrue(printed.toString().contains("Server: Wrong password"));
    }

    @Test
    void sslBindTrustsTheServersCertificate()
    {
        assertEquals(LDAPException.SUCCESS, login(DN, "secret", server.getListenPort("ldaps"), true).getNmasRetCode());
    }
}
