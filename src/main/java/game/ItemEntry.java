/*
 * Describes one inventory entry: its numbers, the wrapped text lines of its info panel, and how
 * its icon is drawn. Each line-adding call appends an ItemInfo to lines and recomputes height and
 * scrollOffset, so the panel size follows the line count. The drawing methods take a frame from
 * findFrame or the getFrame hook and fall back to the animated placeholder frame. They then paint
 * counts, stars, level spinners and stat icons on top. The static statTypes table, filled by
 * loadTypes, supplies labels and number formats to addStatLine, describeType and buildDiff, so it
 * must be loaded before those run.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.GameImage;
import game.com.silvershield.onepiece.ObjectTable;
import com.dorverio.onepiece2.Fonts;

import java.io.DataInputStream;

public class ItemEntry {
    public String name;
    public byte badgeIndex;
    /**
     * stack starts at 1 unless a constructor changes it; it feeds the count line and the corner
     * number.
     */
    public short stack = 1, cost, rank, minLevel, power, tier;
    public short maxLevel;
    public short sellPrice = 0;
    public short iconId = -1;
    public String displayName = "";
    public byte level;
    public byte type, kind, extraType, variant;
    public byte hasExtra, hasBadge;
    public int slotIndex;
    public short[] statValues;
    public String description;
    /**
     * width only grows, in addStatLine; height is recomputed by updateHeight whenever a line is
     * added.
     */
    public int width = 130, height = 40;
    public boolean visible = false, selected = false;
    public byte subType;
    public int ownedCount;
    /**
     * Indexed by stat type number; each ItemStat gives the label, the rank passed to formatValue
     * and the default line style.
     */
    public static ItemStat statTypes[];
    public static ObjectTable itemMap1;
    public static ObjectTable itemMap2;
    public static ObjectTable itemMap3;
    public int basePrice;
    public byte starCount;
    public byte slot;

    /**
     * sprite caches the strip cut on the first drawFrame call; spriteReady records that the check
     * has run, so the image is examined only once.
     */
    private TiledImage sprite = null;
    private boolean spriteReady = false;
    public boolean simple = false;

    private static SpinnerDrawer effectPool;

    public static GameImage bagSprite;
    public static SpinnerDrawer badgePool;
    private static SpinnerDrawer levelPool;

    public CountdownClock itemStats = new CountdownClock();

    public short typeId;

    /**
     * Stat codes drawn as small icons in drawOverlay; a null array draws none.
     */
    public short[] stats;
    public ActorList lines = new ActorList();
    /**
     * Primary key for sortItems, smaller first.
     */
    public byte sortKey = 0;
    public String tooltip;
    public short lineHeight;
    public byte group;
    public byte rarity;
    public byte prototypeId;
    public byte flags;
    /**
     * Pixels by which the text overflows the panel; zero when it fits.
     */
    public int scrollOffset = 0;

    static {
        Static.regClass(14);
        cinitclone();
    }

    /**
     * Recreates the three maps and three pools that clears sets to null; statTypes and bagSprite
     * are not restored here.
     */
    public static void cinitclone() {
        itemMap1 = new ObjectTable();
        itemMap2 = new ObjectTable();
        itemMap3 = new ObjectTable();
        effectPool = new SpinnerDrawer();
        badgePool = new SpinnerDrawer();
        levelPool = new SpinnerDrawer();
    }

    public ItemEntry() {
    }

    /**
     * Sets stack to 0, so drawWithLevel shows no count.
     */
    public ItemEntry(byte type, short iconId, short item) {
        this.type = type;

        this.iconId = iconId;
        this.typeId = item;
        this.stack = 0;
    }

    public ItemEntry(byte type, short item, short iconId, String name, byte kind) {
        this.type = type;
        this.typeId = item;
        this.iconId = iconId;
        this.name = name;
        this.kind = kind;
    }

    public ItemEntry(byte type, short item, short iconId, short stack, byte badgeIndex, byte level) {
        this.type = type;
        this.typeId = item;
        this.iconId = iconId;
        this.stack = stack;
        this.badgeIndex = badgeIndex;
        this.level = level;
        // A positive level adds a suffix such as " +3" for level 3; otherwise displayName is just
        // name.
        if (this.level > 0) {
            this.displayName = new StringBuffer(String.valueOf(this.name)).append(" +").append(this.level).toString();
        } else {
            this.displayName = this.name;
        }
    }

    /**
     * Wraps the text to the current width and adds each piece with font 0; the count line follows
     * unless the entry is simple with at most one in the stack.
     */
    public final void addLines(String description) {
        String[] wrapped = Fonts.normal.wrap(description, this.width);

        for (int i = 0; i < wrapped.length; ++i) {
            this.addLine(wrapped[i], (byte) 0);
        }

        if (!this.simple || this.stack > 1) {
            this.addLine(new StringBuffer(String.valueOf(Strings.countLabel)).append(": ").append(this.stack).toString(), (byte) 0);
        }

    }

    public void setTypes(ItemStat[] types) {
    }

    /**
     * Builds "label value" from statTypes and widens the panel when that text plus 10 pixels
     * exceeds width. The style comes from the stat type unless color is given, where -1 means no
     * override.
     */
    public final void addStatLine(short typeIndex, int value, byte color) {
        String entry = new StringBuffer(String.valueOf(statTypes[typeIndex].label)).append(" ").toString();
        entry = new StringBuffer(String.valueOf(entry)).append(formatValue(value, statTypes[typeIndex].rank)).toString();
        int len;
        if ((len = Fonts.normal.stringWidth(entry) + 10) > this.width) {
            this.width = len;
        }

        byte style = statTypes[typeIndex].level;
        if (color != -1) {
            style = color;
        }

        this.lines.add(new ItemInfo(typeIndex, value, entry, style, color));
        this.updateHeight();
    }

    public final void addLine(String c, byte fontIndex) {
        this.lines.add(new ItemInfo(-1, 0, c, fontIndex, (byte) -1));
        this.updateHeight();
    }

    public void addLineWithColor(String c, byte fontIndex, byte color) {
        this.lines.add(new ItemInfo(-1, 0, c, fontIndex, color));
        this.updateHeight();
    }

    /**
     * Like addLine but places the line at index 0.
     */
    public final void insertLine(String c, byte fontIndex) {
        this.lines.insert(new ItemInfo(-1, 0, c, fontIndex, (byte) -1), 0);
        this.updateHeight();
    }

    /**
     * One extra row is added as padding: 4 lines at fontHeight 12 give 60, plus 22 when hasExtra
     * is positive.
     */
    private void updateHeight() {
        this.height = (this.lines.size() + 1) * GameState.fontHeight;
        if (this.hasExtra > 0) {
            this.height += 22;
        }

        // The visible limit is panelHeight minus one and a half lineHeight; with a limit of 200
        // and height 236, scrollOffset becomes 36.
        if (this.height > MenuPanel.panelHeight - GameState.lineHeight * 3 / 2) {
            this.scrollOffset = this.height - (MenuPanel.panelHeight - GameState.lineHeight * 3 / 2);
        } else {
            this.scrollOffset = 0;
        }

    }

    /**
     * Formats a fixed-point number with a comma as the decimal mark. Rank 0 is plain, rank 1 is
     * tenths with %, rank 2 is hundredths with % and rank 10 is tenths with s. For example, 125 at
     * rank 1 gives 12,5%, and 35 at rank 10 gives 3,5s. Any other rank returns an empty string.
     */
    public static String formatValue(int value, byte rank) {
        String str = "";
        if (rank == 0) {
            str = new StringBuffer(String.valueOf(str)).append(value).toString();
        } else if (rank == 1) {
            // The fraction digits use the absolute value, so the sign comes only from the whole
            // part: -15 gives -1,5%.
            str = new StringBuffer(String.valueOf(str)).append(value / 10).append(",").append(MathUtil.abs(value) % 10).append("%").toString();
        } else if (rank == 2) {
            // The leading zero keeps two fraction digits: 1205 gives 12,05%.
            str = new StringBuffer(String.valueOf(str)).append(value / 100).append(",").append(MathUtil.abs(value) % 100 < 10 ? "0" : "").append(MathUtil.abs(value) % 100).append("%").toString();
        } else if (rank == 10) {
            str = new StringBuffer(String.valueOf(str)).append(value / 10).append(",").append(MathUtil.abs(value) % 10).append("s").toString();
        }

        return str;
    }

    public final void drawBadge(Canvas2 g, int x, int y, int size) {
        // Badges are stacked every 32 pixels down bagSprite, so badgeIndex 2 starts at y 64; the
        // draw is skipped when that row plus size would run past the image bottom.
        if ((this.badgeIndex << 5) + size <= GameImage.heightOf(bagSprite.image)) {
            g.drawRegion(bagSprite, 0, this.badgeIndex << 5, size, size, 0, x, y, 3);
        }
    }

    /**
     * drawIcon and drawImage differ only in the style passed to drawOverlay, 0 or 1.
     */
    public void drawIcon(Canvas2 g, int x, int y, int size) {
        GridRef frame;
        if ((frame = this.getFrame()) != null && frame.definition != null) {
            this.drawFrame(g, frame, x, y);
        } else {
            PanelSkin.frameSprite.drawFrame(GameState.frameCounter % PanelSkin.frameSprite.frameCount, x, y, 0, 3, g);
        }

        this.drawOverlay(g, x, y, size, 0);
    }

    public final void drawImage(Canvas2 g, int x, int y, int size, int unused) {
        GridRef frame;
        if ((frame = this.getFrame()) != null && frame.definition != null) {
            this.drawFrame(g, frame, x, y);
        } else {
            PanelSkin.frameSprite.drawFrame(GameState.frameCounter % PanelSkin.frameSprite.frameCount, x, y, 0, 3, g);
        }

        this.drawOverlay(g, x, y, size, 1);
    }

    /**
     * Like drawImage, but draws only the level spinner from levelPool: no star, stat icons or
     * count.
     */
    public final void drawCounter(Canvas2 g, int x, int y, int size, int unused) {
        GridRef frame;
        if ((frame = this.getFrame()) != null && frame.definition != null) {
            this.drawFrame(g, frame, x, y);
        } else {
            PanelSkin.frameSprite.drawFrame(GameState.frameCounter % PanelSkin.frameSprite.frameCount, x, y, 0, 3, g);
        }

        if (this.level > 0) {
            levelPool.drawSpinner(x, y, this.level, size - 4, g, 1, true);
        }

    }

    /**
     * size is not used; the count appears only for stacks of two or more.
     */
    public final void drawCount(Canvas2 g, int x, int y, int size) {
        if (this.stack > 1) {
            drawStackCount(g, x, y, this.stack);
        }

    }

    public final void drawOverlay(Canvas2 g, int x, int y, int size, int style) {
        if (this.hasBadge == 1) {
            // The star sits near the top-right corner of the size-wide cell centred on x, y.
            g.drawImage(PanelSkin.starImage, x + size / 2 - 1 - 8, y - size / 2 + 2, 0);
        }

        if (this.level > 0) {
            effectPool.drawSpinner(x, y, this.level, size - 4, g, style, true);
        }

        if (this.stats != null) {
            // stat icons alternate between the top-left and bottom-right corners
            for (int i = 0; i < this.stats.length; ++i) {
                // Stat codes map to icon slots in steps of 6 from 44: code 56 gives slot 2, which
                // draws frame 4 or 5.
                int frameIdx = (this.stats[i] - 44) / 6;
                // Each pair shares one column offset of 7 pixels, so entries 2 and 3 sit 7 pixels
                // further in than entries 0 and 1.
                int dx = x - size / 2 + 5 + i / 2 * 7;
                int dy = y - size / 2 + 5;
                if (i % 2 == 1) {
                    dx = x + size / 2 - 5 - i / 2 * 7;
                    dy = y + size / 2 - 5;
                }

                if (frameIdx >= 0 && frameIdx < PanelSkin.statIcons.frameCount) {
                    // Each slot owns two frames that alternate every 5 ticks of the frame counter.
                    PanelSkin.statIcons.drawFrame((frameIdx << 1) + GameState.frameCounter / 5 % 2, dx, dy, 0, 3, g);
                }
            }
        }

    }

    /**
     * Picks a sprite table by type; any type other than the six listed returns null, and
     * drawInternal then uses the placeholder frame.
     */
    public final GridRef findFrame() {
        GridRef frame = null;
        if (this.type == 3) {
            frame = Sprites.load(this.iconId, Sprites.npcs, (short) 3000);
        }

        if (this.type == 7) {
            frame = Sprites.load(this.iconId, Sprites.weapons, (short) 6500);
        }

        if (this.type == 4) {
            frame = Sprites.load(this.iconId, Sprites.monsters, (short) 2000);
        }

        if (this.type == 100) {
            frame = Sprites.load(this.iconId, Sprites.pets, (short) 9000);
        }

        if (this.type == 104) {
            frame = Sprites.load(this.iconId, Sprites.effects, (short) 4000);
        }

        if (this.type == 105) {
            frame = Sprites.load(this.iconId, Sprites.skills, (short) 20000);
        }

        return frame;
    }

    /**
     * Uses text scheme 5 for the level label and the entry's own stack.
     */
    public void drawSmall(Canvas2 g, int x, int y, int size) {
        this.drawWithLevel(g, x, y, size, 0, (byte) 5);
    }

    /**
     * The count shows only when stack is above 1.
     */
    public final void drawWithLevel(Canvas2 g, int x, int y, int size, int unused, byte level) {
        short count = this.stack;
        this.drawInternal(g, x, y, size, 0, level, count, false);
    }

    /**
     * Shows the count even when it is 0 or 1.
     */
    public final void drawFull(Canvas2 g, int x, int y, int size, int unused, byte level, short count) {
        this.drawInternal(g, x, y, size, 0, level, count, true);
    }

    /**
     * Unlike drawIcon, this uses findFrame rather than getFrame. For type 3, level picks the
     * colour scheme of the "Lv." label while the number shown is the entry's own level, and no
     * count is drawn.
     */
    private void drawInternal(Canvas2 g, int x, int y, int size, int style, byte level, short stack, boolean forceStack) {
        GridRef frame;
        if ((frame = this.findFrame()) != null && frame.definition != null) {
            this.drawFrame(g, frame, x, y);
        } else {
            PanelSkin.frameSprite.drawFrame(GameState.frameCounter % PanelSkin.frameSprite.frameCount, x, y, 0, 3, g);
        }

        if (this.type == 3) {
            PanelSkin.getTextScheme(level).drawString(g, new StringBuffer("Lv.").append(this.level).toString(), x + MenuPanel.rowHeight / 2 - 2, y + MenuPanel.rowHeight / 2 - 9 - 2, 1);
        } else if (stack > 1 || forceStack) {
            drawStackCount(g, x, y, stack);
        }

        this.drawOverlay(g, x, y, size, style);
    }

    private static void drawStackCount(Canvas2 canvas, int x, int y, short stack) {
        // The badge and the number are both placed from the lower-right area of a rowHeight cell
        // centred on x, y.
        canvas.drawImage(PanelSkin.badgeImage, x + MenuPanel.rowHeight / 2 - 11, y + MenuPanel.rowHeight / 2 - 6, 3);
        Fonts.normal.drawString(canvas, new StringBuffer().append(stack).toString(), x + MenuPanel.rowHeight / 2 - 11, y + MenuPanel.rowHeight / 2 - 9 - 2, 2);
    }

    public final void drawFrame(Canvas2 g, GridRef frame, int x, int y) {
        // Runs once per entry: a 20 by 80 image becomes a strip of 20 by 20 frames. The decision
        // stays cached even if later calls pass another frame.
        if (!this.spriteReady && frame != null && frame.definition != null) {
            // images at least twice as tall as wide are used as vertical animation strips
            int width = GameImage.widthOf(frame.definition.image);
            int height;
            if ((height = GameImage.heightOf(frame.definition.image)) / 2 >= width) {
                this.sprite = new TiledImage(frame.definition, width, width);
            }

            this.spriteReady = true;
        }

        if (this.sprite != null) {
            // Each frame shows for 3 ticks in a 10-step cycle, and steps past the strip's end show
            // frame 0: for a 4-frame strip, counter 15 gives step 5 and draws frame 0.
            int idx = GameState.frameCounter / 3 % 10;
            if (idx > this.sprite.frameCount - 1) {
                idx = 0;
            }

            this.sprite.drawFrame(idx, x, y, 0, 3, g);
        } else {
            // Every caller in this class checks frame.definition for null before calling.
            g.drawImage(frame.definition, x, y, 3);
        }

    }

    /**
     * Returns null, so drawIcon, drawImage and drawCounter draw the placeholder frame unless a
     * subclass overrides this.
     */
    public GridRef getFrame() {
        return null;
    }

    /**
     * Removes every entry of the given type; i steps back after each removal so the same position
     * is examined again.
     */
    public static void removeByType(byte type, ActorList items) {
        for (int i = 0; i < items.size(); ++i) {
            ItemEntry item;
            if ((item = (ItemEntry) items.get(i)).type == type) {
                items.remove(item);
                --i;
            }
        }
    }

    /**
     * Returns the first entry matching both type and typeId, or null.
     */
    public static ItemEntry findByType(byte type, short item, ActorList items) {
        for (int i = 0; i < items.size(); ++i) {
            ItemEntry entry;
            if ((entry = (ItemEntry) items.get(i)).type == type && entry.typeId == item) {
                return entry;
            }
        }

        return null;
    }

    public void onSelected() {
    }

    public ActorList getChildren(byte type) {
        return null;
    }

    public ActorList getSlots(byte type) {
        return null;
    }

    public ActorList getEntries() {
        return null;
    }

    public ActorList getExtras() {
        return null;
    }

    public ActorList getActions() {
        return null;
    }

    /**
     * Holds the trade window's use button when that window exists; otherwise the list is empty.
     */
    public static ActorList loadPlayerItems() {
        ActorList result = new ActorList();
        if (TradeWindow.instance9 != null) {
            result.add(TradeWindow.instance9.useButton);
        }

        return result;
    }

    /**
     * Returns "label value" for a stat, or the text null when stat is null or its type is beyond
     * the table.
     */
    public static String describeType(ItemStat stat) {
        if (stat != null && stat.type < statTypes.length) {
            return new StringBuffer(String.valueOf(statTypes[stat.type].label)).append(" ").append(formatValue(stat.value, statTypes[stat.type].rank)).toString();
        } else {
            return "null";
        }
    }

    /**
     * Keeps one truncated tenth: 2750 gives 2,7s.
     */
    public static String formatTime(int millis) {
        return new StringBuffer(String.valueOf(millis / 1000)).append(",").append(millis % 1000 / 100).append("s").toString();
    }

    /**
     * With no stream, it sends byte 2 through PacketSender instead of reading.
     */
    public static void loadTypes(DataInputStream stream, boolean hasVersion) {
        if (stream == null) {
            (PacketSender.getInstance()).sendByte((byte) 2);
        } else {
            try {
                short count;
                // Layout: a short count, then for each stat a UTF label and two bytes, then an
                // optional short version.
                ItemStat[] loadedTypes = new ItemStat[count = stream.readShort()];

                for (int i = 0; i < count; ++i) {
                    loadedTypes[i] = new ItemStat(stream.readUTF(), stream.readByte(), stream.readByte());
                }
                // The new table replaces the old only after every entry is read, so a failed read
                // keeps the old table; exceptions are ignored.
                statTypes = loadedTypes;

                if (hasVersion) {
                    // The trailing short is stored in PacketSender.pendingC and saved under
                    // VerdataAttri.
                    DataFiles.saveVersion(PacketSender.pendingC = stream.readShort(), "VerdataAttri");
                }

                stream.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Returns one row per line of item, aligned with item.lines, compared against the hero's
     * attribute entry stored under the decimal text of prototypeId. Returns null for a null item,
     * a missing entry or an empty result.
     */
    public static ActorList buildDiff(ItemEntry item) {
        ActorList result = new ActorList();
        if (item == null) {
            return null;
        } else {
            ItemEntry prototype;
            if ((prototype = (ItemEntry) BattleScene.hero.attributes.get(new StringBuffer().append(item.prototypeId).toString())) != null) {
                for (int i = 0; i < item.lines.size(); ++i) {
                    ItemInfo line = (ItemInfo) item.lines.get(i);
                    boolean matched = false;
                    // Only lines with a stat index (attack at least 0) and slot -1 are compared,
                    // against the first prototype line with the same index.
                    if (line.attack >= 0 && line.slot == -1) {
                        for (int j = 0; j < prototype.lines.size(); ++j) {
                            ItemInfo compare = (ItemInfo) prototype.lines.get(j);
                            if (line.attack == compare.attack) {
                                // 120 against 100 at rank 0 reads +20 in colour 1; a negative
                                // difference keeps formatValue's minus sign and uses colour 6.
                                int diff = line.defense - compare.defense;
                                int color = 6;
                                String str = formatValue(diff, statTypes[line.attack].rank);
                                if (diff >= 0) {
                                    str = new StringBuffer("+").append(formatValue(diff, statTypes[line.attack].rank)).toString();
                                    color = 1;
                                }

                                result.add(new ItemInfo(-1, diff, str, (byte) color, (byte) -1));
                                matched = true;
                                break;
                            }
                        }
                    }

                    if (!matched) {
                        // A blank row keeps the positions matching the item's lines.
                        result.add(new ItemInfo(-1, 0, "", (byte) 0, (byte) -1));
                    }
                }
            }

            if (result.size() == 0) {
                result = null;
            }

            return result;
        }
    }

    /**
     * Sorts in place with two selection passes and returns the same list.
     */
    public static ActorList sortItems(ActorList items) {
        int n = items.size();

        int i;
        int k;
        int min;
        // First pass: ascending sortKey.
        for (i = 0; i < n - 1; ++i) {
            min = i;

            for (k = i + 1; k < n; ++k) {
                if (((ItemEntry) items.get(k)).sortKey < ((ItemEntry) items.get(min)).sortKey) {
                    min = k;
                }
            }

            if (min != i) {
                swapItems(items, i, min);
            }
        }

        // Second pass: at each position, the type-4 entry after it with the lowest typeId below
        // the current one is swapped in, so entries of any type can be moved.
        for (i = 0; i < n - 1; ++i) {
            min = i;

            for (k = i + 1; k < n; ++k) {
                ItemEntry item;
                if ((item = (ItemEntry) items.get(k)).type == 4 && ((ItemEntry) items.get(k)).typeId < ((ItemEntry) items.get(min)).typeId) {
                    min = k;
                }
            }

            if (min != i) {
                swapItems(items, i, min);
            }
        }

        return items;
    }

    private static void swapItems(ActorList items, int i, int j) {
        // ActorList.set takes the value first, then the index.
        Object tmp = items.get(j);
        items.set(items.get(i), j);
        items.set(tmp, i);
    }

    public boolean isUsable() {
        return false;
    }

    public void onCountChanged(int count) {
    }

    /**
     * After this, cinitclone and loadTypes must run again before items are drawn or described.
     */
    public static void clears() {
        statTypes = null;
        itemMap1 = itemMap2 = itemMap3 = null;
        bagSprite = null;
        effectPool = null;
        badgePool = levelPool = null;
    }

}
