/*
 * Stand-in for the LDAP directory that NMASLoginMonitor binds to: the UnboundID in-memory
 * directory server on 127.0.0.1, with the entries of an LDIF file (the first is the base), a plain
 * port and a TLS port, and a SASL bind handler for NMAS_LOGIN. The client's first response names
 * the login sequence and clearance; it must be one of the entry's loginSequence values, and the
 * server then asks for the password, which must equal the entry's userPassword octet for octet.
 * Start: java ldap.server.LDAPServer LDIF_FILE PORT TLS_PORT KEYSTORE KEYSTORE_PASSWORD
 */
package ldap.server;

import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.InMemorySASLBindHandler;
import com.unboundid.ldap.matchingrules.OctetStringMatchingRule;
import com.unboundid.ldap.sdk.BindResult;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class LDAPServer extends InMemorySASLBindHandler
{
    public static InMemoryDirectoryServer start(InputStream ldif, int port, int tlsPort,
                                                String keyStore, String keyStorePassword) throws Exception
    {
        List<Entry> entries = new ArrayList<>();
        LDIFReader reader = new LDIFReader(ldif);
        for(Entry entry; (entry = reader.readEntry()) != null; )
            entries.add(entry);

        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(entries.get(0).getDN());
        InetAddress loopback = InetAddress.getLoopbackAddress();
        config.setSchema(null);
        config.addSASLBindHandler(new LDAPServer());
        config.setListenerConfigs(
            InMemoryListenerConfig.createLDAPConfig("ldap", loopback, port, null),
            InMemoryListenerConfig.createLDAPSConfig("ldaps", loopback, tlsPort,
                new SSLUtil(new KeyStoreKeyManager(keyStore, keyStorePassword.toCharArray()),
                            null).createSSLServerSocketFactory(), null));

        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.addEntries(entries);
        server.startListening();
        return server;
    }

    public String getSASLMechanismName()
    {
        return "NMAS_LOGIN";
    }

    public BindResult processSASLBind(InMemoryRequestHandler handler, int messageID, DN bindDN,
                                      ASN1OctetString credentials, List<Control> controls)
    {
        String[] fields = credentials == null ? new String[1] : credentials.stringValue().split("\0", -1);
        Entry entry = handler.getEntry(bindDN);
        String error = entry == null ? "No such user: " + bindDN
                     : !entry.hasAttributeValue("loginSequence", String.valueOf(fields[0]))
                       ? "Unknown login sequence: " + fields[0]
                     : fields.length > 2 && !entry.hasAttributeValue("userPassword", fields[2], OctetStringMatchingRule.getInstance())
                       ? "Wrong password" : null;

        if(error != null)
            return new BindResult(messageID, ResultCode.INVALID_CREDENTIALS, error, null, null, null);
        if(fields.length < 3)
            return new BindResult(messageID, ResultCode.SASL_BIND_IN_PROGRESS, null, null, null, null,
                                  new ASN1OctetString("Password for " + bindDN + ": "));
        handler.setAuthenticatedDN(bindDN);
        return new BindResult(messageID, ResultCode.SUCCESS, null, null, null, null);
    }

    public static void main(String[] args) throws Exception
    {
        start(new FileInputStream(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3], args[4]);
        System.out.println("LDAP server stand-in listening on 127.0.0.1:" + args[1] + " and TLS " + args[2]);
    }
}
