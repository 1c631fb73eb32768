/*
 * Immutable holder of a start, end, flags and the ThemeApplier used with them.
 */
package app.ime;

public final class KeyboardTheme {
	public final int start;
	public final int end;
	public final int flags;
	public final ThemeApplier info;

	public KeyboardTheme(int start, int end, int flags, ThemeApplier info) {
		this.start = start;
		this.end = end;
		this.flags = flags;
		this.info = info;
	}
}
