package R;

import app.ime.AppGlobals;
import app.ime.KeyLetters;
import app.ime.PopupPositionState;
import app.ime.StringMap;
import app.ime.TextPainter;
import app.ime.WeakHolder;

import app.keyboard.task.AttrIds;

import theme.DrawableWrapper;
import util.StringUtils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;

import java.lang.ref.Reference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A key of the keyboard. Its size, codes, labels and icons are loaded from XML, with the defaults taken
 * from the row it belongs to.
 */

public abstract class Key {

    public static final int[] checkableCheckedState = {android.R.attr.state_checkable, android.R.attr.state_checked};
    public static final int[] pressedCheckableCheckedState = {android.R.attr.state_pressed, android.R.attr.state_checkable, android.R.attr.state_checked};
    public static final int[] checkableState = {android.R.attr.state_checkable};
    public static final int[] pressedCheckableState = {android.R.attr.state_pressed, android.R.attr.state_checkable};
    public static final int[] emptyState = {};
    public static final int[] pressedState = {android.R.attr.state_pressed};

    /** All the key codes (unicode or custom code) that this key could generate, zero'th is the most common (default) code, if defined */
    public int[] codes;
    public final AtomicBoolean pressedFlag = new AtomicBoolean(false);
    public final AtomicBoolean lockedFlag = new AtomicBoolean(false);
    /** Dimensions of the key in pixels */
    public int width;
    public int height;
    /** Toggle key state */
    public boolean sticky;
    /** The horizontal gap before this key */
    public int horizontalGap;
    /** Whether this is a modifier key */
    public boolean modifier;
    public final int y;
    /** Edge flags of the row, combined with those of the key */
    public int edgeFlags;
    /** The keyboard that this key belongs to */
    public final KeyboardLayout keyboard;
    /** Label to display on the key */
    public CharSequence label;
    /** Secondary label of the key */
    public CharSequence hintLabel;
    /** Icon of the key */
    public Drawable icon;
    /** Preview version of the icon, for the preview popup */
    public Drawable previewIcon;
    /** Characters provided for long press popup */
    public CharSequence popupCharacters;
    public boolean repeatable;
    public int x;

    private static final int UPPERCASE_A = 'A';
    private static final int UPPERCASE_Z = 'Z';

