/*
 * Runs the battle and field scene, and holds its shared state in static fields: the hero, the
 * current target, and lists of units, actors, popups, staged effects, trigger events and
 * particles. onTick moves the scene forward one frame. It turns pending trigger events into spawns
 * or moves, updates and prunes units and actors, steers the camera, moves visible staged effects
 * into actors, and ages particles. update draws one frame: map layers back to front, units
 * interleaved by depth with layer-3 objects, then actors, popups and the HUD, each gated by
 * battleMode and the input-block flags. onScroll turns widget action ids into menus, popups and
 * PacketSender requests, and cinitclone must build the static lists before the scene is opened,
 * drawn or ticked.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameMidlet;
import com.dorverio.onepiece2.Screen;

/**
 * Most state is static so the spawn, popup and event helpers can be called without an instance;
 * instance fields hold the widgets, the dialogs and the cursors of the depth-merge draw loop.
 */
public final class BattleScene extends GameScreen2 {

    /**
     * The local player's unit. Effects it owns skip the effect cap, clearUnits never marks it
     * removed, and handleEvent gives it a move target instead of a home position.
     */
    public static Player hero;
    /**
     * Selected unit whose name and HP bar update draws in battleMode 0; onTick drops it as soon as
     * isImmovable returns true.
     */
    public static Character target = null;
    /**
     * Unit that the per-unit actions in onScroll work on; each of those cases does nothing further
     * while it is null.
     */
    public static Character focus;
    /**
     * Characters that are updated each tick and drawn merged with layer-3 objects; onTick prunes
     * removed entries, in some cases only after their stunTimer runs out.
     */
    public static ActorList units;
    /**
     * Staging list for skill effects and use requests. onTick drains it once per tick after the
     * actors update; entries whose isVisible is false at that moment are dropped, not moved.
     */
    private static ActorList queuedEffects;
    /**
     * Drawn in three passes by layer (-1, 0, 1). Finished entries that are not yet removed stay in
     * the list as reusable slots found by firstFreeSlot.
     */
    public static ActorList actors;
    /**
     * Floating popups, drawn after layer-0 actors; finished entries are reused as slots the same
     * way as in actors.
     */
    public static ActorList popups;
    /**
     * Heroes registered through addHero, which are also placed in the layer-3 draw list;
     * clearUnits empties this list.
     */
    public static ActorList overlays;
    /**
     * Queue of TriggerData that onTick consumes from index 0; entries marked used by
     * completeEvents are discarded without being handled.
     */
    public static ActorList pendingEvents;
    /**
     * Merge cursors into units and TileMap.layerLists[3] for the depth-ordered draw loop in
     * update.
     */
    private int unitIndex;
    private int objectIndex;
    private Character currentUnit;
    /**
     * Sentinel unit used once the real units run out. Its posY is set to 10000 each frame, so
     * every remaining layer-3 object compares as lying in front of it and gets drawn.
     */
    private Character placeholder = new Character();
    /**
     * Shared by drawLayer and the merge loop in update; it holds whichever object was handled
     * last.
     */
    private static WorldObject currentObject;
    /**
     * Sentinel object used once layer 3 runs out. Its posY of 10000 makes the comparison fall
     * through to the unit, so the remaining units keep drawing.
     */
    private static WorldObject defaultObject;
    /**
     * Shared HUD panel, created in cinitclone and laid out again by every constructor call.
     */
    public static HudPanel hud;
    /**
     * For each widget, the number after the label matches a case in onScroll, and the optional
     * second number matches the value that case reads.
     */
    public Widget backButton;
    public Widget retryButton;
    public Widget toggleButton;
    public Widget infoButton;
    public Widget whisperButton;
    public Widget restButton;
    public Widget equipButton;
    public Widget unequipButton;
    public static Widget partyButton;
    public Widget shopButton;
    public Widget challengeButton;
    public Widget bagButton;
    public Widget quitButton;
    public Widget cancelButton;
    public Widget statusButton;
    public Widget skillButton;
    public Widget moreButton;
    public Widget closeButton;
    public Widget pvpButton;
    public Widget inviteButton;
    public Widget kickButton;
    public Widget rankingButton;
    public Widget soundButton;
    public Widget giftButton;
    public Widget moreButton2;
    public Widget helpButton;
    public Widget nameButton;
    public Widget tipButton;
    public Widget accountButton;
    private Widget chatButton;
    private Widget guildButton;
    private Widget autoButton;
    public Widget serverButton;
    public Widget logoutButton;
    public Widget exitButton;
    public Widget cAutoButton;
    private Widget attackButton;
    private Widget defendButton;
    private Widget speedButton;
    private Widget cheatButton;
    public static Widget unusedButton;
    /**
     * Count of visible notices, recomputed by countReady.
     */
    public static int readyCount = 0;
    /**
     * While true, onTick moves the camera to anchor minus scroll instead of following a unit.
     * handleLeftInput sets it on the first free-camera move, and setBattleMode clears it.
     */
    public static boolean followCursor = false;
    /**
     * When true, onTick leaves the camera target untouched in battleMode 0.
     */
    public static boolean lockCamera = false;
    /**
     * Offsets subtracted from anchorX/anchorY for the free camera; each held direction changes one
     * of them by 10 per input call.
     */
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int anchorX = 0;
    public static int anchorY = 0;
    /**
     * Set to 40 whenever the free camera moves.
     */
    public static int hintTimer = 0;
    public static Map mapView;
    public static Map minimap;
    /**
     * 0 is normal play, with hero control, target display and the full HUD; any other value
     * switches to a free or unit-following camera and the side unit view.
     */
    public static byte battleMode = 0;
    /**
     * Unit the camera follows when battleMode is not 0. Case 31 sets it, and case 32 and
     * setBattleMode clear it; while it is null the free camera applies.
     */
    public static Character cameraFocus;
    public static boolean battleStarted = false;
    public static boolean pausedFlag = false;
    private ChoiceDialog choiceDialog;
    private ChoiceDialog nameDialog;
    public static ActorList unusedList;
    /**
     * Case 6 confirms the tutorial hint only when this is 10, 14, 15 or 16.
     */
    public static int stageId = -1;
    /**
     * Counts down once per tick. While it is positive in battleMode 0 with more than one unit, the
     * camera frames the first unit that is not the hero.
     */
    public static int shakeTime = 0;
    /**
     * Vertical offset added to the player info, currency and achievement panels drawn in update.
     */
    public static int pixelShift = 0;
    /**
     * Panels that are ticked in onTick, drawn in world space, and drawn again as stacked side
     * panels on the HUD.
     */
    public static ActorList achievements;
    private ActorList instanceList = new ActorList();
    private int gridSize = Screen.logicalHeight / 6;
    /**
     * Frame time of the last 30-second interval in onTick; the difference is divided by 1000
     * before the comparison with 30.
     */
    private long lastSaveTime = 0L;
    public static boolean allowAll = true;
    public static boolean forceHide = false;
    public static boolean toggleFlag = true;
    /**
     * allowType0, allowType1 and allowType2 gate slots 0, 1 and 2 in isInputBlocked. Slot 1 hides
     * target info and the HUD, and slot 2 hides speech bubbles.
     */
    public static boolean allowType1 = true;
    public static boolean allowType2 = true;
    /**
     * While set, isInputBlocked reports every slot as blocked, whatever the allowType flags say.
     */
    public static boolean blockInput = false;
    public static boolean allowType0 = true;
    public static boolean flagAr = false;
    public static boolean flagAs = false;
    public static boolean flagAt = false;
    public static boolean flagAu = false;
    public static boolean flagAv = false;
    public static byte someByte = 0;
    /**
     * Random canvas offset for the current frame, taken from GameState.shakeOffset and reset to 0
     * at the start of each update.
     */
    public static int shakeX = 0;
    public static int shakeY = 0;
    /**
     * Number of actors not finished at the last onTick; canAddEffect checks new effects against
     * it.
     */
    private static int liveEnemyCount = 0;
    /**
     * Particles from spawnParticle. Its size check of 100 or fewer lets the list reach 101
     * entries.
     */
    private static ActorList effectList;

