/*
 * Holds three ints that the constructor sets once: a type, a count and an index.
 */
package game;

public final class Triple {
    public int type;
    public int count;
    public int index;

    public Triple(int type, String name, int count, int index) {
        this.type = type;
        this.count = count;
        this.index = index;
    }
}
