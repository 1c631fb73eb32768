package candidate;

/**
 * A candidate's text and its code, as CandidateCallable collects them for one lookup.
 */
public final class CandidateEntry {
    public final String text;
    public final String code;

    public CandidateEntry(String text, String code) {
        this.text = text;
        this.code = code;
    }
}
