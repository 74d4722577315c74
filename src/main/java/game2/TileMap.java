/*
 * Holds a grid level and the static tables it is built from. loadMap reads the grid size, a level
 * id and one byte per cell, sets the camera limits and sorts each cell into a walkable code.
 * loadObjects then places object definitions on the grid, marks the cells their hit masks cover as
 * blocked, and fills six sorted layer lists. draw paints only the visible cells from a ground
 * sheet and swaps a range of cell values to an overlay sheet on a 14-frame cycle. searchPath runs
 * a greedy flood over a byte grid and returns a packed list of cells.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class TileMap {
	/**
	 * Definitions appended by loadTileDefs and searched in order by findTileDef while objects are
	 * placed.
	 */
	private static ObjectList tileDefs;
	public static ObjectList objects;
	/**
	 * Six sprite lists. loadObjects files each object under its definition's variant, and puts
	 * label nameplates in list 3.
	 */
	public static ObjectList[] layers;
	/**
	 * Two bytes per level: at level*2 the lowest cell value of the special range, and at level*2+1
	 * the value just past it.
	 */
	public static byte[] _level_BOUNDS;
	public static short[] _allowedTerrain;
	public static short[][] _extraGrid;
	public static int[] _weights;
	public int terrain;
	public int cols;
	public int rows;
    /**
     * Largest camera x: map pixel width minus screen width. For example, 30 columns of 24 px on a
     * 240 px screen gives 480. walkableAt adds the screen width back to get the map width.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Equals cols*rows after loadMap. walkableAt compares indices against it.
     */
    private int cellCount;
    /**
     * Tiles across one screen plus one, to cover a partly visible tile. For example, 240/24 + 1 =
     * 11.
     */
    public int viewTilesX;
    public int viewTilesY;
    public int pixelWidth;
    public int pixelHeight;
    public int extraCount;
    public static int level;
    public static int tileSize;
    /**
     * Raw cell byte per cell, in row-major order (row*cols + col). draw subtracts one, so a 0
     * draws nothing.
     */
    private int[] cellValues;
    /**
     * Per-cell code. 0 means below kindMin, 2 means inside [kindMin, kindMax), and 1 means 0, at
     * or above kindMax, or covered by a hit mask or markBlockedRect. searchPath treats 1 as
     * blocked.
     */
    public int[] walkable;
    /**
     * Scratch grid indexed [col][row]. searchPath stores -1 for blocked, 0 for open and otherwise
     * a step number.
     */
    private byte[][] pathGrid;
    /**
     * Fetched lazily by draw and cleared when loadMap sees a new level, so the sheet for the new
     * level is requested.
     */
    private static EntityHandle groundImage;
	private static EntityHandle overlayImage;
	public static int spareA;
	public static int spareB;
	public static int spareC;
	public static byte spareByteB;
	public static byte spareByteA;
	public static byte mode;
	public static byte phase;
	private static String[] strings;
	public static String[] labels;
	public static boolean ready;
	/**
	 * Set only when the level changes, so maps that share a level keep the same range.
	 */
	private int kindMax;
	private int kindMin;
	/**
	 * searchPath resets both to zero before it converts coordinates to grid-relative ones.
	 */
	private int pathOffsetX;
	private int pathOffsetY;

	/**
	 * Restores static defaults. level -1 makes the next loadMap always count as a level change.
	 * After clears() this must run again before a TileMap is built, because the constructor
	 * divides by tileSize and fills layers.
	 */
	public static void cinitclone() {
		TileMap.tileDefs = new ObjectList();
		TileMap.objects = new ObjectList();
		TileMap.layers = new ObjectList[6];
		TileMap._weights = new int[] { 5, 4, 1, 0 };
		TileMap.level = -1;
		TileMap.tileSize = 24;
		TileMap.spareA = 0;
		TileMap.spareB = 0;
		TileMap.spareC = 0;
		TileMap.phase = 0;
		TileMap.mode = 0;
		TileMap.strings = new String[] { "aa", "bb", "cc", "dd", "ee", "ff" };
		TileMap.ready = true;
	}

	public TileMap() {
		this.viewTilesX = GameConfig.screenWidth / TileMap.tileSize + 1;
		this.viewTilesY = GameConfig.screenHeight / TileMap.tileSize + 1;
		// Each new instance replaces the shared layer lists, so any earlier instance's layers are
		// emptied too.
		for (int i = 0; i < TileMap.layers.length; ++i) {
			TileMap.layers[i] = new ObjectList();
		}
	}

	/**
	 * Reads a byte array laid out as cols, rows and level (one signed byte each), followed by
	 * cols*rows cell bytes. A read error is printed and leaves the fields filled so far.
	 */
	public final void loadMap(final byte[] data) {
		try {
			final DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(data));
			this.cols = dataInputStream.readByte();
			this.rows = dataInputStream.readByte();
			final byte level = dataInputStream.readByte();
			if (TileMap.level != level) {
				TileMap.level = level;
				TileMap.groundImage = null;
				TileMap.overlayImage = null;
				// Bounds are indexed by level*2, so level 5 reads entries 10 and 11.
				this.kindMin = TileMap._level_BOUNDS[TileMap.level << 1];
				this.kindMax = TileMap._level_BOUNDS[(TileMap.level << 1) + 1];
				// draw later fetches the same (level, 20) image into groundImage.
				Assets.loadImage((short) TileMap.level, (short) 20);
				// Levels 11 and 14 select slot 1 and every other level selects slot 0.
				// Companion.refresh runs only when the slot actually changes.
				if (TileMap.level == 11 || TileMap.level == 14) {
					if (BattleScene.lastSlot != 1) {
						BattleScene.lastSlot = 1;
						Companion.refresh();
					}
					BattleScene.lastSlot = 1;
				} else {
					if (BattleScene.lastSlot != 0) {
						BattleScene.lastSlot = 0;
						Companion.refresh();
					}
					BattleScene.lastSlot = 0;
				}
			}
			this.pixelWidth = this.cols * TileMap.tileSize;
			this.pixelHeight = this.rows * TileMap.tileSize;
			this.offsetX = this.pixelWidth - GameConfig.screenWidth;
			this.offsetY = this.pixelHeight - GameConfig.screenHeight;
			// Camera limits are the largest offsets. The start position is the player position
			// minus the configured camera offset.
			Screen.instance.setLimits(this.offsetX, this.offsetY, WorldScene.gameState.posX - GameConfig.cameraOffsetX,
					WorldScene.gameState.posY - GameConfig.cameraOffsetY);
			this.cellValues = new int[this.cols * this.rows];
			this.walkable = new int[this.cols * this.rows];
			this.pathGrid = new byte[this.cols][];
			for (int i = 0; i < this.cols; ++i) {
				this.pathGrid[i] = new byte[this.rows];
			}
			this.cellCount = this.cols * this.rows;
			// Example with kindMin 40 and kindMax 45: value 42 gives 2, value 10 gives 0, and
			// values 0 and 45 give 1.
			for (int j = 0; j < this.cols * this.rows; ++j) {
				final int value = dataInputStream.readByte();
				this.cellValues[j] = value;
				if (value < this.kindMax && value != 0) {
					if (value >= this.kindMin) {
						this.walkable[j] = 2;
					} else {
						this.walkable[j] = 0;
					}
				} else {
					this.walkable[j] = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stream layout: a short count, then for each object a definition id, a column and a row (all
	 * shorts). When not in low graphics mode, a short label count follows, then name and caption
	 * strings, each prefixed with its byte length.
	 */
	public final void loadObjects(final byte[] data) {
		for (int i = 0; i < TileMap.layers.length; ++i) {
			TileMap.layers[i].clear();
		}
		try {
			final DataInputStream dataInputStream;
			final int count = (dataInputStream = new DataInputStream(new ByteArrayInputStream(data))).readShort();
			for (int i = 0; i < count; ++i) {
                final MapObject def;
                if ((def = findTileDef(dataInputStream.readShort())) == null) {
					// An unknown id still consumes its column and row, which keeps the later
					// records aligned.
					dataInputStream.readShort();
					dataInputStream.readShort();
				} else {
					final TileSprite sprite = new TileSprite(def.tileX, def.tileY, def.pixelX, def.pixelY, def.hitMask, def.variant);
					final int col = dataInputStream.readShort();
					final int row = dataInputStream.readShort();
					// In low graphics mode, only objects with variant 2 or a non-empty hit mask
					// are placed. Other objects are skipped, so they neither block cells nor draw.
					if (!GameCanvas.lowGraphics || def.variant == 2 || def.hitMask.length > 0) {
						markBlockedOffsets(col, row, def.hitMask);
						sprite.posX = col * TileMap.tileSize;
						sprite.posY = row * TileMap.tileSize;
						sprite.spawnDelay = sprite.posY;
						sprite.currentImage();
						// Variant 6 blocks cells but joins no layer. Any variant outside 0 to 5
						// throws, and the catch abandons the rest of the stream.
						if (def.variant != 6) {
							TileMap.layers[def.variant].add(sprite);
						}
					}
				}
			}
			// In low graphics mode the label section is never read.
			if (!GameCanvas.lowGraphics) {
				final int labelCount;
				if ((labelCount = dataInputStream.readShort()) > 0) {
					if (!GameCanvas.lowGraphics) {
						for (int l = 0; l < labelCount; ++l) {
							final int nameLength = dataInputStream.readByte();
							String name = "";
							for (int n = 0; n < nameLength; ++n) {
								// Each byte is sign-extended before the char cast, so byte values
								// above 127 become characters from 0xFF80 upward.
								name = String.valueOf(name) + (char) dataInputStream.readByte();
							}
							final int captionLength = dataInputStream.readByte();
							String caption = "";
							for (int n = 0; n < captionLength; ++n) {
								caption = String.valueOf(caption) + (char) dataInputStream.readByte();
							}
							TileMap.layers[3].add(WorldScene.createNameplate(name, caption));
						}
					}
				}
			}
			// Sorting happens once, after all adds, including the nameplates.
			for (int l = 0; l < TileMap.layers.length; ++l) {
				MathUtil.sort(TileMap.layers[l]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The visible range runs from one tile before the screen to viewTilesX+2 tiles past that
	 * start, clamped to the grid. For example, a screen x of 100 gives startCol 3 and endCol 16.
	 */
	public final void draw(final Graphics2 graphics) {
		int startCol = Screen.instance.x / TileMap.tileSize - 1;
		int startRow = Screen.instance.y / TileMap.tileSize - 1;
		if (startCol < 0) {
			startCol = 0;
		}
		if (startRow < 0) {
			startRow = 0;
		}
		int endCol = startCol + this.viewTilesX + 2;
		int endRow = startRow + this.viewTilesY + 2;
		if (endCol > this.cols) {
			endCol = this.cols;
		}
		if (endRow > this.rows) {
			endRow = this.rows;
		}
		// The overlay is requested only in full graphics mode. Until it loads, the animated
		// branches draw nothing for their cells.
		if ((TileMap.overlayImage == null || TileMap.overlayImage.target == null) && !GameCanvas.lowGraphics) {
			TileMap.overlayImage = Assets.loadImage((short) TileMap.level, (short) 70);
		}
		if (TileMap.groundImage != null && TileMap.groundImage.target != null) {
			for (int col = startCol; col < endCol; ++col) {
				for (int row = startRow; row < endRow; ++row) {
					// Row-major index. The bounds check only guards against running past the
					// array.
					final int index = row * this.cols + col;
					if (index < this.cellValues.length) {
						final int tile = this.cellValues[index] - 1;
						// Animated tiles alternate between two frames of the overlay sheet
						if (!GameCanvas.lowGraphics && TileMap.level == 3 && tile >= 35 && tile <= 37
								&& GameCanvas.frameCounter % 14 < 7) {
							int frameShift = 0;
							if (GameCanvas.frameCounter / 14 % 2 == 0) {
								frameShift = 3;
							}
							if (TileMap.overlayImage != null && TileMap.overlayImage.target != null) {
								graphics._drawRegion(TileMap.overlayImage.target, TileMap.tileSize * ((frameShift + tile - 35) / 10),
										TileMap.tileSize * ((frameShift + tile - 35) % 10), TileMap.tileSize, TileMap.tileSize, 0, col * TileMap.tileSize,
										row * TileMap.tileSize, 0);
							}
						} else if (!GameCanvas.lowGraphics && tile >= this.kindMin - 1 && tile < this.kindMax - 1
								&& GameCanvas.frameCounter % 14 < 7 && TileMap.level != 3) {
							int frameShift = 0;
							if (GameCanvas.frameCounter / 14 % 2 == 0) {
								// The alternate frame sits one range-width later. With kindMin 40
								// and kindMax 45, tile 41 is at offset 2 and shifts to index 7.
								frameShift = this.kindMax - this.kindMin;
							}
							if (TileMap.overlayImage != null && TileMap.overlayImage.target != null) {
								graphics._drawRegion(TileMap.overlayImage.target, TileMap.tileSize * ((frameShift + tile - (this.kindMin - 1)) / 10),
										TileMap.tileSize * ((frameShift + tile - (this.kindMin - 1)) % 10), TileMap.tileSize, TileMap.tileSize, 0, col * TileMap.tileSize,
										row * TileMap.tileSize, 0);
							}
						} else if (tile >= 0 && TileMap.groundImage != null && TileMap.groundImage.target != null) {
							// Source offsets are 24*(tile/10) and 24*(tile%10), so tile 23 reads
							// from (48, 72).
							graphics._drawRegion(TileMap.groundImage.target, TileMap.tileSize * (tile / 10), TileMap.tileSize * (tile % 10), TileMap.tileSize, TileMap.tileSize, 0,
									col * TileMap.tileSize, row * TileMap.tileSize, 0);
						}
					}
				}
			}
			return;
		}
		// While the ground sheet is missing, it is requested and the screen is filled with one
		// colour. Cells start drawing on a later frame, once it has loaded.
		TileMap.groundImage = Assets.loadImage((short) TileMap.level, (short) 20);
		graphics.setColor(-1331884);
		graphics.fillRect(Screen.instance.x, Screen.instance.y, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Takes pixel coordinates and returns the walkable code, or 1 (blocked) for points left of or
	 * above the map, or at or past its pixel size. For example, with 30 columns, (50, 30) gives
	 * index 1*30 + 2 = 32.
	 */
	public final int walkableAt(final int x, final int y) {
		final int index;
		if ((index = y / TileMap.tileSize * this.cols + x / TileMap.tileSize) > this.cellCount || x < 0
				|| x >= this.offsetX + GameConfig.screenWidth || y < 0 || y >= this.offsetY + GameConfig.screenHeight) {
			return 1;
		}
		return this.walkable[index];
	}

	/**
	 * Converts a pixel point to a row-major cell index without bounds checks.
	 */
	public final int cellIndex(final int x, final int y) {
		return y / TileMap.tileSize * this.cols + x / TileMap.tileSize;
	}

    /**
     * Returns the first definition whose tileX equals id, or null, which loadObjects treats as a
     * record to skip.
     */
    private static MapObject findTileDef(final int id) {
		for (int i = 0; i < TileMap.tileDefs.size(); ++i) {
            MapObject def;
			if ((def = (MapObject) TileMap.tileDefs.get(i)).tileX == id) {
				return def;
			}
		}
		return null;
	}

	/**
	 * Offsets are (column, row) deltas from the object's cell. Column 5, row 3 with delta (-1, 2)
	 * blocks cell (4, 5). Deltas that land off the grid are ignored.
	 */
	private void markBlockedOffsets(final int col, final int row, final int[][] offsets) {
		try {
			for (int i = 0; i < offsets.length; ++i) {
				if (col + offsets[i][0] >= 0 && col + offsets[i][0] < this.cols && row + offsets[i][1] >= 0
						&& row + offsets[i][1] < this.rows) {
					this.walkable[(row + offsets[i][1]) * this.cols + (col + offsets[i][0])] = 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns phase plus one without storing it.
	 */
	public static byte nextPhase() {
		return (byte) (TileMap.phase + 1);
	}

	public static boolean isUnitDirection(final int value) {
		return value == -1 || value == 1;
	}

	/**
	 * In mode 4 the first pass treats other units' pets as obstacles. If that pass gives null or a
	 * result longer than maxSteps, a second pass runs without them. Null also means the start is
	 * off the grid or within a tile of the target.
	 */
	public final short[] findPath(final int fromCol, final int fromRow, final int toCol, final int toRow, final int maxSteps,
			final Creature2 creature2) {
		short[] path = this.searchPath(fromCol, fromRow, toCol, toRow, maxSteps, creature2, 0);
		if (TileMap.mode == 4 && (path == null || path.length > maxSteps)) {
			path = this.searchPath(fromCol, fromRow, toCol, toRow, maxSteps, creature2, 1);
		}
		return path;
	}

	// A result longer than maxSteps means no usable path was found
	private short[] searchPath(final int fromCol, final int fromRow, final int toCol, final int toRow, final int maxSteps,
			final Creature2 creature2, final int pass) {
		// Cells whose origins lie at most one tile apart, such as horizontal neighbours, return
		// null instead of a path.
		if (Creature2.distanceBetween(fromCol * TileMap.tileSize, fromRow * TileMap.tileSize, toCol * TileMap.tileSize,
				toRow * TileMap.tileSize) <= TileMap.tileSize) {
			return null;
		}
		// A start outside the grid's columns and rows gives no path.
		if (fromCol >= 0 && fromRow >= 0 && fromCol < this.cols && fromRow < this.rows) {
			this.pathOffsetX = 0;
			this.pathOffsetY = 0;
			final int startCol = fromCol - this.pathOffsetX;
			final int startRow = fromRow - this.pathOffsetY;
			final int targetCol = toCol - this.pathOffsetX;
			final int targetRow = toRow - this.pathOffsetY;
			// The search grid belongs to GameCanvas.map, not to this instance. A cell holds
			// -1 when blocked, 0 when unvisited, or its step number.
			for (int i = 0; i < GameCanvas.map.pathGrid.length; ++i) {
				for (int j = 0; j < GameCanvas.map.pathGrid[i].length; ++j) {
					final int cellIndex = (this.pathOffsetY + j) * GameCanvas.map.cols
							+ (this.pathOffsetX + i);
					// A unit whose busyFlag is nonzero sees every cell as open, so blocked terrain
					// does not stop its search.
					if (cellIndex < GameCanvas.map.walkable.length - 1) {
						if (creature2.busyFlag == 0 && (GameCanvas.map.walkable[cellIndex] == 1
								|| GameCanvas.map.walkable[cellIndex] == -1)) {
							GameCanvas.map.pathGrid[i][j] = -1;
						} else {
							GameCanvas.map.pathGrid[i][j] = 0;
						}
					}
				}
			}
			if (TileMap.mode == 4 && pass == 0) {
				// Block the cells covered by other units' pets
				for (int index = 0; index < WorldScene.units.size(); ++index) {
					final Creature2 other;
					if ((other = (Creature2) WorldScene.units.get(index)) != creature2
							&& other.pet != null && other.pet.typeId == other.typeId) {
						// updateBounds runs first so the box fields are current. loopCount and
						// recoilVel act as the box centre, and spriteOffsets and widthTable act as
						// its width and height. A width of 50 samples dx = 0, 24, 48 and 50.
						other.pet.updateBounds();
						final int loopCount = other.pet.loopCount;
						final int recoilVel = other.pet.recoilVel;
						final int spriteOffsets = other.pet.spriteOffsets;
						final int widthTable = other.pet.widthTable;
						// Steps through the pet's box every 24 pixels, always including the far
						// edge. This marks this map's grid, while the search reads GameCanvas.map's
						// grid.
						for (int dx = 0; dx <= spriteOffsets; dx = ((dx != spriteOffsets && dx + 24 > spriteOffsets)
								? spriteOffsets
								: (dx + 24))) {
							for (int dy = 0; dy <= widthTable; dy = ((dy != widthTable && dy + 24 > widthTable)
									? widthTable
									: (dy + 24))) {
								final int px = loopCount - spriteOffsets / 2 + dx;
								final int py = recoilVel - widthTable / 2 + dy;
								if (px >= 0 && px < this.pixelWidth && py >= 0 && py < this.pixelHeight) {
									this.pathGrid[px / 24][py / 24] = -1;
								}
							}
						}
					}
				}
			}
			int curCol = startCol;
			int curRow = startRow;
			short originCol = (short) startCol;
			short originRow = (short) startRow;
			// The origin holds 1 and each expansion writes the current step, starting from 2.
			// Walking back later follows values that fall by one.
			GameCanvas.map.pathGrid[startCol][startRow] = 1;
			short step = 2;
			final int length = GameCanvas.map.pathGrid.length;
			final int length2 = GameCanvas.map.pathGrid[0].length;
			int iterations = 0;
			// The search is capped at 1000 rounds. Reaching the cap gives the failure array.
			while (++iterations <= 1000) {
				int bestCol = -1;
				int bestRow = -1;
				// Neighbours are tried in the order +col, -col, +row, -row. Each open one is
				// stamped with step. The next cell is the stamped neighbour nearest the target by
				// Manhattan distance, and on a tie the earlier one is kept.
				if (curCol + 1 < length && GameCanvas.map.pathGrid[curCol + 1][curRow] == 0) {
					GameCanvas.map.pathGrid[curCol + 1][curRow] = (byte) step;
					bestCol = curCol + 1;
					bestRow = curRow;
				}
				if (curCol - 1 >= 0 && GameCanvas.map.pathGrid[curCol - 1][curRow] == 0) {
					GameCanvas.map.pathGrid[curCol - 1][curRow] = (byte) step;
					if (bestCol == -1
							|| MathUtil.manhattanDistance(bestCol, bestRow, targetCol, targetRow) > MathUtil.manhattanDistance(curCol - 1, curRow, targetCol,
									targetRow)) {
						bestCol = curCol - 1;
						bestRow = curRow;
					}
				}
				if (curRow + 1 < length2 && GameCanvas.map.pathGrid[curCol][curRow + 1] == 0) {
					GameCanvas.map.pathGrid[curCol][curRow + 1] = (byte) step;
					if (bestCol == -1
							|| MathUtil.manhattanDistance(bestCol, bestRow, targetCol, targetRow) > MathUtil.manhattanDistance(curCol, curRow + 1, targetCol,
									targetRow)) {
						bestCol = curCol;
						bestRow = curRow + 1;
					}
				}
				if (curRow - 1 >= 0 && GameCanvas.map.pathGrid[curCol][curRow - 1] == 0) {
					GameCanvas.map.pathGrid[curCol][curRow - 1] = (byte) step;
					if (bestCol == -1
							|| MathUtil.manhattanDistance(bestCol, bestRow, targetCol, targetRow) > MathUtil.manhattanDistance(curCol, curRow - 1, targetCol,
									targetRow)) {
						bestCol = curCol;
						bestRow = curRow - 1;
					}
				}
				boolean stuck = true;
				if (bestCol != -1) {
					stuck = false;
					curCol = bestCol;
					curRow = bestRow;
				} else {
					// With no stamped neighbour, the current cell moves far away, so its large
					// distance lets any frontier cell in the scan below win.
					curCol = 1000;
					curRow = 1000;
				}
				// Pick the cheapest visited cell that still has an unvisited neighbour
				for (short col = 0; col < length; ++col) {
					for (short row = 0; row < length2; ++row) {
						if (GameCanvas.map.pathGrid[col][row] > 1) {
							final byte[][] pathGrid = GameCanvas.map.pathGrid;
							final short cy = row;
							final short cx = col;
							boolean hasOpenNeighbor = false;
							if (cx + 1 < pathGrid.length && pathGrid[cx + 1][cy] == 0) {
								hasOpenNeighbor = true;
							} else if (cx - 1 >= 0 && pathGrid[cx - 1][cy] == 0) {
								hasOpenNeighbor = true;
							} else if (cy + 1 < pathGrid[cx].length && pathGrid[cx][cy + 1] == 0) {
								hasOpenNeighbor = true;
							} else if (cy - 1 >= 0 && pathGrid[cx][cy - 1] == 0) {
								hasOpenNeighbor = true;
							}
							// A visited cell replaces the current one when its value plus its
							// distance to the target is smaller, and step is reset to that cell's
							// value.
							if (hasOpenNeighbor && GameCanvas.map.pathGrid[col][row] + MathUtil.manhattanDistance(col, row, targetCol, targetRow) < step
									+ MathUtil.manhattanDistance(curCol, curRow, targetCol, targetRow)) {
								curCol = col;
								curRow = row;
								step = GameCanvas.map.pathGrid[col][row];
								stuck = false;
							}
						}
					}
				}
				if (curCol == targetCol && curRow == targetRow) {
					// Cells hold signed bytes, so step values from 128 upward would wrap. Such a
					// long route is reported as a failure.
					if (step >= 127) {
						return new short[maxSteps + 1];
					}
					final short[] path = new short[step];
					try {
						int pos = 0;
						// Walk back to the start along decreasing step values
						while (true) {
							// Packs column into the high byte and row into the low byte. Column 3,
							// row 7 becomes 775. path[0] is the target.
							path[pos] = (short) (curCol << 8);
							path[pos] += (short) curRow;
							if (curCol + 1 < length
									&& GameCanvas.map.pathGrid[curCol + 1][curRow] == GameCanvas.map.pathGrid[curCol][curRow] - 1) {
								curCol = (short) (curCol + 1);
								if (originCol == curCol && originRow == curRow) {
									break;
								}
							} else if (curCol - 1 >= 0
									&& GameCanvas.map.pathGrid[curCol - 1][curRow] == GameCanvas.map.pathGrid[curCol][curRow] - 1) {
								curCol = (short) (curCol - 1);
								if (originCol == curCol && originRow == curRow) {
									break;
								}
							} else if (curRow + 1 < length2
									&& GameCanvas.map.pathGrid[curCol][curRow + 1] == GameCanvas.map.pathGrid[curCol][curRow] - 1) {
								curRow = (short) (curRow + 1);
								if (originCol == curCol && originRow == curRow) {
									break;
								}
							} else if (curRow - 1 >= 0
									&& GameCanvas.map.pathGrid[curCol][curRow - 1] == GameCanvas.map.pathGrid[curCol][curRow] - 1) {
								curRow = (short) (curRow - 1);
								if (originCol == curCol && originRow == curRow) {
									break;
								}
							}
							++pos;
						}
						// The final slot is written explicitly with the start cell.
						path[step - 1] = (short) ((startCol << 8) + startRow);
						return path;
					} catch (Exception ex) {
						return new short[maxSteps + 1];
					}
				}
				if (stuck) {
					return new short[maxSteps + 1];
				}
				++step;
				if (step > maxSteps) {
					// The length is now maxSteps+1, the same failure signal the caller tests.
					return new short[step];
				}
			}
			return new short[maxSteps + 1];
		}
		return null;
	}

	/**
	 * Takes a pixel box centred on (centerX, centerY) and covers it with whole 24-px cells. Each
	 * cell is sampled 13 px in and any remainder is dropped. A width of 50 gives two columns,
	 * sampled at centerX-12 and centerX+12.
	 */
	public final void markBlockedRect(final int centerX, final int centerY, final int width, final int height) {
		for (int i = 0; i < width / 24; ++i) {
			for (int j = 0; j < height / 24; ++j) {
				final int px = centerX - width / 2 + i * 24 + 13;
				final int py = centerY - height / 2 + j * 24 + 13;
				if (px >= 0 && px < this.pixelWidth && py >= 0 && py < this.pixelHeight) {
					this.walkable[py / 24 * this.cols + px / 24] = 1;
				}
			}
		}
	}

	/**
	 * Linear scan of _allowedTerrain for this map's terrain value.
	 */
	public final boolean hasAllowedTerrain() {
		for (int i = 0; i < TileMap._allowedTerrain.length; ++i) {
			if (this.terrain == TileMap._allowedTerrain[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null stream sends byte value 6 through ServerPacketSender and leaves strings unchanged.
	 * Otherwise the stream holds a short count and that many UTF strings, optionally followed by a
	 * short version stored under "VerdataNameMap". Read errors are ignored, and any entries not
	 * yet read stay null.
	 */
	public static void loadStrings(final DataInputStream dataInputStream, final boolean withVersion) {
		
			if (dataInputStream == null) {
				ServerPacketSender.getInstance().sendByteValue((byte) 6);
				return;
			}
		
		try {
			final short count;
			TileMap.strings = new String[count = dataInputStream.readShort()];
			for (int i = 0; i < count; ++i) {
				TileMap.strings[i] = dataInputStream.readUTF();
			}
			if (withVersion) {
				Rewards.storeVersion(ServerPacketSender.hoverIndex = dataInputStream.readShort(), "VerdataNameMap");
			}
			dataInputStream.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * An index at or past the end returns an empty string.
	 */
	public static String getString(int index) {
		if(index >= strings.length) {
			return "";
		}
		return strings[index];
	}

	/**
	 * Appends to the existing list without clearing it, numbering definitions from 0 by their
	 * order in the stream. Each record holds short tileY, byte variant, short pixelX, short
	 * pixelY, a byte count, and that many (column, row) byte pairs of hit-mask deltas.
	 */
	public static void loadTileDefs(final DataInputStream dataInputStream, final boolean withVersion) {
		try {
			final int count = (int) dataInputStream.readShort();
			for (short id = 0; id < count; ++id) {
				final short tileY = dataInputStream.readShort();
				final byte variant = dataInputStream.readByte();
				final short pixelX = dataInputStream.readShort();
				final short pixelY = dataInputStream.readShort();
				final int[][] offsets = new int[dataInputStream.readByte()][];
				for (int i = 0; i < offsets.length; ++i) {
					offsets[i] = new int[2];
					offsets[i][0] = dataInputStream.readByte();
					offsets[i][1] = dataInputStream.readByte();
				}
				TileMap.tileDefs.add(new MapObject(id, tileY, pixelX, pixelY, offsets, variant));
			}
			if (withVersion) {
				Rewards.storeVersion(ServerPacketSender.targetId = dataInputStream.readShort(), "VerdataItemMap");
			}
			dataInputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static byte nextByte(final byte value) {
		return (byte) (value + 1);
	}

	/**
	 * Nulls and zeroes every static. Nothing in this class works again until cinitclone runs.
	 */
	public static void clears() {
		TileMap.tileDefs = null;
		TileMap.objects = null;
		TileMap.layers = null;
		TileMap._level_BOUNDS = null;
		TileMap._allowedTerrain = null;
		TileMap._extraGrid = null;
		TileMap._weights = null;
		TileMap.level = 0;
		TileMap.tileSize = 0;
		TileMap.groundImage = null;
		TileMap.overlayImage = null;
		TileMap.spareA = 0;
		TileMap.spareB = 0;
		TileMap.spareC = 0;
		TileMap.phase = 0;
		TileMap.mode = 0;
		TileMap.spareByteA = 0;
		TileMap.spareByteB = 0;
		TileMap.strings = null;
		TileMap.labels = null;
		TileMap.ready = false;
	}

	static {
		Static.regClass(95);
		// Runs once at class load, after registration, so the statics exist before any instance is
		// built.
		cinitclone();
	}
}
