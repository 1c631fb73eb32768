/*
 * Holds a mutable pair of float coordinates, both starting at zero.
 */
package R;

public final class FloatPoint {

    public float pointX;
    public float pointY;

}
