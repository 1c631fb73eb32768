/*
 * Adds no members to InputTarget; it only gives that type a separate name.
 */
package app.ime;

import R.InputTarget;

public interface ActionListener extends InputTarget {

}
