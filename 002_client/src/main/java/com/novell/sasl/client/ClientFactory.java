package com.novell.sasl.client;

import java.util.Arrays;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslClientFactory;

/**
 * The SASL client factory that an LDAP bind finds in this package, for the NMAS_LOGIN mechanism.
 */
public class ClientFactory implements SaslClientFactory
{
    public SaslClient createSaslClient(String[] mechanisms, String authorizationId, String protocol,
                                       String serverName, Map<String, ?> props, CallbackHandler cbh)
    {
        return Arrays.asList(mechanisms).contains(NMASLoginClient.MECHANISM)
               ? new NMASLoginClient(props, cbh) : null;
    }

    public String[] getMechanismNames(Map<String, ?> props)
    {
        return new String[] { NMASLoginClient.MECHANISM };
    }
}
