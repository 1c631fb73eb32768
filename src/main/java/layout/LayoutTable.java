package layout;

import app.ime.KeyLetters;

/**
 * Shifted letter-key labels: 13 two-letter keys of the compact layouts (in the order of their
 * first letters) and 26 one-letter keys of the full layouts. No alternate labels are set.
 */
public final class LayoutTable {
    public static final String[] primaryLabels = new String[13];
    public static final String[] primaryAltLabels = new String[13];
    public static final String[] secondaryLabels = new String[26];
    public static final String[] secondaryAltLabels = new String[26];

    static {
        int count = 0;
        for (int i = 0; i < 26; i++) {
            char letter = (char) ('A' + i);
            secondaryLabels[i] = String.valueOf(letter);
            char partner = KeyLetters.pairedLetters[i];
            if (partner != 0 && count < 13) {
                primaryLabels[count++] = "" + letter + Character.toUpperCase(partner);
            }
        }
    }
}
