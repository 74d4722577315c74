/*
 * Holds an array of Record slots sized by a container code, with a count and an update time that
 * starts at -1.
 */
package game;

public final class PartFrames {
    public int slotCount;
    public long lastUpdate = -1L;
    public Record[] slots;

    public PartFrames() {}

    // slot capacity depends on the container type
    public PartFrames(int i) {
        // Codes outside 0 to 5, and the no-argument constructor, leave slots null.
        if(i == 0)
            slots = new Record[5];
        if(i == 2)
            slots = new Record[15];
        if(i == 1)
            slots = new Record[20];
       if(i == 4)
           slots = new Record[2];
       if(i == 5)
           slots = new Record[2];
       if (i == 3)
           slots = new Record[24];
    }
}
