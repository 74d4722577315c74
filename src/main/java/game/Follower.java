/*
 * A companion that shadows a Character looked up by linkId: it snaps onto that character, wanders
 * to random walkable spots near it, and draws its sprite with the character's displayName above.
 * init resolves the target and chooses one of three frame tables by mode. update() retries the
 * lookup every 100 frames while no target exists; otherwise it moves, animates and calls
 * chooseTarget when idle or close to its destination. update(Canvas2) draws the shadow, the
 * current frame and the label. The static frame tables are shared by every instance and by Npc
 * animation set 13.
 */
package game;

import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;

public final class Follower extends Enemy
{
    /**
     * Character being followed; null until Character.find locates linkId, and nothing moves or
     * draws while it is null.
     */
    public Character target;
    public short imageId;
    /**
     * Alternative frame sequence, read in place of the state's row only while useAltFrames is set
     * and state is 0.
     */
    public int[] frameOrder2;
    /**
     * Rolled each time the idle loop returns to frame 0, and cleared as soon as state leaves 0.
     */
    public boolean useAltFrames;
  /**
   * Rows are indexed by state and each entry is a sprite-sheet row. Row 0 holds nine 0s then five
   * 1s.
   */
  public static int[][] animFrames;
  private static int[][] altAnimFrames;
  /**
   * Mode 0's alternative idle sequence: nine 0s then five 2s. It has the same length as
   * animFrames[0], so a frameIndex valid for one is valid for the other.
   */
  private static int[] attackFrames;

