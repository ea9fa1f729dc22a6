/*
 * Accept loop for the TLS listener: binds an SSL server socket to the configured host and port,
 * then admits each socket only if the rate limiter grants a token and the worker queue has room.
 * An admitted socket is wrapped in a ClientHandler and queued; a rejected one is closed at once
 * with no reply.
 */
package com.evnovo.epp.server;

import com.evnovo.epp.conn.ClientHandler;
import com.evnovo.epp.conn.ClientSocket;
import com.evnovo.epp.pool.WorkerPool;
import com.evnovo.tools.log.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;

final class AcceptThread extends Thread {
	private EppServer server;
	AcceptThread(EppServer server) {
		this.server = server;
	}
	public final void run() {
		SSLServerSocket serverSocket = null;
		try {
			serverSocket = (SSLServerSocket)server.sslContext
				.getServerSocketFactory()
				.createServerSocket();
			serverSocket.bind(new InetSocketAddress(
				server.conf.host, 
				server.conf.port));
		} catch (IOException e) {
			e.printStackTrace();
			// A bind failure ends the whole process with status -1.
			System.exit(-1);
		}

		while (true) {
			try {
				// Incremented before accept() returns, so it counts accept attempts, including
				// those that throw.
				server.connectionCount++;
				Socket socket = serverSocket.accept();
				handleConnection(server, socket);
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	private static void handleConnection(EppServer server, Socket socket) {
		try {
			String hst = socket.getInetAddress().getHostAddress();
			if(!server.limiter.tryAcquire()) {
				Log.error_t(hst + " no_tokens, closing client");
				socket.close();
				return;
			}
			WorkerPool wp = server.pool;
			// The queue was built with this same capacity, so this check keeps the later push from
			// meeting a full queue.
			if (wp.queue.size() >= wp.capacity) {
				Log.error_t(hst + " queue_is_full, closing client");
				socket.close();
				return;
			}
			ClientSocket client = new ClientSocket(socket);
			ClientHandler chandle = new ClientHandler(server, client);
			try {
				wp.queue.push(chandle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
