/*
 * Routes each received packet to one handler chosen by its type code, and shows a confirm dialog
 * or an error screen when the connection changes state. A single shared instance is created on
 * demand by getInstance and dropped by clearStatics. bindTo sends most types to a static
 * PacketHandler method; the rest go to methods of the GameCanvas.worldHandler object, which is
 * read again on each call. activate shows a pending error or a default text only while the current
 * screen differs from the pending one, and deactivate hands over to GameCanvas.showErrorMessage.
 */
package game2;

public final class CommandHandler extends NetworkSenderBase implements ActionListener {
   private Placeholder2 queue = new Placeholder2();
   /**
    * The shared handler: it is created by the first getInstance call and cleared by clearStatics.
    */
   private static CommandHandler instance;
   
   static {
      // Registers class id 97 at load. initStatics is empty, so instance stays null until it is
      // first requested.
      Static.regClass(97);
      initStatics();
   }

   /**
    * Creates the handler on first use. After clearStatics the next call builds a new object, so a
    * reference held from before the clear is not the one later calls return.
    */
   public static CommandHandler getInstance() {
      if(instance == null) {
         instance = new CommandHandler();
      }

      return instance;
   }

   public final void activate() {
      // The dialog is shown only when the current screen is not the pending one; otherwise
      // activate has no effect.
      if(GameCanvas.screen != GameCanvas.pendingScreen) {
         String message = Strings.defaultText;
         // A pending error is shown only if it is longer than 10 characters, and it is then used
         // up by resetting it to an empty string. A 10-character error is skipped and kept, and
         // the default text is shown instead.
         if(GameCanvas.pendingError != null && GameCanvas.pendingError.length() > 10) {
            message = GameCanvas.pendingError;
            GameCanvas.pendingError = "";
         }

         // The confirm button carries action 46 with playerInfo as its target. It is stored in
         // WorldScene.sideButton and also passed to the dialog.
         WorldScene.sideButton = new Actor(Strings.confirmLabel, 46, GameCanvas.playerInfo);
         GameCanvas.showDialogFromMenu(message, WorldScene.sideButton, true);
      }

   }

   public final void deactivate() {
      GameCanvas.showErrorMessage();
   }

