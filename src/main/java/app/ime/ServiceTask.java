/*
 * Runs one of the input service's deferred jobs, picked by taskId, against fields of the owning
 * CangjieInputService. The jobs are: refreshing or removing the smart bar, purging expired history
 * rows, re-checking the keyboard mode for the current editor, clearing shift on the smart bar
 * panel, queuing the current word for learning, closing the picker dialog, and scanning every
 * loaded phrase dictionary page in parallel.
 */
package app.ime;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.dict.PhraseDictionary;
import util.StringUtils;

public final class ServiceTask implements Runnable {
    public final int taskId;
    public final CangjieInputService owner;

    public ServiceTask(CangjieInputService service, int taskId) {
        this.taskId = taskId;
        owner = service;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (taskId) {
            case 0:
                CangjieInputService.refreshSmartBar(owner);
                return;
            case 1: {
                CangjieInputService service = owner;
                // Both deletes run inside one transaction, which this case begins only when none
                // is already open.
                CandidateHistoryStore store = service.dictionaryDb;
                long currentTimeMillis = System.currentTimeMillis();
                SQLiteDatabase database = store.db;
                if (database != null && !database.inTransaction()) {
                    // A failure to begin is swallowed and the purge carries on.
                    try {
                        database.beginTransaction();
                    } catch (Throwable ignored) {
                    }
                }
                // composingSnapshot holds the retention choice for candidate rows as a label
                // string. A null value skips this purge, and a label matching none of the first
                // three gets the longest period.
                String candidateRetention = service.composingSnapshot;
                if (candidateRetention != null) {
                    // Retention periods: one week, two weeks, one month, three months.
                    long retentionMillis = 604800000;
                    if (!CangjieInputService.keyboardLayouts.labelNormal.equalsIgnoreCase(candidateRetention)) {
                        if (CangjieInputService.keyboardLayouts.labelAlt.equalsIgnoreCase(service.composingSnapshot)) {
                            retentionMillis = 1209600000;
                        } else if (CangjieInputService.keyboardLayouts.labelBase.equalsIgnoreCase(service.composingSnapshot)) {
                            retentionMillis = 2629743830L;
                        } else {
                            retentionMillis = 7889231490L;
                        }
                    }
                    // Example: when the value matches labelAlt, cutoff is now minus 1209600000 ms,
                    // or fourteen days, bound as the statement's first parameter. A missing
                    // statement or a failing execute leaves the rows in place.
                    long cutoff = currentTimeMillis - retentionMillis;
                    SQLiteStatement statement = store.deleteCandidateStatement;
                    if (statement != null) {
                        try {
                            statement.bindLong(1, cutoff);
                            statement.execute();
                        } catch (Throwable ignored) {
                        }
                    }
                }
                // Related rows use the same four periods, chosen from previousComposing against a
                // second set of labels, with their own prepared delete statement.
                String relatedRetention = service.previousComposing;
                if (relatedRetention != null) {
                    long retentionMillis = 604800000;
                    if (!CangjieInputService.keyboardLayouts.labelTitle.equalsIgnoreCase(relatedRetention)) {
                        if (CangjieInputService.keyboardLayouts.labelSubtitle.equalsIgnoreCase(service.previousComposing)) {
                            retentionMillis = 1209600000;
                        } else if (CangjieInputService.keyboardLayouts.labelHint.equalsIgnoreCase(service.previousComposing)) {
                            retentionMillis = 2629743830L;
                        } else {
                            retentionMillis = 7889231490L;
                        }
                    }
                    long cutoff = currentTimeMillis - retentionMillis;
                    SQLiteStatement statement = store.deleteRelatedStatement;
                    if (statement != null) {
                        try {
                            statement.bindLong(1, cutoff);
                            statement.execute();
                        } catch (Throwable ignored) {
                        }
                    }
                }
                SQLiteDatabase finalDatabase = store.db;
                // Commits and ends whichever transaction is open. Each step's failure is swallowed
                // separately, so endTransaction is still tried after setTransactionSuccessful
                // throws.
                if (finalDatabase != null && finalDatabase.inTransaction()) {
                    try {
                        finalDatabase.setTransactionSuccessful();
                    } catch (Throwable ignored) {
                    }
                    try {
                        finalDatabase.endTransaction();
                    } catch (Throwable ignored) {
                    }
                }
                // If the database still reports a transaction after that, one more endTransaction
                // is attempted, again ignoring failures.
                if (finalDatabase == null || !finalDatabase.inTransaction()) {
                    return;
                }
                try {
                    finalDatabase.endTransaction();
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            }
            case 2: {
                CangjieInputService service = owner;
                EditorInfo editorInfo = service.editorInfo;
                InputConnection inputConnection = service.inputConnection;
                // Nothing happens without both an editor and a connection.
                if (editorInfo != null && inputConnection != null) {
                    service.connectionValid = service.isInputConnectionValid();
                    service.updateComposingDisabled();
                    int keyboardMode = service.getKeyboardModeForEditor(editorInfo);
                    // Only a changed mode is applied. The candidate bar is wanted when
                    // keepCandidateBarVisible is set, except in mode 4. shouldShowCandidates has
                    // the final say, and setCandidatesVisible is called only when its result
                    // differs from what is shown.
                    if (keyboardMode != service.currentKeyboardMode) {
                        boolean showSuggestions = service.settings.keepCandidateBarVisible;
                        boolean candidatesWanted = keyboardMode == 4 ? false : showSuggestions;
                        Log.i("setKeyboard", "setKeyboard Line4949");
                        service.setKeyboardMode(keyboardMode);
                        boolean visible = service.shouldShowCandidates(candidatesWanted);
                        if (visible != service.candidatesShown) {
                            service.setCandidatesVisible(visible);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 3:
                owner.removeSmartBar();
                return;
            case 4: {
                CangjieInputService service = owner;
                View view = service.inputViewLayout;
                if (view != null) {
                    // A smartBarViewId of 0 means no lookup. A view that is not a VoicePanelView,
                    // or a panel of another type, ends in a swallowed exception and no reset.
                    View smartBar = service.smartBarViewId != 0 ? view.findViewById(service.smartBarViewId) : null;
                    if (smartBar != null) {
                        KeyboardPanelView keyboardPanelView = null;
                        try {
                            keyboardPanelView = (KeyboardPanelView) ((VoicePanelView) smartBar).findViewById(service.smartBarIndex);
                        } catch (Throwable ignored) {
                        }
                        if (keyboardPanelView != null) {
                            keyboardPanelView.resetShift();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                CangjieInputService service = owner;
                EditorInfo editorInfo = service.editorInfo;
                // Learning is skipped when bit 2 of editorFlags is set, or on API 26 and above
                // when imeOptions ask for no personalized learning.
                if (editorInfo != null && (service.editorFlags & 2) == 0) {
                    if (Build.VERSION.SDK_INT < 26 || (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) != EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING) {
                        String word = service.composingWord;
                        if (word != null) {
                            // A pending composingWord is taken first and cleared, so it is queued
                            // only once; otherwise the cased composing text is used when it is not
                            // blank.
                            service.composingWord = null;
                        } else {
                            String casedText = service.composingBuffer.getCasedText(1);
                            if (StringUtils.isNotBlank(casedText)) {
                                word = casedText;
                            }
                        }
                        // In private mode no word is written.
                        if (word != null && !service.settings.privateMode) {
                            // The word is taken on the calling thread; the store writes it on the pool.
                            service.taskPool.execute(new DictionaryWriteTask(service, service.dictionaryDb, word, word, false, null, 0, -1));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            case 6:
                Dialog dialog = owner.pickerDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The delayed task is scheduled whether or not a picker dialog was open.
                AppGlobals.scheduleDelayedTask();
                return;
            default: {
                CangjieInputService service = owner;
                PhraseDictionary phraseDictionary = (PhraseDictionary) service.converterSlots.secondary;
                HashSet hashSet = new HashSet();
                HashMap hashMap = new HashMap();
                AtomicReferenceArray loadedPages = phraseDictionary.loadedPages;
                int length = loadedPages.length();
                // A fresh pool of four threads with an unbounded queue runs one SuggestionTask per
                // loaded page, and all of these tasks share the same HashSet and HashMap.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(4, 4, 0, TimeUnit.SECONDS, new LinkedTransferQueue());
                ArrayList tasks = new ArrayList(length);
                for (int i = 0; i < length; i++) {
                    tasks.add(Executors.callable(new SuggestionTask(loadedPages, i, hashSet, hashMap)));
                }
                // BackgroundTask receives the pool, the task list and both collections and runs on
                // that pool itself, so this case returns without waiting for any page.
                threadPoolExecutor.execute(new BackgroundTask(service, threadPoolExecutor, tasks, hashMap, hashSet));
                return;
            }
        }
    }
}
