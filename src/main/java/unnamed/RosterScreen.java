/*
 * Shows a fixed-size 200×180 list dialog of Message entries, drawing each row with an icon, name,
 * optional slot, text and equipment parts. Selecting another player's row pops a menu with info
 * and back. The confirm menu always offers the extra action button (id 14). That action asks the
 * world screen's detail panel to reload and turns on the loading indicator. Other actions go to
 * ListDialog.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.TextStyle;

/** 
 * 活动目录界面。
 */
public final class RosterScreen extends ListDialog {
  private MenuItem actionButton2;

  public static RosterScreen instance;

  static {
    Static.regClass(53);
    cinitclone();
  }

  public RosterScreen(byte tabId, ObjectList requiredItems, String title,
      byte colorMode) {
    super(tabId, requiredItems, title, 200, 180);
    // Action id 14 is handled directly in onPress rather than by the base dialog.
    actionButton2 = new MenuItem(Strings.rosterActionLabel, 14, this);
  }

  public final void onPress(int action, int index) {
    switch (action) {
      case 14:
        PirateWarCanvas.worldScreen.detailPanel.reload();
        showLoading = true;
        break;
      default:
        super.onPress(action, index);
        break;
    }
  }

  public final void onSelect() {
    // No menu for an empty list, a null entry, or the hero's own entry (messageId equal to the
    // hero's playerId).
    if (this.entries.size() == 0)
      return;
    this.selected = (Message) this.entries.get(this.selectedIndex);
    if (this.selected == null) {
      return;
    }
    if (this.selected.messageId == BattleScreen.hero.playerId) {
      return;
    }
    ObjectList buttonList = new ObjectList();
    buttonList.add(infoButton);
    buttonList.add(backButton);
    if (buttonList.size() > 0) {
      PirateWarCanvas.popupB.showMenu(buttonList,
          2, this.selected.name);
    }
  }

  /**
   * On pointer devices the menu holds only the action button, titled Strings.menuTitle. Key
   * devices also get info (when an entry is selected, titled with its name) and back.
   */
  public final void onConfirm() {
    ObjectList buttonList = new ObjectList();
    String roleName = Strings.menuTitle;
    if (this.entries.size() > 0) {
      this.selected = (Message) this.entries.get(this.selectedIndex);
      if (this.selected != null) {
        if (!PirateWarCanvas.hasPointerEvents) {
          buttonList.add(infoButton);
          roleName = this.selected.name;
        }
      }
    }
    buttonList.add(actionButton2);
    if (!PirateWarCanvas.hasPointerEvents) {
      buttonList.add(backButton);
    }
    PirateWarCanvas.popupB.showMenu(buttonList, 2, roleName);
  }

  public final void drawItem(Graphics2 g, Message item,
      int x, int y, int width, int height) {
    if (item == null)
      return;
    String name = item.name;
    // A non-negative slot is appended, e.g. name "X" with slot 2 becomes "X - " + slotLabel + "
    // 2"; negative slots show the bare name.
    if (item.slot >= 0) {
      name = new StringBuffer().append(name).append(" - ")
          .append(Strings.slotLabel).append(" ")
          .append(item.slot).toString();
    }
    // Row layout is relative to x, y: icon at (25, 5), name at (30, 0), text one lineHeight lower,
    // and equipment parts at half the row height plus 32.
    GameHud.sprite11.paint(item.source, x + 25, y + 5,
        0, 3, g);
    TextStyle.title.drawString(g, name, x + 30, y, 0);
    TextStyle.detail.drawString(g, item.text, x + 25, y
        + PirateWarCanvas.lineHeight, 0);
    Actor.drawEquipmentParts(g, item.rewardA, item.rewardB, item.rewardC,
        x + 10, y + this.itemHeight / 2 + 32, 0);
  }

  public static void cinitclone() {}

  public static void clears(){
    instance = null;
  }
}
