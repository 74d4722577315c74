package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

/**
 * One side's panel in a contested map (packet -79): kind 0 is the player's side, other kinds the
 * opponents. The first gauge holds the start values, the second the current ones. State 1 ends
 * the side with a final value (claimTime), state 3 ends it without one; update then fades the
 * panel out.
 */
public final class Achievements {
    public byte kind;
    public byte state = 0;
    public int barMax;
    public int barValue;
    public int subMax;
    public int subValue;
    public int claimTime;
    public int top;
    public int width;
    public String title = "";
    private int timer = 0;

    public Achievements(byte kind) {
        this.kind = kind;
        // Uses the list size before this panel joins it: the first panel sits at 2, the next at
        // 30, then 58.
        this.top = 2 + BattleScene.achievements.size() * 28;
    }

    public final void setState(byte state) {
        this.state = state;
        this.timer = 0;
    }

    public final void update() {
        if (this.state == 1) {
            this.subValue = this.claimTime;
        }
        this.title = this.subValue + "/" + this.barValue;
        // At least 56 wide, even for short values.
        this.width = Math.max(56, Fonts.small.stringWidth(this.title) + 24);
        // Ended panels stay 40 ticks, then leave the list; the ones below move up.
        if (this.state != 0 && ++this.timer > 40) {
            // The index is taken before removal, so the panels that followed this one shift up by
            // 28. A panel not in the list gives -1 and moves none.
            int index = BattleScene.achievements.indexOf(this);
            BattleScene.achievements.remove(this);
            for (int i = index; i >= 0 && i < BattleScene.achievements.size(); ++i) {
                ((Achievements) BattleScene.achievements.get(i)).top -= 28;
            }
        }
    }

    public final void drawAt(Canvas2 canvas, int cameraX) {
        // While an ended side's panel is up, its final value stands in the middle of the view.
        if (this.state == 1) {
            canvas.setColor(this.kind == 0 ? 0xFFFF00 : 0xFF4040);
            canvas.drawText(this.claimTime + "", cameraX + Screen.logicalWidth / 2, 40 + this.kind * 16 - canvas.getOffsetY(), 17);
        }
    }
}
