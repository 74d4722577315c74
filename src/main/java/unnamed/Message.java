/*
 * Keeps one inbox entry per sender and kind in Player.friendList. post() either finds an existing
 * entry (kind 5 by its stored source name, other kinds by name) or builds a new one. It then
 * overwrites the entry's fields, sets state from the kind, passes new entries to BattleHud.addDrop
 * and appends them to the list, then calls BattleScreen.countSelected. activate() marks the entry
 * read, recounts and opens a PirateWarCanvas dialog whose text and buttons depend on kind. The
 * find methods are linear scans that return the first match or null.
 */
package unnamed;

import com.dorverio.onepiece.GameMidlet;
import com.dorverio.onepiece.ObjectList;

public final class Message
{
    // 鸥涝
    public byte kind;
    // 昏力咯何
    public boolean unread;
    // 盎脚咯何:惯魂磊 家绢规瘤 螟
    public boolean pinned;
    // 蝶肺档啊扁 矫埃
    public int counter;
    // 老侩磊(肺宏)
    public Actor owner;
    // 沥焊
    public int messageId,slot,gridX,gridY,progress;
    public String name,text;
    private String fullText;
    private String sourceName;
    private int extraValue;
    public int flags;
    public byte category,source,
            state,level;
    public short messageType,subtype;
    public short rewardA,rewardB,rewardC;
    public int amount,timestamp;

    /**
     * New entries start with unread false, slot -1 and source -1; slot stays -1 until setPosition
     * runs.
     */
    public Message(int messageId)
    {
        category=0; source=-1;
        this.unread=pinned=false;
        counter=0;
        this.messageId=messageId;
        slot=-1;
    }

    /**
     * Parameter names do not match the fields: targetX lands in messageType, targetY in category,
     * and magicId, widened to short, in subtype.
     */
    public final void setInfo(String name,short targetX,
                              byte targetY,byte magicId)
    {
        this.name=name;
        messageType=targetX;
        category=targetY;
        subtype=magicId;
    }
    public final void setPosition(int posA,int posB,int posC)
    {
        gridX=posA; gridY=posB;
        slot=posC;
    }

    // 惑措规 眉农
    public static void post(int messageId,byte kind,String name,
                            String strA, final int amount)
    {
        // 技相矫焊辰 蜡历牢瘤 Ж荐犬牢
        Message newItem;
        boolean bNew;
        // Kind 5 is looked up by sourceName only, because post later replaces the name of a kind-5
        // entry with Strings.systemTitle, so a name match would not find the same sender again.
        if((newItem=kind==5?findBySource(name,kind):findByName(name,kind))==null)
        {
            // 积己
            newItem=new Message(messageId);
            bNew=true;
        }
        else bNew=false;
        // 焊包
        newItem.kind=kind;
        newItem.name=name;
        newItem.sourceName=name;
        newItem.unread=true;
        newItem.text=strA;
        // extraValue is shown only by the kind 3 dialog in activate, as the second format
        // argument.
        newItem.extraValue=amount;
        // 何咯惑怕
        if(newItem.kind==0)
        {
            newItem.state=1; // 菩硅
            if(bNew) BattleHud.addDrop(newItem);
        }
        else
        if(newItem.kind==1)
        {
            newItem.state=2; // 铰焊
            if(bNew) BattleHud.addDrop(newItem);
        }
        else
        if(newItem.kind==2)
        {
            // Kind 2 stays read and skips addDrop when the sender is Strings.systemName or the
            // text is empty; otherwise it becomes unread and a new entry goes to addDrop.
            newItem.state=0; // 版氰
            // 柳付捞 绝栏搁
            newItem.unread=false;
            // 盲 扁加扁 绝栏搁
            if(name.compareTo(Strings.systemName)!=0 &&
                    strA.length()>0)
            {
                if(bNew) BattleHud.addDrop(newItem);
                newItem.unread=true;
            }
        }
        else
        if(newItem.kind==3)
        {
            newItem.state=3; // 隔脚
            if(bNew) BattleHud.addDrop(newItem);
        }
        else
        if(newItem.kind==4)
        {
            newItem.state=4; // 芭例
            if(bNew) BattleHud.addDrop(newItem);
        }
        else
        if(newItem.kind==5) // 捍何 皋技瘤
        {
            newItem.state=2; // 铰焊
            // fullText keeps the sender followed by the text with no separator, for activate to
            // show whole.
            newItem.fullText=new StringBuffer().
                    append(name).append(strA).toString();
            newItem.sourceName=name;
            // 恐港矾
            newItem.text=name;
            // The list label is the sender cut to 15 characters once it exceeds 16: a 20-character
            // name becomes 15 characters, while a 16-character name stays whole.
            if(newItem.text.length()>16)
                newItem.text=newItem.text.substring(0,15);
            // 器扒
            newItem.name=Strings.systemTitle;
            if(bNew) BattleHud.addDrop(newItem);
        }
        else // 胶懦吝
        if(newItem.kind==6)
        {
            newItem.state=5; // 胶懦
            if(bNew) BattleHud.addDrop(newItem);
        }
        // 盔贰 贸府
        if(bNew) Player.friendList.add(newItem);
        // 冠脚俺荐 悼扁拳
        BattleScreen.countSelected();
    }

