/*
 * Orders InputMethodInfo entries by the service's priority, highest first, then by their labels in
 * the supplied map, ignoring case.
 */
package app.ime;

import android.view.inputmethod.InputMethodInfo;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public final class InputMethodComparator implements Comparator {

    /**
     * Comparator for ordering InputMethodInfo
     */

    public final CangjieInputService service;
    public final Map labels;

    public InputMethodComparator(CangjieInputService service, HashMap labelMap) {
        this.service = service;
        this.labels = labelMap;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        InputMethodInfo imi1 = (InputMethodInfo) o1;
        InputMethodInfo imi2 = (InputMethodInfo) o2;

        int pri1 = CangjieInputService.getImePriority(service, imi1);
        int pri2 = CangjieInputService.getImePriority(service, imi2);
        int comparator;
        if (pri1 != pri2) {
            // Descending order: priorities 3 and 5 give 2, placing imi1 after imi2.
            comparator = pri2 - pri1;
        } else {
            String s1 = (String) this.labels.get(imi1);
            String s2 = (String) this.labels.get(imi2);
            // If either label is missing, the two compare equal, so their relative order is left
            // to the sort.
            if (s1 != null && s2 != null) {
                comparator = s1.compareToIgnoreCase(s2);
            } else {
                comparator = 0;
            }
        }
        return comparator;
    }
}
