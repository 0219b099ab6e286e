/*
 * Keeps one handle to a native element cache and forwards each operation to a static native
 * function. createContext stores the handle in m_context, and freeContext resets it to -1, which
 * means there is no context. Every other method passes m_context to its native counterpart. Calls
 * run in this order: construct, createContext, then add, export, query, read or write, then
 * freeContext. A nonzero native return code becomes an NPKI_Exception that carries that code, and
 * methods that need a context throw code -1228 when none exists.
 */
package com.novell.security.japi.pki;

public class NPKITcache extends NPKIToolbox
{
	/**
	 * Only createContext sets a value other than -1, and freeContext always puts it back to -1.
	 */
	private int m_context = -1;

	/**
	 * Codes passed to the native calls. Zero and one each appear in several groups, so each group
	 * is its own code space rather than a set of flags to combine.
	 */
	public static final int
		NPKIT_PEM_NORMAL_NAME = 0,
		NPKIT_PEM_ASCII_NAME = 1,
		NPKIT_PEM_OVERWRITE_FILE = 100,
		NPKIT_NORMAL_FORMAT = 0,
		NPKIT_PEM_FORMAT = 1,
		NPKIT_PEM_OBJ_UNKNOWN = 0,
		NPKIT_PEM_OBJ_X509 = 1,
		NPKIT_PEM_OBJ_X509_REQUEST = 2,
		NPKIT_PEM_OBJ_X509_TRUSTED = 3,
		NPKIT_PEM_OBJ_CRL = 4,
		NPKIT_PEM_OBJ_PKCS7 = 5,
		NPKIT_PEM_OBJ_WRAP_PRIV_KEY = 6,
		NPKIT_PEM_OBJ_TERISA_KEY_FILE = 7,
		NPKIT_PEM_OBJ_RSA_PRIV_KEY = 8,
		NPKIT_PEM_OBJ_PRIV_KEY = 9;


	public NPKITcache() throws NPKI_Exception
	{
		super();
		initialize();
	}

	public void initialize() throws NPKI_Exception
	{
		super.initialize();
	}

	public int getContextHandle()
	{
		return m_context;
	}

	private static native int cacheCreateContext(Integer context);
	/**
	 * Releases any existing context first, so one object never holds two native handles at once.
	 */
	public void createContext() throws NPKI_Exception
	{
		int rc;
		Integer newcontext = new Integer( 0 );
		
		// Free the old context
		if ( m_context != -1 )
			freeContext();
		
		// If creation fails, m_context stays at -1, because the old context was already freed, and
		// the exception carries the native code.
		if ( (rc = cacheCreateContext( newcontext )) != 0 )
			throw new NPKI_Exception( rc );
	
		// Save the context value
		m_context = newcontext.intValue();
	}


	private static native void cacheFreeContext(int context);
	/**
	 * Can be called more than once: later calls find -1 and skip the native free.
	 */
	public void freeContext()
	{
		if ( m_context != -1 )
			cacheFreeContext( m_context );
		m_context = -1;
	}


	private static native void cacheClearAllElements(int context);
	public void clearAllElements()
	{
		// Unlike the other operations, this one quietly does nothing when no context exists
		// instead of throwing.
		if ( m_context != -1 )
			cacheClearAllElements( m_context );
	}


	private static native int cacheAddElement(int context, int elementType,	byte[] element);
	public void addElement(int elementType, byte[] element) throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1228 );
		
		// The element type and bytes go to the native call unchanged; any nonzero result becomes
		// the exception code.
		if ( (rc = cacheAddElement( m_context, elementType, element )) != 0 )
			throw new NPKI_Exception( rc );
	}


	private static native int cacheAddPKCS12Elements(int context, String password, byte[] pkcs12, Integer flags);
	public void addPKCS12Elements(String password, byte[] pkcs12, Integer flags) throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1228 );
		
		if ( (rc = cacheAddPKCS12Elements( m_context, password, pkcs12, flags )) != 0 )
			throw new NPKI_Exception( rc );
	}


	private static native int cacheExportToPKCS12(int context, int flags, String privKey_Id, String cert_Id, String password, byte[][] pkcs12);
	public void exportToPKCS12(int flags, String privKey_Id, String cert_Id, String password, byte[][] pkcs12) throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1228 );
		
		if ( (rc = cacheExportToPKCS12( m_context, flags, privKey_Id, cert_Id, password, pkcs12 )) != 0 )
			throw new NPKI_Exception( rc );
	}


	private static native int cacheElementInfo(int context, int cnt, Integer flags, byte[][] elementId, int radix);
	/**
	 * Passes radix 0 to the native call; the result is the flags value read back after a
	 * successful call.
	 */
	public int elementInfo(int cnt, byte[][] elementId) throws NPKI_Exception
	{
		int rc;
		Integer flags = new Integer( 0 );
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1228 );
		
		if ( (rc = cacheElementInfo( m_context, cnt, flags, elementId, 0 )) != 0 )
			throw new NPKI_Exception( rc );
		
		return flags.intValue();
	}
	/**
	 * Same as the two-argument form, except that the caller's radix replaces the fixed 0.
	 */
	public int elementInfo(int radix, int cnt, byte[][] elementId) throws NPKI_Exception
	{
		int rc;
		Integer flags = new Integer( 0 );
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1228 );
		
		if ( (rc = cacheElementInfo( m_context, cnt, flags, elementId, radix )) != 0 )
			throw new NPKI_Exception( rc );
		
		return flags.intValue();
	}


	private static native int cacheWrite(int context, int fileType, String fileName, String output);
	public void write(int fileType, String fileName, String output) throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1228 );
		
		if ( (rc = cacheWrite( m_context, fileType, fileName, output )) != 0 )
			throw new NPKI_Exception( rc );
	}


	private static native int cacheRead(int context, int fileType, String fileName, String output, Integer outputLen);
	/**
	 * The result is the length read from outputLen after the call, and it stays 0 unless the
	 * native call changes it.
	 */
	public int read(int fileType, String fileName, String output) throws NPKI_Exception
	{
		int rc;
		Integer outputLen = new Integer( 0 );
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1228 );
		
		if ( (rc = cacheRead( m_context, fileType, fileName, output, outputLen )) != 0 )
			throw new NPKI_Exception( rc );
		
		return outputLen.intValue();
	}
}
