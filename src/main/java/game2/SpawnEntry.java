/*
 * Holds one spawn: type and level fixed at construction, a position set afterwards, and three id
 * arrays that start empty rather than null.
 */
package game2;

public final class SpawnEntry {

    public short typeId;
    public int posX;
    public int posY;
    public byte level;
    public int ids[] = new int[0];
    public int extraIds[] = new int[0];
    public int otherIds[] = new int[0];

    public SpawnEntry(short objId, byte level) {
        this.typeId = objId;
        this.level = level;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
