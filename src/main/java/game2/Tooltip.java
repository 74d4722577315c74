/*
 * Draws a framed tooltip box centred horizontally on x, with its bottom near y and a pointer
 * sprite beneath, showing either wrapped text or an icon. setText or setIcon set the content, size
 * and a countdown; update draws the box each frame and slides it up by shrinking pad; tick
 * decrements the countdown and reports when it has run out. Corners come from sprites[0] and the
 * pointer from sprites[1], and clears drops both.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.SpriteImage;
import game2.com.dorverio.onepiece.text.TextRenderer;

public final class Tooltip extends PanelRenderer
{
    private int x=GameConfig.TOOLTIP_X,y=GameConfig.TOOLTIP_Y,pad,textHeight,timer,count;
    private String[] txtLines;
    public int width;
    public static SpriteImage[] sprites;
    private boolean persistent=true;
    private boolean hasIcon;
    /**
     * colors[0] draws the outer outline and colors[1] the inner fill.
     */
    private int[] colors={0xFF331C34,0xFFFFBE6C};

    static
    {
        Static.regClass(70);
        cinitclone();
    }

    public static void cinitclone()
    {
        sprites=new SpriteImage[2];
    }

    {
        count=0;
    }

    public final void setText(String text,boolean mortal)
    {
        // The mortal argument is stored in persistent, which is what lets tick report expiry; with
        // false, the tooltip never expires through tick.
        this.persistent=mortal;
        this.hasIcon=false;
        String trimmed=text.trim();

        // Width is clamped to 20..100 pixels and the text is split to that width.
        width=TextRenderer.measureWidth(trimmed);

        if(width>100)
        {
            width=100;
        }
        else if(width<20)
        {
            width=20;
        }

        // pad starts at 8 so update slides the box up 2 pixels a frame until it settles after four
        // frames.
        pad=8;
        txtLines=TextRenderer.splitLines(trimmed,width);
        textHeight=txtLines.length*GameCanvas.lineHeight;

        // Tooltips of one or two lines get 100 ticks, longer ones 200.
        if(txtLines.length<=2)
        {
            timer=100;
        }
        else
        {
            timer=200;
        }
    }

    private short toolTipId;

    /**
     * Icon tooltips are always 22 by 22, always expire and last 200 ticks.
     */
    public final void setIcon(short id)
    {
        persistent=true;
        hasIcon=true;
        width=22;
        textHeight=22;
        pad=8;
        this.toolTipId=id;
        timer=200;
    }

    public final void update(Graphics2 renderer)
    {
        if(pad>0)
        {
            pad-=2;
        }

        try
        {
            // ypos rises as pad shrinks, and the 3-pixel shifts leave room for the corner pieces
            // around the content area.
            int ypos=y-textHeight+pad;
            int xpos=x-width/2;

            xpos-=3;
            ypos-=3;
            renderer.setColor(colors[0]);
            // Two overlapping rectangles in each colour give a box with 3-pixel notched corners,
            // the inner pair inset so the outline shows 1 pixel around it.
            renderer.fillRect(xpos,ypos+3,width+6,textHeight);
            renderer.fillRect(xpos+3,ypos,width,textHeight+6);
            renderer.setColor(colors[1]);
            renderer.fillRect(xpos+3,ypos+3-2,width,textHeight+2*2);
            renderer.fillRect(xpos+3-2,ypos+3,width+2*2,textHeight);
            // corners and the pointer below the box
            renderer.drawRegion(sprites[0],0,0,3,3,0,xpos,ypos,0);
            renderer.drawRegion(sprites[0],0,3,3,3,0,xpos+3+width,ypos,0);
            renderer.drawRegion(sprites[0],0,9,3,3,0,xpos,ypos+3+textHeight,0);
            renderer.drawRegion(sprites[0],0,6,3,3,0,xpos+3+width,ypos+3+textHeight,0);
            renderer.drawImage(sprites[1],xpos+3+width/2-3,ypos+3+textHeight+2,0);

            if(hasIcon)
            {
                // The icon is looked up on every frame; while handle.target is null nothing is
                // drawn in the box.
                EntityHandle handle=Assets.loadIcon(toolTipId,Assets.ICON_TYPE,(short)9000);

                if(handle.target!=null)
                {
                    renderer.drawImage(handle.target,xpos+3+width/2,ypos+3+textHeight/2,3);
                }
            }
            else if(txtLines!=null)
            {
                for(int i=0; i<txtLines.length; ++i)
                {
                    TextRenderer.drawText(renderer,txtLines[i],xpos+3+width/2,ypos+3+1+i*GameCanvas.lineHeight,2);
                }
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void setPosition(int x,int y)
    {
        this.x=x;
        this.y=y;
    }

    /**
     * The countdown decrements on every call, and the result is true on every call from the point
     * it reaches 0, but only when persistent is set.
     */
    public final boolean tick()
    {
        timer--;

        if(timer<=0&&persistent)
        {
            return true;
        }

        return false;
    }

    public static void clears()
    {
        sprites=null;
    }
}
