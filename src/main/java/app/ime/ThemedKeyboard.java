/*
 * A keyboard layout that tracks shift state and swaps key drawables when that state changes. When
 * build finds a shift key, shift lives in lockState: 0 for off, 1 for shifted, and 2 when
 * setShifted(true) locks it. Otherwise the base class compact flag and the sticky keys' locked
 * flags carry shift. Drawable sets come from a static cache keyed by layout id, so consecutive
 * keyboards of the same layout share one set.
 */
package app.ime;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import R.Key;
import R.KeyboardLayout;
import layout.LayoutTable;
import theme.CandidateEntry;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ThemedKeyboard extends KeyboardLayout {
    public KeyDrawableSet keyDrawables;
    public int lockState;
    public int mode;
    public int baseWidth;

    public ThemedKeyboard(Context context, int layoutId, int width) {
        super(context, layoutId, width);
    }

    public ThemedKeyboard(Context context, int layoutId, int width, int height, boolean compact) {
        super(context, layoutId, width);
        keyDrawables = null;
        loadIcons(context, width, height, compact);
    }

    @Override
    public final boolean isShiftActive() {
        // With a shift key, any non-zero lockState counts as shifted; without one, the base class
        // compact flag decides.
        if (keyDrawables.activeKey != null) {
            return lockState != 0;
        }
        return compact;
    }

    @Override
    public final boolean setShiftActive(boolean shift) {
        KeyDrawableSet set = keyDrawables;
        Key shiftKey = set.activeKey;
        boolean changed = false;
        // Without a shift key, every sticky key's locked flag follows shift, and the result
        // reports whether compact actually changed.
        if (shiftKey == null) {
            for (Key key : stickyKeys) {
                if (key != null) {
                    key.lockedFlag.set(shift);
                }
            }
            if (compact != shift) {
                compact = shift;
                return true;
            }
            return false;
        }
        Drawable normal = set.defaultIcon;
        Drawable normalLabel = set.defaultAltIcon;
        Drawable shiftOn = set.shiftIcon;
        Drawable shiftLabel = set.shiftAltIcon;
        // Only two transitions count. Shifting on from 0 sets state 1, and shifting off from 1 or
        // 2 sets state 0 and unlocks the key; any other call returns false. The shift key's icons
        // swap only when build saved defaultIcon.
        if (shift || lockState == 0) {
            if (shift && lockState == 0) {
                lockState = 1;
                changed = true;
                if (normal != null) {
                    shiftKey.previewIcon = shiftOn;
                    shiftKey.icon = shiftLabel;
                }
            }
        } else {
            lockState = 0;
            AtomicBoolean locked = shiftKey.lockedFlag;
            changed = true;
            locked.set(false);
            if (normal != null) {
                shiftKey.previewIcon = normal;
                shiftKey.icon = normalLabel;
            }
        }
        if (changed) {
            CandidateDrawable[] candidates = keyDrawables.candidates;
            // Keys with an alternate icon take altIconDrawable and iconDrawable as preview and
            // icon when shifted, and normalDrawable and pressedDrawable otherwise. Keys with only
            // text switch label between text and caption.
            for (int i = 0; i <= 25; i++) {
                CandidateDrawable candidate = candidates[i];
                if (candidate != null) {
                    CandidateDrawable next = candidate;
                    Drawable altText = next.altIconDrawable;
                    if (altText != null) {
                        if (shift) {
                            next.previewIcon = altText;
                            altText = next.iconDrawable;
                        } else {
                            next.previewIcon = next.normalDrawable;
                            altText = next.pressedDrawable;
                        }
                        next.icon = altText;
                    } else if (next.text != null) {
                        next.label = shift ? next.text : next.caption;
                    }
                }
            }
        }
        return changed;
    }

    public final void build() {
        // stickyKeyRows[0] is the shift key's index in keys, negative when there is none. That key
        // is marked disabled, and its current icons are saved as the unshifted pair that
        // setShiftActive restores.
        int idx = stickyKeyRows[0];
        if (idx >= 0) {
            keyDrawables.activeKey = (CandidateDrawable) keys.get(idx);
            KeyDrawableSet set = keyDrawables;
            set.activeKey.isDisabled = true;
            Drawable preview = set.activeKey.previewIcon;
            if (preview != null) {
                set.defaultIcon = preview;
                set.defaultAltIcon = set.activeKey.icon;
            }
        }
    }

    public final KeyDrawableSet loadDrawableSet() {
        HashMap cache = KeyboardCaches.drawableSetCache;
        int key = layoutId;
        // A hit returns the shared set. A miss clears the whole cache before storing a new set
        // with 26 empty slots, so after a miss only this layout's set remains.
        KeyDrawableSet cached = (KeyDrawableSet) cache.get(key);
        if (cached != null) {
            return cached;
        }
        cache.clear();
        KeyDrawableSet created = new KeyDrawableSet();
        created.candidates = new CandidateDrawable[26];
        cache.put(key, created);
        return created;
    }

    public final void loadIcons(Context context, int width, int height, boolean compact) {
        KeyDrawableSet set = keyDrawables;
        if (set == null) {
            keyDrawables = loadDrawableSet();
        }
        Resources resources = context.getResources();
        // Without a data source nothing is bound. Compact mode binds 13 slots chosen through
        // nonZeroIndices using the primary label tables; otherwise all 26 slots use the secondary
        // tables.
        if (KeyboardCaches.keyboardDataSource != null) {
            CandidateDrawable[] candidates = keyDrawables.candidates;
            if (compact) {
                for (int i = 0; i < 13; i++) {
                    CandidateEntry.bindDrawables(resources, candidates[CandidateDrawable.nonZeroIndices[i]], LayoutTable.primaryLabels[i], LayoutTable.primaryAltLabels[i]);
                }
            } else {
                for (int i = 0; i < 26; i++) {
                    CandidateEntry.bindDrawables(resources, candidates[i], LayoutTable.secondaryLabels[i], LayoutTable.secondaryAltLabels[i]);
                }
            }
        }
        lockState = 0;
        baseWidth = width;
        mode = height;
    }

    public final void setShifted(boolean compactActive) {
        KeyDrawableSet set = keyDrawables;
        Key key = set.activeKey;
        Drawable shiftIcon = set.defaultIcon;
        Drawable shiftLabel = set.shiftIcon;
        if (key != null) {
            AtomicBoolean lock = key.lockedFlag;
            int state;
            // true locks shift with state 2; false unlocks it but leaves state 1, still shifted.
            // In both cases the key's preview becomes set.shiftIcon, provided build saved a
            // defaultIcon.
            if (compactActive) {
                lock.set(true);
                state = 2;
            } else {
                lock.set(false);
                state = 1;
            }
            lockState = state;
            if (shiftIcon != null) {
                key.previewIcon = shiftLabel;
            }
        }
    }
}
