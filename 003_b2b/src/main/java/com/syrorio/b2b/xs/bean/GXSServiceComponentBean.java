/*
 * Calls a named service on input XML documents. setServiceName and setInputXMLDoc come first, then
 * execute() looks the service up in GXSServiceFactory and runs it.
 */
package com.syrorio.b2b.xs.bean;

import com.syrorio.b2b.xs.GXSException;
import com.syrorio.b2b.xs.GXSServiceFactory;
import com.syrorio.b2b.xs.IGXSService;

/**
 * Calls the service of a name on the input XML documents.
 */
public class GXSServiceComponentBean
{
	private String msServiceName = null;
	private String[] mInputXMLDocs = null;

	public void setServiceName(String asServiceName)
	{
		msServiceName = asServiceName;
	}

	public void setInputXMLDoc(String[] aInputXMLDocs)
	{
		mInputXMLDocs = aInputXMLDocs;
	}

	public void execute() throws GXSException
	{
		IGXSService lService = GXSServiceFactory.getService(msServiceName);
		try
		{
			lService.execute(mInputXMLDocs);
		}
		catch (Exception lExcp)
		{
			// Any exception from the service is wrapped with the service name. A failed lookup
			// throws its GXSException before this try.
			throw new GXSException("Service " + msServiceName + " failed", lExcp);
		}
	}
}
