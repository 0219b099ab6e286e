// Stand-in for the EPI terminal API's screen: its size, fields (numbered from 1), cursor and AID.
package com.ibm.ctg.epi;

import java.util.ArrayList;

public class Screen
{
	private final int miDepth, miWidth;
	final ArrayList<Field> mFields = new ArrayList<>();
	private int miCursorRow = 1, miCursorColumn = 1;
	AID mAID = null;

	Screen(int aiDepth, int aiWidth)
	{
		miDepth = aiDepth;
		miWidth = aiWidth;
	}

	public int getDepth()
	{
		return miDepth;
	}

	public int getWidth()
	{
		return miWidth;
	}

	public int fieldCount()
	{
		return mFields.size();
	}

	public Field field(int aiIndex)
	{
		return mFields.get(aiIndex - 1);
	}

	public int getCursorRow()
	{
		return miCursorRow;
	}

	public int getCursorColumn()
	{
		return miCursorColumn;
	}

	public void setCursor(int aiRow, int aiColumn)
	{
		if (aiRow < 1 || aiRow > miDepth || aiColumn < 1 || aiColumn > miWidth)
		{
			throw new IllegalArgumentException("Cursor " + aiRow + "," + aiColumn + " is off the screen");
		}
		miCursorRow = aiRow;
		miCursorColumn = aiColumn;
	}

	public void setAID(AID aAID)
	{
		mAID = aAID;
	}
}
