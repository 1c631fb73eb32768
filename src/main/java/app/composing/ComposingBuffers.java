package app.composing;

import app.buffer.CandidateBuffers;

/**
 * Prediction results waiting to be shown: the packed candidate text, the learned next words, the
 * last phrase-dictionary result, and the word list of the packed text.
 */
public final class ComposingBuffers {
    public final StringBuffer candidates;
    public final StringBuffer dictionaryResults;
    public final StringBuffer scratch;
    public final CandidateBuffers entries;

    public ComposingBuffers(int kind) {
        this.candidates = new StringBuffer();
        this.dictionaryResults = new StringBuffer();
        this.scratch = new StringBuffer();
        this.entries = new CandidateBuffers(6);
    }
}
