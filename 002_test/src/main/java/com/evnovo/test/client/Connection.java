/*
 * Client side of one TLS connection that exchanges length-prefixed messages. connect() must run
 * before send(), because it creates the socket and the buffered streams that send() uses. send()
 * writes a whole request, then reads a 4-byte header. It takes the total length from that header
 * through Message.message_size, reads the remaining bytes and returns header and body as one
 * array.
 */
package com.evnovo.test.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Connection {
		
		public String host;
		public int port;
		
		SSLSocket socket;
		BufferedInputStream bin;
		BufferedOutputStream bout;
		SSLSocketFactory ssf;
		
		public Connection (SSLSocketFactory ssf, String host, int port) {
			this.ssf = ssf;
			this.host = host;
			this.port = port;
		}
		
		public void connect() throws IOException {
			
			InetSocketAddress a = new InetSocketAddress(host,port);
			socket = (SSLSocket) ssf.createSocket();
			// The 5000 ms limit covers only establishing the connection; no read timeout is set
			// here.
			socket.connect(a, 5000);
			
			bin = new BufferedInputStream(socket.getInputStream());
			bout =  new BufferedOutputStream( socket.getOutputStream()); 
			
		}
		
		
		public byte[] send(byte[] req) throws IOException
		{
			bout.write(req);
			bout.flush();
			
			byte[] header = new byte[4]; 				 
			int n = read(header, 0, header.length);
			if(n != header.length) {
				throw new IOException("EOS");
			}
			int size = Message.message_size(header);
			
			byte[] resp = new byte[size];
			
			// The length counts the header itself, so an echo reply of size 8 needs 8 - 4 = 4 more
			// bytes, stored from offset 4.
			n = read(resp, header.length, size -header.length);
			// When size is 4, the body read asks for zero bytes and returns -1, so the size > 4
			// test keeps that case from failing.
			if(size > header.length && n != size -header.length) {
				throw new IOException("EOS");
			}
			System.arraycopy(header, 0, resp, 0, header.length);
			
			return resp;
		}
		
		/**
		 * Keeps reading until len bytes arrive or the stream ends, since one read may return fewer
		 * bytes; returns the count read, or -1 if nothing was read.
		 */
		private int read(byte[] data, int off, int len) throws IOException {
			int red = 0;
			while(red != len) {
				int r = bin.read(data, off + red, len-red);			
				if(r == -1) {
					break;
				}
				red = red + r;				
			}
			return red > 0? red: -1;
		}
		

		public void close() {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	
}
