/*
 * Routes each incoming PacketBuffer to one handler, chosen by its signed type code. onShow() shows
 * a popup with a pending or default message, and onHide() shows the connection error. A single
 * lazily created instance is shared through getInstance() until clears() drops it. onCommand() is
 * one switch: most cases call a static PacketHandler method, some call instance methods on
 * GameState.packetHandler, and a few call handlers that take no packet.
 */
package game;

public final class MessageRouter extends PacketBase implements CommandListener {

	private Marker sendQueue = new Marker();

	private static MessageRouter instance;

	static {
		Static.regClass(97);
		cinitclone();
	}

	public static void cinitclone() {
	}

	/**
	 * The first call creates the instance. After clears(), the next call builds a new one, so
	 * references kept from before still point at the old object.
	 */
	public static MessageRouter getInstance() {
		if (instance == null) {
			instance = new MessageRouter();
		}

		return instance;
	}

	public final void onShow() {
		// Nothing is shown when GameState.stage equals GameState.netStatus. Otherwise the default
		// message is used unless the pending message is longer than 10 characters. In that case
		// the pending message is shown and replaced with an empty string, so the next call falls
		// back to the default. A pending message of exactly 10 characters is ignored and kept.
		if (GameState.stage != GameState.netStatus) {
			String message = Strings.defaultMessage;
			if (GameState.pendingMessage != null && GameState.pendingMessage.length() > 10) {
				message = GameState.pendingMessage;
				GameState.pendingMessage = "";
			}

			// The button is stored in BattleScene.unusedButton, given id 46 and GameState.player
			// as its owner, then passed to the popup.
			BattleScene.unusedButton = new Widget(Strings.ok, 46,
					GameState.player);
			GameState.showPopupWithButton(message, BattleScene.unusedButton,
					true);
		}

	}

	/**
	 * Delegates to GameState.showConnectionError() with no checks.
	 */
	public final void onHide() {
		GameState.showConnectionError();
	}

