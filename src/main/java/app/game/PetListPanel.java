/*
 * Single list panel over GameData.pets, whose entries are Mail objects. Its extra TextSprite
 * buttons carry action codes 3 and 7 to 10, which come back through onPointerPress; that method
 * sends server requests or opens screens and passes any other code to SelectionPanel. onSelect and
 * onBack build context menus for the highlighted row. drawEntry paints each row, and reset
 * periodically copies battle stats onto the list.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;

public final class PetListPanel extends SelectionPanel {
    private TextSprite challengeButton;
    private TextSprite attackButton;
    private TextSprite defendButton;
    private TextSprite healButton;
    private TextSprite detailsButton;

    /**
     * Created on the first call with the list GameData.pets refers to at that moment; after
     * clears() the next call builds a new panel.
     */
    public static PetListPanel getInstance() {
        if (instance == null) {
            return instance = new PetListPanel((byte) -1, GameData.pets);
        }
        return instance;
    }

    private PetListPanel(byte i, ObjectList list) {
        super((byte) -1, list, Strings.petListTitle, 180, 180);
        // The second argument is the action code the button reports to onPointerPress.
        this.challengeButton = new TextSprite(Strings.challengeLabel, 3, 0,  this);
        this.attackButton = new TextSprite(new StringBuffer(String.valueOf(Strings.attackLabel)).append(" ").append(Strings.petLabel).toString(), 7, 0,  this);
        this.defendButton = new TextSprite(new StringBuffer(String.valueOf(Strings.defendLabel)).append(" ").append(Strings.petLabel).toString(), 8, 0,  this);
        this.healButton = new TextSprite(new StringBuffer(String.valueOf(Strings.healLabel)).append(" ").append(Strings.petLabel).toString(), 9, 0,  this);
        this.detailsButton = new TextSprite(Strings.detailsLabel, 10, 0,  this);

        // Maps the superclass's menu, cancel and confirm buttons to the centre, right and left
        // commands.
        centerCommand = this.menuButton;
        rightCommand = this.cancelButton;
        leftCommand = this.confirmButton;
    }

    public final void reloadItems() {
        if (GameCanvas.hasTouchSupport()) {
            // On touch devices the selection returns to the first row before reloading.
            selectedIndex = 0;
        }
        // Action 0 has no case here, so this call reaches SelectionPanel.onPointerPress with items
        // as the index argument.
        this.onPointerPress(0, this.items);
    }

    public final void onPointerPress(int action, int index) {
        switch (action) {
            case 3:
                if (this.selectedEntry != null) {
                    // Sends request 2 with the selected entry's id cut to a short; nothing is sent
                    // before a row has been selected.
                    ServerPacketSender.getInstance().sendByteShortD((byte) 2, (short) this.selectedEntry.id);
                }
                break;
            case 7:
                // Codes 7 and 8 send requests 2 and 3 for the player's own actor.
                ServerPacketSender.getInstance().sendByteShortD((byte) 2, BattleScene.player.actorId);
                break;
            case 8:
                ServerPacketSender.getInstance().sendByteShortD((byte) 3, BattleScene.player.actorId);
                break;
            case 9:
                GameCanvas.inputScreen.addMessage(Strings.petLabel, "", "", (byte) 0, true);
                // Opens the input screen with this panel as its target.
                GameCanvas.inputScreen.open(getInstance());
                break;
            case 10: {
                PopupDialog dialog;
                (dialog = new PopupDialog()).setContent(BattleScene.player.profile);
                GameCanvas.openPopup(dialog);
                break;
                            }

            default:
                super.onPointerPress(action, index);
        }
    }

    public final void onSelect() {
        if (this.dataList.size() == 0) {
            return;
        }

        this.selectedEntry = (Mail) this.dataList.get(this.selectedRow);
        // Rows for the player's own actor get no menu here.
        if (this.selectedEntry != null && this.selectedEntry.id != BattleScene.player.actorId) {
            ObjectList menuItems = new ObjectList();
                Mail petInfo = Mail.findById(BattleScene.player.actorId, GameData.pets);
                // Control mode defaults to 1 when the player has no entry in the pet list; only
                // mode 1 adds the challenge button.
                byte petState = 1;
                if (petInfo != null) {
                    petState = petInfo.controlMode;
                }
                // Unlike onBack, these three buttons are added without checking restrictedMode.
                menuItems.add(infoButton);
                menuItems.add(tradeButton);
                menuItems.add(dropButton);
            if (petState == 1) {
                menuItems.add(this.challengeButton);
            }

            GameCanvas.menuPopup.showMenu(menuItems, 2, selectedEntry.name);
        }
    }

    public final void onBack() {
        if (this.dataList.size() == 0) {
            return;
        }

        this.selectedEntry = (Mail) this.dataList.get(this.selectedRow);
        if (this.selectedEntry != null) {
            ObjectList menuItems = new ObjectList();
            // Attack, heal and details are always offered; defend and challenge need control mode
            // 1, and restricted mode leaves out challenge, info, trade and drop.
            menuItems.add(this.attackButton);
            menuItems.add(this.healButton);
            menuItems.add(this.detailsButton);
            Mail petInfo = Mail.findById(BattleScene.player.actorId, GameData.pets);
            byte petState = 1;
            if (petInfo != null) {
                petState = petInfo.controlMode;
            }

            if (petState == 1) {
                menuItems.add(this.defendButton);
                if (!GameCanvas.restrictedMode) {
                    menuItems.add(this.challengeButton);
                }
            }
            if (!GameCanvas.restrictedMode) {
                menuItems.add(this.infoButton);
                menuItems.add(this.tradeButton);
                menuItems.add(this.dropButton);
            }
            GameCanvas.menuPopup.showMenu(menuItems, 2, this.selectedEntry.name);
        }
    }


    public final void drawEntry(Canvas2 screen, Mail entry, int x, int y, int selected, int filter) {
        String name = entry.name;
        // A negative number hides the suffix; the name Rex with number 3 shows as "Rex - 3".
        if (entry.number >= 0) {
            name = new StringBuffer(String.valueOf(name)).append(" - ").append(entry.number).toString();
        }

        // Row state 0 uses the two-tone text, and any other state the highlight font.
        if (selected == 0) {
            drawTextPair(screen, name, x, y, 0, (byte) 0, (byte) 7);
        } else {
            FontLoader.highlightFont.drawString(screen, name, x, y, 0);
        }
        // HP bar built from the entry's hp and maxHp, 12 pixels below the name, then a small line
        // with the type name and rank 19 pixels below.
        BattleHud.drawBar(screen, (byte) 1, entry.hp, entry.maxHp, x, y + 12, 0, 6, 66, -1, false, 0, false);
        FontLoader.smallFont.drawString(screen, new StringBuffer(String.valueOf(TileMap.nameOf(entry.typeId))).append(" ").append(Strings.connectorLabel).append(" ").append(TileMap.plusOne((byte) entry.rank)).toString(), x + padding, y + 19, 0);
    }

    public final void reset() {
        super.reset();
        // The sync runs only on every 100th frame, since it compares each battle actor with each
        // pet entry.
        if (GameCanvas.frameCounter % 100 == 0) {
            for (int i = 0; i < BattleScene.actors.size(); i++) {
                Actor actor = (Actor) BattleScene.actors.get(i);
                for (int j = 0; j < GameData.pets.size(); j++) {
                    Mail object;
                    // Only team 0 actors update the pet entry with the same id, copying hp, maxHp
                    // and level.
                    if ((object = (Mail) GameData.pets.get(j)).id == actor.actorId && actor.team == 0) {
                        object.setPosition(actor.hp, actor.maxHp, actor.level);
                    }
                }
            }

        }
    }

    public static void clears() {
        instance = null;
    }

    static {
        Static.regClass(67);
        cinitclone();
    }

    public static void cinitclone() {}

    public static PetListPanel instance;
}
