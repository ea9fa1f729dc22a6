package com.evnovo.epp.conn;

public final class Throttle {
	/**
	 * Chunk size for ClientHandler.relayBody, following the spare room in the queue: 4096 when it
	 * is empty, 2048 when half full, and 1 when full. Always between 1 and 4096.
	 */
	public static int chunkSize(int count, int capacity) {
		return Math.max(1, 4096 * (capacity - count) / capacity);
	}
}
