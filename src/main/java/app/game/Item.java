/*
 * Holds one game item's fields and builds its tooltip and icon drawing. addStat, addLine,
 * addColoredLine, insertLine and addWrappedText add TextLabel rows to lines. Each of them calls
 * updateHeight to recompute heightNeeded and scrollOffset, and addStat also widens power so its
 * text fits. The static table loaded by load() gives each stat a label, a format type and a
 * default colour for addStat, describe and buildDiff. The draw methods pick an icon from
 * getDisplay or from loadIcon by kind, or show a loading animation when there is none, then add a
 * mark, tier badges and socket frames. Static helpers find, remove and sort items in an
 * ObjectList, and compare an item's stat rows against the player's cached item in the same equip
 * slot.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.PropertyTable;
import app.game.com.dorverio.onepiece.SpriteImage;
import app.game.com.dorverio.onepiece.text.LineWrapper;
import app.game.com.dorverio.onepiece.text.TextMetrics;
import app.game.com.dorverio.onepiece.text.TextPainter;
import java.io.DataInputStream;

/**
 * Item - 道具基类
 *
 * 属性描述文字、图标绘制，以及道具列表的查找、排序与属性对比。
 */
public class Item {

    /** 属性条目表 */
    public static SlotInfo[] table;

    public static PropertyTable bufferA;
    public static PropertyTable bufferB;
    public static PropertyTable bufferC;

    /** 物品类型 */
    public byte kind;
    /** 物品编号 */
    public short key;
    /** 图标编号 */
    public short iconNo = -1;
    /**
     * drawIcon uses tint, shifted left by 5, as the top row of a 32-pixel band in iconSheet, so
     * tint 2 starts at y 64.
     */
    public short itemNo;

    public int price;
    public int level;

    /** 提示框宽度 */
    public int power = 130;

    public int reqLevel;

    public short attackRange;
    public short star;
    public short slotAmount;
    public short capacity;
    public short lockState;
    public short maxCapacity = 0;

    /** 数量 */
    public short count = 1;

    public byte flags;
    public byte equipType;
    public byte elemA;
    public byte status;
    public byte tint;
    public byte elemB;
    public byte loaderStatus;
    public byte weaponIndex;

    /** 带强化等级的显示名 */
    public String loaderUrl = "";
    public String itemName;
    public String infoText;
    public String detailText;

    public byte colorCode;
    public byte sortType = 0;
    public byte elemC;
    public byte shape;
    /** 强化等级 */
    public byte dropTier;
    public byte tapType;
    /** 对比时使用的已装备道具键 */
    public byte equipSlot;

    /**
     * drawDecorations reads each entry as a socket code and draws frames from (code - 44) / 6.
     * Even indices step rightward from the top-left corner and odd indices step leftward from the
     * bottom-right corner, 7 pixels per pair.
     */
    public short[] gradientA;
    public short[] gradientB;

    /** 描述文字行 */
    public ObjectList lines = new ObjectList();

    /** 提示框高度 */
    public int heightNeeded = 40;

    public boolean loaded = false;
    public boolean marked = false;
    public boolean lifeInfinite = false;

    public static SpriteImage iconSheet;
    /**
     * Built once by drawIconImage when the icon is a vertical strip of square frames. While it
     * stays null, the sprite is drawn as one still image.
     */
    private AnimStrip imageCGenerator = null;

    /**
     * Set after the first non-null sprite has been checked, so the strip test runs once per Item
     * and a later change of icon is not checked again.
     */
    private boolean decoded = false;

    /**
     * drawDecorations draws its tier badges with bigBadges and drawWithTier draws with
     * smallBadges. cinitclone creates both and clears sets them to null.
     */
    private static DotSpinner bigBadges;
    public static DotSpinner badgeSet;
    private static DotSpinner smallBadges;
    public CountdownTimer timer = new CountdownTimer();

    /** 超出面板高度的滚动量 */
    public int scrollOffset = 0;

