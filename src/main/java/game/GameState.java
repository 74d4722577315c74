/*
 * Holds the client's global state in statics and drives every frame. The constructor reads stored
 * settings, picks the text set and sizes the layout from the screen and touch support. It then
 * calls startGame, which builds the shared screens and opens the login screen. Key and pointer
 * callbacks write into the keyHeld and keyTapped slot arrays and the pointer fields; tick hands
 * that input to the topmost of popup, popup menu, overlay, chat panel or stage and advances
 * timers, and paint draws the stage and then overlays, popups and HUD on top. Screens poll input
 * with isActionHeld, isSkillHeld, isKeyDown and the rectangle tests and clear it with the clear
 * methods once used, and clears nulls every static, so cinitclone must run again before a restart.
 */
package game;

import com.dorverio.onepiece2.ActorList;
import com.dorverio.onepiece2.Canvas2;
import com.dorverio.onepiece2.Fonts;
import com.dorverio.onepiece2.GameConfig;
import com.dorverio.onepiece2.GameImage;
import com.dorverio.onepiece2.GameMidlet;
import game.com.silvershield.onepiece.Platform;
import com.dorverio.onepiece2.Screen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor stores the one instance in the static instance field. Everything else is static,
 * so screens in other classes read and change this state directly rather than through an object.
 */
public final class GameState extends Screen {
    public static GameState instance;
    /**
     * Base screen that is always ticked and drawn first. paint, tick and keyPressed dereference it
     * without a null check, so it must be set before the first frame; closeAllPopups and
     * closePopupsOnly do check it for null.
     */
    public static GameScreen2 stage;
    /**
     * Topmost modal: when set it takes all key input and tick, and paint draws it above the
     * overlay. Each show helper below replaces it, so at most one popup exists and opening another
     * drops the previous one.
     */
    public static BaseScreen popupScreen;
    /**
     * Drawn under the popup but still drawn when a popup is open. It is ticked only when no popup
     * and no popup menu are open, and it takes keys only when no popup is set.
     */
    public static BaseScreen overlayScreen;
    public static BaseScreen pendingDialog;
    public static GameScreen2 queuedScreen;
    public static ToolbarPanel unusedScreen;
    /**
     * Supplies the quit and bag buttons for the connection error popup and the command menu for
     * the Setting tab, so startGame must create it before either is used.
     */
    public static BattleScene player;
    public static TileMap tileMap;
    public static PacketHandler packetHandler;
    public static LoginMenu loginMenu;
    public static LoginScreen loginScreen;
    public static SkyBackdrop loginBackdrop;
    public static SkyBackdrop mapBackdrop;
    public static DownloadSaver downloadSaver;
    public static GameScene mapEntryScreen;
    /**
     * Popup menu whose opened flag is checked in paint, tick, isIdle and hasActiveScreen.
     * cinitclone creates it and clears nulls it, so those methods need cinitclone to have run.
     */
    public static PopupMenu currentMenu;
    public static PopupMenu sharedMenu;
    public static CardSelectScreen characterSelect;
    public static ItemListScreen menuBar;
    public static ItemListScreen leftMenu;
    public static ItemListScreen rightMenu;
    public static ChatMenu chatMenu;
    public static NoticePanel notifyPanel;
    public static DataFiles dataFiles;
    public static TownMenu townMenu;
    public static TownMenu boostMenu;
    public static TownMenu townMenu3;
    public static NetStatus netStatus;
    public static ItemPanel itemPanel;
    /**
     * Set from the stored SUB_LOWGRAPHIC record in startGame, where any nonzero byte turns it on.
     */
    public static boolean lowGraphic;
    public static boolean pendingFlag;
    /**
     * Slot set on a key press. Release clears it for most keys, but for codes -6 and -7, for # and
     * * and for the digits only clearTapKeys or clearTapKey clear it, so such a tap stays visible
     * until a screen consumes it.
     */
    public static boolean[] keyTapped;
    /**
     * 55 slots, indexed 0..54. Codes -1 to -4 use slots 2, 8, 4 and 6, code -5 and newline use 5,
     * * and # use 10 and 11, codes -6 and -7 use 12 and 13, the digits use 20..29, and letters
     * plus codes -21 and -22 use 31..51. A slot stays true from press to release, or until a clear
     * method resets it.
     */
    public static boolean[] keyHeld;
    public static boolean flagF;
    /**
     * Pointer is down. clearHeldKeys, clearTapKeys and both single-key clears also reset it, so
     * clearing keys cancels a pending press as well.
     */
    public static boolean pointerPressed;
    public static boolean pointerReleased;
    /**
     * Set on release only when the pointer did not drag and was not locked. onPointerDragged,
     * onPointerPressed and the end of tick clear it, so it lasts one tick.
     */
    public static boolean pointerClicked;
    /**
     * Becomes true once the pointer moves 15 pixels or more from the press point. From then on
     * each move adds a TouchPoint to touchList, and the release no longer counts as a click.
     */
    public static boolean pointerDragged;
    /**
     * True from a release until the end of the next tick, so tick handlers see each release
     * exactly once.
     */
    public static boolean pointerJustReleased;
    public static boolean pointerLocked;
    /**
     * Set when the logical width or height is under 200 pixels. It shrinks the widget sizes and,
     * without touch, the tile size.
     */
    public static boolean lowResolution;
    public static boolean backgroundOff;
    /**
     * Read from hasPointerEvents in the constructor. It picks the larger touch layout, creates
     * touchList and decides what isTouchAllowed returns.
     */
    public static boolean hasTouch;
    public static int pointerX;
    public static int pointerY;
    /**
     * Where the current press began. The drag threshold and wasPressedInRect measure from here,
     * while pointerX and pointerY follow the pointer.
     */
    public static int pressX;
    public static int pressY;
    public static long lastTickTime;
    public static long lastFrameTime;
    public static int lineHeight;
    public static int fontHeight;
    /**
     * Set in the constructor: 40 with touch, 30 for a low resolution screen without touch,
     * otherwise 36.
     */
    public static int tileSize;
    /**
     * While positive, paint covers the whole screen in black after all other drawing. tick lowers
     * it by a tenth of the logical height per frame: with a height of 320 and a value of 100 it
     * goes 100, 68, 36, 4, -28, so four frames are black.
     */
    public static int shakeOffset;
    public static int bossHp;
    public static int bossMaxHp;
    /**
     * Counts frames in tick and wraps to 0 after 12000, so after each tick it lies between 0 and
     * 12000.
     */
    public static int frameCounter;
    public static int offsetY;
    /**
     * Counts down by one per tick and stops at 0.
     */
    public static int delayTimer;
    /**
     * 0 by day and nightValue at night, decided once from the clock when the constructor runs.
     */
    public static byte nightMode;
    /**
     * Read from the first byte of the Main_IPWORLD record and 0 when that record is missing or
     * unreadable. Value 1 selects the English texts set in the constructor, the second host and
     * the second match image.
     */
    public static byte serverMode;
    public static byte unusedByte;
    public static byte nightValue;
    /**
     * Reset by resetInput and nulled by clears; no shown method sets a slot to true.
     */
    private static boolean[] keyReleasedFlags;
    /**
     * Key code captured for the full keyboard letter row, taken only when Platform.qtyEnabled is
     * set and the code is a digit, a code 65..122, newline, backspace, carriage return or space.
     * Any release while qtyEnabled is set resets it to 0.
     */
    private static int lastKeyCode;
    /**
     * Trail of TouchPoint entries added while dragging and emptied on each press. It exists only
     * on touch devices.
     */
    private static ActorList touchList;
    /**
     * Holds String lines that paint draws at the bottom of the screen while BattleScene.flagAs is
     * set; paint casts each entry to String.
     */
    private static ActorList actorList;
    private static boolean flagAu;
    /**
     * Set by connectAltServer and cleared by connectToServer. While it is set, showConnectionError
     * shows nothing.
     */
    private static boolean useAltPort;
    /**
     * Optional server override written as host, a minus sign and a port. When empty, the built-in
     * host and port are used.
     */
    public static String customServer;
    /**
     * Text from elsewhere that showConnectionError shows in place of the generic failure, used
     * only when it is longer than 10 characters. Each successful connect call and each use of it
     * reset it to empty.
     */
    public static String pendingMessage;
    private boolean initialized;
    /**
     * Wraps the platform Graphics object; paint replaces its graphics field on every frame before
     * drawing.
     */
    private Canvas2 drawBuffer;

    static {
        // Registers with Static under id 13 before cinitclone fills in the defaults, so this
        // happens once when the class loads.
        Static.regClass(13);
        cinitclone();
    }

    /**
     * Sets the defaults for every static that needs an object or a nonzero value. It runs from the
     * static block and must run again after clears before a new GameState is built, because clears
     * leaves the key arrays and currentMenu null.
     */
    public static void cinitclone() {
        lowGraphic = false;
        pendingFlag = false;
        // 55 slots cover indices 0..54; the highest slot the key code maps use is 51.
        keyTapped = new boolean[55];
        keyReleasedFlags = new boolean[55];
        keyHeld = new boolean[55];
        flagF = false;
        pointerPressed = false;
        pointerReleased = false;
        pointerClicked = false;
        pointerDragged = false;
        pointerJustReleased = false;
        pointerLocked = false;
        lowResolution = false;
        backgroundOff = false;
        lastTickTime = 0L;
        lastFrameTime = 0L;
        lineHeight = 25;
        fontHeight = 15;
        shakeOffset = 0;
        delayTimer = 0;
        nightMode = 0;
        serverMode = 0;
        unusedByte = 0;
        // The value stored in nightMode at night. clears sets it to 0, so night mode would stay 0
        // if the constructor ran without cinitclone first.
        nightValue = 1;
        packetHandler = new PacketHandler();
        downloadSaver = new DownloadSaver();
        currentMenu = new PopupMenu();
        sharedMenu = new PopupMenu();
        actorList = new ActorList();
        pendingMessage = "";
        useAltPort = false;
        customServer = "";
        flagAu = false;
    }

