/*
 * Empty final class: both constructors ignore their arguments and it holds no state.
 */
package app.game;

public final class Blank {

    public Blank() {}

    public Blank(int i, int j) {}
}
