/*
 * Sets process-wide defaults at startup: night mode follows the system, the Google emoji set is
 * installed into EmojiManager, and in debuggable builds StrictMode thread and VM policies log
 * disk, network and leak problems.
 */
package com.lorvovan.android;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import candidate.CandidateEntry;

import com.vanniktech.emoji.google.GoogleEmojiProvider;

import emojiview.EmojiManager;

public class MyApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        boolean z = true;
        // Night mode follows the system for every AppCompat delegate.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        EmojiManager.install(new GoogleEmojiProvider());
        // Bit 2 of the application flags is ApplicationInfo.FLAG_DEBUGGABLE. Clearing z here keeps
        // StrictMode off in builds without it, since both policies below depend on z.
        if ((getApplicationInfo().flags & 2) == 0) {
            z = false;
        }
        if (z) {
            int i = Build.VERSION.SDK_INT;
            if (i >= 23) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().detectCustomSlowCalls().detectResourceMismatches().penaltyLog().penaltyDropBox().build());
            }
            if (i >= 23) {
                StrictMode.setVmPolicy(new android.os.StrictMode.VmPolicy.Builder().detectActivityLeaks().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().detectCleartextNetwork().detectLeakedRegistrationObjects().penaltyLog().build());
            }
        }
    }
}
