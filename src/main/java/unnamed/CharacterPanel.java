/*
 * Shows one character's details in a scrolling panel with four framed sections: identity, combat
 * stats, attribute bars with point spending, and a wrapped description. layoutBounds must run
 * before render, because it sets the static fonts, the label widths, the wrapped description and
 * the Scroller whose range covers every row. Focus moves between sections with up and down keys or
 * taps. Each move rescrolls through rowOffsets and picks which MenuItem becomes primaryButton.
 * Actions come back through onPress, which sends typed payloads through GamePacketSender or opens
 * a ChoiceDialog and reads its text.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.TextStyle;

public final class CharacterPanel extends MessageBubble
{

    /**
     * Pixel width of each Strings.rowLabels entry in labelFont, so values can be drawn right after
     * their label.
     */
    private int[] labelWidths;
    /**
     * Static, shared by every panel, nulled by clears and reassigned in each layoutBounds call.
     */
    private static TextStyle labelFont;
    private static TextStyle valueFont;
    public StatusEffect character;
    /**
     * Wrapped lines of character.displayName; stays null when there is no character, and then the
     * last section draws no text.
     */
    private String[] detailLines;
    private MenuItem equipAction;
    private MenuItem upgradeAction;
    private MenuItem skillAction;
    /**
     * Which attribute row (0 to itemRowLabels.length - 1) key input targets while focus is on
     * section 2; sent as the slot byte by onPress action 1.
     */
    private int selectedIndex = 0;
    private ChoiceDialog dialog;
    /**
     * Height of the description section in rows, never below 2, so an empty or one-line
     * description still gets a frame tall enough to tap.
     */
    private int extraRows = 2;
    /**
     * Scroll anchor, in rows, for each focus index; updateScrollPosition uses only indexes 1 and
     * 2, since 0 and 3 are pinned to the ends.
     */
    private int[] rowOffsets = {
        0, 4, 8, 16, 20, 20
    };

    public CharacterPanel(String s, byte kind, StatusEffect character)
    {
        super(s, (byte)5);
        this.character = character;
    }

    /**
     * Action ids match the MenuItems built in layoutBounds (1 upgrade, 2 equip, 3 skill) plus 4,
     * which the dialog opened by action 2 sends back. Action 4 reads dialog, so it is valid only
     * after action 2 has run.
     */
    public final void onPress(int action, int extra)
    {
        switch(action)
        {
        case 1: // '\001'
            // Payload kind 6 with the selected attribute index, the same message a tap on an
            // attribute row sends with the tapped slot.
            GamePacketSender.getInstance().sendTypedPayload((byte)6, "", 1, (byte)selectedIndex);
            break;

        case 2: // '\002'
            dialog = new ChoiceDialog();
            dialog.showMessage(Strings.promptText, new MenuItem(Strings.buttonLabel, 4, this), false, Strings.promptTitle);
            PirateWarCanvas.setPopup(dialog);
            break;

        case 3: // '\003'
            GamePacketSender.getInstance().sendTypedPayload((byte)13, "", 0, (byte)0);
            break;

        case 4: // '\004'
            String s;
            // An empty input sends nothing, yet screens are still cleared so the dialog closes
            // either way.
            if((s = dialog.inputField.getText()).length() > 0)
                GamePacketSender.getInstance().sendTypedPayload((byte)5, s, 0, (byte)0);
            PirateWarCanvas.clearScreens();
            break;
        }
    }

    /**
     * The width argument is kept in boxHeight and the height in anchorY; the rest of the class
     * reads those fields with these meanings.
     */
    public final void layoutBounds(int x, int y, int width, int height, int arrow, int pending)
    {
        originX = x;
        originY = y;
        boxHeight = width;
        anchorY = height;
        arrowWidth = arrow;
        pendingHeight = pending;
        // Row pitch in pixels; with a lineHeight of 12 every row and section step is 16 pixels.
        maxLines = PirateWarCanvas.lineHeight + 4;
        labelFont = TextStyle.TextRenderer;
        valueFont = TextStyle.TextStyleF;
        labelWidths = new int[Strings.rowLabels.length];
        for(int n = 0; n < Strings.rowLabels.length; n++)
            labelWidths[n] = labelFont.textWidth(Strings.rowLabels[n]);

        detailLines = null;
        if(character != null)
            loadDetails(character.displayName, width - 6);
        // Total rows are the row labels, three section headers, the attribute rows and the
        // description rows. For example, 8 labels, 4 attributes and 2 description rows give 17
        // rows, so with 16-pixel rows and a height of 200 the scroll range ends at 17*16+5-200 =
        // 77.
        int rows = Strings.rowLabels.length + 3 + Strings.itemRowLabels.length;
        extraRows = 2;
        if(detailLines != null)
            extraRows = detailLines.length;
        if(extraRows < 2)
            extraRows = 2;
        rows += extraRows;
        super.scrollBar = new Scroller(x, y, width, height, maxLines, 0, rows * maxLines + 5 - height, true);
        // Focus starts on the first section each time the layout is rebuilt.
        super.lastLineIndex = 0;
        upgradeAction = new MenuItem(Strings.upgradeLabel, 1, this);
        equipAction = new MenuItem(Strings.buttonLabel, 2, this);
        skillAction = new MenuItem(Strings.skillLabel, 3, this);
    }

    public final void loadDetails(String s, int width)
    {
        detailLines = valueFont.wrapText(s, width);
    }

    public final void render(Graphics2 g)
    {
        // Clips to the box, widened by arrowWidth on both sides, then shifts everything up by the
        // scroll offset, so all y values below are in unscrolled panel coordinates.
        g.setClip(originX - arrowWidth, originY - 2, boxHeight + (arrowWidth << 1), anchorY + 2);
        g.translate(0, -super.scrollBar.target);
        if(character == null)
        {
            super.render(g);
            return;
        }
        int y = originY;
        int x = originX + 2;
        // Each drawFrame call gets a highlight flag that is true only when lastLineIndex names
        // that section, which ties the drawn focus to the key navigation in useSideItem.
        drawFrame(g, (byte)3, (byte)-1, 0, maxLines << 2, y, super.lastLineIndex == 0);
        g.drawRegion(GameHud.buttonSheet, 0, 0, 51, 20, 0, originX + boxHeight / 2 - 51, y + 1, 0);
        g.drawRegion(GameHud.buttonSheet, 0, 0, 51, 20, 2, originX + boxHeight / 2, y + 1, 0);
        TextStyle.TextStyleC.drawText(g, Strings.headerText, x + boxHeight / 2, y + 3, 2);
        y += maxLines + 2;
        // First section: rows 0 and 1 draw name and title as text, and row 2 draws the item icon
        // instead of text when it loads.
        for(int row = 0; row < 3; row++)
        {
            labelFont.drawText(g, Strings.rowLabels[row], x, y, 0);
            if(row == 0)
                valueFont.drawText(g, character.name, x + labelWidths[row], y, 0);
            else
            if(row == 1)
            {
                valueFont.drawText(g, character.title, x + labelWidths[row], y, 0);
            } else
            {
                PositionRef equipIcon;
                if(row == 2 && (equipIcon = ItemInfo.loadIcon(character.iconId)) != null && equipIcon.image != null)
                    g.drawImage(equipIcon.image, x + labelWidths[row] + 11, y + 4, 3);
            }
            y += maxLines;
        }

        drawFrame(g, (byte)0, (byte)-1, 0, maxLines * 5, y, super.lastLineIndex == 1);
        g.drawRegion(GameHud.buttonSheet, 0, 20, 51, 20, 0, originX + boxHeight / 2 - 51, y + 1, 0);
        g.drawRegion(GameHud.buttonSheet, 0, 20, 51, 20, 2, originX + boxHeight / 2, y + 1, 0);
        TextStyle.TextStyleC.drawText(g, Strings.equipHeader, x + boxHeight / 2, y + 3, 2);
        y += maxLines + 2;
        // Animated marker beside the level column when an upgrade is available and Player.rank is
        // 0.
        if(character.upgradeState > 0 && Player.rank == 0)
            GameHud.sprite28.drawFrame((PirateWarCanvas.frameCounter / 3) % GameHud.sprite28.frameCount, (x + ((boxHeight / 5) << 1)) - 8, y + 5, 0, 3, g);
        for(int row = 3; row < 7; row++)
        {
            labelFont.drawText(g, Strings.rowLabels[row], x, y, 0);
            // Rows 3 to 6 each draw two values: one after the row label, and a second labelled
            // value starting at two fifths of the box width.
            if(row == 3)
            {
                // upgradeState 2 with rank 0 replaces the level/maxLevel text with noneText.
                if(character.upgradeState == 2 && Player.rank == 0)
                {
                    valueFont.drawText(g, Strings.noneText, x + ((boxHeight / 5) << 1), y, 0);
                } else
                {
                    labelFont.drawText(g, Strings.levelLabel, x + ((boxHeight / 5) << 1), y, 0);
                    int labelWidth = labelFont.textWidth(Strings.levelLabel);
                    valueFont.drawText(g, (new StringBuffer()).append(character.level).append("/").append(character.maxLevel).toString(), x + ((boxHeight / 5) << 1) + labelWidth, y, 0);
                }
                valueFont.drawText(g, (new StringBuffer()).append(character.grade).toString(), x + labelWidths[row], y, 0);
            } else
            if(row == 4)
            {
                valueFont.drawText(g, (new StringBuffer()).append(character.health).append("/").append(character.maxHealth).toString(), x + labelWidths[row], y, 0);
            } else
            if(row == 5)
            {
                labelFont.drawText(g, Strings.rangeLabel, x + ((boxHeight / 5) << 1), y, 0);
                int labelWidth = labelFont.textWidth(Strings.rangeLabel);
                valueFont.drawText(g, new StringBuffer(String.valueOf(character.range)).toString(), x + ((boxHeight / 5) << 1) + labelWidth, y, 0);
                valueFont.drawText(g, (new StringBuffer()).append(character.power).toString(), x + labelWidths[row], y, 0);
            } else
            if(row == 6)
            {
                valueFont.drawText(g, new StringBuffer(String.valueOf(character.speed)).toString(), x + labelWidths[row], y, 0);
                labelFont.drawText(g, (new StringBuffer(String.valueOf(Strings.secondsLabel))).append(": ").toString(), x + ((boxHeight / 5) << 1), y, 0);
                int labelWidth = labelFont.textWidth((new StringBuffer(String.valueOf(Strings.secondsLabel))).append(": ").toString());
                valueFont.drawText(g, new StringBuffer(String.valueOf(character.seconds)).toString(), x + ((boxHeight / 5) << 1) + labelWidth, y, 0);
            }
            y += maxLines;
        }

        drawFrame(g, (byte)0, (byte)-1, 0, maxLines * (1 + Strings.itemRowLabels.length), y, super.lastLineIndex == 2);
        g.drawRegion(GameHud.buttonSheet, 0, 20, 51, 20, 0, originX + boxHeight / 2 - 51, y + 1, 0);
        g.drawRegion(GameHud.buttonSheet, 0, 20, 51, 20, 2, originX + boxHeight / 2, y + 1, 0);
        TextStyle.TextStyleC.drawText(g, Strings.footerText, x + boxHeight / 2, y + 3, 2);
        int pointFrame = 0;
        // With unspent points, the section header shows "+n" at the right edge, and pointFrame
        // picks the second 12-pixel icon row for the plus buttons drawn on each attribute row.
        if(character.freePoints > 0)
        {
            TextStyle.TextStyleL.drawText(g, (new StringBuffer()).append("+").append(character.freePoints).toString(), (x + boxHeight) - 2, y + 3, 1);
            pointFrame = 1;
        }
        y += maxLines + 2;
        for(int row = 0; row < Strings.itemRowLabels.length; row++)
        {
            labelFont.drawText(g, Strings.itemRowLabels[row], x + 55, y, 1);
            // Each attribute bar starts 59 pixels in and spans boxHeight - 80 pixels, filled in
            // the ratio attributes[row] to attributeMax.
            BattleHud.drawValueBar(g, (byte)103, character.attributes[row], character.attributeMax, x + 59, y + 1, 0, 10, boxHeight - 80, 0, false, 0, false);
            if(Player.rank == 0)
            {
                g.drawRegion(GameHud.hudImage31, 0, pointFrame * 12, 12, 12, 0, (x + boxHeight) - 10, y + 6, 3);
                // Blinks the selected attribute's button for 3 of every 10 frames by overdrawing
                // frame 0 while section 2 has focus.
                if(super.lastLineIndex == 2 && PirateWarCanvas.frameCounter % 10 > 6 && row == selectedIndex)
                    g.drawRegion(GameHud.hudImage31, 0, 0, 12, 12, 0, (x + boxHeight) - 10, y + 6, 3);
            }
            y += maxLines;
        }

        drawFrame(g, (byte)1, (byte)-1, 0, maxLines * (extraRows + 1), y, super.lastLineIndex == 3);
        g.drawRegion(GameHud.buttonSheet, 0, 40, 51, 20, 0, originX + boxHeight / 2 - 51, y + 1, 0);
        g.drawRegion(GameHud.buttonSheet, 0, 40, 51, 20, 2, originX + boxHeight / 2, y + 1, 0);
        // rowLabels[7] titles the description section, so Strings.rowLabels needs at least eight
        // entries.
        TextStyle.TextStyleC.drawText(g, Strings.rowLabels[7], x + boxHeight / 2, y + 3, 2);
        y += maxLines + 3;
        if(detailLines != null)
        {
            for(int n = 0; n < detailLines.length; n++)
            {
                valueFont.drawText(g, detailLines[n], x + 2, y, 0);
                y += maxLines;
            }

        }
        super.render(g);
    }

    public final void tick()
    {
        super.scrollBar.animate();
    }

    /**
     * Tap hit areas are rebuilt from the same row counts the layout uses, minus the scroll offset.
     * Each hit activates its action and clears the shared tap flag.
     */
    public final void updateSideButtons()
    {
        super.scrollBar.stepX();
        if(PirateWarCanvas.touchTapped && PirateWarCanvas.isPointIn(originX, originY, boxHeight, anchorY))
        {
            // The description section starts after every row label, the attribute rows and two
            // headers, and spans 1 + extraRows rows.
            int top = (Strings.rowLabels.length + 1 + Strings.itemRowLabels.length + 1) * maxLines;
            if(PirateWarCanvas.isPressedIn(originX, (top - super.scrollBar.target) + originY, boxHeight, (1 + extraRows) * maxLines) && (Player.rank == 0 || Player.rank == 1))
            {
                equipAction.activate();
                PirateWarCanvas.touchTapped = false;
            }
            top = 4 * maxLines;
            // The stat section sits 4 rows down and is 5 rows tall; tapping it triggers
            // skillAction only for rank 0 when the hero's profile has an upgrade pending.
            if(PirateWarCanvas.isPressedIn(originX, (top - super.scrollBar.target) + originY, boxHeight, 5 * maxLines) && Player.rank == 0 && BattleScreen.hero.profile.upgradeState > 0)
            {
                skillAction.activate();
                PirateWarCanvas.touchTapped = false;
            }
            top = (Strings.rowLabels.length + 2) * maxLines;
            if(PirateWarCanvas.isPressedIn(originX, (top - super.scrollBar.target) + originY, boxHeight, Strings.itemRowLabels.length * maxLines) && BattleScreen.hero.profile.freePoints > 0 && Player.rank == 0)
            {
                int slot = (top - super.scrollBar.target) + originY;
                // Converts the tap to an attribute index. A tap 40 pixels below the region top
                // with 16-pixel rows gives slot 2; results outside the attribute rows send
                // nothing.
                if((slot = (PirateWarCanvas.pointerY - slot) / maxLines) >= 0 && slot < Strings.itemRowLabels.length)
                    GamePacketSender.getInstance().sendTypedPayload((byte)6, "", 1, (byte)slot);
                PirateWarCanvas.touchTapped = false;
            }
        }
    }

    /**
     * keyHeld[2] moves focus up and keyHeld[8] moves it down, and each key is cleared once
     * handled. In section 2 with points to spend, the keys first step through the attribute rows
     * and leave the section only past the first or last one.
     */
    public final void useSideItem()
    {
        int oldIndex = super.lastLineIndex;
        if(super.lastLineIndex == 2 && Player.rank == 0 && character.freePoints > 0)
        {
            if(PirateWarCanvas.keyHeld[2])
            {
                PirateWarCanvas.clearKeyHeldOne(2);
                if(selectedIndex > 0)
                    selectedIndex--;
                else
                {
                    super.lastLineIndex--;
                    updateScrollPosition();
                }
            } else
            if(PirateWarCanvas.keyHeld[8])
            {
                PirateWarCanvas.clearKeyHeldOne(8);
                if(selectedIndex < Strings.itemRowLabels.length - 1)
                {
                    selectedIndex++;
                } else
                {
                    super.lastLineIndex++;
                    updateScrollPosition();
                }
            }
        } else
        {
            if(PirateWarCanvas.keyHeld[2])
            {
                PirateWarCanvas.clearKeyHeldOne(2);
                if(super.lastLineIndex > 0)
                    super.lastLineIndex--;
            } else
            if(PirateWarCanvas.keyHeld[8])
            {
                PirateWarCanvas.clearKeyHeldOne(8);
                // Outside the attribute rows, focus is clamped to sections 0 to 3.
                if(super.lastLineIndex < 3)
                    super.lastLineIndex++;
            }
            if(oldIndex != super.lastLineIndex)
                updateScrollPosition();
        }
        // primaryButton is reassigned only when the section changes. It becomes null when the new
        // section offers no action for this rank or profile.
        if(oldIndex != super.lastLineIndex)
        {
            primaryButton = null;
            if(super.lastLineIndex == 2 && BattleScreen.hero.profile.freePoints > 0 && Player.rank == 0)
                primaryButton = upgradeAction;
            else
            if(super.lastLineIndex == 1 && BattleScreen.hero.profile.upgradeState > 0 && Player.rank == 0)
                primaryButton = skillAction;
            else
            if(super.lastLineIndex == 3 && (Player.rank == 0 || Player.rank == 1))
                primaryButton = equipAction;
        }
        super.useSideItem();
    }

    /**
     * For index 1 with 16-pixel rows and anchorY 200, the target is 4*16 - 50 = 14. Index 0 is
     * forced to the top and 3 to scrollBar.maxPosition, so the description section ends fully in
     * view.
     */
    private void updateScrollPosition()
    {
        int position = 0;
        if(super.lastLineIndex >= 0 && super.lastLineIndex < rowOffsets.length)
            position = rowOffsets[super.lastLineIndex] * maxLines - anchorY / 4;
        if(super.lastLineIndex == 0)
            position = 0;
        if(super.lastLineIndex == 3)
            position = super.scrollBar.maxPosition;
        super.scrollBar.setPosition(position);
    }

    public static void cinitclone()
    {
    }

    public static void clears()
    {
        labelFont = null;
        valueFont = null;
    }

    /**
     * Registers the class under id 8 and sets its static defaults when the class loads.
     */
    static 
    {
        Static.regClass(8);
        cinitclone();
    }
}
