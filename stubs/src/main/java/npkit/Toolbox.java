package npkit;

import java.io.*;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.*;
import java.security.cert.CertificateFactory;
import java.util.*;
import java.util.function.Function;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.cmc.PKIData;
import org.bouncycastle.asn1.cmc.TaggedCertificationRequest;
import org.bouncycastle.asn1.cmc.TaggedRequest;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.crmf.*;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.*;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.*;
import org.bouncycastle.pkcs.*;
import org.bouncycastle.pkcs.jcajce.*;
import org.bouncycastle.util.io.pem.*;

/**
 * Stand-in for the native PKI toolbox library behind com.novell.security.japi.pki:
 * stubs/src/main/c/npkit.c (libnpkit.so) hands each native method of NPKITcache,
 * NPKITcertificate and NPKITcsr on to the static method of the same name here, which does the work
 * with BouncyCastle.
 * <ul>
 * <li>Contexts: handles 1, 2, ... in one table. A CSR context reads the extensions of the request
 * that csrDecode decoded last (none after a decode that fails); a certificate context holds a key
 * pair, a request, the self-signed certificate that create made, and the certificate made or
 * issued last, each create starting anew; a cache context an ordered list of elements, each an
 * NPKIT_PEM_OBJ_* type and its DER.</li>
 * <li>signCertificate signs the first request in the cache; the issuer is the first certificate
 * in the cache whose RSA public key matches the key handed, else the context's self-signed
 * certificate.</li>
 * <li>Status: 0 is success, else one of the negative codes below.</li>
 * <li>Ids of algorithms, extensions, AIA methods and policy qualifiers: 1 + the position of the OID
 * in IDS, 0 for one not there. OIDs are given as dotted text.</li>
 * <li>Extended key usages: the NPKITcertificate.X509_EXTENDED_KEY_USAGE_* bit of the OID, bit n
 * being EKU[n]; a bit without an OID here is refused with UNSUPPORTED.</li>
 * <li>GeneralName types: its tag (1 rfc822Name, 2 dNSName, 4 directoryName, 6 URI, 7 iPAddress, 8
 * registeredID); a name's data is the GeneralName's DER, its text the string, DN, address or OID.</li>
 * <li>Key usage: the KeyUsage bit string as a number (0x80 digitalSignature, 0x40 nonRepudiation,
 * 0x20 keyEncipherment, 0x10 dataEncipherment, 0x08 keyAgreement, 0x04 keyCertSign, 0x02 cRLSign,
 * 0x01 encipherOnly, 0x8000 decipherOnly).</li>
 * <li>CRL distribution points: type 0 fullName, 1 nameRelativeToCRLIssuer, -1 none; reasons as
 * the ReasonFlags bits; the flags are 1 when reasons or cRLIssuer are there. distributionPointName
 * gives the number of names, their DER and text. crlDistributionPoint and distributionPointName
 * select the point that cRLIssuer reads (the first until then).</li>
 * <li>Policies: certificatePolicy selects a policy (the first until then), policyQualifier a
 * qualifier of it, whose notice numbers noticeNumber reads. Notice type: the universal tag of the
 * organization's string (12, 22, 26 or 30), 0 without a notice reference. The *Oid outputs get
 * the qualifier's OID; URI, organization and text are given as UTF-8.</li>
 * <li>Key forms: NPKI_RAW_PRIVATE_KEY is PKCS#1 RSAPrivateKey, NPKI_RAW_PRIVATE_KEY_INFO PKCS#8
 * PrivateKeyInfo, NPKI_WRAPPED_PRIVATE_KEY a PKCS#8 EncryptedPrivateKeyInfo (PBES2, AES-256-CBC)
 * under the password that signCertificate is handed, else under the toolbox's wrapping password
 * "npkit".</li>
 * <li>signData message types: the position in SIGS.</li>
 * <li>Certificates and requests are signed with SHA256withRSA; validity is in days from now.</li>
 * <li>Cache element ids: the SHA-1 of the DER, raw for radix 0, else its digits in that radix;
 * exportToPKCS12 takes them in radix 16; addPKCS12Elements adds every key (as PKCS#8) and
 * certificate bag of the file, in its order. Files: fileType is NPKIT_NORMAL_FORMAT (the elements' DER
 * one after another; read guesses each type) or NPKIT_PEM_FORMAT (blocks labelled PEM[type]), plus
 * NPKIT_PEM_OVERWRITE_FILE to replace a file. The output arguments, the NPKIT_PEM_*_NAME values,
 * the PKCS#12 and signCertificate flags and csrDecode's reserved value are left alone.</li>
 * </ul>
 */
