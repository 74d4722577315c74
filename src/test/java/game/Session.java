package game;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test helper: starts the stand-in server (stubs/GameServer.java) on a free port and the game
 * itself in MicroEmulator's headless host, in this JVM, pointed at that server by the setting
 * onepiece2.server. Both are started once and shared by the tests.
 */
public final class Session {

    private static Process server;
    public static int port, httpPort;
    /** The stand-in's timed notice comes every so many seconds in the world. */
    public static int noticeSeconds = 600;

    /**
     * Runs once. Later calls return at once because the game's state already exists.
     */
    public static synchronized void start() throws Exception {
        if (GameState.instance != null) {
            return;
        }
        try (ServerSocket probe = new ServerSocket(0); ServerSocket http = new ServerSocket(0)) {
            port = probe.getLocalPort();
            httpPort = http.getLocalPort();
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The log file below is written into target, which must exist before the process starts.
        new File("target").mkdirs();
        server = new ProcessBuilder(java, "stubs/GameServer.java", String.valueOf(port), String.valueOf(httpPort), String.valueOf(noticeSeconds))
                .redirectErrorStream(true).redirectOutput(new File("target/stand-in-" + port + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        waitFor(Session::serverUp, 60000);
        // Both settings must be in place before the game starts below, because it is pointed at
        // the server through them.
        System.setProperty("onepiece2.server", "127.0.0.1-" + port);
        System.setProperty("onepiece2.announcement", "http://127.0.0.1:" + httpPort + "/service/thongbao.txt");
        // Set before MicroEmulator starts, so no window is opened.
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system",
                "com.dorverio.onepiece2.GameMidlet"});
        // Headless.main returns while the game is still starting, so this waits for its state and
        // its login screen.
        waitFor(() -> GameState.instance != null && GameState.loginScreen != null, 30000);
    }

    /**
     * Takes the program from wherever the earlier tests left it into the world, through its own
     * screens: quick play, character creation when the account has none, character select.
     */
    public static synchronized void enterWorld() throws Exception {
        start();
        if (BattleScene.hero != null && GameState.stage == GameState.player) {
            return;
        }
        enter();
        closeWelcome();
    }

    /**
     * A new character's tutorial opens with a welcome (its one button OK) at each entry into the
     * world; only the tutorial's own test answers it, the others close it once it shows. It shows
     * at the end of the frame that makes the world the stage (or when the character's settings
     * record comes later), so a close as soon as the world shows can come before it: the welcome
     * then stays over the world and takes the taps meant for it.
     */
    public static void closeWelcome() throws Exception {
        // Only an exact MessageDialog whose first button reads OK is taken for the welcome. Up to
        // 5 s are given for it to show.
        if (waitFor(() -> GameState.popupScreen != null && GameState.popupScreen.getClass() == MessageDialog.class
                && Strings.ok.equals(((Widget) ((MessageDialog) GameState.popupScreen).items.get(0)).label), 5000)) {
            GameState.closeAllPopups();
        }
    }

    private static void enter() throws Exception {
        if (GameState.stage instanceof LoginScreen) {
            Thread.sleep(1500); // a player's pause at the title: a quick play at once, while the start's own connection closes, once hung on CI
            GameState.loginMenu.submitLogin(true, (byte) 1, "", "");
            waitFor(() -> GameState.stage instanceof UiManager || GameState.stage instanceof CardSelectScreen, 20000);
        }
        // Does nothing when the account already has a character, since the stage is then not the
        // creation screen.
        create("Zoro");
        for (int i = 0; i < 3 && GameState.stage instanceof CardSelectScreen; i++) { // a pick that brings no loading screen is made again, as a player taps Start again
            final CardSelectScreen cards = (CardSelectScreen) GameState.stage;
            cards.onScroll(0, 0);
            cards.onScroll(0, 0);
            // The screen is captured so that the wait ends on any stage other than this one.
            waitFor(() -> GameState.stage != cards, 10000);
        }
        // the world loads as long as the busy machine takes: the player waits while its loading screen shows
        waitFor(() -> GameState.stage == GameState.mapEntryScreen || BattleScene.hero != null && GameState.stage == GameState.player, 30000);
        // Up to 5 minutes for the world's loading screen to go.
        waitFor(() -> GameState.stage != GameState.mapEntryScreen, 300000);
        if (BattleScene.hero == null || GameState.stage != GameState.player) throw new AssertionError("not in the world: " + GameState.stage + ", popup " + GameState.popupScreen);
    }

    /**
     * The next start's way back into the world: Quit, then the title's button for the last
     * character (its saved quick-play token) and the character select; the first player record of
     * that login resets the session, as at a start.
     */
    public static void loginAgain() throws Exception {
        closeMessage();
        // Taken before Quit, so the join below waits on the old connection's reader and not on a
        // new one.
        Thread reader = NetworkConnection.getInstance().connectThread;
        try {
            quickMenu(Strings.menuLabels[8]); // Quit, picked in the game's own frame (a click from here can meet a frame that reads the hero it clears)
        } catch (AssertionError tutorialHidesIt) {
            GameState.player.quitButton.onClick(); // the tutorial's HUD has no quick menu yet: the game closed instead
        }
        waitFor(() -> BattleScene.hero == null, 5000);
        reader.join(10000); // the old connection's reader ends
        Thread.sleep(500);
        GameState.loginScreen.noticeButton.onClick();
        waitFor(() -> GameState.stage instanceof CardSelectScreen, 20000);
        enter();
    }

    private static boolean serverUp() {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A packet's payload written field by field: Byte, Short, Integer or String (UTF). */
    public static byte[] bytes(Object... fields) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        for (Object f : fields) {
            if (f instanceof Byte) out.writeByte((Byte) f);
            else if (f instanceof Short) out.writeShort((Short) f);
            else if (f instanceof Integer) out.writeInt((Integer) f);
            else out.writeUTF((String) f);
        }
        return bytes.toByteArray();
    }

    /** Closes a message the server left on screen (its one button, Close), as the player does before going on. */
    public static void closeMessage() {
        if (GameState.popupScreen != null && GameState.popupScreen.getClass() == MessageDialog.class && ((MessageDialog) GameState.popupScreen).items.size() == 1
                && Strings.close.equals(((Widget) ((MessageDialog) GameState.popupScreen).items.get(0)).label)) {
            ((Widget) ((MessageDialog) GameState.popupScreen).items.get(0)).onClick();
        }
    }

    /**
     * A new notice's box (HudPanel's loot box: the Welcome that each login puts among the
     * messages, a chat line, an invitation) slides down over the top middle of the screen (x 28 to
     * 148, y 3 to 43 on the test's 176-wide screen) and stays there 100 frames, seconds more on a
     * busy machine; a tap on it opens its notice (the Welcome's: the messages screen) instead of
     * what lies under it. The player waits till it, and the boxes queued after it, are gone.
     */
    public static void waitNoticeBoxGone() throws Exception {
        if (!waitFor(() -> HudPanel.lootItem == null && HudPanel.effectQueue.size() == 0, 15000)) {
            throw new AssertionError("a notice's box stays over the screen: " + noticeBox() + ", stage " + GameState.stage + ", popup " + GameState.popupScreen);
        }
    }

    /** The notice's box showing ("name: text", and how many wait after it), or null. */
    public static String noticeBox() {
        Notice box = HudPanel.lootItem;
        int queued = HudPanel.effectQueue == null ? 0 : HudPanel.effectQueue.size();
        // For example, "\"Ann: hi\", 2 more queued", or "none, 1 more queued" when only queued
        // boxes remain.
        return box == null && queued == 0 ? null : (box == null ? "none" : "\"" + box.name + ": " + box.text + "\"") + (queued > 0 ? ", " + queued + " more queued" : "");
    }

    /** What the screen shows: the stage, the popup (with its text), an open menu, a notice's box, the target and a screen over it. */
    public static String shown() {
        BaseScreen popup = GameState.popupScreen;
        Character target = BattleScene.target;
        String box = noticeBox();
        return "stage " + GameState.stage + ", popup " + popup + (popup == null || popup.labels == null ? "" : " \"" + String.join(" ", popup.labels) + "\"")
                + (GameState.currentMenu.opened ? ", menu " + GameState.currentMenu : "") + (box == null ? "" : ", notice box " + box)
                + ", target " + (target == null ? null : target.displayName) + (GameState.overlayScreen == null ? "" : ", over it " + GameState.overlayScreen);
    }

    /**
     * A tap of the player's finger on the game screen at (x, y). Each frame of the game is a step
     * (lists and grids pick their row or slot from the finger down, buttons act on the click its
     * release makes, which the step's end clears) and then its drawing, which the frame thread
     * waits for. The finger goes down while a frame is drawn and is lifted while a later one is,
     * so the steps between see it down from their start to their end and the step after sees the
     * click whole; it is lifted once {@value #HELD_FRAMES} steps have seen it down, about what a
     * hold of 60 ms by the clock gave on an idle machine. On a busy machine such a hold was lost
     * when no step saw the press, or when the release came within a stalled step after its look
     * at the pointer (the step's end cleared the click). Press and release come on the thread
     * that draws, as MicroEmulator's own pointer events do. A message shrinking away takes the
     * steps' input and drops it, so the finger goes down after it has gone, as a player's does.
     * Frames that do not come within 3 s (the game's screen not shown) leave the tap to the clock.
     */
    public static void tap(int x, int y) throws InterruptedException {
        final int[] finger = {0, 0}; // 0 up, 1 down, 2 lifted; the frame counter at the press
        org.microemu.app.ui.DisplayRepaintListener frame = image -> {
            synchronized (finger) {
                // The finger only goes down once no message is shrinking away, because a closing
                // message takes the steps' input and drops it.
                if (finger[0] == 0 && !closing(GameState.popupScreen) && !closing(GameState.overlayScreen)) {
                    GameState.instance.onPointerPressed(x, y);
                    finger[0] = 1;
                    finger[1] = GameState.frameCounter;
                } else if (finger[0] == 1 && Math.floorMod(GameState.frameCounter - finger[1], 12001) >= HELD_FRAMES) { // the counter runs 0..12000
                    GameState.instance.onPointerReleased(x, y);
                    finger[0] = 2;
                    finger.notifyAll();
                }
            }
        };
        watchFrames(frame, true);
        try {
            synchronized (finger) {
                long end = System.currentTimeMillis() + 3000;
                while (finger[0] != 2 && System.currentTimeMillis() < end) {
                    // Waits at least 1 ms, since a wait of 0 would wait until notified and could
                    // hang once the deadline is reached.
                    finger.wait(Math.max(1, end - System.currentTimeMillis()));
                }
                if (finger[0] == 0) { // no frame drawn: the clock's tap
                    GameState.instance.onPointerPressed(x, y);
                    Thread.sleep(60);
                }
                // A finger that went down but was not lifted within the 3 s is lifted here, so the
                // game is never left with the pointer held.
                if (finger[0] != 2) {
                    GameState.instance.onPointerReleased(x, y);
                }
                // Set under the lock so that a frame drawn after this point neither presses nor
                // releases again.
                finger[0] = 2;
            }
        } finally {
            // Runs even if the wait is interrupted, so the screen's earlier listener is always put
            // back.
            watchFrames(frame, false);
        }
        Thread.sleep(150);
    }

    /** How many of the game's steps see the finger of a tap down. */
    private static final int HELD_FRAMES = 5;

    private static boolean closing(BaseScreen popup) {
        return popup instanceof MessageDialog && ((MessageDialog) popup).closing;
    }

    /**
     * Adds or takes away a watcher of the frames drawn. The screen holds one listener, so a watcher
     * added while a test's own listener watches (as SocialJobsTest's) passes each frame on to it,
     * and it is put back when the watcher goes.
     */
    private static synchronized void watchFrames(org.microemu.app.ui.DisplayRepaintListener watcher, boolean add) {
        try {
            org.microemu.DisplayComponent screen = screen();
            // The screen keeps its single listener in this private field, and an add replaces it,
            // so the previous one is read first to chain it.
            java.lang.reflect.Field held = screen.getClass().getDeclaredField("displayRepaintListener");
            held.setAccessible(true);
            org.microemu.app.ui.DisplayRepaintListener now = (org.microemu.app.ui.DisplayRepaintListener) held.get(screen);
            if (add) {
                watchedBefore = now;
                screen.addDisplayRepaintListener(now == null ? watcher : image -> {
                    now.repaintInvoked(image);
                    watcher.repaintInvoked(image);
                });
                // The listener actually installed is read back, so that removal can tell whether
                // it is still this watcher.
                watching = (org.microemu.app.ui.DisplayRepaintListener) held.get(screen);
            } else if (watching != null && now == watching) {
                held.set(screen, watchedBefore);
                watching = watchedBefore = null;
            }
        } catch (Exception e) {
            throw new AssertionError("no screen to watch", e);
        }
    }

    private static org.microemu.app.ui.DisplayRepaintListener watching, watchedBefore;

    /**
     * A tap that shows what it is meant to: a message come meanwhile over the screen is closed first,
     * as the player does, and a tap that lands while a pick still holds the pointer, lost as on a
     * device, is tapped again; the failure names what showed.
     */
    public static void tap(int x, int y, Condition done) throws Exception {
        for (int i = 0; i < 3 && !done.holds(); i++) {
            closeMessage();
            tap(x, y);
            waitFor(done, 2000);
        }
        if (!done.holds()) throw new AssertionError("a tap at " + x + "," + y + " shows nothing: " + shown());
    }

    /** A tap on a row of an open list; a tap that lands while a pick still holds the pointer is lost, as on a device. */
    public static void tapRow(PopupMenu list, int row) throws Exception {
        for (int i = 0; i < 3 && list.opened; i++) {
            // The row's middle, less the scroll. For example, list y 100, row height 16, row 2 and
            // scroll 0 give 100 + 32 + 8 = 140.
            tap(list.x + 20, list.y + row * list.rowHeight + list.rowHeight / 2 - list.scrollOffset);
            waitFor(() -> !list.opened, 2000);
        }
        if (list.opened) throw new AssertionError("the list stays open");
    }

    /**
     * Puts a skill on a slot key the player's way: the menu (HUD button 0), a tap on the Skill tab,
     * the down key to the skill's row, its Assign button and the "Short key n" entry; then back to the world.
     */
    public static void assignSkill(Item2 skill, int key) throws Exception {
        closeMessage();
        GameState.player.restButton.onClick();
        waitFor(() -> GameState.stage == GameState.menuBar, 5000);
        for (int i = 0; i < 3 && !(GameState.menuBar.selectedItem instanceof SkillBar); i++) { // a tap lost while a pick holds the pointer, or under a message come meanwhile, is tapped again
            closeMessage();
            tap(GameState.menuBar.itemIndex + 22, MenuPanel.panelY + 36 + MenuPanel.rowStep * 3); // the fourth tab
            waitFor(() -> GameState.menuBar.selectedItem instanceof SkillBar, 2000);
        }
        if (!(GameState.menuBar.selectedItem instanceof SkillBar)) throw new AssertionError("no Skill tab");
        SkillBar tab = (SkillBar) GameState.menuBar.selectedItem;
        Thread.sleep(300);
        for (int i = 0; i < 10 && tab.focus != Player.listA.indexOf(skill); i++) { // the down key focuses the next row; again where a busy frame lost the press
            closeMessage();
            // -2 moves down while the focus lies above the skill's row, and -1 moves up otherwise.
            // The focus is read before the press, so the wait below sees the change.
            final int focus = tab.focus, arrow = focus < Player.listA.indexOf(skill) ? -2 : -1;
            GameState.instance.keyPressed(arrow);
            Thread.sleep(100);
            GameState.instance.keyReleased(arrow);
            waitFor(() -> tab.focus != focus, 1000);
        }
        if (!waitFor(() -> tab.lowerCenterBtn == SkillBar.cancelEntry || tab.centerBtn == SkillBar.cancelEntry, 5000)) throw new AssertionError("no Assign");
        closeMessage();
        SkillBar.cancelEntry.onClick();
        waitFor(() -> GameState.currentMenu.opened, 5000);
        PopupMenu list = GameState.currentMenu;
        int row = 0;
        // The list must hold the "Short key n" entry; otherwise get() throws an
        // IndexOutOfBoundsException.
        while (!((Widget) list.items.get(row)).label.equals(Strings.shortKey + " " + key)) {
            row++;
        }
        tapRow(list, row);
        GameState.menuBar.rightBtn.onClick(); // the menu's back button
        waitFor(() -> GameState.stage == GameState.player, 5000);
    }

    /** Clicks the widget of the open talk box or menu whose action is the given one. */
    public static void click(int action) {
        for (int i = 0; i < GameState.currentMenu.items.size(); i++) {
            Widget w = (Widget) GameState.currentMenu.items.get(i);
            if (w.column == action) {
                w.onClick();
                return;
            }
        }
        throw new AssertionError("no widget with action " + action);
    }

    /** Clicks the open popup's button of the given action and value. */
    public static void clickPopup(int action, int value) {
        for (int i = 0; i < ((MessageDialog) GameState.popupScreen).items.size(); i++) {
            Widget w = (Widget) ((MessageDialog) GameState.popupScreen).items.get(i);
            if (w.column == action && w.row == value) {
                w.onClick();
                return;
            }
        }
        throw new AssertionError("no popup button " + action + "/" + value);
    }

    /** A tap on a unit where it stands on screen; one beyond the screen's edge is tapped at the edge, a walk towards it. */
    public static void tapOn(Character unit) throws InterruptedException {
        // The screen position is the unit's world position less the view's origin, aimed at its
        // middle height. On a 176-wide screen, x is kept within 40..116.
        int x = unit.posX - GameScreen2.instance.posX, y = unit.posY - unit.height / 2 - GameScreen2.instance.posY;
        tap(Math.max(40, Math.min(com.dorverio.onepiece2.Screen.logicalWidth - 60, x)), Math.max(80, Math.min(com.dorverio.onepiece2.Screen.logicalHeight - 60, y))); // clear of the HUD's buttons (the quick menu's at the left edge reaches x 30)
    }

    /**
     * A tap on a unit where it is drawn once it stands still there (it and the view have stopped),
     * tapped again while what the tap opens does not show.
     */
    public static void tapOn(Character unit, Condition done) throws Exception {
        for (int i = 0; i < 3 && !done.holds(); i++) {
            waitFor(standing(unit), 5000);
            tap(unit.posX - GameScreen2.instance.posX, unit.posY - unit.height / 2 - GameScreen2.instance.posY);
            waitFor(done, 2000);
        }
        if (!done.holds()) throw new AssertionError("a tap on " + unit.displayName + " shows nothing");
    }

    /** Holds once the unit and the view have not moved for 300 ms: the unit stands where the player sees it. */
    public static Condition standing(Character unit) {
        // MIN_VALUE never matches a real position, so the first call starts the clock and returns
        // false.
        int[] last = {Integer.MIN_VALUE, 0, 0, 0};
        long[] since = new long[1];
        return () -> {
            int[] now = {unit.posX, unit.posY, GameScreen2.instance.posX, GameScreen2.instance.posY};
            if (!java.util.Arrays.equals(now, last)) {
                System.arraycopy(now, 0, last, 0, 4);
                since[0] = System.currentTimeMillis();
            }
            // True only after 300 ms with no change seen by the polls.
            return System.currentTimeMillis() - since[0] >= 300;
        };
    }

    /** The screen the game draws on: a listener added to it sees each frame as it is drawn, as the player sees it. */
    public static org.microemu.DisplayComponent screen() throws Exception {
        // MicroEmulator keeps the display's context private, so reflection reaches its display
        // component.
        java.lang.reflect.Field context = org.microemu.device.j2se.J2SEDeviceDisplay.class.getDeclaredField("context");
        context.setAccessible(true);
        return ((org.microemu.EmulatorContext) context.get(org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent();
    }

    /** The living monster nearest the hero, of those not passed by; or null. */
    public static Character nearestMonster(java.util.function.Predicate<Character> passedBy) {
        Character nearest = null;
        for (int i = 0; i < BattleScene.units.size(); i++) {
            Character unit = (Character) BattleScene.units.get(i);
            // Kind 1 means a monster. Dead, state 4 and removed units are skipped. On a tie in
            // distance, the earlier unit in the list is kept.
            if (unit.kind == 1 && unit.hp > 0 && unit.state != 4 && !unit.removed && !passedBy.test(unit) && (nearest == null || Character.distance(unit.posX, unit.posY, BattleScene.hero.posX, BattleScene.hero.posY)
                    < Character.distance(nearest.posX, nearest.posY, BattleScene.hero.posX, BattleScene.hero.posY))) {
                nearest = unit;
            }
        }
        return nearest;
    }

    /** Whether a tap clear of the HUD reaches the unit: its middle lies within 30 pixels of that part of the screen. */
    private static boolean tappable(Character unit) {
        int x = unit.posX - GameScreen2.instance.posX, y = unit.posY - unit.height / 2 - GameScreen2.instance.posY;
        // The clamp box of tapOn widened by 30 on each side. On a 176-wide screen, x must lie
        // within 10..146.
        return x >= 40 - 30 && x <= com.dorverio.onepiece2.Screen.logicalWidth - 60 + 30 && y >= 80 - 30 && y <= com.dorverio.onepiece2.Screen.logicalHeight - 60 + 30;
    }

    /** While a panel (the bag, a board) shows instead of the world, its Back, the right soft key; again if a frame's key reset took the press. */
    public static void leavePanel() throws Exception {
        for (int i = 0; i < 3 && GameState.stage != GameState.player; i++) {
            closeMessage();
            // -7 is the right soft key. It is released only after the wait, so the press stays
            // down through the step that reads it.
            GameState.instance.keyPressed(-7);
            waitFor(() -> GameState.stage == GameState.player, 2000);
            GameState.instance.keyReleased(-7);
        }
    }

    /**
     * Taps the NPC, from afar first walking up to it by the taps: its talk menu (Talk, and Quest
     * for its quests). Near it but with the NPC too high, low or aside on the small screen for a
     * tap clear of the HUD to reach it (as after a fight), a tap on the ground beside it first.
     */
    public static void tapNpc(final Character npc) throws Exception {
        // Compares by identity: the menu's first label must be this NPC's own talkText object.
        Condition menu = () -> GameState.currentMenu.opened && ((Widget) GameState.currentMenu.items.get(0)).label == npc.talkText;
        leavePanel();
        for (int i = 0; i < 30 && !menu.holds(); i++) {
            closeMessage(); // a message the server left on screen
            // Near means within the sight range less 15 pixels.
            boolean near = Character.distance(npc.posX, npc.posY, BattleScene.hero.posX, BattleScene.hero.posY) < Player.sightRange - 15;
            if (near && !tappable(npc)) { // a tap on the ground beside it, on its row: a walk there
                // 30 pixels beside the NPC on the hero's side, and 6 below it, then kept clear of
                // the HUD as in tapOn.
                int x = npc.posX + (BattleScene.hero.posX > npc.posX ? 30 : -30) - GameScreen2.instance.posX, y = npc.posY + 6 - GameScreen2.instance.posY;
                tap(Math.max(40, Math.min(com.dorverio.onepiece2.Screen.logicalWidth - 60, x)), Math.max(80, Math.min(com.dorverio.onepiece2.Screen.logicalHeight - 60, y)));
                waitFor(() -> BattleScene.hero.state != 1 && BattleScene.hero.path == null, 3000);
                continue;
            }
            tapOn(npc);
            // From afar each tap only walks the hero part of the way, so a short wait lets the
            // next tap follow soon.
            waitFor(menu, near ? 2000 : 300);
        }
        if (!menu.holds()) throw new AssertionError("no talk menu from " + npc.displayName);
    }

    /**
     * Fights a monster as a player does until it falls: a tap on it (from afar the tap walks the
     * hero towards it; in reach it picks the monster), then key 1, the skill on Short key 1.
     */
    public static void fight(final Character monster) throws Exception {
        // At most 100 rounds. The loop ends once the monster has no hp left or is in state 4.
        for (int i = 0; i < 100 && monster.hp > 0 && monster.state != 4; i++) {
            closeMessage(); // a level up's message
            if (GameState.currentMenu.opened || GameState.stage != GameState.player) { // a tap that fell on the NPC beside the monster opened its menu (taps after it went on into its talk, options and boards): its close key, then the monster again
                GameState.instance.keyPressed(-7);
                waitFor(() -> !GameState.currentMenu.opened && GameState.stage == GameState.player, 2000);
                GameState.instance.keyReleased(-7);
                continue;
            }
            if (BattleScene.target != monster) {
                tapOn(monster);
            } else {
                // 49 is the key code of the 1 key, which uses the skill on Short key 1.
                GameState.instance.keyPressed(49);
                Thread.sleep(100);
                GameState.instance.keyReleased(49);
            }
            waitFor(() -> BattleScene.hero.state != 2 && BattleScene.hero.chaseAi == null, 2000);
        }
    }

    /**
     * Talks to the NPC (a tap on it: the talk menu), takes Talk and then Alternative, which
     * asks the stand-in for the NPC's options, and picks the option's row of the list it sends.
     */
    public static void npcOption(final Character npc, final int row) throws Exception {
        npcOption(npc, row, null);
    }

    /** The same for the row with this label. */
    public static void npcOption(final Character npc, final String label) throws Exception {
        npcOption(npc, 0, label);
    }

    private static void npcOption(final Character npc, final int first, final String label) throws Exception {
        tapNpc(npc);
        // 2 is Talk's action and 4 is Alternative's.
        click(2);
        click(4);
        int row = first;
        // The options have come once the current menu holds more than the asked row and its first
        // widget draws its text through this menu.
        if (!waitFor(() -> GameState.currentMenu.items.size() > first && ((Widget) GameState.currentMenu.items.get(0)).textDrawer == GameState.currentMenu, 10000)) {
            throw new AssertionError("no options from " + npc.displayName);
        }
        // A label that no row carries ends in an IndexOutOfBoundsException.
        while (label != null && !label.equals(((Widget) GameState.currentMenu.items.get(row)).label)) {
            row++;
        }
        // The row is selected before its click, as a pick by the keys would leave it.
        GameState.currentMenu.selected = row;
        ((Widget) GameState.currentMenu.items.get(row)).onClick();
    }

    /**
     * Says a line as a player does in the world: the chat key (*) opens the chat line, a tap on
     * it opens the device's text box, the line is typed there and the box's OK pressed.
     */
    public static void chat(String line) throws Exception {
        for (int i = 0; i < 3 && !ChatInputPanel.panelOpen; i++) { // a press that a frame's key reset takes, or a message come meanwhile (a late level up), is pressed again
            closeMessage();
            // 42 is the key code of the * key.
            GameState.instance.keyPressed(42);
            waitFor(() -> ChatInputPanel.panelOpen, 2000);
            GameState.instance.keyReleased(42);
        }
        typeInto(ChatInputPanel.getInstance().textInput, line);
        waitFor(() -> !ChatInputPanel.panelOpen, 5000);
    }

    /**
     * The name typed into the creation's field and Create; a name typed while the screen still opened (its
     * opening empties the field, on the reader's thread) makes Create ask for a name: the player closes that and types it again.
     */
    public static void create(String typed) throws Exception {
        for (int i = 0; i < 3 && GameState.stage instanceof UiManager; i++) {
            closeMessage();
            UiManager creation = (UiManager) GameState.stage;
            // The name field is reached through the creation screen's private field "panel".
            java.lang.reflect.Field name = UiManager.class.getDeclaredField("panel");
            name.setAccessible(true);
            typeInto((com.dorverio.onepiece2.TextField) name.get(creation), typed);
            (GameState.hasTouch ? creation.leftBtn : creation.centerBtn).onClick(); // Create
            waitFor(() -> GameState.stage instanceof CardSelectScreen || GameState.popupScreen != null, 20000);
        }
    }

    /** A tap on the text field opens the device's text box; the text is typed there and its OK pressed. */
    public static void typeInto(com.dorverio.onepiece2.TextField field, String text) throws Exception {
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(com.dorverio.onepiece2.GameMidlet.instance);
        // A tap right after a menu's pick is swallowed, as on a device, so it is tapped again.
        for (int i = 0; i < 3 && display.getCurrent() != field.textBox; i++) {
            tap(field.x + 4, field.y + 4);
            waitFor(() -> field.textBox != null && display.getCurrent() == field.textBox, 2000);
        }
        field.textBox.setString(text);
        // Sends the text box an OK command through MicroEmulator's display access, as pressing its
        // OK does.
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(
                new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 0), field.textBox);
        waitFor(() -> display.getCurrent() != field.textBox, 5000);
    }

    /**
     * Opens the HUD's quick menu with a tap on its button at the left edge, then takes the entry
     * with this label with the menu's keys: down to its row, then fire.
     */
    public static void quickMenu(String label) throws Exception {
        StageSelect menu = StageSelect.getInstance();
        // Tapped again while the menu does not open.
        for (int i = 0; i < 3 && !(GameState.currentMenu == menu && menu.opened); i++) {
            // The quick menu's button lies at the left edge, 10 pixels below its listed y.
            tap(2, HudPanel.buttonPos[4][1] + 10);
            waitFor(() -> GameState.currentMenu == menu && menu.opened, 2000);
        }
        if (!(GameState.currentMenu == menu && menu.opened)) {
            throw new AssertionError("the quick menu did not open");
        }
        int row = 0;
        while (!((Widget) menu.items.get(row)).label.equals(label)) {
            row++;
        }
        // Only moves down, so the selection must start at or above the entry's row.
        while (menu.selected < row) {
            int before = menu.selected;
            GameState.instance.keyPressed(-2);
            waitFor(() -> menu.selected != before, 3000);
            GameState.instance.keyReleased(-2);
        }
        // -5 is fire, which takes the selected entry.
        GameState.instance.keyPressed(-5);
        waitFor(() -> !menu.opened, 3000);
        GameState.instance.keyReleased(-5);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls the condition until it holds or the time runs out; returns whether it held. */
    public static boolean waitFor(Condition c, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                if (c.holds()) {
                    return true;
                }
            } catch (RuntimeException ignored) {
            }
            Thread.sleep(50);
        }
        // One last check after the deadline, whose exceptions do propagate. With a wait of 0 this
        // is the only check.
        return c.holds();
    }
}
