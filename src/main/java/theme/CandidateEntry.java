package theme;

import android.content.res.Resources;

import app.ime.CandidateDrawable;

/**
 * The per-letter key data of the Chinese keyboards. An instance marks that letter keys get their
 * shifted labels bound; ThemedKeyboard swaps text and caption when shift changes.
 */
public final class CandidateEntry {
    public final int size;

    public CandidateEntry(int size) {
        this.size = size;
    }

    public static void bindDrawables(Resources resources, CandidateDrawable key, String label, String altLabel) {
        if (key == null) {
            return;
        }
        key.text = label;
    }
}
