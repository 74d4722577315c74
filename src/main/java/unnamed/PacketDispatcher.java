/*
 * Routes each incoming NetMessage by its id to one handler, either a static ServerPacketHandler
 * method or a method on the PirateWarCanvas.cameraState object, and also supplies a prompt dialog
 * and a connection-error hook. A single shared instance is built lazily by getInstance() and
 * dropped by clears(). Every case ends in break, so a message reaches at most one handler, and ids
 * with no case fall to default, where none runs. Most handlers receive the message itself; a few
 * ids trigger a handler that takes no argument.
 */
package unnamed;

public final class PacketDispatcher extends PacketSenderBase implements DialogHost {
    /**
     * Created with each dispatcher, so clears() followed by getInstance() also yields a new
     * buffer.
     */
    private PacketBuffer buffer = new PacketBuffer();
    private static PacketDispatcher instance;

    /**
     * The instance is created on the first call and reused afterwards; after clears() the next
     * call builds a new one.
     */
    public static PacketDispatcher getInstance() {
        if (instance == null) {
            instance = new PacketDispatcher();
        }
        return instance;
    }

    public final void showInputDialog() {

        // Does nothing while the loader is the current screen.
        if (PirateWarCanvas.currentScreen != PirateWarCanvas.loader) {

            String label = Strings.defaultPrompt;

            // A pending message replaces the default prompt only when longer than 10 characters,
            // and is then emptied so it is not shown twice; e.g. an 8-character message leaves the
            // default prompt and stays pending.
            if (PirateWarCanvas.pendingMessage != null) {

                if (PirateWarCanvas.pendingMessage.length() > 10) {

                    label = PirateWarCanvas.pendingMessage;
                    PirateWarCanvas.pendingMessage = "";
                }
            }

            // The button is stored in BattleScreen.partyButton, and its action id 46 is handled by
            // worldScreen.
            BattleScreen.partyButton = new MenuItem(Strings.inputLabel, 46, PirateWarCanvas.worldScreen);
            PirateWarCanvas.showDialogWithButton(label, BattleScreen.partyButton, true);
        }
    }

    /**
     * Only shows the connection error through PirateWarCanvas; no dispatcher state changes.
     */
    public final void refresh() {
        PirateWarCanvas.showConnectionError();
    }

