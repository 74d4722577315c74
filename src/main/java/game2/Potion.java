/*
 * Item cards for consumables. They are built from server records, cached under the item code as a
 * decimal string (Card.cacheA, or cacheC for category 8), offered menu commands by context, drawn
 * with a loaded or fallback icon, and used through onUse. getOrCreate hands out placeholder cards
 * for unknown codes, queues them in potionList and asks the server for their data. Once loadList
 * or loadOne stores a customised record under that code, updateHeight copies it into each queued
 * placeholder and dequeues it.
 */
package game2;

import com.dorverio.onepiece4.Fonts;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import java.io.DataInputStream;

public final class Potion extends Card {

    /**
     * Builds a fully described entry; a price of 0 selects the free-item tooltip instead of the
     * normal one.
     */
    public Potion(short code, short type, String title, String text, short price){
        rank3 = 0;
        customised = false;
        itemCode = code;
        typeId = type;
        name = title;
        displayName = title;
        description = text;
        cost = price;
        cardType = 4;
        showCount = true;
        addText(text);
        enabled = true;
        if(price == 0)
            tooltip = Strings.freeItemInfo;
        else
            tooltip = Strings.itemInfo;
    }

    /**
     * Bare placeholder holding only the code; customised stays false until updateHeight fills it
     * in.
     */
    private Potion(short code){
        rank3 = 0;
        customised = false;
        itemCode = code;
    }

    public Potion(byte type, short code, short count, boolean countShown){
        rank3 = 0;
        customised = false;
        cardType = type;
        itemCode = code;
        stack = count;
        showCount = countShown;
    }

    public Potion(byte type, short code, short typeCode, String title, byte kind){
        super(type, code, typeCode, title, kind);
        rank3 = 0;
        customised = false;
        order = 0;
    }

    /**
     * Besides copying the values, this derives displayName from name and level, so a name "Tonic"
     * with level 2 becomes "Tonic +2" and level 0 keeps the plain name.
     */
    public final void setValues(int newOffset, short newCost, short newIconOffset, short newRank, short newIconIndex, byte newRarity, String newTooltip){
        offset = newOffset;
        cost = newCost;
        iconOffset = newIconOffset;
        rank3 = newRank;
        iconIndex = newIconIndex;
        rarity = newRarity;
        tooltip = newTooltip;
        // Weight doubles as the cooldown key read by onUse through Cooldown, so it changes
        // with rarity.
        weight = (short)(300 + rarity);
        if(level > 0)
            displayName = name + " +" + level;
        else
            displayName = name;
    }

    /**
     * Always builds card type 4 whatever type is passed, and marks the result customised, which is
     * the flag updateHeight looks for.
     */
    private static Potion createPotion(byte type, short code, short typeCode, String title, String text, byte kind, 
            short newOffset, short newCost, byte newRarity, short newIconIndex, short newIconOffset, 
            short newRank, String newTooltip){
        Potion potion = new Potion((byte)4, code, typeCode, title, kind);
        potion.description = text;
        potion.offset = newOffset;
        potion.cost = newCost;
        potion.rarity = newRarity;
        potion.iconIndex = newIconIndex;
        potion.rank3 = newRank;
        potion.iconOffset = newIconOffset;
        potion.tooltip = newTooltip;
        potion.customised = true;
        return potion;
    }

    /**
     * Context 0 is the inventory menu: info when the tooltip is not the literal string "null", use
     * for rarities 1, 2 and 40, and bind for rarity 12 in place of drop. Contexts 1, 2 and 4 give
     * sell, close and rename. Any other context gives an empty list.
     */
    public final ObjectList getSubItems(byte context){
        ObjectList vector = new ObjectList();
        if(context == 0){
            if(tooltip.compareTo("null") != 0){
                // The shared info command is relabelled with this card's tooltip each time the
                // menu is built.
                GameCanvas.menuCommands.infoCmd.label = tooltip;
                vector.add(GameCanvas.menuCommands.infoCmd);
            }
            if(rarity == 1 || rarity == 2 || rarity == 40)
                vector.add(GameCanvas.menuCommands.useCmd);
            if(rarity == 12)
                vector.add(GameCanvas.menuCommands.bindCmd);
            else
                vector.add(GameCanvas.menuCommands.dropCmd);
        } else
        if(context == 1)
            vector.add(GameCanvas.menuCommands.sellCmd);
        else
        if(context == 2)
            vector.add(GameCanvas.menuCommands.closeCmd);
        else
        if(context == 4)
            vector.add(GameCanvas.nameCommands.renameCmd);
        return vector;
    }

