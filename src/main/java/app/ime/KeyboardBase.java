/*
 * Abstract base holding per-instance candidate buffers and a list, plus a builder and flag shared
 * by all instances.
 */
package app.ime;

import app.buffer.CandidateBuffers;

import java.util.ArrayList;

public abstract class KeyboardBase {

    public final CandidateBuffers helper = new CandidateBuffers(6);

    public static final StringBuilder sharedBuilder  = new StringBuilder();
    public static       boolean       flag           = false;
    public final ArrayList list = new ArrayList<>();

}
