package app.ime;

import android.graphics.Rect;

public abstract class PopupPositionState {
    public static int displayWidth;
    public static int displayHeight;
    public static int keyboardHeight;
    public static int popupOffsetX;
    public static int popupOffsetY;

    public static final Rect popupBounds = new Rect();
    public static int popupMode = 0;
}
