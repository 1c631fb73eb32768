package R;

import app.keyboard.task.AttrIds;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import java.util.ArrayList;

/**
 * A row of keys in the keyboard, holding the defaults for the keys it contains.
 */
public final class KeyRow {
    /** Keys */
    public final ArrayList keys = new ArrayList<>();

    public final KeyboardLayout keyboard;

    /** Default width of a key in this row */
    public int defaultWidth;
    /** Default height of a key in this row */
    public int defaultHeight;
    /** Default horizontal gap between keys in this row */
    public int defaultHorizontalGap;
    /** Vertical gap following this row */
    public int defaultVerticalGap;
    /** Edge flags for this row of keys */
    public int rowMode;
    public int rowId;

    /**
     * The two attribute groups are read in separate try blocks and errors are swallowed. A failure
     * leaves the fields of that group at 0, without touching the other group.
     */
    public KeyRow(final Resources res, final KeyboardLayout keyboard, final XmlResourceParser parser) {
        this.keyboard = keyboard;

        final AttributeSet attrs = Xml.asAttributeSet(parser);
        TypedArray a = null;
        try {
            a = res.obtainAttributes(attrs, AttrIds.keyboardAttrs);
            defaultWidth = KeyboardLayout.readDimension(a, 2,
                    keyboard.displayWidth, keyboard.keyHeight);
            defaultHeight = KeyboardLayout.readDimension(a, 1,
                    keyboard.displayHeight, keyboard.keyWidth);
            defaultHorizontalGap = KeyboardLayout.readDimension(a, 0,
                    keyboard.displayWidth, keyboard.horizontalGap);
            defaultVerticalGap = KeyboardLayout.readDimension(a, 3,
                    keyboard.displayHeight, keyboard.verticalGap);
        } catch (final Throwable th) {
            // ignored
        } finally {
            // Recycling in finally releases the TypedArray even when a read throws.
            if (a != null) {
                a.recycle();
            }
        }

        a = null;
        try {
            a = res.obtainAttributes(attrs, AttrIds.rowAttrs);
            // Each Key copies rowMode into its edgeFlags and then ORs in its own flags.
            rowMode = a.getInt(1, 0);
            rowId = a.getResourceId(0, 0);
        } catch (final Throwable th) {
            // ignored
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }
}
