package com.syrorio.b2b.ee.tds.rt;

import com.syrorio.b2b.ee.tds.rt.epi3270.GNVEPIConnection3270;
import com.syrorio.b2b.rt.GNVActionComponent;

import org.w3c.dom.Document;

/**
 * A 3270/5250 component: its own connection, whose terminal listener keeps the component's XML
 * screen document up to date.
 */
public class GNVComponent3270 extends GNVActionComponent
{
  private GNVConnection3270 mConnection;
  private Document mXMLScreenDocument = null;

  public GNVComponent3270(String asName, GNVConnection3270 aConnection)
  {
    super(asName);
    mConnection = aConnection;
    mConnection.addTerminalListener(new GNVTerminal3270(this));
  }

  public GNVConnection3270 getConnection3270()
  {
    return mConnection;
  }

  public Document getXMLScreenDocument()
  {
    return mXMLScreenDocument;
  }

  public void setXMLScreenDocument(Document aDocument)
  {
    mXMLScreenDocument = aDocument;
  }

  /**
   * Hands the live session (this connection's handler) and its current XML screen document to the
   * target's connection, and points the handler at that connection.
   */
  public void passConnectionToComponent(GNVComponent3270 aTarget)
  {
    GNVEPIConnection3270 lHandler = mConnection.getConnectionHandler();
    aTarget.getConnection3270().setConnectionHandler(lHandler);
    lHandler.setConnection(aTarget.getConnection3270());
    aTarget.setXMLScreenDocument(lHandler.getXMLScreenDocument());
  }
}
