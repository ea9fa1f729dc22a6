/*
 * Pool thread that loops forever, taking handlers from the shared queue and running them one at a
 * time while keeping WorkerPool.busyCount in step.
 */
package com.evnovo.epp.pool;

public final class Worker extends Thread {
	/**
	 * Public so RateWatcher can see which connection this worker is serving; it is null while the
	 * worker waits in pop.
	 */
	public ConnectionHandler handler;
	private ConnectionQueue queue;
	private boolean running = false;

	private int handled;
	private int busyMillis;
	private long taskStart;
	public Worker(ConnectionQueue queue) {
		this.queue = queue;
	}
	public final void run() {
		while(true) {
			try {
				handler = queue.pop();
				WorkerPool.busyCount.incrementAndGet();
				taskStart = System.currentTimeMillis();
				handler.handle();
				// handled and busyMillis grow only when handle() returns normally.
				handled++;
				busyMillis += System.currentTimeMillis() - taskStart;
			} catch (Exception ee) {
				System.err.println("wt: " + ee.getMessage());
			} finally {
				// Runs even when handle() throws, including on a null handler, so each increment
				// of busyCount above is undone.
				handler = null;
				WorkerPool.busyCount.decrementAndGet();
			}
		}
	}
}
