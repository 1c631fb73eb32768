package app.ime;

/**
 * One candidate or prediction request, carried by TaskRunnable kind 0, CandidateCallable mode 0 and
 * KeyboardTask kind 6. A positive resultCode ends the chain; a generation other than the service's
 * activityCounter marks the request stale.
 */
public final class CandidateRequest {
    /**
     * 1 builds candidates for the composing text, 2 looks up predictions for the text before the
     * cursor.
     */
    public int type;
    public int generation;
    public int resultCode;

    public boolean fetchAll;
    public boolean fromUndo;
    public String input;
    public StringBuilder candidates;
    public int offset;
    public int highlight;
    public boolean exactMatch;

    public boolean predictNext;
    public boolean predictRelated;
    public boolean forceUpdate;
    public boolean hasWord;
    public String word;
    public String tail;
    public String lastChar;
    public int codePointCount;
}
