/*
 * Builds one stats line: the host, then queue wait, duration, client bytes and message count, each
 * preceded by padding.
 */
package com.evnovo.epp.server;

public final class StatsFormatter {
	public static String formatStats(
		String host,
		long queueWait, long duration,
		int clientBytes, int messages) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(host);

		buffer.append(paddingFor(queueWait));
		buffer.append(queueWait);

		buffer.append(paddingFor(duration));
		buffer.append(duration);

		buffer.append(paddingFor(clientBytes));
		buffer.append(clientBytes);

		buffer.append(paddingFor(messages));
		buffer.append(messages);

		return buffer.toString();
	}

	/**
	 * Pads values below 1000 to 4 characters ("   5", " 250") and values from 1000 to 99999 to 7
	 * ("   1000"); from 100000 up one space is added, and negatives get three.
	 */
	private static String paddingFor(long v) {
		if (v < 10)
			return "   ";
		if (v < 100)
			return "  ";
		if (v >= 1000) {
			if (v < 10000)
				return "   ";
			if (v < 100000)
				return "  ";
		}
		return " ";
	}
}
