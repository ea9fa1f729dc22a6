/*
 * Static front end for two log files, info_log and error_log, kept in one directory and created
 * through LogRegistry. Nothing is written until register has opened both files; before that, or if
 * either fails to open, every write call returns quietly. The _t variants prefix a timestamp, and
 * the plain ones write the line as given.
 */
package com.evnovo.tools.log;

import com.evnovo.tools.ratelimit.RateLimiter;

import java.text.SimpleDateFormat;

public class Log {
	/**
	 * 604,800,000 ms, which still fits in an int.
	 */
	public static final int WEEK = 1000 * 60 * 60 * 24 *  7;
	public static final int LINE_LEN = 1024;
	public static final int RLOG_SIZE = 12 * 1024 * 1024;
	public static final int ELOG_SIZE = 12 * 1024 * 1024;
	public static final String INFO_LOG = "info_log";
	public static final String ERROR_LOG = "error_log";
	public static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy:HH:mm:ss");
	private static String error_log = null;
	private static String info_log  = null;
	private static LogFile info = null;
	private static LogFile error = null;
	private static boolean on = false;
	public static void register(String dir) {
		// register may run only once per directory, because LogRegistry throws if a name is
		// registered again.
		if (!dir.endsWith("/"))
			dir += "/";
		error_log = dir + Log.ERROR_LOG;
		info_log = dir + Log.INFO_LOG;
		LogRegistry.register(error_log);
		LogRegistry.register(info_log);
		info = info();
		error = error();
		if (error != null)
			error.limiter = new RateLimiter(1000, 100);
		on = (info != null) && (error != null);
	}
	private static void register_log(String filname) {
		LogRegistry.register(error_log);
		LogRegistry.register(info_log);
	}
	private static LogFile error() { return LogRegistry.get(error_log); }
	private static LogFile info() { return LogRegistry.get(info_log); }
	private static boolean is_on() { return on; }
	public static void info(String line) {
		if (is_on())
			info.writeLine(line);
	}
	public static void info_t(String line) {
		if (is_on())
			info.logLine(line);
	}
	public static void error(String line) { 
		if (is_on())
			error.writeLine(line);
	}
	public static void error_t(String line) { 
		if (is_on())
			error.logLine(line);
	}
	public static void main(String[] args) {
		register("logs/");
		RuntimeException e = new RuntimeException("test ex");
		error().logThrowable(e);
		LogRegistry.closeAll();
	}
}
