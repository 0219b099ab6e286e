package com.syrorio.b2b.ee.tds.rt;

/**
 * Unchecked error of the 3270/5250 runtime: a text, or a message id of RTMessages with arguments.
 */
public class GNV3270RuntimeException extends RuntimeException
{
  public GNV3270RuntimeException(String asMessage)
  {
    super(asMessage);
  }

  public GNV3270RuntimeException(String asId, Object[] aArguments)
  {
    super(new GNVTdsMessage(asId, aArguments).getText());
  }
}
