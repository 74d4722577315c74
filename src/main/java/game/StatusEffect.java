package game;

/**
 * The item a character shows in its detail dialog: icon id, the id it links to and its name.
 */
public final class StatusEffect {
    /**
     * No checks or defaults: a new instance holds ids 0 and a null label until its owner fills it.
     */
    public short iconId;
    public short parentId;
    public String label;
}
