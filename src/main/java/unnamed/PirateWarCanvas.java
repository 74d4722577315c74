/*
 * Runs the game's main canvas. It keeps input state, screen slots and shared objects in static
 * fields so that any class can read them without holding a reference. The constructor reads stored
 * settings, fills the UI strings (English literals when serverMode is 1, Strings.load otherwise)
 * and sizes menus for the screen and for touch, then initGame builds the panels and opens the
 * title screen. On each frame, update ticks the screens and then ends the one-frame touch flags,
 * and PAINT draws the same screens as fixed layers. Key and pointer callbacks fill the
 * keyHeld/keyHits arrays and touch flags that the query helpers read, and cinitclone and clears
 * reset or null that shared state.
 */
package unnamed;

import com.dorverio.onepiece.Frame;
import com.dorverio.onepiece.GameMidlet;
import com.dorverio.onepiece.GameSettings;
import com.dorverio.onepiece.Screen;
import com.dorverio.onepiece.TextStyle;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Graphics;


/**
 * Only one object of this class is expected: the constructor stores itself in instance, and nearly
 * every other member is static, so screens, dialogs and input helpers work through the class
 * rather than through a reference.
 */
public final class PirateWarCanvas extends Screen {
	/**
	 * Wrapper used for all drawing. PAINT points its base at the platform Graphics on each call,
	 * so every layer draws through this one object.
	 */
	private com.dorverio.onepiece.Graphics2 graphics;
	/**
	 * Set from the SUB_LOWGRAPHIC record in initGame; any nonzero stored byte turns it on.
	 */
	public static boolean lowGraphic = false;
	public static boolean loaded = false;
	public static PirateWarCanvas instance;
	public static boolean pendingRestart = false;

	static {
		Static.regClass(13);
		// Runs the reset once at class load, so the key arrays, popups and message list exist
		// before the first key or paint callback arrives.
		cinitclone();
	}

	/**
	 * Restores static defaults: 55-slot key arrays, cleared touch flags, timers at zero,
	 * nightValue 1, and fresh popups, camera handler, saver and message list. Unlike clears it
	 * leaves instance, the screen references and the pointer coordinates as they are, and it
	 * rebuilds the objects that update and PAINT use without null checks (popupA, messageList), so
	 * it must run after clears before the canvas is used again.
	 */
	public static void cinitclone() {
		lowGraphic = false;
		loaded = false;
		// 55 slots cover every index the key handlers write: soft keys and directions use 2..13,
		// digits 20..29 and letters 31..51.
		keyHits = new boolean[55];
		keyLatched = new boolean[55];
		keyHeld = new boolean[55];
		pendingRestart = false;
		// Chained assignment sets all six touch flags to false in one statement.
		touchDown = touchHeld = touchTapped = touchDragging = touchReleased = touchCancelled = false;
		lowResolution = false;
		backgroundOff = false;
		frameTime = timerBase = 0L;
		menuHeight = 25;
		lineHeight = 15;
		shakeTimer = 0;
		cooldown = 0;
		nightFlag = serverMode = pendingMode = 0;
		// nightValue is the value copied into nightFlag during night hours. Here it is 1, while
		// clears sets it to 0, so a canvas built after clears without cinitclone would never flag
		// night.
		nightValue = 1;
		cameraState = new ServerPacketHandler();
		resourceSaver = new ResourceSaver();
		popupA = new SelectMenu();
		popupB = new SelectMenu();
		messageList = new com.dorverio.onepiece.ObjectList();
		pendingMessage = "";
		backupServer = false;
		customServer = "";
		spareFlag = false;
	}

