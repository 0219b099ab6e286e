/*
 * Stand-in for the LDAP client library's LDAPJSSESecureSocketFactory, written from its callers
 * (NMASLoginMonitor): TLS sockets from the JVM's default SSL context, so javax.net.ssl.trustStore
 * says which servers are trusted.
 */
package com.novell.ldap;

import javax.net.ssl.SSLSocketFactory;

public class LDAPJSSESecureSocketFactory
{
    final SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
}
