package app.ime;

import java.util.ArrayList;

/**
 * Spelling variants of a typed word, built one letter at a time from the letter and its
 * neighbouring keys. errorCounts and validFlags stay index-aligned with the variant list: the
 * number of substituted letters of each variant, and whether it was added by a substitution.
 */
public final class ProximityCorrector {
    public final ArrayList<Integer> errorCounts = new ArrayList<>();
    public final ArrayList<Boolean> validFlags = new ArrayList<>();
    /**
     * Start of the suffix that was not varied.
     */
    public int consumedLength;

    /**
     * letters[0] is the typed letter, appended to every variant in place; each further letter is a
     * neighbour, appended to a copy of every variant with one more substitution. Copies with more
     * than two substitutions are not made.
     */
    public void expand(ArrayList<String> variants, char... letters) {
        int count = variants.size();
        for (int index = 0; index < count; index++) {
            String variant = variants.get(index);
            int errors = errorCounts.get(index).intValue();
            variants.set(index, variant + letters[0]);
            if (errors >= 2) {
                continue;
            }
            for (int next = 1; next < letters.length; next++) {
                variants.add(variant + letters[next]);
                errorCounts.add(Integer.valueOf(errors + 1));
                validFlags.add(Boolean.TRUE);
            }
        }
    }
}
