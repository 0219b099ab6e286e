// Stand-in for the EPI terminal API's terminal bean: a Terminal with a gateway URL and the
// transaction that startTran starts. The gateway is not reached: the region runs in the Terminal.
package com.ibm.ctg.epi;

public class EPITerminal extends Terminal
{
	private String msTransaction = null;

	public void setGatewayURL(String asGatewayURL)
	{
	}

	public Object getTerminal()
	{
		return this;
	}

	/**
	 * Automatic transaction initiation: the plain region starts no transaction of its own.
	 */
	public void setATI(boolean abATI)
	{
	}

	public void setTransaction(String asTransaction)
	{
		msTransaction = asTransaction;
	}

	public void startTran()
	{
		startTran(msTransaction);
	}
}
