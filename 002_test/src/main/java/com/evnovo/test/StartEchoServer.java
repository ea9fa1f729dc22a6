/*
 * Runs a plain TCP echo server on port 9101 that writes back every byte it receives. start()
 * launches a background thread that binds the listening socket, stopping the JVM if binding fails.
 * That thread then loops forever, accepting connections and handing each one to its own
 * EchoThread. Each EchoThread copies bytes from the socket's input to its output until end of
 * stream or an error, and then closes the socket.
 */
package com.evnovo.test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class StartEchoServer {
	
	public static final String HOST_EP = "127.0.0.1";
	public static final int PORT_EP = 9101;

	
	 public void start() { 
		new Thread() {
			public void run() {
				System.out.println("new echo server");
				
				
				ServerSocket s = null;
				try {
					 s = new ServerSocket(PORT_EP);
				} catch (IOException e) {
					System.out.println("Could not listen on port: " + PORT_EP);
				    // Exiting here matters because the accept loop below needs a bound socket to
				    // work with.
				    System.exit(-1);
				}
				while(true) {
					try {
											
						Socket c = s.accept();
						EchoThread t = new EchoThread(c); 				
						t.start();
						
					} catch (Exception ex) { 
						ex.printStackTrace();
					}
				}	
			}
		}.start();
		
	 }		
		private class EchoThread extends Thread {
			
			Socket c;
			public EchoThread(Socket c){
				this.c = c;				
			}
			public void run() {
						try {
							while(true) {
							InputStream in = c.getInputStream();
							OutputStream out = c.getOutputStream();
							
								// One byte is read and written back per pass, with a flush each
								// time, so the echo works for any message framing without
								// buffering whole messages.
								int value = in.read();
								// end of stream: the client has closed the connection
								if(value == -1) {
									c.close();
									System.err.println("close conn");
									return;
								}
								out.write(value);
								out.flush();
								
							}
							
							
						} catch (Exception e) {
							// Any I/O error ends the connection the same way as end of stream, and
							// a failure while closing is ignored.
							try { c.close(); } catch (IOException e1) {}
							System.err.println("close conn");
						}	
			}
		}
				
		public static void main(String[] args) {
			StartEchoServer s = new StartEchoServer();
			s.start();
		}

}
