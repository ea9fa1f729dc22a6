/*
 * Builds an SSL socket factory once from the certificate file named in ClientConfig. test1() then
 * starts a single client thread that opens a TLS connection to the proxy port and sends ten echo
 * messages one after another. Each reply is printed as text, and the connection is closed in
 * finally whether or not a send failed.
 */
package com.evnovo.test;

import com.evnovo.test.client.ClientConfig;
import com.evnovo.test.client.Connection;
import com.evnovo.test.client.CreateSSLContext;
import com.evnovo.test.client.Message;

import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class Test_1_one_client {
	
	SSLSocketFactory ssf;

	public Test_1_one_client() {
			
		CreateSSLContext ctx = new CreateSSLContext();
		SSLContext sc = ctx.create_ctx(ClientConfig.CERT_FILE);
		this.ssf = sc.getSocketFactory();
	}
	
	public void test1() {
		
			ClientThread t =new ClientThread();
			t.start();
		
	}
	
	public class ClientThread extends Thread {
		
		public void run() {
			Connection ep = null;
			try {
				
					ep = new Connection(ssf, ClientConfig.HOST, ClientConfig.PORT);
					ep.connect();
				
				int N = 10;
				int i = 0;
				while(i<N) {
					
					byte[] msg = Message.create_message_echo();		
					byte[] resp = ep.send(msg);
					System.out.println(new String(resp));
					i++;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// ep is null only when the Connection constructor itself was never reached, so
				// there is nothing to close.
				if (ep != null)
					ep.close();
			}
			
		}
	}

	public static void main(String[] args) throws UnknownHostException, Exception {
		
		Test_1_one_client s = new Test_1_one_client();
		s.test1();
		
	}
}