   /**
    * Each case ends in break, so exactly one handler runs per packet, and the packet object itself
    * is passed on. Handlers reached through worldHandler depend on that field being set when the
    * packet arrives.
    */
   public final void bindTo(DataBuffer packet) {
      switch(packet.type) {
      case -104:
         PacketHandler.handleSetStat(packet);
         break;
      case -103:
         PacketHandler.handleOpenDialog(packet);
         break;
      // Types -101 and -51 are the only pair here that share one handler.
      case -101:
      case -51:
         GameCanvas.worldHandler.handleWorldNeg101(packet);
         break;
      case -100:
         PacketHandler.storeRawData(packet);
         break;
      case -86:
         PacketHandler.handleSkillSlot(packet);
         break;
      case -85:
         PacketHandler.handleCounter(packet);
         break;
      case -84:
         PacketHandler.handleSetTitle(packet);
         break;
      case -83:
         GameCanvas.worldHandler.handleWorldNeg83(packet);
         break;
      case -82:
         PacketHandler.handleCacheEntry(packet);
         break;
      case -81:
         PacketHandler.handleSetStrings(packet);
         break;
      case -80:
         PacketHandler.handleObjectUpdate(packet);
         break;
      case -79:
         PacketHandler.onQuestUpdate(packet);
         break;
      case -78:
         PacketHandler.readClassList(packet);
         break;
      case -77:
         GameCanvas.worldHandler.handleWorldNeg77(packet);
         break;
      case -75:
         PacketHandler.onStatsUpdate(packet);
         break;
      case -74:
         PacketHandler.onRoomState(packet);
         break;
      case -73:
         PacketHandler.onBattleState(packet);
         break;
      case -72:
         PacketHandler.onDataPackUpdate(packet);
         break;
      case -71:
         PacketHandler.onItemUpdate2(packet);
         break;
      case -70:
         PacketHandler.onViewportSet(packet);
         break;
      case -69:
         PacketHandler.onRoomJoin(packet);
         break;
      case -67:
         PacketHandler.handleSkillSlotUpdate(packet);
         break;
      case -66:
         PacketHandler.handleStatsValues(packet);
         break;
      case -64:
         PacketHandler.handleAlertMessage(packet);
         break;
      case -63:
         PacketHandler.handleQuestUpdate(packet);
         break;
      case -62:
         PacketHandler.handlePlayerStatuses(packet);
         break;
      case -61:
         PacketHandler.handleStatUpdate(packet);
         break;
      case -60:
         PacketHandler.notifyRoomStateChange(packet);
         break;
      case -59:
         PacketHandler.showLoginInfo(packet);
         break;
      case -58:
         PacketHandler.handleMenuItems(packet);
         break;
      case -57:
         PacketHandler.saveLoginCredentials(packet);
         break;
      case -56:
         PacketHandler.handleMonsterSpawn(packet);
         break;
      case -55:
         PacketHandler.handleLoadScreen(packet);
         break;
      case -54:
         GameCanvas.worldHandler.handleWorldNeg54(packet);
         break;
      case -53:
         PacketHandler.handleServerNotice(packet);
         break;
      case -52:
         GameCanvas.worldHandler.handleWorldNeg52(packet);
         break;
      case -50:
         GameCanvas.worldHandler.handleWorldNeg50(packet);
         break;
      case -49:
         GameCanvas.worldHandler.handleWorldNeg49(packet);
         break;
      case -48:
         GameCanvas.worldHandler.handleWorldNeg48(packet);
         break;
      case -47:
         PacketHandler.handleStatusFlag(packet);
         break;
      case -45:
         PacketHandler.handleExp(packet);
         break;
      case -44:
         PacketHandler.handleBlob(packet);
         break;
      case -42:
         GameCanvas.worldHandler.handleWorldNeg42(packet);
         break;
      case -41:
         PacketHandler.handleMessageLookup(packet);
         break;
      // initSession takes no packet, so any payload of this type is not read here. The same holds
      // for sendHeartbeat, flushSave and resetView further down.
      case -40:
         PacketHandler.initSession();
         break;
      case -39:
         PacketHandler.handleDataPacket(packet);
         break;
      case -37:
         PacketHandler.handleBuffTimers(packet);
         break;
      case -35:
         PacketHandler.handleNotice(packet);
         break;
      case -34:
         PacketHandler.handleRefresh(packet);
         break;
      case -33:
         PacketHandler.onMapData(packet);
         break;
      case -32:
         GameCanvas.worldHandler.handleWorldNeg32(packet);
         break;
      case -31:
         PacketHandler.onAlert(packet);
         break;
      case -30:
         GameCanvas.worldHandler.handleWorldNeg30(packet);
         break;
      case -29:
         GameCanvas.worldHandler.handleWorldNeg29(packet);
         break;
      case -28:
         GameCanvas.worldHandler.handleWorldNeg28(packet);
         break;
      case -26:
         PacketHandler.handleSaveName(packet);
         break;
      case -25:
         PacketHandler.onEffectUpdate(packet);
         break;
      case -24:
         PacketHandler.onObjectState(packet);
         break;
      case -23:
         GameCanvas.worldHandler.handleWorldNeg23(packet);
         break;
      case -20:
         GameCanvas.worldHandler.handleWorldNeg20(packet);
         break;
      case -19:
         GameCanvas.worldHandler.handleWorldNeg19(packet);
         break;
      case -15:
         GameCanvas.worldHandler.handleWorldNeg15(packet);
         break;
      case -13:
         PacketHandler.handleItemRemoved(packet);
         break;
      case -12:
         GameCanvas.worldHandler.handleWorldNeg12(packet);
         break;
      case -11:
         GameCanvas.worldHandler.handleWorldNeg11(packet);
         break;
      case -10:
         GameCanvas.worldHandler.handleWorldNeg10(packet);
         break;
      case -7:
         GameCanvas.worldHandler.handleWorldNeg7(packet);
         break;
      case -6:
         PacketHandler.restoreSaveData(packet);
         break;
      case -5:
         GameCanvas.worldHandler.handleWorldNeg5(packet);
         break;
      case -4:
         PacketHandler.loadEntities(packet);
         break;
      case -2:
         PacketHandler.sendHeartbeat();
         break;
      // Types 0, 19, 35 and 44 are the only positive types routed to worldHandler; all the other
      // positive types go to PacketHandler.
      case 0:
         GameCanvas.worldHandler.handleWorld0(packet);
         break;
      case 1:
         PacketHandler.readParticles(packet);
         break;
      case 2:
         PacketHandler.handleDropItems(packet);
         break;
      case 3:
         PacketHandler.handleEntityAction(packet);
         break;
      case 4:
         PacketHandler.handleEntitySpawn(packet);
         break;
      case 5:
         PacketHandler.handleEntityDespawn(packet);
         break;
      case 6:
         PacketHandler.handleEntityRevive(packet);
         break;
      case 7:
         PacketHandler.handleObjectDie(packet);
         break;
      case 9:
         PacketHandler.handleCounters(packet);
         break;
      case 10:
         PacketHandler.handleExpGain(packet);
         break;
      case 11:
         PacketHandler.spawnItemDrops(packet);
         break;
      case 12:
         PacketHandler.applyHitEffect(packet);
         break;
      case 13:
         PacketHandler.markDisabled(packet);
         break;
      case 14:
         PacketHandler.updateCharacterState(packet);
         break;
      case 15:
         PacketHandler.loadShortTable(packet);
         break;
      case 16:
         PacketHandler.spawnMonsters(packet);
         break;
      case 17:
         PacketHandler.onSpeechBubble(packet);
         break;
      case 18:
         PacketHandler.onChatMessage(packet);
         break;
      case 19:
         GameCanvas.worldHandler.handleWorld19(packet);
         break;
      case 20:
         PacketHandler.handleFighterUpdate(packet);
         break;
      case 21:
         PacketHandler.handleLoginState(packet);
         break;
      case 22:
         PacketHandler.handleEquipSlots(packet);
         break;
      case 23:
         PacketHandler.handleQuestFlags(packet);
         break;
      case 24:
         PacketHandler.handleTargetReset(packet);
         break;
      case 25:
         PacketHandler.handleDamageNotice(packet);
         break;
      case 26:
         PacketHandler.handleHitEffect(packet);
         break;
      case 27:
         PacketHandler.handleSkillUse(packet);
         break;
      case 28:
         PacketHandler.handleHpUpdate(packet);
         break;
      case 29:
         PacketHandler.handleBuffSlots(packet);
         break;
      case 30:
         PacketHandler.flushSave();
         break;
      case 31:
         PacketHandler.handleNameChange(packet);
         break;
      case 32:
         PacketHandler.handleInventoryList(packet);
         break;
      case 33:
         PacketHandler.applySkillEffect(packet);
         break;
      case 35:
         GameCanvas.worldHandler.handleWorld35(packet);
         break;
      case 36:
         PacketHandler.handleSetMode(packet);
         break;
      case 37:
         PacketHandler.handleGroupUpdate(packet);
         break;
      case 38:
         PacketHandler.handleItemList2(packet);
         break;
      case 39:
         PacketHandler.handleItemState(packet);
         break;
      case 40:
         PacketHandler.handleMenu(packet);
         break;
      case 41:
         PacketHandler.handleSetCooldown(packet);
         break;
      case 42:
         PacketHandler.handleSetTimer(packet);
         break;
      case 44:
         GameCanvas.worldHandler.handleWorld44(packet);
         break;
      case 45:
         PacketHandler.handleEquipment(packet);
         break;
      case 47:
         PacketHandler.handleSoundData(packet);
         break;
      case 48:
         PacketHandler.handleDataPacket2(packet);
         break;
      case 49:
         PacketHandler.handleRankings(packet);
         break;
      case 50:
         PacketHandler.resetView();
         break;
      // Types with no case, such as 8, 34, 43 and 46, land here and change no state, so such
      // packets are in effect ignored.
      default:
         new StringBuffer(">>>>>>>>client k co cmd=").append(packet.type).toString();
      }

   }

   /**
    * Nothing to set at load time; instance starts null by default.
    */
   public static void initStatics() {}

   /**
    * Drops the shared handler and its queue; the next getInstance builds both anew.
    */
   public static void clearStatics() {
      instance = null;
   }
}
