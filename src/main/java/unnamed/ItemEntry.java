/*
 * Holds one inventory or shop entry: its identity numbers, count and enhancement level, a list of
 * tooltip rows, and the static tables and renderers used to draw it. Tooltip text is built through
 * addLine, addAttribute and addWrapped. Each of these appends a Modifier to lines and then
 * recomputes height and scrollOffset. The draw methods pick an icon source: getDefinition, which
 * returns null in this class unless overridden, or findDefinition, which looks the icon up by
 * category. When no icon is found they draw an animated GameHud.sprite9 frame instead, then
 * overlay count, level and gem badges. The shared types table must be filled by loadTypes before
 * attribute rows are formatted, and cinitclone must have run before any badge is drawn.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.HashStore;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.SpriteImage;
import com.dorverio.onepiece.TextStyle;
import java.io.DataInputStream;

public class ItemEntry {
  public boolean countHidden = false;
  public int scrollOffset = 0;
  public String subtitle;
  public boolean ownedFlag = false;
  public boolean selectedFlag = false;
  public String label = "";
  public int cost;
  public short count = 1;
  public short itemId;
  /**
   * Tooltip rows in display order; plain rows and attribute rows alike are Modifier objects, and
   * their number drives height.
   */
  public ObjectList lines = new ObjectList();
  public short maxCount;
  public int tier;
  public String tooltip;
  public byte showsBadge;
  public short statValue;
  public short offset = 0;
  public byte baseId;
  public byte rarity;
  public byte subtype;
  public short weight;
  public byte variant;
  public byte group;
  public short spriteX;
  public byte order = 0;
  public short iconId = -1;
  public short timer;
  public byte sortKey;
  public byte slotType;
  public static HashStore textCache;
  public static HashStore iconCache;
  public static HashStore frameCache;
  /**
   * Built lazily by drawWithDefinition when the icon image is a vertical strip of square frames;
   * stays null otherwise.
   */
  private FrameImage animation = null;
  public static SpriteImage sheet;
  public String name;
  /**
   * Set once drawWithDefinition has inspected a real icon image, so the frame-strip check runs at
   * most once per entry.
   */
  private boolean iconLoaded = false;
  private static SpinnerRenderer countBadge;
  public byte markedFlag;
  public byte enhanceLevel;
  public static SpinnerRenderer largeBadge;
  private static SpinnerRenderer smallBadge;
  public short[] extraIcons;
  public int baseCost;
  public short level;
  public short[] gemIcons;
  public GameTimer stats = new GameTimer();
  public byte rank;
  /**
   * Tooltip width in pixels; it starts at 130 and only grows, when addAttribute measures a row
   * that is wider once a 10-pixel margin is added.
   */
  public int width = 130;
  /**
   * Recomputed by updateHeight after every added row; the 40 here holds only until the first row
   * is added.
   */
  public int height = 40;
  public byte spriteIndex;
  public byte category;
  public byte bonus;
  public byte hasHeader;
  
  public ItemEntry() { }

  /**
   * Builds an entry with count 0: the second argument goes into iconId and the third into itemId.
   */
  public ItemEntry(byte mode, short drawX, short drawY) {
    this.category = mode;
    this.iconId = drawX;
    this.itemId = drawY;
    this.count = 0;
  }

  public ItemEntry(byte category, short itemId, short iconId, String name, byte subtype) {
    this.category = category;
    this.itemId = itemId;
    this.iconId = iconId;
    this.name = name;
    this.subtype = subtype;
  }

  /**
   * The fourth argument becomes the stack count and the last the enhancement level; a positive
   * level makes label the text of name followed by " +" and the level, otherwise label is set to
   * name.
   */
  public ItemEntry(byte category, short itemId, short iconId, short tier, byte name, byte countHidden) {
    this.category = category;
    this.itemId = itemId;
    this.iconId = iconId;
    this.count = tier;
    this.spriteIndex = name;
    this.enhanceLevel = countHidden;
    if (this.enhanceLevel > 0)
      this.label = new StringBuffer(String.valueOf(this.name)).append(" +").append(this.enhanceLevel).toString();
    else
      this.label = this.name;
  }

  public void setTypes(Unit[] ar) {}

  /**
   * Wraps s to the current width and adds each piece as a color-0 row, then adds a count row
   * unless countHidden is set and the count is 1 or less; for example, count 3 always yields a row
   * of countLabel, ": " and 3.
   */
  public final void addWrapped(String s) {
    String[] arr = TextStyle.TextRenderer.wrap(s, this.width);
    for (int i = 0; i < arr.length; i++)
      addLine(arr[i], (byte)0);
    if (!this.countHidden || this.count > 1)
      addLine(new StringBuffer(String.valueOf(Strings.countLabel)).append(": ").append(this.count).toString(), (byte)0);
  }

  /**
   * Adds a row made of the type's name, a space and the value formatted with that type's format,
   * read from types[k], so types must already be loaded and k must index it. A color of -1 picks
   * the type's own color; the raw color argument is also passed on to the Modifier.
   */
  public final void addAttribute(short k, int attribute, byte color) {
    String s = new StringBuffer(String.valueOf(types[k].name)).append(" ").toString();
    s = new StringBuffer(String.valueOf(s)).append(formatValue(attribute, types[k].format)).toString();
    int sWidth = TextStyle.IconRenderer.measure(s);
    int width = sWidth + 10;
    if (width > this.width) this.width = width;
    byte c;
    if (color == -1)
      c = types[k].color;
    else
      c = color;

    lines.add(new Modifier(k, attribute, s, c, color));
    updateHeight();
  }

  /**
   * Plain rows pass -1 where addAttribute passes a type index.
   */
  public final void addLine(String string, byte color) {
    lines.add(new Modifier(-1, 0, string, color, (byte)-1));
    updateHeight();
  }

  public void addStyledLine(String string, byte color, byte mode) {
    lines.add(new Modifier(-1, 0, string, color, mode));
    updateHeight();
  }

  /**
   * Puts the row at position 0, above all existing rows.
   */
  public final void insertLine(String string, byte color) {
    lines.insert(new Modifier(-1, 0, string, color, (byte)-1), 0);
    updateHeight();
  }

  /**
   * Allows one line height per row plus one spare, and 22 more when hasHeader is positive;
   * whatever exceeds panelHeight6 minus one and a half menu heights becomes scrollOffset. With
   * lineHeight 15 and 4 rows the height is 75, and if the visible limit were 60 the offset would
   * be 15.
   */
  private void updateHeight() {
    height = (lines.size() + 1) * PirateWarCanvas.lineHeight;
    if (hasHeader > 0) {
      height += 22;
    }
    if (height > MenuPanel.panelHeight6 - PirateWarCanvas.menuHeight * 3 / 2) 
    	scrollOffset = height - (MenuPanel.panelHeight6 - PirateWarCanvas.menuHeight * 3 / 2);
    else
      scrollOffset = 0;
  }

  /**
   * Renders a fixed-point value with a comma as decimal mark: format 0 is the plain integer, 1
   * gives tenths as a percent (123 gives "12,3%"), 2 gives hundredths padded to two digits (1205
   * gives "12,05%"), 10 gives tenths of seconds (45 gives "4,5s"); any other format returns an
   * empty string.
   */
  public static String formatValue(int value, byte format) {
    String str = "";
    if (format == 0) {
      str = new StringBuffer(String.valueOf(str)).append(value).toString();
    } else if (format == 1) {
      str = new StringBuffer(String.valueOf(str)).append(value / 10).append(",").append(MathUtil.abs(value) % 10).append("%").toString();
    } else if (format == 2) {
      str = new StringBuffer(String.valueOf(str)).append(value / 100).append(",").append(MathUtil.abs(value) % 100 < 10 ? "0" : "").append(MathUtil.abs(value) % 100).append("%").toString();
    } else if (format == 10) {
      str = new StringBuffer(String.valueOf(str)).append(value / 10).append(",").append(MathUtil.abs(value) % 10).append("s").toString();
    }
    return str;
  }

  /**
   * Sheet rows are 32 pixels tall, so spriteIndex 3 starts at y 96; the square region is drawn
   * only when it fits inside the sheet's cell height, otherwise nothing is drawn.
   */
  public final void drawSheetIcon(Graphics2 g, int drawX, int drawY, int frameSize) {
    if ((this.spriteIndex << 5) + frameSize <= SpriteImage.getCellHeight(sheet.image)) 
      g.drawRegion(sheet, 0, this.spriteIndex << 5, frameSize, frameSize, 0, drawX, drawY, 3);
  }

  /**
   * Draws the icon found through getDefinition, or the cycling GameHud.sprite9 frame when none is
   * found, and then draws the badges in mode 0.
   */
  public void drawItem(Graphics2 g, int drawX, int drawY, int frameSize) {
    PositionRef ref;
    if ((ref = getDefinition()) != null && ref.item != null) {
      drawWithDefinition(g, ref, drawX, drawY);
    } else {
      GameHud.sprite9.drawFrame(PirateWarCanvas.frameCounter % GameHud.sprite9.frameCount, drawX, drawY, 0, 3, g);
    }

    drawBadges(g, drawX, drawY, frameSize, 0);
  }

  /**
   * Places the backdrop and the number relative to half of rowHeightBase, toward the cell's lower
   * right; the text sits a few pixels above the backdrop position.
   */
  private static void drawNumberBadge(Graphics2 g, int drawX, int drawY, short count) {
    g.drawSprite(GameHud.hudImage22, drawX + MenuPanel.rowHeightBase / 2 - 11, 
    		drawY + MenuPanel.rowHeightBase / 2 - 6, 3);
    TextStyle.TextStyleL.drawText(g, new StringBuffer().append(count).toString(), 
    		drawX + MenuPanel.rowHeightBase / 2 - 11, 
    		drawY + MenuPanel.rowHeightBase / 2 - 9 - 2, 2);
  }

  /**
   * Stacks of 1 or fewer show no number.
   */
  public final void drawCountIfStacked(Graphics2 g, int drawX, int drawY, int frameSize) {
    if (this.count > 1) {
      drawNumberBadge(g, drawX, drawY, this.count);
    }
  }

  /**
   * Same as drawItem except that the level spinner is drawn in mode 1.
   */
  public final void drawItemWithFrame(Graphics2 g, int drawX, int drawY, int frameWidth, int frameHeight) {
    PositionRef ref;
    if ((ref = getDefinition()) != null && ref.item != null) {
      drawWithDefinition(g, ref, drawX, drawY);
    } else {
      GameHud.sprite9.drawFrame(PirateWarCanvas.frameCounter % GameHud.sprite9.frameCount, drawX, drawY, 0, 3, g);
    }
    drawBadges(g, drawX, drawY, frameWidth, 1);
  }

  /**
   * Draws only the icon and the level spinner via smallBadge, leaving out the hudImage38 mark and
   * the gem icons.
   */
  public final void drawItemWithExtra(Graphics2 g, int drawX, int drawY, int frameWidth, int frameHeight) {
    PositionRef ref;
    if ((ref = getDefinition()) != null && ref.item != null) {
      drawWithDefinition(g, ref, drawX, drawY);
    } else {
      GameHud.sprite9.drawFrame(PirateWarCanvas.frameCounter % GameHud.sprite9.frameCount, drawX, drawY, 0, 3, g);
    }

    if (this.enhanceLevel > 0) {
      smallBadge.drawSpinner(drawX, drawY, this.enhanceLevel, frameWidth - 4, g, 1, true);
    }
  }

  /**
   * Overlays up to three things: hudImage38 near the top right when showsBadge is 1, the level
   * spinner when enhanceLevel is positive, and one icon per gemIcons entry.
   */
  public final void drawBadges(Graphics2 g, int drawX, int drawY, int frameSize, int mode) {
    if (this.showsBadge == 1) {
      g.drawSprite(GameHud.hudImage38, drawX + frameSize / 2 - 1 - 8, drawY - frameSize / 2 + 2, 0);
    }

    if (this.enhanceLevel > 0) {
      countBadge.drawSpinner(drawX, drawY, this.enhanceLevel, frameSize - 4, g, mode, true);
    }

    if (this.gemIcons != null) {
      for (int k = 0; k < this.gemIcons.length; k++) {
        // Gem ids map to frames in steps of 6 starting at 44, so id 56 gives frame 2; a negative
        // or too large frame is skipped.
        int frame = (this.gemIcons[k] - 44) / 6;
        // Even entries run rightward from the top-left corner and odd ones leftward from the
        // bottom-right, each pair shifting 7 pixels: k 0 and 1 sit at the corners, k 2 and 3 seven
        // pixels inward.
        int x = drawX - frameSize / 2 + 5 + k / 2 * 7;
        int y = drawY - frameSize / 2 + 5;
        if (k % 2 == 1) {
          x = drawX + frameSize / 2 - 5 - k / 2 * 7;
          y = drawY + frameSize / 2 - 5;
        }
        
        // Each gem uses two sheet frames, frame*2 and frame*2+1, switched every 5 ticks of
        // frameCounter so the icon blinks.
        if (frame >= 0 && frame < GameHud.sprite29.frameCount) 
        	GameHud.sprite29.drawFrame((frame << 1) + PirateWarCanvas.frameCounter / 5 % 2, x, y, 0, 3, g);
      }
    }
  }

  /**
   * Picks the icon sheet and its numeric base by category; only categories 3, 7, 4, 100, 104 and
   * 105 resolve, and any other returns null.
   */
  public final PositionRef findDefinition() {
    PositionRef positionRef = null;
    if (this.category == 3) positionRef = Assets2.findIcon(this.iconId, Assets2.coinSheet, (short)3000);
    if (this.category == 7) positionRef = Assets2.findIcon(this.iconId, Assets2.gemSheet, (short)6500);
    if (this.category == 4) positionRef = Assets2.findIcon(this.iconId, Assets2.potionSheet, (short)2000);
    if (this.category == 100) positionRef = Assets2.findIcon(this.iconId, Assets2.bagSheet, (short)9000);
    if (this.category == 104) positionRef = Assets2.findIcon(this.iconId, Assets2.shopSheet, (short)4000);
    if (this.category == 105) positionRef = Assets2.findIcon(this.iconId, Assets2.bossSheet, (short)20000);
    return positionRef;
  }

  /**
   * Always shows the number badge with the given value, even 0 or 1, except for category 3, which
   * shows a level caption instead.
   */
  public final void drawItemWithFrameAndLevel(Graphics2 g, int drawX, int drawY, int frameWidth, int frameHeight, byte color, short enhanceLevel) {
    drawEntry(g, drawX, drawY, frameWidth, 0, color, enhanceLevel, true);
  }

  /**
   * Shows the stack count only when it exceeds 1.
   */
  public final void drawLevelledDefault(Graphics2 g, int drawX, int drawY, int frameWidth, int frameHeight, byte color) {
    drawEntry(g, drawX, drawY, frameWidth, 0, color, this.count, false);
  }

  /**
   * Unlike drawItem, this looks the icon up by category through findDefinition. frameHeight is
   * passed to drawBadges as its mode, and both callers pass 0.
   */
  private void drawEntry(Graphics2 g, int drawX, int drawY, int frameWidth, int frameHeight, byte color, short enhanceLevel, boolean forceDraw) {
    PositionRef ref;
    if ((ref = findDefinition()) != null && ref.item != null) {
      drawWithDefinition(g, ref, drawX, drawY);
    } else {
      GameHud.sprite9.drawFrame(PirateWarCanvas.frameCounter % GameHud.sprite9.frameCount, drawX, drawY, 0, 3, g);
    }

    if (this.category == 3) {
      // Category 3 shows "Lv." with the entry's own enhanceLevel field, not the enhanceLevel
      // argument.
      GameHud.getTextStyleC(color).drawText(g, new StringBuffer("Lv.").append(this.enhanceLevel).toString(), 
      		drawX + MenuPanel.rowHeightBase / 2 - 2, 
      		drawY + MenuPanel.rowHeightBase / 2 - 9 - 2, 1);
    } else if (enhanceLevel > 1 || forceDraw) {
      drawNumberBadge(g, drawX, drawY, enhanceLevel);
    }

    drawBadges(g, drawX, drawY, frameWidth, frameHeight);
  }

  /**
   * When no animation has been built, def must be non-null with an image, because the plain branch
   * draws def.item directly.
   */
  public final void drawWithDefinition(Graphics2 g, PositionRef def, int drawX, int drawY) {
  	// Builds the animation once, when the icon image is at least twice as tall as wide
  	if (this.iconLoaded);
  	else{
	    ItemEntry item = this;
	    if (def != null && def.item != null) {
	      int cellWidth = SpriteImage.getCellWidth(def.item.image);
	      // A cell at least twice as tall as it is wide is treated as a vertical strip of square
	      // frames with side cellWidth; a 20 by 80 cell, for example, becomes 20 by 20 frames.
	      if (SpriteImage.getCellHeight(def.item.image) / 2 >= cellWidth) {
	        item.animation = new FrameImage(def.item, cellWidth, cellWidth);
	      }
	      item.iconLoaded = true;
	    }
    }
    if (animation != null) {
      // frameCounter/3 cycles from 0 to 9, and steps past the last frame show frame 0, so with 4
      // frames, frame 0 holds for 7 of the 10 steps.
      int i = PirateWarCanvas.frameCounter / 3 % 10;
      animation.drawFrame(i > this.animation.frameCount - 1 ? 0 : i, drawX, drawY, 0, 3, g);
    } else {
      g.drawSprite(def.item, drawX, drawY, 3);
    }
  }

  public void refresh() {}

  public void drawAsTile(Graphics2 g, int width, int height, int size) {
    drawLevelledDefault(g, width, height, size, 0, (byte)5);
  }

  public PositionRef getDefinition() {
    return null;
  }

  public ObjectList getSubItemsOf(byte category) {
    return null;
  }

  public boolean isLocked() {
    return false;
  }

  public void setIndex(int n) {}

  public ObjectList getAllItems() {
    return null;
  }

  /**
   * Removes every entry of the given category; i is stepped back after each removal so the element
   * that slides into position i is checked too.
   */
  public static void removeByType(byte mode, ObjectList l) {
    for (int i = 0; i < l.size(); i++) {
      ItemEntry item;
      if ((item = (ItemEntry)l.get(i)).category == mode) {
        l.remove(item);
        i--;
      }
    }
  }

  /**
   * Returns the first entry matching both category and itemId, or null.
   */
  public static ItemEntry findByTypeAndId(byte mode, short itemId, ObjectList items) {
    for (int i = 0; i < items.size(); i++) {
      ItemEntry item;
      if ((item = (ItemEntry)items.get(i)).category == mode && item.itemId == itemId) {
        return item;
      }
    }
    return null;
  }

  public ObjectList getSubItems(byte category) {
    return null;
  }

  public ObjectList getBackpack() {
    return null;
  }

  public ObjectList getEquipped() {
    return null;
  }

  /**
   * Empty when no TradeWindow2 instance exists; otherwise it holds the backpackItems list, added
   * as a single value.
   */
  public static ObjectList collectOwned() {
    ObjectList list = new ObjectList();

    if (TradeWindow2.instance32 != null) 
    	list.add(TradeWindow2.instance32.backpackItems);

    return list;
  }

  /**
   * Returns the text "null" for a missing entry or a typeIndex past the end of the table;
   * otherwise the type name, a space and the formatted value.
   */
  public static String describeType(Unit entry) {
    if (entry == null || entry.typeIndex >= types.length) {
      return "null";
    }
    return new StringBuffer(String.valueOf(types[entry.typeIndex].name)).append(" ").append(formatValue(entry.value, types[entry.typeIndex].format)).toString();
  }

  /**
   * Gives seconds with one decimal from milliseconds, so 2345 gives "2,3s".
   */
  public static String formatTime(int ms) {
    return new StringBuffer(String.valueOf(ms / 1000)).append(",").append(ms % 1000 / 100).append("s").toString();
  }

  /**
   * A null stream only sends flag 2 and leaves types untouched. The stream holds a short count and
   * that many records of a UTF name and two bytes, then, when readChecksum is set, a short version
   * passed to VersionChecker. types is replaced only after every record is read, so a failure
   * midway keeps the old table; exceptions are swallowed.
   */
  public static void loadTypes(DataInputStream dis, boolean readChecksum) {
    if (dis == null) {
      GamePacketSender.getInstance().sendFlag((byte)2);
      return;
    }

    try {
      int count;
      Unit[] loadedTypes = new Unit[count = dis.readShort()];

      for (int i = 0; i < count; i++) {
        loadedTypes[i] = new Unit(dis.readUTF(), dis.readByte(), dis.readByte());
      }
      types = loadedTypes;
      if (readChecksum) {
        VersionChecker.check(GamePacketSender.dataVersion = dis.readShort(), "VerdataAttri");
      }

      dis.close();
    } catch (Exception e) { }
  }

  /**
   * The first pass is a selection sort by order, ascending, done with swapElements; the list is
   * reordered in place and also returned.
   */
  public static ObjectList sortEntries(ObjectList entries) {
    int count = entries.size();
    for (int i = 0; i < count - 1; i++) {
      int minIndex = i;
      for (int j = i + 1; j < count; j++) {
        if (((ItemEntry)entries.get(j)).order < ((ItemEntry)entries.get(minIndex)).order) {
          minIndex = j;
        }
      }
      if (minIndex != i) swapElements(entries, i, minIndex);
    }

    for (int i = 0; i < count - 1; i++) {
      int minIndex = i;
      for (int j = i + 1; j < count; j++) {
        ItemEntry item;
        if ((item = (ItemEntry)entries.get(j)).category == 4 && ((ItemEntry)entries.get(j)).itemId < ((ItemEntry)entries.get(minIndex)).itemId) {
          minIndex = j;
        }
      }
      if (minIndex != i) swapElements(entries, i, minIndex);
    }

    return entries;
  }

  /**
   * ObjectList.set takes the value first and the index second.
   */
  private static void swapElements(ObjectList entries, int indexA, int indexB) {
    Object obj = entries.get(indexB);
    entries.set(entries.get(indexA), indexB);
    entries.set(obj, indexA);
  }

  /**
   * Pairs each row of item with the template stored under its baseId, producing one diff row per
   * item row so the two lists line up. Returns null for a null item, a missing template or an
   * empty result.
   */
  public static ObjectList buildDiffLines(ItemEntry item) {
    ObjectList lines = new ObjectList();
    if (item == null) {
      return null;
    }

    ItemEntry base;
    if ((base = (ItemEntry)BattleScreen.instance.itemTemplates.get(new StringBuffer().append(item.baseId).toString())) != null) {
      for (int k = 0; k < item.lines.size(); k++) {
        Modifier modifier = (Modifier)item.lines.get(k);
        boolean found = false;
        // Only rows with a non-negative minValue and a tier of -1 are compared, against the first
        // template row with the same minValue; every other row gets a blank entry.
        if (modifier.minValue >= 0 && modifier.tier == -1) {
          for (int j = 0; j < base.lines.size(); j++) {
            Modifier baseModifier = (Modifier)base.lines.get(j);
            if (modifier.minValue == baseModifier.minValue) {
              int diff = modifier.maxValue - baseModifier.maxValue;
              int color = 6;
              String text;
              // Gains and zero get a plus sign and color 1, losses color 6; with format 0, 50
              // against 30 reads "+20" and 30 against 50 reads "-20".
              if (diff >= 0) {
                color = 1;
                text = new StringBuffer("+").append(formatValue(diff, types[modifier.minValue].format)).toString();
              } else {
                text = formatValue(diff, types[modifier.minValue].format);
              }
              lines.add(new Modifier(-1, diff, text, (byte)color, (byte)-1));
              found = true;
              break;
            }
          }
        }
        if (!found) {
          lines.add(new Modifier(-1, 0, "", (byte)0, (byte)-1));
        }
      }
    }
    if (lines.size() == 0) lines = null;
    return lines;
  }

  /**
   * Drops all static tables; cinitclone rebuilds the caches and renderers but not types, which
   * needs another loadTypes.
   */
  public static void clears() {
    types = null;
    textCache = null;
    iconCache = null;
    frameCache = null;
    sheet = null;
    countBadge = null;
    largeBadge = null;
    smallBadge = null;
  }

  static { Static.regClass(14); cinitclone(); }
  public static Unit[] types;

  /**
   * Recreates the three caches and the three badge renderers; it runs from the static initializer
   * and is needed again after clears before badges are drawn.
   */
  public static void cinitclone() {
    textCache = new HashStore();
    iconCache = new HashStore();
    frameCache = new HashStore();
    countBadge = new SpinnerRenderer();
    largeBadge = new SpinnerRenderer();
    smallBadge = new SpinnerRenderer();
  }
}
