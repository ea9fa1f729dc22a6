/*
 * Builds one bounded ConnectionQueue and starts workerCount Worker threads on it during
 * construction, so the workers are already blocked waiting before any connection is pushed.
 */
package com.evnovo.epp.pool;

import java.util.concurrent.atomic.AtomicInteger;

public final class WorkerPool {
	public WorkerPool(int capacity, int workerCount) {
		this.capacity = capacity;
		this.workerCount = workerCount;
		queue = new ConnectionQueue(capacity);
		workers = new Worker[workerCount];
		for(int i=0;i<workers.length;i++) {
			workers[i] = new Worker(queue);
			workers[i].start();
		}
	}
	public ConnectionQueue queue;
	public Worker[] workers;
	public int capacity;
	private int workerCount;
	/**
	 * Static, so it counts busy workers across every WorkerPool in the process; RateWatcher
	 * divides by it.
	 */
	public static AtomicInteger busyCount = new AtomicInteger();
}
