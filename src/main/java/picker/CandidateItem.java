/*
 * Starts the three slow lookups of a picker row as soon as the row exists. The constructor submits
 * two AppInfoLoader tasks and the row itself to the pool, and the picker later reads the label,
 * icon and subtype names through the three futures.
 */
package picker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import app.ime.AppInfoLoader;

/**
 * One row of the input-method picker. Its label, icon and enabled subtype names are loaded on the
 * pool; highlighted marks this keyboard's own row.
 */
public final class CandidateItem implements Callable<Object> {
    public final Context context;
    public final InputMethodManager manager;
    public final InputMethodInfo inputMethod;
    public boolean highlighted;
    public final Future labelFuture;
    public final Future iconFuture;
    public final Future wordsFuture;

    public CandidateItem(Context context, InputMethodManager manager, InputMethodInfo inputMethod,
            PackageManager packageManager, ThreadPoolExecutor pool) {
        // These fields are set before any submit because the pool may run call() or the loaders
        // while the constructor is still running.
        this.context = context;
        this.manager = manager;
        this.inputMethod = inputMethod;
        this.labelFuture = pool.submit(new AppInfoLoader(this, packageManager, 1));
        this.iconFuture = pool.submit(new AppInfoLoader(inputMethod, packageManager));
        this.wordsFuture = pool.submit(this);
    }

    /** The display names of the enabled subtypes. */
    @Override
    public Object call() {
        ArrayList words = new ArrayList();
        // The true flag also admits implicitly enabled subtypes. A name that is null or empty is
        // skipped, so an input method with none yields an empty list.
        for (InputMethodSubtype subtype : manager.getEnabledInputMethodSubtypeList(inputMethod, true)) {
            CharSequence name = subtype.getDisplayName(context, inputMethod.getPackageName(),
                    inputMethod.getServiceInfo().applicationInfo);
            if (name != null && name.length() > 0) {
                words.add(name);
            }
        }
        return words;
    }
}
