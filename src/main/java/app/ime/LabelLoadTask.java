/*
 * Runs one of three jobs chosen by taskType: 0 loads an InputMethodInfo label into a map, 1 loads
 * an ApplicationInfo label into a map, and any other value builds a PhraseDictionary into the
 * service's secondary converter slot. The fields are plain Objects, so each cast in run() relies
 * on the constructor having stored the matching objects.
 */
package app.ime;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodInfo;

import app.dict.PhraseDictionary;

import java.util.HashMap;
import java.util.Map;

public final class LabelLoadTask implements Runnable {
    public final Object target;

    public final Object manager;

    public final Object info;

    public final int taskType;

    /**
     * Label-map form with taskType 0; the package manager loads the label and the map receives it.
     */
    public LabelLoadTask(InputMethodInfo info, PackageManager pm, HashMap<InputMethodInfo, String> out) {
        this.taskType = 0;
        this.info = info;
        this.manager = pm;
        this.target = out;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                String label = ((InputMethodInfo) info).loadLabel((PackageManager) manager).toString();
                ((Map<InputMethodInfo, String>) target).put(
                        (InputMethodInfo) info,
                        label
                );
                break;
            }
            case 1: {
                String label = ((ApplicationInfo) info).loadLabel((PackageManager) manager).toString();
                ((Map<ApplicationInfo, String>) target).put(
                        (ApplicationInfo) info, label
                );
                break;
            }
            default: {
                CangjieInputService s = (CangjieInputService) target;
                Object lock = PhraseDictionary.lock;

                // The English word list, with a kind-7 callback on the service.
                s.converterSlots.secondary = new PhraseDictionary(
                        s.taskPool,
                        (Resources) info,
                        (int[]) manager,
                        false,
                        new ServiceTask(s, 7));
                break;
            }
        }
    }

    /**
     * General form; for the dictionary job, target must be the service, info the Resources and
     * manager an int[].
     */
    public LabelLoadTask(Object target, Object info, Object manager, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.info = info;
        this.manager = manager;
    }
}
