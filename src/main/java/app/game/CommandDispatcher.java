/*
 * Routes each incoming server packet, by its signed type code, to one handler, and also keeps a
 * lazily built shared object. handleEvent reads pkt.type once and passes the whole packet either
 * to a static method of PacketHandler or to a method of the object held in
 * GameCanvas.serverHandler; a few codes call a handler that takes no packet at all. Besides
 * dispatch, activate puts up a confirmation dialog on any screen other than the default one, and
 * tick opens the quest dialog. Loading the class registers it under id 97 and then runs the empty
 * cinitclone.
 */
package app.game;

/**
 * One object is shared through getInstance, but the constructor is public, so callers can still
 * build separate ones.
 */
public final class CommandDispatcher extends PacketSenderBase implements MenuHandler {
    private Placeholder queue;
    /**
     * Shared object returned by getInstance; null until the first call, and null again after
     * clears.
     */
    private static CommandDispatcher instance;

    public CommandDispatcher() {
        this.queue = new Placeholder();
    }

    /**
     * Builds the object on the first call and returns that same object afterwards. Once clears
     * sets the field back to null, the next call builds a new object with a new queue.
     */
    public static CommandDispatcher getInstance() {
        if (instance == null) {
            instance = new CommandDispatcher();
        }
        return instance;
    }

    /**
     * Does nothing while the default screen is showing. On any other screen it picks the dialog
     * text and wraps the confirm label in a TextSprite with id 46 owned by the game UI. It keeps
     * that sprite in BattleScene.lastTarget, where other code can reach it, and shows the dialog
     * with it.
     */
    public final void activate() {
        if (GameCanvas.currentScreen != GameCanvas.defaultScreen) {
            String hint = Strings.defaultText;
            // A pending message replaces the default text only when it is non-null and longer than
            // 10 characters. An 11-character message is shown, while a 10-character one is left in
            // place and the default text is used instead. Emptying the message after use stops it
            // from showing again on the next call.
            if (GameCanvas.pendingMessage != null && GameCanvas.pendingMessage.length() > 10) {
                hint = GameCanvas.pendingMessage;
                GameCanvas.pendingMessage = "";
            }
            BattleScene.lastTarget = new TextSprite(Strings.confirmLabel, 46, GameCanvas.gameUi);
            GameCanvas.showDialog(hint, BattleScene.lastTarget, true);
        }
    }

    /**
     * Only asks the canvas to open the quest dialog; any check on whether the dialog appears is
     * made inside GameCanvas.
     */
    public final void tick() {
        GameCanvas.openQuestDialog();
    }

    /**
     * Runs from the static block after registration; its body is empty, so class loading does
     * nothing beyond registering.
     */
    public static void cinitclone() {
    }

    /**
     * Drops the shared object so that the next getInstance builds a fresh one; an object a caller
     * already holds keeps working.
     */
    public static void clears() {
        instance = null;
    }

