package com.novell.security.nmas.lcm;

import javax.security.auth.callback.Callback;

/**
 * Asks the application to show a login method's prompt to the user and carries the answer back.
 */
public class LCMUserPromptCallback implements Callback
{
    private final LCMUserPrompt lcmUserPrompt;
    private String lcmUserResponse = null;

    public LCMUserPromptCallback(LCMUserPrompt lcmUserPrompt)
    {
        this.lcmUserPrompt = lcmUserPrompt;
    }

    public LCMUserPrompt getLcmUserPrompt()
    {
        return lcmUserPrompt;
    }

    public void setLcmUserResponse(String lcmUserResponse)
    {
        this.lcmUserResponse = lcmUserResponse;
    }

    public String getLcmUserResponse()
    {
        return lcmUserResponse;
    }
}
