/*
 * Wraps a Vector so that get, set and removeAt ignore indexes outside 0..size-1 instead of
 * throwing, with get returning null for them.
 */
package com.dorverio.onepiece3;

import java.util.Vector;

public final class ObjectList {

	private Vector items = new Vector();

	public void add(Object o) {
		this.items.addElement(o);
	}

	public int size() {
		return (this.items == null) ? 0 : this.items.size();
	}

	public Object get(int index) {
		Object o = null;
		if ((index >= 0) && (index < this.items.size())) {
			o = this.items.elementAt(index);
		}
		return o;
	}
	
	 public void set(Object object, int index)
	    {
	        if(index >= 0 && index < items.size())
	        {
	            items.setElementAt(object, index);
	        }
	    }

	/**
	 * Matches with equals and gives -1 when the object is absent.
	 */
	public int indexOf(Object o) {
		return this.items.indexOf(o);
	}

	public void removeAt(int pos) {
		if ((pos >= 0) && (pos < this.items.size())) {
			this.items.removeElementAt(pos);
		}
	}

	public void remove(Object o) {
		// Removes only the first equal element. An absent object changes nothing.
		this.items.removeElement(o);
	}

	public void clear() {
		this.items.removeAllElements();
	}

	// The index argument is ignored; the object always goes to the front.
	public void insert(Object object, int index) {
		items.insertElementAt(object, 0);
	}
}
