/*
 * Plain holder of a short x/y position and a kind byte.
 */
package game;

public final class PositionData {
    public short posX;
    public short posY;
    public byte kind;
}
