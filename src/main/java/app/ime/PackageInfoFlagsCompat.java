package app.ime;

import android.content.pm.PackageManager;

public abstract class PackageInfoFlagsCompat {
    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        // Package info flags without extra options, for Android 13 and above
        return PackageManager.PackageInfoFlags.of(0L);
    }
}
