package R;

/**
 * The state of one touch pointer, from its down to its up.
 */
public final class PointerState {
    /** Last known position */
    public float currentX;
    public float currentY;
    /** Position at the down */
    public float anchorX;
    public float anchorY;
    /** Reference point that re-arms the key repeat when the finger moves */
    public float lastAnchorX;
    public float lastAnchorY;
    /** Space-bar cursor swipe: 0 not started, 1 moving the cursor */
    public int gestureMode;
    public int anchorPosition;
    public int lastOffset;
    public int textLength;
    /** Swipe votes: [0] right, [1] down, [2] left, [3] up */
    public final int[] directionCounts = new int[4];
    public long downTime;
    public long lastTime;
    /** 1 live, 2 ended */
    public int state;
    /** Key captured at the down */
    public int keyIndex;
    /** 6322 when a space-bar swipe took the pointer, so its release types nothing */
    public int gestureTag;
}
