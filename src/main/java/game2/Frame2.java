/*
 * Holds an array of PositionInfo entries and has no behaviour.
 */
package game2;

public final class Frame2 {
    public PositionInfo[] entries;
}
