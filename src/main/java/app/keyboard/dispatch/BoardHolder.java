package app.keyboard.dispatch;

/**
 * Hands an emoji board (EmojiViewBoard) to PopupRunnable, which refreshes its recents grid.
 */
public final class BoardHolder {
	public final Object target;

	public BoardHolder(Object target) {
		this.target = target;
	}
}
