/*
 * Wraps one call to the service's showCandidates: the constructor stores the buffer, word index,
 * offset and flags, and run passes them on unchanged.
 */
package app.ime;

import app.buffer.CandidateBuffers;

/**
 * Shows a candidate list on the main thread.
 */
public final class CandidateDisplayTask implements Runnable {
    public final CangjieInputService service;
    public final StringBuffer buffer;
    public final CandidateBuffers index;
    public final int offset;
    public final int flags;

    public CandidateDisplayTask(CangjieInputService service, StringBuffer buffer, CandidateBuffers index, int offset, int flags) {
        this.service = service;
        this.buffer = buffer;
        this.index = index;
        this.offset = offset;
        this.flags = flags;
    }

    @Override
    public final void run() {
        // The buffer and index are stored as references, so any edits made to them before run are
        // what gets shown.
        service.showCandidates(buffer, index, offset, flags);
    }
}
