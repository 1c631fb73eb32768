package R;

/**
 * The receiver of the keyboard view's keys. It has no members: the view casts it to
 * CangjieInputService for every call.
 */
public interface InputTarget {
}
