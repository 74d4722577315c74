/*
 * Loads a tile map and its placed objects from byte arrays, sorts each cell into open, blocked or
 * animated in walkFlags, draws the visible tiles and searches grid paths between cells.
 * Definitions, tile ranges, names, layers, level and tile size are static and shared by every
 * instance. loadDefinitions has to fill definitions and tileRanges has to be set before loadMap
 * and loadObjects run. loadObjects must follow loadMap, since it marks object cells blocked inside
 * the walkFlags array that loadMap allocates. searchPath works mostly on the pathGrid of
 * GameCanvas.tileMap and reads that map's walkFlags.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Screen;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TileMap {
    /**
     * MapTrigger records appended by loadDefinitions and searched one by one in findDefinition;
     * they are never removed here, so loading twice keeps duplicates and the first match wins.
     */
    private static ObjectList definitions;
    public static ObjectList spareList;
    /**
     * Six object lists indexed by trigger type; loadObjects empties, refills and sorts them, and
     * name entries always go to index 3.
     */
    public static ObjectList[] layers;
    /**
     * Two entries per level: index level*2 gives kindMin and level*2+1 gives kindMax, so a table
     * of length 8 accepts levels 0 to 3.
     */
    public static byte[] tileRanges;
    public static short[] validCodes;
    public static short[][] tileGrid;
    public static int[] levelCodes;
    public int cellCode;
    public int mapWidth;
    public int mapHeight;
    /**
     * Largest camera x, pixel width minus screen width; offsetX plus Screen.width therefore equals
     * pixelWidth, which walkFlagAt uses as its right edge.
     */
    public int offsetX;
    public int offsetY;
    private int cellCount;
    /**
     * Whole tiles across the screen plus one for a partly shown tile, computed when the instance
     * is built, so tileSize must already be nonzero.
     */
    public int visibleCols = Screen.width / tileSize + 1;
    public int visibleRows = Screen.height / tileSize + 1;
    public int pixelWidth;
    public int pixelHeight;
    public int pending;
    /**
     * Starts at -1 so the first loadMap always takes the level-change branch and loads the images
     * and tile ranges.
     */
    public static int currentLevel;
    public static int tileSize;
    /**
     * Tile values in row-major order (row*mapWidth+col); 0 means no tile, because draw subtracts
     * one and skips negative codes.
     */
    private int[] rawTiles;
    /**
     * Same indexing as rawTiles: 0 open, 1 blocked, 2 inside the animated range.
     */
    public int[] walkFlags;
    /**
     * Path search grid indexed [col][row]: -1 blocked, 0 not yet reached, positive values are step
     * counts from the start.
     */
    private byte[][] pathGrid;
    /**
     * Cleared on level change and reloaded lazily by draw, which paints a flat colour instead of
     * tiles until it is available.
     */
    private static ItemRef tileImage;
    private static ItemRef overlayImage;
    public static int tickA;
    public static int tickB;
    public static int tickC;
    public static byte frameByte;
    public static byte pathMode;
    public static byte cacheA;
    public static byte cacheB;
    /**
     * Placeholder entries until loadNames replaces the whole array.
     */
    private static String[] names;
    public static String[] displayNames;
    public static boolean ready;
    /**
     * Upper, exclusive bound of the animated tile values for the current level; values at or above
     * it are blocked.
     */
    private int kindMax;
    private int kindMin;
    private int pathOffsetX;
    private int pathOffsetY;

    static {
        Static.regClass(95);
        cinitclone();
    }

    public static void cinitclone() {
        definitions = new ObjectList();
        spareList = new ObjectList();
        layers = new ObjectList[6];
        levelCodes = new int[] { 5, 4, 1, 0 };
        currentLevel = -1;
        tileSize = 24;
        tickA = 0;
        tickB = 0;
        tickC = 0;
        frameByte = 0;
        pathMode = 0;
        names = new String[] { "aa", "bb", "cc", "dd", "ee", "ff" };
        ready = true;
    }

    public TileMap() {
        for (int i = 0; i < layers.length; i++) {
            layers[i] = new ObjectList();
        }
    }

    public final void loadMap(final byte[] data) {
        try {
            final ByteArrayInputStream raw = new ByteArrayInputStream(data);
            final DataInputStream input = new DataInputStream(raw);
            final byte width = input.readByte();
            final byte height = input.readByte();
            final byte level = input.readByte();
            // Accepts only a non-negative size and a level that has a full pair in tileRanges,
            // e.g. level 3 needs tileRanges.length of at least 8; the exception lands in the catch
            // below, which prints it and leaves the map unchanged.
            if (width < 0 || height < 0 || level < 0 || (level << 1) + 1 >= tileRanges.length) {
                throw new IllegalArgumentException();
            }
            mapWidth = width;
            mapHeight = height;
            // Images and tile ranges are refreshed only when the level changes; nulling both
            // images makes draw load them again.
            if (currentLevel != level) {
                currentLevel = level;
                tileImage = null;
                overlayImage = null;
                kindMin = tileRanges[currentLevel << 1];
                kindMax = tileRanges[(currentLevel << 1) + 1];
                ImageLoader.load((short)currentLevel, (short)20);
                // Levels 11 and 14 use pendingCode 1 and all others use 0; Loader.reload runs only
                // when that value actually changes.
                if (currentLevel == 11 || currentLevel == 14) {
                    if (PlayScene.pendingCode != 1) {
                        PlayScene.pendingCode = 1;
                        Loader.reload();
                    }
                    PlayScene.pendingCode = 1;
                }
                else {
                    if (PlayScene.pendingCode != 0) {
                        PlayScene.pendingCode = 0;
                        Loader.reload();
                    }
                    PlayScene.pendingCode = 0;
                }
            }
            pixelWidth = mapWidth * tileSize;
            pixelHeight = mapHeight * tileSize;
            // Camera scroll limits: a 30-tile-wide map at tileSize 24 is 720 px, so with a 240 px
            // screen offsetX is 480.
            offsetX = pixelWidth - Screen.width;
            offsetY = pixelHeight - Screen.height;
            // Resets the camera with those limits and a position that puts the player at the
            // screen centre.
            Scene.camera.reset(offsetX, offsetY, BattleScene.player.posX - Screen.halfWidth, BattleScene.player.posY - Screen.halfHeight);
            rawTiles = new int[mapWidth * mapHeight];
            walkFlags = new int[mapWidth * mapHeight];
            pathGrid = new byte[mapWidth][];
            for (int col = 0; col < mapWidth; ++col) {
                pathGrid[col] = new byte[mapHeight];
            }
            cellCount = mapWidth * mapHeight;
            // 0 = open, 1 = blocked, 2 = tile in the animated range
            for (int i = 0; i < mapWidth * mapHeight; ++i) {
                final byte value = input.readByte();
                rawTiles[i] = value;
                // Example with kindMin 30 and kindMax 33: value 31 gives 2, value 33 or 0 gives 1,
                // value 12 gives 0. Bytes read as negative fail every test here and end up open
                // when kindMin is positive.
                if (value >= kindMax || value == 0) {
                    walkFlags[i] = 1;
                }
                else if (value >= kindMin) {
                    walkFlags[i] = 2;
                }
                else {
                    walkFlags[i] = 0;
                }
            }
        }
        catch (Exception error) {
            error.printStackTrace();
        }
    }

    public final void loadObjects(final byte[] data) {
        for (int i = 0; i < layers.length; ++i) {
            layers[i].clear();
        }
        try {
            final ByteArrayInputStream raw = new ByteArrayInputStream(data);
            final DataInputStream input = new DataInputStream(raw);
            // Each record is three shorts: definition id, cell x, cell y.
            for (short count = input.readShort(), i = 0; i < count; ++i) {
                final short tileId = input.readShort();
                final MapTrigger trigger = findDefinition(tileId);
                if (trigger == null) {
                    // Unknown ids still consume their two coordinate shorts so the following
                    // records stay aligned.
                    input.readShort();
                    input.readShort();
                }
                else {
                    final IconSprite sprite = new IconSprite(trigger.tileX, trigger.tileY, trigger.width, trigger.height, trigger.cells, trigger.type);
                    final short cellX = input.readShort();
                    final short cellY = input.readShort();
                    // In low graphics mode, entries that are not type 2 and have no blocking cells
                    // are dropped; their coordinates were already read, so the stream stays
                    // aligned.
                    if (GameCanvas.lowGraphic && trigger.type != 2 && trigger.cells.length <= 0) {
                        continue;
                    }
                    // Blocks each cell at an offset from the object's cell, even when the sprite
                    // is then added to no layer.
                    markBlocked(cellX, cellY, trigger.cells);
                    sprite.posX = cellX * tileSize;
                    // sortY starts equal to posY, giving the layer sort a vertical key.
                    final int py = sprite.posY = cellY * tileSize;
                    sprite.sortY = py;
                    sprite.getImage();
                    // Type 6 and types outside 0 to 5 only block cells and are drawn by no layer.
                    if (trigger.type != 6 && trigger.type >= 0 && trigger.type < layers.length) {
                        layers[trigger.type].add(sprite);
                    }
                }
            }
            // The name section is present in the data only when not in low graphics mode: a count,
            // then pairs of byte-length-prefixed strings with one byte per char.
            if (!GameCanvas.lowGraphic) {
                final short nameCount = input.readShort();
                if (nameCount > 0 && !GameCanvas.lowGraphic) {
                    for (int j = 0; j < nameCount; ++j) {
                        String first = "";
                        for (byte len1 = input.readByte(), k = 0; k < len1; ++k) {
                            first = new StringBuffer(String.valueOf(first)).append((char)input.readByte()).toString();
                        }
                        String second = "";
                        for (byte len2 = input.readByte(), l = 0; l < len2; ++l) {
                            second = new StringBuffer(String.valueOf(second)).append((char)input.readByte()).toString();
                        }
                        layers[3].add(BattleScene.createEntry(first, second));
                    }
                }
            }
            // Sorting happens once after all adds, including the name entries in layer 3.
            for (int m = 0; m < layers.length; ++m) {
                GameMath.sortEntries(layers[m]);
            }
        }
        catch (Exception error) {
            error.printStackTrace();
        }
    }

    public final void draw(final Canvas2 g) {
        // One extra tile of margin before the camera, clamped at 0; e.g. camera.x 100 with
        // tileSize 24 gives 100/24-1 = 3.
        int startCol = Scene.camera.x / tileSize - 1;
        int startRow = Scene.camera.y / tileSize - 1;
        if (startCol < 0) {
            startCol = 0;
        }
        if (startRow < 0) {
            startRow = 0;
        }
        // Two more tiles past the visible width cover the margin and partial tiles; the end is
        // clamped to the map size.
        int endCol = startCol + visibleCols + 2;
        int endRow = startRow + visibleRows + 2;
        if (endCol > mapWidth) {
            endCol = mapWidth;
        }
        if (endRow > mapHeight) {
            endRow = mapHeight;
        }
        if ((overlayImage == null || overlayImage.info == null) && !GameCanvas.lowGraphic) {
            overlayImage = ImageLoader.load((short)currentLevel, (short)70);
        }
        // Without a loaded tile sheet the viewport is filled with a solid colour and this frame
        // draws no tiles.
        if (tileImage == null || tileImage.info == null) {
            tileImage = ImageLoader.load((short)currentLevel, (short)20);
            g.setColor(-1331884);
            g.fillRect(Scene.camera.x, Scene.camera.y, Screen.width, Screen.height);
            return;
        }
        for (int col = startCol; col < endCol; ++col) {
            for (int row = startRow; row < endRow; ++row) {
                final int index = row * mapWidth + col;
                if (index < rawTiles.length) {
                    // Stored values are 1-based in the sheet, so value 0 yields code -1 and draws
                    // nothing.
                    final int code = rawTiles[index] - 1;
                    // On level 3, codes 35 to 37 animate over 28 frames: frames 0 to 6 draw the
                    // overlay shifted by 3, frames 7 to 13 the plain tile, frames 14 to 20 the
                    // unshifted overlay and frames 21 to 27 the plain tile again.
                    if (!GameCanvas.lowGraphic && currentLevel == 3 && code >= 35 && code <= 37 && GameCanvas.frameCounter % 14 < 7) {
                        int shift = 0;
                        if (GameCanvas.frameCounter / 14 % 2 == 0) {
                            shift = 3;
                        }
                        if (overlayImage != null && overlayImage.info != null) {
                            // Sheets hold 10 tiles per column: index 13 maps to source x
                            // 1*tileSize and y 3*tileSize.
                            g.drawRegion(overlayImage.info, (shift + code - 35) / 10 * tileSize, (shift + code - 35) % 10 * tileSize, tileSize, tileSize, 0, col * tileSize, row * tileSize, 0);
                        }
                    }
                    else if (!GameCanvas.lowGraphic && code >= kindMin - 1 && code < kindMax - 1 && GameCanvas.frameCounter % 14 < 7 && currentLevel != 3) {
                        int shift = 0;
                        if (GameCanvas.frameCounter / 14 % 2 == 0) {
                            shift = kindMax - kindMin;
                        }
                        if (overlayImage != null && overlayImage.info != null) {
                            g.drawRegion(overlayImage.info, (shift + code - (kindMin - 1)) / 10 * tileSize, (shift + code - (kindMin - 1)) % 10 * tileSize, tileSize, tileSize, 0, col * tileSize, row * tileSize, 0);
                        }
                    }
                    else if (code >= 0 && tileImage != null && tileImage.info != null) {
                        // Static tiles, also used for animated codes during the frames when the
                        // overlay is off.
                        g.drawRegion(tileImage.info, code / 10 * tileSize, code % 10 * tileSize, tileSize, tileSize, 0, col * tileSize, row * tileSize, 0);
                    }
                }
            }
        }
    }

    /**
     * Takes pixel coordinates and reports any point outside the map's pixel area as blocked (1).
     */
    public final int walkFlagAt(final int x, final int y) {
        final int index = y / tileSize * mapWidth + x / tileSize;
        if (index > cellCount || x < 0 || x >= offsetX + Screen.width || y < 0 || y >= offsetY + Screen.height) {
            return 1;
        }
        return walkFlags[index];
    }

    /**
     * Pixel to row-major cell index with no bounds check.
     */
    public final int cellIndexAt(final int x, final int y) {
        return y / tileSize * mapWidth + x / tileSize;
    }

    /**
     * Returns the first definition whose tileX equals id, or null, which makes loadObjects skip
     * the record.
     */
    private static MapTrigger findDefinition(final int id) {
        for (int i = 0; i < definitions.size(); ++i) {
            final MapTrigger trigger = (MapTrigger)definitions.get(i);
            if (trigger.tileX == id) {
                return trigger;
            }
        }
        return null;
    }

    /**
     * Each offset pair is [dx, dy] relative to the object's cell; cells that fall outside the map
     * are ignored.
     */
    private void markBlocked(final int cellX, final int cellY, final int[][] offsets) {
        try {
            for (int i = 0; i < offsets.length; ++i) {
                if (cellX + offsets[i][0] >= 0 && cellX + offsets[i][0] < mapWidth && cellY + offsets[i][1] >= 0 && cellY + offsets[i][1] < mapHeight) {
                    walkFlags[(cellY + offsets[i][1]) * mapWidth + (cellX + offsets[i][0])] = 1;
                }
            }
        }
        catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Does not change frameByte; the byte cast wraps, so 127 gives -128.
     */
    public static byte nextFrame() {
        return (byte)(frameByte + 1);
    }

    public static boolean isUnitStep(final int step) {
        return step == -1 || step == 1;
    }

    /**
     * Returns null when start and goal are within one tile or start is off the map. An array
     * longer than maxLen signals failure, which is also what triggers the retry. Otherwise it
     * holds cells packed as (x<<8)+y, ordered from goal to start.
     */
    public final short[] findPath(final int startX, final int startY, final int goalX, final int goalY, final int maxLen, final Actor actor) {
        short[] path = searchPath(startX, startY, goalX, goalY, maxLen, actor, 0);
        // Retry without treating mounts as obstacles
        if (pathMode == 4 && (path == null || path.length > maxLen)) {
            path = searchPath(startX, startY, goalX, goalY, maxLen, actor, 1);
        }
        return path;
    }

    private short[] searchPath(int startX, int startY, final int goalX, final int goalY, final int maxLen, final Actor actor, final int attempt) {
        if (Actor.distance(startX * tileSize, startY * tileSize, goalX * tileSize, goalY * tileSize) <= tileSize) {
            return null;
        }
        if (startX < 0 || startY < 0 || startX >= mapWidth || startY >= mapHeight) {
            return null;
        }
        // Both offsets are set to zero, so search coordinates are plain map cells.
        startX -= (pathOffsetX = 0);
        startY -= (pathOffsetY = 0);
        final int endX = goalX - pathOffsetX;
        final int endY = goalY - pathOffsetY;
        for (int x = 0; x < GameCanvas.tileMap.pathGrid.length; ++x) {
            for (int y = 0; y < GameCanvas.tileMap.pathGrid[x].length; ++y) {
                final int index = (pathOffsetY + y) * GameCanvas.tileMap.mapWidth + (pathOffsetX + x);
                if (index < GameCanvas.tileMap.walkFlags.length - 1) {
                    // Actors with moveMode 0 treat flags 1 and -1 as walls; every other cell,
                    // animated ones included, is open, and other move modes see no walls at all.
                    if (actor.moveMode == 0 && (GameCanvas.tileMap.walkFlags[index] == 1 || GameCanvas.tileMap.walkFlags[index] == -1)) {
                        GameCanvas.tileMap.pathGrid[x][y] = -1;
                    }
                    else {
                        GameCanvas.tileMap.pathGrid[x][y] = 0;
                    }
                }
            }
        }
        // Cells covered by other actors' mounts count as blocked
        if (pathMode == 4 && attempt == 0) {
            for (int x = 0; x < BattleScene.actors.size(); ++x) {
                final Actor other = (Actor)BattleScene.actors.get(x);
                if (other != actor && other.mount != null) {
                    if (other.mount.layer != other.layer) {
                        continue;
                    }
                    other.mount.updateBounds();
                    final int bx = other.mount.height;
                    final int by = other.mount.padding;
                    final int bw = other.mount.count;
                    final int bh = other.mount.cellWidth;
                    // Samples the mount's box every 24 px and clamps the last step to land on the
                    // far edge: for a width of 50, dx takes 0, 24, 48 and 50.
                    for (int dx = 0; dx <= bw; dx += (dx == bw || dx + 24 <= bw) ? 24 : (bw - dx)) {
                        for (int dy = 0; dy <= bh; dy += (dy == bh || dy + 24 <= bh) ? 24 : (bh - dy)) {
                            final int px = bx - bw / 2 + dx;
                            final int py = by - bh / 2 + dy;
                            if (px >= 0 && px < pixelWidth && py >= 0 && py < pixelHeight) {
                                pathGrid[px / 24][py / 24] = -1;
                            }
                        }
                    }
                }
            }
        }
        short currentX = (short)startX;
        short currentY = (short)startY;
        final short originX = (short)startX;
        final short originY = (short)startY;
        // Each reached cell stores its step count, starting with 1 at the origin
        GameCanvas.tileMap.pathGrid[startX][startY] = 1;
        // Step count for cells reached from the current cell; the origin holds 1.
        short cost = 2;
        final int cols = GameCanvas.tileMap.pathGrid.length;
        final int rows = GameCanvas.tileMap.pathGrid[0].length;
        // Caps the search at 1000 expansions; running out returns the failure array.
        for (int iter = 0; ++iter <= 1000; ) {
            int bestX = -1;
            int bestY = -1;
            // Labels every open neighbour with cost and moves to the one nearest the goal by
            // Manhattan distance; ties keep the earlier of +x, -x, +y, -y.
            if (currentX + 1 < cols && GameCanvas.tileMap.pathGrid[currentX + 1][currentY] == 0) {
                GameCanvas.tileMap.pathGrid[currentX + 1][currentY] = (byte)cost;
                bestX = currentX + 1;
                bestY = currentY;
            }
            if (currentX - 1 >= 0 && GameCanvas.tileMap.pathGrid[currentX - 1][currentY] == 0) {
                GameCanvas.tileMap.pathGrid[currentX - 1][currentY] = (byte)cost;
                if (bestX == -1 || GameMath.manhattanDistance(bestX, bestY, endX, endY) > GameMath.manhattanDistance(currentX - 1, currentY, endX, endY)) {
                    bestX = currentX - 1;
                    bestY = currentY;
                }
            }
            if (currentY + 1 < rows && GameCanvas.tileMap.pathGrid[currentX][currentY + 1] == 0) {
                GameCanvas.tileMap.pathGrid[currentX][currentY + 1] = (byte)cost;
                if (bestX == -1 || GameMath.manhattanDistance(bestX, bestY, endX, endY) > GameMath.manhattanDistance(currentX, currentY + 1, endX, endY)) {
                    bestX = currentX;
                    bestY = currentY + 1;
                }
            }
            if (currentY - 1 >= 0 && GameCanvas.tileMap.pathGrid[currentX][currentY - 1] == 0) {
                GameCanvas.tileMap.pathGrid[currentX][currentY - 1] = (byte)cost;
                if (bestX == -1 || GameMath.manhattanDistance(bestX, bestY, endX, endY) > GameMath.manhattanDistance(currentX, currentY - 1, endX, endY)) {
                    bestX = currentX;
                    bestY = currentY - 1;
                }
            }
            boolean failed = true;
            if (bestX != -1) {
                failed = false;
                currentX = (short)bestX;
                currentY = (short)bestY;
            }
            else {
                // Dead end: a far-off current cell lets any frontier cell win the rescan below,
                // and failed stays true if none exists.
                currentX = (currentY = 1000);
            }
            // Pick a cheaper frontier cell if one beats the current one
            for (short px2 = 0; px2 < cols; ++px2) {
                for (short py2 = 0; py2 < rows; ++py2) {
                    if (GameCanvas.tileMap.pathGrid[px2][py2] > 1) {
                        final byte[][] grid = GameCanvas.tileMap.pathGrid;
                        final short cellX = px2;
                        final short cellY = py2;
                        // A labelled cell with an unreached neighbour wins when its step count
                        // plus its distance to the goal is less than the current cell's distance
                        // plus cost; cost then takes that cell's step count.
                        if (((cellX + 1 < grid.length && grid[cellX + 1][cellY] == 0) ? true : ((cellX - 1 >= 0 && grid[cellX - 1][cellY] == 0) ? true : ((cellY + 1 < grid[cellX].length && grid[cellX][cellY + 1] == 0) ? true : ((cellY - 1 >= 0 && grid[cellX][cellY - 1] == 0) ? true : false)))) && GameCanvas.tileMap.pathGrid[px2][py2] + GameMath.manhattanDistance(px2, py2, endX, endY) < GameMath.manhattanDistance(currentX, currentY, endX, endY) + cost) {
                            currentX = px2;
                            currentY = py2;
                            cost = (short)GameCanvas.tileMap.pathGrid[px2][py2];
                            failed = false;
                        }
                    }
                }
            }
            if (currentX == endX && currentY == endY) {
                // Step counts are stored as bytes, so 127 or more is treated as failure.
                if (cost >= 127) {
                    return new short[maxLen + 1];
                }
                int pos = 0;
                // Length equals the goal's step count, one slot per cell including start and goal.
                short[] path = new short[cost];
                // Walk back from the goal along decreasing step counts
                try {
                    while (true) {
                        // Packs x into the high byte and y into the low byte, e.g. cell (5, 9)
                        // becomes 1289.
                        path[pos] = (short)((currentX << 8) + currentY);
                        if (currentX + 1 < cols && GameCanvas.tileMap.pathGrid[currentX + 1][currentY] == GameCanvas.tileMap.pathGrid[currentX][currentY] - 1) {
                            currentX = (short)(currentX + 1);
                        }
                        else if (currentX - 1 >= 0 && GameCanvas.tileMap.pathGrid[currentX - 1][currentY] == GameCanvas.tileMap.pathGrid[currentX][currentY] - 1) {
                            currentX = (short)(currentX - 1);
                        }
                        else if (currentY + 1 < rows && GameCanvas.tileMap.pathGrid[currentX][currentY + 1] == GameCanvas.tileMap.pathGrid[currentX][currentY] - 1) {
                            currentY = (short)(currentY + 1);
                        }
                        else if (currentY - 1 >= 0 && GameCanvas.tileMap.pathGrid[currentX][currentY - 1] == GameCanvas.tileMap.pathGrid[currentX][currentY] - 1) {
                            currentY = (short)(currentY - 1);
                        }
                        if (currentX == originX && currentY == originY) {
                            path[cost - 1] = (short)((startX << 8) + startY);
                            return path;
                        }
                        ++pos;
                    }
                }
                catch (Exception error) {
                    // If the walk back runs past the array, the failure array is returned.
                    return new short[maxLen + 1];
                }
            }
            if (failed) {
                return new short[maxLen + 1];
            }
            // Returning length cost, which now exceeds maxLen, reports the path as too long.
            if (++cost > maxLen) {
                return new short[cost];
            }
        }
        return new short[maxLen + 1];
    }

    /**
     * Blocks cells under an area centred on (cx, cy), sampling 13 px into each 24 px slot. For
     * width 48 and cx 100, x samples are 89 and 113, cells 3 and 4; widths below 24 mark nothing.
     */
    public final void markArea(final int cx, final int cy, final int width, final int height) {
        for (int col = 0; col < width / 24; ++col) {
            for (int row = 0; row < height / 24; ++row) {
                final int px = cx - width / 2 + col * 24 + 13;
                final int py = cy - height / 2 + row * 24 + 13;
                if (px >= 0 && px < pixelWidth && py >= 0 && py < pixelHeight) {
                    walkFlags[py / 24 * mapWidth + px / 24] = 1;
                }
            }
        }
    }

    /**
     * Linear search; false when validCodes is empty.
     */
    public final boolean isValidCode() {
        for (int i = 0; i < validCodes.length; ++i) {
            if (cellCode == validCodes[i]) {
                return true;
            }
        }
        return false;
    }

    public static void loadNames(final DataInputStream stream, final boolean verify) {
        // With no stream, byte 6 is sent to the server and names keeps its current contents.
        if (stream == null) {
            ServerPacketSender.getInstance().sendByte((byte)6);
            return;
        }
        try {
            final short count = stream.readShort();
            // A new array replaces names before reading, so a failed read leaves it partly filled;
            // errors are swallowed silently.
            names = new String[count];
            for (int i = 0; i < count; ++i) {
                names[i] = stream.readUTF();
            }
            if (verify) {
                // With verify set, a trailing short is stored as the name map version.
                Account.saveVersion(ServerPacketSender.nameMapVersion = stream.readShort(), "VerdataNameMap");
            }
            stream.close();
        }
        catch (Exception ex) {}
    }

    public static String nameOf(final int i) {
        // Out-of-range indexes give an empty string.
        if (i < 0 || i >= names.length) {
            return "";
        }
        return names[i];
    }

    public static void loadDefinitions(final DataInputStream stream, final boolean verify) {
        try {
            final short count = stream.readShort();
            // Record layout: id short, type byte, cell x and y shorts, a cell count byte, then
            // that many signed byte pairs (dx, dy).
            for (short index = 0; index < count; ++index) {
                final short id = stream.readShort();
                final byte type = stream.readByte();
                final short cellX = stream.readShort();
                final short cellY = stream.readShort();
                final byte numCells = stream.readByte();
                final int[][] cells = new int[numCells][];
                for (int i = 0; i < numCells; ++i) {
                    cells[i] = new int[2];
                    cells[i][0] = stream.readByte();
                    cells[i][1] = stream.readByte();
                }
                definitions.add(new MapTrigger(index, id, cellX, cellY, cells, type));
            }
            if (verify) {
                Account.saveVersion(ServerPacketSender.itemMapVersion = stream.readShort(), "VerdataItemMap");
            }
            stream.close();
        }
        catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * The byte cast wraps, so 127 gives -128.
     */
    public static byte plusOne(final byte value) {
        return (byte)(value + 1);
    }

    /**
     * Leaves tileSize 0 and layers null, so cinitclone must run again before any new TileMap is
     * built.
     */
    public static void clears() {
        definitions = null;
        spareList = null;
        layers = null;
        tileRanges = null;
        validCodes = null;
        tileGrid = null;
        levelCodes = null;
        currentLevel = 0;
        tileSize = 0;
        tileImage = null;
        overlayImage = null;
        tickA = 0;
        tickB = 0;
        tickC = 0;
        frameByte = 0;
        pathMode = 0;
        cacheA = 0;
        cacheB = 0;
        names = null;
        displayNames = null;
        ready = false;
    }
}
