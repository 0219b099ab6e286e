// Stand-in for the EPI terminal API's event: the terminal it comes from, and an exception.
package com.ibm.ctg.epi;

public class TerminalEvent
{
	private final TerminalSession mTerminal;
	private final Exception mException;

	TerminalEvent(TerminalSession aTerminal, Exception aException)
	{
		mTerminal = aTerminal;
		mException = aException;
	}

	public TerminalSession getTerminal()
	{
		return mTerminal;
	}

	public Exception getException()
	{
		return mException;
	}
}
