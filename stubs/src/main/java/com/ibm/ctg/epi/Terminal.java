// Stand-in for the EPI terminal API's terminal, with a plain host region inside in place of the
// gateway and the region behind it, which can't be had. States: 0 disconnected, 1 connected and
// idle, 2 a transaction waits for input. The region runs one transaction, CESN (sign-on); events
// reach the listeners on the calling thread.
package com.ibm.ctg.epi;

import java.util.Vector;

public class Terminal implements TerminalSession
{
	private final Vector<TerminalEventListener> mListeners = new Vector<>();
	private String msServerName = null;
	private int miState = 0;
	private Screen mScreen = null;

	public void setServerName(String asServerName)
	{
		msServerName = asServerName;
	}

	public void addTerminalEventListener(TerminalEventListener aListener)
	{
		mListeners.add(aListener);
	}

	public void removeTerminalEventListener(TerminalEventListener aListener)
	{
		mListeners.remove(aListener);
	}

	public int getState()
	{
		return miState;
	}

	public boolean isConnected()
	{
		return miState != 0;
	}

	public Screen getScreen()
	{
		return mScreen;
	}

	public void connect()
	{
		miState = 1;
		fire(0, null);
	}

	public void startTran(String asTransaction)
	{
		if (!"CESN".equals(asTransaction))
		{
			fire(3, new Exception("Transaction " + asTransaction + " is not defined in " + msServerName));
			return;
		}
		miState = 2;
		signOnScreen("");
	}

	/**
	 * Sends the screen to the running transaction: ENTER signs on with the modified user id,
	 * PF3 ends the transaction, any other key ends it abnormally.
	 */
	public void send()
	{
		if (miState != 2)
		{
			throw new IllegalStateException("No transaction waits for input");
		}
		String lsAID = mScreen.mAID == null ? "ENTER" : mScreen.mAID.msName;
		Field lUserId = mScreen.field(3);
		String lsUserId = lUserId.mbModified ? lUserId.getText().trim() : "";
		if ("PF3".equals(lsAID))
		{
			miState = 1;
		}
		else if (!"ENTER".equals(lsAID))
		{
			miState = 1;
			fire(3, new Exception("Transaction CESN ended abnormally: key " + lsAID + " is not handled"));
		}
		else if (lsUserId.length() == 0)
		{
			signOnScreen("Please type your user id.");
		}
		else
		{
			miState = 1;
			mScreen = new Screen(24, 80);
			mScreen.mFields.add(new Field(1, 2, 78, true, "Sign-on is complete (user id " + lsUserId + ")."));
			fire(2, null);
		}
	}

	public void disconnect()
	{
		miState = 0;
		mScreen = null;
		fire(1, null);
	}

	public void terminate()
	{
		if (isConnected())
		{
			disconnect();
		}
		mListeners.clear();
	}

	private void signOnScreen(String asMessage)
	{
		mScreen = new Screen(24, 80);
		mScreen.mFields.add(new Field(1, 30, 30, true, "Sign-on to " + msServerName));
		mScreen.mFields.add(new Field(4, 2, 14, true, "User id . . ."));
		mScreen.mFields.add(new Field(4, 17, 8, false, ""));
		mScreen.mFields.add(new Field(5, 2, 14, true, "Password . . "));
		mScreen.mFields.add(new Field(5, 17, 8, false, ""));
		mScreen.mFields.add(new Field(24, 2, 78, true, asMessage));
		mScreen.setCursor(4, 17);
		fire(2, null);
	}

	private void fire(int aiEvent, Exception aException)
	{
		TerminalEvent lEvent = new TerminalEvent(this, aException);
		for (TerminalEventListener lListener : new Vector<>(mListeners))
		{
			switch (aiEvent)
			{
				case 0: lListener.terminalConnected(lEvent); break;
				case 1: lListener.terminalDisconnected(lEvent); break;
				case 2: lListener.handleScreen(lEvent); break;
				default: lListener.exceptionOccurred(lEvent);
			}
		}
	}
}
