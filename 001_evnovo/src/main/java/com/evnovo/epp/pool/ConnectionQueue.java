/*
 * Bounded FIFO that passes connection handlers from the accepting thread to the pool workers: push
 * adds without blocking, and pop blocks until a handler is available.
 */
package com.evnovo.epp.pool;

import com.evnovo.epp.conn.ClientHandler;

import java.util.concurrent.ArrayBlockingQueue;

public final class ConnectionQueue {
	private ArrayBlockingQueue<ConnectionHandler> queue;
	private boolean closed = false;
	private int pushCount;

	public ConnectionQueue(int size) {
		queue = new ArrayBlockingQueue<>(size);
	}
	public final int size() {
		return queue.size();
	}
	/**
	 * add throws IllegalStateException when the queue is at capacity instead of waiting, so
	 * callers check size() first; because add accepts it, ClientHandler is a ConnectionHandler.
	 */
	public final void push(ClientHandler handler) {
		synchronized (queue) {
			pushCount++;
			queue.add(handler);
			queue.notify();
		}
	}
	public final ConnectionHandler pop() {
		try {
			return queue.take();
		} catch (InterruptedException ee) {
			ee.printStackTrace();
		}
		// Reached only when the waiting thread is interrupted, so the caller gets null.
		return null;
	}
}
