/*
 * Sets up the screen shown while a map loads: open() resets shared battle, HUD and window state
 * and records a time stamp, update() draws a logo and an animated cursor, and onTick() does
 * nothing until sceneReady and inputEnabled are both true. The onTick() gate also needs the send
 * queue to hold at most 20 entries, unless the time since open() divided by 1000 exceeds 15. Once
 * the gate passes, eleven gated ticks serve as an intro delay. After that, every gated tick resets
 * the hero, applies pendingData, chooses a path or spawn point and sends position packets.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.Screen;

public final class GameScene extends GameScreen2 {
	/**
	 * Nothing in this class sets it true; onTick() does nothing until both it and inputEnabled are
	 * true.
	 */
	public static boolean sceneReady;

	public static boolean inputEnabled;

	/**
	 * True after open() until eleven gated ticks have passed in onTick(). clears() sets it false
	 * while cinitclone() sets it true, so whichever ran last decides whether the intro delay
	 * applies.
	 */
	private static boolean introPhase;

	/**
	 * Copied from GameState.lastFrameTime in open(). onTick() lets a send queue longer than 20
	 * through once the time since this value, divided by 1000, exceeds 15.
	 */
	private long lastActionTime;

	/**
	 * When non-null, it is passed to the tile map's loadObjects() on every gated tick after the
	 * intro delay; this class never clears it.
	 */
	public byte[] pendingData;

	/**
	 * Passed with cameraZoom to the backdrop's setMode() in onTick(); in this class both are only
	 * zeroed, by clears().
	 */
	public static byte menuMode;

	public static byte sceneStage;

	public static short cameraZoom;

	/**
	 * Counts every onTick() call, gated or not, and is reset to zero in open().
	 */
	private int frameCount = 0;

	/**
	 * Counts gated ticks during the intro phase; when it reaches 11 the phase ends and the counter
	 * returns to zero.
	 */
	private int introTicks = 0;

	public static byte targetStage;

	/**
	 * Incremented on each open(). Its parity sets the boolean passed to fadeSounds(): stages 1 and
	 * 3 get true on odd counts, and stages 2 and 4 get true on even counts.
	 */
	private static byte toggleCount;

	/**
	 * Starts at -1 and is copied into TileMap.phase on every gated tick after the intro delay.
	 */
	public byte selectedIndex;

	static {
		Static.regClass(96);
		cinitclone();
	}

	/**
	 * Restores the start-up values. Unlike clears(), it leaves introPhase true and targetStage at
	 * -1, and it does not touch menuMode or cameraZoom.
	 */
	public static void cinitclone() {
		sceneReady = false;
		inputEnabled = false;
		introPhase = true;
		sceneStage = (byte) 0;
		targetStage = (byte) -1;
		toggleCount = (byte) 0;
	}

	public GameScene() {
		this.selectedIndex = (byte) -1;
	}

	/**
	 * The count must go up before the first fadeSounds() call, because both calls read its parity.
	 * Emptying the actor, popup, event and achievement lists and dropping the backdrop here means
	 * onTick() works from empty lists and builds a new SkyBackdrop.
	 */
	public final void open() {
		toggleCount = (byte) (toggleCount + 1);
		sceneReady = false;
		GameState.currentMenu.opened = false;
		introPhase = true;
		BattleScene.allowAll = true;
		BattleScene.flagAt = false;
		BattleScene.fadeSounds(1, toggleCount % 2 == 1);
		super.open();
		// The send-queue wait in onTick() is measured from this stamp.
		this.lastActionTime = GameState.lastFrameTime;
		if (HudPanel.targetPicked) {
			HudPanel.targetPicked = false;
		}

		GameState.resetInput();
		BattleScene.actors.clear();
		BattleScene.popups.clear();
		BattleScene.pendingEvents.clear();
		this.frameCount = 0;
		this.introTicks = 0;
		GameState.mapBackdrop = null;
		BattleScene.achievements.clear();
		// The two image caches are dropped only when the current tile is walkable; otherwise they
		// survive the reopen.
		if (GameState.tileMap.isCurrentWalkable()) {
			HudPanel.pvpImages = null;
			ScrollBackground.sprites = null;
		}

		BattleScene.fadeSounds(2, toggleCount % 2 == 0);
		ConfirmDialog.instance3 = null;
		UiManager.instance = null;
		ShopScreen.instance = null;
		ItemSlotWidget.currentInstance = null;
		ResultPanel.instance8 = null;
		FusionBoard.instance4 = null;
		SkillPanel.instance = null;
		TradeWindow.instance9 = null;
		NpcCache.instance34 = null;
	}

	public final void setModeTwo() {
		GameState.offsetY = 2;
	}

	/**
	 * The cursor frame cycles with the global frame counter: with 4 frames, a counter of 10 shows
	 * frame 2. The cursor is offset by one frame size from the bottom-right of the logical screen.
	 * Drawing errors are printed rather than thrown, so the frame loop goes on.
	 */
	public final void update(Canvas2 canvas2) {
		try {
			GameState.translateGraphics(canvas2);
			canvas2.setColor(0);
			canvas2.setClip(0, 0, Screen.logicalWidth, Screen.logicalHeight);
			canvas2.drawImage(PanelSkin.logo, Screen.halfWidth,
					LoginMenu.panelY / 2, 3);
			MessageDialog.cursorSprite.drawFrame(
					GameState.frameCounter % MessageDialog.cursorSprite.frameCount,
					Screen.logicalWidth - MessageDialog.cursorSprite.frameWidth,
					Screen.logicalHeight - MessageDialog.cursorSprite.frameHeight, 0, 3,
					canvas2);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void onTick() {
		try {
			this.frameCount += 1;
			// Integer division drops the remainder. A difference of 15999 gives 15 and still
			// blocks a queue longer than 20, while 16000 gives 16 and lets it through.
			if (sceneReady
					&& inputEnabled
					&& (DownloadSaver.sendQueue.size() <= 20 || (GameState.lastFrameTime
							- this.lastActionTime)
							/ 1000L > 15L)) {
				BattleScene.fadeSounds(3, toggleCount % 2 == 1);
				if (introPhase) {
					this.introTicks += 1;
					// introTicks reaches 11 on the eleventh gated tick, which ends the intro. That
					// tick still returns, so setup first runs on the twelfth.
					if (this.introTicks > 10) {
						introPhase = false;
						this.introTicks = 0;
					}

					return;
				}

				// Removing by object shifts the later actors down one place, so i is stepped back
				// to recheck the same index.
				for (int i = 0; i < BattleScene.actors.size(); ++i) {
					Character actor;
					if ((actor = (Character) BattleScene.actors.get(i)) == null
							|| actor.removed) {
						BattleScene.actors.remove(actor);
						--i;
					}
				}

				if (this.pendingData != null) {
					GameState.tileMap.loadObjects(this.pendingData);
				}

				// The hero's path, AI and controller are cleared and its home is set to its
				// current position, so any path chosen below starts from a standing hero.
				BattleScene.hero.path = null;
				BattleScene.hero.chaseAi = null;
				BattleScene.hero.controller = null;
				BattleScene.hero.state = 0;
				BattleScene.hero.resetIdle();
				BattleScene.hero.onBoat = 0;
				BattleScene.hero.homeX = BattleScene.hero.posX;
				BattleScene.hero.homeY = BattleScene.hero.posY;
				BattleScene.fadeSounds(4, toggleCount % 2 == 0);
				Character follower;
				// The linked character, found by the hero's type id, is moved onto the hero only
				// when the hero is highlighted.
				if (BattleScene.hero.highlighted
						&& (follower = Character
								.findLinked(BattleScene.hero.typeId)) != null) {
					follower.setPosition(BattleScene.hero.posX,
							BattleScene.hero.posY);
				}

				HudPanel.tipCurrent = -1;
				HudPanel.tipMax = -1;
				HudPanel.pvpTimer.seconds = 0;
				HudPanel.pvpTimer.padX = 0;
				HudPanel.pvpTimer.padY = 0;
				HudPanel.eventTimer.seconds = 0;
				Player.setAutoAttack(false);
				// Mode 3 picks a random row of tileMatrix and asks for a path of at most 200 steps
				// between that row's first two values and the hero's tile coordinates.
				if (TileMap.pathMode == 3) {
					Player.lastSpawnIndex = MathUtil
							.randomBelow(TileMap.tileMatrix.length);
					BattleScene.hero.path = GameState.tileMap.findPath(
							TileMap.tileMatrix[Player.lastSpawnIndex][0],
							TileMap.tileMatrix[Player.lastSpawnIndex][1],
							BattleScene.hero.posX / TileMap.tileSize,
							BattleScene.hero.posY / TileMap.tileSize, 200,
							BattleScene.hero);
				}

				if (TileMap.pathMode == 4) {
					// Mode 4 looks for the first item in Player.listA whose type2 is 4, then
					// copies its type, price, count and slot into a new unlocked ItemData.
					Item2 summon = null;

					for (int i = 0; i < Player.listA.size(); ++i) {
						Item2 candidate;
						if ((candidate = (Item2) Player.listA
								.get(i)).type2 == 4) {
							summon = candidate;
							break;
						}
					}

					if (summon != null) {
						ItemData slotItem;
						(slotItem = new ItemData(summon.typeId, summon.price)).quantity = summon.count;
						slotItem.slot = summon.slot;
						slotItem.locked = false;

						for (int row = 0; row < Player.debuffTimer.length; ++row) {
							// In each row, only the first slot in visiting order whose selected
							// stack is 0 receives the copied item; later matches in that row are
							// emptied. With four columns the order is 2, 1, 0, 3.
							boolean firstMatch = true;

							for (int col = 0; col < Player.debuffTimer[row].length; ++col) {
								// columns 0 and 2 are visited in swapped order
								int mappedCol = col;
								if (col == 0) {
									mappedCol = 2;
								} else if (mappedCol == 2) {
									mappedCol = 0;
								}

								CursorState slotState;
								if ((slotState = Player.debuffTimer[row][mappedCol]).selected != null
										&& slotState.selected.stack == 0) {
									if (firstMatch) {
										Player.debuffTimer[row][mappedCol]
												.setSlot(slotItem, slotItem.slot);
										firstMatch = false;
									} else {
										Player.debuffTimer[row][mappedCol].selected = null;
									}
								}
							}
						}
					} else {
						// With no such item, every occupied slot in every row is emptied.
						for (int row = 0; row < Player.debuffTimer.length; ++row) {
							for (int col = 0; col < Player.debuffTimer[row].length; ++col) {
								CursorState slotState;
								if ((slotState = Player.debuffTimer[row][col]).selected != null) {
									Player.debuffTimer[row][col].selected = null;
								}
							}
						}

					}
				} else {
					if (BattleScene.battleMode == 0 && TileMap.initialized) {
						// At stage 2, a hero within 100 of either map side is snapped down to a
						// multiple of 24 and moved to that edge. For posX 90, snappedX is 72 and
						// posX becomes 0.
						if (GameScene.sceneStage == 2
								&& (BattleScene.hero.posX < 100 || BattleScene.hero.posX > GameState.tileMap.pixelWidth - 100)) {
							int snappedX = BattleScene.hero.posX / 24 * 24;
							if (BattleScene.hero.posX < 100) {
								BattleScene.hero.posX = 0;
							} else {
								BattleScene.hero.posX = GameState.tileMap.pixelWidth
										- TileMap.tileSize;
							}

							BattleScene.hero.homeX = BattleScene.hero.posX;
							BattleScene.hero.homeY = BattleScene.hero.posY;
							BattleScene.hero.path = GameState.tileMap
									.findPath(
											snappedX / TileMap.tileSize,
											BattleScene.hero.posY
													/ TileMap.tileSize,
											BattleScene.hero.posX
													/ TileMap.tileSize,
											BattleScene.hero.posY
													/ TileMap.tileSize, 20,
											BattleScene.hero);
							// A path of up to 20 steps between the snapped tile and the edge tile
							// is kept. With no path, or a longer one, posX goes back to snappedX
							// while homeX keeps the edge value.
							BattleScene.hero.rewardValue = 1;
							Player.initialized = false;
							if (BattleScene.hero.path == null
									|| BattleScene.hero.path.length > 20) {
								BattleScene.hero.posX = snappedX;
								Player.initialized = true;
							}
						} else if (GameScene.sceneStage == 1) {
							BattleScene.spawnEffect((short) 32, 0,
									BattleScene.hero.posX,
									BattleScene.hero.posY,
									BattleScene.hero.typeId,
									BattleScene.hero.kind,
									(byte) BattleScene.hero.facing,
									BattleScene.hero);
						}
					}
				}

				Player.initialized = false;

				if (GameState.mapBackdrop == null) {
					GameState.mapBackdrop = new SkyBackdrop();
				}

				GameState.mapBackdrop.setMode(menuMode, cameraZoom);
				TileMap.phase = this.selectedIndex;
				GameState.player.open();
				HudPanel.bannerTimer = 0;
				// For a logical height of 320 this gives 240; dividing first means the result is
				// always a multiple of 3.
				GameState.shakeOffset = Screen.logicalHeight / 4 * 3;
				// The banner width is the map name's width plus 20, with a floor of 100: a name 60
				// wide gives 80, which is raised to 100.
				if ((HudPanel.bannerWidth = Fonts.normal
						.stringWidth(TileMap
								.getName(GameState.tileMap.tileId)) + 20) < 100) {
					HudPanel.bannerWidth = 100;
				}

				// The first row matching both the map's tileId and its sortKey supplies the spawn
				// values in columns 2 to 4. With no match, the hero stays where it is.
				if (TileMap.tileMatrix != null && BattleScene.battleMode == 0) {
					for (int i = 0; i < TileMap.tileMatrix.length; ++i) {
						if (TileMap.tileMatrix[i][0] == GameState.tileMap.tileId
								&& TileMap.tileMatrix[i][1] == GameState.tileMap.sortKey) {
							BattleScene.hero.spawnAt(
									(byte) TileMap.tileMatrix[i][2],
									(int) TileMap.tileMatrix[i][3],
									(int) TileMap.tileMatrix[i][4]);
							break;
						}
					}
				}

				PacketSender.getInstance().sendPosition();
				// The list is created only when it is missing, so the tutorial hint runs only on a
				// tick that creates it and only when stageId is not negative.
				if (BattleScene.unusedList == null) {
					BattleScene.unusedList = new ActorList();
					if (BattleScene.stageId >= 0) {
						TutorialHint.onConfirm(false);
					}
				}

				if (GameState.tileMap.tileId == 1
						&& BattleScene.stageId == 14) {
					BattleScene.queueRipple(14, 0);
				}

				// The map name is wrapped at width 70, and sendEmptyJ() is called after every
				// other step.
				TileMap.mapNames = Fonts.normal.wrap(
						TileMap.getName(GameState.tileMap.tileId), 70);
				PacketSender.getInstance().sendEmptyJ();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets every static field to zero or false, including introPhase, so the intro delay stays off
	 * until open() sets it true again.
	 */
	public static void clears() {
		sceneReady = false;
		inputEnabled = false;
		introPhase = false;
		menuMode = (byte) 0;
		sceneStage = (byte) 0;
		cameraZoom = (short) 0;
		targetStage = (byte) 0;
		toggleCount = (byte) 0;
	}
}