    static {
        Static.regClass(14);
        // Static state is built by a separate public method so that it can be rebuilt after
        // clears() has set it to null.
        cinitclone();
    }

    public static void cinitclone() {
        bufferA = new PropertyTable();
        bufferB = new PropertyTable();
        bufferC = new PropertyTable();
        bigBadges = new DotSpinner();
        badgeSet = new DotSpinner();
        smallBadges = new DotSpinner();
    }

    public Item() {
    }

    /**
     * Unlike the other constructors, this one sets count to 0, so the amount row that
     * addWrappedText adds reads 0 unless lifeInfinite is set.
     */
    public Item(byte kind, short iconNo, short key) {
        this.kind = kind;
        this.iconNo = iconNo;
        this.key = key;
        this.count = 0;
    }

    public Item(byte kind, short key, short iconNo, String name, byte colorCode) {
        this.kind = kind;
        this.key = key;
        this.iconNo = iconNo;
        this.itemName = name;
        this.colorCode = colorCode;
    }

    public Item(byte kind, short key, short iconNo,
                short count, byte tint, byte dropTier) {
        this.kind = kind;
        this.key = key;
        this.iconNo = iconNo;
        this.count = count;
        this.tint = tint;
        this.dropTier = dropTier;

        // A positive tier appends " +tier" to the name, so tier 3 gives the name followed by "
        // +3". Tier 0 or below uses the name unchanged.
        if (this.dropTier > 0) {
            this.loaderUrl = new StringBuffer().append(this.itemName)
                    .append(" +").append(this.dropTier).toString();
        } else {
            this.loaderUrl = this.itemName;
        }
    }

    /**
     * Splits the text into rows no wider than the current power, each with colour 0. The amount
     * row is left out only when lifeInfinite is set and count is 1 or less. For example,
     * lifeInfinite with count 5 still adds "label: 5". Rows already added are not wrapped again
     * when addStat later widens power.
     */
    public final void addWrappedText(String text) {
        String[] wrappedLines = LineWrapper.wrap(text, power);
        for (int i = 0; i < wrappedLines.length; i++) {
            addLine(wrappedLines[i], (byte) 0);
        }

        if (!lifeInfinite || count > 1) {
            addLine(new StringBuffer().append(Strings.amountLabel).append(": ")
                    .append(count).toString(), (byte) 0);
        }
    }

    /** 设置属性表，默认不处理 */
    public void setTable(SlotInfo[] table) {
    }

    /**
     * Builds "label value" from the table entry at statIndex, formatted with that entry's format
     * type. For example, a format-1 stat with value 125 gives "label 12,5%". statIndex must be a
     * valid index into table, which load must have filled.
     */
    public final void addStat(short statIndex, int value, byte iconPos) {
        String statLabel = table[statIndex].label;
        String statText = new StringBuffer().append(statLabel).append(" ")
                .toString();
        String valueText = formatValue(value, table[statIndex].level);
        statText = new StringBuffer().append(statText).append(valueText)
                .toString();

        // 测宽度，必要时加宽提示框
        int width = TextMetrics.stringWidth(statText) + 10;
        if (width > power) {
            power = width;
        }

        // 指定了颜色时覆盖属性表中的默认颜色
        byte color = table[statIndex].group;
        // -1 means no override. It is the same value as (byte) 0xFF, which the plain text rows
        // pass.
        if (iconPos != (byte) -1) {
            color = iconPos;
        }

        // statIndex and value are kept on the row so that buildDiff can later match rows by stat
        // and subtract their values.
        TextLabel line = new TextLabel(statIndex, value, statText, color, iconPos);
        lines.add(line);
        updateHeight();
    }

    /**
     * 添加文字行
     */
    public final void addLine(String text, byte red) {
        // Plain rows carry -1 as the stat index, and buildDiff treats rows with a negative offsetX
        // as having no stat to compare.
        TextLabel line = new TextLabel(-1, 0, text, red, (byte) 0xFF);
        lines.add(line);
        updateHeight();
    }

