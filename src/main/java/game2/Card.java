/*
 * Holds the data of one game item or card and builds its tooltip panel: text lines and stat
 * attributes are appended as entries to the attributes list, and each addition recomputes the
 * panel height and how far it runs past the screen. The static itemTypes table is filled by load
 * from a stream and maps an attribute index to its label, value format and default level;
 * addAttribute, describe and buildDiff index into it, so load must succeed first. The draw methods
 * pick an image (getPreview, or getImage by cardType), fall back to an animated placeholder, then
 * overlay a count badge, level spinner, marker and gem icons. Static helpers sort, search, filter
 * and compare lists of cards.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.ObjectTable;
import com.dorverio.onepiece4.SpriteImage;
import game2.com.dorverio.onepiece.text.TextDraw;
import game2.com.dorverio.onepiece.text.TextMeasure;
import game2.com.dorverio.onepiece.text.TextWrap;
import java.io.DataInputStream;

public class Card {
    public int slotCount;
    public int offset;
    public int power;
    public short itemCode;
    public short typeId;
    public short cost;
    public short rank;
    public short stack;
    public short weight;
    public short value;
    public short durability;
    public byte order;
    public byte category;
    public byte level;
    public byte extra;
    public byte bonusTier;
    public byte marked;
    public byte flags;
    public byte kind;
    public byte tier;
    /**
     * Gem item ids drawn by drawDecorations, each mapped to gem index (id - 44) / 6; a null array
     * draws no gems.
     */
    public short[] gemIds;
    public short[] gemLevels;
    public String name;
    public String displayName;
    public String description;
    public String tooltip;
    /**
     * Tooltip entries (ItemEntry), one per line; its size drives panelHeight in updateHeight.
     */
    public ObjectList attributes;
    public byte color;
    public byte quality;
    public byte rarity;
    /**
     * Key, as a decimal string, into the game state's card table; buildDiff compares this card
     * against the card stored there.
     */
    public byte lookupId;
    /**
     * Tooltip width in pixels: starts at 130, is the wrap width for addText, and grows only when
     * an attribute line plus 10 px is wider.
     */
    public int panelWidth;
    public int panelHeight;
    public short iconIndex;
    public short iconOffset;
    /**
     * Row in iconSheet; drawIcon uses 32-px rows, so frame n starts at y = n * 32.
     */
    public byte iconFrame;
    /**
     * Selects the asset sheet in getImage and is matched by removeByType, findByType and
     * sortItems.
     */
    public byte cardType;
    public byte sizeTier;
    /**
     * Attribute type table indexed by attribute kind; null until load succeeds and again after
     * clears.
     */
    public static Tag[] itemTypes;
    public static ObjectTable cacheA;
    public static ObjectTable cacheB;
    public static ObjectTable cacheC;
    public boolean visible;
    public boolean enabled;
    public boolean showCount;
    public static SpriteImage iconSheet;
    /**
     * Animation strip built by drawImage; stays null for images that are not at least twice as
     * tall as wide.
     */
    private SpriteSheet iconView;
    /**
     * Set once drawImage has inspected a non-empty image, so the strip check runs at most once per
     * card even if another handle is passed later.
     */
    private boolean drawn;
    private static ProgressSpinner effectPoolA;
    public static ProgressSpinner effectPoolC;
    private static ProgressSpinner effectPoolB;
    public CountdownTimer cardRect;
    /**
     * Pixels by which panelHeight exceeds the usable screen height, or 0 when it fits.
     */
    public int overflow;

    static {
        Static.regClass(14);
        cinitclone();
    }

    /**
     * Creates the caches and effect pools that clears nulls; it must run again after clears before
     * any of them is used.
     */
    public static void cinitclone() {
        Card.cacheA = new ObjectTable();
        Card.cacheB = new ObjectTable();
        Card.cacheC = new ObjectTable();
        Card.effectPoolA =new ProgressSpinner();
        Card.effectPoolC = new ProgressSpinner();
        Card.effectPoolB =new ProgressSpinner();
    }


    /**
     * Defaults shared by every constructor: stack 1, empty display name, a 130 x 40 panel, no icon
     * strip and a fresh rect timer.
     */
    public Card() {
        this.typeId = -1;
        this.stack=1;
        this.order=0;
        this.displayName="";
        this.attributes=new ObjectList();
        this.panelWidth = 130;
        this.panelHeight = 40;
        this.iconOffset=0;
        this.visible=false;
        this.enabled=false;
        this.showCount=false;
        this.iconView =null;
        this.drawn=false;
        this.cardRect = new CountdownTimer();
        this.overflow =0;
    }

    /**
     * Unlike the other constructors this leaves stack at 0, so drawCount and drawBasic draw no
     * count badge for it.
     */
    public Card(final byte type, final short typeId, final short itemCode) {
        this.typeId = -1;
        this.stack=1;
        this.order=0;
        this.displayName="";
        this.attributes=new ObjectList();
        this.panelWidth = 130;
        this.panelHeight = 40;
        this.iconOffset=0;
        this.visible=false;
        this.enabled=false;
        this.showCount=false;
        this.iconView =null;
        this.drawn=false;
        this.cardRect = new CountdownTimer();
        this.overflow =0;
        this.cardType =type;
        this.typeId = typeId;
        this.itemCode = itemCode;
        this.stack=0;
    }

    public Card(final byte cardType, final short itemCode, final short typeId, final String name, final byte color) {
        this.typeId = -1;
        this.stack=1;
        this.order=0;
        this.displayName="";
        this.attributes=new ObjectList();
        this.panelWidth = 130;
        this.panelHeight = 40;
        this.iconOffset=0;
        this.visible=false;
        this.enabled=false;
        this.showCount=false;
        this.iconView =null;
        this.drawn=false;
        this.cardRect = new CountdownTimer();
        this.overflow =0;
        this.cardType =cardType;
        this.itemCode = itemCode;
        this.typeId = typeId;
        this.name = name;
        this.color = color;
    }

    public Card(final byte cardType, final short itemCode, final short typeId, final short stack, final byte iconFrame, final byte level) {
        this.typeId = -1;
        this.stack=1;
        this.order=0;
        this.displayName="";
        this.attributes=new ObjectList();
        this.panelWidth = 130;
        this.panelHeight = 40;
        this.iconOffset=0;
        this.visible=false;
        this.enabled=false;
        this.showCount=false;
        this.iconView =null;
        this.drawn=false;
        this.cardRect = new CountdownTimer();
        this.overflow =0;
        this.cardType =cardType;
        this.itemCode = itemCode;
        this.typeId = typeId;
        this.stack = stack;
        this.iconFrame = iconFrame;
        this.level = level;
        // A positive level appends " +level" to name, e.g. level 3 gives name + " +3"; zero or a
        // negative level uses name alone.
        if (this.level > 0) {
            this.displayName = this.name + " +" + this.level;
        }
        else {
            this.displayName = this.name;
        }
    }

    /**
     * Wraps s to the current panel width and adds each piece as a level-0 line, then appends a
     * stack line unless showCount is set and the stack is 1 or less. Each added line runs
     * updateHeight.
     */
    public final void addText(final String s) {
        final String[] wrap;
        for (int count = (wrap = TextWrap.wrap(s, this.panelWidth)).length, i = 0; i < count; ++i) {
            this.addLine(wrap[i], (byte) 0);
        }
        if (!this.showCount || this.stack > 1) {
            this.addLine(Strings.stackLabel + ": " + this.stack, (byte) 0);
        }
    }

    public void onTypesLoaded(final Tag[] types) {
    }

    /**
     * Adds a stat line for attribute type price, an index into itemTypes, with value quantity
     * formatted by that type's flags; e.g. format 1 and quantity 125 give "<label> 12,5%". The
     * panel widens when the text plus 10 px is wider. A levelOverride of -1 keeps the type's
     * default level; any other value replaces it and is passed on to the entry.
     */
    public final void addAttribute(final short price, final int quantity, final byte levelOverride) {
        String s;
        final int width;
        if ((width = TextMeasure.width(s = "" + Card.itemTypes[price].label + " " + formatValue(quantity, Card.itemTypes[price].flags)) + 10) > this.panelWidth) {
            this.panelWidth = width;
        }
        byte level = Card.itemTypes[price].level;
        if (levelOverride != -1) {
            level = levelOverride;
        }
        this.attributes.add(new ItemEntry(price, quantity, s, level, levelOverride));

        this.updateHeight();
    }

    /**
     * Plain text entries use price -1, so buildDiff treats them as non-stat lines.
     */
    public final void addLine(final String text, final byte level) {
        this.attributes.add(new ItemEntry(-1, 0, text, level, (byte) -1));
        this.updateHeight();
    }

    public void addStyledLine(final String text, final byte level, final byte tier) {
        this.attributes.add(new ItemEntry(-1, 0, text, level, tier));
        this.updateHeight();
    }

    /**
     * Same as addLine, but the entry goes to the top of the list.
     */
    public final void insertLine(final String text, final byte level) {
        this.attributes.insert(new ItemEntry(-1, 0, text, level, (byte) -1), 0);
        this.updateHeight();
    }

    /**
     * One line height per entry plus one extra line, and 22 px more when bonusTier is positive.
     * The usable height is screen height minus 1.5 field heights; e.g. screen 320, field 40 and 5
     * entries at 16 px give height 96 against 260, so overflow is 0.
     */
    private void updateHeight() {
        this.panelHeight = (this.attributes.size() + 1) * GameCanvas.lineHeight;
        if (this.bonusTier > 0) {
            this.panelHeight += 22;
        }
        if (this.panelHeight > BasePanel.screenHeight - GameCanvas.fieldHeight * 3 / 2) {
            this.overflow = this.panelHeight - (BasePanel.screenHeight - GameCanvas.fieldHeight * 3 / 2);
        }
        else {
            this.overflow =0;
        }
    }

    /**
     * Formats an integer as fixed point: format 0 plain, 1 tenths with "%" (125 gives "12,5%"), 2
     * hundredths with a zero-padded fraction (1205 gives "12,05%"), 10 tenths with "s". Any other
     * format yields an empty string. The fraction uses the absolute value, so -15 with format 1
     * gives "-1,5%".
     */
    public static String formatValue(final int value, final byte format) {
        String str = "";
        if (format == 0) {
            str += value;
        }
        else if (format == 1) {
            str = str + value / 10 + "," + MathUtil.abs(value) % 10 + "%";
        }
        else if (format == 2) {
            str = str + value / 100 + "," + (MathUtil.abs(value) % 100 < 10 ? "0" : "") + MathUtil.abs(value) % 100 + "%";
        }
        else if (format == 10) {
            str = str + value / 10 + "," + MathUtil.abs(value) % 10 + "s";
        }
        return str;
    }

    /**
     * The icon is drawn only if its row start plus size still lies within the sheet height; e.g.
     * frame 3 with size 24 needs a height of at least 120.
     */
    public final void drawIcon(final Graphics2 graphics2, final int x, final int y, final int size) {
        if ((this.iconFrame << 5) + size <= SpriteImage.getCellHeight(Card.iconSheet.image)) {
            graphics2.drawImage(Card.iconSheet, 0, this.iconFrame << 5, size, size, 0, x, y, 3);
        }
    }

    /**
     * Draws the getPreview image, or the placeholder cycling with the global frame counter when
     * there is none, then decorations in style 0.
     */
    public void drawCard(final Graphics2 graphics2, final int x, final int y, final int size) {
        final EntityHandle preview;
        if ((preview = this.getPreview()) != null && preview.target != null) {
            this.drawImage(graphics2, preview, x, y);
        }
        else {
            PanelRenderer.placeholderSheet.draw(GameCanvas.frameCounter % PanelRenderer.placeholderSheet.frameCount, x, y, 0, 3, graphics2);
        }
        this.drawDecorations(graphics2, x, y, size, 0);
    }

    /**
     * Places the badge and the count text relative to the icon's center, offset by half the icon
     * size toward its lower right.
     */
    private static void drawLevel(final Graphics2 graphics2, final int x, final int y, final short count) {
        graphics2.drawImage(PanelRenderer.countBadge, x + BasePanel.iconSize / 2 - 11, y + BasePanel.iconSize / 2 - 6, 3);
        TextDraw.drawText(graphics2, "" + count, x + BasePanel.iconSize / 2 - 11, y + BasePanel.iconSize / 2 - 9 - 2, 2);
    }

    /**
     * Same as drawCard except that decorations use style 1.
     */
    public final void drawSelected(final Graphics2 graphics2, final int x, final int y, final int size, final int style) {
        final EntityHandle preview;
        if ((preview = this.getPreview()) != null && preview.target != null) {
            this.drawImage(graphics2, preview, x, y);
        }
        else {
            PanelRenderer.placeholderSheet.draw(GameCanvas.frameCounter % PanelRenderer.placeholderSheet.frameCount, x, y, 0, 3, graphics2);
        }
        this.drawDecorations(graphics2, x, y, size, 1);
    }

    /**
     * Draws the image and only a level spinner from effectPoolB, with no marker or gems.
     */
    public final void drawHighlight(final Graphics2 graphics2, final int x, final int y, final int size, final int style) {
        final EntityHandle preview;
        if ((preview = this.getPreview()) != null && preview.target != null) {
            this.drawImage(graphics2, preview, x, y);
        }
        else {
            PanelRenderer.placeholderSheet.draw(GameCanvas.frameCounter % PanelRenderer.placeholderSheet.frameCount, x, y, 0, 3, graphics2);
        }
        if (this.level > 0) {
            Card.effectPoolB.drawSpinner(x, y, this.level, size - 4, graphics2, 1, true);
        }
    }

    /**
     * A badge appears only for stacks larger than one.
     */
    public final void drawCount(final Graphics2 graphics2, final int x, final int y, final int size) {
        if (this.stack > 1) {
            drawLevel(graphics2, x, y, this.stack);
        }
    }

    /**
     * Overlays the marker when marked is 1, a level spinner from effectPoolA for a positive level,
     * and one icon per gem.
     */
    public final void drawDecorations(final Graphics2 graphics2, final int x, final int y, final int size, final int style) {
        if (this.marked == 1) {
            graphics2.drawImage(PanelRenderer.markerIcon, x + size / 2 - 1 - 8, y - size / 2 + 2, 0);
        }
        if (this.level > 0) {
            Card.effectPoolA.drawSpinner(x, y, this.level, size - 4, graphics2, style, true);
        }
        if (this.gemIds != null) {
            for (int i = 0; i < this.gemIds.length; ++i) {
                // Gem ids map to groups of six starting at id 44, e.g. id 56 gives gem 2; ids
                // below 39 give a negative index and are skipped.
                final int gem = (this.gemIds[i] - 44) / 6;
                // Even-indexed gems run rightward from the top-left corner, odd ones leftward from
                // the bottom-right, 7 px per pair: indices 0 and 1 take the first step, 2 and 3
                // the second.
                int gemX = x - size / 2 + 5 + i / 2 * 7;
                int gemY = y - size / 2 + 5;
                if (i % 2 == 1) {
                    gemX = x + size / 2 - 5 - i / 2 * 7;
                    gemY = y + size / 2 - 5;
                }
                if (gem >= 0) {
                    if (gem < PanelRenderer.gemSheet.frameCount) {
                        // Each gem has two frames, 2 * gem and 2 * gem + 1, alternating every 5
                        // ticks.
                        PanelRenderer.gemSheet.draw((gem << 1) + GameCanvas.frameCounter / 5 % 2, gemX, gemY, 0, 3, graphics2);
                    }
                }
            }
        }
    }

    /**
     * Maps cardType to an asset sheet and a number passed to Assets.find; only types 3, 4, 7, 100,
     * 104 and 105 are mapped, and any other type returns null, so the draw methods show the
     * placeholder.
     */
    public final EntityHandle getImage() {
        EntityHandle preview = null;
        if (this.cardType == 3) {
            preview = Assets.find(this.typeId, Assets.sheetA, (short) 3000);
        }
        if (this.cardType == 7) {
            preview = Assets.find(this.typeId, Assets.sheetB, (short) 6500);
        }
        if (this.cardType == 4) {
            preview = Assets.find(this.typeId, Assets.sheetC, (short) 2000);
        }
        if (this.cardType == 100) {
            preview = Assets.find(this.typeId, Assets.sheetD, (short) 9000);
        }
        if (this.cardType == 104) {
            preview = Assets.find(this.typeId, Assets.sheetE, (short) 4000);
        }
        if (this.cardType == 105) {
            preview = Assets.find(this.typeId, Assets.sheetF, (short) 20000);
        }
        return preview;
    }

    /**
     * Shows the given count as a badge even when it is 0 or 1, except for cardType 3.
     */
    public final void drawFull(final Graphics2 graphics2, final int x, final int y, final int size, final int style, final byte fontIndex, final short count) {
        this.drawFull(graphics2, x, y, size, 0, fontIndex, count, true);
    }

    /**
     * Uses the card's own stack and shows the badge only when it exceeds 1.
     */
    public final void drawBasic(final Graphics2 graphics2, final int x, final int y, final int size, final int style, final byte fontIndex) {
        this.drawFull(graphics2, x, y, size, 0, fontIndex, this.stack, false);
    }

    /**
     * Unlike drawCard this takes the image from getImage; cardType 3 shows "Lv." and the level
     * instead of a count badge.
     */
    private void drawFull(final Graphics2 graphics2, final int x, final int y, final int size, final int style, final byte fontIndex, final short count, final boolean alwaysShowCount) {
        final EntityHandle image;
        if ((image = this.getImage()) != null && image.target != null) {
            this.drawImage(graphics2, image, x, y);
        }
        else {
            PanelRenderer.placeholderSheet.draw(GameCanvas.frameCounter % PanelRenderer.placeholderSheet.frameCount, x, y, 0, 3, graphics2);
        }
        if (this.cardType == 3) {
            PanelRenderer.getFontForIndex(fontIndex).drawText(graphics2, "Lv." + this.level, x + BasePanel.iconSize / 2 - 2, y + BasePanel.iconSize / 2 - 9 - 2, 1);
        }
        else if (count > 1 || alwaysShowCount) {
            drawLevel(graphics2, x, y, count);
        }
        this.drawDecorations(graphics2, x, y, size, style);
    }

    public final void drawImage(final Graphics2 graphics2, final EntityHandle entityHandle, final int x, final int y) {
        // The first non-empty image fixes whether iconView is a strip; later calls reuse that
        // choice.
        if (!this.drawn) {
            final EntityHandle entityHandle2 = entityHandle;
            if (entityHandle2 != null && entityHandle2.target != null) {
                // An image at least twice as tall as wide is used as an animation strip of square frames.
                final int cellWidth = SpriteImage.getCellWidth(entityHandle2.target.image);
                final int cellHeight;
                if ((cellHeight = SpriteImage.getCellHeight(entityHandle2.target.image)) / 2 >= cellWidth) {
                    this.iconView = new SpriteSheet(entityHandle2.target, cellWidth, cellWidth);
                }
                this.drawn=true;
            }
        }
        if (this.iconView != null) {
            // The strip advances one step every 3 ticks over a 10-step cycle, and steps past its
            // last frame show frame 0; e.g. a 4-frame strip shows frame 0 for steps 4 to 9.
            final int frameCounter = GameCanvas.frameCounter / 3 % 10, frame = (frameCounter > this.iconView.frameCount - 1) ? 0 : frameCounter;
            this.iconView.draw(frame, x, y, 0, 3, graphics2);
        }
        else {
            // Without a strip the handle must be non-null with a target; every caller here checks
            // that first.
            graphics2.drawImage(entityHandle.target, x, y, 3);
        }
    }

    /**
     * Uses font index 5 and the stack-based badge.
     */
    public void drawSimple(final Graphics2 graphics2, final int x, final int y, final int size) {
        this.drawBasic(graphics2, x, y, size, 0, (byte) 5);
    }

    /**
     * Returns null here, so drawCard, drawSelected and drawHighlight draw the placeholder unless a
     * subclass overrides it.
     */
    public EntityHandle getPreview() {
        return null;
    }

    /**
     * Decrements i after each removal so the element shifted into that position is also checked.
     */
    public static void removeByType(final byte type, final ObjectList list) {
        Card card;
        for (int i = 0; i < list.size(); ++i) {
            if ((card = (Card) list.get(i)).cardType == type) {
                list.remove(card);
                --i;
            }
        }
    }

    /**
     * Returns the first card matching both type and item code, or null.
     */
    public static Card findByType(final byte type, final short code, final ObjectList list) {
        for (int i = 0; i < list.size(); ++i) {
            final Card card;
            if ((card = (Card) list.get(i)).cardType == type && card.itemCode == code) {
                return card;
            }
        }
        return null;
    }

    public void onUse() {
    }

    /**
     * Default hooks return null; callers must handle a null list.
     */
    public ObjectList getSubItems(final byte type) {
        return null;
    }

    public ObjectList getSubItemsOf(final byte type) {
        return null;
    }

    public ObjectList getEntries() {
        return null;
    }

    public ObjectList getOptions() {
        return null;
    }

    public ObjectList getExtras() {
        return null;
    }

    /**
     * Returns a list holding the trade window's inventory as a single element, or an empty list
     * when no trade window exists.
     */
    public static ObjectList collectFromInventory() {
        final ObjectList list = new ObjectList();
        if (TradeWindow2.instance != null) {
            list.add(TradeWindow2.instance.inventory);
        }
        return list;
    }

    /**
     * Formats a tag as its type label and value; a null tag or a kind past the table end yields
     * the string "null". itemTypes must already be loaded.
     */
    public static String describe(final Tag tag) {
        if (tag != null && tag.kind < Card.itemTypes.length) {
            return "" + Card.itemTypes[tag.kind].label + " " + formatValue(tag.value, Card.itemTypes[tag.kind].flags);
        }
        return "null";
    }

    /**
     * Milliseconds to seconds with one truncated decimal: 12345 gives "12,3s".
     */
    public static String formatTime(final int millis) {
        return "" + millis / 1000 + "," + millis % 1000 / 100 + "s";
    }

    /**
     * A null stream sends byte value 2 to the server and leaves the table unchanged. Stream
     * layout: a short count, then per type a UTF label and two bytes, then, when readVersion is
     * set, a short stored as the selected slot and passed to the version check.
     */
    public static void load(final DataInputStream in, final boolean readVersion) {
        if (in == null) {

            ServerPacketSender.getInstance().sendByteValue((byte) 2);
            return;
        }
        try {
            final Tag[] loadedTypes = new Tag[in.readShort()];
            for (int i = 0; i < loadedTypes.length; ++i) {
                loadedTypes[i] = new Tag(in.readUTF(), in.readByte(), in.readByte());
            }
            Card.itemTypes = loadedTypes;
            if(readVersion){
                ServerPacketSender.selectedSlot=in.readShort();
                Rewards.checkVersion(ServerPacketSender.selectedSlot,"VerdataAttri");
            }
            // Read errors are ignored; itemTypes is replaced only once every type is read, and the
            // stream is closed only when reading succeeds.
            in.close();
        }
        catch (Exception ex) {
        }
    }

    public static ObjectList sortItems(final ObjectList list) {
        // Selection sort by order, then cards of type 4 by item code.
        final int size = list.size();
        for (int i = 0; i < size - 1; ++i) {
            int minIndex = i;
            for (int j = i + 1; j < size; ++j) {
                if (((Card) list.get(j)).order < ((Card) list.get(minIndex)).order) {
                    minIndex = j;
                }
            }
            if (minIndex != i) {
                swap(list, i, minIndex);
            }
        }
        // For each position k, the second pass swaps in the later type-4 card with the lowest item
        // code below that of the card at k, if any; the list is changed in place and also
        // returned.
        for (int k = 0; k < size - 1; ++k) {
            int minIndex = k;
            for (int l = k + 1; l < size; ++l) {
                final Card card;
                if ((card = ((Card) list.get(l))).cardType == 4 && ((Card) list.get(l)).itemCode < ((Card) list.get(minIndex)).itemCode) {
                    minIndex = l;
                }
            }
            if (minIndex != k) {
                swap(list, k, minIndex);
            }
        }
        return list;
    }

    /**
     * Reads the second element first so both values survive the two set calls, which take the
     * value before the index.
     */
    private static void swap(final ObjectList list, final int first, final int second) {
        final Object value = list.get(second);
        list.set(list.get(first), second);
        list.set(value, first);
    }

    /**
     * Compares card with the card stored under its lookupId and returns one entry per attribute
     * line of card: for a line with tier -1 and price at least 0 whose type also occurs in the
     * stored card (first match), the signed difference, marked "+" with level 1 when not negative
     * and level 6 otherwise; else an empty entry. E.g. 125 against 100 with format 1 gives
     * "+2,5%". Returns null for a null card, no stored card or no attributes.
     */
    public static ObjectList buildDiff(final Card card) {
        ObjectList list = new ObjectList();
        if (card == null) {
            return null;
        }
        Card card2;
        if ((card2 = (Card) WorldScene.gameState.cardTable.get("" + card.lookupId)) != null) {
            for (int i = 0; i < card.attributes.size(); ++i) {
                final ItemEntry itemEntry = (ItemEntry) card.attributes.get(i);
                boolean found = false;
                if (itemEntry.price >= 0 && itemEntry.tier == -1) {
                    int shownLevel;
                    for (int j = 0; j < card2.attributes.size(); ++j) {
                        final ItemEntry itemEntry2 = (ItemEntry) card2.attributes.get(j);
                        if (itemEntry.price == itemEntry2.price) {
                            final int delta = itemEntry.quantity - itemEntry2.quantity;
                            byte level;
                            String s = formatValue(delta, Card.itemTypes[itemEntry.price].flags);
                            if (delta >= 0) {
                                level = 1;
                                s = "+" + formatValue(delta, Card.itemTypes[itemEntry.price].flags);
                            }
                            else {
                                level = 6;
                            }
                            shownLevel = level;
                            list.add(new ItemEntry(-1, delta, s, (byte) shownLevel, (byte) -1));
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    list.add(new ItemEntry(-1, 0, "", (byte) 0, (byte) -1));
                }
            }
        }
        if (list.size() == 0) {
            list = null;
        }
        return list;
    }

    public boolean isUsable() {
        return false;
    }

    public void setIndex(final int index) {
    }

    /**
     * Releases all static state; cinitclone must run again before the caches or effect pools are
     * used.
     */
    public static void clears() {
        Card.itemTypes = null;
        Card.cacheA = null;
        Card.cacheB = null;
        Card.cacheC = null;
        Card.iconSheet = null;
        Card.effectPoolA =null;
        Card.effectPoolC =null;
        Card.effectPoolB =null;
    }
}
