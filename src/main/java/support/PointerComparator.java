package support;

import R.PointerState;

import java.util.Comparator;

/**
 * Kind 2 orders pointer states by their down time, then by their last time. Kind 4 orders strings
 * longest first.
 */
public final class PointerComparator implements Comparator<Object> {

    public final int kind;

    public PointerComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 2: {
                PointerState a = (PointerState) first;
                PointerState b = (PointerState) second;
                int order = Long.compare(a.downTime, b.downTime);
                return order != 0 ? order : Long.compare(a.lastTime, b.lastTime);
            }
            default:
                return Integer.compare(((String) second).length(), ((String) first).length());
        }
    }
}