    /**
     * 添加带类型的文字行
     */
    public void addColoredLine(String text, byte red, byte type) {
        TextLabel line = new TextLabel(-1, 0, text, red, type);
        lines.add(line);
        updateHeight();
    }

    /**
     * 插入文字到头部
     */
    public final void insertLine(String text, byte red) {
        TextLabel line = new TextLabel(-1, 0, text, red, (byte) 0xFF);
        // Index 0 puts the row above all rows added before it.
        lines.insert(line, 0);
        updateHeight();
    }

    /**
     * 内部：按行数重算总高，超出面板的部分记为滚动量
     */
    private void updateHeight() {
        // One extra line of height is kept beyond the rows, and a weapon adds 22 pixels. For
        // example, with 10 rows, a lineHeight of 16, panelHeight 200 and padding 20: heightNeeded
        // is 176, the limit is 200 - 30 = 170, and scrollOffset becomes 6.
        heightNeeded = (lines.size() + 1) * GameCanvas.lineHeight;
        if (weaponIndex > 0) {
            heightNeeded += 22;
        }
        int maxHeight = MenuPanel.panelHeight - GameCanvas.padding * 3 / 2;
        if (heightNeeded > maxHeight) {
            scrollOffset = heightNeeded - maxHeight;
        } else {
            scrollOffset = 0;
        }
    }

    /**
     * 按格式类型把数值转为显示文字
     */
    public static String formatValue(int damage, byte type) {
        // Values are stored as scaled integers and use a comma as the decimal mark. Type 1: 125
        // becomes "12,5%". Type 2: 1205 becomes "12,05%" and 7 becomes "0,07%", because the
        // leading "0" pads the hundredths. Type 10: 35 becomes "3,5s". Any other type returns an
        // empty string.
        String displayText = "";
        if (type == 0) {
            // 纯数字
            displayText = new StringBuffer().append(displayText)
                    .append(damage).toString();
        } else if (type == 1) {
            // 一位小数的百分比
            displayText = new StringBuffer().append(displayText)
                    .append(damage / 10).append(",")
                    .append(GameMath.abs(damage) % 10).append("%").toString();
        } else if (type == 2) {
            // 两位小数的百分比
            displayText = new StringBuffer().append(displayText)
                    .append(damage / 100).append(",")
                    .append(GameMath.abs(damage) % 100 < 10 ? "0" : "")
                    .append(GameMath.abs(damage) % 100).append("%").toString();
        } else if (type == 10) {
            // 一位小数的秒数
            displayText = new StringBuffer().append(displayText)
                    .append(damage / 10).append(",")
                    .append(GameMath.abs(damage) % 10).append("s").toString();
        }
        return displayText;
    }

    /**
     * Draws a square region of size selectedFrame at row tint * 32 of iconSheet, but only when
     * that region ends within the sheet's scaled height. Otherwise nothing is drawn.
     */
    public final void drawIcon(Canvas2 g, int centerX, int centerY, int selectedFrame) {
        if ((tint << 5) + selectedFrame <= SpriteImage.scaledHeight(iconSheet.image)) {
            g.drawRegion(iconSheet, 0, tint << 5, selectedFrame, selectedFrame,
                    0, centerX, centerY, 3);
        }
    }

    /**
     * 绘制道具：有图片则画图片，否则画加载动画
     */
    public void draw(Canvas2 g, int x, int y, int size) {
        // getDisplay returns null in this class, so a plain Item always shows the loading strip
        // here and only subclasses that override it show an image. The strip frame is frameTick
        // modulo the strip's frameCount.
        ItemIcon icon = getDisplay();
        if (icon != null && icon.sprite != null) {
            drawIconImage(g, icon, x, y);
        } else {
            ItemBar.loadingStrip.drawFrame(GameCanvas.frameTick % ItemBar.loadingStrip.frameCount, x, y, 0, 3, g);
        }
        drawDecorations(g, x, y, size, 0);
    }

