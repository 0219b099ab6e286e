package examples.b2b;

import com.syrorio.b2b.xs.GXSServiceFactory;
import com.syrorio.b2b.xs.util.GXSCall;
import com.syrorio.b2b.xs.util.GXSFileTriggerInfo;

import java.io.File;
import java.util.Date;

/**
 * Makes a service call on a file, as the file trigger listener does:
 * FileCall FILE INPUTTYPE ROOTNODE [ENCODING]. The hosting server's part is played here: it
 * deploys one service, Print, which prints what it receives, and makes the call's thread.
 */
public class FileCall
{
	public static void main(String[] args) throws Exception
	{
		GXSServiceFactory.addService("Print", aDocs -> System.out.println("content:  " + aDocs[0] + "\nmetadata: " + aDocs[1]));
		Thread[] lThread = new Thread[1];
		GXSServiceFactory.setFrameworkFactory((aRunnable, asName) -> lThread[0] = new Thread(aRunnable, asName));
		File lFile = new File(args[0]).getAbsoluteFile();
		new GXSCall("Print", new GXSFileTriggerInfo(lFile, lFile, new Date(), args[1], args[2], args.length > 3 ? args[3] : "UTF-8")).makeCall();
		lThread[0].join();
		System.out.println("thread:   " + lThread[0].getName());
	}
}
