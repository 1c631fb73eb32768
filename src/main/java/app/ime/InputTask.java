/*
 * Runs one service job picked by taskType: opening the history store and scheduling its periodic
 * purge, clearing the candidate bar, handling a delete key against the composing text or the
 * editor, queuing a candidate lookup, or reapplying a learned correction. Each case reads and
 * writes fields of the shared CangjieInputService directly.
 */
package app.ime;

import android.text.InputType;
import android.view.inputmethod.InputConnection;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.keyboard.task.CallbackFutureTask;
import app.keyboard.task.CandidateCallable;

public final class InputTask implements Runnable {
    public final CangjieInputService owner;
    public final int taskType;

    public InputTask(CangjieInputService owner, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (taskType) {
            case 0: {
                CangjieInputService service = owner;
                service.getClass();
                long currentTimeMillis = System.currentTimeMillis();
                // The store opens lazily, and that first run always goes on to schedule a purge,
                // because the elapsed-time check sits on the else branch.
                if (service.dictionaryDb == null) {
                    service.dictionaryDb = new CandidateHistoryStore(service);
                    if (service.dictionaryDb.databaseRebuilt) {
                        service.preferences.edit().putString(service.resources.getString(2131689815), new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).format(new Date())).apply();
                    }
                } else if (currentTimeMillis - service.lastKeyTime <= 259200000) {
                    return;
                }
                service.lastKeyTime = currentTimeMillis;
                service.workerExecutor.execute(new ServiceTask(service, 1));
                return;
            }
            case 1:
                // Clears the bar by showing null candidates, but only when it is not already
                // hidden.
                if (!owner.candidatesHidden) {
                    owner.showCandidates(null, null, 0, 0);
                    return;
                }
                return;
            case 2: {
                CangjieInputService service = owner;
                if (service.inputActive) {
                    InputConnection inputConnection = service.inputConnection;
                    if (inputConnection == null) {
                        return;
                    }
                    service.autoCommitState = -1;
                    StringBuffer stringBuffer = (StringBuffer) service.composingBuffer.textBuffer;
                    int length = stringBuffer.length();
                    // With two or more composed characters, the last one is dropped unless
                    // matchesComposingWord returns true for the whole text. Either way the
                    // composing text is pushed back and candidates are refreshed.
                    if (length > 1) {
                        StringBuffer composing = (StringBuffer) service.composingBuffer.textBuffer;
                        boolean hasLongerPrefixMatch = service.matchesComposingWord("" + composing);
                        service.pendingSuffix = 0;
                        service.composingWord = null;
                        if (!hasLongerPrefixMatch) {
                            composing.delete(length - 1, length);
                        }
                        service.setComposingText("" + composing);
                        service.requestCandidateUpdate(false, true);
                        return;
                    }
                    // With exactly one composed character, composing is reset and an empty commit
                    // clears the composing region.
                    if (length > 0) {
                        service.pendingSuffix = 0;
                        service.resetComposing();
                        inputConnection.commitText("", 0);
                        service.clearComposing(true);
                        return;
                    }
                    // With nothing composed, the previous code point goes to pendingSuffix, or 0
                    // when getLastCodePoint returns a negative value.
                    int lastCodePoint = service.getLastCodePoint();
                    if (lastCodePoint > -1) {
                        service.pendingSuffix = lastCodePoint;
                    } else {
                        service.pendingSuffix = 0;
                    }
                    if (service.selectionUpdateState == 0) {
                        service.selectionUpdateState = 2;
                    }
                    int autoCommitState = service.selectionUpdateState;
                    // In a multi-line field with no selection and no composing region, a positive
                    // code point below 64976 is removed with deleteSurroundingText(1, 0) instead
                    // of a key event.
                    if (autoCommitState == 2 && (service.enterActionType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE
                            && lastCodePoint > 0 && service.cursorStart == service.cursorEnd
                            && service.composingStart == service.composingEnd && lastCodePoint < 64976) {
                        inputConnection.deleteSurroundingText(1, 0);
                        return;
                    }
                    if (autoCommitState == -1 && lastCodePoint > 0 && service.cursorEnd > 0 && service.composingStart == service.composingEnd) {
                        service.selectionUpdateState = 0;
                    }
                    // Otherwise a down/up pair of key code 67, Android's KEYCODE_DEL, lets the
                    // editor perform the delete.
                    service.sendDownUpKeyEvents(67);
                    return;
                }
                return;
            }
            case 3:
                CallbackFutureTask callbackFutureTask = new CallbackFutureTask(this, new CandidateCallable(this, 1), 2);
                owner.keyExecutor.execute(callbackFutureTask);
                return;
            default: {
                CangjieInputService service = owner;
                StringBuffer candidateBuffer = service.candidateBuffer;
                if (service.applyLearnedCorrection(candidateBuffer)) {
                    // candidateCompleted is true only while showCandidates runs with the corrected
                    // buffer, and it is reset right after; nothing is shown when no correction
                    // applies.
                    service.candidateCompleted = true;
                    service.showCandidates(candidateBuffer, service.candidateIndex, service.candidateOffset, service.candidateFlags);
                    service.candidateCompleted = false;
                    return;
                }
                return;
            }
        }
    }
}
