package com.novell.security.nmas.client;

/**
 * Thrown by NMASCallbackHandler.handleNMASCallback for a request type that it does not know.
 */
public class InvalidNMASCallbackException extends Exception
{
}
