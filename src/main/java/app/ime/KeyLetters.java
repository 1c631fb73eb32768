package app.ime;

/**
 * The letter pairs of the compact layouts, whose keys carry two letters each, taken in QWERTY
 * order: qw er ty ui op as df gh jk lz xc vb nm. Indexed by letter - 'a'; the first letter of a pair
 * holds its partner, every other slot holds 0.
 */
public final class KeyLetters {

    public static final char[] pairedLetters = {
        's', 0, 0, 'f', 'r', 0, 'h', 0, 0, 'k', 0, 'z', 0,
        'm', 'p', 0, 'w', 0, 0, 'y', 'i', 'b', 0, 'c', 0, 0
    };
}
