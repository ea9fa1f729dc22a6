/*
 * Background thread owned by one LogFile. Each second it flushes the buffered writer. Once
 * rollPeriod has passed since creation, it renames the file with a date suffix and opens a fresh
 * one.
 */
package com.evnovo.tools.log;

import java.io.File;

final class RollThread extends Thread {
	public volatile boolean stopped = false;
	private LogFile owner;
	RollThread(LogFile owner) {
		this.owner = owner;
	}
	public final void run() {
		while(!stopped){
			try { Thread.sleep(1000); } 
			catch (InterruptedException e) {}
			try {
				if(owner.buffered != null)
					owner.buffered.flush();
				rollIfNeeded(owner);
			} catch (Exception e) {
				// Any failure here stops the thread for good, and isWritable then refuses all
				// further writes.
				stopped = true;
				e.printStackTrace();
			}
		}
	}
	private static void rollIfNeeded(LogFile l) {
		try {
			if ((System.currentTimeMillis() - l.createdMillis) < l.rollPeriod)
				return;
			long nextPeriod = l.createdMillis + l.rollPeriod;
			// The suffix is the date the period ends, in ddMMyyyy, not the day the roll runs.
			String name = LogFile.nameDateFormat.format(nextPeriod);

			l.closeStreams();
			l.file.renameTo(new File(l.path + "_" + name));
			l.openStreams();

			l.createdMillis = l.creationTimeMillis();
		} catch (Exception e) {
			System.err.println("reset can't create new file");
			e.printStackTrace();
		}
	}
}