	/**
	 * Builds the canvas in a fixed order: server mode from storage, then the strings for that
	 * mode, then screen-size and touch adjustments, and finally initGame, which needs the strings
	 * and sizes to already be in place.
	 */
	public PirateWarCanvas() {
		this.graphics = new com.dorverio.onepiece.Graphics2();
		// ready is false when initGame runs from here, so that call always initialises the text
		// styles.
		this.ready = false;
		byte[] worldData;
		DataInputStream worldIn;
		// The Main_IPWORLD record's first byte selects serverMode. A missing record leaves the
		// current value (0 after cinitclone), and a failed read forces 0.
		if ((worldData = MathUtil.loadData("Main_IPWORLD")) != null) {
			ByteArrayInputStream worldBytes = new ByteArrayInputStream(worldData);
			worldIn = new DataInputStream(worldBytes);

			try {
				serverMode = worldIn.readByte();
				worldIn.close();
			} catch (Exception e) {
				serverMode = 0;
			}
		}

		// Only mode 1 fills Strings with the English literals below; every other mode leaves the
		// texts to Strings.load.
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
			Strings.levelLabel = "Lv";
			Strings.revive = "Revive";
			Strings.backToVillage = "Back to Village";
			Strings.reviveBy = "Do you want to revive by?";
			Strings.reviveVillageConfirm = "Do you want to go back to the village to revive?";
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
			Strings.informationAlt = "Information";
			Strings.price = "Price:";
			Strings.enterPointsAmount = "Enter how many points you want to add.";
			Strings.addPointTitle = "Add Point";
			Strings.potentialPoints = "Potential Points";
			Strings.skill = "Skill";
			Strings.addOnePointHere = "Do you want to add 1 point here.";
			Strings.skillMaxLevel = "This skill reached max level";
			Strings.buy = "Buy";
			Strings.howManyBuy = "How many items you want to buy?";
			Strings.pleaseWait = "Please wait.";
			Strings.sell = "Sell";
			Strings.throwAway = "Throw away";
			// Format texts carry %s placeholders that callers fill in order; this one takes four
			// values: amount, item name, price and currency.
			Strings.sellConfirm = "Do you want to sell %s %s with Price:\n %s %s?";
			Strings.throwConfirm = "Do you want to throw %s %s away?";
			Strings.quest = "Quest";
			Strings.mainSuffix = " (main)";
			Strings.subSuffix = " (sub)";
			Strings.equipment = "Equipment";
			Strings.receive = "Receive";
			Strings.returnText = "Return";
			Strings.talk = "Talk";
			Strings.collect = "Collect";
			Strings.kill = "Kill";
			Strings.cancel = "Cancel";
			Strings.show = "Show";
			Strings.groupInformation = "Group Information";
			Strings.questItem = "Quest Item";
			Strings.group = "Group";
			Strings.groupInvite = " invite you to group?";
			Strings.accept = "Accept";
			Strings.inviteParty = "Invite Party";
			Strings.leave = "Leave";
			Strings.kickFromGroup = "Kick from group";
			Strings.addFriend = "Add friend";
			Strings.menuAlt = "Menu";
			Strings.talkAlt = "Talk";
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
			Strings.skillAlt = "Skill";
			Strings.autoHeal = "Auto Heal";
			Strings.autoAttack = "Auto attack";
			Strings.onLabel = "On ";
			Strings.offLabel = "Off ";
			Strings.wantFriend = "want to make friend with you";
			Strings.friendsEmpty = "Friends list is empty";
			Strings.friendsList = "Friends list";
			Strings.blackList = "Black List";
			Strings.update = "Update";
			Strings.nextPage = "Next page";
			Strings.previousPage = "Previous page";
			Strings.deleteFriend = "Delete friend";
			Strings.events = "Events";
			Strings.friendInvitation = "Make friend invitation";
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
			Strings.doneAlt = "Done";
			Strings.receiveColon = "Receive:";
			Strings.returnQuest = "Return quest: ";
			Strings.acceptChallenge = "Accept challenge request";
			Strings.challenge = "Challenge";
			// Takes two values: the challenger's name and the bet amount.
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
			Strings.passwordAlt = "Password";
			Strings.characterName = "Character Name";
			Strings.receiveAlt = "Receive:";
			Strings.repeatSuffix = " (repeat)";
			Strings.newQuest = "New Quest";
			Strings.newQuestInvite = "Let's come and see %s for a new quest.";
			Strings.questAlt = "Quest";
			Strings.teleport = "Teleport";
			Strings.sellPrompt = "Do you want to sell ";
			Strings.white = "White";
			Strings.noWhiteItem = "You don\'t have any white item in your inventory";
			Strings.whiteAndGreen = "White and Green";
			Strings.noWhiteAndGreen = "You don\'t have any white and green items in your inventory";
			Strings.sellMany = "Sell many";
			Strings.itemsLabel = "items";
			Strings.logOutTraining = "Do you want to log out? Your character will be in traning mode";
			Strings.logOut = "Do you want to log out?";
			Strings.deleteAccount = "Do you want to delete your account?";
			Strings.day = "day";
			Strings.hour = "hour";
			Strings.minute = "minute";
			Strings.deletedAfter = "your characted will be deleted after";
			Strings.lockedAfter = "your character is locked, will be openned after";
			Strings.deleteCharacter = "Delete character";
			Strings.passiveSkill = "Passive skill";
			Strings.downloading = "Downloading ";
			Strings.loadingData = "Loading data.";
			Strings.logOutButton = "Log out";
			Strings.supporter = "I am your supporter";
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
			Strings.getAlt = "Get";
			Strings.putAlt = "Put";
			Strings.enhance = "Enhance";
			Strings.splitItem = "Split Item";
			Strings.destroy = "Destroy";
			Strings.combineMaterials = "Combine Materials";
			Strings.combine = "Combine";
			Strings.enterCombineCount = "Enter the number that you want to combine";
			Strings.virtualKeysMode = "Switch to virtual keys Mode";
			Strings.touchMode = "Switch to Touch Mode";
			Strings.pkModeOff = "PK mode is off";
			Strings.pkModeOn = "PK mode is turned On";
			Strings.trade = "Trade";
			Strings.lock = "Lock";
			Strings.enterMoney = "Enter money";
			Strings.confirm = "Confirm";
			Strings.enterTradeMoney = "Enter money that you want to trade";
			Strings.tradeInvitation = "Trade Invitation";
			Strings.tradeInvite = "want to invite you to have a trade";
			Strings.enterTradeItems = "Enter number of items that you want to trade";
			Strings.transporter = "I am a trasporter";
			Strings.transport = "Transport";
			Strings.exchange = "Exchange";
			Strings.personal = "Personal";
			Strings.xpLabel = "Xp: ";
			Strings.pickUpFriend = "Pick up a friend";
			Strings.guideMessage = "I will guide you. Let\'s go";
			Strings.all = "All";
			Strings.chest = "Chest";
			Strings.automaticallyPut = "Automatically Put";
			Strings.automaticallyPutDetail = "Do you want to put all your materials automatically  into your chest when you come back to the village?";
			Strings.cannotChangeStatus = "Cannot change status when spawned";
			Strings.amount = "Amount";
			Strings.oceanSkillOnly = "This skill can only be used on ocean";
			Strings.fullHp = "You are full of HP";
			Strings.fullMp = "You are full of MP";
			Strings.lowSetting = "low setting";
			Strings.completeSeries = "Complete the series of Skill to wake up the character";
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
			Strings.items = "items";
			Strings.potentialPointFor = "How many potential point do you want to add to ";
			Strings.extend = "Extend";
			Strings.takeAllMaterial = "Take all material out";
			Strings.takeOutCount = "How many do you want to take out ";
			Strings.inputAmount = "Input amount";
			Strings.putInCount = "How many do you want to put in ";
			Strings.search = "Search";
			Strings.ready = "Ready";
			Strings.cancelTwo = "Cancel";
			Strings.welcomePvp = "Welcome to PvP Arena";
			Strings.findingOpponent = "Finding opponent";
			// The "\n" puts "Remaining time is:" on its own line, with the colon left at the end.
			Strings.readyIn30 = "30s to be ready.\n" + "Remaining time is:";
			Strings.givingUp = "You are just giving up finding opponent";
			Strings.pvpPoints = "PvP Points: ";
			Strings.winLose = "Win/Lose: ";
			Strings.waitForOpponent = "Wait for opponent ready";
			Strings.readyCountdown = "READY. \n" + "Remaining time is:";
			Strings.joiningMatch = "Joining match";
			Strings.putItemUpgrade = "Please put the item that you want to upgrade in";
			Strings.buyPrompt = "Do you want to buy ";
			Strings.fight = "Fight: ";
			Strings.supportLabel = "Support: ";
			Strings.buffNotLearned = "Buff skill is not learned yet";
			Strings.teamPoints = "Team Internal Points";
			Strings.levelUp = " Level Up";
			Strings.supportAlt = "Support";
			Strings.mainPage = "Main page";
			Strings.forum = "Forum";
			Strings.changePassword = "Change Password";
			Strings.forgotPassword = "Forgot Password";
			Strings.joinParty = " want to join your party";
			Strings.joinGroup = "Join Group";
			Strings.adminTest = "Admin Test";
			Strings.enhanceAlt = "Enhance";
			Strings.punchSocket = "Punch a socket";
			Strings.itemNotFound = "Item not found.";
			Strings.putStoneEnhance = "Please put in the stone that you want to enhance.";
			Strings.enhanceItem = "Enhance Item";
			Strings.itemSocketing = "Item socketing";
			Strings.separateStone = "Separate Stone";
			Strings.takeStone = "Take Stone";
			Strings.combineStone = "Combine Stone";
			Strings.openNext = "Open Next";
			Strings.combineAlt = "Combine";
			Strings.continueText = "Continue";
			Strings.topUp = "Top up";
			Strings.processingWait = "Processing. Please wait";
			Strings.exitToLogin = "Exit to login screen?";
			Strings.locked = "Locked";
			Strings.inputTheAmount = "Input the amount";
			Strings.keepCombining = "Keep Combining";
			Strings.sound = "Sound";
			Strings.themeSong = "Theme song";
			Strings.effect = "Effect";
			Strings.remove = "Remove";
			Strings.list = "List";
			Strings.autoReviveUsed = "Auto revive is used";
			Strings.autoReviveOn = "Auto revive is ON";
			Strings.autoUseRevive = "Auto use revive item";
			Strings.redLineFailed = "RedLine pass failed";
			Strings.redLinePassed = "RedLine passed";
			Strings.activeDevilSkill = "Active Devil Skill";
			Strings.passiveDevilSkill = "Passive Devil Skill";
			Strings.buffDevilSkill = "Buff Devil Skill";
			Strings.startText = "Start";
			Strings.selectFlag = "Select flag";
			Strings.clearRam = "Clear RAM";
			Strings.ramErased = "RAM erased. Please restart game";
			Strings.cannotConnectTouch = "Cannot connect. Touch screen again to reconnect";
			Strings.crewAlt = "Crew";
			Strings.brother = "Brother";
			Strings.minutesAgo = " minute(s) ago";
			Strings.hoursSuffix = " hour(s)";
			Strings.captainAlt = "Captain";
			Strings.officer = "Officer";
			Strings.navigator = "Navigator";
			Strings.pirateAlt = "Pirate";
			Strings.sendGift = "Send Gift";
			Strings.questThree = "Quest";
			Strings.levelText = "Level";
			Strings.kick = "Kick";
			Strings.sendGiftAlt = "Send Gift";
			Strings.promote = "Promote";
			Strings.doYouWantTo = "Do you want to ";
			Strings.leaveCrewQuestion = "Leave the Crew?";
			Strings.leaveAlt = "Leave";
			Strings.index = "Index";
			Strings.enterAnnouncement = "Enter new announcement";
			Strings.crewAnnouncement = "Crew Annoucement";
			Strings.decline = "Decline";
			Strings.crewRequest = " send a request to join your Crew?";
			Strings.donate = "Donate";
			Strings.selectCrewFlag = "Do you want to select ";
			Strings.crewFlagSuffix = " as your Crew \'s flag?";
			Strings.inviteToCrew = "Invite to Crew";
			Strings.sendRequestCrew = "Send Request to Crew";
			Strings.clanInvitation = "Clan invitation";
			Strings.crewInvite = " want to invite you to the Crew.";
			Strings.ok = "Ok";
			Strings.transform = "Transform";
			Strings.rate = "Rate: ";
			Strings.moveEnhancePoints = "Do you want to move enhance points from 2 items with the fee is ";
			Strings.setupAutoAttack = "Need to setup auto attack first";
			Strings.crewSuffix = " (Crew)";
			Strings.upgradeLower = "upgrade";
			Strings.daysAgo = "day(s) ago";
			Strings.oneWeekAgo = "1 week ago";
			Strings.friend = "Friend";
			Strings.crewInventory = "Crew Inventory";
			Strings.reset = "Reset";
			Strings.resetTimes = "Reset times: ";
			Strings.notification = "Notification";
			Strings.haha = "Ha ha";
			Strings.underageLimit = "Player under 18yo is under 180min/day limit";
			Strings.receiveGift = "Receive Gift";
			Strings.receivedGift = "Received Gift";
			Strings.lastRecord = "Last Record";
			Strings.turnOnLight = "Turn on The Light";
			Strings.notForSale = "Not for sale";
			Strings.showName = "show name";
			Strings.noData = "No data";
			Strings.page = "Page ";
			Strings.peopleWaiting = " people in the waiting room.";
			Strings.showHat = "Show hat";
			Strings.fashionWeapon = "Fashion weapon";
			Strings.pageAlt = "Page";
			Strings.getThree = "Get";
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
			Strings.healthWarning = "For good health, please limit play to 180 minutes a day.";
			Strings.questFour = "Quest";
			// titleWords mixes title words with colour names in one flat array, so callers pick
			// entries by index.
			Strings.titleWords = new String[]{"PK", "Killer", "Arena", "Fight", "Red", "Green", "Lime", "Yellow",
					"Purple", "Orange", "Pink"};
			Strings.keyLabels = new String[]{"Q", "W", "E", "R", "T"};
			Strings.statNames = new String[]{"Strength", "Defense", "Vitality", "Intelligence", "Agility"};
			Strings.classNames = new String[]{"All", "Fighter", "Swordman", "Chef", "Navigator", "Gunner"};
			String[][] skinNames = new String[][]{new String[0], new String[]{"Luffy 1", "Luffy 2"},
					new String[]{"Zoro 1", "Zoro 2"}, new String[]{"Sanji 1", "Sanji 2"},
					new String[]{"Nami 1", "Nami 2"}, new String[]{"Ussop 1", "Usoop 2"}};
			String[] styleNames = new String[]{"Style 1", "Style 2"};
			Strings.attributeNames = new String[]{"Att", "Magic", "Def", "Cri", "Cri.D", "Eva"};
			Strings.skillTypes = new String[]{"Empty", "Attack", "Support", "Aura", "Sea attack", "error_type=4"};
			Strings.targetNames = new String[]{"all", "Personal", "allies", "enemies"};
			Strings.itemKinds = new String[]{"Item", "Potion", "Gold"};
			Strings.statusNames = new String[]{"Empty", "Stun", "Bleeding", "Damage", "Defense", "Confused", "Shocked",
					"Burn", "Tangle", "Draining", "Poison"};
			Strings.classDescriptions = new String[]{"",
					"Fighter have limitless strength and let their hands do the talking!",
					"A true swordman not only uses a sword but must learn everything about it",
					"You don\'t think chefs are special ?...huh.. Just take a look at my weapon.",
					"Navigators lead the ship in the right way and can also control the weather",
					"Shooter are heroes of the sea. This gun is my pride"};
			Strings.enhanceOptions = new String[]{"Enhance Material", "Raw material", "Increase 50% enhance rate ",
					"Insure Enhance", "Increase 100% enhance rate"};
			Strings.crewLabels = new String[]{"Crew: ", "Captain: ", "Flag: ", "Level: ", "Members: ", "Ranking: ",
					"Ruby: ", "Announcement"};
			Strings.menuLabels = new String[]{"List", "Enemies", "Auto", "PK", "PK", "Touch", "Party", "Chat", "Quit",
					"Channel", "Crew", "Topup"};
			String[] crewRanks = new String[]{"Captain", "Officer", "Navigator"};
			Strings.tutorialTexts = new String[]{
					"Welcome to The Pirate War.\n"
							+ " Learn tips and secrets at forum community.example ",
					"Please click GUIDE to open new player tutorial or SKIP to move on.",
					"This shows your HEALTH, ENERGY, LEVEL", "Your skills are here to use", "Press key to use ",
					"Touch to use ", "Press arrow 2,4,6,8 to move", "Touch to move here",
					"If you want to go somewhere, just touch there", "Press left key to change focus",
					"Touch here to change focus", "Touch to interact with NPC or fight with enemy",
					"Press * for chatting", "Touch here for chatting", "1 new message, press # to view the sender",
					"1 new message, touch here to view the sender", "This will show your quest",
					"You have 2 skill bar, press 0 to switch between them ",
					"You have 2 skill bar, touch here to switch between them", "Focus to item to pick it up ",
					"Touch on the item to pick it up ",
					"Picked up items will be stored in the inventory. Click the left key to open your inventory",
					"Picked up items will be stored in the inventory. Touch here to open your inventory",
					"This is your inventory. Choose it and use if you want",
					"Item that has amount can be assigned to skill slot for quick use ",
					"Next is Equipment Tab. This show what you are wearing",
					" can replace a item by selecting on it", "Now run to the right and see the head of village",
					"NPC with ! sign above will have some quests for you. Come to see them",
					"Open inventory to see your new quest",
					"This is the place where showing all information about your quests",
					"Now go and finish your quest",
					"You level is up and your strength is increased. Open your inventory to take a look at your strength detail",
					"This part will show everything about your skills",
					"Active Skills can be assigned to skill bar for quick use", "Go outside and check our skills",
					"This part will show your detail and your potential points detail",
					"The left bar is showing all information about you",
					"The right bar is showing all detail about potential points",
					"You had quite a lot of potential points. Let\'s add it ",
					"Menu Setting have other functions.", "Touch here to use other functions",
					"Trading Function is Opened. If you want to trade with other players, interact with them and select trade ",
					"You can use enhance Item Function now. Let\'s see NPC Johny to take a look.",
					"Boss hunting Map is Opended. Let\'s see NPC Yoshaku to take a look."};
			// Jagged table with one row per pickup category: four item choices, four potion
			// choices and two beri choices.
			Strings.pickOptions = new String[][]{
					{"Pick all items", "Only purple items and above", "Only orange items and above", "No item"},
					{"Pick all potions", "Only healing potions", "Only nang_luong potions", "No potion"},
					{"Collect all beri", "Don\'t collect beri"}};
			Strings.potionOptions = new String[]{"Use when HP below ", "Use when MP below ",
					"Use smaller potion first", "Use bigger potion first"};
			Strings.skillOptions = new String[]{"All Skills", "Only Basic Skills", "Turn off automatically"};
			Strings.skillModes = new String[]{"Use all skills", "Use only skill ", "Turn off automatically fight",
					"Don\'t use skill ", "Use skill automatically "};
			// Entries come in key/label pairs: an even index holds a resource key and the next odd
			// index its display name; for example "map" at 8 goes with "Map" at 9.
			Strings.resourceKeys = new String[]{"bg", "Background", "big", "Character", "eff", "Effect", "interface",
					"Interface", "map", "Map", "mfont", "Font", "point", "Touchscreen", "hinhkhonglo", "Giant"};
			Strings.securityFields = new String[]{"Serial No.", "PIN"};
			Strings.identityFields = new String[]{"Fullname", "Birth (day.month.year)", "Address", "Personal ID",
					"Issued date(day.month.year)", "Issued place", "Phone/Email"};
			Strings.identityExamples = new String[]{"Peter Jackson", "01.01.1990", "Central Chicago USA",
					"024024024", "10.10.2010", "Manila", "0909123456"};
			String[] loginHints = new String[]{"email/phone", "6-12 chars"};
			Strings.tradeStates = new String[]{"Waiting for trade", "Selling", "Sold out", "Expired ", "Bought"};
			// The announcement source is replaced only in mode 1; in other modes GameMidlet keeps
			// whatever value it already holds.
			GameMidlet.announcementUrl = "http://203.0.113.10/service/thongbao.txt";
		} else {
			Strings.load();
		}

