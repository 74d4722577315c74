/*
 * Decodes incoming server packets and applies them to the game's shared static state. Each handler
 * takes a DataBuffer and reads its fields from getInput() in a fixed order, so the read sequence
 * in a method is the wire format and must match the sender field for field. The decoded values go
 * into globals such as WorldScene.gameState, BattleScene, GameHud, Player and BoardScreen, or
 * become panels and dialogs through GameCanvas. restoreSaveData compares server-sent data versions
 * with those cached in ServerPacketSender, then either loads the local resource or sends a
 * one-byte request to the server. Each handler catches its own exceptions, so a short or malformed
 * packet stops mid-way and keeps whatever state was already written.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.GameMidlet;
import game2.com.dorverio.onepiece.MessageType;
import com.dorverio.onepiece4.ObjectList;
import java.io.DataInputStream;

public final class PacketHandler extends PanelRenderer
{
    private static short cachedQ;
    private int sequence = 0;
    /**
     * Set by action 1 of handleChatCommand from the fourth field of that packet.
     */
    private static short cachedT;

    /**
     * Walks a list of version shorts, one per data table, in a fixed order. For each table, a
     * mismatch with the cached version sends a request code to the server, and a match loads the
     * table from the locally stored resource. After the last table it turns on autoLogin and
     * retries login from whichever login screen is showing.
     */
    public static void restoreSaveData(DataBuffer buffer)
    {
        short  monsterVersion;
        short  version;
        DataInputStream stream;

        try
        {
            // The monster and potion versions are always read, but they are only compared when
            // lowGraphics is off. In low graphics mode BattleScene.ready is set instead.
            monsterVersion = buffer.getInput().readShort();
            version = buffer.getInput().readShort();
            if (!GameCanvas.lowGraphics)
            {
                // Example: if the server sends 5 and currentPage holds 4, request code 15 is sent
                // and dataMon is not opened. If both are 4, the monster list loads from the local
                // resource.
                if (monsterVersion != ServerPacketSender.currentPage)
                {
                    ServerPacketSender.getInstance().sendByteValue((byte)15);
                }
                else
                {
                    stream = VersionChecker.openResource("dataMon");
                    MonsterData.loadList(stream, false);
                }
                if (version != ServerPacketSender.currentTab)
                {
                    ServerPacketSender.getInstance().sendByteValue((byte)1);
                }
                else
                {
                    stream = VersionChecker.openResource("dataPotion");
                    // Uses the same loader as the clan potion list further down, with 4 here and 8
                    // there.
                    Potion.loadList(stream, false, (byte)4);
                }
            }
            else
            {
                BattleScene.ready = true;
            }
            // The monster and potion versions were both consumed before the lowGraphics branch, so
            // the stream is at the same position here in either mode.
            if ((version = buffer.getInput().readShort()) != ServerPacketSender.selectedSlot)
            {
                ServerPacketSender.getInstance().sendByteValue((byte)2);
            }
            else
            {
                stream = VersionChecker.openResource("dataAttri");
                Card.load(stream, false);
            }
            version = buffer.getInput().readShort();
            if ((version = buffer.getInput().readShort()) != ServerPacketSender.hoverIndex)
            {
                ServerPacketSender.getInstance().sendByteValue((byte)6);
            }
            else
            {
                stream = VersionChecker.openResource("dataNameMap");
                TileMap.loadStrings(stream, false);
            }
            if ((version = buffer.getInput().readShort()) != ServerPacketSender.lastItemId)
            {
                ServerPacketSender.getInstance().sendByteValue((byte)7);
            }
            else
            {
                stream = VersionChecker.openResource("dataNamePotionquest");
                Npc.loadAll(stream, false);
            }
            if ((version = buffer.getInput().readShort()) != ServerPacketSender.targetId)
            {
                ServerPacketSender.getInstance().sendByteValue((byte)9);
            }
            else
            {
                stream = VersionChecker.openResource("dataItemMap");
                TileMap.loadTileDefs(stream, false);
            }
            // The image-save version sends no request. When it changes,
            // GameMidlet.deleteMatchingRecords is called unless the cached value is -1, as on
            // first use. The new version is then cached and persisted under VerdataImageSave.
            if ((version = buffer.getInput().readShort()) != ServerPacketSender.mapIndex)
            {
                if (ServerPacketSender.mapIndex != -1)
                {
                    GameMidlet.deleteMatchingRecords();
                }
                ServerPacketSender.mapIndex = version;
                VersionChecker.storeVersion(version, "VerdataImageSave");
            }
            if ((version = buffer.getInput().readShort()) != ServerPacketSender.itemCount)
            {
                ServerPacketSender.getInstance().sendByteValue((byte)12);
            }
            else
            {
                stream = VersionChecker.openResource("dataUpgradeSave");
                SaveRecord.load(stream, false);
            }
            if ((version = buffer.getInput().readShort()) != ServerPacketSender.rowCount)
            {
                ServerPacketSender.getInstance().sendByteValue((byte)18);
            }
            else
            {
                stream = VersionChecker.openResource("dataPotionClan");
                Potion.loadList(stream, false, (byte)8);
            }
            // Set whether or not any table was requested, so the login retry below always runs
            // with autoLogin on.
            LoginScreen.autoLogin = true;
            GameCanvas.closeAll();
            // Only the two login screens trigger a retry. On any other screen the method ends
            // after GameCanvas.closeAll.
            if (GameCanvas.screen == GameCanvas.loginScreen)
            {
                GameCanvas.loginScreen.attemptLogin(false, (byte)0, GameCanvas.loginScreen.userField.getText(), GameCanvas.loginScreen.passField.getText());
            }
            else if (GameCanvas.screen == GameCanvas.loginPanel)
            {
                LoginPanel.login(true);
            }
            return;
        }
        catch (Exception e)
        {
            // A failed read stops the version walk, so tables after the failing field are neither
            // loaded nor requested, and no login retry happens.
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads a panel type, a title, a description and a byte count of reward records, then builds
     * one Projectile2 per record and shows them in a RewardPanel. Each record is a type byte, a
     * name, a short id, an int offset and a flag byte. The loop index becomes the Projectile2's
     * first argument. A count above 127 arrives negative, so the array allocation throws and no
     * panel is shown.
     */
    public static void handleRewardPanel(DataBuffer buffer)
    {
        int      i;
        byte     rewardType;
        String   rewardName;
        short    rewardId;
        int      rewardOffset;
        byte     rewardFlag;
        byte     panelType;
        byte     count;
        String   title;
        String   description;
        Projectile2[] rewards;
        RewardPanel  panel;

        try
        {
            panelType = buffer.getInput().readByte();
            title = buffer.getInput().readUTF();
            description = buffer.getInput().readUTF();
            count = buffer.getInput().readByte();
            rewards = new Projectile2[count];
            i = 0;
            while (i < count)
            {
                rewardType = buffer.getInput().readByte();
                rewardName = buffer.getInput().readUTF();
                rewardId = buffer.getInput().readShort();
                rewardOffset = buffer.getInput().readInt();
                rewardFlag = buffer.getInput().readByte();
                rewards[i] = new Projectile2((short)i, rewardType, rewardName, 0, 0, rewardId, rewardFlag);
                // The int offset is not a constructor argument, so it is assigned to offsetX after
                // construction.
                rewards[i].offsetX = rewardOffset;
                i++;
            }
            (panel = new RewardPanel()).setup(panelType, title, description, rewards);
            GameCanvas.createMatchPanel(panel);
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Only a leading result byte of 0 carries a message; any other value returns without reading
     * further. The message goes to chat with channel byte 3 and Strings.systemSender as the
     * sender, and the trailing short is passed through.
     */
    public static void handleNotice(DataBuffer buffer)
    {
        short messageId;
        short extra;
        byte  result;
        String text;

        try
        {
            if ((result = buffer.getInput().readByte()) != 0)
            {
                return;
            }
            messageId = buffer.getInput().readShort();
            text = buffer.getInput().readUTF();
            extra = buffer.getInput().readShort();
            ChatEntry.addMessage(messageId, (byte)3, text, Strings.systemSender, extra);
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Decodes a spell effect in three parts. The header names the caster, the spell, a timeout and
     * the target team. Then comes one entry per target, and finally an end-kind byte that may
     * carry a size block.
     */
    public static void handleFighterUpdate(DataBuffer buffer)
    {
        byte     kind;
        short    stageId;
        short    casterId;
        byte     casterTeam;
        short    spellId;
        int      timeout;
        byte     targetTeam;
        byte     targetCount;
        byte     tagCount;
        byte     endKind;
        short    targetId;
        short    width;
        short    height;
        short    offset;
        int      i;
        Tag      tag;
        Creature2 creature;
        Stage    stage;
        ObjectList    targets;

        try
        {
            kind = buffer.getInput().readByte();
            stageId = buffer.getInput().readShort();
            casterId = buffer.getInput().readShort();
            casterTeam = buffer.getInput().readByte();
            // Read only to move the stream past this field.
            buffer.getInput().readShort();
            spellId = buffer.getInput().readShort();
            timeout = buffer.getInput().readInt();
            targetTeam = buffer.getInput().readByte();
            targetCount = buffer.getInput().readByte();
            // For kind 1 the caster fires the spell itself, unless the caster is
            // WorldScene.gameState.
            if (kind == 1 && (creature = Creature2.findByTypeAndTeam((int)casterId, casterTeam)) != null && creature != WorldScene.gameState)
            {
                creature.fireSpell((byte)1, spellId, (short)0);
            }
            (stage = new Stage(stageId)).setTimeout(timeout);
            targets = new ObjectList();
            i = 0;
            while (i < targetCount)
            {
                targetId = buffer.getInput().readShort();
                // A target id that matches no creature consumes only its id, and no tag block is
                // read for it. The sender's tag block is therefore expected only after the id of
                // the WorldScene.gameState creature.
                if ((creature = Creature2.findByTypeAndTeam((int)targetId, targetTeam)) != null)
                {
                    targets.add(creature);
                    if (creature == WorldScene.gameState)
                    {
                        // Each tag is a byte followed by a short. They are collected into the
                        // shared stage overlay before the stage is attached.
                        tagCount = buffer.getInput().readByte();
                        for (int j = 0; j < tagCount; j++)
                        {
                            tag = new Tag(buffer.getInput().readByte(), buffer.getInput().readShort());
                            stage.overlay.add(tag);
                        }
                    }
                    creature.addEffect(stage);
                }
                ++i;
            }
            // End kind 3 carries three more shorts that hide the stage and set its width, height
            // and offset. After that, each resolved target reapplies its buff slots. Any other end
            // kind reads nothing further.
            if ((endKind = buffer.getInput().readByte()) == 3)
            {
                width = buffer.getInput().readShort();
                height = buffer.getInput().readShort();
                offset = buffer.getInput().readShort();
                stage.hidden = true;
                stage.width = width;
                stage.height = height;
                stage.offset = offset;
                for (i = 0; i < targets.size(); ++i)
                {
                    creature = (Creature2)targets.get(i);
                    creature.applyBuffSlots();
                }
            }
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Resets the world view and reloads the WorldScene.gameState creature from the packet. The
     * fields are mode, player mode, x, y, four ints for maxHp, hp, baseMaxHp and lastHp, then a
     * stage byte and a flags short.
     */
    public static void handleLoginState(DataBuffer buffer)
    {
        byte playerMode;

        try
        {
            BattleScene.inputMode = 0;
            GameCanvas.mainScreen.enter();
            GameCanvas.map.menuIndex = GameCanvas.map.defaultIndex;
            // Units are cleared and pathPoints is set to null before the new position is read, so
            // the creature keeps no route from before this reset.
            WorldScene.clearUnits();
            GameCanvas.mainScreen.mode = buffer.getInput().readByte();
            playerMode = buffer.getInput().readByte();
            WorldScene.gameState.pathPoints = null;
            WorldScene.gameState.posX = buffer.getInput().readShort();
            WorldScene.gameState.posY = buffer.getInput().readShort();
            WorldScene.gameState.maxHp = buffer.getInput().readInt();
            WorldScene.gameState.hp = buffer.getInput().readInt();
            WorldScene.gameState.baseMaxHp = buffer.getInput().readInt();
            WorldScene.gameState.lastHp = buffer.getInput().readInt();
            BattleScene.stage = buffer.getInput().readByte();
            BattleScene.flags = buffer.getInput().readShort();
            // active is set only after every field has been read. A failed read leaves through the
            // catch with active unchanged but with the earlier fields already applied.
            BattleScene.active = true;
            GameCanvas.playerInfo.setMode(playerMode);
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Replaces specialIds on the team-0 creature with this id by a new array of count shorts read
     * from the packet.
     */
    public static void handleEquipSlots(DataBuffer buffer)
    {
        Creature2 creature;
        short  id;
        byte   count;
        int    i;

        try
        {
            id = buffer.getInput().readShort();
            count = buffer.getInput().readByte();
            // If no creature matches, the next line throws and the catch drops the rest of the
            // packet.
            creature = Creature2.findByIdAndTeam(id, (byte)0);
            creature.specialIds = new short[count];
            i = 0;
            while (i < count)
            {
                creature.specialIds[i] = buffer.getInput().readShort();
                i++;
            }
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Reads count flag bytes and shows them in a new InventoryGrid opened as a match panel. A
     * count of 0 gives an empty grid.
     */
    public static void handleQuestFlags(DataBuffer buffer)
    {
        int i;
        byte[] flags;
        byte count;
        InventoryGrid grid;

        try
        {
            count = buffer.getInput().readByte();
            flags = new byte[count];
            i = 0;
            while (i < count)
            {
                flags[i] = buffer.getInput().readByte();
                i++;
            }
            (grid = new InventoryGrid()).init(flags, (byte)0);
            GameCanvas.createMatchPanel(grid);
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * On result 0 the login screen is switched to mode 0 and its menu rebuilt before the server
     * text is shown. A non-zero result reads nothing more.
     */
    public static void handleSaveName(DataBuffer buffer)
    {
        byte   result;
        String message;

        try
        {
            if ((result = buffer.getInput().readByte()) != 0)
            {
                return;
            }
            message = buffer.getInput().readUTF();
            GameCanvas.loginScreen.mode = 0;
            GameCanvas.loginScreen.updateMenu();
            GameCanvas.showMessage(message);
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Updates direction and flyTimer on every creature in SlotMenuScreen.slots whose typeId equals
     * the packet id. Each match consumes its own direction byte, plus an int timer when that byte
     * is non-zero, so the packet holds one record per matching slot in slot order. Example: a
     * direction of 0 sets flyTimer to 0 and reads no int.
     */
    public static void handleBuffTimers(DataBuffer buffer)
    {
        short typeId;
        int i;
        Creature2 creature;

        try
        {
            typeId = buffer.getInput().readShort();
            i = 0;
            while (i < SlotMenuScreen.slots.size())
            {
                if ((creature = (Creature2)SlotMenuScreen.slots.get(i)).typeId == typeId)
                {
                    creature.direction = buffer.getInput().readByte();
                    if (creature.direction != 0)
                    {
                        creature.flyTimer = buffer.getInput().readInt();
                    }
                    else
                    {
                        creature.flyTimer = 0;
                    }
                }
                i++;
            }
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Looks up a team-1 creature by id. Ids with no match leave the packet without effect.
     */
    public static void handleTargetReset(DataBuffer buffer)
    {
        short id;
        Creature2 creature;

        try
        {
            creature = Creature2.findByIdAndTeam(id = buffer.getInput().readShort(), (byte)1);
            if (creature != null)
            {
                // only creatures outside the visible area are reset
                if (creature.posX < Screen.instance.viewX || creature.posX > Screen.instance.viewX + GameConfig.viewWidth)
                {
                    // Example: with viewX 100 and viewWidth 240, a creature at x 50 or x 400 gets
                    // hp 0 and dies, while one at x 200 is left alone.
                    creature.hp = 0;
                    creature.die(null);
                }
            }
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Shows a progress notice for kind 1, a monster, or kind 5, an entry from LabelEntry.names.
     * Other kinds read all four fields and show nothing. Once progress reaches total the notice
     * becomes URGENT, otherwise it is NORMAL. Example: 3/10 is NORMAL, while 10/10 or 12/10 is
     * URGENT.
     */
    public static void handleDamageNotice(DataBuffer buffer)
    {
        short id;
        byte  kind;
        short progress;
        short total;
        MonsterData monster;
        MessageType messageType;

        try
        {
            id = buffer.getInput().readShort();
            kind = buffer.getInput().readByte();
            progress = buffer.getInput().readShort();
            total = buffer.getInput().readShort();
            messageType = MessageType.NORMAL;
            if (progress >= total)
            {
                messageType = MessageType.URGENT;
            }
            if (kind == 1)
            {
                // The short id is cast to byte for the monster lookup, so only its low 8 bits are
                // used. Example: id 300 looks up slot 44.
                monster = Monster.getSlotSprite((int)(byte)id);
                GameHud.showNotice(Strings.levelPrefix + " " + monster.name + ": " + progress + "/" + total, messageType);
            }
            else if (kind == 5)
            {
                // Ids past the end of LabelEntry.names show no notice.
                if (id >= LabelEntry.names.length)
                {
                    return;
                }
                GameHud.showNotice(Strings.namePrefix + " " + LabelEntry.names[id] + ": " + progress + "/" + total, messageType);
            }
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Finds a creature by id and team and, only when isMovable returns false, spawns timed bullet
     * type 56 at the received coordinates, using the creature's moveDir.
     */
    public static void handleHitEffect(DataBuffer buffer)
    {
        short targetY;
        byte  team;
        short id;
        short targetX;
        Creature2 creature;

        try
        {
            id = buffer.getInput().readShort();
            team = buffer.getInput().readByte();
            targetX = buffer.getInput().readShort();
            targetY = buffer.getInput().readShort();
            if ((creature = Creature2.findByTypeAndTeam((int)id, team)) == null)
            {
                return;
            }
            if (!creature.isMovable())
            {
                WorldScene.spawnTimedBullet((short)56, 0, targetX, targetY, id, team, (byte)creature.moveDir, creature);
            }
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Decodes a skill cast by a creature. The part after id and team is read only when the
     * creature exists and isMovable returns false; otherwise the rest of the packet is left
     * unread. Skill ids 10014 and 10016 spawn bullets directly, and every other skill becomes an
     * AttackInfo delivered to the creature.
     */
    public static void handleSkillUse(DataBuffer buffer)
    {
        short   skillId;
        byte    targetMode;
        byte    team;
        short   id;
        short   skillParam;
        short   targetX;
        short   targetY;
        byte    pointCount;
        Creature2 creature;
        Projectile point;
        SpawnEntry source;
        AttackInfo    attack;
        ObjectList    points;
        ObjectList    sources;

        try
        {
            id = buffer.getInput().readShort();
            team = buffer.getInput().readByte();
            points = new ObjectList();
            sources = new ObjectList();
            if ((creature = Creature2.findByTypeAndTeam((int)id, team)) == null)
            {
                return;
            }
            if (!creature.isMovable())
            {
                skillId = buffer.getInput().readShort();
                source = new SpawnEntry(creature.typeId, creature.teamId);
                skillParam = buffer.getInput().readShort();
                targetMode = buffer.getInput().readByte();
                // The special ids are matched before any target data is read, because their
                // layouts differ. 10014 has no further fields, while 10016 has two skipped shorts
                // followed by a counted list of points.
                switch (skillId)
                {
                    case 10014:
                        WorldScene.spawnTimedBullet((short)69, 0, 0, 0, id, team, (byte)creature.moveDir, creature);
                        return;
                    case 10016:
                        buffer.getInput().readShort();
                        buffer.getInput().readShort();
                        pointCount = buffer.getInput().readByte();
                        for (int i = 0; i < pointCount; i++)
                        {
                            // Each point gets its own type-70 bullet. The Projectile is used here
                            // only to hold the coordinate pair.
                            point = new Projectile(buffer.getInput().readShort(), buffer.getInput().readShort());
                            WorldScene.spawnTimedBullet((short)70, 0, point.targetX, point.targetY, id, team, (byte)creature.moveDir, creature);
                        }
                        return;
                    default:
                        // Target modes other than 0 and 2 are folded to 0. Example: a received 1
                        // or 5 becomes 0.
                        if (targetMode != 0 && targetMode != 2)
                        {
                            targetMode = 0;
                        }
                        (attack = new AttackInfo((short)-1, skillId)).setKind((byte)2, (short)0, skillParam);
                        targetX = buffer.getInput().readShort();
                        targetY = buffer.getInput().readShort();
                        pointCount = buffer.getInput().readByte();
                        for (int i = 0; i < pointCount; i++)
                        {
                            points.add(new Projectile(buffer.getInput().readShort(), buffer.getInput().readShort()));
                        }
                        attack.setTargets(targetX, targetY, points, targetMode);
                        sources.add(source);
                        creature.onReceive(attack, sources);
                }
                return;
            }
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Applies a new hp and maxHp to a creature and floats the signed change above it. An attack id
     * other than -1 is recorded on the creature. The update is skipped entirely when the creature
     * is missing or isMovable returns true.
     */
    public static void handleHpUpdate(DataBuffer buffer)
    {
        short  id;
        byte   team;
        int    newHp;
        int    newMaxHp;
        short  attackId;
        short  attackValue;
        String deltaText;
        Creature2 creature;

        try
        {
            id = buffer.getInput().readShort();
            team = buffer.getInput().readByte();
            newHp = buffer.getInput().readInt();
            newMaxHp = buffer.getInput().readInt();
            attackId = buffer.getInput().readShort();
            attackValue = buffer.getInput().readShort();
            if ((creature = Creature2.findByTypeAndTeam((int)id, team)) == null)
            {
                return;
            }
            if (!creature.isMovable())
            {
                creature.maxHp = newMaxHp;
                // Example: hp going from 80 to 95 shows +15, from 80 to 60 shows -20 through plain
                // string conversion, and an unchanged hp shows nothing.
                deltaText = (newHp - creature.hp) + "";
                if (newHp > creature.hp)
                {
                    deltaText = "+" + (newHp - creature.hp);
                }
                if (newHp - creature.hp != 0)
                {
                    // The text sits three quarters of hitHeight above posY. Integer division runs
                    // first, so a hitHeight of 50 gives 50/4*3 = 36.
                    WorldScene.addNotice(deltaText, creature.posX, creature.posY - creature.hitHeight / 4 * 3, (byte)3);
                }
                // hp is written only after the delta text is built, because the delta needs the
                // old value.
                creature.hp = newHp;
                if (attackId != -1)
                {
                    creature.addAttack(attackId, attackValue);
                }
                // When the updated creature is WorldScene.gameState, its position is sent back to
                // the server as a short pair.
                if (creature == WorldScene.gameState)
                {
                    ServerPacketSender.getInstance().sendShortPair((short)creature.posX, (short)creature.posY);
                }
            }
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Reads a name string, takes the remaining bytes as payload and queues both as a DataPacket on
     * EventPump.lowQueue.
     */
    public static void handleDataPacket(DataBuffer buffer)
    {
        String name;
        byte[] data;

        try
        {
            // messageCount is raised before any read, so it counts the packet even when the read
            // fails.
            Cursor.messageCount++;
            name = buffer.getInput().readUTF();
            // the rest of the packet is the payload
            data = new byte[buffer.getInput().available()];
            buffer.getInput().read(data);
            EventPump.lowQueue.push(new DataPacket(name, data));
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Replaces the received text through Strings.replacePairs, where a match at index i is swapped
     * for the entry at i + 1 and the first match wins. The result is shown with messagePrefix, and
     * the cursor is then set from a trailing short.
     */
    public static void handleMessageLookup(DataBuffer buffer)
    {
        String text;

        try
        {
            text = buffer.getInput().readUTF();
            for (int i = 0; i < Strings.replacePairs.length; i++)
            {
                if (text.compareTo(Strings.replacePairs[i]) == 0)
                {
                    text = Strings.replacePairs[i + 1];
                    break;
                }
            }
            Cursor.showText(Strings.messagePrefix + text);
            // This short follows the text in the packet, so it can only be read after the string.
            Cursor.setCursor(0, buffer.getInput().readShort());
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Shows the connecting text and puts Cursor in mode 3. It starts the resource loader before
     * taking the next entry from EventPump.lowQueue into Cursor.handle. Any exception leaves
     * whatever steps already ran in place.
     */
    public static void initSession()
    {
        try
        {
            Cursor.showText(Strings.connectingText);
            Cursor.mode = 3;
            GameCanvas.resourceLoader.start();
            Cursor.handle = EventPump.lowQueue.take();
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * A count of zero or less turns the marker off and leaves Player.cooldowns as it was. A
     * positive count replaces cooldowns with that many shorts and sets flashTimer to 30. Both
     * paths reset lastMana and markerIndex to -1.
     */
    public static void handleBuffSlots(DataBuffer buffer)
    {
        byte count;
        int i;

        try
        {
            if ((count = buffer.getInput().readByte()) <= 0)
            {
                GameHud.markerReady = false;
                Player.lastMana = -1;
                GameHud.markerIndex = -1;
                return;
            }
            GameHud.markerReady = true;
            Player.lastMana = -1;
            Player.cooldowns = new short[count];
            i = 0;
            while (i < count)
            {
                Player.cooldowns[i] = buffer.getInput().readShort();
                i++;
            }
            GameHud.flashTimer = 30;
            GameHud.markerIndex = -1;
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Builds a new Creature2 from the packet and opens it in a PotionMenu panel. The field order
     * is name, four ints for the hp values, level, stamina, body and shield slots, an optional
     * item block, the slot records, then an accessory flag and value.
     */
    public final void handleEntityCreate(DataBuffer buffer)
    {
        byte count;
        short[]  slots;
        int      i;
        byte     present;
        short    value;
        String   itemName;
        PotionMenu menu;
        Unit     unit;
        Creature2   creature;
        ItemData itemData;

        try
        {
            creature = new Creature2();
            creature.name = buffer.getInput().readUTF();
            creature.maxHp = buffer.getInput().readInt();
            creature.baseMaxHp = buffer.getInput().readInt();
            creature.hp = buffer.getInput().readInt();
            creature.lastHp = buffer.getInput().readInt();
            creature.level = buffer.getInput().readShort();
            creature.stamina = buffer.getInput().readShort();
            creature.bodySlot = buffer.getInput().readShort();
            creature.shieldSlot = buffer.getInput().readShort();
            value = buffer.getInput().readShort();
            // A negative value means there is no item block. The linked id and item name follow
            // only when the value is 0 or more.
            if (value >= 0)
            {
                itemData = new ItemData();
                creature.itemData = itemData;
                itemData.itemId = value;
                itemData.linkedId = buffer.getInput().readShort();
                itemName = buffer.getInput().readUTF();
                itemData.name = GameMidlet.identity(itemName);
            }
            // Every slot starts at -1, so entries with no weapon reach applySlots as -1.
            slots = new short[count = buffer.getInput().readByte()];
            for (i = 0; i < slots.length; ++i)
            {
                slots[i] = -1;
            }
            for (i = 0; i < count; ++i)
            {
                // A present entry carries a weapon item followed by a short slot value. The item
                // is stored in stats under the slot index as a string key, such as "0" or "1".
                if ((present = buffer.getInput().readByte()) == 1)
                {
                    unit = readWeaponItem(buffer);
                    creature.stats.put(i + "", unit);
                    value = buffer.getInput().readShort();
                    slots[i] = value;
                }
            }
            creature.applySlots(slots);
            // The accessory value is always read to keep the stream aligned, but it is kept only
            // when the flag byte is 0.
            present = (byte)buffer.getInput().readByte();
            value = buffer.getInput().readShort();
            if (present == 0)
            {
                creature.accessorySlot = value;
            }
            GameCanvas.createMatchPanel(menu = new PotionMenu(creature));
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Passes every remaining byte of the packet to SpriteAnimation.parse with the flag true.
     */
    public static void handleBlob(DataBuffer buffer)
    {
        byte[] data;

        try
        {
            data = new byte[buffer.getInput().available()];
            buffer.getInput().read(data);
            SpriteAnimation.parse(data, true);
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Replaces the gameState coin total with the single int in the packet.
     */
    public static void handleExp(DataBuffer buffer)
    {
        try
        {
            WorldScene.gameState.coins = buffer.getInput().readInt();
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * In low graphics mode the packet is ignored without reading. Otherwise a negative layer id,
     * such as -1, clears WorldScene.backLayer, and any other id builds a new Layer from the id and
     * its parameter.
     */
    public static void handleStatusFlag(DataBuffer buffer)
    {
        byte layerId;
        byte layerParam;

        try
        {
            if (GameCanvas.lowGraphics)
            {
                return;
            }
            layerId = buffer.getInput().readByte();
            layerParam = buffer.getInput().readByte();
            if (layerId < 0)
            {
                WorldScene.backLayer = null;
                return;
            }
            WorldScene.backLayer = new Layer(layerId, layerParam);
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Drives BoardScreen by an action byte. Every action except 7 first creates
     * BoardScreen.instance with 5 if none exists, so actions 2 to 6 always have an instance to
     * use. Action 7 replaces the instance outright and fills its selection from playerInfo. Action
     * values outside 0 to 7 only ensure that the instance exists.
     */
    public final void handleChatCommand(DataBuffer buffer)
    {
        byte  flag;
        byte  action;
        short value;
        int   amount;
        String text;
        Card   card;
        Actor   actor;
        ObjectList actors;

        try
        {
            if ((action = buffer.getInput().readByte()) != 7)
            {
                if (BoardScreen.instance == null)
                {
                    BoardScreen.instance = new BoardScreen((byte)5);
                }
            }
            if (action == 0)
            {
                text = buffer.getInput().readUTF();
                GameCanvas.showMessage(text);
            }
            else if (action == 1)
            {
                text = buffer.getInput().readUTF();
                amount = buffer.getInput().readInt();
                value = buffer.getInput().readShort();
                cachedT = buffer.getInput().readShort();
                actors = new ObjectList();
                // Only positive values get a button, and each button's label is the number itself.
                // The amount and value buttons differ only in their third Actor argument, 1 or 2,
                // and in the icon offset, 0 or 1. The OK button uses 0 and is always added last.
                if (amount > 0)
                {
                    actor = new Actor(amount + "", 1, 1, this);
                    actor.setSpriteOffset(iconSheet, 1, 0, 0);
                    actors.add(actor);
                }
                if (value > 0)
                {
                    actor = new Actor(value + "", 1, 2, this);
                    actor.setSpriteOffset(iconSheet, 1, 1, 0);
                    actors.add(actor);
                }
                actor = new Actor(Strings.okLabel, 1, 0, this);
                actors.add(actor);
                GameCanvas.showDialog(text, actors, false);
            }
            else if (action == 2)
            {
                text = buffer.getInput().readUTF();
                BoardScreen.instance.message = text;
                BoardScreen.instance.state = 1;
            }
            else if (action == 3)
            {
                text = buffer.getInput().readUTF();
                BoardScreen.instance.message = text;
                BoardScreen.instance.state = 2;
            }
            else if (action == 4)
            {
                // Looks up a type-3 card by id in Player.minions and places a copy in slot 0, with
                // the fourth constructor argument fixed at 1, before upgrades are loaded.
                card = Card.findByType((byte)3, buffer.getInput().readShort(), Player.minions);
                if (card != null)
                {
                    card = new Card((byte)3, card.itemCode, card.typeId, (short)1, card.iconFrame, card.level);
                    BoardScreen.slots[0] = card;
                    BoardScreen.loadUpgrades();
                }
                // buildSelection runs even when no card was found, so the board refreshes from its
                // current slots.
                BoardScreen.instance.buildSelection();
            }
            else if (action == 5)
            {
                flag = buffer.getInput().readByte();
                value = buffer.getInput().readShort();
                // A flag of 0 empties slot 1 and resets the multiplier to 1. Otherwise category 4
                // sets the multiplier to 10, category 2 sets it to 20, and any other category
                // keeps the current multiplier. An id not found in Player.minions leaves both slot
                // 1 and the multiplier unchanged.
                if (flag == 0)
                {
                    BoardScreen.slots[1] = null;
                    BoardScreen.levelMultiplier = 1;
                }
                else
                {
                    card = Card.findByType((byte)7, value, Player.minions);
                    if (card != null)
                    {
                        if (card.category == 4)
                        {
                            BoardScreen.levelMultiplier = 10;
                        }
                        else if (card.category == 2)
                        {
                            BoardScreen.levelMultiplier = 20;
                        }
                        card = new Card((byte)7, card.itemCode, card.typeId, (short)1, card.iconFrame, card.level);
                        BoardScreen.slots[1] = card;
                    }
                }
                BoardScreen.instance.buildSelection();
            }
            else if (action == 6)
            {
                flag = buffer.getInput().readByte();
                value = buffer.getInput().readShort();
                // Works like action 5 but for slot 2, and it never changes levelMultiplier.
                if (flag == 0)
                {
                    BoardScreen.slots[2] = null;
                }
                else
                {
                    card = Card.findByType((byte)7, value, Player.minions);
                    if (card != null)
                    {
                        card = new Card((byte)7, card.itemCode, card.typeId, (short)1, card.iconFrame, card.level);
                        BoardScreen.slots[2] = card;
                    }
                }
                BoardScreen.instance.buildSelection();
            }
            else if (action == 7)
            {
                BoardScreen.instance = new BoardScreen((byte)5);
                BoardScreen.instance.setSelection(GameCanvas.playerInfo);
            }
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
    }
}
