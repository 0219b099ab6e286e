package com.syrorio.b2b.ee.tds.rt.epi3270;

import com.ibm.ctg.epi.AID;
import com.ibm.ctg.epi.EPITerminal;
import com.ibm.ctg.epi.Field;
import com.ibm.ctg.epi.Terminal;
import com.ibm.ctg.epi.TerminalEvent;
import com.ibm.ctg.epi.TerminalEventListener;
import com.ibm.ctg.epi.TerminalSession;
import com.syrorio.b2b.ee.tds.rt.GNV3270RuntimeException;
import com.syrorio.b2b.ee.tds.rt.GNVConnection3270;
import com.syrorio.b2b.ee.tds.rt.terminal.GNVTdsDefaultScreen;
import com.syrorio.b2b.rt.GNVException;
import com.syrorio.b2b.rt.GNVResourceBundle;

import java.util.Vector;

/**
 * This class uses EPI Terminal API to handle 3270/5250 connection in runtime
 * environment.
 */
public class GNVEPIConnection3270 extends GNVTdsDefaultScreen
  implements TerminalEventListener
{
  /**
   * Only handleScreen sets this. buildIGNVFields, send and setAID need a screen to have arrived
   * first.
   */
  TerminalSession mCurrentTerminal = null;
  EPITerminal mTerminal;
  GNVConnection3270 mConnection = null;
  int miNavigatorLevel = 0;

  /**
   * Constructor
   * @param aConnection GNVConnection3270
   */
  public GNVEPIConnection3270(GNVConnection3270 aConnection)
  {
    super();
    
    mConnection = aConnection;
    
    createTerminal();
  }

  /**
   * Registers this object as the listener. It is called again after each disconnect, so a new
   * unconnected terminal is ready for the next connect.
   */
  private void createTerminal()
  {
    mTerminal = new EPITerminal();
    mTerminal.setGatewayURL(this.getConnection().getConnectionURL());
    Terminal term = (Terminal) mTerminal.getTerminal();
    term.setServerName(this.getConnection().getConnectionRegion());
    mTerminal.addTerminalEventListener(this);
  }

  /**
   * Connect
   */
  public void connect()
  {
    // The terminal must be connected before ATI is set and the CESN transaction is started.
    mTerminal.connect();
    mTerminal.setATI(true);
    mTerminal.setTransaction("CESN");
    mTerminal.startTran();
  }

  /**
   * @return boolean
   */
  public boolean isConnected()
  {
    boolean lbResult = false;

    if (mTerminal != null)
    {
      lbResult = mTerminal.isConnected();
    }

    return lbResult;
  }

  /**
   * Releases the current terminal on a background thread and creates a new one.
   */
  public void disconnect()
  {
    if (mTerminal != null)
    {
      // The listener is removed first so that events from the terminal being released do not reach
      // this connection. The release then runs on a low-priority thread, so disconnect does not
      // wait for it.
      mTerminal.removeTerminalEventListener(this);
	  
	  ThreadGroup tg = new ThreadGroup("Disconnect EPI");
	  final Thread t = new Thread(tg, new GNVKillTerminal(mTerminal));
	  t.setPriority(Thread.MIN_PRIORITY);
	  t.start();
  	  
	  createTerminal();      
    }
  }

  /**
   * buildIGNVFields
   * Fills the <fields> Vector with the collection of IGNVField and returns
   * the number of fields contained in the <fields> vector.
   * @return int
   */
  public int buildIGNVFields() 
  {
    // The screen size is the product of its dimensions, for example 24 rows by 80 columns gives
    // 1920.
    miRows = mCurrentTerminal.getScreen().getDepth();
    miColumns = mCurrentTerminal.getScreen().getWidth();
    miSize = miRows * miColumns;
	fields = new Vector<>(mCurrentTerminal.getScreen().fieldCount());
    Field lCurrentField = null;
    GNVEPIField lField = null;
    int liCursorRow = mCurrentTerminal.getScreen().getCursorRow();
    int liCursorColumn = mCurrentTerminal.getScreen().getCursorColumn();
    boolean lbCursor = false;
    int i = 0;
	for (i = 0; i < mCurrentTerminal.getScreen().fieldCount(); i++)
	{
      // EPI fields are numbered from 1. A field holds the cursor when it is on the cursor row and
      // the cursor column falls in [column, column + length). For example, a field at column 10
      // with length 5 covers columns 10 to 14.
      lCurrentField = mCurrentTerminal.getScreen().field(i + 1);
      // mark the field that contains the cursor
      if ((lCurrentField.getRow() == liCursorRow) &&
          (lCurrentField.getColumn() <= liCursorColumn) &&
          (lCurrentField.getColumn() + lCurrentField.length() > liCursorColumn))
      {
        lbCursor = true;
      }
      else
      {
        lbCursor = false;
      }
      lField = new GNVEPIField(lCurrentField,
                               lbCursor);
      fields.addElement(lField);
    }
    // This equals the number of fields added to the vector.
    return i;
  }

  /**
  *  Overrides the finalize()
  */
  protected void finalize()
  {
    if (mTerminal != null)
    {
      if (mTerminal.isConnected())
      {
        // disconnect itself creates a replacement terminal, which is then dropped by the next
        // line.
        disconnect();
      }
      mTerminal = null;
    }
  }

  /**
   * @return GNVConnection3270
   */
  protected GNVConnection3270 getConnection()
  {
    return mConnection;
  }

  /**
   * @param aConnection GNVConnection3270
   */
  public void setConnection(GNVConnection3270 aConnection)
  {
    mConnection = aConnection;
  }


  /**
   * Indicates that the connection has been established.
   *
   * @param evt TerminalEvent
   */
  public void terminalConnected(TerminalEvent evt)
  {
    getConnection().terminalConnected();
  }

  /**
   * Indicates that the connection has been terminated.
   *
   * @param evt TerminalEvent
   */
  public void terminalDisconnected(TerminalEvent evt)
  {
    getConnection().terminalDisconnected();
  }

  /**
   * Indicates that a screen has been received.
   *
   * @param evt TerminalEvent
   */
  public void handleScreen(TerminalEvent evt)
  {
    try
    {
      mCurrentTerminal = evt.getTerminal();
	  
      // Listeners are told about the screen only when buildFields reports success.
      if (buildFields())
      {
        getConnection().terminalScreen(this);
      }
    }

    catch (GNVException ex)
    {
      String lsMessage = ex.getMessage();
	  // If the error text contains the rtTds_001001 message, a status message is posted first.
	  // Every GNVException is still rethrown as a runtime exception.
	  String lsBadExpression = GNVResourceBundle.getBundle("com.syrorio.b2b.ee.tds.rt.RTMessages")
	     .getString("rtTds_001001");
	  
	  if (lsMessage.indexOf(lsBadExpression) >= 0)
	  {
        lsMessage = "Connection broken due to expression error. See Log for details.";
        mConnection.terminalStatus(lsMessage);
	  }
	  
	  throw new GNV3270RuntimeException("rtTds_000501",
		    new Object[] {ex.getMessage()});
    }
  }

  /**
   * managed display updates
   */
  public void displayUpdate()
  {
    // Unlike handleScreen, this notifies listeners whatever buildFields returns.
    try
    {
      buildFields();
      getConnection().terminalScreen(this);
    }
    catch (GNVException ex)
    {
      throw new GNV3270RuntimeException("rtTds_000501",
                                     new Object[] {ex.getMessage()});
    }
 
  }

  /**
   * Handles EPI Exception. Just alert the exception
   *       
   * @param evt TerminalEvent
   */
  public void exceptionOccurred(TerminalEvent evt)
  {
    // need I18N
    getConnection().terminalError(evt.getException().getMessage());
  }


  /**
   * Sends the current screen. All modified fields will be sent to the terminal.
   */
  public void send()
  {
	// Need to synchronize field objects and its corresponding 
	// EPI Field, since only the field objects hold the modified text.
	this.synchronizeFields();
	
    try
    {
      // A negative position means no cursor is set. The row is 1-based, for example position 85
      // with 80 columns gives row 2 and column 85%80+1 = 6.
      if (miCursorPosition >= 0)
      {
        mCurrentTerminal.getScreen().setCursor((miCursorPosition / getColumns()) + 1,
        miCursorPosition % getColumns() + 1);
      }
      mCurrentTerminal.send();
    }
    catch (Exception e)
    {
      // Send failures are reported to the connection as terminal errors and are not thrown.
      getConnection().terminalError(e.toString());
    }
  }


  /**
   * This method sets the text to the EPI Field (GNVEPIField's anchor)
   * with its current text
   */
  public void synchronizeFields()
  {
    GNVEPIField lField;
    int len = getFieldCount();
    for (int i = 0; i < len; ++i)
    {
      // Fields are numbered from 1.
      lField = getField(i + 1);
      if (lField.isModified())
      {
	    // Writes the field object's text into its EPI field. Only modified fields are written.
	    lField.setText(lField.getText());
      }
    }
  }

  /**
   * setAID
   *
   * @param asAID String
   */
  public void setAID(String asAID)
  {
    mCurrentTerminal.getScreen().setAID(new AID(asAID));
  }


  // This inner class releases a terminal on a separate thread,
  // waiting for the terminal before disconnecting it.

  static class GNVKillTerminal implements Runnable
  {
    private EPITerminal mTerminal;

    public GNVKillTerminal(EPITerminal aTerminal)
    {
      mTerminal = aTerminal;
    }

    public void run()
    {
      try
      {
  	    int i=0;
		  
		// If the state is not 1, this waits up to 100 × 100 ms = 10 s for a screen and then sends
		// PF3. If no screen arrives, the null screen throws, and the catch below takes it.
		if (mTerminal.getState() != 1)
		{
		  for (i = 0;i< 100;i++)
		  {
		    if (mTerminal.getScreen() != null)
			{
			  break;
			}
			Thread.sleep(100);  // 1/10 second
		  }
		  mTerminal.getScreen().setAID(AID.PF3);
		  mTerminal.send();
		}
		// This polls at most 5 times, 2 s apart, so it waits up to 10 s for state 0 or 1.
		for (i = 0;i< 5;i++)
		{
		  // exit once the terminal reaches state 0 or 1
		  if (mTerminal.getState() == 0 || 
		  	  mTerminal.getState() == 1)
		  {
		    break;
		  }
		  Thread.sleep(2000);  // 2 seconds
		}
      }
	  catch (Exception ex)
	  {
		// system level exceptions can ignore
	  }

	  // This runs even after an exception above. terminate runs even if disconnect throws.
	  try
	  {
        if (mTerminal.isConnected())
        {
          mTerminal.disconnect();
        }
      }
      finally
      {	  
		mTerminal.terminate();
        mTerminal = null;
      }
    }
  }

  /**
   * getText
   *
   * @param aiOffset int
   * @param aiLength int
   * @return String
   */
  public String getText(int aiOffset,
    int aiLength)
  {
    // Always returns an empty string, whatever the offset and length.
    return "";
  }

  /**
   * setText
   *
   * @param aiOffset int
   * @param asText String
   */
  public void setText(int aiOffset,
    String asText)
  {
  }
}
