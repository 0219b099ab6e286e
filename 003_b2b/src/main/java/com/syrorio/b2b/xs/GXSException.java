package com.syrorio.b2b.xs;

/**
 * Thrown when a service cannot be found or fails, or when no framework factory is set.
 */
public class GXSException extends Exception
{
	public GXSException(String asMessage, Throwable aCause)
	{
		super(asMessage, aCause);
	}
}
