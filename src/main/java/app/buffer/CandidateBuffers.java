package app.buffer;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Two fields used in one of two forms, chosen by the constructor: a word list with the Integer
 * lengths of the words in the packed candidate text, or a request handler with the executor that
 * runs its background stage. The list methods cast to ArrayList.
 */
public final class CandidateBuffers {
    public final Object primary;
    public final Object secondary;

    public CandidateBuffers(int kind) {
        this.primary = new ArrayList();
        this.secondary = new ArrayList();
    }

    public CandidateBuffers(ExecutorService executor, Object handler) {
        this.primary = handler;
        this.secondary = executor;
    }

    public void clear() {
        ((ArrayList) primary).clear();
        ((ArrayList) secondary).clear();
    }

    public void add(String word, int length) {
        ((ArrayList) primary).add(word);
        ((ArrayList) secondary).add(Integer.valueOf(length));
    }

    public void addAll(CandidateBuffers other) {
        ((ArrayList) primary).addAll((ArrayList) other.primary);
        ((ArrayList) secondary).addAll((ArrayList) other.secondary);
    }
}
