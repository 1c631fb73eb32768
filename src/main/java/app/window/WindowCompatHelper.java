package app.window;

import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up of the input window from API 30.
 */
public final class WindowCompatHelper {

    /**
     * Lets the window draw the navigation-bar background, so that the colour the keyboard sets
     * with setNavigationBarColor shows.
     */
    public static void applyNavigationColors(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
}