    private static void drawCount(Canvas2 g, int x, int y, short amount) {
        // The badge and the number are placed from the icon centre using half of
        // MenuPanel.iconSize, and the text sits a few pixels above the badge.
        g.drawImage(ItemBar.countBadge, x + MenuPanel.iconSize / 2 - 11, y + MenuPanel.iconSize / 2 - 6, 3);
        TextPainter.drawText(g, new StringBuffer().append(amount).toString(), x + MenuPanel.iconSize / 2 - 11,
                y + MenuPanel.iconSize / 2 - 9 - 2, 2);
    }

    public final void drawCountIfStacked(Canvas2 g, int x, int y, int size) {
        if (count > 1) {
            drawCount(g, x, y, count);
        }
    }

    /**
     * Same as draw, except that drawDecorations gets style 1, which changes how the tier badges
     * are drawn.
     */
    public final void drawActive(Canvas2 g, int x, int y, int size, int style) {
        ItemIcon icon = getDisplay();
        if (icon != null && icon.sprite != null) {
            drawIconImage(g, icon, x, y);
        } else {
            ItemBar.loadingStrip.drawFrame(GameCanvas.frameTick % ItemBar.loadingStrip.frameCount, x, y, 0, 3, g);
        }
        drawDecorations(g, x, y, size, 1);
    }

    /**
     * Draws only the small tier badge over the icon, with no status mark or sockets.
     */
    public final void drawWithTier(Canvas2 g, int x, int y, int size, int style) {
        ItemIcon icon = getDisplay();
        if (icon != null && icon.sprite != null) {
            drawIconImage(g, icon, x, y);
        } else {
            ItemBar.loadingStrip.drawFrame(GameCanvas.frameTick % ItemBar.loadingStrip.frameCount, x, y, 0, 3, g);
        }
        if (dropTier > 0) {
            smallBadges.draw(x, y, dropTier, size - 4, g, 1, true);
        }
    }

    public final void drawDecorations(Canvas2 g, int x, int y, int size, int style) {
        // Status 1 puts the mark icon near the top-right corner of the cell.
        if (status == 1) {
            g.drawImage(ItemBar.markIcon, x + size / 2 - 1 - 8, y - size / 2 + 2, 0);
        }
        if (dropTier > 0) {
            bigBadges.draw(x, y, dropTier, size - 4, g, style, true);
        }
        if (gradientA != null) {
            for (int i = 0; i < gradientA.length; i++) {
                int socket = (gradientA[i] - 44) / 6;
                int sx = x - size / 2 + 5 + i / 2 * 7;
                int sy = y - size / 2 + 5;
                // 偶数位在左上角，奇数位在右下角
                if (i % 2 == 1) {
                    sx = x + size / 2 - 5 - i / 2 * 7;
                    sy = y + size / 2 - 5;
                }
                // The socket frame pair is chosen by socket * 2, plus frameTick / 5 % 2 so the two
                // frames alternate every 5 ticks. For example, code 56 gives socket 2 and frames 4
                // and 5.
                if (socket >= 0 && socket < ItemBar.socketStrip.frameCount) {
                    ItemBar.socketStrip.drawFrame((socket << 1) + GameCanvas.frameTick / 5 % 2, sx, sy, 0, 3, g);
                }
            }
        }
    }

    /**
     * 按物品类型从对应的图标缓存取图
     */
    public final ItemIcon loadIcon() {
        // Each supported kind maps to its own icon cache and a fixed short that is passed to
        // IconCache.fetch. Any other kind returns null, so the caller draws the loading strip.
        ItemIcon icon = null;
        if (kind == 3) {
            icon = IconCache.fetch(iconNo, IconCache.equipIcons, (short) 3000);
        }
        if (kind == 7) {
            icon = IconCache.fetch(iconNo, IconCache.propIcons, (short) 6500);
        }
        if (kind == 4) {
            icon = IconCache.fetch(iconNo, IconCache.skillIcons, (short) 2000);
        }
        if (kind == 100) {
            icon = IconCache.fetch(iconNo, IconCache.petIcons, (short) 9000);
        }
        if (kind == 104) {
            icon = IconCache.fetch(iconNo, IconCache.mountIcons, (short) 4000);
        }
        if (kind == 105) {
            icon = IconCache.fetch(iconNo, IconCache.avatarIcons, (short) 20000);
        }
        return icon;
    }

