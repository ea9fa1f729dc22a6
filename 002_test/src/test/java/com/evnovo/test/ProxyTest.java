/*
 * Starts proxies in this JVM and checks over TLS that they relay echo frames, pace bodies to
 * total_rate, and refuse or close clients for each fault, with a tagged line awaited in a log.
 * connect, assertClosed and awaitLog retry or poll, since the servers run on their own threads.
 */
package com.evnovo.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evnovo.epp.EppConf;
import com.evnovo.epp.epproxy;
import com.evnovo.test.client.ClientConfig;
import com.evnovo.test.client.Connection;
import com.evnovo.test.client.CreateSSLContext;
import com.evnovo.test.client.Message;
import com.evnovo.tools.log.Log;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Every proxy runs in this one JVM against the one echo EP on StartEchoServer.PORT_EP, each on its
 * own port; Log is static, so each writes to the log folder of the proxy started last.
 */
public class ProxyTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Caps each test, as connect and awaitLog can each spin for about five seconds.
	 */
	@Rule public Timeout timeout = Timeout.seconds(30);

	static SSLSocketFactory ssf;

	@BeforeClass
	public static void startEchoServer() throws Exception {
		// create_ctx returns null when the certificate cannot be loaded, which makes this line
		// throw and fails the whole class.
		ssf = new CreateSSLContext().create_ctx(ClientConfig.CERT_FILE).getSocketFactory();
		new StartEchoServer().start();
		connect(StartEchoServer.PORT_EP).close();
	}

	/**
	 * The proxy and the echo server bind on their own threads, so the first connects may be
	 * refused.
	 */
	static Connection connect(int port) throws Exception {
		Connection c = new Connection(ssf, "127.0.0.1", port);
		// Up to 51 attempts 100 ms apart; only a refused connect is retried, and other errors
		// propagate at once.
		for (int i = 0;; i++) {
			try {
				c.connect();
				return c;
			} catch (ConnectException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	EppConf conf(int port) throws IOException {
		EppConf conf = new EppConf();
		conf.host = "127.0.0.1";
		conf.port = port;
		conf.keystore = StartEpProxy.KEYSTORE;
		conf.keystore_pass = StartEpProxy.KEYSTORE_PASS;
		conf.max_connections = 10;
		conf.n_threads = 2;
		// A fresh folder per proxy, with a trailing slash since callers append log file names
		// directly.
		conf.dir_logs = tmp.newFolder().getPath() + "/";
		return conf;
	}

	static void assertClosed(Connection c, byte[] msg) {
		try {
			// Only an IOException counts as closed; fail throws an AssertionError, which the catch
			// below does not swallow.
			c.send(msg);
			fail("the proxy relayed");
		} catch (IOException e) {
		}
	}

	static void awaitLog(String file, String regex) throws Exception {
		Path path = Paths.get(file);
		// MULTILINE lets $ match at each line end, and the whole file is reread on every 100 ms
		// poll.
		Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
		for (int i = 0; i < 50; i++) {
			if (Files.exists(path) && pattern.matcher(new String(Files.readAllBytes(path))).find())
				return;
			Thread.sleep(100);
		}
		fail(regex + " not in " + file);
	}

	@Test
	public void harnessRelaysEchoesAndLogsStats() throws Exception {
		// Removes stats left by earlier runs so the pattern can only match this run.
		new File(StartEpProxy.DIR_LOGS + Log.INFO_LOG).delete();
		StartEpProxy.main(new String[0]);
		Connection c = connect(ClientConfig.PORT);
		for (int i = 0; i < 5; i++) {
			byte[] msg = Message.create_message_echo();
			assertArrayEquals(msg, c.send(msg));
		}
		c.close();
		// 5 messages of 8 bytes from the client
		awaitLog(StartEpProxy.DIR_LOGS + Log.INFO_LOG, "127\\.0\\.0\\.1 +\\d+ +\\d+ +40 +5$");
	}

	@Test
	public void startsFromOptionsWithoutLengthPosition() throws Exception {
		epproxy.start(new String[] { "host=127.0.0.1", "port=9212", "host_ep=127.0.0.1", "port_ep=9101",
			"max_connections=10", "n_threads=2", "keystore=files/epp_keystore", "password=CHANGE_ME",
			"dir_logs=" + tmp.newFolder() });
		Connection c = connect(9212);
		byte[] msg = Message.create_message_echo();
		assertArrayEquals(msg, c.send(msg));
		c.close();
	}

	@Test
	public void bodyIsPacedToTotalRate() throws Exception {
		EppConf conf = conf(9211);
		conf.total_rate = 8192;
		new epproxy(conf);
		Connection c = connect(9211);
		byte[] echo = Message.create_message_echo();
		// The first exchange is not timed, keeping connection start-up out of tiny.
		c.send(echo);
		long start = System.currentTimeMillis();
		c.send(echo);
		long tiny = System.currentTimeMillis() - start;
		// An 8192-byte frame whose big-endian first int, 8192, is the frame length, expected to be
		// echoed back.
		byte[] big = ByteBuffer.allocate(8192).putInt(8192).array();
		start = System.currentTimeMillis();
		assertArrayEquals(big, c.send(big));
		long paced = System.currentTimeMillis() - start;
		c.close();
		// 8188 body bytes each way, 4096 at a time at 8192 bytes a second: the pause after the
		// last chunk comes once it has been written, so the client waits out three chunks.
		assertTrue("paced " + paced, paced >= 1450);
		// The paced exchange must take over four times the small one, so the delay comes from
		// pacing the body.
		assertTrue("tiny " + tiny, tiny * 4 < paced);
	}

	@Test
	public void tokenBucketRefusesBurst() throws Exception {
		EppConf conf = conf(9213);
		// One token and a rate of one: the first connection takes the token, so the second should
		// be closed and logged as no_tokens.
		conf.tb_capacity = 1;
		conf.tb_rate = 1;
		new epproxy(conf);
		Connection first = connect(9213), second = connect(9213);
		byte[] msg = Message.create_message_echo();
		assertClosed(second, msg);
		assertArrayEquals(msg, first.send(msg));
		first.close();
		awaitLog(conf.dir_logs + Log.ERROR_LOG, "no_tokens");
	}

	@Test
	public void fullQueueAndLongWaitAreRefused() throws Exception {
		EppConf conf = conf(9214);
		conf.n_threads = 1;
		conf.max_connections = 1;
		conf.timeout_w = 100;
		new epproxy(conf);
		Connection busy = connect(9214);
		byte[] msg = Message.create_message_echo();
		assertArrayEquals(msg, busy.send(msg));
		// busy holds the only worker until it times out or is dropped
		Connection queued = connect(9214), refused = connect(9214);
		// refused finds the single queue slot taken and is closed at once, while queued is closed
		// after waiting past timeout_w of 100 ms.
		assertClosed(refused, msg);
		assertClosed(queued, msg);
		busy.close();
		awaitLog(conf.dir_logs + Log.ERROR_LOG, "queue_is_full");
		awaitLog(conf.dir_logs + Log.ERROR_LOG, "queue_timeout");
	}

	@Test
	public void overlongFrameClosesClient() throws Exception {
		EppConf conf = conf(9215);
		new epproxy(conf);
		// create_message declares a length the proxy rejects, and the log should name it, 250000.
		assertClosed(connect(9215), Message.create_message());
		awaitLog(conf.dir_logs + Log.ERROR_LOG, "wrong_msg_len: 250000");
	}

	@Test
	public void downEndpointClosesClient() throws Exception {
		EppConf conf = conf(9216);
		// Points the proxy at 9109, where the endpoint connection is expected to fail.
		conf.port_ep = 9109;
		new epproxy(conf);
		assertClosed(connect(9216), Message.create_message_echo());
		awaitLog(conf.dir_logs + Log.ERROR_LOG, "ep_connection_failed");
	}

	@Test
	public void stalledClientIsDroppedWhileOthersWait() throws Exception {
		EppConf conf = conf(9217);
		conf.n_threads = 1;
		// One worker, so waiting sits behind slow; the timeout is set long so that the drop
		// checked below must come from a low-rate check.
		conf.timeout_c = 10000;
		new epproxy(conf);
		Connection slow = connect(9217), waiting = connect(9217);
		long start = System.currentTimeMillis();
		// half a header, then silence
		assertClosed(slow, new byte[] { 0, 0 });
		assertTrue(System.currentTimeMillis() - start < conf.timeout_c);
		waiting.close();
		awaitLog(conf.dir_logs + Log.ERROR_LOG, "low_rate");
	}
}
