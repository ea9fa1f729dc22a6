/*
 * Once a second, drops clients whose current read is too slow. The required rate is the total rate
 * shared among busy workers, scaled by how full the queue is and by min_rate_scale. Slow clients
 * are therefore tolerated while the queue is empty and cut sooner as it fills.
 */
package com.evnovo.epp.server;

import com.evnovo.epp.conn.ClientHandler;
import com.evnovo.epp.conn.ConnectionStats;
import com.evnovo.epp.pool.Worker;
import com.evnovo.epp.pool.WorkerPool;
import com.evnovo.tools.log.Log;

import java.io.IOException;

public final class RateWatcher extends Thread {
	private EppServer server;
	private float workerRate;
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
				int threshold = 0;

				workerRate = server.conf.total_rate / (WorkerPool.busyCount.get() * 1000.0F);

				int cap = server.conf.max_connections;
				int queued = server.pool.queue.size();
				// Example: total_rate 8000 with 4 busy workers gives 2 per ms; 50 of 100 slots
				// queued halves that to 1, and a min_rate_scale of 0.5 leaves 0.5, so a read
				// running for 600 ms needs a lastReadLength of at least 300 to survive.
				allowedRate = workerRate * ((float)queued / cap);
				allowedRate *= server.conf.min_rate_scale;

				Worker[] ww = server.pool.workers;
				for(int i=0;i<ww.length;i++) {
					// A handler that is not a ClientHandler throws ClassCastException here, and
					// the outer catch then ends this second's scan.
					ClientHandler ch = (ClientHandler)ww[i].handler;
					if(ch != null) {
						ConnectionStats stat = ch.stats;

						long diff = (stat.readWaitNanos - stat.prevReadWaitNanos) / 1000000L;
						int cbytes = stat.bytesRead;
						long diff_b = stat.prevBytesRead;

						if(stat.reading) {
							if(stat.readStartNanos == 0L) {
								throw new RuntimeException("stat.nt_in_start == 0");
							}

							long readMillis = (System.nanoTime() - stat.readStartNanos) / 1000000L;
							
							// a client reading for over 500 ms below the allowed rate gets dropped
							if(readMillis > 500L) {
								threshold = (int)(readMillis * allowedRate);
								if (threshold > stat.lastReadLength) {
									Log.error_t(ch.client.remoteHost + " low_rate, closing client");
									try {
										if(ch.endpoint != null)
											ch.endpoint.close();
										ch.client.socket.close();
									} catch (IOException e) {e.printStackTrace();}
								}
							}
						}
						stat.prevReadWaitNanos = stat.readWaitNanos;
						stat.prevBytesRead = stat.bytesRead;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
