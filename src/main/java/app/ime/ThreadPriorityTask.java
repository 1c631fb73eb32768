/*
 * Mode 0 raises the calling thread to display priority; any other mode clears the AppGlobals
 * scheduled flag and then requests garbage collection.
 */
package app.ime;

import android.os.Process;

public final class ThreadPriorityTask implements Runnable {
	/**
	 * The kind code.
	 */
	public final int mode;

	public ThreadPriorityTask(int mode) {
		this.mode = mode;
	}

	@Override
	public void run() {
		switch (mode) {
		case 0:
			Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
			break;
		default:
			AppGlobals.scheduled.set(false);
			System.gc();
		}
	}
}
