/*
 * A small popup bubble anchored at a point, the screen centre by default, showing either wrapped
 * text or one pet icon. setText or setIcon prepares the content and restarts the slide-in and
 * lifetime. update, called each frame, draws the bubble using the shared icons array, which must
 * hold the corner strip and the pointer image. isExpired counts down one tick per call and reports
 * when an auto-hiding toast is done.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

public final class Toast extends PanelSkin
{
    private int anchorX;
    private int anchorY;
    private int slideOffset;
    private int contentHeight;
    public int textWidth;
    /**
     * Frames left before isExpired reports true. It keeps going negative when autoHide is off.
     */
    private int lifetime;
    private int frameCount = 0;
    private short iconId;
    private String[] lines;
    public static GameImage[] icons;
    private boolean autoHide;
    private boolean hasIcon;
    private int[] colors;

    static
    {
        // Registers with id 70 and allocates the two-slot icon array, which stays empty until
        // filled elsewhere.
        Static.regClass(70);
        cinitclone();
    }

    public static void cinitclone()
    {
        icons = new GameImage[2];
    }

    public Toast()
    {
        this.anchorX = Screen.halfWidth;
        this.anchorY = Screen.halfHeight;
        this.autoHide = true;
        // The first colour fills the outer layer of the bubble and the second the inner layer.
        this.colors = new int[]{-13427660, -16788};
    }

    public final void setText(String text, boolean autoHide)
    {
        this.autoHide = autoHide;
        this.hasIcon = false;
        text = text.trim();
        int width = Fonts.normal.stringWidth(text);
        // Width is clamped to 20..100 px before wrapping, so long text becomes several lines, at
        // most 100 px wide.
        if (width > 100)
        {
            this.textWidth = 100;
        }
        else if (width < 20)
        {
            this.textWidth = 20;
        }
        else
        {
            this.textWidth = width;
        }
        // The box starts 8 px low and rises 2 px per update, settling after four frames.
        this.slideOffset = 8;
        this.lines = Fonts.normal.wrap(text, this.textWidth);
        this.contentHeight = this.lines.length * GameState.fontHeight;
        // One or two lines last 100 ticks and longer text lasts 200.
        if (this.lines.length <= 2)
        {
            this.lifetime = 100;
            return;
        }
        this.lifetime = 200;
    }

    /**
     * Icon mode uses a fixed 22×22 box and always auto-hides.
     */
    public final void setIcon(short iconId)
    {
        this.autoHide = true;
        this.hasIcon = true;
        this.textWidth = 22;
        this.contentHeight = 22;
        this.slideOffset = 8;
        this.iconId = iconId;
        this.lifetime = 200;
    }

    public final void update(Canvas2 g)
    {
        if (this.slideOffset > 0)
        {
            this.slideOffset -= 2;
        }
        try
        {
            // The box's bottom edge sits at anchorY plus the remaining slide offset, so the bubble
            // grows upward from the anchor.
            int top = this.anchorY - this.contentHeight + this.slideOffset;
            int left = this.anchorX - this.textWidth / 2;

            // 背景框
            g.setColor(this.colors[0]);
            // Two overlapping rectangles per colour leave the corners open for the 3×3 corner
            // pieces drawn next.
            g.fillRect(left - 3, top, this.textWidth + 6, this.contentHeight);
            g.fillRect(left, top - 3, this.textWidth, this.contentHeight + 6);
            g.setColor(this.colors[1]);
            g.fillRect(left, top - 2, this.textWidth, this.contentHeight + 4);
            g.fillRect(left - 2, top, this.textWidth + 4, this.contentHeight);

            // 边角装饰
            g.drawRegion(icons[0], 0, 0, 3, 3, 0, left - 3, top - 3, 0);
            // Each corner is a 3×3 cut from icons[0], taken from rows 0, 3, 9 and 6 for the
            // top-left, top-right, bottom-left and bottom-right corners. A missing image throws,
            // and the catch below prints it.
            g.drawRegion(icons[0], 0, 3, 3, 3, 0, left + this.textWidth, top - 3, 0);
            g.drawRegion(icons[0], 0, 9, 3, 3, 0, left - 3, top + this.contentHeight, 0);
            g.drawRegion(icons[0], 0, 6, 3, 3, 0, left + this.textWidth, top + this.contentHeight, 0);

            // 小三角
            g.drawImage(icons[1], left + this.textWidth / 2 - 3, top + this.contentHeight + 2, 0);

            // 图标
            if (this.hasIcon)
            {
                // The icon is drawn centred in the box only when its definition has loaded. Icon
                // mode then returns, skipping any leftover text lines.
                GridRef img = Sprites.load(this.iconId, Sprites.pets, (short)9000);
                if (img.definition != null)
                {
                    g.drawImage(img.definition, left + this.textWidth / 2, top + this.contentHeight / 2, 3);
                }
                return;
            }

            // 文字
            if (this.lines != null)
            {
                for (int i = 0; i < this.lines.length; i++)
                {
                    // Lines are stacked one font height apart from 1 px below the top, placed at
                    // the box's horizontal middle.
                    Fonts.normal.drawString(g, this.lines[i], left + this.textWidth / 2, top + 1 + i * GameState.fontHeight, 2);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void setPosition(int x, int y)
    {
        this.anchorX = x;
        this.anchorY = y;
    }

    /**
     * Each call uses up one tick, so it should be called once per frame. A toast with autoHide off
     * never reports expired.
     */
    public final boolean isExpired()
    {
        this.lifetime--;
        return this.lifetime <= 0 && this.autoHide;
    }

    /**
     * Drops the icon images. update then throws on the corner drawing until icons is filled again.
     */
    public static void clears()
    {
        icons = null;
    }
}
