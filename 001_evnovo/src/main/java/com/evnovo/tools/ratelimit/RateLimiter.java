/*
 * Thread-safe token bucket that starts full; tryAcquire spends one token if one has built up,
 * without ever waiting.
 */
package com.evnovo.tools.ratelimit;

// token bucket: one token per interval, at most capacity tokens banked
public final class RateLimiter {
	private int capacity;
	private int rate;
	private long last = System.nanoTime();
	private long interval = 0;
	private long window = 0;
	public RateLimiter(int capacity, int rate) {
		this.rate = rate;
		this.capacity = capacity;
		// Example: capacity 100 and rate 40 give a 25 ms interval and a 2.5 s window holding 100
		// tokens; a rate of 0 throws ArithmeticException.
		interval = 1000000000 / rate;
		window = capacity * interval;
		last -= window;
	}
	public final synchronized boolean tryAcquire() {
		long now = System.nanoTime();
		long diff = now - last;
		// Clamping last caps what an idle bucket can bank at capacity tokens.
		if (diff > window) {
			last = now - window;
		}
		if (diff > interval) {
			last += interval;
			return true;
		}
		return false;
	}
}
