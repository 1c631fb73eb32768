/*
 * Holds a Paint, Canvas and Typeface plus a static cache shared by all instances. applyTextSize
 * sets the paint to opaque black, the given size and typeface, and 0.12 em letter spacing.
 */
package app.ime;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

public final class TextPainter {
    public static final HashMap cache = new HashMap();
    public Paint paint;
    public Canvas canvas;
    public Typeface typeface;

    public final void applyTextSize(float f, Typeface typeface) {
        Paint paint = this.paint;
        paint.setColor(-16777216);
        paint.setTextSize(f);
        paint.setTypeface(typeface);
        paint.setLetterSpacing(0.12f);
    }
}
