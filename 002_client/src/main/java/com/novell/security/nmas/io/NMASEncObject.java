package com.novell.security.nmas.io;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Encryption of the NMAS session data.
 */
public class NMASEncObject
{
    /**
     * Tells whether this Java runtime offers the cipher that encrypted session data needs.
     */
    public static boolean canDoCrypto()
    {
        try
        {
            Cipher.getInstance("AES/CBC/PKCS5Padding");
            return true;
        }
        catch(GeneralSecurityException e)
        {
            return false;
        }
    }
}
