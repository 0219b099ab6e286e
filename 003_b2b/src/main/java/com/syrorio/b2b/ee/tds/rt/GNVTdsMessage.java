package com.syrorio.b2b.ee.tds.rt;

import com.syrorio.b2b.rt.GNVBaseMessage;

/**
 * A message of the 3270/5250 runtime's bundle, com.syrorio.b2b.ee.tds.rt.RTMessages.
 */
public class GNVTdsMessage extends GNVBaseMessage
{
  public GNVTdsMessage(String asId, Object[] aArguments)
  {
    super("com.syrorio.b2b.ee.tds.rt.RTMessages", asId, aArguments);
  }
}
