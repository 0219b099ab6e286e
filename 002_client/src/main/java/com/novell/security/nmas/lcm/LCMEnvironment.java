package com.novell.security.nmas.lcm;

/**
 * What the application hands to NMASCallbackHandler: the login methods that it can do, the way
 * to prompt its user, and where the login's final code goes.
 */
public interface LCMEnvironment
{
    LCMRegistry getLcmRegistry();

    void signalNMASLoginComplete(int completionStatus);

    void sendPromptToUser(LCMUserPrompt prompt) throws LCMUserInterfaceException;

    String getUserResponse() throws LCMUserInterfaceException;
}
