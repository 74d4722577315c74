/*
 * Shows a column of MenuPanel entries with the selected panel drawn beside it, plus a shared list
 * of floating effect labels. With keys, state 0 moves through the list and state 1 hands input to
 * the selected panel; with pointer events the screen opens straight into state 1 and rows are
 * picked by tapping. Navigation changes selectedIndex, syncSelected copies that entry into
 * selected, and refreshSelection points the shared Page owner fields at it. The static effects
 * list must be created by cinitclone before render or tick run.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;

public final class ItemSelectScreen extends Page {
  public static boolean pendingRefresh;
  /**
   * The back button; its label follows state on key devices, and with pointer input it is drawn
   * only over a panel of kind 2.
   */
  private MenuItem panel;
  public MenuPanel selected = null;
  public ObjectList items = new ObjectList();
  public byte state = 0;
  private static ObjectList effects;
  private byte phase;
  public int selectedIndex = 0;
  public int slot = 0;
  public boolean highlighted = false;

  public ItemSelectScreen(int screenHeight, byte page) {
    // slot is the horizontal origin for the info box, the row list and the tap area.
    this.slot = screenHeight;
    this.phase = 0;
    this.panel = new MenuItem(Strings.defaultLabel, 0, this);
    
    // Right edge for the back button anchor; with panelWidth 200 it is slot + 22 + 89 - 75 + 150,
    // which is slot + 186.
    int right = this.slot + 22 
    		+ (MenuPanel.panelWidth - 22) / 2 - MenuPanel.panelWidth / 4 * 3 / 2 
    		+ MenuPanel.panelWidth / 4 * 3;
    int top = MenuPanel.originY + 7 + 8;

    if (PirateWarCanvas.hasPointerEvents)
      this.panel.setAnchorLabel(right, top, MenuPanel.headerFont, "");

    Page.focusButton = this.panel;
    Page.defaultButton = this.panel;
  }

  /**
   * Requires a non-empty items list with selectedIndex in range, because syncSelected reads that
   * entry.
   */
  public final void openFrom(Page parent) {
    if (!PirateWarCanvas.hasPointerEvents) {
      this.state = 0;
      syncSelected();
      this.refreshSelection();
    } else {
      this.state = 1;
      syncSelected();
      this.selected.refresh();
    }
    super.openFrom(parent);
  }

  public final void setPhase() { PirateWarCanvas.scrollOffset = 2; }

  /**
   * Only button 0 is handled, as back: on pointer devices it returns to the parent page, while on
   * key devices it leaves from state 0 but from state 1 only drops back to the list.
   */
  public final void onPress(int i, int i2) {
    switch (i){
      case 0:
        if (PirateWarCanvas.hasPointerEvents) {
          this.parent.openFrom(this.parent.parent);
          if (BattleScreen.menuIndex == 16) 
          	BattleScreen.addFloatingNumber(16, 1);
        } else if (this.state == 0) {
          this.parent.openFrom(this.parent.parent);
        } else if (this.state == 1) this.state = 0;
        break;
    }
  }

  public final void setItems(ObjectList obj) {
    this.items = obj;
    // Only the first assignment picks a panel; later calls keep the current selection and index.
    if (this.selected == null && this.items.size() > 0) {
      this.selected = (MenuPanel)this.items.get(0);
      this.selectedIndex = 0;
    }
  }

  public final void render(Graphics2 g) {
    // The parent page is drawn first so this screen appears on top of it.
    if (this.parent != null) this.parent.render(g);

    PirateWarCanvas.centerCanvasView(g);
    MenuPanel.drawInfoBox(g, this.slot, this.highlighted, this.phase);
    MenuPanel.drawItemList(g, this.slot, this.items, this.selectedIndex);
    BattleHud.drawCounterIcon(g, -BattleHud.hudX + 8, 0);

    super.render(g);

    if (this.selected != null) {
      this.selected.render(g);

      if (this.selected.kind == 2 && PirateWarCanvas.hasPointerEvents)
        this.panel.render(g, this.panel.anchorX, this.panel.anchorY);
    }

    // Effects that are active or finished, and null slots, are skipped here and in tick.
    for (int i = 0; i < effects.size(); i++) {
      MovingObject panel;
      if ((panel = (MovingObject)effects.get(i)) != null && !panel.active && !panel.finished) 
      	panel.draw(g);
    }
  }

  public final void tick() {
    MenuPanel.animFrame++;

    if (this.parent != null) this.parent.tick();

    if (!PirateWarCanvas.hasPointerEvents) {
      if (this.state == 0) {
        // Labels are compared by reference and assigned only when they differ.
        if (this.panel.label != Strings.defaultLabel)
          this.panel.label = Strings.defaultLabel;
      } else if (this.state == 1) {
        if (this.panel.label != Strings.activeLabel) 
        	this.panel.label = Strings.activeLabel;
      }
    }

    if (this.selected != null) {
      this.selected.tick();
      // The static flag lets other code request one onSelectionChanged call; it is cleared before
      // the call so it fires only once.
      if (pendingRefresh) {
        pendingRefresh = false;
        this.selected.onSelectionChanged();
      }
    }

    for (int i = 0; i < effects.size(); i++) {
      MovingObject panel;
      if ((panel = (MovingObject)effects.get(i)) != null && !panel.active && !panel.finished) 
      	panel.tick();
    }
  }

  public final void useSideItem() {
    if (this.state == 0) {
      int original = this.selectedIndex;

      // Skill slots 1 and 3 step up and down, and 0 or 2 enter the panel; each slot is released
      // after use so one press acts once.
      if (PirateWarCanvas.isSkillSlotHeld(1)) {
        this.selectedIndex--;
        PirateWarCanvas.releaseSkillSlot(1);
      } else if (PirateWarCanvas.isSkillSlotHeld(3)) {
        this.selectedIndex++;
        PirateWarCanvas.releaseSkillSlot(3);
      }

      if (PirateWarCanvas.isSkillSlotHeld(0) || PirateWarCanvas.isSkillSlotHeld(2)) {
        this.state = 1;
        this.selected.refresh();
        PirateWarCanvas.releaseSkillSlot(0);
        PirateWarCanvas.releaseSkillSlot(2);
      }

      if (original != this.selectedIndex) {
	      MenuPanel.animFrame = 0;
        // The moved index is passed to GameHud.wrapIndex together with the last valid index before
        // the new panel is selected and refreshed.
        this.selectedIndex = GameHud.wrapIndex(this.selectedIndex, 
        		this.items.size() - 1, true);
        syncSelected();
        this.refreshSelection();
        this.selected.refresh();
      }
    } else {	  
      if (this.selected != null) this.selected.useSideItem();

      // The panel may have set state back to 0, in which case the owner fields are refreshed for
      // the list.
      if (this.state == 0) this.refreshSelection();
    }
    super.useSideItem();
    resetTransient();
  }

  public final void updateSideButtons() {
    int left = this.slot + 22 - MenuPanel.rowHeight / 2;
    int top = MenuPanel.originY + 36 - MenuPanel.rowHeight / 2;
    
    // The hit area is one row wide and as tall as all rows together; for example, rowHeight 30,
    // top 100 and pointerY 165 give row 2.
    if (PirateWarCanvas.isTappedIn(left, top, MenuPanel.rowHeight, MenuPanel.rowHeight * this.items.size())) {
      int tapOffset = (PirateWarCanvas.pointerY - top) / MenuPanel.rowHeight;
      
      int size = this.items.size();
      if (tapOffset >= 0 && tapOffset < size) {
        // A hit on a row consumes the tap by clearing touchTapped.
        PirateWarCanvas.touchTapped = false;

        if (tapOffset != this.selectedIndex) {
          this.selectedIndex = tapOffset;
          syncSelected();
          this.selected.refresh();
        }

        if (!Page.isModeFlagSet((byte)1)) 
        	Page.setModeFlag((byte)1);
      }
    }

    if (this.selected != null) this.selected.updateSideButtons();

    super.updateSideButtons();
  }

  public final void syncSelected() {
    this.selected = (MenuPanel)this.items.get(this.selectedIndex);
  }

  /**
   * Clears both Page owner fields and refocuses the back button before taking the owner from the
   * selected panel.
   */
  private void refreshSelection() {
    Page.owner = null;
    Page.ownerPanel = null;
    Page.focusButton = this.panel;
    if (this.selected != null) Page.owner = this.selected.getOwner();
  }
  
  /**
   * Reuses the free slot that BattleScreen.findFreeSlot reports, appending only when it returns
   * the list size.
   */
  public static void addEffect(String key, int paint, int color, byte type, FrameImage str, int optional) {
    FloatingLabel mType = new FloatingLabel(key, paint, color, 10, str, optional);

    int found;
    if ((found = BattleScreen.findFreeSlot(effects)) == effects.size()) {
      effects.add(mType);
    } else {
      effects.set(mType, found);
    }
  }

  public final void setItemChildren(byte index, ObjectList children) {
    if (index >= 0 && index < this.items.size()) {
      MenuPanel panel = (MenuPanel)this.items.get(index);
      panel.setChildren(children);
    }
  }

  /**
   * After this, effects is null, so render, tick and addEffect need cinitclone first.
   */
  public static void clears() {
    pendingRefresh = false;
    effects = null;
  }

  static { Static.regClass(12); cinitclone(); }
  
  public static void cinitclone() {
    pendingRefresh = false;
    effects = new ObjectList();
  }
}
