package com.novell.security.japi.pki;

import java.util.ArrayList;
import java.util.List;

/**
 * The X.509 extensions handed to NPKITcertificate.create and signCertificate: each the DER of one
 * Extension, as the encode*Extension methods give it in slot 0.
 */
public class NPKI_ASN1_Extensions
{
	private final List<byte[]> m_extensions = new ArrayList<byte[]>();

	public void add(byte[] extension)
	{
		m_extensions.add( extension );
	}

	public byte[][] getExtensions()
	{
		return m_extensions.toArray( new byte[0][] );
	}
}
