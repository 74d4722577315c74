/*
 * Drives the game's single screen: it holds the shared input state, the scene and menu objects
 * every part of the game reaches, and the per-frame update and paint passes. The constructor picks
 * the text set and screen metrics from a saved server byte and the display size, and initGame then
 * builds every scene and starts login. Each update hands input to the topmost open window, in the
 * order popup, choice box, dialog, name entry, then the current scene; paint draws the scene first
 * and then the overlays, HUD and fade. Key and pointer callbacks fill the shared keyStates,
 * keyPressStates and pointer fields, which the query helpers read and the clear helpers reset.
 */
package app.game;

import com.dorverio.onepiece3.Canvas2;
import com.dorverio.onepiece3.FontLoader;
import com.dorverio.onepiece3.GameMidlet;
import game.com.silvershield.onepiece.ImageLoader;
import game.com.silvershield.onepiece.InputConfig;
import com.dorverio.onepiece3.ObjectList;
import com.dorverio.onepiece3.Tuning;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;

/**
 * Almost all state is static and shared across the game; the constructor records itself in
 * instance. The static block guarantees that the key arrays and choice boxes exist before any key,
 * pointer, query or paint code runs.
 */
public final class GameCanvas extends com.dorverio.onepiece3.Screen {
    
    /**
     * Loaded from the SUB_LOWGRAPHIC record in initGame, where any nonzero byte turns it on.
     */
    public static boolean lowGraphic;
    public static boolean initDone;
    public static GameCanvas instance;
    /**
     * Per-slot key flags, 55 entries, using the same indexes as keyPressStates. For arrows, fire
     * and letters the release clears them. For digits, codes -6 and -7, star and pound the release
     * leaves them set until a clear helper or a pointer release wipes them, so isKeyDown keeps
     * reporting those keys after they are let go.
     */
    public static boolean[] keyStates;
    /**
     * Same 55-slot size as keyStates; resetInput clears every slot.
     */
    private static boolean[] keyLatched;
    /**
     * Flags that track keys while they are held: keyPressed sets them and keyReleased clears them
     * for every mapped code. Slot layout: digits 0 to 9 use slots 20 to 29 (key code minus 28),
     * lowercase letters use slots 31 to 51, device codes -1 to -7 use slots 2 to 13, and codes -21
     * and -22 use slots 40 and 41.
     */
    public static boolean[] keyPressStates;
    public static boolean inputFlag;
    /**
     * True from pointerPressed until release. Every clear helper also drops it, and isTouchInRect
     * stays false until the next press.
     */
    public static boolean pointerHeld;
    /**
     * Set by pointerReleased after its key clears, so isTouchInRect still matches at the release
     * point; any clear helper called later resets it.
     */
    public static boolean pointerReleasedFlag;
    /**
     * Marks a release that was neither a drag nor latched. update clears it at the end of every
     * frame, so a tap is seen during one update only.
     */
    public static boolean tapFlag;
    /**
     * Becomes true once the pointer has moved 15 px or more from the press point on either axis;
     * press and release both reset it.
     */
    public static boolean dragging;
    /**
     * Set on release and cleared near the end of the next update, so it lasts exactly one update.
     */
    public static boolean pointerJustReleased;
    /**
     * If true when the pointer is released, that release is not reported as a tap; press and
     * release both reset it to false.
     */
    public static boolean pressLatched;
    /**
     * Set when either screen dimension is under 200 px.
     */
    public static boolean lowRes;
    public static boolean offBackground;
    /**
     * Cached once in the constructor from the platform query and read everywhere else.
     */
    public static boolean hasPointerEvents;
    public static int pointerX;
    public static int pointerY;
    /**
     * Where the current press began. The drag threshold and isPressInRect measure from here, while
     * pointerX and pointerY follow the latest pointer position.
     */
    public static int pressX;
    public static int pressY;
    public static long lastTickTime;
    public static long unusedTime;
    public static int maxPanelHeight;
    public static int lineSpacing;
    public static int textHeight;
    /**
     * While positive, paint covers the whole screen in black. update lowers it by a tenth of the
     * screen height each frame.
     */
    public static int fadeTimer;
    /**
     * Counts updates and wraps to 0 after passing 12000, so its range is 0 to 12000.
     */
    public static int frameCounter;
    public static int messageY;
    /**
     * update lowers it by one per frame while it is positive and never takes it below 0.
     */
    public static int waitFrames;
    /**
     * Last typable code seen while qwerty input is on. keyPressed uses it to map r, t, y, u and i
     * onto digit slots, and any key release resets it to 0.
     */
    private static int lastKeyCode;
    /**
     * Pointer positions recorded for each move after the drag threshold is passed. The list exists
     * only on pointer devices and each new press empties it.
     */
    private static ObjectList dragEvents;
    /**
     * 0 during the day. For hours 18 through 5 the constructor copies nightValue into it.
     */
    public static byte nightMode;
    /**
     * Selects the text set, the default server host and the match image variant. Value 1 uses the
     * English strings assigned in the constructor and any other value uses the Strings defaults.
     * cinitclone starts it at 1, and a saved record overwrites it when one exists.
     */
    public static byte serverType;
    public static byte altMode;
    /**
     * Value that nightMode takes at night; cinitclone sets it to 1.
     */
    public static byte nightValue;
    private Canvas2 canvas;
    private boolean fontsLoaded;
    /**
     * The scene that receives input when no window is open, and the first thing drawn each frame.
     * paint and update call it without a null check, so it must be set before the first frame.
     */
    public static Scene currentScreen;
    /**
     * Topmost window. While it is non-null it gets key codes and the frame's input handling before
     * any other window.
     */
    public static ListItemBase currentPopup;
    /**
     * Drawn under the popup each frame. It gets input only when no popup and no open choice box
     * are present.
     */
    public static ListItemBase currentDialog;
    public static SideMenu sideMenu;
    public static BattleScene battleScene;
    public static TileMap tileMap;
    public static PacketHandler packetHandler;
    public static LoginScreen2 loginScreen2;
    public static LoginScreen loginScreen;
    public static Overlay overlayA;
    public static Overlay overlayB;
    public static EventDispatcher eventDispatcher;
    public static PlayScene playScene;
    /**
     * paint, update, canInteract and hasOpenWindow read choiceBox.open directly, so this must be
     * non-null whenever they run; cinitclone creates it.
     */
    public static ChoiceBox choiceBox;
    public static ChoiceBox choiceBox2;
    public static BattleMenu battleMenu;
    public static ItemMenu itemMenu;
    public static ItemMenu itemMenu2;
    public static ItemMenu itemMenu3;
    public static MessageListPanel messageListPanel;
    public static Screen screen;
    public static Account account;
    public static TownMenu townMenu;
    public static TownMenu townMenu2;
    public static TownMenu townMenu3;
    public static Cursor cursor;
    public static MenuScreen2 menuScreen;
    /**
     * Lines paint draws from the bottom up while BattleScene.showEntryLog is on; entry 0 sits
     * nearest the bottom edge.
     */
    private static ObjectList entryList;
    /**
     * openQuestDialog shows this text instead of the generic connection failure when it is longer
     * than ten characters, and empties it after use. connectGameServer resets it to empty.
     */
    public static String pendingMessage;
    /**
     * Set by connectBackupServer and cleared by connectGameServer. While it is set,
     * openQuestDialog shows nothing.
     */
    private static boolean backupMode;
    /**
     * Optional host and port joined by a dash. When it is empty or cannot be parsed, the built-in
     * host and port are used.
     */
    public static String serverAddressOverride;
    private static boolean unusedFlag;

