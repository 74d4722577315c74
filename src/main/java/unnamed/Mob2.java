/*
 * A map object of actor kind 2 that blocks its own area on the map panel when it is built. It
 * draws either through the inherited render2 (facing6 1) or as an animated vertical strip looked
 * up by hitWidth (facing6 0). setFrame picks the strip and its frame count and sets the crop used
 * for the small equipment icon. onLateUpdate finds hitWidth in table to place the overlay drawn
 * while pendingAttacks is 1 or 2. kind6 adds extras: 1 gives a shadow and an equipment icon, 99
 * shows text instead of the name plate and sends sendNoArgJ every 100th frame while it is the
 * battle target, and 1 or 2 open a context menu when selected.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;

public final class Mob2 extends Actor {

	/**
	 * 1 draws via render2; 0 draws the strip icon; any other value draws only the info plate.
	 */
	private byte facing6;
	/**
	 * A random phase of 0..6 added to frameCounter / 7, so the strip frames and overlay bobs of
	 * separate mobs are out of step.
	 */
	private byte bobOffset;
	/**
	 * Crop offsets for drawEquipment: iconY shifts the first crop coordinate and iconX is the
	 * second.
	 */
	private int iconX = 0;
	private int iconY = 0;
	/**
	 * Row of table for the overlay; it keeps its old value (initially 0) when no row matches.
	 */
	private int tableIndex;
	public byte kind6 = 0;
	
	// rows: frame id, x offset, y offset, effect row, bob factor
	private static int[][] table;
	static { Static.regClass(80); initTable(); }

	/**
	 * Column 0 is matched against hitWidth, columns 1 and 2 offset the overlay, column 3 times 3
	 * is its base cell in sprite31, and a 0 in column 4 stops the bob.
	 */
	public static void initTable() {
		table = new int[][]{
		{ 1, 8, -19, 0, 1 },
		{ 2, 2, -24, 1, 1 },
		{ 3, 8, -21, 1, 1 },
		{ 36, 10, -22, 3, 1 },
		{ 35, -10, -23, 4, 1 },
		{ 34, 5, -20, 0, 1 },
		{ 33, -1, -22, 1, 1 },
		{ 32, -7, -25, 1, 1 },
		{ 29, 6, -19, 3, 1 },
		{ 28, 8, -24, 4, 1 },
		{ 27, -8, -17, 2, 0 },
		{ 22, 4, -25, 0, 1 },
		{ 21, 10, -20, 1, 1 },
		{ 20, 8, -22, 1, 1 },
		{ 19, -8, -12, 2, 0 },
		{ 18, 8, -20, 0, 1 },
		{ 17, 0, -10, 2, 0 },
		{ 16, 8, -24, 3, 1 },
		{ 15, -8, -17, 2, 0 },
		{ 14, 10, -21, 4, 1 },
		{ 13, -12, -17, 2, 0 },
		{ 12, 10, -25, 1, 1 },
		{ 11, -2, -23, 1, 1 },
		{ 10, -8, -17, 2, 0 },
		{ 9, -2, -19, 1, 1 }
	    };
	}

	/**
	 * Blocks a w by h area at (sx, sy) on the map panel and starts at full health of 100.
	 */
	public Mob2(String nm, String nm2, short typeId1, short sx, short sy, byte w, byte h, byte facing6) {
		this.name = nm;
		this.label = nm2;
		this.typeId = typeId1;
		this.x = sx;
		this.y = sy;
		this.kind = 2;
		this.facing6 = facing6;
		this.hp = 100;
		this.maxHp = 100;
		this.homeX = 0;
		this.state = 0;
		PirateWarCanvas.mapPanel.blockArea(sx, sy, w, h);
		this.bobOffset = (byte)MathUtil.nextIntBelow(7);
		alignment = 5;
		swaySpeed = 4;
		updateNameWidth();
	}
	/**
	 * targetIndex is the strip's frame count and divides the image height in render. Icons other
	 * than 36, 18, 30 and 31 keep their previous offsets.
	 */
	public final void setFrame(byte f1, byte f2) {
		this.hitWidth = f1;
		this.targetIndex = f2;
		if (hitWidth == 36) {
			iconX = 12;
			return;
		}
		if (hitWidth == 18) {
			iconX = 18;
			return;
		}
		if (hitWidth == 30) {
			iconX = 3;
			iconY = -8;
			return;
		}
		if (hitWidth == 31) {
			iconX = 13;
			iconY = -10;
			return;
		}
	}
	
	/**
	 * Strip frame is (bobOffset + frameCounter / 7) % targetIndex; for example, 3, 70 and 4 give
	 * frame 1, whose source y is height. The cell size is cached once, when hitRadiusX is still 0.
	 */
	public final void render(Graphics2 g) {
		if (kind6 == 1) {
			g.drawImage(Actor.shadowImage, x + 1, y - 3 - verticalSpeed / 10, 3);
		}
		if (facing6 == 1) {
			render2(g);
		} else if (facing6 == 0) {
			SpriteImage icon = Assets2.findIcon(hitWidth, Assets2.iconTable, (short) 5000).item;
			if (icon != null) {
				if (hitRadiusX == 0) {
					height = SpriteImage.getCellHeight(icon.image) / targetIndex;
					hitRadiusX = SpriteImage.getCellWidth(icon.image);
				}
				g.drawImage(icon, 0, ((int)bobOffset + PirateWarCanvas.frameCounter / 7) % targetIndex * height, hitRadiusX, height + verticalSpeed / 10, 0, x, y, 33);
			}
			if (kind6 == 99) {
				int lift = 0;
				if (TileMap.mode == 4) {
					lift = 3;
				}
				// Lifts the text 3 px in map mode 4, matching the float that updateCompanion adds
				// there.
				TextStyle.TextStyleC.drawText(g, new StringBuffer().append(TileMap.isUnitDirection(TileMap.phase)).toString(), x, y - 22 - verticalSpeed / 10 - lift, 2);
			}
			// State 1 shows the base cell; state 2 alternates the next two cells every 4 frames.
			// With row 0, state 2 at frameCounter 4 draws cell 2 at (x + 8, y - 22) plus a 0 or 1
			// px bob.
			if (pendingAttacks > 0) {
				Graphics2 gfx = g;
				Mob2 self = this;
				if (pendingAttacks == 1) {
					GameHud.sprite31.drawGridCell(0 + table[self.tableIndex][3] * 3, self.x + table[self.tableIndex][1], self.y + table[self.tableIndex][2] - 3 + ((int)self.bobOffset + PirateWarCanvas.frameCounter / 7) % 2 * table[self.tableIndex][4], 0, 24, gfx);
				}
				if (self.pendingAttacks == 2) {
					GameHud.sprite31.drawGridCell(1 + PirateWarCanvas.frameCounter / 4 % 2 + table[self.tableIndex][3] * 3, self.x + table[self.tableIndex][1], self.y + table[self.tableIndex][2] - 3 + ((int)self.bobOffset + PirateWarCanvas.frameCounter / 7) % 2 * table[self.tableIndex][4], 0, 24, gfx);
				}
				
			}
		}
		if (kind6 != 99) {
			drawInfo(g, alignment, 0);
		}
	}

	/**
	 * The plate is skipped for the current battle target when type is 0. ty starts at y -
	 * jumpHeight - height - 18 and is 5 px lower in state 4.
	 */
	public final void drawInfo(Graphics2 g, byte align, int type) {
		if (BattleScreen.isLayerDisabled((byte) 0))
			return;
		if (BattleScreen.target != null && BattleScreen.target == this && type == 0)
			return;
		if (kind6 == 99)
			return;
		int ty = 0;
		if (state == 4) {
			ty = 5;
		}
		ty = y - jumpHeight - height - 18 + ty;
		// Wide names get 4 px end caps and 40 px middle tiles, the last one trimmed to (nameWidth
		// - 8) % 40. For example, width 100 gives two full tiles and a 12 px tile centred at x +
		// 40.
		if (nameWidth > 51) {
			g.drawImage(GameHud.hudImage15, 0, 2, 4, 13, 0, this.x - nameWidth / 2 + 2, ty + 6, 3);
			g.drawImage(GameHud.hudImage15, 47, 2, 4, 13, 0, this.x + nameWidth / 2 - 2, ty + 6, 3);
			int o = (int) ((nameWidth - 8) / 40);
			for (int i = 0; i <= (nameWidth - 8) / 40; i++) {
				if (i == o) {
					g.drawImage(GameHud.hudImage15, 4, 2, (nameWidth - 8) % 40, 13, 0, this.x - nameWidth / 2 + 4 + 20 + i * 40 - 20 + (nameWidth - 8) % 40 / 2, ty + 6, 3);
				} else {
					g.drawImage(GameHud.hudImage15, 4, 2, 40, 13, 0, this.x - nameWidth / 2 + 4 + 20 + i * 40, ty + 6, 3);
				}
			}
		} else {
			g.drawImage(GameHud.hudImage15, 0, 2, 51, 13, 0, this.x, ty + 6, 3);
		}
		// With a rank icon, the marker is drawn at x - 10 and the rank at x + 10; without a
		// marker, the rank falls back to x. The rank shows 12 of every 14 frames.
		int rx0 = this.x;
		if (rankIcon > 0) {
			rx0 -= 10;
		}
		if (marker >= 0) {
			drawMarker(g, rx0);
			rx0 = rx0 + 20;
		} else {
			rx0 = this.x;
		}
		if (rankIcon > 0 && PirateWarCanvas.frameCounter % 14 < 12) {
			drawRankIcon(g, rx0);
		}
		if (type == 1) {
			GameHud.drawLargeText(g, name, this.x, ty, 2, align, 7);
		} else {
			GameHud.drawTextWithIcon(g, name, this.x, ty, 2, align);
		}
		// The sprite is loaded lazily, so on the loading frame the moon is skipped.
		if (pendingAttacks > 0) {
			if (GameHud.sprite32 == null) {
				GameHud.sprite32 = new FrameImage(SpriteImage.loadFromResource("/interface/effeventmoon.png"), 13, 13);
			} else {
				if (pendingAttacks == 1) {
					GameHud.sprite32.drawFrame(0, this.x, y - height - 50, 0, 3, g);
				}
				if (pendingAttacks == 2) {
					GameHud.sprite32.drawFrame(1 + PirateWarCanvas.frameCounter / 4 % 2, this.x, y - height - 50, 0, 3, g);
				}
			}
		}
		drawStatusIcons(g);
	}

	/**
	 * Only kind6 1 draws here. The crop is at most 18 by 18, capped by the cell size and centred
	 * across the cell, plus iconY; for example, a 40 px wide cell starts at 11.
	 */
	public final void drawEquipment(Graphics2 g, int drawX, int drawY, int anchor) {
		if (kind6 != 1) {
			return;
		}
		if (facing6 == 1) {
			Actor.drawEquipmentParts(g, bodyId, handId, hatId, drawX, drawY + 38, anchor);
			return;
		}
		SpriteImage icon = Assets2.findIcon(hitWidth, Assets2.iconTable, (short) 5000).item;
		if (icon != null) {
			if (hitRadiusX == 0) {
				height = SpriteImage.getCellHeight(icon.image) / targetIndex;
				hitRadiusX = SpriteImage.getCellWidth(icon.image);
			}
			int mh = 18;
			int mw = 18;
			if (mw > height)
				mw = height;
			if (mh > hitRadiusX)
				mh = hitRadiusX;
			g.drawImage(icon, hitRadiusX / 2 - mh / 2 + iconY, iconX, mh, mw, 0, drawX, drawY, 3);
		}
	}

	public final void tick() {
		updateAnimation();
		updateNameTag(gravity);
		if (TileMap.mode == 4) {
			updateCompanion();
		}
		if (BattleScreen.target != null && BattleScreen.target == this) {
			Mob2 self = this;
			if (self.kind6 == 99 && PirateWarCanvas.frameCounter % 100 == 0) {
				GamePacketSender.getInstance().sendNoArgJ();
			}
		}
	}

	/**
	 * Kinds 1 and 2 open a menu locally; every other kind only sends its typeId.
	 */
	public final void onPostUpdate() {
		if (kind6 == 2 || kind6 == 1) {
			openContextMenu();
		} else {
			GamePacketSender.getInstance().sendTargetWithPosition(typeId);
		}
	}
	
	public final MenuItem getTooltip() {
		return BattleScreen.petButton;
	}


	/**
	 * Selects the mob automatically when at most one object is nearby, and restarts the list
	 * timer.
	 */
	public final void onSpawn() {
		if (BattleHud.nearbyList.size() <= 1) {
			onEffect(2);
			BattleHud.listTimer = 0;
		}
	}
	public final void onEffect(int a) {
		if (a == 2) {
			onPostUpdate();
		}
	}

	public final int getKind() {
		return kind6;
	}

	/**
	 * Linear search on column 0; for example, hitWidth 36 picks row 3, {36, 10, -22, 3, 1}.
	 */
	public final void onLateUpdate() {
		if (pendingAttacks == 1 || pendingAttacks == 2) {
			for (int i1 = 0; i1 < table.length; i1++) {
				if (hitWidth != table[i1][0])
					continue;
				tableIndex = i1;
				return;
			}
		}
	}

	/**
	 * A 1 in 40 chance per tick picks a new ±4 direction. The bounds then reverse it, so
	 * verticalSpeed, moving in steps of 4, stays between -54 and 4 once inside that band; for
	 * example, -52 falling flips to 4 and becomes -48.
	 */
	public final void updateCompanion() {
		if (MathUtil.nextIntBelow(40) == 0) {
			if (MathUtil.nextIntBelow(2) == 0) {
				swaySpeed = 4;
			} else {
				swaySpeed = -4;
			}
		}
		if (verticalSpeed > 0 && swaySpeed > 0) {
			swaySpeed = -4;
		} else if ((int) verticalSpeed < -50 && swaySpeed < 0) {
			swaySpeed = 4;
		}
		verticalSpeed += swaySpeed;
	}
	public static void clearTable() {
		table = null;
		return;
	}
}
