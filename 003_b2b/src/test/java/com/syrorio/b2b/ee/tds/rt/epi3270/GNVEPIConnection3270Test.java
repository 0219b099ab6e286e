/*
 * Tests GNVEPIConnection3270 through a connection conn and component A, built fresh for each test.
 * A logging listener on conn records every event, so each test checks both the log and A's XML
 * screen document. The sign-on screen's third field takes a user id. The tests cover connect,
 * send, passing the session to another component through GNVExecuteTDSComponentAction and back,
 * and disconnect.
 */
package com.syrorio.b2b.ee.tds.rt.epi3270;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.ctg.epi.EPITerminal;
import com.ibm.ctg.epi.Screen;
import com.syrorio.b2b.ee.tds.rt.GNV3270RuntimeException;
import com.syrorio.b2b.ee.tds.rt.GNVComponent3270;
import com.syrorio.b2b.ee.tds.rt.GNVConnection3270;
import com.syrorio.b2b.ee.tds.rt.GNVExecuteTDSComponentAction;
import com.syrorio.b2b.ee.tds.rt.GNVPatchVersion;
import com.syrorio.b2b.ee.tds.rt.GNVTerminal3270;
import com.syrorio.b2b.ee.tds.rt.terminal.GNVTdsDefaultScreen;
import com.syrorio.b2b.rt.GNVActionComponent;
import com.syrorio.b2b.rt.GNVException;
import com.syrorio.b2b.rt.action.GNVBaseAction;