    /**
     * forceCount shows the given amount even when it is 1 or 0, except for kind 3, which always
     * shows its level text instead.
     */
    public final void drawWithCount(Canvas2 g, int x, int y, int size, int style, byte fontType, short amount) {
        drawFull(g, x, y, size, 0, fontType, amount, true);
    }

    public final void drawBasic(Canvas2 g, int x, int y, int size, int style, byte fontType) {
        drawFull(g, x, y, size, 0, fontType, count, false);
    }

    /**
     * Unlike draw, this always fetches the icon through loadIcon. Kind 3 shows "Lv." with
     * dropTier, and other kinds show the count badge when amount is above 1 or forced. The style
     * argument of the public callers is not passed on; both of them pass 0.
     */
    private void drawFull(Canvas2 g, int x, int y, int size, int style, byte fontType, short amount, boolean forceCount) {
        ItemIcon icon = loadIcon();
        if (icon != null && icon.sprite != null) {
            drawIconImage(g, icon, x, y);
        } else {
            ItemBar.loadingStrip.drawFrame(GameCanvas.frameTick % ItemBar.loadingStrip.frameCount, x, y, 0, 3, g);
        }
        if (kind == 3) {
            ItemBar.font(fontType).drawText(g, new StringBuffer("Lv.").append(dropTier).toString(),
                    x + MenuPanel.iconSize / 2 - 2, y + MenuPanel.iconSize / 2 - 9 - 2, 1);
        } else if (amount > 1 || forceCount) {
            drawCount(g, x, y, amount);
        }
        drawDecorations(g, x, y, size, style);
    }

    /**
     * A sprite counts as a strip when its height divided by 2 is at least its width. For example,
     * a 32×320 image has 160 ≥ 32, so it is cut into 32×32 frames. The check runs only once, at
     * the first call that has a sprite.
     */
    public final void drawIconImage(Canvas2 g, ItemIcon icon, int x, int y) {
        // 首次绘制时检查：高度不小于宽度两倍的图片按方形帧动画播放
        if (!decoded) {
            if (icon != null && icon.sprite != null) {
                int frameSize = SpriteImage.scaledWidth(icon.sprite.image);
                if (SpriteImage.scaledHeight(icon.sprite.image) / 2 >= frameSize) {
                    imageCGenerator = new AnimStrip(icon.sprite, frameSize, frameSize);
                }
                decoded = true;
            }
        }
        if (imageCGenerator != null) {
            // Each frame is held for 3 ticks over a cycle of 10 slots. Slots past the strip's last
            // frame show frame 0, so a 4-frame strip shows frame 0 in slots 4 to 9.
            int frame = GameCanvas.frameTick / 3 % 10;
            imageCGenerator.drawFrame(frame > imageCGenerator.frameCount - 1 ? 0 : frame, x, y, 0, 3, g);
            return;
        }
        // The still-image path reads icon.sprite directly, so callers pass an icon whose sprite is
        // set, as the draw methods check before calling.
        g.drawImage(icon.sprite, x, y, 3);
    }

    public void drawDefault(Canvas2 g, int destX, int destY, int subButtonX) {
        // The third argument is used as the cell size, and font type 5 is used for the level text.
        drawBasic(g, destX, destY, subButtonX, 0, (byte) 5);
    }

    /**
     * 获取显示用的图标，默认没有
     */
    public ItemIcon getDisplay() {
        return null;
    }

