/*
 * Reads the bytes at the given frame positions as a little-endian long: indices {0,1} over
 * 0x01,0x02 give 0x0201.
 */
package com.evnovo.epp.server;

public final class ByteUtil {
	public static long bytesToLong(int[] indices, byte[] frame) {
		long result = 0;
		for (int i = indices.length - 1; i >= 0; i--) {
			result <<= 8;
			result |= (frame[indices[i]] & 0xFF);
		}
		return result;
	}
}