public final class Toolbox
{
	/** No cache or CSR context with that handle (as NPKITcache and NPKITcsr say). */
	static final int NO_CONTEXT = -1228;
	/** No certificate context with that handle (as NPKITcertificate says). */
	static final int NO_CERT_CONTEXT = -1272;
	/** Input that is not what it should be: no request, no DER, PEM or PKCS#12. */
	static final int BAD_DATA = -1240;
	/** The request lacks the extension; the context or cache lacks the key, certificate, request or element. */
	static final int NOT_FOUND = -1241;
	/** An index past the count. */
	static final int BAD_INDEX = -1242;
	/** A flag, form, format or message type that is not handled. */
	static final int UNSUPPORTED = -1243;
	/** A key or password that doesn't fit. */
	static final int BAD_KEY = -1244;
	/** The file exists and NPKIT_PEM_OVERWRITE_FILE was not given. */
	static final int FILE_EXISTS = -1245;
	/** The file can't be read or written. */
	static final int IO = -1246;

	static final ASN1ObjectIdentifier[] IDS = { PKCSObjectIdentifiers.rsaEncryption, X9ObjectIdentifiers.id_dsa,
		X9ObjectIdentifiers.id_ecPublicKey, PKCSObjectIdentifiers.md5WithRSAEncryption,
		PKCSObjectIdentifiers.sha1WithRSAEncryption, PKCSObjectIdentifiers.sha256WithRSAEncryption,
		PKCSObjectIdentifiers.sha384WithRSAEncryption, PKCSObjectIdentifiers.sha512WithRSAEncryption,
		X9ObjectIdentifiers.ecdsa_with_SHA256, Extension.subjectKeyIdentifier, Extension.keyUsage,
		Extension.subjectAlternativeName, Extension.issuerAlternativeName, Extension.basicConstraints,
		Extension.cRLDistributionPoints, Extension.certificatePolicies, Extension.authorityKeyIdentifier,
		Extension.extendedKeyUsage, Extension.authorityInfoAccess, AccessDescription.id_ad_ocsp,
		AccessDescription.id_ad_caIssuers, PolicyQualifierId.id_qt_cps, PolicyQualifierId.id_qt_unotice };
	static final KeyPurposeId[] EKU = { KeyPurposeId.anyExtendedKeyUsage, KeyPurposeId.id_kp_serverAuth,
		KeyPurposeId.id_kp_clientAuth, KeyPurposeId.id_kp_codeSigning, KeyPurposeId.id_kp_emailProtection,
		KeyPurposeId.id_kp_timeStamping, KeyPurposeId.id_kp_OCSPSigning, null, ms(1), ms(2), KeyPurposeId.id_kp_msSGC, ms(4) };
	static final String[] SIGS = { "SHA256withRSA", "SHA1withRSA", "SHA384withRSA", "SHA512withRSA" };
	static final String[] PEM = { "UNKNOWN", "CERTIFICATE", "CERTIFICATE REQUEST", "TRUSTED CERTIFICATE", "X509 CRL",
		"PKCS7", "ENCRYPTED PRIVATE KEY", "TERISA KEY FILE", "RSA PRIVATE KEY", "PRIVATE KEY" };
	static final Provider BC = new BouncyCastleProvider();

	static final Map<Integer, Object> CTX = new HashMap<>();
	static int next = 1;
	static Extensions last;

	/** Microsoft's extended key usage 1.3.6.1.4.1.311.10.3.n. */
	static KeyPurposeId ms(int n)
	{
		return KeyPurposeId.getInstance(new ASN1ObjectIdentifier("1.3.6.1.4.1.311.10.3." + n));
	}

	static final class Fail extends Exception
	{
		final int code;

		Fail(int code)
		{
			this.code = code;
		}
	}

	interface Job
	{
		void run() throws Exception;
	}

	static final class Csr
	{
		int dp, policy, qualifier;
	}

	static final class Cert
	{
		KeyPair kp;
		byte[] csr;
		/** The certificate made or issued last; the self-signed certificate that create made. */
		X509CertificateHolder cert, ca;
	}

	record Elem(int type, byte[] der) { }

	static final class Cache extends ArrayList<Elem> { }

	/** A decoded request: PKCS#10 (alone or in CMC) or a CRMF message (in CMP or CMC). */
	static final class Req
	{
		int version = 2, attributes;
		X500Name subject;
		SubjectPublicKeyInfo key;
		AlgorithmIdentifier sigAlg;
		byte[] signature;
		Extensions ext;
	}

	/** Stores v into the value field of the caller's Integer, Short or Boolean (npkit.c). */
	static native void put(Object o, char type, int v);

	static void set(Object o, int v)
	{
		if (o != null)
			put(o, o instanceof Integer ? 'I' : o instanceof Short ? 'S' : 'Z', v);
	}

	/** The method that npkit.c hands the native call named name on to. */
	static Method method(String name)
	{
		for (Method m : Toolbox.class.getDeclaredMethods())
			if (m.getName().equals(name))
				return m;
		return null;
	}

	static synchronized int run(Job j)
	{
		try
		{
			j.run();
			return 0;
		}
		catch (Fail f)
		{
			return f.code;
		}
		catch (Exception e)
		{
			return BAD_DATA;
		}
	}

	static <T> T ctx(int h, Class<T> c, int code) throws Fail
	{
		Object o = CTX.get(h);
		if (!c.isInstance(o))
			throw new Fail(code);
		return c.cast(o);
	}

	static void open(Integer h, Object o)
	{
		CTX.put(next, o);
		set(h, next++);
	}

