// Stand-in for the EPI terminal API's screen field: 1-based row and column, length, protection,
// text and its modified flag.
package com.ibm.ctg.epi;

public class Field
{
	private final int miRow, miColumn, miLength;
	private final boolean mbProtected;
	private String msText;
	boolean mbModified = false;

	Field(int aiRow, int aiColumn, int aiLength, boolean abProtected, String asText)
	{
		miRow = aiRow;
		miColumn = aiColumn;
		miLength = aiLength;
		mbProtected = abProtected;
		msText = asText;
	}

	public int getRow()
	{
		return miRow;
	}

	public int getColumn()
	{
		return miColumn;
	}

	public int length()
	{
		return miLength;
	}

	public boolean isProtected()
	{
		return mbProtected;
	}

	public String getText()
	{
		return msText;
	}

	public void setText(String asText)
	{
		msText = asText;
		mbModified = true;
	}
}
