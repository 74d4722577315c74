/*
 * Provides a single text entry bar near the bottom of the screen for entering a name. Submitting
 * stores the text as the player name and sends it as a command. On devices without touch, soft-key
 * buttons with ids 0 and 1 map to clearing and submitting. The static editing flag is shared by
 * toggleEditing, the press handler and submitName.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.Screen;
import app.game.com.dorverio.onepiece.TextField;

public final class NameInputScreen extends ItemBar {

    public TextField nameField = new TextField();
    private static NameInputScreen instance;
    public static boolean editing;

    public static void cinitclone() {
        editing = false;
    }

    /**
     * Created on the first call and reused until clears() sets the reference back to null.
     */
    public static NameInputScreen getInstance() {
        if (instance == null) {
            return instance = new NameInputScreen();
        }
        return instance;
    }

    public final void toggleEditing() {
        // The assignment flips the flag. Editing starts only when the flag becomes true, and
        // turning it off does not touch the field.
        if (editing = !editing) {
            nameField.startEditing();
        }
    }

    /**
     * Id 0 clears the input and the field and ends editing, refocusing the field only without
     * touch. Id 1 submits.
     */
    public final void onPointerDrag(int id, int data) {
        switch (id) {
            case 0:
                GameCanvas.resetInput();
                nameField.setText("");
                editing = false;
                if (GameCanvas.touchEnabled) return;
                nameField.setFocused(true);
                return;
            case 1:
                submitName();
                return;
            default:
        }
    }

    protected NameInputScreen() {
        nameField.enabled = false;
        nameField.setFocused(true);
        // Sits one default button height plus the field height plus 5 pixels above the bottom. For
        // example, with screenWidth 240 the width is 220 and posX is 10.
        nameField.posY = Screen.screenHeight - Button.defaultHeight - nameField.height - 5;
        nameField.width = Screen.screenWidth - 20;
        nameField.posX = (Screen.screenWidth - nameField.width) / 2;
        nameField.setMaxLength(70);
        nameField.setHint(Strings.backLabel);
        if (!GameCanvas.touchEnabled) {
            leftSlot = new Button(Strings.okLabel, 0);
            centerSlot = new Button(Strings.backLabel, 1);
            rightSlot = nameField.toButton();
        }
    }

    public final void setScroll(int value) {
        nameField.setScroll(value);
    }

    public final void useQuickSlot() {
        nameField.update();
        super.useQuickSlot();
    }

    public final void updateAndDraw(Canvas2 canvas) {
        super.updateAndDraw(canvas);
        nameField.draw(canvas);
    }

    public final void handleSlotTouch() {
        nameField.handleInput();
        super.handleSlotTouch();
    }

    /**
     * Empty text sends nothing, but on touch devices editing still ends.
     */
    public final void submitName() {
        if (nameField.getText().length() > 0) {
            BattleScene.player.playerName = nameField.getText();
            ServerPacketSender.getInstance().sendCommand(nameField.getText());
            nameField.setText("");
        }
        if (GameCanvas.touchEnabled) editing = false;
    }

    public static void clears() {
        instance = null;
        editing = false;
    }

    static {
        Static.regClass(54);
        cinitclone();
    }
}