	static <T> T at(List<T> l, int i) throws Fail
	{
		if (i < 0 || i >= l.size())
			throw new Fail(BAD_INDEX);
		return l.get(i);
	}

	static <T> T at(T[] a, int i) throws Fail
	{
		return at(a == null ? List.<T>of() : Arrays.asList(a), i);
	}

	static int id(ASN1ObjectIdentifier o)
	{
		return Arrays.asList(IDS).indexOf(o) + 1;
	}

	static byte[] utf8(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	// ---- CSR decoding

	static Req request(byte[] in) throws Exception
	{
		if (in.length > 0 && in[0] == '-')
			in = new PemReader(new InputStreamReader(new ByteArrayInputStream(in))).readPemObject().getContent();
		ASN1Primitive p = ASN1Primitive.fromByteArray(in);
		try
		{
			return pkcs10(1, p);
		}
		catch (RuntimeException e)
		{
		}
		try
		{
			p = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(SignedData.getInstance(
				ContentInfo.getInstance(p).getContent()).getEncapContentInfo().getContent()).getOctets());
		}
		catch (RuntimeException e)
		{
		}
		CertReqMsg m;
		try
		{
			TaggedRequest t = PKIData.getInstance(p).getReqSequence()[0];
			if (t.getTagNo() == TaggedRequest.TCR)
				return pkcs10(2, TaggedCertificationRequest.getInstance(t.getValue()).getCertificationRequest());
			m = CertReqMsg.getInstance(t.getValue());
		}
		catch (RuntimeException e)
		{
			PKIBody b = PKIMessage.getInstance(p).getBody();
			if (b.getType() != PKIBody.TYPE_INIT_REQ)
				throw new Fail(BAD_DATA);
			m = CertReqMessages.getInstance(b.getContent()).toCertReqMsgArray()[0];
		}
		Req r = new Req();
		CertTemplate t = m.getCertReq().getCertTemplate();
		r.subject = t.getSubject();
		r.key = t.getPublicKey();
		r.ext = t.getExtensions();
		r.attributes = m.getRegInfo() == null ? 0 : m.getRegInfo().length;
		if (m.getPopo() != null && m.getPopo().getType() == ProofOfPossession.TYPE_SIGNING_KEY)
		{
			POPOSigningKey s = POPOSigningKey.getInstance(m.getPopo().getObject());
			r.sigAlg = s.getAlgorithmIdentifier();
			r.signature = s.getSignature().getBytes();
		}
		return r;
	}

	static Req pkcs10(int version, ASN1Encodable p)
	{
		PKCS10CertificationRequest c = new PKCS10CertificationRequest(CertificationRequest.getInstance(p));
		Req r = new Req();
		r.version = version;
		r.subject = c.getSubject();
		r.key = c.getSubjectPublicKeyInfo();
		r.sigAlg = c.getSignatureAlgorithm();
		r.signature = c.getSignature();
		r.attributes = c.getAttributes().length;
		r.ext = c.getRequestedExtensions();
		return r;
	}

	static int csrCreateContext(Integer c)
	{
		return run(() -> open(c, new Csr()));
	}

	static int csrFreeContext(int c)
	{
		return run(() -> CTX.remove(c));
	}

	static int csrDecode(byte[] in, Integer version, String[] subject, Integer keyAlg, String[] keyAlgOid, byte[][] key,
		byte[][] signature, Integer sigAlg, Integer attributes, String[] sigAlgOid, Integer extensions, Integer reserved)
	{
		return run(() -> {
			last = null;
			Req r = request(in);
			set(version, r.version);
			subject[0] = r.subject == null ? "" : r.subject.toString();
			set(keyAlg, id(r.key.getAlgorithm().getAlgorithm()));
			keyAlgOid[0] = r.key.getAlgorithm().getAlgorithm().getId();
			key[0] = r.key.getPublicKeyData().getBytes();
			signature[0] = r.signature;
			set(sigAlg, r.sigAlg == null ? 0 : id(r.sigAlg.getAlgorithm()));
			sigAlgOid[0] = r.sigAlg == null ? null : r.sigAlg.getAlgorithm().getId();
			set(attributes, r.attributes);
			set(extensions, r.ext == null ? 0 : 1);
			last = r.ext;
		});
	}

	static Csr csr(int c) throws Fail
	{
		return ctx(c, Csr.class, NO_CONTEXT);
	}

	/** The value of extension o of the request last decoded. */
	static ASN1Encodable value(int c, ASN1ObjectIdentifier o) throws Fail
	{
		csr(c);
		Extension e = last == null ? null : last.getExtension(o);
		if (e == null)
			throw new Fail(NOT_FOUND);
		return e.getParsedValue();
	}

	static String text(GeneralName g) throws IOException
	{
		if (g.getTagNo() == GeneralName.iPAddress)
			return InetAddress.getByAddress(ASN1OctetString.getInstance(g.getName()).getOctets()).getHostAddress();
		return g.getName().toString();
	}

