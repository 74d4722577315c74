/*
 * Holds an array of CellRef entries in one public field.
 */
package app.game;

public final class SlotHolder {
    public CellRef[] slots;
}
