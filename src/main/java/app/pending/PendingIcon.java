package app.pending;

/**
 * A grid cell (an EmojiView) and the emoji it shows next. KeyboardTask kind 22 applies it on the
 * UI thread.
 */
public final class PendingIcon {
	public final Object view;
	public final Object icon;

	public PendingIcon(Object view, Object icon) {
		this.view = view;
		this.icon = icon;
	}
}
