/*
 * Holds a width, level and kind as plain public fields.
 */
package app.game;

public final class StatsRecord {

    public short width;

    public byte level;

    public byte kind;
}
