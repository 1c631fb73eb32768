package support;

import android.widget.PopupWindow;

/**
 * Holds the board's one open variant popup, or null when none is open.
 */
public final class ImeServiceWrapper {
	public PopupWindow window;
}