	public final void onCommand(PacketBuffer data) {
		// Every case ends with break, so the order of the cases has no effect and no packet
		// reaches two handlers.
		switch (data.type) {
		case -104:
			PacketHandler.handleEntityStat(data);
			break;
		case -103:
			PacketHandler.handleOpenDialog(data);
			break;
		// -101 and -51 share one handler, which receives the whole buffer, type included.
		case -101:
		case -51:
			// Handlers reached through GameState.packetHandler are instance methods, so these
			// cases depend on that field being set; the static PacketHandler calls do not.
			GameState.packetHandler.dispatchRoutedData(data);
			break;
		case -100:
			PacketHandler.storePendingData(data);
			break;
		case -86:
			PacketHandler.handleEffectUpdate(data);
			break;
		case -85:
			PacketHandler.handleCounterUpdate(data);
			break;
		case -84:
			PacketHandler.handleSetString(data);
			break;
		case -83:
			// Like -101 and -51, this code goes to the shared instance rather than a static
			// method; so do -77, -54, -52, -50, -49, -48, -42, -32, -30, -29, -28, -23, -20, -19,
			// -15, -12, -11, -10, -7 and -5.
			GameState.packetHandler.openItemWindow(data);
			break;
		case -82:
			PacketHandler.handleStatsUpdate2(data);
			break;
		case -81:
			PacketHandler.handleStringTable(data);
			break;
		case -80:
			PacketHandler.handleSpawn(data);
			break;
		case -79:
			PacketHandler.handleBuffUpdate(data);
			break;
		case -78:
			PacketHandler.loadTitles(data);
			break;
		case -77:
			GameState.packetHandler.handleDuelPacket(data);
			break;
		case -75:
			PacketHandler.handleScoreUpdate(data);
			break;
		case -74:
			PacketHandler.handleRoomUpdate(data);
			break;
		case -73:
			PacketHandler.handleTeamUpdate(data);
			break;
		case -72:
			PacketHandler.handleMapData(data);
			break;
		case -71:
			PacketHandler.handleItemUpdate(data);
			break;
		case -70:
			PacketHandler.handleViewOffset(data);
			break;
		case -69:
			PacketHandler.handleServerNotice2(data);
			break;
		case -67:
			PacketHandler.handleSkillSlot(data);
			break;
		case -66:
			PacketHandler.handleStatsUpdate(data);
			break;
		case -64:
			PacketHandler.handleChatMessage(data);
			break;
		case -63:
			PacketHandler.handleQuestUpdate(data);
			break;
		case -62:
			PacketHandler.handleEntityProperties(data);
			break;
		case -61:
			PacketHandler.handleStatCounters(data);
			break;
		case -60:
			PacketHandler.handleStatusBroadcast(data);
			break;
		case -59:
			PacketHandler.handleLoginInfo(data);
			break;
		case -58:
			PacketHandler.handleOptionList(data);
			break;
		case -57:
			PacketHandler.handleSavedLogin(data);
			break;
		case -56:
			PacketHandler.handleMapObjects(data);
			break;
		case -55:
			PacketHandler.handleBattleStart2(data);
			break;
		case -54:
			GameState.packetHandler.handleNpcDialog(data);
			break;
		case -53:
			PacketHandler.handleMessageDialog(data);
			break;
		case -52:
			GameState.packetHandler.handleClanPacket(data);
			break;
		case -50:
			GameState.packetHandler.handleHotbarUpdate(data);
			break;
		case -49:
			GameState.packetHandler.handleTradeUpdate(data);
			break;
		case -48:
			GameState.packetHandler.handleDialogAction(data);
			break;
		case -47:
			PacketHandler.handleStatusEffect(data);
			break;
		case -45:
			PacketHandler.handleGoldUpdate(data);
			break;
		case -44:
			PacketHandler.handleResourcePack(data);
			break;
		case -42:
			GameState.packetHandler.handleNewPlayer(data);
			break;
		case -41:
			PacketHandler.handleServerSwitch(data);
			break;
		case -40:
			// -40 starts loading without receiving the buffer, so nothing in the packet is read on
			// this path.
			PacketHandler.beginLoad();
			break;
		case -39:
			PacketHandler.handleMailData(data);
			break;
		case -37:
			PacketHandler.handleItemTimer(data);
			break;
		case -35:
			PacketHandler.handleNpcTalk(data);
			break;
		case -34:
			PacketHandler.handleItemSelection(data);
			break;
		case -33:
			PacketHandler.onRawData(data);
			break;
		case -32:
			GameState.packetHandler.onMapItem(data);
			break;
		case -31:
			PacketHandler.onDialog(data);
			break;
		case -30:
			GameState.packetHandler.onShopData(data);
			break;
		case -29:
			GameState.packetHandler.onWorldItems(data);
			break;
		case -28:
			GameState.packetHandler.loadPlayerInfo(data);
			break;
		case -26:
			PacketHandler.handleServerNotice(data);
			break;
		case -25:
			PacketHandler.onItemList(data);
			break;
		case -24:
			PacketHandler.onSpriteStatus(data);
			break;
		case -23:
			GameState.packetHandler.onEntityUpdate(data);
			break;
		case -20:
			GameState.packetHandler.openMenuOptions(data);
			break;
		case -19:
			GameState.packetHandler.showServerMenu(data);
			break;
		case -15:
			GameState.packetHandler.handleEntityAction(data);
			break;
		case -13:
			PacketHandler.handleItemRemoval(data);
			break;
		case -12:
			GameState.packetHandler.updateStats(data);
			break;
		case -11:
			GameState.packetHandler.handleMapPlayerUpdate(data);
			break;
		case -10:
			GameState.packetHandler.handleNpcUpdate(data);
			break;
		case -7:
			GameState.packetHandler.handleData(data);
			break;
		case -6:
			PacketHandler.loadSaveData(data);
			break;
		case -5:
			GameState.packetHandler.applyObjectUpdate(data);
			break;
		case -4:
			PacketHandler.readMapEntities(data);
			break;
		case -2:
			// -2 likewise ignores the buffer and only calls requestRefresh().
			PacketHandler.requestRefresh();
			break;
		// Among non-negative codes, only 0, 19, 35 and 44 go to the shared packetHandler instance;
		// all the others call static methods.
		case 0:
			GameState.packetHandler.handleSlotAck(data);
			break;
		case 1:
			PacketHandler.readParticles(data);
			break;
		case 2:
			PacketHandler.loadDropTable(data);
			break;
		case 3:
			PacketHandler.handleObjectAction(data);
			break;
		case 4:
			PacketHandler.handleObjectSpawn(data);
			break;
		case 5:
			PacketHandler.resetMonster(data);
			break;
		case 6:
			PacketHandler.reviveCharacter(data);
			break;
		case 7:
			PacketHandler.handleOutOfBoundSync(data);
			break;
		case 9:
			PacketHandler.readMapSize(data);
			break;
		case 10:
			PacketHandler.sendObjUpdatePacket(data);
			break;
		case 11:
			PacketHandler.spawnDrops(data);
			break;
		case 12:
			PacketHandler.handleHit(data);
			break;
		case 13:
			PacketHandler.handleMobDeath(data);
			break;
		case 14:
			PacketHandler.updateAppearance(data);
			break;
		case 15:
			PacketHandler.loadShortTable(data);
			break;
		case 16:
			PacketHandler.spawnMonsters(data);
			break;
		case 17:
			PacketHandler.onPlayerSpeech(data);
			break;
		case 18:
			PacketHandler.onServerMessage(data);
			break;
		case 19:
			GameState.packetHandler.onObjectState(data);
			break;
		case 20:
			PacketHandler.handleBattleStart(data);
			break;
		case 21:
			PacketHandler.handleEnterWorld(data);
			break;
		case 22:
			PacketHandler.handleSkillSlots(data);
			break;
		case 23:
			PacketHandler.handleScriptData(data);
			break;
		case 24:
			PacketHandler.handleUnequip(data);
			break;
		case 25:
			PacketHandler.handleProgressMessage(data);
			break;
		case 26:
			PacketHandler.handleItemUse(data);
			break;
		case 27:
			PacketHandler.handleSkillEffect(data);
			break;
		case 28:
			PacketHandler.handleDamageUpdate(data);
			break;
		case 29:
			PacketHandler.handleTeamList(data);
			break;
		case 30:
			// 30 and 50 call their handlers without the buffer, as -40 and -2 do.
			PacketHandler.syncPending();
			break;
		case 31:
			PacketHandler.handleEntityTitle(data);
			break;
		case 32:
			PacketHandler.handleInventoryUpdate(data);
			break;
		case 33:
			PacketHandler.handleStatusChange(data);
			break;
		case 35:
			GameState.packetHandler.handlePendingPacket(data);
			break;
		case 36:
			PacketHandler.handleSetFlag(data);
			break;
		case 37:
			PacketHandler.handleGroupUpdate(data);
			break;
		case 38:
			PacketHandler.handleListUpdate(data);
			break;
		case 39:
			PacketHandler.handleItemState(data);
			break;
		case 40:
			PacketHandler.handleDialog(data);
			break;
		case 41:
			PacketHandler.handleEntityFlag(data);
			break;
		case 42:
			PacketHandler.handleEntityValue(data);
			break;
		case 44:
			GameState.packetHandler.handleWindowUpdate(data);
			break;
		case 45:
			PacketHandler.handleSlotUpdate(data);
			break;
		case 47:
			PacketHandler.handleMapData2(data);
			break;
		case 48:
			PacketHandler.handleBinaryData(data);
			break;
		case 49:
			PacketHandler.handleStoreUpdate(data);
			break;
		case 50:
			PacketHandler.restartTransition();
			break;
		// Codes in the gaps of the numbering, such as -1, 8, 34, 43 and 46, and any code above 50
		// or below -104 land here, where no handler runs.
		default:
			(new StringBuffer(">>>>>>>>client k co cmd=")).append(data.type)
					.toString();
		}

	}

	/**
	 * Drops the shared instance, so the next getInstance() builds a new router.
	 */
	public static void clears() {
		instance = null;
	}
}
