/*
 * Mutable holder pairing a text string with a StringBuilder, with no behavior of its own.
 */
package app.ime;

final public class InputSnapshot {
    public String text;
    public StringBuilder buffer;
}