    /**
     * 从列表中移除指定类型的所有道具
     */
    public static void removeByType(byte kind, ObjectList list) {
        // After a removal the index steps back so that the element that moved into slot i is
        // checked too.
        for (int i = 0; i < list.size(); i++) {
            Item cell = (Item) list.get(i);
            if (cell.kind == kind) {
                list.remove(cell);
                i--;
            }
        }
    }

    /**
     * 在列表中查找指定类型+key 的道具
     */
    public static Item findByTypeAndId(byte type, short key, ObjectList list) {
        // Returns the first item whose kind and key both match, or null when none does or the list
        // is empty.
        for (int i = 0; i < list.size(); i++) {
            Item cell = (Item) list.get(i);
            if (cell.kind == type && cell.key == key) {
                return cell;
            }
        }
        return null;
    }

    public void onActivate() {
    }

    /**
     * 获取子级列表
     */
    public ObjectList getSubEntries(byte groupIndex) {
        return null;
    }

    /**
     * 获取第二套子级
     */
    public ObjectList getAltEntries(byte groupIndex) {
        return null;
    }

    /**
     * 获取条目列表
     */
    public ObjectList getEntries() {
        return null;
    }

    /**
     * 获取其他项
     */
    public ObjectList getExtras() {
        return null;
    }

    /**
     * 获取其他选项
     */
    public ObjectList getOptions() {
        return null;
    }

    /**
     * 构建背包列表
     */
    public static ObjectList buildInventoryList() {
        // Adds the trade screen's items object as one element, not its contents. The list is empty
        // when there is no trade screen.
        ObjectList items = new ObjectList();

        // 加入当前实例的道具列表
        if (TradeScreen.instance != null) {
            items.add(TradeScreen.instance.items);
        }

        return items;
    }

    /**
     * 返回属性的字符串描述
     */
    public static String describe(SlotInfo slotInfo) {
        // Returns the text "null" when the entry is missing or its type is not a valid table
        // index. Otherwise it formats the amount the same way addStat does.
        if (slotInfo == null || slotInfo.type >= table.length) {
            return "null";
        }
        String name = table[slotInfo.type].label;
        String attrStr = new StringBuffer().append(name).append(" ").toString();
        attrStr = new StringBuffer().append(attrStr).append(formatValue(slotInfo.amount, table[slotInfo.type].level)).toString();
        return attrStr;
    }

    /**
     * 把毫秒格式化为带一位小数的秒数
     */
    public static String formatTime(int duration) {
        // Turns milliseconds into seconds with one truncated decimal. For example, 2750 gives
        // "2,7s", not 2,8.
        String text = new StringBuffer().append(duration / 1000).append(",")
                .append((duration % 1000) / 100).toString();
        text = new StringBuffer().append(text).append("s").toString();
        return text;
    }

