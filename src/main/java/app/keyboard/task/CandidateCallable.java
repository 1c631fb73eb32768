/*
 * Computes candidate data or a shift-key decision on a background thread, chosen by mode. Mode 0
 * takes a TaskRunnable that carries the service wrapper and a CandidateRequest. It queries the
 * candidate history database or the prediction dictionary, writes results into the service's
 * composing and suggestion buffers, and reports positions and flags back on the request; it always
 * returns 0. Any other mode reads the editor and keyboard state of an InputTask's service and
 * returns a code: 0 for no change, 1 or 2 to clear or set shift, and 8 or 9 to clear or set
 * altPending. A kind 3 DeferredActionRunnable applies these codes.
 */
package app.keyboard.task;

import app.buffer.CandidateBuffers;

import service.ImeServiceWrapper;

import app.composing.ComposingBuffers;

import candidate.CandidateEntry;

import util.StringUtils;

import app.ime.CandidateHistoryStore;
import app.ime.CangjieInputService;
import app.ime.InputTask;
import app.ime.KeyboardSettings;
import app.ime.ThemedKeyboard;
import app.ime.CandidateRequest;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.lorvovan.android.softKeyboard.cangjieKeyboard.CangjieKeyboardView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Background task that either queries the candidate history or computes the shift key state.
 */
public final class CandidateCallable implements Callable {
    /**
     * Selects the branch in call: 0 for the candidate request, any other value for the shift
     * state.
     */
    public final int mode;
    /**
     * Must be a TaskRunnable in mode 0 and an InputTask otherwise. call casts it without checking.
     */
    public final Runnable task;

    public CandidateCallable(Runnable runnable, int i) {
        this.mode = i;
        this.task = runnable;
    }

