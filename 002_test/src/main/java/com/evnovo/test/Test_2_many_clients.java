/*
 * Load test that builds one SSL socket factory from the certificate file and shares it among 200
 * client threads started together. Each thread opens its own TLS connection to the proxy port,
 * sends ten echo messages in turn, prints each reply and closes its connection in finally. The
 * shared counter records every reply received across all threads.
 */
package com.evnovo.test;

import com.evnovo.test.client.ClientConfig;
import com.evnovo.test.client.Connection;
import com.evnovo.test.client.CreateSSLContext;
import com.evnovo.test.client.Message;

import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class Test_2_many_clients {


	SSLSocketFactory ssf;
	/**
	 * Shared by all client threads and incremented atomically once per received reply, so a run
	 * without errors reaches 200 × 10 = 2000.
	 */
	public static AtomicInteger msg_cnt = new AtomicInteger();

	public Test_2_many_clients() {
			
		CreateSSLContext ctx = new CreateSSLContext();
		SSLContext sc = ctx.create_ctx(ClientConfig.CERT_FILE);
		this.ssf = sc.getSocketFactory();
	}
	
	public void test1() {
		
		// main returns without waiting, but the JVM stays up until these non-daemon threads
		// finish.
		for(int i=0;i<200;i++) {
			ClientThread t =new ClientThread();
			t.start();
		}
		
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
					msg_cnt.incrementAndGet();
					i++;
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (ep != null)
					ep.close();
			}
		}
	}

	public static void main(String[] args) throws UnknownHostException, Exception {
		
		Test_2_many_clients c = new Test_2_many_clients();
		c.test1();
	}
}
