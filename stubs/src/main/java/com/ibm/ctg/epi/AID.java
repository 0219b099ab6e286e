// Stand-in for the EPI terminal API's attention identifier (the key that sends a screen).
package com.ibm.ctg.epi;

public class AID
{
	public static final AID PF3 = new AID("PF3");

	final String msName;

	public AID(String asName)
	{
		msName = asName;
	}
}
