/*
 * Hosts the keyboard's settings screen. It forces a Chinese locale variant on the UI context,
 * places a SettingsFragment in the R.id.fragment container, and gives each of four buttons a
 * SettingsButtonListener with its own index. refreshImeState runs on creation and on every
 * window-focus change: it checks whether the keyboard is enabled and is the default input method,
 * recolors the buttons to match, and uses imeState to remember the last shown state so toasts are
 * not repeated. fragmentRef tracks the fragment, and the reset dialog's listener reads it to
 * reload the preferences.
 */
package com.lorvovan.android.preference;

import app.ime.AppGlobals;

import app.settings.ui.CancelOnClickListener;
import app.settings.ui.SettingsButtonListener;

import theme.DrawableWrapper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.lorvovan.android.R;
import com.lorvovan.android.SetupWizardActivity;
import com.lorvovan.android.TrialActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SettingsActivity extends FragmentActivity {
    /**
     * -1 means not yet checked, 0 not enabled, 1 enabled but not default, 2 enabled and default.
     * selectIMEButtonOnClick subtracts 200 to mark a pending change, which refreshImeState undoes
     * in two steps of 100.
     */
    public int imeState = -1;

    /**
     * Only zh locales are changed: TW, HK, MO or no country map to plain zh, and any other country
     * maps to zh_CN with variant Hans. On API 24+ the new locale also becomes the process default
     * list. The configured context is wrapped in a ContextWrapper, and ctx keeps the incoming
     * context so it can be used instead if wrapping fails; an error before that leaves base as it
     * was given.
     */
    @Override
    public final void attachBaseContext(Context base) {
        Context ctx = base;
        Locale newloc = null;
        try {
            Configuration cfg = base.getResources().getConfiguration();
            int sdk = Build.VERSION.SDK_INT;
            Locale loc;
            if (sdk >= 24) {
                loc = cfg.getLocales().get(0);
            } else {
                loc = cfg.locale;
            }

            String language = loc.getLanguage();
            if (language.equals ("zh")) {
                String country = loc.getCountry();
                switch (country) {
                // For example, zh_TW becomes zh with no country, while zh_SG becomes zh_CN with
                // variant Hans.
                case "TW":case "HK":case "MO":case "":
                    newloc = new Locale("zh", "", "");
                    break;
                default:
                    newloc = new Locale ("zh", "CN", "Hans");
                }
            }

            if (newloc != null) {
                // apply configuration to the ui context
                if (sdk >= 24) {
                    cfg.setLocale(newloc);
                    Locale[] localeList = {newloc};
                    LocaleList ll = new LocaleList(localeList);
                    LocaleList.setDefault(ll);
                    cfg.setLocales(ll);
                    Context context = base.createConfigurationContext(cfg);
                    ctx = base;
                    base = context;
                } else {
                    cfg.setLocale(newloc);
                    Context context = base.createConfigurationContext(cfg);
                    ctx = base;
                    base = context;
                }
            }
        } catch(Throwable t) {
            newloc = null;
        }

        if (newloc != null) {
            try {
                base = new ContextWrapper(base);
            } catch (Throwable t) {
                base = ctx;
            }
        }

        super.attachBaseContext(base);
    }

    /**
     * Held weakly; cleared in onDestroy and read by ResetDialogListener.
     */
    public WeakReference<SettingsFragment> fragmentRef;

    /**
     * Each lifecycle callback below logs its name and sets AppGlobals.isReady to false before
     * calling super.
     */
    @Override
    public final void onStart() { Log.i("SettingActivity", "onStart"); AppGlobals.isReady = false; super.onStart(); }

    @Override
    public final void onStop() { Log.i("SettingActivity", "onStop"); AppGlobals.isReady = false; super.onStop(); }

    @Override
    public final void onResume() { Log.i("SettingActivity", "onResume"); AppGlobals.isReady = false; super.onResume(); }

    @Override
    public final void onPause() { Log.i("SettingActivity", "onPause"); AppGlobals.isReady = false; super.onPause(); }

    @Override
    public final void onDestroy() {
        this.fragmentRef = null;
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // An IllegalStateException from super.onCreate is swallowed so the layout and buttons are
        // still set up.
        try {
            super.onCreate(savedInstanceState);
        } catch (IllegalStateException ignored) { }

        AppGlobals.loadAppInfo(this);

        this.setContentView(R.layout.setting_activity);

        // On a new activity instance fragmentRef is null, so a fresh SettingsFragment built with
        // this activity replaces the container's content.
        WeakReference<SettingsFragment> frs = this.fragmentRef;
        {
            SettingsFragment f = (frs != null) ? frs.get() : null;

            if (f == null) {
                f = new SettingsFragment(this);
                this.fragmentRef = new WeakReference<>(f);

                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, f).commit();
            }
        }

        // The IME state is refreshed before the test and reset buttons get their listeners.
        findViewById(R.id.back).setOnClickListener(new SettingsButtonListener(this, 0));
        findViewById(R.id.selectIME).setOnClickListener(new SettingsButtonListener(this, 1));
        refreshImeState();
        findViewById(R.id.testIME).setOnClickListener(new SettingsButtonListener(this, 2));
        findViewById(R.id.reset).setOnClickListener(new SettingsButtonListener(this, 3));
    }

    /**
     * Compares the system's current input method state with imeState and redraws the buttons and
     * shows a toast only when the state has changed. In state 2, back and test use the rgb(0x82,
     * 0x99, 0x83) color and test is visible. In state 1, test is visible but light red and a toast
     * asks the user to select the keyboard. In state 0, back is light red, test is hidden and a
     * toast asks the user to enable the keyboard.
     */
    public final void refreshImeState() {
        Toast toast;
        // in order not to be strobed, if the state has been changed, wait n iterations to update
        if (imeState < -180) {
            imeState = imeState + 100;
            return;
        }
        if (imeState < -80) {
            imeState = imeState + 100;
        }
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isEnabled = SetupWizardActivity.isInputMethodEnabled(this, m);
        if (isEnabled) {
            String packName = getPackageName();
            InputMethodInfo myim = null;
            Iterator<InputMethodInfo> ite = m.getInputMethodList().iterator();
            while (ite.hasNext()) {
                InputMethodInfo iii = ite.next();
                if (packName.equals(iii.getPackageName())) {
                    myim = iii;
                    break;
                }
            }

            // The first input method in the list whose package is this app is taken as the
            // keyboard; it counts as default only if its id equals the secure default_input_method
            // setting.
            if (myim != null && myim.getId().equals(Settings.Secure.getString(getContentResolver(), "default_input_method"))) {
                // keyboard is enabled and set as the default keyboard
                if (imeState == 2) {
                    return;
                }
                imeState = 2;

                (this.findViewById(R.id.back)).setBackgroundColor(Color.rgb(0x82, 0x99, 0x83));
                (this.findViewById(R.id.testIME)).setVisibility(View.VISIBLE);
                (this.findViewById(R.id.testIME)).setClickable(true);
                (this.findViewById(R.id.testIME)).setBackgroundColor(Color.rgb(0x82, 0x99, 0x83));
                return;
            }

            // keyboard is enabled but not set as the default keyboard
            if (imeState == 1) {
                return;
            }
            imeState = 1;

            toast = Toast.makeText(this, "Please Select the Keyboard", Toast.LENGTH_LONG);
            // setGravity has no effect on text toasts from API 30, so it is only called on older
            // versions.
            if (Build.VERSION.SDK_INT < 30) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();

            (this.findViewById(R.id.back)).setBackgroundColor(Color.rgb(0x82, 0x99, 0x83));
            (this.findViewById(R.id.testIME)).setVisibility(View.VISIBLE);
            (this.findViewById(R.id.testIME)).setClickable(true);
            (this.findViewById(R.id.testIME)).setBackgroundColor(DrawableWrapper.getColor(getResources(), R.color.lightRed));
            return;
        }

        if (imeState == 0) {
            return;
        }
        imeState = 0;

        {
            toast = Toast.makeText(this, "Please Enable the Keyboard", Toast.LENGTH_LONG);
            if (Build.VERSION.SDK_INT < 30) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        }

        (this.findViewById(R.id.back)).setBackgroundColor(DrawableWrapper.getColor(getResources(), R.color.lightRed));
        (this.findViewById(R.id.testIME)).setVisibility(View.GONE);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        refreshImeState();
    }

    public void selectIMEButtonOnClick(View v) {
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Pushes imeState below -180 so the next refreshImeState call returns early and the one
        // after restores it.
        imeState = imeState - 200;
        m.showInputMethodPicker();
    }

    public void systemSettingButtonOnClick(View v) {
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 0);
    }

    public void resetPrefButtonOnClick(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The choice list has no item preselected; ResetDialogListener acts on the first item
        // tapped, and Cancel is handled by CancelOnClickListener.
        builder.setTitle("What do you want to reset?")
                .setSingleChoiceItems(R.array.reset_dialog_item, -1, new ResetDialogListener(this))
                .setCancelable(true)
                .setNegativeButton("Cancel", new CancelOnClickListener());
        builder.show();
    }

    public void testImeButtonOnClick(View v) {
        Intent intent = new Intent(this, TrialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 0);
    }

    /**
     * Shows R.xml.preferences and hands the remaining setup to SettingsSetupRunnable, keeping the
     * activity it was built with for that runnable to read.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * With no activity, as when built this way, onCreatePreferences returns without setting
         * anything up.
         */
        public SettingsFragment() {
            this((FragmentActivity)null);
        }

        /**
         * Null when built through the no-argument constructor.
         */
        public final FragmentActivity activity;
        public SettingsFragment(FragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            Context c = this.requireContext();
            // The Settings theme is set on the context before super.onCreate runs.
            c.setTheme(R.style.Settings);
            super.onCreate(savedInstanceState);
        }

        @Override
        public final void onSaveInstanceState(Bundle outState) {
            Log.i("SettingsFragment", "onSaveInstanceState");
            super.onSaveInstanceState(outState);
        }

        /**
         * setPreferencesFromResource runs with disk reads allowed, then SettingsSetupRunnable on a
         * single-thread executor, and failures are rethrown as RuntimeException.
         */
        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            FragmentActivity activity = this.activity;
            if (activity == null) return;

            ExecutorService executor = Executors.newSingleThreadExecutor();

            AppGlobals.awaitExecutor(executor);

            // The previous StrictMode policy is restored in finally, even if
            // setPreferencesFromResource throws.
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
            try {
                this.setPreferencesFromResource(R.xml.preferences, rootKey);
            } finally {
                StrictMode.setThreadPolicy(policy);
            }

            AppGlobals.awaitExecutor(executor);

            Future<?> future = executor.submit(new SettingsSetupRunnable(this));
            try {
                // onCreatePreferences blocks here until the setup runnable has finished.
                future.get();
            } catch (ExecutionException | InterruptedException e) {
                throw new RuntimeException(e);
            }

            // Each call creates its own executor, which is shut down once the setup has completed.
            executor.shutdown();
            executor.shutdownNow();
        }
    }
}
