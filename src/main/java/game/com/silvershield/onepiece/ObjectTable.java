/*
 * Wraps a Hashtable under a name, with map-style get, put, remove and key enumeration, and an
 * equals that compares table contents.
 */
package game.com.silvershield.onepiece;

import java.util.Enumeration;
import java.util.Hashtable;

public final class ObjectTable {
    private Hashtable map;
    public String name;

    public ObjectTable(String name) {
        // The name starts empty and then takes the argument.
        this.name = "";
        this.map = new Hashtable();
        this.name = name;
    }

    public ObjectTable() {
        this.name = "";
        this.map = new Hashtable();
    }

    public final Object get(Object key) {
        return map.get(key);
    }

    public final Enumeration keys() {
        return map.keys();
    }

    /**
     * Compares the inner table with the inner table of another ObjectTable, otherwise with the
     * argument.
     */
    public final boolean equals(Object key) {
        // Two tables with the same entries are equal whatever their names.
        if (key instanceof ObjectTable)
            key = ((ObjectTable) key).map;
        return map.equals(key);
    }

    /**
     * Hashtable rejects a null key or value with a NullPointerException.
     */
    public final void put(Object key, Object value) {
        map.put(key, value);
    }

    public final void remove(Object key) {
        map.remove(key);
    }
}
