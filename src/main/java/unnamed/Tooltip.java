/*
 * Holds one entry's name, description, level, cost, tier and kind, and precomputes wrapHeight, the
 * extra height the description needs; static state codes are set when the class loads and can be
 * zeroed by clears and restored by cinitclone.
 */
package unnamed;

public final class Tooltip
{

    public String name;
    public String description;
    public int cost;
    public int level;
    public int wrapHeight;
    public short tier;
    public byte kind;
    public static byte stateNone;
    public static byte stateIdle;
    public static byte stateBusy;
    public static byte stateDone;

    public Tooltip()
    {
        kind = -1;
    }

    public Tooltip(String name, String description, int level, int cost, short tier, byte kind)
    {
        this.kind = -1;
        this.name = name;
        this.description = description;
        this.cost = cost;
        this.level = level;
        this.tier = tier;
        this.kind = kind;
        // Available width is min(260, screen width) less 130; wrapHeight is the text's overflow
        // past it plus 30, so a 240 screen and 150-pixel text give 150 - 110 + 30 = 70, while a
        // non-positive overflow is kept as is.
        int k;
        if((k = 260) > com.dorverio.onepiece.Screen.width)
            k = com.dorverio.onepiece.Screen.width;
        k -= 130;
        wrapHeight = com.dorverio.onepiece.TextStyle.IconRenderer.stringWidth(description) - k;
        if(wrapHeight > 0)
            wrapHeight += 30;
    }

    static 
    {
        Static.regClass(3);
        cinitclone();
    }

    public static void clears()
    {
        stateNone = 0;
        stateIdle = 0;
        stateBusy = 0;
        stateDone = 0;
    }

    public static void cinitclone()
    {
        stateNone = -1;
        stateIdle = 0;
        stateBusy = 1;
        stateDone = 2;
    }
}
