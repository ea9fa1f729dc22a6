/*
 * Append-only UTF-8 log file with a companion RollThread that flushes buffered lines every second
 * and rotates the file once per rollPeriod. Each write must pass a per-file token-bucket limiter.
 * A write is dropped with no error to the caller once the file grows past maxSize or the roll
 * thread has stopped. Text lines go through a BufferedWriter, while stack traces go through a
 * PrintStream on the same file stream.
 */
package com.evnovo.tools.log;

import com.evnovo.tools.ratelimit.RateLimiter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogFile {
	private static final String lineSeparator = System.lineSeparator();
	static SimpleDateFormat nameDateFormat = new SimpleDateFormat("ddMMyyyy");

	private long maxSize;
	long rollPeriod = Log.WEEK;

	private RollThread rollThread;
	String path;
	long createdMillis;
	BufferedWriter buffered;
	private OutputStreamWriter writer;
	private FileOutputStream stream;
	private PrintWriter printWriter;
	private PrintStream printStream;
	public RateLimiter limiter = new RateLimiter(100, 40);
	File file;
	public LogFile(String path) throws IOException {
		this.maxSize = Log.ELOG_SIZE;
		this.path = path;
		// path must contain a '/', or substring throws; the parent directories are created before
		// the file is opened.
		String dir = path.substring(0, path.lastIndexOf("/"));
		new File(dir).mkdirs();
		openStreams();
		// Roll age is measured from the file system's creation time, so reopening an existing file
		// keeps its original age.
		createdMillis = creationTimeMillis();
		rollThread = new RollThread(this);
		rollThread.start();
	}
	public final void logLine(String line) {
		String date;
		// SimpleDateFormat is not thread-safe, and every server thread logs through Log.sdf.
		synchronized (Log.sdf) { date = Log.sdf.format(new Date()); }
		writeLine(date + " " + line);
	}
	public final void writeLine(String line) {
		if (!limiter.tryAcquire())
			return;
		try {
			if(isWritable()) {
				if(buffered == null)
					return;
				// The line is only buffered here; it reaches the file when RollThread flushes or
				// the streams close.
				buffered.append(line + lineSeparator);
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	public final void logThrowable(Throwable t) {
		if (!limiter.tryAcquire())
			return;
		try {
			if(isWritable()) {
			if(printStream == null)
				return;
			t.printStackTrace(printStream);
			}
		} catch (Exception e) {e.printStackTrace();}
	}
	final long creationTimeMillis() throws IOException {
		BasicFileAttributes attributes = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
		FileTime time = attributes.creationTime();
		return time.toMillis();
	}
	final void openStreams() throws FileNotFoundException, UnsupportedEncodingException {
		file = new File(this.path);
		stream = new FileOutputStream(file, true);
		writer = new OutputStreamWriter(stream, "UTF-8");
		buffered = new BufferedWriter(writer);
		printStream = new PrintStream(stream);
	}
	public final void shutdown() {
		rollThread.stopped = true;
		closeStreams();
	}
	final void closeStreams() {
		try {
			if (buffered != null)
				buffered.close();
		} catch (IOException e) {e.printStackTrace();}
		try {
			if (writer != null)
				writer.close();
		} catch (IOException e) {e.printStackTrace();}
		try {
			if (stream != null)
				stream.close();
		} catch (IOException e) {e.printStackTrace();}
		if (printStream != null)
			printStream.close();
		// Nulling the fields makes writeLine and logThrowable skip writes while RollThread reopens
		// the file.
		buffered = null;
		writer = null;
		stream = null;
		printWriter = null;
		printStream = null;
	}
	private boolean isWritable() {
		if (rollThread.stopped)
			return false;
		// Checked on every write: a file over 12 MiB (Log.ELOG_SIZE) takes no more lines until it
		// is rolled.
		return !(file.length() > maxSize);
	}
}
