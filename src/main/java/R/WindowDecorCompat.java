/*
 * Static helpers that switch whether a window's decor fits system windows, and that create an
 * AccessibilityEvent of a given type.
 */
package R;

import android.view.Window;
import android.view.accessibility.AccessibilityEvent;

public abstract class WindowDecorCompat {

    public static void disableDecorFitsSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    public static void enableDecorFitsSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(true);
    }

    public static AccessibilityEvent createAccessibilityEvent(int eventType) {
       return new AccessibilityEvent(eventType);
    }

}
