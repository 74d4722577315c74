/*
 * Keeps an ordered list of objects in a Vector, with index-based reads and writes that quietly
 * ignore out-of-range positions, and a take that pops from the front so the list can also serve as
 * a simple queue.
 */
package com.dorverio.onepiece2;

import java.util.Vector;

public final class ActorList {
    private Vector items;

    public ActorList() {
        this.items = new Vector();
    }

    public final void add(Object item) {
        items.addElement(item);
    }

    public final int size() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null for any index outside 0..size-1 instead of throwing, so a caller cannot tell a
     * stored null from a bad index.
     */
    public final Object get(int i) {
        if (i >= 0 && i < items.size()) {
            return items.elementAt(i);
        } else {
            return null;
        }
    }

    /**
     * An out-of-range index is ignored silently, and the list never grows here.
     */
    public final void set(Object item, int index) {
        if (index >= 0 && index < items.size()) {
            items.setElementAt(item, index);
        }
    }

    public final int indexOf(Object item) {
        return items.indexOf(item);
    }

    public final void removeAt(int index) {
        if (index >= 0 && index < items.size()) {
            items.removeElementAt(index);
        }
    }

    public final void remove(Object item) {
        items.removeElement(item);
    }

    public final void clear() {
        items.removeAllElements();
    }

    /**
     * Unlike set and removeAt, this does no range check; Vector accepts 0..size, and index == size
     * appends.
     */
    public final void insert(Object item, int index) {
        items.insertElementAt(item, index);
    }

    /**
     * Removes and returns the first item, or null when the list is empty; it never waits.
     */
    public final Object take() {
        if (items.size() == 0) {
            return null;
        }
        Object item = items.elementAt(0);
        items.removeElementAt(0);
        return item;
    }
}
