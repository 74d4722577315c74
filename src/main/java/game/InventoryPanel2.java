/*
 * Shows one inventory as a scrolling list of item rows, with a details popup and action buttons,
 * and turns button presses into packets through PacketSender. Items arrive through setItems, which
 * rebuilds the scroll range and buttons. Until then the panel shows the empty-list text and a
 * single open button. onTick advances item timers and the popup delay, the input methods move
 * focus and call selectItem, and update draws rows, popup, currency and buttons each frame. For
 * type 3 the buttons follow the selected item's extraType through updateButtons2.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public final class InventoryPanel2 extends MenuPanel {

    private ActorList items;
    private MotionTracker scroll;
    /**
     * The item that the details popup and the item-specific packets refer to. selectItem keeps it
     * in step with focus.
     */
    private Item2 selected;

    /**
     * Widgets that are currently drawn and hover-updated. buildButtons rebuilds this list, and for
     * type 3 updateButtons2 does too.
     */
    private ActorList itemList = new ActorList();
    private Widget buyButton;
    private Widget sellButton;
    private Widget equipButton;
    private Widget useButton;
    private Widget infoButton;
    private Widget dropButton;

    private ItemListScreen owner;
    /**
     * Sent as the second byte of every packet. It also picks the panel kind and the button set.
     */
    private byte type = -1;

    public InventoryPanel2(String inventoryName, ActorList loadedItems, ItemListScreen itemList, byte inventoryType) {
        this.owner = itemList;
        this.label = inventoryName;
        this.items = null;
        this.type = inventoryType;

        // Maps type to the kind that drawList uses to choose this panel's icon sprite. A type
        // outside 0 to 4 keeps the base default kind 0.
        if (type == 0) {
            kind = 9;
        } else if (type == 1) {
            kind = 10;
        } else if (type == 2) {
            kind = 11;
        } else if (type == 3) {
            kind = 7;
        } else if (type == 4) {
            kind = 0;
        }



        // rowHeight is static, so this value applies to every MenuPanel until layout runs again.
        rowHeight = 28;
        itemHeight = 44;
        int itemCount = 0;
        
        if (items != null) {
            itemCount = items.size();
        }
        // The scroll limit is the total row height, less the visible height, plus three margins.
        // Here itemCount is still 0. Example with 10 items, contentHeight 162 and margin 5: 440 -
        // 162 + 15 = 293.
        int maxScroll = itemCount * itemHeight - contentHeight + margin * 3;

        // The tracker takes the content rectangle before the next line recomputes contentX from
        // the owner's itemIndex.
        scroll = new MotionTracker(contentX, contentY, contentWidth, contentHeight, 0, 0, maxScroll, true);
        contentX = owner.itemIndex + panelWidth / 2 - contentWidth / 2 + 10;


        // refresh already calls buildButtons. buildButtons clears itemList first, so the second
        // call leaves no duplicate widgets.
        refresh(); // buttons init
        buildButtons(); // buttons init
    }

    private void buildButtons() {
        itemList.clear();

		// Without items only the open widget (id 2) is offered, on the soft-key slot and on the
		// touch slot.
		if (items == null) {
			infoButton = new Widget(Strings.openLabel, 2, this);
			PanelSkin.placeButton(infoButton, 0);
			itemList.add(infoButton);

			if (!GameState.hasTouch) {
				centerBtn = infoButton;
			}
			lowerCenterBtn = infoButton;
			return;
		}

        // Type 3 only creates its three widgets here and adds none of them to itemList.
        // updateButtons2 adds the ones that fit the selected item.
        if (type == 3) {
            useButton = new Widget(Strings.use, 3, this);
            PanelSkin.placeButton(useButton, 0);

            equipButton = new Widget(Strings.equipLabel, 4, this);
            PanelSkin.placeButton(equipButton, 1);

            dropButton = new Widget(Strings.throwAway, 5, this);
            PanelSkin.placeButton(dropButton, 1);

            return;
        }

        buyButton = new Widget(Strings.buy, 0, this);
        PanelSkin.placeButton(buyButton, 0);

        sellButton = new Widget(Strings.sell, 1, this);
        PanelSkin.placeButton(sellButton, 1);

		itemList.add(buyButton);
		itemList.add(sellButton);


        if (!GameState.hasTouch) {
            leftBtn = sellButton;
            centerBtn = buyButton;
        }
        lowerRightBtn = sellButton;
        lowerCenterBtn = buyButton;
    }

    /**
     * Each case sends a byte, the inventory type and a short. Ids 0, 3, 4 and 5 carry the selected
     * item's typeId and return early with no selection. Ids 1 and 2 send 0.
     */
    public final void onScroll(int buttonId, int extraData) {
        switch (buttonId) {
            case 0:
                if (selected == null) {
                    return;
                }
                PacketSender.getInstance().sendByteByteShort((byte) 0, type, selected.typeId);
                break;
            case 1:
                PacketSender.getInstance().sendByteByteShort((byte) 8, type, (short) 0);
                break;
            case 2:
                PacketSender.getInstance().sendByteByteShort((byte) 3, type, (short) 0);
                break;
            case 3:
                if (selected == null) {
                    return;
                }
                PacketSender.getInstance().sendByteByteShort((byte) 5, type, selected.typeId);
                break;
            case 4:
                if (selected == null) {
                    return;
                }
                PacketSender.getInstance().sendByteByteShort((byte) 7, type, selected.typeId);
                break;
            case 5:
                if (selected == null) {
                    return;
                }
                PacketSender.getInstance().sendByteByteShort((byte) 6, type, selected.typeId);
                break;
        }
    }

    public final void refresh() {
        buildButtons();

        if (GameState.isTouchAllowed()) {
            focus = 0;
            selectItem();
        } else {
            focus = -1;
        }
    }

    public final void update(Canvas2 canvas2) {
        GameState.translateGraphics(canvas2);
        drawLevelFrame(canvas2, contentX, contentY, contentWidth, contentHeight - margin, (byte) 0, 4);
        GameState.translateGraphics(canvas2);
        canvas2.setClip(contentX + 2, contentY + 1, contentWidth - 4, contentHeight - 1 - margin - 1);

        canvas2.translate(contentX, contentY);
        canvas2.translate(0, -scroll.current);

        int y = margin;
        if (items != null) {
            // index ranges
            int startY = scroll.current / itemHeight;
            // Draws from one row above the first visible row to two rows past the visible count,
            // and skips indexes outside the list. Example: scroll 100, itemHeight 44,
            // contentHeight 162 gives startY 2, i1 1, j1 = 3 + 1 + 3 = 7, so rows 1 to 6 are
            // drawn.
            int i1 = startY - 1;
            int j1 = contentHeight / itemHeight + i1 + 3;

            // The y of row i1, below the top margin. It steps by itemHeight together with i.
            int index = y + itemHeight * i1;
            for (int i = i1; i < j1; i++, index += itemHeight) {
                if (i < 0 || i >= items.size()) {
                    continue;
                }
                canvas2.setColor(-2701384); // background rect
                canvas2.drawRect(2, index + 1, contentWidth - 5, itemHeight - 2);

                if (focus == i && GameScreen2.isSubActive((byte) 1)) {
                    canvas2.setColor(0xFFFFFFFF); // white edge
                    canvas2.drawRect(3, index + 2, contentWidth - 7, itemHeight - 4);
                }

                Item2 item;
                (item = (Item2) items.get(i)).drawIcon(canvas2, 0 + 2 + rowHeight / 2, index + rowHeight / 2 + 1, rowHeight);

                getColorScheme(item.badgeIndex).drawString(canvas2, item.name, 0 + 2 + rowHeight + 2, index + rowHeight / 2 - 3, 0);
                Fonts.small.drawString(canvas2, new StringBuffer(String.valueOf(Strings.price)).append(PanelSkin.formatSeconds(item.basePrice)).toString(), 0 + 2 + margin, index + rowHeight + 2, 0);

                // Outside type 3, and for type 3 items with extraType 1, the item's stats are
                // drawn. Other type 3 items show a state name when extraType indexes stateNames.
                if (type != 3 || item.extraType == 1) {
                    item.itemStats.draw(canvas2, Fonts.normal, 0 + 2 + contentWidth - 32, index + rowHeight + 2, 0);
                } else {
                    if (item.extraType >= 0 && item.extraType < Strings.stateNames.length) {
                        Fonts.small.drawString(canvas2, Strings.stateNames[item.extraType], 0 + 2 + contentWidth - 6, index + rowHeight + 2, 1);
                    }
                }
            }
            GameState.translateGraphics(canvas2);


            // The popup waits for ready, which updateClose sets after the delay that follows a
            // change of selection.
            if (ready && GameScreen2.isSubActive((byte) 1) && selected != null) { // details popup
                drawEntry(canvas2, selected, null, (byte) 0, x, this.y, false);
            }
        } else { // no items in inventory
            Fonts.normal.drawString(canvas2, Strings.emptyListText, 0 + 2 + contentWidth / 2, y + rowHeight + 2, 2);
            GameState.translateGraphics(canvas2);
        }


		HudPanel.drawCurrency(canvas2, Screen.halfWidth - HudPanel.panelWidth / 2,
				0 + BattleScene.pixelShift, false, 0);
        // Buttons are drawn only while idle, and only when sub-state 1 is active or the device has
        // touch.
        if (itemList == null || !GameState.isIdle() || (!GameScreen2.isSubActive((byte) 1) && !GameState.hasTouch)) {
			return;
		}
		for (int i = 0; i < itemList.size(); i++) {
			Widget widget;
			(widget = (Widget) itemList.get(i)).render(canvas2, widget.posX, widget.posY);
		}
	}

	public final void onTick() {
        if (items != null) {
            for(int i = 0; i < items.size(); i++) {
                Item2 item;
                (item = (Item2) items.get(i)).itemStats.tick();
                // An item whose timer reaches zero while extraType is 1 moves to 3. If it is the
                // selection, the buttons are rebuilt, so drop gives way to use and equip.
                if (item.itemStats.seconds <= 0 && item.extraType == 1) {
                    item.extraType = 3;
                    if (item == selected) {
                        updateButtons2();
                    }
                }
            }
        }

        scroll.settle();

        if (selected != null) {
            updateClose(); // close details popup
            // A selected item that becomes visible is dropped, and selection moves to the item now
            // at focus.
            if (selected.visible) {
                selected = null;
                selectItem();
            }
        }
	}

    /**
     * Works like the base timer, but with a fixed delay of 5 ticks instead of closeDelay.
     */
    public final void updateClose() {
        if (!ready) {
            closeTimer++;
            if (closeTimer >= 5) {
                ready = true;
                onClose();
            }
        } else {
            closeTimer = 0;
        }
    }

    public final void handleLeftInput() {
        // Actions 0 and 2 leave the list by setting sub-state 0. The keys are cleared so that one
        // press is handled once.
        if (GameState.isActionHeld(0) || GameState.isActionHeld(2)) {
            GameScreen2.setSubState((byte) 0);
            GameState.clearActionKeys(0);
            GameState.clearActionKeys(2);
        }

        boolean focusChanged = false;
        int prevFocus = focus;
        if (GameState.isActionHeld(1)) {
            focus--;
            GameState.clearActionKeys(1);
            focusChanged = true;
        } else if (GameState.isActionHeld(3)) {
            focus++;
            GameState.clearActionKeys(3);
            focusChanged = true;
        }


        if (items == null) {
            focus = -1;
        } else if (focusChanged) {
            // Focus is clamped to the last row index. If it ends up negative, the focus >= 0 check
            // below skips scrolling and selection.
            focus = PanelSkin.clampCoordinate(focus, items.size() - 1, false);

            if (prevFocus != focus && focus >= 0) {
                if (GameState.isTouchAllowed()) {
                    // Scrolls so the focused row sits near the middle. Example: focus 3,
                    // itemHeight 44, contentHeight 162 gives 132 - 81 + 22 = 73.
                    int scrollPos = focus * itemHeight - contentHeight / 2;
                    if (focus > 0) {
                        scrollPos += itemHeight / 2;
                    }
                    scroll.setPosition(scrollPos);
                }
                selectItem();
                // Restarts the popup delay, so the popup moves to the new item once updateClose
                // counts up again.
                ready = false;
            }
        }

        super.handleLeftInput();
        handleLowerLeftInput();
    }

    public final void updateButtons() {
        scroll.updateX();
        if (GameState.pointerClicked) {
            if (items != null && items.size() > 0
                    && GameState.isPointerInRect(contentX, contentY, contentWidth, contentHeight)) {
                // Maps a tap to a row through the scroll offset, less the margin the rows are drawn
                // below. The value is not clamped, so the tap may land past the last item.
                int ref = (GameState.pointerY - contentY - margin + scroll.current) / itemHeight;
                // A tap on the focused row only keeps focus. A tap on another row also reselects.
                if (ref == focus) {
                    focus = ref;
                } else {
                    focus = ref;
                    selectItem();
                }
                GameState.pointerClicked = false;
            }
        }


        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                Widget widget;
                (widget = (Widget) itemList.get(i)).updateHover();
            }
        }

        super.updateButtons();
    }

    public final void onClose() {
        // Places the popup to the right of the panel. positionAt clamps it to the screen.
        positionAt(selected, contentX + panelWidth + 16 + 8, contentY + 2);
    }

    public final void onSelect() {
        if (items == null) {
            return;
        }

        Item2 item;
        // Swaps the selection only when one already exists and the focused item differs. A first
        // selection goes through selectItem instead.
        if ((item = (Item2) items.get(focus)) != null && selected != null && (item != selected)) {
            selected = item;
            ready = false;
        }
    }

    private void selectItem() {
    	if (items == null) {
			return;
		}

		// Clears ready so the popup stays hidden until updateClose repositions it.
		ready = false;
		focus = PanelSkin.clampCoordinate(focus, items.size() - 1, false);
		selected = (Item2) items.get(focus);

		if (type == 3) {
			updateButtons2();
		}
	}

    /**
     * extraType 1 offers drop, extraType 0, 3 and 4 offer use and equip, and extraType 2 offers
     * use.
     */
    private void updateButtons2() {
        if (type != 3) {
            return;
        }
        itemList.clear();

		// Soft-key slots are cleared first, so a state with fewer buttons leaves none stale. The
		// lower touch slots are only overwritten.
		if (!GameState.hasTouch) {
			leftBtn = rightBtn = centerBtn = null;
		}

		if(selected == null) { // no item selected
			return;
		}

		if (selected.extraType == 1) {
			itemList.add(dropButton);

			if (!GameState.hasTouch) {
				leftBtn = dropButton;
			}
			lowerRightBtn = dropButton;
		}
		if (selected.extraType == 0 || selected.extraType == 3 || selected.extraType == 4) {
			itemList.add(useButton);
			itemList.add(equipButton);

			if (!GameState.hasTouch) {
				leftBtn = equipButton;
				centerBtn = useButton;
			}
			lowerRightBtn = equipButton;
			lowerCenterBtn = useButton;
		}
        if (selected.extraType == 2) {
            itemList.add(useButton);

			if (!GameState.hasTouch) {
				centerBtn = useButton;
			}
            lowerCenterBtn = useButton;
        }
    }

    public final void setItems(ActorList actorList) {
        items = actorList;
        int itemCount = 0;

        if (items != null) {
            itemCount = items.size();
        }
        int maxScroll = itemCount * itemHeight - contentHeight + margin * 3;

        scroll = new MotionTracker(contentX, contentY, contentWidth, contentHeight, 0, 0, maxScroll, true);

        buildButtons();

        // Only the panel the owner currently shows resets focus and selection.
        if (this == owner.selectedItem) {
            refresh();
            updateButtons2();
        }
    }
}
