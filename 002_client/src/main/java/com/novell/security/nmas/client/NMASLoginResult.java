package com.novell.security.nmas.client;

import com.novell.ldap.LDAPConnection;

/**
 *  The <code>NMASLoginResult</code> class 
 *  provides private members for returning status of the login and bind.
 */
public class NMASLoginResult {
	/**
	 * Stays -1 until a code is set. NMASClient stores its NMAS return code, and NMASLoginMonitor
	 * stores LDAPException.SUCCESS on a successful bind.
	 */
	private int nmasRetCode = -1;
	/**
	 * Set only by NMASLoginMonitor after a successful bind. It stays null for NMASClient results
	 * and for failures.
	 */
	private LDAPConnection ldapConnection = null;  
	
	/**
	 * Constructs a <code>NMASLoginResult</code> object.
	 */
	public NMASLoginResult() {
	}
	
	/**
	 * Constructs a <code>NMASLoginResult</code> with the return code.
	 * @param nmasRetCode The return code.
	 */
	public NMASLoginResult(int nmasRetCode) {
		this.nmasRetCode = nmasRetCode;
	}
	
	/**
	 * Constructs a <code>NMASLoginResult</code> with the return code 
	 * and connection information.
	 * 
	 * @param nmasRetCode The return code.
	 * @param ldapConnection The information used to maintain 
	 * communications between the client 
	 * and the server.
	 */
	public NMASLoginResult(int nmasRetCode, LDAPConnection ldapConnection) {
		this.nmasRetCode = nmasRetCode;
		this.ldapConnection = ldapConnection;
	}
	
	public void setNmasRetCode(int nmasRetCode) {
		this.nmasRetCode = nmasRetCode; 
	}

	/**
	 * Returns the return code for the login result.
	 */
	public int getNmasRetCode() {
		return this.nmasRetCode;
	}
	
	public void setLdapConnection(LDAPConnection ldapConnection) {
		this.ldapConnection = ldapConnection;
	}

	/**
	 * Returns the information used to maintain communications between the 
	 * client and the server.
	 */
	public LDAPConnection getLdapConnection() {
		return this.ldapConnection;
	}
	
}
