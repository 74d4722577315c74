/*
 * Holds one item's catalogue data plus its detail fields, and builds the description lines a
 * tooltip or list shows for it. The constructor fixes identity, sort order and display width.
 * setDetails fills grade, durability, prices and tooltip later, and buildDescription reads those
 * together with the effects list of Record entries. Static helpers load icons through Assets2 with
 * an animated placeholder on failure, and look items up in Player.shopList.
 */
package unnamed;

import com.dorverio.onepiece.Graphics2;
import com.dorverio.onepiece.ObjectList;
import com.dorverio.onepiece.TextStyle;

public final class Item extends ItemEntry {
   public byte type;
   public byte subtype;
   public byte slot;
   public short minLevel;
   public short price;
   public byte upgradeCount = 0;
   public byte grade;
   public short requirement;
   public short sellPrice;
   private short durability;
   public short weight;
   public static byte maxStackSize;
   public int maxDurability;
   private int extraStat = 0;
   /**
    * Holds Record entries; buildDescription reads statId, statValue and statExtra from each.
    */
   public ObjectList effects = new ObjectList();

   public Item(short value, short itemId, short iconId, byte type, byte subtype, String name, short minLevel, short requirement, short weight) {
      this.price = value;
      this.itemId = itemId;
      this.iconId = iconId;
      this.type = type;
      this.subtype = subtype;
      this.name = name;
      this.requirement = requirement;
      this.minLevel = minLevel;
      this.timer = 0;
      // Sort order follows type, except type 4 sorts together with type 1.
      order = this.type;
      if (order == 4) {
         order = 1;
      }

      int labelWidth = TextStyle.TextStyleC.textWidth(name);
      // Names wider than 120 pixels widen the entry to text width plus 8; a 150-pixel name gives
      // 158.
      if (labelWidth > 120) {
         width = labelWidth + 8;
      }

      // A positive timer appends " +" and a number, with timer 20 showing maxEnhanceLabel instead
      // of the number.
      if (timer > 0) {
         if (timer == 20) {
            label = (new StringBuffer()).append(name).append(" +").append(Strings.maxEnhanceLabel).toString();
         } else {
            label = (new StringBuffer()).append(name).append(" +").append(enhanceLevel).toString();
         }
      } else {
         label = name;
      }

   }

   public final void setDetails(byte grade, short durability, int extraStat, short sellPrice, int maxDurability, byte flag, String tooltip, byte timer, short weight, byte slot) {
      this.grade = grade;
      this.durability = durability;
      this.extraStat = extraStat;
      this.sellPrice = sellPrice;
      this.maxDurability = maxDurability;
      this.tooltip = tooltip;
      this.timer = timer;
      this.weight = weight;
      this.slot = slot;
   }

   /**
    * Rebuilds lines from scratch on each call, in order: wrapped tooltip, bonus line, type lines,
    * stat block, effect attributes and a combined element line.
    */
   public final void buildDescription(int wrapWidth) {
      lines.clear();
      int extraElement = 0;
      int extraValue = 0;
      int extraElementType = 0;
      String[] wrapped = TextStyle.TextStyleC.wrapText(tooltip, wrapWidth);

      for(int i = 0; i < wrapped.length; ++i) {
         addLine(wrapped[i], (byte)0);
      }

      // Shows "rank + group%" when either value is positive.
      if (rank > 0 || group > 0) {
         addLine((new StringBuffer(String.valueOf(Strings.bonusLabel))).append(rank).append(" + ").append(group).append("%").toString(), (byte)5);
      }

      // typeNames is indexed by type and subtypeNames by subtype, so subtype must be within that
      // array for type 2 items.
      if (type == 2) {
         addLine((new StringBuffer(String.valueOf(Strings.typeLabel))).append(": ").append(Strings.typeNames[type]).toString(), (byte)0);
         addLine((new StringBuffer(String.valueOf(Strings.subtypeLabel))).append(": ").append(Strings.subtypeNames[subtype]).toString(), (byte)0);
      }

      // Type 3 items skip the whole stat block; type 2 skips only the power line.
      if (type != 3) {
         if (type != 2) {
            addLine((new StringBuffer(String.valueOf(Strings.powerLabel))).append(": ").append(extraStat).toString(), (byte)0);
         }

         addLine((new StringBuffer(String.valueOf(Strings.slotLabel))).append(": ").append(sellPrice).toString(), (byte)0);
         addLine((new StringBuffer(String.valueOf(Strings.weightLabel))).append(": ").append(grade).toString(), (byte)0);
         if (grade > 1) {
            addLine((new StringBuffer(String.valueOf(Strings.gradeLabel))).append(": ").append(durability).toString(), (byte)0);
         }

         addLine((new StringBuffer(String.valueOf(Strings.requireLabel))).append(": ").append(formatTime(maxDurability)).toString(), (byte)0);
      }

      for(int i = 0; i < effects.size(); ++i) {
         Record r;
         // Stat ids 28 to 31 are kept back from addAttribute. 28, 29 and 30 feed the element line
         // below, and id 31 is dropped.
         if ((r = (Record)effects.get(i)).statId >= 28 && r.statId < 32) {
            if (r.statId == 28) {
               extraElementType = r.statValue;
            } else if (r.statId == 29) {
               extraValue = r.statValue;
            } else if (r.statId == 30) {
               extraElement = r.statValue;
            }
         } else {
            addAttribute(r.statId, r.statValue, r.statExtra);
         }
      }

      // The element line appears only when stat 30 is positive. An element type outside
      // Strings.elementNames prints the literal text "null".
      if (extraElement > 0) {
         String elementName = "null";
         if (extraElementType >= 0 && extraElementType < Strings.elementNames.length) {
            elementName = Strings.elementNames[extraElementType];
         }

         String s = (new StringBuffer(String.valueOf(formatValue(extraValue, (byte)1)))).append(" ").append(Strings.withLabel).append(" ").append(elementName).append(" ").append(Strings.atLabel).append(" ").append(formatValue(extraElement, (byte)10)).toString();
         String[] wrapped2 = TextStyle.TextStyleC.wrapText(s, wrapWidth);

         for(int i = 0; i < wrapped2.length; ++i) {
            addLine(wrapped2[i], (byte)0);
         }
      }

   }

