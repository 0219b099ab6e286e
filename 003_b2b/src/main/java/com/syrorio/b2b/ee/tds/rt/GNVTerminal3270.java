package com.syrorio.b2b.ee.tds.rt;

import com.syrorio.b2b.ee.tds.rt.terminal.GNVTdsDefaultScreen;

/**
 * Terminal listener of a 3270/5250 component: keeps the component's XML screen document up to
 * date with each screen. The other events are there for listeners that need them.
 */
public class GNVTerminal3270
{
  private GNVComponent3270 mComponent;

  public GNVTerminal3270(GNVComponent3270 aComponent)
  {
    mComponent = aComponent;
  }

  public void terminalScreen(GNVTdsDefaultScreen aScreen)
  {
    mComponent.setXMLScreenDocument(aScreen.getXMLScreenDocument());
  }

  public void terminalConnected()
  {
  }

  public void terminalDisconnected()
  {
  }

  public void terminalStatus(String asStatus)
  {
  }

  public void terminalError(String asError)
  {
  }
}
