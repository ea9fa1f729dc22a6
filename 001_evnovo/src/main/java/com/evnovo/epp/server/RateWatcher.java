package com.evnovo.epp.server;

import com.evnovo.epp.conn.ClientHandler;
import com.evnovo.epp.conn.ConnectionStats;
import com.evnovo.epp.pool.Worker;
import com.evnovo.epp.pool.WorkerPool;
import com.evnovo.tools.log.Log;

import java.io.IOException;

/**
 * Once a second, recomputes an allowed read rate in bytes per millisecond. It closes any client
 * that has been inside one read for over 500 ms if its last read length is below that rate times
 * the elapsed milliseconds.
 */
public final class RateWatcher extends Thread {
	private EppServer server;
	private float totalRate;
	private float allowedRate;
	private int elapsed = 0;
	public RateWatcher(EppServer server) {
		this.server = server;
	}
	public final void run() {
		while(true) {
			try {Thread.sleep(1000L);} catch (InterruptedException ee) {ee.printStackTrace();}
			elapsed += 1000;
			try {
				int thr = 0;

				totalRate = server.conf.total_rate / (WorkerPool.busyCount.get() * 1000.0F);

				int cap = server.conf.max_connections;
				int freq = server.pool.queue.size();
				// The rate is scaled by how full the queue is. For example, 50 queued against 200
				// maximum connections keeps a quarter of it.
				allowedRate = totalRate * ((float)freq / cap);
				allowedRate *= server.conf.min_rate_scale;

				Worker[] ww = server.pool.workers;
				for(int i=0;i<ww.length;i++) {
					ClientHandler ch = (ClientHandler)ww[i].handler;
					if(ch != null) {
						ConnectionStats stat = ch.stats;

						long diff = (stat.readWaitNanos - stat.spare1) / 1000000L;
						int cbytes = stat.bytesRead;
						long diff_b = stat.spare2;

						if(stat.reading) {
							if(stat.readStartNanos == 0L) {
								throw new RuntimeException("stat.nt_in_start == 0");
							}

							long x = (System.nanoTime() - stat.readStartNanos) / 1000000L;
							
							// a client reading for over 500 ms below the allowed rate gets dropped
							if(x > 500L) {
								// For example, 800 ms at 0.5 bytes/ms gives a threshold of 400
								// bytes.
								thr = (int)(x * allowedRate);
								if (thr > stat.lastReadLength) {
									Log.error_t(ch.client.remoteHost + " low_rate, closing client");
									try {
										if(ch.endpoint != null)
											ch.endpoint.close();
										ch.client.socket.close();
									} catch (IOException e) {e.printStackTrace();}
								}
							}
						}
						// These snapshots let the next pass work on deltas since this one.
						stat.spare1 = stat.readWaitNanos;
						stat.spare2 = stat.bytesRead;
					}
				}
			} catch (Exception e) {
				// Any exception is printed and the loop goes on, so one bad handler does not stop
				// the watcher.
				e.printStackTrace();
			}
		}
	}
}
