/*
 * Runnable whose untyped fields take their types from the constructor used. The service
 * constructor fixes kind 0: it waits for word tasks on a pool, takes the largest count, adds a
 * fixed set of two-letter words and hands both to the service's pending fields before stopping the
 * pool. The emoji constructor stores a board, emoji, target board and pressed view; kind 1 records
 * the emoji on the calling thread and leaves all view work to the main thread.
 */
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

import android.os.Handler;
import android.os.Looper;

import com.vanniktech.emoji.VariantEmojiManager;
import com.vanniktech.emoji.emoji.Emoji;

import app.keyboard.dispatch.BoardHolder;
import app.pending.PendingIcon;
import app.task.KeyboardTask;
import emojiview.EmojiView;
import emojiview.EmojiViewBoard;

/**
 * Kind 0 gathers word statistics. Kind 1 records an emoji picked on a board (owner) in its recents
 * and variant tracker, then on the UI thread shows it in the pressed cell (tasks) and refreshes
 * the board's recents grid.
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

	public BackgroundTask(EmojiViewBoard board, Emoji emoji, EmojiViewBoard target, EmojiView view, int kind) {
		this.kind = kind;
		this.owner = board;
		this.executor = target;
		this.tasks = view;
		this.counts = emoji;
		this.wordSet = null;
	}

	@Override
	public void run() {
		switch (kind) {
		case 0:
			ExecutorService executor = (ExecutorService)this.executor;
			try {
				// invokeAll blocks until every task has finished, so the counts map is complete
				// before it is scanned; an interrupt is rethrown unchecked and the pending fields
				// then stay unset.
				executor.invokeAll((List)this.tasks);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Maximum over all values, or 0 for an empty map; for example, counts {a=3, b=7} give
			// 7.
			int maxCount = 0;
			for (int count : (Collection<Integer>)((HashMap)this.counts).values()) {
				if (count > maxCount) {
					maxCount = count;
				}
			}
			HashSet localBest = (HashSet)this.wordSet;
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
			// Floor of 2: a maximum of 0 or 1 becomes 2, while 7 stays 7.
			if (maxCount < 2) {
				maxCount = 2;
			}
			CangjieInputService owner = (CangjieInputService)this.owner;
			// Results are published only after every task finished and the scan ran; the word set
			// is set before the count.
			owner.pendingRequest.set(localBest);
			owner.pendingCount.set(maxCount);
			executor.shutdown();
			executor.shutdownNow();
			return;
		case 1: {
			EmojiViewBoard board = (EmojiViewBoard)this.owner;
			Emoji emoji = (Emoji)this.counts;
			// Recents and tracker updates run on the calling thread; only the two posts below
			// touch views.
			board.recents.addEmoji(emoji);
			VariantEmojiManager tracker = board.tracker;
			// The grid adapters read the tracker on the UI thread.
			synchronized (tracker) {
				tracker.addVariant(emoji);
				tracker.persist();
			}
			// Posted to the main looper, so this works without the keyboard service too.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			// Both go to the same main-looper handler in this order, so the pressed cell shows the
			// emoji before the target board's recents grid refreshes.
			mainHandler.post(new KeyboardTask(22, new PendingIcon(this.tasks, emoji)));
			mainHandler.post(new PopupRunnable(2, new BoardHolder(this.executor)));
			return;
		}
		}
	}
}
