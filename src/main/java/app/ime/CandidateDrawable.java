/*
 * Defines a keyboard key that captures its icons, label and the row's default width at
 * construction, tracks pressed and locked state in atomic flags, and maps those flags to drawable
 * state sets. The static initializer records where glyphs holds non-zero characters and builds the
 * four state arrays. setPressed updates the flags, then posts a kind 0 PopupRunnable to the
 * main-thread executor from AppGlobals, which dismisses any showing key preview. The class-wide
 * flags isAdjusted and useCompact change how PopupRunnable shows previews, and isLegacy changes
 * key heights.
 */
package app.ime;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.util.concurrent.atomic.AtomicBoolean;

import R.Key;
import R.KeyRow;

public final class CandidateDrawable extends Key {
    /**
     * Holds the positions in glyphs whose character is above zero, packed from index 0; slots past
     * the last one found stay 0.
     */
    public static final int[] nonZeroIndices;
    public static final char[] emptyChars = {};
    public static final char[] glyphs = KeyLetters.pairedLetters;
    public static final int[] stateActive;
    public static final int[] stateActivePressed;
    public static final int[] stateSingle;
    public static final int[] stateSinglePressed;
    public static boolean isAdjusted;
    public static boolean isLegacy;
    public static boolean useCompact;
    public final CharSequence caption;
    public Drawable iconDrawable;
    public Drawable altIconDrawable;
    public String text;
    public final int fixedWidth;
    public final Drawable normalDrawable;
    public final Drawable pressedDrawable;
    public boolean isDisabled;

    static {
        // Collect the indices of the non-zero characters
        int[] indices = new int[13];
        int pos = 0;
        int count = 0;
        while (true) {
            char[] chars = glyphs;
            if (pos >= chars.length) {
                break;
            }
            if (chars[pos] > '\0') {
                indices[count] = pos;
                count++;
            }
            pos++;
        }
        nonZeroIndices = indices;
        stateActive = new int[]{android.R.attr.state_active};
        stateActivePressed = new int[]{android.R.attr.state_active, android.R.attr.state_pressed};
        stateSingle = new int[]{android.R.attr.state_single};
        stateSinglePressed = new int[]{android.R.attr.state_single, android.R.attr.state_pressed};
        isAdjusted = false;
        isLegacy = false;
        useCompact = false;
    }

    public CandidateDrawable(Resources resources, KeyRow keyRow, int x, int y, XmlResourceParser parser, int height) {
        super(resources, keyRow, x, y, parser);
        if (popupCharacters != null) {
            popupCharacters.length();
        }

        this.normalDrawable = previewIcon;
        this.pressedDrawable = icon;
        this.caption = label;
        // Captures the row's default width at construction; when isAdjusted is set, PopupRunnable
        // shows no preview for a key wider than this.
        this.fixedWidth = keyRow.defaultWidth;
        // In legacy mode, keys whose first code lies from -108 to -105 get three quarters of the
        // given height with integer math, so 160 becomes 120.
        if (isLegacy && codes[0] <= -105 && codes[0] >= -108) {
            height = height * 3 / 4;
        }
        this.height = height;
        // Writes the possibly reduced height back to the row, so the row's default height follows
        // the last key built from it.
        keyRow.defaultHeight = height;
    }

    @Override
    public final int[] getCurrentDrawableState() {
        AtomicBoolean pressedFlag = this.pressedFlag;
        boolean pressed = pressedFlag.get();
        // Keys with code 10 always use the active set, adding the pressed state while held, before
        // any sticky or lock checks.
        if (codes[0] == 10) {
          return pressed ? stateActivePressed : stateActive;
        }

        int[] states;
        boolean repeatable = this.repeatable;
        // A sticky key that does not repeat uses the single state set.
        if (!repeatable && this.sticky) {
          return pressed ? stateSinglePressed : stateSingle;
        }

        states = Key.emptyState;
        boolean pressed2 = this.pressedFlag.get();
        // Locked takes priority over repeatable; a key that is neither shows the pressed set while
        // pressed and the empty set otherwise.
        if (this.lockedFlag.get()) {
          states = pressed2 ? pressedCheckableCheckedState : checkableCheckedState;
        } else if (repeatable) {
          states = pressed2 ? pressedCheckableState : checkableState;
        } else if (pressed2) {
          states = pressedState;
        }
        return states;
    }

    @Override
    public final void setPressed(boolean pressed) {
        boolean disabled = isDisabled;
        AtomicBoolean isPressed = this.pressedFlag;
        if (!disabled) {
            // The pressed flag is cleared in both branches. For an enabled repeatable key, a press
            // also flips the locked flag, so two presses return it to unlocked.
            isPressed.set(false);
            if (repeatable && pressed) {
                AtomicBoolean isLocked = this.lockedFlag;
                isLocked.set(!isLocked.get());
            }
        } else {
            isPressed.set(false);
        }
        // Runs on the main thread through the cached executor and dismisses any visible preview
        // popup.
        AppGlobals.getExecutor().execute(new PopupRunnable(0, this));
    }
}
