package com.syrorio.b2b.ee.tds.rt.epi3270;

import com.ibm.ctg.epi.Field;

/**
 * A screen field over an EPI Field. Setting its text writes it to the EPI field and marks the
 * field modified.
 */
public class GNVEPIField
{
  private Field mField;
  private boolean mbCursor;
  private boolean mbModified = false;

  public GNVEPIField(Field aField, boolean abCursor)
  {
    mField = aField;
    mbCursor = abCursor;
  }

  public int getRow()
  {
    return mField.getRow();
  }

  public int getColumn()
  {
    return mField.getColumn();
  }

  public int getLength()
  {
    return mField.length();
  }

  public boolean isProtected()
  {
    return mField.isProtected();
  }

  public boolean hasCursor()
  {
    return mbCursor;
  }

  public boolean isModified()
  {
    return mbModified;
  }

  public String getText()
  {
    return mField.getText();
  }

  public void setText(String asText)
  {
    mField.setText(asText);
    mbModified = true;
  }
}
