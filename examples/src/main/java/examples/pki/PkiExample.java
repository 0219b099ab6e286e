/*
 * Works in three stages on NPKIT objects, each with a context created before use and freed after.
 * First the request is decoded into Integer holders and one-element arrays, and its extensions,
 * key usage, alternative names and extended key usages are printed. Next a self-signed CA with a
 * 2048-bit key is made and its wrapped private key and certificate are read out. Last, one cache
 * holds in turn the request to sign, the signed certificate to write as PEM, and the CA key and
 * certificate to export as PKCS#12.
 */
package examples.pki;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import com.novell.security.japi.pki.NPKITcache;
import com.novell.security.japi.pki.NPKITcertificate;
import com.novell.security.japi.pki.NPKITcsr;
import com.novell.security.japi.pki.NPKI_Exception;

/**
 * Decodes the certificate request in the file named first (PKCS#10, CMC or CMP, DER or PEM) and
 * prints its fields and extensions; then makes a CA, signs the request, and writes into the folder
 * named second the certificate as PEM (cert.pem) and the CA's key and certificate as PKCS#12
 * (ca.p12, password "changeit").
 */
public class PkiExample
{
	public static void main(String[] args) throws Exception
	{
		byte[] request = Files.readAllBytes( Path.of( args[0] ) );
		Path out = Files.createDirectories( Path.of( args[1] ) );
		// These holders and the one-element arrays below are passed to decode and printed after it
		// as its results.
		Integer version = new Integer( 0 ), keyAlg = new Integer( 0 ), sigAlg = new Integer( 0 );
		Integer attributes = new Integer( 0 ), extensions = new Integer( 0 );
		String[] subject = new String[1], keyOid = new String[1], sigOid = new String[1], text = new String[1];
		byte[][] key = new byte[1][], signature = new byte[1][];

		NPKITcsr csr = new NPKITcsr();
		csr.decode( request, version, subject, keyAlg, keyOid, key, signature, sigAlg, attributes, sigOid,
					extensions, new Integer( 0 ) );
		System.out.println( "version " + version + ", subject " + subject[0] );
		System.out.println( "public key " + keyOid[0] + " (id " + keyAlg + "), " + key[0].length + " bytes" );
		// The signature array is checked for null before its length is taken, printing 0 bytes in
		// that case.
		System.out.println( "signature " + sigOid[0] + " (id " + sigAlg + "), " +
							( signature[0] == null ? 0 : signature[0].length ) + " bytes" );
		System.out.println( "attributes " + attributes + ", extensions " + extensions );
		// The context is opened only after decode; the extension, key usage and name queries below
		// use it until freeContext.
		csr.createContext();
		// The condition never compares i with the count, so the loop ends at the first index
		// getExtensionData rejects, and does not run at all when the count is 0.
		for ( int i = 0; extensions.intValue() != 0; i++ )
		{
			Integer id = new Integer( 0 );
			Boolean critical = new Boolean( false );
			try
			{
				byte[] data = csr.getExtensionData( i, id, text, critical );
				System.out.println( "extension " + text[0] + " (id " + id + ")" + ( critical ? " critical, " : ", " ) +
									data.length + " bytes" );
			}
			catch ( NPKI_Exception e )
			{
				break;
			}
		}
		// An NPKI_Exception from the key usage query only skips that line; the two blocks below
		// treat their queries the same way.
		try
		{
			// Masked to the low 16 bits, so the value prints as at most four hex digits even if
			// the int is negative.
			System.out.println( "key usage 0x" + Integer.toHexString( csr.keyUsageInfo() & 0xffff ) );
		}
		catch ( NPKI_Exception e )
		{
		}
		try
		{
			for ( int i = 0, n = csr.subjectAltNamesInfo(); i < n; i++ )
			{
				Integer type = new Integer( 0 );
				csr.subjectAltName( i, type, text );
				System.out.println( "subject alternative name " + type + ": " + text[0] );
			}
		}
		catch ( NPKI_Exception e )
		{
		}
		try
		{
			for ( int i = 0, n = csr.extendedKeyUsageInfo(); i < n; i++ )
			{
				csr.extendedKeyUsage( i, new Integer( 0 ), text );
				System.out.println( "extended key usage " + text[0] );
			}
		}
		catch ( NPKI_Exception e )
		{
		}
		csr.freeContext();

		NPKITcertificate ca = new NPKITcertificate();
		ca.createContext();
		// Self-signed CA named CN=Example CA, with unlimited path length, valid for 365 days, and
		// a 2048-bit key.
		ca.create( NPKITcertificate.NPKI_SELF_SIGNED_CERTIFICATE, NPKITcertificate.NPKI_KEY_DEFAULT, "CN=Example CA",
				   0x06, 0, NPKITcertificate.X509_CA, NPKITcertificate.X509_CA_PATH_LENGTH_UNLIMITED, 365, 2048, null );
		byte[][] caKey = new byte[1][], caCert = new byte[1][], cert = new byte[1][];
		// The CA's own certificate is read here, before signing, because certificateInfo on ca
		// gives the newly signed certificate afterwards.
		ca.wrappedPrivateKeyInfo( caKey );
		ca.certificateInfo( caCert );

		NPKITcache cache = new NPKITcache();
		cache.createContext();
		// The request's DER, whatever its form: a PEM body is decoded here, whatever its label.
		cache.addElement( NPKITcache.NPKIT_PEM_OBJ_X509_REQUEST, request[0] != '-' ? request
						  : Base64.getMimeDecoder().decode( new String( request ).replaceAll( "-----[^-]*-----", "" ) ) );
		// Signs the request held in the cache with the CA's wrapped private key, for 365 days.
		ca.signCertificate( cache, NPKITcertificate.NPKI_WRAPPED_PRIVATE_KEY, caKey[0], null, 365, 0, null );
		ca.certificateInfo( cert );
		// Cleared so that cert.pem holds only the new certificate, not the request.
		cache.clearAllElements();
		cache.addElement( NPKITcache.NPKIT_PEM_OBJ_X509, cert[0] );
		// The flags are added together: PEM format plus overwrite of an existing file.
		cache.write( NPKITcache.NPKIT_PEM_FORMAT + NPKITcache.NPKIT_PEM_OVERWRITE_FILE, out.resolve( "cert.pem" ).toString(),
					 null );

		cache.clearAllElements();
		cache.addElement( NPKITcache.NPKIT_PEM_OBJ_WRAP_PRIV_KEY, caKey[0] );
		cache.addElement( NPKITcache.NPKIT_PEM_OBJ_X509, caCert[0] );
		byte[][] keyId = new byte[1][], certId = new byte[1][], pkcs12 = new byte[1][];
		// Reads values for element 0, the key, and element 1, the certificate, in the order they
		// were added. These are passed below as strings to pair the two in the PKCS#12 export.
		cache.elementInfo( 16, 0, keyId );
		cache.elementInfo( 16, 1, certId );
		// The PKCS#12 file is protected with the password changeit.
		cache.exportToPKCS12( 0, new String( keyId[0] ), new String( certId[0] ), "changeit", pkcs12 );
		Files.write( out.resolve( "ca.p12" ), pkcs12[0] );
		// Frees the cache and CA contexts last, after every read from them is done.
		cache.freeContext();
		ca.freeContext();
		System.out.println( "wrote " + out.resolve( "cert.pem" ) + " and " + out.resolve( "ca.p12" ) );
	}
}