	static String text(GeneralName[] g) throws IOException
	{
		StringBuilder b = new StringBuilder();
		for (GeneralName n : g)
			b.append(b.length() == 0 ? "" : ", ").append(text(n));
		return b.toString();
	}

	static void name(GeneralName g, Integer type, byte[][] data, String[] text) throws IOException
	{
		set(type, g.getTagNo());
		data[0] = g.getEncoded();
		text[0] = text(g);
	}

	static void count(Integer n, Object[] a)
	{
		set(n, a.length);
	}

	static int csrGetExtensionData(int c, int i, Integer oid, String[] oidText, Boolean critical, byte[][] data)
	{
		return run(() -> {
			csr(c);
			ASN1ObjectIdentifier o = at(last == null ? null : last.getExtensionOIDs(), i);
			Extension e = last.getExtension(o);
			set(oid, id(e.getExtnId()));
			oidText[0] = e.getExtnId().getId();
			set(critical, e.isCritical() ? 1 : 0);
			data[0] = e.getExtnValue().getOctets();
		});
	}

	static int csrBasicConstraintsInfo(int c, Boolean isCA, Integer pathLength, Integer hasPathLength)
	{
		return run(() -> {
			BasicConstraints b = BasicConstraints.getInstance(value(c, Extension.basicConstraints));
			BigInteger p = b.getPathLenConstraint();
			set(isCA, b.isCA() ? 1 : 0);
			set(pathLength, p == null ? 0 : p.intValue());
			set(hasPathLength, p == null ? 0 : 1);
		});
	}

	static int csrKeyUsageInfo(int c, Short keyUsage)
	{
		return run(() -> set(keyUsage, ASN1BitString.getInstance(value(c, Extension.keyUsage)).intValue()));
	}

	static GeneralName[] names(int c, ASN1ObjectIdentifier o) throws Fail
	{
		return GeneralNames.getInstance(value(c, o)).getNames();
	}

	static int csrSubjectAltNamesInfo(int c, Integer n)
	{
		return run(() -> count(n, names(c, Extension.subjectAlternativeName)));
	}

	static int csrSubjectAltName(int c, int i, Integer type, byte[][] data, String[] text)
	{
		return run(() -> name(at(names(c, Extension.subjectAlternativeName), i), type, data, text));
	}

	static int csrIssuerAltNamesInfo(int c, Integer n)
	{
		return run(() -> count(n, names(c, Extension.issuerAlternativeName)));
	}

	static int csrIssuerAltName(int c, int i, Integer type, byte[][] data, String[] text)
	{
		return run(() -> name(at(names(c, Extension.issuerAlternativeName), i), type, data, text));
	}

	static DistributionPoint[] points(int c) throws Fail
	{
		return CRLDistPoint.getInstance(value(c, Extension.cRLDistributionPoints)).getDistributionPoints();
	}

	/** Point i, which it selects for cRLIssuer. */
	static DistributionPoint point(int c, int i) throws Fail
	{
		DistributionPoint d = at(points(c), i);
		csr(c).dp = i;
		return d;
	}

	static int csrCRLDistributionPointsInfo(int c, Integer n)
	{
		return run(() -> count(n, points(c)));
	}

	static int csrCRLDistributionPoint(int c, int i, Integer type, String[] issuerText, Integer reasons,
		Integer withReasons, Integer withIssuer)
	{
		return run(() -> {
			DistributionPoint d = point(c, i);
			set(type, d.getDistributionPoint() == null ? -1 : d.getDistributionPoint().getType());
			issuerText[0] = d.getCRLIssuer() == null ? null : text(d.getCRLIssuer().getNames());
			set(reasons, d.getReasons() == null ? 0 : d.getReasons().intValue());
			set(withReasons, d.getReasons() == null ? 0 : 1);
			set(withIssuer, d.getCRLIssuer() == null ? 0 : 1);
		});
	}

	static int csrDistributionPointName(int c, int i, Integer count, byte[][] data, String[] text)
	{
		return run(() -> {
			DistributionPointName n = point(c, i).getDistributionPoint();
			if (n == null)
				throw new Fail(NOT_FOUND);
			data[0] = n.getName().toASN1Primitive().getEncoded();
			if (n.getType() == DistributionPointName.FULL_NAME)
			{
				GeneralName[] g = GeneralNames.getInstance(n.getName()).getNames();
				set(count, g.length);
				text[0] = text(g);
			}
			else
			{
				set(count, 1);
				text[0] = new X500Name(new RDN[] { RDN.getInstance(n.getName()) }).toString();
			}
		});
	}

	static int csrCRLIssuer(int c, int i, Integer type, byte[][] data, String[] text)
	{
		return run(() -> {
			GeneralNames g = at(points(c), csr(c).dp).getCRLIssuer();
			if (g == null)
				throw new Fail(NOT_FOUND);
			name(at(g.getNames(), i), type, data, text);
		});
	}

	static AccessDescription[] access(int c) throws Fail
	{
		return AuthorityInformationAccess.getInstance(value(c, Extension.authorityInfoAccess)).getAccessDescriptions();
	}

