package com.evnovo.epp.conn;

import java.net.Socket;

public final class ClientSocket{
	public Socket socket;	
	public String remoteHost;
	
	/**
	 * Pairs an accepted socket with its remote IP address text, captured once for log lines.
	 */
	public ClientSocket(Socket s){
		this.socket = s;
		remoteHost =  socket.getInetAddress().getHostAddress();
	}
}
