package com.syrorio.b2b.ee.tds.rt;

public class GNVPatchVersion
{

  /**
   * Fixed value returned unchanged by getPatchVersion.
   */
  private static final String msPatchVersion = "C";

  /**
   * This method returns the patch version of the image.
   */
  public static String getPatchVersion()
  {
    return msPatchVersion;
  }

}
