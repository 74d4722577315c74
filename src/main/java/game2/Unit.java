/*
 * Card subclass whose constructors set the type, slot count, durability and cost, and whose
 * onTypesLoaded fills the description lines from quality, rank, flags and a tag array. Its getters
 * build a new ObjectList on each call, holding command buttons taken from the menus or panels that
 * apply.
 */
package game2;

import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;

public final class Unit extends Card {
   /**
    * Ignores the type argument and always passes 3 to Card, takes quality from the last argument,
    * and sets order to 3.
    */
   public Unit(byte type, short id, short subtype, String name, byte quality) {
      super((byte)3, id, subtype, name, quality);
      this.order = 3;
   }

   /**
    * Passes quality 0, so onTypesLoaded skips the quality line for entries built this way. A
    * positive slotCount goes through setIndex, which stores slotCount*60, so 2 ends as 120 and
    * BossBattle.update(120) runs; zero or a negative value is kept as given.
    */
   public Unit(byte type, short id, short subtype, String name, short slotCount, short durability, short cost) {
      super(type, id, subtype, name, (byte)0);
      this.slotCount = slotCount;
      if(slotCount > 0) {
         this.setIndex(slotCount * 60);
      }

      this.durability = durability;
      this.cost = cost;
   }

   /**
    * The quality line uses style 1 when Player.matchesType accepts the quality and style 3
    * otherwise. The rank line uses style 4 when rank is at most WorldScene.gameState.level (rank 5
    * at level 5 qualifies) and style 3 otherwise. The loop then adds one attribute per tag, and
    * none for an empty array.
    */
   public final void onTypesLoaded(Tag[] tags) {
      if(this.quality > 0) {
         if(!Player.matchesType(this.quality)) {
            this.addLine(Strings.gr[this.quality], (byte)3);
         } else {
            this.addLine(Strings.gr[this.quality], (byte)1);
         }
      }

      if(this.category != 10) {
         this.addStyledLine((new StringBuffer(String.valueOf(Strings.l))).append(this.rank).toString(), this.rank <= WorldScene.gameState.level?(byte)4:(byte)3, ItemEntry.threshold);
      }

      if(this.marked > 0) {
         this.addLine(Strings.cA, (byte)6);
      }

      if(this.color == 2) {
         this.addLine(Strings.el, (byte)3);
      }

      for(int i = 0; i < tags.length; ++i) {
         this.addAttribute(tags[i].kind, tags[i].value, tags[i].status);
      }

   }

   /**
    * Modes 0, 1, 2 and 5 add their command buttons; any other mode returns an empty list.
    */
   public final ObjectList getSubItems(byte mode) {
      ObjectList list = new ObjectList();
      if(mode == 0) {
         list.add(GameCanvas.itemMenu.dropCmd);
         list.add(GameCanvas.itemMenu.closeCmd);
      } else if(mode == 1) {
         list.add(GameCanvas.itemMenu.lastCmd);
         list.add(GameCanvas.itemMenu.infoCmd);
      } else if(mode == 2) {
         list.add(GameCanvas.itemMenu.equipCmd);
      } else if(mode == 5) {
         list.add(GameCanvas.shopMenu.buyCmd);
      }

      return list;
   }

   public final ObjectList getSubItemsOf(byte mode) {
      ObjectList list;
      (list = new ObjectList()).add(Workshop.buyButton);
      return list;
   }

   public final ObjectList getEntries() {
      ObjectList list;
      (list = new ObjectList()).add(ItemMenuForm.menuCmd);
      list.add(ItemMenuForm.closeCmd);
      return list;
   }

   public final ObjectList getOptions() {
      ObjectList list = new ObjectList();
      if(BoardScreen.instance != null) {
         list.add(BoardScreen.instance.actionButton);
      }

      return list;
   }

   public final ObjectList getExtras() {
      ObjectList list = new ObjectList();
      if(FusionPanel.instance != null) {
         list.add(FusionPanel.instance.actionButton);
      }

      return list;
   }

   public final EntityHandle getPreview() {
      EntityHandle handle;
      return handle = Assets.loadHandle(this.typeId, Assets.previewType, (short)3000);
   }

   public final void drawCard(Graphics2 graphics, int x, int y, int style) {
      super.drawCard(graphics, x, y, style);
   }

   public final void setIndex(int count) {

      this.slotCount = count;
      BossBattle.update(count);
   }
}
