/*
 * Singleton list dialog over the Message entries of Player.chatList. Each entry is drawn as a name
 * with an optional count, a value bar, and a line of type and subtype text. Selecting an entry
 * opens a popupB menu of MenuItems whose action codes come back into onPress. onPress sends short
 * requests through GamePacketSender, opens the chat window or shows the hero's inventory, and
 * passes codes it does not handle to ListDialog. tick refreshes the entries from the actors in
 * BattleScreen.entities every 100 frames.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.TextStyle;

public final class ShopMenu extends ListDialog
{

    private ShopMenu(byte b, ObjectList list)
    {
        super((byte)-1, list, Strings.shopTitle, 180, 180);
        // The action codes 3, 7, 8, 9 and 10 given here are handled in onPress below.
        closeButton7 = new MenuItem(Strings.closeLabel, 3, 0, this);
        sellButton = new MenuItem((new StringBuffer(String.valueOf(Strings.sellLabel))).append(" ").append(Strings.shopLabel).toString(), 7, 0, this);
        repairButton = new MenuItem((new StringBuffer(String.valueOf(Strings.repairLabel))).append(" ").append(Strings.shopLabel).toString(), 8, 0, this);
        upgradeButton = new MenuItem((new StringBuffer(String.valueOf(Strings.upgradeLabel))).append(" ").append(Strings.shopLabel).toString(), 9, 0, this);
        helpButton = new MenuItem(Strings.helpLabel, 10, 0, this);
        // Places the inherited cancel, close and confirm items on the left, right and centre
        // actions.
        leftAction = cancelButton;
        rightAction = closeButton;
        centerAction = confirmButton;
    }

    public static ShopMenu getInstance()
    {
        if(instance == null)
        {
            // The first call builds the menu over Player.chatList; later calls return the same
            // menu until clears resets it.
            return instance = new ShopMenu((byte)-1, Player.chatList);
        } else
        {
            return instance;
        }
    }

    public final void refresh()
    {
        if(PirateWarCanvas.isTouchControlEnabled())
        {
            focusIndex = 0;
        }
        // Code 0 is not handled here, so it goes to ListDialog.onPress with items as the second
        // argument.
        onPress(0, items);
    }

    public final void onPress(int i, int j)
    {
        switch(i)
        {
        case 3: // '\003'
            if(selected != null)
            {
                // Sends request type 2 with the selected entry's messageId; sends nothing when no
                // entry is selected.
                GamePacketSender.getInstance().sendConditionalShort((byte)2, (short)selected.messageId);
            }
            return;

        case 7: // '\007'
            // Code 7 sends the same request type 2, but with the hero's typeId.
            GamePacketSender.getInstance().sendConditionalShort((byte)2, BattleScreen.hero.typeId);
            return;

        case 8: // '\b'
            GamePacketSender.getInstance().sendConditionalShort((byte)3, BattleScreen.hero.typeId);
            return;

        case 9: // '\t'
            PirateWarCanvas.chatWindow.setup(Strings.shopLabel, "", "", (byte)0, true);
            // Text from the chat window comes back to this menu.
            PirateWarCanvas.chatWindow.setTarget(getInstance());
            return;

        case 10: // '\n'
            // Code 10 builds a popup listing the hero's inventory and shows it.
            Popup popup;
            (popup = new Popup()).showItemList(BattleScreen.hero.inventory);
            PirateWarCanvas.setPopup(popup);
            return;

        default:
            super.onPress(i, j);
            break;
        }
    }

    public final void showEntryMenu()
    {
        if(entries.size() == 0)
        {
            return;
        }
        // Takes the entry at selectedIndex as the current selection, which the code 3 request
        // later uses.
        selected = (Message)entries.get(selectedIndex);
        // The hero's own entry opens no menu.
        if(selected != null && selected.messageId != BattleScreen.hero.typeId)
        {
            ObjectList options = new ObjectList();
            Message own = null;
            byte category = 1;
            // The category of the hero's own entry decides whether the close item is offered; with
            // no own entry, the category stays 1.
            if((own = Message.findById(BattleScreen.hero.typeId, Player.chatList)) != null)
            {
                category = own.category;
            }
            options.add(infoButton);
            options.add(actionButton);
            options.add(useButton);
            if(category == 1)
            {
                options.add(closeButton7);
            }
            PirateWarCanvas.popupB.showMenu(options, 2, selected.name);
        }
    }

    public final void showOptionsMenu()
    {
        if(entries.size() == 0)
        {
            return;
        }
        selected = (Message)entries.get(selectedIndex);
        if(selected != null)
        {
            ObjectList options;
            (options = new ObjectList()).add(sellButton);
            options.add(upgradeButton);
            options.add(helpButton);
            Message own;
            byte category = 1;
            if((own = Message.findById(BattleScreen.hero.typeId, Player.chatList)) != null)
            {
                category = own.category;
            }
            // Category 1 adds repair. Without pointer events this menu also carries the close item
            // (category 1 only) and the three entry items.
            if(category == 1)
            {
                options.add(repairButton);
                if(!PirateWarCanvas.hasPointerEvents)
                {
                    options.add(closeButton7);
                }
            }
            if(!PirateWarCanvas.hasPointerEvents)
            {
                options.add(infoButton);
                options.add(actionButton);
                options.add(useButton);
            }
            PirateWarCanvas.popupB.showMenu(options, 2, selected.name);
        }
    }

    public final void drawEntry(Graphics2 g, Message entry, int i, int j, int k, int l)
    {
        String s = entry.name;
        // A negative count is hidden; an entry "Crew" with count 3 draws "Crew - 3".
        if(entry.count >= 0)
        {
            s = (new StringBuffer(String.valueOf(s))).append(" - ").append(entry.count).toString();
        }
        // When k is 0 the label is drawn in large text; any other value uses regular text.
        if(k == 0)
        {
            GameHud.drawLargeText(g, s, i, j, 0, (byte)0, (byte)7);
        } else
        {
            TextStyle.regular.drawString(g, s, i, j, 0);
        }
        // The value bar is drawn 12 below the label, from the entry's gridX and gridY.
        BattleHud.drawValueBar(g, (byte)1, entry.gridX, entry.gridY, i, j + 12, 0, 6, 66, -1, false, 0, false);
        // The third line sits 19 below the label, indented by labelOffset.
        TextStyle.small.drawString(g, (new StringBuffer(String.valueOf(TileMap.getName(entry.typeId)))).append(" ").append(Strings.joinWord).append(" ").append(TileMap.increment((byte)entry.subtype)).toString(), i + labelOffset, j + 19, 0);
    }

    public final void tick()
    {
        super.tick();
        // refresh the listed members from the actors on screen every 100 frames
        if(PirateWarCanvas.frameCounter % 100 == 0)
        {
            for(int i = 0; i < BattleScreen.entities.size(); i++)
            {
                Actor actor = (Actor)BattleScreen.entities.get(i);
                for(int j = 0; j < Player.chatList.size(); j++)
                {
                    Message entry;
                    // Only actors of kind 0 whose typeId equals the entry's messageId update it;
                    // each match calls setPosition.
                    if((entry = (Message)Player.chatList.get(j)).messageId == actor.typeId && actor.kind == 0)
                    {
                        entry.setPosition(actor.hp, actor.maxHp, actor.level);
                    }
                }

            }

        }
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        // With instance cleared, the next getInstance builds a new menu.
        instance = null;
    }

    static
    {
        Static.regClass(67);
        cinitclone();
    }

    private MenuItem closeButton7;
    private MenuItem sellButton;
    private MenuItem repairButton;
    private MenuItem upgradeButton;
    private MenuItem helpButton;
    public static ShopMenu instance;

}