    /**
     * Context 101 offers inventory and use; any other context offers upgrade when the card is
     * enabled and sell when it is not.
     */
    public final ObjectList getSubItemsOf(byte context){
        ObjectList vector = new ObjectList();
        if(context == 101){
            vector.add(Workshop.inventoryButton);
            vector.add(Workshop.useButton);
        } else
        if(enabled)
            vector.add(Workshop.upgradeButton);
        else
            vector.add(Workshop.sellButton);
        return vector;
    }

    public final ObjectList getEntries(){
        ObjectList vector = new ObjectList();
        vector.add(ItemMenuForm.sellCmd);
        vector.add(ItemMenuForm.closeCmd);
        return vector;
    }

    public final ObjectList getExtras(){
        ObjectList vector = new ObjectList();
        // The fusion action button is offered only in modes 1, 4 or 8, and only when the panel has
        // created it.
        if(FusionPanel.instance != null)
            if((FusionPanel.instance.mode == 1 || FusionPanel.instance.mode == 4 || FusionPanel.instance.mode == 8) && FusionPanel.instance.actionButton != null)
                vector.add(FusionPanel.instance.actionButton);
        return vector;
    }

    /**
     * Enabled cards show the loaded icon, or an animated fallback while the icon entity or its
     * image is missing. Disabled cards draw the base card plus the stack count.
     */
    public final void drawCard(Graphics2 g, int x, int y, int size){
        if(enabled){
            EntityHandle entityHandle;
            if((entityHandle = getIcon(typeId)) != null && entityHandle.target != null)
                drawImage(g, entityHandle, x, y);
            else
                PanelRenderer.potionSprite.draw(GameCanvas.frameCounter % PanelRenderer.potionSprite.frameCount, x, y, 0, 3, g);
        } else{
            super.drawCard(g, x, y, size);
            drawCount(g, x, y, size);
        }
    }

    public static EntityHandle getIcon(short id){
        // An id of -1 marks a card without an icon, so nothing is loaded.
        if(id == -1)
            return null;
        else
            return Assets.loadEntity(id, Assets.iconSheet, (short)7000);
    }

    public static EntityHandle getLargeIcon(short id){
        if(id == -1)
            return null;
        else
            return Assets.loadEntity(id, Assets.largeIconSheet, (short)22000);
    }

    public static Potion getOrCreate(short id){
        Potion potion;
        // On a cache miss the placeholder is cached at once, so later calls for the same code
        // reuse it and the data request goes out only once.
        if((potion = (Potion)Card.cacheA.get(id + "")) == null){
            Card.cacheA.put(id + "", potion = new Potion(id));
            potionList.add(potion);
            ServerPacketSender.getInstance().sendQuantity((byte)4, id);
        }
        return potion;
    }

    public final EntityHandle getPreview(){
        EntityHandle entityHandle = null;
        try{
            // A load failure is printed and null is returned to the caller.
            entityHandle = Assets.loadEntity(typeId, Assets.previewSheet, (short)2000);
        }
        catch(Exception exception){
            exception.printStackTrace();
        }
        return entityHandle;
    }

    public final void drawSimple(Graphics2 g, int x, int y, int size){
        super.drawCard(g, x, y, size);
        // A negative stack hides the counter.
        if(stack >= 0){
            g.drawImage(PanelRenderer.countIcon, x, y + 16, 3);
            Fonts.countFont.drawString(g, stack + "", x, y + 11, 2);
        }
    }

    /**
     * Card type 8 sends a typed request straight away. Rarity 40 needs a finished cooldown and a
     * target from WorldScene.findTarget, and it starts its cooldown even when no target is found.
     * Other rarities need a finished cooldown keyed by weight. Rarities 1 and 2 are refused in
     * action state 4, or when their gauge is already full.
     */
    public final void onUse(){
        if(cardType == 8)
            ServerPacketSender.getInstance().sendTypedPayload((byte)14, "", itemCode, cardType);
        else
        if(rarity == 40 && Cooldown.getOrCreate(weight).isFinished()){
            short target;
            if((target = WorldScene.findTarget()) == -1)
                GameCanvas.showMessage(Strings.noTarget);
            else
                ServerPacketSender.getInstance().sendMoveSlot(itemCode, target);
            GameData.setStatusValue(weight, iconIndex, true);
        } else
        if((WorldScene.gameState.actionState != 4 || rarity != 1 && rarity != 2) && Cooldown.getOrCreate(weight).isFinished()){
            if(rarity == 1 && WorldScene.gameState.hp == WorldScene.gameState.maxHp)
                GameHud.showWarning(Strings.hpFull, Fonts.messageFont);
            else
            if(rarity == 2 && WorldScene.gameState.lastHp == WorldScene.gameState.baseMaxHp)
                GameHud.showWarning(Strings.spFull, Fonts.messageFont);
            else{
                ServerPacketSender.getInstance().sendId(itemCode);
                // Rarities 3 and 4 also keep this card as the preview card of the item selection.
                if(rarity == 3 || rarity == 4)
                    ItemSelection.previewCard = this;
                GameData.setStatusValue(weight, iconIndex, true);
            }
        }
    }

