package com.novell.security.nmas.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.novell.security.nmas.lcm.LCMEnvironment;
import com.novell.security.nmas.lcm.LCMRegistry;
import com.novell.security.nmas.lcm.LCMUserPrompt;
import com.novell.security.nmas.lcm.LCMUserPromptCallback;
import com.novell.security.nmas.transport.NMASTransport;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import nmas.server.NMASServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NMASClientTest
{
    static final String DN = "cn=admin,o=org";
    static NMASServer server;

    /** Answers every prompt with one response and keeps the last prompt and the completion code. */
    static class Environment implements LCMEnvironment
    {
        final String response;
        String prompt;
        /**
         * Starts at 1, not 0, so a success code of 0 is only seen once the client has signalled
         * completion.
         */
        int completion = 1;

        Environment(String response)
        {
            this.response = response;
        }

        public LCMRegistry getLcmRegistry()
        {
            return new LCMRegistry();
        }

        public void signalNMASLoginComplete(int completionStatus)
        {
            completion = completionStatus;
        }

        public void sendPromptToUser(LCMUserPrompt prompt)
        {
            this.prompt = prompt.getPrompt();
        }

        public String getUserResponse()
        {
            return response;
        }
    }

    @BeforeAll
    static void startServer() throws Exception
    {
        // The server is given port 0, and client(handler) reads the real port back through
        // getPort(), so no test depends on a fixed port.
        server = new NMASServer(NMASServer.class.getResourceAsStream("users.txt"), 0);
        server.start();
    }

    static NMASClient client(int port, CallbackHandler handler) throws Exception
    {
        return new NMASClient(new NMASTransport("127.0.0.1", port), handler);
    }

    static NMASClient client(CallbackHandler handler) throws Exception
    {
        return client(server.getPort(), handler);
    }

    @Test
    void directLoginReturnsTheServersCode() throws Exception
    {
        Environment environment = new Environment(null);
        NMASCallbackHandler handler = new NMASCallbackHandler(environment);
        NMASClient client = client(handler);

        // With the password given, no prompt should reach the environment. The same handler serves
        // the failing logins below, so completion always holds the latest code.
        assertEquals(0, client.doNMASLogin(DN, "NDS", null, "secret"));
        assertEquals(0, client.getLoginResult().getNmasRetCode());
        assertEquals(NMASClient.DONE, client.getLoginState());
        assertEquals(0, environment.completion);
        assertNull(environment.prompt);

        assertEquals(NMASServer.WRONG_PASSWORD, client(handler).doNMASLogin(DN, "NDS", null, "wrong"));
        assertEquals(NMASServer.WRONG_PASSWORD, environment.completion);
        assertEquals(NMASServer.UNKNOWN_USER, client(handler).doNMASLogin("cn=nobody,o=org", "NDS", null, "secret"));
    }

    @Test
    void brokenTransportFailsTheLogin() throws Exception
    {
        NMASCallbackHandler handler = new NMASCallbackHandler(new Environment(null));

        // A backlog of 1 on the loopback address. The thread accepts one connection and closes it
        // at once, so the client connects and then finds its peer gone.
        try(ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            new Thread(() -> { try { peer.accept().close(); } catch(Exception e) { } }).start();
            // A peer that closes and a refused connection (the closed socket below) are both
            // expected to end the login with -1681.
            assertEquals(-1681, client(peer.getLocalPort(), handler).doNMASLogin(DN, "NDS", null, "secret"));
        }
        try(ServerSocket closed = new ServerSocket(0))
        {
            closed.close();
            assertEquals(-1681, client(closed.getLocalPort(), handler).doNMASLogin(DN, "NDS", null, "secret"));
        }
    }

    @Test
    void startLoginRunsOnItsOwnThread() throws Exception
    {
        NMASCallbackHandler handler = new NMASCallbackHandler(new Environment("secret"));
        // All three clients share one handler, whose environment answers every prompt with the
        // password secret.
        NMASClient[] clients = { client(handler), client(handler), client(handler) };

        clients[0].startLogin(DN, "NDS");
        clients[1].startLogin(DN, "NDS", "tree:clearance");
        clients[2].startLogin(DN, "NDS", null, "wrong");
        for(NMASClient client : clients)
            client.join(10000);
        assertEquals(0, clients[0].getLoginResult().getNmasRetCode());
        // clients[1] passes a clearance string and clients[2] a wrong password. getStatus is
        // expected to give the server's code, as getNmasRetCode does for clients[0].
        assertEquals(0, clients[1].getStatus());
        assertEquals(NMASServer.WRONG_PASSWORD, clients[2].getStatus());
    }

    @Test
    void callbackHandlerAnswersTheLogin() throws Exception
    {
        Environment environment = new Environment("secret");

        // Here the DN and mechanism come from the handler and the password from the environment,
        // so the recorded prompt names the DN.
        assertEquals(0, client(new NMASCallbackHandler(DN, "NDS", environment)).doNMASLogin(null, null));
        assertEquals("Password for cn=admin,o=org: ", environment.prompt);
        NMASClient noDN = client(new NMASCallbackHandler(environment));
        // A handler built without a DN cannot answer the DN callback. The login still ends in
        // DONE, and -1648 reaches both the result and the environment.
        assertEquals(-1648, noDN.doNMASLogin(null, "NDS"));
        assertEquals(NMASClient.DONE, noDN.getLoginState());
        assertEquals(-1648, noDN.getLoginResult().getNmasRetCode());
        assertEquals(-1648, environment.completion);
        // With a DN but no environment, the handler cannot supply a password, and the server is
        // expected to answer NOT_DONE.
        assertEquals(NMASServer.NOT_DONE, client(new NMASCallbackHandler(DN, "NDS", null)).doNMASLogin(null, "NDS"));

        // A prompt without an environment is refused even after a callback that was answered.
        Callback[] callbacks = { new NMASCallback(NMASCallback.USER_DN_TYPE), new LCMUserPromptCallback(new LCMUserPrompt("?")) };
        assertThrows(UnsupportedCallbackException.class, () -> new NMASCallbackHandler(DN, "NDS", null).handle(callbacks));
    }
}
