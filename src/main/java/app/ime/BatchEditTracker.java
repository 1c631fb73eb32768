package app.ime;

import android.view.inputmethod.InputConnection;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * The begin and end methods cast what it holds to WeakReference.
 */
public final class BatchEditTracker {
	/**
	 * Holds a weak reference to an input connection.
	 */
	public Object connectionRef;
	public boolean batching;

	/**
	 * Begins a batch edit operation on the associated input connection, if one
	 * exists and no batch edit is already in progress. If the input connection
	 * refuses the batch edit, the batching state is reset.
	 */
	public void begin() {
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
	public void end() {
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
	 * With no connection, begin and end do nothing.
	 */
	public BatchEditTracker() {}
}
