/*
 * Builds and parses the client framing, in which each message starts with a 4-byte big-endian int
 * giving the total length, including those four bytes.
 */
package com.evnovo.test.client;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class Message {
	
	public static byte[] create_message_echo() {		
		
		byte[] m = "echo".getBytes();
		
		// For "echo" this gives 4 + 4 = 8, so the array is the header holding 8 followed by the
		// four text bytes.
		int msize = 4 + m.length;			
		
		ByteBuffer b = ByteBuffer.allocate(msize).order(ByteOrder.BIG_ENDIAN); 
		IntBuffer ib = b.asIntBuffer();
		ib.put(msize);
		// The IntBuffer view keeps its own position, so the byte buffer must be moved past the
		// header before the text is put.
		b.position(4);
		b.put(m);				
		
		return b.array();			
	}
	
	public static byte[] create_message() {
		
		// The result is a 250000-byte message whose header holds 250000 and whose remaining bytes
		// are all zero.
		int msize = 250000;
		
		ByteBuffer b = ByteBuffer.allocate(msize).order(ByteOrder.BIG_ENDIAN); 
		IntBuffer ib = b.asIntBuffer();
		ib.put(msize);
				
		return b.array();		
	}	
	
	public static int message_size(byte[] header) {
		ByteBuffer b = ByteBuffer.wrap(header); 
		IntBuffer ib = b.asIntBuffer();
		// ByteBuffer.wrap defaults to big-endian, matching the writers above; only the first four
		// bytes are read.
		return ib.get();
	}

}
