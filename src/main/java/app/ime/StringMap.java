/*
 * A raw HashMap under its own type name; it declares no members.
 */
package app.ime;

import java.util.HashMap;

public final class StringMap extends HashMap {
}