	static int csrAIAInfo(int c, Integer n)
	{
		return run(() -> count(n, access(c)));
	}

	static int csrAIA(int c, int i, Integer method, Integer type, byte[][] data, String[] text)
	{
		return run(() -> {
			AccessDescription a = at(access(c), i);
			set(method, id(a.getAccessMethod()));
			name(a.getAccessLocation(), type, data, text);
		});
	}

	static KeyPurposeId[] usages(int c) throws Fail
	{
		return ExtendedKeyUsage.getInstance(value(c, Extension.extendedKeyUsage)).getUsages();
	}

	static int csrExtendedKeyUsageInfo(int c, Integer n)
	{
		return run(() -> count(n, usages(c)));
	}

	static int csrExtendedKeyUsage(int c, int i, Integer id, String[] text)
	{
		return run(() -> {
			KeyPurposeId k = at(usages(c), i);
			int bit = Arrays.asList(EKU).indexOf(k);
			set(id, bit < 0 ? 0 : 1 << bit);
			text[0] = k.getId();
		});
	}

	static PolicyInformation[] policies(int c) throws Fail
	{
		return CertificatePolicies.getInstance(value(c, Extension.certificatePolicies)).getPolicyInformation();
	}

	static PolicyQualifierInfo qualifier(int c, int i) throws Fail
	{
		ASN1Sequence q = at(policies(c), csr(c).policy).getPolicyQualifiers();
		return PolicyQualifierInfo.getInstance(at(q == null ? null : q.toArray(), i));
	}

	static int csrCertificatePoliciesInfo(int c, Integer n)
	{
		return run(() -> count(n, policies(c)));
	}

	static int csrCertificatePolicy(int c, int i, String[] oid, Integer qualifiers)
	{
		return run(() -> {
			PolicyInformation p = at(policies(c), i);
			csr(c).policy = i;
			oid[0] = p.getPolicyIdentifier().getId();
			set(qualifiers, p.getPolicyQualifiers() == null ? 0 : p.getPolicyQualifiers().size());
		});
	}

	static int csrPolicyQualifier(int c, int i, Integer type, byte[][] cpsUri, String[] cpsOid, Integer noticeType,
		byte[][] noticeRef, String[] noticeOid, Integer noticeNumbers, Integer textPresent, byte[][] text, String[] textOid)
	{
		return run(() -> {
			PolicyQualifierInfo q = qualifier(c, i);
			csr(c).qualifier = i;
			String oid = q.getPolicyQualifierId().getId();
			set(type, id(q.getPolicyQualifierId()));
			set(noticeType, 0);
			set(noticeNumbers, 0);
			set(textPresent, 0);
			if (q.getPolicyQualifierId().equals(PolicyQualifierId.id_qt_cps))
			{
				cpsUri[0] = utf8(ASN1IA5String.getInstance(q.getQualifier()).getString());
				cpsOid[0] = oid;
				return;
			}
			UserNotice u = UserNotice.getInstance(q.getQualifier());
			NoticeReference r = u.getNoticeRef();
			if (r != null)
			{
				set(noticeType, r.getOrganization().toASN1Primitive().getEncoded()[0]);
				noticeRef[0] = utf8(r.getOrganization().getString());
				noticeOid[0] = oid;
				set(noticeNumbers, r.getNoticeNumbers().length);
			}
			if (u.getExplicitText() != null)
			{
				set(textPresent, 1);
				text[0] = utf8(u.getExplicitText().getString());
				textOid[0] = oid;
			}
		});
	}

	static int csrNoticeNumber(int c, int i, byte[][] data, String[] text)
	{
		return run(() -> {
			PolicyQualifierInfo q = qualifier(c, csr(c).qualifier);
			NoticeReference r = q.getPolicyQualifierId().equals(PolicyQualifierId.id_qt_unotice)
				? UserNotice.getInstance(q.getQualifier()).getNoticeRef() : null;
			if (r == null)
				throw new Fail(NOT_FOUND);
			ASN1Integer n = at(r.getNoticeNumbers(), i);
			data[0] = n.getValue().toByteArray();
			text[0] = n.getValue().toString();
		});
	}

	// ---- certificates and keys

	static Cert cert(int c) throws Fail
	{
		return ctx(c, Cert.class, NO_CERT_CONTEXT);
	}

	static KeyPair keyPair(int c) throws Fail
	{
		KeyPair k = cert(c).kp;
		if (k == null)
			throw new Fail(NOT_FOUND);
		return k;
	}

	static Extension extension(ASN1ObjectIdentifier o, int critical, ASN1Encodable v) throws IOException
	{
		return new Extension(o, critical != 0, v.toASN1Primitive().getEncoded());
	}

	static Extension keyUsage(int keyUsage, int critical) throws IOException
	{
		return extension(Extension.keyUsage, critical, new KeyUsage(keyUsage));
	}