    /**
     * Order matters here. serverType must be read before the string set is chosen, and
     * hasPointerEvents and the screen metrics must be known before initGame runs, because initGame
     * uses hasPointerEvents to decide whether the Setting tab is added.
     */
    public GameCanvas() { 
        fontsLoaded = false;
        canvas = new Canvas2();
        byte[] serverTypeData;
        // The saved record holds one byte. A failed read sets 0, which selects the defaults branch
        // below; a missing record leaves the cinitclone default of 1.
        if ((serverTypeData = GameMath.loadData("Main_IPWORLD")) != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(serverTypeData);
            DataInputStream dataInputStream = new DataInputStream(byteStream);
            try {
                serverType = dataInputStream.readByte();
                dataInputStream.close();
            } catch (Exception e) {
                serverType = 0;
            }
        }
        // Server type 1 gets these built-in English strings assigned field by field. Every other
        // value loads the defaults from Strings instead.
        if (serverType == 1) {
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
            Strings.turnOffPkMode = "Turn off PK Mode";
            Strings.shortKey = "Short key";
            Strings.keys = "Keys ";
            Strings.addPoint = "Add Point";
            Strings.information2 = "Information";
            Strings.price = "Price:";
            Strings.addPointPrompt = "Enter how many points you want to add.";
            Strings.addPointTitle = "Add Point";
            Strings.potentialPoints = "Potential Points";
            Strings.skill = "Skill";
            Strings.addPointHere = "Do you want to add 1 point here.";
            Strings.skillMaxLevel = "This skill reached max level";
            Strings.buy = "Buy";
            Strings.buyQuantityPrompt = "How many items you want to buy?";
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
            Strings.groupInformation = "Group Information";
            Strings.questItem = "Quest Item";
            Strings.group = "Group";
            Strings.groupInviteSuffix = " invite you to group?";
            Strings.accept = "Accept";
            Strings.inviteParty = "Invite Party";
            Strings.leave = "Leave";
            Strings.kickFromGroup = "Kick from group";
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
            Strings.nameAndPasswordRequired = "Name and password is required";
            Strings.characterNameRequired = "Character name is required";
            Strings.done = "Done";
            Strings.setting = "Setting";
            Strings.priority = "Priority";
            Strings.damage = "Damage";
            Strings.mpCost = "MP Cost";
            Strings.numberOfTargets = "Number of targets";
            Strings.multiTargetRange = "Multi Target Range";
            Strings.coolDown = "Cool down";
            Strings.skill2 = "Skill";
            Strings.autoHeal = "Auto Heal";
            Strings.autoAttack = "Auto attack";
            Strings.onPrefix = "On ";
            Strings.offPrefix = "Off ";
            Strings.wantFriend = "want to make friend with you";
            Strings.friendsEmpty = "Friends list is empty";
            Strings.friendsList = "Friends list";
            Strings.blackList = "Black List";
            Strings.update = "Update";
            Strings.nextPage = "Next page";
            Strings.previousPage = "Previous page";
            Strings.deleteFriend = "Delete friend";
            Strings.events = "Events";
            Strings.makeFriendInvitation = "Make friend invitation";
            Strings.inviteToGroup = "Invite to Group";
            Strings.view = "View";
            Strings.keysTouch = "Keys Touch";
            Strings.touchScreen = "Touch screen";
            Strings.get = "Get";
            Strings.put = "Put";
            Strings.checkingData = "Checking Game Data. Please wait.";
            Strings.notEnoughEnergy = "Not enough energy";
            Strings.inventoryFull = "Inventory full";
            Strings.autoCollectItems = "auto collect items";
            Strings.processing = "Processing";
            Strings.done2 = "Done";
            Strings.receiveColon = "Receive:";
            Strings.returnQuestPrefix = "Return quest: ";
            Strings.acceptChallenge = "Accept challenge request";
            Strings.challenge = "Challenge";
            Strings.challengeInvite = "%s want to invite you to a fighting match 1vs1. Bet money %s.";
            Strings.function = "Function";
            Strings.learn = "Learn";
            Strings.stick = "stick";
            Strings.in = "in";
            Strings.cannotConnect = "Can not connect to the server. Please check your GPRS/3G/Wifi connection and start the game again";
            Strings.downloadFail = "Downloading data fail. Please try again";
            Strings.area = "Area";
            Strings.beri = "Beri";
            Strings.ruby = "Ruby";
            Strings.emailOrPhone = "Email or phone number";
            Strings.password2 = "Password";
            Strings.characterName = "Character Name";
            Strings.receiveColon2 = "Receive:";
            Strings.repeatSuffix = " (repeat)";
            Strings.newQuest = "New Quest";
            Strings.newQuestText = "Let's come and see %s for a new quest.";
            Strings.quest2 = "Quest";
            Strings.teleport = "Teleport";
            Strings.doYouWantSellPrefix = "Do you want to sell ";
            Strings.white = "White";
            Strings.noWhiteItem = "You don't have any white item in your inventory";
            Strings.whiteAndGreen = "White and Green";
            Strings.noWhiteGreenItem = "You don't have any white and green items in your inventory";
            Strings.sellMany = "Sell many";
            Strings.itemsWord = "items";
            Strings.logOutTraining = "Do you want to log out? Your character will be in traning mode";
            Strings.logOut = "Do you want to log out?";
            Strings.deleteAccount = "Do you want to delete your account?";
            Strings.day = "day";
            Strings.hour = "hour";
            Strings.minute = "minute";
            Strings.charDeletedAfter = "your characted will be deleted after";
            Strings.charLockedAfter = "your character is locked, will be openned after";
            Strings.deleteCharacter = "Delete character";
            Strings.passiveSkill = "Passive skill";
            Strings.downloadingPrefix = "Downloading ";
            Strings.loadingData = "Loading data.";
            Strings.logOutLabel = "Log out";
            Strings.iAmSupporter = "I am your supporter";
            Strings.positionPrefix = "Position ";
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
            Strings.enterCombineNumber = "Enter the number that you want to combine";
            Strings.switchVirtualKeys = "Switch to virtual keys Mode";
            Strings.switchTouchMode = "Switch to Touch Mode";
            Strings.pkOff = "PK mode is off";
            Strings.pkOn = "PK mode is turned On";
            Strings.trade = "Trade";
            Strings.lock = "Lock";
            Strings.enterMoney = "Enter money";
            Strings.confirm = "Confirm";
            Strings.enterTradeMoney = "Enter money that you want to trade";
            Strings.tradeInvitation = "Trade Invitation";
            Strings.wantTrade = "want to invite you to have a trade";
            Strings.enterTradeItems = "Enter number of items that you want to trade";
            Strings.iAmTransporter = "I am a trasporter";
            Strings.transport = "Transport";
            Strings.exchange = "Exchange";
            Strings.personal = "Personal";
            Strings.xpPrefix = "Xp: ";
            Strings.pickUpFriend = "Pick up a friend";
            Strings.guideMe = "I will guide you. Let's go";
            Strings.all = "All";
            Strings.chest = "Chest";
            Strings.automaticallyPut = "Automatically Put";
            Strings.automaticallyPutQuestion = "Do you want to put all your materials automatically  into your chest when you come back to the village?";
            Strings.cannotChangeStatus = "Cannot change status when spawned";
            Strings.amount = "Amount";
            Strings.oceanOnlySkill = "This skill can only be used on ocean";
            Strings.fullHp = "You are full of HP";
            Strings.fullMp = "You are full of MP";
            Strings.lowSetting = "low setting";
            Strings.wakeUpSkill = "Complete the series of Skill to wake up the character";
            Strings.activeSkill = "Active skill";
            Strings.seaSkill = "Sea skill";
            Strings.buffSkill = "Buff Skill";
            Strings.newGame = "New Game";
            Strings.login2 = "Login";
            Strings.registerSuccess = "Register successfully";
            Strings.guide = "Guide";
            Strings.skip = "Skip";
            Strings.pirate = "Pirate";
            Strings.goodLuck = "Good luck have fun";
            Strings.talkToGap = "Talk to Gap to learn skill";
            Strings.owned = "owned";
            Strings.cancel2 = "Cancel";
            Strings.equipped = "Equipped";
            Strings.newSkill = "New Skill";
            Strings.itemsLabel = "items";
            Strings.potentialPrompt = "How many potential point do you want to add to ";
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
            Strings.thirtySecondsReady = "30s to be ready.\nRemaining time is:";
            Strings.givingUpFinding = "You are just giving up finding opponent";
            Strings.pvpPoints = "PvP Points: ";
            Strings.winLose = "Win/Lose: ";
            Strings.waitOpponentReady = "Wait for opponent ready";
            Strings.readyCountdown = "READY. \nRemaining time is:";
            Strings.joiningMatch = "Joining match";
            Strings.putUpgradeItem = "Please put the item that you want to upgrade in";
            Strings.doYouWantBuy = "Do you want to buy ";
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
            Strings.wantJoinParty = " want to join your party";
            Strings.joinGroup = "Join Group";
            Strings.adminTest = "Admin Test";
            Strings.enhance2 = "Enhance";
            Strings.punchSocket = "Punch a socket";
            Strings.itemNotFound = "Item not found.";
            Strings.putStoneEnhance = "Please put in the stone that you want to enhance.";
            Strings.enhanceItem = "Enhance Item";
            Strings.itemSocketing = "Item socketing";
            Strings.separateStone = "Separate Stone";
            Strings.takeStone = "Take Stone";
            Strings.combineStone = "Combine Stone";
            Strings.openNext = "Open Next";
            Strings.combine2 = "Combine";
            Strings.continueLabel = "Continue";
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
            Strings.autoUseRevive = "Auto use revive item";
            Strings.redlinePassFailed = "RedLine pass failed";
            Strings.redlinePassed = "RedLine passed";
            Strings.activeDevilSkill = "Active Devil Skill";
            Strings.passiveDevilSkill = "Passive Devil Skill";
            Strings.buffDevilSkill = "Buff Devil Skill";
            Strings.start = "Start";
            Strings.selectFlag = "Select flag";
            Strings.clearRam = "Clear RAM";
            Strings.ramErased = "RAM erased. Please restart game";
            Strings.cannotConnectRetry = "Cannot connect. Touch screen again to reconnect";
            Strings.crew2 = "Crew";
            Strings.brother = "Brother";
            Strings.minutesAgo = " minute(s) ago";
            Strings.hoursSuffix = " hour(s)";
            Strings.captain2 = "Captain";
            Strings.officer = "Officer";
            Strings.navigator = "Navigator";
            Strings.pirate2 = "Pirate";
            Strings.sendGift = "Send Gift";
            Strings.quest3 = "Quest";
            Strings.level = "Level";
            Strings.kick = "Kick";
            Strings.sendGift2 = "Send Gift";
            Strings.promote = "Promote";
            Strings.leave2 = "Leave";
            Strings.doYouWantTo = "Do you want to ";
            Strings.leaveCrew = "Leave the Crew?";
            Strings.index = "Index";
            Strings.enterAnnouncement = "Enter new announcement";
            Strings.crewAnnouncement = "Crew Annoucement";
            Strings.decline = "Decline";
            Strings.sendRequestCrew = " send a request to join your Crew?";
            Strings.donate = "Donate";
            Strings.selectCrewFlagPrefix = "Do you want to select ";
            Strings.crewFlagSuffix = " as your Crew 's flag?";
            Strings.inviteToCrew = "Invite to Crew";
            Strings.sendRequestToCrew = "Send Request to Crew";
            Strings.clanInvitation = "Clan invitation";
            Strings.wantInviteCrew = " want to invite you to the Crew.";
            Strings.ok = "Ok";
            Strings.transform = "Transform";
            Strings.rate = "Rate: ";
            Strings.moveEnhancePoints = "Do you want to move enhance points from 2 items with the fee is ";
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
            Strings.under18Limit = "Player under 18yo is under 180min/day limit";
            Strings.receiveGift = "Receive Gift";
            Strings.receivedGift = "Received Gift";
            Strings.lastRecord = "Last Record";
            Strings.turnOnLight = "Turn on The Light";
            Strings.notForSale = "Not for sale";
            Strings.showName = "show name";
            Strings.noData = "No data";
            Strings.page = "Page ";
            Strings.waitingRoom = " people in the waiting room.";
            Strings.showHat = "Show hat";
            Strings.fashionWeapon = "Fashion weapon";
            Strings.page2 = "Page";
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
            Strings.gift = "Gift";
            Strings.healthWarning = "For good health, please limit playing no more than 180 minutes a day.";
            Strings.youPassed = "You Passed";
            Strings.youFailed = "You failed";
            Strings.clickSearchReady = "Click search when you are ready";
            Strings.searchingOpponent = "Searching for opponent";
            Strings.currentlyInMatch = "Currently in match";
            Strings.open = "Open";
            Strings.quest4 = "Quest";
            Strings.wanted = "WANTED";
            Strings.noPokemon = "No pokemon near you. Put ball in skill bar to throw.";
            Strings.levelTooLow = "1 Your level is too low for this quest. Comeback when reach level ";
            Strings.background = "Background";
            Strings.pkNames = new String[] { "PK", "Killer", "Arena", "Fight", "Red", "Green", "Lime", "Yellow", "Purple", "Orange", "Pink" };
            Strings.qwert = new String[] { "Q", "W", "E", "R", "T" };
            Strings.stats = new String[] { "Strength", "Defense", "Vitality", "Intelligence", "Agility" };
            Strings.classes = new String[] { "All", "Fighter", "Swordman", "Chef", "Navigator", "Gunner" };
            String[][] stylesByClass = {
                {},
                { "Luffy 1", "Luffy 2" },
                { "Zoro 1", "Zoro 2" },
                { "Sanji 1", "Sanji 2" },
                { "Nami 1", "Nami 2" },
                { "Ussop 1", "Usoop 2" }
            };
            String[] styleNames = { "Style 1", "Style 2" };
            Strings.statNames = new String[] { "Att", "Magic", "Def", "Cri", "Cri.D", "Eva" };
            Strings.elementNames = new String[] { "Empty", "Attack", "Support", "Aura", "Sea attack", "error_type=4" };
            Strings.targets = new String[] { "all", "Personal", "allies", "enemies" };
            Strings.itemTypes = new String[] { "Item", "Potion", "Gold" };
            Strings.statusEffects = new String[] { "Empty", "Stun", "Bleeding", "Damage", "Defense", "Confused", "Shocked", "Burn", "Tangle", "Draining", "Poison" };
            Strings.classDescriptions = new String[] {
                "",
                "Fighter have limitless strength and let their hands do the talking!",
                "A true swordman not only uses a sword but must learn everything about it",
                "You don't think chefs are special ?...huh.. Just take a look at my weapon.",
                "Navigators lead the ship in the right way and can also control the weather",
                "Shooter are heroes of the sea. This gun is my pride"
            };
            Strings.materialHints = new String[] { "Enhance Material", "Raw material", "Increase 50% enhance rate ", "Insure Enhance", "Increase 100% enhance rate" };
            Strings.infoLabels = new String[] { "Crew: ", "Captain: ", "Flag: ", "Level: ", "Members: ", "Ranking: ", "Ruby: ", "Announcement" };
            Strings.menuLabels = new String[] { "List", "Enemies", "Auto", "PK", "PK", "Touch", "Party", "Chat", "Quit", "Channel", "Crew", "Topup" };
            String[] crewRanks = { "Captain", "Officer", "Navigator" };
            Strings.tutorialTexts = new String[] {
                "Welcome to The Pirate War.\n Learn tips and secrets at forum forum.example ",
                "Please click GUIDE to open new player tutorial or SKIP to move on.",
                "This shows your HEALTH, ENERGY, LEVEL",
                "Your skills are here to use",
                "Press key to use ",
                "Touch to use ",
                "Press arrow 2,4,6,8 to move",
                "Touch to move here",
                "If you want to go somewhere, just touch there",
                "Press left key to change focus",
                "Touch here to change focus",
                "Touch to interact with NPC or fight with enemy",
                "Press * for chatting",
                "Touch here for chatting",
                "1 new message, press # to view the sender",
                "1 new message, touch here to view the sender",
                "This will show your quest",
                "You have 2 skill bar, press 0 to switch between them ",
                "You have 2 skill bar, touch here to switch between them",
                "Focus to item to pick it up ",
                "Touch on the item to pick it up ",
                "Picked up items will be stored in the inventory. Click the left key to open your inventory",
                "Picked up items will be stored in the inventory. Touch here to open your inventory",
                "This is your inventory. Choose it and use if you want",
                "Item that has amount can be assigned to skill slot for quick use ",
                "Next is Equipment Tab. This show what you are wearing",
                " can replace a item by selecting on it",
                "Now run to the right and see the head of village",
                "NPC with ! sign above will have some quests for you. Come to see them",
                "Open inventory to see your new quest",
                "This is the place where showing all information about your quests",
                "Now go and finish your quest",
                "You level is up and your strength is increased. Open your inventory to take a look at your strength detail",
                "This part will show everything about your skills",
                "Active Skills can be assigned to skill bar for quick use",
                "Go outside and check our skills",
                "This part will show your detail and your potential points detail",
                "The left bar is showing all information about you",
                "The right bar is showing all detail about potential points",
                "You had quite a lot of potential points. Let's add it ",
                "Menu Setting have other functions.",
                "Touch here to use other functions",
                "Trading Function is Opened. If you want to trade with other players, interact with them and select trade ",
                "You can use enhance Item Function now. Let's see NPC Johny to take a look.",
                "Boss hunting Map is Opended. Let's see NPC Yoshaku to take a look."
            };
            Strings.filterOptions = new String[][] {
                { "Pick all items", "Only purple items and above", "Only orange items and above", "No item" },
                { "Pick all potions", "Only healing potions", "Only nang_luong potions", "No potion" },
                { "Collect all beri", "Don't collect beri" }
            };
            Strings.potionUseOptions = new String[] { "Use when HP below ", "Use when MP below ", "Use smaller potion first", "Use bigger potion first" };
            Strings.skillModes = new String[] { "All Skills", "Only Basic Skills", "Turn off automatically" };
            Strings.skillUseOptions = new String[] { "Use all skills", "Use only skill ", "Turn off automatically fight", "Don't use skill ", "Use skill automatically " };
            Strings.assetPairs = new String[] { "bg", "Background", "big", "Character", "eff", "Effect", "interface", "Interface", "map", "Map", "mfont", "Font", "point", "Touchscreen", "hinhkhonglo", "Giant" };
            Strings.securityFields = new String[] { "Serial No.", "PIN" };
            Strings.identityFields = new String[] { "Fullname", "Birth (day.month.year)", "Address", "Personal ID", "Issued date(day.month.year)", "Issued place", "Phone/Email" };
            Strings.sampleIdentity = new String[] { "Peter Jackson", "01.01.1990", "Central Chicago USA", "024024024", "10.10.2010", "Manila", "0909123456" };
            String[] loginHints = { "email/phone", "6-12 chars" };
            Strings.tradeStatuses = new String[] { "Waiting for trade", "Selling", "Sold out", "Expired ", "Bought" };
            GameMidlet.noticeUrl = "http://203.0.113.10/service/thongbao.txt";
        } else {
            // Any server type other than 1 ends up here, including 0 after a failed record read.
            Strings.loadDefaults();
        }
        // Stored before the input setup and initGame, so code reached from initGame can already
        // see it.
        instance = this;
        InputConfig.init(0);
        hasPointerEvents = hasPointerEvents();
        byte curNight = 0;
        int hour;
        // Hours 18 to 23 and 0 to 5 count as night. For example, hour 19 or hour 3 gives
        // nightValue, and hour 12 gives 0.
        if ((hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) >= 18 || hour < 6) {
            curNight = nightValue;
        }
        nightMode = curNight;
        // Either dimension under 200 px, for example 176 by 208, marks the screen as low
        // resolution and shrinks the text sprite sizes and the progress bar height.
        if (screenWidth < 200 || screenHeight < 200) {
            lowRes = true;
            TextSprite.defaultWidth = 60;
            TextSprite.defaultHeight = 20;
            TextSprite.lineHeight = 46;
            ProgressBar.barHeight = 16;
        }
        textHeight = 36;
        // Keypad text height is 36. Pointer devices get 40, the drag event list, and larger touch
        // sprite sizes that override the low resolution values just set. Keypad devices with a low
        // resolution screen get 30.
        if (hasPointerEvents) {
            textHeight = 40;
            dragEvents = new ObjectList();
            TextSprite.defaultHeight = 30;
            TextSprite.lineHeight = 46;
            TextSprite.defaultWidth = 70;
        } else if (lowRes) {
            textHeight = 30;
        }
        String readyFlag = "";
        byte[] imgLoadReady;
        if ((imgLoadReady = GameMath.loadData("Main_Load_Image_Android_OK")) != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(imgLoadReady);
            DataInputStream dataInputStream = new DataInputStream(byteStream);
            try {
                readyFlag = dataInputStream.readUTF();
                dataInputStream.close();
            } catch (Exception e) {
                readyFlag = "";
            }
        }
        // the comparison result is not used
        readyFlag.compareTo("0.3.8");
        // Runs last because it relies on the string set, hasPointerEvents and the sprite sizes set
        // above.
        initGame();
    }

