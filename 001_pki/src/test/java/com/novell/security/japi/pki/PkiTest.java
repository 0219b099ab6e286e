/*
 * Exercises the NPKI toolbox wrappers against the native library and checks their output with the
 * JDK and Bouncy Castle. make() builds a self-signed CA and a subject whose request and
 * certificate carry every extension kind. The tests share these four static values without
 * changing them, so they can run in any order. Results come back through one-slot arrays and
 * mutable Integer or Boolean holders that the native calls fill in. NPKITcsr and NPKITcache calls
 * need createContext first; after a decode, createContext opens the request that was decoded last
 * for the *Info queries.
 */
package com.novell.security.japi.pki;

import static com.novell.security.japi.pki.NPKITcache.*;
import static com.novell.security.japi.pki.NPKITcertificate.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.*;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.cmc.*;
import org.bouncycastle.asn1.cmp.*;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.crmf.CertificateRequestMessageBuilder;
import org.bouncycastle.cms.*;
import org.bouncycastle.pkcs.*;
import org.bouncycastle.pkcs.bc.BcPKCS12MacCalculatorBuilder;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class PkiTest
{
	static NPKITcertificate ca, subject;
	static byte[] request, cert;

	/**
	 * Builds a new Integer rather than taking the shared cached zero from valueOf. The native
	 * calls overwrite the holder's value, and the tests later read v, ka and others back as
	 * non-zero, so every out-parameter needs its own object.
	 */
	static Integer n()
	{
		return new Integer(0);
	}

	/**
	 * Passes only if e throws NPKI_Exception and its message, "NPKI error " plus the code, names
	 * exactly this status.
	 */
	static void fails(int code, Executable e)
	{
		assertEquals("NPKI error " + code, assertThrows(NPKI_Exception.class, e).getMessage());
	}

	/**
	 * Gives the DER of one non-critical Extension, the form that NPKI_ASN1_Extensions.add takes
	 * and encodeSubjectAltNamesExtension leaves in slot 0.
	 */
	static byte[] ext(ASN1ObjectIdentifier oid, ASN1Encodable v) throws Exception
	{
		return new Extension(oid, false, v.toASN1Primitive().getEncoded()).getEncoded();
	}

	/**
	 * The same context yields both forms, so one helper reads either the request or the
	 * certificate DER.
	 */
	static byte[] info(NPKITcertificate c, boolean csr) throws Exception
	{
		byte[][] out = new byte[1][];
		if (csr) c.csrInfo(out); else c.certificateInfo(out);
		return out[0];
	}

	static X509Certificate x509(byte[] der) throws Exception
	{
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/**
	 * Each call gets its own context; the trailing 30 and 1024 are fixed for every certificate
	 * made here.
	 */
	static NPKITcertificate create(int flags, String dn, int ku, int eku, int path, NPKI_ASN1_Extensions e) throws Exception
	{
		NPKITcertificate c = new NPKITcertificate();
		c.createContext();
		c.create(flags, NPKI_KEY_DEFAULT, dn, ku, eku, X509_CA, path, 30, 1024, e);
		return c;
	}

	/**
	 * The context must exist before addElement: cacheGivesIdsAndClears aside,
	 * refusesWhatDoesNotFit shows a bare cache failing with -1228.
	 */
	static NPKITcache cache(int type, byte[] element) throws Exception
	{
		NPKITcache c = new NPKITcache();
		c.createContext();
		c.addElement(type, element);
		return c;
	}

	/** A CA; a request and certificate with every extension. */
	@BeforeAll
	static void make() throws Exception
	{
		// The CA has no extra extensions, so its key usage and unlimited path length are all that
		// later signing tests inherit from it.
		ca = create(NPKI_SELF_SIGNED_CERTIFICATE, "CN=Test CA", 0x06, 0, X509_CA_PATH_LENGTH_UNLIMITED, null);
		NPKI_ExtAltNames names = new NPKI_ExtAltNames();
		// Type 2 is a dNSName and 7 an iPAddress, so subjectAltName(1, …) later reads back the IP
		// address.
		names.add(2, "a.org");
		names.add(7, "10.0.0.1");
		byte[][] san = new byte[1][];
		ca.encodeSubjectAltNamesExtension(names, 0, san);
		NPKI_ASN1_Extensions e = new NPKI_ASN1_Extensions();
		e.add(san[0]);
		e.add(ext(Extension.issuerAlternativeName, new GeneralNames(new GeneralName(1, "ca@a.org"))));
		e.add(ext(Extension.cRLDistributionPoints, new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(
			new DistributionPointName(new GeneralNames(new GeneralName(6, "http://crl"))),
			new ReasonFlags(ReasonFlags.keyCompromise), new GeneralNames(new GeneralName(new X500Name("CN=CRL Issuer")))) })));
		e.add(ext(Extension.authorityInfoAccess, new AuthorityInformationAccess(AccessDescription.id_ad_ocsp, new GeneralName(6, "http://o"))));
		e.add(ext(Extension.certificatePolicies, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier("1.2.3.4"),
			new DERSequence(new ASN1Encodable[] { new PolicyQualifierInfo("http://cps"), new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice,
				new UserNotice(new NoticeReference("Org", new Vector<>(List.of(7, 9))), "Text")) })))));
		// NPKI_CSR together with the self-signed flag leaves a request and a certificate in one
		// context, both with path length 3 and these extensions.
		subject = create(NPKI_CSR | NPKI_SELF_SIGNED_CERTIFICATE, "CN=Test,O=Example", 0xA0,
			X509_EXTENDED_KEY_USAGE_SERVER_AUTHENTICATION | X509_EXTENDED_KEY_USAGE_CLIENT_AUTHENTICATION, 3, e);
		request = info(subject, true);
		cert = info(subject, false);
	}

	/**
	 * Flattens a decode into "version subject keyAlg keyOid sigAlg sigOid at ex hash", reducing
	 * the public key bytes to Arrays.hashCode so that encodings can be compared field by field.
	 */
	static String decode(NPKITcsr csr, byte[] in) throws Exception
	{
		Integer v = n(), ka = n(), sa = n(), at = n(), ex = n();
		String[] s = new String[1], ko = new String[1], so = new String[1];
		byte[][] k = new byte[1][];
		csr.decode(in, v, s, ka, ko, k, new byte[1][], sa, at, so, ex, n());
		return String.join(" ", "" + v, s[0], "" + ka, ko[0], "" + sa, so[0], "" + at, "" + ex, "" + Arrays.hashCode(k[0]));
	}

	@Test
	void decodesPkcs10CmcAndCmp() throws Exception
	{
		NPKITcsr csr = new NPKITcsr();
		// hash keeps its leading space; every later form must end with it, which proves the same
		// public key came out of each wrapper.
		String der = decode(csr, request), hash = der.substring(der.lastIndexOf(' '));
		assertEquals("1 CN=Test,O=Example 1 1.2.840.113549.1.1.1 6 1.2.840.113549.1.1.11 1 1" + hash, der);
		assertEquals(der, decode(csr, ("-----BEGIN CERTIFICATE REQUEST-----\n" + Base64.getMimeEncoder().encodeToString(request)
			+ "\n-----END CERTIFICATE REQUEST-----\n").getBytes()));
		PKIData cmc = new PKIData(new TaggedAttribute[0], new TaggedRequest[] { new TaggedRequest(new TaggedCertificationRequest(
			new BodyPartID(1), CertificationRequest.getInstance(request))) }, new TaggedContentInfo[0], new OtherMsg[0]);
		// A CMC PKIData in CMS SignedData with no signers decodes like the bare PKCS#10 except the
		// first field, 1 becoming 2.
		assertEquals("2" + der.substring(1), decode(csr, new CMSSignedDataGenerator().generate(
			new CMSProcessableByteArray(CMCObjectIdentifiers.id_cct_PKIData, cmc.getEncoded()), true).getEncoded()));
		GeneralName dn = new GeneralName(new X500Name("CN=Cmp"));
		PKIMessage ir = new PKIMessage(new PKIHeader(PKIHeader.CMP_2000, dn, dn), new PKIBody(PKIBody.TYPE_INIT_REQ,
			new CertReqMessages(new CertificateRequestMessageBuilder(BigInteger.ONE).setSubject(X500Name.getInstance(dn.getName()))
				.setPublicKey(SubjectPublicKeyInfo.getInstance(x509(cert).getPublicKey().getEncoded())).build().toASN1Structure())));
		// The CMP request has no signature, so both signature fields read 0 and null, while the
		// key hash still matches the certificate's key.
		assertEquals("2 CN=Cmp 1 1.2.840.113549.1.1.1 0 null 0 0" + hash, decode(csr, ir.getEncoded()));
		// The context now reflects the CMP request decoded last, which has no extensions, so the
		// key usage query fails.
		csr.createContext();
		fails(-1241, () -> csr.keyUsageInfo());
		// An empty SEQUENCE, 30 00, is too short to be any request form.
		fails(-1240, () -> decode(csr, new byte[] { 0x30, 0 }));
	}

	@Test
	void readsNamesUsagesAndConstraints() throws Exception
	{
		NPKITcsr csr = new NPKITcsr();
		decode(csr, request);
		csr.createContext();
		Integer id = n(), type = n(), has = n();
		Boolean critical = new Boolean(false);
		String[] text = new String[1];
		// Index 5 comes after the five extensions passed to create, and it holds key usage: DER
		// BIT STRING, length 2, 5 unused bits, then A0.
		assertArrayEquals(new byte[] { 3, 2, 5, (byte) 0xA0 }, csr.getExtensionData(5, id, text, critical));
		assertEquals("2.5.29.15 11 true", text[0] + " " + id + " " + critical);
		assertEquals((short) 0xA0, csr.keyUsageInfo());
		csr.basicConstraintsInfo(critical, id, has);
		// Reads as critical, path length 3 from make(), and a has flag of 1.
		assertEquals("true 3 1", critical + " " + id + " " + has);
		assertEquals(2, csr.subjectAltNamesInfo());
		assertArrayEquals(new GeneralName(7, "10.0.0.1").getEncoded(), csr.subjectAltName(1, type, text));
		assertEquals("7 10.0.0.1", type + " " + text[0]);
		assertEquals(1, csr.issuerAltNamesInfo());
		csr.issuerAltName(0, type, text);
		assertEquals("1 ca@a.org", type + " " + text[0]);
		assertEquals(2, csr.extendedKeyUsageInfo());
		csr.extendedKeyUsage(1, id, text);
		assertEquals(X509_EXTENDED_KEY_USAGE_CLIENT_AUTHENTICATION + " 1.3.6.1.5.5.7.3.2", id + " " + text[0]);
		// There are two alternative names, so index 2 is past the end.
		fails(-1242, () -> csr.subjectAltName(2, type, text));
		csr.freeContext();
		// A second freeContext is tolerated; only the following query fails.
		csr.freeContext();
		fails(-1228, () -> csr.keyUsageInfo());
	}

	@Test
	void readsDistributionPointsAccessAndPolicies() throws Exception
	{
		NPKITcsr csr = new NPKITcsr();
		decode(csr, request);
		csr.createContext();
		Integer t = n(), a = n(), b = n(), c = n();
		String[] s = new String[1], o = new String[1];
		byte[][] d = new byte[1][], d2 = new byte[1][], d3 = new byte[1][];
		assertEquals(1, csr.crlDistributionPointsInfo());
		csr.crlDistributionPoint(0, t, s, a, b, c);
		// Reason flags read 64, the value Bouncy Castle's keyCompromise flag gives, and the
		// distribution point has one name and one CRL issuer.
		assertEquals("0 CN=CRL Issuer 64 1 1", t + " " + s[0] + " " + a + " " + b + " " + c);
		csr.distributionPointName(0, a, d, s);
		assertEquals("1 http://crl", a + " " + s[0]);
		csr.cRLIssuer(0, t, d, s);
		// Type 4 is the directoryName GeneralName built in make().
		assertEquals("4 CN=CRL Issuer", t + " " + s[0]);
		assertEquals(1, csr.aIAInfo());
		csr.aIA(0, a, t, d, s);
		assertEquals("20 6 http://o", a + " " + t + " " + s[0]);
		assertEquals(1, csr.certificatePoliciesInfo());
		csr.certificatePolicy(0, o, a);
		assertEquals("1.2.3.4 2", o[0] + " " + a);
		// o is passed for all three OID outputs because the test never reads them.
		csr.policyQualifier(0, t, d, o, a, d2, o, b, c, d3, o);
		assertEquals("22 http://cps 0", t + " " + new String(d[0]) + " " + c);
		csr.policyQualifier(1, t, d, o, a, d2, o, b, c, d3, o);
		// The user notice gives organization "Org", 2 notice numbers (7 and 9), and explicit text
		// "Text".
		assertEquals("23 12 Org 2 1 Text", t + " " + a + " " + new String(d2[0]) + " " + b + " " + c + " " + new String(d3[0]));
		// Index 1 picks the second notice number, 9; index 2 is out of range.
		csr.noticeNumber(1, d, s);
		assertEquals("9", s[0]);
		fails(-1242, () -> csr.noticeNumber(2, d, s));
	}

	@Test
	void signsRequestFromCacheWithEveryKeyForm() throws Exception
	{
		byte[][] wrapped = new byte[1][], pkcs8 = new byte[1][], raw = new byte[1][], back = new byte[1][], ku = new byte[1][];
		NPKITcertificate issuer = create(NPKI_SELF_SIGNED_CERTIFICATE, "CN=Test CA", 0x06, 0, X509_CA_PATH_LENGTH_UNLIMITED, null);
		X509Certificate caX509 = x509(info(issuer, false));
		assertEquals(Integer.MAX_VALUE + " true", caX509.getBasicConstraints() + " " + caX509.getKeyUsage()[5]);
		issuer.wrappedPrivateKeyInfo(wrapped);
		issuer.convertKeyFormat(NPKI_WRAPPED_PRIVATE_KEY, NPKI_RAW_PRIVATE_KEY_INFO, wrapped[0], pkcs8);
		issuer.convertKeyFormat(NPKI_RAW_PRIVATE_KEY_INFO, NPKI_RAW_PRIVATE_KEY, pkcs8[0], raw);
		issuer.convertKeyFormat(NPKI_RAW_PRIVATE_KEY, NPKI_WRAPPED_PRIVATE_KEY, raw[0], back);
		// back is both input and output here, and the round trip wrapped to PKCS#8 to raw to
		// wrapped to PKCS#8 must reproduce pkcs8 byte for byte.
		issuer.convertKeyFormat(NPKI_WRAPPED_PRIVATE_KEY, NPKI_RAW_PRIVATE_KEY_INFO, back[0], back);
		assertArrayEquals(pkcs8[0], back[0]);
		// The signer's own key usage, 0x80, critical: the assertion below finds bit 0 set and bit
		// 2 clear, although the request asked for 0xA0.
		issuer.encodeKeyUsageExtension(0x80, 1, ku);
		NPKI_ASN1_Extensions e = new NPKI_ASN1_Extensions();
		e.add(ku[0]);
		NPKITcache restored = cache(NPKIT_PEM_OBJ_X509_REQUEST, request);
		// The restored cache adds the issuer's key and certificate from a PKCS#12 blob, so the
		// third case can sign from a context that only createContext has touched.
		restored.addPKCS12Elements("pw", pkcs12(wrapped[0], info(issuer, false)), n());
		NPKITcertificate fresh = new NPKITcertificate();
		fresh.createContext();
		NPKITcertificate[] signers = { issuer, issuer, fresh };
		NPKITcache[] caches = { cache(NPKIT_PEM_OBJ_X509_REQUEST, request), cache(NPKIT_PEM_OBJ_X509_REQUEST, request), restored };
		int[] forms = { NPKI_WRAPPED_PRIVATE_KEY, NPKI_RAW_PRIVATE_KEY_INFO, NPKI_RAW_PRIVATE_KEY };
		byte[][] keys = { wrapped[0], pkcs8[0], raw[0] };
		for (int i = 0; i < 3; i++) {
			// Each key form is paired with its signer and its own cache. The 10 shows up below as
			// a 10-day span between notBefore and notAfter.
			signers[i].signCertificate(caches[i], forms[i], keys[i], null, 10, 0, e);
			X509Certificate x = x509(info(signers[i], false));
			x.verify(caX509.getPublicKey());
			// Subject, extended key usages and path length 3 come from the request; the issuer is
			// the CA. Java prints the subject RDNs in reverse order.
			assertEquals("O=Example, CN=Test CN=Test CA [1.3.6.1.5.5.7.3.1, 1.3.6.1.5.5.7.3.2] 3 true false 10", x.getSubjectX500Principal()
				+ " " + x.getIssuerX500Principal() + " " + x.getExtendedKeyUsage() + " " + x.getBasicConstraints() + " "
				+ x.getKeyUsage()[0] + " " + x.getKeyUsage()[2] + " " + (x.getNotAfter().getTime() - x.getNotBefore().getTime()) / 86400000);
		}
	}

	@Test
	void signsDataWithAContextsKey() throws Exception
	{
		byte[][] sig = new byte[1][];
		// Signs with the subject context's key, so the signature checks against the subject
		// certificate's public key as SHA256withRSA; algorithm 9 is refused with -1243.
		ca.signData(subject.getContextHandle(), 0, cert, sig);
		Signature v = Signature.getInstance("SHA256withRSA");
		v.initVerify(x509(cert));
		v.update(cert);
		assertTrue(v.verify(sig[0]));
		fails(-1243, () -> ca.signData(subject.getContextHandle(), 9, cert, sig));
	}

	@Test
	void refusesWhatDoesNotFit() throws Exception
	{
		byte[][] wrapped = new byte[1][], other = new byte[1][];
		// A CA with path length 0 and no request cache of its own.
		NPKITcertificate issuer = create(NPKI_SELF_SIGNED_CERTIFICATE, "CN=CA", 0x06, 0, 0, null);
		issuer.wrappedPrivateKeyInfo(wrapped);
		subject.wrappedPrivateKeyInfo(other);
		NPKITcache noRequest = cache(NPKIT_PEM_OBJ_X509, cert), withRequest = cache(NPKIT_PEM_OBJ_X509_REQUEST, request);
		// A cache holding only a certificate has no request to sign.
		fails(-1241, () -> issuer.signCertificate(noRequest, NPKI_WRAPPED_PRIVATE_KEY, wrapped[0], null, 10, 0, null));
		fails(-1244, () -> issuer.signCertificate(withRequest, NPKI_WRAPPED_PRIVATE_KEY, wrapped[0], "wrong", 10, 0, null));
		// A valid wrapped key that belongs to the subject, not to the issuer, is refused with the
		// same status as a wrong password.
		fails(-1244, () -> issuer.signCertificate(withRequest, NPKI_WRAPPED_PRIVATE_KEY, other[0], null, 10, 0, null));
		fails(-1243, () -> issuer.create(NPKI_CSR, 0, "CN=x", 0, X509_EXTENDED_KEY_USAGE_NORTHROP_GRUMMAN, 0, 0, 1, 1024, null));
		fails(-1272, () -> new NPKITcertificate().wrappedPrivateKeyInfo(other));
		fails(-1228, () -> new NPKITcache().addElement(NPKIT_PEM_OBJ_X509, cert));
	}

	@Test
	void cacheGivesIdsAndClears() throws Exception
	{
		NPKITcache c = cache(NPKIT_PEM_OBJ_X509, cert);
		c.addElement(NPKIT_PEM_OBJ_X509_REQUEST, request);
		byte[][] id = new byte[1][];
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(request);
		// elementInfo returns the element's type and, as its id, the SHA-1 of its DER.
		assertEquals(NPKIT_PEM_OBJ_X509_REQUEST, c.elementInfo(1, id));
		assertArrayEquals(sha1, id[0]);
		// With a leading 16, the id comes back as hex text instead of raw digest bytes.
		c.elementInfo(16, 1, id);
		assertEquals(new BigInteger(1, sha1).toString(16), new String(id[0]));
		c.clearAllElements();
		fails(-1242, () -> c.elementInfo(0, id));
	}

	@Test
	void cacheWritesAndReadsFiles(@TempDir Path dir) throws Exception
	{
		NPKITcache c = cache(NPKIT_PEM_OBJ_X509, cert);
		c.addElement(NPKIT_PEM_OBJ_X509_REQUEST, request);
		String pem = dir.resolve("a.pem").toString(), der = dir.resolve("a.der").toString();
		c.write(NPKIT_PEM_FORMAT, pem, null);
		// An existing file is kept unless NPKIT_PEM_OVERWRITE_FILE is added to the format.
		fails(-1245, () -> c.write(NPKIT_PEM_FORMAT, pem, null));
		c.write(NPKIT_PEM_FORMAT + NPKIT_PEM_OVERWRITE_FILE, pem, null);
		c.write(NPKIT_NORMAL_FORMAT, der, null);
		c.clearAllElements();
		// Reads append to the cache rather than replacing it: two elements from each file leave
		// four, types alternating cert, request.
		assertEquals(2, c.read(NPKIT_PEM_FORMAT, pem, null));
		assertEquals(2, c.read(NPKIT_NORMAL_FORMAT, der, null));
		byte[][] id = new byte[1][];
		for (int i = 0; i < 4; i++)
			assertEquals(i % 2 + 1, c.elementInfo(i, id));
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(request), id[0]);
	}

	/** A PKCS#12 file, password "pw", of a wrapped key and its certificate, made by a cache. */
	static byte[] pkcs12(byte[] key, byte[] certificate) throws Exception
	{
		byte[][] keyId = new byte[1][], certId = new byte[1][], p12 = new byte[1][];
		NPKITcache c = cache(NPKIT_PEM_OBJ_WRAP_PRIV_KEY, key);
		c.addElement(NPKIT_PEM_OBJ_X509, certificate);
		c.elementInfo(16, 0, keyId);
		c.elementInfo(16, 1, certId);
		c.exportToPKCS12(0, new String(keyId[0]), new String(certId[0]), "pw", p12);
		return p12[0];
	}

	@Test
	void cacheExportsAndAddsPkcs12() throws Exception
	{
		byte[][] key = new byte[1][], keyId = new byte[1][], certId = new byte[1][];
		subject.wrappedPrivateKeyInfo(key);
		byte[] p12 = pkcs12(key[0], cert);
		NPKITcache c = new NPKITcache();
		c.createContext();
		KeyStore s = KeyStore.getInstance("PKCS12");
		s.load(new ByteArrayInputStream(p12), "pw".toCharArray());
		String alias = s.aliases().nextElement();
		// The JDK's PKCS12 KeyStore opens the export with "pw" and finds the same certificate and
		// a key under one alias.
		assertEquals(x509(cert), s.getCertificate(alias));
		assertNotNull(s.getKey(alias, "pw".toCharArray()));
		c.addPKCS12Elements("pw", p12, n());
		// After import, the key is a plain private key element, not the wrapped form it was
		// exported from.
		assertEquals(NPKIT_PEM_OBJ_PRIV_KEY, c.elementInfo(0, keyId));
		assertEquals(NPKIT_PEM_OBJ_X509, c.elementInfo(1, certId));
		fails(-1244, () -> c.addPKCS12Elements("wrong", p12, n()));
		PKCS12PfxPduBuilder certsOnly = new PKCS12PfxPduBuilder();
		certsOnly.addData(new PKCS12SafeBagBuilder(new X509CertificateHolder(cert)).build());
		c.clearAllElements();
		// A Bouncy Castle PFX with only a certificate imports as a single certificate element
		// whose id is the certificate's SHA-1.
		c.addPKCS12Elements("pw", certsOnly.build(new BcPKCS12MacCalculatorBuilder(), "pw".toCharArray()).getEncoded(), n());
		assertEquals(NPKIT_PEM_OBJ_X509, c.elementInfo(0, certId));
		assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(cert), certId[0]);
	}
}
