package game2;

/**
 * Recipe: the product's item id, a value, a name and the ingredient tags; kind is not stored.
 */
public class RecipeInfo {

    public short itemId;
    public short value;
    public String name;
    public Tag[] ingredients;

    public RecipeInfo(byte kind, short itemId, short value, String name, Tag[] ingredients) {
        this.itemId = itemId;
        this.value = value;
        this.name = name;
        this.ingredients = ingredients;
    }

    public RecipeInfo() {}
    
}
