/*
 * Process-wide map from each log path to its open LogFile: register opens the file once per name,
 * get looks it up, and closeAll shuts every file down and empties the map. If opening fails, the
 * name stays unregistered and get returns null.
 */
package com.evnovo.tools.log;

import java.io.IOException;
import java.util.HashMap;

public final class LogRegistry {
	private static HashMap<String, LogFile> logs = new HashMap<>();
	public static void register(String name) {
		LogFile log = null;
		if (logs.get(name) != null)
			throw new RuntimeException("log already registered");
		try {
			log = new LogFile(name);
			logs.put(name, log);
		} catch (IOException e) {e.printStackTrace();}
	}
	public static LogFile get(String name) {
		return logs.get(name);
	}
	public static void closeAll() {
		logs.forEach((k, v) -> v.shutdown());
		logs.clear();
	}
}
