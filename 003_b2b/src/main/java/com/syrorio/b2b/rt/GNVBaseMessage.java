package com.syrorio.b2b.rt;

import java.text.MessageFormat;

/**
 * The text of a message id of a bundle, with its arguments.
 */
public class GNVBaseMessage
{
  private String msBundleName;
  private String msId;
  private Object[] mArguments;

  public GNVBaseMessage(String asBundleName, String asId, Object[] aArguments)
  {
    msBundleName = asBundleName;
    msId = asId;
    mArguments = aArguments;
  }

  public String getText()
  {
    return MessageFormat.format(GNVResourceBundle.getBundle(msBundleName).getString(msId), mArguments);
  }
}