    public static void loadList(DataInputStream stream, boolean hasVersionData, byte categoryId){
        // A null stream means the list is not available; a request is sent for category 4 or 8
        // instead, and nothing is parsed.
        if(stream == null){
            if(categoryId == 4)
                ServerPacketSender.getInstance().sendByteValue((byte)1);
            if(categoryId == 8)
                ServerPacketSender.getInstance().sendByteValue((byte)18);
            return;
        }
        try{
            // Each record is, in order: code, type code, title, text, offset, price, kind, rarity,
            // icon index, icon offset, rank and tooltip.
            short count = stream.readShort();
            for(int n = 0; n < count; n++){
                short code = stream.readShort();
                short typeCode = stream.readShort();
                String title = stream.readUTF();
                String text = stream.readUTF();
                short itemOffset = stream.readShort();
                short price = stream.readShort();
                byte kind = stream.readByte();
                byte itemRarity = stream.readByte();
                short itemIconIndex = stream.readShort();
                short itemIconOffset = stream.readShort();
                short itemRank = stream.readShort();
                String itemTooltip = stream.readUTF();
                Potion potion = createPotion((byte)4, code, typeCode, title, text, kind, itemOffset, price, itemRarity, itemIconIndex, itemIconOffset, itemRank, itemTooltip);

                // Records are parsed for every category, but only categories 4 and 8 store them.
                if(categoryId == 4)
                    Card.cacheA.put(code + "", potion);
                if(categoryId == 8)
                    Card.cacheC.put(code + "", potion);
            }

            // When present, a version short follows the records and is checked per category.
            if(hasVersionData){
                if(categoryId == 4){
                    ServerPacketSender.currentTab = stream.readShort();
                    VersionChecker.check(ServerPacketSender.currentTab, "VerdataPotion");
                }
                if(categoryId == 8){
                    ServerPacketSender.rowCount = stream.readShort();
                    VersionChecker.check(ServerPacketSender.rowCount, "VerdataPotionClan");
                }
            }
            stream.close();
        }
        catch(Exception exception){
            exception.printStackTrace();
        }
    }

    public static void loadOne(DataInputStream stream, byte categoryId){
        try{
            short code = stream.readShort();
            short typeCode = stream.readShort();
            String title = stream.readUTF();
            String text = stream.readUTF();
            short itemOffset = stream.readShort();
            short price = stream.readShort();
            byte kind = stream.readByte();
            byte itemRarity = stream.readByte();
            short itemIconIndex = stream.readShort();
            short itemIconOffset = stream.readShort();
            short itemRank = stream.readShort();
            String itemTooltip = stream.readUTF();
            Potion potion = createPotion((byte)4, code, typeCode, title, text, kind, itemOffset, price, itemRarity, itemIconIndex, itemIconOffset, itemRank, itemTooltip);


            potion.customised = true;
            // Unlike loadList, this always stores into cacheA, whatever categoryId is.
            Card.cacheA.put(code + "", potion);

            stream.close();
        }
        catch(Exception exception){
            exception.printStackTrace();
        }
    }

    // copies loaded data into pending placeholders and drops them from the list
    public static void updateHeight(){
        for(int i = 0; i < potionList.size(); i++){
            Potion potion = (Potion)potionList.get(i);
            Potion cached;
            // A placeholder's cache entry is the placeholder itself until a loaded record replaces
            // it, so only a replaced, customised entry is copied.
            if((cached = (Potion)Card.cacheA.get(potion.itemCode + "")).customised){
                potion.typeId = cached.typeId;
                potion.name = cached.name;
                potion.color = cached.color;
                potion.setValues(cached.offset, cached.cost, cached.iconOffset, cached.rank3, cached.iconIndex, cached.rarity, cached.tooltip);
                potion.addText(cached.description);
                potionList.removeAt(i);
                // Stepping back keeps the loop on the element that slid into the removed position.
                i--;
            }
        }
    }

    public static void clears(){
        // After this, potionList stays null until cinitclone runs again, and getOrCreate and
        // updateHeight rely on it.
        potionList = null;
    }

    public static void cinitclone(){
        potionList = new ObjectList();
    }

    /**
     * Placeholders still waiting for their loaded record.
     */
    public static ObjectList potionList;
    public short rank3;
    /**
     * True for cards built from a full server record, false for bare placeholders.
     */
    public boolean customised;

    static{
        Static.regClass(48);
        cinitclone();
    }
}
