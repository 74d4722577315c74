/*
 * Plain item record holding an id, a value, a name and ItemStat entries, filled by the full
 * constructor or field by field.
 */
package game;

public class ItemDef2 {

    public short id;
    public short value;
    public String name;
    public ItemStat[] ingredients;

    public ItemDef2(byte kind, short id, short value, String name, ItemStat[] ingredients) {
        this.id = id;
        this.value = value;
        this.name = name;
        this.ingredients = ingredients;
    }

    public ItemDef2() {}
    
}
