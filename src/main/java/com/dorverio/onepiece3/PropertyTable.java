package com.dorverio.onepiece3;

/**
 * A thin wrapper over Hashtable that adds a label.
 */
public final class PropertyTable
{
	private java.util.Hashtable map = new java.util.Hashtable();
	public String label = "";
	
	public PropertyTable(String s){
		map = new java.util.Hashtable();
		label = s;
	}
	
	
    public PropertyTable()
    {
		map = new java.util.Hashtable();
    }

    public final Object get(Object _key)
    {
        return map.get(_key);
    }
    public final java.util.Enumeration keys(){
    	return map.keys();
    }

    /**
     * Compares the inner map with the inner map of o when o is a PropertyTable, otherwise with o
     * directly.
     */
    public final boolean equals( Object o )
    {
        if (o instanceof PropertyTable)
            o = ((PropertyTable) o).map;
        return map.equals(o);
    }

    
    final public void put(Object _key, Object _value)
    {
        map.put(_key, _value);
    }

    
    final public void remove(Object _key)
    {
        map.remove(_key);
    }

}
