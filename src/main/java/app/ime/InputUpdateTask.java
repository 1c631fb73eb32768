/*
 * Reacts to a cursor or selection change captured in its fields, deciding on run whether to
 * refresh predictions, clear or reset the composing state, or just consume the service's
 * shiftedCharFlag. It does nothing unless input is active, a connection was given and the service
 * marks its connection valid. The flag is always cleared at the end, and a pending alternate-key
 * refresh is done then.
 */
package app.ime;

import android.content.res.Configuration;
import android.view.inputmethod.InputConnection;

public final class InputUpdateTask implements Runnable {
    public final CangjieInputService service;
    public final InputConnection connection;
    public final int candidateEnd;
    public final int candidateStart;
    public final int newEnd;
    public final int newStart;
    public final int oldStart;
    public final int oldEnd;

    public InputUpdateTask(
            CangjieInputService service,
            InputConnection connection,
            int candidateEnd,
            int candidateStart,
            int newEnd,
            int newStart,
            int oldStart,
            int oldEnd
    ) {
        this.service = service;
        this.connection = connection;
        this.candidateEnd = candidateEnd;
        this.candidateStart = candidateStart;
        this.newEnd = newEnd;
        this.newStart = newStart;
        this.oldStart = oldStart;
        this.oldEnd = oldEnd;
    }

    @Override
    public final void run() {
        CangjieInputService svc = service;
        if (!svc.inputActive || connection == null || !svc.connectionValid) {
            return;
        }
        int selStart = svc.cursorStart;
        int compStart = svc.composingStart;
        int compEnd = svc.composingEnd;

        // An auto-commit state of 0 or more is dropped once a composing region exists or the
        // cursor is at or past its end.
        if (svc.autoCommitState >= 0
                && ((compStart > -1 && compEnd > -1) || selStart >= compEnd)) {
            svc.autoCommitState = -1;
        }

        // True when the caret sits at the end of the composing text with an old range starting at
        // 0; e.g. text length 3, newStart = newEnd = oldEnd = 3 and oldStart = 0. Such updates
        // skip the prediction refresh.
        boolean atEnd = newStart == newEnd
                && oldStart == 0
                && newStart == oldEnd
                && newStart == ((StringBuffer) svc.composingBuffer.textBuffer).length();

        // Mode 1 covers a collapsed caret or an unknown new bound; a non-empty range gives 0.
        boolean selModeChanged = newEnd < 0 || newStart < 0 || newStart == newEnd;
        svc.selectionMode = selModeChanged ? 1 : 0;

        // In a multi-line field, selecting a non-empty range hides the candidate view.
        if (svc.candidatesShown && !selModeChanged && svc.isMultilineField()) {
            svc.setCandidatesVisible(false);
        }

        boolean hasSearchRange = oldStart >= 0 && oldEnd >= 0;
        if (hasSearchRange || svc.selectionMode == 1) {
            // When the caret moves to 0 with no old range, a set shiftedCharFlag is consumed
            // instead of clearing.
            if (!hasSearchRange && newEnd == 0 && newStart == 0) {
                if (svc.shiftedCharFlag) {
                    svc.shiftedCharFlag = false;
                } else {
                    svc.clearComposing(false);
                }
            } else if (hasSearchRange || newEnd <= candidateEnd || svc.composingBuffer.isEmpty()) {
                // hardKeyboardHidden == 1: a hardware keyboard is in use
                if ((svc.isInputViewShown() || svc.getResourceConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) && !atEnd) {
                    boolean update = true;
                    // When this test holds, the refresh is vetoed if text is composing and the
                    // caret stays at oldEnd or oldEnd is -1, and also if nothing is composing and
                    // newEnd equals candidateEnd; a different newEnd vetoes only by consuming
                    // shiftedCharFlag.
                    if (candidateStart == candidateEnd || newStart != newEnd || hasSearchRange) {
                        if (!svc.composingBuffer.isEmpty()) {
                            if ((newEnd == oldEnd && newStart == oldEnd) || oldEnd == -1) {
                                update = false;
                            }
                        } else if (candidateEnd != newEnd) {
                            if (svc.shiftedCharFlag) {
                                svc.shiftedCharFlag = false;
                                update = false;
                            }
                        } else {
                            update = false;
                        }
                    }
                    if (update && (svc.inputConnection == null || svc.editorInfo == null)) {
                        update = false;
                    }
                    if (update) {
                        svc.updatePredictions();
                    }
                }
            } else {
                svc.clearComposing(false);
            }
        } else if (svc.shiftedCharFlag) {
            svc.shiftedCharFlag = false;
        } else {
            if (svc.composingBuffer.isEmpty()) {
                svc.resetComposing();
            }
            if (!svc.candidatesHidden) {
                svc.clearComposing(true);
            }
        }

        svc.shiftedCharFlag = false;
        if (svc.alternateKeyUsed) {
            svc.alternateKeyUsed = false;
            svc.refreshCandidates();
        }
    }
}
