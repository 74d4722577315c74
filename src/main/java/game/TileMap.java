/*
 * Loads a tile grid and its placed objects from byte arrays, draws the visible part of the grid,
 * and answers walkability and path questions about it. loadMap reads the map size, the map id and
 * one tile byte per cell, then sorts each cell into walkFlags using the map's threshold pair.
 * loadObjects looks up definitions that loadItems appended to objectDefs, marks their footprints
 * as blocked and fills the layer lists. render draws tiles from images it loads lazily for the
 * current map. findPath runs a greedy grid search over pathGrid, which is rebuilt from walkFlags
 * on each call. Much of the state is static and shared by every instance; clears nulls it and
 * cinitclone restores the defaults.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.Screen;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TileMap {
    /**
     * Appended to by loadItems and never cleared there; findObject scans it in order, so the first
     * definition with a given id wins.
     */
    private static ActorList objectDefs;
    public static ActorList tempList;
    /**
     * Six lists indexed by an object's layer value; loadObjects also puts label sprites into index
     * 3.
     */
    public static ActorList[] layerLists;
    /**
     * Two bytes per map id: entry 2*id becomes lowerBound and entry 2*id+1 becomes upperBound.
     */
    public static byte[] thresholds;
    public static short[] walkableIds;
    public static short[][] tileMatrix;
    public static int[] sizes;
    public int tileId;
    public int mapWidth;
    public int mapHeight;
    public int offsetX;
    public int offsetY;
    /**
     * Equals mapWidth * mapHeight after loadMap; getWalkFlag uses it as its index limit.
     */
    private int tileCount;
    /**
     * Count of whole tiles that fit across the logical screen, plus one for a partly shown tile.
     */
    public int viewTilesX;
    public int viewTilesY;
    public int pixelWidth;
    public int pixelHeight;
    public int sortKey;
    public static int currentMap;
    public static int tileSize;
    private int[] tileIds;
    /**
     * Row-major, indexed row * mapWidth + col: 0 free, 1 blocked, 2 animated; markBlockedOffsets
     * and markOccupied overwrite cells with 1.
     */
    public int[] walkFlags;
    /**
     * Column-major, indexed [col][row]; during a search -1 is blocked, 0 is unvisited and a
     * positive value is the step at which the tile was reached, with the origin at 1.
     */
    private byte[][] pathGrid;
    private static GameImage baseImage;
    private static GameImage overlayImage;
    public static int statusA;
    public static int statusB;
    public static int statusC;
    public static byte phase;
    public static byte pathMode;
    public static byte flagA;
    public static byte flagB;
    private static String[] names;
    public static String[] mapNames;
    public static boolean initialized;
    /**
     * Tile ids at or above upperBound count as blocked; ids from lowerBound up to upperBound - 1
     * count as animated.
     */
    private int upperBound;
    private int lowerBound;
    /**
     * Both offsets are set to 0 at the start of every search, so search coordinates equal map tile
     * coordinates.
     */
    private int pathColOffset;
    private int pathRowOffset;

    static {
        Static.regClass(95);
        cinitclone();
    }

    /**
     * Called by the static initializer and usable again after clears. markOccupied and the aura
     * loop in findPathInternal use the literal 24, which matches the tileSize set here.
     */
    public static void cinitclone() {
        objectDefs = new ActorList();
        tempList = new ActorList();
        layerLists = new ActorList[6];
        int[] defaultSizes = new int[]{5, 4, 1, 0};
        sizes = defaultSizes;
        currentMap = -1;
        tileSize = 24;
        statusA = 0;
        statusB = 0;
        statusC = 0;
        phase = 0;
        pathMode = 0;
        names = new String[]{"aa", "bb", "cc", "dd", "ee", "ff"};
        initialized = true;
    }

    /**
     * Example: a logical width of 240 gives 240 / 24 + 1 = 11 tiles. Every construction replaces
     * all six shared layer lists, which drops objects loaded through an earlier instance.
     */
    public TileMap() {
        this.viewTilesX = Screen.logicalWidth / tileSize + 1;
        this.viewTilesY = Screen.logicalHeight / tileSize + 1;


        for(int i = 0; i < layerLists.length; ++i) {
            layerLists[i] = new ActorList();
        }

    }

    /**
     * Layout: signed bytes for width, height and map id, then width * height tile bytes in
     * row-major order. Exceptions are caught and printed.
     */
    public final void loadMap(byte[] data) {
        try {
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);
            this.mapWidth = in.readByte();
            this.mapHeight = in.readByte();
            byte mapId = in.readByte();
            // Per-map resources reset only when the id differs from the last load, so reloading
            // the same map keeps the images and the scene mode.
            if(currentMap != mapId) {
                currentMap = mapId;
                baseImage = null;
                overlayImage = null;
                // thresholds must hold both entries for this id; otherwise the exception lands in
                // the catch below, with currentMap already set to the new id and the grids not
                // rebuilt.
                this.lowerBound = thresholds[currentMap << 1];
                this.upperBound = thresholds[(currentMap << 1) + 1];
                Sprites.load((short)currentMap, (short)20);

                // Maps 11 and 14 switch the scene to mode 1 and all others to mode 0; the interface images
                // reload only when the mode actually changes.
                if (currentMap == 11 || currentMap == 14) {

                    if (GameScene.targetStage != 1) {
                        GameScene.targetStage = 1;
                        Refresher.reload();
                    }

                    GameScene.targetStage = 1;
                } else {
                    if (GameScene.targetStage != 0) {
                        GameScene.targetStage = 0;
                        Refresher.reload();
                    }

                    GameScene.targetStage = 0;
                }
            }

            // offsetX is the largest camera x: 30 tiles * 24 = 720 pixels minus a 240-pixel screen
            // gives 480. It is negative when the map is narrower than the screen.
            this.pixelWidth = this.mapWidth * tileSize;
            this.pixelHeight = this.mapHeight * tileSize;
            this.offsetX = this.pixelWidth - Screen.logicalWidth;
            this.offsetY = this.pixelHeight - Screen.logicalHeight;
            GameScreen2.instance.setBounds(this.offsetX, this.offsetY, BattleScene.hero.posX - Screen.halfWidth, BattleScene.hero.posY - Screen.halfHeight);
            this.tileIds = new int[this.mapWidth * this.mapHeight];
            this.walkFlags = new int[this.mapWidth * this.mapHeight];
            int[] flags = this.walkFlags;
            // Unlike tileIds and walkFlags, the search grid is indexed by column first.
            this.pathGrid = new byte[this.mapWidth][];

            for(int col = 0; col < this.mapWidth; ++col) {
                this.pathGrid[col] = new byte[this.mapHeight];
            }

            this.tileCount = this.mapWidth * this.mapHeight;

            // 1 = blocked, 2 = animated tile, 0 = free
            for(int i = 0; i < this.mapWidth * this.mapHeight; ++i) {
                byte tile = in.readByte();
                this.tileIds[i] = tile;
                // Example with lowerBound 30 and upperBound 40: tile 0 or 45 gives 1, tile 33
                // gives 2, tile 12 gives 0.
                if(tile >= this.upperBound || tile == 0) {
                    flags[i] = 1;
                } else if(tile >= this.lowerBound) {
                    flags[i] = 2;
                } else {
                    flags[i] = 0;
                }
            }

        } catch (Exception e) {
            // The arrays are allocated before the tile bytes are read, so a short stream leaves
            // the remaining cells at 0, which counts as free.
            e.printStackTrace();
        }

    }

    /**
     * Layout: a short count, then per object three shorts (definition id, tile x, tile y); after
     * those, a short label count and pairs of byte-length strings. Call after loadMap, because
     * footprints are written into the current walkFlags using the current mapWidth.
     */
    public final void loadObjects(byte[] data) {
        int i;
        for(i = 0; i < layerLists.length; ++i) {
            layerLists[i].clear();
        }

        try {
            WorldObject def;
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);

            int count = in.readShort();
            for(int n = 0; n < count; ++n) {
                short objectId = in.readShort();
                if((def = findObject(objectId)) == null) {
                    // An unknown id still consumes its two coordinates, so the following records
                    // stay aligned.
                    in.readShort();
                    in.readShort();
                } else {
                    ItemTile tile = new ItemTile(def.mapX, def.typeId2, def.drawOffsetX, def.jumpHeight, def.frames, def.layer);
                    short tileX = in.readShort();
                    short tileY = in.readShort();
                    // The coordinates are already read, so skipping here keeps the stream aligned.
                    // Such objects have no footprint, so they neither draw nor block.
                    if(GameState.lowGraphic && def.layer != 2 && def.frames.length <= 0) {
                        continue;
                    }

                    // Offsets are relative to the object's tile: an object at (5, 7) with offset
                    // (1, 0) blocks cell (6, 7). Cells outside the map are ignored.
                    this.markBlockedOffsets(tileX, tileY, def.frames);
                    int px = tileX * tileSize;
                    int py = tileY * tileSize;
                    tile.posX = px;
                    tile.posY = py;
                    tile.sortY = py;
                    tile.getIcon();
                    // Layer 6 objects still block their footprint cells but are not added to any
                    // list.
                    if(def.layer != 6) {
                        layerLists[def.layer].add(tile);
                    }
                }
            }

            // In low-graphic mode the label section is left unread; nothing follows it in the
            // stream.
            if(!GameState.lowGraphic) {
                short labelCount;
                if((labelCount = in.readShort()) > 0) {
                    if(!GameState.lowGraphic) {
                        for(int n = 0; n < labelCount; ++n) {
                            // Each string is a length byte followed by that many single bytes,
                            // each cast to char; a length of 0 or below gives an empty string.
                            byte length = in.readByte();
                            String first = "";

                            for(int c = 0; c < length; ++c) {
                                first = String.valueOf(first) + (char)in.readByte();
                            }

                            length = in.readByte();
                            String second = "";

                            for(int c = 0; c < length; ++c) {
                                second = String.valueOf(second) + (char)in.readByte();
                            }

                            layerLists[3].add(BattleScene.createSprite(first, second));
                        }
                    }
                }
            }

            // Sorting runs once, after every insertion.
            for(i = 0; i < layerLists.length; ++i) {
                MathUtil.sort(layerLists[i]);
            }

        } catch (Exception e) {
            // When the stream fails, the lists keep the objects added so far and sorting is
            // skipped.
            e.printStackTrace();
        }
    }

    /**
     * Only the visible tiles are drawn: one tile of margin before the camera and viewTiles + 2
     * after, clamped to the map. Example: camera x 100 gives startCol 100 / 24 - 1 = 3 and endCol
     * 3 + 11 + 2 = 16, or mapWidth if that is smaller.
     */
    public final void render(Canvas2 canvas) {
        int startCol = GameScreen2.instance.posX / tileSize - 1;
        int startRow = GameScreen2.instance.posY / tileSize - 1;
        if(startCol < 0) {
            startCol = 0;
        }

        if(startRow < 0) {
            startRow = 0;
        }

        int endCol = startCol + this.viewTilesX + 2;
        int endRow = startRow + this.viewTilesY + 2;
        if(endCol > this.mapWidth) {
            endCol = this.mapWidth;
        }

        if(endRow > this.mapHeight) {
            endRow = this.mapHeight;
        }

        // Loaded at most once per map, because loadMap nulls it on a map change; in low-graphic
        // mode it is never loaded.
        if(overlayImage == null && !GameState.lowGraphic) {
            overlayImage = Sprites.load((short)currentMap, (short)70);
        }

        // On the first frame after a map change the base sheet is loaded and the screen is filled
        // with a solid colour; tiles appear from the next frame.
        if(baseImage != null) {
            for(int col = startCol; col < endCol; ++col) {
                for(int row = startRow; row < endRow; ++row) {
                    int index;
                    if((index = row * this.mapWidth + col) < this.tileIds.length) {
                        // Stored ids are 1-based, so id 0 becomes -1 and draws nothing.
                        int tile = this.tileIds[index] - 1;
                        // animated tiles come from the overlay sheet during the first half of each 14-tick cycle
                        if(!GameState.lowGraphic && currentMap == 3 && tile >= 35 && tile <= 37 && GameState.frameCounter % 14 < 7) {
                            int frame = 0;
                            if(GameState.frameCounter / 14 % 2 == 0) {
                                frame = 3;
                            }

                            if(overlayImage != null) {
                                // Sheets hold 10 tiles per column: tile 36 with frame 3 gives
                                // index 4, which is x 0 and y 96.
                                canvas.drawRegion(overlayImage, (frame + tile - 35) / 10 * tileSize, (frame + tile - 35) % 10 * tileSize, tileSize, tileSize, 0, col * tileSize, row * tileSize, 0);
                            }
                        } else if(!GameState.lowGraphic && tile >= this.lowerBound - 1 && tile < this.upperBound - 1 && GameState.frameCounter % 14 < 7 && currentMap != 3) {
                            int frame = 0;
                            if(GameState.frameCounter / 14 % 2 == 0) {
                                frame = this.upperBound - this.lowerBound;
                            }

                            if(overlayImage != null) {
                                canvas.drawRegion(overlayImage, (frame + tile - (this.lowerBound - 1)) / 10 * tileSize, (frame + tile - (this.lowerBound - 1)) % 10 * tileSize, tileSize, tileSize, 0, col * tileSize, row * tileSize, 0);
                            }
                        } else if(tile >= 0 && baseImage != null) {
                            // Base sheet position: tile 23 is drawn from x 48, y 72.
                            canvas.drawRegion(baseImage, tile / 10 * tileSize, tile % 10 * tileSize, tileSize, tileSize, 0, col * tileSize, row * tileSize, 0);
                        }
                    }
                }
            }

        } else {
            baseImage = Sprites.load((short)currentMap, (short)20);
            canvas.setColor(-1331884);
            canvas.fillRect(GameScreen2.instance.posX, GameScreen2.instance.posY, Screen.logicalWidth, Screen.logicalHeight);
        }
    }

    /**
     * Takes pixel coordinates; offsetX + logicalWidth equals pixelWidth, so any point outside the
     * map reports 1 (blocked). Example: (50, 30) on a map 20 tiles wide gives row 1, column 2,
     * index 22.
     */
    public final int getWalkFlag(int x, int y) {
        int index;
        return (index = y / tileSize * this.mapWidth + x / tileSize) <= this.tileCount && x >= 0 && x < this.offsetX + Screen.logicalWidth && y >= 0 && y < this.offsetY + Screen.logicalHeight?this.walkFlags[index]:1;
    }

    /**
     * Same row-major index as getWalkFlag, without bounds checks.
     */
    public final int indexOf(int x, int y) {
        return y / tileSize * this.mapWidth + x / tileSize;
    }

    /**
     * Returns null when no definition matches, which makes loadObjects skip the record.
     */
    private static WorldObject findObject(int id) {
        for(int i = 0; i < objectDefs.size(); ++i) {
            WorldObject def;
            if((def = (WorldObject)objectDefs.get(i)).mapX == id) {
                return def;
            }
        }

        return null;
    }

    /**
     * Each offset is a {dx, dy} pair; a null array or a short pair ends in the catch, with the
     * earlier cells already marked.
     */
    private void markBlockedOffsets(int x, int y, int[][] offsets) {
        try {
            for(int i = 0; i < offsets.length; ++i) {
                if(x + offsets[i][0] >= 0 && x + offsets[i][0] < this.mapWidth && y + offsets[i][1] >= 0 && y + offsets[i][1] < this.mapHeight) {
                    this.walkFlags[(y + offsets[i][1]) * this.mapWidth + (x + offsets[i][0])] = 1;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not change phase; 127 wraps to -128.
     */
    public static byte nextPhase() {
        return (byte)(phase + 1);
    }

    /**
     * True only for -1 and 1; 0 and every other value give false.
     */
    public static boolean isUnitDirection(int value) {
        if(value == -1 || value == 1) {
            return true;
        }
        return false;
    }

    /**
     * In pathMode 4 the first pass also blocks tiles under other actors' mounts; when it returns
     * null or a failure array, the search is repeated without them.
     */
    public final short[] findPath(int startX, int startY, int targetX, int targetY, int maxLength, Character mover) {
        short[] path = this.findPathInternal(startX, startY, targetX, targetY, maxLength, mover, 0);
        if(pathMode == 4 && (path == null || path.length > maxLength)) {
            path = this.findPathInternal(startX, startY, targetX, targetY, maxLength, mover, 1);
        }

        return path;
    }

    // Each path entry packs the column in the high byte and the row in the low byte;
    // a failed search returns an array longer than maxLength.
    private short[] findPathInternal(int startX, int startY, int targetX, int targetY, int maxLength, Character mover, int pass) {
        // Returns null when start and target are within one tile of each other (pixel distance at
        // most tileSize), or when the start lies outside the map.
        if(Character.distance(startX * tileSize, startY * tileSize, targetX * tileSize, targetY * tileSize) <= tileSize) {
            return null;
        }
        if(startX >= 0 && startY >= 0 && startX < this.mapWidth && startY < this.mapHeight) {
            this.pathColOffset = 0;
            this.pathRowOffset = 0;
            int fromX = startX - this.pathColOffset;
            int fromY = startY - this.pathRowOffset;
            int toX = targetX - this.pathColOffset;
            int toY = targetY - this.pathRowOffset;

            // reset the search grid: blocked tiles become -1, free tiles 0
            for(int col = 0; col < GameState.tileMap.pathGrid.length; ++col) {
                for(int row = 0; row < GameState.tileMap.pathGrid[col].length; ++row) {
                    int index;
                    if((index = (this.pathRowOffset + row) * GameState.tileMap.mapWidth + (this.pathColOffset + col)) < GameState.tileMap.walkFlags.length - 1) {
                        // Movers with onBoat set see every tile as free.
                        if(mover.onBoat == 0 && (GameState.tileMap.walkFlags[index] == 1 || GameState.tileMap.walkFlags[index] == -1)) {
                            GameState.tileMap.pathGrid[col][row] = -1;
                        } else {
                            GameState.tileMap.pathGrid[col][row] = 0;
                        }
                    }
                }
            }

            if(pathMode == 4 && pass == 0) {
                for(int i = 0; i < BattleScene.actors.size(); ++i) {
                    Character other;
                    // Only other actors whose mount has the same typeId as the actor itself block
                    // tiles.
                    if((other = (Character)BattleScene.actors.get(i)) != mover && other.mount != null && other.mount.typeId == other.typeId) {
                        other.mount.updateBounds();
                        int auraLeft = other.mount.left;
                        int auraTop = other.mount.top;
                        int auraWidth = other.mount.width;
                        int auraHeight = other.mount.height;

                        // block every tile covered by the aura
                        int dx = 0;
                        // Samples the rectangle from left - width/2 to left + width/2 in 24-pixel
                        // steps and clamps the last step to the far edge, so both edges are
                        // covered: width 50 samples 0, 24, 48 and 50.
                        while(dx <= auraWidth) {
                            int dy = 0;
                            while(dy <= auraHeight) {
                                int px = auraLeft - auraWidth / 2 + dx;
                                int py = auraTop - auraHeight / 2 + dy;
                                if(dy != auraHeight && dy + 24 > auraHeight) {
                                    if(dy + 24 > auraHeight) {
                                        dy = auraHeight;
                                    }
                                } else {
                                    dy += 24;
                                }

                                if(px >= 0 && px < this.pixelWidth && py >= 0 && py < this.pixelHeight) {
                                    this.pathGrid[px / 24][py / 24] = -1;
                                }
                            }

                            if(dx != auraWidth && dx + 24 > auraWidth) {
                                if(dx + 24 > auraWidth) {
                                    dx = auraWidth;
                                }
                            } else {
                                dx += 24;
                            }
                        }
                    }
                }
            }

            int curX = fromX;
            int curY = fromY;
            short originX = (short)fromX;
            short originY = (short)fromY;
            // The origin holds step 1, so its neighbours receive step 2.
            GameState.tileMap.pathGrid[fromX][fromY] = 1;
            short step = 2;
            int cols = GameState.tileMap.pathGrid.length;
            int rows = GameState.tileMap.pathGrid[0].length;
            int iterations = 0;

            while(++iterations <= 1000) {
                int nextX = -1;
                int nextY = -1;
                // Each free neighbour is stamped with the current step. The one nearest the target
                // by Manhattan distance becomes next, and ties keep the earlier one in the order
                // right, left, down, up.
                if(curX + 1 < cols && GameState.tileMap.pathGrid[curX + 1][curY] == 0) {
                    GameState.tileMap.pathGrid[curX + 1][curY] = (byte)step;
                    nextX = curX + 1;
                    nextY = curY;
                }

                if(curX - 1 >= 0 && GameState.tileMap.pathGrid[curX - 1][curY] == 0) {
                    GameState.tileMap.pathGrid[curX - 1][curY] = (byte)step;
                    if(nextX == -1 || MathUtil.manhattanDistance(nextX, nextY, toX, toY) > MathUtil.manhattanDistance(curX - 1, curY, toX, toY)) {
                        nextX = curX - 1;
                        nextY = curY;
                    }
                }

                if(curY + 1 < rows && GameState.tileMap.pathGrid[curX][curY + 1] == 0) {
                    GameState.tileMap.pathGrid[curX][curY + 1] = (byte)step;
                    if(nextX == -1 || MathUtil.manhattanDistance(nextX, nextY, toX, toY) > MathUtil.manhattanDistance(curX, curY + 1, toX, toY)) {
                        nextX = curX;
                        nextY = curY + 1;
                    }
                }

                if(curY - 1 >= 0 && GameState.tileMap.pathGrid[curX][curY - 1] == 0) {
                    GameState.tileMap.pathGrid[curX][curY - 1] = (byte)step;
                    if(nextX == -1 || MathUtil.manhattanDistance(nextX, nextY, toX, toY) > MathUtil.manhattanDistance(curX, curY - 1, toX, toY)) {
                        nextX = curX;
                        nextY = curY - 1;
                    }
                }

                boolean stalled = true;
                if(nextX != -1) {
                    stalled = false;
                    curX = nextX;
                    curY = nextY;
                } else {
                    // A dead end moves the current position to a far sentinel, so any tile on the
                    // open frontier scores better in the scan below.
                    curY = 1000;
                    curX = 1000;
                }

                // continue from the most promising visited tile that still has a free neighbour
                for(short col = 0; col < cols; col++) {
                    for(short row = 0; row < rows; row++) {
                        if(GameState.tileMap.pathGrid[col][row] > 1) {
                            byte[][] grid = GameState.tileMap.pathGrid;
                            boolean hasOpenNeighbour = col + 1 < grid.length && grid[col + 1][row] == 0
                                    || col - 1 >= 0 && grid[col - 1][row] == 0
                                    || row + 1 < grid[col].length && grid[col][row + 1] == 0
                                    || row - 1 >= 0 && grid[col][row - 1] == 0;
                            // A frontier tile replaces the current one when its stored step plus
                            // its distance to the target is lower, and step goes back to that
                            // tile's value. The scan covers the whole grid on every iteration.
                            if(hasOpenNeighbour
                                    && GameState.tileMap.pathGrid[col][row] + MathUtil.manhattanDistance(col, row, toX, toY) < step + MathUtil.manhattanDistance(curX, curY, toX, toY)) {
                                curX = col;
                                curY = row;
                                step = (short)GameState.tileMap.pathGrid[col][row];
                                stalled = false;
                            }
                        }
                    }
                }

                if(curX == toX && curY == toY) {
                    // Grid cells are bytes, so step values of 127 or more cannot be stored and the
                    // result is treated as a failure.
                    if(step >= 127) {
                        return new short[maxLength + 1];
                    }

                    int pos = 0;
                    // path[0] holds the target, and the last slot is filled with the origin.
                    short[] path = new short[step];

                    // walk back along decreasing step values to the origin
                    try {
                        while(true) {
                            // Column in the high byte, row in the low byte: column 5, row 9 packs
                            // to 1289.
                            path[pos] = (short)((curX << 8) + curY);
                            // Walks to a neighbour whose value is one lower, checked right, left,
                            // down, up; running past the array end lands in the catch and gives
                            // the failure marker.
                            if(curX + 1 < cols && GameState.tileMap.pathGrid[curX + 1][curY] == GameState.tileMap.pathGrid[curX][curY] - 1) {
                                curX = (short)(curX + 1);
                            } else if(curX - 1 >= 0 && GameState.tileMap.pathGrid[curX - 1][curY] == GameState.tileMap.pathGrid[curX][curY] - 1) {
                                curX = (short)(curX - 1);
                            } else if(curY + 1 < rows && GameState.tileMap.pathGrid[curX][curY + 1] == GameState.tileMap.pathGrid[curX][curY] - 1) {
                                curY = (short)(curY + 1);
                            } else if(curY - 1 >= 0 && GameState.tileMap.pathGrid[curX][curY - 1] == GameState.tileMap.pathGrid[curX][curY] - 1) {
                                curY = (short)(curY - 1);
                            }

                            if(curX == originX && curY == originY) {
                                path[step - 1] = (short)((fromX << 8) + fromY);
                                return path;
                            }

                            ++pos;
                        }
                    } catch (Exception e) {
                        return new short[maxLength + 1];
                    }
                }

                // Neither a free neighbour nor a frontier tile was found.
                if(stalled) {
                    return new short[maxLength + 1];
                }

                // Returns an array of length maxLength + 1, which counts as a failure.
                if(++step > maxLength) {
                    return new short[step];
                }
            }

            // Reached after 1000 iterations without arriving at the target.
            return new short[maxLength + 1];
        }
        return null;
    }

    /**
     * Takes a centre and a size in pixels and marks one cell per whole 24-pixel block; sizes under
     * 24 mark nothing. Each sample is 13 pixels into its block: centre 100 with width 48 samples x
     * 89 and 113, which are columns 3 and 4.
     */
    public final void markOccupied(int centerX, int centerY, int width, int height) {
        for(int col = 0; col < width / 24; ++col) {
            for(int row = 0; row < height / 24; ++row) {
                int px = centerX - width / 2 + col * 24 + 13;
                int py = centerY - height / 2 + row * 24 + 13;
                if(px >= 0 && px < this.pixelWidth && py >= 0 && py < this.pixelHeight) {
                    this.walkFlags[py / 24 * this.mapWidth + px / 24] = 1;
                }
            }
        }

    }

    /**
     * Compares the instance's tileId field with the list; map cells are not read.
     */
    public final boolean isCurrentWalkable() {
        for(int i = 0; i < walkableIds.length; ++i) {
            if(this.tileId == walkableIds[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null stream only sends the byte 6 through PacketSender. Otherwise it reads a short count
     * and that many UTF strings; with verify set, it also reads a trailing short that is stored in
     * pendingD and saved. A negative count throws before names is replaced, so the old names stay.
     */
    public static void loadNames(DataInputStream in, boolean verify) {
        if (in == null) {
            PacketSender sender = PacketSender.getInstance();

            sender.sendByte((byte) 6);
        } else {
            try {
                short count = in.readShort();
                names = new String[count];

                for(int i = 0; i < count; ++i) {
                    names[i] = in.readUTF();
                }

                if (verify) {
                    DataFiles.saveVersion(PacketSender.pendingD = in.readShort(), "VerdataNameMap");
                }

                in.close();
            } catch (Exception e) {
                // a truncated name map keeps the names read so far
            }
        }
    }

    public static String getName(int index) {
        // Indexes past the end give an empty string; a negative index throws.
        return index >= names.length?"":names[index];
    }

    /**
     * Per record: a short type id, a layer byte, two shorts for the frame size, a count byte and
     * that many signed {dx, dy} byte pairs. The record's position is passed as the first
     * constructor argument. Calling it twice appends duplicates, and findObject returns the
     * earlier ones.
     */
    public static void loadItems(DataInputStream in, boolean verify) {
        try {
            short count = in.readShort();

            for(short index = 0; index < count; ++index) {
                short typeId = in.readShort();
                byte layer = in.readByte();
                short frameW = in.readShort();
                short frameH = in.readShort();

                int[][] offsets = new int[in.readByte()][];

                for(int i = 0; i < offsets.length; ++i) {
                    offsets[i] = new int[2];
                    offsets[i][0] = in.readByte();
                    offsets[i][1] = in.readByte();
                }

                objectDefs.add(new WorldObject(index, typeId, frameW, frameH, offsets, layer));
            }
            if (verify) {
                // With verify set, a trailing short is stored in pendingG and saved.
                DataFiles.saveVersion(PacketSender.pendingG = in.readShort(), "VerdataItemMap");
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 127 wraps to -128.
     */
    public static byte nextByte(byte value) {
        return (byte)(value + 1);
    }

    /**
     * After this call tileSize is 0 and the lists are null, so rendering, lookups and loading
     * throw until cinitclone runs again.
     */
    public static void clears() {
        objectDefs = null;
        tempList = null;
        layerLists = null;
        thresholds = null;
        walkableIds = null;
        tileMatrix = null;
        sizes = null;
        currentMap = 0;
        tileSize = 0;
        baseImage = null;
        overlayImage = null;
        statusA = 0;
        statusB = 0;
        statusC = 0;
        phase = 0;
        pathMode = 0;
        flagA = 0;
        flagB = 0;
        names = null;
        mapNames = null;
        initialized = false;
    }
}
