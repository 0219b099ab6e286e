package com.novell.security.nmas.lcm;

/**
 * A prompt that a login method shows to the user.
 */
public class LCMUserPrompt
{
    private final String prompt;

    public LCMUserPrompt(String prompt)
    {
        this.prompt = prompt;
    }

    public String getPrompt()
    {
        return prompt;
    }
}