    @Override
    public final Object call() {
        Cursor cursor;
        switch (this.mode) {
            case 0: {
                boolean z9 = false;
                Integer num = 0;
                TaskRunnable taskRunnable = (TaskRunnable) this.task;
                ImeServiceWrapper imeServiceWrapper = (ImeServiceWrapper) ((CandidateBuffers) taskRunnable.first).primary;
                CandidateRequest candidateRequest = (CandidateRequest) taskRunnable.second;
                // A request whose generation no longer equals activityCounter is stale. It gets
                // resultCode 1 and no lookup is done.
                if (candidateRequest.generation != CangjieInputService.activityCounter.get()) {
                    candidateRequest.resultCode = 1;
                } else {
                    int i = candidateRequest.type;
                    CangjieInputService service = imeServiceWrapper.service;
                    // Type 1 looks up Cangjie candidates for the typed input. With Cangjie
                    // disabled nothing is queried, exactMatch is false and highlight echoes the
                    // request's offset.
                    if (i == 1) {
                        boolean z = candidateRequest.fetchAll;
                        int i2 = candidateRequest.offset;
                        String str = candidateRequest.input;
                        ArrayList phraseGroups = new ArrayList();
                        int i3 = service.settings.maxCandidateCount;
                        if (service.settings.cangjieEnabled) {
                            // The row limit is one more than maxCandidateCount so the cursor count
                            // can exceed the maximum and signal more rows. For example, a maximum
                            // of 8 gives the limit "9", and 9 returned rows set hasMore. Full
                            // fetches and direct mode read up to 40 rows instead.
                            String str2 = (z || service.settings.directMode) ? "40" : String.valueOf(i3 + 1);
                            KeyboardSettings keyboardSettings = service.settings;
                            boolean z2 = keyboardSettings.directMode;
                            // Cangjie is enabled inside this block, so the INPUT_METHOD_TYPE 'C'
                            // filter applies exactly when direct mode is off.
                            boolean z3 = keyboardSettings.cangjieEnabled && !z2;
                            CandidateHistoryStore candidateHistoryStore = service.dictionaryDb;
                            if (!keyboardSettings.prefixSearch) {
                                cursor = CandidateHistoryStore.queryCandidates(candidateHistoryStore.db, str, str2, service.settings.sortBySelect, z3);
                            } else {
                                SQLiteDatabase sQLiteDatabase = candidateHistoryStore.db;
                                if (sQLiteDatabase == null) {
                                    cursor = null;
                                } else {
                                    boolean z4 = service.settings.sortBySelect;
                                    // The prefix WHERE clause is built by hand, so single quotes
                                    // are doubled to keep the literal intact. The key is
                                    // lower-cased with Locale.US so the result does not depend on
                                    // the device locale.
                                    String replace = str.replace("'", "''");
                                    Locale locale = Locale.US;
                                    String lowerCase = replace.toLowerCase(locale);
                                    StringBuilder sb = new StringBuilder(160);
                                    sb.append("CANDIDATE_KEY >= '");
                                    sb.append(lowerCase);
                                    // The range from the key up to the key followed by '~' selects
                                    // keys that start with it, because '~' sorts after ASCII
                                    // letters and digits. For input "ab", "abc" falls inside and
                                    // "ac" does not.
                                    sb.append("' and CANDIDATE_KEY < '");
                                    sb.append(lowerCase);
                                    sb.append("~'");
                                    if (z3) {
                                        sb.append(" and INPUT_METHOD_TYPE = 'C'");
                                    }
                                    // Orders newest selection first, or most selected first with
                                    // recency as the tie-break when sortBySelect is on.
                                    String str3 = "LAST_SELECT DESC";
                                    if (z4) {
                                        str3 = "SELECT_COUNT DESC, LAST_SELECT DESC";
                                    }
                                    try {
                                        cursor = sQLiteDatabase.query("CANDIDATE_HISTORY", CandidateHistoryStore.candidateColumns, sb.toString(), null, null, null, str3, str2);
                                    } catch (Throwable unused2) {
                                        cursor = null;
                                    }
                                }
                            }
                            boolean z5 = service.settings.fullMode;
                            // While refreshing, non-full mode drops CJK candidates and full mode
                            // keeps only CJK ones.
                            boolean z6 = !z5 && service.refreshing;
                            boolean z7 = z5 && service.refreshing;
                            TintHelper composingBuffer = service.composingBuffer;
                            if (cursor != null) {
                                // arrayList holds the display strings, arrayList2 the keys from
                                // column 0 and arrayList3 one width per candidate. All three are
                                // filled in step and cleared together on error.
                                ArrayList arrayList = new ArrayList();
                                ArrayList arrayList2 = new ArrayList();
                                ArrayList arrayList3 = new ArrayList();
                                String language = service.settings.language;
                                boolean hasMore = false;
                                String str5 = null;
                                String str6 = null;
                                boolean failed = false;
                                try {
                                    int i4 = 0;
                                    // i5 counts down from 312 and the loop breaks once it is below
                                    // 1, so at most 312 rows are examined regardless of the query
                                    // limit.
                                    int i5 = 312;
                                    cursor.moveToFirst();
                                    z9 = false;
                                    while (!cursor.isAfterLast()) {
                                        String string = cursor.getString(1);
                                        int i6 = i5 - 1;
                                        if (i5 < 1) {
                                            Log.i("waa", "9911");
                                            break;
                                        }
                                        boolean z8;
                                        // Empty text is dropped. Text identical to the input is
                                        // not offered but marks an exact match, which is reported
                                        // through exactMatch.
                                        if (string == null || string.isEmpty()) {
                                            z8 = false;
                                        } else if (str.equalsIgnoreCase(string) && str.equals(string)) {
                                            z8 = false;
                                            z9 = true;
                                        } else {
                                            z8 = true;
                                        }
                                        // A row is also skipped when its text starts with a digit,
                                        // when a refresh filter above excludes it, or when the
                                        // display list already contains that string.
                                        boolean skip = !z8 || (string != null && ((!string.isEmpty() && Character.isDigit(string.charAt(0))) || ((z6 && StringUtils.isCjk(string)) || ((z7 && !StringUtils.isCjk(string)) || arrayList.contains(string)))));
                                        if (!skip) {
                                            int length = string.length();
                                            String string2 = cursor.getString(0);
                                            // Text longer than one character gets its formatted
                                            // length as a preceding display entry, and its
                                            // recorded width grows by 2. So "abc" adds the
                                            // formatted 3, then "abc", and records 5, while "a"
                                            // records 1.
                                            if (length > 1) {
                                                arrayList.add(PendingCandidate.countFormat.format(length));
                                                length += 2;
                                            }
                                            arrayList3.add(Integer.valueOf(length));
                                            phraseGroups.add(new CandidateEntry(string, string2));
                                            arrayList2.add(string2);
                                            arrayList.add(string);
                                            i4++;
                                            // For the two named layouts, the key and text of the
                                            // first cursor row are kept for pendingCandidate, but
                                            // only if that row passed the filters.
                                            if ((CangjieInputService.keyboardLayouts.labelMain.equalsIgnoreCase(language) || CangjieInputService.keyboardLayouts.labelSecondary.equalsIgnoreCase(language)) && cursor.isFirst()) {
                                                str5 = cursor.getString(0);
                                                str6 = string;
                                            }
                                        }
                                        // Unless everything was requested, the loop stops once
                                        // maxCandidateCount candidates have been accepted.
                                        if (!z && i4 >= i3) {
                                            break;
                                        }
                                        cursor.moveToNext();
                                        i5 = i6;
                                    }
                                    if (!z && i4 >= i3) {
                                        // More rows exist only if the query returned more than the
                                        // maximum, which the one-extra limit makes possible.
                                        hasMore = cursor.getCount() > i3;
                                    }
                                } catch (Throwable th) {
                                    // On any error the collected lists are emptied and the cursor
                                    // is closed, so no partial results reach the buffers.
                                    failed = true;
                                    try {
                                        arrayList.clear();
                                        arrayList3.clear();
                                        arrayList2.clear();
                                    } finally {
                                        cursor.close();
                                    }
                                    hasMore = false;
                                    str5 = null;
                                    str6 = null;
                                }
                                // The error path has already closed the cursor
                                if (!failed) {
                                    cursor.close();
                                }
                                // Display strings are joined with no separator and appended to the
                                // composing buffer. Keys and widths go to the suggestion buffer's
                                // primary and secondary lists in the same order.
                                if (arrayList.size() > 0 && arrayList3.size() > 0 && arrayList2.size() > 0) {
                                    StringBuilder sb2 = new StringBuilder();
                                    Iterator it = arrayList.iterator();
                                    if (it.hasNext()) {
                                        while (true) {
                                            sb2.append((CharSequence) it.next());
                                            if (!it.hasNext()) {
                                                break;
                                            } else {
                                                sb2.append("");
                                            }
                                        }
                                    }
                                    composingBuffer.appendText(sb2.toString());
                                    ((ArrayList) service.suggestionBuffer.primary).addAll(arrayList2);
                                    ((ArrayList) service.suggestionBuffer.secondary).addAll(arrayList3);
                                }
                                if (str6 != null && str5 != null) {
                                    PendingCandidate pendingTask = service.pendingCandidate;
                                    pendingTask.text = str6;
                                    pendingTask.label = str5;
                                }
                                // When more rows exist, a "+" entry is added to the phrase list
                                // and the composing text, with the moreCandidate marker as its
                                // suggestion.
                                if (!z && hasMore) {
                                    phraseGroups.add(new CandidateEntry("+", "\u2c00"));
                                    composingBuffer.appendText("+");
                                    service.suggestionBuffer.add(CangjieInputService.keyboardLayouts.moreCandidate, 1);
                                }
                            } else {
                                z9 = false;
                            }
                            // highlight is reported as the length of the composing buffer's
                            // alternate text after this append.
                            i2 = ((StringBuffer) composingBuffer.alternateText).length();
                        }
                        candidateRequest.highlight = i2;
                        candidateRequest.exactMatch = z9;
                    } else if (i == 2) {
                        // Type 2 builds predictions from the text around the cursor. The
                        // candidate-state buffers are cleared first so results from an earlier
                        // request never mix in.
                        boolean z10 = candidateRequest.predictNext;
                        boolean z11 = candidateRequest.predictRelated;
                        boolean z12 = candidateRequest.forceUpdate;
                        boolean z13 = candidateRequest.hasWord;
                        ComposingBuffers composingBuffers = service.candidateState;
                        composingBuffers.dictionaryResults.setLength(0);
                        composingBuffers.candidates.setLength(0);
                        composingBuffers.scratch.setLength(0);
                        composingBuffers.entries.clear();
                        int i12 = 0;
                        if (z13) {
                            String str7 = candidateRequest.lastChar;
                            String str8 = candidateRequest.tail;
                            String str9 = candidateRequest.word;
                            int i7 = candidateRequest.codePointCount;
                            // z14 is true for a missing or empty word, or for one whose first code
                            // point is not a word character.
                            boolean z14 = (str9 == null || str9.isEmpty()) ? true : !StringUtils.isWordChar(str9.codePointAt(0));
                            boolean z15 = true;
                            // Text that is neither a word nor a symbol is only used when it is all digits
                            if (z14 && !StringUtils.isSymbolic(str9)) {
                                int length2 = str9.length();
                                for (int i8 = 0; i8 < length2; i8++) {
                                    char charAt = str9.charAt(i8);
                                    if (charAt > '9' || charAt < '0') {
                                        z15 = false;
                                        break;
                                    }
                                }
                            }
                            if (z15) {
                                // With predictNext, dictionary candidates load for the preceding
                                // pieces by codePointCount (lastChar and a non-empty tail for 3,
                                // lastChar for 2) and then for the word. Only the word's returned
                                // count is kept as the new offset.
                                if (z10) {
                                    if (i7 == 3) {
                                        if (!str7.isEmpty()) {
                                            service.loadDictionaryCandidates(str7, z12);
                                        }
                                        if (!str8.isEmpty()) {
                                            service.loadDictionaryCandidates(str8, z12);
                                        }
                                    } else if (i7 == 2 && !str7.isEmpty()) {
                                        service.loadDictionaryCandidates(str7, z12);
                                    }
                                    i12 = service.loadDictionaryCandidates(str9, z12);
                                }
                                // predictRelated updates suggestions in the same order, but
                                // lastChar is passed here without an emptiness check.
                                if (z11) {
                                    if (i7 == 3) {
                                        service.updateSuggestions(str7);
                                        if (!str8.isEmpty()) {
                                            service.updateSuggestions(str8);
                                        }
                                    } else if (i7 == 2) {
                                        service.updateSuggestions(str7);
                                    }
                                    service.updateSuggestions(str9);
                                }
                            }
                        }
                        // offset stays 0 when there was no word, the digit check failed or
                        // predictNext was off.
                        candidateRequest.offset = i12;
                    }
                }
                // Stale requests drop their input and candidate references before returning.
                if (candidateRequest.resultCode > 0) {
                    candidateRequest.input = null;
                    candidateRequest.candidates = null;
                }
                // This mode always returns 0. Its results travel through the request and the
                // service buffers.
                return num;
            }
            default: {
                InputTask inputTask = (InputTask) this.task;
                CangjieInputService service = inputTask.owner;
                EditorInfo info = service.editorInfo;
                InputConnection inputConnection = service.inputConnection;
                CangjieKeyboardView keyboardView = service.keyboardView;
                ThemedKeyboard keyboard = service.currentKeyboard;
                // Without auto-capitalize, an editor or a connection, the decision falls through
                // to the shift-release check at the end.
                if (service.settings.autoCapitalize && info != null && inputConnection != null) {
                    TintHelper composingBuffer = service.composingBuffer;
                    boolean checkCaps = true;
                    // With composing text pending, caps are evaluated only if the text buffer
                    // starts with '.'. An empty text buffer reads as char 0, so caps are not
                    // evaluated.
                    if (!composingBuffer.isEmpty()) {
                        StringBuffer stringBuffer = (StringBuffer) composingBuffer.textBuffer;
                        int length3 = stringBuffer.length();
                        char charAt2 = length3 <= 0 ? (char) 0 : length3 == 0 ? (char) 0 : stringBuffer.charAt(0);
                        checkCaps = charAt2 == '.';
                    }
                    if (checkCaps) {
                        int i10 = info.inputType;
                        // i11 is 1 when hardKeyboardHidden is not 2, and 2 when it is 2 and both
                        // the view and the keyboard exist. Otherwise it is 0, which leads to
                        // returning 0 below.
                        int i11 = service.getResourceConfiguration().hardKeyboardHidden != 2 ? 1 : (keyboardView != null && keyboard != null) ? 2 : 0;
                        if (i11 > 0) {
                            int cursorCapsMode;
                            // inputType 0 never asks for caps. If the single character before the
                            // cursor matches the literal tested here, caps mode is forced to 1;
                            // otherwise the connection's cursor caps mode decides.
                            if (i10 != 0) {
                                CharSequence textBefore = service.getTextBeforeCursor(1);
                                if (textBefore != null && "\u3002".equalsIgnoreCase(textBefore.toString())) {
                                    cursorCapsMode = 1;
                                } else {
                                    cursorCapsMode = inputConnection.getCursorCapsMode(i10);
                                }
                            } else {
                                cursorCapsMode = 0;
                            }
                            // In state 1 only altPending is compared: 9 asks to set it, 8 asks to
                            // clear it, and a state that already matches returns 0.
                            if (i11 == 1) {
                                boolean capsOn = cursorCapsMode != 0;
                                if (service.altPending != capsOn) {
                                    return capsOn ? 9 : 8;
                                }
                            } else {
                                // In state 2 the keyboard is known to be non-null. If caps are not
                                // needed and shift is not locked (lockState other than 2), it
                                // returns 1 to clear shift. If caps are needed while shift is
                                // inactive, it returns 2 to set it.
                                if (cursorCapsMode == 0 && keyboard.lockState != 2) {
                                    return 1;
                                }
                                if (cursorCapsMode != 0 && !keyboard.isShiftActive()) {
                                    return 2;
                                }
                            }
                        }
                        return 0;
                    }
                }
                // Reached only when caps were not evaluated. Returns 1 to clear an active,
                // unlocked shift; otherwise 0.
                if (keyboardView == null || keyboard == null || !keyboard.isShiftActive() || keyboard.lockState == 2) {
                    return 0;
                }
                return 1;
            }
        }
    }
}
