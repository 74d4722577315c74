/*
 * Draws and animates a floating figure beside a position, built from four piece layers, an
 * optional weapon icon, a shadow strip and a list of short-lived particles. onTick moves
 * particles, counts down the placement cooldown and bobs jumpHeight; once the cooldown reaches
 * zero, posY follows PacketHandler.frameCounter. update draws back particles and layer 0, then
 * layers 1 and 2 with the weapon and pose layer, then layer 3, the shadow and front particles, so
 * its three render calls keep that order. The static images and tile sheets are shared by every
 * instance and released by clears().
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;

public final class Hero extends WorldObject {
    public int anchorY;

	private short weaponId = -1;
	private boolean dirty = true; public boolean visible = true;
	/**
	 * Offset of the figure from the anchor x toward the facing side; it hides WorldObject's
	 * halfWidth, which holds the 100-wide bounds.
	 */
	public int halfWidth = 12;

	public static int groundY;
	private byte pose = 2;

	// 画像群
	public static GameImage standFrames;
	public static GameImage walkFrames2;
	public static GameImage attackFrames;
	public static GameImage hitFrames;
	
	// タイル一覧
	public static TiledImage bodySheet;
	public static TiledImage effectSheet;
	public static TiledImage ballSheet;
	public static TiledImage gearSheet;
	public static TiledImage altBodySheet;

	// エフェクト等
	public ActorList effects3 = new ActorList();
	public int labelX;

	public int labelY;
	public int labelTimer;
	public int labelHeight;

	/**
	 * Piece ids for layers 0 to 3 passed to Pieces.drawEffect; null skips all four layers.
	 */
	public short parts[] = {0, 1, 2, 3};
	/**
	 * Ticks after placement during which posY is left alone; placeAt resets it to 40.
	 */
	private int cooldown = 40;
	/**
	 * Per-tick step of bobOffset, either +3 or -3, reversed at the edges by updateAura.
	 */
	private int bobSpeed = 3;
	private int bobOffset;

	static {
		Static.regClass(4);
		cinitclone();
	}

	public static void cinitclone() {
		groundY = 12;
	}

	public Hero(short c, int x, int y, int z, byte d) {
        // WorldObject bounds become 100 wide and 70 tall, anchored 50 above posY.
        super.halfWidth = 100;
        super.height = 70;
        super.anchorOffset = -50;

        typeId = c;
			   posY = y;
			   anchorY = posY + anchorOffset;
			 jumpHeight = 0;
			   facing = (byte)(d == 2 ? 2 : 0);
			    // With x 200 and facing 2 the figure sits at 212; any other facing becomes 0 and
			    // puts it at 188.
			    posX = x + (d == 2 ? halfWidth : -halfWidth);
		Character owner;

			// The weapon icon comes from the owning character's clan parentId, except on the
			// character-select stage, where weaponId stays -1 and no icon is drawn.
			if ((owner = Character.find(c, (byte)0)) != null && owner.clan != null && GameState.stage != GameState.characterSelect) {
				weaponId = owner.clan.parentId;
		}

        state2 = 1;
		}

	public final void setParts(short a[], byte b) {
        parts = a;
        pose = b;
    }

	public final void update(Canvas2 c) 
	{ 
		if (visible) {
            renderEffects(c); 
			renderParts(c); 
			renderOverlay(c); 
		}
	}

	public final void onTick() 
	{
		advanceEffects(); 
		updateAura(); 
		// anchorY is recomputed after posY may change, so it always matches the latest posY.
		if (cooldown <= 0) posY = PacketHandler.frameCounter; 
		anchorY = posY + anchorOffset; 
	}

	public final void placeAt(int x, int y, int z, byte facing) {
        posY = y;
        jumpHeight = z;
        this.facing = (byte)(facing == 2 ? 2 : 0);
        posX = x + (facing == 2 ? halfWidth : -halfWidth);
		setLabelOffset(0, 0);
        cooldown = 40;
    }

	public final void renderEffects(Canvas2 c) {
		Particle particle;

		for (int i = 0; i < effects3.size(); i++) {
			// Only particles in state -1 are drawn here, behind the body; renderBody draws the
			// others in front.
			if ((particle = (Particle)effects3.get(i)).state == -1) {
				// The frame index steps once per frameDelay ticks and wraps on the sheet size;
				// frame 7 with delay 3 on a 4-frame sheet shows frame 2.
				if (particle.kind == 2) { effectSheet.drawFrame(particle.frame / particle.frameDelay % effectSheet.frameCount, particle.x, particle.y, particle.flags, 3, c); }
				else if (particle.kind == -1) { 
					TiledImage sheet = bodySheet;
					
					// hintShown swaps in the alternate body sheet.
					if (StageScene.hintShown) { sheet = altBodySheet; }
											 sheet.drawFrame(particle.frame / particle.frameDelay % sheet.frameCount, posX + (facing == 2 ? 37 : -37), posY + jumpHeight / 2 + groundY - 3, facing, 3, c); }
				else { 
					TiledImage sheet = bodySheet;
					if (StageScene.hintShown) { sheet = altBodySheet; }
											 sheet.drawFrame(particle.frame / particle.frameDelay % sheet.frameCount, particle.x, particle.y, particle.flags, 3, c); }
			}
		}
	
		if (parts != null) {
			Pieces.drawEffect(c, parts[0], 0, posX, posY, jumpHeight, facing);
		}
	}

	public final void renderParts(Canvas2 c)
	{
		if (parts != null) 
		{
			Pieces.drawEffect(c, parts[1], 1, posX, posY, jumpHeight, facing);
			Pieces.drawEffect(c, parts[2], 2, posX, posY, jumpHeight, facing);
			GridRef icon;

			if (weaponId >= 0 && (icon = EquipItem.loadBigIconDef(weaponId)) != null && icon.definition != null) {
				// bob alternates 0 and 1 every 6 frames, so the icon sits 16 or 15 pixels toward
				// the facing side, 30 above posY and raised by jumpHeight.
				int bob = GameState.frameCounter / 6 % 2;
				int shift = -(16 - bob);

				if (facing == 2) { shift = 16 - bob;
															 }
					 c.drawImage(icon.definition, posX + shift, posY - 30 - jumpHeight, 3);
	   		 }
			 
			byte b = pose;

			// Pose -1 is drawn as pose 3; the pose layer index is 100 plus the pose, so the
			// default pose 2 uses 102.
			if (pose == (byte)-1)
				b = 3;

			Pieces.drawEffect(c, (short)0, b + 100, posX, posY, jumpHeight, facing);
	   }
	}

	public final void renderIcon(Canvas2 c) {
		c.drawRegion(standFrames, 0, 0, 59, 39, facing, posX, posY + groundY - 6 - jumpHeight, 33);
	}

	public final void renderOverlay(Canvas2 c) 
	{
        byte b = 0;
        // The night value applies only while the login backdrop's pending flag is set; otherwise 0
        // selects the normal shadow strips.
        if (GameState.loginBackdrop != null && GameState.loginBackdrop.pendingFlag) 
		{ 
            b = GameState.nightValue; 
		}
        renderBody(c, b);
    }

	public final void renderBody(Canvas2 c, byte b) {
		Particle particle;

		if (parts != null)
			Pieces.drawEffect(c, parts[3], 3, posX, posY, jumpHeight, facing);
		
		if (!GameState.lowGraphic) {
			// Shadows are 78 by 12 rows in a two-row image, switching row every 12 frames:
			// attackFrames for any nonzero b, hitFrames under hintShown unless the hero is in mode
			// 2, and walkFrames2 otherwise.
			if (b == 0) {   
				if (StageScene.hintShown) { 
					if (BattleScene.hero.mode != 2) { c.drawRegion(hitFrames, 0, 12 * (GameState.frameCounter / 12 % 2), 78, 12, facing, posX, posY + groundY + 2, 3); }
				} 
				else { c.drawRegion(walkFrames2, 0, 12 * (GameState.frameCounter / 12 % 2), 78, 12, facing, posX, posY + groundY + 2, 3); }
			} 
			else { c.drawRegion(attackFrames, 0, 12 * (GameState.frameCounter / 12 % 2), 78, 12, facing, posX, posY + groundY + 2, 3); }
		}

		// Front particles are skipped when b equals the night value.
		if (b == GameState.nightValue) return;

		for (int i = 0; i < effects3.size(); i++) {
			if ((particle = (Particle)effects3.get(i)).state >= 0) {
				if (particle.kind == 2) { effectSheet.drawFrame(particle.frame / particle.frameDelay % effectSheet.frameCount, particle.x, particle.y, particle.flags, 3, c); }
				else if (particle.kind == -1) { 
					TiledImage sheet = bodySheet;
					
					if (StageScene.hintShown) { sheet = altBodySheet; }
											 sheet.drawFrame(particle.frame / particle.frameDelay % sheet.frameCount, posX + (facing == 2 ? 37 : -37), posY + jumpHeight / 2 + groundY - 3, facing, 3, c); }
				else { 
					TiledImage sheet = bodySheet;
					if (StageScene.hintShown) { sheet = altBodySheet; }
											 sheet.drawFrame(particle.frame / particle.frameDelay % sheet.frameCount, particle.x, particle.y, particle.flags, 3, c); }
			}
		}
	}

	public final void advanceEffects() {
		
			for (int effectIndex = 0; effectIndex < effects3.size(); ++effectIndex) {
				Particle effect = (Particle) effects3.get(effectIndex);

				// Each tick moves a particle by vx and ages it; once its frame count reaches life,
				// it is removed.
				effect.x += (effect.vx);
				effect.frame++;

				if (effect.frame >= effect.life) {
					effects3.remove(effect);
				}
			}

			if (cooldown > 0) {
				cooldown--;
		}
	}

	public final void updateAura() {
		// About one tick in 40 picks a new random direction.
		if (MathUtil.randomBelow(40) == 0) { if (MathUtil.randomBelow(2) == 0) { bobSpeed = 3; } else { bobSpeed = -3;  } }
		// The step turns down above 0 and up below -30, keeping jumpHeight near -3 to 0; bobOffset
		// -25 gives jumpHeight -2.
		if (bobOffset > 0 && bobSpeed > 0) { bobSpeed = -3; } else if (bobOffset < -30 && bobSpeed < 0) { bobSpeed = 3; } bobOffset += bobSpeed; jumpHeight = bobOffset / 10;
	}

	public final void addEffect(int x, int y, int kind, byte flags, int dx) {
		
		// Arms the flag for markEffectsDone even when lowGraphic stops the particle from being
		// added.
		dirty = true;
		if (!GameState.lowGraphic) {
			Particle particle;
			
			(particle = new Particle()).kind = kind; 
			int offset;

			// Kind -1 starts at the figure, kind 0 at 20 to 48 pixels toward the facing side, kind
			// 1 at halfWidth plus a random nonzero offset, and kind 2 at halfWidth already in back
			// state -1.
			if (kind == -1) { particle.x = posX; particle.y = posY; particle.vx = dx; particle.frameDelay = 3; }
			else if (kind == 0) { offset = MathUtil.randomInRange(20, 48); particle.x = x + (facing == 2 ? offset : -offset); particle.y = y + groundY - 3 + jumpHeight / 2; particle.vx = dx; particle.frameDelay = 2; }
			else if (kind == 1) { offset = MathUtil.randomNonZero(30); particle.x = x + (facing == 2 ? halfWidth : -halfWidth) + offset; particle.y = y + groundY - 3 + jumpHeight / 2; particle.vx = dx; particle.frameDelay = 3; }
			else if (kind == 2) { particle.x = x + (facing == 2 ? halfWidth : -halfWidth); particle.y = y + groundY - 4 + jumpHeight / 2; particle.vx = dx; particle.frameDelay = 3; particle.state = -1; }

			particle.flags = flags;
			// Life spans seven animation frames, so delay 3 lives 21 ticks.
			particle.life = 7 * particle.frameDelay;
			
			effects3.add(particle);
		}
	}

	public final void markEffectsDone() {
		
		// Particles are moved behind the body only if addEffect ran since the last call; the flag
		// is cleared either way.
		if (dirty) for (int i = 0; i < effects3.size(); i++) {
			Particle particle;
			(particle = (Particle)effects3.get(i)).state = -1;
		}
		dirty = false;
	}

	public final void setLabelOffset(int x, int y) {
		// With facing 2, halfWidth 12 and x 0, labelX is posX - 32; otherwise it is posX - 28.
		labelX = posX - (facing == 2 ? halfWidth - 10 : -halfWidth + 10) - 30 + x;
		labelY = posY + y;
		labelTimer = 60; labelHeight = 8;
	}

	public final void setLabelAbove() {
		labelX = posX - (facing == 2 ? halfWidth - 15 : -halfWidth + 15) - 14;
		labelY = posY - 6;
		labelTimer = 90; labelHeight = 12;
	}

	// 画面内にあるか
	public final boolean walkHorizontal() 
	{
		// The view is the GameScreen2.instance origin plus the logical screen size; with the view
		// at 0 and width 240, posX 290 still counts because its left edge 240 touches the right
		// edge.
		if (posX + drawOffsetX + super.halfWidth / 2 >= (GameScreen2.instance.posX) && 
		    posX + drawOffsetX - super.halfWidth / 2 <= (GameScreen2.instance.posX) + Screen.logicalWidth && 
		    posY + jumpHeight + 10 >= (GameScreen2.instance.posY) && 
		    posY + jumpHeight + 10 - height <= (GameScreen2.instance.posY) + Screen.logicalHeight) { return true; } 
		else { return false; }
	}

	// 画像 開放
	public static void clears() 
	{
		// Unlike cinitclone, which sets 12, this leaves groundY at 0.
		groundY = 0;
		standFrames = null;
		walkFrames2 = null;
		attackFrames = null;
		hitFrames = null;
		bodySheet = null;
		effectSheet = null;
		ballSheet = null;
		gearSheet = null;
		altBodySheet = null;
	}

	public int left;
	public int top;
	public int width;

	// The box walkHorizontal tests against the view: super.halfWidth wide, height tall, its foot
	// 10 below posY + jumpHeight.
	public final void updateBounds() {
		left = posX + drawOffsetX - super.halfWidth / 2;
		top = posY + jumpHeight + 10 - height;
		width = super.halfWidth;
	}
}