   /**
    * Any exception while loading is printed and yields null, so every caller must handle a null
    * icon or a null image.
    */
   public static PositionRef loadIcon(short iconId) {
      PositionRef icon = null;

      try {
         icon = Assets2.load(iconId, Assets2.iconBank, (short)4000);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return icon;
   }

   /**
    * Types 1, 2 and 4 get the shared ItemListPanel.subMenu as their one action when timer is
    * non-negative; other items get an empty list.
    */
   public final ObjectList updateHeight() {
      ObjectList actions = new ObjectList();
      if (timer >= 0) {
         if (type == 1 || type == 2 || type == 4) {
            actions.add(ItemListPanel.subMenu);
         }
      }

      return actions;
   }

   public final void drawIcon(Graphics2 g, int x, int y) {
      PositionRef icon;
      if ((icon = loadIcon(iconId)) != null && icon.image != null) {
         g.drawImage(icon.image, x, y, 3);
         // Overlays a marker when timer exceeds the hero's level.
         if (timer > BattleScreen.hero.level) {
            g.drawRegion(GameHud.hudImage4, 0, 0, 20, 20, 0, x, y, 3);
         }
      } else {
         GameHud.sprite9.drawFrame(PirateWarCanvas.frameCounter % GameHud.sprite9.frameCount, x, y, 0, 3, g);
      }

      // A rank from 1 to sprite34.frameCount draws badge frame rank - 1; other ranks draw no
      // badge.
      if (rank > 0 && rank - 1 < GameHud.sprite34.frameCount) {
         GameHud.sprite34.drawFrame(rank - 1, x, y, 0, 3, g);
      }

   }

   public static void drawSlotIcon(Graphics2 g, int x, int y, short iconId, byte badge) {
      PositionRef icon;
      if ((icon = loadIcon(iconId)) != null && icon.image != null) {
         g.drawImage(icon.image, x, y, 3);
      } else {
         GameHud.sprite9.drawFrame(PirateWarCanvas.frameCounter % GameHud.sprite9.frameCount, x, y, 0, 3, g);
      }

      if (badge > 0 && badge - 1 < GameHud.sprite34.frameCount) {
         GameHud.sprite34.drawFrame(badge - 1, x, y, 0, 3, g);
      }
   }

   /**
    * Linear scan of Player.shopList returning the first matching itemId. Any exception, such as an
    * entry that is not an Item, returns null like a miss.
    */
   public static Item findById(short itemId) {
      Item match;
      try {
         for(int i = 0; i < Player.shopList.size(); ++i) {
            if ((match = (Item)Player.shopList.get(i)).itemId == itemId) {
               return match;
            }
         }

         return null;
      } catch (Exception e) {
         return null;
      }
   }

   public final String getTypeName() {
      switch (type) {
         case 1:
            return Strings.firstTypeName;
         case 2:
            return Strings.secondTypeName;
         case 3:
            return Strings.thirdTypeName;
         case 4:
            return Strings.fourthTypeName;
         default:
            return "";
      }
   }

   /**
    * Restores maxStackSize to 20; the static block calls it at class load.
    */
   public static void cinitclone() {
      maxStackSize = 20;
   }

   public static void clears() {
      maxStackSize = 0;
   }

   static {
      Static.regClass(10);
      cinitclone();
   }
}
