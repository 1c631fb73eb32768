package app.keyboard.task;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import widget.ColorFilterCache;
import widget.DrawableUtils;
import widget.ThemeAttrs;
import widget.TintModeHolder;

import resources.ColorResources;
import colors.ColorUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * The six fields hold either StringBuffers or int arrays, depending on the constructor's kind.
 * Every method casts to one of the two forms, so calling a method on the wrong kind throws
 * ClassCastException.
 */
public final class TintHelper {

    public final Serializable textBuffer;
    public final Serializable primaryIds;
    public final Serializable secondaryIds;
    public final Serializable spaceIds;
    public final Serializable alternateText;
    public final Serializable accentIds;

    /**
     * Kind 1 fills the id arrays read by getTintForResource. Any other kind creates six empty
     * StringBuffers for the text methods.
     */
    public TintHelper(int kind) {
        switch (kind) {
            default:
                textBuffer = new StringBuffer();
                primaryIds = new StringBuffer();
                secondaryIds = new StringBuffer();
                spaceIds = new StringBuffer();
                alternateText = new StringBuffer();
                accentIds = new StringBuffer();
                break;
            case 1:
                textBuffer = new int[]{
                        2131230809,
                        2131230807,
                        2131230726,
                };
                primaryIds = new int[]{
                        2131230750,
                        2131230791,
                        2131230757,
                        2131230752,
                        2131230753,
                        2131230756,
                        2131230755,
                };
                secondaryIds = new int[]{
                        2131230806,
                        2131230808,
                        2131230743,
                        2131230799,
                        2131230800,
                        2131230802,
                        2131230804,
                        2131230801,
                        2131230803,
                        2131230805,
                };
                spaceIds = new int[]{
                        2131230781,
                        2131230741,
                        2131230780,
                };
                alternateText = new int[]{
                        2131230797,
                        2131230810,
                };
                accentIds = new int[]{
                        2131230729,
                        2131230735,
                        2131230730,
                        2131230736,
                };
                break;
        }
    }

