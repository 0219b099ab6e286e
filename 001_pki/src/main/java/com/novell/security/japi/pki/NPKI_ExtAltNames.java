package com.novell.security.japi.pki;

import java.util.ArrayList;
import java.util.List;

/**
 * The alternative names handed to NPKITcertificate.encodeSubjectAltNamesExtension: each a
 * GeneralName type (its tag: 1 rfc822Name, 2 dNSName, 4 directoryName, 6 URI, 7 iPAddress,
 * 8 registeredID) and its value as text.
 */
public class NPKI_ExtAltNames
{
	private final List<Integer> m_types = new ArrayList<Integer>();
	private final List<String> m_names = new ArrayList<String>();

	public void add(int type, String name)
	{
		m_types.add( type );
		m_names.add( name );
	}

	public int[] getTypes()
	{
		return m_types.stream().mapToInt( Integer::intValue ).toArray();
	}

	public String[] getNames()
	{
		return m_names.toArray( new String[0] );
	}
}
