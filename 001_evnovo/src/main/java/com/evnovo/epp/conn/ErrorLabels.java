/*
 * Maps a connection phase code to the text logged on failure. Each constant is an index into
 * labels, and code 0 yields an empty label.
 */
package com.evnovo.epp.conn;

public final class ErrorLabels{
	public static String[] labels = new String[]{
		"", 	 	
		"ep_connection_failed", //1
		"read_from_client", 	//2
		"wtite_to_ep", 			//3
		"read_from_ep", 		//4
		"write_to_client", 		//5
	};
	public static final int EP_CONNECTION_FAILED = 1;
	
	public static final int CLIENT_CONNECTION_FAILED = 0;
	
	public static final int READ_FROM_CLIENT = 2;
	public static final int WRITE_TO_EP = 3;
	
	public static final int READ_FROM_EP = 4;
	public static final int WRITE_TO_CLIENT = 5;
}
