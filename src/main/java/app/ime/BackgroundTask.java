package app.ime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import async.AsyncCall;

/**
 * Kind 0 gathers word statistics. Kind 1 runs one call and then wakes its waiter, and it reuses
 * the fields as result, callable, lock, running flag and condition.
 */
public final class BackgroundTask implements Runnable {
	public final int kind;
	public final Object owner;
	public final Object executor;
	public final Object tasks;
	public final Serializable counts;
	public final Serializable wordSet;

	public BackgroundTask(CangjieInputService owner, ThreadPoolExecutor executor,
			ArrayList tasks, HashMap counts, HashSet localBest) {
		this.kind = 0;
		this.owner = owner;
		this.executor = executor;
		this.tasks = tasks;
		this.counts = counts;
		this.wordSet = localBest;
	}

	public BackgroundTask(AtomicReference result, AsyncCall task,
			ReentrantLock lock, AtomicBoolean running, Condition done) {
		this.kind = 1;
		this.executor = result;
		this.tasks = task;
		this.counts = lock;
		this.wordSet = running;
		this.owner = done;
	}

	@Override
	public void run() {
		switch (kind) {
		case 0:
			ExecutorService executor = (ExecutorService)this.executor;
			try {
				// This blocks until every task has finished. An interrupt is rethrown unchecked.
				executor.invokeAll((List)this.tasks);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			int maxCount = 0;
			// With an empty map the maximum stays 0 and is then raised to the floor of 2.
			for (int count : (Collection<Integer>)((HashMap)this.counts).values()) {
				if (count > maxCount) {
					maxCount = count;
				}
			}
			HashSet localBest = (HashSet)this.wordSet;
			// These fixed two-letter entries are always added, whatever the tasks produced.
			localBest.add("hi");
			localBest.add("wo");
			localBest.add("ar");
			localBest.add("ah");
			localBest.add("do");
			localBest.add("re");
			localBest.add("mi");
			localBest.add("fa");
			localBest.add("so");
			localBest.add("la");
			localBest.add("ti");
			if (maxCount < 2) {
				maxCount = 2;
			}
			CangjieInputService owner = (CangjieInputService)this.owner;
			// The set is published before the count.
			owner.pendingRequest.set(localBest);
			owner.pendingCount.set(maxCount);
			executor.shutdown();
			// All tasks are already done, so shutting down only releases the pool threads.
			executor.shutdownNow();
			return;
		default: {
			try {
				((AtomicReference<Object>)this.executor).set(((Callable<Object>)this.tasks).call());
			} catch (Exception ignored) {}
			ReentrantLock lock = (ReentrantLock)this.counts;
			// The flag is cleared and the signal sent under the lock, so a waiter checking the
			// flag under the same lock cannot miss the wakeup.
			lock.lock();
			try {
				((AtomicBoolean)this.wordSet).set(false);
				((Condition)this.owner).signal();
			} finally {
				lock.unlock();
			}
		}
		}
	}
}