    /**
     * Loads tables and saved settings, then builds the scenes in dependency order, and ends by
     * entering the login screen and trying automatic login.
     */
    public final void initGame() {
        // Font loading is skipped only when fontsLoaded is already true.
        if (!fontsLoaded) {
            FontLoader.loadFonts();
        }
        GameMath.initTables();
        // Two skill bars of five slots each. Every slot gets a fresh Selection, so any bar index
        // can be written without null checks.
        Player.skillSlots = new Selection[2][];
        for (int level = 0; level < Player.skillSlots.length; level++) {
            Player.skillSlots[level] = new Selection[5];
            for (int i = 0; i < Player.skillSlots[level].length; i++) {
                Player.skillSlots[level][i] = new Selection();
            }
        }
        byte[] byteData;
        // Each saved setting is a one-byte record. When a record is missing or its read fails, the
        // current value stays, because the exceptions are swallowed.
        if ((byteData = GameMath.loadData("SUB_TYPETOUCH")) != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(byteData);
            DataInputStream dataInputStream = new DataInputStream(byteStream);
            try {
                BattleHud.mode = dataInputStream.readByte();
                dataInputStream.close();
            } catch (Exception e) { }
        }
        if ((byteData = GameMath.loadData("SUB_LOWGRAPHIC")) != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(byteData);
            DataInputStream dataInputStream = new DataInputStream(byteStream);
            try {
                // Any nonzero byte enables low graphics.
                lowGraphic = (dataInputStream.readByte() != 0);
                dataInputStream.close();
            } catch (Exception e) { }
        }
        if ((byteData = GameMath.loadData("SUB_OFFBG")) != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(byteData);
            DataInputStream dataInputStream = new DataInputStream(byteStream);
            try {
                offBackground = (dataInputStream.readByte() != 0);
                dataInputStream.close();
            } catch (Exception e) { }
        }
        if ((byteData = GameMath.loadData("Main_isQty")) != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(byteData);
            DataInputStream dataInputStream = new DataInputStream(byteStream);
            try {
                // Only the exact value 1 turns on qwerty input, unlike the nonzero tests above.
                InputConfig.isQty = (dataInputStream.readByte() == 1);
                dataInputStream.close();
            } catch (Exception e) { }
        }
        // Read as raw bytes without a stream: byte 0 controls effects and byte 1 controls
        // vibration, and each is on only when it equals exactly 1. The record therefore needs at
        // least two bytes.
        if ((byteData = GameMath.loadData("MAIN_SOUND")) != null) {
            Tuning.effectsEnabled = (byteData[0] == 1);
            Tuning.vibrateEnabled = (byteData[1] == 1);
        }
        // Shared resources are loaded before any scene below is constructed.
        Loader.loadAll();
        PopupDialog.headerHeight = 15;
        Scene.camera = new Spring();
        new Spring();
        // The panels and scenes are created before the menus, which look them up; battleScene in
        // particular must exist before its action menu is requested below.
        messageListPanel = new MessageListPanel();
        battleScene = new BattleScene();
        loginScreen2 = new LoginScreen2();
        tileMap = new TileMap();
        playScene = new PlayScene();
        // updateLayout runs before the item menu is built, because ItemMenu and TownMenu take
        // MenuPanel.panelX as their x position.
        MenuPanel menuPanel;
        (menuPanel = new MenuPanel()).updateLayout();
        itemMenu = new ItemMenu(MenuPanel.panelX, (byte)0);
        // Tabs in order: inventory backed by Player.bag, equipment, information, skill and quest,
        // plus a Setting tab on keypad devices only.
        ObjectList entries = new ObjectList();
        (townMenu = new TownMenu(Strings.inventory, Player.bag, (byte)0, MenuPanel.panelX)).buildMenu();
        entries.add(townMenu);
        entries.add(new EquipmentPanel(Strings.equipment));
        entries.add(new UpgradeMenu(Strings.information2));
        entries.add(new SkillPanel(Strings.skill));
        entries.add(new QuestPanel(Strings.quest4));
        // Devices without pointer events get the battle action menu as an extra Setting tab.
        if (!hasPointerEvents) {
            entries.add(new OptionButton(Strings.setting, battleScene.buildActionMenu()));
        }
        itemMenu.setEntries(entries);
        (account = new Account()).start();
        // Login screen entered first, then autoLogin is tried as the last step of start-up.
        loginScreen = new LoginScreen();
        screen = new Screen((byte)-3, Player.itemListC);
        loginScreen.enter();
        loginScreen.autoLogin();
    }

