/*
 * Shows one character's details in a dialog: a name banner, an equipped icon, HP and MP gauges, a
 * level or mastery line with a progress bar, a grid of item slots and a preview figure. The
 * constructor places the buttons and computes each slot's screen position once, and update draws
 * everything from those positions. handleLeftInput (keys) and updateButtons (pointer) move cursorX
 * over the slots, and each cursor change reloads shownItem and hides the item card. onTick opens
 * that card after a short delay. The static selectedItem is shared across instances: when its name
 * matches the character's name, a remove button appears, and pressing it sends the notice id and
 * drops that notice from the notify panel.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

public final class EnhanceDialog extends MessageDialog
{

       private Character player;     // character whose details are shown
       /**
        * Width of the rounded name bar drawn in update; in touch mode it also offsets the close
        * button to the right of that bar.
        */
       private int dialogWidth = 120;
       /**
        * Counts onTick calls while an item is shown but its card is hidden; the card opens when
        * the count reaches 10.
        */
       private int waitTicks;
       /**
        * Built only when the constructor gets a non-null character; update, onTick and both input
        * handlers index it by slot number or cursorX.
        */
       private int[][] slotPositions; // 2D: per-slot [x,y]
       /**
        * Item in the slot under the cursor, whose card is drawn once popupVisible is set; null
        * when the cursor is off the slots.
        */
       private ItemEntry shownItem;
       /**
        * Top-left corner of the item card, computed in onTick and clamped to the screen margins.
        */
       private int popupX;
       private int popupY;
       private boolean popupVisible = false;
       /**
        * Shared across dialogs; cleared by the close and cancel buttons, by cinitclone and by
        * clears.
        */
       public static Notice selectedItem;
       /**
        * Stays null unless selectedItem's name equals the shown character's displayName.
        */
       private Widget removeButton;

    /**
     * Registers the class with Static under id 46, then resets static state through cinitclone.
     */
    static
    {
        Static.regClass(46);
        cinitclone();
    }

    public static void cinitclone()
    {
        selectedItem = null;
    }

       public EnhanceDialog(Character character)
       {
           player = character;
           removeButton = null;
           // A null character ends construction here, so no buttons, size or slot layout are set
           // up.
           if (character == null) return;
           items.clear();
           focusItem = new Widget(Strings.close, 1, this);
           focusItem = PanelSkin.placeButton(focusItem, 2);
           // compareTo returning 0 means the two names are equal strings.
           if (selectedItem != null && selectedItem.name.compareTo(player.displayName) == 0)
           {
               // Button id 2 sends a press to onScroll case 2, which performs the removal.
               removeButton = new Widget(Strings.remove, 2, this);
               removeButton = PanelSkin.placeButton(removeButton, 0);
               removeButton = PanelSkin.placeButton(removeButton, 1);
               leftBtn = removeButton;
           }
           rightBtn = focusItem;
           width = 160;
           height = 135;
           // The panel is centred horizontally on its width.
           posX = Screen.halfWidth - (width / 2);
           // Vertical centring works the same way: the panel sits half its height above the screen
           // centre.
           posY = Screen.halfHeight - (height / 2);
           itemHeight = 27;
           slotPositions = new int[InventoryPanel.slotCount][];
           // With itemHeight 27 and width 160, pos = posY + 20 + 15 = posY + 35 and pos2 = posX +
           // 26 - 13 = posX + 13.
           int pos = posY + (itemHeight - 7) + 15;
           int pos2 = posX + (width / 6) - (itemHeight / 2);
           // Even slots go in the left column and odd slots in the right, 108 px apart ((160/3)*2
           // + 2). Each pair takes a row 27 px lower, starting at posY + 22; for example, slot 3
           // sits at (posX + 121, posY + 49).
           for (int z = 0; z < slotPositions.length; z++)
           {
               slotPositions[z] = new int[2];
               // Slots 8 and 9 move up one row and down a quarter row, and 33 px ((27*5)/4)
               // inward: slot 8 ends at (posX + 46, posY + 109) and slot 9 at (posX + 88, posY +
               // 109), between the two columns.
               if (z == 8)
               {
                   slotPositions[z][0] = pos2 + (z % 2) * (((width / 3) << 1) + 2) + (itemHeight * 5) / 4;
                   slotPositions[z][1] = (pos - itemHeight / 2) + (z / 2) * itemHeight - itemHeight + itemHeight / 4;
               }
               else if (z == 9)
               {
                   slotPositions[z][0] = pos2 + (z % 2) * (((width / 3) << 1) + 2) - (itemHeight * 5) / 4;
                   slotPositions[z][1] = (pos - itemHeight / 2) + (z / 2) * itemHeight - itemHeight + itemHeight / 4;
               }
               else
               {
                   slotPositions[z][0] = pos2 + (z % 2) * (((width / 3) << 1) + 2);
                   slotPositions[z][1] = (pos - itemHeight / 2) + (z / 2) * itemHeight;
               }
           }
           // In touch mode no slot starts selected and the buttons go into items so they are
           // hovered and drawn. Without touch the panel is 10 px taller and the card item is
           // loaded from the current cursor slot.
           if (GameState.hasTouch)
           {
               cursorX = -1;
               // Puts the close button just right of the name bar, 12 px above the panel top.
               focusItem.setLabelAndSprite(posX + targetWidth / 2 + dialogWidth / 2, posY - 20 + 8, MenuPanel.leftBar, "");
               items.add(focusItem);
               if (removeButton != null)
               {
                   removeButton = PanelSkin.placeButton(removeButton, 0);
                   items.add(removeButton);
               }
           }
           else
           {
               height += 10;
               popupVisible = false;
               // attributes is keyed by the slot index as a decimal string, so slot 3 is looked up
               // as "3".
               shownItem = (ItemEntry)player.attributes.get(cursorX + "");
           }
           lowerLeftBtn = focusItem;
       }

       public final void onScroll(int id, int value)
       {
           // Button ids: 0 clears the selection, 1 closes all popups and clears it, and 2 removes
           // the notice. Ids 0, 1 and any other id go on to super.onScroll; id 2 returns without
           // calling it.
           switch (id)
           {
           default:
               break;

           case 0: // '\0'
               selectedItem = null;
               break;

           case 2: // '\002'
               if (selectedItem != null)
               {
                   // Sends the byte 1 together with the notice id, narrowed to a short.
                   PacketSender.getInstance().sendByteShortE((byte)1, (short)selectedItem.id);
                   if (GameState.notifyPanel.rowItems != null)
                   {
                       for (int i = 0; i < GameState.notifyPanel.rowItems.size(); i++)
                       {
                           Notice obj = (Notice)GameState.notifyPanel.rowItems.get(i);
                           // Compares by identity, so only this exact Notice object is removed;
                           // the method returns after the first match, so the list is not iterated
                           // after the removal.
                           if (obj == selectedItem)
                           {
                               GameState.notifyPanel.rowItems.remove(obj);
                               return;
                           }
                       }
                       return;
                   }
               }
               return;

           case 1: // '\001'
               GameState.closeAllPopups();
               selectedItem = null;
               break;
           }
           super.onScroll(id, value);
       }

       public final void update(Canvas2 g2d)
       {
           GameState.translateGraphics(g2d);
           int lineY = posY + 4;
           int midX = posX + (width / 2);
           // The frame reaches 5 px past each side and 32 px above the panel, so the name bar and
           // title fit inside it.
           drawScrollFrameAlt(g2d, posX - 5, posY - 32, targetWidth + 10, height + 44, targetWidth + 10);
           g2d.setColor(0xfff3b74e);
           // The name bar is dialogWidth wide and centred: it starts at posX + 80 - 60 = posX + 20
           // and is 16 px tall.
           g2d.fillRoundRect(posX + (width / 2) - dialogWidth / 2, posY - 20, dialogWidth, 16, 4, 4);
           PanelSkin.drawGlowText(g2d, player.displayName, posX + targetWidth / 2, posY - 18, 2, 6, 5);
           g2d.drawRect(Screen.halfWidth - targetWidth / 2, posY, targetWidth, height);
           lineY += 4;
           // The equipped icon is drawn only when equipInfo exists and its icon definition has
           // loaded. The icon is shifted left by half the label's width, and the label is drawn to
           // the right of centre.
           if (player.equipInfo != null)
           {
               GridRef img;
               if ((img = EquipItem.loadIconDef(player.equipInfo.iconId)) != null && img.definition != null)
               {
                   int dx = -Fonts.small.stringWidth(player.equipInfo.label) / 2;
                   g2d.drawImage(img.definition, posX + (width / 2) + dx, lineY, 3);
                   Fonts.small.drawString(g2d, player.equipInfo.label, posX + (width / 2) + 9, lineY - 6, 2);
               }
           }
           lineY += 15;
           GameImage barImg;
           // At level 100 both the frame image and the text line switch to mastery values.
           if (player.level == 100) barImg = HudPanel.panelFrameAlt;
           else barImg = HudPanel.panelFrame;
           g2d.drawImage(barImg, midX - 47 + 7, lineY, 0);
           // HP and MP gauges are 66 px wide and 9 px tall, and both start at midX - 29.
           HudPanel.drawGauge(g2d, (byte)1, player.hp, player.maxHp, midX - 47 + 18, lineY, 0, 9, 66, 0, false, 0, false);
           lineY += 11;
           HudPanel.drawGauge(g2d, (byte)2, player.mp, player.maxMp, midX - 47 + 18, lineY, 0, 9, 66, 0, false, 0, false);
           lineY += 9;
           int bar;
           if (player.level == 100)
           {
               // The value carries one decimal digit: attack 537 prints "53,7%" after the mastery
               // level, and the bar becomes 70 * 53 / 100 = 37 px.
               Fonts.normal.drawString(g2d, player.masteryLevel + " + " + player.attack / 10 + "," + player.attack % 10 + "%", midX - 47 + 20, lineY, 0);
               lineY += 10;
               bar = 70 * (player.attack / 10) / 100;
           }
           else
           {
               Fonts.normal.drawString(g2d, player.level + " + " + player.maxExp / 10 + "," + player.maxExp % 10 + "%", midX - 47 + 20, lineY, 0);
               lineY += 10;
               bar = 70 * (player.maxExp / 10) / 100;
           }
           g2d.setColor(0xff133213);
           g2d.fillRect(midX - 47 + 18, lineY, 65, 2);
           if (bar > 0)
           {
               g2d.setColor(0xff359f2e);
               g2d.fillRect(midX - 47 + 18, lineY, bar, 2);
           }
           // Four 1-px white ticks at 13, 26, 39 and 52 px split the bar track into fifths.
           for (int j = 1; j < 5; j++)
           {
               g2d.setColor(0xffffffff);
               g2d.fillRect(midX - 47 + 18 + j * 13, lineY, 1, 2);
           }
           for (int n = 0; n < InventoryPanel.slotCount; n++)
           {
               // Only slots 0 to 7 get a frame; slots 8 and 9 show just their item when one
               // exists.
               if (n < 8) PanelSkin.drawLevelFrame(g2d, slotPositions[n][0] - 1, slotPositions[n][1] - 1, itemHeight - 2, itemHeight - 2, (byte)0, 3);
               ItemEntry obj;
               if ((obj = (ItemEntry)player.attributes.get(n + "")) != null)
               {
                   obj.drawBadge(g2d, slotPositions[n][0] + itemHeight / 2 - 1, slotPositions[n][1] + itemHeight / 2 - 1, itemHeight - 3);
                   obj.drawImage(g2d, slotPositions[n][0] + itemHeight / 2 - 1, slotPositions[n][1] + itemHeight / 2 - 1, itemHeight, 1);
               }
               // The cursor is two nested white outlines, 23 and 21 px square.
               if (cursorX == n)
               {
                   g2d.setColor(0xffffffff);
                   g2d.drawRect(slotPositions[n][0], slotPositions[n][1], itemHeight - 4, itemHeight - 4);
                   g2d.drawRect(slotPositions[n][0] + 1, slotPositions[n][1] + 1, itemHeight - 6, itemHeight - 6);
               }
           }
           lineY += 50;
           player.drawPreview(g2d, midX, lineY, 0, true);
           GameState.translateGraphics(g2d);
           if (items != null)
           {
               for (int m1 = 0; m1 < items.size(); m1++)
               {
                   Widget menu;
                   (menu = (Widget)items.get(m1)).render(g2d, menu.posX, menu.posY);
               }
           }
           // The frame is drawn after the widgets, and the item card last, so the card stays on
           // top.
           super.drawFrame(g2d);
           if (popupVisible && shownItem != null) MenuPanel.drawItemCard(g2d, shownItem, null, (byte)0, popupX, popupY, shownItem.width, shownItem.height, false);
       }

       public final void onTick()
       {
           // The delay runs only while an item is shown and its card is still hidden, so it does
           // not count up after the card opens.
           if (shownItem != null && !popupVisible)
           {
               waitTicks++;
               if (waitTicks >= 10)
               {
                   popupVisible = true;
                   ItemEntry obj = shownItem;
                   int cX = slotPositions[cursorX][0] + itemHeight / 2;
                   int cY = slotPositions[cursorX][1] + itemHeight;
                   int width = 100;
                   int height = 40;
                   if (obj != null)
                   {
                       width = obj.width;
                       height = obj.height;
                   }
                   // The card is centred under the cursor slot and kept 8 px inside the screen;
                   // for example, cX 50 with width 100 gives -0 and is clamped to 8. The left
                   // clamp runs after the right one, so the left margin wins when the card is
                   // wider than the screen.
                   popupX = cX - width / 2;
                   if (popupX + width > Screen.logicalWidth - 8) popupX = Screen.logicalWidth - width - 8;
                   if (popupX < 8) popupX = 8;
                   popupY = cY;
                   // The bottom limit also leaves room for GameState.lineHeight.
                   if (popupY + height > Screen.logicalHeight - GameState.lineHeight - 8) popupY = Screen.logicalHeight - GameState.lineHeight - height - 8;
                   if (popupY < 8) popupY = 8;
               }
           }
           super.onTick();
       }

       public final void handleLeftInput()
       {
           boolean flag = false;
           int nCX = cursorX;
           // The first press from "no cursor" only lands on slot 0. Held keys are cleared before
           // the direction checks below.
           if (cursorX == -1 && (GameState.isActionHeld(0) || GameState.isActionHeld(2) || GameState.isActionHeld(1) || GameState.isActionHeld(3)))
           {
               cursorX = 0;
               GameState.clearHeldKeys();
               flag = true;
           }
           // Actions 0 and 2 step by one slot; actions 1 and 3 step by a row of two, and only when
           // the target stays inside the slot range. The else-if chain handles one direction per
           // call.
           if (GameState.isActionHeld(0))
           {
               cursorX--;
               GameState.clearActionKeys(0);
               flag = true;
           }
           else if (GameState.isActionHeld(2))
           {
               cursorX++;
               GameState.clearActionKeys(2);
               flag = true;
           }
           else if (GameState.isActionHeld(1))
           {
               if (cursorX >= 2) cursorX -= 2;
               GameState.clearActionKeys(1);
               flag = true;
           }
           else if (GameState.isActionHeld(3))
           {
               if (cursorX < InventoryPanel.slotCount - 2) cursorX += 2;
               GameState.clearActionKeys(3);
               flag = true;
           }
           ItemEntry obj;
           if (flag)
           {
               // slots 8 and 9 share a spot: jump to whichever one holds an item
               if (cursorX == 8)
               {
                   // An empty slot 8 falls over to slot 9 and an empty slot 9 to slot 8. When both
                   // are empty, the cursor goes back to where it was and the method returns
                   // without calling super.handleLeftInput.
                   if ((obj = (ItemEntry)player.attributes.get(cursorX + "")) == null)
                   {
                       if ((obj = (ItemEntry)player.attributes.get("9")) == null)
                       {
                           cursorX = nCX;
                           return;
                       }
                       cursorX = 9;
                   }
               }
               else if (cursorX == 9 && (obj = (ItemEntry)player.attributes.get(cursorX + "")) == null)
               {
                   if ((obj = (ItemEntry)player.attributes.get("8")) == null)
                   {
                       cursorX = nCX;
                       return;
                   }
                   cursorX = 8;
               }
               // Stepping past either end, for example left from slot 0 to -1, removes the cursor
               // and the card. A move within range reloads the card item only when the slot
               // actually changed.
               if (cursorX >= 0 && cursorX < InventoryPanel.slotCount)
               {
                   if (nCX != cursorX)
                   {
                       popupVisible = false;
                       shownItem = (ItemEntry)player.attributes.get(cursorX + "");
                   }
               }
               else
               {
                   cursorX = -1;
                   popupVisible = false;
                   shownItem = null;
               }
           }
           super.handleLeftInput();
       }

       public final void updateButtons()
       {
           if (items != null)
           {
               for (int i = 0; i < items.size(); i++)
               {
                   Widget menu;
                   (menu = (Widget)items.get(i)).updateHover();
               }
           }
           if (GameState.pointerClicked)
           {
               boolean flag = true;
               // Slots are tested in index order, and the first slot whose square (itemHeight
               // wide, starting 2 px up and left) contains the click takes the cursor.
               for (int i = 0; i < InventoryPanel.slotCount; i++)
               {
                   // an empty slot 8 or 9 of the shown character is skipped
                   ItemEntry obj;
                   // Checks the shown player's items. An empty slot 8 or 9 cannot be selected, and
                   // the scan moves on to the next slot.
                   if ((i == 8 || i == 9) && (obj = (ItemEntry)player.attributes.get(i + "")) == null)
                   {
                       continue;
                   }
                   else if (GameState.isClickedInRect(slotPositions[i][0] - 2, slotPositions[i][1] - 2, itemHeight, itemHeight))
                   {
                       flag = false;
                       // Clicking the slot that is already selected keeps its card state.
                       if (i != cursorX)
                       {
                           cursorX = i;
                           shownItem = (ItemEntry)player.attributes.get(cursorX + "");
                           popupVisible = false;
                       }
                       // The click is consumed here so super.updateButtons does not handle it
                       // again. A click outside every slot clears the cursor but leaves
                       // pointerClicked set.
                       GameState.pointerClicked = false;
                       break;
                   }
               }
               if (flag)
               {
                   shownItem = null;
                   popupVisible = false;
                   cursorX = -1;
               }
           }
           super.updateButtons();
       }

       public static void clears()
       {
           selectedItem = null;
       }
}
