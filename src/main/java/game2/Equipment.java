/*
 * Holds one equipment item as a Card. The constructor sets its codes, sort order and panel width,
 * and applyDetails stores the detail values. buildDescription turns those values and the modifiers
 * list into lines through addLine and addAttribute, so it shows real values only after
 * applyDetails. Static helpers load icons by type id, draw them with a loading animation or a kind
 * frame, and find items by code in Player.pendingAttacks.
 */
package game2;

import game2.com.dorverio.onepiece.FontSet;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class Equipment extends Card {
    /**
     * Set to 20 by cinitclone and to 0 by clears.
     */
    public static byte slotLimit;
    public short level3;
    public byte kind3;
    public byte rarity5;
    public byte slot;
    public byte quantity;
    private short maxStack;
    public short power3;
    public int effect;
    public short defense;
    public short bonus;
    public short cost2;
    public byte extra2 = 0;
    private int value2 = 0;
    /**
     * Tag entries read by buildDescription; kinds 28 to 31 are kept out of the attribute lines.
     */
    public ObjectList modifiers = new ObjectList();

    static {
        Static.regClass(10);
        cinitclone();
    }

    public Equipment(short level3, short itemCode, short typeId, byte kind3, byte rarity5, String name, short power3, short cost2, short reserved) {
        this.level3 = level3;
        this.itemCode = itemCode;
        this.typeId = typeId;
        this.kind3 = kind3;
        this.rarity5 = rarity5;
        this.name = name;
        this.cost2 = cost2;
        this.power3 = power3;
        this.rank = 0;
        // Sort order follows kind3, except that kind 4 sorts together with kind 1.
        this.order = this.kind3;
        if(this.order == 4) {
            this.order = 1;
        }

        int nameWidth;
        // A name wider than 120 pixels widens the panel to the name width plus 8, so 150 gives
        // 158; narrower names keep the inherited width.
        if((nameWidth = FontSet.centered.stringWidth(name)) > 120) {
            this.panelWidth = nameWidth + 8;
        }

        if(this.rank > 0) {
            if(this.rank == 20) {
                this.displayName = name + " +" + Texts.maxRankSuffix;
            } else {
                this.displayName = name + " +" + this.level;
            }
        } else {
            this.displayName = name;
        }

    }

    /**
     * Only stores the values; buildDescription must run afterwards for them to show.
     */
    public final void applyDetails(byte quantity, short maxStack, int value2, short defense, int effect, byte flag, String description, byte rank, short bonus, byte slot) {
        this.quantity = quantity;
        this.maxStack = maxStack;
        this.value2 = value2;
        this.defense = defense;
        this.effect = effect;
        this.description = description;
        this.rank = rank;
        this.bonus = bonus;
        this.slot = slot;
    }

    public final void buildDescription(int maxWidth) {
        // Attributes are cleared first, so calling this again after applyDetails does not append
        // duplicate lines.
        this.attributes.clear();
        String[] descriptionLines = FontSet.centered.wrap(this.description, maxWidth);

        int index;
        for(index = 0; index < descriptionLines.length; ++index) {
            this.addLine(descriptionLines[index], (byte)0);
        }

        // The bonus line appears when either kind or tier is positive.
        if(this.kind > 0 || this.tier > 0) {
            this.addLine(Texts.bonusPrefix + this.kind + " + " + this.tier + "%", (byte)5);
        }

        int effectAmount = 0;
        int targetIndex = 0;
        int effectBase = 0;
        if(this.kind3 == 2) {
            this.addLine(Texts.typeLabel + ": " + Texts.typeNames[this.kind3], (byte)0);
            this.addLine(Texts.rarityLabel + ": " + Texts.rarityNames[this.rarity5], (byte)0);
        }

        // Kind 3 skips value, defense, quantity and duration; kind 2 skips only the value line but
        // gets type and rarity lines above.
        if(this.kind3 != 3) {
            if(this.kind3 != 2) {
                this.addLine(Texts.valueLabel + ": " + this.value2, (byte)0);
            }

            this.addLine(Texts.defenseLabel + ": " + this.defense, (byte)0);
            this.addLine(Texts.quantityLabel + ": " + this.quantity, (byte)0);
            // Max stack is shown only for quantities above 1.
            if(this.quantity > 1) {
                this.addLine(Texts.maxStackLabel + ": " + this.maxStack, (byte)0);
            }

            this.addLine(Texts.durationLabel + ": " + Card.formatTime(this.effect), (byte)0);
        }

        // Tags 28 to 30 together describe one combined effect line
        for(index = 0; index < this.modifiers.size(); ++index) {
            Tag tag;
            // Kind 31 also falls in this range and adds no line, and a later tag of kind 28, 29 or
            // 30 overwrites an earlier one.
            if((tag = (Tag)this.modifiers.get(index)).kind >= 28 && tag.kind < 32) {
                if(tag.kind == 28) {
                    targetIndex = tag.value;
                } else if(tag.kind == 29) {
                    effectBase = tag.value;
                } else if(tag.kind == 30) {
                    effectAmount = tag.value;
                }
            } else {
                this.addAttribute(tag.kind, tag.value, tag.status);
            }
        }

        // No effect line is added unless tag 30 gave a positive amount; a target index out of
        // range shows the literal text null.
        if(effectAmount > 0) {
            String target = "null";
            if(targetIndex >= 0 && targetIndex < Texts.effectTargets.length) {
                target = Texts.effectTargets[targetIndex];
            }

            String effectText = Card.formatValue(effectBase, (byte)1) + " " + Texts.effectInfix + " " + target + " " + Texts.effectSuffix + " " + Card.formatValue(effectAmount, (byte)10);
            // The combined text is wrapped like the description, so a long effect takes several
            // lines.
            String[] effectLines = FontSet.centered.wrap(effectText, maxWidth);
            for(index = 0; index < effectLines.length; ++index) {
                this.addLine(effectLines[index], (byte)0);
            }
        }

    }

    public static IconData loadDefinition(short id) {
        IconData icon = null;
        try {
            // Any load failure is printed and returned as null, which the drawing methods treat as
            // not yet loaded.
            icon = ResourceLoader.loadIcon(id, ResourceLoader.iconArchive, (short)4000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return icon;
    }

    public final ObjectList updateHeight() {
        ObjectList menus = new ObjectList();
        // Kinds 1, 2 and 4 with a rank of 0 or more get the shared active menu; all other items
        // get an empty list.
        if(this.rank >= 0 && (this.kind3 == 1 || this.kind3 == 2 || this.kind3 == 4)) {
            menus.add(ItemMenu2.activeMenu);
        }

        return menus;
    }

    public final void drawIcon(Graphics2 graphics, int x, int y) {
        IconData icon;
        if((icon = loadDefinition(this.typeId)) != null && icon.image != null) {
            graphics.drawImage(icon.image, x, y, 3);
            // Items ranked above the game's rankLimit get a lock overlay on top of the icon.
            if(this.rank > WorldScene.gameState.rankLimit) {
                graphics.drawRegion(PanelRenderer.lockOverlay, 0, 0, 20, 20, 0, x, y, 3);
            }
        } else {
            // Until the icon loads, a loading frame is drawn instead, advancing one frame per
            // tick.
            PanelRenderer.loadingAnim.drawFrame(GameCanvas.frameCounter % PanelRenderer.loadingAnim.frameCount, x, y, 0, 3, graphics);
        }

        // Kind k uses frame k-1, so kind 1 is frame 0; kinds beyond the frame count draw no frame.
        if(this.kind > 0 && this.kind - 1 < PanelRenderer.kindFrames.frameCount) {
            PanelRenderer.kindFrames.drawFrame(this.kind - 1, x, y, 0, 3, graphics);
        }

    }

    /**
     * Draws the same way as drawIcon but without the lock overlay, for items known only by type id
     * and kind.
     */
    public static void drawIconById(Graphics2 graphics, int x, int y, short typeId, byte kind) {
        IconData icon;
        if((icon = loadDefinition(typeId)) != null && icon.image != null) {
            graphics.drawImage(icon.image, x, y, 3);
        } else {
            PanelRenderer.loadingAnim.drawFrame(GameCanvas.frameCounter % PanelRenderer.loadingAnim.frameCount, x, y, 0, 3, graphics);
        }

        if(kind > 0 && kind - 1 < PanelRenderer.kindFrames.frameCount) {
            PanelRenderer.kindFrames.drawFrame(kind - 1, x, y, 0, 3, graphics);
        }

    }

    public static Equipment findById(short itemCode) {
        // Linear scan where the first match wins; any exception, such as an entry that is not
        // Equipment, returns null.
        try {
            for(int index = 0; index < Player.pendingAttacks.size(); ++index) {
                Equipment equipment;
                if((equipment = (Equipment)Player.pendingAttacks.get(index)).itemCode == itemCode) {
                    return equipment;
                }
            }

            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public final String getTypeName() {
        // Kinds outside 1 to 4 give an empty name.
        switch(this.kind3) {
            case 1:
                return Texts.kind1Name;
            case 2:
                return Texts.kind2Name;
            case 3:
                return Texts.kind3Name;
            case 4:
                return Texts.kind4Name;
            default:
                return "";
        }
    }

    public static void cinitclone() {
        slotLimit = 20;
    }

    public static void clears() {
        slotLimit = 0;
    }
}