    /**
     * Clears the player's soft keys and the queue timer before the base open runs, then reapplies
     * the current battleMode, which also resets the free-camera scroll.
     */
    public final void open() {
        GameState.player.leftBtn = null;
        GameState.player.rightBtn = null;
        GameState.player.centerBtn = null;
        HudPanel.queueTimer = 0;
        super.open();
        GameState.queuedScreen = null;
        setBattleMode(battleMode);
        // Drops the particles left from the previous visit.
        effectList.clear();
        if (GameState.tileMap.isCurrentWalkable() && Player.autoLoot) {
            Player.sendInventoryTickets((byte) 7);
        }
        countReady();
        // Becomes true only when the hero has a clan and some bubble in the item panel has
        // hasUnread; the loop stops at the first such bubble.
        ItemPanel.open = false;
        if (hero.clan != null) {
            if (GameState.itemPanel != null) {
                for (int i = 0; i < GameState.itemPanel.items.size(); ++i) {
                    SpeechBubble bubble = (SpeechBubble) GameState.itemPanel.items.get(i);
                    if (bubble.hasUnread) {
                        ItemPanel.open = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the depth offset that the draw merge adds to the posY of layer-3 objects whose state2
     * is not 1.
     */
    public final void setModeTwo() {
        GameState.offsetY = 2;
    }

    /**
     * Leaves readyCount at 0 when the notify panel or its rows are null.
     */
    public static void countReady() {
        readyCount = 0;
        if (GameState.notifyPanel != null && GameState.notifyPanel.rowItems != null) {
            for (int i = 0; i < GameState.notifyPanel.rowItems.size(); ++i) {
                Notice notice = (Notice) GameState.notifyPanel.rowItems.get(i);
                if (notice.visible) {
                    ++readyCount;
                }
            }
        }
    }

    /**
     * Builds the widgets with their onScroll ids. Without touch input, the soft keys default to
     * back on the right and rest on the left.
     */
    public BattleScene() {
        backButton = new Widget(Strings.back, 0, this);
        retryButton = new Widget(Strings.retry, 1, this);
        cAutoButton = new Widget(Strings.autoMode, 2, 0, this);
        toggleButton = new Widget(Strings.toggle, 3, 1, this);
        infoButton = new Widget(Strings.info, 27, 2, this);
        whisperButton = new Widget(Strings.whisper, 28, this);
        restButton = new Widget(Strings.rest, 6, 0, this);
        equipButton = new Widget(Strings.equip, 7, 0, this);
        unequipButton = new Widget(Strings.unequip, 8, 0, this);
        partyButton = new Widget(Strings.group, 9, 0, this);
        shopButton = new Widget(Strings.shop, 10, 0, this);
        challengeButton = new Widget(Strings.challenge, 11, 0, this);
        bagButton = new Widget(Strings.inventory, 12, 0, this);
        quitButton = new Widget(Strings.quit, 13, 0, this);
        // Shares id 13 with quitButton, so both route to case 13, which clears
        // CardSelectScreen.selectedType and opens the login menu.
        cancelButton = new Widget(Strings.info, 13, 0, this);
        statusButton = new Widget(Strings.status, 14, 0, this);
        skillButton = new Widget(Strings.status, 15, 0, this);
        moreButton = new Widget(Strings.more, 16, 0, this);
        closeButton = new Widget(Strings.close, 17, 0, this);
        pvpButton = new Widget(Strings.pk, 20, this);
        inviteButton = new Widget(Strings.inviteToGroup, 21, this);
        kickButton = new Widget(Strings.kick, 22, this);
        rankingButton = new Widget(Strings.ranking, 23, this);
        rankingButton.showCount = true;
        soundButton = new Widget(Strings.sound, 24, this);
        giftButton = new Widget(Strings.exchangeGift, 26, this);
        moreButton2 = new Widget(Strings.more, 29, this);
        helpButton = new Widget(Strings.info, 30, this);
        nameButton = new Widget(Strings.name, 33, this);
        tipButton = new Widget(Strings.tip, 35, this);
        accountButton = new Widget(String.valueOf(Strings.accountPrefix) + " " + Strings.accountName, 36, this);
        chatButton = new Widget(Strings.chat, 37, this);
        new Widget(Strings.info, 38, this);
        guildButton = new Widget(Strings.crew, 39, this);
        serverButton = new Widget(Strings.server, 40, this);
        logoutButton = new Widget(Strings.logOut, 41, this);
        exitButton = new Widget(Strings.exit, 42, this);
        attackButton = new Widget(Strings.attack, 43, this);
        if (!GameState.hasTouch) {
            rightBtn = backButton;
            leftBtn = restButton;
        }
        // hud is static, so every new instance lays the same panel out again.
        hud.layout();
    }

    /**
     * Each case returns after acting. A case that breaks instead does nothing more, usually
     * because focus, target, the party list or battleMode rules it out.
     */
    public final void onScroll(int action, int value) {
        switch (action) {
            case 0: {
                // Cycles targets only while the current target exists and can still move.
                if (target != null && !target.isImmovable()) {
                    hero.cycleTarget();
                    return;
                }
                break;
            }
            case 1: {
                ActorList menu = new ActorList();
                // The retry entry carries value 1 into case 2, and cAutoButton carries value 0.
                menu.add(new Widget(Strings.retry, 2, 1, this));
                menu.add(cAutoButton);
                GameState.showPopup(Strings.retryTitle, menu, true);
                return;
            }
            case 2: {
                // Value 0 asks for confirmation through a widget that re-enters this case with
                // value 2; values 1 and 2 send modes 1 and 0 and close every popup.
                if (value == 0) {
                    GameState.showPopupWithButton(Strings.autoModeTitle, new Widget(Strings.autoMode, 2, 2, this), true);
                    return;
                }
                if (value == 1) {
                    PacketSender.getInstance().sendMode((byte) 1);
                    GameState.closeAllPopups();
                    return;
                }
                if (value == 2) {
                    PacketSender.getInstance().sendMode((byte) 0);
                    GameState.closeAllPopups();
                    return;
                }
                break;
            }
            case 3: {
                PacketSender.getInstance().sendFlag((byte) value);
                return;
            }
            case 4: {
                // getEntries also resets the hero's idle state before the menu opens.
                GameState.sharedMenu.open(this.getEntries(), 2, Strings.rest);
                return;
            }
            case 5: {
                // Sends the chosen equip value paired with 0: -1 from the "none" entry, or 3 to 8
                // from a slot entry.
                PacketSender.getInstance().sendBytePair((byte) value, (byte) 0);
                GameState.closeAllPopups();
                return;
            }
            case 6: {
                PacketSender.getInstance().sendEmptyE();
                GameState.townMenu.setMode((byte) 0);
                GameState.menuBar.showFrom(this);
                hero.resetIdle();
                GameState.resetInput();
                // A break here skips only the tutorial confirm; the packet, menu and input resets
                // have already run.
                if (stageId != 10 && stageId != 14 && stageId != 15 && stageId != 16) break;
                TutorialHint.onConfirm(true);
                return;
            }
            case 7: {
                if (hero.hp <= 0) {
                    GameState.showMessage(Strings.deadMessage);
                    return;
                }
                ActorList menu = new ActorList();
                int slot = -1;
                // slot runs from -1 to 5, giving seven entries. Slot -1 becomes the "none" entry
                // with value -1; slot 0, for example, gets label equipSlots[3], value 3 and icon
                // frame 9 of frameSet01.
                while (slot < 6) {
                    Widget entry;
                    if (slot == -1) {
                        entry = new Widget(Strings.equipNone, 5, -1, this);
                    } else {
                        entry = new Widget(Strings.equipSlots[slot + 3], 5, slot + 3, this);
                        entry.attachSpriteAt(PanelSkin.frameSet01, 3, (slot + 3) * 3, 0);
                    }
                    menu.add(entry);
                    ++slot;
                }
                GameState.sharedMenu.open(menu, 2, Strings.equip);
                return;
            }
            case 8: {
                if (hero.hp <= 0) {
                    GameState.showMessage(Strings.deadMessage);
                    return;
                }
                // An equipCount of 0 sends the pair (-1, 0) with the off notice; any other count
                // sends (0, 0) with the on notice.
                if (hero.equipCount == 0) {
                    PacketSender.getInstance().sendBytePair((byte) -1, (byte) 0);
                    HudPanel.setCenterNotice(Strings.equipOffNotice, Fonts.yellow);
                    return;
                }
                PacketSender.getInstance().sendBytePair((byte) 0, (byte) 0);
                HudPanel.setCenterNotice(Strings.equipOnNotice, Fonts.yellow);
                return;
            }
            case 9: {
                if (target == null) break;
                target.prepare();
                return;
            }
            case 10: {
                // The shop opens only when the party list is not empty.
                if (Player.partyList.size() <= 0) break;
                ShopScreen.getInstance().loadItems();
                ShopScreen.getInstance().showFrom(GameState.player);
                return;
            }
            case 11: {
                if (focus == null) break;
                PacketSender.getInstance().sendByteShortD((byte) 0, focus.typeId);
                return;
            }
            case 12: {
                GameState.loginMenu.open();
                // With a saved username it submits the stored username and password straight away;
                // otherwise it shows the login screen.
                if (GameState.loginMenu.usernameField.getText().length() > 0) {
                    GameState.loginMenu.submitLogin(false, (byte) 0, GameState.loginMenu.usernameField.getText(), GameState.loginMenu.passwordField.getText());
                    return;
                }
                GameState.loginScreen.open();
                return;
            }
            case 13: {
                CardSelectScreen.selectedType = -1;
                GameState.loginMenu.open();
                return;
            }
            case 14: {
                GameState.chatMenu.showFrom(GameState.player);
                return;
            }
            case 15: {
                if (focus == null) break;
                sendChatMessage(focus.displayName);
                return;
            }
            case 16: {
                ActorList menu = this.buildCommandMenu();
                GameState.sharedMenu.open(menu, 2, Strings.more);
                return;
            }
            case 17: {
                // Toggles the chat panel only while this scene is the stage, no menu or popup is
                // open and the player is not offline.
                if (GameState.stage != this || GameState.currentMenu.opened || GameState.popupScreen != null || Player.offline) break;
                ChatInputPanel.getInstance().togglePanel();
                return;
            }
            case 18: {
                OptionsPanel optionsPanel;
                // When autoHeal is on, this turns it off, saves, and reloads the open menu so the
                // defend label reads off; when it is off, it opens the options panel instead.
                if (Player.autoHeal) {
                    Player.autoHeal = false;
                    DataFiles.save();
                    this.openCommandMenu();
                    return;
                }
                optionsPanel = new OptionsPanel();
                optionsPanel.refresh();
                GameState.setPopup(optionsPanel);
                return;
            }
            case 19: {
                ItemMenu3 partyMenu = new ItemMenu3();
                partyMenu.init();
                GameState.setPopup(partyMenu);
                return;
            }
            case 20: {
                if (focus == null) break;
                PacketSender.getInstance().sendByteShort((byte) 0, focus.typeId);
                return;
            }
            case 21: {
                if (FriendListPanel.dirty) {
                    FriendListPanel.getInstance().showFrom(this);
                    return;
                }
                PacketSender.getInstance().sendByteInt((byte) 2, 0);
                return;
            }
            case 22: {
                PacketSender.getInstance().sendThreeBytes((byte) 2, (byte) 2, (byte) 0);
                return;
            }
            case 23: {
                GameState.notifyPanel.showFrom(this);
                return;
            }
            case 24: {
                // Flips HudPanel.mode between 0 and 1; the label and notice follow the new value.
                if (HudPanel.mode == 0) {
                    HudPanel.mode = 1;
                } else {
                    HudPanel.mode = 0;
                }
                soundButton.label = Strings.sound;
                if (HudPanel.mode == 0) {
                    soundButton.label = Strings.soundAlt;
                    HudPanel.setCenterNotice(Strings.soundAltNotice, Fonts.yellow);
                } else {
                    HudPanel.setCenterNotice(Strings.soundNotice, Fonts.yellow);
                }
                // Saves the mode as a one-byte record. A failed save is only printed, and the new
                // mode still applies for this session.
                try {
                    byte[] setting = new byte[]{HudPanel.mode};
                    MathUtil.saveBytes("SUB_TYPETOUCH", setting);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Rebuilds the button rows and slot layout for the new mode.
                HudPanel.updateButtonRows();
                HudPanel.layoutSlots();
                return;
            }
            case 25: {
                ChoiceGridMenu gridMenu;
                if (Player.autoPickup) {
                    Player.autoPickup = false;
                    DataFiles.save();
                    this.openCommandMenu();
                    return;
                }
                gridMenu = new ChoiceGridMenu();
                gridMenu.onEnter();
                GameState.setPopup(gridMenu);
                return;
            }
            case 26: {
                if (focus == null) break;
                PacketSender.getInstance().sendByteShortE((byte) 0, focus.typeId);
                return;
            }
            case 27: {
                GameState.showPopupWithButton(Strings.logoutPrompt, this.quitButton, true);
                return;
            }
            case 28: {
                if (focus == null) break;
                String a = focus.displayName;
                PacketSender.getInstance().sendString(a);
                return;
            }
            case 29: {
                // Available only outside battleMode 0. Lists every unit with a non-zero hairStyle,
                // each with its typeId as the value for case 31.
                if (battleMode == 0) break;
                ActorList menu = new ActorList();
                menu.add(new Widget(Strings.followNone, 32, this));
                int i = 0;
                while (i < units.size()) {
                    Character unit;
                    if ((unit = (Character) units.get(i)).hairStyle != 0) {
                        menu.add(new Widget(String.valueOf(Strings.followPrefix) + unit.displayName, 31, unit.typeId, this));
                    }
                    ++i;
                }
                GameState.sharedMenu.open(menu, 2, Strings.followTitle);
                return;
            }
            case 30: {
                if (battleMode == 0) break;
                PacketSender.getInstance().sendEmptyD();
                return;
            }
            case 31: {
                // Looks the unit up by typeId with type 0; if find returns null, onTick falls back
                // to the anchor-based free camera.
                cameraFocus = Character.find(value, (byte) 0);
                return;
            }
            case 32: {
                cameraFocus = null;
                return;
            }
            case 33: {
                Widget widget;
                // The name dialog is built once, with a confirm widget that routes to case 34;
                // later opens only clear its input.
                if (nameDialog == null) {
                    this.nameDialog = new ChoiceDialog();
                    widget = new Widget(Strings.close, 34, this);
                    this.nameDialog.showInput(Strings.nameHint, widget, false, Strings.name);
                } else {
                    this.nameDialog.inputField.setText("");
                }
                GameState.setPopup(this.nameDialog);
                return;
            }
            case 34: {
                // Reached from the dialog built in case 33, so nameDialog is already set when this
                // runs.
                PacketSender.getInstance().sendByteString((byte) 0, this.nameDialog.inputField.getText());
                return;
            }
            case 35: {
                if (focus == null) break;
                PacketSender.getInstance().sendMixedString((byte) 6, focus.typeId, focus.kind, 0, "");
                return;
            }
            case 36: {
                // Builds a fresh dialog on each call; its confirm widget is chatButton, which
                // routes to case 37.
                this.choiceDialog = GameState.createChoiceDialogWithAction(Strings.pinLabels, Strings.chat, this.chatButton);
                GameState.setPopup(this.choiceDialog);
                return;
            }
            case 37: {
                // Only the first two field texts are sent, and only when there are at least two
                // fields; the confirmation message shows either way.
                if (this.choiceDialog.optionFields != null) {
                    String[] texts = new String[this.choiceDialog.optionFields.length];
                    int i = 0;
                    while (i < this.choiceDialog.optionFields.length) {
                        texts[i] = this.choiceDialog.optionFields[i].getText();
                        ++i;
                    }
                    if (texts.length >= 2) {
                        PacketSender.getInstance().sendStringPairC(texts[0], texts[1]);
                    }
                }
                GameState.showMessage(Strings.chatSent);
                return;
            }
            case 38: {
                GameState.showPopupWithButton(Strings.cancelTitle, this.cancelButton, true);
                return;
            }
            case 39: {
                ActorList menu = new ActorList();
                menu.add(GameState.player.equipButton);
                menu.add(GameState.player.unequipButton);
                GameState.sharedMenu.open(menu, 2, Strings.crew);
                return;
            }
            case 40: {
                // Until the crew panel has been shown (clanState 1) this asks for the crew record,
                // whose info packet opens it.
                if (Player.clanState != 1) {
                    PacketSender.getInstance().sendTypedValue((byte) 9, "", 0, (byte) 0);
                    GameState.showNotice(Strings.serverNotice, true);
                    Player.clanState = 0;
                    return;
                }
                if (hero.clan == null) break;
                // Created on first use from the hero's clan and reused on later opens.
                if (GameState.itemPanel == null) {
                    GameState.itemPanel = new ItemPanel(hero.clan);
                }
                GameState.itemPanel.showFrom(this);
                return;
            }
            case 41: {
                if (focus == null) break;
                PacketSender.getInstance().sendTypedValue((byte) 10, "", focus.typeId, (byte) 0);
                return;
            }
            case 42: {
                // Needs both a focus unit and its clan; the clan's id is sent rather than the
                // unit's typeId.
                if (focus == null || focus.clan == null) break;
                PacketSender.getInstance().sendTypedValue((byte) 11, "", focus.clan.id, (byte) 0);
                return;
            }
            case 43: {
                toggleFlag = !toggleFlag;
                return;
            }
            case 44: {
                // Stores the chosen value on the hero and sends it under key 0; buildCommandMenu
                // reads speedFlag to offer the opposite choice.
                hero.speedFlag = (byte) value;
                PacketSender.getInstance().sendByteFlagPairE((byte) 0, (byte) value);
                return;
            }
            case 45: {
                // Same as case 44, but for lockFlag under key 1.
                hero.lockFlag = (byte) value;
                PacketSender.getInstance().sendByteFlagPairE((byte) 1, (byte) value);
                return;
            }
            case 46: {
                String text = "";
                try {
                    // Any exception leaves text empty, so a failed fetch, a null reply or a reply
                    // of 10 characters or fewer all show noAnnouncement; for example, a
                    // 10-character reply is not shown.
                    text = GameMidlet.fetchText(GameMidlet.announcementUrl);
                }
                catch (Exception e) {
                    // falls back to the default text below
                }
                if (text != null && text.length() > 10) {
                    GameState.showMessage(text);
                    return;
                }
                GameState.showMessage(Strings.noAnnouncement);
            }
        }
    }

    /**
     * Rebuilds the toggle widgets on every call so their labels match the current flags; each
     * label is the on or off prefix joined to the feature name.
     */
    public ActorList buildCommandMenu() {
        ActorList menu = new ActorList();
        // cheatButton routes to case 25 (autoPickup) and defendButton to case 18 (autoHeal);
        // enabled is set only when the feature is on.
        this.cheatButton = new Widget(String.valueOf(Strings.off) + Strings.cheat, 25, this);
        if (Player.autoPickup) {
            this.cheatButton.label = String.valueOf(Strings.on) + Strings.cheat;
            this.cheatButton.enabled = true;
        }
        this.defendButton = new Widget(String.valueOf(Strings.off) + Strings.defend, 18, this);
        if (Player.autoHeal) {
            this.defendButton.label = String.valueOf(Strings.on) + Strings.defend;
            this.defendButton.enabled = true;
        }
        if (toggleFlag) {
            this.attackButton.label = String.valueOf(Strings.on) + Strings.attack;
        } else {
            this.attackButton.label = String.valueOf(Strings.off) + Strings.attack;
        }
        menu.add(new Widget(Strings.partyOptions, 19, this));
        menu.add(this.defendButton);
        menu.add(this.cheatButton);
        menu.add(this.attackButton);
        // speedButton carries the value to switch to: 1 with the on label while speedFlag is 0,
        // otherwise 0 with the off label.
        this.speedButton = new Widget(String.valueOf(Strings.on) + Strings.speed, 44, 1, this);
        if (hero.speedFlag != 0) {
            this.speedButton = new Widget(String.valueOf(Strings.off) + Strings.speed, 44, 0, this);
        }
        // The auto entry appears only when autoLevel is not negative, and picks its value from
        // lockFlag in the same way.
        if (Player.autoLevel >= 0) {
            this.autoButton = new Widget(String.valueOf(Strings.on) + Strings.auto, 45, 1, this);
            if (hero.lockFlag != 0) {
                this.autoButton = new Widget(String.valueOf(Strings.off) + Strings.auto, 45, 0, this);
            }
            menu.add(this.autoButton);
        }
        // The final order is party options, defend, cheat, attack, the optional auto entry, then
        // speed.
        menu.add(this.speedButton);
        return menu;
    }

    /**
     * Reloads the already open current menu in place after a toggle is switched off.
     */
    private void openCommandMenu() {
        GameState.currentMenu.loadItems(this.buildCommandMenu());
    }

    /**
     * The main menu lists shop only with a non-empty party and server only when the hero has a
     * clan.
     */
    public final ActorList getEntries() {
        hero.resetIdle();
        ActorList entries = new ActorList();
        entries.add(this.inviteButton);
        entries.add(this.kickButton);
        entries.add(this.rankingButton);
        entries.add(this.guildButton);
        if (Player.partyList.size() > 0) {
            entries.add(this.shopButton);
        }
        if (hero.clan != null) {
            entries.add(this.serverButton);
        }
        entries.add(this.statusButton);
        entries.add(this.moreButton);
        entries.add(this.nameButton);
        entries.add(this.quitButton);
        return entries;
    }

    /**
     * Applies the shake offset and the camera translation first, draws the world from back to
     * front, then switches to screen space through GameState.translateGraphics for the HUD.
     */
    public final void update(Canvas2 canvas) {
        shakeX = 0;
        shakeY = 0;
        // Above 100 the shake is vertical only, and a value of exactly 101 is set to 0 and then
        // decremented to -1; for example, 102 shakes once, then ends on the next frame. From 1 to
        // 100 it shakes on both axes and counts down to 0.
        if (GameState.shakeOffset > 0) {
            if (GameState.shakeOffset > 100) {
                shakeY = MathUtil.randomNonZero(3);
                if (GameState.shakeOffset == 101) {
                    GameState.shakeOffset = 0;
                }
            } else {
                shakeY = MathUtil.randomNonZero(3);
                shakeX = MathUtil.randomSigned(0, 2);
            }
            --GameState.shakeOffset;
        }
        // Both translations add up: the shake offset first, then minus the camera position.
        canvas.translate(shakeX, shakeY);
        canvas.translate(-GameScreen2.instance.posX, -GameScreen2.instance.posY);
        // Without an initialized tile map, only the scroll renderer (pathMode 5) or the stage
        // renderer (pathMode 8) runs.
        if (TileMap.initialized) {
            if (GameState.mapBackdrop != null) {
                GameState.mapBackdrop.paintBackground(canvas);
            }
            for (int i = 0; i < achievements.size(); ++i) {
                ((Achievements) achievements.get(i)).drawAt(canvas, GameScreen2.instance.posX);
            }
            // Layers 0 and 1 draw below the tile map and layer 2 above it; layer 3 is merged with
            // the units below, and layers 4 and 5 draw after the popups.
            BattleScene.drawLayer(canvas, 0);
            BattleScene.drawLayer(canvas, 1);
            GameState.tileMap.render(canvas);
            if (GameState.mapBackdrop != null) {
                GameState.mapBackdrop.paintMiddle(canvas);
            }
            if (minimap != null) {
                minimap.paint(canvas);
            }
            // Only kind-0 particles are drawn. The frame is colorIndex*3 + phase, so colorIndex 1
            // in phase 2 draws frame 5.
            for (int i = 0; i < effectList.size(); ++i) {
                Particle particle = (Particle) effectList.get(i);
                if (particle.kind != 0) continue;
                PanelSkin.frameSet16.drawFrame(particle.colorIndex * 3 + particle.phase, particle.x, particle.y, particle.color, 3, canvas);
            }
            HudPanel.drawTargetMarker(canvas);
            BattleScene.drawLayer(canvas, 2);
            // Layer -1 actors draw before the unit merge, so they appear under units and objects.
            for (int i = 0; i < actors.size(); ++i) {
                Actor actor = (Actor) actors.get(i);
                if (actor == null || actor.layer != -1 || actor.removed || actor.finished) continue;
                actor.draw(canvas);
            }
            // The merge below assumes units are in depth order, which this sort provides each
            // frame.
            MathUtil.sort(units);
            this.unitIndex = 0;
            this.objectIndex = 0;
            // Both sentinels are reset each frame so the comparison still works after one list is
            // exhausted.
            this.placeholder.posY = 10000;
            defaultObject.posY = 10000;
            // units and layer-3 objects are drawn interleaved by depth
            while (this.unitIndex < units.size() || this.objectIndex < TileMap.layerLists[3].size()) {
                try {
                    this.currentUnit = this.placeholder;
                    currentObject = defaultObject;
                    if (this.unitIndex < units.size()) {
                        this.currentUnit = (Character) units.get(this.unitIndex);
                        // A null unit is skipped without moving the object cursor.
                        if (this.currentUnit == null) {
                            ++this.unitIndex;
                            continue;
                        }
                    }
                    if (this.objectIndex < TileMap.layerLists[3].size()) {
                        currentObject = (WorldObject) TileMap.layerLists[3].get(this.objectIndex);
                    }
                    // A layer-3 object is drawn before the current unit once the unit's bottom
                    // edge (posY + height) reaches the object's posY. For objects whose state2 is
                    // 1 the raw posY is used; for others, posY plus GameState.offsetY.
                    if (currentObject != null && (currentObject.state2 == 1 || this.currentUnit.posY + this.currentUnit.height >= currentObject.posY + GameState.offsetY) && (currentObject.state2 != 1 || this.currentUnit.posY + this.currentUnit.height >= currentObject.posY)) {
                        ++this.objectIndex;
                        if (!currentObject.isVisible()) continue;
                        currentObject.update(canvas);
                        continue;
                    }
                    ++this.unitIndex;
                    // A null object entry is stepped past together with the unit, so the loop
                    // cannot stall on it.
                    if (currentObject == null) {
                        ++this.objectIndex;
                    }
                    if (!(this.currentUnit == null ? false : Character.isVisible(this.currentUnit))) continue;
                    this.currentUnit.update(canvas);
                }
                catch (Exception e) {
                    // an entry that fails to draw is skipped
                }
            }
            if (mapView != null) {
                mapView.draw(canvas);
            }
            // Markers move by (frameCounter % 6) times their velocity, so they cycle through six
            // positions and jump back; with vx 2 the offsets are 0, 2, 4, 6, 8 and 10.
            for (int i = 0; i < TileMap.tempList.size(); ++i) {
                Particle marker = (Particle) TileMap.tempList.get(i);
                canvas.drawRegion(PanelSkin.sprite01, 0, 0, 12, 16, TileMap.sizes[marker.side], marker.x + GameState.frameCounter % 6 * marker.vx, marker.y + GameState.frameCounter % 6 * marker.vy, 3);
                PanelSkin.drawShadowedText(canvas, marker.name, marker.labelX + GameState.frameCounter % 6 * marker.vx, marker.labelY + GameState.frameCounter % 6 * marker.vy, marker.arrowDir);
            }
            // Layer-0 actors draw above units and markers; popups, layers 4 and 5, and then
            // layer-1 actors follow on top.
            for (int i = 0; i < actors.size(); ++i) {
                Actor actor;
                if ((actor = (Actor) actors.get(i)) == null || actor.layer != 0 || actor.removed || actor.finished) continue;
                actor.draw(canvas);
            }
            for (int i = 0; i < popups.size(); ++i) {
                Actor popup;
                if ((popup = (Actor) popups.get(i)) == null || popup.removed || popup.finished) continue;
                popup.draw(canvas);
            }
            BattleScene.drawLayer(canvas, 4);
            BattleScene.drawLayer(canvas, 5);
            for (int i = 0; i < actors.size(); ++i) {
                Actor actor;
                if ((actor = (Actor) actors.get(i)) == null || actor.layer != 1 || actor.removed || actor.finished) continue;
                actor.draw(canvas);
            }
            // The target's name shows for kinds 0 and 2; its HP bar shows for kinds 0 and 1 unless
            // its state is 4.
            if (!isInputBlocked((byte) 1) && target != null && battleMode == 0) {
                if (target.kind == 0 || target.kind == 2) {
                    target.drawName(canvas, (byte) target.frame, 1);
                }
                if (target.state != 4 && (target.kind == 0 || target.kind == 1)) {
                    target.drawHpBar(canvas);
                }
            }
            // Draws every unit's speech bubble except the hero's while the player is offline.
            if (!isInputBlocked((byte) 2)) {
                for (int i = 0; i < units.size(); ++i) {
                    Character unit;
                    if ((unit = (Character) units.get(i)) == hero && Player.offline || unit.speech == null) continue;
                    unit.speech.update(canvas);
                }
            }
            HudPanel.drawEffects(canvas, true);
            // HUD drawing happens only while this scene is the active stage.
            if (GameState.stage == this) {
                if (battleMode == 0) {
                    if (TileMap.pathMode != 3 && !isInputBlocked((byte) 1)) {
                        HudPanel.drawFlash(canvas);
                    }
                    GameState.translateGraphics(canvas);
                    // Buttons and the hud draw only when the player is the stage and no menu,
                    // popup or overlay is open, outside pathMode 3.
                    if (GameState.stage == GameState.player && TileMap.pathMode != 3 && !isInputBlocked((byte) 1) && !GameState.currentMenu.opened && GameState.popupScreen == null && GameState.overlayScreen == null) {
                        HudPanel.drawButtons(canvas, 0, 0);
                        hud.draw(canvas);
                    }
                    // In pathMode 3 a boss bar replaces the target and player info, placed 47
                    // pixels left of the centre and one eighth of the height down.
                    if (TileMap.pathMode == 3) {
                        HudPanel.drawExpBar(canvas, GameState.bossHp, GameState.bossMaxHp, Screen.halfWidth - 47, Screen.logicalHeight / 8, 100, 12, 15);
                        Fonts.small.drawString(canvas, Player.friendName, Screen.halfWidth, Screen.logicalHeight / 8 - 10, 2);
                    } else if (!isInputBlocked((byte) 1)) {
                        HudPanel.drawTargetInfo(canvas);
                        boolean showFull = true;
                        if (GameState.lowResolution) {
                            showFull = false;
                        }
                        HudPanel.drawPlayerInfo(canvas, 3, 3 + pixelShift, showFull, Fonts.normal);
                    }
                } else if (GameState.stage == GameState.player && !GameState.currentMenu.opened && GameState.popupScreen == null) {
                    GameState.translateGraphics(canvas);
                    HudPanel.drawSideUnits(canvas);
                    if (GameState.hasTouch) {
                        this.superDrawTouchControls(canvas);
                    }
                }
                GameState.translateGraphics(canvas);
                if (!isInputBlocked((byte) 1)) {
                    hud.drawStatusPanels(canvas);
                }
                // The frame decoration is drawn only when no popup, overlay or menu covers the
                // scene.
                if (GameState.popupScreen == null && GameState.overlayScreen == null && !GameState.currentMenu.opened) {
                    if (GameState.hasTouch) {
                        this.drawFrameShadow(canvas);
                    } else {
                        this.drawFrame(canvas);
                    }
                }
                HudPanel.drawNotices(canvas);
                HudPanel.drawCurrency(canvas, Screen.halfWidth - HudPanel.panelWidth / 2, 0 + pixelShift, false, 0);
                if (!isInputBlocked((byte) 1)) {
                    // Panels sit at the right edge, 2 pixels in. The icon uses frames 12 to 14 for
                    // kind 0 and 15 to 17 otherwise, changing every 3 frames, and the two 44-wide
                    // gauges sit 13 and 18 pixels below the panel top.
                    for (int i = 0; i < achievements.size(); ++i) {
                        Achievements panel = (Achievements) achievements.get(i);
                        int y = panel.top + pixelShift;
                        int x = Screen.logicalWidth - panel.width - 2;
                        int titleWidth = Fonts.small.stringWidth(panel.title);
                        PanelSkin.drawPanelBackground(canvas, x, y - 1, panel.width, 26);
                        if (panel.kind == 0) {
                            PanelSkin.frameSet01.drawFrame(12 + GameState.frameCounter / 3 % 3, x + panel.width / 2 - titleWidth / 2 - 4, y + 6, 0, 3, canvas);
                        } else {
                            PanelSkin.frameSet01.drawFrame(15 + GameState.frameCounter / 3 % 3, x + panel.width / 2 - titleWidth / 2 - 4, y + 6, 0, 3, canvas);
                        }
                        PanelSkin.drawShadowedText(canvas, panel.title, x + panel.width / 2 + 6, y, 2);
                        y += 13;
                        HudPanel.drawGauge(canvas, (byte) 1, panel.barValue, panel.barMax, x + (panel.width - 44) / 2, y, 10, 4, 44, -1, false, 0, false);
                        y += 5;
                        HudPanel.drawGauge(canvas, (byte) 2, panel.subValue, panel.subMax, x + (panel.width - 44) / 2, y, 10, 4, 44, -1, false, 0, false);
                    }
                    // Returning here skips the pathMode renderers, which apply only when there is
                    // no tile map.
                    return;
                }
            }
            return;
        }
        if (TileMap.pathMode == 5) {
            ScrollBackground.render(canvas);
        }
        if (TileMap.pathMode == 8) {
            StageScene.render(canvas);
        }
    }

    /**
     * Draws the visible objects of one tile-map layer in list order, leaving currentObject on the
     * last entry.
     */
    private static void drawLayer(Canvas2 canvas, int layer) {
        int i = 0;
        while (i < TileMap.layerLists[layer].size()) {
            BattleScene.currentObject = (WorldObject) TileMap.layerLists[layer].get(i);
            if (BattleScene.currentObject.isVisible()) {
                BattleScene.currentObject.update(canvas);
            }
            ++i;
        }
    }

    /**
     * Order within a tick: keep-alive check, events, units, actors, popups, camera, effect
     * staging, banner and maps, particles, then the periodic cache work.
     */
    public final void onTick() {
        // This runs at most once every 30 seconds of GameScreen.currentTime. A ping is sent only
        // while Player.blueTimerActive is false, so later intervals stay silent until that flag is
        // cleared.
        if ((GameState.lastFrameTime - this.lastSaveTime) / 1000L >= 30L) {
            this.lastSaveTime = GameState.lastFrameTime;
            if (!Player.blueTimerActive) {
                PacketSender.getInstance().sendEmptyK();
                Player.blueTimerActive = true;
            }
        }
        // Without a tile map, only the scroll or stage updater runs; pathMode 8 also drains
        // pendingEvents, and the rest of the tick is skipped.
        if (!TileMap.initialized) {
            if (TileMap.pathMode == 5) {
                ScrollBackground.update();
            }
            if (TileMap.pathMode == 8) {
                StageScene.update();
                // Takes entries from index 0 one at a time; used entries are removed without being
                // handled.
                while (0 < pendingEvents.size()) {
                    TriggerData event = (TriggerData) pendingEvents.get(0);
                    if (!event.used) {
                        BattleScene.handleEvent(event);
                    }
                    pendingEvents.removeAt(0);
                }
                return;
            }
            return;
        }
        for (int i = 0; i < achievements.size(); ++i) {
            ((Achievements) achievements.get(i)).update();
        }
        // The queue keeps updating until queueTimer drops to -5 or below.
        if (HudPanel.queueTimer > -5) {
            HudPanel.updateQueue();
        }
        if (GameState.mapBackdrop != null) {
            GameState.mapBackdrop.tick();
        }
        // Only layer-3 objects whose state2 is 1 get their own tick here.
        for (int i = 0; i < TileMap.layerLists[3].size(); ++i) {
            WorldObject object;
            if ((object = (WorldObject) TileMap.layerLists[3].get(i)).state2 == 1 || object.state2 == 1) {
                object.onTick();
            }
        }
        while (0 < pendingEvents.size()) {
            TriggerData event = (TriggerData) pendingEvents.get(0);
            if (!event.used) {
                BattleScene.handleEvent(event);
            }
            pendingEvents.removeAt(0);
        }
        // In lowGraphic mode, null or removed units are dropped at once. Otherwise a removed unit
        // stays while stunTimer counts down, and is still updated during those ticks.
        for (int i = 0; i < units.size(); ++i) {
            Character unit;
            if ((unit = (Character) units.get(i)) == null || unit.removed) {
                if (GameState.lowGraphic) {
                    units.removeAt(i);
                    --i;
                    continue;
                }
                if (unit == null || unit.stunTimer <= 0) {
                    units.removeAt(i);
                    --i;
                    continue;
                }
                --unit.stunTimer;
            }
            unit.update();
            // sortY is the bottom edge, posY + height, the same edge the draw merge compares.
            unit.sortY = unit.posY + unit.height;
        }
        // Counted again from zero each tick, so canAddEffect always sees the latest total of
        // unfinished actors.
        liveEnemyCount = 0;
        for (int i = 0; i < actors.size(); ++i) {
            Actor actor;
            if ((actor = (Actor) actors.get(i)) == null || actor.removed) {
                actors.removeAt(i);
                --i;
            } else if (!actor.finished) {
                ++liveEnemyCount;
                actor.update();
            }
        }
        for (int i = 0; i < popups.size(); ++i) {
            Actor popup;
            if ((popup = (Actor) popups.get(i)) != null && !popup.removed && !popup.finished) {
                popup.update();
            }
        }
        if (shakeTime > 0) {
            --shakeTime;
        }
        // Camera priority: the free camera when followCursor is set, then hero framing in
        // battleMode 0 unless locked, then the anchor or cameraFocus in other modes.
        if (followCursor) {
            GameScreen2.instance.moveTo(anchorX - scrollX, anchorY - scrollY, isSpecialMode());
        } else if (battleMode == 0) {
            boolean found = false;
            if (!lockCamera) {
                // The camera frames a unit two thirds of the screen height above it; with a height
                // of 320 the target y is posY - 212, since 320/3 = 106 and 106 << 1 = 212.
                if (shakeTime > 0 && units.size() > 1) {
                    for (int i = 0; i < units.size(); ++i) {
                        Character unit = (Character) units.get(i);
                        if (unit != hero) {
                            GameScreen2.instance.setTarget(unit.posX - Screen.logicalWidth / 2, unit.posY - (Screen.logicalHeight / 3 << 1));
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    // pathMode 7 frames the hero four fifths down; with a height of 320 the target
                    // y is posY - 256.
                    if (TileMap.pathMode == 7) {
                        GameScreen2.instance.setTarget(hero.posX - Screen.logicalWidth / 2, hero.posY - (Screen.logicalHeight / 5 << 2));
                    } else {
                        GameScreen2.instance.setTarget(hero.posX - Screen.logicalWidth / 2, hero.posY - (Screen.logicalHeight / 3 << 1));
                    }
                }
            }
        } else if (cameraFocus == null) {
            // With no unit to follow, the camera moves to the free-camera anchor minus scroll.
            GameScreen2.instance.moveTo(anchorX - scrollX, anchorY - scrollY, isSpecialMode());
        } else {
            GameScreen2.instance.setTarget(cameraFocus.posX - Screen.logicalWidth / 2, cameraFocus.posY - (Screen.logicalHeight / 3 << 1));
        }
        // Moves the camera one step toward the target set above.
        GameScreen2.instance.step();
        // A target that becomes immovable is dropped, and the center soft key is cleared with it.
        if (target != null && target.isImmovable()) {
            target = null;
            centerBtn = null;
        }
        // The count is read once, so entries added during the drain wait for the next tick; each
        // pass takes index 0.
        int queued = queuedEffects.size();
        for (int i = 0; i < queued; ++i) {
            Actor effect;
            if ((effect = (Actor) queuedEffects.get(0)).isVisible()) {
                // An effect reuses the first finished, not yet removed slot in actors, and is
                // appended only when there is no such slot.
                int position = BattleScene.firstFreeSlot(actors);
                if (position == actors.size()) {
                    actors.add(effect);
                } else {
                    actors.insert(effect, position);
                }
            }
            queuedEffects.removeAt(0);
        }
        HudPanel.updateBanner();
        if (mapView != null) {
            mapView.update();
        }
        if (minimap != null) {
            minimap.step();
        }
        // A kind-0 particle with life 24 enters phase 1 at age 16 (24/6 = 4, shifted left by 2)
        // and phase 2 at age 20.
        for (int i = 0; i < effectList.size(); ++i) {
            Particle particle = (Particle) effectList.get(i);
            ++particle.age;
            if (particle.kind == 0) {
                if (particle.age == (particle.life / 6 << 2)) {
                    particle.phase = 1;
                }
                if (particle.age == particle.life / 6 * 5) {
                    particle.phase = 2;
                }
                // A particle is removed at its life when more than 20 exist, past 1.5 times its
                // life in any case, or at age 100; the index steps back to stay on the next entry.
                if (particle.age >= particle.life && effectList.size() > 20 || particle.age > particle.life + particle.life / 2 || particle.age >= 100) {
                    effectList.remove(particle);
                    --i;
                }
            }
        }
        int tick;
        // Cache groups are trimmed in a cycle of 5000 frames: group 2 at 1000, group 3 at 2000,
        // group 4 at 3000 and group 1 at 4000. At frame 4999 the unit list is sent. Each fade tick
        // returns early, so nothing else follows it in that tick.
        if ((tick = GameState.frameCounter % 5000) == 4000) {
            BattleScene.fadeSounds(1, false);
            return;
        }
        if (tick == 1000) {
            BattleScene.fadeSounds(2, false);
            return;
        }
        if (tick == 2000) {
            BattleScene.fadeSounds(3, false);
            return;
        }
        if (tick == 3000) {
            BattleScene.fadeSounds(4, false);
            return;
        }
        if (tick == 4999) {
            PacketSender.getInstance().sendEntityList(units);
        }
    }

    /**
     * Refuses new non-hero effects above 20 live actors in lowGraphic mode, or above 100
     * otherwise, using the count from the last tick.
     */
    private static boolean canAddEffect() {
        if (GameState.lowGraphic && liveEnemyCount > 20 || liveEnemyCount > 100) {
            return false;
        }
        return true;
    }

    /**
     * Marks pending events of the given type with amount 0 as used, so onTick discards them
     * unhandled.
     */
    public static void completeEvents(byte type) {
        int i = 0;
        while (i < pendingEvents.size()) {
            TriggerData event = (TriggerData) pendingEvents.get(i);
            if (event.type == type && event.amount == 0) {
                event.used = true;
            }
            ++i;
        }
    }

    /**
     * Each group fades its sprite sets with the value 60. Group 1 also marks finished actors as
     * removed, and group 3 does the same for popups.
     */
    public static void fadeSounds(int keepGroup, boolean forceChat) {
        if (keepGroup == 0 || keepGroup == 1) {
            Sprites.fadeOut(Sprites.banners, 60);
            Sprites.fadeOut(Sprites.frames, 60);
            Sprites.fadeOut(Sprites.titles, 60);
            int i = 0;
            while (i < actors.size()) {
                Actor actor = (Actor) actors.get(i);
                // Turning finished actors into removed ones makes onTick delete them instead of
                // keeping them as reusable slots.
                if (actor.finished) {
                    actor.removed = true;
                }
                ++i;
            }
        } else if (keepGroup == 0 || keepGroup == 2) {
            Sprites.fadeOut(Sprites.wings, 60);
            Sprites.fadeOut(Sprites.effects, 60);
            // Group 2 also drops the page cache entries unused for 120 seconds.
            CacheManager.evictStale(CacheManager.cache, 120);
            Sprites.fadeOut(Sprites.skills, 60);
        } else if (keepGroup == 0 || keepGroup == 3) {
            Sprites.fadeOut(Sprites.maps, 60);
            Sprites.fadeOut(Sprites.pets, 60);
            Sprites.fadeOut(Sprites.mounts, 60);
            Sprites.fadeOut(Sprites.hair, 60);
            int jj = 0;
            while (jj < popups.size()) {
                Actor popup = (Actor) popups.get(jj);
                if (popup.finished) {
                    popup.removed = true;
                }
                ++jj;
            }
        } else if (keepGroup == 0 || keepGroup == 4) {
            Sprites.fadeOut(Sprites.weapons, 60);
            Sprites.fadeOut(Sprites.bodies, 60);
            Sprites.fadeOut(Sprites.heads, 60);
            Sprites.fadeOut(Sprites.npcs, 60);
        }
        // Requests garbage collection after every fade.
        System.gc();
    }

    /**
     * When no unit of this id and type exists, type 1 spawns an Enemy and type 0 or 2
     * spawns an Npc. Any other type creates nothing. For an existing unit, event.cost and
     * event.level are read as the X and Y of a move target.
     */
    private static void handleEvent(TriggerData event) {
        Character unit;
        // event.amount is the unit id and event.type its type for the lookup.
        if ((unit = Character.find(event.amount, event.type)) == null) {
            if (event.type == 1) {
                unit = new Enemy(event.amount, event.cost, event.level);
                units.add(unit);
                // A newly spawned unit's id is sent to the server, and its lastHitTime starts at
                // the current frame time.
                PacketSender.getInstance().sendSkillId(event.amount);
                unit.lastHitTime = GameState.lastFrameTime;
                return;
            }
            if (event.type == 0 || event.type == 2) {
                unit = new Npc(event.amount, event.type, "", event.cost, event.level);
                // Npcs start facing direction 0 or 2 at random.
                unit.direction = (byte) (MathUtil.randomBelow(2) == 0 ? 0 : 2);
                units.add(unit);
                PacketSender.getInstance().sendItemId(event.amount);
                unit.lastHitTime = GameState.lastFrameTime;
                return;
            }
        } else {
            // For the hero, the event sets a move target and forces a refresh instead of a home
            // position.
            if (unit == hero) {
                unit.targetX = event.cost;
                unit.targetY = event.level;
                unit.forceRefresh = true;
                return;
            }
            // Units in state 2 or 4, or driven by a controller, ignore the move.
            if (unit.state == 2 || unit.state == 4 || unit.controller != null) {
                return;
            }
            // A negative actionTimer restarts at 1 to 10 frames from the frame counter, so units
            // react at staggered times; frame 123 gives 4.
            if (unit.actionTimer < 0) {
                unit.actionTimer = GameState.frameCounter % 10 + 1;
            }
            unit.homeX = event.cost;
            unit.homeY = event.level;
        }
    }

    /**
     * In battleMode 0, input goes to the hero. Otherwise a held direction scrolls the free camera
     * by 10 per call on one axis; the first held action in the order 0, 2, 1, 3 wins.
     */
    public final void handleLeftInput() {
        if (battleMode == 0) {
            if (hero != null) {
                hero.handleInput();
            }
        } else {
            boolean moved = false;
            if (GameState.isActionHeld(0)) {
                scrollX += 10;
                moved = true;
            } else if (GameState.isActionHeld(2)) {
                scrollX -= 10;
                moved = true;
            } else if (GameState.isActionHeld(1)) {
                scrollY += 10;
                moved = true;
            } else if (GameState.isActionHeld(3)) {
                scrollY -= 10;
                moved = true;
            }
            // The first move copies the camera position into the anchor and zeroes scroll. Later
            // moves clamp anchor minus scroll to 0 to maxX and 0 to maxY; for example anchorX 50
            // with scrollX 60 resets scrollX to 50.
            if (moved) {
                hintTimer = 40;
                if (!followCursor) {
                    anchorX = GameScreen2.instance.posX;
                    anchorY = GameScreen2.instance.posY;
                    scrollX = 0;
                    scrollY = 0;
                    followCursor = true;
                } else {
                    if (anchorX - scrollX <= 0) {
                        scrollX = anchorX;
                    }
                    if (anchorX - scrollX >= GameScreen2.instance.maxX) {
                        scrollX = anchorX - GameScreen2.instance.maxX;
                    }
                    if (anchorY - scrollY <= 0) {
                        scrollY = anchorY;
                    }
                    if (anchorY - scrollY >= GameScreen2.instance.maxY) {
                        scrollY = anchorY - GameScreen2.instance.maxY;
                    }
                }
            }
        }
        super.handleLeftInput();
    }

    /**
     * After the base handling, a scene without a tile map handles only pathMode 5 touch input;
     * with a map, hud input runs while the player is the stage.
     */
    public final void updateButtons() {
        super.updateButtons();
        if (!TileMap.initialized) {
            if (TileMap.pathMode == 5) {
                ScrollBackground.handleTouch();
            }
            return;
        }
        if (GameState.stage == GameState.player) {
            if (battleMode == 0) {
                hud.update();
            } else {
                hud.updateCamera();
            }
        }
    }

    /**
     * Puts the hero in both overlays and the layer-3 draw list; with sorted false it is appended
     * and the list order is left as is.
     */
    public static void addHero(Hero ch, boolean sorted) {
        BattleScene.overlays.add(ch);
        TileMap.layerLists[3].add(ch);
        if (sorted) {
            MathUtil.sort(TileMap.layerLists[3]);
        }
    }

    /**
     * Takes the hero out of both lists that addHero filled.
     */
    public static void removeHero(Hero ch) {
        BattleScene.overlays.remove(ch);
        TileMap.layerLists[3].remove(ch);
    }

    /**
     * Appends without sorting; update sorts units each frame before drawing.
     */
    public static void addUnit(Character c) {
        BattleScene.units.add(c);
    }

    public static WorldObject createSprite(String arrayPath, String value) {
        AnimatedSprite pp = new AnimatedSprite(value);
        return pp;
    }

    /**
     * Marks every unit removed except the hero and kind-10 units whose linkId is the hero's
     * typeId; onTick prunes the marked units.
     */
    public static void clearUnits() {
        int a = 0;
        while (a < BattleScene.units.size()) {
            Character b2;
            if ((b2 = (Character) BattleScene.units.get(a)) != hero && (b2.kind != 10 || b2.linkId != BattleScene.hero.typeId)) {
                b2.removed = true;
            }
            ++a;
        }
        BattleScene.overlays.clear();
    }

    /**
     * Returns the first finished, not yet removed entry, or size() when there is none; callers
     * append on size() and otherwise pass the index to insert.
     */
    public static int firstFreeSlot(ActorList destination) {
        int length = destination.size();
        int a = 0;
        while (a < destination.size()) {
            Actor b2;
            if ((b2 = (Actor) destination.get(a)).finished && !b2.removed) {
                return a;
            }
            ++a;
        }
        return length;
    }

    /**
     * Effects owned by the hero are always staged; others only while canAddEffect allows. duration
     * is cast to a byte, so 200 becomes -56.
     */
    public static void spawnEffect(short kind, int duration, int x, int y, int tx, byte type, Character owner) {
        if (owner == hero || BattleScene.canAddEffect()) {
            SkillEffect effect = new SkillEffect(kind, (byte) duration, x, y, tx, type, owner);
            BattleScene.queuedEffects.add(effect);
            return;
        }
    }

    /**
     * Same cap and staging as the other overloads; this form takes a direction instead of a target
     * x.
     */
    public static void spawnEffect(short kind2, int duration, int j1, int j2, byte dir, Character owner) {
        if (owner == hero || BattleScene.canAddEffect()) {
            SkillEffect j1_1 = new SkillEffect(kind2, (byte) duration, j1, j2, dir, owner);
            BattleScene.queuedEffects.add(j1_1);
            return;
        }
    }

    /**
     * Same cap and staging; this form takes a full target point.
     */
    public static void spawnEffect(short kind2, int duration, int ox2, int oy2, int tx2, int ty2, byte type2, Character owner) {
        if (owner == hero || BattleScene.canAddEffect()) {
            SkillEffect pet = new SkillEffect(kind2, (byte) duration, ox2, oy2, tx2, ty2, type2, owner);
            BattleScene.queuedEffects.add(pet);
            return;
        }
    }

    /**
     * The anchor bypasses the cap when it is the hero; spriteIndex is cast to a byte and the last
     * constructor argument is 0.
     */
    public static void spawnEffect(short frameSet2, int spriteIndex, int frameCount, int spinning, short direction, byte heightOffset, byte type_0, Character anchor) {
        if (anchor == hero || BattleScene.canAddEffect()) {
            SkillEffect spriteIndex_1 = new SkillEffect(frameSet2, (byte) spriteIndex, frameCount, spinning, direction, heightOffset, type_0, anchor, 0);
            BattleScene.queuedEffects.add(spriteIndex_1);
            return;
        }
    }

    /**
     * Same cap as the anchor overload above, with the given duration passed on to the effect.
     */
    public static void spawnEffect(short frameSet3, int spriteIndex2, int frameCount2, int spinning2, short direction2, byte heightOffset2, byte type2, Character anchor2, int duration) {
        if (anchor2 == hero || BattleScene.canAddEffect()) {
            SkillEffect spriteIndex2_1 = new SkillEffect(frameSet3, (byte) 0, frameCount2, spinning2, direction2, heightOffset2, type2, anchor2, duration);
            BattleScene.queuedEffects.add(spriteIndex2_1);
            return;
        }
    }

    /**
     * Use requests skip the effect cap but share the staging list, so they reach actors only if
     * they are visible when drained.
     */
    public static void queueUse(ItemData item2, Character targetY2, ActorList justificationTarget) {
        UseRequest spriteDir = new UseRequest(item2.id, 0, targetY2, justificationTarget);
        BattleScene.queuedEffects.add(spriteDir);
    }

    /**
     * Stages a request built from the item's power, speed and range, with no cap check.
     */
    public static void queueUse(ItemData a4, Character b3) {
        UseRequest c = new UseRequest(a4, b3, a4.power, a4.speed, a4.range);
        BattleScene.queuedEffects.add(c);
    }

    /**
     * Popups go straight into popups, reusing the first finished slot; no cap applies.
     */
    public static void queuePopup(String text, int frameSet1, int frameCount1, byte stripIndex1) {
        Popup newPopup = new Popup(text, frameSet1, frameCount1, stripIndex1);
        int position = BattleScene.firstFreeSlot(BattleScene.popups);
        if (position == BattleScene.popups.size()) {
            BattleScene.popups.add(newPopup);
            return;
        }
        BattleScene.popups.insert(newPopup, position);
    }

    public static void queuePopup(String text, int frameSet2, int frameCount2, byte stripIndex2, TiledImage sprite, int spriteDir) {
        Popup popup2 = new Popup(text, frameSet2, frameCount2, stripIndex2, sprite, spriteDir);
        int position = BattleScene.firstFreeSlot(BattleScene.popups);
        if (position == BattleScene.popups.size()) {
            BattleScene.popups.add(popup2);
            return;
        }
        BattleScene.popups.insert(popup2, position);
    }

    public static void queuePopup(int text2, int frameSet3, int frameCount3, byte stripIndex3) {
        Popup popup3 = new Popup(text2, frameSet3, frameCount3, stripIndex3);
        int position = BattleScene.firstFreeSlot(BattleScene.popups);
        if (position == BattleScene.popups.size()) {
            BattleScene.popups.add(popup3);
            return;
        }
        BattleScene.popups.insert(popup3, position);
    }

    /**
     * Builds an effect without staging it, so it appears only where the caller adds it.
     */
    public static Actor createBoundEffect(short kind, int duration, int ox2, int oy2, byte type, Character owner) {
        SkillEffect effect = new SkillEffect(kind, (byte) 0, ox2, oy2, type, null);
        return effect;
    }

    /**
     * Like createBoundEffect, this returns an effect with type 0 and no owner, and leaves it
     * unstaged.
     */
    public static Actor createEffect(short kind, int duration, int j1, int j2, int originX, int originY) {
        SkillEffect effect = new SkillEffect(kind, (byte) 0, j1, j2, originX, originY, (byte) 0, null);
        return effect;
    }

    /**
     * Any mode change ends the free camera and clears its scroll. A mode other than 0 also sets
     * the soft keys to more and help and anchors the camera at the hero's framed position.
     */
    public final void setBattleMode(byte id) {
        battleMode = id;
        followCursor = false;
        scrollX = 0;
        scrollY = 0;
        if (battleMode != 0) {
            battleStarted = true;
            cameraFocus = null;
            centerBtn = null;
            leftBtn = moreButton2;
            rightBtn = helpButton;
            GameScreen2.instance.setTarget(hero.posX - Screen.logicalWidth / 2, hero.posY - (Screen.logicalHeight / 3 << 1));
            anchorX = GameScreen2.instance.targetX;
            anchorY = GameScreen2.instance.targetY;
        }
    }

    /**
     * Only stops the camera from retargeting in battleMode 0; the free camera and cameraFocus are
     * not affected.
     */
    public static void setLockCamera(boolean xDelta) {
        lockCamera = xDelta;
    }

    /**
     * Skipped in lowGraphic mode or once more than 100 particles exist. Each axis gets a small
     * random jitter, and colorIndex % 2 keeps non-negative input at 0 or 1.
     */
    public static void spawnParticle(byte kind, int x, int y, int color, byte colorIndex) {
        if (!GameState.lowGraphic && effectList.size() <= 100) {
            Particle particle = new Particle(x + MathUtil.randomNonZero(2), y + MathUtil.randomNonZero(2));
            particle.kind = 0;
            particle.colorIndex = colorIndex % 2;
            // Under 50 particles, life is 15 to 25 ticks; otherwise 8 to 15, so a crowded list
            // clears faster.
            if (effectList.size() < 50) {
                particle.life = MathUtil.randomInRange(15, 25);
            } else {
                particle.life = MathUtil.randomInRange(8, 15);
            }
            particle.color = color;
            BattleScene.effectList.add(particle);
            return;
        }
    }

    public static void queueRipple(int x, int y) {
        TutorialHint hint = new TutorialHint(x, y);
        BattleScene.unusedList.add(hint);
    }

    public static void sendText(String text) {
        PacketSender.getInstance().sendString(text);
    }

    /**
     * Adds the text to the chat menu and as a type-2 notice, then shows the chat menu; no packet
     * is sent here.
     */
    public static void sendChatMessage(String text) {
        GameState.chatMenu.addMessage(text, "", "", (byte) 0, true);
        Notice.addNotice(-1, (byte) 2, text, "", 0);
        GameState.chatMenu.showFrom(GameState.player);
    }

    /**
     * Slots 0 to 2 are blocked when their allowType flag is false; any other slot is blocked only
     * through blockInput.
     */
    public static boolean isInputBlocked(byte slot) {
        if (blockInput) {
            return true;
        }
        if (slot == 0 && !allowType0) {
            return true;
        }
        if (slot == 1 && !allowType1) {
            return true;
        }
        if (slot == 2 && !allowType2) {
            return true;
        }
        return false;
    }

    /**
     * True only on tile ids 100 and 101; the result is passed to moveTo for the free camera.
     */
    private static boolean isSpecialMode() {
        if (GameState.tileMap.tileId != 100 && GameState.tileMap.tileId != 101) {
            return false;
        }
        return true;
    }

    /**
     * Prefers the current target while its attack is positive. Otherwise it returns the first
     * unremoved unit in list order with positive attack within distance 160 of the hero, or -1.
     */
    public static short findTargetId() {
        if (target != null && target.attack > 0) {
            return target.typeId;
        }
        int i = 0;
        while (i < units.size()) {
            Character unit;
            if (!(unit = (Character) units.get(i)).removed && unit.attack > 0 && Character.distance(hero.posX, hero.posY, unit.posX, unit.posY) <= 160) {
                return unit.typeId;
            }
            ++i;
        }
        return -1;
    }

    static {
        // The static state is built when the class loads, so the lists exist before any instance
        // opens.
        Static.regClass(87);
        cinitclone();
    }

    // Resets the static state to its starting values.
    public static void cinitclone() {
        BattleScene.hero = new Player();
        BattleScene.target = null;
        // open, update and onTick use these lists without null checks, so they need this method to
        // have run since any clears call.
        BattleScene.units = new ActorList();
        BattleScene.queuedEffects = new ActorList();
        BattleScene.actors = new ActorList();
        BattleScene.popups = new ActorList();
        BattleScene.overlays = new ActorList();
        BattleScene.pendingEvents = new ActorList();
        BattleScene.defaultObject = new WorldObject();
        BattleScene.hud = new HudPanel();
        BattleScene.readyCount = 0;
        BattleScene.followCursor = false;
        BattleScene.lockCamera = false;
        BattleScene.battleMode = 0;
        BattleScene.cameraFocus = null;
        BattleScene.battleStarted = false;
        BattleScene.pausedFlag = false;
        BattleScene.stageId = -1;
        BattleScene.pixelShift = 0;
        BattleScene.achievements = new ActorList();
        new ActorList();
        BattleScene.allowAll = true;
        BattleScene.forceHide = false;
        BattleScene.toggleFlag = true;
        BattleScene.allowType1 = true;
        BattleScene.allowType2 = true;
        BattleScene.blockInput = false;
        BattleScene.allowType0 = true;
        BattleScene.flagAr = false;
        BattleScene.flagAs = false;
        BattleScene.flagAt = false;
        BattleScene.flagAu = false;
        BattleScene.flagAv = false;
        BattleScene.someByte = 0;
        BattleScene.shakeX = 0;
        BattleScene.shakeY = 0;
        BattleScene.effectList = new ActorList();
    }

    // Drops all static references and flags.
    public static void clears() {
        hero = null;
        target = null;
        focus = null;
        units = null;
        queuedEffects = null;
        actors = null;
        popups = null;
        overlays = null;
        pendingEvents = null;
        currentObject = null;
        defaultObject = null;
        hud = null;
        partyButton = null;
        unusedButton = null;
        readyCount = 0;
        followCursor = false;
        lockCamera = false;
        scrollX = 0;
        scrollY = 0;
        anchorX = 0;
        anchorY = 0;
        hintTimer = 0;
        mapView = null;
        minimap = null;
        battleMode = 0;
        cameraFocus = null;
        battleStarted = false;
        pausedFlag = false;
        unusedList = null;
        // stageId ends at 0 here, not the -1 that cinitclone sets. The allowType flags end false,
        // so isInputBlocked reports slots 0 to 2 blocked until cinitclone runs again.
        stageId = 0;
        shakeTime = 0;
        pixelShift = 0;
        achievements = null;
        allowAll = false;
        forceHide = false;
        toggleFlag = false;
        allowType1 = false;
        allowType2 = false;
        blockInput = false;
        allowType0 = false;
        flagAr = false;
        flagAs = false;
        flagAt = false;
        flagAu = false;
        flagAv = false;
        someByte = 0;
        shakeX = 0;
        shakeY = 0;
        liveEnemyCount = 0;
        effectList = null;
    }

    /**
     * Calls GameScreen2's drawFrameShadow directly through super for the touch controls in
     * non-zero battle modes.
     */
    private void superDrawTouchControls(Canvas2 canvas) {
        super.drawFrameShadow(canvas);
    }
}
