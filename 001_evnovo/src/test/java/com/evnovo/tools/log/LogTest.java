/*
 * Checks that log files stamp lines, drop writes past the rate limit and roll on a set period, and
 * that Log.main leaves a trace in the error log.
 */
package com.evnovo.tools.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnovo.tools.ratelimit.RateLimiter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void fileWritesStampedLinesDropsOverLimitAndRolls() throws Exception {
		String path = tmp.getRoot() + "/log";
		LogFile log = new LogFile(path);
		// With three tokens, only "first" and two "next" lines of the five writes reach the file.
		log.limiter = new RateLimiter(3, 1);
		log.logLine("first");
		for (int i = 0; i < 4; i++)
			log.writeLine("next");

		File rolled = new File(path + "_" + LogFile.nameDateFormat.format(log.createdMillis + 1500));
		// The rolled file is named for the creation time plus the period, and the loop waits up to
		// about five seconds for it.
		log.rollPeriod = 1500;
		for (int i = 0; i < 50 && !rolled.exists(); i++)
			Thread.sleep(100);
		// Restoring a week-long period keeps a second roll from happening before the checks.
		log.rollPeriod = Log.WEEK;
		Thread.sleep(200);

		List<String> lines = Files.readAllLines(rolled.toPath());
		assertEquals(3, lines.size());
		assertTrue(lines.get(0), lines.get(0).matches("\\d\\d/\\d\\d/\\d{4}:\\d\\d:\\d\\d:\\d\\d first"));
		assertEquals("next", lines.get(1));

		log.writeLine("fresh");
		log.shutdown();
		assertEquals(Arrays.asList("fresh"), Files.readAllLines(Paths.get(path)));
	}

	@Test
	public void mainWritesTraceToErrorLog() throws Exception {
		File errorLog = new File("logs/" + Log.ERROR_LOG);
		errorLog.delete();
		Log.main(new String[0]);
		assertTrue(new String(Files.readAllBytes(errorLog.toPath())).contains("java.lang.RuntimeException: test ex"));
	}
}
