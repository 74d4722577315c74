package game2;

/**
 * One animation frame: sheet position, kind and display length in ticks.
 */
public final class Frame {

    public byte type;
    public short sheetX;
    public short sheetY;
    public short ticks;
    public boolean selected = false;
    
    public Frame(byte type, short sheetX, short sheetY, short ticks) {
        this.type = type;
        this.sheetX = sheetX;
        this.sheetY = sheetY;
        this.ticks = ticks;
    }
    
}
