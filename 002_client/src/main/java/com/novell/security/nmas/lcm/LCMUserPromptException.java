package com.novell.security.nmas.lcm;

/**
 * A prompt that could not reach the user.
 */
public class LCMUserPromptException extends Exception
{
}
