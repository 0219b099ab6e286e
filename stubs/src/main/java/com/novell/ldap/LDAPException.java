/*
 * Stand-in for the LDAP client library's LDAPException, written from its callers
 * (NMASLoginMonitor): an LDAP result code with the server's diagnostic message.
 */
package com.novell.ldap;

public class LDAPException extends Exception
{
    public static final int SUCCESS = 0;

    private final int resultCode;
    private final String serverMessage;

    public LDAPException(String message, int resultCode, String serverMessage)
    {
        super(message);
        this.resultCode = resultCode;
        this.serverMessage = serverMessage;
    }

    LDAPException(com.unboundid.ldap.sdk.LDAPException e)
    {
        this(e.getResultCode().getName(), e.getResultCode().intValue(), e.getDiagnosticMessage());
    }

    public String getLDAPErrorMessage()
    {
        return serverMessage;
    }

    public String toString()
    {
        return "LDAPException: " + getMessage() + " (" + resultCode + ")";
    }
}
