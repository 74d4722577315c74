/*
 * Holds one equipment entry for display. The constructor sets identity, name-based width and sort
 * key, and setDetails fills in the stat fields afterwards. buildDescription turns those fields and
 * the modifiers list into the text lines shown for the item, so it should run after setDetails.
 * Static helpers load icons through the ImageLoader cache, draw them with fallbacks, and find
 * owned equipment by item id in Player.equipList.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.ObjectList;

public final class Equipment extends Item {
    public byte category2;
    public byte rank2;
    public byte tier2;
    public short weight2;
    public short slotId;
    public byte durability2 = (byte)0;
    public byte grade;
    public short power;
    public short defense;
    private short maxStack;
    public short cost;
    /**
     * Static value set to 20 by cinitclone and reset to 0 by clears().
     */
    public static byte maxCount2;
    public int timeLimit;
    private int extraValue = 0;
    /**
     * Modifier Records listed or folded into the element line by buildDescription.
     */
    public ObjectList modifiers = new ObjectList();

    static {
        Static.regClass(10);
        cinitclone();
    }

    public static void cinitclone() {
        maxCount2 = (byte)20;
    }

    public Equipment(short id, short itemId, short iconId, byte category, byte rank, String name, short weight, short power, short reserved) {
        this.slotId = id;
        this.itemId = itemId;
        this.iconId = iconId;
        this.category2 = category;
        this.rank2 = rank;
        this.name = name;
        this.power = power;
        this.weight2 = weight;
        this.speed = 0;
        // Category 4 shares sort key 1 with category 1, so the two sort together.
        this.sortKey = this.category2;
        if (this.sortKey == 4) {
            this.sortKey = 1;
        }
        int textWidth;
        // Names wider than 120 px widen the line to the text width plus 8. For example, a 130 px
        // name gives 138.
        if ((textWidth = FontLoader.headerFont.stringWidth(name)) > 120) {
            this.lineWidth = textWidth + 8;
        }
        if (this.speed > 0) {
            if (this.speed == 20) {
                this.label = String.valueOf(name) + " +" + Strings.levelSuffix;
            } else {
                this.label = String.valueOf(name) + " +" + this.level;
            }
        } else {
            this.label = name;
        }
    }

    /**
     * Supplies the fields buildDescription reads. It also overwrites the speed that the
     * constructor set to 0.
     */
    public final void setDetails(byte grade, short maxStack, int extraValue, short defense, int timeLimit, byte flag, String description, byte speed, short cost, byte tier) {
        this.grade = grade;
        this.maxStack = maxStack;
        this.extraValue = extraValue;
        this.defense = defense;
        this.timeLimit = timeLimit;
        this.description = description;
        this.speed = speed;
        this.cost = cost;
        this.tier2 = tier;
    }

    public final void buildDescription(int maxWidth) {
        // Rebuilds from scratch, so repeated calls do not pile up lines.
        this.lines.clear();
        String[] stringArray = FontLoader.headerFont.wrapText(this.description, maxWidth);
        for (int i = 0; i < stringArray.length; ++i) {
            this.addLine(stringArray[i], (byte)0);
        }
        // Uses the inherited category and quality, not category2.
        if (this.category > 0 || this.quality > 0) {
            this.addLine(String.valueOf(Strings.bonusLabel) + this.category + " + " + this.quality + "%", (byte)5);
        }
        // Category 2 indexes categoryNames and rankNames directly with category2 and rank2.
        if (this.category2 == 2) {
            this.addLine(String.valueOf(Strings.typeLabel) + ": " + Strings.categoryNames[this.category2], (byte)0);
            this.addLine(String.valueOf(Strings.rankLabel) + ": " + Strings.rankNames[this.rank2], (byte)0);
        }
        // Category 3 skips the whole stat block. Category 2 shows it without the extra-value line.
        if (this.category2 != 3) {
            if (this.category2 != 2) {
                this.addLine(String.valueOf(Strings.extraLabel) + ": " + this.extraValue, (byte)0);
            }
            this.addLine(String.valueOf(Strings.defenseLabel) + ": " + this.defense, (byte)0);
            this.addLine(String.valueOf(Strings.gradeLabel) + ": " + this.grade, (byte)0);
            if (this.grade > 1) {
                this.addLine(String.valueOf(Strings.maxStackLabel) + ": " + this.maxStack, (byte)0);
            }
            this.addLine(String.valueOf(Strings.timeLabel) + ": " + Item.formatTime(this.timeLimit), (byte)0);
        }
        int elementValue = 0;
        int elementRate = 0;
        int elementIndex = 0;
        for (int i = 0; i < this.modifiers.size(); ++i) {
            Record r;
            // Modifier types 28 to 31 are not listed one by one. Types 28, 29 and 30 store the
            // element index, rate and value, and type 31 adds nothing. A repeated type keeps its
            // last amount.
            if ((r = (Record)this.modifiers.get(i)).type < 28 || r.type >= 32) {
                this.addStat(r.type, r.amount, r.index);
                continue;
            }
            if (r.type == 28) {
                elementIndex = r.amount;
                continue;
            }
            if (r.type == 29) {
                elementRate = r.amount;
                continue;
            }
            if (r.type == 30) {
                elementValue = r.amount;
            }
        }
        // The element sentence appears only with a positive value. An index outside elementNames
        // prints the literal text "null".
        if (elementValue > 0) {
            String string = "null";
            if (elementIndex >= 0 && elementIndex < Strings.elementNames.length) {
                string = Strings.elementNames[elementIndex];
            }
            String string2 = String.valueOf(Item.formatValue(elementRate, (byte)1)) + " " + Strings.elementPrefix + " " + string + " " + Strings.elementSuffix + " " + Item.formatValue(elementValue, (byte)10);
            String[] stringArray2 = FontLoader.headerFont.wrapText(string2, maxWidth);
            for (int i = 0; i < stringArray2.length; ++i) {
                this.addLine(stringArray2[i], (byte)0);
            }
        }
    }

    public static IconData loadIcon(short id) {
        IconData iconData = null;
        try {
            // Any exception is printed and null is returned, so callers must handle a missing
            // icon.
            iconData = ImageLoader.load(id, ImageLoader.cache, (short)4000);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return iconData;
    }

    public final ObjectList updateHeight() {
        ObjectList objectList = new ObjectList();
        // Returns a list holding SkillPanel.cachedMenu only for categories 1, 2 and 4 with
        // non-negative speed. Otherwise the list is empty.
        if (this.speed >= 0 && (this.category2 == 1 || this.category2 == 2 || this.category2 == 4)) {
            objectList.add(SkillPanel.cachedMenu);
        }
        return objectList;
    }

    public final void drawIcon(Canvas2 canvas2, int drawX, int drawY) {
        IconData iconData;
        if ((iconData = Equipment.loadIcon(this.iconId)) != null && iconData.info != null) {
            canvas2.drawImage(iconData.info, drawX, drawY, 3);
            // Draws an overlay when speed exceeds the player's level.
            if (this.speed > BattleScene.player.level) {
                canvas2.drawRegion(ItemBar.sprite04, 0, 0, 20, 20, 0, drawX, drawY, 3);
            }
        } else {
            // With no loaded image, an animated placeholder cycles one frame per tick.
            ItemBar.frameSet09.draw(GameCanvas.frameCounter % ItemBar.frameSet09.frameCount, drawX, drawY, 0, 3, canvas2);
        }
        // Category n draws frame n-1 as an overlay. For example, category 3 uses frame 2, and
        // out-of-range categories draw nothing.
        if (this.category > 0 && this.category - 1 < ItemBar.frameSet34.frameCount) {
            ItemBar.frameSet34.draw(this.category - 1, drawX, drawY, 0, 3, canvas2);
        }
    }

    public static void drawIconById(Canvas2 canvas2, int drawX, int drawY, short id, byte category) {
        IconData iconData;
        if ((iconData = Equipment.loadIcon(id)) != null && iconData.info != null) {
            canvas2.drawImage(iconData.info, drawX, drawY, 3);
        } else {
            ItemBar.frameSet09.draw(GameCanvas.frameCounter % ItemBar.frameSet09.frameCount, drawX, drawY, 0, 3, canvas2);
        }
        if (category > 0 && category - 1 < ItemBar.frameSet34.frameCount) {
            ItemBar.frameSet34.draw(category - 1, drawX, drawY, 0, 3, canvas2);
        }
    }

    /**
     * Linear search matching itemId, not slotId. It returns the first match, or null when nothing
     * matches or any exception occurs, such as a non-Equipment entry failing the cast.
     */
    public static Equipment findById(short id) {
        try {
            for (int i = 0; i < Player.equipList.size(); ++i) {
                Equipment equipment;
                if ((equipment = (Equipment)Player.equipList.get(i)).itemId != id) continue;
                return equipment;
            }
            return null;
        }
        catch (Exception exception) {
            return null;
        }
    }

    public final String getTypeName() {
        switch (this.category2) {
            case 1: {
                return Strings.weaponLabel;
            }
            case 2: {
                return Strings.armorLabel;
            }
            case 3: {
                return Strings.accessoryLabel;
            }
            case 4: {
                return Strings.shieldLabel;
            }
        }
        // Any category outside 1 to 4 yields an empty string.
        return "";
    }

    public static void clears() {
        maxCount2 = (byte)0;
    }
}
