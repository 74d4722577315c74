package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

/**
 * An action put in a skill slot or carried out by a character: a skill (id) or an item (itemId),
 * with how it is cast (castType 0 melee, 1 on the caster, 2 on a point), its reach and its cost.
 */
public final class ItemData {
    /**
     * Side windows of the reach, start and end in degrees, indexed by arcIndex; a skill whose index
     * is past the end uses 30 and 30.
     */
    public static short[][] arcTable;
    public short id;
    public short itemId;
    public short iconId;
    public int instanceId;
    public short subId;
    public int quantity;
    public short slot;
    public short level;
    public byte stack;
    public boolean locked;
    public boolean bound;
    public boolean typeFlag;
    public boolean enabled;
    public byte castType;
    public int range;
    public int arcIndex;
    public int castX;
    public int castY;
    public short effectId;
    public short effectValue;
    public boolean fixedCooldown;
    public int chainStep;
    public int power;
    public int speed;
    public int manaCost;
    public int element;
    public int duration;
    public int damage;
    public short cooldownId;

    static {
        Static.regClass(72);
        cinitclone();
    }

    public static void cinitclone() {
        // Empty until filled, so every arcIndex falls back to 30 and 30.
        arcTable = new short[0][];
    }

    /**
     * itemId is -1 for a skill and id is -1 for an item.
     */
    public ItemData(short itemId, short id) {
        this.itemId = itemId;
        this.id = id;
        // Every other flag starts false and every count at 0.
        this.enabled = true;
    }

    /**
     * Sets how the action is cast: the cast type, the effect it plays and the effect's variant.
     */
    public final void setEffect(byte type, short effectId, short value) {
        this.castType = type;
        this.effectId = effectId;
        this.effectValue = value;
    }

    /**
     * The point a cast of type 2 is aimed at; the targets stay with the caller.
     */
    public final void setTargets(short x, short y, ActorList targets, byte mode) {
        // The mode is not kept either; only the point is stored.
        this.castX = x;
        this.castY = y;
    }

    /**
     * Makes the action start a new sequence.
     */
    public final void prepare() {
        // Only the chain step is reset; the cast point and the effect stay as set.
        this.chainStep = 0;
    }

    /**
     * The slot icon, with the count underneath when more than one is held.
     */
    public final void draw(Canvas2 canvas, int x, int y, int count) {
        Item2.drawIconById(canvas, x, y, this.iconId, this.stack);
        // With one or none held, or before the small font is loaded, only the icon is drawn.
        if (count > 1 && Fonts.small != null) {
            Fonts.small.drawString(canvas, String.valueOf(count), x + 10, y + 2, 1);
        }
    }

    public static void clears() {
        // cinitclone must run again before arcTable is read after this.
        arcTable = null;
    }
}
