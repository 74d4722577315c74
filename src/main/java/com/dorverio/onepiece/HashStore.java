/*
 * Wraps a Hashtable with an optional name, which stays "" after the no-argument constructor.
 * Lookups of absent keys return null and, as with Hashtable, null keys or values throw.
 */
package com.dorverio.onepiece;

import java.util.Enumeration;
import java.util.Hashtable;

public final class HashStore {
   private Hashtable map = new Hashtable();
   public String name = "";

   public HashStore(String name) {
      this.map = new Hashtable();
      this.name = name;
   }

   public HashStore() {
      this.map = new Hashtable();
   }

   public final Object get(Object key) {
      return this.map.get(key);
   }

   public final Enumeration keys() {
      return this.map.keys();
   }

   /**
    * Compares the backing table with the backing table of another HashStore, otherwise with the
    * argument.
    */
   public final boolean equals(Object other) {
      // Unwrapping lets two stores compare equal when their tables hold the same pairs, whatever
      // their names.
      if(other instanceof HashStore) {
         other = ((HashStore)other).map;
      }

      return this.map.equals(other);
   }

   public final void put(Object key, Object value) {
      this.map.put(key, value);
   }

   public final void remove(Object key) {
      this.map.remove(key);
   }
}
