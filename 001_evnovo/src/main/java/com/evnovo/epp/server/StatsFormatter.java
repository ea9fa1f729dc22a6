package com.evnovo.epp.server;

public final class StatsFormatter {
	public static String formatStats(
		String label,
		long in_len, long out_len,
		int in_ut, int out_ut) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(label);

		buffer.append(paddingFor(in_len));
		buffer.append(in_len);

		buffer.append(paddingFor(out_len));
		buffer.append(out_len);

		buffer.append(paddingFor(in_ut));
		buffer.append(in_ut);

		buffer.append(paddingFor(out_ut));
		buffer.append(out_ut);

		return buffer.toString();
	}

	/**
	 * Right-aligns numbers: below 10 and 1000–9999 get three spaces, below 100 and 10000–99999 get
	 * two, everything else gets one.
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