    /**
     * The switch is on message.id alone; ids sent to cameraState are spread through both the
     * negative and non-negative ranges rather than grouped, so find a case by its number, not by
     * its handler.
     */
    public final void dispatch(NetMessage message) {

        // Negative ids with no case, which reach default: -102, -99 to -87, -76, -68, -65, -46,
        // -43, -38, -36, -27, -22, -21, -18 to -16, -14, -9, -8, -3 and -1.
        switch (message.id) {
            case -104: {
                ServerPacketHandler.handleCharacterStat(message);
                break;
            }

            case -103: {
                ServerPacketHandler.handleDialogOpen(message);
                break;
            }

            // -101 and -51 share one block, so both reach onCameraShake with the message
            // unchanged; the handler must read message.id itself to tell them apart. Each camera
            // case reads PirateWarCanvas.cameraState at dispatch time, so whichever object is
            // current then receives the call.
            case -101:
            case -51: {
                PirateWarCanvas.cameraState.onCameraShake(message);
                break;
            }


            // -100 follows -101 in the source, but a switch does not depend on case order; each id
            // jumps to its own block wherever it sits.
            case -100: {

                ServerPacketHandler.readPayload(message);
                break;
            }


            case -86: {
                ServerPacketHandler.handleItemMenu(message);
                break;
            }


            case -85: {
                ServerPacketHandler.handleRankUpdate(message);
                break;
            }
            case -84: {
                ServerPacketHandler.handleServerName(message);
                break;
            }
            case -83: {
                PirateWarCanvas.cameraState.onCameraSnap(message);
                break;
            }


            case -82: {
                ServerPacketHandler.handleRegistryUpdate(message);
                break;
            }

            case -81: {
                ServerPacketHandler.handleNameList(message);
                break;
            }

            case -80: {
                ServerPacketHandler.handleEntityUpdate(message);
                break;
            }


            case -79: {
                ServerPacketHandler.handleBuffList(message);
                break;
            }

            case -78: {
                ServerPacketHandler.readClassList(message);
                break;
            }

            case -77: {
                PirateWarCanvas.cameraState.onCameraTarget(message);
                break;
            }

            case -75: {

                ServerPacketHandler.handleUpdateStats(message);
                break;
            }
            case -74: {

                ServerPacketHandler.handlePlayerList(message);
                break;
            }

            case -73: {
                ServerPacketHandler.handleRankData(message);
                break;
            }

            case -72: {

                ServerPacketHandler.handleDownloadState(message);
                break;
            }


            case -71: {
                ServerPacketHandler.handleSetItemTimer(message);
                break;
            }
            case -70: {
                ServerPacketHandler.handleSetLighting(message);
                break;
            }
            case -69: {

                ServerPacketHandler.handleLoadScreen(message);
                break;
            }


            case -67: {
                ServerPacketHandler.handleEffectUpdate(message);
                break;
            }
            case -66: {

                ServerPacketHandler.handleStatsUpdate(message);
                break;


            }


            case -64: {


                ServerPacketHandler.handleAlert(message);
                break;
            }

            case -63: {

                ServerPacketHandler.handleQuestUpdate(message);
                break;
            }

            case -62: {
                ServerPacketHandler.handleUnitEquipment(message);
                break;
            }

            case -61: {
                ServerPacketHandler.handleCounterUpdate(message);
                break;
            }


            case -60: {
                ServerPacketHandler.handleStatusUpdate(message);
                break;

            }

            case -59: {

                ServerPacketHandler.handleLoginInfo(message);
                break;
            }

            case -58: {

                ServerPacketHandler.handleOptionsMenu(message);
                break;
            }
            // This and several later cases have no braces; that is only a style difference, since
            // each still ends with break before the next label.
            case -57:

                ServerPacketHandler.saveLoginName(message);
                break;

            case -56: {
                ServerPacketHandler.handleMapObjectsUpdate(message);
                break;

            }


            case -55: {

                ServerPacketHandler.handleBattleResult(message);
                break;
            }


            case -54: {
                PirateWarCanvas.cameraState.onCameraFocus(message);
                break;
            }

            case -53: {
                ServerPacketHandler.handleChatNotice(message);
                break;
            }


            case -52: {
                PirateWarCanvas.cameraState.onCameraPan(message);
                break;
            }

            case -50: {
                PirateWarCanvas.cameraState.onCameraZoom(message);
                break;
            }
            case -49: {
                PirateWarCanvas.cameraState.onCameraTilt(message);
                break;
            }
            case -48: {
                PirateWarCanvas.cameraState.onCameraReset(message);
                break;
            }


            case -47:
                ServerPacketHandler.setPlayerBuff(message);
                break;

            case -45: {
                ServerPacketHandler.setCoins(message);
                break;
            }

            case -44:
                ServerPacketHandler.handleImageData(message);
                break;
            case -42: {
                PirateWarCanvas.cameraState.onCameraFade(message);
                break;
            }

            case -41:
                ServerPacketHandler.showServerMessage(message);
                break;
            // initSession is called without the message, so no payload under -40 is read by this
            // case.
            case -40:
                ServerPacketHandler.initSession();
                break;

            case -39:
                ServerPacketHandler.saveRecord(message);
                break;





            case -37: {

                ServerPacketHandler.updateItemDuration(message);
                break;
            }

            case -35: {
                ServerPacketHandler.showChatMessage(message);
                break;
            }

            case -34: {

                ServerPacketHandler.handleBanner(message);
                break;
            }

            case -33: {

                ServerPacketHandler.onBinaryData(message);
                break;
            }


            case -32: {
                PirateWarCanvas.cameraState.onCameraBounds(message);
                break;
            }


            case -31: {

                ServerPacketHandler.onSystemMessage(message);
                break;
            }

            case -30: {
                PirateWarCanvas.cameraState.onCameraLock(message);
                break;
            }
            case -29: {
                PirateWarCanvas.cameraState.onCameraFollow(message);
                break;
            }
            case -28: {
                PirateWarCanvas.cameraState.onCameraMode(message);
                break;
            }
            case -26: {
                ServerPacketHandler.resetNetworkState(message);
                break;
            }

            case -25: {
                ServerPacketHandler.onEffectList(message);
                break;
            }

            case -24: {
                ServerPacketHandler.onUnitStatus(message);
                break;
            }


            case -23: {

                PirateWarCanvas.cameraState.onCameraFlash(message);
                break;
            }

            case -20: {
                PirateWarCanvas.cameraState.onCameraTimer(message);
                break;
            }

            case -19: {
                PirateWarCanvas.cameraState.onCameraCut(message);
                break;
            }

            case -15: {
                PirateWarCanvas.cameraState.onCameraEdge(message);
                break;
            }


            case -13: {


                ServerPacketHandler.handleCooldown(message);
                break;
            }


            case -12: {
                PirateWarCanvas.cameraState.onCameraLimit(message);
                break;
            }


            case -11: {
                PirateWarCanvas.cameraState.onCameraOffset(message);
                break;
            }

            case -10: {


                PirateWarCanvas.cameraState.onCameraSpeed(message);
                break;
            }


            case -7: {
                PirateWarCanvas.cameraState.onCameraRoll(message);
                break;
            }


            case -6: {
                ServerPacketHandler.loadGameData(message);
                break;
            }

            case -5: {
                PirateWarCanvas.cameraState.onCameraNear(message);
                break;
            }

            case -4:

                ServerPacketHandler.loadEntities(message);


                break;

            // -2 likewise calls a handler with no argument and ignores the message's payload.
            case -2: {

                ServerPacketHandler.sendPendingRequest();
                break;
            }


            // 0 is the first non-negative id; from here cases run up to 50, and 8, 34, 43 and 46
            // have no case and fall to default.
            case 0: {
                PirateWarCanvas.cameraState.onCameraStart(message);
                break;
            }

            case 1: {

                ServerPacketHandler.readParticles(message);
                break;
            }

            case 2: {

                ServerPacketHandler.handleDropItems(message);
                break;
            }

            case 3: {

                ServerPacketHandler.handleAttack(message);
                break;
            }

            case 4: {

                ServerPacketHandler.handleNpcSpawn(message);
                break;
            }

            case 5: {


                ServerPacketHandler.handleObjectRemove(message);
                break;
            }

            case 6: {


                ServerPacketHandler.handleObjectName(message);
                break;
            }

            case 7: {


                ServerPacketHandler.handleObjectDie(message);
                break;
            }


            case 9:
                ServerPacketHandler.handleCounters(message);
                break;

            case 10:
                ServerPacketHandler.handleObjectXp(message);
                break;

            case 11:
                ServerPacketHandler.handleSkillList(message);
                break;

            case 12:
                ServerPacketHandler.handleTimer(message);
                break;

            case 13:
                ServerPacketHandler.handleStatusList(message);
                break;
            case 14:
                ServerPacketHandler.applyEntityState(message);
                break;
            case 15:
                ServerPacketHandler.loadShortTable(message);
                break;
            case 16:

                ServerPacketHandler.loadMapObjects(message);
                break;
            case 17:
                ServerPacketHandler.onPlayerChat(message);
                break;
            case 18:
                ServerPacketHandler.onChatMessage(message);
                break;
            case 19:
                // 19 is one of the non-negative ids routed to cameraState, alongside 0, 35 and 44.
                PirateWarCanvas.cameraState.onCameraHold(message);
                break;
            case 20:

                ServerPacketHandler.applyAttackResult(message);
                break;
            case 21:
                ServerPacketHandler.loadPlayerState(message);
                break;
            case 22:

                ServerPacketHandler.setSkillSlots(message);
                break;
            case 23:
                ServerPacketHandler.loadCompressedData(message);
                break;
            case 24:
                ServerPacketHandler.resetUnitState(message);
                break;
            case 25:
                ServerPacketHandler.showStatusMessage(message);
                break;
            case 26:
                ServerPacketHandler.applySkillEffect(message);
                break;
            case 27:

                ServerPacketHandler.applySkillAction(message);
                break;
            case 28:
                ServerPacketHandler.updateUnitHp(message);
                break;
            case 29:

                ServerPacketHandler.loadShortcuts(message);
                break;
            case 30:

                // Nothing is passed to requestRefresh, so any payload under id 30 is ignored.
                ServerPacketHandler.requestRefresh();
                break;
            case 31:
                ServerPacketHandler.handleUnitName(message);
                break;
            case 32:
                ServerPacketHandler.handleItemList(message);
                break;
            case 33:
                ServerPacketHandler.handleTeamList(message);
                break;
            case 35:
                PirateWarCanvas.cameraState.onCameraSwap(message);
                break;
            case 36:

                ServerPacketHandler.handleSoundToggle(message);
                break;
            case 37:
                ServerPacketHandler.handleItemList2(message);

                break;
            case 38:
                ServerPacketHandler.handleCommandList(message);
                break;
            case 39:
                ServerPacketHandler.handleCharacterFlags(message);
                break;
            case 40:
                ServerPacketHandler.handleChatOpen(message);
                break;
            case 41:
                ServerPacketHandler.handleCharacterState(message);
                break;
            case 42:
                ServerPacketHandler.handleCharacterTarget(message);
                break;
            case 44:
                PirateWarCanvas.cameraState.onCameraSync(message);
                break;
            case 45:
                ServerPacketHandler.handleSlotUpdate2(message);

                break;
            case 47:

                ServerPacketHandler.handleDataTable(message);
                break;
            case 48:
                ServerPacketHandler.handleBinaryData(message);
                break;
            case 49:
                ServerPacketHandler.handleRankings(message);
                break;
            case 50:
                // 50, the highest id handled, calls refreshChat with no argument.
                ServerPacketHandler.refreshChat();
                break;
            // Ids without a case end here: no handler runs and no state changes, so the message is
            // dropped without an exception.
            default: {
                new StringBuffer(">>>>>>>>client k co cmd=").append(message.id).toString();
            }
        }

    }
	static {
		// Registers the class with Static under 97 when the class loads, then calls cinitclone(),
		// whose body is empty.
		Static.regClass(97);
		cinitclone();
	}

	/**
	 * Dropping the instance makes the next getInstance() build a new dispatcher and buffer; a
	 * caller still holding the old reference keeps using it.
	 */
	public static void clears() { instance = null; }
	public static void cinitclone() {}
}
