package com.evnovo.epp.conn;

/**
 * information collected and reported during connection processing, not thread safe.  
 *
 */
public final class ConnectionStats {
	/**
	 * Set at construction; the handler uses it as the time it entered the queue.
	 */
	public long createdTime = System.currentTimeMillis();
	public long handleStart;
	public long handleEnd;
	/**
	 * Client bytes relayed, header plus body.
	 */
	public int clientBytes;
	public int messagesRelayed;
	
	public long readStart;
	public long writeEnd;
	public long readWaitNanos;
	public int bytesRead;
	public long prevReadWaitNanos;
	public long prevBytesRead;
	
	public int lastReadLength;
	public long readStartNanos;
	public long readEndNanos;
	public  boolean reading;
	
	public  int phase;
	
	
	public final long duration(){
		return handleEnd - handleStart;
	}
	
}