    /**
     * The draw order sets the stacking: scene, top band, dialog, then one of popup, choice box or
     * name entry, then HUD, fade and entry log. An exception stops the rest of the frame and is
     * only printed, so nothing after the failing step is drawn that frame.
     */
    public final void paint(Graphics graphics) {
        try {
            // The platform Graphics is valid only during this paint call, so the wrapper gets the
            // new one every frame.
            canvas.graphics = graphics;
            currentScreen.updateAndDraw(canvas);
            // Removes any translation and clip the scene left behind, so the overlays draw in
            // plain screen coordinates.
            applyOffset(canvas);
            // A positive offsetY reserves a black band of that height at the top for the plus icon
            // and the health warning text.
            if (BattleScene.offsetY > 0) {
                canvas.setColor(0);
                canvas.fillRect(0, 0, screenWidth, BattleScene.offsetY);
                // The icon is loaded on the first frame that needs it and drawn from the following
                // frame on.
                if (ItemBar.plusImage == null) {
                    ItemBar.plusImage = ImageLoader.loadScaled("/interface/plus12_2.png");
                }
                else {
                    canvas.drawImage(ItemBar.plusImage, 0, 0, 0);
                }
                // The warning text is skipped until the fonts are loaded.
                if (FontLoader.font != null) {
                    FontLoader.font.drawText(canvas, Strings.healthWarning, messageY + 13, 1, 0);
                }
            }
            // The dialog is drawn before, and so under, whichever popup-level window follows.
            if (currentDialog != null) {
                currentDialog.updateAndDraw(canvas);
            }
            // Only one of these three is drawn, in this priority; update checks popup and choice
            // box in the same order before it looks at the dialog.
            if (currentPopup != null) {
                currentPopup.updateAndDraw(canvas);
            }
            else if (GameCanvas.choiceBox.open) {
                GameCanvas.choiceBox.render(canvas);
            }
            else if (NameInputScreen.editing) {
                NameInputScreen.getInstance().updateAndDraw(canvas);
            }
            BattleHud.drawAcs(canvas, false);
            // Effects and messages are skipped while BattleScene blocks action 2, and messages
            // also need a player.
            if (!BattleScene.isActionBlocked((byte)2)) {
                BattleHud.drawEffect(canvas);
                if (BattleScene.player != null) {
                    BattleHud.drawMessages(canvas);
                }
            }
            // The HUD may also leave a translation or clip, so both are reset again before the
            // full-screen fade and the log.
            applyOffset(canvas);
            // Black covers everything drawn so far for as long as update keeps the timer positive.
            if (fadeTimer > 0) {
                canvas.setColor(0);
                canvas.fillRect(0, 0, screenWidth, screenHeight);
            }
            // Line i is drawn at screenHeight minus lineSpacing times (i + 1). With lineSpacing 15
            // on a 320 px screen, entry 0 sits at y 305 and entry 1 at y 290. The outline pass is
            // drawn one pixel up and left of the shadow pass.
            if (BattleScene.showEntryLog) {
                for (int i = 0; i < entryList.size(); i++) {
                    String entry = (String)entryList.get(i);
                    FontLoader.shadowFont.drawText(canvas, entry, screenWidth, screenHeight - lineSpacing - i * lineSpacing, 1);
                    FontLoader.outlineFont.drawText(canvas, entry, screenWidth - 1, screenHeight - lineSpacing - i * lineSpacing - 1, 1);
                }
            }
        }
        catch (Exception e) {
            // The error is printed and the frame ends; the next paint starts again from the scene.
            e.printStackTrace();
        }
    }

