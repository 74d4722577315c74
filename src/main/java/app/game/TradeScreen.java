/*
 * Runs a two-party trade window. An inventory grid on the left is scrolled by scrollPanel, and
 * eight offer slots sit on the right: 0 to 3 for myOffer and 4 to 7 for partnerOffer.
 * highlightHidden chooses which side has focus (0 inventory, 1 offer slots) and selectedIndex the
 * cell within it; key and touch handlers move these, and refreshSelection then rebuilds
 * selectedItem and the context buttons. Each button carries an id that comes back to
 * onPointerPress, which opens amount or chat dialogs and sends trade requests through
 * ServerPacketSender. layout must run before any drawing or input, since it creates the buttons,
 * both Actors and all slot coordinates.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.SpriteImage;

public final class TradeScreen
  extends CraftPanel
{
  /**
   * Static screen reference; in this class it is only cleared, by clears().
   */
  public static TradeScreen instance15;
  /**
   * Own side of the trade. Its items (hitEffects), tradeState, timeLeft and pending chat text are
   * read by the drawing and button code.
   */
  public Actor myOffer;
  /**
   * Partner side, shown on the lower offer row and in slots 4 to 7.
   */
  public Actor partnerOffer;
  /**
   * Four text positions, all at baseX: own name, own timer, partner name and partner timer.
   */
  private int[][] anchors;
  private Button prevButton;
  private Button nextButton;
  private Button offerButton;
  private Button confirmButton2;
  private Button lockButton;
  private Button clearButton;
  private ChoiceDialog dialog;
  /**
   * Left edge of the centred four-slot offer block; baseY is its top and equals gridY.
   */
  private int baseX;
  private int baseY;
  
  public TradeScreen(byte kind)
  {
    super((byte)6);
  }
  
  public final void layout(byte paramByte)
  {
    // Caps the cell size so eight cells fit in the width less 30 px. Example: width 270 allows at
    // most 240 / 8 = 30.
    if (this.cellSize * 8 > this.width - 30) {
      this.cellSize = ((this.width - 30) / 8);
    }
    // Trims the grid to whole cells; for example, a grid 200 wide with 30 px cells becomes 180.
    this.gridWidth -= this.gridWidth % this.cellSize;
    // Centres a four-slot row, each slot cellSize + 2 wide, in the space right of the grid: the
    // centre of that space minus two slot widths.
    this.baseX = (this.originX + this.gridWidth + (this.width - this.gridWidth) / 2 - (this.cellSize + 2 << 1));
    this.baseY = this.gridY;
    this.anchors = ChaseController.createIntPairs(4, 2);
    this.anchors[0][0] = this.baseX;
    this.anchors[0][1] = this.baseY;
    this.anchors[1][0] = this.baseX;
    // The own timer goes just under the own slot row, which starts at baseY + 15. The partner name
    // sits 12 px lower, and the partner timer goes under the partner row.
    this.anchors[1][1] = (this.baseY + 18 + this.cellSize + 1);
    this.anchors[2][0] = this.baseX;
    this.anchors[2][1] = (this.baseY + 18 + this.cellSize + 13);
    this.anchors[3][0] = this.baseX;
    this.anchors[3][1] = (this.baseY + 18 + this.cellSize + 15 + this.cellSize + 18);
    this.slotPositions = ChaseController.createIntPairs(8, 2);
    for (int i = 0; i < this.slotPositions.length; i++)
    {
      // Slots run four per row (column i % 4, row i / 4), with rows 30 + cellSize apart. Example
      // with cellSize 30: slot 5 lands at baseX + 32, baseY + 75.
      this.slotPositions[i][0] = (this.baseX + i % 4 * (this.cellSize + 2));
      this.slotPositions[i][1] = (this.baseY + 15 + i / 4 * (30 + this.cellSize));
    }
    this.columns = (this.gridWidth / this.cellSize);
    // Rows needed for a full bag, rounded up. For example, capacity 40 over 5 columns gives 8
    // rows, so 30 px cells in a grid 150 px high give a scroll range of 90 px.
    int itemRows = (Player.capacity - 1) / this.columns + 1;
    int maxScroll = itemRows * this.cellSize - this.gridHeight;
    this.scrollPanel = new CameraTracker(this.gridX, this.gridY, this.gridWidth, this.gridHeight, 0, 0, maxScroll, true);
    
    this.myOffer = new Actor();
    this.myOffer.name = BattleScene.player.name;
    // Names longer than 12 characters are shown as their first 8 characters plus "...".
    if (this.myOffer.name.length() > 12) {
      this.myOffer.name = (BattleScene.player.name.substring(0, 8) + "...");
    }
    this.partnerOffer = new Actor();
    
    this.dialog = new ChoiceDialog();
    
    // The numeric id given to each button is the case it triggers in onPointerPress; -1 is the
    // close button.
    this.actionButton = new Button(Strings.addItemLabel, 0, this);
    this.nextButton = new Button(Strings.nextLabel, 1, this);
    this.prevButton = new Button(Strings.prevLabel, 2, this);
    
    this.offerButton = new Button(Strings.tradeTitle, 4, this);
    this.lockButton = new Button(Strings.lockLabel, 5, this);
    this.confirmButton2 = new Button(Strings.chatLabel, 6, this);
    this.clearButton = new Button(Strings.menuLabel, 8, this);
    
    this.closeButton = new Button(Strings.closeLabel, -1, this);
    if (GameCanvas.touchMode)
    {
      this.closeButton.setup(this.originX + this.width - 15, this.originY - 15 + 10 + 8, MenuPanel.primaryMenu, "");
      
      // Next/prev and lock/offer share the same two spots at the bottom. setItems and the popup
      // menu add only one pair at a time, chosen by tradeState.
      this.nextButton.setup(this.originX + this.gridWidth + (this.width - this.gridWidth) / 2 - 4 + Button.defaultWidth / 2, this.originY + this.height - Button.defaultHeight / 2 - 5, null, this.nextButton.label);
      this.prevButton.setup(this.originX + this.gridWidth + (this.width - this.gridWidth) / 2 - Button.defaultWidth / 2 + 4, this.originY + this.height - Button.defaultHeight / 2 - 5, null, this.prevButton.label);
      
      this.components.add(this.nextButton);
      this.components.add(this.prevButton);
      
      this.lockButton.setup(this.originX + this.gridWidth + (this.width - this.gridWidth) / 2 + Button.defaultWidth / 2 - 4, this.originY + this.height - Button.defaultHeight / 2 - 5, null, this.lockButton.label);
      this.offerButton.setup(this.originX + this.gridWidth + (this.width - this.gridWidth) / 2 - Button.defaultWidth / 2 + 4, this.originY + this.height - Button.defaultHeight / 2 - 5, null, this.offerButton.label);
      
      int labelWidth = FontLoader.font.stringWidth(this.myOffer.name);
      
      // The chat button is an image placed right after the own name on the name line.
      this.confirmButton2.setSprite(this.baseX + labelWidth + 13, this.baseY + 4, BattleHud.otherImages[1], "", 2);
      
      this.components.add(this.confirmButton2);
      
      resetButtonStates();
    }
    // Shared slot array sized to the eight offer slots.
    CraftPanel.slots = new Item[this.slotPositions.length];
    
    this.titleText = Strings.tradeTitle;
    // Without touch, close and the add button are bound to the soft keys; setItems later rebinds
    // the second key to clearButton.
    if (!GameCanvas.touchMode)
    {
      this.cancelButton = this.closeButton;
      this.secondButton = this.actionButton;
    }
    this.defaultButton = this.actionButton;
    this.clearTarget = this.clearButton;
    
    this.backButton = this.closeButton;
  }
  
  private void resetButtonStates()
  {
    for (int i = 0; i < this.components.size(); i++)
    {
      Button button;
      (button = (Button)this.components.get(i)).depth = 1;
    }
  }
  
  public final void onPointerPress(int pointerId, int itemIndex)
  {
    switch (pointerId)
    {
    case 0: 
      if (this.selectedItem != null)
      {
        // Kind-3 items, and items already in the own offer, skip the amount dialog and send
        // request 1 with amount 1 at once. For an offered item the action button shows the remove
        // label.
        if ((this.selectedItem.kind != 3) && (!isOffered(this.selectedItem)))
        {
          this.dialog.showMessage(Strings.itemAmountPrompt, new Button(Strings.confirmLabel, 3, 1, this), true, Strings.amountTitle);
          GameCanvas.activeDialog = this.dialog;
        }
        else
        {
          ServerPacketSender.getInstance().sendByteShortByteIntString((byte)1, this.selectedItem.itemId, this.selectedItem.kind, 1, "");
        }
      }
      break;
    // Closing returns to the parent screen, or to the game screen if there is none, and then sends
    // request 5.
    case -1: 
      if (this.parentScreen != null) {
        this.parentScreen.open(this.parentScreen.parentScreen);
      } else {
        GameCanvas.gameScreen.show();
      }
      ServerPacketSender.getInstance().sendByteShortByteIntString((byte)5, (short)0, (byte)0, 1, "");
      break;
    case 1: 
      ServerPacketSender.getInstance().sendByteShortByteIntString((byte)3, (short)0, (byte)0, 1, "");
      break;
    case 2: 
      // Money entry reuses the amount dialog; its confirm button carries 0, so case 3 sends money
      // instead of an item.
      this.dialog.showMessage(Strings.moneyAmountPrompt, new Button(Strings.confirmLabel, 3, 0, this), true, Strings.prevLabel);
      
      GameCanvas.activeDialog = this.dialog;
      break;
    case 3: 
      // A negative or unparsable amount becomes 0 and is still sent.
      int amount = 0;
      try
      {
        amount = Integer.parseInt(this.dialog.textBox.getText());
        if (amount < 0) {
          amount = 0;
        }
      }
      catch (Exception ex)
      {
        amount = 0;
      }
      // itemIndex 0 matches the confirm button built in case 2 and sends money with item id 0 and
      // kind 6. Value 1 matches the one built in case 0 and sends the selected item's id and kind.
      if (itemIndex == 0) {
        ServerPacketSender.getInstance().sendByteShortByteIntString((byte)1, (short)0, (byte)6, amount, "");
      } else if (itemIndex == 1) {
        ServerPacketSender.getInstance().sendByteShortByteIntString((byte)1, this.selectedItem.itemId, this.selectedItem.kind, amount, "");
      }
      GameCanvas.clearPopups();
      // A new dialog replaces the used one, so the next prompt does not reuse this instance.
      this.dialog = new ChoiceDialog();
      
      break;
    case 4: 
      ServerPacketSender.getInstance().sendByteShortByteIntString((byte)4, (short)0, (byte)0, 1, "");
      break;
    case 5: 
      // Sends request 5 and leaves the screen: the same steps as closing, but with the request
      // sent first.
      ServerPacketSender.getInstance().sendByteShortByteIntString((byte)5, (short)0, (byte)0, 1, "");
      if (this.parentScreen != null) {
        this.parentScreen.open(this.parentScreen.parentScreen);
      } else {
        GameCanvas.gameScreen.show();
      }
      break;
    case 6: 
      this.dialog.showMessage(Strings.chatPrompt, new Button(Strings.sendLabel, 7, this), false, Strings.chatLabel);
      
      GameCanvas.activeDialog = this.dialog;
      break;
    case 7: 
      String text = this.dialog.textBox.getText();
      if ((text != null) && (text.length() > 0))
      {
        ServerPacketSender.getInstance().sendByteShortByteIntString((byte)2, (short)0, (byte)0, 1, text);
        
        // Stored so the next reset shows the sent text in a bubble above the own name.
        this.myOffer.pendingText = text;
      }
      GameCanvas.clearPopups();
      this.dialog = new ChoiceDialog();
      
      break;
    case 8: 
      Object toggles = new ObjectList();
      // reset blanks this label while the popup is hidden; it is restored so the button reads as
      // text inside the popup menu.
      this.confirmButton2.label = Strings.chatLabel;
      ((ObjectList)toggles).add(this.confirmButton2);
      // Same tradeState choice as in setItems: 0 adds prev and next, 1 adds offer and lock, 2 adds
      // lock only.
      if (this.myOffer.tradeState == 0)
      {
        ((ObjectList)toggles).add(this.prevButton);
        ((ObjectList)toggles).add(this.nextButton);
      }
      else if (this.myOffer.tradeState == 1)
      {
        ((ObjectList)toggles).add(this.offerButton);
        ((ObjectList)toggles).add(this.lockButton);
      }
      else if (this.myOffer.tradeState == 2)
      {
        ((ObjectList)toggles).add(this.lockButton);
      }
      GameCanvas.popupMenu.show((ObjectList)toggles, 2, Strings.menuTitle);
    }
  }
  
  public final void drawDetails(Canvas2 paramCanvas2)
  {
    FontLoader.font.drawString(paramCanvas2, this.myOffer.name, this.anchors[0][0], this.anchors[0][1], 0);
    ItemBar.frameSet14.drawFrame(0, this.anchors[1][0] + ItemBar.frameSet14.frameWidth / 2, this.anchors[1][1] + 5, 0, 3, paramCanvas2);
    FontLoader.numberFont.drawString(paramCanvas2, ItemBar.formatMillis(this.myOffer.timeLeft), this.anchors[1][0] + ItemBar.frameSet14.frameWidth + 1, this.anchors[1][1], 0);
    
    FontLoader.font.drawString(paramCanvas2, this.partnerOffer.name, this.anchors[2][0], this.anchors[2][1], 0);
    ItemBar.frameSet14.drawFrame(0, this.anchors[3][0] + ItemBar.frameSet14.frameWidth / 2, this.anchors[3][1] + 5, 0, 3, paramCanvas2);
    FontLoader.numberFont.drawString(paramCanvas2, ItemBar.formatMillis(this.partnerOffer.timeLeft), this.anchors[3][0] + ItemBar.frameSet14.frameWidth + 1, this.anchors[3][1], 0);
    // An offer row gets a frame 2 px outside its four slots when tradeState is above 0, and a
    // second frame 3 px outside when it is 2. The own row is at baseY + 15 and the partner row at
    // baseY + 45 + cellSize, matching slotPositions.
    if (this.myOffer.tradeState > 0)
    {
      paramCanvas2.setColor(-65536);
      paramCanvas2.drawRect(this.baseX - 2, this.baseY - 2 + 15, (this.cellSize + 2 << 2) + 4, this.cellSize + 4);
    }
    if (this.myOffer.tradeState == 2)
    {
      paramCanvas2.setColor(-16776961);
      paramCanvas2.drawRect(this.baseX - 3, this.baseY - 3 + 15, (this.cellSize + 2 << 2) + 6, this.cellSize + 6);
    }
    if (this.partnerOffer.tradeState > 0)
    {
      paramCanvas2.setColor(-65536);
      paramCanvas2.drawRect(this.baseX - 2, this.baseY - 2 + 45 + this.cellSize, (this.cellSize + 2 << 2) + 4, this.cellSize + 4);
    }
    if (this.partnerOffer.tradeState == 2)
    {
      paramCanvas2.setColor(-16776961);
      paramCanvas2.drawRect(this.baseX - 3, this.baseY - 3 + 45 + this.cellSize, (this.cellSize + 2 << 2) + 6, this.cellSize + 6);
    }
  }
  
  public final void drawGrid(Canvas2 paramCanvas2)
  {
    int i;
    // Empty boxes are drawn for all eight slots first, so items are painted over them.
    for (i = 0; i < this.slotPositions.length; i++) {
      ItemBar.drawSlotBox(paramCanvas2, this.slotPositions[i][0], this.slotPositions[i][1], this.cellSize, this.cellSize, (byte)1, 3);
    }
    Object item;
    // Own items fill slots 0 to 3 in list order and partner items fill slots 4 to 7. Kind-3 items
    // get an icon drawn under the normal item drawing.
    for (i = 0; i < this.myOffer.hitEffects.size(); i++)
    {
      item = (Item)this.myOffer.hitEffects.get(i);
      if (((Item)item).kind == 3) {
        ((Item)item).drawIcon(paramCanvas2, this.slotPositions[i][0] + this.cellSize / 2, this.slotPositions[i][1] + this.cellSize / 2, this.cellSize);
      }
      ((Item)item).draw(paramCanvas2, this.slotPositions[i][0] + this.cellSize / 2, this.slotPositions[i][1] + this.cellSize / 2, this.cellSize);
    }
    for (i = 0; i < this.partnerOffer.hitEffects.size(); i++)
    {
      item = (Item)this.partnerOffer.hitEffects.get(i);
      if (((Item)item).kind == 3) {
        ((Item)item).drawIcon(paramCanvas2, this.slotPositions[(i + 4)][0] + this.cellSize / 2, this.slotPositions[(i + 4)][1] + this.cellSize / 2, this.cellSize);
      }
      ((Item)item).draw(paramCanvas2, this.slotPositions[(i + 4)][0] + this.cellSize / 2, this.slotPositions[(i + 4)][1] + this.cellSize / 2, this.cellSize);
    }
    // The selection frame is drawn only while the offer slots have focus; low detail drops the
    // inner second frame.
    if (this.highlightHidden == 1)
    {
      i = 0;
      for (; i < this.slotPositions.length; i++) {
        if (this.selectedIndex == i)
        {
          paramCanvas2.setColor(-1);
          paramCanvas2.drawRect(this.slotPositions[i][0] + 1, this.slotPositions[i][1] + 1, this.cellSize - 2, this.cellSize - 2);
          if (!GameCanvas.lowDetail) {
            paramCanvas2.drawRect(this.slotPositions[i][0] + 2, this.slotPositions[i][1] + 2, this.cellSize - 4, this.cellSize - 4);
          }
        }
      }
    }
  }
  
  public final void drawOverlay(Canvas2 paramCanvas2)
  {
    if (this.myOffer.bubble != null) {
      this.myOffer.bubble.updateAndDraw(paramCanvas2);
    }
    if (this.partnerOffer.bubble != null) {
      this.partnerOffer.bubble.updateAndDraw(paramCanvas2);
    }
  }
  
  public final void drawHighlight(Canvas2 paramCanvas2, int paramInt1, int paramInt2, Item tab)
  {
    // Marks inventory items already in the own offer. The icon is loaded on the first such call
    // and drawn only from the next call on.
    if (isOffered(tab)) {
      if (ItemBar.sprite12 == null)
      {
        ItemBar.sprite12 = SpriteImage.loadScaled("/interface/icontrade2.png");
      }
      else
      {
        paramCanvas2.drawImage(ItemBar.sprite12, paramInt1, paramInt2, 36);
      }
    }
  }
  
  public final void reset()
  {
    super.reset();
    flushMessages(this.myOffer);
    flushMessages(this.partnerOffer);
    // In touch mode the chat button's label is blanked whenever the popup menu is closed, leaving
    // only its sprite.
    if ((GameCanvas.touchMode) && (!GameCanvas.popupMenu.visible) && (this.confirmButton2.label.length() > 0)) {
      this.confirmButton2.label = "";
    }
  }
  
  public final void useQuickSlot()
  {
    boolean itemsChanged = false;
    // With inventory focus, pairs 0 and 2 step one cell, and pairs 1 and 3 step one row of
    // columns.
    if (this.highlightHidden == 0)
    {
      if (GameCanvas.isKeyPairPressed(0))
      {
        this.selectedIndex -= 1;
        GameCanvas.clearKeyPair(0);
        itemsChanged = true;
      }
      else if (GameCanvas.isKeyPairPressed(2))
      {
        // Stepping right past the last column, or past the last bag item, moves focus to offer
        // slot 0.
        if ((this.selectedIndex % this.columns != this.columns - 1) && (this.selectedIndex < Player.bag.size() - 1)) {
          this.selectedIndex += 1;
        } else {
          this.highlightHidden = 1;
          this.selectedIndex = 0;
        }
        GameCanvas.clearKeyPair(2);
        itemsChanged = true;
      }
      else if (GameCanvas.isKeyPairPressed(1))
      {
        if (this.selectedIndex >= this.columns) {
          this.selectedIndex -= this.columns;
        }
        GameCanvas.clearKeyPair(1);
        itemsChanged = true;
      }
      else if (GameCanvas.isKeyPairPressed(3))
      {
        // Down is blocked when the row below would pass the bag's end. Example: with 12 items and
        // 5 columns, index 8 stays put, since 8 is not below 7.
        if (this.selectedIndex < Player.bag.size() - this.columns) {
          this.selectedIndex += this.columns;
        }
        GameCanvas.clearKeyPair(3);
        itemsChanged = true;
      }
    }
    else if (this.highlightHidden == 1)
    {
      if (GameCanvas.isKeyPairPressed(0))
      {
        // With offer focus, left from column 0 returns focus to inventory cell 0.
        if (this.selectedIndex % 4 == 0)
        {
          this.highlightHidden = 0;
          this.selectedIndex = 0;
        }
        else
        {
          this.selectedIndex -= 1;
        }
        GameCanvas.clearKeyPair(0);
        itemsChanged = true;
      }
      else if (GameCanvas.isKeyPairPressed(2))
      {
        // Right stops at column 3, and then itemsChanged stays false, so the selection is not
        // rebuilt.
        if (this.selectedIndex % 4 < 3)
        {
          this.selectedIndex += 1;
          itemsChanged = true;
        }
        GameCanvas.clearKeyPair(2);
      }
      else if (GameCanvas.isKeyPairPressed(1))
      {
        // Up and down only switch between the own row (0 to 3) and the partner row (4 to 7).
        if (this.selectedIndex >= 4) {
          this.selectedIndex -= 4;
        }
        GameCanvas.clearKeyPair(1);
        itemsChanged = true;
      }
      else if (GameCanvas.isKeyPairPressed(3))
      {
        if (this.selectedIndex < 4) {
          this.selectedIndex += 4;
        }
        GameCanvas.clearKeyPair(3);
        itemsChanged = true;
      }
    }
    // Runs the selection rebuild before the superclass handles the same frame's input.
    if (itemsChanged) {
      refreshSelection();
    }
    super.useQuickSlot();
    handleInput();
  }
  
  public final void handleSlotTouch()
  {
    // A release outside the inventory grid is tested against each offer slot, and the first hit is
    // selected. A release inside the grid only moves focus back to the inventory.
    if (!GameCanvas.isTouchReleasedInRect(this.gridX, this.gridY, this.gridWidth, this.gridHeight))
    {
      for (int i = 0; i < this.slotPositions.length; i++) {
        if (GameCanvas.isTouchReleasedInRect(this.slotPositions[i][0], this.slotPositions[i][1], this.cellSize, this.cellSize))
        {
          this.highlightHidden = 1;
          this.selectedIndex = i;
          refreshSelection();
          break;
        }
      }
    }
    else {
      this.highlightHidden = 0;
    }
    super.handleSlotTouch();
  }
  
  public final void refreshSelection()
  {
    this.autoPlace = false;
    if (this.highlightHidden == 0)
    {
      // The index is passed to ItemBar.clampOrWrap with the last bag index as its bound.
      this.selectedIndex = ItemBar.clampOrWrap(this.selectedIndex, Player.bag.size() - 1, false);
      if (!GameCanvas.touchMode) {
        // Scrolls so the selected row sits near mid-panel. Example: index 12, 5 columns, 30 px
        // cells and height 200 give (2 + 1) * 30 - 100 = -10.
        this.scrollPanel.setScrollPos((this.selectedIndex / this.columns + 1) * this.cellSize - this.height / 2);
      }
    }
    // buildSelection reads the bag or an offer list at selectedIndex, so it runs only for a
    // non-negative index.
    if (this.selectedIndex >= 0) {
      setItems(buildSelection());
    }
  }
  
  public final ObjectList buildSelection()
  {
    ObjectList buttonList = null;
    Item itemInfo;
    if (this.highlightHidden == 0)
    {
      // A null bag entry keeps the previous selectedItem.
      if ((itemInfo = (Item)Player.bag.get(this.selectedIndex)) != null) {
        this.selectedItem = itemInfo;
      }
      if (this.selectedItem != null)
      {
        this.actionButton.label = Strings.addItemLabel;
        if (isOffered(this.selectedItem)) {
          this.actionButton.label = Strings.removeItemLabel;
        }
        // Only inventory focus yields a button list; offer focus returns null, so setItems shows
        // only the fixed buttons.
        buttonList = Item.buildInventoryList();
      }
    }
    else if (this.highlightHidden == 1)
    {
      // Cleared first, so an empty offer slot leaves no item selected.
      this.selectedItem = null;
      if (this.selectedIndex < 4)
      {
        if ((this.selectedIndex < this.myOffer.hitEffects.size()) && 
          ((itemInfo = (Item)this.myOffer.hitEffects.get(this.selectedIndex)) != null)) {
          this.selectedItem = itemInfo;
        }
      }
      else if ((this.selectedIndex < 8) && (this.selectedIndex - 4 < this.partnerOffer.hitEffects.size()) && 
        ((itemInfo = (Item)this.partnerOffer.hitEffects.get(this.selectedIndex - 4)) != null)) {
        this.selectedItem = itemInfo;
      }
    }
    return buttonList;
  }
  
  public final void setItems(ObjectList items)
  {
    this.secondButton = null;
    this.firstButton = null;
    
    this.components.clear();
    if (items != null)
    {
      if (GameCanvas.touchMode)
      {
        // In touch mode the given list itself becomes the component list, and the fixed buttons
        // below are appended to it.
        this.components = items;
        for (int i = 0; i < this.components.size(); i++)
        {
          Button button = (Button)this.components.get(i);
          if (i == 0) {
            button = ItemBar.positionSlot(button, 1);
          }
          if (i == 1) {
            ItemBar.positionSlot(button, 2);
          }
        }
      }
      else
      {
        // Without touch, the first two list entries become the soft-key buttons; the later
        // assignment of clearButton replaces the second one.
        for (int i = 0; i < items.size(); i++)
        {
          Button button = (Button)items.get(i);
          if (i == 0) {
            this.firstButton = button;
          }
          if (i == 1) {
            this.secondButton = button;
          }
        }
      }
    }
    if (GameCanvas.touchMode)
    {
      this.components.add(this.closeButton);
      this.components.add(this.confirmButton2);
      if (this.myOffer.tradeState == 0)
      {
        this.components.add(this.nextButton);
        this.components.add(this.prevButton);
      }
      else if (this.myOffer.tradeState == 1)
      {
        this.components.add(this.offerButton);
        this.components.add(this.lockButton);
      }
      else if (this.myOffer.tradeState == 2)
      {
        this.components.add(this.lockButton);
      }
    }
    else
    {
      this.cancelButton = this.closeButton;
      this.secondButton = this.clearButton;
    }
    // Every component, including the fixed ones, gets depth 1.
    resetButtonStates();
  }
  
  public final boolean hasEquipped(short itemId, byte kind)
  {
    return false;
  }
  
  public final void applyExtras()
  {
    this.autoPlace = false;
    refreshSelection();
  }
  
  public final void advanceAnimation() {}
  
  // True when an item with the same id and kind is already in the own offer.
  private boolean isOffered(Item paramItem)
  {
    Item offered;
    for (int i = 0; i < this.myOffer.hitEffects.size(); i++) {
      if ((offered = (Item)this.myOffer.hitEffects.get(i)).itemId == paramItem.itemId) {
        if (offered.kind == paramItem.kind) {
          return true;
        }
      }
    }
    return false;
  }
  
  public final void showItemButtons()
  {
    // Removes every component except the close button. i is stepped back after each removal, so
    // the element that moves into that index is still checked.
    for (int i = 0; i < this.components.size(); i++)
    {
      Button button;
      if ((button = (Button)this.components.get(i)) != this.closeButton)
      {
        this.components.remove(button);
        i--;
      }
    }
    // Leaves offer and lock visible, the same pair setItems shows for tradeState 1.
    this.components.add(this.offerButton);
    this.components.add(this.lockButton);
    if (GameCanvas.touchMode) {
      this.components.add(this.confirmButton2);
    }
    resetButtonStates();
  }
  
  public final void showOfferButtons()
  {
    for (int i = 0; i < this.components.size(); i++)
    {
      Button button;
      if ((button = (Button)this.components.get(i)) != this.closeButton)
      {
        this.components.remove(button);
        i--;
      }
    }
    // Standing alone at the bottom, lock is centred in the right area instead of sharing a spot
    // with another button.
    this.lockButton.setup(this.originX + this.gridWidth + (this.width - this.gridWidth) / 2, this.originY + this.height - Button.defaultHeight / 2 - 5, null, this.lockButton.label);
    
    this.components.add(this.lockButton);
    if (GameCanvas.touchMode) {
      this.components.add(this.confirmButton2);
    }
    resetButtonStates();
  }
  
  // Moves a pending chat text into the actor's bubble and drops the bubble once it has expired.
  private void flushMessages(Actor actor)
  {
    if (actor.pendingText != null)
    {
      String txt = actor.pendingText;
      Actor who = actor;
      TradeScreen panel = this;
      // The bubble is created on first use and reused afterwards.
      if (who.bubble == null) {
        who.bubble = new Tooltip();
      }
      who.bubble.setMessage(txt, true);
      if (who == panel.myOffer) {
        // The bubble is set half its text width to the right of baseX, 5 px above the own name or
        // the partner name.
        who.bubble.setPosition(panel.baseX + who.bubble.textWidth / 2, panel.anchors[0][1] - 5);
      } else {
        who.bubble.setPosition(panel.baseX + who.bubble.textWidth / 2, panel.anchors[2][1] - 5);
      }
      actor.pendingText = null;
    }
    // Runs on every reset, so an expired bubble is dropped on the first reset after it expires.
    if ((actor.bubble != null) && 
      (actor.bubble.isExpired())) {
      actor.bubble = null;
    }
  }
  
  public final void placePopup()
  {
    if (this.highlightHidden == 0)
    {
      // The inventory popup is placed under the selected row, corrected by the scroll position.
      placePopupAt(this.selectedItem, this.gridX, this.gridY + (this.selectedIndex / this.columns + 1) * this.cellSize - this.scrollPanel.currentPos + 4);
    }
    else if (this.highlightHidden == 1)
    {
      // The offer popup is right-aligned to the grid by the item's lineWidth, so selectedItem must
      // be set whenever the offer slots have focus.
      placePopupAt(this.selectedItem, this.gridX + this.gridWidth - this.selectedItem.lineWidth, this.gridY + 15 + this.selectedIndex / 4 * (30 + this.cellSize) - this.scrollPanel.currentPos + 4);
    }
  }
  
  public final void drawItemMark(Canvas2 paramCanvas2, Item item, int x, int y)
  {
    // A non-zero markType draws a cellSize square from ItemBar.markSprite anchored at x, y.
    if (item.markType != 0) {
      paramCanvas2.drawRegion(ItemBar.markSprite, 0, 0, this.cellSize, this.cellSize, 0, x, y, 3);
    }
  }
  
  public static void clears()
  {
    instance15 = null;
  }
  
  static
  {
    Static.regClass(65);
    cinitclone();
  }
  
  public static void cinitclone() {}
}
