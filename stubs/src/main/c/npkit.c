/*
 * Stand-in for the native PKI toolbox library (libnpkit.so) that NPKIToolbox loads. Each native
 * method of NPKITcache, NPKITcertificate and NPKITcsr hands its arguments on, unchanged, to the
 * static method of the same name in the Java class npkit.Toolbox (stubs/src/main/java), which does
 * the work and returns the status. The methods take only int and object arguments, which a
 * variadic function receives as the JVM passes them on Linux x86_64 and aarch64.
 */
#include <jni.h>
#include <stdarg.h>

static jclass k;

static jint call(JNIEnv *e, jmethodID *id, const char *name, va_list a)
{
	if (!k)
		k = (*e)->NewGlobalRef(e, (*e)->FindClass(e, "npkit/Toolbox"));
	if (!*id)
		*id = (*e)->FromReflectedMethod(e, (*e)->CallStaticObjectMethod(e, k, (*e)->GetStaticMethodID(e, k,
			"method", "(Ljava/lang/String;)Ljava/lang/reflect/Method;"), (*e)->NewStringUTF(e, name)));
	return (*e)->CallStaticIntMethodV(e, k, *id, a);
}

#define I(C, M) JNIEXPORT jint JNICALL Java_com_novell_security_japi_pki_##C##_##M(JNIEnv *e, jclass c, ...) \
	{ static jmethodID id; va_list a; va_start(a, c); jint r = call(e, &id, #M, a); va_end(a); return r; }
#define V(C, M) JNIEXPORT void JNICALL Java_com_novell_security_japi_pki_##C##_##M(JNIEnv *e, jclass c, ...) \
	{ static jmethodID id; va_list a; va_start(a, c); call(e, &id, #M, a); va_end(a); }

I(NPKITcache, cacheCreateContext)
V(NPKITcache, cacheFreeContext)
V(NPKITcache, cacheClearAllElements)
I(NPKITcache, cacheAddElement)
I(NPKITcache, cacheAddPKCS12Elements)
I(NPKITcache, cacheExportToPKCS12)
I(NPKITcache, cacheElementInfo)
I(NPKITcache, cacheWrite)
I(NPKITcache, cacheRead)

I(NPKITcertificate, certificateCreateContext)
V(NPKITcertificate, certificateFreeContext)
I(NPKITcertificate, certificateCreate)
I(NPKITcertificate, certificateSignCertificate)
I(NPKITcertificate, certificateCertificateInfo)
I(NPKITcertificate, certificateCSRInfo)
I(NPKITcertificate, certificateConvertKeyFormat)
I(NPKITcertificate, certificateSignData)
I(NPKITcertificate, certificateWrappedPrivateKeyInfo)
I(NPKITcertificate, certificateEncodeKeyUsageExtension)
I(NPKITcertificate, certificateEncodeExtendedKeyUsageExtension)
I(NPKITcertificate, certificateEncodeBasicConstraintsExtension)
I(NPKITcertificate, certificateEncodeSubjectAltNamesExtension)

I(NPKITcsr, csrCreateContext)
V(NPKITcsr, csrFreeContext)
I(NPKITcsr, csrDecode)
I(NPKITcsr, csrGetExtensionData)
I(NPKITcsr, csrBasicConstraintsInfo)
I(NPKITcsr, csrKeyUsageInfo)
I(NPKITcsr, csrSubjectAltNamesInfo)
I(NPKITcsr, csrSubjectAltName)
I(NPKITcsr, csrIssuerAltNamesInfo)
I(NPKITcsr, csrIssuerAltName)
I(NPKITcsr, csrCRLDistributionPointsInfo)
I(NPKITcsr, csrCRLDistributionPoint)
I(NPKITcsr, csrDistributionPointName)
I(NPKITcsr, csrCRLIssuer)
I(NPKITcsr, csrAIAInfo)
I(NPKITcsr, csrAIA)
I(NPKITcsr, csrExtendedKeyUsageInfo)
I(NPKITcsr, csrExtendedKeyUsage)
I(NPKITcsr, csrCertificatePoliciesInfo)
I(NPKITcsr, csrCertificatePolicy)
I(NPKITcsr, csrPolicyQualifier)
I(NPKITcsr, csrNoticeNumber)

/* Stores v into the value field of the caller's Integer (t 'I'), Short ('S') or Boolean ('Z'). */
JNIEXPORT void JNICALL Java_npkit_Toolbox_put(JNIEnv *e, jclass c, jobject o, jchar t, jint v)
{
	char s[2] = { (char)t, 0 };
	jfieldID f = (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "value", s);
	if (t == 'I')
		(*e)->SetIntField(e, o, f, v);
	else if (t == 'S')
		(*e)->SetShortField(e, o, f, (jshort)v);
	else
		(*e)->SetBooleanField(e, o, f, (jboolean)v);
}
