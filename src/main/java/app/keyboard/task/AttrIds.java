package app.keyboard.task;

/**
 * Ids within each array are in ascending order. One id can sit in several arrays, as 2130968976
 * does in ATTRS_0099 and ATTRS_0190.
 */
public abstract class AttrIds
{
    // Each array is named after the low bits of its first attribute id.
    public static final int[] ATTRS_01D2 = {
        2130969042,
            2130969299 };

    public static final int[] ATTRS_014F = {
        2130968911,
            2130968966,
            2130968975,
            2130969302 };

    public static final int[] ATTRS_0184 = {
        2130968964,
            2130968970,
            2130968971,
            2130968972,
            2130968973,
            2130968974,
            2130968977,
            2130968981,
            2130969082,
            2130969128,
            2130969129,
            2130969301 };

    public static final int[] ATTRS_0099 = {
        2130968729,
            2130968918,
            2130968935,
            2130968937,
            2130968938,
            2130968965,
            2130968967,
            2130968968,
            2130968969,
            2130968976,
            2130969080,
            2130969081 };

    public static final int[] ATTRS_0190 = {
        2130968976,
            2130969114
    };
}
