/*
 * Holds a kind and rank fixed at construction, a position set later through setPosition, and three
 * int arrays that start empty rather than null.
 */
package game;

public final class SpawnEntry {
    public short kind;
    public byte rank;
    public int posX;
    public int posY;
    public int[] slotIds = new int[0];
    public int[] costs = new int[0];
    public int[] targets = new int[0];

    public SpawnEntry(short kind, byte rank) {
        this.kind = kind;
        this.rank = rank;
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }
}
