package com.novell.security.japi.pki;

/**
 * Thrown with a toolbox status code other than 0; the message names the code.
 */
public class NPKI_Exception extends Exception
{
	public NPKI_Exception(int errorCode)
	{
		super( "NPKI error " + errorCode );
	}
}
