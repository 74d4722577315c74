/*
 * Runs a side-scrolling stage held entirely in static state: a ground strip that slopes and
 * repeats, five particle lists, and a HUD with a countdown bar and a row of slots. update advances
 * the scroll, animates, spawns and culls particles, turns key presses into two-byte server
 * messages and reports an expired timer. render draws the same state in layers, with the player
 * between flyers in lanes behind it and those in front. In bonusMode both methods take a shorter
 * path with a mirrored slope and no flyers, effects or HUD. clears nulls the lists, so cinitclone
 * must run before the next update or render.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;
import com.dorverio.onepiece3.SpriteImage;

public final class ScrollStage {

	public static SpriteImage[] images;
	public static ObjectList ghosts;
	public static ObjectList sparks;
	public static ObjectList flyers;
	public static ObjectList effects;
	public static ObjectList fallers;
	public static int pendingCount;

	/**
	 * Ground line Y that the strip, sparks and fallers are placed against.
	 */
	public static int groundY;

	/**
	 * Only ever decreased, by scrollSpeed per update; render uses it modulo 48 as the tile phase.
	 */
	private static int scrollOffset;
	/**
	 * Vertical phase matching the 5-in-24 ground slope; render uses it modulo 10.
	 */
	private static int waveOffset;
	/**
	 * Countdown length, compared against GameCanvas.lastTickTime minus startTime to get the time
	 * left.
	 */
	public static int timerDeadline;
	/**
	 * Number of upcoming render calls that return without drawing.
	 */
	private static int skipFrames;

	/**
	 * Updates left before an expired timer may be reported again.
	 */
	public static int actionCooldown;
	public static long startTime;
	// Base Y position for spawned flyers.
	public static int baseY;

	// Reference X used to shift the flyer spawn Y.
	public static int spawnBase;

	/** Horizontal scroll speed per frame (pixels). */
	public static int scrollSpeed;

	/**
	 * Maps animIndex to a sprite row in images[6]; its length of 5 is the lifetime cap checked in
	 * update.
	 */
	private static int[] frameTable;

	/**
	 * Selects the reduced render and update paths.
	 */
	public static boolean bonusMode;

	/** Screen Y of the HUD slot row. */
	public static int lineY;

	// Frames to wait before another random flyer may spawn.
	private static int spawnCooldown;

	static {
		Static.regClass(7);
		cinitclone();
	}

	/**
	 * Builds empty lists and default values; the static block runs it once and it must run again
	 * after clears.
	 */
	public static void cinitclone() {
		ghosts = new ObjectList();
		sparks = new ObjectList();
		flyers = new ObjectList();
		effects = new ObjectList();
		fallers = new ObjectList();
		skipFrames = 0;
		actionCooldown = 0;
		// Shift binds looser than division, so this is (height / 5) * 4: a height of 320 gives 64
		// * 4 = 256.
		baseY = Screen.height / 5 << 2;
		spawnBase = Screen.width / 3;
		scrollSpeed = 6;
		frameTable = new int[]{2, 0, 1, 2, 3};
		bonusMode = false;
		lineY = Screen.height - 20;
		spawnCooldown = 0;
	}

	/**
	 * Stance 1 spawns a flyer at once in the player's current lane, using the same placement as
	 * the random spawn in update; stance 2 sets player phase 2 and resets the idle counter.
	 */
	public static void setMode(byte stance) {
		BattleScene.player.stance = stance;
		Particle flyer;
		if (stance == 1) {
			(flyer = new Particle()).layer = BattleScene.player.facing3;
			flyer.x = Screen.width + 48;
			// Lane step is 24 px; with width 240 and spawnBase 80, (240 - 80) / 48 * 10 lifts the
			// flyer by 30.
			flyer.y = baseY - 48 + flyer.layer * 24 - (Screen.width - spawnBase) / 48 * 10;
			flyer.frame = GameMath.nextInt(2);
			flyers.add(flyer);
		} else if (stance == 2) {
			Player.phase = 2;
			BattleScene.player.idleCounter = 0;
		}
	}

	/**
	 * Draw order sets depth: backdrop, ground, ghosts, sparks, rear flyers, fallers, player, front
	 * flyers, effects, then the HUD.
	 */
	public static void render(Canvas2 graphics) {
		// Skipped frames draw nothing at all, not even the overlay.
		if (skipFrames > 0) {
			--skipFrames;
			return;
		}
		int startX;
		int startY;
		int i;
		Canvas2 canvas;
		if (bonusMode) {
			canvas = graphics;
			if (GameCanvas.overlay != null) {
				GameCanvas.overlay.draw(canvas);
			}
			if (images == null) {
				loadImages();
			}
			i = 0;
			// scrollOffset is never positive, so this lies in -47..0 and the first column starts
			// at or left of the screen edge; at scrollOffset -50 it is -2.
			startX = 0 + scrollOffset % 48;
			startY = groundY + waveOffset % 10;

			int tile;
			int column;
			// Two columns beyond width / 48 cover the part of a column hidden by the negative
			// start and the gap at the right edge.
			for (tile = 0; tile < Screen.width / 48 + 2; ++tile) {
				canvas.drawRegion(images[2], 0, 0, 48, 128, 2, startX + tile * 48,
						startY - 128 + tile * 10, 0);
			}

			tile = i;

			// Each column is a cap tile 6 px above the ground line plus a stack of 24 px tiles
			// below it; tile steps through three source offsets so neighbours differ.
			for (column = 0; column < Screen.width / 48 + 2; ++column) {
				canvas.drawRegion(images[5], tile % 3 * 24, 0, 48, 24, 0,
						startX + column * 48, startY + column * 10 - 6, 0);

				int row;
				// In this path columns step down by 10 per column, unlike the normal path where
				// they step up.
				for (row = 0; row <= (Screen.height - startY + column * 10 + 6) / 24; ++row) {
					++tile;
					canvas.drawRegion(images[5], tile % 3 * 24, 0, 48, 24, 0,
							startX + column * 48, startY + column * 10 - 6 + (row + 1)
									* 24, 0);
				}

				++tile;
			}

			Particle particle;
			// Ghosts are stored relative to the scrolling strip origin, so they move with the
			// ground.
			for (column = 0; column < ghosts.size(); ++column) {
				particle = (Particle) ghosts.get(column);
				canvas.drawRegion(images[7], 0, particle.frame * 24, 24, 24, 0, startX + particle.x,
						startY + particle.y - 24, 0);
			}

			for (column = 0; column < sparks.size(); ++column) {
				if ((particle = (Particle) sparks.get(column)).active) {
					canvas.drawRegion(images[7], 0, particle.frame * 24, 24, 24, 0, particle.layerX + particle.x + particle.jumpSpeed, particle.layerY + particle.y + particle.jumpOffset, 0);
				}
			}

			for (column = 0; column < fallers.size(); ++column) {
				particle = (Particle) fallers.get(column);
				// animIndex stays below frameTable.length because update removes a faller as soon
				// as it reaches that length.
				canvas.drawRegion(images[6], 0, frameTable[particle.animIndex] * 48, 48, 48, 0, particle.x + particle.layerX, particle.y + particle.layerY - 3, 33);
			}

			BattleScene.player.draw(canvas);
			return;
		}

		if (images == null) {
			loadImages();
		}

		if (GameCanvas.overlay != null) {
			GameCanvas.overlay.draw(graphics);
		}

		int tile;
		// Backdrop tiles climb 10 px per 48 px column, matching waveOffset's slope.
		for (tile = 0; tile < Screen.width / 48 + 2; ++tile) {
			graphics.drawImage(images[2], 0 + scrollOffset % 48 + tile * 48, groundY + waveOffset % 10 - 128 - tile * 10, 0);
		}

		tile = 0;
		startX = 0 + scrollOffset % 48;
		startY = groundY + waveOffset % 10;

		for (i = 0; i < Screen.width / 48 + 2; ++i) {
			graphics.drawRegion(images[5], tile % 3 * 24, 0, 48, 24, 0, startX + i * 48, startY - i * 10 - 6, 0);

			int row;
			// Inclusive bound adds one tile past the bottom: height 320, startY 200 and column 0
			// give (320 - 200 + 6) / 24 = 5, so rows 0..5 reach Y 338.
			for (row = 0; row <= (Screen.height - startY + i * 10 + 6) / 24; ++row) {
				++tile;
				graphics.drawRegion(images[5], tile % 3 * 24, 0, 48, 24, 0, startX + i * 48, startY - i * 10 - 6 + (row + 1) * 24, 0);
			}

			++tile;
		}

		Particle particle;
		for (i = 0; i < ghosts.size(); ++i) {
			particle = (Particle) ghosts.get(i);
			graphics.drawRegion(images[0], 0, particle.frame * 24, 24, 24, 0, startX + particle.x, startY + particle.y - 24, 0);
		}

		for (i = 0; i < sparks.size(); ++i) {
			if ((particle = (Particle) sparks.get(i)).active) {
				graphics.drawRegion(images[1], 0, particle.frame * 24, 24, 24, 0, particle.layerX + particle.x + particle.jumpSpeed, particle.layerY + particle.y + particle.jumpOffset, 0);
			}
		}

		// Flyers in lanes behind the player are drawn before it.
		for (i = 0; i < flyers.size(); ++i) {
			if ((particle = (Particle) flyers.get(i)).layer < BattleScene.player.lastFacing) {
				renderSprite(graphics, particle);
			}
		}

		for (i = 0; i < fallers.size(); ++i) {
			particle = (Particle) fallers.get(i);
			graphics.drawRegion(images[6], 0, frameTable[particle.animIndex] * 48, 48, 48, 0, particle.x + particle.layerX, particle.y + particle.layerY - 3, 33);
		}

		BattleScene.player.draw(graphics);

		// Second pass draws the flyers in lanes at or in front of lastFacing, after the player.
		for (i = 0; i < flyers.size(); ++i) {
			if ((particle = (Particle) flyers.get(i)).layer >= BattleScene.player.lastFacing) {
				renderSprite(graphics, particle);
			}
		}

		for (i = 0; i < effects.size(); ++i) {
			particle = (Particle) effects.get(i);
			graphics.drawRegion(images[6], 0, frameTable[particle.animIndex] * 48, 48, 48, 0, particle.x, particle.y, 33);
		}

		// The bar and slot row show only while asset bundles exist.
		if (PacketHandler.assetBundles != null) {
			graphics.setColor(0);
			// A filled 81 x 8 rectangle one pixel up and left of the 80 x 4 bar forms its border.
			graphics.fillRect(Screen.centerX - 40 - 1, lineY - 20 - 1, 81, 8);
			BattleHud.drawBar(graphics, (byte) 1, (int) (timerDeadline - (GameCanvas.lastTickTime - startTime)), timerDeadline, Screen.centerX - 40, lineY - 20, 0, 7, 80, 4, false, 0, false);
			canvas = graphics;
			// Centres the row by integer half: 4 slots with spacing 20 start 40 left of centre, at
			// offsets -40, -20, 0 and 20.
			startX = Screen.centerX - PacketHandler.assetBundles.length / 2 * BattleHud.slotSpacing;
			int count = PacketHandler.assetBundles.length;

			for (int slot = 0; slot < count; ++slot) {
				int slotIndex = slot;
				int frameX = BattleHud.slotSpacing;
				// First slot takes the left frame, last the right and others the middle; with a
				// single slot the first-slot branch wins.
				if (slotIndex == 0) {
					frameX = 0;
				} else if (slotIndex == count - 1) {
					frameX = BattleHud.slotSpacing << 1;
				}

				canvas.drawRegion(ItemBar.sprite15, frameX, 0, BattleHud.slotSpacing, BattleHud.slotSpacing, 0, startX + slot * BattleHud.slotSpacing - BattleHud.slotSpacing / 2, lineY - BattleHud.slotSpacing / 2, 0);
				canvas.drawImage(PacketHandler.assetBundles[slot], startX + slot * BattleHud.slotSpacing, lineY, 3);
				// Slots up to lastPartySize get the marker overlay; update raises that count by
				// one for each key press it sends.
				if (slotIndex <= Player.lastPartySize) {
					canvas.drawRegion(ItemBar.sprite04, 0, 0, BattleHud.slotSpacing, BattleHud.slotSpacing, 0, startX + slot * BattleHud.slotSpacing - BattleHud.slotSpacing / 2, lineY - BattleHud.slotSpacing / 2, 0);
				}
			}
		}

		if (GameCanvas.touchMode) {
			graphics.drawImage(BattleHud.moveImages[0], BattleHud.moveCenterX, BattleHud.moveCenterY, 3);

			for (int dir = 0; dir < 4; ++dir) {
				// The arrow shows only while holdTimer, set by handleTap and counted down in
				// update, is still running.
				if (BattleHud.holdTimer > 0 && BattleScene.hud.keyMap[dir] == BattleHud.selectedKey) {
					BattleHud.drawMoveArrow(graphics, dir);
				}
			}
		}
	}

	/**
	 * Layers a flyer: its body from images[3 + frame], a looping under-layer, then a burst while
	 * active.
	 */
	private static void renderSprite(Canvas2 graphics, Particle flyer) {
		if (images == null) {
			loadImages();
		}

		graphics.drawImage(images[3 + flyer.frame], flyer.x + flyer.layerX, flyer.y + flyer.layerY + 10, 33);
		// Switches between rows 2 and 3 every three frames: frameCounter 0..2 uses row 2, 3..5
		// uses row 3.
		graphics.drawRegion(images[6], 0, (2 + GameCanvas.frameCounter / 3 % 2) * 48, 48, 48, 0, flyer.x + flyer.layerX - 24 + 6, flyer.y + flyer.layerY + 14, 33);
		if (flyer.active) {
			// The burst slides 3 px right per animation step.
			graphics.drawRegion(images[6], 0, frameTable[flyer.animIndex] * 48, 48, 48, 0, flyer.x + flyer.layerX - 24 + flyer.animIndex * 3, flyer.y + flyer.layerY + 14, 33);
		}

	}

	/**
	 * Loads eight images; slot 5 is the ground tile, the others come from numbered files.
	 */
	private static void loadImages() {
		images = new SpriteImage[8];

		for (int i = 0; i < images.length; ++i) {
			if (i == 5) {
				images[i] = SpriteImage.loadScaled("/bg/b03.png");
			} else {
				images[i] = SpriteImage.loadScaled(new StringBuffer().append("/bg/redline").append(i).append(".png").toString());
			}
		}

	}

	/**
	 * Both paths advance the scroll before the particles so positions use this frame's offset.
	 */
	public static void update() {
		int i;

		Particle particle;
		Particle entry;
		if (bonusMode) {
			if (GameCanvas.overlay != null) {
				GameCanvas.overlay.update();
			}

			scrollOffset -= scrollSpeed;
			// Slope of 5 per 24 px is 10 per 48 px column; after 48 px of scroll, startX and
			// waveOffset % 10 both return to 0 and the pattern repeats.
			waveOffset = scrollOffset * 5 / 24;
			updateGhosts();
			updateSparks();
			// One chance in ten per frame to add a faller, placed on the slope under a random X.
			if (GameMath.nextInt(10) == 0) {
				(particle = new Particle()).x = 0 + GameMath.nextInt(Screen.width);
				particle.y = groundY + particle.x / 24 * 5;
				fallers.add(particle);
			}

			for (i = 0; i < fallers.size(); ++i) {
				entry = (Particle) fallers.get(i);
				entry.layerX -= scrollSpeed;
				entry.layerY = entry.layerX * 5 / 24;
				if (GameCanvas.frameCounter % 2 == 0) {
					++entry.animIndex;
				}

				// Animation advances every other frame, so a faller lasts about ten frames; --i
				// revisits the index after a removal.
				if (entry.animIndex >= frameTable.length) {
					fallers.remove(entry);
					--i;
				}
			}

			BattleScene.player.updateWalk();
			return;
		}

		if (GameCanvas.overlay != null) {
			GameCanvas.overlay.update();
		}

		if (BattleHud.holdTimer > 0) {
			--BattleHud.holdTimer;
		}

		scrollOffset -= scrollSpeed;
		// Negated so the ground rises to the right, opposite to the bonus path.
		waveOffset = -(scrollOffset * 5) / 24;
		updateGhosts();
		updateSparks();

		for (i = 0; i < effects.size(); ++i) {
			(particle = (Particle) effects.get(i)).move();
			if (GameCanvas.frameCounter % 2 == 0) {
				++particle.animIndex;
			}

			// Effects move by their own velocity and end after the same five animation steps as
			// fallers.
			if (particle.animIndex >= frameTable.length) {
				effects.remove(particle);
				--i;
			}
		}

		for (i = 0; i < fallers.size(); ++i) {
			particle = (Particle) fallers.get(i);
			particle.layerX -= scrollSpeed;
			particle.layerY = -(particle.layerX * 5) / 24;
			if (GameCanvas.frameCounter % 2 == 0) {
				++particle.animIndex;
			}

			if (particle.animIndex >= frameTable.length) {
				fallers.remove(particle);
				--i;
			}
		}

		// After a random spawn, at least 70 frames pass before the next; spawning also waits for
		// player phase 0.
		if (spawnCooldown > 0) {
			--spawnCooldown;
		} else if (GameMath.nextInt(80) == 0 && Player.phase == 0) {
			spawnCooldown = 70;
			(particle = new Particle()).layer = BattleScene.player.facing3;
			particle.x = Screen.width + 48;
			particle.y = baseY - 48 + particle.layer * 24 - (Screen.width - spawnBase) / 48 * 10;
			particle.frame = GameMath.nextInt(2);
			flyers.add(particle);
		}

		// Flyers drift with the scroll along the slope and replay their burst at random while
		// idle.
		for (i = 0; i < flyers.size(); ++i) {
			particle = (Particle) flyers.get(i);
			particle.layerX -= scrollSpeed;
			particle.layerY = -(particle.layerX * 5) / 24;
			// An active burst advances every third frame and stops after five steps; an idle one
			// restarts with chance one in four per frame.
			if (particle.active) {
				if (GameCanvas.frameCounter % 3 == 0) {
					++particle.animIndex;
					if (particle.animIndex >= frameTable.length) {
						particle.active = false;
					}
				}
			} else if (GameMath.nextInt(4) == 0) {
				particle.animIndex = 0;
				particle.active = true;
			}

			// Drop flyers once they have scrolled past the left edge.
			if (particle.layerX < -(Screen.width + 72)) {
				flyers.remove(particle);
				--i;
			}
		}

		BattleScene.player.updateWander();
		// Only one pair is handled per frame, checked in the order 1, 2, 3, 0; each sends its
		// index, clears the pair and counts the press.
		if (GameCanvas.isKeyPairPressed(1)) {
			ServerPacketSender.getInstance().sendTwoBytesC((byte) 0, (byte) 1);
			GameCanvas.clearKeyPair(1);
			++Player.lastPartySize;
		} else if (GameCanvas.isKeyPairPressed(2)) {
			ServerPacketSender.getInstance().sendTwoBytesC((byte) 0, (byte) 2);
			GameCanvas.clearKeyPair(2);
			++Player.lastPartySize;
		} else if (GameCanvas.isKeyPairPressed(3)) {
			ServerPacketSender.getInstance().sendTwoBytesC((byte) 0, (byte) 3);
			GameCanvas.clearKeyPair(3);
			++Player.lastPartySize;
		} else if (GameCanvas.isKeyPairPressed(0)) {
			ServerPacketSender.getInstance().sendTwoBytesC((byte) 0, (byte) 0);
			GameCanvas.clearKeyPair(0);
			++Player.lastPartySize;
		}

		// While the player is in phase 1 or 11, trail particles appear near its feet with its
		// current velocity.
		if ((Player.phase == 1 || Player.phase == 11) && GameMath.nextInt(3) == 0) {
			(entry = new Particle()).x = BattleScene.player.posX + 10 + GameMath.nextNonZero(30);
			entry.y = BattleScene.player.posY + 18 + GameMath.nextNonZero(4);
			entry.velX = BattleScene.player.velX;
			entry.velY = BattleScene.player.velY;
			effects.add(entry);
		}

		if (GameMath.nextInt(10) == 0) {
			(particle = new Particle()).x = 0 + GameMath.nextInt(Screen.width);
			particle.y = groundY - particle.x / 24 * 5;
			fallers.add(particle);
		}

		// Report an expired timer while in the default stance.
		if (BattleScene.player.stance == 0) {
			// The early return only skips the timer check, since nothing follows it.
			if (actionCooldown > 0) {
				--actionCooldown;
				return;
			}

			// An expired timer is reported, then held off for 40 updates, so it repeats every 41
			// frames while still expired.
			if (timerDeadline - (GameCanvas.lastTickTime - startTime) <= 0L) {
				ServerPacketSender.getInstance().sendTwoBytesC((byte) 0, (byte) 10);
				actionCooldown = 40;
			}
		}

	}

	/**
	 * Sparks start at the ground line and, once active, slide left and rise along the slope until
	 * seven frames have played.
	 */
	private static void updateSparks() {
		for (int i = 0; i < sparks.size(); ++i) {
			Particle spark = (Particle) sparks.get(i);
			++spark.age;
			// An idle spark still at layerX 0 is reset to the start point with no travel.
			if (spark.layerX == 0 && !spark.active) {
				spark.layerX = 0;
				spark.layerY = groundY;
				spark.jumpSpeed = 0;
				spark.jumpOffset = 0;
			}

			if (spark.active) {
				if (spark.age % 3 == 0) {
					++spark.frame;
				}

				// Travel grows by 3 px per frame; at jumpSpeed -24 the rise is 24 * 5 / 24 = 5 px.
				spark.jumpSpeed -= 3;
				spark.jumpOffset = -(spark.jumpSpeed * 5) / 24;
			} else if (GameMath.nextInt(100) == 0) {
				spark.active = true;
				spark.layerX = 0;
				spark.layerY = groundY;
				spark.jumpSpeed = 0;
				spark.jumpOffset = 0;
			}

			// After frame 6 the spark restarts with chance one in a hundred, otherwise goes idle.
			if (spark.frame >= 7) {
				spark.frame = 0;
				if (GameMath.nextInt(100) == 0) {
					spark.active = true;
					spark.layerX = 0;
					spark.layerY = groundY;
					spark.jumpSpeed = 0;
					spark.jumpOffset = 0;
				} else {
					spark.active = false;
				}
			}
		}

	}

	/**
	 * Ghosts animate in place at frame rate one per three ticks and pause between cycles.
	 */
	private static void updateGhosts() {
		for (int i = 0; i < ghosts.size(); ++i) {
			Particle ghost = (Particle) ghosts.get(i);
			++ghost.age;
			if (ghost.active) {
				if (ghost.age % 3 == 0) {
					++ghost.frame;
				}
			} else if (GameMath.nextInt(5) == 0) {
				ghost.active = true;
			}

			// At the end of a cycle a ghost keeps playing with chance one in three.
			if (ghost.frame >= 7) {
				ghost.frame = 0;
				if (GameMath.nextInt(3) == 0) {
					ghost.active = true;
				} else {
					ghost.active = false;
				}
			}
		}

	}

	/**
	 * Turns a tap inside the move pad, a square four steps wide around its centre, into a key
	 * press.
	 */
	public static void handleTap() {
		if (GameCanvas.pointerPressed && GameCanvas.isPressInRect(
				BattleHud.moveCenterX - 2 * BattleHud.moveStep,
				BattleHud.moveCenterY - 2 * BattleHud.moveStep,
				BattleHud.moveStep << 2, BattleHud.moveStep << 2)) {
			// The tap angle around the pad centre picks one of four directions.
			int dir;
			// Angles in (45, 135] give 3, (135, 225] give 0, (225, 315] give 2, and the rest give
			// 1.
			if ((dir = GameMath.angle(GameCanvas.pointerX - BattleHud.moveCenterX,
					GameCanvas.pointerY - BattleHud.moveCenterY)) > 45
					&& dir <= 135) {
				dir = 3;
			} else if (dir > 135 && dir <= 225) {
				dir = 0;
			} else if (dir > 225 && dir <= 315) {
				dir = 2;
			} else {
				dir = 1;
			}

			// Clears other key states and consumes the pointer so the tap yields only this key.
			GameCanvas.clearKeyPressStates();
			GameCanvas.keyChanged = true;
			GameCanvas.pointerPressed = false;
			BattleHud.selectedKey = BattleScene.hud.keyMap[dir];
			// Three updates of holdTimer keep the pad arrow drawn after the tap.
			BattleHud.holdTimer = 3;
			GameCanvas.keyStates[BattleHud.selectedKey] = true;
		}

	}

	/**
	 * Rebuilds the scroll layers and hides the next five renders while they settle.
	 */
	public static void pauseBriefly() {
		PacketHandler.buildScrollLayers(true);
		skipFrames = 5;
	}

	/**
	 * Leaves every list null; render and update iterate them, so cinitclone must run first.
	 */
	public static void clears() {
		images = null;
		ghosts = null;
		sparks = null;
		flyers = null;
		effects = null;
		fallers = null;
		pendingCount = 0;
		groundY = 0;
		scrollOffset = 0;
		waveOffset = 0;
		timerDeadline = 0;
		skipFrames = 0;
		actionCooldown = 0;
		startTime = 0L;
		baseY = 0;
		spawnBase = 0;
		scrollSpeed = 0;
		frameTable = null;
		bonusMode = false;
		lineY = 0;
		spawnCooldown = 0;
	}
}
