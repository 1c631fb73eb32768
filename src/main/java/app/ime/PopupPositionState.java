/*
 * Shared static fields for preview popup geometry, colors and text size, plus two reusable Rect
 * instances, with popupMode starting at 0.
 */
package app.ime;

import android.graphics.Rect;

public abstract class PopupPositionState {
    public static int textSize;
    public static int fillColor;
    public static int keyboardHeight;
    public static int popupOffsetX;
    public static int strokeColor;
    public static int popupOffsetY;
    public static int textColorRes;

    public static final Rect popupBounds = new Rect();
    public static final Rect textBounds = new Rect();
    public static int popupMode = 0;
}
