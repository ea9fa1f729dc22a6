/*
 * Checks small rules of the proxy and its tools: chunk sizing by queue room, header byte order,
 * rate-limiter burst and refill, and option parsing.
 */
package com.evnovo.epp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evnovo.epp.conn.Throttle;
import com.evnovo.epp.server.ByteUtil;
import com.evnovo.tools.ratelimit.RateLimiter;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RulesTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void chunkFollowsSpareRoomInQueue() {
		assertEquals(4096, Throttle.chunkSize(0, 10));
		// Half the room gives 4096 * 5 / 10 = 2048, while a full queue computes 0, which is raised
		// to 1.
		assertEquals(2048, Throttle.chunkSize(5, 10));
		assertEquals(1, Throttle.chunkSize(10, 10));
	}

	@Test
	public void headerPositionsPickByteOrder() {
		byte[] header = new byte[] { 0, 0, 1, 2 };
		// Positions {3,2,1,0} put the last byte lowest for 0x0102, while {0,1,2,3} give 0x02010000
		// from the same bytes.
		assertEquals(0x0102, ByteUtil.bytesToLong(new int[] { 3, 2, 1, 0 }, header));
		assertEquals(0x02010000, ByteUtil.bytesToLong(new int[] { 0, 1, 2, 3 }, header));
	}

	@Test
	public void limiterAllowsBurstThenOneTokenPerInterval() throws Exception {
		RateLimiter limiter = new RateLimiter(3, 10);
		for (int i = 0; i < 3; i++)
			assertTrue(limiter.tryAcquire());
		// The burst of three is spent here, and the 150 ms pause lets a token return.
		assertFalse(limiter.tryAcquire());
		Thread.sleep(150);
		assertTrue(limiter.tryAcquire());
	}

	@Test
	public void optionRules() throws Exception {
		EppOptions options = new EppOptions();
		options.optoins(new String[] { "total_rate=1024*1024" });
		assertEquals(Long.valueOf(1048576), options.get_long(EppOptions.TOTAL_RATE));

		File config = tmp.newFile();
		Files.write(config.toPath(), "port=9201\n".getBytes());
		// The config file should clear the host given before it and keep its port 9201 over the
		// later port=1.
		options.optoins(new String[] { "host=a", "config=" + config, "port=1" });
		assertNull(options.get_string(EppOptions.HOST));
		assertEquals(Long.valueOf(9201), options.get_long(EppOptions.PORT));

		try {
			// A second '=' in one option must throw.
			options.optoins(new String[] { "a=b=c" });
			fail("a=b=c accepted");
		} catch (RuntimeException e) {
		}
	}
}
