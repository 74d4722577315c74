/*
 * Holds one inventory item's data and turns it into tooltip lines and icon drawings. The
 * constructor sets the core fields and a sort key. setDetails fills in the rest, and
 * buildDescription then combines the description, fixed stats and the effects list into wrapped
 * lines through the inherited addLine and addStatLine. Icons come from loadIcon; when it yields
 * nothing, an animated fallback sprite is drawn instead. findById looks up an item by type id in
 * Player.listA.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;

public final class Item2 extends ItemEntry {
    public byte type2;
    public byte grade;
    public byte category;
    public short price;
    public short requiredLevel;
    public byte rarity3 = 0;
    public byte bonusType, bonusLevel;
    public byte count;
    public short power2;
    public short defense;
    public short sellPrice2;
    private short durability;
    public int expiry;
    private int requirement = 0;
    public static byte maxEnhance;
    /**
     * ItemStat entries read by buildDescription: types 28 to 31 are held back from the stat lines,
     * and types 28 to 30 make up the elemental bonus sentence.
     */
    public ActorList effects = new ActorList();

    static {
        Static.regClass(10);
        // Sets maxEnhance to 20 when the class loads; clears sets it back to 0.
        cinitclone();
    }

    public static void cinitclone() {
        maxEnhance = 20;
    }

    public Item2(short requiredLevel, short typeId, short iconId, byte type2, byte grade,
            String name, short price, short power2, short reserved) {
        this.requiredLevel = requiredLevel;
        this.typeId = typeId;
        this.iconId = iconId;
        this.type2 = type2;
        this.grade = grade;
        this.name = name;
        this.power2 = power2;
        this.price = price;
        this.maxLevel = 0;
        // The sort key follows type2, except that type 4 sorts together with type 1 (type2 4 gives
        // sortKey 1).
        this.sortKey = this.type2;
        if (this.sortKey == 4) {
            this.sortKey = 1;
        }

        int nameWidth;
        // A name wider than 120 pixels in the title font widens the entry to the text width plus
        // 8, so a 130-pixel name gives width 138; narrower names keep the inherited width.
        if ((nameWidth = Fonts.title.stringWidth(name)) > 120) {
            this.width = nameWidth + 8;
        }

        if (this.maxLevel > 0) {
            if (this.maxLevel == 20) {
                this.displayName = name + " +" + Strings.maxMark;
            } else {
                this.displayName = name + " +" + this.level;
            }
        } else {
            this.displayName = name;
        }

    }

    /**
     * Must run before buildDescription, which reads count, durability, requirement, defense,
     * expiry and description. The maxLevel set here also drives updateHeight and the highlight in
     * drawIcon. The unused parameter is ignored.
     */
    public final void setDetails(byte count, short durability, int requirement, short defense, int expiry, byte unused,
            String description, byte maxLevel, short sellPrice2, byte category) {
        this.count = count;
        this.durability = durability;
        this.requirement = requirement;
        this.defense = defense;
        this.expiry = expiry;
        this.description = description;
        this.maxLevel = maxLevel;
        this.sellPrice2 = sellPrice2;
        this.category = category;
    }

    /**
     * Clears and rebuilds lines for the given pixel width, in this order: wrapped description,
     * rate line in style 5, type and grade, fixed stats, effect stat lines, then the bonus
     * sentence.
     */
    public final void buildDescription(int width) {
        this.lines.clear();
        int index;
        String[] wrapped = Fonts.title
                .wrap(this.description, width);

        for (index = 0; index < wrapped.length; ++index) {
            this.addLine(wrapped[index], (byte) 0);
        }

        // The rate line appears when either rarity or group is positive, e.g. "rate 2 + 0%".
        if (this.rarity > 0 || this.group > 0) {
            this.addLine(Strings.rate + this.rarity + " + "
                    + this.group + "%", (byte) 5);
        }

        // Only type2 2 shows type and grade; grade indexes Strings.gradeNames directly.
        if (this.type2 == 2) {
            this.addLine(Strings.typeLabel + ": "
                            + Strings.typeNames[this.type2],
                    (byte) 0);
            this.addLine(Strings.gradeLabel + ": "
                            + Strings.gradeNames[this.grade],
                    (byte) 0);
        }

        // Type2 3 shows none of these fixed stats, and type2 2 leaves out the requirement line.
        if (this.type2 != 3) {
            if (this.type2 != 2) {
                this.addLine(Strings.requirementLabel + ": "
                        + this.requirement, (byte) 0);
            }

            this.addLine(Strings.defenseLabel + ": " + this.defense,
                    (byte) 0);
            this.addLine(Strings.countLabel + ": " + this.count, (byte) 0);
            // Durability is listed only when count is above 1.
            if (this.count > 1) {
                this.addLine(Strings.durabilityLabel + ": "
                        + this.durability, (byte) 0);
            }

            this.addLine(Strings.expiryLabel + ": "
                            + ItemEntry.formatTime(this.expiry),
                    (byte) 0);
        }

        // Effects of types 28, 29 and 30 set the element index, from-value and to-value instead of
        // producing stat lines. If a type repeats, the last entry wins.
        int toValue = 0;
        int fromValue = 0;
        int elementIndex = 0;

        for (int effectIndex = 0; effectIndex < this.effects.size(); ++effectIndex) {
            ItemStat stat = (ItemStat) this.effects
                    .get(effectIndex);
            if (stat.type >= 28 && stat.type < 32) {
                if (stat.type == 28) {
                    elementIndex = stat.value;
                } else if (stat.type == 29) {
                    fromValue = stat.value;
                } else if (stat.type == 30) {
                    toValue = stat.value;
                }
            } else {
                this.addStatLine(stat.type, stat.value, stat.state);
            }
        }

        // The bonus sentence appears only when the to-value is positive. An element index outside
        // Strings.skillTypes prints the text "null". The from-value is formatted with mode 1 and
        // the to-value with mode 10, and the sentence is wrapped to the same width as the
        // description.
        if (toValue > 0) {
            String elementName = "null";
            if (elementIndex >= 0
                    && elementIndex < Strings.skillTypes.length) {
                elementName = Strings.skillTypes[elementIndex];
            }

            String bonusText = ItemEntry.formatValue(fromValue, (byte) 1)
                    + " " + Strings.bonusFrom + " " + elementName
                    + " " + Strings.bonusTo + " "
                    + ItemEntry.formatValue(toValue, (byte) 10);
            String[] bonusLines = Fonts.title.wrap(bonusText, width);
            for (index = 0; index < bonusLines.length; ++index) {
                this.addLine(bonusLines[index], (byte) 0);
            }
        }

    }

    /**
     * Loads the icon by id from Sprites.effects, passing 4000 as the third argument. Any exception
     * is printed and null is returned, so callers check both the result and its definition.
     */
    public static GridRef loadIcon(short iconId) {
        GridRef icon = null;

        try {
            icon = Sprites.load(iconId, Sprites.effects, (short) 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return icon;
    }

    /**
     * Returns a new list that holds SkillBar.cancelEntry for type2 1, 2 or 4 when maxLevel is not
     * negative, and otherwise an empty list. No height is changed.
     */
    public final ActorList updateHeight() {
        ActorList entries = new ActorList();
        if (this.maxLevel >= 0) {
            if (this.type2 == 1 || this.type2 == 2
                    || this.type2 == 4) {
                entries.add(SkillBar.cancelEntry);
            }
        }

        return entries;
    }

    /**
     * When the item's maxLevel exceeds the hero's level, a 20x20 highlight frame is drawn over the
     * icon. A missing icon is replaced by the fallback sprite, which cycles its frames on
     * frameCounter.
     */
    public final void drawIcon(Canvas2 canvas, int x, int y) {
        GridRef icon;
        if ((icon = loadIcon(this.iconId)) != null
                && icon.definition != null) {
            canvas.drawImage(icon.definition, x, y, 3);
            if (this.maxLevel > BattleScene.hero.level) {
                canvas.drawRegion(PanelSkin.highlightFrame, 0, 0, 20, 20, 0,
                        x, y, 3);
            }
        } else {
            PanelSkin.fallbackSprite
                    .drawFrame(
                            GameState.frameCounter
                                    % PanelSkin.fallbackSprite.frameCount,
                            x, y, 0, 3, canvas);
        }

        // Rarity n draws badge frame n-1, so rarity 1 draws frame 0. A rarity of 0, or one past
        // the badge frame count, draws no badge.
        if (this.rarity > 0
                && this.rarity - 1 < PanelSkin.badgeSprite.frameCount) {
            PanelSkin.badgeSprite.drawFrame(this.rarity - 1, x, y, 0,
                    3, canvas);
        }

    }

    /**
     * Same drawing as drawIcon, but with the badge taken from the argument and without the level
     * highlight.
     */
    public static void drawIconById(Canvas2 canvas, int x, int y, short iconId,
            byte badge) {
        GridRef icon;
        if ((icon = loadIcon(iconId)) != null
                && icon.definition != null) {
            canvas.drawImage(icon.definition, x, y, 3);
        } else {
            PanelSkin.fallbackSprite
                    .drawFrame(
                            GameState.frameCounter
                                    % PanelSkin.fallbackSprite.frameCount,
                            x, y, 0, 3, canvas);
        }

        if (badge > 0
                && badge - 1 < PanelSkin.badgeSprite.frameCount) {
            PanelSkin.badgeSprite.drawFrame(badge - 1, x, y, 0, 3, canvas);
        }

    }

    /**
     * Returns the first entry in Player.listA whose typeId matches. It returns null when nothing
     * matches, and also when any exception is thrown during the scan, such as an entry that fails
     * the Item2 cast.
     */
    public static Item2 findById(short typeId) {
        try {
            for (int index = 0; index < Player.listA.size(); ++index) {
                Item2 item;
                if ((item = (Item2) Player.listA.get(index))
                        .typeId == typeId) {
                    return item;
                }
            }
            return null;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Type2 values 1 to 4 map to their names; any other value gives an empty string.
     */
    public final String getTypeName() {
        switch(this.type2) {
        case 1:
            return Strings.typeName1;
        case 2:
            return Strings.typeName2;
        case 3:
            return Strings.typeName3;
        case 4:
            return Strings.typeName4;
        default:
            return "";
        }
    }

    public static void clears() {
        maxEnhance = 0;
    }

    /**
     * Frames left before the item can be used again; SkillBar shades the icon while positive.
     */
    public int cooldown;
}
