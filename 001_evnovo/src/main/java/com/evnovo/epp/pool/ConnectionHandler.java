/*
 * Unit of work that a Worker takes from the ConnectionQueue and runs through handle().
 */
package com.evnovo.epp.pool;

public interface ConnectionHandler {
	void handle();
}
