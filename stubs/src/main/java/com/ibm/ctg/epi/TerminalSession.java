// Stand-in for the EPI terminal API's session, as a screen event hands it on.
package com.ibm.ctg.epi;

public interface TerminalSession
{
	Screen getScreen();

	void send();
}
