/*
 * Keeps two static, process-wide registries: services by name (addService, getService) and one
 * framework factory (setFrameworkFactory). Both getters throw GXSException instead of returning
 * null. That happens when the name is null, no service has the name, or no factory is set.
 */
package com.syrorio.b2b.xs;

import java.util.Hashtable;

/**
 * Where services are found by name, and where the hosting server sets its framework factory.
 */
public class GXSServiceFactory
{
	private static final Hashtable<String, IGXSService> mServices = new Hashtable<>();
	private static IGXSFrameworkFactory mFrameworkFactory = null;

	public static void addService(String asName, IGXSService aService)
	{
		// A second service under the same name replaces the first.
		mServices.put(asName, aService);
	}

	public static IGXSService getService(String asName) throws GXSException
	{
		IGXSService lService = asName == null ? null : mServices.get(asName);
		if (lService == null)
		{
			throw new GXSException("No service is named " + asName, null);
		}
		return lService;
	}

	public static void setFrameworkFactory(IGXSFrameworkFactory aFactory)
	{
		mFrameworkFactory = aFactory;
	}

	public static IGXSFrameworkFactory getFrameworkFactory() throws GXSException
	{
		if (mFrameworkFactory == null)
		{
			throw new GXSException("No framework factory is set", null);
		}
		return mFrameworkFactory;
	}
}
