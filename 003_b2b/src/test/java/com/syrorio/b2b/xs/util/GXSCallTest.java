/*
 * Tests GXSCall.makeCall against services registered on GXSServiceFactory. The call helper writes
 * a file under in/, copies it to work/, hands both to a GXSFileTriggerInfo and runs the call. The
 * Echo service records the thread it runs on and the two strings it receives in the shared CALLS
 * queue. With a framework factory set, the test keeps the thread that factory makes and joins it,
 * so the service has finished before the asserts run. The factory is static state and is reset
 * after each test.
 */
package com.syrorio.b2b.xs.util;

import static org.junit.jupiter.api.Assertions.*;

import com.syrorio.b2b.xs.GXSServiceFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GXSCallTest
{
	/**
	 * Shared by all tests. Each entry is the running thread and the document array given to the
	 * service. The isEmpty check below holds only if every earlier Echo call was polled off.
	 */
	static final LinkedBlockingQueue<Object[]> CALLS = new LinkedBlockingQueue<>();
	@TempDir
	Path dir;
	Thread thread;

	@BeforeAll
	static void deploy()
	{
		GXSServiceFactory.addService("Echo", aDocs -> CALLS.add(new Object[] {Thread.currentThread(), aDocs}));
		GXSServiceFactory.addService("Fail", aDocs -> { throw new IllegalStateException("no way"); });
	}

	@AfterEach
	void noFactory()
	{
		// Clears the static factory so that a test passing false really takes the path with no
		// factory.
		GXSServiceFactory.setFrameworkFactory(null);
	}

	File call(String asService, String asContent, String asType, boolean abFactory) throws Exception
	{
		Files.createDirectories(dir.resolve("in"));
		Files.createDirectories(dir.resolve("work"));
		// Written as ISO-8859-1 to match the encoding named in the trigger info, so "<n>Café</n>"
		// is 3 + 4 + 4 = 11 bytes, the FILESIZE asserted below.
		File lOriginal = Files.writeString(dir.resolve("in/order.xml"), asContent, StandardCharsets.ISO_8859_1).toFile();
		File lWorking = Files.copy(lOriginal.toPath(), dir.resolve("work/order.xml")).toFile();
		if (abFactory)
		{
			// The factory stores the thread it makes in the field, so the helper can join it and
			// tests can compare it with the thread the service saw.
			GXSServiceFactory.setFrameworkFactory((aRunnable, asName) -> thread = new Thread(aRunnable, asName));
		}
		new GXSCall(asService, new GXSFileTriggerInfo(lWorking, lOriginal, new Date(0), asType, "DATA", "ISO-8859-1")).makeCall();
		if (abFactory)
		{
			// Joining makes the service's effects, a queue entry or an error file, visible before
			// anything is asserted.
			thread.join();
		}
		return lWorking;
	}

	@Test
	void makeCallHandsTheServiceBothDocumentsForEachInputType() throws Exception
	{
		// Each pair is an input type and the first document the service must get for it: the raw
		// XML, the XML inside a CDATA section of a DATA element, or a DATA element holding the
		// working file's path.
		String[][] lCases = {{"Content As XML", "<n>Café</n>"}, {"Embed Content In XML", "<DATA><![CDATA[<n>Café</n>]]></DATA>"},
			{"File Reference", "<DATA>" + dir.resolve("work/order.xml") + "</DATA>"}};
		for (String[] lCase : lCases)
		{
			File lWorking = call("Echo", "<n>Café</n>", lCase[0], true);
			// Times out to null after five seconds, so a call that never reaches the service fails
			// instead of hanging.
			Object[] lCall = CALLS.poll(5, TimeUnit.SECONDS);
			String[] lDocs = (String[]) lCall[1];
			assertSame(thread, lCall[0]);
			assertTrue(thread.getName().matches("ComposerServiceCaller\\d+"));
			assertEquals(lCase[1], lDocs[0]);
			assertTrue(lDocs[1].startsWith("<CALLMETADATA><INPUTDIRECTORY>" + dir.resolve("in") + "</INPUTDIRECTORY><OUTPUTDIRECTORY>"
				+ dir.resolve("work") + "</OUTPUTDIRECTORY><INPUTFILE>order.xml</INPUTFILE><FILETYPE>" + lCase[0] + "</FILETYPE>"), lDocs[1]);
			assertTrue(lDocs[1].matches(".*<RUNDATE>\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d \\d{3} [^<]+</RUNDATE>.*"), lDocs[1]);
			// EXECUTIONTIME begins with the text of Date(0), the trigger time passed into
			// GXSFileTriggerInfo.
			assertTrue(lDocs[1].contains("<FILESIZE>11</FILESIZE><OUTPUTFILE>order.xml</OUTPUTFILE><EXECUTIONTIME>" + new Date(0)), lDocs[1]);
			// Both files are removed so the next case can write and copy them again, since
			// Files.copy fails when the target already exists.
			Files.delete(lWorking.toPath());
			Files.delete(dir.resolve("in/order.xml"));
		}
	}

	@Test
	void withoutFactoryTheCallRunsOnADaemonThread() throws Exception
	{
		call("Echo", "<n/>", "Content As XML", false);
		Thread lThread = (Thread) CALLS.poll(5, TimeUnit.SECONDS)[0];
		assertTrue(lThread.isDaemon());
		assertTrue(lThread.getName().matches("ComposerServiceCaller\\d+"));
	}

	@Test
	void anEmptyFileRunsNoService() throws Exception
	{
		// An empty input file must not reach Echo, so nothing is queued.
		call("Echo", "", "Content As XML", true);
		assertTrue(CALLS.isEmpty());
	}

	@Test
	void aFailingOrMissingServiceLeavesAnErrorFile() throws Exception
	{
		for (String lsService : new String[] {"Fail", "Missing"})
		{
			File lWorking = call(lsService, "<n/>", "Content As XML", true);
			// The error file is named after the call thread and sits in work, the working file's
			// folder.
			String lsError = Files.readString(dir.resolve("work/" + thread.getName() + "_error.txt"));
			assertTrue(lsError.startsWith("com.syrorio.b2b.xs.GXSException"), lsError);
			assertTrue(lsError.contains(lsService), lsError);
			Files.delete(lWorking.toPath());
			Files.delete(dir.resolve("in/order.xml"));
		}
	}
}