		// instance is set before initGame runs, so the code that initGame reaches can already use
		// it.
		instance = this;
		Frame.setFrame(0);
		// The result is cached in a static field so that static helpers such as hasKeyInput and
		// buildMatchList can check for touch support without an instance.
		hasPointerEvents = this.hasPointerEvents();
		byte night = 0;
		int hour;
		// The night window wraps around midnight: any hour from 18 through 23 or from 0 through 5
		// qualifies. For example 23 and 5 count as night, while 6 and 17 do not.
		if ((hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) >= 18 || hour < 6) {
			night = nightValue;
		}

		nightFlag = night;
		// Either dimension under 200 is enough: a 240x180 screen counts as low resolution because
		// its height is 180, and the menu item sizes are shrunk to match.
		if (Screen.screenWidth < 200 || Screen.screenHeight < 200) {
			lowResolution = true;
			MenuItem.defaultWidth = 60;
			MenuItem.defaultHeight = 20;
			MenuItem.multiLineHeight = 46;
			ProgressBar.segmentHeight = 16;
		}

		// Item height is 36 by default, 40 on touch and 30 on keypad low-res. The touch branch is
		// checked first, so a small touch screen gets 40 and also overwrites the menu sizes just
		// set above with 70x30.
		itemHeight = 36;
		if (hasPointerEvents) {
			itemHeight = 40;
			// The gesture list exists only on touch devices. pointerPressed null-checks it before
			// clearing it, and pointerDragged appends to it once a drag has started.
			touchGesture = new com.dorverio.onepiece.ObjectList();
			MenuItem.defaultHeight = 30;
			MenuItem.multiLineHeight = 46;
			MenuItem.defaultWidth = 70;
		} else if (lowResolution) {
			itemHeight = 30;
		}

		byte[] versionData;
		DataInputStream versionIn;
		String version = "";
		// The version record holds one UTF string. It falls back to empty if the record is missing
		// or the read fails.
		if ((versionData = MathUtil.loadData("Main_Load_Image_Android_OK")) != null) {
			ByteArrayInputStream versionBytes = new ByteArrayInputStream(versionData);
			versionIn = new DataInputStream(versionBytes);

			try {
				version = versionIn.readUTF();
				versionIn.close();
			} catch (Exception e) {
				version = "";
			}
		}

