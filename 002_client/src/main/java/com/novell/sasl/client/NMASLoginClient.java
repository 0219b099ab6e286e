/*
 * Implements the client side of the NMAS_LOGIN SASL mechanism on top of LoadAndRun. The
 * constructor reads the password, login sequence and clearance from the properties, asking the
 * callback handler for a login sequence only when none is given. evaluateChallenge builds each
 * response, and it marks the exchange complete only once the password has been added.
 */
package com.novell.sasl.client;

import com.novell.security.nmas.client.LoadAndRun;
import com.novell.security.nmas.client.NMASCallback;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * The SASL client of the NMAS_LOGIN mechanism. Its first response names the login sequence and
 * the clearance; the server answers with the password method's prompt, and the second response
 * adds the password: the "Password" property when given, else the user's answer through the
 * callback handler. Fields are separated by a zero byte.
 */
public class NMASLoginClient implements SaslClient
{
    public static final String MECHANISM = "NMAS_LOGIN";

    private final LoadAndRun loadAndRun;
    private String loginSequence;
    private final String clearance;
    private boolean complete = false;

    public NMASLoginClient(Map<String, ?> props, CallbackHandler callbackHandler)
    {
        // initialize runs before setPassword because it sets the password to null; the other order
        // would drop the given password.
        loadAndRun = new LoadAndRun(callbackHandler);
        loadAndRun.initialize();
        loadAndRun.setPassword((String) props.get("Password"));
        loginSequence = (String) props.get("LoginSequence");
        // A missing clearance is sent as an empty field, keeping the zero-byte separators in their
        // places.
        clearance = props.get("Clearance") == null ? "" : (String) props.get("Clearance");

        if(loginSequence == null)
        {
            NMASCallback callback = new NMASCallback(NMASCallback.LOGIN_SEQUENCE_TYPE);
            try
            {
                // Any failure of the handler is swallowed, so loginSequence stays as the callback
                // left it.
                callbackHandler.handle(new Callback[] { callback });
                loginSequence = callback.getLoginSequence();
            }
            catch(Exception e)
            {
            }
        }
    }

    public String getMechanismName()
    {
        return MECHANISM;
    }

    public boolean hasInitialResponse()
    {
        return true;
    }

    public byte[] evaluateChallenge(byte[] challenge) throws SaslException
    {
        // Each call re-sends the sequence and clearance, so the second response carries all three
        // fields.
        String response = loginSequence + "\0" + clearance;

        // The first, empty challenge gets only sequence and clearance; complete stays false until
        // a non-empty challenge is taken as the password prompt.
        if(challenge.length > 0)
        {
            // Always asks for the password method; LoadAndRun returns the preset password, or else
            // prompts through the handler.
            String answer = loadAndRun.run(LoadAndRun.PASSWORD_METHOD,
                                           new String(challenge, StandardCharsets.UTF_8));
            if(answer == null)
                throw new SaslException("No answer to the password prompt");
            response += "\0" + answer;
            complete = true;
        }
        return response.getBytes(StandardCharsets.UTF_8);
    }

    public boolean isComplete()
    {
        return complete;
    }

    public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException
    {
        throw new SaslException("NMAS_LOGIN has no security layer");
    }

    public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException
    {
        throw new SaslException("NMAS_LOGIN has no security layer");
    }

    public Object getNegotiatedProperty(String propName)
    {
        return null;
    }

    public void dispose()
    {
    }
}
