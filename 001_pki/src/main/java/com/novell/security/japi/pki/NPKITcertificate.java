/*
 * Wraps a native certificate context handle in m_context, using the same pattern as the cache
 * wrapper. createContext must succeed before any other operation, and otherwise those operations
 * throw NPKI_Exception code -1272. The operations create a certificate or request, sign a request
 * held in a separate NPKITcache, read certificate, request or wrapped-key info, convert key
 * formats, sign data, and encode extensions. Results come back through byte[][] arguments handed
 * to the native calls. Nonzero native return codes surface as NPKI_Exception.
 */
package com.novell.security.japi.pki;

/**
 * provides a set of X509v3 X509 certificate functions
 */
public class NPKITcertificate extends NPKIToolbox
{
	/**
	 * -1 means no native context; createContext replaces it, and freeContext restores it.
	 */
	private int m_context = -1;

	/**
	 * Single-bit values, so both can be combined with OR.
	 */
	public static final int	
		NPKI_CSR = 0x0001,
		NPKI_SELF_SIGNED_CERTIFICATE = 0x0002;

	public static final int	
		NPKI_KEY_DEFAULT = 0;

	/**
	 * Each value is a distinct bit, so usages combine with OR. For example, server plus client
	 * authentication is 0x0002 | 0x0004 = 0x0006. The bit 0x0080 is not assigned here.
	 */
	public static final int
		X509_EXTENDED_KEY_USAGE_ANY = 0x0001,
		X509_EXTENDED_KEY_USAGE_SERVER_AUTHENTICATION = 0x0002,
		X509_EXTENDED_KEY_USAGE_CLIENT_AUTHENTICATION = 0x0004,
		X509_EXTENDED_KEY_USAGE_CODE_SIGNING = 0x0008,
		X509_EXTENDED_KEY_USAGE_EMAIL_PROTECTION = 0x0010,
		X509_EXTENDED_KEY_USAGE_TIME_STAMPING = 0x0020,
		X509_EXTENDED_KEY_USAGE_OCSP_SIGNING = 0x0040,
		X509_EXTENDED_KEY_USAGE_MICROSOFT_CertTrustListSigning = 0x0100,
		X509_EXTENDED_KEY_USAGE_MICROSOFT_TimeStampSigning = 0x0200,
		X509_EXTENDED_KEY_USAGE_MICROSOFT_ServerGatedCrypto = 0x0400,
		X509_EXTENDED_KEY_USAGE_MICROSOFT_EncryptedFileSystem = 0x0800,
		X509_EXTENDED_KEY_USAGE_NORTHROP_GRUMMAN = 0x1000,
		X509_EXTENDED_KEY_USAGE_TELETRUST_DirectoryService = 0x2000,
		X509_EXTENDED_KEY_USAGE_CSOR_GAK = 0x4000,
		X509_EXTENDED_KEY_USAGE_CSOR_KRAKey = 0x8000;

	/**
	 * isCA takes 0 or 255, and a path length of -1 stands for no limit.
	 */
	public static final int
		X509_NON_CA = 0,
		X509_CA = 255,
		X509_CA_PATH_LENGTH_UNLIMITED = -1;

	/**
	 * Single-bit private key format values.
	 */
	public static final int	
		NPKI_WRAPPED_PRIVATE_KEY = 0x0001,
		NPKI_RAW_PRIVATE_KEY_INFO = 0x0002,
		NPKI_RAW_PRIVATE_KEY = 0x0004;


	public NPKITcertificate() throws NPKI_Exception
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

	private static native int certificateCreateContext(Integer context);
	/**
	 * Frees any current context before creating a new one. If creation fails, m_context stays at
	 * -1.
	 */
	public void createContext() throws NPKI_Exception
	{
		int rc;
		Integer newcontext = new Integer( 0 );
		
		// Free the old context
		if ( m_context != -1 )
			freeContext();
		
		if ( (rc = certificateCreateContext( newcontext )) != 0 )
			throw new NPKI_Exception( rc );
	
		// Save the context value
		m_context = newcontext.intValue();
	}


	private static native void certificateFreeContext(int context);
	public void freeContext()
	{
		if ( m_context != -1 )
			certificateFreeContext( m_context );
		m_context = -1;
	}


