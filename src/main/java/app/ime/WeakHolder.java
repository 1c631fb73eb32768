/*
 * A weak reference with no added behavior; get returns null once the referent is collected.
 */
package app.ime;

import java.lang.ref.WeakReference;

public final class WeakHolder extends WeakReference {
    public WeakHolder(Object referent) {
        super(referent);
    }
}
