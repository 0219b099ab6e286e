package com.syrorio.b2b.rt;

import java.util.ResourceBundle;

/**
 * Runtime error: a message id of the rt bundle (com.syrorio.b2b.rt.RTMessages), or a text.
 */
public class GNVException extends Exception
{
  public GNVException(String asMessage)
  {
    super(getText(asMessage));
  }

  private static String getText(String asMessage)
  {
    ResourceBundle lBundle = GNVResourceBundle.getBundle("com.syrorio.b2b.rt.RTMessages");
    return lBundle.containsKey(asMessage) ? lBundle.getString(asMessage) : asMessage;
  }
}
