package com.syrorio.b2b.xs.util;

import java.io.File;
import java.util.Date;

/**
 * The file trigger's facts for one input file. The input type is "Content As XML",
 * "Embed Content In XML" or "File Reference".
 */
public class GXSFileTriggerInfo
{
	private File m_file;
	private File m_originalFile;
	private Date m_executionTime;
	private String msInputType;
	private String msRootNode;
	private String msEncoding;

	public GXSFileTriggerInfo(File aFile, File aOriginalFile, Date aExecutionTime,
		String asInputType, String asRootNode, String asEncoding)
	{
		m_file = aFile;
		m_originalFile = aOriginalFile;
		m_executionTime = aExecutionTime;
		msInputType = asInputType;
		msRootNode = asRootNode;
		msEncoding = asEncoding;
	}

	public File getFile()
	{
		return m_file;
	}

	public File getOriginalFile()
	{
		return m_originalFile;
	}

	public Date getExecutionTime()
	{
		return m_executionTime;
	}

	public String getInputType()
	{
		return msInputType;
	}

	public String getRootNode()
	{
		return msRootNode;
	}

	public String getEncoding()
	{
		return msEncoding;
	}
}