  /**
   * Builds the frame tables. The static initializer calls it and clears() nulls them, so it must
   * run again before any Follower is built after a clear.
   */
  public static void cinitclone()
  {
    int[][] table = new int[5][];
    int[] row = new int[14];
    row[9] = 1;
    row[10] = 1;
    row[11] = 1;
    row[12] = 1;
    row[13] = 1;
    table[0] = row;
    table[1] = new int[] { 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6 };
    table[2] = new int[] { 7, 7, 7, 7, 7, 8, 8, 8 };
    table[3] = new int[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
    table[4] = new int[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
    animFrames = table;

    table = new int[5][];
    row = new int[14];
    row[9] = 1;
    row[10] = 1;
    row[11] = 1;
    row[12] = 1;
    row[13] = 1;
    table[0] = row;
    table[1] = new int[] { 1, 1, 1, 2, 2, 2, 1, 1, 1, 3, 3, 3 };
    table[2] = new int[] { 1, 1, 4, 4, 4, 4, 4, 4 };
    table[3] = new int[] { 1, 1, 1, 1, 1, 1, 1, 1 };
    table[4] = new int[] { 1, 1, 1, 1, 1, 1, 1, 1 };
    altAnimFrames = table;

    row = new int[14];
    row[9] = 2;
    row[10] = 2;
    row[11] = 2;
    row[12] = 2;
    row[13] = 2;
    attackFrames = row;
  }

  static
  {
    Static.regClass(64);
    cinitclone();
  }

  /**
   * linkId is stored before init because init looks the target up by it.
   */
  public Follower(short typeId, short targetType, short imageId, byte mode)
  {
    this.linkId = targetType;
    init(typeId, imageId, mode);
  }

  public final void init(short typeId, short imageId, byte mode)
  {
    this.typeId = typeId;
    this.imageId = imageId;
    this.mode = mode;
    // Negative sizes make the first draw with a loaded sheet measure the frame size.
    this.height = -1;
    this.halfWidth = -1;
    this.debugColor = 5;
    // Null when that character is absent; update() retries the lookup later.
    this.target = Character.find(this.linkId, (byte)0);

    if (this.target != null)
      bindToSpawnPoint();

    this.frameIndex = 0;
    this.kind = 10;
    this.state = 0;
    setSpeed(5, 5);

    // A mode other than 0, 1 or 2 leaves animations, frameOrder2 and sheetFrames unchanged.
    switch (this.mode)
    {
    case 0:
      this.animations = animFrames;
      this.frameOrder2 = attackFrames;
      this.sheetFrames = 9;
      break;
    case 1:
      this.animations = AnimatedEntity.animSetType15;
      // In modes 1 and 2, frameOrder2 is the state-0 row itself, so the alternative idle frames
      // match the normal ones.
      this.frameOrder2 = AnimatedEntity.animSetType15[0];
      this.sheetFrames = 9;
      break;
    case 2:
      this.animations = altAnimFrames;
      this.frameOrder2 = altAnimFrames[0];
      this.sheetFrames = 5;
    }
  }

  public final void update(Canvas2 canvas)
  {
    // The sheet's definition can be null while it is not loaded; then only the shadow and the
    // label are drawn.
    GridRef gridRef = Sprites.load(this.imageId, Sprites.items, (short)1000);

    // The shadow is drawn before the target check, so it shows even while no target is bound.
    if (TileMap.pathMode != 4)
      canvas.drawImage(PanelSkin.shadowImage, this.posX, this.posY - 3, 3);

    if (this.target == null)
      return;
    if ((TileMap.pathMode == 4) && (this.target.state == 4))
      return;

    int i = this.state;

    // A state with no row in the table falls back to row 0. The frame index is then wrapped
    // against that row's length.
    if (i > this.animations.length - 1)
      i = 0;

    if (this.frameIndex > this.animations[i].length - 1)
      this.frameIndex = 0;

    if (gridRef.definition != null)
    {
      if (this.halfWidth < 0)
      {
        // One frame is the sheet height split into sheetFrames rows. For example, a 90-pixel sheet
        // with 9 frames gives 10-pixel frames. halfWidth takes the full image width.
        this.height = GameImage.heightOf(gridRef.definition.image) / this.sheetFrames;
        this.halfWidth = GameImage.widthOf(gridRef.definition.image);
      }

      // The row number picks the source y offset as j * height.
      int j = this.animations[i][this.frameIndex];

      if ((this.useAltFrames) && (this.state == 0))
      {
        j = this.frameOrder2[this.frameIndex];
      }

      // State 4 is never drawn, although the label below still is.
      if (this.state != 4)
      {
        // Lifted by jumpHeight and by a tenth of the target's mountHeight so it stays level with
        // the target when it rises.
        canvas.drawRegion(gridRef.definition, 0, j * this.height, this.halfWidth, this.height, this.facing == 2 ? 2 : 0, this.posX, this.posY - this.jumpHeight - this.target.mountHeight / 10, 33);
      }
    }

    if (TileMap.pathMode != 4)
    {
      // The label sits 11 pixels above the top of the sprite. Its colour is debugColor: 0 when the
      // target is the hero, otherwise 5 from init.
      PanelSkin.drawColoredText(canvas, this.target.displayName, this.posX, this.posY - 1 - this.height - 10, 2, this.debugColor);
    }
  }

  public final void update()
  {
    if (this.target == null)
    {
      // The lookup is retried only on every 100th frame, and bindToSpawnPoint then snaps the
      // follower onto the character that was found.
      if (GameState.frameCounter % 100 == 0)
      {
        this.target = Character.find(this.linkId, (byte)0);

        if (this.target != null)
          bindToSpawnPoint();
      }
      return;
    }

    if ((this.frameIndex == 0) && (this.state == 0))
    {
      // At the start of each idle loop there is a one-in-six chance of using frameOrder2 for that
      // loop.
      if (MathUtil.randomBelow(6) == 0)
        this.useAltFrames = true;
      else
        this.useAltFrames = false;
    }

    this.posX += this.velocityX;
    this.posY += this.velocityY;
    advanceFrame();
    stepTowardTarget();

    // Path stepping is skipped while a chaseAi is set.
    if (this.chaseAi == null)
      advancePath();

    if (this.state == 0)
    {
      chooseTarget();
    }
    else if (this.state == 1)
    {
      int i = Character.distance(this.posX, this.posY, this.targetX, this.targetY);

      // A walking follower picks its next spot once it is within 24 units of the current one.
      if (i <= 24)
        chooseTarget();
    }

    if ((this.state != 0) && (this.useAltFrames))
      this.useAltFrames = false;
  }

  public final void startChase()
  {
    // States 2 and 4 are left as they are, so a chase already in progress does not restart its
    // animation.
    if ((this.state == 2) || (this.state == 4))
    {
      return;
    }
    this.state = 2;
    this.frameIndex = 0;
  }

  /**
   * Picks a new destination near the target. It does nothing while the target is on board (onBoat).
   */
  private void chooseTarget()
  {
    // While the target is on board, the follower keeps its current destination.
    if (this.target.onBoat != 0)
      return;

    // In path mode 4 the follower is placed beside the target's mount: 30 units ahead of it when
    // the mount faces 0, 30 behind otherwise, and one unit lower with jumpHeight 5. Its
    // destination equals its position, so it does not walk.
    if (TileMap.pathMode == 4)
    {
      if (this.target.mount != null)
      {
        if (this.target.mount.facing == 0)
          this.posX = (this.target.mount.posX + 30);
        else
          this.posX = (this.target.mount.posX - 30);

        this.posY = (this.target.mount.posY + 1);
        this.jumpHeight = 5;
        this.targetX = this.posX;
        this.targetY = this.posY;
        this.facing = this.target.mount.facing;
      }

      if (this.state == 1)
        this.state = 0;

      return;
    }

    // Speed tiers: over 250 away gives speed 14, over 150 gives 8, over 100 gives 5. Nearer than
    // that, it moves only on a 2% roll, or a 25% roll when farther than 48. For example, at
    // distance 120 it always moves at speed 5; at distance 30 it moves only when j < 2.
    int k = 0;
    int i = Character.distance(this.posX, this.posY, this.target.posX, this.target.posY);
    int j = MathUtil.randomBelow(100);

    if (i > 250)
    {
      setSpeed(14, 14);
      k = 1;
    }

    if ((k == 0) && (i > 150))
    {
      setSpeed(8, 8);
      k = 1;
    }

    if ((k == 0) && (i > 100))
    {
      setSpeed(5, 5);
      k = 1;
    }

    if ((k == 0) && (j < 2))
    {
      setSpeed(5, 5);
      k = 1;
    }

    if ((k == 0) && (i > 48) && (j < 25))
    {
      setSpeed(5, 5);
      k = 1;
    }

    // When no tier fired, targetX and targetY stay as they were.
    if (k != 0)
    {
      // try up to 10 random spots near the target until one is walkable
      int m = 0;
      int n;
      int i1;
      int i2;
      do
      {
        m++;
        n = this.target.posX + MathUtil.randomSigned(12, 48);
        i1 = this.target.posY + MathUtil.randomSigned(12, 24);

        // While already walking, the vertical offset is fixed: 12 above the target for the first
        // four tries and 12 below after that.
        if (this.state == 1)
        {
          if (m < 5)
            i1 = this.target.posY - 12;
          else {
            i1 = this.target.posY + 12;
          }
        }
      }
      while (((i2 = GameState.tileMap.getWalkFlag(n, i1)) != 0) && (i2 != 2) && (m < 10));

      this.targetX = n;
      this.targetY = i1;
      return;
    }
  }

  /**
   * Puts the follower and its destination on the target and sets target.targeted. A follower of
   * the hero gets label colour 0.
   */
  private void bindToSpawnPoint()
  {
    this.posX = this.target.posX;
    this.posY = this.target.posY;
    this.targetX = this.target.posX;
    this.targetY = this.target.posY;

    this.target.targeted = true;

    if (this.target == BattleScene.hero)
      this.debugColor = 0;
  }

  /**
   * After this call, cinitclone must run again before init uses mode 0 or 2, or Npc uses set 13,
   * because those read these tables.
   */
  public static void clears()
  {
    animFrames = null;
    altAnimFrames = null;
    attackFrames = null;
  }
}
