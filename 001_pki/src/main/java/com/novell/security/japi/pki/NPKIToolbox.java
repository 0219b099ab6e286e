package com.novell.security.japi.pki;

/**
 * Base of the toolbox wrappers: loads the native PKI toolbox library, libnpkit (the JVM loads it once).
 */
public class NPKIToolbox
{
	/**
	 * Status of a toolbox whose native library can't be loaded.
	 */
	private static final int NPKI_LIBRARY_NOT_LOADED = -1200;

	/**
	 * Loads the native library, throwing NPKI_Exception when it can't.
	 */
	public void initialize() throws NPKI_Exception
	{
		loadLibrary();
	}

	protected static void loadLibrary() throws NPKI_Exception
	{
		try
		{
			System.loadLibrary( "npkit" );
		}
		catch ( UnsatisfiedLinkError e )
		{
			throw new NPKI_Exception( NPKI_LIBRARY_NOT_LOADED );
		}
	}
}
