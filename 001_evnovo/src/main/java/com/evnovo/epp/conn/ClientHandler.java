/*
 * Relays length-prefixed messages between one client socket and its own endpoint connection,
 * strictly alternating: one message from the client, then one reply from the endpoint. handle
 * rejects clients that waited too long before handling began, connects to the endpoint, and loops
 * relayMessage in both directions until a read or write fails. relayMessage reads a fixed-size
 * header, decodes the total length and forwards the header. relayBody then copies the rest in
 * chunks, sleeping so the connection stays near its share of total_rate. stats.phase is set before
 * each step, so the final error log names the step that failed.
 */
package com.evnovo.epp.conn;

import com.evnovo.epp.pool.ConnectionHandler;
import com.evnovo.epp.pool.WorkerPool;
import com.evnovo.epp.server.ByteUtil;
import com.evnovo.epp.server.EppServer;
import com.evnovo.epp.server.StatsFormatter;
import com.evnovo.tools.log.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class that handles EPP connections form clients. 
 * Preformed operations:
 * <ol>
 * <li>Connect to clients and establish connections to EP
 * <li> Relay data from clients to EP and vice versa
 * <li> Throttle of traffic to EP and to clients
 * </ol>   		 
 *
 */


public final class ClientHandler implements ConnectionHandler {