    /**
     * A null stream only sends byte 2 to the server. The stream layout is a short entry count,
     * then for each entry a UTF label and two bytes, then, for custom data only, a short version
     * that is stored and passed to Account.checkVersion.
     */
    public static void load(DataInputStream dis, boolean isCustom) {
        if (dis == null) {
            ServerPacketSender.getInstance().sendByte((byte) 2);
            return;
        }
        try {
            short count = dis.readShort();
            SlotInfo[] loadedTable = new SlotInfo[count];
            for (int i = 0; i < count; i++) {
                String label = dis.readUTF();
                byte level = dis.readByte();
                byte type = dis.readByte();
                loadedTable[i] = new SlotInfo(label, level, type);
            }
            // The new table replaces the old one only after every entry has been read, so a stream
            // that fails halfway leaves the previous table in place.
            table = loadedTable;
            if (isCustom) {
                ServerPacketSender.attributeVersion = dis.readShort();
                Account.checkVersion(ServerPacketSender.attributeVersion, "VerdataAttri");
            }
            dis.close();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Sorts in place with two selection passes and returns the same list. The first pass orders by
     * sortType ascending, and equal values may change order. In the second pass, each position i
     * takes the later kind-4 item with the smallest key below the current minimum's key. For
     * example, a kind-1 item with key 5 followed by a kind-4 item with key 3 are swapped.
     */
    public static ObjectList sortEntries(ObjectList list) {
        int size = list.size();
        // 选择排序：按 sortType 升序
        for (int i = 0; i < size - 1; i++) {
            int minIdx = i;
            for (int j = i + 1; j < size; j++) {
                if (((Item) list.get(j)).sortType < ((Item) list
                        .get(minIdx)).sortType) {
                    minIdx = j;
                }
            }
            if (minIdx != i) {
                swapEntries(list, i, minIdx);
            }
        }
        // 选择排序：把 key 更小的类型 4 道具往前换
        for (int i = 0; i < size - 1; i++) {
            int minIdx = i;
            for (int j = i + 1; j < size; j++) {
                if (((Item) list.get(j)).kind == 4
                        && ((Item) list.get(j)).key < ((Item) list
                        .get(minIdx)).key) {
                    minIdx = j;
                }
            }
            if (minIdx != i) {
                swapEntries(list, i, minIdx);
            }
        }
        return list;
    }

    private static void swapEntries(ObjectList list, int i, int j) {
        Object temp = list.get(j);
        // ObjectList.set takes the value first and the index second.
        list.set(list.get(i), j);
        list.set(temp, i);
    }

    /**
     * Builds one row per row of cell, so row i of the result lines up with row i of cell.lines.
     * Each result row shows the stat change from the equipped item to this one. Returns null when
     * cell is null, when no item is cached for cell.equipSlot, or when no rows were produced.
     */
    public static ObjectList buildDiff(Item cell) {
        ObjectList result = new ObjectList();

        if (cell == null) return null;

        // 与玩家缓存中同槽位的道具逐条对比属性差值
        Item bag = (Item) BattleScene.player.itemCache.get(new StringBuffer().append(cell.equipSlot).toString());
        if (bag != null) {
            for (int i = 0; i < cell.lines.size(); i++) {
                TextLabel line = (TextLabel) cell.lines.get(i);

                boolean isHas = false;
                if (line.offsetX >= 0) {
                    if (line.frameCount == -1) {
                        for (int j = 0; j < bag.lines.size(); j++) {
                            TextLabel line2 = (TextLabel) bag.lines.get(j);
                            if (line.offsetX == line2.offsetX) {
                                // For example, this item's value 120 against an equipped value of
                                // 100 with format 0 gives "+20" in colour 1, and a negative change
                                // keeps its own sign and uses colour 6.
                                int diff = line.offsetY - line2.offsetY;

                                int colorType = 6;
                                String diffStr = formatValue(diff, table[line.offsetX].level);

                                if (diff >= 0) {
                                    diffStr = new StringBuffer().append("+")
                                            .append(formatValue(diff, table[line.offsetX].level))
                                            .toString();
                                    colorType = 1;
                                }

                                result.add(new TextLabel(-1, diff, diffStr, (byte) colorType, (byte) 0xFF));

                                isHas = true;
                                break;
                            }
                        }
                    }
                }

                if (!isHas) {
                    // An empty row keeps the result aligned with cell.lines when a row has no
                    // matching stat.
                    result.add(new TextLabel(-1, 0, "", (byte) 0, (byte) 0xFF));
                }
            }
        }

        if (result.size() == 0) {
            result = null;
        }
        return result;
    }

    /**
     * 判断道具是否可使用，默认不可
     */
    public boolean isEquippable() {
        return false;
    }

    /**
     * 数值变化回调，默认为空
     */
    public void onLevelChanged(int useCount) {
    }

    public static void clears() {
        // Sets all static state to null. cinitclone rebuilds the buffers and badge spinners, but
        // table needs a new load() and iconSheet must be set again before drawing.
        table = null;
        bufferA = null;
        bufferB = null;
        bufferC = null;
        iconSheet = null;
        bigBadges = null;
        badgeSet = null;
        smallBadges = null;
    }
}
