package com.syrorio.b2b.rt;

import java.util.ResourceBundle;

/**
 * Finds the runtime's message bundles.
 */
public class GNVResourceBundle
{
  public static ResourceBundle getBundle(String asName)
  {
    return ResourceBundle.getBundle(asName);
  }
}