    /**
     * Linear scan that returns false for an empty array. A null array throws NullPointerException.
     */
    public static boolean contains(int[] ids, int targetId) {
        for (int id : ids) {
            if (id == targetId) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return ((StringBuffer) textBuffer).length() == 0;
    }

    /**
     * Text goes into alternateText. isEmpty, getTrimmedText and getCasedText read only textBuffer,
     * so none of them see it.
     */
    public void appendText(CharSequence text) {
        ((StringBuffer) alternateText).append(text);
    }

    /**
     * Cuts the text to at most 99 characters before trimming, so leading spaces count toward the
     * limit. For example, 150 characters become the first 99, then trimmed.
     */
    public String getTrimmedText() {
        StringBuffer buffer = (StringBuffer) textBuffer;
        int length = buffer.length();
        if (length > 99) {
            length = 99;
        }

        StringBuilder output = new StringBuilder(length + 16);
        // Below 99 characters the whole buffer is copied. At 99 or more, only the first 99 are
        // copied.
        if (length < 99) {
            output.append(buffer);
        } else {
            output.append(buffer, 0, length);
        }
        return output.toString().trim();
    }

    /**
     * caseType 1 lowercases and 2 uppercases. Any other value returns the text unchanged.
     * Locale.US keeps the mapping the same on every device locale.
     */
    public String getCasedText(int caseType) {
        String text = ((StringBuffer) textBuffer).toString();
        switch (caseType) {
            default:
                return text;
            case 1:
                return text.toLowerCase(Locale.US);
            case 2:
                return text.toUpperCase(Locale.US);
        }
    }


    /**
     * ColorStateList picks the first entry whose states match, so this order sets priority:
     * disabled, pressed, focused, then enabled.
     */
    public static ColorStateList createTintList(Context context, int color) {
        final int baseColor = ThemeAttrs.resolveThemeColor(context, 2130968739);
        final int[][] states = new int[4][];
        final int[] colors = new int[4];
        int i = 0;

        // Disabled state
        states[i] = ThemeAttrs.disabledState;
        colors[i] = ThemeAttrs.resolveColor(context, 2130968737);
        i++;

        // Pressed state
        states[i] = ThemeAttrs.pressedState;
        // Pressed and focused both use the blend of the theme base color with the given color.
        colors[i] = ColorUtils.blend(baseColor, color);
        i++;

        // Focused state
        states[i] = ThemeAttrs.focusedState;
        colors[i] = ColorUtils.blend(baseColor, color);
        i++;

        // Default enabled state
        states[i] = ThemeAttrs.enabledState;
        colors[i] = color;

        return new ColorStateList(states, colors);
    }

    /**
     * Mutating first keeps the filter from reaching other drawables that share the same constant
     * state. A null mode falls back to TintModeHolder.defaultMode.
     */
    public static void applyColorFilter(Drawable drawable, int tintColor, PorterDuff.Mode tintMode) {
        if (DrawableUtils.shouldMutate(drawable)) {
            drawable = drawable.mutate();
        }

        if (tintMode == null) {
            tintMode = TintModeHolder.defaultMode;
        }

        PorterDuff.Mode defaultMode = TintModeHolder.defaultMode;
        final PorterDuffColorFilter colorFilter;
        // The cache lookup runs while holding the TintModeHolder class lock.
        synchronized (TintModeHolder.class) {
            colorFilter = ColorFilterCache.get(
                    tintColor, tintMode);
        }

        drawable.setColorFilter(
                colorFilter);
    }

    /**
     * Needs a kind 1 instance, because the contains checks cast the fields to int arrays. Exact
     * ids are tested first, then primaryIds, alternateText and accentIds. Unknown ids return null.
     */
    public ColorStateList getTintForResource(final Context context, final int id) {
        ColorStateList tint = null;
        if (id == 2131230746) {
            tint = ColorResources.getColorStateList(context, 2131099668);
        } else if (id == 2131230796) {
            tint = ColorResources.getColorStateList(context, 2131099671);
        } else if (id == 2131230795) {
            // If the theme color list is stateful, its own disabled and default colors are used.
            // Otherwise each color is resolved separately.
            final int[][] states = new int[3][];
            final int[] colors = new int[3];
            ColorStateList baseColor = ThemeAttrs.resolveColorStateList(context, 2130968755);
            if (baseColor != null && baseColor.isStateful()) {
                states[0] = ThemeAttrs.disabledState;
                colors[0] = baseColor.getColorForState(states[0], 0);

                states[1] = ThemeAttrs.selectedState;
                colors[1] = ThemeAttrs.resolveThemeColor(context, 2130968738);

                states[2] = ThemeAttrs.enabledState;
                colors[2] = baseColor.getDefaultColor();
            } else {
                states[0] = ThemeAttrs.disabledState;
                colors[0] = ThemeAttrs.resolveColor(context, 2130968755);

                states[1] = ThemeAttrs.selectedState;
                colors[1] = ThemeAttrs.resolveThemeColor(context, 2130968738);

                states[2] = ThemeAttrs.enabledState;
                colors[2] = ThemeAttrs.resolveThemeColor(context, 2130968755);
            }
            tint = new ColorStateList(states, colors);
        } else if (id == 2131230734) {
            tint = TintHelper.createTintList(context, ThemeAttrs.resolveThemeColor(context,
                    2130968737));
        } else if (id == 2131230728) {
            // Colour 0 becomes the enabled color and is blended for pressed and focused.
            tint = createTintList(context, 0);
        } else if (id == 2131230733) {
            tint = TintHelper.createTintList(context, ThemeAttrs.resolveThemeColor(context,
                    2130968735));
        } else if (id == 2131230793
                || id == 2131230794) {
            tint = ColorResources.getColorStateList(context, 2131099670);
        } else if (contains((int[]) primaryIds, id)) {
            tint = ThemeAttrs.resolveColorStateList(context, 2130968740);
        } else if (contains((int[]) alternateText, id)) {
            tint = ColorResources.getColorStateList(context, 2131099667);
        } else if (contains((int[]) accentIds, id)) {
            tint = ColorResources.getColorStateList(context, 2131099666);
        } else if (id == 2131230790) {
            tint = ColorResources.getColorStateList(context, 2131099669);
        }
        return tint;
    }
}
