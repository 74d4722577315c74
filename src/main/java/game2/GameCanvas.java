/*
 * Serves as the game's main canvas and shared static hub. The constructor reads the stored server
 * choice, installs that server's text strings, sizes the layout for the screen and input type, and
 * ends in loadResources. loadResources reads the saved settings, builds the shared screens and
 * menus and starts the login panel. Each frame, update advances the timers and hands input to the
 * topmost open layer, and PAINT draws the current screen, then the overlay, popup or menu, HUD,
 * fade and message lines. Key and pointer callbacks only set static flags and coordinates, which
 * the layers poll later through the query helpers.
 */
package game2;

import com.dorverio.onepiece4.GameConfig;
import com.dorverio.onepiece4.GameMidlet;
import com.dorverio.onepiece4.GameSettings;
import com.dorverio.onepiece4.Graphics2;
import com.dorverio.onepiece4.ObjectList;
import com.dorverio.onepiece4.Platform;
import com.dorverio.onepiece4.SpriteImage;
import com.dorverio.onepiece4.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends GameConfig {
    /**
     * Turned on in loadResources when the first byte of the SUB_LOWGRAPHIC record is nonzero;
     * cinitclone and clears set it back to false.
     */
    public static boolean lowGraphics = false;

    static {
        Static.regClass(13);
    }

    public static boolean loaded;
    public static GameCanvas instance;
    /**
     * Per-slot press flags with a fixed layout. Slots 2, 4, 5, 6 and 8 and slots 10 to 13 come
     * from negative device codes, Enter, star and hash. Slots 20 to 29 come from the digits, and
     * slots 31 to 51 come from letters and the codes -21 and -22. Some releases leave the hit flag
     * set, so a short press is still seen until resetKeyHits or clearKeyHit runs.
     */
    public static boolean[] keyHit;
    /**
     * Private, so only this class touches it: it is cleared in resetInput, reallocated in
     * cinitclone and nulled in clears.
     */
    private static boolean[] keyLatched;
    /**
     * Held flags: set on press, and cleared on the matching release, by clearKey, releaseAction or
     * releaseActionGroup, or all at once by resetKeys.
     */
    public static boolean[] keyDown;
    public static boolean flagF;
    /**
     * pointerDown and pointerUp mark the start and end of a touch. Every key-clearing helper below
     * also resets both, which is why pointerReleased sets pointerUp only after calling them.
     */
    public static boolean pointerDown;
    public static boolean pointerUp;
    /**
     * True after a release that was neither a drag nor held. The next press or drag move clears
     * it, and so does the end of every update, so handlers see it for one frame only.
     */
    public static boolean tapped;
    /**
     * Becomes true once the pointer has moved 15 pixels or more from the press point on either
     * axis; from then on, each further move is queued.
     */
    public static boolean dragging;
    /**
     * Set by pointerReleased and cleared in update right after input has been dispatched, so it
     * lasts one frame.
     */
    public static boolean released;
    /**
     * pointerReleased reads it to suppress a tap; within this class it is only ever reset to
     * false.
     */
    public static boolean held;
    /**
     * True when either screen dimension is under 200 pixels; the constructor then shrinks the
     * Actor sizes and the top bar.
     */
    public static boolean smallScreen;
    public static boolean offBg;
    /**
     * Cached once in the constructor from the canvas's own pointer support; it decides the touch
     * sizes, the touch queue and whether the settings tab is built.
     */
    public static boolean hasPointerEvents;
    /**
     * pointerX and pointerY follow the latest event, while pressX and pressY keep where the
     * current touch began, for wasPressedIn and the drag threshold.
     */
    public static int pointerX;
    public static int pointerY;
    public static int pressX;
    public static int pressY;
    /**
     * Wall-clock milliseconds taken at the start of each update.
     */
    public static long lastTime;
    public static long startTime;
    public static int fieldHeight;
    public static int lineHeight;
    public static int topBarHeight;
    /**
     * While positive, PAINT blacks out the whole screen. update lowers it by a tenth of the screen
     * height per frame, so it may end below zero.
     */
    public static int fadeTimer;
    /**
     * Counts updates and returns to 0 once it passes 12000, so it stays between 0 and 12000.
     */
    public static int frameCounter;
    public static int scrollOffset;
    /**
     * Lowered by one per update until it reaches 0.
     */
    public static int cooldown;
    /**
     * 0 by day; set to nightLevel in the constructor when the local hour is 18 or later, or before
     * 6.
     */
    public static byte nightFlag;
    /**
     * Server 1 selects the built-in English strings, the first host and the English match sheet;
     * any other value uses Strings.load, the second host and the other sheet.
     */
    public static byte serverId;
    public static byte mode;
    /**
     * The value nightFlag takes at night; cinitclone sets it to 1.
     */
    public static byte nightLevel;

    static {
        // Static initializers run in textual order, so cinitclone runs after the earlier field
        // initializers. flagAu's own initializer comes later in the field list and sets it to
        // false once more, while fields declared later without an initializer keep the values
        // assigned here.
        cinitclone();
    }

    public static void cinitclone() {
        lowGraphics = false;
        loaded = false;
        // All three arrays get 55 slots. Callers index them directly, so any slot number passed in
        // must lie from 0 to 54.
        keyHit = new boolean[55];
        keyLatched = new boolean[55];
        keyDown = new boolean[55];
        flagF = false;
        pointerDown = false;
        pointerUp = false;
        tapped = false;
        dragging = false;
        released = false;
        held = false;
        smallScreen = false;
        offBg = false;
        lastTime = 0L;
        startTime = 0L;
        fieldHeight = 25;
        lineHeight = 15;
        fadeTimer = 0;
        cooldown = 0;
        nightFlag = 0;
        // Stays 1 when the Main_IPWORLD record is missing, because the constructor only overwrites
        // it after a successful read.
        serverId = 1;
        mode = 0;
        nightLevel = 1;
        // Recreates the shared packet handler, event pump, both menu lists and the message queue.
        // clears sets these to null, so running this again restores them.
        packetHandler = new PacketHandler();
        eventPump = new EventPump();
        menuList = new MenuList();
        menuListB = new MenuList();
        messageQueue = new ObjectList();
        // showErrorMessage uses this text instead of the generic one only when it is longer than
        // 10 characters, and then empties it.
        pendingError = "";
        usingAltPort = false;
        // Empty means the built-in host. Otherwise connectGame expects host and port joined by a
        // dash.
        customServer = "";
        flagAu = false;
    }

    /**
     * Recorded only while Platform.qtyEnabled is on, and set to 0 by any key release in that mode.
     * It feeds the second letter mapping in leyPressed.
     */
    private static int lastKey;
    /**
     * The base screen, updated and drawn every frame. Overlay, popup, menuList and the chat panel
     * are the layers that can take input ahead of it.
     */
    public static Screen screen;
    /**
     * Topmost layer: when set, it receives every key and is painted above the overlay. Each show
     * helper replaces it, dropping any earlier popup.
     */
    public static BaseScreen popup;
    public static BaseScreen overlay;
    public static MenuScreen panel;
    public static WorldScene playerInfo;
    public static TileMap map;
    public static PacketHandler packetHandler;
    public static LoginScreen loginScreen;
    public static LoginPanel loginPanel;
    public static Dialog2 dialogA;
    public static Dialog2 dialogB;
    public static EventPump eventPump;
    public static BattleScene battleScene;
    /**
     * Its active flag decides whether it is drawn and updated. PAINT, update and the screen
     * queries read it without a null check, so it must stay non-null while frames run.
     */
    public static MenuList menuList;
    public static MenuList menuListB;
    public static SlotMenuScreen slotMenu;
    public static ItemMenu itemMenu;
    public static ItemMenu itemMenuB;
    public static ItemMenu itemMenuC;
    public static ChatMenu chatMenu;
    public static NotifyPanel notifyPanel;
    public static Rewards rewards;
    public static ItemActions itemActions;
    public static ItemActions itemActionsB;
    public static ItemActions itemActionsC;
    public static Cursor cursor;
    public static TabbedPanel tabbedPanel;
    /**
     * Created in the constructor only on devices with pointer events. It receives one TouchEvent
     * per drag move once the drag threshold has been crossed, and is emptied when the touch ends.
     */
    private static ObjectList touchQueue;
    /**
     * One wrapper reused for every frame; PAINT points it at the Graphics of the current paint
     * call.
     */
    private Graphics2 painter = new Graphics2();
    private boolean resourcesLoaded = false;
    /**
     * Strings drawn from the bottom of the screen upward in PAINT while WorldScene.shaking is
     * true.
     */
    private static ObjectList messageQueue;
    public static String pendingError;
    public static String customServer;
    /**
     * Set by connectAlt and cleared by connectGame; while it is set, showErrorMessage shows
     * nothing.
     */
    private static boolean usingAltPort;
    private static boolean flagAu = false;

    /*================*
     *  Constructors  *
     *================*/

    public GameCanvas() {
        // Main_IPWORLD, when present, holds the server id in its first byte.
        byte[] data = MathUtil.loadBytes("Main_IPWORLD");
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                serverId = dis.readByte();
                dis.close();
            } catch (Exception e) {
                // A record that exists but cannot be read gives 0, which selects Strings.load and
                // the second host; a missing record keeps the default of 1.
                serverId = 0;
            }
        }
        // Server 1 gets its English text assigned field by field. Several fields hold the same
        // text under different names, and strings containing %s are format templates.
        if (serverId == 1) {
            // Global English strings
            Strings.account = "Account";
            Strings.password = "Password";
            Strings.deleteLabel = "Delete";
            Strings.chat = "Chat";
            Strings.close = "Close";
            Strings.login = "Login";
            Strings.back = "Back";
            Strings.retry = "Retry";
            Strings.exit = "Exit";
            Strings.connectionFail = "Connection fail. Please try again.";
            Strings.next = "Next";
            Strings.levelAbbrev = "Lv";
            Strings.revive = "Revive";
            Strings.backToVillage = "Back to Village";
            Strings.reviveQuestion = "Do you want to revive by?";
            Strings.reviveVillageQuestion = "Do you want to go back to the village to revive?";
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
            Strings.keysLabel = "Keys ";
            Strings.addPoint = "Add Point";
            Strings.informationTitle = "Information";
            Strings.price = "Price:";
            Strings.addPointPrompt = "Enter how many points you want to add.";
            Strings.addPointTitle = "Add Point";
            Strings.potentialPoints = "Potential Points";
            Strings.skillLabel = "Skill";
            Strings.addPointConfirm = "Do you want to add 1 point here.";
            Strings.skillMaxLevel = "This skill reached max level";
            Strings.buy = "Buy";
            Strings.buyPrompt = "How many items you want to buy?";
            Strings.pleaseWait = "Please wait.";
            Strings.sell = "Sell";
            Strings.throwAway = "Throw away";
            Strings.sellConfirm = "Do you want to sell %s %s with Price:\n %s %s?";
            Strings.throwConfirm = "Do you want to throw %s %s away?";
            Strings.quest = "Quest";
            Strings.mainSuffix = " (main)";
            Strings.subSuffix = " (sub)";
            Strings.equipment = "Equipment";
            Strings.receive = "Receive";
            Strings.returnLabel = "Return";
            Strings.talk = "Talk";
            Strings.collect = "Collect";
            Strings.kill = "Kill";
            Strings.cancel = "Cancel";
            Strings.show = "Show";
            Strings.groupInfo = "Group Information";
            Strings.questItem = "Quest Item";
            Strings.group = "Group";
            Strings.groupInvite = " invite you to group?";
            Strings.accept = "Accept";
            Strings.inviteParty = "Invite Party";
            Strings.leave = "Leave";
            Strings.kickFromGroup = "Kick from group";
            Strings.addFriend = "Add friend";
            Strings.menuTitle = "Menu";
            Strings.talkAlt = "Talk";
            Strings.crew = "Crew";
            Strings.captain = "Captain";
            Strings.messages = "Messages";
            Strings.announcement = "Announcement";
            Strings.thisTab = "this tab";
            Strings.change = "Change";
            Strings.equipmentNotFound = "Equipment not found";
            Strings.register = "Register";
            Strings.nameRequired = "Name and password is required";
            Strings.charNameRequired = "Character name is required";
            Strings.done = "Done";
            Strings.setting = "Setting";
            Strings.priority = "Priority";
            Strings.damage = "Damage";
            Strings.mpCost = "MP Cost";
            Strings.targetCount = "Number of targets";
            Strings.multiTargetRange = "Multi Target Range";
            Strings.coolDown = "Cool down";
            Strings.skillLabel2 = "Skill";
            Strings.autoHeal = "Auto Heal";
            Strings.autoAttack = "Auto attack";
            Strings.onLabel = "On ";
            Strings.offLabel = "Off ";
            Strings.friendRequestText = "want to make friend with you";
            Strings.friendsEmpty = "Friends list is empty";
            Strings.friendsList = "Friends list";
            Strings.blackList = "Black List";
            Strings.update = "Update";
            Strings.nextPage = "Next page";
            Strings.prevPage = "Previous page";
            Strings.deleteFriend = "Delete friend";
            Strings.events = "Events";
            Strings.friendInvite = "Make friend invitation";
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
            Strings.doneAlt = "Done";
            Strings.receiveColon = "Receive:";
            Strings.returnQuest = "Return quest: ";
            Strings.acceptChallenge = "Accept challenge request";
            Strings.challenge = "Challenge";
            Strings.challengeText = "%s want to invite you to a fighting match 1vs1. Bet money %s.";
            Strings.function = "Function";
            Strings.learn = "Learn";
            Strings.stick = "stick";
            Strings.in = "in";
            Strings.connectError = "Can not connect to the server. Please check your GPRS/3G/Wifi connection and start the game again";
            Strings.downloadError = "Downloading data fail. Please try again";
            Strings.area = "Area";
            Strings.beri = "Beri";
            Strings.ruby = "Ruby";
            Strings.emailOrPhone = "Email or phone number";
            Strings.passwordAlt = "Password";
            Strings.charName = "Character Name";
            Strings.receiveColonAlt = "Receive:";
            Strings.repeatSuffix = " (repeat)";
            Strings.newQuest = "New Quest";
            Strings.newQuestText = "Let's come and see %s for a new quest.";
            Strings.questAlt = "Quest";
            Strings.teleport = "Teleport";
            Strings.sellPrefix = "Do you want to sell ";
            Strings.white = "White";
            Strings.noWhiteItems = "You don't have any white item in your inventory";
            Strings.whiteAndGreen = "White and Green";
            Strings.noWhiteGreenItems = "You don't have any white and green items in your inventory";
            Strings.sellMany = "Sell many";
            Strings.itemsWord = "items";
            Strings.logoutTraining = "Do you want to log out? Your character will be in traning mode";
            Strings.logoutConfirm = "Do you want to log out?";
            Strings.deleteAccountConfirm = "Do you want to delete your account?";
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
            Strings.positionLabel = "Position ";
            Strings.free = "Free";
            Strings.screenLabel = "Screen";
            Strings.startGame = "Start Game";
            Strings.selectSupporter = "Select Supporter";
            Strings.potential = "Potential";
            Strings.outOfPotential = "You are out of Potential Points?";
            Strings.loggingIn = "Logging in. Please wait.";
            Strings.worldChannel = "World Channel";
            Strings.content = "Content";

            Strings.upgrade = "Upgrade";
            Strings.material = "material";
            Strings.getAlt = "Get";
            Strings.putAlt = "Put";
            Strings.enhance = "Enhance";
            Strings.splitItem = "Split Item";
            Strings.destroy = "Destroy";
            Strings.combineMaterials = "Combine Materials";
            Strings.combine = "Combine";
            Strings.combineCountPrompt = "Enter the number that you want to combine";
            Strings.switchVirtualKeys = "Switch to virtual keys Mode";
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
            Strings.enterTradeItems = "Enter number of items that you want to trade";
            Strings.transporterText = "I am a trasporter";
            Strings.transport = "Transport";
            Strings.exchange = "Exchange";
            Strings.personal = "Personal";
            Strings.xpLabel = "Xp: ";
            Strings.pickUpFriend = "Pick up a friend";
            Strings.guideText = "I will guide you. Let's go";
            Strings.all = "All";
            Strings.chest = "Chest";
            Strings.autoPut = "Automatically Put";
            Strings.autoPutConfirm = "Do you want to put all your materials automatically  into your chest when you come back to the village?";
            Strings.cannotChangeStatus = "Cannot change status when spawned";
            Strings.amount = "Amount";
            Strings.skillOceanOnly = "This skill can only be used on ocean";
            Strings.fullHp = "You are full of HP";
            Strings.fullMp = "You are full of MP";
            Strings.lowSetting = "low setting";
            Strings.wakeSkillHint = "Complete the series of Skill to wake up the character";
            Strings.activeSkill = "Active skill";

            Strings.seaSkill = "Sea skill";
            Strings.buffSkill = "Buff Skill";
            Strings.newGame = "New Game";
            Strings.loginAlt = "Login";
            Strings.registerSuccess = "Register successfully";
            Strings.guide = "Guide";
            Strings.skip = "Skip";
            Strings.pirate = "Pirate";
            Strings.goodLuck = "Good luck have fun";
            Strings.talkToGap = "Talk to Gap to learn skill";
            Strings.owned = "owned";
            Strings.cancelAlt = "Cancel";
            Strings.equipped = "Equipped";
            Strings.newSkill = "New Skill";
            Strings.itemsAlt = "items";
            Strings.addPotentialPrompt = "How many potential point do you want to add to ";
            Strings.extend = "Extend";
            Strings.takeAllMaterial = "Take all material out";
            Strings.takeOutPrompt = "How many do you want to take out ";
            Strings.inputAmount = "Input amount";
            Strings.putInPrompt = "How many do you want to put in ";
            Strings.search = "Search";
            Strings.ready = "Ready";
            Strings.cancelAlt2 = "Cancel";
            Strings.welcomePvp = "Welcome to PvP Arena";
            Strings.findingOpponent = "Finding opponent";
            Strings.readyCountdown = "30s to be ready.\nRemaining time is:";
            Strings.giveUpSearch = "You are just giving up finding opponent";
            Strings.pvpPoints = "PvP Points: ";
            Strings.winLose = "Win/Lose: ";
            Strings.waitOpponent = "Wait for opponent ready";
            Strings.readyRemaining = "READY. \nRemaining time is:";

            Strings.joiningMatch = "Joining match";
            Strings.upgradePrompt = "Please put the item that you want to upgrade in";
            Strings.buyPrompt2 = "Do you want to buy ";
            Strings.fightLabel = "Fight: ";
            Strings.supportLabel = "Support: ";
            Strings.buffNotLearned = "Buff skill is not learned yet";
            Strings.teamPoints = "Team Internal Points";
            Strings.levelUp = " Level Up";
            Strings.supportAlt = "Support";
            Strings.mainPage = "Main page";
            Strings.forum = "Forum";
            Strings.changePassword = "Change Password";
            Strings.forgotPassword = "Forgot Password";
            Strings.joinPartyText = " want to join your party";
            Strings.joinGroup = "Join Group";
            Strings.adminTest = "Admin Test";
            Strings.enhanceAlt = "Enhance";
            Strings.punchSocket = "Punch a socket";
            Strings.itemNotFound = "Item not found.";
            Strings.enhancePrompt = "Please put in the stone that you want to enhance.";
            Strings.enhanceItem = "Enhance Item";
            Strings.itemSocketing = "Item socketing";
            Strings.separateStone = "Separate Stone";
            Strings.takeStone = "Take Stone";
            Strings.combineStone = "Combine Stone";
            Strings.openNext = "Open Next";
            Strings.combineAlt = "Combine";
            Strings.continueLabel = "Continue";
            Strings.topUp = "Top up";
            Strings.processingWait = "Processing. Please wait";
            Strings.exitToLogin = "Exit to login screen?";
            Strings.lockedAlt = "Locked";
            Strings.inputAmountPrompt = "Input the amount";
            Strings.keepCombining = "Keep Combining";
            Strings.sound = "Sound";
            Strings.themeSong = "Theme song";
            Strings.effect = "Effect";
            Strings.remove = "Remove";
            Strings.list = "List";
            Strings.autoReviveUsed = "Auto revive is used";
            Strings.autoReviveOn = "Auto revive is ON";
            Strings.autoReviveItem = "Auto use revive item";
            Strings.redlineFailed = "RedLine pass failed";
            Strings.redlinePassed = "RedLine passed";
            Strings.activeDevil = "Active Devil Skill";
            Strings.passiveDevil = "Passive Devil Skill";
            Strings.buffDevil = "Buff Devil Skill";
            Strings.startAlt = "Start";
            Strings.selectFlag = "Select flag";
            Strings.clearRam = "Clear RAM";
            Strings.ramErased = "RAM erased. Please restart game";
            Strings.cannotConnectTouch = "Cannot connect. Touch screen again to reconnect";
            Strings.crewAlt = "Crew";
            Strings.brother = "Brother";
            Strings.minutesAgo = " minute(s) ago";
            Strings.hoursAgo = " hour(s)";
            Strings.captainAlt = "Captain";
            Strings.officer = "Officer";
            Strings.navigator = "Navigator";
            Strings.pirateAlt = "Pirate";
            Strings.sendGift = "Send Gift";
            Strings.questAlt2 = "Quest";
            Strings.levelAlt = "Level";
            Strings.kick = "Kick";
            Strings.sendGiftAlt = "Send Gift";
            Strings.promote = "Promote";
            Strings.doYouWantTo = "Do you want to ";
            Strings.leaveCrew = "Leave the Crew?";
            Strings.leaveAlt = "Leave";
            Strings.index = "Index";
            Strings.enterAnnouncement = "Enter new announcement";
            Strings.crewAnnouncement = "Crew Annoucement";
            Strings.decline = "Decline";
            Strings.crewRequestText = " send a request to join your Crew?";
            Strings.donate = "Donate";
            Strings.selectCrewFlagPrefix = "Do you want to select ";
            Strings.crewFlagSuffix = " as your Crew 's flag?";
            Strings.inviteToCrew = "Invite to Crew";
            Strings.sendRequestCrew = "Send Request to Crew";
            Strings.clanInvitation = "Clan invitation";
            Strings.crewInviteText = " want to invite you to the Crew.";
            Strings.ok = "Ok";
            Strings.transform = "Transform";
            Strings.rateLabel = "Rate: ";
            Strings.moveEnhancePoints = "Do you want to move enhance points from 2 items with the fee is ";
            Strings.setupAutoAttack = "Need to setup auto attack first";
            Strings.crewSuffix = " (Crew)";
            Strings.upgradeAlt = "upgrade";
            Strings.daysAgo = "day(s) ago";
            Strings.oneWeekAgo = "1 week ago";
            Strings.friend = "Friend";
            Strings.crewInventory = "Crew Inventory";
            Strings.reset = "Reset";
            Strings.resetTimes = "Reset times: ";
            Strings.notification = "Notification";
            Strings.haHa = "Ha ha";
            Strings.underageLimit = "Player under 18yo is under 180min/day limit";
            Strings.receiveGift = "Receive Gift";
            Strings.receivedGift = "Received Gift";
            Strings.lastRecord = "Last Record";
            Strings.turnOnLight = "Turn on The Light";
            Strings.notForSale = "Not for sale";
            Strings.showName = "show name";
            Strings.noData = "No data";
            Strings.pageLabel = "Page ";
            Strings.waitingRoom = " people in the waiting room.";
            Strings.showHat = "Show hat";
            Strings.fashionWeapon = "Fashion weapon";
            Strings.pageAlt = "Page";
            Strings.getAlt2 = "Get";
            Strings.stopSelling = "Stop selling";
            Strings.weaponHat = "Weapon - Hat";
            Strings.clothes = "Clothes";
            Strings.jewelry = "Jewelry ";
            Strings.upgradeDevil = "Upgrade Devil";
            Strings.upgradeSkill = "Upgrade Skill";
            Strings.shop = "Shop";
            Strings.currently = "Currently";
            Strings.dungeon = "Dungeon";
            Strings.maxAlt = "Max";
            Strings.maxLevel = "Max level";
            Strings.devilLevel = "Devil level: ";
            Strings.decorate = "Decorate";
            Strings.exchangeGift = "Exchange gift";
            Strings.checkServer = "Check server";
            Strings.gift = "Gift";
            Strings.healthPlayLimit = "For good health, please limit playing no more than 180 minutes a day.";
            Strings.youPassed = "You Passed";
            Strings.youFailed = "You failed";
            Strings.clickSearchReady = "Click search when you are ready";
            Strings.searchingOpponent = "Searching for opponent";
            Strings.currentlyInMatch = "Currently in match";
            Strings.open = "Open";
            Strings.questAlt3 = "Quest";
            Strings.wanted = "WANTED";
            Strings.noPokemon = "No pokemon near you. Put ball in skill bar to throw.";
            Strings.levelTooLow = "1 Your level is too low for this quest. Comeback when reach level ";
            Strings.backgroundLabel = "Background";
            // The arrays below are read by position, so inserting or reordering an entry shifts
            // the meaning of every later one.
            Strings.modeNames = new String[]{"PK", "Killer", "Arena", "Fight", "Red", "Green", "Lime", "Yellow", "Purple", "Orange", "Pink"};

            Strings.skillKeys = new String[]{"Q", "W", "E", "R", "T"};
            Strings.statNames = new String[]{"Strength", "Defense", "Vitality", "Intelligence", "Agility"};
            Strings.classNames = new String[]{"All", "Fighter", "Swordman", "Chef", "Navigator", "Gunner"};
            String[][] charNames = {
                    new String[0],
                    {"Luffy 1", "Luffy 2"},
                    {"Zoro 1", "Zoro 2"},
                    {"Sanji 1", "Sanji 2"},
                    {"Nami 1", "Nami 2"},
                    {"Ussop 1", "Usoop 2"},
            };
            String[] charStyles = {"Style 1", "Style 2"};

            Strings.statAbbrevs = new String[]{"Att", "Magic", "Def", "Cri", "Cri.D", "Eva"};

            Strings.skillTypes = new String[]{"Empty", "Attack", "Support", "Aura", "Sea attack", "error_type=4"};

            Strings.targetModes = new String[]{"all", "Personal", "allies", "enemies"};

            Strings.lootModes = new String[]{"Item", "Potion", "Gold"};

            Strings.statusEffects = new String[]{"Empty", "Stun", "Bleeding", "Damage", "Defense", "Confused", "Shocked", "Burn", "Tangle", "Draining", "Poison"};

            Strings.classDescriptions = new String[]{"", "Fighter have limitless strength and let their hands do the talking!", "A true swordman not only uses a sword but must learn everything about it", "You don't think chefs are special ?...huh.. Just take a look at my weapon.", "Navigators lead the ship in the right way and can also control the weather", "Shooter are heroes of the sea. This gun is my pride"};

            Strings.enhanceHints = new String[]{"Enhance Material", "Raw material", "Increase 50% enhance rate ", "Insure Enhance", "Increase 100% enhance rate"};

            Strings.crewLabels = new String[]{"Crew: ", "Captain: ", "Flag: ", "Level: ", "Members: ", "Ranking: ", "Ruby: ", "Announcement"};

            Strings.menuLabels = new String[]{"List", "Enemies", "Auto", "PK", "PK", "Touch", "Party", "Chat", "Quit", "Channel", "Crew", "Topup"};


            String[] crewRanks = {"Captain", "Officer", "Navigator"};

            Strings.tutorialTips = new String[]{"Welcome to The Pirate War.\n Learn tips and secrets at forum forum.example ", "Please click GUIDE to open new player tutorial or SKIP to move on.", "This shows your HEALTH, ENERGY, LEVEL", "Your skills are here to use", "Press key to use ", "Touch to use ", "Press arrow 2,4,6,8 to move", "Touch to move here", "If you want to go somewhere, just touch there", "Press left key to change focus", "Touch here to change focus", "Touch to interact with NPC or fight with enemy", "Press * for chatting", "Touch here for chatting", "1 new message, press # to view the sender", "1 new message, touch here to view the sender", "This will show your quest", "You have 2 skill bar, press 0 to switch between them ", "You have 2 skill bar, touch here to switch between them", "Focus to item to pick it up ", "Touch on the item to pick it up ", "Picked up items will be stored in the inventory. Click the left key to open your inventory", "Picked up items will be stored in the inventory. Touch here to open your inventory", "This is your inventory. Choose it and use if you want", "Item that has amount can be assigned to skill slot for quick use ", "Next is Equipment Tab. This show what you are wearing", " can replace a item by selecting on it", "Now run to the right and see the head of village", "NPC with ! sign above will have some quests for you. Come to see them", "Open inventory to see your new quest", "This is the place where showing all information about your quests", "Now go and finish your quest", "You level is up and your strength is increased. Open your inventory to take a look at your strength detail", "This part will show everything about your skills", "Active Skills can be assigned to skill bar for quick use", "Go outside and check our skills", "This part will show your detail and your potential points detail", "The left bar is showing all information about you", "The right bar is showing all detail about potential points", "You had quite a lot of potential points. Let's add it ", "Menu Setting have other functions.", "Touch here to use other functions", "Trading Function is Opened. If you want to trade with other players, interact with them and select trade ", "You can use enhance Item Function now. Let's see NPC Johny to take a look.", "Boss hunting Map is Opended. Let's see NPC Yoshaku to take a look."};

            // Three groups of choices: four for items, four for potions and two for beri.
            Strings.lootOptions = new String[][]{{"Pick all items", "Only purple items and above", "Only orange items and above", "No item"}, {"Pick all potions", "Only healing potions", "Only nang_luong potions", "No potion"}, {"Collect all beri", "Don't collect beri"}};

            // The first two entries end with a space, so a value can be appended directly after
            // them.
            Strings.potionRules = new String[]{"Use when HP below ", "Use when MP below ", "Use smaller potion first", "Use bigger potion first"};

            Strings.autoSkillModes = new String[]{"All Skills", "Only Basic Skills", "Turn off automatically"};

            Strings.skillModes = new String[]{"Use all skills", "Use only skill ", "Turn off automatically fight", "Don't use skill ", "Use skill automatically "};

            // Alternating pairs: each even index holds a short key and the next odd index its
            // label, giving eight pairs.
            Strings.settingKeys = new String[]{"bg", "Background", "big", "Character", "eff", "Effect", "interface", "Interface", "map", "Map", "mfont", "Font", "point", "Touchscreen", "hinhkhonglo", "Giant"};

            Strings.verifyFields = new String[]{"Serial No.", "PIN"};

            Strings.infoFields = new String[]{"Fullname", "Birth (day.month.year)", "Address", "Personal ID", "Issued date(day.month.year)", "Issued place", "Phone/Email"};

            // Parallel to infoFields: both hold seven entries in the same order.
            Strings.sampleInfo = new String[]{"Peter Jackson", "01.01.1990", "Central Chicago USA", "024024024", "10.10.2010", "Manila", "0909123456"};

            String[] loginFields = {"email/phone", "6-12 chars"};

            Strings.tradeStatuses = new String[]{"Waiting for trade", "Selling", "Sold out", "Expired ", "Bought"};

            // Only this branch sets GameMidlet.noticeUrl.
            GameMidlet.noticeUrl = "http://203.0.113.10/service/thongbao.txt";
        } else {
            // Any server other than 1 takes its text from Strings.load instead of the literals
            // above.
            Strings.load();
        }

        // Assigned before loadResources runs, so anything built there that reads
        // GameCanvas.instance sees this canvas.
        instance = this;

        Platform.select(0);

        // The static field caches the result of the canvas's own hasPointerEvents method, which is
        // called here on this instance.
        hasPointerEvents = this.hasPointerEvents();
        // night time is from 18:00 to 06:00
        int hour = Calendar.getInstance().get(11);
        if (hour >= 18 || hour < 6) {
            nightFlag = nightLevel;
        } else {
            nightFlag = 0;
        }
        // Either side under 200 counts as small. For example, a 176x208 screen is small because
        // its width is 176.
        if (GameConfig.screenWidth < 200 || GameConfig.screenHeight < 200) {
            smallScreen = true;
            Actor.defaultWidth = 60;
            Actor.defaultHeight = 20;
            Actor.maxHeight = 46;
            ScrollBar.barHeight = 16;
        }
        topBarHeight = 36;
        // The touch sizes are applied after the small-screen ones and override them. A 176x208
        // touch device ends with smallScreen true but Actor sizes of 70 by 30 and a 40-pixel top
        // bar. A small screen without touch gets a 30-pixel bar, and every other screen gets 36.
        if (hasPointerEvents) {
            topBarHeight = 40;
            touchQueue = new ObjectList();
            Actor.defaultHeight = 30;
            Actor.maxHeight = 46;
            Actor.defaultWidth = 70;
        } else if (smallScreen) {
            topBarHeight = 30;
        }
        data = MathUtil.loadBytes("Main_Load_Image_Android_OK");
        String loadVer = "";
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                loadVer = dis.readUTF();
                dis.close();
            } catch (Exception e) {
                loadVer = "";
            }
        }
        loadVer.compareTo("0.3.8");

        // Called last, once serverId, the strings and the size fields above have been settled.
        this.loadResources();
    }

    /*===============================*
     *  Resource and data loading    *
     *===============================*/

    public final void loadResources() {
        if (!resourcesLoaded) {
            Utils.init();
        }

        // Skill bars: two rows of five SelectionState slots. Every call replaces them with fresh
        // objects, so earlier selections are dropped.
        MathUtil.initTables();
        Player.skills = new SelectionState[2][];
        for (int i = 0; i < Player.skills.length; i++) {
            Player.skills[i] = new SelectionState[5];
            for (int j = 0; j < Player.skills[i].length; j++) {
                Player.skills[i][j] = new SelectionState();
            }
        }
        // Each saved-setting record below is optional. A missing record leaves the current value,
        // and a read error is swallowed, which also leaves it unchanged.
        byte[] data = MathUtil.loadBytes("SUB_TYPETOUCH");
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                GameHud.layoutMode = dis.readByte();
                dis.close();
            } catch (Exception e) {
            }
        }

        data = MathUtil.loadBytes("SUB_LOWGRAPHIC");
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                // Any nonzero byte turns the flag on; offBg below follows the same rule.
                lowGraphics = dis.readByte() != 0;
                dis.close();
            } catch (Exception e) {
            }
        }
        data = MathUtil.loadBytes("SUB_OFFBG");
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                offBg = dis.readByte() != 0;
                dis.close();
            } catch (Exception e) {
            }
        }
        data = MathUtil.loadBytes("Main_isQty");
        if (data != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                // Unlike the two flags above, only a byte equal to 1 turns this on, so a stored 2
                // leaves it off.
                Platform.qtyEnabled = dis.readByte() == 1;
                dis.close();
            } catch (Exception e) {
            }
        }
        data = MathUtil.loadBytes("MAIN_SOUND");
        if (data != null) {
            // Byte 0 controls sound and byte 1 vibration, and each counts as on only when it
            // equals 1.
            GameSettings.soundEnabled = data[0] == 1;
            GameSettings.vibrateEnabled = data[1] == 1;
        }
        Companion.initialize();
        Dialog.headerHeight = 15;
        Screen.instance = new Scroller();
        new Scroller();
        chatMenu = new ChatMenu();
        // The shared scenes are created once here and reached afterwards through the static
        // fields.
        playerInfo = new WorldScene();
        loginScreen = new LoginScreen();
        map = new TileMap();
        battleScene = new BattleScene();
        BasePanel basePanel = new BasePanel();
        // computeLayout runs on a fresh BasePanel before BasePanel.baseFont is read for the item
        // menu just below.
        basePanel.computeLayout();

        itemMenu = new ItemMenu(BasePanel.baseFont, (byte) 0);
        // Tabs of the item menu, added in this order: inventory actions, equipment, information,
        // skills and quests.
        ObjectList menuItems = new ObjectList();
        // Its buttons are built before it is added as the first tab.
        itemActions = new ItemActions(Strings.inventory, Player.minions, (byte) 0, BasePanel.baseFont);
        itemActions.buildButtons();
        menuItems.add(itemActions);
        menuItems.add(new ItemBar(Strings.equipment));
        menuItems.add(new BagScreen(Strings.informationTitle));
        menuItems.add(new ItemMenu2(Strings.skillLabel));
        menuItems.add(new ItemListPanel2(Strings.questAlt3));

        // The settings tab is built only without pointer events, so touch devices get five tabs
        // and key-only devices six.
        if (!hasPointerEvents) {
            ScrollMenu settingMenu = new ScrollMenu(Strings.setting, playerInfo.buildMainMenu());
            menuItems.add(settingMenu);
        }
        itemMenu.setItems(menuItems);
        // rewards is started before the login panel opens.
        rewards = new Rewards();
        rewards.start();
        loginPanel = new LoginPanel();
        notifyPanel = new NotifyPanel((byte) -3, Player.lootList);
        // The login panel is entered first, and only then asked to log in automatically.
        loginPanel.enter();
        loginPanel.autoLogin();
    }

    /*===============================*
     *  Core game loop               *
     *===============================*/

    public final void PAINT(Graphics g) {
        // Any exception while drawing is printed and the rest of the frame is skipped; the next
        // PAINT starts over.
        try {
            painter.graphics = g;
            // The base screen draws first and may leave a translation or clip behind, so
            // clipToScreen resets both before the shared layers are drawn.
            screen.update(painter);
            clipToScreen(painter);
            // A positive hudOffsetY reserves a black band of that height at the top, holding the
            // plus icon and the scrolling health notice.
            if (WorldScene.hudOffsetY > 0) {
                painter.setColor(0);
                painter.fillRect(0, 0, GameConfig.screenWidth, WorldScene.hudOffsetY);
                // The icon is loaded lazily: the frame that loads it does not draw it, and it
                // appears from the next frame on.
                if (PanelRenderer.plusIcon == null) {
                    PanelRenderer.plusIcon = SpriteImage.loadScaled("/interface/plus12_2.png");
                } else {
                    painter.drawImage(PanelRenderer.plusIcon, 0, 0, 0);
                }
                // The notice is drawn at scrollOffset + 13, so changing scrollOffset moves the
                // text along the band.
                if (Utils.noticeBar != null) {
                    Utils.noticeBar
                            .draw(painter, Strings.healthPlayLimit, scrollOffset + 13, 1, 0);
                }
            }
            // The overlay draws before the popup, so a popup always sits above it. Only one of
            // popup, side menu list and chat panel is drawn, in that order of priority.
            if (overlay != null) {
                overlay.render(painter);
            }
            if (popup != null) {
                popup.render(painter);
            } else if (menuList.active) {
                menuList.draw(painter);
            } else if (ChatPanel.isOpen) {
                ChatPanel.getInstance().update(painter);
            }
            // The HUD is drawn after the layers, so it stays visible above them.
            GameHud.drawHud(painter, false);
            // The bottom bar and the HUD overlay are skipped whenever WorldScene.isAllowed(2)
            // returns true. The overlay also needs a non-null game state.
            if (!WorldScene.isAllowed((byte) 2)) {
                GameHud.drawBottom(painter);
                if (WorldScene.gameState != null) {
                    GameHud.drawOverlay(painter);
                }
            }
            // Clipping is reset again so the fade and the messages cover the full screen, whatever
            // the HUD left behind.
            clipToScreen(painter);
            // A black full-screen fill while fading. With a 320-pixel screen and fadeTimer at 320,
            // update brings it to 0 after ten frames.
            if (fadeTimer > 0) {
                painter.setColor(0);
                painter.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            }
            // Message lines stack upward from the bottom edge. With lineHeight 15 on a 320-pixel
            // screen, entry 0 sits at y 305, entry 1 at 290, and so on.
            if (WorldScene.shaking) {
                int i = 0;
                while (i < messageQueue.size()) {
                    String msg = (String) messageQueue.get(i);
                    // Each line is drawn in the main font, then again in the shadow font one pixel
                    // up and one pixel left.
                    Utils.fontMain.draw(painter, msg, GameConfig.screenWidth,
                            GameConfig.screenHeight - lineHeight - i * lineHeight, 1);
                    Utils.fontShadow.draw(painter, msg, GameConfig.screenWidth - 1,
                            GameConfig.screenHeight - lineHeight - i * lineHeight - 1, 1);
                    i++;
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void update() {
        try {
            // The counter is checked after the increment, so it reaches 12001 for a moment and is
            // then reset to 0.
            frameCounter++;
            if (frameCounter > 12000) {
                frameCounter = 0;
            }
            lastTime = System.currentTimeMillis();
            // The step is screenHeight / 10 in integer division; a 208-pixel screen gives 20 per
            // frame.
            if (fadeTimer > 0) {
                fadeTimer -= GameConfig.screenHeight / 10;
            }
            // The HUD state is updated before input is dispatched, every frame, whichever layer is
            // open.
            GameHud.updateTop();
            GameHud.updateHud();
            GameHud.updateMenuButtons();
            // Only the first match gets input. Here the side menu list comes before the overlay,
            // unlike PAINT and leyPressed, where the overlay takes precedence.
            if (popup != null) {
                popup.update();
            } else if (menuList.active) {
                menuList.animate();
                menuList.update();
            } else if (overlay != null) {
                overlay.update();
            } else if (ChatPanel.isOpen) {
                ChatPanel.getInstance().handleKeyButtons();
                ChatPanel.getInstance().handleClick();
            } else {
                this.screen.handleKeyButtons();
                this.screen.handleClick();
            }
            // onShow runs every frame, even while a popup or menu holds the input.
            screen.onShow();
            // released and tapped are cleared only after dispatch, so the layer handling input
            // sees them for exactly one frame.
            released = false;
            // When the drag timer counts down to 0, panning ends.
            if (WorldScene.dragTimer > 0) {
                WorldScene.dragTimer--;
                if (WorldScene.dragTimer == 0) {
                    WorldScene.panning = false;
                }
            }
            tapped = false;
            // Counts down by one per frame and stops at 0.
            if (cooldown > 0) {
                cooldown--;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*===============================*
     *  Connection management        *
     *===============================*/

    public static void connectGame() {
        // Clearing the flag lets a failure on this connection show the error dialog.
        usingAltPort = false;
        // The command handler is installed before connecting, so replies that arrive during
        // connect already have a receiver.
        GameConnection.setHandler(CommandHandler.getInstance());
        String host;
        int port;
        // The built-in host depends on serverId; the port is 2228 for both.
        if (serverId == 1) {
            host = "203.0.113.10";
            port = 2228;
        } else {
            host = "203.0.113.20";
            port = 2228;
        }
        String[] addrParts = null;
        try {
            // customServer has the form host-port and is split on the dash. For example, host-3000
            // gives host and port 3000.
            if (customServer.length() > 0) {
                addrParts = Utils.split(customServer, "-");
                // The parseInt call inside this expression checks the port: a value that is not
                // numeric, or a missing second part, throws, and the catch falls back to the
                // built-in host and port.
                new StringBuffer("nhap ip kieu moi ip=").append(addrParts[0]).append(" port=")
                        .append(Integer.parseInt(addrParts[1])).toString();
            }
        } catch (Exception e) {
            addrParts = null;
        }
        // The port is parsed again here; the check above has already shown that it is numeric.
        if (addrParts != null) {
            host = addrParts[0];
            port = Integer.parseInt(addrParts[1]);
        }
        GameConnection.getInstance().connect(host, port);
        // Any earlier error text is cleared once connect has been called.
        pendingError = "";
    }

    public static void connectAlt() {
        // Marks this as the second-port attempt, which keeps showErrorMessage silent. customServer
        // is not consulted here.
        usingAltPort = true;
        GameConnection.setHandler(CommandHandler.getInstance());
        String host;
        if (serverId == 1) {
            host = "203.0.113.10";
        } else {
            host = "203.0.113.20";
        }
        GameConnection.getInstance().connect(host, 2229);
    }

    /*===============================*
     *  Graphics clipping            *
     *===============================*/

    public static void clipToScreen(Graphics2 g) {
        // Translating by the negative of the current offsets returns the origin to 0,0. For
        // example, after translate(10, 20) this calls translate(-10, -20), and the clip then
        // covers the whole screen.
        int dx = g.getTranslateX();
        int dy = g.getTranslateY();
        g.translate(-dx, -dy);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /*===============================*
     *  Input event handlers         *
     *===============================*/

    public final void leyPressed(int keyCode) {
        // cmd becomes 1 when a letter slot claims the key, and then the second letter mapping and
        // the device and digit mapping below are skipped. The codes 108 and -21 set their slots
        // but leave cmd at 0.
        int cmd = 0;
        // Any key press lifts Player.inputBlocked.
        Player.inputBlocked = false;

        // While Platform.qtyEnabled is on, digits, codes 65 to 122, line feed, backspace, carriage
        // return and space are remembered. Any other code leaves the previous value in place.
        if (Platform.qtyEnabled && (
                keyCode >= 48 && keyCode <= 57
                        || keyCode >= 65 && keyCode <= 122
                        || keyCode == 10 || keyCode == 8
                        || keyCode == 13 || keyCode == 32)) {
            lastKey = keyCode;
        }

        // Only the topmost layer gets the raw code, and it gets it before any flag below is set.
        // The side menu list is not offered the key here.
        if (popup != null) {
            popup.onKey(keyCode);
        } else if (overlay != null) {
            overlay.onKey(keyCode);
        } else if (ChatPanel.isOpen) {
            ChatPanel.getInstance().setScroll(keyCode);
        } else {
            screen.onKey(keyCode);
        }

        // A key press on a pointer device sets WorldScene.pendingRefresh, which makes isTouchMode
        // return true from then on.
        if (!WorldScene.pendingRefresh && hasPointerEvents) {
            WorldScene.pendingRefresh = true;
        }

        // Lowercase letter codes set both the held and the hit flag of their slot. For example, 97
        // ('a') maps to slot 34 and 119 ('w') to slot 32.
        switch (keyCode) {
            case -22:
                keyDown[41] = true;
                keyHit[41] = true;
                cmd = 1;
                break;
            case -21:
                keyDown[40] = true;
                keyHit[40] = true;
                break;
            case 97:
                keyDown[34] = true;
                keyHit[34] = true;
                cmd = 1;
                break;
            case 98:
                keyDown[51] = true;
                keyHit[51] = true;
                cmd = 1;
                break;
            case 99:
                keyDown[48] = true;
                keyHit[48] = true;
                cmd = 1;
                break;
            case 100:
                keyDown[36] = true;
                keyHit[36] = true;
                cmd = 1;
                break;
            case 101:
                keyDown[43] = true;
                keyHit[43] = true;
                cmd = 1;
                break;
            case 103:
                keyDown[31] = true;
                keyHit[31] = true;
                cmd = 1;
                break;
            case 104:
                keyDown[33] = true;
                keyHit[33] = true;
                cmd = 1;
                break;
            case 105:
                keyDown[46] = true;
                keyHit[46] = true;
                cmd = 1;
                break;
            case 106:
                keyDown[35] = true;
                keyHit[35] = true;
                cmd = 1;
                break;
            case 107:
                keyDown[37] = true;
                keyHit[37] = true;
                cmd = 1;
                break;
            case 108:
                keyDown[39] = true;
                keyHit[39] = true;
                break;
            case 109:
                keyDown[42] = true;
                keyHit[42] = true;
                cmd = 1;
                break;
            case 111:
                keyDown[44] = true;
                keyHit[44] = true;
                cmd = 1;
                break;
            case 112:
                keyDown[50] = true;
                keyHit[50] = true;
                cmd = 1;
                break;
            case 113:
                keyDown[47] = true;
                keyHit[47] = true;
                cmd = 1;
                break;
            case 115:
                keyDown[38] = true;
                keyHit[38] = true;
                cmd = 1;
                break;
            case 119:
                keyDown[32] = true;
                keyHit[32] = true;
                cmd = 1;
                break;
            case 120:
                keyDown[49] = true;
                keyHit[49] = true;
                cmd = 1;
                break;
            case 121:
                keyDown[45] = true;
                keyHit[45] = true;
                cmd = 1;
        }

        if (cmd == 0) {
            // lastKey maps r, t, y, u and i, upper or lower case, onto slots 21, 23, 25, 27 and
            // 29, the same slots as digits 1, 3, 5, 7 and 9. Lowercase y and i have already been
            // claimed above and land in slots 45 and 46 instead. Because lastKey persists until a
            // release, a key outside the recorded set can still trigger the letter held before it.
            if (Platform.qtyEnabled && !ChatPanel.isOpen) {
                switch (lastKey) {
                    case 82:
                    case 114:
                        keyDown[21] = true;
                        keyHit[21] = true;
                        break;
                    case 84:
                    case 116:
                        keyDown[23] = true;
                        keyHit[23] = true;
                        break;
                    case 89:
                    case 121:
                        keyDown[25] = true;
                        keyHit[25] = true;
                        break;
                    case 85:
                    case 117:
                        keyDown[27] = true;
                        keyHit[27] = true;
                        break;
                    case 73:
                    case 105:
                        keyDown[29] = true;
                        keyHit[29] = true;
                }
            }

            // The device and punctuation codes map as follows: -7 to 13, -6 to 12, -5 and 10 to 5,
            // -4 to 6, -3 to 4, -2 to 8, -1 to 2, star (42) to 10 and hash (35) to 11.
            switch (keyCode) {
                case -7:
                    keyDown[13] = true;
                    keyHit[13] = true;
                    break;
                case -6:
                    keyDown[12] = true;
                    keyHit[12] = true;
                    break;
                case -5:
                case 10:
                    keyDown[5] = true;
                    keyHit[5] = true;
                    break;
                case -4:
                    keyDown[6] = true;
                    keyHit[6] = true;
                    break;
                case -3:
                    keyDown[4] = true;
                    keyHit[4] = true;
                    break;
                case -2:
                    keyDown[8] = true;
                    keyHit[8] = true;
                    break;
                case -1:
                    keyDown[2] = true;
                    keyHit[2] = true;
                    break;
                case 42:
                    keyDown[10] = true;
                    keyHit[10] = true;
                    break;
                case 35:
                    keyDown[11] = true;
                    keyHit[11] = true;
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
                    // Digit codes 48 to 57 are shifted down by 28, so '0' lands in slot 20 and '9'
                    // in slot 29.
                    keyDown[keyCode - 28] = true;
                    keyHit[keyCode - 28] = true;
            }
        }
    }

    public final void leyReleased(int keyCode) {
        // Any release clears lastKey. Releasing r, t, y, u or i clears only the held flag of their
        // digit slot.
        if (Platform.qtyEnabled) {
            lastKey = 0;
            switch (keyCode) {
                case 82:
                case 114:
                    keyDown[21] = false;
                    break;
                case 84:
                case 116:
                    keyDown[23] = false;
                    break;
                case 89:
                case 121:
                    keyDown[25] = false;
                    break;
                case 85:
                case 117:
                    keyDown[27] = false;
                    break;
                case 73:
                case 105:
                    keyDown[29] = false;
            }
        }

        // Letter codes and -21 and -22 clear both the held and the hit flag.
        switch (keyCode) {
            case -22:
                keyDown[41] = false;
                keyHit[41] = false;
                break;
            case -21:
                keyDown[40] = false;
                keyHit[40] = false;
                break;
            case 97:
                keyDown[34] = false;
                keyHit[34] = false;
                break;
            case 98:
                keyDown[51] = false;
                keyHit[51] = false;
                break;
            case 99:
                keyDown[48] = false;
                keyHit[48] = false;
                break;
            case 100:
                keyDown[36] = false;
                keyHit[36] = false;
                break;
            case 101:
                keyDown[43] = false;
                keyHit[43] = false;
                break;
            case 103:
                keyDown[31] = false;
                keyHit[31] = false;
                break;
            case 104:
                keyDown[33] = false;
                keyHit[33] = false;
                break;
            case 105:
                keyDown[46] = false;
                keyHit[46] = false;
                break;
            case 106:
                keyDown[35] = false;
                keyHit[35] = false;
                break;
            case 107:
                keyDown[37] = false;
                keyHit[37] = false;
                break;
            case 108:
                keyDown[39] = false;
                keyHit[39] = false;
                break;
            case 109:
                keyDown[42] = false;
                keyHit[42] = false;
                break;
            case 111:
                keyDown[44] = false;
                keyHit[44] = false;
                break;
            case 112:
                keyDown[50] = false;
                keyHit[50] = false;
                break;
            case 113:
                keyDown[47] = false;
                keyHit[47] = false;
                break;
            case 115:
                keyDown[38] = false;
                keyHit[38] = false;
                break;
            case 119:
                keyDown[32] = false;
                keyHit[32] = false;
                break;
            case 120:
                keyDown[49] = false;
                keyHit[49] = false;
                break;
            case 121:
                keyDown[45] = false;
                keyHit[45] = false;
        }

        // For -7, -6, hash, star and the digits, only the held flag is cleared, so the press stays
        // visible through keyHit. The other device codes clear both flags.
        switch (keyCode) {
            case -7:
                keyDown[13] = false;
                break;
            case -6:
                keyDown[12] = false;
                break;
            case -5:
            case 10:
                keyDown[5] = false;
                keyHit[5] = false;
                break;
            case -4:
                keyDown[6] = false;
                keyHit[6] = false;
                break;
            case -3:
                keyDown[4] = false;
                keyHit[4] = false;
                break;
            case -2:
                keyDown[8] = false;
                keyHit[8] = false;
                break;
            case -1:
                keyDown[2] = false;
                keyHit[2] = false;
                break;
            case 35:
                keyDown[11] = false;
                break;
            case 42:
                keyDown[10] = false;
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
                keyDown[keyCode - 28] = false;
        }
    }

    public final void pointerDragged(int x, int y) {
        // Any movement cancels a pending tap.
        tapped = false;
        pointerX = x;
        pointerY = y;
        // Events are queued only once the touch counts as a drag; the move that crosses the
        // threshold is not queued itself. For a press at (100,100), a move to (110,114) stays
        // below the threshold, and a move to (100,115) starts the drag.
        if (dragging) {
            touchQueue.add(new TouchEvent(x, y));
        } else if (MathUtil.abs(pointerX - pressX) >= 15 || MathUtil.abs(pointerY - pressY) >= 15) {
            dragging = true;
        }
    }

    public final void pointerPressed(int x, int y) {
        // A new touch lifts inputBlocked and resets every gesture flag, and both the press point
        // and the current point start at the touch position.
        Player.inputBlocked = false;
        pointerDown = true;
        dragging = false;
        tapped = false;
        pointerUp = false;
        held = false;
        pressX = x;
        pressY = y;
        pointerX = x;
        pointerY = y;
    }

    public final void pointerReleased(int x, int y) {
        // The tap is decided from the gesture flags before they are reset below.
        if (!dragging && !held) {
            tapped = true;
        }
        // Both resets also clear pointerDown and pointerUp, so pointerUp is set only after them.
        resetKeys();
        resetKeyHits();
        pointerDown = false;
        pointerUp = true;
        // Queued drag points are discarded once the drag ends.
        if (dragging) {
            touchQueue.clear();
        }
        dragging = false;
        released = true;
        held = false;
        pointerX = x;
        pointerY = y;
    }

    /*===============================*
     *  Input helper methods         *
     *===============================*/

    public static void resetKeyHits() {
        // Clears every hit flag, and the two pointer flags along with them.
        pointerUp = false;
        pointerDown = false;
        int i = 0;
        while (i < keyHit.length) {
            keyHit[i] = false;
            i++;
        }
    }

    /**
     * Clears a single hit flag and, as a side effect, the two pointer flags; index must lie from 0
     * to 54.
     */
    public static void clearKeyHit(int index) {
        pointerUp = false;
        pointerDown = false;
        keyHit[index] = false;
    }

    /**
     * Clears every held flag and, as a side effect, the two pointer flags.
     */
    public static void resetKeys() {
        pointerUp = false;
        pointerDown = false;
        int i = 0;
        while (i < keyDown.length) {
            keyDown[i] = false;
            i++;
        }
    }

    /**
     * Clears one held flag and, as a side effect, the two pointer flags; index must lie from 0 to
     * 54.
     */
    public static void clearKey(int index) {
        pointerUp = false;
        pointerDown = false;
        keyDown[index] = false;
    }

    /**
     * The fullest reset: held, hit and latched flags and the gesture flags. held and the pointer
     * coordinates are left as they are.
     */
    public static void resetInput() {
        resetKeys();
        resetKeyHits();
        pointerDown = false;
        pointerUp = false;
        int i = 0;
        while (i < keyLatched.length) {
            keyLatched[i] = false;
            i++;
        }
        tapped = false;
        dragging = false;
        released = false;
        pointerDown = false;
    }

    public static boolean wasTapped(int x, int y, int w, int h) {
        // Counts only while a touch is down or has just ended, and tests the current pointer
        // position.
        if (!(pointerDown || pointerUp)) {
            return false;
        }
        return isPointInRect(x, y, w, h);
    }

    public static boolean wasReleasedIn(int x, int y, int w, int h) {
        // Counts only real taps, so drags and held touches never match, and only until update
        // clears tapped at the end of the frame.
        if (!tapped) {
            return false;
        }
        return isPointInRect(x, y, w, h);
    }

    public static boolean isPointInRect(int x, int y, int w, int h) {
        // The bounds include both edges, so a width w covers w + 1 pixels. With x 10 and w 20,
        // pointerX 30 is inside and 31 is not.
        if (pointerX >= x && pointerX <= x + w && pointerY >= y && pointerY <= y + h) {
            return true;
        }
        return false;
    }

    public static boolean wasPressedIn(int x, int y, int w, int h) {
        // Tests where the touch began rather than where it is now, so it stays true for a drag
        // that started inside the rectangle.
        if (pressX >= x && pressX <= x + w && pressY >= y && pressY <= y + h) {
            return true;
        }
        return false;
    }

    /*===============================*
     *  Dialog and menu constructors *
     *===============================*/

    public static void showDialog(String message, ObjectList buttons, boolean bg) {
        // The new dialog replaces any current popup, which then takes all key input ahead of the
        // other layers.
        Dialog d = new Dialog();
        d.showList(message, buttons, bg);
        popup = d;
    }

    public static void showDialogWithTitle(String message, ObjectList buttons, boolean bg, String title) {
        Dialog d = new Dialog();
        d.showTitledList(message, buttons, true, title);
        popup = d;
    }

    /**
     * Wraps the single Actor in a one-element list.
     */
    public static void showDialogFromMenu(String message, Actor buttons, boolean bg) {
        ObjectList list = new ObjectList();
        list.add(buttons);
        showDialog(message, list, bg);
    }

    /**
     * A message with an empty button list and the background flag set to true.
     */
    public static void showMessage(String message) {
        showDialog(message, new ObjectList(), true);
    }

    /**
     * showPrompt, showConfirm and showProgress differ only in the mode byte and the item list
     * passed to showPanel.
     */
    public static void showPrompt(String message, boolean cancelable) {
        Dialog d = new Dialog();
        d.showPanel(message, null, cancelable, (byte) 1, 0);
        popup = d;
    }

    public static void showConfirm(String message, boolean cancelable) {
        Dialog d = new Dialog();
        d.showPanel(message, null, cancelable, (byte) 8, 0);
        popup = d;
    }

    public static void showProgress(String message, boolean cancelable, int type, ObjectList items) {
        Dialog d = new Dialog();
        d.showPanel(message, items, cancelable, (byte) 6, type);
        popup = d;
    }

    public static PromptDialog createTextBox(String answer, Actor menu, boolean pk, String title) {
        // The create helpers only build and return their dialog; nothing is shown until the caller
        // hands it to setPopup or setOverlay.
        PromptDialog pd = new PromptDialog();
        pd.showMessage(answer, menu, true, title);
        return pd;
    }

    public static PromptDialog createOptionList(String[] options, String title, short type) {
        PromptDialog pd = new PromptDialog();
        pd.showChoices(options, title, type, null, "");
        return pd;
    }

    public static PromptDialog createSelectList(String[] options, String prompt, Actor cancelBtn) {
        PromptDialog pd = new PromptDialog();
        pd.showChoices(options, prompt, (short) 0, cancelBtn, "");
        return pd;
    }

    public static ItemListDialog createDialogScreen(String answer, ObjectList menu) {
        ItemListDialog d = new ItemListDialog();
        d.open(answer, menu);
        return d;
    }

    public static OptionList createMatchPanel(ObjectList entries) {
        OptionList ol = new OptionList();
        // Null or empty input returns a fresh OptionList that has not been sized.
        if (entries == null || entries.size() == 0) {

        } else {
            ol.entries.clear();
            // The panel defaults to 190 by 200 with rows 80 pixels high. It is then clamped to the
            // screen width and to the screen height minus 26; a 176x208 screen gives 176 by 182.
            ol.width = 190;
            ol.height = 200;

            ol.itemHeight = 80;
            if (ol.width > GameConfig.screenWidth) {
                ol.width = GameConfig.screenWidth;
            }
            if (ol.height > GameConfig.screenHeight - 26) {
                ol.height = GameConfig.screenHeight - 26;
            }
            // If every row fits, the panel shrinks to the rows plus 10. One entry gives a height
            // of 90, centred 13 pixels below the middle, and the last numeric argument to Motion
            // is 0.
            if (entries.size() * ol.itemHeight + 10 < ol.height) {
                ol.height = entries.size() * ol.itemHeight + 10;
                ol.panelX = GameConfig.screenWidth / 2 - ol.width / 2;
                ol.panelY = GameConfig.screenHeight / 2 - ol.height / 2 + 13;
                ol.scrollBar = new Motion(ol.panelX, ol.panelY, ol.width, ol.height - 16, 0, 0, 0,
                        false);
            } else {
                ol.panelX = GameConfig.screenWidth / 2 - ol.width / 2;
                ol.panelY = GameConfig.screenHeight / 2 - ol.height / 2 + 13;
                // Otherwise that argument is the overflow: three entries at full height 200 give
                // 240 - 185 = 55.
                ol.scrollBar = new Motion(ol.panelX, ol.panelY, ol.width, ol.height - 16, 0, 0,
                        entries.size() * ol.itemHeight - (ol.height - 15), false);
            }
            // The caller's list itself is stored, so later changes to it show in the panel.
            ol.entries = entries;
            // The close button is styled with PanelRenderer.styleButton, and the result replaces
            // the plain Actor.
            ol.closeButton = new Actor(Strings.close, -1, ol);
            ol.closeButton = PanelRenderer.styleButton(ol.closeButton, 2);
            // When canShowMenu is true, the back and keep buttons are the same object as the close
            // button.
            if (canShowMenu()) {
                ol.backButton = ol.closeButton;
                ol.keepButton = ol.closeButton;
            }
            // If any of the three images is missing, all three are loaded again. The match sheet
            // is cut into frames 93 by 23 and taken from the English file only on server 1.
            if (PanelRenderer.fightMatchImage == null || PanelRenderer.starMatchImage == null ||
                    PanelRenderer.matchImage == null) {
                PanelRenderer.fightMatchImage = SpriteImage.loadScaled("/interface/fightmatch.png");
                PanelRenderer.starMatchImage = SpriteImage.loadScaled("/interface/starmatch.png");
                if (serverId == 1) {
                    PanelRenderer.matchImage = new SpriteSheet(SpriteImage.loadScaled("/interface/match_e.png"), 93, 23);
                } else {
                    PanelRenderer.matchImage = new SpriteSheet(SpriteImage.loadScaled("/interface/match.png"), 93, 23);
                }
            }
        }
        return ol;
    }

    /*===============================*
     *  Panel and screen management  *
     *===============================*/

    public static void setPopup(BaseScreen dialog) {
        // Passing null removes the popup.
        popup = dialog;
    }

    public static void setOverlay(BaseScreen menu) {
        overlay = menu;
    }

    public static void setSidePanel(MenuList menu) {
        // The list must not be null, because PAINT, update and canAcceptInput read its active flag
        // directly.
        menuList = menu;
    }

    public static void closeAll() {
        // Clears both layers and all key flags, so a key that closed a layer is not read again by
        // whatever lies beneath.
        popup = null;
        overlay = null;
        resetKeys();
        resetKeyHits();
        if (screen != null) {
            screen.resetBars();
        }
    }

    public static void closeOverlays() {
        // Closes only the popup; the overlay stays open.
        popup = null;
        resetKeys();
        resetKeyHits();
        if (screen != null) {
            screen.resetBars();
        }
    }

    public static boolean canAcceptInput() {
        // The chat panel is not counted here, so this can be true while chat is open.
        if (menuList.active || popup != null || overlay != null) {
            return false;
        }
        return true;
    }

    public static boolean anyKeyDown() {
        int i = 0;
        // Counts a slot as active when either its held flag or its hit flag is set.
        while (i < keyDown.length) {
            if (keyDown[i] || keyHit[i]) {
                return true;
            }
            i++;
        }
        return false;
    }

    public static boolean isTouchMode() {
        // True when Platform.qtyEnabled is on, or after a key press on a pointer device has set
        // WorldScene.pendingRefresh.
        if (Platform.qtyEnabled || WorldScene.pendingRefresh) {
            return true;
        }
        return false;
    }

    public static boolean canShowMenu() {
        // False only on pointer devices that are not in touch mode.
        if (hasPointerEvents && !isTouchMode()) {
            return false;
        }
        return true;
    }

    public static boolean isDemoMode() {
        // Both mode checks are constants.
        return false;
    }

    public static boolean isTrialMode() {
        return false;
    }

    public static boolean hasScreenOpen() {
        // Exactly the negation of canAcceptInput.
        if (popup == null && overlay == null && !menuList.active) {
            return false;
        }
        return true;
    }

    /*===============================*
     *  Error and cleanup methods    *
     *===============================*/

    public static void showErrorMessage() {
        // Stays silent after connectAlt, until connectGame clears the flag.
        if (!usingAltPort) {
            String msg = Strings.connectionFail;
            // Error text of ten characters or fewer falls back to the generic message; for
            // example, a seven-character reason is ignored. Longer text is used once and then
            // emptied.
            if (pendingError != null && pendingError.length() > 10) {
                msg = pendingError;
                pendingError = "";
            }
            ObjectList buttons = new ObjectList();
            // The chat send button is offered everywhere except on the login and battle screens;
            // the dialog button is always included.
            if (screen != loginScreen && screen != battleScene) {
                buttons.add(playerInfo.chatSendButton);
            }
            buttons.add(playerInfo.dialogButton);
            showDialog(msg, buttons, false);
        }
    }

    public static void clears() {
        // Nulls the shared state, including the key arrays and menuList. The key and pointer
        // methods index those arrays directly, so they must not run again until cinitclone has
        // reallocated them.
        lowGraphics = false;
        loaded = false;
        instance = null;
        keyHit = null;
        keyLatched = null;
        keyDown = null;
        flagF = false;
        pointerDown = false;
        pointerUp = false;
        tapped = false;
        dragging = false;
        released = false;
        held = false;
        smallScreen = false;
        offBg = false;
        hasPointerEvents = false;
        pointerX = 0;
        pointerY = 0;
        pressX = 0;
        pressY = 0;
        lastTime = 0L;
        startTime = 0L;
        fieldHeight = 0;
        lineHeight = 0;
        topBarHeight = 0;
        fadeTimer = 0;
        frameCounter = 0;
        scrollOffset = 0;
        cooldown = 0;
        lastKey = 0;
        touchQueue = null;
        nightFlag = 0;
        serverId = 0;
        mode = 0;
        nightLevel = 0;
        screen = null;
        popup = null;
        overlay = null;
        panel = null;
        playerInfo = null;
        map = null;
        packetHandler = null;
        loginScreen = null;
        loginPanel = null;
        dialogA = null;
        dialogB = null;
        eventPump = null;
        battleScene = null;
        menuList = null;
        menuListB = null;
        slotMenu = null;
        itemMenu = null;
        itemMenuB = null;
        itemMenuC = null;
        chatMenu = null;
        notifyPanel = null;
        rewards = null;
        itemActions = null;
        itemActionsB = null;
        itemActionsC = null;
        cursor = null;
        tabbedPanel = null;
        messageQueue = null;
        pendingError = null;
        usingAltPort = false;
        customServer = null;
        flagAu = false;
    }

    /*===============================*
     *  Action and key state queries *
     *===============================*/

    public static boolean isActionGroupHeld(int group) {
        // Each group combines a device code, a digit and a letter: 0 covers -3, '4' and 'a'; 1
        // covers -1, '2' and 'w'; 2 covers -4, '6' and 'd'; 3 covers -2, '8' and 's'. Only the
        // held flags are read, unlike isActionHeld.
        switch (group) {
            case 0:
                if (keyDown[4] || keyDown[24] || keyDown[34]) {
                    return true;
                }
                break;
            case 1:
                if (keyDown[2] || keyDown[22] || keyDown[32]) {
                    return true;
                }
                break;
            case 2:
                if (keyDown[6] || keyDown[26] || keyDown[36]) {
                    return true;
                }
                break;
            case 3:
                if (keyDown[8] || keyDown[28] || keyDown[38]) {
                    return true;
                }
        }
        return false;
    }

    public static void releaseActionGroup(int group) {
        // Clears only the held flags of the group, using the same slots that isActionGroupHeld
        // reads.
        switch (group) {
            case 0:
                keyDown[4] = false;
                keyDown[24] = false;
                keyDown[34] = false;
                break;
            case 1:
                keyDown[2] = false;
                keyDown[22] = false;
                keyDown[32] = false;
                break;
            case 2:
                keyDown[6] = false;
                keyDown[26] = false;
                keyDown[36] = false;
                break;
            case 3:
                keyDown[8] = false;
                keyDown[28] = false;
                keyDown[38] = false;
        }
    }

    public static boolean isActionHeld(int code) {
        // Each action code combines slots through isKeyDown, which also counts hit flags. For
        // example, action 5 is held for -5 or Enter, '5' or Y, and 'j'.
        switch (code) {
            case 0:
                if (isKeyDown(12) || isKeyDown(40)) {
                    return true;
                }
                break;
            case 1:
                if (isKeyDown(21) || isKeyDown(31)) {
                    return true;
                }
                break;
            case 2:
                if (isKeyDown(13) || isKeyDown(41)) {
                    return true;
                }
                break;
            case 3:
                if (isKeyDown(23) || isKeyDown(33)) {
                    return true;
                }
                break;
            case 4:
                if (isKeyDown(42)) {
                    return true;
                }
                break;
            case 5:
                if (isKeyDown(5) || isKeyDown(25) || isKeyDown(35)) {
                    return true;
                }
                break;
            case 6:
                if (isKeyDown(20) || isKeyDown(43)) {
                    return true;
                }
                break;
            case 7:
                if (isKeyDown(27) || isKeyDown(37)) {
                    return true;
                }
                break;
            case 8:
                if (isKeyDown(11) || isKeyDown(44)) {
                    return true;
                }
                break;
            case 9:
                if (isKeyDown(29) || isKeyDown(39)) {
                    return true;
                }
                break;
            case 10:
                if (isKeyDown(10) || isKeyDown(45)) {
                    return true;
                }
                break;
            case 11:
                if (isKeyDown(46)) {
                    return true;
                }
                break;
            case 12:
                if (isKeyDown(47)) {
                    return true;
                }
                break;
            case 13:
                if (isKeyDown(48)) {
                    return true;
                }
                break;
            case 14:
                if (isKeyDown(49)) {
                    return true;
                }
                break;
            case 15:
                if (isKeyDown(50)) {
                    return true;
                }
                break;
            case 16:
                if (isKeyDown(51)) {
                    return true;
                }
        }
        return false;
    }

    public static void releaseAction(int code) {
        // Clears the same slots that isActionHeld reads. Only action 10 also clears hit flags, so
        // the other actions can still read as held through a leftover hit until the hits are
        // reset.
        switch (code) {
            case 0:
                clearKey(12);
                clearKey(40);
                break;
            case 1:
                clearKey(21);
                clearKey(31);
                break;
            case 2:
                clearKey(13);
                clearKey(41);
                break;
            case 3:
                clearKey(23);
                clearKey(33);
                break;
            case 4:
                clearKey(42);
                break;
            case 5:
                clearKey(5);
                clearKey(25);
                clearKey(35);
                break;
            case 6:
                clearKey(20);
                clearKey(43);
                break;
            case 7:
                clearKey(27);
                clearKey(37);
                break;
            case 8:
                clearKey(11);
                clearKey(44);
                break;
            case 9:
                clearKey(29);
                clearKey(39);
                break;
            case 10:
                clearKey(10);
                clearKey(45);
                clearKeyHit(10);
                clearKeyHit(45);
                break;
            case 11:
                clearKey(46);
                break;
            case 12:
                clearKey(47);
                break;
            case 13:
                clearKey(48);
                break;
            case 14:
                clearKey(49);
                break;
            case 15:
                clearKey(50);
                break;
            case 16:
                clearKey(51);
        }
    }

    public static boolean isKeyDown(int code) {
        // Scans the array for the matching index, so the result equals keyDown[code] or
        // keyHit[code]. An out-of-range or negative code returns false instead of throwing.
        int i = 0;
        while (i < keyDown.length) {
            if (i == code && (keyDown[i] || keyHit[i])) {
                return true;
            }
            i++;
        }
        return false;
    }
}
