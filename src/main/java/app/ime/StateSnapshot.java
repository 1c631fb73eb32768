package app.ime;

/**
 * Immutable holder. All four fields are set once in the constructor.
 */
public final class StateSnapshot {
	public final int start;
	public final int end;
	public final int flags;
	public final InflaterTask info;

	public StateSnapshot(int start, int end, int flags, InflaterTask info) {
		this.start = start;
		this.end = end;
		this.flags = flags;
		this.info = info;
	}
}
