/*
 * Plain holder of text lines, a cursor, and a last index that starts at -1.
 */
package app.game;

public final class TextBuffer {

    public String[] lines;
    public int cursor;
    public int lastIndex = -1;
}
