package com.syrorio.b2b.xs;

/**
 * Set by the hosting server; makes the threads that service calls run on.
 */
public interface IGXSFrameworkFactory
{
	Thread createThread(Runnable aRunnable, String asName);
}