	/**
	 * Every argument passes through unchanged, apart from the prepended context handle.
	 */
	private static native int certificateCreate(int context, int flags, int keyHandle, String subjectName,
												int keyUsage, int extendedKeyUsage, int isCA,
												int pathLength, int validity, int keySize,
												NPKI_ASN1_Extensions extensions); 
	public void create(int flags, int keyHandle, String subjectName,
						int keyUsage, int extendedKeyUsage, int isCA,
						int pathLength, int validity, int keySize,
						NPKI_ASN1_Extensions extensions) throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1272 );
		
		if ( (rc = certificateCreate( m_context, flags, keyHandle, subjectName,
										keyUsage, extendedKeyUsage, isCA,
										pathLength, validity, keySize,
										extensions
										)) != 0 )
			throw new NPKI_Exception( rc );
	}


	private static native int certificateSignCertificate(int context, int csrContext,
													int b_keyType, byte[] b_key, String password,
													int validity, int flags, NPKI_ASN1_Extensions extensions);
	/**
	 * The request lives in another object's context, not in this one. Both handles must be set, or
	 * code -1272 is thrown, and a null csrTC fails with NullPointerException before that check.
	 */
	public void signCertificate(NPKITcache csrTC, int b_keyType, byte[] b_key, String password,
														int validity, int flags, NPKI_ASN1_Extensions extensions) throws NPKI_Exception
	{
		int rc;
		int csrContext = csrTC.getContextHandle();
		
		if ( m_context == -1 || csrContext == -1 )
			throw new NPKI_Exception( -1272 );
		
		if ( (rc = certificateSignCertificate( m_context, csrContext, b_keyType, b_key, password,
										validity, flags, extensions
										)) != 0 )
			throw new NPKI_Exception( rc );
	}


	private static native int certificateCertificateInfo(int context, byte[][] certificateInfo);
	/**
	 * certificateInfo is an output holder; this method only passes it to the native call and never
	 * reads it.
	 */
	public void certificateInfo(byte[][] certificateInfo) throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1272 );
		
		if ( (rc = certificateCertificateInfo( m_context, certificateInfo
										)) != 0 )
			throw new NPKI_Exception( rc );
	}


	private static native int certificateCSRInfo(int context, byte[][] certificateInfo);
	public void csrInfo(byte[][] certificateInfo) throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1272 );
		
		if ( (rc = certificateCSRInfo( m_context, certificateInfo
										)) != 0 )
			throw new NPKI_Exception( rc );
	}


	/**
	 * Both format codes and the key bytes go straight to the native call, and the converted key is
	 * returned through newKey.
	 */
	private static native int certificateConvertKeyFormat(int context, int fromFormat, int toFormat,
										byte[] keyMaterial, byte[][] newKey);
	public void convertKeyFormat(int fromFormat, int toFormat, byte[] keyMaterial, byte[][] newKey)
										throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1272 );
		
		if ( (rc = certificateConvertKeyFormat( m_context, fromFormat, toFormat, keyMaterial, newKey
										)) != 0 )
			throw new NPKI_Exception( rc );
	}


	private static native int certificateSignData(int context, int keyContext, int messageType,
										byte[] signData, byte[][] signature);
	public void signData(int keyContext, int messageType, byte[] signData, byte[][] signature)
											throws NPKI_Exception
	{
		int rc;
		
		// keyContext is a raw handle supplied by the caller, checked against the same -1 sentinel
		// as this object's own context.
		if ( m_context == -1 || keyContext == -1 )
			throw new NPKI_Exception( -1272 );
		
		if ( (rc = certificateSignData( m_context, keyContext, messageType, signData, signature
										)) != 0 )
			throw new NPKI_Exception( rc );
	}


	private static native int certificateWrappedPrivateKeyInfo(int context, byte[][] wrappedPrivateKeyInfo);
	public void wrappedPrivateKeyInfo(byte[][] wrappedPrivateKeyInfo) throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1272 );
		
		if ( (rc = certificateWrappedPrivateKeyInfo( m_context, wrappedPrivateKeyInfo
										)) != 0 )
			throw new NPKI_Exception( rc );
	}
	
	private static native int certificateEncodeKeyUsageExtension(int context, int keyUsage, int critical, byte[][] extensionData);
	/**
	 * keyUsage, critical and extensionData pass unchanged to the native encoder, after the same
	 * context check as the other operations.
	 */
	public void encodeKeyUsageExtension(int keyUsage, int critical, byte[][] extensionData)
											throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1272 );
		
		if ( (rc = certificateEncodeKeyUsageExtension( m_context, keyUsage, critical, extensionData
										)) != 0 )
			throw new NPKI_Exception( rc );
	}

	private static native int certificateEncodeExtendedKeyUsageExtension(int context, int keyUsage, int critical, byte[][] extensionData);
	public void encodeExtendedKeyUsageExtension(int keyUsage, int critical, byte[][] extensionData)
											throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1272 );
		
		if ( (rc = certificateEncodeExtendedKeyUsageExtension( m_context, keyUsage, critical, extensionData
										)) != 0 )
			throw new NPKI_Exception( rc );
	}

	private static native int certificateEncodeBasicConstraintsExtension(int context, int isCA, int pathLen, int critical, byte[][] extensionData);
	/**
	 * isCA and pathLen take the same kind of values as in create, such as X509_CA and
	 * X509_CA_PATH_LENGTH_UNLIMITED.
	 */
	public void encodeBasicConstraintsExtension(int isCA, int pathLen, int critical, byte[][] extensionData)
											throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1272 );
		
		if ( (rc = certificateEncodeBasicConstraintsExtension( m_context, isCA, pathLen, critical, extensionData
										)) != 0 )
			throw new NPKI_Exception( rc );
	}

	private static native int certificateEncodeSubjectAltNamesExtension(int context, NPKI_ExtAltNames altNames, int critical, byte[][] extensionData);
	/**
	 * The alt names object goes to the native encoder as is, and the encoded extension is returned
	 * through extensionData.
	 */
	public void encodeSubjectAltNamesExtension(NPKI_ExtAltNames altNames, int critical, byte[][] extensionData)
											throws NPKI_Exception
	{
		int rc;
		
		if ( m_context == -1 )
			throw new NPKI_Exception( -1272 );
		
		if ( (rc = certificateEncodeSubjectAltNamesExtension( m_context, altNames, critical, extensionData
										)) != 0 )
			throw new NPKI_Exception( rc );
	}
}
