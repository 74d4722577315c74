/*
 * Keeps a scrolling log of chat lines under a title string and draws framed, colour-coded bubbles
 * for it. showMessage and say wrap text to the screen width, turn each line into a TimeAgo tagged
 * with a tone from pickTone, append them to lines and recompute height; say also sends the text
 * typed in nameLabel to the server. updateTail keeps a Motion scroller in step with the growing
 * line count, and paintBubble draws one bubble frame with corner tiles and an optional side arrow.
 * Sizes and positions are taken from GameCanvas.instance fields when the bubble is built.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import game2.com.dorverio.onepiece.LabelBar;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.text.TextWrapper;

public class SpeechBubble extends PanelRenderer
{
    public int tailWidth=5;
    public int x,y,width,anchorY,anchorX,padding,lastLine;
    public Motion tail;
    public ObjectList lines=new ObjectList();
    public String text,shortText,label;
    public byte tone=-1;
    public boolean blocked=false;
    public LabelBar nameLabel;
    public byte kind=0;
    public int height=0;
    private int toneIndex=0;
    private byte alternate=0;
    public ScrollBar background;

    public void onLayout(int left,int top,int right,int bottom,int dx,int dy)
    {

    }

    public void onShow()
    {

    }

    public void onEntry(short id,String name,String message,String info,byte type,byte mode,short value,long time)
    {

    }

    public void onExpire()
    {

    }

    /**
     * shortText keeps the first five characters, and label cuts titles of ten or more characters
     * to nine plus "...", e.g. "Pirateking" becomes "Piratekin...".
     */
    public SpeechBubble(String text,byte kind)
    {
        background=new ScrollBar();
        this.text=text;
        this.kind=kind;
        this.shortText=text;

        if(text.length()>=5)
        {
            this.shortText=text.substring(0,5);
        }

        this.label=text;

        if(text.length()>=10)
        {
            this.label=new StringBuffer().append(text.substring(0,9)).append("...").toString();
        }

        // Only kind 0 gets a nameLabel input bar, and kind 2 replaces the stored title with
        // SPECIAL_SENDER.
        if(this.kind==0)
        {
            this.nameLabel=new LabelBar(GameCanvas.instance.released,GameCanvas.instance.held+GameCanvas.instance.offBg-LabelBar.getHeight()-GameCanvas.instance.dragging/2,GameCanvas.instance.smallScreen);
        }
        else if(this.kind==2)
        {
            this.text=Strings.SPECIAL_SENDER;
        }

        // Compares the constructor argument, not this.text, so a kind 2 bubble is still judged by
        // its original title; notice, server and system titles make pickTone alternate tones line
        // by line.
        if((text.compareTo(Strings.NOTICE_SENDER)==0)||(text.compareTo(Strings.SERVER_SENDER)==0)||(text.compareTo(Strings.SYSTEM_SENDER)==0))
        {
            this.alternate=1;
        }
        else
        {
            this.alternate=0;
        }

        this.background.setBounds(GameCanvas.instance.released+GameCanvas.instance.smallScreen+(GameCanvas.instance.dragging<<1),GameCanvas.instance.held,GameCanvas.instance.offBg,-7967666);
    }

    public final void showMessage(String message,String sender)
    {
        // An empty message adds nothing and leaves every field unchanged.
        if(message.length()>0)
        {
            String[] wrapped=TextWrapper.wrap(message,GameCanvas.instance.smallScreen);
            TimeAgo[] parsed=toLines(wrapped,pickTone(sender));

            if(parsed!=null)
            {
                for(int i=0;i<parsed.length;++i)
                {
                    this.lines.add(parsed[i]);
                }
            }

            updateHeight();

            // Scrolls by the new line count only when this bubble is the one
            // GameCanvas.instance.pressY refers to on that screen and some text already overflows
            // the view.
            if((this.height>0)&&(GameCanvas.screen==GameCanvas.instance)&&(GameCanvas.instance.pressY!=null)&&(GameCanvas.instance.pressY==this))
            {
                GameCanvas.instance.scrollLines(wrapped.length,(byte)1);
            }

            // Returns early when this bubble, or none, is active on that screen, or when it
            // carries the server title; otherwise the bubble is flagged blocked and tone gets a
            // random value from 1 to 10.
            if((((GameCanvas.instance.pressY==null)||(GameCanvas.instance.pressY==this))&&(GameCanvas.screen==GameCanvas.instance))||(this.text.compareTo(Strings.SERVER_SENDER)==0))
            {
                return;
            }

            this.blocked=true;
            this.tone=(byte)MathUtil.randomRange(1,11);
        }
    }

    /**
     * Without a nameLabel or with nothing typed, no line is added and nothing is sent.
     */
    public final void say(String message)
    {
        String label="";

        if(this.nameLabel!=null)
        {
            label=this.nameLabel.getText();
        }

        if(label.length()>0)
        {
            // The local echo reads "<player name>: <typed text>", wrapped to the screen width,
            // with its tone chosen by pickTone(message).
            String[] wrapped=TextWrapper.wrap(new StringBuffer().append(WorldScene.gameState.name).append(": ").append(label).toString(),GameCanvas.instance.smallScreen);
            TimeAgo[] parsed=toLines(wrapped,pickTone(message));

            if(parsed!=null)
            {
                for(int i=0;i<parsed.length;++i)
                {
                    this.lines.add(parsed[i]);
                }
            }

            updateHeight();

            if((GameCanvas.screen==GameCanvas.instance)&&(GameCanvas.instance.pressY!=null)&&(GameCanvas.instance.pressY==this))
            {
                GameCanvas.instance.scrollLines(wrapped.length,(byte)1);
            }

            // Sends this bubble's title together with the typed text, then the input is cleared
            // below.
            ServerPacketSender.getInstance().sendStringPair(this.text,label);
        }

        if(this.nameLabel!=null)
        {
            this.nameLabel.setText("");
        }
    }

    public final void updateHeight()
    {
        // height is the content height beyond the view: line count times lineHeight minus offBg,
        // where kind 0 first takes the label bar height plus 2 off offBg; e.g. 10 lines of 12 with
        // offBg 110 and a bar of 8 give 120-100 = 20, and negative results clamp to 0.
        this.height=this.lines.size()*GameCanvas.lineHeight-(GameCanvas.instance.offBg-(this.kind==0?LabelBar.getHeight()+2:0));

        if(this.height<0)
        {
            this.height=0;
        }
    }

    /**
     * Returns null for a null or empty array, which is why callers test the result before adding.
     */
    public static TimeAgo[] toLines(String[] texts,byte tone)
    {
        TimeAgo[] lines=null;

        if((texts!=null)&&(texts.length!=0))
        {
            lines=new TimeAgo[texts.length];

            for(int i=0; i<texts.length; ++i)
            {
                lines[i]=new TimeAgo(texts[i],tone);
            }
        }

        return lines;
    }

    private byte pickTone(String sender)
    {
        int tone = 0;

        // Alternating bubbles give 0, 5, 0, 5 on successive calls whatever the sender, since
        // toneIndex counts calls; otherwise the player's own name gives 5 and anyone else 0.
        if(this.alternate==1)
        {
            tone=this.toneIndex%2==0?0:5;
            ++this.toneIndex;
        }
        else if(sender.compareTo(WorldScene.gameState.name)==0)
        {
            tone=5;
        }

        return (byte)tone;
    }

    public void update(Graphics2 g)
    {
        super.update(g);
    }

    public final void updateTail(int lineOffset,byte fromTop)
    {
        // The visible height is anchorY, less the input bar's y when there is one.
        int visible=this.anchorY;

        if(this.nameLabel!=null)
        {
            visible-=this.nameLabel.y;
        }

        if(fromTop==1)
        {
            // pos is 0 when no tail exists yet, so the pos!=0 test below fails before tail.maxPos
            // is read.
            int pos=this.tail!=null?this.tail.pos:0;
            int mode=0;

            // keep the scroll position unless the view was at the top or bottom
            if((pos!=0)&&(pos!=this.tail.maxPos))
            {
                // Mode 1 means the view sits above the last screenful, so it keeps both position
                // and target; mode 2, near the end, moves down by lineOffset lines.
                if(pos<this.tail.maxPos-this.anchorY)
                {
                    mode=1;
                }
                else
                {
                    mode=2;
                }
            }

            if(this.tail==null)
            {
                this.tail=new Motion(this.x,this.y,this.width,visible,0,0,this.lines.size()*GameCanvas.lineHeight-visible,true);
            }
            else
            {
                // maxPos follows the new content height and is clamped to 0 when everything fits.
                this.tail.maxPos=this.lines.size()*GameCanvas.lineHeight-visible;

                if(this.tail.maxPos<0)
                {
                    this.tail.maxPos=0;
                }
            }

            // Mode 0 jumps to the new end so the newest lines show.
            if(mode==0)
            {
                this.tail.setPos(this.tail.maxPos);
            }
            else if(mode==1)
            {
                this.tail.setPos(pos);

                this.tail.target=pos;
            }
            else
            {
                this.tail.setPos(pos+lineOffset*GameCanvas.lineHeight);
            }
        }
        else if(fromTop==0)
        {
            // fromTop 0 rebuilds the scroller from scratch, puts position and target at the end
            // and records the last line's index; other fromTop values change nothing.
            this.tail=new Motion(this.x,this.y,this.width,visible,0,0,this.lines.size()*GameCanvas.lineHeight-visible,true);

            this.tail.setPos(this.tail.maxPos);

            this.tail.target=this.tail.maxPos;
            this.lastLine=this.lines.size()-1;
        }
    }

    public final void flushMessage()
    {
        // Only kind 3 bubbles with typed text send it, as a type 0 payload, and then clear the
        // input.
        if((this.nameLabel!=null)&&(this.nameLabel.getText().length()>0)&&(this.kind==3))
        {
            ServerPacketSender.getInstance().sendTypedPayload((byte)0,this.nameLabel.getText(),0,(byte)0);

            this.nameLabel.setText("");
        }
    }

    public final void paintBubble(Graphics2 g,byte colorIndex,byte arrowPos,int leftOffset,int height,int top,boolean focused)
    {
        byte color=colorIndex;
        byte flash=10;

        // Focus flashing is turned off while GameCanvas reports that a menu cannot be shown.
        if(!GameCanvas.canShowMenu())
        {
            focused=false;
        }

        // Colour indices outside 0..9 fall back to 4.
        if(color<0||color>9)
        {
            color=4;
        }

        switch(color) {
            case 9:
                g.setColor(-986896);
                break;
            case 3:
                g.setColor(-1930179);
                break;
            case 5:
                g.setColor(-8009115);
                break;
            case 6:
                g.setColor(-336031);
                break;
            case 7:
                g.setColor(-2764079);
                break;
            case 8:
                g.setColor(-3704225);
                break;
            case 2:
                g.setColor(-1942704);
                break;
            case 4:
                g.setColor(-4683678);
                break;
            case 1:
                g.setColor(-8147265);
                break;
            default:
                g.setColor(-4683678);
                break;
            case 0:
                g.setColor(-10250290);
                break;
        }

        // The box starts at x-2+leftOffset and is width+4 minus twice leftOffset wide, so
        // leftOffset narrows it equally from both sides.
        g.fillRect(this.x-2+leftOffset,top-1,this.width+4-(leftOffset<<1),height);

        // While focused, the border uses index 10 for 6 of every 12 frames, giving a blink.
        if(focused&&GameCanvas.frameCounter%12<6)
        {
            color=flash;
        }

        switch(color) {
            case 9:
                g.setColor(-5131855);
                break;
            case 4:
                g.setColor(-7708871);
                break;
            case 3:
                g.setColor(-6203113);
                break;
            case 10:
                g.setColor(-16777216);
                break;
            case 5:
                g.setColor(-10970049);
                break;
            case 7:
                g.setColor(-8027262);
                break;
            case 8:
                g.setColor(-6598604);
                break;
            case 6:
                g.setColor(-2183124);
                break;
            default:
                g.setColor(-7708871);
                break;
            case 2:
                g.setColor(-6345178);
                break;
            case 1:
                g.setColor(-12750201);
                break;
            case 0:
                g.setColor(-14131303);
                break;

        }

        // Each colour index owns four consecutive corner tiles (top-left, top-right, bottom-left,
        // bottom-right) at index*4, so tileSet must hold tiles up to 43 for the flash colour 10.
        tileSet.drawTile(color<<2,this.x-2+leftOffset,top-1,0,0,g);

        tileSet.drawTile((color<<2)+1,this.x-2+leftOffset-this.tailWidth+this.width+4-(leftOffset<<1)+1,top-1,0,0,g);

        tileSet.drawTile((color<<2)+2,this.x-2+leftOffset,top-1+height-4,0,0,g);

        tileSet.drawTile((color<<2)+3,this.x-2+leftOffset-this.tailWidth+this.width+4-(leftOffset<<1)+1,top-1+height-4,0,0,g);

        // The border edges are 1-pixel lines that run between the 4-pixel corner tiles.
        g.fillRect(this.x-2+leftOffset,top-1+4,1,height-2*4);

        g.fillRect(this.x-2+leftOffset-1+this.width+4-(leftOffset<<1),top-1+4,1,height-2*4);

        g.fillRect(this.x-2+leftOffset+4,top-1,this.width+4-(leftOffset<<1)-2*4,1);

        g.fillRect(this.x-2+leftOffset+4,top+height-2,this.width+4-(leftOffset<<1)-2*4,1);

        // arrowPos 1 draws the arrow left of the box from row 7 of arrowImage and 2 draws it on
        // the right from row 0, both 12 pixels below the top; other values draw no arrow.
        if(arrowPos==1)
        {
            g.drawRegion(PanelRenderer.arrowImage,0,7,7,7,0,this.x-2+leftOffset-4-2,top-1+12,0);
        }
        else if(arrowPos==2)
        {
            g.drawRegion(PanelRenderer.arrowImage,0,0,7,7,0,this.x-2+leftOffset-1+this.width+4-(leftOffset<<1),top-1+12,0);
        }
    }

    public void handleClick()
    {

    }

    public void handleKeyButtons()
    {
        super.handleKeyButtons();
    }
}
