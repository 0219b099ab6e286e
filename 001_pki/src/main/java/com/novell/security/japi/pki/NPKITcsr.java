package com.novell.security.japi.pki;

/**
 * NPKITcsr  provides the API for decoding Certificate Signing Requests (CSR's)
 * of any encoding. It also provides for the parsing and retrieval of the 
 * attribute and extension information in the supported CSR types.
 * <p>
 * @see NPKIToolbox
 *
 *
 */
public class NPKITcsr extends NPKIToolbox
{
  /**
   * Holds the native CSR context handle, with -1 meaning no context is open. createContext() and
   * freeContext() are the only methods that change it. Every extension accessor refuses to run
   * while it is -1.
   */
  private int m_context = -1;

  /**
   * Constructor used to initialize the toolbox.
   *
   * @throws com.novell.security.japi.pki.NPKI_Exception if the toolbox initialization is not successful
   */
  public NPKITcsr() throws NPKI_Exception
    {
      initialize();
    }

  /**
   * Initializes the underlying toolbox.
   *
   * @throws com.novell.security.japi.pki.NPKI_Exception if the toolbox initialization is not successful
   */
  public void initialize() throws NPKI_Exception
    {
      super.initialize();
    }

  /**
   * Returns the context handle of the CSR which is decoded.
   *
   * @return The CSR context handle.
   */
  public int getContextHandle()
    {
      return m_context;
    }

  private native static int csrCreateContext(Integer returnContext);