    public final Drawable createPreviewIcon(String key, int keyboardMode) {
        final int length = key.length();
        boolean entirelyCaps = (keyboardMode & 0x210) == 0x210;
        boolean isAutoCaps = (keyboardMode & 0x208) == 0x208;
        int lightColor = isAutoCaps ? 0xffffffff : 0;
        int n = entirelyCaps ? 0xff000000 : lightColor;
        if (n != 0 && (length == 1 || length == 2)) {
            StringBuilder text = StringUtils.transliterate(key.toLowerCase(Locale.US),
                    true);
            if (text != null) {
                final String text1 = text.toString();
                final TextPainter painter = KeyboardLayout.renderCache;
                final Context context = keyboard.context;
                final DisplayMetrics metrics = AppGlobals.getService().displayMetrics;
                Drawable drawable;
                if (metrics == null) {
                    drawable = null;
                } else {
                    // Rendered bitmaps are cached by key text
                    final HashMap caches = TextPainter.cache;
                    AbstractMap cache = (StringMap) caches.get(0xff000000);
                    if (cache == null) {
                        cache = new StringMap();
                        caches.put(0xff000000, cache);
                    }
                    final Reference reference = (WeakHolder) cache.get(key);
                    Bitmap bitmap;
                    if (reference != null) {
                        bitmap = (Bitmap) reference.get();
                    } else {
                        bitmap = null;
                    }
                    if (bitmap == null) {
                        final float smallSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 7.683F, metrics);
                        final float largeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 9.106F, metrics);
                        final int count = key.length();
                        final Canvas canvas = painter.canvas;
                        float previousWidth = 0.0F;
                        Bitmap created = null;
                        // Each character is drawn in its own cell: the converted text small on top,
                        // the original character larger below it
                        for (int i = 0; i < count; i++) {
                            final String original = "" + key.charAt(i);
                            final String converted = "" + text1.charAt(i);
                            final Typeface typeface = painter.typeface;
                            painter.applyTextSize(smallSize, typeface);
                            final Paint paint = painter.paint;
                            final Paint.FontMetrics smallMetrics = paint.getFontMetrics();
                            final float smallHeight = smallMetrics.descent - smallMetrics.ascent;
                            final float convertedWidth = paint.measureText(converted);
                            painter.applyTextSize(largeSize, typeface);
                            final Paint.FontMetrics largeMetrics = paint.getFontMetrics();
                            final float largeHeight = largeMetrics.descent - largeMetrics.ascent;
                            final float originalWidth = paint.measureText(original);
                            final float totalHeight = largeHeight + smallHeight;
                            final float scale = totalHeight / 111.23013F;
                            final float lineOffset = -4.0F * scale;
                            final float topOffset = scale * -6.0F;
                            final float cellWidth = Math.max(originalWidth, convertedWidth);
                            final float bitmapHeight = totalHeight + lineOffset;
                            if (i == 0) {
                                created = Bitmap.createBitmap((int) Math.ceil(cellWidth) * count,
                                        (int) Math.ceil(bitmapHeight), Bitmap.Config.ALPHA_8);
                                canvas.setBitmap(created);
                            }
                            final int left = i == 0 ? 0 : (int) (previousWidth * i);
                            painter.applyTextSize(smallSize, typeface);
                            final float baseline = -largeMetrics.ascent + topOffset;
                            canvas.drawText(converted, (cellWidth - convertedWidth) / 2.0F + left, baseline, paint);
                            painter.applyTextSize(largeSize, typeface);
                            canvas.drawText(original, (cellWidth - originalWidth) / 2.0F + left,
                                    smallHeight + lineOffset + baseline, paint);
                            previousWidth = cellWidth;
                        }
                        canvas.setBitmap(null);
                        cache.put(key, new WeakHolder(created));
                        drawable = DrawableWrapper.wrap(new BitmapDrawable(context.getResources(), created).mutate());
                    } else {
                        drawable = DrawableWrapper.wrap(new BitmapDrawable(context.getResources(), bitmap).mutate());
                    }
                    drawable.setTint(n);
                }
                return drawable;
            }
        }
        return null;
    }

    public Key(Resources res, KeyRow parent, int x, int y, XmlResourceParser parser) {
        keyboard = parent.keyboard;

        height = parent.defaultHeight;
        width = parent.defaultWidth;
        horizontalGap = parent.defaultHorizontalGap;
        edgeFlags = parent.rowMode;

        this.x = x;
        this.y = y;

        final AttributeSet attrs = Xml.asAttributeSet(parser);
        TypedArray a = null;
        try {
            a = res.obtainAttributes(attrs, AttrIds.keyboardAttrs);
            width = KeyboardLayout.readDimension(a, 2, keyboard.displayWidth,
                    parent.defaultWidth);
            height = KeyboardLayout.readDimension(a, 1, keyboard.displayHeight,
                    parent.defaultHeight);
            horizontalGap = KeyboardLayout.readDimension(a, 0,
                    keyboard.displayWidth, parent.defaultHorizontalGap);
        } catch (Throwable ignored) {
            // Keep the defaults of the row
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        a = null;
        try {
            a = res.obtainAttributes(attrs, AttrIds.keyAttrs);
            this.x += horizontalGap;

            TypedValue codesValue = new TypedValue();
            a.getValue(0, codesValue);
            if (codesValue.type == TypedValue.TYPE_INT_DEC
                    || codesValue.type == TypedValue.TYPE_INT_HEX) {
                codes = new int[]{
                        codesValue.data
                };
            } else if (codesValue.type == TypedValue.TYPE_STRING) {
                final String codesValueString = codesValue.string.toString();
                int numCodes = 0;
                if (codesValueString.length() > 0) {
                    int position = 0;
                    int startPosition;
                    do {
                        numCodes++;
                        startPosition = position;
                    } while ((position = codesValueString.indexOf(",", startPosition + 1)) > 0);
                }
                final int[] codesCodes = new int[numCodes];
                StringTokenizer stringTokenizer = new StringTokenizer(codesValueString, ",");
                for (int i = 0; stringTokenizer.hasMoreTokens(); ) {
                    int codeValue;
                    try {
                        codeValue = Integer.parseInt(stringTokenizer.nextToken());
                    } catch (NumberFormatException parseException) {
                        codeValue = 0;
                        Log.e("Keyboard", "Error parsing keycodes " + codesValueString);
                    }
                    codesCodes[i++] = codeValue;
                }
                codes = codesCodes;
            }

            // Get the associated drawable or label.
            Drawable icon = a.getDrawable(1);
            if (icon != null) {
                icon = DrawableWrapper.wrap(icon);
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            this.icon = icon;
            popupCharacters = a.getText(10);
            a.getResourceId(11, 0);
            modifier = a.getBoolean(3, false);
            sticky = a.getBoolean(2, false);
            repeatable = a.getBoolean(4, false);
            edgeFlags |= a.getInt(5, 0);
            if (a.getResourceId(6, 0) != 0) {
                previewIcon = null;
                // The size of the preview resource selects a generated one- or two-letter preview
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                final int keyOutputText = a.getResourceId(6, 0);
                BitmapFactory.decodeResource(res, keyOutputText, options);
                final int outWidth = options.outWidth;
                final int outHeight = options.outHeight;
                if (outWidth == 27 && outHeight == 62) {
                    final int[] codes = this.codes;
                    if (codes != null && codes.length == 1) {
                        final int n2 = codes[0];
                        if ((n2 >= 97 && n2 <= 'z') || (n2 >= UPPERCASE_A && n2 <= UPPERCASE_Z)) {
                            final Drawable previewIcon1 = createPreviewIcon(
                                    String.valueOf((char) n2), PopupPositionState.popupMode);
                            if (previewIcon1 != null) {
                                previewIcon = previewIcon1;
                                final int intrinsicWidth = previewIcon1.getIntrinsicWidth();
                                final int intrinsicHeight = previewIcon.getIntrinsicHeight();
                                previewIcon.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                            }
                        }
                    }
                } else if (outWidth == 54 && outHeight == 62) {
                    final int[] codes2 = this.codes;
                    if (codes2 != null && (codes2.length == 1 || codes2.length == 2)) {
                        final int primaryCode = codes2[0];
                        if ((primaryCode >= 97 && primaryCode <= 'z')
                                || (primaryCode >= UPPERCASE_A && primaryCode <= UPPERCASE_Z)) {
                            char secondaryCode = '\u0000';
                            boolean ok = false;
                            if (codes2.length == 1) {
                                if ((primaryCode - 97) < 26 && (primaryCode - 97) >= 0) {
                                    ok = true;
                                    secondaryCode = KeyLetters.pairedLetters[primaryCode - 97];
                                }
                            } else if (codes2.length == 2) {
                                if ((primaryCode - 97) < 26 && (primaryCode - 97) >= 0
                                        && (codes2[1] - 97) < 26 && (codes2[1] - 97) >= 0) {
                                    ok = true;
                                    secondaryCode = KeyLetters.pairedLetters[primaryCode - 97];
                                }
                            }
                            if (ok && secondaryCode != '\u0000') {
                                final Drawable previewIcon2 = createPreviewIcon(
                                        String.valueOf((char) codes[0])
                                                + String.valueOf(secondaryCode),
                                        PopupPositionState.popupMode);
                                if (previewIcon2 != null) {
                                    previewIcon = previewIcon2;
                                    final int intrinsicWidth2 = previewIcon2.getIntrinsicWidth();
                                    final int intrinsicHeight2 = previewIcon.getIntrinsicHeight();
                                    previewIcon.setBounds(0, 0, intrinsicWidth2, intrinsicHeight2);
                                }
                            }
                        }
                    }
                }
                if (previewIcon == null) {
                    // Get the drawable for the preview icon.
                    Drawable previewIcon = a.getDrawable(6);
                    if (previewIcon != null) {
                        previewIcon = DrawableWrapper.wrap(previewIcon);
                        previewIcon.setBounds(0, 0, previewIcon.getIntrinsicWidth(),
                                previewIcon.getIntrinsicHeight());
                    }
                    this.previewIcon = previewIcon;
                }
            } else {
                previewIcon = null;
            }

            label = a.getText(7);
            hintLabel = a.getText(8);
            if (previewIcon == null && label == null) {
                label = "?";
            }
            // Set the codes.
            if (codes == null && !TextUtils.isEmpty(label)) {
                codes = new int[]{label.charAt(0)};
            }
        } catch (Throwable ignored) {
            // Attributes that failed to load keep their current values
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Returns the square of the distance between the center of the key and the given point.
     *
     * @param x the x-coordinate of the point
     * @param y the y-coordinate of the point
     * @return the square of the distance of the point from the center of the key
     */
    public final int squaredDistanceTo(int x, int y) {
        int xDist = this.x + width / 2 - x;
        int yDist = this.y + height / 2 - y;
        return xDist * xDist + yDist * yDist;
    }

    public abstract int[] getCurrentDrawableState();

    /**
     * Updates the pressed state of the key, in case it needs to change its appearance or state.
     */
    public abstract void setPressed(boolean pressed);
}