    public GameState() {
        this.drawBuffer = new Canvas2();
        this.initialized = false;
        // The server mode is a single byte at the start of the stored record. A missing record
        // leaves serverMode as it was, and a failed read sets it to 0.
        byte[] data = MathUtil.loadBytes("Main_IPWORLD");
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                serverMode = dis.readByte();
                dis.close();
            } catch (Exception e) {
                serverMode = 0;
            }
        }

        // Server mode 1 uses the English texts set here, otherwise the defaults are loaded
        if (serverMode == 1) {
            Strings.account = "Account";
            Strings.password = "Password";
            Strings.delete = "Delete";
            Strings.chat = "Chat";
            Strings.close = "Close";
            Strings.login = "Login";
            Strings.back = "Back";
            Strings.retry = "Retry";
            Strings.exit = "Exit";
            Strings.connectionFail = "Connection fail. Please try again.";
            Strings.next = "Next";
            Strings.level = "Lv";
            Strings.revive = "Revive";
            Strings.backToVillage = "Back to Village";
            Strings.reviveByPrompt = "Do you want to revive by?";
            Strings.reviveVillagePrompt = "Do you want to go back to the village to revive?";
            Strings.receiveXp = "Receive XP";
            Strings.create = "Create";
            Strings.select = "Select";
            Strings.download = "Download";
            Strings.menu = "Menu";
            Strings.inventory = "Inventory";
            Strings.use = "Use";
            Strings.wearFlag = "Wear flag";
            Strings.pk = "PK";
            Strings.information = "Information";
            Strings.removeFlag = "Remove flag";
            Strings.turnOffPk = "Turn off PK Mode";
            Strings.shortKey = "Short key";
            Strings.keys = "Keys ";
            Strings.addPoint = "Add Point";
            Strings.information2 = "Information";
            Strings.price = "Price:";
            Strings.enterPoints = "Enter how many points you want to add.";
            Strings.addPoint2 = "Add Point";
            Strings.potentialPoints = "Potential Points";
            Strings.skill = "Skill";
            Strings.confirmPoint = "Do you want to add 1 point here.";
            Strings.skillMaxed = "This skill reached max level";
            Strings.buy = "Buy";
            Strings.buyCount = "How many items you want to buy?";
            Strings.pleaseWait = "Please wait.";
            Strings.sell = "Sell";
            Strings.throwAway = "Throw away";
            Strings.sellPrompt = "Do you want to sell %s %s with Price:\n %s %s?";
            Strings.throwPrompt = "Do you want to throw %s %s away?";
            Strings.quest = "Quest";
            Strings.questMain = " (main)";
            Strings.questSub = " (sub)";
            Strings.equipment = "Equipment";
            Strings.receive = "Receive";
            Strings.returnQuest = "Return";
            Strings.talk = "Talk";
            Strings.collect = "Collect";
            Strings.kill = "Kill";
            Strings.cancel = "Cancel";
            Strings.show = "Show";
            Strings.groupInfo = "Group Information";
            Strings.questItem = "Quest Item";
            Strings.group = "Group";
            Strings.inviteGroup = " invite you to group?";
            Strings.accept = "Accept";
            Strings.inviteParty = "Invite Party";
            Strings.leave = "Leave";
            Strings.kickGroup = "Kick from group";
            Strings.addFriend = "Add friend";
            Strings.menu2 = "Menu";
            Strings.talk2 = "Talk";
            Strings.crew = "Crew";
            Strings.captain = "Captain";
            Strings.messages = "Messages";
            Strings.announcement = "Announcement";
            Strings.thisTab = "this tab";
            Strings.change = "Change";
            Strings.equipmentNotFound = "Equipment not found";
            Strings.register = "Register";
            Strings.nameRequired = "Name and password is required";
            Strings.characterNameRequired = "Character name is required";
            Strings.done = "Done";
            Strings.setting = "Setting";
            Strings.priority = "Priority";
            Strings.damage = "Damage";
            Strings.mpCost = "MP Cost";
            Strings.targetCount = "Number of targets";
            Strings.multiTargetRange = "Multi Target Range";
            Strings.coolDown = "Cool down";
            Strings.skill2 = "Skill";
            Strings.autoHeal = "Auto Heal";
            Strings.autoAttack = "Auto attack";
            Strings.on = "On ";
            Strings.off = "Off ";
            Strings.friendRequest = "want to make friend with you";
            Strings.friendsEmpty = "Friends list is empty";
            Strings.friendsList = "Friends list";
            Strings.blackList = "Black List";
            Strings.update = "Update";
            Strings.nextPage = "Next page";
            Strings.prevPage = "Previous page";
            Strings.deleteFriend = "Delete friend";
            Strings.events = "Events";
            Strings.makeFriendInvite = "Make friend invitation";
            Strings.inviteToGroup = "Invite to Group";
            Strings.view = "View";
            Strings.keysTouch = "Keys Touch";
            Strings.touchScreen = "Touch screen";
            Strings.get = "Get";
            Strings.put = "Put";
            Strings.checkingData = "Checking Game Data. Please wait.";
            Strings.notEnoughEnergy = "Not enough energy";
            Strings.inventoryFull = "Inventory full";
            Strings.autoCollect = "auto collect items";
            Strings.processing = "Processing";
            Strings.done2 = "Done";
            Strings.receiveColon = "Receive:";
            Strings.returnQuestColon = "Return quest: ";
            Strings.acceptChallenge = "Accept challenge request";
            Strings.challenge = "Challenge";
            Strings.challengeInvite = "%s want to invite you to a fighting match 1vs1. Bet money %s.";
            Strings.function = "Function";
            Strings.learn = "Learn";
            Strings.stick = "stick";
            Strings.in = "in";
            Strings.connectError = "Can not connect to the server. Please check your GPRS/3G/Wifi connection and start the game again";
            Strings.downloadFail = "Downloading data fail. Please try again";
            Strings.area = "Area";
            Strings.beri = "Beri";
            Strings.ruby = "Ruby";
            Strings.emailOrPhone = "Email or phone number";
            Strings.password2 = "Password";
            Strings.characterName = "Character Name";
            Strings.receiveColon2 = "Receive:";
            Strings.repeat = " (repeat)";
            Strings.newQuest = "New Quest";
            Strings.newQuestText = "Let's come and see %s for a new quest.";
            Strings.quest2 = "Quest";
            Strings.teleport = "Teleport";
            Strings.sellPrefix = "Do you want to sell ";
            Strings.white = "White";
            Strings.noWhite = "You don't have any white item in your inventory";
            Strings.whiteGreen = "White and Green";
            Strings.noWhiteGreen = "You don't have any white and green items in your inventory";
            Strings.sellMany = "Sell many";
            Strings.items = "items";
            Strings.logoutTraining = "Do you want to log out? Your character will be in traning mode";
            Strings.logoutPrompt = "Do you want to log out?";
            Strings.deleteAccountPrompt = "Do you want to delete your account?";
            Strings.day = "day";
            Strings.hour = "hour";
            Strings.minute = "minute";
            Strings.deletedAfter = "your characted will be deleted after";
            Strings.lockedAfter = "your character is locked, will be openned after";
            Strings.deleteCharacter = "Delete character";
            Strings.passiveSkill = "Passive skill";
            Strings.downloading = "Downloading ";
            Strings.loadingData = "Loading data.";
            Strings.logOut = "Log out";
            Strings.supporterText = "I am your supporter";
            Strings.position = "Position ";
            Strings.free = "Free";
            Strings.screen = "Screen";
            Strings.startGame = "Start Game";
            Strings.selectSupporter = "Select Supporter";
            Strings.potential = "Potential";
            Strings.outOfPotential = "You are out of Potential Points?";
            Strings.loggingIn = "Logging in. Please wait.";
            Strings.worldChannel = "World Channel";
            Strings.content = "Content";
            Strings.upgrade = "Upgrade";
            Strings.material = "material";
            Strings.get2 = "Get";
            Strings.put2 = "Put";
            Strings.enhance = "Enhance";
            Strings.splitItem = "Split Item";
            Strings.destroy = "Destroy";
            Strings.combineMaterials = "Combine Materials";
            Strings.combine = "Combine";
            Strings.enterCombineCount = "Enter the number that you want to combine";
            Strings.switchVirtual = "Switch to virtual keys Mode";
            Strings.switchTouch = "Switch to Touch Mode";
            Strings.pkOff = "PK mode is off";
            Strings.pkOn = "PK mode is turned On";
            Strings.trade = "Trade";
            Strings.lock = "Lock";
            Strings.enterMoney = "Enter money";
            Strings.confirm = "Confirm";
            Strings.enterTradeMoney = "Enter money that you want to trade";
            Strings.tradeInvite = "Trade Invitation";
            Strings.tradeInviteText = "want to invite you to have a trade";
            Strings.enterTradeCount = "Enter number of items that you want to trade";
            Strings.transporterText = "I am a trasporter";
            Strings.transport = "Transport";
            Strings.exchange = "Exchange";
            Strings.personal = "Personal";
            Strings.xpLabel = "Xp: ";
            Strings.pickFriend = "Pick up a friend";
            Strings.guideText = "I will guide you. Let's go";
            Strings.all = "All";
            Strings.chest = "Chest";
            Strings.autoPut = "Automatically Put";
            Strings.autoPutPrompt = "Do you want to put all your materials automatically  into your chest when you come back to the village?";
            Strings.statusLocked = "Cannot change status when spawned";
            Strings.amount = "Amount";
            Strings.onlyOcean = "This skill can only be used on ocean";
            Strings.fullHp = "You are full of HP";
            Strings.fullMp = "You are full of MP";
            Strings.lowSetting = "low setting";
            Strings.wakeUpText = "Complete the series of Skill to wake up the character";
            Strings.activeSkill = "Active skill";
            Strings.seaSkill = "Sea skill";
            Strings.buffSkill = "Buff Skill";
            Strings.newGame = "New Game";
            Strings.login2 = "Login";
            Strings.registerOk = "Register successfully";
            Strings.guide = "Guide";
            Strings.skip = "Skip";
            Strings.pirate = "Pirate";
            Strings.goodLuck = "Good luck have fun";
            Strings.learnFromGap = "Talk to Gap to learn skill";
            Strings.owned = "owned";
            Strings.cancel2 = "Cancel";
            Strings.equipped = "Equipped";
            Strings.newSkill = "New Skill";
            Strings.items2 = "items";
            Strings.potentialAddPrompt = "How many potential point do you want to add to ";
            Strings.extend = "Extend";
            Strings.takeAllMaterial = "Take all material out";
            Strings.takeOutPrompt = "How many do you want to take out ";
            Strings.inputAmount = "Input amount";
            Strings.putInPrompt = "How many do you want to put in ";
            Strings.search = "Search";
            Strings.ready = "Ready";
            Strings.cancel3 = "Cancel";
            Strings.welcomePvp = "Welcome to PvP Arena";
            Strings.findingOpponent = "Finding opponent";
            Strings.readyCountdown = "30s to be ready.\nRemaining time is:";
            Strings.giveUpFinding = "You are just giving up finding opponent";
            Strings.pvpPoints = "PvP Points: ";
            Strings.winLose = "Win/Lose: ";
            Strings.waitOpponent = "Wait for opponent ready";
            Strings.readyRemaining = "READY. \nRemaining time is:";
            Strings.joiningMatch = "Joining match";
            Strings.upgradeItemPrompt = "Please put the item that you want to upgrade in";
            Strings.buyPrompt = "Do you want to buy ";
            Strings.fight = "Fight: ";
            Strings.support = "Support: ";
            Strings.buffNotLearned = "Buff skill is not learned yet";
            Strings.teamPoints = "Team Internal Points";
            Strings.levelUp = " Level Up";
            Strings.support2 = "Support";
            Strings.mainPage = "Main page";
            Strings.forum = "Forum";
            Strings.changePassword = "Change Password";
            Strings.forgotPassword = "Forgot Password";
            Strings.joinPartyText = " want to join your party";
            Strings.joinGroup = "Join Group";
            Strings.adminTest = "Admin Test";
            Strings.enhance2 = "Enhance";
            Strings.punchSocket = "Punch a socket";
            Strings.itemNotFound = "Item not found.";
            Strings.enhancePrompt = "Please put in the stone that you want to enhance.";
            Strings.enhanceItem = "Enhance Item";
            Strings.itemSocketing = "Item socketing";
            Strings.separateStone = "Separate Stone";
            Strings.takeStone = "Take Stone";
            Strings.combineStone = "Combine Stone";
            Strings.openNext = "Open Next";
            Strings.combine2 = "Combine";
            Strings.continueText = "Continue";
            Strings.topUp = "Top up";
            Strings.processingWait = "Processing. Please wait";
            Strings.exitToLogin = "Exit to login screen?";
            Strings.locked = "Locked";
            Strings.inputAmount2 = "Input the amount";
            Strings.keepCombining = "Keep Combining";
            Strings.sound = "Sound";
            Strings.themeSong = "Theme song";
            Strings.effect = "Effect";
            Strings.remove = "Remove";
            Strings.list = "List";
            Strings.autoReviveUsed = "Auto revive is used";
            Strings.autoReviveOn = "Auto revive is ON";
            Strings.autoReviveItem = "Auto use revive item";
            Strings.redLineFail = "RedLine pass failed";
            Strings.redLinePassed = "RedLine passed";
            Strings.activeDevil = "Active Devil Skill";
            Strings.passiveDevil = "Passive Devil Skill";
            Strings.buffDevil = "Buff Devil Skill";
            Strings.start = "Start";
            Strings.selectFlag = "Select flag";
            Strings.clearRam = "Clear RAM";
            Strings.ramErased = "RAM erased. Please restart game";
            Strings.cannotConnect = "Cannot connect. Touch screen again to reconnect";
            Strings.crew2 = "Crew";
            Strings.brother = "Brother";
            Strings.minutesAgo = " minute(s) ago";
            Strings.hoursText = " hour(s)";
            Strings.captain2 = "Captain";
            Strings.officer = "Officer";
            Strings.navigator = "Navigator";
            Strings.pirate2 = "Pirate";
            Strings.sendGift = "Send Gift";
            Strings.quest3 = "Quest";
            Strings.level2 = "Level";
            Strings.kick = "Kick";
            Strings.sendGift2 = "Send Gift";
            Strings.promote = "Promote";
            Strings.leave2 = "Leave";
            Strings.doYouWantTo = "Do you want to ";
            Strings.leaveCrewPrompt = "Leave the Crew?";
            Strings.index = "Index";
            Strings.enterAnnouncement = "Enter new announcement";
            Strings.crewAnnouncement = "Crew Annoucement";
            Strings.decline = "Decline";
            Strings.crewRequestText = " send a request to join your Crew?";
            Strings.donate = "Donate";
            Strings.selectFlagPrompt = "Do you want to select ";
            Strings.crewFlagText = " as your Crew 's flag?";
            Strings.inviteToCrew = "Invite to Crew";
            Strings.sendCrewRequest = "Send Request to Crew";
            Strings.clanInvitation = "Clan invitation";
            Strings.inviteCrewText = " want to invite you to the Crew.";
            Strings.ok = "Ok";
            Strings.transform = "Transform";
            Strings.rate = "Rate: ";
            Strings.moveEnhancePrompt = "Do you want to move enhance points from 2 items with the fee is ";
            Strings.setupAutoAttack = "Need to setup auto attack first";
            Strings.crewSuffix = " (Crew)";
            Strings.upgrade2 = "upgrade";
            Strings.daysAgo = "day(s) ago";
            Strings.weekAgo = "1 week ago";
            Strings.friend = "Friend";
            Strings.crewInventory = "Crew Inventory";
            Strings.reset = "Reset";
            Strings.resetTimes = "Reset times: ";
            Strings.notification = "Notification";
            Strings.haha = "Ha ha";
            Strings.under18 = "Player under 18yo is under 180min/day limit";
            Strings.receiveGift = "Receive Gift";
            Strings.receivedGift = "Received Gift";
            Strings.lastRecord = "Last Record";
            Strings.turnOnLight = "Turn on The Light";
            Strings.notForSale = "Not for sale";
            Strings.showName = "show name";
            Strings.noData = "No data";
            Strings.pageText = "Page ";
            Strings.waitingRoom = " people in the waiting room.";
            Strings.showHat = "Show hat";
            Strings.fashionWeapon = "Fashion weapon";
            Strings.page = "Page";
            Strings.get3 = "Get";
            Strings.stopSelling = "Stop selling";
            Strings.weaponHat = "Weapon - Hat";
            Strings.clothes = "Clothes";
            Strings.jewelry = "Jewelry ";
            Strings.upgradeDevil = "Upgrade Devil";
            Strings.upgradeSkill = "Upgrade Skill";
            Strings.shop = "Shop";
            Strings.currently = "Currently";
            Strings.dungeon = "Dungeon";
            Strings.max = "Max";
            Strings.maxLevel = "Max level";
            Strings.devilLevel = "Devil level: ";
            Strings.decorate = "Decorate";
            Strings.exchangeGift = "Exchange gift";
            Strings.checkServer = "Check server";
            Strings.healthText = "For good health, please limit play to 180 minutes a day.";
            Strings.quest4 = "Quest";
            Strings.tagNames = new String[]{"PK", "Killer", "Arena", "Fight", "Red", "Green", "Lime", "Yellow", "Purple", "Orange", "Pink"};
            Strings.keyLabels = new String[]{"Q", "W", "E", "R", "T"};
            Strings.statNames = new String[]{"Strength", "Defense", "Vitality", "Intelligence", "Agility"};
            Strings.classNames = new String[]{"All", "Fighter", "Swordman", "Chef", "Navigator", "Gunner"};
            String[][] factionNames = new String[][]{new String[0], {"Luffy 1", "Luffy 2"},
                    {"Zoro 1", "Zoro 2"}, {"Sanji 1", "Sanji 2"},
                    {"Nami 1", "Nami 2"}, {"Ussop 1", "Usoop 2"}};
            String[] monsterNames = new String[]{"Style 1", "Style 2"};
            Strings.statAbbr = new String[]{"Att", "Magic", "Def", "Cri", "Cri.D", "Eva"};
            Strings.skillTypes = new String[]{"Empty", "Attack", "Support", "Aura", "Sea attack", "error_type=4"};
            Strings.targetTypes = new String[]{"all", "Personal", "allies", "enemies"};
            Strings.itemTypes = new String[]{"Item", "Potion", "Gold"};
            Strings.statusNames = new String[]{"Empty", "Stun", "Bleeding", "Damage", "Defense", "Confused", "Shocked", "Burn", "Tangle", "Draining", "Poison"};
            Strings.classDescs = new String[]{"", "Fighter have limitless strength and let their hands do the talking!", "A true swordman not only uses a sword but must learn everything about it", "You don't think chefs are special ?...huh.. Just take a look at my weapon.", "Navigators lead the ship in the right way and can also control the weather", "Shooter are heroes of the sea. This gun is my pride"};
            Strings.materialTypes = new String[]{"Enhance Material", "Raw material", "Increase 50% enhance rate ", "Insure Enhance", "Increase 100% enhance rate"};
            Strings.crewLabels = new String[]{"Crew: ", "Captain: ", "Flag: ", "Level: ", "Members: ", "Ranking: ", "Ruby: ", "Announcement"};
            Strings.menuLabels = new String[]{"List", "Enemies", "Auto", "PK", "PK", "Touch", "Party", "Chat", "Quit", "Channel", "Crew", "Topup"};
            String[] dungeonStatusLabels = new String[]{"Captain", "Officer", "Navigator"};
            Strings.tutorialHints = new String[]{"Welcome to The Pirate War.\n Learn tips and secrets at forum forum.example ", "Please click GUIDE to open new player tutorial or SKIP to move on.", "This shows your HEALTH, ENERGY, LEVEL", "Your skills are here to use", "Press key to use ", "Touch to use ", "Press arrow 2,4,6,8 to move", "Touch to move here", "If you want to go somewhere, just touch there", "Press left key to change focus", "Touch here to change focus", "Touch to interact with NPC or fight with enemy", "Press * for chatting", "Touch here for chatting", "1 new message, press # to view the sender", "1 new message, touch here to view the sender", "This will show your quest", "You have 2 skill bar, press 0 to switch between them ", "You have 2 skill bar, touch here to switch between them", "Focus to item to pick it up ", "Touch on the item to pick it up ", "Picked up items will be stored in the inventory. Click the left key to open your inventory", "Picked up items will be stored in the inventory. Touch here to open your inventory", "This is your inventory. Choose it and use if you want", "Item that has amount can be assigned to skill slot for quick use ", "Next is Equipment Tab. This show what you are wearing", " can replace a item by selecting on it", "Now run to the right and see the head of village", "NPC with ! sign above will have some quests for you. Come to see them", "Open inventory to see your new quest", "This is the place where showing all information about your quests", "Now go and finish your quest", "You level is up and your strength is increased. Open your inventory to take a look at your strength detail", "This part will show everything about your skills", "Active Skills can be assigned to skill bar for quick use", "Go outside and check our skills", "This part will show your detail and your potential points detail", "The left bar is showing all information about you", "The right bar is showing all detail about potential points", "You had quite a lot of potential points. Let's add it ", "Menu Setting have other functions.", "Touch here to use other functions", "Trading Function is Opened. If you want to trade with other players, interact with them and select trade ", "You can use enhance Item Function now. Let's see NPC Johny to take a look.", "Boss hunting Map is Opended. Let's see NPC Yoshaku to take a look."};
            Strings.pickOptions = new String[][]{{"Pick all items", "Only purple items and above", "Only orange items and above", "No item"}, {"Pick all potions", "Only healing potions", "Only nang_luong potions", "No potion"}, {"Collect all beri", "Don't collect beri"}};
            Strings.potionOptions = new String[]{"Use when HP below ", "Use when MP below ", "Use smaller potion first", "Use bigger potion first"};
            Strings.skillOptions = new String[]{"All Skills", "Only Basic Skills", "Turn off automatically"};
            Strings.autoFightOptions = new String[]{"Use all skills", "Use only skill ", "Turn off automatically fight", "Don't use skill ", "Use skill automatically "};
            Strings.backgroundOptions = new String[]{"bg", "Background", "big", "Character", "eff", "Effect", "interface", "Interface", "map", "Map", "mfont", "Font", "point", "Touchscreen", "hinhkhonglo", "Giant"};
            Strings.pinLabels = new String[]{"Serial No.", "PIN"};
            Strings.personalLabels = new String[]{"Fullname", "Birth (day.month.year)", "Address", "Personal ID", "Issued date(day.month.year)", "Issued place", "Phone/Email"};
            Strings.personalSamples = new String[]{"Peter Jackson", "01.01.1990", "Central Chicago USA", "024024024", "10.10.2010", "Manila", "0909123456"};
            String[] registerHints = new String[]{"email/phone", "6-12 chars"};
            Strings.tradeStatus = new String[]{"Waiting for trade", "Selling", "Sold out", "Expired ", "Bought"};
            // Only server mode 1 sets the announcement address on GameMidlet here; the other
            // branch leaves it to Strings.loadDefaults or to its earlier value.
            GameMidlet.announcementUrl = "http://203.0.113.1/service/thongbao.txt";
        } else {
            Strings.loadDefaults();
        }

        // The instance is published before Platform.init and startGame run, so code they reach can
        // already use GameState.instance.
        instance = this;
        Platform.init(0);
        hasTouch = this.hasPointerEvents();
        // Night mode between 18:00 and 06:00
        byte tmpNightMode = 0;
        Calendar cal = Calendar.getInstance();
        // Field 11 is Calendar.HOUR_OF_DAY, 0..23. At 17:59 the hour is 17 and nightMode stays 0;
        // at 18:00 and up to 05:59 it gets nightValue; at 06:00 it is 0 again.
        int hour = cal.get(11);
        if (hour >= 18 || hour < 6) {
            tmpNightMode = nightValue;
        }

        nightMode = tmpNightMode;
        // Either side under 200 pixels is enough: a 176 by 208 screen counts as low resolution
        // because its width is under 200.
        if (Screen.logicalWidth < 200 || Screen.logicalHeight < 200) {
            lowResolution = true;
            Widget.defaultWidth = 60;
            Widget.defaultHeight = 20;
            Widget.largeSize = 46;
            ScrollIndicator.slotHeight = 16;
        }

        tileSize = 36;
        // The touch sizes are applied after the low resolution sizes and replace them. A 176 by
        // 208 touch screen gets tile 40 and widgets 70 by 30, keeping only the slot height of 16
        // from the low resolution branch.
        if (hasTouch) {
            tileSize = 40;
            touchList = new ActorList();
            Widget.defaultHeight = 30;
            Widget.largeSize = 46;
            Widget.defaultWidth = 70;
        } else if (lowResolution) {
            tileSize = 30;
        }

        // Reads a UTF string from the stored Main_Load_Image_Android_OK record into loadedVersion.
        // A missing record or a failed read leaves it empty.
        byte[] versionData = MathUtil.loadBytes("Main_Load_Image_Android_OK");
        String loadedVersion = "";
        if (versionData != null) {
            ByteArrayInputStream versionBais = new ByteArrayInputStream(versionData);
            DataInputStream versionDis = new DataInputStream(versionBais);

            try {
                loadedVersion = versionDis.readUTF();
                versionDis.close();
            } catch (Exception e) {
                loadedVersion = "";
            }
        }

        loadedVersion.compareTo("0.3.8");
        this.startGame();
    }

    /**
     * Loads fonts and lookup tables, applies the stored player settings, then builds the shared
     * screens and the menu bar tabs and opens the login screen. Each settings record is optional,
     * and a read error leaves the current value in place.
     */
    public final void startGame() {
        if (!this.initialized) {
            Fonts.loadFonts();
        }

        MathUtil.initTables();
        // Two rows of five CursorState entries each, all created here, so later code can index
        // them without null checks.
        Player.debuffTimer = new CursorState[2][];

        for (int i = 0; i < Player.debuffTimer.length; ++i) {
            Player.debuffTimer[i] = new CursorState[5];

            for (int j = 0; j < Player.debuffTimer[i].length; ++j) {
                Player.debuffTimer[i][j] = new CursorState();
            }
        }

        byte[] data;
        // The touch control mode is the first byte of SUB_TYPETOUCH.
        if ((data = MathUtil.loadBytes("SUB_TYPETOUCH")) != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            try {
                HudPanel.mode = dis.readByte();
                dis.close();
            } catch (Exception e) {
            }
        }

        if ((data = MathUtil.loadBytes("SUB_LOWGRAPHIC")) != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            try {
                lowGraphic = dis.readByte() != 0;
                dis.close();
            } catch (Exception e) {
            }
        }

        if ((data = MathUtil.loadBytes("SUB_OFFBG")) != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            try {
                backgroundOff = dis.readByte() != 0;
                dis.close();
            } catch (Exception e) {
            }
        }

        if ((data = MathUtil.loadBytes("Main_isQty")) != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            try {
                // Only the exact byte 1 turns on full keyboard input; any other value turns it
                // off.
                Platform.qtyEnabled = dis.readByte() == 1;
                dis.close();
            } catch (Exception e) {
            }
        }

        if ((data = MathUtil.loadBytes("MAIN_SOUND")) != null) {
            // The raw record is indexed directly: byte 0 turns on music and byte 1 turns on
            // effects, each only when it is exactly 1, so the record needs at least two bytes.
            GameConfig.musicOn = data[0] == 1;
            GameConfig.sfxOn = data[1] == 1;
        }

        Refresher.load();
        MessageDialog.headerHeight = 15;
        GameScreen2.instance = new Scroller();
        new Scroller();
        chatMenu = new ChatMenu();
        player = new BattleScene();
        loginMenu = new LoginMenu();
        tileMap = new TileMap();
        mapEntryScreen = new GameScene();
        MenuPanel menuPanel = new MenuPanel();
        // layout runs before the menu bar is built because both the bar and the inventory tab take
        // their x position from MenuPanel.panelX.
        menuPanel.layout();
        menuBar = new ItemListScreen(MenuPanel.panelX, (byte) 0);
        ActorList tabs = new ActorList();
        // The inventory tab is built and filled from Player.itemList before it becomes the first
        // of the menu bar tabs.
        townMenu = new TownMenu(Strings.inventory, Player.itemList, (byte) 0, MenuPanel.panelX);
        townMenu.buildMenu();
        tabs.add(townMenu);
        tabs.add(new InventoryPanel(Strings.equipment));
        tabs.add(new InformationPanel(Strings.information2));
        tabs.add(new SkillBar(Strings.skill));
        tabs.add(new ItemListPanel3(Strings.quest4));
        // The Setting tab is added only on devices without touch; on touch devices the bar has
        // five tabs instead of six.
        if (!hasTouch) {
            tabs.add(new OptionButton(Strings.setting, player.buildCommandMenu()));
        }

        menuBar.setItems(tabs);
        dataFiles = new DataFiles();
        // Data files are loaded before the login screen is created and opened, and tryAutoLogin
        // runs last, once all shared screens exist.
        dataFiles.load();
        loginScreen = new LoginScreen();
        notifyPanel = new NoticePanel((byte) -3, Player.noticeList);
        loginScreen.open();
        loginScreen.tryAutoLogin();
    }

    public final void paint(Graphics graphics) {
        try {
            // The canvas wraps the platform Graphics object for this call only, so every drawing
            // step below goes to this frame.
            this.drawBuffer.graphics = graphics;
            stage.update(this.drawBuffer);
            // Translation and clip are reset after the stage draws, so the overlays, popups and
            // HUD below use plain screen coordinates whatever offset the stage left on the canvas.
            translateGraphics(this.drawBuffer);
            if (BattleScene.pixelShift > 0) {
                this.drawBuffer.setColor(0);
                this.drawBuffer.fillRect(0, 0, Screen.logicalWidth, BattleScene.pixelShift);
                // The plus image is loaded lazily: the frame that loads it does not draw it, and
                // later frames draw it at the top left over the black band.
                if (PanelSkin.plusImage == null) {
                    PanelSkin.plusImage = GameImage.loadFromResource("/interface/plus12_2.png");
                } else {
                    this.drawBuffer.drawImage(PanelSkin.plusImage, 0, 0, 0);
                }

                // The health text is drawn only once the bold font exists.
                if (Fonts.bold != null) {
                    Fonts.bold.drawString(this.drawBuffer, Strings.healthText, offsetY + 13, 1, 0);
                }
            }

            // The overlay is drawn before the popup choice below, so a popup, popup menu or chat
            // panel appears on top of it.
            if (overlayScreen != null) {
                overlayScreen.update(this.drawBuffer);
            }

            // Only one of popup, popup menu or chat panel is drawn, in that order of priority.
            if (popupScreen != null) {
                popupScreen.update(this.drawBuffer);
            } else if (currentMenu.opened) {
                currentMenu.draw(this.drawBuffer);
            } else if (ChatInputPanel.panelOpen) {
                ChatInputPanel.getInstance().update(this.drawBuffer);
            }

            HudPanel.drawEffects(this.drawBuffer, false);
            // Loot and notices are hidden while panel 2 is open; notices also need the hero.
            if (!BattleScene.isInputBlocked((byte) 2)) {
                HudPanel.drawLoot(this.drawBuffer);
                if (BattleScene.hero != null) {
                    HudPanel.drawNotices(this.drawBuffer);
                }
            }

            // Reset again because the HUD calls may leave a translation or clip, and both the
            // black cover and the bottom text lines need the full screen.
            translateGraphics(this.drawBuffer);
            if (shakeOffset > 0) {
                this.drawBuffer.setColor(0);
                this.drawBuffer.fillRect(0, 0, Screen.logicalWidth, Screen.logicalHeight);
            }

            if (BattleScene.flagAs) {
                // Lines are drawn bottom-up, each with a shadow one pixel up and left
                for (int i = 0; i < actorList.size(); ++i) {
                    String line = (String) actorList.get(i);
                    Fonts.normal.drawString(this.drawBuffer, line, Screen.logicalWidth, Screen.logicalHeight - fontHeight - i * fontHeight, 1);
                    Fonts.black.drawString(this.drawBuffer, line, Screen.logicalWidth - 1, Screen.logicalHeight - fontHeight - i * fontHeight - 1, 1);
                }
            }
        } catch (Exception e) {
            Exception caught = e;
            e.printStackTrace();
        }

    }

    /**
     * Advances one frame: counters and timers, HUD effect, loot and notice animation, then input
     * for the topmost screen and always the stage's own tick. The order of the input branch
     * differs from paint, where the overlay is drawn even under a popup.
     */
    public final void tick() {
        try {
            ++frameCounter;
            if (frameCounter > 12000) {
                frameCounter = 0;
            }

            lastFrameTime = System.currentTimeMillis();
            if (shakeOffset > 0) {
                shakeOffset -= Screen.logicalHeight / 10;
            }

            HudPanel.updateEffects();
            HudPanel.updateLoot();
            HudPanel.updateNotices();
            // Only the first match handles input: popup, then open popup menu, then overlay, then
            // chat panel, then the stage. With a popup and an overlay both set, only the popup
            // gets onTick this frame.
            if (popupScreen != null) {
                popupScreen.onTick();
            } else if (currentMenu.opened) {
                currentMenu.tick();
                currentMenu.update();
            } else if (overlayScreen != null) {
                overlayScreen.onTick();
            } else if (ChatInputPanel.panelOpen) {
                ChatInputPanel.getInstance().handleLeftInput();
                ChatInputPanel.getInstance().updateButtons();
            } else {
                stage.handleLeftInput();
                stage.updateButtons();
            }

            // The stage ticks every frame even while a popup or menu has its input, so the world
            // keeps moving behind dialogs.
            stage.onTick();
            // Cleared only after every handler above has run, so a release set by
            // onPointerReleased is seen by one full tick.
            pointerJustReleased = false;
            if (BattleScene.hintTimer > 0) {
                --BattleScene.hintTimer;
                // followCursor is turned off on the tick the timer reaches 0, not before.
                if (BattleScene.hintTimer == 0) {
                    BattleScene.followCursor = false;
                }
            }

            // A click lasts one tick. Handlers that need it must read it during this tick through
            // isClickedInRect or pointerClicked.
            pointerClicked = false;
            if (delayTimer > 0) {
                --delayTimer;
            }
        } catch (Exception e) {
            Exception caught = e;
            e.printStackTrace();
        }

    }

    /**
     * Connects to the main game server with MessageRouter as the handler. The host depends on
     * serverMode, and the port is 2228 unless customServer overrides both.
     */
    public static void connectToServer() {
        useAltPort = false;
        NetworkConnection.setHandler(MessageRouter.getInstance());
        String host = "203.0.113.2";
        int port = 2228;
        if (serverMode == 1) {
            host = "203.0.113.1";
        }

        String[] serverStrings = null;

        // A custom server is given as "host-port"
        try {
            if (customServer.length() > 0) {
                serverStrings = Fonts.split(customServer, "-");
                String logLine = "nhap ip kieu moi ip=" + serverStrings[0] + " port=" + Integer.parseInt(serverStrings[1]);
            }
        } catch (Exception e) {
            serverStrings = null;
        }

        if (serverStrings != null) {
            host = serverStrings[0];
            port = Integer.parseInt(serverStrings[1]);
        }

        NetworkConnection.getInstance().connect(host, port);
        // pendingMessage is cleared only after connect returns; an exception thrown by connect
        // would leave it unchanged.
        pendingMessage = "";
    }

    /**
     * Connects to port 2229 on the same host choice as connectToServer, without applying
     * customServer. It sets useAltPort, which keeps showConnectionError silent for this
     * connection.
     */
    public static void connectAltServer() {
        useAltPort = true;
        NetworkConnection.setHandler(MessageRouter.getInstance());
        String host = "203.0.113.2";
        if (serverMode == 1) {
            host = "203.0.113.1";
        }

        NetworkConnection.getInstance().connect(host, 2229);
    }

    /**
     * Undoes any translation the canvas holds by translating back by its current offsets, then
     * clips to the whole logical screen.
     */
    public static void translateGraphics(Canvas2 canvas) {
        canvas.translate(-canvas.getOffsetX(), -canvas.getOffsetY());
        canvas.setClip(0, 0, Screen.logicalWidth, Screen.logicalHeight);
    }

    /**
     * Dispatches the key to the topmost screen, then records it in the key slots. Because dispatch
     * runs first, a screen that reads keyHeld or keyTapped inside onChoice or onAction does not
     * yet see this key; it appears from the next tick on.
     */
    public final void keyPressed(int keyCode) {
        // Any key press or pointer press clears this Player flag.
        Player.blueTimerActive = false;
        // Captures the code for the keyboard letter row only on full keyboard devices. Codes
        // 65..122 cover both letter cases and the few symbols that lie between them.
        if (Platform.qtyEnabled && (keyCode >= 48 && keyCode <= 57 || keyCode >= 65 && keyCode <= 122 || keyCode == 10 || keyCode == 8 || keyCode == 13 || keyCode == 32)) {
            lastKeyCode = keyCode;
        }

        // The popup menu is not checked here: while it is open, keys go to the overlay, chat panel
        // or stage. The menu gets its input through its own tick and update calls instead.
        if (popupScreen != null) {
            popupScreen.onChoice(keyCode);
        } else if (overlayScreen != null) {
            overlayScreen.onChoice(keyCode);
        } else if (ChatInputPanel.panelOpen) {
            ChatInputPanel.getInstance().setScroll(keyCode);
        } else {
            stage.onAction(keyCode);
        }

        // The first key press on a touch device sets flagAv. hasKeyboardInput then reports true,
        // which also makes isTouchAllowed true.
        if (!BattleScene.flagAv && hasTouch) {
            BattleScene.flagAv = true;
        }

        // Letter keys of a full keyboard map to slots 31..51; 1 marks the key as handled
        byte handled = 1;
        switch (keyCode) {
            case 97:
                keyHeld[34] = true;
                keyTapped[34] = true;
                break;
            case 98:
                keyHeld[51] = true;
                keyTapped[51] = true;
                break;
            case 99:
                keyHeld[48] = true;
                keyTapped[48] = true;
                break;
            case 100:
                keyHeld[36] = true;
                keyTapped[36] = true;
                break;
            case 101:
                keyHeld[43] = true;
                keyTapped[43] = true;
                break;
            case 103:
                keyHeld[31] = true;
                keyTapped[31] = true;
                break;
            case 104:
                keyHeld[33] = true;
                keyTapped[33] = true;
                break;
            case 105:
                keyHeld[46] = true;
                keyTapped[46] = true;
                break;
            case 106:
                keyHeld[35] = true;
                keyTapped[35] = true;
                break;
            case 107:
                keyHeld[37] = true;
                keyTapped[37] = true;
                break;
            case 108:
                keyHeld[39] = true;
                keyTapped[39] = true;
                // The letter l is recorded but handled is cleared, so the keyboard row check below
                // still runs; the second switch finds no case for 108 and returns.
                handled = 0;
                break;
            case 109:
                keyHeld[42] = true;
                keyTapped[42] = true;
                break;
            case 111:
                keyHeld[44] = true;
                keyTapped[44] = true;
                break;
            case 112:
                keyHeld[50] = true;
                keyTapped[50] = true;
                break;
            case 113:
                keyHeld[47] = true;
                keyTapped[47] = true;
                break;
            case 115:
                keyHeld[38] = true;
                keyTapped[38] = true;
                break;
            case 119:
                keyHeld[32] = true;
                keyTapped[32] = true;
                break;
            case 120:
                keyHeld[49] = true;
                keyTapped[49] = true;
                break;
            case 121:
                keyHeld[45] = true;
                keyTapped[45] = true;
                break;
            case -22:
                keyHeld[41] = true;
                keyTapped[41] = true;
                break;
            case -21:
                keyHeld[40] = true;
                keyTapped[40] = true;
                // Like the letter l, code -21 keeps its slot and clears handled; the second switch
                // has no case for it and returns.
                handled = 0;
                break;
            default:
                handled = 0;
        }

        if (handled == 0) {
            // The letter row r, t, y, u and i, in either case, maps onto slots 21, 23, 25, 27 and
            // 29. Those are the same slots as the digits 1, 3, 5, 7 and 9, so on a full keyboard R
            // acts like 1. Lowercase y and i set handled in the first switch, so only their
            // uppercase forms reach this check.
            if (Platform.qtyEnabled && !ChatInputPanel.panelOpen) {
                // lastKeyCode keeps the current code only when it was captured above; otherwise it
                // still holds the last captured code until a release resets it.
                if (lastKeyCode != 114 && lastKeyCode != 82) {
                    if (lastKeyCode != 116 && lastKeyCode != 84) {
                        if (lastKeyCode != 121 && lastKeyCode != 89) {
                            if (lastKeyCode != 117 && lastKeyCode != 85) {
                                if (lastKeyCode == 105 || lastKeyCode == 73) {
                                    keyHeld[29] = true;
                                    keyTapped[29] = true;
                                }
                            } else {
                                keyHeld[27] = true;
                                keyTapped[27] = true;
                            }
                        } else {
                            keyHeld[25] = true;
                            keyTapped[25] = true;
                        }
                    } else {
                        keyHeld[23] = true;
                        keyTapped[23] = true;
                    }
                } else {
                    keyHeld[21] = true;
                    keyTapped[21] = true;
                }
            }

            byte keyIndex;
            boolean[] keys;
            // Direction and soft codes, newline, star, hash and digits. Any other code ends the
            // method without touching a slot.
            switch (keyCode) {
                case -7:
                    keys = keyHeld;
                    keyIndex = 13;
                    break;
                case -6:
                    // Codes -6, 35 and 42 set both arrays and return at once; the shared code at
                    // the end is only for the cases that pick a slot.
                    keyHeld[12] = true;
                    keyTapped[12] = true;
                    return;
                case -5:
                case 10:
                    keys = keyHeld;
                    keyIndex = 5;
                    break;
                case -4:
                    keys = keyHeld;
                    keyIndex = 6;
                    break;
                case -3:
                    keys = keyHeld;
                    keyIndex = 4;
                    break;
                case -2:
                    keys = keyHeld;
                    keyIndex = 8;
                    break;
                case -1:
                    keys = keyHeld;
                    keyIndex = 2;
                    break;
                case 35:
                    keyHeld[11] = true;
                    keyTapped[11] = true;
                    return;
                case 42:
                    keyHeld[10] = true;
                    keyTapped[10] = true;
                    return;
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    // Digits 0..9 map to slots 20..29
                    keys = keyHeld;
                    // The digit 5, code 53, gives slot 25, the slot that an uppercase Y also sets
                    // through the keyboard row.
                    keyIndex = (byte) (keyCode - 28);
                    break;
                default:
                    return;
            }

            keys[keyIndex] = true;
            keyTapped[keyIndex] = true;
        }
    }

    /**
     * Clears the slots that keyPressed set for this code. For codes -6 and -7, for star, for hash
     * and for the digits only the held slot is cleared, so their tap stays set until a clear
     * method consumes it.
     */
    public final void keyReleased(int keyCode) {
        // Releasing r, t, u or their capitals, or capital Y or I, clears the held slot of the
        // letter row. Lowercase y and i are cleared through their letter slots 45 and 46 in the
        // next switch.
        if (Platform.qtyEnabled) {
            if (keyCode == 114 || keyCode == 82) {
                keyHeld[21] = false;
            } else if (keyCode == 116 || keyCode == 84) {
                keyHeld[23] = false;
            } else if (keyCode == 89) {
                keyHeld[25] = false;
            } else if (keyCode == 117 || keyCode == 85) {
                keyHeld[27] = false;
            } else if (keyCode == 73) {
                keyHeld[29] = false;
            }
            // Any release resets the captured code, even one that is not in the letter row.
            lastKeyCode = 0;
        }

        switch (keyCode) {
            case -22:
                keyHeld[41] = false;
                keyTapped[41] = false;
                break;
            case -21:
                keyHeld[40] = false;
                keyTapped[40] = false;
                break;
            case 97:
                keyHeld[34] = false;
                keyTapped[34] = false;
                break;
            case 98:
                keyHeld[51] = false;
                keyTapped[51] = false;
                break;
            case 99:
                keyHeld[48] = false;
                keyTapped[48] = false;
                break;
            case 100:
                keyHeld[36] = false;
                keyTapped[36] = false;
                break;
            case 101:
                keyHeld[43] = false;
                keyTapped[43] = false;
                break;
            case 103:
                keyHeld[31] = false;
                keyTapped[31] = false;
                break;
            case 104:
                keyHeld[33] = false;
                keyTapped[33] = false;
                break;
            case 105:
                keyHeld[46] = false;
                keyTapped[46] = false;
                break;
            case 106:
                keyHeld[35] = false;
                keyTapped[35] = false;
                break;
            case 107:
                keyHeld[37] = false;
                keyTapped[37] = false;
                break;
            case 108:
                keyHeld[39] = false;
                keyTapped[39] = false;
                break;
            case 109:
                keyHeld[42] = false;
                keyTapped[42] = false;
                break;
            case 111:
                keyHeld[44] = false;
                keyTapped[44] = false;
                break;
            case 112:
                keyHeld[50] = false;
                keyTapped[50] = false;
                break;
            case 113:
                keyHeld[47] = false;
                keyTapped[47] = false;
                break;
            case 115:
                keyHeld[38] = false;
                keyTapped[38] = false;
                break;
            case 119:
                keyHeld[32] = false;
                keyTapped[32] = false;
                break;
            case 120:
                keyHeld[49] = false;
                keyTapped[49] = false;
                break;
            case 121:
                keyHeld[45] = false;
                keyTapped[45] = false;
                break;
            default:
                break;
        }

        switch (keyCode) {
            case -7:
                keyHeld[13] = false;
                break;
            case -6:
                keyHeld[12] = false;
                break;
            case -5:
            case 10:
                keyHeld[5] = false;
                keyTapped[5] = false;
                break;
            case -4:
                keyHeld[6] = false;
                keyTapped[6] = false;
                break;
            case -3:
                keyHeld[4] = false;
                keyTapped[4] = false;
                break;
            case -2:
                keyHeld[8] = false;
                keyTapped[8] = false;
                break;
            case -1:
                keyHeld[2] = false;
                keyTapped[2] = false;
                break;
            case 35:
                keyHeld[11] = false;
                break;
            case 42:
                keyHeld[10] = false;
                break;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // The same slot as on press: the digit 0, code 48, clears slot 20, and the digit 9
                // clears slot 29.
                keyHeld[keyCode - 28] = false;
                break;
            default:
                break;
        }
    }

    /**
     * Tracks the pointer and, once past the drag threshold, records each move on the touch trail.
     * Any move also cancels a click for this gesture.
     */
    public final void onPointerDragged(int x, int y) {
        pointerClicked = false;
        pointerX = x;
        pointerY = y;
        if (pointerDragged) {
            touchList.add(new TouchPoint(x, y));
        } else {
            // Counts as a drag once the pointer moved 15 pixels from the press point
            if (MathUtil.abs(pointerX - pressX) >= 15 || MathUtil.abs(pointerY - pressY) >= 15) {
                pointerDragged = true;
            }

        }
    }

    public final void onPointerPressed(int x, int y) {
        Player.blueTimerActive = false;
        pointerPressed = true;
        // A new press starts a new gesture: the drag, click, release and lock state of the
        // previous one is dropped and the trail is emptied.
        pointerDragged = pointerClicked = pointerReleased = pointerLocked = false;
        if (touchList != null) {
            touchList.clear();
        }
        pressX = x;
        pressY = y;
        pointerX = x;
        pointerY = y;
    }

    /**
     * Ends the gesture: it decides whether this was a click, clears every key slot so keys held
     * through touch end here, and marks the release for the next tick.
     */
    public final void onPointerReleased(int x, int y) {
        if (!pointerDragged && !pointerLocked) {
            pointerClicked = true;
        }

        // The clear calls reset pointerPressed and pointerReleased, so pointerReleased is set
        // again only afterwards, at the end of this method.
        clearHeldKeys();
        clearTapKeys();
        pointerDragged = pointerLocked = false;
        pointerPressed = false;
        pointerJustReleased = true;
        pointerX = x;
        pointerY = y;
        pointerReleased = true;
    }

    /**
     * Clears every tap slot and the pressed and released flags. The single-key variant below also
     * resets both pointer flags, so consuming one key cancels a pending press or release too.
     */
    public static void clearTapKeys() {
        pointerPressed = pointerReleased = false;
        for (int i = 0; i < keyTapped.length; ++i) {
            keyTapped[i] = false;
        }

    }

    public static void clearTapKey(int key) {
        pointerPressed = pointerReleased = false;
        keyTapped[key] = false;
    }

    /**
     * Clears every held slot and resets the pressed and released flags. Screens call this so a key
     * that closed a dialog does not reach the screen below it.
     */
    public static void clearHeldKeys() {
        pointerPressed = pointerReleased = false;
        for (int i = 0; i < keyHeld.length; ++i) {
            keyHeld[i] = false;
        }

    }

    public static void clearHeldKey(int key) {
        pointerPressed = pointerReleased = false;
        keyHeld[key] = false;
    }

    /**
     * Full input reset: held and tap slots, the released-key flags and every pointer gesture flag.
     * pointerLocked and the pointer coordinates are left as they are.
     */
    public static void resetInput() {
        clearHeldKeys();
        clearTapKeys();
        pointerReleased = pointerPressed = false;
        for (int i = 0; i < keyReleasedFlags.length; ++i) {
            keyReleasedFlags[i] = false;
        }

        pointerDragged = pointerJustReleased = pointerClicked = false;
        pointerPressed = false;
    }

    /**
     * Hit test during a press or right after a release. The bounds are inclusive: with x 10 and
     * width 20, pointerX 30 hits and 31 does not, so the tested area is one pixel wider and taller
     * than w and h.
     */
    public static boolean isTapInRect(int x, int y, int w, int h) {
        return pointerPressed || pointerReleased ? isPointerInRect(x, y, w, h) : false;

    }

    /**
     * Hit test only in the tick in which a click was recorded, using the release position.
     */
    public static boolean isClickedInRect(int x, int y, int w, int h) {
        return pointerClicked ? isPointerInRect(x, y, w, h) : false;
    }

    public static boolean isPointerInRect(int x, int y, int w, int h) {
        return pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h;
    }

    /**
     * Tests where the press began rather than where the pointer is now, so a drag can be checked
     * for having started inside a control.
     */
    public static boolean wasPressedInRect(int x, int y, int w, int h) {
        return pressX >= x && pressX <= x + w && pressY >= y && pressY <= y + h;
    }

    /**
     * Builds a dialog listing the given widgets and installs it as the popup, replacing any popup
     * already open.
     */
    public static void showPopup(String title, ActorList items, boolean closable) {
        MessageDialog dialog;
        (dialog = new MessageDialog()).showItems(title, items, closable);
        popupScreen = dialog;
    }

    public static void showPopupWithTitle(String title, ActorList items, boolean closable, String subtitle) {
        MessageDialog dialog;
        (dialog = new MessageDialog()).showTitledItems(title, items, true, subtitle);
        popupScreen = dialog;
    }

    /**
     * Wraps a single widget in a new list so it can be shown through showPopup.
     */
    public static void showPopupWithButton(String title, Widget button, boolean closable) {
        ActorList menu = new ActorList();
        menu.add(button);
        showPopup(title, menu, closable);
    }

    /**
     * A message with no buttons that the player can close.
     */
    public static void showMessage(String title) {
        showPopup(title, new ActorList(), true);
    }

    public static void showNotice(String title, boolean closable) {
        MessageDialog dialog;
        (dialog = new MessageDialog()).showMenu(title, null, closable, (byte) 1, 0);
        popupScreen = dialog;
    }

    public static void showConfirm(String title, boolean closable) {
        MessageDialog dialog;
        (dialog = new MessageDialog()).showMenu(title, null, closable, (byte) 8, 0);
        popupScreen = dialog;
    }

    /**
     * Shows the items through MessageDialog.showMenu with style value 6 and passes the option
     * value through unchanged.
     */
    public static void showListPopup(String title, boolean closable, int option, ActorList items) {
        MessageDialog dialog;
        (dialog = new MessageDialog()).showMenu(title, items, closable, (byte) 6, option);
        popupScreen = dialog;
    }

    /**
     * Unlike the show helpers, the create helpers return the dialog without installing it; the
     * caller decides whether to pass it to setPopup.
     */
    public static ChoiceDialog createTextInput(String title, Widget button, boolean closable, String defaultText) {
        ChoiceDialog dialog;
        (dialog = new ChoiceDialog()).showInput(title, button, true, defaultText);
        return dialog;
    }

    public static ChoiceDialog createChoiceDialog(String[] choices, String title, short selected) {
        ChoiceDialog dialog;
        (dialog = new ChoiceDialog()).showChoices(choices, title, selected, null, "");
        return dialog;
    }

    public static ChoiceDialog createChoiceDialogWithAction(String[] choices, String title, Widget action) {
        ChoiceDialog dialog;
        (dialog = new ChoiceDialog()).showChoices(choices, title, (short) 0, action, "");
        return dialog;
    }

    public static ItemListScreen2 createMenu(String title, ActorList items) {
        ItemListScreen2 menu;
        (menu = new ItemListScreen2()).show(title, items);
        return menu;
    }

    /**
     * Builds a centred option list for the given items. For null or empty items, the list comes
     * back as newly constructed, without entries, scroller or buttons.
     */
    public static OptionList createOptionList(ActorList items) {
        OptionList list = new OptionList();
        if (items != null && items.size() != 0) {
            list.entries.clear();
            // Starts at 190 by 200 with 80-pixel rows, then clamps to the screen: on a 176 by 208
            // screen the width becomes 176 and the height 182, since 208 - 26 = 182.
            list.width = 190;
            list.height = 200;
            list.itemHeight = 80;
            if (list.width > Screen.logicalWidth) {
                list.width = Screen.logicalWidth;
            }

            if (list.height > Screen.logicalHeight - 26) {
                list.height = Screen.logicalHeight - 26;
            }

            // Few rows shrink the box and need no scrolling; for example 2 rows give 2*80+10 =
            // 170, under 200, so the height becomes 170. For 3 rows, 250 is not under 200, so the
            // scroll range is 3*80 - (200-15) = 55 pixels.
            // The list is centred and moved 13 pixels down before the scroller takes its position.
            list.posX = Screen.logicalWidth / 2 - list.width / 2;
            list.posY = Screen.logicalHeight / 2 - list.height / 2 + 13;
            if (items.size() * list.itemHeight + 10 < list.height) {
                list.height = items.size() * list.itemHeight + 10;
                list.posY = Screen.logicalHeight / 2 - list.height / 2 + 13;
                list.scroller = new MotionTracker(list.posX, list.posY, list.width, list.height - 16, 0, 0, 0, false);
            } else {
                list.scroller = new MotionTracker(list.posX, list.posY, list.width, list.height - 16, 0, 0, items.size() * list.itemHeight - (list.height - 15), false);
            }

            list.entries = items;
            // The Close widget is placed by PanelSkin and becomes the focus item. It is also put
            // on both soft buttons only when isTouchAllowed is true.
            list.focusItem = new Widget(Strings.close, -1, list);
            list.focusItem = PanelSkin.placeButton(list.focusItem, 2);
            if (isTouchAllowed()) {
                list.leftBtn = list.focusItem;
                list.rightBtn = list.focusItem;
            }

            // The three match images are loaded together when any of them is missing, so later
            // lists reuse them. Server mode 1 selects the other match sheet, cut into 93 by 23
            // tiles.
            if (PanelSkin.fightMatchImage == null || PanelSkin.starMatchImage == null || PanelSkin.matchImage == null) {
                PanelSkin.fightMatchImage = GameImage.loadFromResource("/interface/fightmatch.png");
                PanelSkin.starMatchImage = GameImage.loadFromResource("/interface/starmatch.png");
                if (serverMode == 1) {
                    PanelSkin.matchImage = new TiledImage(GameImage.loadFromResource("/interface/match_e.png"), 93, 23);
                } else {
                    PanelSkin.matchImage = new TiledImage(GameImage.loadFromResource("/interface/match.png"), 93, 23);
                }
            }
        }

        return list;
    }

    public static void setPopup(BaseScreen screen) {
        popupScreen = screen;
    }

    public static void setOverlay(BaseScreen screen) {
        overlayScreen = screen;
    }

    public static void setCurrentMenu(PopupMenu menu) {
        currentMenu = menu;
    }

    /**
     * Closes both the popup and the overlay and clears all key slots, so the key or tap that
     * closed them does not reach the stage. The stage's scroll is reset when a stage exists.
     */
    public static void closeAllPopups() {
        popupScreen = overlayScreen = null;
        clearHeldKeys();
        clearTapKeys();
        if (stage != null) {
            stage.resetScroll();
        }

    }

    /**
     * Like closeAllPopups, but an open overlay stays and becomes the top screen again.
     */
    public static void closePopupsOnly() {
        popupScreen = null;
        clearHeldKeys();
        clearTapKeys();
        if (stage != null) {
            stage.resetScroll();
        }

    }

    /**
     * True only when no popup menu, popup or overlay is open; chat does not count.
     */
    public static boolean isIdle() {
        return !currentMenu.opened && popupScreen == null && overlayScreen == null;
    }

    /**
     * Each direction accepts a direction code, a digit or a letter: 0 is slot 4 (code -3), digit 4
     * or a; 1 is slot 2 (code -1), digit 2 or w; 2 is slot 6 (code -4), digit 6 or d; 3 is slot 8
     * (code -2), digit 8 or s. Only held slots count, not taps, and other values give false.
     */
    public static boolean isActionHeld(int direction) {
        switch (direction) {
            case 0:
                if (!keyHeld[4] && !keyHeld[24] && !keyHeld[34]) {
                    return false;
                }

                return true;
            case 1:
                if (!keyHeld[2] && !keyHeld[22] && !keyHeld[32]) {
                    return false;
                }

                return true;
            case 2:
                if (!keyHeld[6] && !keyHeld[26] && !keyHeld[36]) {
                    return false;
                }

                return true;
            case 3:
                if (!keyHeld[8] && !keyHeld[28] && !keyHeld[38]) {
                    return false;
                }

                return true;
            default:
                return false;
        }
    }

    /**
     * Clears the same three held slots that isActionHeld tests for that direction. Tap slots and
     * the pointer flags are left alone.
     */
    public static void clearActionKeys(int direction) {
        switch (direction) {
            case 0:
                keyHeld[4] = false;
                keyHeld[24] = false;
                keyHeld[34] = false;
                break;
            case 1:
                keyHeld[2] = false;
                keyHeld[22] = false;
                keyHeld[32] = false;
                break;
            case 2:
                keyHeld[6] = false;
                keyHeld[26] = false;
                keyHeld[36] = false;
                break;
            case 3:
                keyHeld[8] = false;
                keyHeld[28] = false;
                keyHeld[38] = false;
        }

    }

    /**
     * Maps skill indices 0..16 to slots, often two per skill, a phone key and a letter. For
     * example skill 1 is slot 21 (digit 1, or R on a full keyboard) or slot 31 (g), and skill 5 is
     * slot 5 (code -5 or newline), 25 or 35 (j). Unlike isActionHeld, it uses isKeyDown, so a tap
     * not yet cleared also counts.
     */
    public static boolean isSkillHeld(int skill) {
        switch (skill) {
            case 0:
                if (!isKeyDown(12) && !isKeyDown(40)) {
                    return false;
                }

                return true;
            case 1:
                if (!isKeyDown(21) && !isKeyDown(31)) {
                    return false;
                }

                return true;
            case 2:
                if (!isKeyDown(13) && !isKeyDown(41)) {
                    return false;
                }

                return true;
            case 3:
                if (!isKeyDown(23) && !isKeyDown(33)) {
                    return false;
                }

                return true;
            case 4:
                if (isKeyDown(42)) {
                    return true;
                }

                return false;
            case 5:
                if (!isKeyDown(5) && !isKeyDown(25) && !isKeyDown(35)) {
                    return false;
                }

                return true;
            case 6:
                if (!isKeyDown(20) && !isKeyDown(43)) {
                    return false;
                }

                return true;
            case 7:
                if (!isKeyDown(27) && !isKeyDown(37)) {
                    return false;
                }

                return true;
            case 8:
                if (!isKeyDown(11) && !isKeyDown(44)) {
                    return false;
                }

                return true;
            case 9:
                if (!isKeyDown(29) && !isKeyDown(39)) {
                    return false;
                }

                return true;
            case 10:
                if (!isKeyDown(10) && !isKeyDown(45)) {
                    return false;
                }

                return true;
            case 11:
                if (isKeyDown(46)) {
                    return true;
                }

                return false;
            case 12:
                if (isKeyDown(47)) {
                    return true;
                }

                return false;
            case 13:
                if (isKeyDown(48)) {
                    return true;
                }

                return false;
            case 14:
                if (isKeyDown(49)) {
                    return true;
                }

                return false;
            case 15:
                if (isKeyDown(50)) {
                    return true;
                }

                return false;
            case 16:
                if (isKeyDown(51)) {
                    return true;
                }

                return false;
            default:
                return false;
        }
    }

    /**
     * Clears the held slots that isSkillHeld tests for that skill. Only skill 10 also clears its
     * tap slots, so for the others a tap stays visible to isKeyDown until clearTapKeys runs.
     */
    public static void clearSkillKeys(int skill) {
        switch (skill) {
            case 0:
                clearHeldKey(12);
                clearHeldKey(40);
                break;
            case 1:
                clearHeldKey(21);
                clearHeldKey(31);
                break;
            case 2:
                clearHeldKey(13);
                clearHeldKey(41);
                break;
            case 3:
                clearHeldKey(23);
                clearHeldKey(33);
                break;
            case 4:
                clearHeldKey(42);
                break;
            case 5:
                clearHeldKey(5);
                clearHeldKey(25);
                clearHeldKey(35);
                break;
            case 6:
                clearHeldKey(20);
                clearHeldKey(43);
                break;
            case 7:
                clearHeldKey(27);
                clearHeldKey(37);
                break;
            case 8:
                clearHeldKey(11);
                clearHeldKey(44);
                break;
            case 9:
                clearHeldKey(29);
                clearHeldKey(39);
                break;
            case 10:
                clearHeldKey(10);
                clearHeldKey(45);
                clearTapKey(10);
                clearTapKey(45);
                break;
            case 11:
                clearHeldKey(46);
                break;
            case 12:
                clearHeldKey(47);
                break;
            case 13:
                clearHeldKey(48);
                break;
            case 14:
                clearHeldKey(49);
                break;
            case 15:
                clearHeldKey(50);
                break;
            case 16:
                clearHeldKey(51);
        }

    }

    /**
     * True when the slot is held or tapped. A key outside 0..54 matches no index, so it returns
     * false instead of throwing.
     */
    public static boolean isKeyDown(int key) {
        for (int i = 0; i < keyHeld.length; ++i) {
            if (i == key && (keyHeld[i] || keyTapped[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * True if any of the 55 slots is held or tapped; pointer state is not checked.
     */
    public static boolean anyKeyHeld() {
        for (int i = 0; i < keyHeld.length; ++i) {
            if (keyHeld[i] || keyTapped[i]) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasKeyboardInput() {
        return Platform.qtyEnabled || BattleScene.flagAv;
    }

    /**
     * True on devices without touch, and on touch devices once full keyboard input is on or a key
     * has been pressed.
     */
    public static boolean isTouchAllowed() {
        return !hasTouch || hasKeyboardInput();
    }

    public static boolean isNetworkReady() {
        return false;
    }

    public static boolean isFeatureLocked() {
        return false;
    }

    /**
     * Exactly the negation of isIdle: true when a popup menu, popup or overlay is open.
     */
    public static boolean hasActiveScreen() {
        return popupScreen != null || overlayScreen != null || currentMenu.opened;
    }

    /**
     * Shows a popup that cannot be closed after a main connection failure, with a bag button and,
     * outside the login menu and map entry screen, a quit button. It does nothing after
     * connectAltServer.
     */
    public static void showConnectionError() {
        if (!useAltPort) {
            String msg = Strings.connectionFail;
            // A pending message of at most 10 characters is ignored and kept; a longer one is
            // shown once and then cleared.
            if (pendingMessage != null && pendingMessage.length() > 10) {
                msg = pendingMessage;
                pendingMessage = "";
            }

            ActorList menu = new ActorList();
            if (stage != loginMenu && stage != mapEntryScreen) {
                menu.add(player.quitButton);
            }

            menu.add(player.bagButton);
            showPopup(msg, menu, false);
        }
    }

    /**
     * Sets every static back to null or zero so a restart begins empty; cinitclone must run again
     * before input or screens are used, since the key arrays and currentMenu are null after this.
     */
    public static void clears() {
        lowGraphic = pendingFlag = false;
        instance = null;
        keyTapped = keyReleasedFlags = keyHeld = null;
        flagF = pointerPressed = pointerReleased = pointerClicked = pointerDragged = pointerJustReleased = pointerLocked = lowResolution = backgroundOff = hasTouch = false;
        pointerX = pointerY = pressX = pressY = 0;
        lastTickTime = lastFrameTime = 0L;
        lineHeight = fontHeight = tileSize = shakeOffset = frameCounter = offsetY = delayTimer = 0;
        lastKeyCode = 0;
        touchList = null;
        nightMode = serverMode = unusedByte = nightValue = 0;
        stage = null;
        popupScreen = overlayScreen = null;
        unusedScreen = null;
        player = null;
        tileMap = null;
        packetHandler = null;
        loginMenu = null;
        loginScreen = null;
        loginBackdrop = mapBackdrop = null;
        downloadSaver = null;
        mapEntryScreen = null;
        currentMenu = sharedMenu = null;
        characterSelect = null;
        menuBar = leftMenu = rightMenu = null;
        chatMenu = null;
        notifyPanel = null;
        dataFiles = null;
        townMenu = boostMenu = townMenu3 = null;
        netStatus = null;
        itemPanel = null;
        actorList = null;
        pendingMessage = null;
        useAltPort = false;
        customServer = null;
        flagAu = false;
    }
}
