/*
 * Shows ChatEntry rows in a 200 by 180 MenuBase panel and opens popup menus for them. onSelect
 * offers actionButton and leftButton3 for the highlighted entry unless that entry is the local
 * player. onCancel builds a menu with close and, on key devices, the entry's action. paintEntry
 * draws each row's rank icon, name with level, note line and avatar.
 */
package game2;

import com.dorverio.onepiece4.Fonts;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class ItemInfoPanel extends MenuBase
{

    private Actor closeButton;
    public static ItemInfoPanel instance;

    public ItemInfoPanel(byte mode, ObjectList players, String title, byte team)
    {
        super(mode, players, title, 200, 180);
        // Action id 14 links this button to the close case in onMouseDown.
        closeButton = new Actor(Strings.closeLabel, 14, this);
    }

    public void onMouseDown(int action, int param)
    {
        switch(action)
        {
        case 14:
            GameCanvas.playerInfo.commands.reset();
            showingMessage = true;
            break;
		default:
			 super.onMouseDown(action, param);
        		break;
        }
    }

    public void onSelect()
    {
        if(entries.size() == 0)
            return;
        selected = (ChatEntry)entries.get(selectedRow);
        // No menu opens for the player's own row, which is found by comparing the entry key with
        // playerId.
        if(selected != null && selected.key != WorldScene.gameState.playerId)
        {
            ObjectList commands = new ObjectList();
            commands.add(actionButton);
            commands.add(leftButton3);
            if(commands.size() > 0)
                GameCanvas.popupMenu.show(commands, 2, selected.name);
        }
    }

    public void onCancel()
    {
        ObjectList commands = new ObjectList();
        // The popup title stays the generic menu title unless a key device has a selected entry,
        // in which case that entry's name is used.
        String message = Strings.menuTitle;
        if(entries.size() > 0)
        {
            selected = (ChatEntry)entries.get(selectedRow);
            if(selected != null)
                if(!GameCanvas.hasPointerEvents)
                {
                    commands.add(actionButton);
                    message = selected.name;
                }
        }
        commands.add(closeButton);
        if(!GameCanvas.hasPointerEvents)
            commands.add(leftButton3);
        GameCanvas.popupMenu.show(commands, 2, message);
    }

    public void paintEntry(Graphics2 g2, ChatEntry entry, int x, int y, int width, int height)
    {
        if(entry == null)
            return;
        String text = entry.name;
        // A negative level adds nothing; level 5 appends " - ", the level label, a space and "5"
        // to the name.
        if(entry.level >= 0)
            text = text + " - " + Strings.levelLabel + " " + entry.level;
        PanelRenderer.rankIcons.drawFrame(entry.rank, x + 20 + 5,
                y + 5, 0, 3, g2);
        Fonts.boldFont.drawString(g2, text, x + 30, y, 0);
        Fonts.smallFont.drawString(g2, entry.note, x + 25, (y + GameCanvas.lineHeight), 0);
        // The avatar is anchored 32px below the row's vertical middle and 10px in from its left
        // edge.
        Creature2.drawAvatar(g2, entry.iconId, entry.flags, entry.levelId, x + 10, (y + entryHeight / 2) + 32, 0);
    }

    static 
    {
        Static.regClass(53);
        cinitclone();
    }

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
