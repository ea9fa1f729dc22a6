/*
 * Wires the server together: the constructor builds the admission rate limiter, the optional logs,
 * the TLS context and the worker pool, then starts the RateWatcher. start() launches the accept
 * thread, so no connection is taken before it is called.
 */
package com.evnovo.epp.server;

import com.evnovo.epp.EppConf;
import com.evnovo.epp.pool.WorkerPool;
import com.evnovo.tools.log.Log;
import com.evnovo.tools.ratelimit.RateLimiter;

import javax.net.ssl.SSLContext;

public final class EppServer {
	public EppConf conf;
	public int connectionCount;
	public WorkerPool pool;
	SSLContext sslContext;
	RateLimiter limiter;
	public EppServer(EppConf conf) {
		this.conf = conf;
		
		limiter = new RateLimiter(conf.tb_capacity, conf.tb_rate);

		// Without a log directory no files are registered here, and Log calls stay no-ops unless
		// Log.register runs.
		if(conf.dir_logs != null)
			Log.register(conf.dir_logs);

		sslContext = SslContextFactory.createSslContext(conf);
		pool = new WorkerPool(conf.max_connections, conf.n_threads);

		RateWatcher w = new RateWatcher(this);
		w.start();
	}
	public final void start() {
		AcceptThread acceptThread = new AcceptThread(this);
		acceptThread.start();
	}
}