    /**
     * Each case hands the packet off and returns at once, so exactly one handler runs per packet,
     * and this method reads nothing but the type field. Codes with no case, such as -1, 8 or 34,
     * fall to the default branch and are dropped.
     */
    public final void handleEvent(PacketBuffer pkt) {
        // Handlers sit on two targets: static methods of PacketHandler, and methods of the object
        // in GameCanvas.serverHandler. That field is read again for each packet, so replacing the
        // object redirects later packets at once. While the field is null, the codes routed to it
        // throw a NullPointerException out of this method.
        switch (pkt.type) {
            case -104:
                PacketHandler.handleUnitStats(pkt);
                return;
            case -103:
                PacketHandler.handleWindowOpen(pkt);
                return;
            // Codes -101 and -51 share one handler. onCommandMinus101 receives the packet with its
            // type unchanged, so it can still tell the two apart.
            case -101:
            case -51:
                GameCanvas.serverHandler.onCommandMinus101(pkt);
                return;
            case -100:
                PacketHandler.readRawData(pkt);
                return;
            case -86:
                PacketHandler.handleSlotSet(pkt);
                return;
            case -85:
                PacketHandler.handleCounter(pkt);
                return;
            case -84:
                PacketHandler.handleServerName(pkt);
                return;
            case -83:
                GameCanvas.serverHandler.onCommandMinus83(pkt);
                return;
            case -82:
                PacketHandler.onCommandMinus82(pkt);
                return;
            case -81:
                PacketHandler.handleTextParams(pkt);
                return;
            case -80:
                PacketHandler.handleObjectUpdate(pkt);
                return;
            case -79:
                PacketHandler.handleBuffList(pkt);
                return;
            case -78:
                PacketHandler.loadPartyMembers(pkt);
                return;
            case -77:
                GameCanvas.serverHandler.onCommandMinus77(pkt);
                return;
            case -75:
                PacketHandler.handleMapState(pkt);
                return;
            case -74:
                PacketHandler.handleFriendList(pkt);
                return;
            case -73:
                PacketHandler.handleTradeInfo(pkt);
                return;
            case -72:
                PacketHandler.handleResourceUpdate(pkt);
                return;
            case -71:
                PacketHandler.handleCooldown(pkt);
                return;
            case -70:
                PacketHandler.applyBounds(pkt);
                return;
            case -69:
                PacketHandler.handleDialog(pkt);
                return;
            case -67:
                PacketHandler.onCommandMinus67(pkt);
                return;
            case -66:
                PacketHandler.handleStatInts(pkt);
                return;
            case -64:
                PacketHandler.handleDialogMessage(pkt);
                return;
            case -63:
                PacketHandler.handleQuestUpdate(pkt);
                return;
            case -62:
                PacketHandler.handleItemSlots(pkt);
                return;
            case -61:
                PacketHandler.handleStatUpdate(pkt);
                return;
            case -60:
                PacketHandler.handleEffectBroadcast(pkt);
                return;
            case -59:
                PacketHandler.handleLoginSuccess(pkt);
                return;
            case -58:
                PacketHandler.handleServerList(pkt);
                return;
            case -57:
                PacketHandler.saveLogin(pkt);
                return;
            case -56:
                PacketHandler.handleSpawnObjects(pkt);
                return;
            case -55:
                PacketHandler.handleConnectReply(pkt);
                return;
            case -54:
                GameCanvas.serverHandler.onCommandMinus54(pkt);
                return;
            case -53:
                PacketHandler.handleNotice(pkt);
                return;
            case -52:
                GameCanvas.serverHandler.onCommandMinus52(pkt);
                return;
            case -50:
                GameCanvas.serverHandler.onCommandMinus50(pkt);
                return;
            case -49:
                GameCanvas.serverHandler.onCommandMinus49(pkt);
                return;
            case -48:
                GameCanvas.serverHandler.onCommandMinus48(pkt);
                return;
            case -47:
                PacketHandler.onCommandMinus47(pkt);
                return;
            case -45:
                PacketHandler.onCoinsUpdate(pkt);
                return;
            case -44:
                PacketHandler.onSaveBlob(pkt);
                return;
            case -42:
                GameCanvas.serverHandler.onCommandMinus42(pkt);
                return;
            case -41:
                PacketHandler.onServerMessage(pkt);
                return;
            case -40:
                // Code -40 calls resetSession without the packet, so any payload is left unread.
                PacketHandler.resetSession();
                return;
            case -39:
                PacketHandler.onFileReceived(pkt);
                return;
            case -37:
                PacketHandler.onItemPrice(pkt);
                return;
            case -35:
                PacketHandler.onCommandMinus35(pkt);
                return;
            case -34:
                PacketHandler.onCommandMinus34(pkt);
                return;
            case -33:
                PacketHandler.onSoundData(pkt);
                return;
            case -32:
                GameCanvas.serverHandler.onCommandMinus32(pkt);
                return;
            case -31:
                PacketHandler.onPlayerInfo(pkt);
                return;
            case -30:
                GameCanvas.serverHandler.onCommandMinus30(pkt);
                return;
            case -29:
                GameCanvas.serverHandler.onCommandMinus29(pkt);
                return;
            case -28:
                GameCanvas.serverHandler.onCommandMinus28(pkt);
                return;
            case -26:
                PacketHandler.onLoadScene(pkt);
                return;
            case -25:
                PacketHandler.onItemUpdate(pkt);
                return;
            case -24:
                PacketHandler.onFieldState(pkt);
                return;
            case -23:
                GameCanvas.serverHandler.onCommandMinus23(pkt);
                return;
            case -20:
                GameCanvas.serverHandler.onCommandMinus20(pkt);
                return;
            case -19:
                GameCanvas.serverHandler.onCommandMinus19(pkt);
                return;
            case -15:
                GameCanvas.serverHandler.onCommandMinus15(pkt);
                return;
            case -13:
                PacketHandler.removeItem(pkt);
                return;
            case -12:
                GameCanvas.serverHandler.onCommandMinus12(pkt);
                return;
            case -11:
                GameCanvas.serverHandler.onCommandMinus11(pkt);
                return;
            case -10:
                GameCanvas.serverHandler.onCommandMinus10(pkt);
                return;
            case -7:
                GameCanvas.serverHandler.onCommandMinus7(pkt);
                return;
            case -6:
                PacketHandler.onLoadSaveData(pkt);
                return;
            case -5:
                GameCanvas.serverHandler.onCommandMinus5(pkt);
                return;
            case -4:
                PacketHandler.loadMapData(pkt);
                return;
            case -2:
                // Code -2 answers by sending a ping and likewise ignores the packet's contents.
                PacketHandler.sendPing();
                return;
            // Code 0 has its own case, so a packet whose type is 0 reaches onCommand0 rather than
            // the default branch.
            case 0:
                GameCanvas.serverHandler.onCommand0(pkt);
                return;
            case 1:
                PacketHandler.readEffectList(pkt);
                return;
            case 2:
                PacketHandler.applyObjectEffects(pkt);
                return;
            case 3:
                PacketHandler.handleEntityAction(pkt);
                return;
            case 4:
                PacketHandler.applyObjectUpdate(pkt);
                return;
            case 5:
                PacketHandler.applyObjectRemove(pkt);
                return;
            case 6:
                PacketHandler.applyObjectRevive(pkt);
                return;
            case 7:
                PacketHandler.applyObjectDie(pkt);
                return;
            case 9:
                PacketHandler.setTimeOffsets(pkt);
                return;
            case 10:
                PacketHandler.applyObjectExp(pkt);
                return;
            case 11:
                PacketHandler.spawnItems(pkt);
                return;
            case 12:
                PacketHandler.applyHit(pkt);
                return;
            case 13:
                PacketHandler.markDead(pkt);
                return;
            case 14:
                PacketHandler.readStatusUpdate(pkt);
                return;
            case 15:
                PacketHandler.readShortArray(pkt);
                return;
            case 16:
                PacketHandler.readNpcDefinitions(pkt);
                return;
            case 17:
                PacketHandler.onChatBubble(pkt);
                return;
            case 18:
                PacketHandler.onChatMessage(pkt);
                return;
            case 19:
                GameCanvas.serverHandler.onCommand19(pkt);
                return;
            case 20:
                PacketHandler.onBattleResult(pkt);
                return;
            case 21:
                PacketHandler.onPlayerStats(pkt);
                return;
            case 22:
                PacketHandler.onEquipSlots(pkt);
                return;
            case 23:
                PacketHandler.onSavedBytes(pkt);
                return;
            case 24:
                PacketHandler.onUnitRemove(pkt);
                return;
            case 25:
                PacketHandler.onProgressUpdate(pkt);
                return;
            case 26:
                PacketHandler.onUnitEffect(pkt);
                return;
            case 27:
                PacketHandler.onSkillCast(pkt);
                return;
            case 28:
                PacketHandler.onHpChange(pkt);
                return;
            case 29:
                PacketHandler.onMovePath(pkt);
                return;
            case 30:
                // Code 30 only flushes pending work; the packet is not passed on.
                PacketHandler.flushPending();
                return;
            case 31:
                PacketHandler.handleObjectText(pkt);
                return;
            case 32:
                PacketHandler.handleInventoryList(pkt);
                return;
            case 33:
                PacketHandler.assignEquipment(pkt);
                return;
            case 35:
                GameCanvas.serverHandler.onCommand35(pkt);
                return;
            case 36:
                PacketHandler.handleStateChange(pkt);
                return;
            case 37:
                PacketHandler.handleItemList(pkt);
                return;
            case 38:
                PacketHandler.handleTradeList(pkt);
                return;
            case 39:
                PacketHandler.handleUnitFlags(pkt);
                return;
            case 40:
                PacketHandler.handleGroupUpdate(pkt);
                return;
            case 41:
                PacketHandler.handleUnitState(pkt);
                return;
            case 42:
                PacketHandler.handleUnitLevel(pkt);
                return;
            case 44:
                GameCanvas.serverHandler.onCommand44(pkt);
                return;
            case 45:
                PacketHandler.handleSlotUpdate2(pkt);
                return;
            case 47:
                PacketHandler.handleMapData(pkt);
                return;
            case 48:
                PacketHandler.handleBinaryData(pkt);
                return;
            case 49:
                PacketHandler.handleListUpdate(pkt);
                return;
            case 50:
                // Code 50 only refreshes the display, again without reading the packet.
                PacketHandler.refreshDisplay();
                return;
            default:
                // Debug text for an unknown command; the result is not used.
                new StringBuffer(">>>>>>>>client k co cmd=").append(pkt.type).toString();
                return;
        }
    }

    static {
        // Registration runs before cinitclone, once, when the class is first loaded.
        Static.regClass(97);
        cinitclone();
    }
}
