package app.ime;

import android.view.inputmethod.InputConnection;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import text.TextHandler;

/**
 * Each instance supports only the methods matching what it holds. The begin and end methods cast
 * to WeakReference, handleText casts to TextHandler, and the wrong one throws ClassCastException.
 */
public final class BatchEditTracker {
	/**
	 * Holds either a weak reference to an input connection or a text handler,
	 * hence the general type.
	 */
	public Object connectionRef;
	public boolean batching;

	public BatchEditTracker(TextHandler handler, boolean batching) {
		this.connectionRef = handler;
		this.batching = batching;
	}

	/**
	 * Begins a batch edit operation on the associated input connection, if one
	 * exists and no batch edit is already in progress. If the input connection
	 * refuses the batch edit, the batching state is reset.
	 */
	public void beginBatch() {
		Reference ref = (WeakReference)connectionRef;
		InputConnection connection = ref != null ? (InputConnection)ref.get() : null;
		// Nothing happens if the connection has been collected or a batch is already open.
		if (connection != null && !batching) {
			// The flag is raised before the call and dropped again if the connection refuses.
			batching = true;
			if (!connection.beginBatchEdit()) { // begin new batch edit
				batching = false;
			}
		}
	}

	/**
	 * Indicates whether a batch operation is currently in progress.
	 *
	 * @return {@code true} if a batch operation is active; {@code false}
	 * otherwise.
	 */
	public boolean isBatching() {
		return batching;
	}

	/**
	 * Ends the ongoing batch edit operation. If there is a valid input
	 * connection and a batch edit is in progress, this method finishes the
	 * batch.
	 */
	public void endBatch() {
		Reference ref = (WeakReference)connectionRef;
		InputConnection connection = ref != null ? (InputConnection)ref.get() : null;
		if (connection != null && batching) {
			// The flag is cleared before ending, and it is left unchanged when the connection is
			// gone.
			batching = false;
			connection.endBatchEdit();
		}
	}

	/**
	 * Passes the specified text to the text handler.
	 *
	 * @param text The text to be handled.
	 * @param cursorPos A non-negative position not beyond the text's length.
	 * @return true if the handler reports 0, false if it reports 1, otherwise
	 * the batching state.
	 */
	public boolean handleText(final CharSequence text, final int cursorPos) {
		// For "abc", positions 0 to 3 are accepted and 4 throws.
		if (text == null || cursorPos < 0 || text.length() - cursorPos < 0) {
			throw new IllegalArgumentException();
		}
		TextHandler callback = (TextHandler)connectionRef;
		if (callback == null) {
			return isBatching();
		}
		int res = callback.handle(text, cursorPos);
		return (res == 0 || res == 1) ? res == 0 : isBatching();
	}

	/**
	 * With no handler or connection, begin and end do nothing and handleText returns false.
	 */
	public BatchEditTracker() {}
}
