package com.dorverio.onepiece;

import java.util.Vector;

/**
 * Wraps a Vector with index-checked access. For an index outside 0 to size minus 1, get returns
 * null and set and removeAt do nothing, instead of throwing.
 */
public final class ObjectList {
   private Vector items = new Vector();

   public final void add(Object item) {
      this.items.addElement(item);
   }

   public final int size() {
      return this.items == null?0:this.items.size();
   }

   public final Object get(int index) {
      return index >= 0 && index < this.items.size()?this.items.elementAt(index):null;
   }

   public final void set(Object item, int index) {
      if(index >= 0 && index < this.items.size()) {
         this.items.setElementAt(item, index);
      }

   }

   /**
    * Returns -1 when absent. Matching uses equals, and remove drops only the first equal element.
    */
   public final int indexOf(Object item) {
      return this.items.indexOf(item);
   }

   public final void removeAt(int index) {
      if(index >= 0 && index < this.items.size()) {
         this.items.removeElementAt(index);
      }

   }

   public final void remove(Object item) {
      this.items.removeElement(item);
   }

   public final void clear() {
      this.items.removeAllElements();
   }

   // Always inserts at the front; the index argument is ignored.
   public final void insert(Object item, int index) {
      this.items.insertElementAt(item, 0);
   }
}
