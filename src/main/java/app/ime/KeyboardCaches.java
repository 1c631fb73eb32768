/*
 * Static state shared by all keyboards: a data source and drawable sets cached by layout id.
 */
package app.ime;

import theme.CandidateEntry;

import java.util.HashMap;

public abstract class KeyboardCaches {
    public static CandidateEntry keyboardDataSource;
    public static final HashMap drawableSetCache = new HashMap();
}
