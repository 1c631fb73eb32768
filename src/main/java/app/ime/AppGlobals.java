/*
 * Holds process-wide static state for the input method: screen metrics, a debug flag, the version
 * name, a readiness flag and a weak link to the running CangjieInputService. getService
 * dereferences that link, and the other helpers build on it. scheduleDelayedTask and getExecutor
 * both reach into the service, so they expect serviceRef to point at a live service first.
 * getExecutor caches a main-thread Executor on the service behind a weak reference, loadAppInfo
 * fills the debug and version fields from a Context, and awaitExecutor blocks until a submitted
 * task finishes.
 */
package app.ime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.core.os.ExecutorCompat;

public abstract class AppGlobals {
    public static float density;
    public static boolean isDebuggable = false;
    public static boolean isReady;

    /**
     * Guards scheduleDelayedTask: once it is set, later calls return at once, and nothing here
     * clears it again.
     */
    public static final AtomicBoolean scheduled = new AtomicBoolean(false);
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Held weakly, so this field does not keep the service alive; getService returns null before
     * it is set or after the service is collected.
     */
    public static WeakReference serviceRef = null;
    public static String versionName;

    public static CangjieInputService getService() {
        Reference ref = serviceRef;
        return ref != null ? (CangjieInputService) ref.get() : null;
    }

    public static void scheduleDelayedTask() {
        if (scheduled.get()) {
            return;
        }
        scheduled.set(true);
        CangjieInputService service = getService();
        // Runs once, 50 ms later
        service.scheduler.schedule(new ThreadPriorityTask(1), 50L, TimeUnit.MILLISECONDS);
    }

    /**
     * Get a cached Executor for executing tasks on the main thread.
     */
    public static Executor getExecutor() {
        CangjieInputService service = getService();
        Reference ref = service.selfReference;
        // The cached executor is held weakly on the service; if it was never built or has been
        // collected, a new one is made and cached below.
        Executor executor = ref == null ? null : (Executor) ref.get();
        if (executor == null) {
            // API 28 and later expose the main executor directly; older releases wrap a Handler on
            // the main looper, so tasks still run on the main thread either way.
            if (Build.VERSION.SDK_INT >= 28) {
                executor = service.getMainExecutor();
            } else {
                executor = ExecutorCompat.create(new Handler(service.getMainLooper()));
            }
            service.selfReference = new WeakReference<Executor>(executor);
        }
        return executor;
    }

    /**
     * Load basic application information: debug flag and version name.
     */
    public static void loadAppInfo(Context context) {
        // Determine if the app is debuggable based on application flags
        int appFlags = context.getApplicationInfo().flags;
        // Only the bit with value 2 is tested; all other application flags are ignored.
        isDebuggable = (appFlags & 2) == 2;

        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            String pkgName = context.getPackageName();
            PackageInfo pkgInfo = null;
            // The PackageInfoFlags overload exists from API 33; earlier releases take a plain int
            // flag value.
            if (Build.VERSION.SDK_INT >= 33) {
                PackageManager.PackageInfoFlags flags = PackageInfoFlagsCompat.packageInfoFlags();
                pkgInfo = pm.getPackageInfo(pkgName, flags);
            } else {
                pkgInfo = pm.getPackageInfo(pkgName, 0);
            }
            version = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
            // Fallback to empty version name if we can't retrieve it
		}
        versionName = version;
    }

	    /**
     * Submits a Callable that returns a random number and waits for its result.
     */
    public static void awaitExecutor(ExecutorService executor) {
        // get() blocks the calling thread until the task completes. The returned value is not
        // used, and a task failure or an interrupt is rethrown as a RuntimeException.
        Future<Integer> future = executor.submit(new RandomFlipTask());
        try {
            Integer result = future.get();
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