    /**
     * One game tick: counters and fade step, the HUD update, input handled by the topmost window,
     * a scene reset, and the one-frame pointer flags cleared. Any exception is printed and ends
     * the tick early.
     */
    public final void update() {
        try {
            // Wraps after 12000: the increment that reaches 12001 resets the counter to 0.
            if (++frameCounter > 12000) {
                frameCounter = 0;
            }
            lastTickTime = System.currentTimeMillis();
            // With a 320 px screen the timer drops by 32 per update, so a timer of 320 reaches 0
            // after 10 updates. It may go below 0, which paint treats as off.
            if (fadeTimer > 0) {
                fadeTimer -= screenHeight / 10;
            }
            // The HUD runs every frame, whether or not a window is open.
            BattleHud.update();
            BattleHud.layout();
            BattleHud.tick();
            // Priority is popup, choice box, dialog, name entry, then scene. Only the first one
            // present handles input this frame.
            if (currentPopup != null) {
                currentPopup.reset();
            }
            else if (GameCanvas.choiceBox.open) {
                GameCanvas.choiceBox.animate();
                GameCanvas.choiceBox.update();
            }
            else if (currentDialog != null) {
                currentDialog.reset();
            }
            else if (NameInputScreen.editing) {
                NameInputScreen.getInstance().useQuickSlot();
                NameInputScreen.getInstance().handleSlotTouch();
            }
            else {
                currentScreen.useQuickSlot();
                currentScreen.handleSlotTouch();
            }
            // The current scene is reset every frame, even when a window took the input.
            currentScreen.reset();
            // Cleared after routing, so windows and scenes see a release for exactly one update.
            pointerJustReleased = false;
            // Counts down the battle drag timer. A value of 3 clears BattleScene.dragging on the
            // third update from now.
            if (BattleScene.dragTimer > 0 && --BattleScene.dragTimer == 0) {
                BattleScene.dragging = false;
            }
            // Taps are cleared after routing, so a tap is seen for one update only.
            tapFlag = false;
            // waitFrames drops by one per update until it reaches 0.
            if (waitFrames <= 0) {
                return;
            }
            --waitFrames;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects with the command dispatcher as the handler. The host is chosen by serverType on
     * port 2228, unless serverAddressOverride parses as a host and port. pendingMessage is emptied
     * once the connection call is made.
     */
    public static void connectGameServer() {
        backupMode = false;
        GameConnection.setHandler(CommandDispatcher.getInstance());
        String host;
        int port;
        if (serverType == 1) {
            host = "203.0.113.10";
            port = 2228;
        }
        else {
            host = "203.0.113.20";
            port = 2228;
        }
        String[] split = null;
        try {
            // An empty override skips parsing. A null override throws here, which the catch turns
            // into the defaults.
            if (serverAddressOverride.length() > 0) {
                split = FontLoader.split(serverAddressOverride, "-");
                // The string built here is thrown away. The statement matters only because it
                // indexes split[1] and parses it as an integer: a missing dash or a non-numeric
                // port throws inside the try, and the override is dropped. For example, a host, a
                // dash and 2300 connects to that host on port 2300, while a host with no dash
                // falls back to the default.
                new StringBuffer("nhap ip kieu moi ip=").append(split[0]).append(" port=").append(Integer.parseInt(split[1])).toString();
            }
        }
        catch (Exception ex) {
            split = null;
        }
        // Reached with a non-null split only when the check above succeeded, so this parse cannot
        // fail.
        if (split != null) {
            host = split[0];
            port = Integer.parseInt(split[1]);
        }
        GameConnection.getInstance().connect(host, port);
        pendingMessage = "";
    }

    /**
     * Uses the same host choice as connectGameServer but port 2229 and no override. It sets
     * backupMode, which makes openQuestDialog show nothing.
     */
    public static void connectBackupServer() {
        backupMode = true;
        GameConnection.setHandler(CommandDispatcher.getInstance());
        String host;
        if (serverType == 1) {
            host = "203.0.113.10";
        }
        else {
            host = "203.0.113.20";
        }
        GameConnection.getInstance().connect(host, 2229);
    }

    /**
     * Translating by the negated current offset puts the origin back at 0,0: after translate(10,
     * 20) the offsets are 10 and 20, and this applies -10 and -20. The clip is then reset to the
     * whole screen.
     */
    public static void applyOffset(final Canvas2 target) {
        target.translate(-target.getOffsetX(), -target.getOffsetY());
        target.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Sends the code to the topmost window (popup, dialog, name entry, else scene; the choice box
     * gets no codes here). It then records the key in the shared slot arrays in two stages:
     * letters and codes -21 and -22 first, and only if none of those matched, the qwerty letter
     * aliases, digits and device keys.
     */
    @Override
    public final void keyPressed(final int keyCode) {
        Player.isBusy = false;
        // With qwerty input on, digits, codes 65 to 122, and codes 8, 10, 13 and 32 are remembered
        // for the alias step below.
        if (InputConfig.isQty && ((keyCode >= 48 && keyCode <= 57) || (keyCode >= 65 && keyCode <= 122) || keyCode == 10 || keyCode == 8 || keyCode == 13 || keyCode == 32)) {
            GameCanvas.lastKeyCode = keyCode;
        }
        final int n = keyCode;
        if (GameCanvas.currentPopup != null) {
            GameCanvas.currentPopup.select(n);
        }
        else if (GameCanvas.currentDialog != null) {
            GameCanvas.currentDialog.select(n);
        }
        else if (NameInputScreen.editing) {
            NameInputScreen.getInstance().setScroll(n);
        }
        else {
            GameCanvas.currentScreen.onSelectChanged(n);
        }
        // On a pointer device, the first key press marks that keys are in use, which turns on
        // isKeyModeEnabled.
        if (!BattleScene.keyUsed && GameCanvas.hasPointerEvents) {
            BattleScene.keyUsed = true;
        }
        // b2 marks a letter match. Cases -21 and 108 leave it false, so the second stage still
        // runs for them.
        boolean b2 = false;
        final int n2 = n;
        // Letters go to fixed slots. a 34, w 32, d 36 and s 38 join the direction pairs that
        // isKeyPairPressed tests, and the others feed the groups in isKeyGroupPressed.
        switch (n2) {
            case -22: {
                GameCanvas.keyPressStates[41] = true;
                GameCanvas.keyStates[41] = true;
                b2 = true;
                break;
            }
            case -21: {
                GameCanvas.keyPressStates[40] = true;
                GameCanvas.keyStates[40] = true;
                break;
            }
            case 97: {
                GameCanvas.keyPressStates[34] = true;
                GameCanvas.keyStates[34] = true;
                b2 = true;
                break;
            }
            case 98: {
                GameCanvas.keyPressStates[51] = true;
                GameCanvas.keyStates[51] = true;
                b2 = true;
                break;
            }
            case 120: {
                GameCanvas.keyPressStates[49] = true;
                GameCanvas.keyStates[49] = true;
                b2 = true;
                break;
            }
            case 99: {
                GameCanvas.keyPressStates[48] = true;
                GameCanvas.keyStates[48] = true;
                b2 = true;
                break;
            }
            case 100: {
                GameCanvas.keyPressStates[36] = true;
                GameCanvas.keyStates[36] = true;
                b2 = true;
                break;
            }
            case 101: {
                GameCanvas.keyPressStates[43] = true;
                GameCanvas.keyStates[43] = true;
                b2 = true;
                break;
            }
            case 112: {
                GameCanvas.keyPressStates[50] = true;
                GameCanvas.keyStates[50] = true;
                b2 = true;
                break;
            }
            case 103: {
                GameCanvas.keyPressStates[31] = true;
                GameCanvas.keyStates[31] = true;
                b2 = true;
                break;
            }
            case 104: {
                GameCanvas.keyPressStates[33] = true;
                GameCanvas.keyStates[33] = true;
                b2 = true;
                break;
            }
            case 105: {
                GameCanvas.keyPressStates[46] = true;
                GameCanvas.keyStates[46] = true;
                b2 = true;
                break;
            }
            case 106: {
                GameCanvas.keyPressStates[35] = true;
                GameCanvas.keyStates[35] = true;
                b2 = true;
                break;
            }
            case 107: {
                GameCanvas.keyPressStates[37] = true;
                GameCanvas.keyStates[37] = true;
                b2 = true;
                break;
            }
            case 108: {
                GameCanvas.keyPressStates[39] = true;
                GameCanvas.keyStates[39] = true;
                break;
            }
            case 113: {
                GameCanvas.keyPressStates[47] = true;
                GameCanvas.keyStates[47] = true;
                b2 = true;
                break;
            }
            case 121: {
                GameCanvas.keyPressStates[45] = true;
                GameCanvas.keyStates[45] = true;
                b2 = true;
                break;
            }
            case 109: {
                GameCanvas.keyPressStates[42] = true;
                GameCanvas.keyStates[42] = true;
                b2 = true;
                break;
            }
            case 111: {
                GameCanvas.keyPressStates[44] = true;
                GameCanvas.keyStates[44] = true;
                b2 = true;
                break;
            }
            case 115: {
                GameCanvas.keyPressStates[38] = true;
                GameCanvas.keyStates[38] = true;
                b2 = true;
                break;
            }
            case 119: {
                GameCanvas.keyPressStates[32] = true;
                GameCanvas.keyStates[32] = true;
                b2 = true;
                break;
            }
        }
        if (!b2) {
            // With qwerty input on and no name being typed, the last typed letter stands in for a
            // digit: r or R sets slot 21, t or T 23, Y 25, u or U 27, and I 29, the same slots as
            // digits 1, 3, 5, 7 and 9. Lowercase y and i never reach this step, because the first
            // switch already matched them.
            if (InputConfig.isQty && !NameInputScreen.editing) {
                if (GameCanvas.lastKeyCode == 114 || GameCanvas.lastKeyCode == 82) {
                    GameCanvas.keyPressStates[21] = true;
                    GameCanvas.keyStates[21] = true;
                }
                else if (GameCanvas.lastKeyCode == 116 || GameCanvas.lastKeyCode == 84) {
                    GameCanvas.keyPressStates[23] = true;
                    GameCanvas.keyStates[23] = true;
                }
                else if (GameCanvas.lastKeyCode == 121 || GameCanvas.lastKeyCode == 89) {
                    GameCanvas.keyPressStates[25] = true;
                    GameCanvas.keyStates[25] = true;
                }
                else if (GameCanvas.lastKeyCode == 117 || GameCanvas.lastKeyCode == 85) {
                    GameCanvas.keyPressStates[27] = true;
                    GameCanvas.keyStates[27] = true;
                }
                else if (GameCanvas.lastKeyCode == 105 || GameCanvas.lastKeyCode == 73) {
                    GameCanvas.keyPressStates[29] = true;
                    GameCanvas.keyStates[29] = true;
                }
            }
            switch (n2) {
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57: {
                    // For example, digit 5 (code 53) sets slot 25.
                    GameCanvas.keyPressStates[n2 - 28] = true;
                    GameCanvas.keyStates[n2 - 28] = true;
                    break;
                }
                // Code 10 and code -5 share slot 5.
                case 10: {
                    GameCanvas.keyPressStates[5] = true;
                    GameCanvas.keyStates[5] = true;
                    break;
                }
                case -5: {
                    GameCanvas.keyPressStates[5] = true;
                    GameCanvas.keyStates[5] = true;
                    break;
                }
                // Codes -1 to -4 go to slots 2, 8, 4 and 6, matching the digit slots for 2, 8, 4
                // and 6 shifted down by 20.
                case -1: {
                    GameCanvas.keyPressStates[2] = true;
                    GameCanvas.keyStates[2] = true;
                    break;
                }
                case -2: {
                    GameCanvas.keyPressStates[8] = true;
                    GameCanvas.keyStates[8] = true;
                    break;
                }
                case -3: {
                    GameCanvas.keyPressStates[4] = true;
                    GameCanvas.keyStates[4] = true;
                    break;
                }
                case -4: {
                    GameCanvas.keyPressStates[6] = true;
                    GameCanvas.keyStates[6] = true;
                    break;
                }
                case -6: {
                    GameCanvas.keyPressStates[12] = true;
                    GameCanvas.keyStates[12] = true;
                    break;
                }
                case -7: {
                    GameCanvas.keyPressStates[13] = true;
                    GameCanvas.keyStates[13] = true;
                    break;
                }
                // KEY_STAR (42) and KEY_POUND (35) use slots 10 and 11.
                case 42: {
                    GameCanvas.keyPressStates[10] = true;
                    GameCanvas.keyStates[10] = true;
                    break;
                }
                case 35: {
                    GameCanvas.keyPressStates[11] = true;
                    GameCanvas.keyStates[11] = true;
                    break;
                }
            }
        }
    }

    /**
     * Mirrors keyPressed without passing anything to the windows. Letters clear both arrays;
     * digits, the two soft keys, star and pound clear only the press slot.
     */
    @Override
    public final void keyReleased(final int n) {
        // Only press slots are cleared here. lastKeyCode resets on any release, so each alias
        // needs a fresh press.
        if (InputConfig.isQty) {
            if (n == 114 || n == 82) {
                GameCanvas.keyPressStates[21] = false;
            } else if (n == 116 || n == 84) {
                GameCanvas.keyPressStates[23] = false;
            } else if (n == 89) {
                GameCanvas.keyPressStates[25] = false;
            } else if (n == 117 || n == 85) {
                GameCanvas.keyPressStates[27] = false;
            } else if (n == 73) {
                GameCanvas.keyPressStates[29] = false;
            }
            GameCanvas.lastKeyCode = 0;
        }
        final int n2 = n;
        boolean b = false;
        switch (n2) {
            case -22: {
                GameCanvas.keyPressStates[41] = false;
                GameCanvas.keyStates[41] = false;
                b = true;
                break;
            }
            case -21: {
                GameCanvas.keyPressStates[40] = false;
                GameCanvas.keyStates[40] = false;
                b = true;
                break;
            }
            case 97: {
                GameCanvas.keyPressStates[34] = false;
                GameCanvas.keyStates[34] = false;
                b = true;
                break;
            }
            case 98: {
                GameCanvas.keyPressStates[51] = false;
                GameCanvas.keyStates[51] = false;
                b = true;
                break;
            }
            case 120: {
                GameCanvas.keyPressStates[49] = false;
                GameCanvas.keyStates[49] = false;
                b = true;
                break;
            }
            case 99: {
                GameCanvas.keyPressStates[48] = false;
                GameCanvas.keyStates[48] = false;
                b = true;
                break;
            }
            case 100: {
                GameCanvas.keyPressStates[36] = false;
                GameCanvas.keyStates[36] = false;
                b = true;
                break;
            }
            case 101: {
                GameCanvas.keyPressStates[43] = false;
                GameCanvas.keyStates[43] = false;
                b = true;
                break;
            }
            case 112: {
                GameCanvas.keyPressStates[50] = false;
                GameCanvas.keyStates[50] = false;
                b = true;
                break;
            }
            case 103: {
                GameCanvas.keyPressStates[31] = false;
                GameCanvas.keyStates[31] = false;
                b = true;
                break;
            }
            case 104: {
                GameCanvas.keyPressStates[33] = false;
                GameCanvas.keyStates[33] = false;
                b = true;
                break;
            }
            case 105: {
                GameCanvas.keyPressStates[46] = false;
                GameCanvas.keyStates[46] = false;
                b = true;
                break;
            }
            case 106: {
                GameCanvas.keyPressStates[35] = false;
                GameCanvas.keyStates[35] = false;
                b = true;
                break;
            }
            case 107: {
                GameCanvas.keyPressStates[37] = false;
                GameCanvas.keyStates[37] = false;
                b = true;
                break;
            }
            case 108: {
                GameCanvas.keyPressStates[39] = false;
                GameCanvas.keyStates[39] = false;
                b = true;
                break;
            }
            case 113: {
                GameCanvas.keyPressStates[47] = false;
                GameCanvas.keyStates[47] = false;
                b = true;
                break;
            }
            case 121: {
                GameCanvas.keyPressStates[45] = false;
                GameCanvas.keyStates[45] = false;
                b = true;
                break;
            }
            case 109: {
                GameCanvas.keyPressStates[42] = false;
                GameCanvas.keyStates[42] = false;
                b = true;
                break;
            }
            case 111: {
                GameCanvas.keyPressStates[44] = false;
                GameCanvas.keyStates[44] = false;
                b = true;
                break;
            }
            case 115: {
                GameCanvas.keyPressStates[38] = false;
                GameCanvas.keyStates[38] = false;
                b = true;
                break;
            }
            case 119: {
                GameCanvas.keyPressStates[32] = false;
                GameCanvas.keyStates[32] = false;
                b = true;
                break;
            }
        }
        // This second stage runs only when no letter or -21/-22 case matched above.
        if (!b) {
            switch (n2) {
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57: {
                    // Only the press slot is cleared, so isKeyDown still sees this digit through
                    // keyStates until a clear helper runs.
                    GameCanvas.keyPressStates[n2 - 28] = false;
                    break;
                }
                case 10: {
                    GameCanvas.keyPressStates[5] = false;
                    GameCanvas.keyStates[5] = false;
                    break;
                }
                case -5: {
                    GameCanvas.keyPressStates[5] = false;
                    GameCanvas.keyStates[5] = false;
                    break;
                }
                case -1: {
                    GameCanvas.keyPressStates[2] = false;
                    GameCanvas.keyStates[2] = false;
                    break;
                }
                case -2: {
                    GameCanvas.keyPressStates[8] = false;
                    GameCanvas.keyStates[8] = false;
                    break;
                }
                case -3: {
                    GameCanvas.keyPressStates[4] = false;
                    GameCanvas.keyStates[4] = false;
                    break;
                }
                case -4: {
                    GameCanvas.keyPressStates[6] = false;
                    GameCanvas.keyStates[6] = false;
                    break;
                }
                // The soft keys, star and pound clear only the press slot; their keyStates slots
                // stay set.
                case -6: {
                    GameCanvas.keyPressStates[12] = false;
                    break;
                }
                case -7: {
                    GameCanvas.keyPressStates[13] = false;
                    break;
                }
                case 42: {
                    GameCanvas.keyPressStates[10] = false;
                    break;
                }
                case 35: {
                    GameCanvas.keyPressStates[11] = false;
                    break;
                }
            }
        }
    }

    /**
     * Each move updates the live pointer and cancels any tap. Below 15 px on both axes from the
     * press it is not yet a drag: a press at 100,100 moving to 110,114 stays under the threshold,
     * while moving to 100,116 starts a drag. The move that crosses the threshold is not recorded;
     * later moves are.
     */
    @Override
    public final void pointerDragged(final int n, final int n2) {
        GameCanvas.tapFlag = false;
        GameCanvas.pointerX = n;
        GameCanvas.pointerY = n2;
        if (GameCanvas.dragging) {
            GameCanvas.dragEvents.add(new Blank(n, n2));
        }
        else if (GameMath.abs(GameCanvas.pointerX - GameCanvas.pressX) >= 15 || GameMath.abs(GameCanvas.pointerY - GameCanvas.pressY) >= 15) {
            GameCanvas.dragging = true;
        }
    }

    /**
     * Starts a new gesture by resetting every per-gesture flag and recording the press point.
     * dragEvents is null on keypad devices, hence the check.
     */
    @Override
    public final void pointerPressed(final int n, final int n2) {
        Player.isBusy = false;
        GameCanvas.pointerHeld = true;
        GameCanvas.dragging = false;
        GameCanvas.tapFlag = false;
        GameCanvas.pointerReleasedFlag = false;
        GameCanvas.pressLatched = false;
        if (GameCanvas.dragEvents != null) {
            GameCanvas.dragEvents.clear();
        }
        GameCanvas.pressX = n;
        GameCanvas.pressY = n2;
        GameCanvas.pointerX = n;
        GameCanvas.pointerY = n2;
    }

    /**
     * A release counts as a tap only when no drag started and the press was not latched.
     */
    @Override
    public final void pointerReleased(final int n, final int n2) {
        if (!GameCanvas.dragging && !GameCanvas.pressLatched) {
            GameCanvas.tapFlag = true;
        }
        // These clears also reset pointerReleasedFlag and pointerHeld, so the release flags are
        // set after them, not before.
        clearKeyPressStates();
        clearKeyStates();
        GameCanvas.pointerHeld = false;
        GameCanvas.pointerReleasedFlag = true;
        GameCanvas.dragging = false;
        GameCanvas.pointerJustReleased = true;
        GameCanvas.pressLatched = false;
        GameCanvas.pointerX = n;
        GameCanvas.pointerY = n2;
    }

    /**
     * Like every clear helper here, this also drops pointerHeld and pointerReleasedFlag, so
     * clearing keys also ends any pending touch test.
     */
    public static void clearKeyStates() {
        GameCanvas.pointerReleasedFlag = false;
        GameCanvas.pointerHeld = false;
        for (int i = 0; i < GameCanvas.keyStates.length; ++i) {
            GameCanvas.keyStates[i] = false;
        }
    }

    /**
     * Clears one keyStates slot, leaving keyPressStates untouched.
     */
    public static void clearKeyStateAt(final int n) {
        GameCanvas.pointerReleasedFlag = false;
        GameCanvas.pointerHeld = false;
        GameCanvas.keyStates[n] = false;
    }

    /**
     * Clears every held-key slot, leaving the keyStates latches untouched.
     */
    public static void clearKeyPressStates() {
        GameCanvas.pointerReleasedFlag = false;
        GameCanvas.pointerHeld = false;
        for (int i = 0; i < GameCanvas.keyPressStates.length; ++i) {
            GameCanvas.keyPressStates[i] = false;
        }
    }

    /**
     * Clears one held-key slot only; clearKeyGroup and clearKeyPair build on it.
     */
    public static void clearKeyState(final int n) {
        GameCanvas.pointerReleasedFlag = false;
        GameCanvas.pointerHeld = false;
        GameCanvas.keyPressStates[n] = false;
    }

    /**
     * Full reset of both key arrays, the latched slots and every pointer gesture flag.
     */
    public static void resetInput() {
        clearKeyPressStates();
        clearKeyStates();
        GameCanvas.pointerHeld = false;
        GameCanvas.pointerReleasedFlag = false;
        for (int i = 0; i < GameCanvas.keyLatched.length; ++i) {
            GameCanvas.keyLatched[i] = false;
        }
        GameCanvas.tapFlag = false;
        GameCanvas.dragging = false;
        GameCanvas.pointerJustReleased = false;
        GameCanvas.pointerHeld = false;
    }

    /**
     * Matches while the pointer is down, or on the release before any clear helper runs.
     */
    public static boolean isTouchInRect(final int n, final int n2, final int n3, final int n4) {
        return (GameCanvas.pointerHeld || GameCanvas.pointerReleasedFlag) && isPointInRect(n, n2, n3, n4);
    }

    /**
     * Matches only on a tap release, never at the end of a drag.
     */
    public static boolean isTouchReleasedInRect(final int n, final int n2, final int n3, final int n4) {
        return GameCanvas.tapFlag && isPointInRect(n, n2, n3, n4);
    }

    /**
     * Edges are inclusive: a rectangle at 10,20 of size 30 by 40 accepts x from 10 to 40 and y
     * from 20 to 60.
     */
    public static boolean isPointInRect(final int n, final int n2, final int n3, final int n4) {
        return GameCanvas.pointerX >= n && GameCanvas.pointerX <= n + n3 && GameCanvas.pointerY >= n2 && GameCanvas.pointerY <= n2 + n4;
    }

    /**
     * Same inclusive test, applied to where the press began rather than where the pointer is now.
     */
    public static boolean isPressInRect(final int n, final int n2, final int n3, final int n4) {
        return GameCanvas.pressX >= n && GameCanvas.pressX <= n + n3 && GameCanvas.pressY >= n2 && GameCanvas.pressY <= n2 + n4;
    }

    /**
     * A new popup replaces whatever popup was current; the old one is simply dropped.
     */
    public static void showMenu(final String s, final ObjectList list, final boolean b) {
        PopupDialog popup;
        (popup = new PopupDialog()).showMenu(s, list, b);
        GameCanvas.currentPopup = popup;
    }

    public static void showTitled(final String s, final ObjectList list, final boolean b, final String s2) {
        PopupDialog popup;
        (popup = new PopupDialog()).showTitled(s, list, true, s2);
        GameCanvas.currentPopup = popup;
    }

    /**
     * Wraps a single button in a list for showMenu.
     */
    public static void showMenuButton(final String s, final TextSprite button, final boolean b) {
        ObjectList list;
        (list = new ObjectList()).add(button);
        showMenu(s, list, b);
    }

    /**
     * Shows text with an empty button list.
     */
    public static void showMessage(final String s) {
        showMenu(s, new ObjectList(), true);
    }

    /**
     * These three helpers differ only in the mode byte passed (1, 8 or 6) and in whether a list
     * and a value are passed; each one installs the popup.
     */
    public static void showPopup(final String s, final boolean b) {
        PopupDialog popup;
        (popup = new PopupDialog()).showDialog(s, null, b, (byte)1, 0);
        GameCanvas.currentPopup = popup;
    }

    public static void showPopupAlt(final String s, final boolean b) {
        PopupDialog popup;
        (popup = new PopupDialog()).showDialog(s, null, b, (byte)8, 0);
        GameCanvas.currentPopup = popup;
    }

    public static void showPopupValue(final String s, final boolean b, final int n, final ObjectList list) {
        PopupDialog popup;
        (popup = new PopupDialog()).showDialog(s, list, b, (byte)6, n);
        GameCanvas.currentPopup = popup;
    }

    /**
     * The dialog helpers build a ChoiceDialog but do not store it in any window field; the caller
     * decides where it goes.
     */
    public static ChoiceDialog showMessageDialog(final String s, final TextSprite button, final boolean b, final String s2) {
        ChoiceDialog dialog;
        (dialog = new ChoiceDialog()).showMessage(s, button, true, s2);
        return dialog;
    }

    public static ChoiceDialog showChoices(final String[] array, final String s, final short n) {
        ChoiceDialog dialog;
        (dialog = new ChoiceDialog()).showChoices(array, s, n, null, "");
        return dialog;
    }

    public static ChoiceDialog showChoicesButton(final String[] array, final String s, final TextSprite button) {
        ChoiceDialog dialog;
        (dialog = new ChoiceDialog()).showChoices(array, s, (short)0, button, "");
        return dialog;
    }

    /**
     * Returns the set-up list screen without installing it anywhere.
     */
    public static ItemListScreen showItemList(final String s, final ObjectList list) {
        final ItemListScreen itemListScreen = new ItemListScreen();
        itemListScreen.setup(s, list);
        return itemListScreen;
    }

    /**
     * A null or empty list returns a plain OptionList with no layout. Otherwise the list is
     * centred with 80 px rows, its width capped at 190 or the screen width, and its height capped
     * at 200 or the screen height minus 26.
     */
    public static OptionList createOptionList(final ObjectList items) {
        final OptionList optionList = new OptionList();
        if (items == null || items.size() == 0) {
            return optionList;
        }
        optionList.entries.clear();
        optionList.width = 190;
        optionList.height = 200;
        optionList.rowHeight = 80;
        if (optionList.width > screenWidth) {
            optionList.width = screenWidth;
        }
        if (optionList.height > screenHeight - 26) {
            optionList.height = screenHeight - 26;
        }
        // The +13 moves the box down by half of the 26 px kept free by the height cap.
        optionList.posX = screenWidth / 2 - optionList.width / 2;
        optionList.posY = screenHeight / 2 - optionList.height / 2 + 13;
        // On a 240 by 320 screen, 2 items need 170 px, which is under 200, so the height shrinks
        // to 170, posY becomes 160 - 85 + 13 = 88, and the scroller gets no range.
        if (items.size() * optionList.rowHeight + 10 < optionList.height) {
            optionList.height = items.size() * optionList.rowHeight + 10;
            optionList.posY = screenHeight / 2 - optionList.height / 2 + 13;
            optionList.scroller = new CameraTracker(optionList.posX, optionList.posY, optionList.width, optionList.height - 16, 0, 0, 0, false);
        }
        else {
            // With 5 items, 410 px is not under 200, so the height stays 200 and the scroll range
            // is 5 × 80 - (200 - 15) = 215.
            optionList.scroller = new CameraTracker(optionList.posX, optionList.posY, optionList.width, optionList.height - 16, 0, 0, items.size() * optionList.rowHeight - (optionList.height - 15), false);
        }
        optionList.entries = items;
        optionList.closeButton = new TextSprite(Strings.close, -1, optionList);
        // positionSlot returns the button to use, so the result is stored back in closeButton.
        optionList.closeButton = ItemBar.positionSlot(optionList.closeButton, 2);
        // Where hasTouchSupport is true, both side buttons act as close.
        if (hasTouchSupport()) {
            optionList.leftButton = optionList.closeButton;
            optionList.rightButton = optionList.closeButton;
        }
        // The match images are loaded once, when any of them is missing; serverType 1 picks the
        // other frame sheet of 93 by 23 frames.
        if (ItemBar.fightMatchImage == null || ItemBar.starMatchImage == null || ItemBar.matchFrames == null) {
            ItemBar.fightMatchImage = ImageLoader.loadScaled("/interface/fightmatch.png");
            ItemBar.starMatchImage = ImageLoader.loadScaled("/interface/starmatch.png");
            if (serverType == 1) {
                ItemBar.matchFrames = new SpriteImage(ImageLoader.loadScaled("/interface/match_e.png"), 93, 23);
            }
            else {
                ItemBar.matchFrames = new SpriteImage(ImageLoader.loadScaled("/interface/match.png"), 93, 23);
            }
        }
        return optionList;
    }

    public static void setPopup(final ListItemBase currentPopup) {
        GameCanvas.currentPopup = currentPopup;
    }

    public static void setDialog(final ListItemBase currentDialog) {
        GameCanvas.currentDialog = currentDialog;
    }

    public static void setChoiceBox(final ChoiceBox choiceBox) {
        GameCanvas.choiceBox = choiceBox;
    }

    /**
     * Closes both popup and dialog, wipes all key state, and resets the scene indicators.
     */
    public static void clearPopups() {
        GameCanvas.currentPopup = null;
        GameCanvas.currentDialog = null;
        clearKeyPressStates();
        clearKeyStates();
        if (GameCanvas.currentScreen != null) {
            GameCanvas.currentScreen.resetIndicators();
        }
    }

    /**
     * Closes only the popup and keeps currentDialog, which then gets input again; key state is
     * wiped the same way.
     */
    public static void clearDialogs() {
        GameCanvas.currentPopup = null;
        clearKeyPressStates();
        clearKeyStates();
        if (GameCanvas.currentScreen != null) {
            GameCanvas.currentScreen.resetIndicators();
        }
    }

    /**
     * The exact negation of hasOpenWindow.
     */
    public static boolean canInteract() {
        return !GameCanvas.choiceBox.open && GameCanvas.currentPopup == null && GameCanvas.currentDialog == null;
    }

    /**
     * Each direction joins a device code slot, a digit slot and a letter slot: 0 is code -3, digit
     * 4 or a; 1 is code -1, digit 2 or w; 2 is code -4, digit 6 or d; 3 is code -2, digit 8 or s.
     * Only held-key flags are tested.
     */
    public static boolean isKeyPairPressed(final int n) {
        switch (n) {
            case 0: {
                return GameCanvas.keyPressStates[4] || GameCanvas.keyPressStates[24] || GameCanvas.keyPressStates[34];
            }
            case 1: {
                return GameCanvas.keyPressStates[2] || GameCanvas.keyPressStates[22] || GameCanvas.keyPressStates[32];
            }
            case 2: {
                return GameCanvas.keyPressStates[6] || GameCanvas.keyPressStates[26] || GameCanvas.keyPressStates[36];
            }
            case 3: {
                return GameCanvas.keyPressStates[8] || GameCanvas.keyPressStates[28] || GameCanvas.keyPressStates[38];
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Clears only the held-key slots of the pair, so isKeyDown may still report them through
     * keyStates.
     */
    public static void clearKeyPair(final int n) {
        switch (n) {
            case 0: {
                GameCanvas.keyPressStates[4] = false;
                GameCanvas.keyPressStates[24] = false;
                GameCanvas.keyPressStates[34] = false;
                break;
            }
            case 1: {
                GameCanvas.keyPressStates[2] = false;
                GameCanvas.keyPressStates[22] = false;
                GameCanvas.keyPressStates[32] = false;
                break;
            }
            case 2: {
                GameCanvas.keyPressStates[6] = false;
                GameCanvas.keyPressStates[26] = false;
                GameCanvas.keyPressStates[36] = false;
                break;
            }
            case 3: {
                GameCanvas.keyPressStates[8] = false;
                GameCanvas.keyPressStates[28] = false;
                GameCanvas.keyPressStates[38] = false;
                break;
            }
        }
    }

    /**
     * Seventeen groups, numbered 0 to 16, each joining device, digit and letter slots; isKeyDown
     * tests both arrays. For example, group 1 is digit 1, the qwerty r alias or letter g (slot
     * 31), and group 5 is slot 5, digit 5 or letter j (slot 35). Any other number returns false.
     */
    public static boolean isKeyGroupPressed(final int n) {
        switch (n) {
            case 0: {
                return isKeyDown(12) || isKeyDown(40);
            }
            case 1: {
                return isKeyDown(21) || isKeyDown(31);
            }
            case 2: {
                return isKeyDown(13) || isKeyDown(41);
            }
            case 3: {
                return isKeyDown(23) || isKeyDown(33);
            }
            case 4: {
                return isKeyDown(42);
            }
            case 5: {
                return isKeyDown(5) || isKeyDown(25) || isKeyDown(35);
            }
            case 6: {
                return isKeyDown(20) || isKeyDown(43);
            }
            case 7: {
                return isKeyDown(27) || isKeyDown(37);
            }
            case 8: {
                return isKeyDown(11) || isKeyDown(44);
            }
            case 9: {
                return isKeyDown(29) || isKeyDown(39);
            }
            case 10: {
                return isKeyDown(10) || isKeyDown(45);
            }
            case 11: {
                return isKeyDown(46);
            }
            case 12: {
                return isKeyDown(47);
            }
            case 13: {
                return isKeyDown(48);
            }
            case 14: {
                return isKeyDown(49);
            }
            case 15: {
                return isKeyDown(50);
            }
            case 16: {
                return isKeyDown(51);
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Each group clears only its held-key slots; group 10 also clears its keyStates slots 10 and
     * 45.
     */
    public static void clearKeyGroup(final int n) {
        switch (n) {
            case 0: {
                clearKeyState(12);
                clearKeyState(40);
                break;
            }
            case 1: {
                clearKeyState(21);
                clearKeyState(31);
                break;
            }
            case 2: {
                clearKeyState(13);
                clearKeyState(41);
                break;
            }
            case 3: {
                clearKeyState(23);
                clearKeyState(33);
                break;
            }
            case 4: {
                clearKeyState(42);
                break;
            }
            case 5: {
                clearKeyState(5);
                clearKeyState(25);
                clearKeyState(35);
                break;
            }
            case 6: {
                clearKeyState(20);
                clearKeyState(43);
                break;
            }
            case 7: {
                clearKeyState(27);
                clearKeyState(37);
                break;
            }
            case 8: {
                clearKeyState(11);
                clearKeyState(44);
                break;
            }
            case 9: {
                clearKeyState(29);
                clearKeyState(39);
                break;
            }
            case 10: {
                clearKeyState(10);
                clearKeyState(45);
                clearKeyStateAt(10);
                clearKeyStateAt(45);
                break;
            }
            case 11: {
                clearKeyState(46);
                break;
            }
            case 12: {
                clearKeyState(47);
                break;
            }
            case 13: {
                clearKeyState(48);
                break;
            }
            case 14: {
                clearKeyState(49);
                break;
            }
            case 15: {
                clearKeyState(50);
                break;
            }
            case 16: {
                clearKeyState(51);
                break;
            }
        }
    }

    /**
     * The loop only ever matches i equal to n, so an index outside 0 to 54 returns false instead
     * of throwing.
     */
    public static boolean isKeyDown(final int n) {
        for (int i = 0; i < GameCanvas.keyPressStates.length; ++i) {
            if (i == n && (GameCanvas.keyPressStates[i] || GameCanvas.keyStates[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any slot is set in either array.
     */
    public static boolean isAnyKeyDown() {
        for (int i = 0; i < GameCanvas.keyPressStates.length; ++i) {
            if (GameCanvas.keyPressStates[i] || GameCanvas.keyStates[i]) {
                return true;
            }
        }
        return false;
    }

    public static boolean isKeyModeEnabled() {
        return InputConfig.isQty || BattleScene.keyUsed;
    }

    /**
     * True on devices without pointer events, or when key mode has been turned on.
     */
    public static boolean hasTouchSupport() {
        return !GameCanvas.hasPointerEvents || isKeyModeEnabled();
    }

    public static boolean isLowDetail() {
        return false;
    }

    public static boolean isTouchOnly() {
        return false;
    }

    /**
     * True if a popup, a dialog or an open choice box is present.
     */
    public static boolean hasOpenWindow() {
        return GameCanvas.currentPopup != null || GameCanvas.currentDialog != null || GameCanvas.choiceBox.open;
    }

    /**
     * Shows nothing in backup mode. Otherwise it uses a pending message longer than ten characters
     * (and then empties it), or the generic connection failure text. The touch menu button is
     * added except on loginScreen2 and playScene, and the chat button is always added.
     */
    public static void openQuestDialog() {
        if (!backupMode) {
            String message = Strings.connectionFail;
            if (GameCanvas.pendingMessage != null && GameCanvas.pendingMessage.length() > 10) {
                message = GameCanvas.pendingMessage;
                pendingMessage = "";
            }
            ObjectList items = new ObjectList();
            if (GameCanvas.currentScreen != GameCanvas.loginScreen2 && GameCanvas.currentScreen != GameCanvas.playScene) {
                items.add(GameCanvas.battleScene.menuTouch);
            }
            items.add(GameCanvas.battleScene.menuChat);
            showMenu(message, items, false);
        }
    }

    /**
     * Drops every static reference and flag, including the key arrays and choiceBox. cinitclone
     * must run again before any input, paint or update call, since those read them without null
     * checks.
     */
    public static void clears() {
        GameCanvas.lowGraphic = false;
        GameCanvas.initDone = false;
        GameCanvas.instance = null;
        GameCanvas.keyStates = null;
        GameCanvas.keyLatched = null;
        GameCanvas.keyPressStates = null;
        GameCanvas.inputFlag = false;
        GameCanvas.pointerHeld = false;
        GameCanvas.pointerReleasedFlag = false;
        GameCanvas.tapFlag = false;
        GameCanvas.dragging = false;
        GameCanvas.pointerJustReleased = false;
        GameCanvas.pressLatched = false;
        GameCanvas.lowRes = false;
        GameCanvas.offBackground = false;
        GameCanvas.hasPointerEvents = false;
        GameCanvas.pointerY = (GameCanvas.pointerX = 0);
        GameCanvas.pressY = (GameCanvas.pressX = 0);
        GameCanvas.lastTickTime = (GameCanvas.unusedTime = 0L);
        GameCanvas.maxPanelHeight = 0;
        GameCanvas.lineSpacing = 0;
        GameCanvas.textHeight = 0;
        GameCanvas.fadeTimer = 0;
        GameCanvas.frameCounter = (GameCanvas.messageY = 0);
        GameCanvas.waitFrames = 0;
        GameCanvas.lastKeyCode = 0;
        GameCanvas.dragEvents = null;
        GameCanvas.nightMode = (GameCanvas.serverType = (GameCanvas.altMode = (GameCanvas.nightValue = 0)));
        GameCanvas.currentScreen = null;
        GameCanvas.currentPopup = null;
        GameCanvas.currentDialog = null;
        GameCanvas.sideMenu = null;
        GameCanvas.battleScene = null;
        GameCanvas.tileMap = null;
        GameCanvas.packetHandler = null;
        GameCanvas.loginScreen2 = null;
        GameCanvas.loginScreen = null;
        GameCanvas.overlayA = (GameCanvas.overlayB = null);
        GameCanvas.eventDispatcher = null;
        GameCanvas.playScene = null;
        GameCanvas.choiceBox = (GameCanvas.choiceBox2 = null);
        GameCanvas.battleMenu = null;
        GameCanvas.itemMenu = (GameCanvas.itemMenu2 = (GameCanvas.itemMenu3 = null));
        GameCanvas.messageListPanel = null;
        GameCanvas.screen = null;
        GameCanvas.account = null;
        GameCanvas.townMenu = (GameCanvas.townMenu2 = (GameCanvas.townMenu3 = null));
        GameCanvas.cursor = null;
        GameCanvas.menuScreen = null;
        GameCanvas.entryList = null;
        GameCanvas.pendingMessage = null;
        GameCanvas.backupMode = false;
        GameCanvas.serverAddressOverride = null;
        GameCanvas.unusedFlag = false;
    }

    /**
     * Restores the start-up defaults. It allocates 55-slot key arrays, which cover every slot
     * index used here (the highest is 51), and new choice boxes, dispatcher and packet handler.
     */
    public static void cinitclone() {
        lowGraphic = false;
        initDone = false;
        keyStates = new boolean[55];
        keyLatched = new boolean[55];
        keyPressStates = new boolean[55];
        inputFlag = false;
        pointerHeld = false;
        pointerReleasedFlag = false;
        tapFlag = false;
        dragging = false;
        pointerJustReleased = false;
        pressLatched = false;
        lowRes = false;
        offBackground = false;
        lastTickTime = 0L;
        unusedTime = 0L;
        maxPanelHeight = 25;
        lineSpacing = 15;
        fadeTimer = 0;
        waitFrames = 0;
        nightMode = 0;
        // Default server type used when no saved record exists.
        serverType = 1;
        altMode = 0;
        nightValue = 1;
        packetHandler = new PacketHandler();
        eventDispatcher = new EventDispatcher();
        choiceBox = new ChoiceBox();
        choiceBox2 = new ChoiceBox();
        entryList = new ObjectList();
        pendingMessage = "";
        backupMode = false;
        serverAddressOverride = "";
        unusedFlag = false;
    }

    static {
        // Registers the class, then sets the defaults so the arrays and choice boxes exist before
        // the constructor runs.
        Static.regClass(13);
        cinitclone();
    }
}
