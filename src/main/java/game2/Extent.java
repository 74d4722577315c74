/*
 * Holds a numeric id with a width and height, all set by the constructor.
 */
package game2;

public final class Extent {
    public int width;
    public int height;
    public int id;

    public Extent(int id, String label, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }
}
