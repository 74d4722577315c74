/*
 * Runs the move into the playable map in two phases. enter clears lists, panels and flags left
 * from the previous scene. reset is called repeatedly and waits for the shared static flags active
 * and ready, plus a short queue or a timeout, before it places the player and rebuilds HUD state.
 * A count of entries decides which of four releaseAssets stages gets a true flag. While waiting,
 * updateAndDraw paints a black screen with a centred sprite and an animated pointer, and setup
 * ends by sending equipment and a scene-ready message to the server.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;

public final class PlayScene extends Scene {
    /**
     * Counts reset calls, including calls that do nothing; enter sets it back to zero.
     */
    private int frameCounter;
    public static boolean active;
    public static boolean ready;
    /**
     * True from enter until reset has waited out its intro ticks; while true, reset returns before
     * doing any setup.
     */
    private static boolean introPhase;
    public static byte overlayType;
    public static byte entryMode;
    public static short overlayValue;
    /**
     * Tick time at enter; reset uses it to stop waiting on the outgoing queue once more than 15
     * seconds have passed.
     */
    private long startTime;
    /**
     * World snapshot that reset, when this is set, restores into GameCanvas.world before moving
     * the player.
     */
    public byte[] savedWorld;
    private int introTicks;
    public static byte stateCode;
    /**
     * Number of enter calls, held in a byte; whether it is odd or even picks the releaseAssets
     * flags.
     */
    private static byte enterCount;
    /**
     * Copied into TileMap.frameByte during setup; starts at -1.
     */
    public byte frameByte;

    public PlayScene() {
        frameCounter = 0;
        introTicks = 0;
        frameByte = -1;
    }

    /**
     * Sets the static flags back to zero values. Unlike cinitclone, it leaves introPhase false and
     * stateCode 0, so the intro wait only comes back once enter sets introPhase again.
     */
    public static void clears() {
        active = false;
        ready = false;
        introPhase = false;
        overlayType = (byte) (0);
        entryMode = (byte) (0);
        overlayValue = 0;
        stateCode = (byte) (0);
        enterCount = (byte) (0);
    }

    @Override
    public final void enter() {
        // On the first entry the count becomes 1, so the stage-1 call below gets true and the
        // stage-2 call gets false; on the second entry they swap.
        enterCount++;
        // Clearing active holds reset at its gate until other code sets the flag again.
        active = false;
        GameCanvas.tutorial.active = false;
        introPhase = true;
        BattleScene.canAttack = true;
        BattleScene.showHud = false;

        BattleScene.releaseAssets(1, enterCount % 2 == 1);

        super.enter();
        // Start point for the 15-second limit checked in reset.
        startTime = GameCanvas.lastTickTime;
        if (BattleHud.moveRequested) {
            BattleHud.moveRequested = false;
        }

        GameCanvas.stage.update();
        // Bullets, particles, pending spawns and animations from the previous scene are emptied so
        // that none of them carry over.
        BattleScene.bullets.clearAll();
        BattleScene.particles.clearAll();
        BattleScene.pendingSpawns.clearAll();
        frameCounter = 0;
        introTicks = 0;
        GameCanvas.overlay = null;
        BattleScene.animList.clearAll();
        if (GameCanvas.world.isLoaded()) {
            BattleHud.pvpImages = null;
            ScrollStage.images = null;
        }

        BattleScene.releaseAssets(2, enterCount % 2 == 0);

        // Clears the panel instances held in these fields so that none from the previous scene
        // stay referenced.
        ItemMenuScreen.instance = null;
        UiManager.instance = null;
        NoticePanel.instance = null;
        PlayerSlotPanel.instance = null;
        MessagePanel.instance = null;
        SlotPanel.instance = null;
        CraftPanel3.instance = null;
        TradeScreen.instance = null;
        TradeWindow.instance = null;
    }

    public final void markActive() {
        // Only records screen 2 as the next screen; no other state changes here.
        GameCanvas.nextScreen = 2;
    }

    /**
     * The scene is drawn first and then covered by a full-screen black fill, so only the sprite
     * and pointer drawn after it stay visible.
     */
    public final void updateAndDraw(Canvas2 g) {
        try {
            GameCanvas.drawScene(g);
            g.setColor(0);
            g.fillRect(0, 0, Screen.width, Screen.height);
            g.drawSprite(ItemBar.rightSlot, Screen.centerX, LoginScreen2.topY / 2, 3);
            // The pointer frame cycles with the global frame counter: with 4 frames, a counter of
            // 10 shows frame 2. It sits near the bottom-right corner, pulled in by the pointer's
            // own x and y.
            PopupDialog.pointer.drawFrame(GameCanvas.frameCounter % PopupDialog.pointer.frameCount, Screen.width - PopupDialog.pointer.x, Screen.height - PopupDialog.pointer.y, 0, 3, g);
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * Despite its name, this method drives setup. A call passes its gate only when active and
     * ready are both set and either at most 20 messages are queued or more than 15 whole seconds
     * have passed since enter.
     */
    public final void reset() {
        try {
            this.frameCounter++;
            // Seconds come from integer division. At 15999 ms the result is 15, so a queue of 25
            // still blocks; at 16000 ms it is 16, and setup goes ahead with 25 queued.
            if (active && ready && (EventDispatcher.outgoing.size() <= 20 || (GameCanvas.lastTickTime - startTime) / 1000L > 15L)) {
                BattleScene.releaseAssets(3, enterCount % 2 == 1);

                // Wait a few ticks before setting up the scene.
                if (introPhase) {
                    // Only calls that pass the gate count. Calls 1 to 11 return here, and the 11th
                    // clears introPhase, so setup first runs on the 12th.
                    this.introTicks++;
                    if (this.introTicks > 10) {
                        introPhase = false;
                        this.introTicks = 0;
                    }
                    return;
                }

                Actor actor;
                // Dead or null actors are removed in place. Stepping i back means the entry that
                // slides into the freed index is checked instead of skipped.
                for (int i = 0; i < BattleScene.actors.size(); i++) {
                    actor = (Actor) BattleScene.actors.get(i);
                    if (actor == null || actor.dead) {
                        BattleScene.actors.remove(actor);
                        i--;
                    }
                }
                if (this.savedWorld != null) {
                    GameCanvas.world.restore(this.savedWorld);
                }

                // The player drops any path, targets and timers, and records its current position
                // as saved, so it starts the new scene standing still.
                BattleScene.player.path = null;
                BattleScene.player.pendingTarget = null;
                BattleScene.player.target = null;
                BattleScene.player.actionTimer = 0;
                BattleScene.player.stopMoving();
                BattleScene.player.waitTicks = 0;
                BattleScene.player.savedX = BattleScene.player.posX;
                BattleScene.player.savedY = BattleScene.player.posY;

                BattleScene.releaseAssets(4, enterCount % 2 == 0);

                // When the player follows a path, the actor that shares the player's sprite id is
                // moved onto the player's position.
                if (BattleScene.player.followPath && (actor = Actor.findById(BattleScene.player.spriteId)) != null) {
                    actor.moveTo(BattleScene.player.posX, BattleScene.player.posY);
                }

                BattleHud.tipValue = -1;
                BattleHud.tipMax = -1;
                BattleHud.statusTop.current = 0;
                BattleHud.statusTop.max = 0;
                BattleHud.statusTop.min = 0;
                BattleHud.statusBottom.current = 0;
                Player.setAutoMove(false);

                // Mode 3 picks a random spawn point, stores its index as Player.wave, and asks for
                // a path from that point to the player's tile with a limit argument of 200. This
                // is a separate if, so in mode 3 the mode-0 branch below can still run.
                if (TileMap.pathMode == 3) {
                    int wPick = Actor.spawnPoints.length;
                    Player.wave = GameMath.nextInt(wPick);
                    BattleScene.player.path = GameCanvas.world.findPath(Actor.spawnPoints[Player.wave][0], Actor.spawnPoints[Player.wave][1], BattleScene.player.posX / TileMap.tileSize, BattleScene.player.posY / TileMap.tileSize, 200, BattleScene.player);
                }
                // Mode 4 looks for the first trade-offer entry with category 4. If there is one,
                // its values fill skill slots with a new disabled Stage; if there is none, every
                // skill slot is emptied.
                if (TileMap.pathMode == 4) {
                    Equipment equip;
                    equip = null;
                    for (int i = 0; i < Player.tradeOffer.size(); i++) {
                        equip = (Equipment) Player.tradeOffer.get(i);
                        if (equip.category == 4) {
                            break;
                        }
                        equip = null;
                    }
                    if (equip != null) {
                        Stage stage = new Stage(equip.stageId, equip.stageIndex);
                        stage.kind = equip.stageKind;
                        stage.count = equip.count;
                        stage.enabled = false;
                        int assign;
                        int index;
                        Selection slot;
                        // In each row, the first slot visited whose entity has state 0 receives
                        // the stage, and any later such slot is emptied. For example, with four
                        // columns all in state 0 the visiting order is 2, 1, 0, 3, so column 2
                        // gets the stage and columns 1, 0 and 3 are cleared.
                        for (int i = 0; i < Player.skillSlots.length; i++) {
                            assign = 1;
                            for (int j = 0; j < Player.skillSlots[i].length; j++) {
                                // Columns 0 and 2 are visited in swapped order.
                                index = j;
                                if (j == 0) {
                                    index = 2;
                                } else if (index == 2) {
                                    index = 0;
                                }
                                slot = Player.skillSlots[i][index];
                                if (slot.currentEntity != null && slot.currentEntity.state == 0) {
                                    if (assign != 0) {
                                        assign = 0;
                                        Player.skillSlots[i][index].setEntity(stage, stage.count);
                                    } else {
                                        Player.skillSlots[i][index].currentEntity = null;
                                    }
                                }
                            }
                        }
                    } else {
                        Selection entity;
                        for (int i = 0; i < Player.skillSlots.length; i++) {
                            for (int j = 0; j < Player.skillSlots[i].length; j++) {
                                entity = Player.skillSlots[i][j];
                                if (entity.currentEntity != null) {
                                    Player.skillSlots[i][j].currentEntity = null;
                                }
                            }
                        }
                    }
                } else if (BattleScene.mode == 0 && TileMap.ready) {
                    if (entryMode == 2) {
                        // Entering near a map edge: snap to the edge and walk back in.
                        if (BattleScene.player.posX < 100 || BattleScene.player.posX > GameCanvas.world.pixelWidth - 100) {
                            // preX is the position rounded down to a multiple of 24, so posX 70
                            // gives 48. The player is then moved to x 0 or to the last tile
                            // column, and a path with a limit of 20 is requested between preX and
                            // that spot.
                            int preX = BattleScene.player.posX / 24 * 24;
                            if (BattleScene.player.posX < 100) {
                                BattleScene.player.posX = 0;
                            } else {
                                BattleScene.player.posX = GameCanvas.world.pixelWidth - TileMap.tileSize;
                            }
                            BattleScene.player.savedX = BattleScene.player.posX;
                            BattleScene.player.savedY = BattleScene.player.posY;
                            BattleScene.player.path = GameCanvas.world.findPath(preX / TileMap.tileSize, BattleScene.player.posY / TileMap.tileSize, BattleScene.player.posX / TileMap.tileSize, BattleScene.player.posY / TileMap.tileSize, 20, BattleScene.player);
                            BattleScene.player.pathStep = 1;
                            Player.positionSaved = false;
                            // If there is no path, or the path is longer than 20 steps, the player
                            // is put back at preX.
                            if (BattleScene.player.path == null || BattleScene.player.path.length > 20) {
                                BattleScene.player.posX = preX;
                                Player.positionSaved = true;
                            }
                        }
                    } else if (entryMode == 1) {
                        // Entry mode 1 queues skill 32 at the player's position, with the player's
                        // sprite id, team and facing.
                        BattleScene.queueSkillD((short) 32, 0, BattleScene.player.posX, BattleScene.player.posY, BattleScene.player.spriteId, BattleScene.player.team, (byte) BattleScene.player.facing, BattleScene.player);
                    }
                }

                Player.positionSaved = false;

                // The overlay is created here only if it is still null, as enter leaves it; it is
                // then given the type and value held in the static fields.
                if (GameCanvas.overlay == null) {
                    GameCanvas.overlay = new Overlay();
                }
                GameCanvas.overlay.apply(overlayType, overlayValue);

                TileMap.frameByte = this.frameByte;
                GameCanvas.gameUi.refresh();
                BattleHud.bannerTimer = 0;
                // Integer steps, so a height of 321 gives 80 * 3 = 240.
                GameCanvas.hudY = Screen.height / 4 * 3;

                // Banner width is the map name's text width plus 20, floored at 100. A 60-pixel
                // name gives 100; a 130-pixel name gives 150.
                BattleHud.bannerWidth = FontLoader.font.measure(TileMap.nameOf(GameCanvas.world.cellCode)) + 20;
                if (BattleHud.bannerWidth < 100) {
                    BattleHud.bannerWidth = 100;
                }
                // The first tileGrid row whose first two values match the current cell code and
                // pending value supplies the three values passed to placeAt; any later match is
                // ignored.
                if (TileMap.tileGrid != null && BattleScene.mode == 0) {
                    for (int i = 0; i < TileMap.tileGrid.length; i++) {
                        if (TileMap.tileGrid[i][0] == GameCanvas.world.cellCode && TileMap.tileGrid[i][1] == GameCanvas.world.pending) {
                            BattleScene.player.placeAt((byte) TileMap.tileGrid[i][2], (int) TileMap.tileGrid[i][3], (int) TileMap.tileGrid[i][4]);
                            break;
                        }
                    }
                }

                ServerPacketSender.getInstance().sendEquipment();
                // The cursor list is created only once. The menu action is triggered only on that
                // creation, and only when autoTimer is not negative.
                if (BattleScene.cursor == null) {
                    BattleScene.cursor = new ObjectList();
                    if (BattleScene.autoTimer >= 0) {
                        MenuOption.triggerAction(false);
                    }
                }
                if (GameCanvas.world.cellCode == 1 && BattleScene.autoTimer == 14) {
                    BattleScene.addCursorPoint(14, 0);
                }
                TileMap.displayNames = FontLoader.wrapper.wrapText(TileMap.nameOf(GameCanvas.world.cellCode), 70);

                // The scene-ready message goes last, after the equipment, so it is sent only once
                // the local setup above has finished.
                ServerPacketSender.getInstance().sendSceneReady();
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * Initial state at class load. Here introPhase starts true and stateCode starts at -1, unlike
     * the values that clears writes.
     */
    public static void cinitclone() {
        active = false;
        ready = false;
        introPhase = true;
        entryMode = (byte) (0);
        stateCode = (byte) (-1);
        enterCount = (byte) (0);
    }

    static {
        Static.regClass(96);
        cinitclone();
    }
}
