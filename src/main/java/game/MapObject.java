/*
 * Draws and drives a non-player map object that occupies tile cells and shows its body either
 * through the inherited character drawing or as one frame of a vertically stacked sprite sheet,
 * topped by a name bar with emote, quest and event markers. setAnimation must supply a nonzero
 * frame count before the sheet is drawn. findTableIndex must run once optionCount and animId are
 * set, so that the event marker uses the right frameTable row. Each tick, update() advances speech
 * and bobbing, then update(Canvas2) paints everything using the resulting bobOffset.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Fonts;

public final class MapObject extends Character {
    public int bobStep;
    public int animId;
    public int frameCount;
    /**
     * Starting at 0 and moving in steps of 4, this stays between -52 and 4, so the bobOffset / 10
     * used in drawing runs from -5 to 0 pixels.
     */
    public int bobOffset;
    public int iconIndex;
	private byte displayMode;
	/**
	 * 1 adds a shadow, enables drawIcon and opens the talk menu; 2 also opens the talk menu; 99
	 * hides the name bar and shows a text label instead. getKind reports this value.
	 */
	public byte state4 = 0;
	
	public MapObject(String name, String shop, short typeId, short posX, short posY, byte spanX, byte spanY, byte displayMode) {
		this.displayName = name;
		this.talkText = shop;
		this.typeId = typeId;
		this.posX = posX;
		this.posY = posY;
		this.kind = 2;
		this.displayMode = displayMode;
		this.hp = (this.maxHp = 100);
		this.level = 0;
		this.state = 0;
		// Marks the object's span of cells as occupied on the tile map grid as soon as it is
		// created.
		GameState.tileMap.markOccupied(posX, posY, spanX, spanY);
		this.animPhase = (byte)MathUtil.randomBelow(7);
		this.debugColor = 5;
		this.bobStep = 4;
		this.measureName();
	}
	
	/**
	 * The first argument becomes the sprite id and the second the number of frames stacked in the
	 * sheet, which drawing uses as a divisor. Only ids 36, 18, 30 and 31 set crop offsets, and
	 * only drawIcon reads them.
	 */
	public final void setAnimation(byte state, byte displayMode) {
		this.animId = state;
		this.frameCount = displayMode;
		if (this.animId == 36) {
			this.frameOffsetY = 12;
		}
		else if (this.animId == 18) {
			this.frameOffsetY = 18;
		}
		else if (this.animId == 30) {
			this.frameOffsetX = -8;
			this.frameOffsetY = 3;
		}
		else if (this.animId == 31) {
			this.frameOffsetX = -10;
			this.frameOffsetY = 13;
		}
	}
	
	public final void update(Canvas2 graphics) {
		if (this.state4 == 1) {
			graphics.drawImage(Character.shadow, this.posX + 1, this.posY - 3 - this.bobOffset / 10, 0x3);
		}
		if (this.displayMode == 1) {
			this.draw(graphics);
		}
		else if (this.displayMode == 0) {
			GridRef info;
			if (!((info = Sprites.load((short)this.animId, Sprites.heads, (short)5000)).definition == null)) {
				// halfWidth == 0 marks an unmeasured sheet; after measuring it holds the whole
				// sheet width, and height holds one frame's height.
				if (this.halfWidth == 0) {
					this.height = GameImage.heightOf(info.definition.image) / this.frameCount;
					this.halfWidth = GameImage.widthOf(info.definition.image);
				}
				// Frames advance every 7 ticks. With frameCount 4, animPhase 3 and frameCounter
				// 20, the index is (3 + 2) % 4 = 1, so the source y is one frame height down. A
				// negative bob trims up to 5 rows from the bottom of the region.
				graphics.drawRegion(info.definition, 0, (this.animPhase + GameState.frameCounter / 7) % this.frameCount * this.height, this.halfWidth, this.height + this.bobOffset / 10, 0, this.posX, this.posY, 0x21);
			}
			if (this.state4 == 99) {
				int showNum;
				if ((showNum = (int)((TileMap.pathMode == 4) ? 1 : 0)) != 0) {
					showNum = 3;
				}
				Fonts.black.drawString(graphics, "" + TileMap.isUnitDirection(TileMap.phase), this.posX, this.posY - 11 - 11 - this.bobOffset / 10 - showNum, 0x2);
			}
			if (this.optionCount > 0) {
				final Canvas2 canvas = graphics;
				final MapObject mapObject = this;
				if (mapObject.optionCount == 1) {
					// The frameTable columns are sprite id, marker x and y offsets, frame group
					// and bob amplitude. The group times 3 picks the group's first frame, and the
					// marker moves between 0 and the amplitude every 7 ticks.
					PanelSkin.eventEffects.drawFrame(0 + MapObject.frameTable[mapObject.tableIndex][3] * 3, mapObject.posX + MapObject.frameTable[mapObject.tableIndex][1], mapObject.posY + MapObject.frameTable[mapObject.tableIndex][2] - 3 + (mapObject.animPhase + GameState.frameCounter / 7) % 2 * MapObject.frameTable[mapObject.tableIndex][4], 0, 0x18, canvas);
				}
				if (mapObject.optionCount == 2) {
					// With two options the marker alternates between the group's second and third
					// frames every 4 ticks.
					PanelSkin.eventEffects.drawFrame(1 + GameState.frameCounter / 4 % 2 + MapObject.frameTable[mapObject.tableIndex][3] * 3, mapObject.posX + MapObject.frameTable[mapObject.tableIndex][1], mapObject.posY + MapObject.frameTable[mapObject.tableIndex][2] - 3 + (mapObject.animPhase + GameState.frameCounter / 7) % 2 * MapObject.frameTable[mapObject.tableIndex][4], 0, 0x18, canvas);
				}
			}
		}
		if (this.state4 != 99) {
			this.drawName(graphics, this.debugColor, 0);
		}
	}
	
	public final void drawName(Canvas2 graphics, final byte color, int mode) {
		if (BattleScene.isInputBlocked((byte)0)) {
			return;
		}
		if (BattleScene.target != null && BattleScene.target == this && mode == 0) {
			return;
		}
		if (this.state4 == 99) {
			return;
		}
		int offset = 0;
		if (this.state == 4) {
			offset = 5;
		}
		final int labelY = this.posY - this.jumpHeight - this.height - 18 + offset;
		// Wider names get 4-pixel caps plus a middle tiled in 40-pixel pieces. For nameWidth 100,
		// (100 - 8) / 40 = 2, so pieces 0 and 1 are full and piece 2 is 12 wide, filling posX - 46
		// to posX + 46 between caps centred at posX - 48 and posX + 48.
		if (this.nameWidth > 51) {
			final int lastSegment = (this.nameWidth - 8) / 40;
			graphics.drawRegion(PanelSkin.barSheet, 0, 2, 4, 13, 0, this.posX - this.nameWidth / 2 + 2, labelY + 6, 0x3);
			graphics.drawRegion(PanelSkin.barSheet, 47, 2, 4, 13, 0, this.posX + this.nameWidth / 2 - 2, labelY + 6, 0x3);
			for (int i = 0; i <= (this.nameWidth - 8) / 40; ++i) {
				if (i == lastSegment) {
					// The short last piece is centred half its own width past the point where the
					// previous full piece ends, so the pieces join without a gap.
					graphics.drawRegion(PanelSkin.barSheet, 4, 2, (this.nameWidth - 8) % 40, 13, 0, this.posX - this.nameWidth / 2 + 4 + 20 + i * 40 - 20 + (this.nameWidth - 8) % 40 / 2, labelY + 6, 0x3);
				}
				else {
					graphics.drawRegion(PanelSkin.barSheet, 4, 2, 40, 13, 0, this.posX - this.nameWidth / 2 + 4 + 20 + i * 40, labelY + 6, 0x3);
				}
			}
		}
		else {
			graphics.drawRegion(PanelSkin.barSheet, 0, 2, 51, 13, 0, this.posX, labelY + 6, 0x3);
		}
		int iconX = this.posX;
		if (this.questMarker > 0) {
			iconX -= 10;
		}
		if (this.iconIndex >= 0) {
			this.drawEmote(graphics, iconX);
			iconX += 20;
		}
		else {
			iconX = this.posX;
		}
		// The quest marker shows for 12 of every 14 ticks.
		if (this.questMarker > 0 && GameState.frameCounter % 14 < 12) {
			this.drawQuestMarker(graphics, iconX);
		}
		if (mode == 1) {
			PanelSkin.drawGlowText(graphics, this.displayName, this.posX, labelY, 2, color, 7);
		}
		else {
			PanelSkin.drawColoredText(graphics, this.displayName, this.posX, labelY, 2, color);
		}
		if (this.optionCount > 0) {
			if (PanelSkin.eventMoon == null) {
				// The call that loads the moon sheet draws no moon; drawing starts on the next
				// call.
				PanelSkin.eventMoon = new TiledImage(GameImage.loadFromResource("/interface/effeventmoon.png"), 13, 13);
			}
			else {
				if (this.optionCount == 1) {
					PanelSkin.eventMoon.drawFrame(0, this.posX, this.posY - this.height - 50, 0, 3, graphics);
				}
				if (this.optionCount == 2) {
					PanelSkin.eventMoon.drawFrame(1 + GameState.frameCounter / 4 % 2, this.posX, this.posY - this.height - 50, 0, 3, graphics);
				}
			}
		}
		this.drawStatusIcons(graphics);
	}
	
	public final void drawIcon(Canvas2 graphics, final int x, final int y, final int anchor) {
		if (this.state4 != 1) {
			return;
		}
		if (this.displayMode == 1) {
			Character.drawRideParts(graphics, this.headPart, this.hatPart, this.capePart, x, y + 38, anchor);
		}
		else {
			GridRef info;
			if (!((info = Sprites.load((short)this.animId, Sprites.heads, (short)5000)).definition == null)) {
				if (this.halfWidth == 0) {
					this.height = GameImage.heightOf(info.definition.image) / this.frameCount;
					this.halfWidth = GameImage.widthOf(info.definition.image);
				}
				// The crop is at most 18 by 18 pixels, centred across the sheet width and taken
				// from the top of the sheet, shifted by the crop offsets.
				int width = 18;
				int height = 18;
				if (18 > this.height) {
					height = this.height;
				}
				if (18 > this.halfWidth) {
					width = this.halfWidth;
				}
				graphics.drawRegion(info.definition, this.halfWidth / 2 - width / 2 + this.frameOffsetX, this.frameOffsetY, width, height, 0, x, y, 0x3);
			}
		}
	}
	
	/**
	 * A 1-in-40 chance per tick picks a random direction. The bound checks run afterwards, so a
	 * pick that points past -50 or 0 is reversed in the same tick.
	 */
	public final void updateAura() {
		if (MathUtil.randomBelow(40) == 0) {
			if (MathUtil.randomBelow(2) == 0) {
				this.bobStep = 4;
			}
			else {
				this.bobStep = -4;
			}
		}
		if (this.bobOffset > 0 && this.bobStep > 0) {
			this.bobStep = -4;
		}
		else if (this.bobOffset < -50 && this.bobStep < 0) {
			this.bobStep = 4;
		}
		this.bobOffset += this.bobStep;
	}
	
	public final void update() {
		this.updateAnimation();
		this.updateSpeech(this.speechOffset);
		if (TileMap.pathMode == 4) {
			this.updateAura();
		}
		if (BattleScene.target != null && BattleScene.target == this && this.state4 == 99 && GameState.frameCounter % 100 == 0) {
			PacketSender.getInstance().sendEmptyJ();
		}
	}
	
	/**
	 * States 1 and 2 open the talk menu locally; any other state sends typeId through PacketSender
	 * instead.
	 */
	public final void prepare() {
		if (this.state4 == 2 || this.state4 == 1) {
			this.showTalkMenu();
			return;
		}
		PacketSender.getInstance().sendShortE(this.typeId);
	}
	
	public final Widget getButton() {
		return BattleScene.partyButton;
	}
	
	public final void onTalk() {
		if (HudPanel.nearbyList.size() <= 1) {
			this.setAction(2);
			HudPanel.queueTimer = 0;
		}
	}
	
	public final void setAction(int timer) {
		if (timer == 2) {
			this.prepare();
		}
	}
	
	public final int getKind() {
		return this.state4;
	}
	
	/**
	 * When no row matches, tableIndex keeps its previous value, which is 0 by default.
	 */
	public final void findTableIndex() {
		if (this.optionCount == 1 || this.optionCount == 2) {
			for (int i = 0; i < MapObject.frameTable.length; ++i) {
				if (this.animId == MapObject.frameTable[i][0]) {
					this.tableIndex = i;
					return;
				}
			}
		}
	}
	
	/**
	 * cinitclone must run again before any object with options is drawn.
	 */
	public static void clears() {
		MapObject.frameTable = null;
	}
	
	static {
		Static.regClass(80);
		cinitclone();
	}
	
	public static void cinitclone() {
		MapObject.frameTable = new int[][] { { 1, 8, -19, 0, 1 }, { 2, 2, -24, 1, 1 }, { 3, 8, -21, 1, 1 }, { 36, 10, -22, 3, 1 }, { 35, -10, -23, 4, 1 }, { 34, 5, -20, 0, 1 }, { 33, -1, -22, 1, 1 }, { 32, -7, -25, 1, 1 }, { 29, 6, -19, 3, 1 }, { 28, 8, -24, 4, 1 }, { 27, -8, -17, 2, 0 }, { 22, 4, -25, 0, 1 }, { 21, 10, -20, 1, 1 }, { 20, 8, -22, 1, 1 }, { 19, -8, -12, 2, 0 }, { 18, 8, -20, 0, 1 }, { 17, 0, -10, 2, 0 }, { 16, 8, -24, 3, 1 }, { 15, -8, -17, 2, 0 }, { 14, 10, -21, 4, 1 }, { 13, -12, -17, 2, 0 }, { 12, 10, -25, 1, 1 }, { 11, -2, -23, 1, 1 }, { 10, -8, -17, 2, 0 }, { 9, -2, -19, 1, 1 } };
	}
	
	private byte animPhase;
	private int frameOffsetY = 0;
	private int frameOffsetX = 0;
	private int tableIndex;
	private static int[][] frameTable;
}
