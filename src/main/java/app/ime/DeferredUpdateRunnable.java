/*
 * Runnable that replays one input on the service later: flag true passes index to handleCharacter,
 * false passes it to onKeyInput with 0 and null.
 */
package app.ime;

public final class DeferredUpdateRunnable implements Runnable {
	public final CangjieInputService owner;
	public final boolean flag;
	public final int index;

	public DeferredUpdateRunnable(CangjieInputService owner, boolean flag, int index) {
		this.owner = owner;
		this.flag = flag;
		this.index = index;
	}

	@Override
	public void run() {
		if (flag) {
			owner.handleCharacter(index);
		} else {
			owner.onKeyInput(index, 0, null);
		}
	}
}
