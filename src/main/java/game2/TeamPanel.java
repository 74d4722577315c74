/*
 * Shows a fixed 240 by 215 panel centred on screen, with two card slots from Player.slots, a
 * status line and buttons. setMode picks the status text and decides which of the fight, heal and
 * close buttons are live; it reads the static instance, so instance must be set first. onMouseDown
 * maps button ids to ServerPacketSender requests, then passes the click to Screen. update draws
 * the parent, frame, card preview, slots and buttons. onShow advances the slot timers, while
 * handleKeyButtons and handleClick handle keypad and tap selection.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import game2.com.dorverio.onepiece.TextRenderer;

public final class TeamPanel extends Screen 
{
    private Actor closeButton;

    public TeamPanel()
    {
        // The size is fixed, and keypad builds shift the panel up by 18 px.
        this.width = 240;
        this.height = 215;
        this.left = GameConfig.centerX - this.width / 2;
        this.top = GameConfig.centerY - this.height / 2;
        if(!GameCanvas.hasPointerEvents)
            this.top -= 18;
        this.background = new ChatEntry(WorldScene.gameState.currentProjectile);
        this.background.name = WorldScene.gameState.actions;
        this.background.owner = WorldScene.gameState;
        this.closeButton = new Actor(Strings.title, -1, this);
        this.fightButton = new Actor(Strings.fight, 1, this);
        this.healButton = new Actor(Strings.heal, 2, this);
        this.itemButton = new Actor(Strings.item, 3, this);
        // With pointer input, fight and heal share one spot at (190, 169) from the panel corner.
        // setMode puts only one of them into slots, so they are never painted together.
        if(GameCanvas.hasPointerEvents)
        {
            this.fightButton.layout(this.left + 190, this.top + 169, null, this.fightButton.name);
            this.healButton.layout(this.left + 190, this.top + 169, null, this.healButton.name);
            this.closeButton.layout(this.left + this.width - 13, this.top + 13, BasePanel.fontLarge, "");
            return;
        } else
        {
            PanelRenderer.addButton(this.fightButton, 0);
            PanelRenderer.addButton(this.healButton, 0);
            PanelRenderer.addButton(this.closeButton, 2);
            PanelRenderer.addButton(this.itemButton, 1);
            // Keypad builds start on the first slot, while pointer builds keep -1 until a slot is
            // tapped.
            this.selected = 0;
            return;
        }
    }

    /**
     * Only a positive value is passed on to the fight button.
     */
    public final void setProgress(int i)
    {
        if(i > 0 && this.fightButton != null)
            this.fightButton.queueChar(i);
    }

    /**
     * slots is emptied first so each mode lists only its own buttons. Mode 2 leaves no buttons and
     * no soft actions, and modes 0 and 3 differ only in that mode 0 also enters from the home
     * screen. Other values just clear the list.
     */
    public final void setMode(byte newMode)
    {
        this.slots.clear();
        this.mode = newMode;
        if(this.mode == 0)
        {
            instance.enterFrom(GameCanvas.homeScreen);
            instance.statusText = Strings.teamStatus;
            this.slots.add(this.fightButton);
            this.slots.add(this.closeButton);
            this.selectedButton = this.fightButton;
            this.leftAction = this.closeButton;
            this.centerAction = this.fightButton;
            this.rightAction = this.closeButton;
            this.fightButton.cooldown = 0;
            this.fightButton.hovered = false;
            return;
        }
        if(this.mode == 1)
        {
            instance.statusText = Strings.fusionStatus;
            this.slots.add(this.healButton);
            this.slots.add(this.closeButton);
            this.selectedButton = this.healButton;
            this.leftAction = this.closeButton;
            this.centerAction = this.healButton;
            this.rightAction = this.closeButton;
            return;
        }
        if(this.mode == 2)
        {
            instance.statusText = Strings.closeStatus;
            this.selectedButton = null;
            this.leftAction = null;
            this.centerAction = null;
            this.rightAction = null;
            return;
        }
        if(this.mode == 3)
        {
            instance.statusText = Strings.teamStatus;
            this.slots.add(this.fightButton);
            this.slots.add(this.closeButton);
            this.selectedButton = this.fightButton;
            this.leftAction = this.closeButton;
            this.centerAction = this.fightButton;
            this.rightAction = this.closeButton;
            this.fightButton.cooldown = 0;
            this.fightButton.hovered = false;
            return;
        } else
        {
            return;
        }
    }

    /**
     * Fight sends use 1 and heal sends use 3. Close sends use -1 and then asks for confirmation.
     * The item button asks to remove the card in the selected slot, if there is one. Every id,
     * handled or not, then goes to Screen.onMouseDown.
     */
    public final void onMouseDown(int i, int j)
    {
        switch(i)
        {
        case 2:
            ServerPacketSender.getInstance().sendUse((byte)3);
            break;

        case 3:
            if(Player.slots[this.selected] != null)
                ServerPacketSender.getInstance().sendRemoveItem((byte)0, Player.slots[this.selected].itemCode);
            break;

        case 1:
            ServerPacketSender.getInstance().sendUse((byte)1);
            break;

        case -1: 
            ServerPacketSender.getInstance().sendUse((byte)-1);
            GameCanvas.showConfirm(Strings.confirmQuestion, true);
            break;
        }
        super.onMouseDown(i, j);
    }

    public final void update(Graphics2 graphics2)
    {
        // The parent is drawn first so this panel is painted over it.
        if(this.parent != null)
            this.parent.update(graphics2);
        GameCanvas.clipToScreen(graphics2);
        if(!GameCanvas.smallScreen)
            PanelRenderer.drawBoxFrame(graphics2, this.left, this.top, this.width, this.height);
        // In low-graphics mode the inner frame is 6 px taller.
        if(GameCanvas.lowGraphics)
            PanelRenderer.drawBorderFrame(graphics2, this.left + 22, this.top + 30, PanelRenderer.innerHeight + 6, PanelRenderer.panelHeight, 3);
        else
            PanelRenderer.drawBorderFrame(graphics2, this.left + 22, this.top + 30, PanelRenderer.innerHeight, PanelRenderer.panelHeight, 3);
        CardRenderer.drawCard(graphics2, this.background, this.left + 22, this.top + 30, PanelRenderer.innerHeight);
        PanelRenderer.drawProgressBar(graphics2, this.left + 22, (this.top + this.height) - 22 - 5, this.width - 44, 20, (byte)1, 1);
        String s = this.statusText;
        // In mode 1 the status gains 0 to 2 trailing dots, changing every 6 frames: frame 13 gives
        // 13/6 = 2 dots, and frame 18 gives 3 % 3 = 0.
        if(this.mode == 1)
        {
            for(int i = 0; i < GameCanvas.frameCounter / 6 % 3; i++)
                s = (new StringBuilder()).append(s).append(".").toString();

        }
        TextRenderer.font.drawText(graphics2, s, this.left + this.width / 2, ((this.top + this.height) - 12 - 6) - 5, 2);
        // Slot frames are placed from slotPositions relative to the panel corner. A card draws its
        // sprite, or the animated empty-slot sprite when no sprite is found.
        for(int j = 0; j < Player.slots.length; j++)
        {
            graphics2.drawImage(PanelRenderer.frameSprites[0], this.left + slotPositions[j][0], this.top + slotPositions[j][1], 3);
            if(Player.slots[j] != null)
            {
                Card slotCard = Player.slots[j];
                int x = this.left + slotPositions[j][0] + 1;
                int y = this.top + slotPositions[j][1];
                int size = this.slotSize;
                Card card = slotCard;
                EntityHandle spritehandle = Assets.findSprite(slotCard.typeId, Assets.spriteSheet, (short)23000);
                if(spritehandle != null && spritehandle.target != null)
                    graphics2.drawImage(spritehandle.target, x, y, 3);
                else
                    PanelRenderer.emptySlot.drawSpriteFrame(GameCanvas.frameCounter % PanelRenderer.emptySlot.frameCount, x, y, 0, 3, graphics2);
                graphics2.drawImage(PanelRenderer.frameSprites[3], x, y - size / 2, 3);
                // The label depends on slotCount. A positive count shows a four-frame icon and the
                // time left in cardRect, and zero shows the item label. A negative count shows
                // durability as hours and minutes, so 135 becomes "2h15'" and 120 just "2h".
                if(card.slotCount > 0)
                {
                    graphics2.drawRegion(PanelRenderer.frameSprites[2], 0, (GameCanvas.frameCounter / 12 % 4) * 11, 11, 11, 0, x - 11 * 2, y - size / 2, 3);
                    card.cardRect.drawHms(graphics2, TextRenderer.timerFont, x - 6, y - size / 2 - 5, 0);
                } else
                if(card.slotCount == 0)
                {
                    TextRenderer.iconSet.drawText(graphics2, Strings.item, x, y - size / 2 - 5, 2);
                } else
                {
                    String s1 = (new StringBuilder()).append(card.durability / 60).append("h").toString();
                    if(card.durability % 60 != 0)
                        s1 = (new StringBuilder()).append(s1).append(card.durability % 60).append("'").toString();
                    TextRenderer.font.drawText(graphics2, s1, x, y - size / 2 - 5, 2);
                }
            } else
            {
                graphics2.drawImage(PanelRenderer.frameSprites[1], this.left + slotPositions[j][0], this.top + slotPositions[j][1], 3);
            }
            // Keypad builds mark the selected slot with a two-frame highlight that flips every 4
            // frames.
            if(!GameCanvas.hasPointerEvents && j == this.selected)
                graphics2.drawRegion(PanelRenderer.frameSprites[4], 0, (GameCanvas.frameCounter / 4 % 2) * 70, 72, 70, 0, this.left + slotPositions[j][0], this.top + slotPositions[j][1], 3);
        }

        // Pointer builds draw each live button at its click position; keypad builds leave button
        // drawing to Screen.
        if(GameCanvas.hasPointerEvents)
        {
            for(int l = 0; l < this.slots.size(); l++)
            {
                Actor button = (Actor)this.slots.get(l);
                button.paint(graphics2, button.clickX, button.clickY);
            }

        } else
        {
            super.update(graphics2);
        }
    }

    /**
     * Each running slot timer is ticked once per call. j stays -1 when seconds was already 0, so
     * only a timer that this tick brings to zero sets slotCount to 0. That switches the slot label
     * from the countdown to the item label.
     */
    public final void onShow()
    {
        if(this.fightButton != null && this.fightButton.cooldown == 0)
            this.fightButton.hovered = false;
        if(this.parent != null)
            this.parent.onShow();
        for(int i = 0; i < Player.slots.length; i++)
            if(Player.slots[i] != null && Player.slots[i].slotCount > 0)
            {
                int j = -1;
                CountdownTimer timerbar = Player.slots[i].cardRect;
                if(timerbar.seconds > 0)
                {
                    timerbar.tick();
                    j = timerbar.seconds > 0 ? 1 : 0;
                }
                if(j == 0)
                    Player.slots[i].slotCount = 0;
            }

    }

    /**
     * Group 1 moves the selection down to no lower than 0. Group 3 moves it up only from 0 or
     * below, so -1 goes to 0, 0 goes to 1 and 1 stays; each group is released once read. The item
     * button gets focus only when the newly selected slot holds a card.
     */
    public final void handleKeyButtons()
    {
        boolean flag = false;
        if(GameCanvas.isActionGroupHeld(1))
        {
            if(this.selected > 0)
                this.selected--;
            GameCanvas.releaseActionGroup(1);
            flag = true;
        } else
        if(GameCanvas.isActionGroupHeld(3))
        {
            if(this.selected <= 0)
                this.selected++;
            GameCanvas.releaseActionGroup(3);
            flag = true;
        }
        if(flag && this.selected >= 0)
            if(Player.slots[this.selected] != null)
            {
                this.focusButton = this.itemButton;
                this.selectedEntry = this.itemButton;
            } else
            {
                this.focusButton = null;
                this.selectedEntry = null;
            }
        super.handleKeyButtons();
    }

    /**
     * A tap inside the 56 px square centred on a slot selects that slot, and presses the item
     * button if the slot holds a card. Clearing tapped stops the same tap from selecting another
     * slot. Every listed button then gets its input turn before Screen handles the rest.
     */
    public final void handleClick()
    {
        for(int i = 0; i < slotPositions.length; i++)
            if(GameCanvas.tapped && GameCanvas.isPointInRect(this.left + slotPositions[i][0] - this.slotSize / 2, this.top + slotPositions[i][1] - this.slotSize / 2, this.slotSize, this.slotSize))
            {
                GameCanvas.tapped = false;
                this.selected = i;
                if(Player.slots[i] != null)
                    this.itemButton.press();
            }

        for(int j = 0; j < this.slots.size(); j++)
        {
            Actor button = (Actor)this.slots.get(j);
            button.handleInput();
        }

        super.handleClick();
    }

    public static TeamPanel instance;
    private String statusText = "";
    private ObjectList slots = new ObjectList();
    private ChatEntry background;
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * Side of the square tap area around each slot centre.
     */
    private int slotSize = 56;
    /**
     * -1 means no slot is selected yet.
     */
    private int selected = -1;
    private int mode;
    private Actor fightButton;
    private Actor healButton;
    private Actor itemButton;
    /**
     * Slot centres relative to the panel corner, one per Player.slots entry.
     */
    private int slotPositions[][] = {
        {
            190, 60
        }, {
            190, 125
        }
    };

    static 
    {
        // Registers the class under id 92 when it loads.
        Static.regClass(92);
        cinitclone();
    }

	public static void cinitclone() {
		
	}

	public static void clears() {
		// Drops the static panel reference.
		instance = null;
	}
}
