/*
 * Holds one 3270/5250 session for a named connection. connect() makes a GNVEPIConnection3270 for
 * this connection and opens it, and session events arrive through the terminal* methods. Those
 * methods pass each event to every registered GNVTerminal3270, in registration order.
 * setConnectionHandler can swap in another connection's handler, so a session can move between
 * connections. disconnect() acts on whichever handler is current.
 */
package com.syrorio.b2b.ee.tds.rt;

import com.syrorio.b2b.ee.tds.rt.epi3270.GNVEPIConnection3270;
import com.syrorio.b2b.ee.tds.rt.terminal.GNVTdsDefaultScreen;
import com.syrorio.b2b.rt.connection.GNVConnectionComponent;

import java.util.Vector;
import java.util.function.Consumer;

/**
 * A 3270/5250 connection: a gateway URL and a region. It holds the connection handler of its
 * session and passes the handler's events on to its terminal listeners.
 */
public class GNVConnection3270 extends GNVConnectionComponent
{
  private String msConnectionURL;
  private String msConnectionRegion;
  private GNVEPIConnection3270 mConnectionHandler = null;
  /**
   * Listeners are told in the order they were added. One listener added twice is told twice.
   */
  private Vector<GNVTerminal3270> mListeners = new Vector<>();

  public GNVConnection3270(String asName, String asConnectionURL, String asConnectionRegion)
  {
    super(asName);
    msConnectionURL = asConnectionURL;
    msConnectionRegion = asConnectionRegion;
  }

  public String getConnectionURL()
  {
    return msConnectionURL;
  }

  public String getConnectionRegion()
  {
    return msConnectionRegion;
  }

  /**
   * Opens the session.
   */
  public void connect()
  {
    // Every connect makes a new handler, replacing any handler set earlier through
    // setConnectionHandler.
    mConnectionHandler = new GNVEPIConnection3270(this);
    mConnectionHandler.connect();
  }

  /**
   * Releases the session's terminal, whose events no longer reach this connection, and tells the
   * listeners.
   */
  public void disconnect()
  {
    mConnectionHandler.disconnect();
    // Listeners hear terminalDisconnected only after the handler has disconnected.
    terminalDisconnected();
  }

  public GNVEPIConnection3270 getConnectionHandler()
  {
    return mConnectionHandler;
  }

  public void setConnectionHandler(GNVEPIConnection3270 aConnectionHandler)
  {
    mConnectionHandler = aConnectionHandler;
  }

  public void addTerminalListener(GNVTerminal3270 aListener)
  {
    mListeners.addElement(aListener);
  }

  public void removeListener(GNVTerminal3270 aListener)
  {
    // removeElement drops only the first occurrence of a listener that was added more than once.
    mListeners.removeElement(aListener);
  }

  public void removeAllTerminalListeners()
  {
    mListeners.removeAllElements();
  }

  public void terminalConnected()
  {
    tell(lListener -> lListener.terminalConnected());
  }

  public void terminalDisconnected()
  {
    tell(lListener -> lListener.terminalDisconnected());
  }

  public void terminalScreen(GNVTdsDefaultScreen aScreen)
  {
    tell(lListener -> lListener.terminalScreen(aScreen));
  }

  public void terminalStatus(String asStatus)
  {
    tell(lListener -> lListener.terminalStatus(asStatus));
  }

  public void terminalError(String asError)
  {
    tell(lListener -> lListener.terminalError(asError));
  }

  private void tell(Consumer<GNVTerminal3270> aEvent)
  {
    for (GNVTerminal3270 lListener : mListeners)
    {
      aEvent.accept(lListener);
    }
  }
}
