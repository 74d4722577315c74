/*
 * Holds a short x and y position plus a direction byte.
 */
package game2;

public final class PositionInfo
{
    public short xPos;
    public short yPos;
    public byte direction;
}
