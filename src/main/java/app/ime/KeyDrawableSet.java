/*
 * Holds a layout's shift-related drawables: 26 candidate key slots, the shift key, and its
 * unshifted and shifted icon pairs.
 */
package app.ime;

import android.graphics.drawable.Drawable;

public final class KeyDrawableSet {
    public CandidateDrawable[] candidates;
    public CandidateDrawable activeKey;
    public Drawable defaultIcon;
    public Drawable defaultAltIcon;
    public Drawable shiftIcon;
    public Drawable shiftAltIcon;
    public CandidateDrawable pendingKey;
    public int cacheId;
    public int width;
}