	static Extension extendedKeyUsage(int bits, int critical) throws Exception
	{
		List<KeyPurposeId> l = new ArrayList<>();
		for (int b = 0; b < 32; b++)
			if ((bits & 1 << b) != 0)
			{
				if (b >= EKU.length || EKU[b] == null)
					throw new Fail(UNSUPPORTED);
				l.add(EKU[b]);
			}
		return extension(Extension.extendedKeyUsage, critical, new ExtendedKeyUsage(l.toArray(new KeyPurposeId[0])));
	}

	static Extension basicConstraints(int isCA, int pathLength, int critical) throws IOException
	{
		return extension(Extension.basicConstraints, critical, isCA != 255 ? new BasicConstraints(false)
			: pathLength == -1 ? new BasicConstraints(true) : new BasicConstraints(pathLength));
	}

	/** The extensions held by an NPKI_ASN1_Extensions. */
	static List<Extension> handed(Object o) throws Exception
	{
		List<Extension> l = new ArrayList<>();
		if (o != null)
			for (byte[] b : (byte[][]) o.getClass().getMethod("getExtensions").invoke(o))
				l.add(Extension.getInstance(b));
		return l;
	}

	/** Adds e unless l has an extension of its OID: handed extensions win. */
	static void merge(List<Extension> l, Extension e)
	{
		if (l.stream().noneMatch(x -> x.getExtnId().equals(e.getExtnId())))
			l.add(e);
	}

	static ContentSigner signer(PrivateKey k) throws Exception
	{
		return new JcaContentSignerBuilder("SHA256withRSA").build(k);
	}

	static X509CertificateHolder issue(X500Name issuer, X500Name subject, SubjectPublicKeyInfo key, int days,
		List<Extension> ext, PrivateKey k) throws Exception
	{
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(issuer, new BigInteger(64, new SecureRandom()),
			new Date(now), new Date(now + days * 86400000L), subject, key);
		for (Extension e : ext)
			b.addExtension(e);
		return b.build(signer(k));
	}

