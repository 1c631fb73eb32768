package app.candidate;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An insertion-ordered map that drops its eldest entry once it holds more than max entries.
 * Removing a key and putting it again makes it the newest.
 */
public final class BoundedMap<K, V> extends LinkedHashMap<K, V> {
    public final int max;

    public BoundedMap(int max) {
        this.max = max;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > max;
    }
}