    // 辆幅 蜡历
    public static Message findById(int aId, ObjectList bList)
    {
        // Scans the given list, which must hold only Message objects because of the cast, and
        // returns the first entry with a matching messageId, or null.
        for(int i=0; i<bList.size(); i++)
        {
            Message item; if((item=(Message)bList.get(i)).messageId==aId) return item;
        }
        return null;
    }

    // 惑措规 沥焊
    public final void activate()
    {
        // Clearing unread before countSelected keeps this entry out of the recount; an unknown
        // kind still gets this step but opens no dialog.
        if(unread) unread=false;
        BattleScreen.countSelected();
        // 滚瓷 八荤
        ObjectList list=new ObjectList();
        if(this.kind==0) // 谩 沥焊
        {
            list.add(PirateWarCanvas.taskPanel.f_okButton);
            list.add(PirateWarCanvas.taskPanel.f_cancelButton);
            PirateWarCanvas.showDialog(
                    new StringBuffer().append(this.name).append(
                            " ").append(Strings.lostSuffix).toString(),
                    list,true);
        }
        else
        if(this.kind==1) // 惫 沥焊
        {
            list.add(PirateWarCanvas.taskPanel.f_acceptButton);
            list.add(PirateWarCanvas.taskPanel.f_cancelButton);
            PirateWarCanvas.showDialog(
                    new StringBuffer().append(this.name).
                            append(Strings.wonSuffix).toString(),list,true);
        }
        else
        if(this.kind==2) // 桶
        {
            if(PirateWarCanvas.currentScreen!=PirateWarCanvas.chatWindow)
            {
                // Without pointer events, a sender other than the system gets block and cancel
                // buttons and the chat is not opened. Otherwise the sender is added to the chat
                // window, which then opens with the current screen passed in.
                if(!PirateWarCanvas.hasPointerEvents && this.name.
                        compareTo(Strings.systemName)!=0)
                {
                    list.add(PirateWarCanvas.taskPanel.f_blockButton);
                    list.add(PirateWarCanvas.taskPanel.f_cancelButton);
                    PirateWarCanvas.showDialog(new StringBuffer().
                            append(Strings.fromPrefix).append(" ").
                            append(this.name).toString(),list,true);
                    return;
                }
                PirateWarCanvas.chatWindow.addEntry(this.name,"","",(byte)0,true);
                PirateWarCanvas.chatWindow.openFrom(PirateWarCanvas.currentScreen);
            }
        }
        else
        if(this.kind==3) // 促器坷扁
        {
            // Kind 3 is the only kind offering three buttons, and the first one comes from
            // ContactPanel rather than taskPanel.
            list.add(ContactPanel.sellButton);
            list.add(PirateWarCanvas.taskPanel.f_detailButton);
            list.add(PirateWarCanvas.taskPanel.f_cancelButton);
            // 概俺酒捞袍荐
            // The pattern takes the name and the amount carried by post() as its two arguments.
            PirateWarCanvas.showDialog(GameMidlet.
                            formatArgs(Strings.formatPattern,
                                    new String[]{this.name,
                                    new StringBuffer().append(this.extraValue
                                                        ).toString()}),list,true);
        }
        else
        if(this.kind==4) // 芭例
        {
            list.add(PirateWarCanvas.taskPanel.f_noButton);
            list.add(PirateWarCanvas.taskPanel.f_cancelButton);
            PirateWarCanvas.showDialog(
                    new StringBuffer().append(this.name).append(
                            " ").append(Strings.declineSuffix).toString(),
                    list,true);
        }
        else
        if(this.kind==5) // 捍何 皋技瘤
        {
            list.add(PirateWarCanvas.taskPanel.f_replyButton);
            list.add(PirateWarCanvas.taskPanel.f_cancelButton);
            // Shows the joined sender and text built by post, not the truncated label.
            PirateWarCanvas.showDialog(fullText,list,true);
        }
        else
        if(this.kind==6) // 胶懦
        {
            list.add(PirateWarCanvas.taskPanel.f_alertButton);
            list.add(PirateWarCanvas.taskPanel.f_cancelButton);
            PirateWarCanvas.showDialog(
                    new StringBuffer().
                            append(this.name).append(Strings.attackSuffix
                            ).toString(),list,true);
        }
    }

    // 捞抚 蜡历
    public static Message findByName(String name,byte kind)
    {
        // An entry matches when its kind equals the requested kind and either its name equals the
        // given name or, for kind 5, its sourceName does; the first match in list order wins.
        for(int i=0; i<Player.friendList.size(); i++)
        {
            Message item; if(((item=(Message)Player.friendList.get(i)).name.
                    compareTo(name)==0 || kind==5 && name.equals(item.sourceName)) && item.kind==kind) return item;
        }
        return null;
    }

    private static Message findBySource(String name,byte kind)
    {
        for(int i=0; i<Player.friendList.size(); i++)
        {
            Message item; if((item=(Message)Player.friendList.get(i)).kind==kind
                    && name.equals(item.sourceName)) return item;
        }
        return null;
    }

    // 澜历 乔捞袍捞抚
    public static String kindLabel(byte kind)
    {
        // Only 0, 1 and 2 have their own labels; every other value, negative ones included, falls
        // through to kindLarge.
        if(kind==0) return Strings.kindNone;
        if(kind==1) return Strings.kindSmall;
        if(kind==2) return Strings.kindMedium;
        return Strings.kindLarge;
    }
}
