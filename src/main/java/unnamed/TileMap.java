/*
 * Loads a tile grid from bytes and sorts each cell into walkable (0), blocked (1) or animated
 * walkable (2) by comparing its tile id with two bounds per level. It draws the visible part of
 * the grid from tile sheets and answers tile queries by pixel. Item definitions from readItems
 * feed loadEntities, which places item sprites into six static layer lists and marks their
 * footprints as blocked. findPath runs a greedy grid search over the blocked cells. Required
 * order: thresholdTable set, readItems, then loadMap (which allocates the arrays), then
 * loadEntities, render, kindAtPixel and findPath. Most state is static and shared by every
 * instance; clears nulls it and cinitclone restores it.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.Screen;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TileMap {
    
    /**
     * Item definitions are appended by readItems in stream order and searched linearly by
     * findItemById, which returns the earliest match.
     */
    private static ObjectList itemList;
    
    
    public static ObjectList pendingList;
    
    
    /**
     * Six draw lists indexed by ItemDef.layer; loadEntities refills and sorts them, and index 3
     * also receives the entities built by Game.createEntity.
     */
    public static ObjectList[] layers;
    
    /**
     * Holds two bytes per level: the lower tile bound at currentLevel*2 and the upper bound just
     * after it, so level 3 reads indices 6 and 7.
     */
    public static byte[] thresholdTable;
    
    /**
     * Read as a signed byte in tiles, so a map side can be at most 127 tiles.
     */
    public int width;
    
    public int height;
    
    public int pixelWidth;
    
    public int pixelHeight;
    
    /**
     * Pixel size minus screen size, passed to Page.sharedResource.configure; it is negative when
     * the map is smaller than the screen.
     */
    public int offsetX;
    
    public int offsetY;
    
    private int cellCount;
    
    /**
     * Tiles needed to span the screen plus one; with a 240-pixel screen and 24-pixel tiles this
     * gives 240/24+1 = 11.
     */
    public int viewWidth;
    
    public int viewHeight;
    
    public int auxValue;
    public static short[] validValues;
    
    public static short[][] tileTable;
    public static int[] weights;
    
    /**
     * Starts at -1, so the first loadMap treats any level byte other than -1 as a level change.
     */
    public static int currentLevel;
    
    /**
     * blockArea and the companion marking in findPathInternal use the literal 24, so they agree
     * with this value only while it stays 24.
     */
    public static int tileSize;
    
    /**
     * Raw tile bytes in row-major order, with the cell at (x, y) stored at y*width+x.
     */
    private int[] tileIds;
    
    // 0 = walkable, 1 = blocked, 2 = animated walkable
    public int[] tileKinds;
    
    /**
     * Indexed [x][y], unlike the row-major tile arrays; -1 is blocked, 0 unvisited, 1 the start,
     * and 2 or more the step at which the search reached the cell.
     */
    private byte[][] searchGrid;
    
    /**
     * Cached per level: loadMap clears both sheets on a level change and render loads them again.
     */
    private static ImageResource tileSheet;
    
    private static ImageResource animatedSheet;
    public static int slotA;
    public static int slotB;
    public static int slotC;
    /**
     * nextPhase reads this value but does not store its result back.
     */
    public static byte phase;
    /**
     * Value 4 turns on companion blocking in the first search pass and a second pass without it.
     */
    public static byte mode;
    public static byte flagY;
    public static byte flagZ;
    
    /**
     * Replaced as a whole by readStrings and read through getName.
     */
    private static String[] nameTable;
    
    public static String[] labels;
    
    public static boolean ready;
    public int currentTile;
    
    /**
     * Assigned only when loadMap sees a level change; render and the tile classification both
     * depend on these bounds.
     */
    private int upperBound;
    
    private int lowerBound;
    private int searchOffsetX;
    private int searchOffsetY;
    
    static {
        Static.regClass(95);
        cinitclone();
    }
    
    /**
     * Restores the static defaults; the six layer slots stay null until a TileMap is constructed.
     * thresholdTable and validValues are not set here and must be assigned before loadMap or
     * isValidTile run.
     */
    public static void cinitclone() {
        TileMap.itemList = new ObjectList();
        TileMap.pendingList = new ObjectList();
        TileMap.layers = new ObjectList[6];
        TileMap.weights = new int[] { 5, 4, 1, 0 };
        TileMap.currentLevel = -1;
        TileMap.tileSize = 24;
        TileMap.slotA = 0;
        TileMap.slotB = 0;
        TileMap.slotC = 0;
        TileMap.phase = 0;
        TileMap.mode = 0;
        TileMap.nameTable = new String[] { "aa", "bb", "cc", "dd", "ee", "ff" };
        TileMap.ready = true;
    }
    
    /**
     * Replaces every static layer list with a new empty one, so constructing a map drops the
     * entities of any earlier map.
     */
    public TileMap() {
        this.viewWidth = Screen.width / TileMap.tileSize + 1;
        this.viewHeight = Screen.height / TileMap.tileSize + 1;
        
        for (int i = 0; i < TileMap.layers.length; ++i) {
            TileMap.layers[i] = new ObjectList();
        }
    }
    
    
    /**
     * Expects a width byte, a height byte, a level byte, then width*height tile bytes in row-major
     * order. An exception is printed and swallowed, which can leave the arrays partly filled.
     */
    public final void loadMap(final byte[] data) {
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            this.width = dataInputStream.readByte();
            this.height = dataInputStream.readByte();
            final byte level;
            // Only a new level clears the sheets and rereads the bounds; reloading the same level
            // keeps the existing ones.
            if (TileMap.currentLevel != (level = dataInputStream.readByte())) {
                TileMap.currentLevel = level;
                TileMap.tileSheet = null;
                TileMap.animatedSheet = null;
                this.lowerBound = TileMap.thresholdTable[TileMap.currentLevel << 1];
                this.upperBound = TileMap.thresholdTable[(TileMap.currentLevel << 1) + 1];
                // The returned resource is ignored here; render requests the same resource again
                // and keeps it.
                SoundPlayer.loadImage((short)TileMap.currentLevel, (short)20);
                // spawnSlot becomes 1 for levels 11 and 14 and 0 otherwise; Refresher.refresh runs
                // only when the value actually changes.
                if (TileMap.currentLevel == 11 || TileMap.currentLevel == 14) {
                    if (GameStage.spawnSlot != 1) {
                        GameStage.spawnSlot = 1;
                        Refresher.refresh();
                    }
                    GameStage.spawnSlot = 1;
                }
                else {
                    if (GameStage.spawnSlot != 0) {
                        GameStage.spawnSlot = 0;
                        Refresher.refresh();
                    }
                    GameStage.spawnSlot = 0;
                }
            }
            this.pixelWidth = this.width * TileMap.tileSize;
            this.pixelHeight = this.height * TileMap.tileSize;
            this.offsetX = this.pixelWidth - Screen.width;
            this.offsetY = this.pixelHeight - Screen.height;
            // Hands over the scroll limits and a camera position that puts the player at the
            // screen centre.
            Page.sharedResource.configure(this.offsetX, this.offsetY, Game.player.x - Screen.centerX, Game.player.y - Screen.centerY);
            this.tileIds = new int[this.width * this.height];
            this.tileKinds = new int[this.width * this.height];
            this.searchGrid = new byte[this.width][];
            for (int i = 0; i < this.width; ++i) {
                this.searchGrid[i] = new byte[this.height];
            }
            this.cellCount = this.width * this.height;
            for (int i = 0; i < this.width * this.height; ++i) {
                byte tile;
                // Example with lowerBound 40 and upperBound 50: tile 0 or any tile of 50 and above
                // is kind 1, tiles 40 to 49 are kind 2, and tiles 1 to 39 are kind 0. Bytes above
                // 127 read as negative, so they get kind 0.
                if ((tile = dataInputStream.readByte()) >= this.upperBound || tile == 0) {
                    this.tileIds[i] = tile;
                    this.tileKinds[i] = 1;
                }
                else {
                    this.tileIds[i] = tile;
                    if (tile >= this.lowerBound) {
                        this.tileKinds[i] = 2;
                    }
                    else {
                        this.tileKinds[i] = 0;
                    }
                }
            }
        }
        catch (Exception ex) {
            final Exception ex2 = ex;
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Expects a short item count and, for each item, a short id and short tile x and y. A short
     * count of extra entities follows, each built from two byte-length-prefixed strings. readItems
     * and loadMap must run first, because this method reads itemList and writes tileKinds.
     */
    public final void loadEntities(final byte[] data) {
        for (int i = 0; i < TileMap.layers.length; ++i) {
            TileMap.layers[i].clear();
        }
        try {
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            final short extraCount;
            for (int count = dataInputStream.readShort(), i = 0; i < count; ++i) {
                final ItemDef itemDef;
                // For unknown ids the coordinates are still read, so the stream stays aligned with
                // the next record.
                if ((itemDef = findItemById(dataInputStream.readShort())) == null) {
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                }
                else {
                    final SpriteTile itemSprite = new SpriteTile(itemDef.id, itemDef.spriteId, itemDef.width, itemDef.height, itemDef.footprint, itemDef.layer);
                    final short tileX = dataInputStream.readShort();
                    final short tileY = dataInputStream.readShort();
                    // In low-graphic mode only layer-2 items and items with a footprint are
                    // placed; the items dropped have empty footprints, so tileKinds is unaffected.
                    if (!GameState.lowGraphic || itemDef.layer == 2 || itemDef.footprint.length > 0) {
                        this.markBlocked(tileX, tileY, itemDef.footprint);
                        itemSprite.x = tileX * TileMap.tileSize;
                        itemSprite.y = tileY * TileMap.tileSize;
                        itemSprite.collisionX = itemSprite.y;
                        itemSprite.updatePosition();
                        // Items on layer 6 still block their footprint but go into no draw list,
                        // because the array holds indices 0 to 5 only.
                        if (itemDef.layer != 6) {
                            TileMap.layers[itemDef.layer].add(itemSprite);
                        }
                    }
                }
            }
            // In low-graphic mode the trailing block is left unread. Each character is one byte
            // cast to char, so a negative byte becomes a char in the 0xFF80–0xFFFF range.
            if (!GameState.lowGraphic && (extraCount = dataInputStream.readShort()) > 0 && !GameState.lowGraphic) {
                for (int i = 0; i < extraCount; ++i) {
                    final byte firstLength = dataInputStream.readByte();
                    String s = "";
                    for (int j = 0; j < firstLength; ++j) {
                        s = new StringBuffer(String.valueOf(s)).append((char)dataInputStream.readByte()).toString();
                    }
                    final byte secondLength = dataInputStream.readByte();
                    String string = "";
                    for (int k = 0; k < secondLength; ++k) {
                        string = new StringBuffer(String.valueOf(string)).append((char)dataInputStream.readByte()).toString();
                    }
                    TileMap.layers[3].add(Game.createEntity(s, string));
                }
            }
            // Sorting runs only after every add, so each list is ordered once per load.
            for (int i = 0; i < TileMap.layers.length; ++i) {
                MathUtil.sortList(TileMap.layers[i]);
            }
        }
        catch (Exception ex) {
            final Exception ex2 = ex;
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Draws in map pixel coordinates, the same space as the fill at the camera's x and y. The tile
     * window starts one tile before the camera and spans viewWidth+2 columns, clamped to the map.
     * With camera x 100 the first column is 100/24-1 = 3, and the last bound is 3+11+2 = 16 or
     * width, whichever is smaller.
     */
    public final void render(final Graphics2 graphics) {
        int firstColumn;
        if ((firstColumn = Page.sharedResource.x / TileMap.tileSize - 1) < 0) {
            firstColumn = 0;
        }
        int firstRow;
        if ((firstRow = Page.sharedResource.y / TileMap.tileSize - 1) < 0) {
            firstRow = 0;
        }
        int lastColumn;
        if ((lastColumn = firstColumn + this.viewWidth + 2) > this.width) {
            lastColumn = this.width;
        }
        int lastRow;
        if ((lastRow = firstRow + this.viewHeight + 2) > this.height) {
            lastRow = this.height;
        }
        // The request repeats each frame while no image is present; in low-graphic mode the
        // animated sheet is never requested.
        if (TileMap.animatedSheet == null || TileMap.animatedSheet.image == null) {
            if (!GameState.lowGraphic) {
                TileMap.animatedSheet = SoundPlayer.loadImage((short)TileMap.currentLevel, (short)70);
            }
        }
        // Until the tile sheet is loaded, fill the view with a plain color
        if (TileMap.tileSheet == null || TileMap.tileSheet.image == null) {
            // The sheet is requested again on every frame until its image is available.
            TileMap.tileSheet = SoundPlayer.loadImage((short)TileMap.currentLevel, (short)20);
            graphics.setColor(-1331884);
            graphics.fillRect(Page.sharedResource.x, Page.sharedResource.y, Screen.width, Screen.height);
            return;
        }
        for (int column = firstColumn; column < lastColumn; ++column) {
            for (int row = firstRow; row < lastRow; ++row) {
                final int index;
                if ((index = row * this.width + column) >= this.tileIds.length) {
                    continue;
                }
                final int tile;
                // On level 3, ids 36 to 38 switch to the animated sheet during the first 7 of
                // every 14 frames. Even 14-frame periods add 3. Example: frameCounter 5 gives 5%14
                // = 5 < 7 and 5/14 = 0, which is even, so id 36 uses n = 3 and source offsets 0
                // and 72. In the other 7 frames these tiles fall through to the plain sheet. If
                // the animated sheet is missing, the cell stays blank.
                if (!GameState.lowGraphic && TileMap.currentLevel == 3 && (tile = this.tileIds[index] - 1) >= 35 && tile <= 37 && GameState.frameCounter % 14 < 7) {
                    int frameOffset = 0;
                    if (GameState.frameCounter / 14 % 2 == 0) {
                        frameOffset = 3;
                    }
                    if (TileMap.animatedSheet != null && TileMap.animatedSheet.image != null) {
                        graphics.drawRegion(TileMap.animatedSheet.image, (frameOffset + tile - 35) / 10 * TileMap.tileSize, (frameOffset + tile - 35) % 10 * TileMap.tileSize, TileMap.tileSize, TileMap.tileSize, 0, column * TileMap.tileSize, row * TileMap.tileSize, 0);
                    }
                }
                else if (!GameState.lowGraphic && this.tileIds[index] - 1 >= this.lowerBound - 1 && this.tileIds[index] - 1 < this.upperBound - 1 && GameState.frameCounter % 14 < 7 && TileMap.currentLevel != 3) {
                    int frameOffset = 0;
                    if (GameState.frameCounter / 14 % 2 == 0) {
                        frameOffset = this.upperBound - this.lowerBound;
                    }
                    if (TileMap.animatedSheet != null && TileMap.animatedSheet.image != null) {
                        graphics.drawRegion(TileMap.animatedSheet.image, (frameOffset + this.tileIds[index] - 1 - (this.lowerBound - 1)) / 10 * TileMap.tileSize, (frameOffset + this.tileIds[index] - 1 - (this.lowerBound - 1)) % 10 * TileMap.tileSize, TileMap.tileSize, TileMap.tileSize, 0, column * TileMap.tileSize, row * TileMap.tileSize, 0);
                    }
                }
                else {
                    // Ids of 0 or below give n < 0 and are skipped, so they draw nothing.
                    if (this.tileIds[index] - 1 < 0 || TileMap.tileSheet == null || TileMap.tileSheet.image == null) {
                        continue;
                    }
                    // The cell number n = id-1 picks source offsets n/10*tileSize and
                    // n%10*tileSize.
                    graphics.drawRegion(TileMap.tileSheet.image, (this.tileIds[index] - 1) / 10 * TileMap.tileSize, (this.tileIds[index] - 1) % 10 * TileMap.tileSize, TileMap.tileSize, TileMap.tileSize, 0, column * TileMap.tileSize, row * TileMap.tileSize, 0);
                }
            }
        }
    }
    
    
    /**
     * Pixels outside the map count as kind 1, because offsetX+Screen.width equals pixelWidth.
     * Example with width 20: pixel (50, 30) lies in row 1, column 2, which is index 22.
     */
    public final int kindAtPixel(final int x, final int y) {
        final int index;
        if ((index = y / TileMap.tileSize * this.width + x / TileMap.tileSize) <= this.cellCount && x >= 0 && x < this.offsetX + Screen.width && y >= 0 && y < this.offsetY + Screen.height) {
            return this.tileKinds[index];
        }
        return 1;
    }
    
    /**
     * Does no bounds check: x at or beyond pixelWidth lands in the next row, and negative input
     * can give an index outside tileKinds.
     */
    public final int tileIndexAt(final int x, final int y) {
        return y / TileMap.tileSize * this.width + x / TileMap.tileSize;
    }
    
    private static ItemDef findItemById(final int id) {
        for (int i = 0; i < TileMap.itemList.size(); ++i) {
            final ItemDef itemDef;
            if ((itemDef = (ItemDef)TileMap.itemList.get(i)).id == id) {
                return itemDef;
            }
        }
        return null;
    }
    
    /**
     * Footprint pairs are tile offsets from (tileX, tileY), and cells that fall off the map are
     * ignored. Example: footprint {{0,0},{1,0}} at (5,3) on a 20-wide map blocks indices 65 and
     * 66.
     */
    private void markBlocked(final int tileX, final int tileY, final int[][] footprint) {
        try {
            for (int i = 0; i < footprint.length; ++i) {
                if (tileX + footprint[i][0] >= 0 && tileX + footprint[i][0] < this.width && tileY + footprint[i][1] >= 0 && tileY + footprint[i][1] < this.height) {
                    this.tileKinds[(tileY + footprint[i][1]) * this.width + (tileX + footprint[i][0])] = 1;
                }
            }
        }
        catch (Exception ex) {
            final Exception ex2 = ex;
            ex.printStackTrace();
        }
    }
    
    
    /**
     * The byte cast wraps, so a phase of 127 gives -128.
     */
    public static byte nextPhase() {
        return (byte)(TileMap.phase + 1);
    }
    
    /**
     * Only -1 and 1 pass; 0 and every other value return false.
     */
    public static boolean isUnitStep(final int value) {
        if (value != -1 && value != 1) {
            return false;
        }
        return true;
    }
    
    
    /**
     * Null means the start is within a tile of the target or off the map. The other failures come
     * back as all-zero arrays longer than maxLength, so callers test the length. In mode 4, a
     * failed first pass retries without treating companions as blocked.
     */
    public final short[] findPath(final int startX, final int startY, final int targetX, final int targetY, final int maxLength, final Actor actor) {
        short[] path;
        if ((path = this.findPathInternal(startX, startY, targetX, targetY, maxLength, actor, 0)) == null || path.length > maxLength) {
            if (TileMap.mode == 4 && (path == null || path.length > maxLength)) {
                path = this.findPathInternal(startX, startY, targetX, targetY, maxLength, actor, 1);
            }
        }
        return path;
    }
    
    
    // Grid search on the current map; each path entry packs (x << 8) + y
    private short[] findPathInternal(int startX, int startY, int targetX, int targetY, final int maxLength, final Actor actor, final int pass) {
        // Coordinates are in tiles and are scaled to pixels only for this distance check.
        if (Actor.distanceBetween(startX * TileMap.tileSize, startY * TileMap.tileSize, targetX * TileMap.tileSize, targetY * TileMap.tileSize) <= TileMap.tileSize) {
            return null;
        }
        // The bound is in tiles, as the start is used below as a searchGrid index.
        if (startX < 0 || startY < 0 || startX >= this.width || startY >= this.height) {
            return null;
        }
        // Both offsets are zero, so the subtractions below leave the coordinates unchanged.
        this.searchOffsetY = (this.searchOffsetX = 0);
        startX -= this.searchOffsetX;
        startY -= this.searchOffsetY;
        targetX -= this.searchOffsetX;
        targetY -= this.searchOffsetY;
        // The grid of GameState.currentMap is rebuilt on every call; while actor.castTimer is
        // non-zero, no cell is marked blocked.
        for (int i = 0; i < GameState.currentMap.searchGrid.length; ++i) {
            for (int j = 0; j < GameState.currentMap.searchGrid[i].length; ++j) {
                final int index;
                if ((index = (this.searchOffsetY + j) * GameState.currentMap.width + (this.searchOffsetX + i)) < GameState.currentMap.tileKinds.length - 1) {
                    if (actor.castTimer == 0 && (GameState.currentMap.tileKinds[index] == 1 || GameState.currentMap.tileKinds[index] == -1)) {
                        GameState.currentMap.searchGrid[i][j] = -1;
                    }
                    else {
                        GameState.currentMap.searchGrid[i][j] = 0;
                    }
                }
            }
        }
        // On the first pass in mode 4, the areas of other actors' companions count as blocked
        if (TileMap.mode == 4 && pass == 0) {
            for (int k = 0; k < Game.actors.size(); ++k) {
                final Actor other;
                if ((other = (Actor)Game.actors.get(k)) != actor && other.companion != null && other.companion.typeId == other.typeId) {
                    other.companion.updateBounds();
                    final int centerX = other.companion.centerX;
                    final int centerY = other.companion.centerY;
                    final int boundsWidth = other.companion.boundsWidth;
                    final int boundsHeight = other.companion.boundsHeight;
                    // Each companion's bounds are sampled every 24 pixels with a final sample on
                    // the far edge; a width of 50 gives dx values 0, 24, 48 and 50.
                    for (int dx = 0; dx <= boundsWidth; dx = ((dx != boundsWidth && dx + 24 > boundsWidth) ? boundsWidth : (dx + 24))) {
                        for (int dy = 0; dy <= boundsHeight; dy = ((dy != boundsHeight && dy + 24 > boundsHeight) ? boundsHeight : (dy + 24))) {
                            final int pixelX = centerX - boundsWidth / 2 + dx;
                            final int pixelY = centerY - boundsHeight / 2 + dy;
                            if (pixelX < 0 || pixelX >= this.pixelWidth || pixelY < 0 || pixelY >= this.pixelHeight) {
                                continue;
                            }
                            this.searchGrid[pixelX / 24][pixelY / 24] = -1;
                        }
                    }
                }
            }
        }
        // Each iteration labels every open neighbour with step and moves to the one that
        // MathUtil.manhattanDistance puts nearest the target. On ties the earlier neighbour in the
        // order +x, -x, +y, -y wins.
        int x = startX;
        int y = startY;
        final short originX = (short)startX;
        final short originY = (short)startY;
        GameState.currentMap.searchGrid[startX][startY] = 1;
        short step = 2;
        final int columns = GameState.currentMap.searchGrid.length;
        final int rows = GameState.currentMap.searchGrid[0].length;
        int iterations = 0;
        while (++iterations <= 1000) {
            int nextX = -1;
            int nextY = -1;
            if (x + 1 < columns && GameState.currentMap.searchGrid[x + 1][y] == 0) {
                GameState.currentMap.searchGrid[x + 1][y] = (byte)step;
                nextX = x + 1;
                nextY = y;
            }
            if (x - 1 >= 0 && GameState.currentMap.searchGrid[x - 1][y] == 0) {
                GameState.currentMap.searchGrid[x - 1][y] = (byte)step;
                if (nextX == -1 || MathUtil.manhattanDistance(nextX, nextY, targetX, targetY) > MathUtil.manhattanDistance(x - 1, y, targetX, targetY)) {
                    nextX = x - 1;
                    nextY = y;
                }
            }
            if (y + 1 < rows && GameState.currentMap.searchGrid[x][y + 1] == 0) {
                GameState.currentMap.searchGrid[x][y + 1] = (byte)step;
                if (nextX == -1 || MathUtil.manhattanDistance(nextX, nextY, targetX, targetY) > MathUtil.manhattanDistance(x, y + 1, targetX, targetY)) {
                    nextX = x;
                    nextY = y + 1;
                }
            }
            if (y - 1 >= 0 && GameState.currentMap.searchGrid[x][y - 1] == 0) {
                GameState.currentMap.searchGrid[x][y - 1] = (byte)step;
                if (nextX == -1 || MathUtil.manhattanDistance(nextX, nextY, targetX, targetY) > MathUtil.manhattanDistance(x, y - 1, targetX, targetY)) {
                    nextX = x;
                    nextY = y - 1;
                }
            }
            boolean stuck = true;
            if (nextX != -1) {
                stuck = false;
                x = nextX;
                y = nextY;
            }
            else {
                // Parks the position far outside the grid, so it cannot match the target and the
                // scan below must supply a cell or the search ends as stuck.
                y = 1000;
                x = 1000;
            }
            // Any labelled cell that still borders an open cell and has a smaller
            // label-plus-distance than the current position becomes the new position, with step
            // reset to its label. This lets the search back out of dead ends.
            for (short cellX = 0; cellX < columns; ++cellX) {
                for (short cellY = 0; cellY < rows; ++cellY) {
                    if (GameState.currentMap.searchGrid[cellX][cellY] > 1) {
                        final byte[][] grid = GameState.currentMap.searchGrid;
                        final boolean hasOpenNeighbour = (cellX + 1 < grid.length && grid[cellX + 1][cellY] == 0) || (cellX - 1 >= 0 && grid[cellX - 1][cellY] == 0) || (cellY + 1 < grid[cellX].length && grid[cellX][cellY + 1] == 0) || (cellY - 1 >= 0 && grid[cellX][cellY - 1] == 0);
                        if (hasOpenNeighbour && GameState.currentMap.searchGrid[cellX][cellY] + MathUtil.manhattanDistance(cellX, cellY, targetX, targetY) < step + MathUtil.manhattanDistance(x, y, targetX, targetY)) {
                            x = cellX;
                            y = cellY;
                            step = (short)GameState.currentMap.searchGrid[cellX][cellY];
                            stuck = false;
                        }
                    }
                }
            }
            if (x == targetX && y == targetY) {
                // Labels are stored as bytes, so step values of 127 and above are treated as
                // failure.
                if (step >= 127) {
                    return new short[maxLength + 1];
                }
                // The path is filled from the target back to the start; entries follow the rule (x
                // << 8) + y. Example: start (2,2) and target (4,2) in a straight line give step 3
                // and the path {1026, 770, 514}.
                final short[] path = new short[step];
                try {
                    int index = 0;
                    // Walk back along decreasing step values until the start is reached
                    while (true) {
                        path[index] = (short)((x << 8) + y);
                        if (x + 1 < columns && GameState.currentMap.searchGrid[x + 1][y] == GameState.currentMap.searchGrid[x][y] - 1) {
                            x = (short)(x + 1);
                        }
                        else if (x - 1 >= 0 && GameState.currentMap.searchGrid[x - 1][y] == GameState.currentMap.searchGrid[x][y] - 1) {
                            x = (short)(x - 1);
                        }
                        else if (y + 1 < rows && GameState.currentMap.searchGrid[x][y + 1] == GameState.currentMap.searchGrid[x][y] - 1) {
                            y = (short)(y + 1);
                        }
                        else if (y - 1 >= 0 && GameState.currentMap.searchGrid[x][y - 1] == GameState.currentMap.searchGrid[x][y] - 1) {
                            y = (short)(y - 1);
                        }
                        if (x == originX && y == originY) {
                            path[step - 1] = (short)((startX << 8) + startY);
                            return path;
                        }
                        ++index;
                    }
                }
                catch (Exception ex) {
                    return new short[maxLength + 1];
                }
            }
            if (stuck) {
                return new short[maxLength + 1];
            }
            // A path longer than maxLength ends the search with a zero array of step entries.
            if (++step > maxLength) {
                return new short[step];
            }
        }
        // Reached when 1000 iterations pass without a result.
        return new short[maxLength + 1];
    }
    
    /**
     * Marks only whole 24-pixel cells of the area, sampled 13 pixels into each, around the given
     * pixel centre. Example: centre x 100 and width 48 sample x 89 and 113, which are tiles 3 and
     * 4; a width of 50 still covers just 2 columns.
     */
    public final void blockArea(final int centerX, final int centerY, final int areaWidth, final int areaHeight) {
        for (int i = 0; i < areaWidth / 24; ++i) {
            for (int j = 0; j < areaHeight / 24; ++j) {
                final int pixelX = centerX - areaWidth / 2 + i * 24 + 13;
                final int pixelY = centerY - areaHeight / 2 + j * 24 + 13;
                if (pixelX < 0 || pixelX >= this.pixelWidth || pixelY < 0 || pixelY >= this.pixelHeight) {
                	continue;
                }
                this.tileKinds[pixelY / 24 * this.width + pixelX / 24] = 1;
            }
        }
    }
    
    
    /**
     * Linear match of currentTile against validValues, which must already be set.
     */
    public final boolean isValidTile() {
        for (int i = 0; i < TileMap.validValues.length; ++i) {
            if (this.currentTile == TileMap.validValues[i]) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A null stream sends flag 6 and leaves nameTable as it was. Otherwise the stream holds a
     * short count, that many UTF strings, and a short version when storeVersion is true. Failures
     * are ignored after nameTable has been replaced, so some entries can stay null, and the stream
     * is closed only on success.
     */
    public static void readStrings(final DataInputStream dataInputStream, final boolean storeVersion) {
        if (dataInputStream == null) {
            GamePacketSender.getInstance().sendFlag((byte)6);
            return;
        }
        try {
            TileMap.nameTable = new String[dataInputStream.readShort()];
            short n = 0;
            while (true) {
                if (n >= TileMap.nameTable.length) {
                    if (storeVersion) {
                        VersionChecker.saveVersion(GamePacketSender.nameMapVersion = dataInputStream.readShort(), "VerdataNameMap");
                    }
                    dataInputStream.close();
                    break;
                }
                TileMap.nameTable[n] = dataInputStream.readUTF();
                ++n;
            }
        }
        catch (Exception ex) {}
    }
    
    
    /**
     * An index at or past the end gives the empty string; a negative index throws.
     */
    public static String getName(final int index) {
        if (index >= TileMap.nameTable.length) {
            return "";
        }
        return TileMap.nameTable[index];
    }
    
    /**
     * Each record holds a short sprite id, a layer byte, a short width and height, a footprint
     * count byte and that many x,y byte pairs. An item's id is its position within this stream, so
     * ids restart at 0 on every call while itemList keeps growing.
     */
    public static void readItems(final DataInputStream dataInputStream, final boolean storeVersion) {
        try {
            for (short count = dataInputStream.readShort(), index = 0; index < count; ++index) {
                final short spriteId = dataInputStream.readShort();
                final byte layer = dataInputStream.readByte();
                final short itemWidth = dataInputStream.readShort();
                final short itemHeight = dataInputStream.readShort();
                final byte cellCount;
                final int[][] footprint = new int[cellCount = dataInputStream.readByte()][];
                for (int i = 0; i < cellCount; ++i) {
                    footprint[i] = new int[2];
                    footprint[i][0] = dataInputStream.readByte();
                    footprint[i][1] = dataInputStream.readByte();
                }
                TileMap.itemList.add(new ItemDef(index, spriteId, itemWidth, itemHeight, footprint, layer));
            }
            if (storeVersion) {
                VersionChecker.saveVersion(GamePacketSender.itemMapVersion = dataInputStream.readShort(), "VerdataItemMap");
            }
            dataInputStream.close();
        }
        catch (Exception ex) {
            final Exception ex2 = ex;
            ex.printStackTrace();
        }
    }
    
    public static byte increment(final byte value) {
        return (byte)(value + 1);
    }
    
    /**
     * After this call tileSize is 0 and layers is null, so constructing a TileMap fails until
     * cinitclone runs.
     */
    public static void clears() {
        TileMap.itemList = null;
        TileMap.pendingList = null;
        TileMap.layers = null;
        TileMap.thresholdTable = null;
        TileMap.validValues = null;
        TileMap.tileTable = null;
        TileMap.weights = null;
        TileMap.currentLevel = 0;
        TileMap.tileSize = 0;
        TileMap.tileSheet = null;
        TileMap.animatedSheet = null;
        TileMap.slotA = 0;
        TileMap.slotB = 0;
        TileMap.slotC = 0;
        TileMap.phase = 0;
        TileMap.mode = 0;
        TileMap.flagY = 0;
        TileMap.flagZ = 0;
        TileMap.nameTable = null;
        TileMap.labels = null;
        TileMap.ready = false;
    }
}
