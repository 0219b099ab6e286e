/*
 * Keeps the name a connection was made with and returns it as its full connection name.
 */
package com.syrorio.b2b.rt.connection;

/**
 * A named connection resource.
 */
public class GNVConnectionComponent
{
  private String msName;

  public GNVConnectionComponent(String asName)
  {
    msName = asName;
  }

  public String getFullConnectionName()
  {
    return msName;
  }
}