  /**
   * Creates a CSR context.  Creates a context to use for processing the
   * CSR contents.
   *
   * @throws com.novell.security.japi.pki.NPKI_Exception if the context create is not successful
   */
  public void createContext() throws NPKI_Exception
    {
      int stat;
      // Built with new Integer rather than boxing, so this instance is private to this call. The
      // handle is read back from this object after the native call. Autoboxing or
      // Integer.valueOf(0) would return a cached instance that other code shares.
      Integer context = new Integer(0);

      // Releases any context this object already holds before creating another. Without this, the
      // old native context would be overwritten here and could never be freed.
      if(m_context != -1)
	{
	  // free up contex to prevent mem loss
	  freeContext();
	}

      // The native side reports the new handle through the context object and returns 0 on
      // success. Any other status is thrown unchanged, and because the old context was already
      // freed, m_context stays -1.
      stat = csrCreateContext(context);
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}
      // The handle is stored only after a zero status, so a failed create never leaves a half-made
      // handle in m_context.
      m_context = context.intValue();

    }

  private native static void csrFreeContext(int context);

  /**
   * Frees a CSR context.  Frees the csr context created previously and
   * returned via the csr create context
   */
  public void freeContext()
    {
      // The handle goes to the native free call only while one is held, so calling this twice, or
      // before createContext(), does nothing.
      if(m_context != -1)
	csrFreeContext( m_context );
      // Always reset, so later accessors fail with the no-context error instead of using a freed
      // handle.
      m_context = -1;
    }

  /**
   * Static and context-free. The decoded fields come back only through the caller's wrapper
   * objects and single-element arrays, not through m_context.
   */
  private native static int csrDecode( byte[] xCSR,
				       Integer rsrVersion,
				       String[] rscSubject,
				       Integer riPublicKeyAlgId,
				       String[] rscPublicKeyAlgOID,
				       byte[][] ropPublicKey,
				       byte[][] ropSignatureData,
				       Integer reSignatureAlg,
				       Integer riAttributeCount,
				       String[] rsrSignAlgOID,
				       Integer roExtensions,
				       Integer riReserved);

  /**
   * Decodes a CSR. Decodes a CSR provided in the arguments and returns
   * its contents through the given parameters.
   * <p>
   * @param xCSR - a valid, encoded PKCS-10(v1), CMC(v2), or CMP-IR(v2) format
   * request.
   * @param returnVersion - returns version no. of given ASN1 encoded CSR object
   * @param returnSubject - returns string representing the subject of the request.
   * @param returnPublicKeyAlgId - returns the public key algorithm id
   * @param returnPublicKeyAlgOID - returns OID string denoting the public key algorithm
   * @param returnPublicKeyData - Returns the public key data.
   * @param returnSignature - Returns the signature data.
   * @param returnSignatureAlgId - Returns the signature algorithm id
   * @param returnAttributeCount - Returns the attribute count
   * @param returnSignatureAlgOID - returns OID string denoting the signature algorithm
   * @param returnExtensions - Used to return Extensions Present
   * @param returnReserved - Field reserved for future
   *
   * @throws com.novell.security.japi.pki.NPKI_Exception if the decoding is not successful
   */
  public void decode( byte[] xCSR,
		      Integer returnVersion,
		      String[] returnSubject,
		      Integer returnPublicKeyAlgId,
		      String[] returnPublicKeyAlgOID,
		      byte[][] returnPublicKeyData,
		      byte[][] returnSignature,
		      Integer returnSignatureAlgId,
		      Integer returnAttributeCount,
		      String[] returnSignatureAlgOID,
		      Integer returnExtensions,
		      Integer returnReserved
		       ) throws NPKI_Exception
    {
      int stat;

      // The native library must be loaded before the first native call here. Unlike the accessors,
      // decode() neither needs nor creates a context, so this is its only setup step.
      loadLibrary();
      stat = csrDecode( xCSR,
			returnVersion,
			returnSubject,
			returnPublicKeyAlgId,
			returnPublicKeyAlgOID,
			returnPublicKeyData,
			returnSignature,
			returnSignatureAlgId,
			returnAttributeCount,
			returnSignatureAlgOID,
			returnExtensions,
			returnReserved);

      // Zero is success, and any other status from the native layer is wrapped unchanged in the
      // exception.
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}
    }

  private static native int csrGetExtensionData( int Context,
						  int riIndex,
						  Integer roObjectId,
						  String[] szObjectIdText,
						  Boolean bCritical,
						  byte[][] rp_riExtensionData);


  /**
   * This function returns the extension data associated with the request.
   * An error will occur if the extension is not present.
   *
   * @param riIndex
   * @param roObjid
   * @param szObjectIdText
   * @param bCritical
   *
   * @return The extension data
   * @throws com.novell.security.japi.pki.NPKI_Exception if getting the extension data is not successful
   */
  public byte[] getExtensionData( int riIndex,
				  Integer roObjid,
				  String[] szObjectIdText,
				  Boolean bCritical
				 ) throws NPKI_Exception
    {
      int stat;
      // Single-slot holder, because the native call returns the byte array through its first
      // element.
      byte[][] extensionDataBytes = new byte[1][];

      /*
	1  An Extension Data Object
	2  OID for the extension
	3  Read only returns the extension criticality
	*/

      if(m_context == -1) throw new NPKI_Exception(-1228);

      // Results come back through the caller's roObjid, szObjectIdText and bCritical objects. Pass
      // fresh instances and arrays of at least one element, not shared constants such as
      // Boolean.TRUE or cached boxed values.
      stat = csrGetExtensionData( m_context, riIndex, roObjid, szObjectIdText, bCritical, 
				  extensionDataBytes );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

      // Returns whatever the native call stored in slot 0. It is null if nothing was stored,
      // because that is the default value of a new array element.
      return extensionDataBytes[0];
    }


  private static native int csrBasicConstraintsInfo( int Context,
						     Boolean rbIsCA,
						     Integer roPathLength,
						     Integer rbHasPathLength );
  /**
   * This function returns basic constraints information from the request.
   * It will return an error if that extension is not present.
   *
   * @param rbIsCA
   * @param roPathLength
   * @param rbHasPathLength
   *
   * @throws com.novell.security.japi.pki.NPKI_Exception if basic constraints were not found in extension or other failure
   */
  public void basicConstraintsInfo( Boolean rbIsCA,
				    Integer roPathLength,
				    Integer rbHasPathLength
				   ) throws NPKI_Exception
    {
      int stat;

      if(m_context == -1) throw new NPKI_Exception(-1228);

      // The three wrapper arguments receive the results. rbHasPathLength tells whether
      // roPathLength holds a value at all.
      stat = csrBasicConstraintsInfo( m_context, rbIsCA, roPathLength, rbHasPathLength );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

    }


  private static native int csrKeyUsageInfo( int Context,
					     Short keyusage);

  /**
   * This function returns request key usage data associated with the request.
   * Returns an error if that extension is not present.
   *
   * @return The key usage data
   * @throws com.novell.security.japi.pki.NPKI_Exception if key usage was not found in extension or other failure
   */
  public short keyUsageInfo() throws NPKI_Exception
    {
      int stat;
      // A private Short instance for the same reason as the context Integer, since the key usage
      // bits are read back from this object.
      Short keyusage = new Short((short)0);

      if(m_context == -1) throw new NPKI_Exception(-1228);

      stat = csrKeyUsageInfo( m_context, keyusage );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

      // The key usage bits come back as a short, so callers test individual bits rather than
      // compare whole values.
      return keyusage.shortValue();
    }

  private static native int csrSubjectAltNamesInfo( int Context,
						    Integer altNameCount);

  /**
   * This function returns the number of subject alternative names in the given CSR
   *
   * @return the count of subject alternate names
   * @throws com.novell.security.japi.pki.NPKI_Exception if the subject alternative names were not found in extension or other failure
   */
  public int subjectAltNamesInfo( ) throws NPKI_Exception
    {
      int stat;
      // Private instance that receives the count. The same pattern is used by every *Info counter
      // below.
      Integer altNameCount = new Integer(0);

      if(m_context == -1) throw new NPKI_Exception(-1228);

      stat = csrSubjectAltNamesInfo( m_context, altNameCount );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

      // This count is meant to bound the aidx values later passed to subjectAltName().
      return altNameCount.intValue();
    }

  private static native int csrSubjectAltName( int Context,
					       int aidx,
					       Integer altType,
					       byte[][] nameData,
					       String[] nameText);

  /**
   * This function returns the requested subject alternative name information from the request.
   *
   * @param aidx
   * @param altType
   * @param nameText
   * 
   * @return nameData
   * @throws com.novell.security.japi.pki.NPKI_Exception if the subject alternative name was not found in extension at index 'aidx' or other failure
   */
  public byte[] subjectAltName( int aidx,
				Integer altType,
				String[] nameText
			      ) throws NPKI_Exception
    {
      int stat;
      // One-slot holder for the name bytes. The textual form comes back separately in nameText[0].
      byte[][] nameDataBytes = new byte[1][];

      if(m_context == -1) throw new NPKI_Exception(-1228);

      stat = csrSubjectAltName( m_context, aidx, altType, nameDataBytes, nameText );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

      // Can be null if the native call stored nothing in the slot.
      return nameDataBytes[0];
    }

  private static native int csrIssuerAltNamesInfo( int Context,
						    Integer altNameCount);

  /**
   * This function returns the number of Issuer alternative names in the request.
   *
   * @return the count of issuer alternate names
   * @throws com.novell.security.japi.pki.NPKI_Exception if the issuer alternative names were not found in extension or other failure
   */
  public int issuerAltNamesInfo( ) throws NPKI_Exception
    {
      int stat;
      Integer altNameCount = new Integer(0);

      if(m_context == -1) throw new NPKI_Exception(-1228);

      stat = csrIssuerAltNamesInfo( m_context, altNameCount );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

      return altNameCount.intValue();
    }

  private static native int csrIssuerAltName( int Context,
					       int aidx,
					       Integer altType,
					       byte[][] nameData,
					       String[] nameText);

  /**
   * This function returns the requested Issuer alternative name information from the request.
   *
   * @param aidx
   * @param altType
   * @param nameText
   * 
   * @return nameData
   * @throws com.novell.security.japi.pki.NPKI_Exception if the Issuer alternative name was not found in extension at index 'aidx' or other failure
   */
  public byte[] issuerAltName( int aidx,
			       Integer altType,
			       String[] nameText
      ) throws NPKI_Exception
    {
      int stat;
      // Same holder pattern as subjectAltName(), with the bytes returned in slot 0.
      byte[][] nameDataBytes = new byte[1][];

      if(m_context == -1) throw new NPKI_Exception(-1228);

      stat = csrIssuerAltName( m_context, aidx, altType, nameDataBytes, nameText );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

      return nameDataBytes[0];
    }

  private static native int csrCRLDistributionPointsInfo( int Context,
							  Integer DPCount);
  /**
   * This function returns the crl distribution points count from the request.
   *
   * @return the count of cRLDistributionPoints
   * @throws com.novell.security.japi.pki.NPKI_Exception if CRL Distribution points were not found in extension or other failure
   */
  public int crlDistributionPointsInfo( ) throws NPKI_Exception
    {
      int stat;
      Integer DPCount = new Integer(0);

      if(m_context == -1) throw new NPKI_Exception(-1228);

      stat = csrCRLDistributionPointsInfo( m_context, DPCount );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

      return DPCount.intValue();
    }


  private static native int csrCRLDistributionPoint( int Context,
						     int DPidx,
						     Integer DPType,
						     String[] issuerText,
						     Integer reason,
						     Integer dwTrueWithReason,
						     Integer dwTrueWithIssuer);
  /**
   * This function returns the requested CRL Distribution Point information from the request.
   * DPIdx is the index of the CRL Distribution Point. issuerText can be allocated by the 
   * calling application.
   *
   * @param DPIdx
   * @param DPType
   * @param issuerText
   * @param reason
   * @param dwTrueWithReason
   * @param dwTrueWithIssuer
   * 
   * @throws com.novell.security.japi.pki.NPKI_Exception if CRL Distribution Point information is 
   * not found for DP at index 'DPIdx' or other failure
   */
  public void crlDistributionPoint( int DPIdx,
                                    Integer DPType,
                                    String[] issuerText,
				    Integer reason,
				    Integer dwTrueWithReason,
				    Integer dwTrueWithIssuer
      ) throws NPKI_Exception
    {
      int stat;

      if(m_context == -1) throw new NPKI_Exception(-1228);

      // All outputs, including the issuer text and the two flags, are written into the caller's
      // objects. Nothing is returned directly.
      stat = csrCRLDistributionPoint( m_context, DPIdx, DPType, issuerText, reason, 
                                      dwTrueWithReason, dwTrueWithIssuer );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}
    }

  private static native int csrDistributionPointName( int Context,
						      int DPidx,
						      Integer nameIdx,
						      byte[][] nameData,
						      String[] nameText);

  /**
   * This function returns the requested Distributor Point Name information from 
   * the crl distribution point in the request.
   *
   * @param DPidx
   * @param nameIdx
   * @param nameData
   * @param nameText
   * 
   * @throws com.novell.security.japi.pki.NPKI_Exception if the DP Name was not found in extension at index 'DPidx' or other failure
   */
  public void distributionPointName( int DPidx,
				     Integer nameIdx,
				     byte[][] nameData,
				     String[] nameText
				   ) throws NPKI_Exception
    {
      int stat;

      if(m_context == -1) throw new NPKI_Exception(-1228);

      // The caller supplies nameData and nameText, and the results land in their first elements.
      stat = csrDistributionPointName( m_context, DPidx, nameIdx, nameData, nameText );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

    }


  private static native int csrCRLIssuer( int Context,
					  int nameIdx,
					  Integer nameType,
					  byte[][] nameData,
					  String[] nameText);

  /**
   * This function returns the requested CRL Issuer information from 
   * the crl distribution point in the request.
   *
   * @param nameIdx
   * @param nameType
   * @param nameData
   * @param nameText
   * 
   * @throws com.novell.security.japi.pki.NPKI_Exception if the CRL Issuer was not found in extension at index 'nameIdx' or other failure
   */
  public void cRLIssuer( int nameIdx,
			 Integer nameType,
			 byte[][] nameData,
			 String[] nameText
			   ) throws NPKI_Exception
    {
      int stat;

      if(m_context == -1) throw new NPKI_Exception(-1228);

      // The caller's holder arrays receive the results, as in distributionPointName().
      stat = csrCRLIssuer( m_context, nameIdx, nameType, nameData, nameText );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

    }


  private static native int csrAIAInfo ( int Context,
					 Integer descriptionCount);
  /**
   * This function returns the Authority Information Access descriptions count.
   *
   * @return the count of Authority Information Access descriptions
   * @throws com.novell.security.japi.pki.NPKI_Exception if Authority Information Access descriptions were not found in extension or other failure
   */
  public int aIAInfo( ) throws NPKI_Exception
    {
      int stat;
      // Private instance that receives the description count.
      Integer descriptionCount = new Integer( 0 );

      if(m_context == -1) throw new NPKI_Exception(-1228);

      stat = csrAIAInfo( m_context, descriptionCount );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

      // Auto-unboxed to int here. The object cannot be null because it was created above.
      return descriptionCount;
    }

  private static native int csrAIA (    int Context,
					int descrIdx,
					Integer descrType,
					Integer nameType,
					byte[][]  dataReturned,
					String[] textReturned
				   );

  /**
   * This function returns the requested Authority Information Access description from 
   * the request.
   *
   * @param descrIdx
   * @param descrType
   * @param nameType
   * @param dataReturned
   * @param textReturned
   * 
   * @throws com.novell.security.japi.pki.NPKI_Exception if the description was not found in extension at index 'descrIdx' or other failure
   */
  public void aIA( int descrIdx,
		   Integer descrType,
		   Integer nameType,
		   byte[][] dataReturned,
		   String[] textReturned
		 ) throws NPKI_Exception
    {
      int stat;

      if(m_context == -1) throw new NPKI_Exception(-1228);

      // The caller's holder arrays receive the data and text, and the two Integers receive the
      // description and name types.
      stat = csrAIA( m_context, descrIdx, descrType, nameType, dataReturned, textReturned );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

    }


  private static native int csrExtendedKeyUsageInfo(int Context, Integer KeyUsageCount);

  /**
   * This function returns the number of extended key usage objectids in the request.
   *
   * @return the count of extended key usages
   * @throws com.novell.security.japi.pki.NPKI_Exception if the extended key usages were not found in extension or other failure
   */
  public int extendedKeyUsageInfo( ) throws NPKI_Exception
    {
      int stat;
      // Private instance that receives the extended key usage count.
      Integer KeyUsageCount = new Integer(0);

      if(m_context == -1) throw new NPKI_Exception(-1228);

      stat = csrExtendedKeyUsageInfo( m_context, KeyUsageCount );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

      return KeyUsageCount.intValue();
    }

  private static native int csrExtendedKeyUsage( int Context,
						 int altidx,
						 Integer objectId,
						 String[] objectIdText);

  /**
   * This function returns the requested Extended Key Usage Obj Identifier and object Id text from 
   * the request.
   *
   * @param altidx
   * @param objectId
   * @param objectIdText
   * 
   * @throws com.novell.security.japi.pki.NPKI_Exception if the extended key usage was not found in extension at index 'altidx' or other failure
   */
  public void extendedKeyUsage( int altidx,
				Integer objectId,
				String[] objectIdText
			      ) throws NPKI_Exception
    {
      int stat;

      if(m_context == -1) throw new NPKI_Exception(-1228);

      // objectId and objectIdText[0] receive the results for entry altidx.
      stat = csrExtendedKeyUsage( m_context, altidx, objectId, objectIdText );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

    }

  private static native int csrCertificatePoliciesInfo( int Context,
							Integer policycount);

  /**
   * This function returns the number of certificate policies present in the request.
   *
   * @return the count of certificate policies
   * @throws com.novell.security.japi.pki.NPKI_Exception if the certificate policies were not found in extension or other failure
   */
  public int certificatePoliciesInfo( ) throws NPKI_Exception
    {
      int stat;
      // Private instance that receives the policy count.
      Integer policycount = new Integer( 0 );

      if(m_context == -1) throw new NPKI_Exception(-1228);

      stat = csrCertificatePoliciesInfo( m_context, policycount );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

      return policycount.intValue();
    }

  private static native int csrCertificatePolicy( int Context,
						  int policyidx,
						  String[] dobjectId,
						  Integer qualifiercount);

  /**
   * This function returns the requested Certificate Policy present in the request.
   *
   * @param policyidx
   * @param dObjectId
   * @param qualifierCount
   * 
   * @throws com.novell.security.japi.pki.NPKI_Exception if the policy was not found in extension at index 'policyidx' or other failure
   */
  public void certificatePolicy( int policyidx,
				 String[] dObjectId,
				 Integer qualifierCount
			       ) throws NPKI_Exception
    {
      int stat;

      if(m_context == -1) throw new NPKI_Exception(-1228);

      // qualifierCount receives how many qualifiers this policy has, for use with
      // policyQualifier().
      stat = csrCertificatePolicy( m_context, policyidx, dObjectId, qualifierCount );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

    }

  private static native int csrPolicyQualifier( int Context,
						int qualifieridx,
						Integer qualifierType,
						byte[][] qualifierCPSUri,
						String[] qualifierCPSOid,
						Integer qualifierNoticeType,
						byte[][] qualifierNoticeRef,
						String[] qualifierNoticeOid,
						Integer qualifierNoticeNumCount,
						Integer qualifierText_Present,
						byte[][] qualifierText,
						String[] qualifierTextOid
					      );

  /**
   * This function returns the requested certificate policy qualifier present in the request.
   *
   * @param qualifieridx
   * @param qualifierType
   * @param qualifierCPSUri
   * @param qualifierCPSOid
   * @param qualifierNoticeType
   * @param qualifierNoticeRef
   * @param qualifierNoticeOid
   * @param qualifierNoticeNumCount
   * @param qualifierText_Present
   * @param qualifierText
   * @param qualifierTextOid
   * 
   * @throws com.novell.security.japi.pki.NPKI_Exception if the qualifier was not found in extension at index 'qualifieridx' or other failure
   */
  public void policyQualifier( int qualifieridx,
			       Integer qualifierType,
			       byte[][] qualifierCPSUri,
			       String[] qualifierCPSOid,
			       Integer qualifierNoticeType,
			       byte[][] qualifierNoticeRef,
			       String[] qualifierNoticeOid,
			       Integer qualifierNoticeNumCount,
			       Integer qualifierText_Present,
			       byte[][] qualifierText,
			       String[] qualifierTextOid
			     ) throws NPKI_Exception
    {
      int stat;

      if(m_context == -1) throw new NPKI_Exception(-1228);

      // The qualifier's type decides which of the many output holders are meaningful.
      // qualifierText_Present tells whether the text outputs were filled.
      stat = csrPolicyQualifier(  m_context, qualifieridx, qualifierType, qualifierCPSUri, qualifierCPSOid,
				  qualifierNoticeType, qualifierNoticeRef, qualifierNoticeOid, qualifierNoticeNumCount,
				  qualifierText_Present, qualifierText, qualifierTextOid
			       );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

    }


  private static native int csrNoticeNumber( int Context,
					     int policyidx,
					     byte[][] noticeNumData,
					     String[] noticeNumText);

  /**
   * This function returns the requested policy qualifier notice number present in the request.
   *
   * @param policyidx
   * @param noticeNumData
   * @param noticeNumText
   * 
   * @throws com.novell.security.japi.pki.NPKI_Exception if the notice number was not found in extension at index 'policyidx' or other failure
   */
  public void noticeNumber( int policyidx,
			    byte[][] noticeNumData,
			    String[] noticeNumText
			  ) throws NPKI_Exception
    {
      int stat;

      if(m_context == -1) throw new NPKI_Exception(-1228);

      // The caller's holder arrays receive the notice number bytes and text.
      stat = csrNoticeNumber( m_context, policyidx, noticeNumData, noticeNumText );
      if(stat != 0)
	{
	  throw new NPKI_Exception(stat);
	}

    }
}
