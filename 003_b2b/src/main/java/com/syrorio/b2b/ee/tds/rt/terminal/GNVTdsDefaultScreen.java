package com.syrorio.b2b.ee.tds.rt.terminal;

import com.syrorio.b2b.ee.tds.rt.epi3270.GNVEPIField;
import com.syrorio.b2b.rt.GNVException;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Screen model: rows, columns, size, the fields (numbered from 1) and the cursor position, a
 * 0-based offset where a negative value means no cursor; and the XML screen document built from
 * them.
 */
public abstract class GNVTdsDefaultScreen
{
  protected int miRows = 0;
  protected int miColumns = 0;
  protected int miSize = 0;
  protected Vector<GNVEPIField> fields = new Vector<>();
  protected int miCursorPosition = -1;
  private Document mXMLScreenDocument = null;

  /**
   * Fills <fields> from the current screen and sets rows, columns and size.
   * @return the number of fields
   */
  public abstract int buildIGNVFields();

  /**
   * Builds the fields, the cursor position (the start of the field that holds the cursor) and the
   * XML screen document.
   * @return false when the screen has no fields, so no screen was built
   */
  public boolean buildFields() throws GNVException
  {
    if (buildIGNVFields() == 0)
    {
      return false;
    }
    Document lDoc;
    try
    {
      lDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }
    catch (ParserConfigurationException ex)
    {
      throw new GNVException(ex.getMessage());
    }
    Element lScreen = lDoc.createElement("SCREEN");
    lScreen.setAttribute("Rows", String.valueOf(miRows));
    lScreen.setAttribute("Columns", String.valueOf(miColumns));
    miCursorPosition = -1;
    for (GNVEPIField lField : fields)
    {
      int liPosition = (lField.getRow() - 1) * miColumns + lField.getColumn() - 1;
      if (lField.hasCursor())
      {
        miCursorPosition = liPosition;
      }
      Element lElement = lDoc.createElement("FIELD");
      lElement.setAttribute("Position", String.valueOf(liPosition));
      lElement.setAttribute("Length", String.valueOf(lField.getLength()));
      lElement.setAttribute("Protected", String.valueOf(lField.isProtected()));
      lElement.setTextContent(lField.getText());
      lScreen.appendChild(lElement);
    }
    lScreen.setAttribute("Cursor", String.valueOf(miCursorPosition));
    lDoc.appendChild(lScreen);
    mXMLScreenDocument = lDoc;
    return true;
  }

  public Document getXMLScreenDocument()
  {
    return mXMLScreenDocument;
  }

  public int getColumns()
  {
    return miColumns;
  }

  public int getFieldCount()
  {
    return fields.size();
  }

  /**
   * @param aiIndex field number, from 1
   */
  public GNVEPIField getField(int aiIndex)
  {
    return fields.elementAt(aiIndex - 1);
  }
}