	static PrivateKeyInfo keyInfo(int form, byte[] k, String password) throws Fail
	{
		try
		{
			PrivateKeyInfo i = form == 1 ? new PKCS8EncryptedPrivateKeyInfo(k).decryptPrivateKeyInfo(
				new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(wrap(password)))
				: form == 2 ? PrivateKeyInfo.getInstance(k)
				: form == 4 ? new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption,
					DERNull.INSTANCE), RSAPrivateKey.getInstance(k)) : null;
			if (i != null)
				i.parsePrivateKey();
			return i;
		}
		catch (Exception e)
		{
			throw new Fail(BAD_KEY);
		}
	}

	static byte[] keyForm(int form, PrivateKeyInfo i) throws Exception
	{
		if (form == 1)
			return new PKCS8EncryptedPrivateKeyInfoBuilder(i).build(new JcePKCSPBEOutputEncryptorBuilder(
				NISTObjectIdentifiers.id_aes256_CBC).setProvider(BC).build(wrap(null))).getEncoded();
		if (form == 2)
			return i.getEncoded();
		if (form == 4)
			return i.parsePrivateKey().toASN1Primitive().getEncoded();
		throw new Fail(UNSUPPORTED);
	}

	static char[] wrap(String password)
	{
		return (password != null ? password : "npkit").toCharArray();
	}

	static PrivateKey privateKey(PrivateKeyInfo i) throws Exception
	{
		if (i == null)
			throw new Fail(UNSUPPORTED);
		return new JcaPEMKeyConverter().getPrivateKey(i);
	}

	static int certificateCreateContext(Integer c)
	{
		return run(() -> open(c, new Cert()));
	}

	static int certificateFreeContext(int c)
	{
		return run(() -> CTX.remove(c));
	}

	static int certificateCreate(int c, int flags, int keyHandle, String subjectName, int keyUsage, int extendedKeyUsage,
		int isCA, int pathLength, int validity, int keySize, Object extensions)
	{
		return run(() -> {
			Cert t = cert(c);
			if ((flags & 3) == 0)
				throw new Fail(UNSUPPORTED);
			KeyPair kp = keyHandle != 0 ? keyPair(keyHandle) : null;
			if (kp == null)
			{
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(keySize);
				kp = g.generateKeyPair();
			}
			t.csr = null;
			t.cert = t.ca = null;
			X500Name dn = new X500Name(subjectName);
			List<Extension> l = handed(extensions);
			if (keyUsage != 0)
				merge(l, keyUsage(keyUsage, 1));
			if (extendedKeyUsage != 0)
				merge(l, extendedKeyUsage(extendedKeyUsage, 0));
			merge(l, basicConstraints(isCA, pathLength, 1));
			if ((flags & 1) != 0)
				t.csr = new JcaPKCS10CertificationRequestBuilder(dn, kp.getPublic()).addAttribute(
					PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, new Extensions(l.toArray(new Extension[0])))
					.build(signer(kp.getPrivate())).getEncoded();
			if ((flags & 2) != 0)
				t.cert = t.ca = issue(dn, dn, SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()), validity,
					l, kp.getPrivate());
			t.kp = kp;
		});
	}

	static int certificateSignCertificate(int c, int cache, int keyType, byte[] key, String password, int validity,
		int flags, Object extensions)
	{
		return run(() -> {
			Cert t = cert(c);
			PrivateKeyInfo k = keyInfo(keyType, key, password);
			BigInteger modulus = k == null ? null : RSAPrivateKey.getInstance(k.parsePrivateKey()).getModulus();
			Elem request = null;
			X509CertificateHolder ca = null;
			for (Elem e : ctx(cache, Cache.class, NO_CONTEXT))
				if (request == null && e.type() == 2)
					request = e;
				else if (ca == null && e.type() == 1)
				{
					X509CertificateHolder h = new X509CertificateHolder(e.der());
					if (RSAPublicKey.getInstance(h.getSubjectPublicKeyInfo().parsePublicKey()).getModulus().equals(modulus))
						ca = h;
				}
			ca = ca != null ? ca : t.ca;
			if (request == null || ca == null)
				throw new Fail(NOT_FOUND);
			Req r = request(request.der());
			List<Extension> l = handed(extensions);
			if (r.ext != null)
				for (ASN1ObjectIdentifier o : r.ext.getExtensionOIDs())
					merge(l, r.ext.getExtension(o));
			X509CertificateHolder x = issue(ca.getSubject(), r.subject, r.key, validity, l, privateKey(k));
			if (!x.isSignatureValid(new JcaContentVerifierProviderBuilder().build(ca)))
				throw new Fail(BAD_KEY);
			t.cert = x;
		});
	}

	static int certificateCertificateInfo(int c, byte[][] out)
	{
		return run(() -> {
			X509CertificateHolder x = cert(c).cert;
			if (x == null)
				throw new Fail(NOT_FOUND);
			out[0] = x.getEncoded();
		});
	}

	static int certificateCSRInfo(int c, byte[][] out)
	{
		return run(() -> {
			out[0] = cert(c).csr;
			if (out[0] == null)
				throw new Fail(NOT_FOUND);
		});
	}

	static int certificateConvertKeyFormat(int c, int from, int to, byte[] key, byte[][] out)
	{
		return run(() -> {
			cert(c);
			PrivateKeyInfo i = keyInfo(from, key, null);
			if (i == null)
				throw new Fail(UNSUPPORTED);
			out[0] = keyForm(to, i);
		});
	}

	static int certificateSignData(int c, int keyContext, int messageType, byte[] data, byte[][] signature)
	{
		return run(() -> {
			cert(c);
			if (messageType < 0 || messageType >= SIGS.length)
				throw new Fail(UNSUPPORTED);
			Signature s = Signature.getInstance(SIGS[messageType]);
			s.initSign(keyPair(keyContext).getPrivate());
			s.update(data);
			signature[0] = s.sign();
		});
	}

	static int certificateWrappedPrivateKeyInfo(int c, byte[][] out)
	{
		return run(() -> out[0] = keyForm(1, PrivateKeyInfo.getInstance(keyPair(c).getPrivate().getEncoded())));
	}

	static int certificateEncodeKeyUsageExtension(int c, int keyUsage, int critical, byte[][] out)
	{
		return run(() -> {
			cert(c);
			out[0] = keyUsage(keyUsage, critical).getEncoded();
		});
	}

	static int certificateEncodeExtendedKeyUsageExtension(int c, int keyUsage, int critical, byte[][] out)
	{
		return run(() -> {
			cert(c);
			out[0] = extendedKeyUsage(keyUsage, critical).getEncoded();
		});
	}

	static int certificateEncodeBasicConstraintsExtension(int c, int isCA, int pathLength, int critical, byte[][] out)
	{
		return run(() -> {
			cert(c);
			out[0] = basicConstraints(isCA, pathLength, critical).getEncoded();
		});
	}

	static int certificateEncodeSubjectAltNamesExtension(int c, Object altNames, int critical, byte[][] out)
	{
		return run(() -> {
			cert(c);
			int[] types = (int[]) altNames.getClass().getMethod("getTypes").invoke(altNames);
			String[] names = (String[]) altNames.getClass().getMethod("getNames").invoke(altNames);
			GeneralName[] g = new GeneralName[types.length];
			for (int i = 0; i < g.length; i++)
				g[i] = new GeneralName(types[i], names[i]);
			out[0] = extension(Extension.subjectAlternativeName, critical, new GeneralNames(g)).getEncoded();
		});
	}

	// ---- the cache

	static Cache cache(int c) throws Fail
	{
		return ctx(c, Cache.class, NO_CONTEXT);
	}

	static byte[] id(Elem e, int radix) throws Exception
	{
		byte[] h = MessageDigest.getInstance("SHA-1").digest(e.der());
		return radix == 0 ? h : new BigInteger(1, h).toString(radix).getBytes();
	}

	static Elem find(Cache k, String id) throws Exception
	{
		for (Elem e : k)
			if (new String(id(e, 16)).equalsIgnoreCase(id))
				return e;
		throw new Fail(NOT_FOUND);
	}

	/** The NPKIT_PEM_OBJ_* type of a DER element read from a file. */
	static int type(ASN1Primitive p)
	{
		List<Function<Object, ?>> f = List.of(Certificate::getInstance, CertificationRequest::getInstance,
			CertificateList::getInstance, ContentInfo::getInstance, EncryptedPrivateKeyInfo::getInstance,
			RSAPrivateKey::getInstance, PrivateKeyInfo::getInstance);
		int[] types = { 1, 2, 4, 5, 6, 8, 9 };
		for (int i = 0; i < types.length; i++)
			try
			{
				f.get(i).apply(p);
				return types[i];
			}
			catch (RuntimeException e)
			{
			}
		return 0;
	}

	static int cacheCreateContext(Integer c)
	{
		return run(() -> open(c, new Cache()));
	}

	static int cacheFreeContext(int c)
	{
		return run(() -> CTX.remove(c));
	}

	static int cacheClearAllElements(int c)
	{
		return run(() -> cache(c).clear());
	}

	static int cacheAddElement(int c, int type, byte[] element)
	{
		return run(() -> cache(c).add(new Elem(type, element)));
	}

	static int cacheElementInfo(int c, int i, Integer flags, byte[][] id, int radix)
	{
		return run(() -> {
			Elem e = at(cache(c), i);
			set(flags, e.type());
			id[0] = id(e, radix);
		});
	}

	static int cacheWrite(int c, int fileType, String fileName, String output)
	{
		return run(() -> {
			Cache k = cache(c);
			Path p = Path.of(fileName);
			if (fileType < 100 && Files.exists(p))
				throw new Fail(FILE_EXISTS);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			if (fileType % 100 == 0)
				for (Elem e : k)
					o.write(e.der());
			else if (fileType % 100 == 1)
				try (PemWriter w = new PemWriter(new OutputStreamWriter(o)))
				{
					for (Elem e : k)
						w.writeObject(new PemObject(PEM[e.type()], e.der()));
				}
			else
				throw new Fail(UNSUPPORTED);
			try
			{
				Files.write(p, o.toByteArray());
			}
			catch (IOException e)
			{
				throw new Fail(IO);
			}
		});
	}

	static int cacheRead(int c, int fileType, String fileName, String output, Integer count)
	{
		return run(() -> {
			Cache k = cache(c);
			byte[] b;
			try
			{
				b = Files.readAllBytes(Path.of(fileName));
			}
			catch (IOException e)
			{
				throw new Fail(IO);
			}
			List<Elem> l = new ArrayList<>();
			if (fileType % 100 == 1)
			{
				PemReader r = new PemReader(new InputStreamReader(new ByteArrayInputStream(b)));
				for (PemObject o; (o = r.readPemObject()) != null;)
					l.add(new Elem(Math.max(0, Arrays.asList(PEM).indexOf(o.getType())), o.getContent()));
			}
			else if (fileType % 100 == 0)
			{
				ASN1InputStream in = new ASN1InputStream(b);
				for (ASN1Primitive p; (p = in.readObject()) != null;)
					l.add(new Elem(type(p), p.getEncoded()));
			}
			else
				throw new Fail(UNSUPPORTED);
			k.addAll(l);
			set(count, l.size());
		});
	}

	static int cacheAddPKCS12Elements(int c, String password, byte[] pkcs12, Integer flags)
	{
		return run(() -> {
			Cache k = cache(c);
			PKCS12PfxPdu pfx = new PKCS12PfxPdu(pkcs12);
			char[] pw = password.toCharArray();
			if (pfx.hasMac() && !pfx.isMacValid(new JcePKCS12MacCalculatorBuilderProvider().setProvider(BC), pw))
				throw new Fail(BAD_KEY);
			var d = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(BC).build(pw);
			List<Elem> l = new ArrayList<>();
			for (var i : pfx.getContentInfos())
				for (PKCS12SafeBag b : (i.getContentType().equals(PKCSObjectIdentifiers.encryptedData)
					? new PKCS12SafeBagFactory(i, d) : new PKCS12SafeBagFactory(i)).getSafeBags())
				{
					Object v = b.getBagValue();
					if (v instanceof PKCS8EncryptedPrivateKeyInfo e)
						v = e.decryptPrivateKeyInfo(d);
					if (v instanceof PrivateKeyInfo p)
						l.add(new Elem(9, p.getEncoded()));
					else if (v instanceof X509CertificateHolder x)
						l.add(new Elem(1, x.getEncoded()));
				}
			k.addAll(l);
		});
	}

	static int cacheExportToPKCS12(int c, int flags, String keyId, String certId, String password, byte[][] pkcs12)
	{
		return run(() -> {
			Cache k = cache(c);
			Elem key = find(k, keyId);
			java.security.cert.Certificate x = CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(find(k, certId).der()));
			PrivateKey p = privateKey(keyInfo(key.type() == 6 ? 1 : key.type() == 8 ? 4 : 2, key.der(), null));
			KeyStore s = KeyStore.getInstance("PKCS12");
			s.load(null, null);
			s.setKeyEntry("1", p, password.toCharArray(), new java.security.cert.Certificate[] { x });
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			s.store(o, password.toCharArray());
			pkcs12[0] = o.toByteArray();
		});
	}
}