	private static AtomicInteger totalMessages = new AtomicInteger();
	private EppServer server;
	public ClientSocket client;
	public EpConnection endpoint;
	public ConnectionStats stats = new ConnectionStats(); 

	
	public ClientHandler(EppServer server, ClientSocket client){
		this.server = server;
		this.client = client;		
		// The header length is the highest configured header byte position plus one; for example,
		// positions 3,2,1,0 give a 4-byte header. The buffer is sized once and reused for every
		// header, since the two directions are relayed one after the other.
		this.headerBuffer = new byte[server.conf.msg_len_bo_max +1];
		
		this.endpoint = new EpConnection(server.conf.host_ep, server.conf.port_ep); 		
	}
		
	
	@Override
	public final void handle() {

		stats.handleStart = System.currentTimeMillis();
			    
		long waitForQueue = stats.handleStart - stats.createdTime;
		   
		try{
			// Each blocking read is bounded by these timeouts, so a silent client or endpoint
			// raises SocketTimeoutException, which the catch below logs with the current phase.
			client.socket.setSoTimeout(server.conf.timeout_c);
			endpoint.socket.setSoTimeout(server.conf.timeout_e);

			//check time spent in queue
			if(waitForQueue > server.conf.timeout_w){
				Log.error_t(client.remoteHost + " queue_timeout, closing client");
				client.socket.close();
				return;
			}
				
			// If connect throws, the log carries the endpoint-connection label; once connected,
			// the phase is reset to code 0, whose label is empty.
			stats.phase = ErrorLabels.EP_CONNECTION_FAILED;
			endpoint.connect();
			stats.phase = ErrorLabels.CLIENT_CONNECTION_FAILED; 
						
			InputStream clientInput = new BufferedInputStream(client.socket.getInputStream());
			OutputStream clientOutput = new BufferedOutputStream(client.socket.getOutputStream());

			// The loop ends only through an exception. End of stream on a header read after at
			// least one relayed message surfaces as "EOS" and is not logged as an error.
			while(true){
					
				stats.readStart = System.currentTimeMillis();
					
				// order is important!!!
				relayMessage(clientInput, endpoint.output, true);
				relayMessage(endpoint.input, clientOutput, false);
					
				stats.writeEnd = System.currentTimeMillis();
					
				stats.messagesRelayed++;					
			}
		
		}catch(Exception ex){			
			if (!"EOS".equals(ex.getMessage())){
				Log.error_t(client.remoteHost + " " + ErrorLabels.labels[stats.phase] +" "+ ex.getMessage());
			}
		}finally{
			if (endpoint != null)
				endpoint.close();
			
			try {
				client.socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			stats.handleEnd = System.currentTimeMillis();			
			totalMessages.getAndAdd(stats.messagesRelayed);
			
			Log.info_t(StatsFormatter.formatStats(client.remoteHost, waitForQueue, stats.duration(), stats.clientBytes, stats.messagesRelayed));
		}		
	}
	
	/**
	 * reused buffer for reading the header
	 */
	private byte[] headerBuffer;
		
	/**
	 * A -1 header read means the peer closed before sending any byte. It is treated as a normal
	 * end only once some message has been relayed. A short header means the stream ended partway
	 * through it.
	 */
	private void relayMessage(InputStream input, OutputStream output, boolean fromClient) throws IOException{
		if(fromClient) stats.phase = ErrorLabels.READ_FROM_CLIENT; else stats.phase = ErrorLabels.READ_FROM_EP; 
		
		int hsize = server.conf.msg_len_bo_max +1;
		int read = fromClient ? readTimed(input, headerBuffer, hsize) :  readFully(input,headerBuffer, hsize);
			
		if (read == -1){
			if (stats.messagesRelayed > 0)
				throw new IOException("EOS");
			else
				throw new IOException("conn_interrupted");
		}
			
		if (read != hsize)
			throw new IOException("conn_interrupted");
		
		if (fromClient)		stats.clientBytes += read;
		if(fromClient) stats.phase = ErrorLabels.WRITE_TO_EP; else stats.phase = ErrorLabels.WRITE_TO_CLIENT;
				
		// The decoded length counts the whole message, header included, and must lie in
		// 1..msg_max_length. For example, a length of 100 with a 4-byte header leaves 96 body
		// bytes for relayBody.
		int msgLen = (int)ByteUtil.bytesToLong(server.conf.msg_lenth_position, headerBuffer);
		if (msgLen <= 0 || msgLen > server.conf.msg_max_length){
			throw new IOException("wrong_msg_len: " +msgLen);
		}
			
		output.write(headerBuffer, 0, hsize);
		output.flush();
		stats.phase = ErrorLabels.CLIENT_CONNECTION_FAILED;
			
		int msgSize = relayBody(input, output, msgLen-hsize,fromClient);
		if (fromClient)		stats.clientBytes += msgSize;		
	}
    
    private byte[] chunk = new byte[4096];
    
    private int relayBody(InputStream input, OutputStream output, int toRead, boolean fromClient) throws IOException{                
    	int remain = toRead;
    	long lastRestDelay = 0;
    	while(remain != 0){    		
    		long t1 = System.nanoTime();
    		int chunkSize = Throttle.chunkSize(server.pool.queue.size(),server.pool.capacity);
			if(fromClient) stats.phase = ErrorLabels.READ_FROM_CLIENT; else stats.phase = ErrorLabels.READ_FROM_EP;
    		int possibleChunk = Math.min(remain, chunkSize);
			int read = fromClient ? readTimed(input, chunk,possibleChunk) : readFully(input, chunk,possibleChunk);			
    		if(read == -1)	 throw new IOException("conn_interrupted"); 
    		if(read != possibleChunk)	throw new IOException("conn_interrupted");
    		if(fromClient) stats.phase = ErrorLabels.WRITE_TO_EP; else stats.phase = ErrorLabels.WRITE_TO_CLIENT;
    		output.write(chunk,0,possibleChunk);
    		output.flush();
    		stats.phase = ErrorLabels.CLIENT_CONNECTION_FAILED;
    		
    		remain -= possibleChunk;
    		
    		// throttle read
    		int _rate = server.conf.total_rate / WorkerPool.busyCount.get();
    		long delayMS =  possibleChunk * 1000 / _rate;
    		long timeTaken = System.nanoTime() - t1;
        		
    		// Time already spent on the chunk, plus the carry from earlier chunks, is credited
    		// against the delay in whole milliseconds, and the rest is carried forward. With a 15
    		// ms target and 3.4 ms spent, it sleeps 12 ms and carries 0.4 ms; with 20 ms spent, it
    		// sleeps 0 and carries 5 ms.
    		timeTaken += lastRestDelay; 
        		
    		long mSec = Math.min(timeTaken/1000000, delayMS);
    		lastRestDelay = timeTaken - mSec*1000000; 
    		delayMS = delayMS - mSec;
        		
    		try {	Thread.sleep(delayMS);	} catch (InterruptedException ex) {	}        		
    	}    			
    	
    	
    	return toRead - remain;
    }

    private int readTimed(InputStream inputStream,byte[] buf,int len) throws IOException{
        stats.readStartNanos = System.nanoTime();
    	stats.lastReadLength = len;
    	stats.reading = true;
    	int read = readFully(inputStream, buf, len);
    	stats.readEndNanos = System.nanoTime();
    	stats.reading = false;
    	stats.readWaitNanos += (stats.readEndNanos - stats.readStartNanos);
    	
    	if(read > 0)
    		stats.bytesRead += read;
    	return (read > 0) ? read : -1;
    }
    
    /**
     * Loops because a single read may return fewer bytes than asked for. The result is below len
     * only when the stream ended, and is -1 if no byte arrived or len is 0.
     */
    private static int readFully(InputStream inputStream, byte[] buf, int len) throws IOException
    {
        // There may be more than one reads on some system.
        int total = 0, clen = 0;

        while (total != len && (clen = inputStream.read(buf, total, len - total)) != -1) {
            total += clen;            
        }
        return total > 0 ? total : -1;
    }
		
}
