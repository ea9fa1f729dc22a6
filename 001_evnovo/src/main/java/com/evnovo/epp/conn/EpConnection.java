/*
 * Outbound connection to the endpoint. The socket is created unconnected, connect opens it and
 * wraps its streams in buffers, and close shuts the socket, printing any error rather than
 * throwing it.
 */
package com.evnovo.epp.conn;

import com.evnovo.epp.EppException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class EpConnection {

	private String host;
	private int port;
	
	private InetSocketAddress address;
	
	public Socket socket = new Socket();
	public BufferedInputStream input;
	public BufferedOutputStream output;
	
	public EpConnection(String host, int port){
		this.host = host;
		this.port = port;
		this.address = new InetSocketAddress(host, port); 
	}
	
	public  final void connect() throws EppException{		
		try {
			socket.connect(address);
			
			input = new BufferedInputStream(socket.getInputStream());
			output = new BufferedOutputStream(socket.getOutputStream());
			
		} catch (Exception ex) {
			// Any failure is rethrown as EppException, with the original's message and its
			// underlying cause.
			throw new EppException(ex.getMessage(), ex.getCause());
		}
		
		
	}
	
	public final void close(){
		try {
			socket.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
