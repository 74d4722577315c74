/*
 * Drives a Page that resets shared battle and UI state when opened, paints a black screen with a
 * HUD image and an animated cursor, and runs a setup pass from tick(). open() clears lists, screen
 * singletons and HUD flags, sets active false and intro true, so tick() stays idle until active
 * and ready are set again through the public static fields. tick() then waits until the resource
 * queue holds 20 or fewer entries or more than 15 seconds have passed since open(), lets an
 * 11-tick intro run out, and on later gated ticks resets the hero, places it according to
 * TileMap.mode and GameStage.mode, configures the Party object, updates the banner values and
 * sends two requests through GamePacketSender.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

public final class GameStage extends Page {

    /**
     * tick() runs its setup only while both this flag and ready are true; open(), cinitclone() and
     * clears() set it false, and tick() itself never sets either flag back, so the setup repeats
     * on every tick that passes the gate.
     */
    public static boolean active = false;
    public static boolean ready = false;
    /**
     * True while tick() is spending its intro delay. open() and cinitclone() set it true, but
     * clears() sets it false, so after clears() the first gated tick goes straight to the setup
     * without the delay.
     */
    private static boolean intro = true;
    /**
     * Value of PirateWarCanvas.frameTime taken in open(), after super.open(); tick() divides the
     * elapsed difference by 1000 and lets the setup through once the result exceeds 15, even with
     * a long resource queue.
     */
    private long startTime;
    /**
     * When non-null, passed to mapPanel.loadEntities on each setup pass in tick(); null skips that
     * step.
     */
    public byte[] saveData;
    public static byte spawnType = 0;
    /**
     * Read in tick() only on the branch where TileMap.mode is not 4, battleState is 0 and
     * TileMap.ready holds: 2 pulls the hero back from a map edge, 1 spawns effect 32 on the hero,
     * any other value does nothing there.
     */
    public static byte mode = 0;
    public static short spawnFlags = 0;
    private int tickCount = 0;
    /**
     * Counts gated ticks while intro is true; open() and the end of the intro reset it to 0.
     */
    private int introTicks = 0;
    public static byte spawnSlot = -1;

    /**
     * Bumped once per open(); its parity picks the boolean passed to each trimCaches call, so on
     * an odd count open() passes true to step 1 and false to step 2, the reverse on an even count,
     * and tick() follows the same pattern for steps 3 and 4.
     */
    private static byte frameCount = 0;
    /**
     * Copied into TileMap.phase during each setup pass in tick(); starts at -1.
     */
    public byte slot = -1;

    static {
        // Registers the class with Static under 96 when the class loads, then applies the defaults
        // cinitclone() sets.
        Static.regClass(96);
        cinitclone();
    }

    /**
     * Restores the static defaults with intro true and spawnSlot -1; it leaves spawnType and
     * spawnFlags untouched, whereas clears() zeroes them, sets spawnSlot to 0 and intro to false.
     */
    public static void cinitclone() {
        GameStage.active = false;
        GameStage.ready = false;
        GameStage.intro = true;
        GameStage.mode = 0;
        GameStage.spawnSlot = -1;
        GameStage.frameCount = 0;
    }

    /**
     * Resets the stage for a fresh entry. Clearing active here means tick() does nothing until
     * outside code sets active and ready again, and setting intro makes that later setup wait out
     * the intro delay first.
     */
    @Override
    public final void open() {

        frameCount++;

        GameStage.active = false;
        PirateWarCanvas.popupA.active = false;
        GameStage.intro = true;

        BattleScreen.autoAttack = true;
        BattleScreen.showNames = false;
        BattleScreen.trimCaches(1, frameCount % 2 == 1);

        super.open();

        this.startTime = PirateWarCanvas.frameTime;

        if (BattleHud.targetSelected) {

            BattleHud.targetSelected = false;
        }
        PirateWarCanvas.infoScreen.reset();

        // The monster, label, event and attachment lists are emptied and both tick counters
        // zeroed; tradeScreen is set to null here so tick() builds a new Party before configuring
        // it.
        BattleScreen.monsters.clear();
        BattleScreen.labels.clear();
        BattleScreen.events.clear();
        this.tickCount = 0;
        this.introTicks = 0;
        PirateWarCanvas.tradeScreen = null;
        BattleScreen.attachments.clear();

        // When mapPanel reports a valid tile, the PvP and runner background sprite references are
        // dropped; otherwise they are kept.
        if (PirateWarCanvas.mapPanel.isValidTile()) {

            BattleHud.pvpSprites = null;
            RunnerStage.bgSprites = null;
        }

        BattleScreen.trimCaches(2, frameCount % 2 == 0);
        // These panel singletons are set to null, so any later reader must cope with null until
        // something assigns a new instance.
        MenuScreen.instance = null;
        CharacterCreateScreen.instance = null;
        ShopMenu.instance = null;
        RankingWindow.instance = null;
        MessageBox.instance = null;
        SynthesisPanel.instance = null;
        SkillPanel.instance = null;

        TradeWindow2.instance32 = null;
        HelpPanel.instance = null;
    }

    /**
     * Only sets PirateWarCanvas.scrollOffset to 2; no stage field changes.
     */
    public final void setPhase() {
        PirateWarCanvas.scrollOffset = 2;
    }

    @Override
    public final void render(Graphics2 g) {
        try {
            // The whole screen is filled black before the image and cursor are drawn, so nothing
            // from the previous frame shows through.
            PirateWarCanvas.centerCanvasView(g);
            g.setColor(0);
            g.fillRect(0, 0, Screen.width, Screen.height);

            g.drawImage(GameHud.hudImage5, Screen.centerX, LoginScreen2.panelTop / 2, 3);

            // The frame index is frameCounter modulo the sprite's frame count, which loops the
            // animation; e.g. frameCounter 30 with 7 frames shows frame 2. The sprite sits offsetX
            // and offsetY in from the bottom-right corner.
            Popup.cursorSprite.drawFrame(
                PirateWarCanvas.frameCounter % Popup.cursorSprite.frameCount,
                    Screen.width - Popup.cursorSprite.offsetX,
                    Screen.height - Popup.cursorSprite.offsetY,
                    0,
                    3,
                    g
            );
        } catch (Exception e) {
            // Any exception, including a divide by zero when the sprite reports no frames, is
            // printed and the rest of this frame's drawing is skipped.
            e.printStackTrace();
        }

    }

    @Override
    public final void tick() {
        try {
            ++this.tickCount;
            // The gate needs both flags and either at most 20 queued resources or more than 15
            // whole seconds since open(); an elapsed difference of 15999 gives 15 and fails, 16000
            // gives 16 and passes.
            if (GameStage.active && GameStage.ready && (ResourceSaver.resourceQueue.size() <= 20 || (PirateWarCanvas.frameTime - this.startTime) / 1000L > 15L)) {

                BattleScreen.trimCaches(3, frameCount % 2 == 1);

                // Intro delay: each gated tick bumps introTicks and returns early; on the 11th it
                // exceeds 10, intro is cleared and the counter reset, so the setup first runs on
                // the 12th gated tick.
                if (GameStage.intro) {

                    ++this.introTicks;
                    if (this.introTicks > 10) {

                        GameStage.intro = false;
                        this.introTicks = 0;
                    }
                    return;
                }

                Actor actor;
                int itemIndex;
                // Null or off-screen actors are removed; index is stepped back after each removal
                // so the element that shifts into the freed slot is examined next instead of
                // skipped.
                for (int index = 0; index < BattleScreen.entities.size(); ++index) {

                    if ((actor = (Actor) BattleScreen.entities.get(index)) == null || actor.offScreen) {

                        BattleScreen.entities.remove(actor);
                        --index;
                    }
                }

                if (this.saveData != null) {

                    PirateWarCanvas.mapPanel.loadEntities(this.saveData);
                }
                // The hero's animation, target, state, movement and cast timer are cleared and its
                // target point set to its current position, so no leftover walk or attack carries
                // into the placement below.
                BattleScreen.hero.animSeq = null;
                BattleScreen.hero.target = null;
                BattleScreen.hero.animator = null;
                BattleScreen.hero.state = 0;
                BattleScreen.hero.stopMoving();
                BattleScreen.hero.castTimer = 0;
                BattleScreen.hero.targetX = BattleScreen.hero.x;
                BattleScreen.hero.targetY = BattleScreen.hero.y;

                BattleScreen.trimCaches(4, frameCount % 2 == 0);

                // When the hero is frozen, the NPC whose code matches the hero's typeId, if one is
                // found, is moved onto the hero's position.
                if (BattleScreen.hero.frozen && (actor = Actor.findNpcByCode(BattleScreen.hero.typeId)) != null) {
                    actor.setPosition(BattleScreen.hero.x, BattleScreen.hero.y);
                }

                BattleHud.hpCurrent = -1;
                BattleHud.hpMax = -1;
                BattleHud.topBanner.phase = 0;
                BattleHud.topBanner.timer = 0;
                BattleHud.topBanner.offset = 0;
                BattleHud.bottomBanner.phase = 0;

                Player.setAutoAttack(false);

                // Mode 3: a random row of Actor.jitterOffsets is chosen, its index kept in
                // Player.capacityCount, and findPath is called between that row's tile and the
                // hero's current tile with 200 as its limit argument; the result, possibly null,
                // becomes the hero's animSeq.
                if (TileMap.mode == 3) {
                    Player.capacityCount = MathUtil.nextIntBelow(Actor.jitterOffsets.length);
                    BattleScreen.hero.animSeq = PirateWarCanvas.mapPanel.findPath(Actor.jitterOffsets[Player.capacityCount][0], Actor.jitterOffsets[Player.capacityCount][1], BattleScreen.hero.x / TileMap.tileSize, BattleScreen.hero.y / TileMap.tileSize, 200, BattleScreen.hero);
                }

                // Mode 4 rewrites the skill slots; the else-if that follows belongs to this test,
                // so every other mode, including 3, can still reach the GameStage.mode handling
                // when battleState is 0 and TileMap.ready holds.
                if (TileMap.mode == 4) {
                    SelectionHolder help;
                    Item autoItem = null;
                    // Only the first shop item of type 4 is used; later ones are ignored.
                    for (itemIndex = 0; itemIndex < Player.shopList.size(); ++itemIndex) {
                        Item item;
                        if ((item = (Item) Player.shopList.get(itemIndex)).type == 4) {
                            autoItem = item;
                            break;
                        }
                    }

                    if (autoItem != null) {
                        UseRequest req = new UseRequest(autoItem.itemId, autoItem.minLevel);
                        req.quantity = autoItem.quantity;
                        req.kind = autoItem.kind;
                        req.autoUse = false;

                        int shortcutCount = 0;
                        boolean canSet = true;
                        // For each row, the first visited slot holding an item in state 0 receives
                        // the use request and later such slots in that row have their item
                        // cleared; slots with no item or another state are left alone. E.g. a row
                        // of four is visited as 2, 1, 0, 3, so with state-0 items in columns 1 and
                        // 3, column 1 gets the request and column 3 is emptied.
                        for (shortcutCount = 0; shortcutCount < Player.skillSlots.length; ++shortcutCount) {

                            canSet = true;
                            for (itemIndex = 0; itemIndex < Player.skillSlots[shortcutCount].length; ++itemIndex) {

                                // columns 0 and 2 are visited in swapped order
                                int tmp = itemIndex;
                                if (itemIndex == 0) {
                                    tmp = 2;
                                } else if (tmp == 2) {
                                    tmp = 0;
                                }
                                if ((help = Player.skillSlots[shortcutCount][tmp]).currentItem != null && help.currentItem.state == 0) {

                                    if (canSet) {
                                        Player.skillSlots[shortcutCount][tmp].setItem(req, req.kind);
                                        canSet = false;
                                        continue;
                                    }
                                    Player.skillSlots[shortcutCount][tmp].currentItem = null;
                                }
                            }
                        }
                    } else {
                        // Without a type-4 item, every slot in every row loses its item.
                        for (int shortcutCount = 0; shortcutCount < Player.skillSlots.length; ++shortcutCount) {
                            for (itemIndex = 0; itemIndex < Player.skillSlots[shortcutCount].length; ++itemIndex) {
                                if ((help = Player.skillSlots[shortcutCount][itemIndex]).currentItem != null) {
                                    Player.skillSlots[shortcutCount][itemIndex].currentItem = null;
                                }
                            }
                        }
                    }
                } else if (BattleScreen.battleState == 0 && TileMap.ready) {

                    if (GameStage.mode == 2) {

                        // Acts only when the hero is within 100 pixels of the left or right edge.
                        // x is snapped down to a multiple of 24, the hero jumps to the edge
                        // column, and a path with limit 20 is searched between the snapped column
                        // and the edge column on the hero's row; e.g. x 70 snaps to 48 and the
                        // hero moves to x 0.
                        if (BattleScreen.hero.x < 100 || BattleScreen.hero.x > PirateWarCanvas.mapPanel.pixelWidth - 100) {

                            itemIndex = BattleScreen.hero.x / 24 * 24;
                            if (BattleScreen.hero.x < 100) {
                                BattleScreen.hero.x = 0;
                            } else {
                                BattleScreen.hero.x = PirateWarCanvas.mapPanel.pixelWidth - TileMap.tileSize;
                            }

                            BattleScreen.hero.targetX = BattleScreen.hero.x;
                            BattleScreen.hero.targetY = BattleScreen.hero.y;
                            BattleScreen.hero.animSeq = PirateWarCanvas.mapPanel.findPath(itemIndex / TileMap.tileSize, BattleScreen.hero.y / TileMap.tileSize, BattleScreen.hero.x / TileMap.tileSize, BattleScreen.hero.y / TileMap.tileSize, 20, BattleScreen.hero);
                            BattleScreen.hero.walkFlag = 1;
                            Player.ready = false;
                            // If no path comes back or it is longer than 20 entries, the hero is
                            // put straight back at the snapped x, 48 in the example above.
                            if (BattleScreen.hero.animSeq == null || BattleScreen.hero.animSeq.length > 20) {

                                BattleScreen.hero.x = itemIndex;
                                Player.ready = true;
                            }
                        }
                    } else if (GameStage.mode == 1) {
                        BattleScreen.spawnEffect((short) 32, 0, BattleScreen.hero.x, BattleScreen.hero.y, BattleScreen.hero.typeId, BattleScreen.hero.kind, (byte) BattleScreen.hero.mirror, BattleScreen.hero);
                    }
                }

                Player.ready = false;

                // Created only when missing; open() nulls it, so each open gets a new Party, which
                // is then configured from spawnType and spawnFlags.
                if (PirateWarCanvas.tradeScreen == null) {
                    PirateWarCanvas.tradeScreen = new Party();
                }

                PirateWarCanvas.tradeScreen.configure(GameStage.spawnType, GameStage.spawnFlags);
                TileMap.phase = this.slot;

                PirateWarCanvas.worldScreen.refresh();

                BattleHud.notifyTimer = 0;
                // Three quarters of the screen height in integer steps, e.g. height 320 gives 320
                // / 4 * 3 = 240.
                PirateWarCanvas.shakeTimer = Screen.height / 4 * 3;
                // The text width of the current tile's name plus 20, with a floor of 100, so a
                // name 60 pixels wide yields 100 and one 120 wide yields 140.
                BattleHud.notifyWidth = TextStyle.TextStyleF.measure(TileMap.getName(PirateWarCanvas.mapPanel.currentTile)) + 20;
                if (BattleHud.notifyWidth < 100) {
                    BattleHud.notifyWidth = 100;
                }
                int posIndex;

                // Each tileTable row is matched on column 0 against currentTile and column 1
                // against mapPanel.reserved; the first match passes columns 2 to 4 to
                // hero.onAdjust and the search stops. Skipped when the table is null or
                // battleState is not 0.
                if (TileMap.tileTable != null && BattleScreen.battleState == 0) {

                    for (posIndex = 0; posIndex < TileMap.tileTable.length; ++posIndex) {

                        if (TileMap.tileTable[posIndex][0] == PirateWarCanvas.mapPanel.currentTile && TileMap.tileTable[posIndex][1] == PirateWarCanvas.mapPanel.reserved) {
                            BattleScreen.hero.onAdjust((byte) TileMap.tileTable[posIndex][2], (int) TileMap.tileTable[posIndex][3], (int) TileMap.tileTable[posIndex][4]);
                            break;
                        }
                    }
                }

                GamePacketSender.getInstance().sendStatusRequest();

                // queuedAction is created once and then kept; only at that moment, and only if
                // menuIndex is non-negative, does TutorialStep.confirm(false) run.
                if (BattleScreen.queuedAction == null) {
                    BattleScreen.queuedAction = new ObjectList();

                    if (BattleScreen.menuIndex >= 0) {
                        TutorialStep.confirm(false);
                    }
                }

                if (PirateWarCanvas.mapPanel.currentTile == 1 && BattleScreen.menuIndex == 14) {
                    BattleScreen.addFloatingNumber(14, 0);
                }
                // The tile name is wrapped at width 70 into TileMap.labels before the second
                // request goes out.
                TileMap.labels = TextStyle.TextRenderer.wrap(TileMap.getName(PirateWarCanvas.mapPanel.currentTile), 70);
                GamePacketSender.getInstance().sendNoArgJ();
            }
        } catch (Exception e) {
            // An exception aborts the rest of the pass and is printed; because the flags stay set,
            // the next gated tick tries the whole pass again.
            e.printStackTrace();
        }

    }

    public static void clears() {
        GameStage.active = false;
        GameStage.ready = false;
        GameStage.intro = false;
        GameStage.spawnType = 0;
        GameStage.mode = 0;
        GameStage.spawnFlags = 0;
        GameStage.spawnSlot = 0;
        GameStage.frameCount = 0;
    }
}
