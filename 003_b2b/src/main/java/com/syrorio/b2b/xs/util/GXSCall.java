/*
 * Runs one service call per trigger file on its own thread, passing the service two XML documents:
 * the file's content (shaped by the trigger's input type) and a block of call metadata. makeCall
 * names and starts the thread. run builds both documents, hands them over through setInputXMLDoc
 * and calls execute. Any GXSException from execute is written as a stack trace to an error file
 * beside the working file.
 */
package com.syrorio.b2b.xs.util;

import com.syrorio.b2b.xs.GXSException;
import com.syrorio.b2b.xs.GXSServiceFactory;
import com.syrorio.b2b.xs.IGXSFrameworkFactory;
import com.syrorio.b2b.xs.bean.GXSServiceComponentBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * GXSCall is the unit class that is asynchronously called from Trigger Listener to each input file.
 *
 */
public class GXSCall	extends GXSServiceComponentBean
							implements Runnable
{
	private File m_inputFile = null;
	private File m_originalInputFile = null;
	private Date m_executionTime = null;
	
   private GXSFileTriggerInfo mTriggerInfo;
   /**
    * Shared by every instance through the static field; it only feeds thread names.
    */
   protected static volatile int miThreadsRunning; 

	public GXSCall(String service, GXSFileTriggerInfo triggerInfo)
	{
		this.setServiceName(service);
		m_inputFile = triggerInfo.getFile();
		m_originalInputFile = triggerInfo.getOriginalFile();
		m_executionTime = triggerInfo.getExecutionTime();
		mTriggerInfo = triggerInfo;
	}
	
	/**
	 * Launches the call of a service on a thread created by the framework factory,
	 * or on a new daemon thread if the factory provides none.
	 */
	public void makeCall()
	{
		Thread lServiceCallThread = null;
		// Each call raises the shared count before naming the thread, so the first call in a
		// process gets the name "ComposerServiceCaller1".
		String lsThreadName = new StringBuffer("ComposerServiceCaller").append(runningThreadCount(1)).toString();
		try
		{
			IGXSFrameworkFactory lFrameFactory = GXSServiceFactory.getFrameworkFactory();
			// A GXSException from the factory is swallowed and leaves the thread null, which sends
			// control to the fallback below.
			lServiceCallThread = lFrameFactory.createThread(this, lsThreadName);
		}
		catch (GXSException lExcp)
		{
		}

		if(lServiceCallThread == null)
		{
			lServiceCallThread = new Thread(this, lsThreadName);
 			// As a daemon, the fallback thread does not keep the JVM alive, so a shutdown can cut
 			// a running service call short.
 			lServiceCallThread.setDaemon(true);
		}
		
		lServiceCallThread.start();
	}
	
   /**
    * Adds the signed step to the count and returns the new total, for example a count of 2 with
    * step 1 returns 3.
    */
   protected synchronized int runningThreadCount(int aIncOrDec)
   {
      miThreadsRunning += aIncOrDec;
      return miThreadsRunning;
   }
	
	public void run()
	{
		// Default of dateFormat is the local "full" format. Here the pattern is set for
      // format as "yyyy/MM/dd HH:mm:ss SSS z". Refer to java.text.DateFormat for
      // detailed information of date format.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss SSS z");
      // FILEDATE and RUNDATE (the time of this run) use this pattern, while EXECUTIONTIME uses
      // Date.toString. The input directory and input file name come from the original file. The
      // output entries and FILESIZE come from the working file.
      String fileDate = sdf.format(m_executionTime);
		
      StringBuffer sb = new StringBuffer(200);
      sb.append("<CALLMETADATA>");
      // The directories differ only when the trigger info gives a working file that differs from
      // the original file.
      sb.append(new StringBuffer("<INPUTDIRECTORY>").append(m_originalInputFile.getParent()).append("</INPUTDIRECTORY>").toString());
      sb.append(new StringBuffer("<OUTPUTDIRECTORY>").append(m_inputFile.getParent()).append("</OUTPUTDIRECTORY>").toString());
      sb.append(new StringBuffer("<INPUTFILE>").append(m_originalInputFile.getName()).append("</INPUTFILE>").toString());
      sb.append(new StringBuffer("<FILETYPE>").append(mTriggerInfo.getInputType()).append("</FILETYPE>").toString());
      sb.append(new StringBuffer("<FILEDATE>").append(fileDate).append("</FILEDATE>").toString());
      sb.append(new StringBuffer("<RUNDATE>").append(sdf.format(new Date())).append("</RUNDATE>").toString());
      sb.append(new StringBuffer("<FILESIZE>").append(m_inputFile.length()).append("</FILESIZE>").toString());
      sb.append(new StringBuffer("<OUTPUTFILE>").append(m_inputFile.getName()).append("</OUTPUTFILE>").toString());
      sb.append(new StringBuffer("<EXECUTIONTIME>").append(m_executionTime).append("</EXECUTIONTIME>").toString());
      sb.append("</CALLMETADATA>");


      // Slot 0 holds the content document and slot 1 holds the metadata document built above.
      String[] inputXMLDocs = new String[2];
      if ("Content As XML".equals(mTriggerInfo.getInputType()))
      {
        inputXMLDocs[0] = getInputXMLFromFile();
      }
      else if ("Embed Content In XML".equals(mTriggerInfo.getInputType()))
      {
        // The raw file text is wrapped in CDATA inside the configured root element, so a root of
        // Doc gives <Doc><![CDATA[text]]></Doc>.
        inputXMLDocs[0] = new StringBuffer("<")
          .append(mTriggerInfo.getRootNode())
          .append(">")
          .append("<![CDATA[")
          .append(getInputXMLFromFile())
          .append("]]>")
          .append("</")
          .append(mTriggerInfo.getRootNode())
          .append(">").toString();
      }
      else if ("File Reference".equals(mTriggerInfo.getInputType()))
      {
        // Only the working file's path, taken from File.toString, is placed inside the root
        // element, and the content is not read.
        inputXMLDocs[0] = new StringBuffer("<")
          .append(mTriggerInfo.getRootNode())
          .append(">")
          .append(mTriggerInfo.getFile())
          .append("</")
          .append(mTriggerInfo.getRootNode())
          .append(">").toString();
      }

      inputXMLDocs[1] = sb.toString();

      // The document array is handed over before execute runs.
      setInputXMLDoc(inputXMLDocs);
		try
		{
			// The service is not executed when there is no input content.
			if(inputXMLDocs[0].length()!=0)
			{
				execute();
			}
		}
		catch (GXSException ge)
		{
			// The full stack trace is collected into a string so it can go to a file instead of
			// the console.
			StringWriter sw = new StringWriter(100);
			PrintWriter pw = new PrintWriter(sw);
			ge.printStackTrace(pw);
			putErrorToFile(sw.toString());
		}
	}
	
	private void putErrorToFile(String errorText)
	{
		// The error file is named after the current thread, so a thread named
		// ComposerServiceCaller3 writes ComposerServiceCaller3_error.txt.
		String filename = Thread.currentThread().getName()+ "_error.txt";
		writeAFile(filename, errorText);
	}

	private void writeAFile(String filename, String outputText)
	{
		FileWriter fw = null;
		File outputFile = null;
		try
		{
			// The file goes into the working file's directory and replaces any earlier file with
			// the same name.
			outputFile = new File(m_inputFile.getParentFile(),filename);
			fw = new FileWriter(outputFile);
			// A null text still creates the file, leaving it empty.
			if (outputText != null)
			{
				fw.write(outputText);
			}
		}
		catch (IOException ioe)
		{
			System.err.println(
				new StringBuffer("Unable to write output file to ").append(
					outputFile).append(".").toString());
			System.err.println(outputText);
			ioe.printStackTrace();
		}
		finally
		{
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException ioe2)
				{
				}
			}
		}
	}
	
   private String getInputXMLFromFile()
   {
      BufferedReader in = null;
      try
      {
        in = new BufferedReader(new InputStreamReader(new FileInputStream(m_inputFile), mTriggerInfo.getEncoding()));

        StringBuffer sb = new StringBuffer(100);
        char[] buffer = new char[4096];
        int chars = 0;
        // read returns -1 at end of stream, which ends the loop.
        while ((chars = in.read(buffer)) > 0)
        	sb.append(buffer, 0, chars);	
        
        return sb.toString();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (in != null)
        {
          try
          {
            in.close();
            in = null;
          }
          catch (IOException ioex)
          {
          }
        }
      }
      // Reached only after an IOException. In Content As XML mode this empty result makes run skip
      // execute, but the Embed Content In XML wrapper is still non-empty, so the service runs on
      // it.
      return "";
   }
}
