/*
 * Stand-in for the LDAP client library's LDAPConnection, written from its callers
 * (NMASLoginMonitor, NMASLoginResult). The LDAP work is handed on to the UnboundID LDAP SDK; a
 * SASL bind takes its client from the factory named ClientFactory in each package that the
 * "javax.security.sasl.client.pkgs" property lists, and runs the exchange to its end.
 */
package com.novell.ldap;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.sdk.GenericSASLBindRequest;
import com.unboundid.ldap.sdk.LDAPBindException;
import com.unboundid.ldap.sdk.ResultCode;

import java.util.Arrays;
import java.util.Map;

import javax.net.SocketFactory;
import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslClientFactory;
import javax.security.sasl.SaslException;

public class LDAPConnection
{
    private final SocketFactory socketFactory;
    private com.unboundid.ldap.sdk.LDAPConnection connection;
    private String host;

    public LDAPConnection()
    {
        socketFactory = null;
    }

    public LDAPConnection(LDAPJSSESecureSocketFactory factory)
    {
        socketFactory = factory.factory;
    }

    public void connect(String host, int port) throws LDAPException
    {
        this.host = host;
        try
        {
            connection = new com.unboundid.ldap.sdk.LDAPConnection(socketFactory, host, port);
        }
        catch(com.unboundid.ldap.sdk.LDAPException e)
        {
            throw new LDAPException(e);
        }
    }

    public void disconnect()
    {
        if(connection != null)
            connection.close();
    }

    public void bind(String dn, String authzId, String[] mechanisms, Map props, CallbackHandler cbh)
        throws LDAPException
    {
        try
        {
            SaslClient client = null;
            for(String pkg : String.valueOf(props.get("javax.security.sasl.client.pkgs")).split("\\|"))
                if(client == null)
                    client = ((SaslClientFactory) Class.forName(pkg.trim() + ".ClientFactory")
                              .getDeclaredConstructor().newInstance())
                             .createSaslClient(mechanisms, authzId, "ldap", host, props, cbh);
            if(client == null)
                throw new LDAPException("No SASL client for " + Arrays.toString(mechanisms),
                                        ResultCode.AUTH_METHOD_NOT_SUPPORTED_INT_VALUE, null);

            byte[] response = client.hasInitialResponse() ? client.evaluateChallenge(new byte[0]) : null;
            while(true)
            {
                try
                {
                    connection.bind(new GenericSASLBindRequest(dn, client.getMechanismName(),
                                    response == null ? null : new ASN1OctetString(response)));
                    return;
                }
                catch(LDAPBindException e)
                {
                    if(e.getResultCode() != ResultCode.SASL_BIND_IN_PROGRESS)
                        throw e;
                    ASN1OctetString challenge = e.getServerSASLCredentials();
                    response = client.evaluateChallenge(challenge == null ? new byte[0] : challenge.getValue());
                }
            }
        }
        catch(com.unboundid.ldap.sdk.LDAPException e)
        {
            throw new LDAPException(e);
        }
        catch(ReflectiveOperationException | SaslException e)
        {
            throw new LDAPException(e.toString(), ResultCode.LOCAL_ERROR_INT_VALUE, null);
        }
    }
}