		version.compareTo("0.3.8");
		this.initGame();
	}

	private boolean ready;

	/**
	 * Builds the game's shared objects once the strings and sizes exist: the skill slot grid, the
	 * saved options, the assets, the main screens and the tabbed root menu. Ends by opening the
	 * title screen and trying an automatic login. The steps depend on one another: Assets.load
	 * precedes the panels, and MenuPanel.refreshLayout precedes every use of MenuPanel.originX.
	 */
	public final void initGame() {
        // Text styles are built only while ready is false; ready is a per-instance field, so each
        // newly built canvas initialises them again.
        if (!ready) {
            TextStyle.initStyles();
        }
        MathUtil.initTables();
        // Creates two rows of five slots, ten SelectionHolder objects in all. Each one is made
        // fresh, so no slot is shared between rows.
        Player.skillSlots = new SelectionHolder[2][];
        for (int i = 0; i < Player.skillSlots.length; i++) {
            Player.skillSlots[i] = new SelectionHolder[5];
            for (int j = 0; j < Player.skillSlots[i].length; j++) {
                Player.skillSlots[i][j] = new SelectionHolder();
            }

        }

        byte data[];
        Object holder;
        DataInputStream input;
        // Each option record is a single byte. A missing record or a failed read leaves the option
        // at its current value, because the exception is swallowed.
        if ((data = MathUtil.loadData("SUB_TYPETOUCH")) != null) {
            holder = new ByteArrayInputStream(data);
            input = new DataInputStream(((java.io.InputStream) (holder)));
            try {
                BattleHud.stance = input.readByte();
                input.close();
            } catch (Exception exception) {
            }
        }
        if ((data = MathUtil.loadData("SUB_LOWGRAPHIC")) != null) {
            holder = new ByteArrayInputStream(data);
            input = new DataInputStream(((java.io.InputStream) (holder)));
            try {
                lowGraphic = input.readByte() != 0;
                input.close();
            } catch (Exception e) {
            }
        }
        if ((data = MathUtil.loadData("SUB_OFFBG")) != null) {
            holder = new ByteArrayInputStream(data);
            input = new DataInputStream(((java.io.InputStream) (holder)));
            try {
                backgroundOff = input.readByte() != 0;
                input.close();
            } catch (Exception e) {
            }
        }
        if ((data = MathUtil.loadData("Main_isQty")) != null) {
            holder = new ByteArrayInputStream(data);
            input = new DataInputStream(((java.io.InputStream) (holder)));
            try {
                // Only a stored byte of exactly 1 enables quantity mode; any other value that is
                // read turns it off.
                Frame.quantityMode = input.readByte() == 1;
                input.close();
            } catch (Exception e) {
            }
        }
        // The sound record is read directly as a byte array, not through a stream: byte 0 controls
        // sound and byte 1 vibration, each on only when it equals 1.
        if ((data = MathUtil.loadData("MAIN_SOUND")) != null) {
            GameSettings.soundEnabled = data[0] == 1;
            GameSettings.vibrationEnabled = data[1] == 1;
        }
        Assets.load();
        Popup.titleHeight = 15;
        Page.sharedResource = new Font();
        new Font();
        chatWindow = new TabbedWindow();
        worldScreen = new BattleScreen();
        loginForm = new LoginScreen2();
        mapPanel = new TileMap();
        loadingStage = new GameStage();
        MenuPanel menupanel = new MenuPanel();
        // refreshLayout must run before the next line, since the root menu and the action bar take
        // MenuPanel.originX as their x position.
        menupanel.refreshLayout();
        rootMenu = new ItemSelectScreen(MenuPanel.originX, (byte) 0);
        // holder is reused here as the list of tabs for the root menu, in display order.
        holder = new com.dorverio.onepiece.ObjectList();
        // The inventory bar is kept in the static actionBar field and is also added as the first
        // tab, so both refer to the same object.
        actionBar = new ItemActionPanel(Strings.inventory, Player.itemList, (byte) 0, MenuPanel.originX);
        actionBar.initButtons();
        ((com.dorverio.onepiece.ObjectList) (holder)).add(actionBar);
        ((com.dorverio.onepiece.ObjectList) (holder)).add(new EquipmentPanel(Strings.equipment));
        ((com.dorverio.onepiece.ObjectList) (holder)).add(new ItemPanel(Strings.informationAlt));
        ((com.dorverio.onepiece.ObjectList) (holder)).add(new ItemListPanel(Strings.skill));
        ((com.dorverio.onepiece.ObjectList) (holder)).add(new QuestPanel(Strings.questFour));
        // The Setting tab, built from the world screen's toolbar items, appears only on keypad
        // devices. Touch devices get five tabs and keypad devices six.
        if (!hasPointerEvents) {
            ((com.dorverio.onepiece.ObjectList) (holder)).add(new ListPanel2(Strings.setting, worldScreen.buildToolbarItems()));
        }
        rootMenu.setItems(((com.dorverio.onepiece.ObjectList) (holder)));
        notifier = new AccountState();
        // init runs on the account state before the title screen exists, so the title screen and
        // autoLogin can rely on it.
        notifier.init();
        titleScreen = new LoginScreen();
        taskPanel = new ContactPanel((byte) -3, Player.gameItems);
        titleScreen.open();
        // autoLogin follows open, so any automatic sign-in starts from an already opened title
        // screen.
        titleScreen.autoLogin();
    }

	/**
	 * Draws one frame in layers, with later layers on top: the current page, the shake strip, the
	 * overlay, exactly one of mainScreen, popupA or the chat screen, then HUD popups, drops and
	 * notices, a black cover while shakeTimer is positive, and the message list. Any exception is
	 * printed and the rest of that frame is skipped.
	 */
	public final void PAINT(Graphics screenGraphics) {
        try {
            // The base is reassigned on every call, so the wrapper always draws on the Graphics
            // the platform passed for this frame.
            graphics.base = screenGraphics;
            currentScreen.render(graphics);
            // Resets any translation or clip that the page left behind, so the layers after it are
            // placed in screen coordinates.
            centerCanvasView(graphics);
            // While shakeOffset is positive, a black band of that height covers the top of the
            // screen, and the image and health warning text are drawn over it.
            if (BattleScreen.shakeOffset > 0) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.screenWidth, BattleScreen.shakeOffset);
                // The image is loaded lazily: on the frame it is still null it is only loaded, and
                // it is drawn from the next frame on.
                if (GameHud.hudImage21 == null) {
                    GameHud.hudImage21 = com.dorverio.onepiece.SpriteImage.loadFromResource("/interface/plus12_2.png");
                } else {
                    graphics.drawImage(GameHud.hudImage21, 0, 0, 0);
                }
                if (TextStyle.renderer != null) {
                    // The warning text x position follows scrollOffset, shifted 13 pixels right,
                    // so changing scrollOffset moves the text across the band.
                    TextStyle.renderer.render(graphics, Strings.healthWarning, scrollOffset + 13, 1, 0);
                }
            }
            if (overlayScreen != null) {
                overlayScreen.render(graphics);
            }
            // Only one of these three is drawn, in the same priority that update uses for them:
            // mainScreen first, then an active popupA, then the chat screen.
            if (mainScreen != null) {
                mainScreen.render(graphics);
            } else if (popupA.active) {
                popupA.draw(graphics);
            } else if (ChatScreen.visible) {
                ChatScreen.getInstance().render(graphics);
            }
            BattleHud.drawPopups(graphics, false);
            // Turning off layer 2 hides both drops and notices; notices also need a hero to be
            // present.
            if (!BattleScreen.isLayerDisabled((byte) 2)) {
                BattleHud.drawDrop(graphics);
                if (BattleScreen.hero != null) {
                    BattleHud.drawNotices(graphics);
                }
            }
            // Reset again, because the dialogs and HUD drawn above may have translated or clipped
            // the graphics.
            centerCanvasView(graphics);
            // The full-screen cover lasts while shakeTimer is positive. update lowers it by a
            // tenth of the screen height per frame, so a 320-pixel-tall screen takes 32 off each
            // frame.
            if (shakeTimer > 0) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            }
            if (BattleScreen.showMessages) {
                // Messages are stacked upwards from the bottom-right corner, drawn twice for a shadow
                for (int j = 0; j < messageList.size(); j++) {
                    // Entry j sits at y = screenHeight - lineHeight*(j+1). With lineHeight 15 on a
                    // 320-pixel screen, entry 0 is at 305 and entry 1 at 290; the main text is
                    // offset one pixel up and left from its shadow.
                    String s = (String) messageList.get(j);
                    TextStyle.shadowStyle.drawText(graphics, s, com.dorverio.onepiece.Screen.screenWidth, com.dorverio.onepiece.Screen.screenHeight - lineHeight - j * lineHeight, 1);
                    TextStyle.mainStyle.drawText(graphics, s, com.dorverio.onepiece.Screen.screenWidth - 1, (com.dorverio.onepiece.Screen.screenHeight - lineHeight - j * lineHeight) - 1, 1);
                }

            }
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

	/**
	 * Advances one frame. It updates counters and HUD timers, and gives per-frame input handling
	 * to the top receiver only. The current page always ticks, and the one-frame touch flags are
	 * cleared at the end of the frame.
	 */
	public final void update() {
        try {
            // The counter runs from 0 to 12000: when the increment reaches 12001 it is reset to 0.
            if (++frameCounter > 12000) {
                frameCounter = 0;
            }
            frameTime = System.currentTimeMillis();
            if (shakeTimer > 0) {
                shakeTimer -= Screen.screenHeight / 10;
            }
            BattleHud.updatePopups();
            BattleHud.updateDrops();
            BattleHud.updateNotices();
            // Only the first match handles input this frame, in the order mainScreen, active
            // popupA, overlayScreen, chat, then the current page. Note that overlayScreen ranks
            // below popupA here, although PAINT draws the overlay before popupA.
            if (mainScreen != null) {
                mainScreen.tick();
            } else if (popupA.active) {
                popupA.tick2();
                popupA.update();
            } else if (overlayScreen != null) {
                overlayScreen.tick();
            } else if (ChatScreen.visible) {
                ChatScreen.getInstance().useSideItem();
                ChatScreen.getInstance().updateSideButtons();
            } else {
                currentScreen.useSideItem();
                currentScreen.updateSideButtons();
            }
            // The current page ticks on every frame even while a dialog holds input, so its world
            // keeps running under modal screens.
            currentScreen.tick();
            // touchReleased and touchTapped are cleared only after every tick has run, so each is
            // seen for exactly one update after the pointer callback sets it.
            touchReleased = false;
            // The flash countdown ends battle mode only on the frame it drops from 1 to 0; a timer
            // already at 0 is left alone.
            if (BattleScreen.flashTimer > 0 && --BattleScreen.flashTimer == 0) {
                BattleScreen.inBattleMode = false;
            }
            touchTapped = false;
            // cooldown drops by one per frame and stops at 0.
            if (cooldown <= 0) {
                return;
            }
            cooldown--;
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

	/**
	 * Opens the main connection. The host depends on serverMode and the port is 2228, unless
	 * customServer holds a usable host and port. Sets backupServer false so that later connection
	 * errors show a dialog, and clears pendingMessage so that an earlier server message is not
	 * reused.
	 */
	public static void connectServer() {
        backupServer = false;
        ServerConnection.setHandler(PacketDispatcher.getInstance());
        String ip = null;
        int port = 0;
        if (serverMode == 1) {
            ip = "203.0.113.10";
            port = 2228;
        } else {
            ip = "203.0.113.20";
            port = 2228;
        }
        String cus[] = null;
        try {
            // A custom server is given as "ip-port"
            if (customServer.length() > 0) {
                // The port is parsed inside the try, so a value with no '-' or with a non-numeric
                // port falls back to the defaults. For example "gamehost-3000" gives host
                // "gamehost" and port 3000, while "gamehost" alone leaves cus null.
                cus = TextStyle.split(customServer, "-");
                (new StringBuffer()).append("nhap ip kieu moi ip=").append(cus[0]).append(" port=").append(Integer.parseInt(cus[1])).toString();
            }
        } catch (Exception ex) {
            cus = null;
        }
        if (cus != null) {
            ip = cus[0];
            // This parse runs only on a value that already parsed inside the try, so it cannot
            // throw here.
            port = Integer.parseInt(cus[1]);
        }
        ServerConnection.getInstance().connect(ip, port);
        pendingMessage = "";
    }

	/**
	 * Opens the backup connection on port 2229 to the same host chosen by serverMode. customServer
	 * is ignored here. backupServer is set true, which makes showConnectionError do nothing.
	 */
	public static void connectBackupServer() {
        backupServer = true;
        ServerConnection.setHandler(PacketDispatcher.getInstance());
        String ip = null;
        int port = 0;
        if (serverMode == 1) {
            ip = "203.0.113.10";
        } else {
            ip = "203.0.113.20";
        }
        port = 2229;
        ServerConnection.getInstance().connect(ip, port);
    }

	/**
	 * Undoes any translation by translating by the negative of the current offset, then restores a
	 * full-screen clip. For example, an offset of (10,20) is answered with translate(-10,-20),
	 * which returns to (0,0).
	 */
	public static void centerCanvasView(com.dorverio.onepiece.Graphics2 target) {
        target.translate(-target.getTranslateX(), -target.getTranslateY());
        target.setClip(0, 0, com.dorverio.onepiece.Screen.screenWidth, com.dorverio.onepiece.Screen.screenHeight);
    }

	/**
	 * Handles a key press. It first captures the typed character in quantity mode, then passes the
	 * key to the top receiver, then records the key in the keyHeld/keyHits slots. Mapped letter
	 * keys return after the first mapping; every other key goes on to the quantity-mode letters
	 * and then the soft, direction and digit table.
	 */
	public final void leyPressed(int keyCode) {
        Player.canMount = false;
		// The capture accepts digits, every code from 'A' through 'z' (which includes the few
		// symbols between 'Z' and 'a'), line feed, backspace, carriage return and space.
		if (Frame.quantityMode && (keyCode >= '0' && keyCode <= '9'
				|| keyCode >= 'A' && keyCode <= 'z' || keyCode == 10 || keyCode == 8 || keyCode == 13 || keyCode == 32))
			lastKey = keyCode;

		// The key goes to the first receiver present, in the order mainScreen, overlayScreen,
		// chat, current page. The slot arrays below are filled no matter which receiver took the
		// key.
		if (mainScreen != null)
			mainScreen.onKey(keyCode);
		else if (overlayScreen != null)
			overlayScreen.onKey(keyCode);
		else if (ChatScreen.visible)
			ChatScreen.getInstance().setMaxLength(keyCode);
		else
			currentScreen.onInput(keyCode);
		// Any key press on a touch device sets the dirty flag, which isKeyInputEnabled treats as a
		// switch into key mode.
		if (!BattleScreen.dirty && hasPointerEvents)
			BattleScreen.dirty = true;

		boolean handled;
		// Letter keys and codes -22/-21 fill slots 31..51. Most set handled, which skips the later
		// tables, but -21 and 'l' do not, so they also go through the quantity-mode check.
		switch (keyCode) {
		case -22:
			keyHeld[41] = true;
			keyHits[41] = true;
			handled = true;
			break;

		case -21:
			keyHeld[40] = true;
			keyHits[40] = true;
			handled = false;
			break;

		case 97: // 'a'
			keyHeld[34] = true;
			keyHits[34] = true;
			handled = true;
			break;

		case 98: // 'b'
			keyHeld[51] = true;
			keyHits[51] = true;
			handled = true;
			break;

		case 99: // 'c'
			keyHeld[48] = true;
			keyHits[48] = true;
			handled = true;
			break;

		case 100: // 'd'
			keyHeld[36] = true;
			keyHits[36] = true;
			handled = true;
			break;

		case 101: // 'e'
			keyHeld[43] = true;
			keyHits[43] = true;
			handled = true;
			break;

		case 103: // 'g'
			keyHeld[31] = true;
			keyHits[31] = true;
			handled = true;
			break;

		case 104: // 'h'
			keyHeld[33] = true;
			keyHits[33] = true;
			handled = true;
			break;

		case 105: // 'i'
			keyHeld[46] = true;
			keyHits[46] = true;
			handled = true;
			break;

		case 106: // 'j'
			keyHeld[35] = true;
			keyHits[35] = true;
			handled = true;
			break;

		case 107: // 'k'
			keyHeld[37] = true;
			keyHits[37] = true;
			handled = true;
			break;

		case 108: // 'l'
			keyHeld[39] = true;
			keyHits[39] = true;
			handled = false;
			break;

		case 109: // 'm'
			keyHeld[42] = true;
			keyHits[42] = true;
			handled = true;
			break;

		case 111: // 'o'
			keyHeld[44] = true;
			keyHits[44] = true;
			handled = true;
			break;

		case 112: // 'p'
			keyHeld[50] = true;
			keyHits[50] = true;
			handled = true;
			break;

		case 113: // 'q'
			keyHeld[47] = true;
			keyHits[47] = true;
			handled = true;
			break;

		case 115: // 's'
			keyHeld[38] = true;
			keyHits[38] = true;
			handled = true;
			break;

		case 119: // 'w'
			keyHeld[32] = true;
			keyHits[32] = true;
			handled = true;
			break;

		case 120: // 'x'
			keyHeld[49] = true;
			keyHits[49] = true;
			handled = true;
			break;

		case 121: // 'y'
			keyHeld[45] = true;
			keyHits[45] = true;
			handled = true;
			break;

		default:
			handled = false;
			break;
		}
		if (handled)
			return;
		if (Frame.quantityMode && !ChatScreen.visible) {
			if (lastKey == 114 || lastKey == 82) {
				keyHeld[21] = true;
				keyHits[21] = true;
			} else if (lastKey == 116 || lastKey == 84) {
				keyHeld[23] = true;
				keyHits[23] = true;
			} else if (lastKey == 121 || lastKey == 89) {
				keyHeld[25] = true;
				keyHits[25] = true;
			} else if (lastKey == 117 || lastKey == 85) {
				keyHeld[27] = true;
				keyHits[27] = true;
			} else if (lastKey == 105 || lastKey == 73) {
				keyHeld[29] = true;
				keyHits[29] = true;
			}
		}
		// Soft keys -6 and -7 go to slots 12 and 13, fire (-5) and line feed both go to 5,
		// directions -1, -2, -3 and -4 go to 2, 8, 4 and 6, '#' goes to 11 and '*' to 10.
		switch (keyCode) {
		case -7:
			keyHeld[13] = true;
			keyHits[13] = true;
			break;

		case -6:
			keyHeld[12] = true;
			keyHits[12] = true;
			break;

		case -5:
		case 10: // '\n'
			keyHeld[5] = true;
			keyHits[5] = true;
			break;

		case -4:
			keyHeld[6] = true;
			keyHits[6] = true;
			break;

		case -3:
			keyHeld[4] = true;
			keyHits[4] = true;
			break;

		case -2:
			keyHeld[8] = true;
			keyHits[8] = true;
			break;

		case -1:
			keyHeld[2] = true;
			keyHits[2] = true;
			break;

		case 35: // '#'
			keyHeld[11] = true;
			keyHits[11] = true;
			break;

		case 42: // '*'
			keyHeld[10] = true;
			keyHits[10] = true;
			break;

		// Digit keys map to slots 20..29
		case 48: // '0'
		case 49: // '1'
		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 57: // '9'
			// Digit slots are the character code minus 28: '0' (48) gives 20, '5' gives 25 and '9'
			// gives 29.
			keyHeld[keyCode - 28] = true;
			keyHits[keyCode - 28] = true;
			break;
		}
	}

	public final void leyReleased(int keyCode) {
		if (Frame.quantityMode) {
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
			lastKey = 0;
		}

		int k = keyCode;

		switch (k) {
		case -22:
			keyHeld[41] = false;
			keyHits[41] = false;
			break;

		case -21:
			keyHeld[40] = false;
			keyHits[40] = false;
			break;

		case 97: // 'a'
			keyHeld[34] = false;
			keyHits[34] = false;
			break;

		case 98: // 'b'
			keyHeld[51] = false;
			keyHits[51] = false;
			break;

		case 99: // 'c'
			keyHeld[48] = false;
			keyHits[48] = false;
			break;

		case 100: // 'd'
			keyHeld[36] = false;
			keyHits[36] = false;
			break;

		case 101: // 'e'
			keyHeld[43] = false;
			keyHits[43] = false;
			break;

		case 103: // 'g'
			keyHeld[31] = false;
			keyHits[31] = false;
			break;

		case 104: // 'h'
			keyHeld[33] = false;
			keyHits[33] = false;
			break;

		case 105: // 'i'
			keyHeld[46] = false;
			keyHits[46] = false;
			break;

		case 106: // 'j'
			keyHeld[35] = false;
			keyHits[35] = false;
			break;

		case 107: // 'k'
			keyHeld[37] = false;
			keyHits[37] = false;
			break;

		case 108: // 'l'
			keyHeld[39] = false;
			keyHits[39] = false;
			break;

		case 109: // 'm'
			keyHeld[42] = false;
			keyHits[42] = false;
			break;

		case 111: // 'o'
			keyHeld[44] = false;
			keyHits[44] = false;
			break;

		case 112: // 'p'
			keyHeld[50] = false;
			keyHits[50] = false;
			break;

		case 113: // 'q'
			keyHeld[47] = false;
			keyHits[47] = false;
			break;

		case 115: // 's'
			keyHeld[38] = false;
			keyHits[38] = false;
			break;

		case 119: // 'w'
			keyHeld[32] = false;
			keyHits[32] = false;
			break;

		case 120: // 'x'
			keyHeld[49] = false;
			keyHits[49] = false;
			break;

		case 121: // 'y'
			keyHeld[45] = false;
			keyHits[45] = false;
			break;
		}
		// Soft keys, '#', '*' and digits clear only keyHeld, leaving their hit flag set until a
		// clearKeyHit or clearKeyHits call. Fire and the directions clear both flags.
		switch (k) {
		case -7:
			keyHeld[13] = false;
			break;

		case -6:
			keyHeld[12] = false;
			break;

		case -5:
		case 10: // '\n'
			keyHeld[5] = false;
			keyHits[5] = false;
			break;

		case -4:
			keyHeld[6] = false;
			keyHits[6] = false;
			break;

		case -3:
			keyHeld[4] = false;
			keyHits[4] = false;
			break;

		case -2:
			keyHeld[8] = false;
			keyHits[8] = false;
			break;

		case -1:
			keyHeld[2] = false;
			keyHits[2] = false;
			break;

		case 35: // '#'
			keyHeld[11] = false;
			break;

		case 42: // '*'
			keyHeld[10] = false;
			break;

		case 48: // '0'
		case 49: // '1'
		case 50: // '2'
		case 51: // '3'
		case 52: // '4'
		case 53: // '5'
		case 54: // '6'
		case 55: // '7'
		case 56: // '8'
		case 57: // '9'
			keyHeld[k - 28] = false;
			break;
		}
	}

	/**
	 * Records pointer movement. Any move cancels a pending tap, and once dragging each point is
	 * added to the gesture list. A drag starts when the pointer has moved at least 15 pixels on
	 * either axis from the press: from (100,100), (110,114) does not start one but (100,115) does.
	 * The move that crosses the limit is not itself added to the list.
	 */
	public final void pointerDragged(int x, int y) {
		touchTapped = false;
		pointerX = x;
		pointerY = y;
		if (touchDragging) {
			touchGesture.add(new TouchEvent(x, y));
			return;
		}
		if (MathUtil.abs(pointerX - pressX) >= 15 || MathUtil.abs(pointerY - pressY) >= 15) {
			touchDragging = true;
			return;
		} else {
			return;
		}
	}

	/**
	 * Starts a new touch: clears every touch flag and the previous gesture, and sets both the
	 * press point and the current point to the touch position. isStartedIn and the drag distance
	 * test measure from that press point.
	 */
	public final void pointerPressed(int x, int y) {
		Player.canMount = false;
		touchDown = true;
		touchDragging = false;
		touchTapped = false;
		touchHeld = false;
		touchCancelled = false;
		if (touchGesture != null) {
			touchGesture.clear();
		}
		pressX = x;
		pressY = y;
		pointerX = x;
		pointerY = y;

	}

	/**
	 * A tap counts only when the touch neither dragged nor was cancelled. The clear calls also
	 * reset touchHeld, so touchHeld is set true after them; moving it before them would lose it.
	 * touchReleased and touchTapped stay set until the end of the next update.
	 */
	public final void pointerReleased(int x, int y) {
		if (!touchDragging && !touchCancelled)
			touchTapped = true;
		clearKeyHeld();
		clearKeyHits();
		touchDown = false;
		touchHeld = true;
		touchDragging = false;
		touchReleased = true;
		touchCancelled = false;
		pointerX = x;
		pointerY = y;
	}

	/**
	 * Every clear helper also drops touchDown and touchHeld, so clearing even a single key slot
	 * ends any touch press state as well.
	 */
	public static void clearKeyHits() {
		touchHeld = false;
		touchDown = false;
		for (int i = 0; i < keyHits.length; i++) {
			keyHits[i] = false;
		}

	}

	/**
	 * The index must be a valid slot (0..54); there is no range check.
	 */
	public static void clearKeyHit(int index) {
		touchHeld = false;
		touchDown = false;
		keyHits[index] = false;
	}

	public static void clearKeyHeld() {
		touchHeld = false;
		touchDown = false;
		for (int i = 0; i < keyHeld.length; i++) {
			keyHeld[i] = false;
		}

	}

	public static void clearKeyHeldOne(int index) {
		touchHeld = false;
		touchDown = false;
		keyHeld[index] = false;
	}

	/**
	 * The only helper that also empties keyLatched; apart from that it resets the same key and
	 * touch state as the separate clear calls.
	 */
	public static void resetInput() {
		clearKeyHeld();
		clearKeyHits();
		touchDown = false;
		touchHeld = false;

		for (int i = 0; i < keyLatched.length; i++) {
			keyLatched[i] = false;
		}

		touchTapped = false;
		touchDragging = false;
		touchReleased = false;
		touchDown = false;
	}

	/**
	 * Counts while the finger is down, and also after release while touchHeld is still set. It
	 * tests the current pointer, not the press point.
	 */
	public static boolean isPressedIn(int x, int y, int width, int height) {
		if (!touchDown && !touchHeld) {
			return false;
		} else {
			return isPointIn(x, y, width, height);
		}
	}

	public static boolean isTappedIn(int x, int y, int width, int height) {
		if (!touchTapped) {
			return false;
		} else {
			return isPointIn(x, y, width, height);
		}
	}

	/**
	 * Both edges are inclusive, so a box spans width+1 pixels: with x=10 and width 20, pointer x
	 * values from 10 through 30 are inside.
	 */
	public static boolean isPointIn(int x, int y, int width, int height) {
		return pointerX >= x && pointerX <= x + width && pointerY >= y && pointerY <= y + height;
	}

	/**
	 * Tests where the touch began rather than where the pointer is now, so a drag that started
	 * inside the box still matches after leaving it.
	 */
	public static boolean isStartedIn(int x, int y, int width, int height) {
		return pressX >= x && pressX <= x + width && pressY >= y && pressY <= y + height;
	}

	/**
	 * Replaces whatever mainScreen held, so only one modal dialog exists at a time; the previous
	 * one is dropped without being closed.
	 */
	public static void showSimpleDialog(String text, com.dorverio.onepiece.ObjectList buttons, boolean closable) {
        Popup popup = new Popup();
        popup.showDialog(text, buttons, closable);
        mainScreen = popup;
    }

	public static void showDialogWithTitle(String text, com.dorverio.onepiece.ObjectList buttons, boolean closable, String title) {
        Popup popup = new Popup();
        popup.showNamedDialog(text, buttons, true, title);
        mainScreen = popup;
    }

	public static void showDialogWithButton(String text, MenuItem button, boolean flag) {
        com.dorverio.onepiece.ObjectList objectlist = new com.dorverio.onepiece.ObjectList();
        objectlist.add(button);
        showSimpleDialog(text, objectlist, flag);
    }

	public static void showSimpleDialog(String text) {
        showSimpleDialog(text, new com.dorverio.onepiece.ObjectList(), true);
    }

	/**
	 * This helper and the two after it differ only in the style byte (1, 8 or 6) and the extra
	 * value passed to showStyledDialog, and each installs the popup as mainScreen.
	 */
	public static void showPrompt(String message, boolean dismissable) {
		Popup popup = new Popup();
		popup.showStyledDialog(message, null, dismissable, (byte) 1, 0);
		mainScreen = popup;
	}

	public static void showInputPrompt(String message, boolean dismissable) {
		Popup dialog = new Popup();
		dialog.showStyledDialog(message, null, dismissable, (byte) 8, 0);
        mainScreen = dialog;
	}

	public static void showListDialog(String title, boolean closable, int extra, com.dorverio.onepiece.ObjectList items) {
		Popup popup = new Popup();
		popup.showStyledDialog(title, items, closable, (byte) 6, extra);
        mainScreen = popup;
	}

	/**
	 * Unlike the show helpers, this factory and the ones below return the dialog without
	 * installing it; the caller decides where to place it.
	 */
	public static ChoiceDialog createTextForm(String text, MenuItem button, boolean closable, String title) {
		ChoiceDialog dialog = new ChoiceDialog();
		dialog.showMessage(text, button, true, title);
		return dialog;
	}

	public static ChoiceDialog createChoiceForm(String[] choices, String title, short selected) {
		ChoiceDialog dialog = new ChoiceDialog();
		dialog.showChoices(choices, title, selected, null, "");
		return dialog;
	}

	public static ChoiceDialog createChoiceFormWithButton(String[] choices, String title, MenuItem button) {
		ChoiceDialog dialog = new ChoiceDialog();
		dialog.showChoices(choices, title, (short) 0, button, "");
		return dialog;
	}

	public static ItemListScreen createSelectionForm(String title, com.dorverio.onepiece.ObjectList items) {
		ItemListScreen screen = new ItemListScreen();
		screen.open(title, items);
		return screen;
	}

	/**
	 * Builds a centred, scrollable match list. For a null or empty source it returns a new
	 * ItemList untouched. Otherwise the box is 190x200, limited to the screen width and to the
	 * screen height minus 26, with 80-pixel rows. If all rows plus 10 pixels fit, the box shrinks
	 * to fit and does not scroll. For example, 2 items give a height of 170; 5 items keep 200 and
	 * scroll by 400 - 185 = 215.
	 */
	public static ItemList buildMatchList(com.dorverio.onepiece.ObjectList sourceItems) {
        ItemList match = new ItemList();
        if (sourceItems == null || sourceItems.size() == 0) {
            return match;
        }
        match.sourceItems.clear();
        match.width = 190;
        match.height = 200;
        match.rowHeight = 80;
        if (match.width > Screen.screenWidth) {
            match.width = Screen.screenWidth;
        }
        if (match.height > Screen.screenHeight - 26) {
            match.height = Screen.screenHeight - 26;
        }
        if (sourceItems.size() * match.rowHeight + 10 < match.height) {
            match.height = sourceItems.size() * match.rowHeight + 10;
            // Both branches centre the box horizontally and shift it 13 pixels below the vertical
            // centre; the scroller area is 16 pixels shorter than the box.
            match.originX = Screen.screenWidth / 2 - match.width / 2;
            match.originY = Screen.screenHeight / 2 - match.height / 2 + 13;
            match.scroller = new Scroller(match.originX, match.originY, match.width, match.height - 16, 0, 0, 0, false);
        } else {
            match.originX = Screen.screenWidth / 2 - match.width / 2;
            match.originY = Screen.screenHeight / 2 - match.height / 2 + 13;
            match.scroller = new Scroller(match.originX, match.originY, match.width, match.height - 16, 0, 0, sourceItems.size() * match.rowHeight - (match.height - 15), false);
        }
        match.sourceItems = sourceItems;
        match.closeButton = new MenuItem(Strings.close, -1, match);
        match.closeButton = GameHud.placeWidget(match.closeButton, 2);
        // With key input, both soft keys act as the close button.
        if (hasKeyInput()) {
            match.leftButton = match.closeButton;
            match.rightButton = match.closeButton;
        }
        // The three images are loaded together whenever any one is missing. serverMode 1 picks the
        // alternate match sheet, cut into 93x23 frames.
        if (GameHud.hudImage37 == null || GameHud.hudImage36 == null || GameHud.sprite30 == null) {
            GameHud.hudImage37 = com.dorverio.onepiece.SpriteImage.loadFromResource("/interface/fightmatch.png");
            GameHud.hudImage36 = com.dorverio.onepiece.SpriteImage.loadFromResource("/interface/starmatch.png");
            if (serverMode == 1) {
                GameHud.sprite30 = new FrameImage(com.dorverio.onepiece.SpriteImage.loadFromResource("/interface/match_e.png"), 93, 23);
            } else {
                GameHud.sprite30 = new FrameImage(com.dorverio.onepiece.SpriteImage.loadFromResource("/interface/match.png"), 93, 23);
            }
        }
        return match;
    }

	public static void setMainScreen(Widget widget) {
		mainScreen = widget;
	}

	public static void setOverlayScreen(Widget widget) {
		overlayScreen = widget;
	}

	public static void setPopup(SelectMenu menu) {
		popupA = menu;
	}

	/**
	 * Drops both the modal and overlay screens, clears all key state, and stops the current page's
	 * animations so that nothing keeps moving under the next screen.
	 */
	public static void clearScreens() {
		mainScreen = null;
		overlayScreen = null;
		clearKeyHeld();
		clearKeyHits();
		if (currentScreen != null) {
			currentScreen.clearAnimations();
		}

	}

	/**
	 * Same as clearScreens but keeps overlayScreen, so an overlay survives the closing of a
	 * dialog.
	 */
	public static void clearScreensOnly() {
		mainScreen = null;
		clearKeyHeld();
		clearKeyHits();
		if (currentScreen != null) {
			currentScreen.clearAnimations();
		}

	}

	/**
	 * True exactly when hasOpenScreen is false; the chat screen is not counted by either.
	 */
	public static boolean isIdle() {
		return !popupA.active && mainScreen == null && overlayScreen == null;
	}

	/**
	 * Each of slots 0..3 is triggered by a direction key, a digit or a letter. Slot 0 is left (4),
	 * '4' (24) or 'a' (34); slot 1 is up, '2' or 'w'; slot 2 is right, '6' or 'd'; slot 3 is down,
	 * '8' or 's'. It reads keyHeld only, and any other slot number returns false.
	 */
	public static boolean isSkillSlotHeld(int slot) {
		switch (slot) {
			case 0: {
				if (keyHeld[4] || keyHeld[24] || keyHeld[34]) {
					return true;
				}
				break;
			}
			case 1: {
				if (keyHeld[2] || keyHeld[22] || keyHeld[32]) {
					return true;
				}
				break;
			}
			case 2: {
				if (keyHeld[6] || keyHeld[26] || keyHeld[36]) {
					return true;
				}
				break;
			}
			case 3: {
				if (keyHeld[8] || keyHeld[28] || keyHeld[38]) {
					return true;
				}
				break;
			}

		default:
			break;
		}
		return false;
	}

	/**
	 * Clears the same three held slots that isSkillSlotHeld reads, leaving keyHits unchanged.
	 */
	public static void releaseSkillSlot(int slot) {
		switch (slot) {
			case 0: {
				keyHeld[4] = false;
				keyHeld[24] = false;
				keyHeld[34] = false;
				break;
			}
			case 1: {
				keyHeld[2] = false;
				keyHeld[22] = false;
				keyHeld[32] = false;
				break;
			}
			case 2: {
				keyHeld[6] = false;
				keyHeld[26] = false;
				keyHeld[36] = false;
				break;
			}
			case 3: {
				keyHeld[8] = false;
				keyHeld[28] = false;
				keyHeld[38] = false;
				break;
			}
		}
	}

	/**
	 * Groups 0..16 each gather the slots that trigger one action; unknown groups return false. It
	 * goes through isKeyHeld, so a pending hit counts as held. For example group 5 is fire or line
	 * feed (5), '5' or Y (25), or 'j' (35).
	 */
	public static boolean isActionGroupHeld(int group) {
        switch (group) {
            case 0:
                if (isKeyHeld(12) || isKeyHeld(40)) {
                    return true;
                }
                break;

            case 1:
                if (isKeyHeld(21) || isKeyHeld(31)) {
                    return true;
                }
                break;

            case 2:
                if (isKeyHeld(13) || isKeyHeld(41)) {
                    return true;
                }
                break;

            case 3:
                if (isKeyHeld(23) || isKeyHeld(33)) {
                    return true;
                }
                break;

            case 4:
                if (isKeyHeld(42)) {
                    return true;
                }
                break;

            case 5:
                if (isKeyHeld(5) || isKeyHeld(25) || isKeyHeld(35)) {
                    return true;
                }
                break;

            case 6:
                if (isKeyHeld(20) || isKeyHeld(43)) {
                    return true;
                }
                break;

            case 7:
                if (isKeyHeld(27) || isKeyHeld(37)) {
                    return true;
                }
                break;

            case 8:
                if (isKeyHeld(11) || isKeyHeld(44)) {
                    return true;
                }
                break;

            case 9:
                if (isKeyHeld(29) || isKeyHeld(39)) {
                    return true;
                }
                break;

            case 10:
                if (isKeyHeld(10) || isKeyHeld(45)) {
                    return true;
                }
                break;

            case 11:
                if (isKeyHeld(46)) {
                    return true;
                }
                break;

            case 12:
                if (isKeyHeld(47)) {
                    return true;
                }
                break;

            case 13:
                if (isKeyHeld(48)) {
                    return true;
                }
                break;

            case 14:
                if (isKeyHeld(49)) {
                    return true;
                }
                break;

            case 15:
                if (isKeyHeld(50)) {
                    return true;
                }
                break;

            case 16:
                if (isKeyHeld(51)) {
                    return true;
                }
                break;

			default:
				break;
		}
		return false;
	}

	/**
	 * Clears only the held flags of a group, except group 10, which also clears the hit flags of
	 * '*' and 'y'. Each clearKeyHeldOne call also drops touchDown and touchHeld.
	 */
	public static void releaseActionGroup(int group) {
        switch (group) {
          case 0:
            clearKeyHeldOne(12);
            clearKeyHeldOne(40);
            break;
          case 1:
            clearKeyHeldOne(21);
            clearKeyHeldOne(31);
            break;
          case 2:
            clearKeyHeldOne(13);
            clearKeyHeldOne(41);
            break;
          case 3:
            clearKeyHeldOne(23);
            clearKeyHeldOne(33);
            break;
          case 4:
            clearKeyHeldOne(42);
            break;
          case 5:
            clearKeyHeldOne(5);
            clearKeyHeldOne(25);
            clearKeyHeldOne(35);
            break;
          case 6:
            clearKeyHeldOne(20);
            clearKeyHeldOne(43);
            break;
          case 7:
            clearKeyHeldOne(27);
            clearKeyHeldOne(37);
            break;
          case 8:
            clearKeyHeldOne(11);
            clearKeyHeldOne(44);
            break;
          case 9:
            clearKeyHeldOne(29);
            clearKeyHeldOne(39);
            break;
          case 10:
            clearKeyHeldOne(10);
            clearKeyHeldOne(45);
            clearKeyHit(10);
            clearKeyHit(45);
            break;
          case 11:
            clearKeyHeldOne(46);
            break;
          case 12:
            clearKeyHeldOne(47);
            break;
          case 13:
            clearKeyHeldOne(48);
            break;
          case 14:
            clearKeyHeldOne(49);
            break;
          case 15:
            clearKeyHeldOne(50);
            break;
          case 16:
            clearKeyHeldOne(51);
            break;
        }
    }

	/**
	 * The loop only acts on the index equal to key, so a key outside 0..54 returns false instead
	 * of throwing. For a valid key it gives keyHeld[key] || keyHits[key].
	 */
	public static boolean isKeyHeld(int key) {
		for (int i = 0; i < keyHeld.length; i++) {
			if (i == key && (keyHeld[i] || keyHits[i])) {
				return true;
			}
		}

		return false;
	}

	public static boolean anyKeyHeld() {
		for (int i = 0; i < keyHeld.length; i++) {
			if (keyHeld[i] || keyHits[i]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Key input counts as active in quantity mode, or once any key press has set the dirty flag.
	 */
	public static boolean isKeyInputEnabled() {
		if (!Frame.quantityMode && !BattleScreen.dirty) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Devices without touch always report key input; touch devices do so only after
	 * isKeyInputEnabled turns true.
	 */
	public static boolean hasKeyInput() {
		if (hasPointerEvents && !isKeyInputEnabled()) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isDebugMode() {
		return false;
	}

	public static boolean isTrialMode() {
		return false;
	}

	public static boolean hasOpenScreen() {
		if (mainScreen == null && overlayScreen == null && !popupA.active) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Does nothing while on the backup connection. A pendingMessage longer than 10 characters
	 * replaces the default text and is used up. The shop button is offered only outside the login
	 * form and the loading stage, and the dialog cannot be dismissed.
	 */
	public static void showConnectionError() {
        if (!backupServer) {
            String s = Strings.connectionFail;
            if (pendingMessage != null && pendingMessage.length() > 10) {
                s = pendingMessage;
                pendingMessage = "";
            }
            com.dorverio.onepiece.ObjectList l = new com.dorverio.onepiece.ObjectList();
            if (currentScreen != loginForm && currentScreen != loadingStage) {
                l.add(worldScreen.shopButton);
            }
            l.add(worldScreen.confirmButton);
            showSimpleDialog(s, l, false);
        }
    }

	/**
	 * Sets every static field to zero, false or null, including instance, the key arrays and
	 * popupA. update, PAINT and the key handlers use these without null checks, so cinitclone must
	 * run again before the canvas receives events.
	 */
	public static void clears() {
		lowGraphic = false;
		loaded = false;
		instance = null;
		keyHits = null;
		keyLatched = null;
		keyHeld = null;
		pendingRestart = false;
		touchDown = touchHeld = touchTapped = touchDragging = touchReleased = touchCancelled = false;
		lowResolution = false;
		backgroundOff = false;
		hasPointerEvents = false;
		pointerX = pointerY = pressX = pressY = 0;
		frameTime = timerBase = 0L;
		menuHeight = lineHeight = itemHeight = shakeTimer = frameCounter = scrollOffset = cooldown = lastKey = 0;
		touchGesture = null;
		nightFlag = serverMode = pendingMode = nightValue = 0;
		currentScreen = null;
		mainScreen = null;
		overlayScreen = null;
		menuScreen = null;
		worldScreen = null;
		mapPanel = null;
		cameraState = null;
		loginForm = null;
		titleScreen = null;
		tradeScreen = null;
		tradeScreenAlt = null;
		resourceSaver = null;
		loadingStage = null;
		popupA = null;
		popupB = null;
		unitSelectScreen = null;
		rootMenu = null;
		subMenu = null;
		worldMenu = null;
		chatWindow = null;
		taskPanel = null;
		notifier = null;
		actionBar = null;
		secondActionBar = null;
		thirdActionBar = null;
		loader = null;
		friendPanel = null;
		messageList = null;
		pendingMessage = null;
		backupServer = false;
		customServer = null;
		spareFlag = false;
	}

	public static boolean lowResolution;
	public static boolean backgroundOff = false;
	/**
	 * The base page: it is drawn first and ticked on every frame, whatever dialogs are open.
	 */
	public static Page currentScreen;
	/**
	 * The modal widget: it is first in line for keys and per-frame input and is drawn above the
	 * page; the dialog helpers set it.
	 */
	public static Widget mainScreen;
	/**
	 * Drawn right after the page; it receives input only when no modal widget and no active popupA
	 * is present.
	 */
	public static Widget overlayScreen;
	public static MenuPanel2 menuScreen;
	public static BattleScreen worldScreen;
	public static TileMap mapPanel;
	public static ServerPacketHandler cameraState;
	public static LoginScreen2 loginForm;
	public static LoginScreen titleScreen;
	public static Party tradeScreen;
	public static Party tradeScreenAlt;
	public static ResourceSaver resourceSaver;
	public static GameStage loadingStage;
	/**
	 * When active, this popup is drawn and updated in place of the chat screen and page input, but
	 * below any mainScreen.
	 */
	public static SelectMenu popupA;
	public static SelectMenu popupB;
	public static UnitSelectScreen unitSelectScreen;
	public static ItemSelectScreen rootMenu;
	public static ItemSelectScreen subMenu;
	public static ItemSelectScreen worldMenu;
	public static TabbedWindow chatWindow;
	public static ContactPanel taskPanel;
	public static AccountState notifier;
	public static ItemActionPanel actionBar;
	public static ItemActionPanel secondActionBar;
	public static ItemActionPanel thirdActionBar;
	public static Cursor loader;
	public static HintPanel friendPanel;
	/**
	 * A server-supplied error text. showConnectionError uses it only when it is longer than 10
	 * characters, and connectServer clears it.
	 */
	public static String pendingMessage;
	public static boolean hasPointerEvents;
	public static int pointerX;
	public static int pointerY;
	public static int pressX;
	public static int pressY;
	/**
	 * Set to the wall-clock time at the start of each update.
	 */
	public static long frameTime;
	public static long timerBase;
	public static int menuHeight;
	public static int lineHeight;
	public static int itemHeight;
	/**
	 * Positive while the full-screen cover is shown; counts down by a tenth of the screen height
	 * per frame.
	 */
	public static int shakeTimer;
	/**
	 * Frame count that wraps back to 0 after passing 12000.
	 */
	public static int frameCounter;
	public static int scrollOffset;
	public static int cooldown;
	/**
	 * In quantity mode, the last typed character accepted by the press handler; it is reset to 0
	 * on every release.
	 */
	private static int lastKey;
	private static com.dorverio.onepiece.ObjectList touchGesture;
	/**
	 * Holds nightValue during the night hours (18:00 to 05:59) at construction, and 0 otherwise.
	 */
	public static byte nightFlag;
	/**
	 * Chosen from storage at construction; 1 selects the inline English strings, the first host
	 * and the alternate match art.
	 */
	public static byte serverMode;
	public static byte pendingMode;
	public static byte nightValue;
	/**
	 * Set on press; cleared on release for letters, directions and fire only, so for the other
	 * keys a press stays counted until cleared explicitly.
	 */
	public static boolean[] keyHits;
	private static boolean[] keyLatched;
	/**
	 * True from press to release for each mapped key slot; the release handler clears it for every
	 * mapped key.
	 */
	public static boolean[] keyHeld;
	public static boolean touchDown;
	public static boolean touchHeld;
	/**
	 * True for one frame after a release without drag or cancel; update clears it after all ticks.
	 */
	public static boolean touchTapped;
	public static boolean touchDragging;
	public static boolean touchReleased;
	public static boolean touchCancelled;
	/**
	 * Lines drawn from the bottom-right corner upward in PAINT while messages are shown.
	 */
	private static com.dorverio.onepiece.ObjectList messageList;
	/**
	 * True after connectBackupServer and false after connectServer; while true, connection error
	 * dialogs are not shown.
	 */
	private static boolean backupServer = false;
	/**
	 * An optional host-and-port override that connectServer reads; an empty value keeps the
	 * built-in host.
	 */
	public static String customServer = "";
	private static boolean spareFlag = false;

}
