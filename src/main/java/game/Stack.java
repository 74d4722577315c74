package game;

import java.util.Vector;

/**
 * Base of Static: holds the list it is handed rather than a copy, so every instance built on the
 * same list sees the same entries.
 */
public class Stack {

    protected Vector items;

    public Stack(Vector items) {
        // A null Vector is kept as given; nothing here checks it.
        this.items = items;
    }
}
