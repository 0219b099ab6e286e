// Stand-in for the EPI terminal API's listener of terminal events.
package com.ibm.ctg.epi;

public interface TerminalEventListener
{
	void terminalConnected(TerminalEvent evt);

	void terminalDisconnected(TerminalEvent evt);

	void handleScreen(TerminalEvent evt);

	void exceptionOccurred(TerminalEvent evt);
}