import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class GNVEPIConnection3270Test
{
  final GNVConnection3270 conn = new GNVConnection3270("Host", "tcp://localhost:2006", "REGION1");
  final GNVComponent3270 a = new GNVComponent3270("A", conn);
  final List<String> log = new Vector<>();

  GNVEPIConnection3270Test()
  {
    // A's constructor already added its own listener, which keeps A's screen document. conn
    // therefore has two listeners: A's and this logging one.
    conn.addTerminalListener(new GNVTerminal3270(a)
    {
      public void terminalScreen(GNVTdsDefaultScreen aScreen) { log.add("screen"); }
      public void terminalConnected() { log.add("connected"); }
      public void terminalDisconnected() { log.add("disconnected"); }
      public void terminalError(String asError) { log.add("error " + asError); }
    });
  }

  static String text(GNVComponent3270 aComponent)
  {
    return aComponent.getXMLScreenDocument().getDocumentElement().getTextContent();
  }

  /** The XML node of an action that executes the named component. */
  static Element action(String asComponent) throws Exception
  {
    Element lNode = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("ACTION");
    lNode.setAttribute("Component", asComponent);
    return lNode;
  }

  @Test
  void connectShowsTheSignOnScreen()
  {
    conn.connect();
    assertTrue(conn.getConnectionHandler().isConnected());
    assertEquals(List.of("connected", "screen"), log);
    Element lScreen = a.getXMLScreenDocument().getDocumentElement();
    // Cursor 256 is a 0-based offset: on 80 columns, row 4, column 17 gives (4 - 1) * 80 + 17 - 1
    // = 256.
    assertEquals("24 80 256", lScreen.getAttribute("Rows") + " " + lScreen.getAttribute("Columns") + " " + lScreen.getAttribute("Cursor"));
    assertTrue(text(a).startsWith("Sign-on to REGION1"));
    // Child 2 is the third FIELD element, field number 3, the one the later tests type a user id
    // into.
    assertEquals("false", ((Element) lScreen.getChildNodes().item(2)).getAttribute("Protected"));
  }

  @Test
  void patchVersionIsC()
  {
    assertEquals("C", GNVPatchVersion.getPatchVersion());
  }

  @Test
  void sendHandsTheModifiedFieldsAndCursorToTheHost() throws Exception
  {
    conn.connect();
    GNVEPIConnection3270 lHandler = conn.getConnectionHandler();
    lHandler.setAID("ENTER");
    lHandler.send();
    assertTrue(text(a).endsWith("Please type your user id."));
    lHandler.getField(3).setText("ALICE");
    // The field belongs to GNVTdsDefaultScreen, so the handler is one. 24 * 80 - 1 = 1919 is the
    // last cell, which the sent screen reports as row 24, column 80.
    java.lang.reflect.Field lCursor = GNVTdsDefaultScreen.class.getDeclaredField("miCursorPosition");
    lCursor.setAccessible(true);
    lCursor.setInt(lHandler, 24 * 80 - 1);
    Screen lSent = lHandler.mCurrentTerminal.getScreen();
    lHandler.setAID("ENTER");
    lHandler.send();
    assertEquals("Sign-on is complete (user id ALICE).", text(a));
    assertEquals("24 80", lSent.getCursorRow() + " " + lSent.getCursorColumn());
    // A third send after sign-on finds no waiting transaction. It reaches the listeners as an
    // error, not as an exception.
    lHandler.send();
    assertEquals("error java.lang.IllegalStateException: No transaction waits for input", log.get(log.size() - 1));
    // connect() makes a new handler with a fresh sign-on, where PF1 is not handled.
    conn.connect();
    conn.getConnectionHandler().setAID("PF1");
    conn.getConnectionHandler().send();
    assertEquals("error Transaction CESN ended abnormally: key PF1 is not handled", log.get(log.size() - 1));
  }

  @Test
  void executeRunsAnotherComponentOnTheSameSession() throws Exception
  {
    GNVComponent3270 lB = new GNVComponent3270("B", new GNVConnection3270("Host", "tcp://localhost:2006", "REGION1"));
    Document[] lStart = new Document[1];
    // B's only action types BOB into field 3 of the screen it was handed and sends. lStart keeps
    // the document B saw first.
    lB.addAction(new GNVBaseAction("SignOn", lB)
    {
      public void apply()
      {
        lStart[0] = lB.getXMLScreenDocument();
        GNVEPIConnection3270 lHandler = lB.getConnection3270().getConnectionHandler();
        lHandler.getField(3).setText("BOB");
        lHandler.setAID("ENTER");
        lHandler.send();
      }
    });
    Element lNode = action("B");
    GNVExecuteTDSComponentAction lAction = new GNVExecuteTDSComponentAction("ExecuteTDSComponent", a, lNode);
    a.addAction(lAction);
    conn.connect();
    Document lSignOn = a.getXMLScreenDocument();
    // Executing A runs B on A's session. B starts from A's sign-on document, A ends up sharing B's
    // last document, and B's handler is cleared.
    a.execute();
    assertSame(lSignOn, lStart[0]);
    assertEquals("Sign-on is complete (user id BOB).", text(lB));
    assertSame(lB.getXMLScreenDocument(), a.getXMLScreenDocument());
    assertNull(lB.getConnection3270().getConnectionHandler());
    // B's screens never reached conn's logging listener. The session is back on conn, and since
    // sign-on is complete this send logs an error.
    conn.getConnectionHandler().send();
    assertEquals(List.of("connected", "screen"), log.subList(0, 2));
    assertTrue(log.get(2).startsWith("error"));
    assertEquals("Sign-on is complete (user id BOB).", text(a));

    assertTrue(lAction.getDescription().contains("<ACTION Type=ExecuteTDSComponent><PROPERTY Name=Connection>Host</PROPERTY>"));
    GNVExecuteTDSComponentAction lCopy = (GNVExecuteTDSComponentAction) lAction.clone();
    assertEquals(lAction.getDescription(), lCopy.getDescription());
    assertSame(lB, lCopy.getActionComponent());
    lCopy.setXComponent(lB);
    assertSame(a, lAction.getXComponent());
  }

  @Test
  void aFailingComponentGivesTheSessionBack() throws Exception
  {
    GNVComponent3270 lC = new GNVComponent3270("C", new GNVConnection3270("Host", "tcp://localhost:2006", "REGION1"));
    lC.addAction(new GNVBaseAction("Fail", lC)
    {
      public void apply() throws GNVException
      {
        throw new GNVException("rt003702");
      }
    });
    Element lNode = action("C");
    a.addAction(new GNVExecuteTDSComponentAction("ExecuteTDSComponent", a, lNode));
    conn.connect();
    // Even when C's action throws, the session returns to conn, so ENTER still gives the next
    // sign-on screen.
    assertThrows(GNVException.class, a::execute);
    conn.getConnectionHandler().setAID("ENTER");
    conn.getConnectionHandler().send();
    assertTrue(text(a).endsWith("Please type your user id."));
  }

  @Test
  void executeRefusesAMissingOrNon3270Component() throws Exception
  {
    GNVExecuteTDSComponentAction lAction = new GNVExecuteTDSComponentAction("ExecuteTDSComponent", a);
    lAction.setXComponent(a);
    // Without a Component attribute there is no target, and GNVException is expected. A target or
    // executing component that is not a 3270 component gives GNV3270RuntimeException.
    assertThrows(GNVException.class, lAction::apply);
    GNVActionComponent lPlain = new GNVActionComponent("Plain");
    Element lNode = action("Plain");
    assertThrows(GNV3270RuntimeException.class, new GNVExecuteTDSComponentAction("ExecuteTDSComponent", a, lNode)::apply);
    lNode.setAttribute("Component", "A");
    lAction = new GNVExecuteTDSComponentAction("ExecuteTDSComponent", a, lNode);
    lAction.setXComponent(lPlain);
    assertThrows(GNV3270RuntimeException.class, lAction::apply);
  }

  @Test
  void disconnectReleasesTheTerminalOnItsOwnThread() throws Exception
  {
    conn.connect();
    GNVEPIConnection3270 lHandler = conn.getConnectionHandler();
    EPITerminal lOld = lHandler.mTerminal;
    conn.disconnect();
    assertEquals("disconnected", log.get(log.size() - 1));
    // disconnect swaps in a new, unconnected terminal at once and releases the old one on another
    // thread. The old terminal's state is therefore polled for up to 5 seconds.
    assertNotSame(lOld, lHandler.mTerminal);
    assertFalse(lHandler.mTerminal.isConnected());
    for (int i = 0; i < 100 && lOld.isConnected(); i++)
    {
      Thread.sleep(50);
    }
    assertFalse(lOld.isConnected());
  }
}
