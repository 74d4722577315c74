package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Battle jobs against the stand-in, as a new character plays them: its starting skills put on
 * slot keys from the Skill tab, fought with the keys and by a tap on a monster, a support skill's
 * effect and cost, a skill refused for want of MP, the auto-attack settings and auto fight up to a
 * level and the auto-heal setting; monsters that hit the hero, a Red Potion and auto heal that
 * bring its HP up, a Red Potion refused at full HP and to the fallen hero, its fall, Retry and auto revive. The tests run in name order: the MP
 * refusal spends the hero's MP after the tests that cast with it; the tap then punches, which costs none.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {

    private static final short PUNCH = 101, PISTOL = 102, FOCUS = 103, GATLING = 104;

    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
        assertTrue(Session.waitFor(() -> Item2.findById(FOCUS) != null, 10000));
        Session.assignSkill(Item2.findById(PUNCH), 1);
        Session.assignSkill(Item2.findById(PISTOL), 2);
        Session.assignSkill(Item2.findById(FOCUS), 4);
    }

    /** Each job starts from the world screen with no popup or menu over it. */
    @Before
    public void backToTheWorld() throws Exception {
        Player.setAutoAttack(false);
        GameState.currentMenu.close();
        GameState.closeAllPopups();
        Session.leavePanel(); // the bag left open by a job that failed in it
        Session.waitFor(() -> BattleScene.hero.chaseAi == null && BattleScene.hero.state != 2, 5000);
    }

    /** A key press, after closing a message the server left on screen (a race's end, a level up). */
    private static void press(int keyCode) throws InterruptedException {
        Session.closeMessage();
        GameState.instance.keyPressed(keyCode);
        Thread.sleep(100);
        GameState.instance.keyReleased(keyCode);
    }

    /** Keys 1, 3, 7 and 9 use slots 0, 1, 3 and 4: the skills on Short keys 1, 2, 4 and 5. */
    private static short onSlot(int slot) {
        CursorState state = Player.debuffTimer[Player.keyMode][slot];
        return state.selected == null ? -1 : state.selected.itemId;
    }

    /** A living monster targeted: the target button cycles the targets in sight. */
    private static Character targetAMonster() throws Exception {
        for (int i = 0; i < 150 && (BattleScene.target == null || BattleScene.target.kind != 1 || BattleScene.target.hp <= 0 || BattleScene.target.removed); i++) {
            GameState.player.backButton.onClick(); // monsters that died come back after a while
            Thread.sleep(100);
        }
        assertEquals(1, BattleScene.target.kind);
        return BattleScene.target;
    }

    @Test
    public void aNewCharactersStartingSkillsArePutOnKeysFromTheSkillTab() throws Exception {
        assertEquals(1, Item2.findById(PUNCH).type2); // attack skills and a support skill, from the server's list
        assertEquals(2, Item2.findById(FOCUS).type2);
        assertEquals(PUNCH, onSlot(0));
        assertEquals(PISTOL, onSlot(1));
        assertEquals(FOCUS, onSlot(3));
        assertSame(GameState.player, GameState.stage);
    }

    /** '#' opens the command menu; its first entry, Auto attack, the auto-attack dialog. */
    private static ItemMenu3 openAutoAttackDialog() throws Exception {
        press(35);
        assertTrue("popup " + GameState.popupScreen + (GameState.popupScreen == null || GameState.popupScreen.labels == null ? "" : String.join(" ", GameState.popupScreen.labels)) + " stage " + GameState.stage,
                Session.waitFor(() -> GameState.currentMenu.opened, 5000));
        PopupMenu menu = GameState.currentMenu;
        assertEquals(Strings.partyOptions, ((Widget) menu.items.get(0)).label);
        Session.tapRow(menu, 0);
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof ItemMenu3, 5000));
        return (ItemMenu3) GameState.popupScreen;
    }

    /** The dialog opens on the saved mode; the left key steps back to "All skills", the right key to the next mode; then Confirm. */
    private static void chooseAutoAttackMode(int steps) throws Exception {
        chooseAutoAttackMode(steps, Player.autoRevive == 1);
    }

    /** The mode, and auto revive on its last row: the down key to it, the right key ticks or clears it. */
    private static void chooseAutoAttackMode(int steps, boolean autoRevive) throws Exception {
        ItemMenu3 dialog = openAutoAttackDialog();
        for (int i = 0; i < Strings.skillOptions.length - 1; i++) {
            press(-3);
            Thread.sleep(100);
        }
        for (int i = 0; i < steps; i++) {
            press(-4);
            Thread.sleep(100);
        }
        if (autoRevive != (Player.autoRevive == 1)) {
            press(-2);
            press(-2);
            press(-4);
        }
        ((Widget) dialog.items.get(0)).onClick();
        assertTrue(Session.waitFor(() -> GameState.popupScreen == null, 5000));
    }

    /** At a login the tutorial goes on where it was: OK on its welcome, or Cancel (skip) on GUIDE or SKIP. */
    private static void answerTheTutorial() throws Exception {
        assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000));
        MessageDialog prompt = (MessageDialog) GameState.popupScreen;
        ((Widget) prompt.items.get(prompt.items.size() - 1)).onClick();
    }

    @Test
    public void autoAttackSettingAndSkillKeysAreKeptAtTheNextLogin() throws Exception {
        chooseAutoAttackMode(2); // Turn off automatically
        assertEquals(-1, Player.attackLevel);
        Session.loginAgain(); // the login resets it to "all skills", then the character's record sets it again
        assertEquals(-1, Player.attackLevel);
        answerTheTutorial();
        assertTrue(Session.waitFor(() -> onSlot(0) == PUNCH && onSlot(1) == PISTOL && onSlot(3) == FOCUS, 5000)); // the keys' record 0
        boolean punched = false;
        for (int i = 0; i < 3 && !punched; i++) { // one punch: auto fight stays off; again, at the target then in sight, if it missed
            final Character monster = targetAMonster();
            final int hp = monster.hp;
            press(49);
            punched = Session.waitFor(() -> monster.hp < hp, 10000);
        }
        assertTrue(punched);
        assertTrue(Player.autoAttack <= 0);
        chooseAutoAttackMode(0); // All skills
        assertEquals(1, Player.attackLevel);
    }

    @Test
    public void autoFightPicksNearMonstersUpToALevelWhichGivesStatAndSkillPointsAndTeachesASkill() throws Exception {
        chooseAutoAttackMode(0); // All skills
        final int statPoints = Player.statPoints, skillPoints = Player.skillPoints, level = BattleScene.hero.level;
        final Character first = targetAMonster();
        press(49); // a skill switches auto fight on
        assertTrue(Session.waitFor(() -> BattleScene.target != first && BattleScene.target != null && BattleScene.target.kind == 1, 60000));
        final Character next = BattleScene.target;
        assertTrue(Session.waitFor(() -> next.hp < next.maxHp, 20000));
        assertTrue(Session.waitFor(() -> BattleScene.hero.level > level, 120000));
        Player.setAutoAttack(false);
        assertTrue(Session.waitFor(() -> Player.statPoints == statPoints + 5 && Player.skillPoints == skillPoints + 1, 5000));
        assertNotNull(Item2.findById(GATLING)); // taught at level 2: a new attack skill goes on the first free key
        assertEquals(GATLING, onSlot(2));
    }

    @Test
    public void keyOneAttacksTheTargetUntilItDiesGivesExpAndRaisesTheSkill() throws Exception {
        final Character monster = targetAMonster();
        final int startHp = monster.hp, startExp = BattleScene.hero.maxExp, startLevel = BattleScene.hero.level;
        final Item2 punch = Item2.findById(PUNCH);
        final int progress = punch.sellPrice2, level = punch.maxLevel, potions = potions();
        for (int i = 0; i < 60 && monster.hp > 0; i++) {
            press(49); // key 1: the skill in slot 0
            Session.waitFor(() -> BattleScene.hero.state != 2 && BattleScene.hero.chaseAi == null, 3000);
            if (i == 0) {
                assertTrue(Session.waitFor(() -> monster.hp < startHp, 5000));
            }
            Thread.sleep(1000); // the punch's cooldown
        }
        assertTrue(Session.waitFor(() -> monster.hp == 0 && monster.state == 4, 5000));
        assertTrue(Session.waitFor(() -> BattleScene.hero.maxExp > startExp || BattleScene.hero.level > startLevel, 5000));
        assertTrue(Session.waitFor(() -> Item2.findById(PUNCH).sellPrice2 != progress || Item2.findById(PUNCH).maxLevel > level, 5000));
        assertTrue(Session.waitFor(() -> potions() > potions, 10000)); // its loot, a Red Potion, picked up as it lands by the hero
    }

    private static int potions() {
        ItemEntry potion = ItemEntry.findByType((byte) 4, (short) 4, Player.itemList);
        return potion == null ? 0 : potion.stack;
    }

    /** No other unit within the tap's reach of this one: an NPC or player there would take the tap. */
    private static boolean standsAlone(Character unit) {
        for (int i = 0; i < BattleScene.units.size(); i++) {
            Character other = (Character) BattleScene.units.get(i);
            if (other != unit && other != BattleScene.hero // a unit is picked by its middle
                    && Character.distance(unit.posX, unit.posY - unit.height / 2, other.posX, other.posY - other.height / 2) < 60) {
                return false;
            }
        }
        return true;
    }

    /**
     * A living monster in sight and away from the other units, its middle (where it is tapped) on
     * the open ground of the screen, clear of the HUD's buttons and target box at the edges; or null.
     */
    private static Character monsterToTap() {
        for (int i = 0; i < BattleScene.units.size(); i++) {
            Character unit = (Character) BattleScene.units.get(i);
            int x = unit.posX - GameScreen2.instance.posX, y = unit.posY - unit.height / 2 - GameScreen2.instance.posY;
            if (unit.kind == 1 && unit.hp > 0 && unit.state != 4 && standsAlone(unit) && x > 40 && y > 72
                    && x < com.dorverio.onepiece2.Screen.logicalWidth - 40 && y < com.dorverio.onepiece2.Screen.logicalHeight - 45
                    && Character.distance(unit.posX, unit.posY, BattleScene.hero.posX, BattleScene.hero.posY) < 100) {
                return unit;
            }
        }
        return null;
    }

    /**
     * A monster to tap. The hero stands where the jobs before left him (each walk back ends within
     * 24 px of where it set out); monsters wander round their own places, and from some of his
     * places the ones near him are drawn under the HUD or past the small screen's edge for long
     * stretches, or stand by another unit. While none is there to tap, the hero walks up to the
     * nearest living monster that stands alone, as a player goes to one; again if it wandered off.
     */
    private static Character aMonsterToTap() throws Exception {
        final Character[] found = new Character[1];
        for (int i = 0; i < 4; i++) {
            if (Session.waitFor(() -> (found[0] = monsterToTap()) != null, 8000)) {
                return found[0];
            }
            Character alone = Session.nearestMonster(unit -> !standsAlone(unit));
            if (alone != null) {
                walkTo(alone.posX, alone.posY);
            }
        }
        throw new AssertionError("no monster alone within 100 px to tap: " + monstersAround());
    }

    /** What showed: the hero's place, HP and state, the stage, popup and target, and each monster's place, distance, place on the screen, HP and neighbours. */
    private static String monstersAround() {
        Character hero = BattleScene.hero;
        StringBuilder shown = new StringBuilder("the hero at " + hero.posX + "," + hero.posY + " with " + hero.hp + "/" + hero.maxHp + " HP (state " + hero.state
                + "), view at " + GameScreen2.instance.posX + "," + GameScreen2.instance.posY + "; " + Session.shown());
        for (int i = 0; i < BattleScene.units.size(); i++) {
            Character unit = (Character) BattleScene.units.get(i);
            if (unit.kind == 1) {
                shown.append("; ").append(unit.displayName).append(" at ").append(unit.posX).append(",").append(unit.posY).append(" (")
                        .append(Character.distance(unit.posX, unit.posY, hero.posX, hero.posY)).append(" px off, on screen at ")
                        .append(unit.posX - GameScreen2.instance.posX).append(",").append(unit.posY - unit.height / 2 - GameScreen2.instance.posY).append(", ").append(unit.hp).append(" HP, state ").append(unit.state)
                        .append(standsAlone(unit) ? ", alone)" : ", crowded)");
            }
        }
        return shown.toString();
    }

    @Test
    public void tappingAMonsterInRangeAttacksItWithTheFirstReadySkill() throws Exception {
        assertFalse(GameState.tileMap.isCurrentWalkable()); // a map where monsters are fought
        final Character monster = aMonsterToTap();
        final int startHp = monster.hp;
        for (int i = 0; i < 4 && monster.hp == startHp; i++) { // a tap lost while a pick holds the pointer is tapped again
            Session.tap(monster.posX - GameScreen2.instance.posX, monster.posY - GameScreen2.instance.posY - monster.height / 2);
            Session.waitFor(() -> monster.hp < startHp, 4000);
        }
        assertTrue(monster.hp < startHp);
    }

    @Test
    public void castingTheSupportSkillPlaysItsEffectSpendsItsMpAndItsCooldownHoldsTheKey() throws Exception {
        chooseAutoAttackMode(2); // no auto fight: only this cast spends MP
        try {
            castTheSupportSkill();
        } finally {
            chooseAutoAttackMode(0);
        }
    }

    private static void castTheSupportSkill() throws Exception {
        final Item2 focus = Item2.findById(FOCUS);
        assertTrue(Session.waitFor(() -> DamageNumber.getPooled(FOCUS).isExpired(), 10000));
        final int mp = BattleScene.hero.mp;
        final int cost = focus.defense + focus.defense * Player.manaCostRate / 1000;
        assertTrue(cost > 0 && mp >= cost);
        SkillEffect effect = null;
        GameState.instance.keyPressed(55); // key 7: the skill in slot 3
        try {
            for (long end = System.currentTimeMillis() + 5000; effect == null && System.currentTimeMillis() < end; Thread.sleep(1)) {
                try {
                    for (int i = 0; i < BattleScene.actors.size(); i++) {
                        Actor actor = (Actor) BattleScene.actors.get(i);
                        if (actor instanceof SkillEffect && actor.alpha == 46 && actor.owner == BattleScene.hero) {
                            effect = (SkillEffect) actor;
                        }
                    }
                } catch (RuntimeException listChangedMeanwhile) {
                }
            }
        } finally {
            GameState.instance.keyReleased(55);
        }
        assertNotNull(effect);
        final SkillEffect played = effect;
        assertTrue(Session.waitFor(() -> played.finished, 5000));
        assertTrue(Session.waitFor(() -> BattleScene.hero.mp == mp - cost && BattleScene.hero.state != 2, 5000));
        assertFalse(DamageNumber.getPooled(FOCUS).isExpired());
        press(55); // at once again: the cooldown refuses it
        Thread.sleep(300);
        assertEquals(mp - cost, BattleScene.hero.mp);
    }

    @Test
    public void skillCostingMoreMpThanTheHeroHasIsRefusedWithANotice() throws Exception {
        chooseAutoAttackMode(2); // no auto fight: only the pistol spends MP
        try {
            spendMpAndBeRefused();
        } finally {
            chooseAutoAttackMode(0);
        }
    }

    /**
     * Key 3 (the pistol, slot 1) on a targeted monster, cast again while the MP lasts (a kill's level
     * up fills it again), until it runs short: the refusal's notice, which stays to be read. A cast
     * lost goes to the next monster if its target is gone, else after a walk up to the target.
     */
    private static void spendMpAndBeRefused() throws Exception {
        final Item2 pistol = Item2.findById(PISTOL);
        final int cost = pistol.defense + pistol.defense * Player.manaCostRate / 1000, level = BattleScene.hero.level;
        assertTrue(Session.waitFor(() -> HudPanel.centerNotice.finished, 10000)); // no earlier notice on screen
        final Session.Condition refused = () -> Strings.notEnoughEnergy.equals(HudPanel.centerNotice.text) && !HudPanel.centerNotice.finished;
        int presses = 0, lost = 0;
        for (long end = System.currentTimeMillis() + 300000; !refused.holds() && System.currentTimeMillis() < end; presses++) {
            final Character target = pressWhenReady(PISTOL, 51);
            if (Session.waitFor(() -> refused.holds() || !DamageNumber.getPooled(PISTOL).isExpired(), 10000)) {
                continue; // cast (its cooldown started), or refused
            }
            lost++;
            if (BattleScene.target == target && target.hp > 0 && !target.removed) {
                walkTo(target.posX, target.posY); // still there but out of the chase's reach
            }
        }
        assertTrue("no refusal after " + presses + " presses (" + lost + " casts lost): MP " + BattleScene.hero.mp + "/" + BattleScene.hero.maxMp
                + ", level " + level + " -> " + BattleScene.hero.level, refused.holds());
        final int mp = BattleScene.hero.mp;
        assertTrue(mp < cost);
        Thread.sleep(500);
        assertFalse(HudPanel.centerNotice.finished); // still there to be read
        assertTrue(DamageNumber.getPooled(PISTOL).isExpired());
        assertEquals(mp, BattleScene.hero.mp);
    }

    /** Once the skill's cooldown is over and the hero stands still, a monster targeted (the last one may have fallen meanwhile) and the skill's key. */
    private static Character pressWhenReady(short skill, int keyCode) throws Exception {
        assertTrue(Session.waitFor(() -> DamageNumber.getPooled(skill).isExpired()
                && BattleScene.hero.chaseAi == null && BattleScene.hero.state != 2, 10000));
        final Character target = targetAMonster();
        press(keyCode);
        return target;
    }

    @Test
    public void autoHealThresholdIsSetInItsPanelAndTheSettingIsSaved() throws Exception {
        assertTrue(Player.autoHeal); // on from the login
        press(35); // '#': the command menu; its second row is Defend (auto heal)
        assertTrue(Session.waitFor(() -> GameState.currentMenu.opened, 5000));
        final PopupMenu menu = GameState.currentMenu;
        for (int i = 0; i < 3 && Player.autoHeal; i++) { // on -> off, saved; the menu stays with the new mark
            Session.tap(menu.x + 20, menu.y + menu.rowHeight + menu.rowHeight / 2 - menu.scrollOffset);
            Session.waitFor(() -> !Player.autoHeal, 2000);
        }
        assertFalse(Player.autoHeal);
        assertFalse(savedAutoHeal());
        Session.tapRow(menu, 1); // off: opens the HP/MP threshold panel
        assertTrue(GameState.popupScreen instanceof OptionsPanel);
        OptionsPanel panel = (OptionsPanel) GameState.popupScreen;
        assertTrue(Session.waitFor(() -> panel.panelWidth == panel.targetWidth, 10000)); // opened
        final int hpThreshold = OptionsPanel.soundVolume;
        GameState.instance.keyPressed(-4); // right on the HP row raises it by 10
        try {
            assertTrue(Session.waitFor(() -> OptionsPanel.soundVolume == hpThreshold + 10, 10000));
        } finally {
            GameState.instance.keyReleased(-4);
        }
        ((Widget) panel.items.get(0)).onClick(); // Confirm
        assertTrue(Player.autoHeal);
        assertTrue(savedAutoHeal());
        assertEquals(hpThreshold + 10, MathUtil.loadBytes("MAIN_setting")[11]); // kept with the settings
    }

    @Test
    public void autoLootsItemPickIsChangedInTheAutoMenuWithTheRightAndLeftKeys() throws Exception {
        press(35); // '#': the command menu; its third row is Cheat (auto loot)
        assertTrue(Session.waitFor(() -> GameState.currentMenu.opened, 5000));
        final PopupMenu menu = GameState.currentMenu;
        for (int i = 0; i < 3 && Player.autoPickup; i++) { // on -> off; the menu stays with the new mark
            Session.tap(menu.x + 20, menu.y + 2 * menu.rowHeight + menu.rowHeight / 2 - menu.scrollOffset);
            Session.waitFor(() -> !Player.autoPickup, 2000);
        }
        assertFalse(Player.autoPickup);
        Session.tapRow(menu, 2); // off: opens the auto menu, on its Items row
        assertTrue(GameState.popupScreen instanceof ChoiceGridMenu);
        ChoiceGridMenu auto = (ChoiceGridMenu) GameState.popupScreen;
        final int items = ChoiceGridMenu.selections[0];
        final int step = items < Strings.pickOptions[0].length - 1 ? 1 : -1; // right, or left from the row's last option
        press(step > 0 ? -4 : -3);
        Thread.sleep(300);
        assertEquals(items + step, ChoiceGridMenu.selections[0]); // one press, one option
        press(step > 0 ? -3 : -4); // and back
        Thread.sleep(300);
        assertEquals(items, ChoiceGridMenu.selections[0]);
        ((Widget) auto.items.get(0)).onClick(); // Close: auto loot on, the picks saved
        assertTrue(Player.autoPickup);
        assertEquals(items, MathUtil.loadBytes("MAIN_setting")[4]);
    }

    /** The auto-heal flag as the settings record holds it: stage byte, auto loot, auto heal. */
    private static boolean savedAutoHeal() {
        byte[] record = MathUtil.loadBytes("MAIN_setting");
        assertNotNull(record);
        return record[2] != 0;
    }

    /** The strongest monster of the map (the one that hits hardest): the hero walks to its place, where it hits the hero. */
    private static void standByTheStrongestMonster() throws Exception {
        Character strongest = null;
        for (int i = 0; i < BattleScene.units.size(); i++) {
            Character unit = (Character) BattleScene.units.get(i);
            if (unit.kind == 1 && (strongest == null || unit.level > strongest.level)) {
                strongest = unit;
            }
        }
        walkTo(strongest.spawnX, strongest.spawnY);
    }

    /**
     * Holds the arrow keys towards that place of the map, up or down onto its row of tiles and then
     * across (on the place's row, off the exit's when the place is), until the hero stands near it,
     * well within a monster's reach of it (2 tiles); again from where it stopped if it went past.
     */
    private static void walkTo(int x, int y) throws Exception {
        for (int i = 0; i < 5 && !near(x, y); i++) {
            final int down = Integer.signum(y - BattleScene.hero.posY), right = Integer.signum(x - BattleScene.hero.posX);
            if (BattleScene.hero.posY / TileMap.tileSize != y / TileMap.tileSize) {
                hold(down > 0 ? -2 : -1, () -> BattleScene.hero.posY / TileMap.tileSize == y / TileMap.tileSize || (y - BattleScene.hero.posY) * down < 0);
            }
            if (Math.abs(BattleScene.hero.posX - x) > 24) hold(right > 0 ? -4 : -3, () -> (x - BattleScene.hero.posX) * right <= 8);
        }
        assertTrue("the hero at " + BattleScene.hero.posX + "," + BattleScene.hero.posY + ", not " + x + "," + y, near(x, y));
    }

    private static boolean near(int x, int y) {
        return Math.abs(BattleScene.hero.posX - x) <= 24 && Math.abs(BattleScene.hero.posY - y) <= 24;
    }

    private static void hold(int key, Session.Condition there) throws Exception {
        Session.closeMessage();
        GameState.instance.keyPressed(key);
        try {
            for (long end = System.currentTimeMillis() + 15000; !there.holds() && System.currentTimeMillis() < end; Thread.sleep(5)) { // watched closely: it walks a tile in a few frames
            }
        } finally {
            GameState.instance.keyReleased(key);
        }
    }

    /**
     * '#' and its Defend row (auto heal): a tap turns it off; off, a tap opens its HP/MP panel, where
     * the left and right keys set the HP it drinks at and Confirm turns it on.
     */
    private static void setAutoHeal(boolean on, int hpThreshold) throws Exception {
        press(35);
        assertTrue(Session.waitFor(() -> GameState.currentMenu.opened, 5000));
        final PopupMenu menu = GameState.currentMenu;
        for (int i = 0; i < 3 && Player.autoHeal; i++) {
            Session.tap(menu.x + 20, menu.y + menu.rowHeight + menu.rowHeight / 2 - menu.scrollOffset);
            Session.waitFor(() -> !Player.autoHeal, 2000);
        }
        assertFalse(Player.autoHeal);
        if (!on) {
            press(-7); // the right soft key closes the menu
            return;
        }
        Session.tapRow(menu, 1);
        final OptionsPanel panel = (OptionsPanel) GameState.popupScreen;
        assertTrue(Session.waitFor(() -> panel.panelWidth == panel.targetWidth, 10000));
        while (OptionsPanel.soundVolume != hpThreshold) {
            final int key = OptionsPanel.soundVolume < hpThreshold ? -4 : -3, before = OptionsPanel.soundVolume;
            GameState.instance.keyPressed(key);
            try {
                assertTrue(Session.waitFor(() -> OptionsPanel.soundVolume != before, 10000));
            } finally {
                GameState.instance.keyReleased(key);
            }
        }
        ((Widget) panel.items.get(0)).onClick(); // Confirm
        assertTrue(Player.autoHeal);
    }

    @Test
    public void aMonsterHitsTheHeroStandingByItAndTheHpFalls() throws Exception {
        final int x = BattleScene.hero.posX, y = BattleScene.hero.posY, hp = BattleScene.hero.hp;
        try {
            standByTheStrongestMonster();
            assertTrue(Session.waitFor(() -> BattleScene.hero.hp < hp, 20000));
        } finally {
            backToTheWorld();
            walkTo(x, y);
        }
    }

    @Test
    public void aRedPotionFromTheBagBringsUpTheHpAMonsterTook() throws Exception {
        final int x = BattleScene.hero.posX, y = BattleScene.hero.posY, full = BattleScene.hero.maxHp;
        standByTheStrongestMonster();
        assertTrue(Session.waitFor(() -> BattleScene.hero.hp < full, 20000));
        walkTo(x, y);
        final int hp = BattleScene.hero.hp, potions = potions();
        final TownMenu bag = useARedPotion();
        assertTrue(Session.waitFor(() -> potions() == potions - 1 && BattleScene.hero.hp > hp, 5000));
        assertTrue(Session.waitFor(() -> ItemJobsTest.cardSays(bag.selected, "Amount: " + (potions - 1)), 5000)); // its open card renewed
        press(-7); // back to the world
    }

    /** Drunk up to the full HP (a monster's hits before), the next Red Potion is refused with the full-HP notice. */
    @Test
    public void aRedPotionOnceTheHpIsFullIsRefusedWithItsNotice() throws Exception {
        final ItemEntry potion = ItemEntry.findByType((byte) 4, (short) 4, Player.itemList);
        final Session.Condition refused = () -> Strings.fullHp.equals(HudPanel.centerNotice.text) && !HudPanel.centerNotice.finished;
        for (int i = 0; i < 5 && !refused.holds(); i++) {
            final int potions = potions();
            assertTrue(Session.waitFor(() -> DamageNumber.getPooled(potion.minLevel).isExpired(), 10000)); // its cooldown over
            useARedPotion();
            Session.waitFor(() -> refused.holds() || potions() < potions, 5000);
        }
        assertTrue(refused.holds());
        assertEquals(BattleScene.hero.maxHp, BattleScene.hero.hp);
        press(-7);
    }

    /** The left soft key: the menu, the Inventory tab first; there the Red Potion's card and its Use. */
    private static TownMenu useARedPotion() throws Exception {
        final PopupMenu card = openTheRedPotionsCard();
        Session.tapRow(card, card.items.indexOf(GameState.townMenu.primaryButton));
        return GameState.townMenu;
    }

    /** The left soft key: the menu, the Inventory tab first; a tap on the Red Potion's cell focuses it, one on the focused cell opens its card. */
    private static PopupMenu openTheRedPotionsCard() throws Exception {
        for (int i = 0; i < 3 && GameState.stage != GameState.menuBar; i++) {
            Session.closeMessage();
            GameState.instance.keyPressed(-6);
            Session.waitFor(() -> GameState.stage == GameState.menuBar, 2000);
            GameState.instance.keyReleased(-6);
        }
        final TownMenu bag = GameState.townMenu;
        for (int i = 0; i < 3 && GameState.menuBar.selectedItem != bag; i++) { // a tap on the Inventory tab, again if a frame took it
            Session.tap(GameState.menuBar.itemIndex + 22, MenuPanel.panelY + 36);
            Session.waitFor(() -> GameState.menuBar.selectedItem == bag, 2000);
        }
        assertSame(bag, GameState.menuBar.selectedItem);
        final PopupMenu list = GameState.currentMenu;
        final int cell = bag.items.indexOf(ItemEntry.findByType((byte) 4, (short) 4, Player.itemList)), half = MenuPanel.rowHeight / 2; // a new bag's first rows, unscrolled
        final Session.Condition card = () -> list.opened && list.items.indexOf(bag.primaryButton) >= 0;
        for (int i = 0; i < 4 && !card.holds(); i++) {
            Session.tap(bag.contentX + cell % ItemGridPanel.columns * MenuPanel.rowHeight + half, bag.contentY + cell / ItemGridPanel.columns * MenuPanel.rowHeight + half);
            Session.waitFor(card, 1000);
        }
        assertTrue(card.holds());
        return list;
    }

    @Test
    public void autoHealWithItsThresholdUpDrinksARedPotionOnceAMonsterBringsTheHpDown() throws Exception {
        final int x = BattleScene.hero.posX, y = BattleScene.hero.posY, threshold = OptionsPanel.soundVolume;
        setAutoHeal(true, 90); // drinks at 90% of the HP
        try {
            final int potions = potions();
            standByTheStrongestMonster();
            hitUntil(() -> potions() < potions);
            assertTrue(Session.waitFor(() -> BattleScene.hero.hp * 100 / BattleScene.hero.maxHp > 90, 5000)); // up from 90% or less
        } finally {
            backToTheWorld();
            walkTo(x, y);
            setAutoHeal(true, threshold);
        }
    }

    /** Without auto heal and auto fight, the hero stands by the strongest monster until it falls. */
    private static void fall() throws Exception {
        standByTheStrongestMonster();
        hitUntil(() -> BattleScene.hero.hp == 0 && BattleScene.hero.state == 4);
    }

    /** The monster's hits, each awaited as long as a few of them take (the HP changes), until done holds. */
    private static void hitUntil(Session.Condition done) throws Exception {
        for (int i = 0; i < 100 && !done.holds(); i++) {
            final int hp = BattleScene.hero.hp;
            assertTrue("no hit at " + BattleScene.hero.posX + "," + BattleScene.hero.posY, Session.waitFor(() -> BattleScene.hero.hp != hp || done.holds(), 20000));
        }
        assertTrue(done.holds());
    }

    @Test
    public void autoReviveTickedInTheAutoAttackDialogBringsTheFallenHeroBack() throws Exception {
        final int x = BattleScene.hero.posX, y = BattleScene.hero.posY, threshold = OptionsPanel.soundVolume;
        chooseAutoAttackMode(2, true); // auto fight off, auto revive on
        assertEquals(1, Player.autoRevive);
        setAutoHeal(false, 0);
        try {
            standByTheStrongestMonster(); // until it falls; the revival follows at once, so the fallen state may be too short to see
            assertTrue(Session.waitFor(() -> BattleScene.hero.hp < BattleScene.hero.maxHp, 20000));
            // back at full HP with auto heal off: only a revival fills it, and the stand-in revives only a fallen hero
            hitUntil(() -> BattleScene.hero.hp == BattleScene.hero.maxHp && BattleScene.hero.state != 4);
        } finally {
            backToTheWorld();
            chooseAutoAttackMode(0, false);
            walkTo(x, y);
            setAutoHeal(true, threshold);
        }
    }

    @Test
    public void theFallenHerosPotionIsRefusedAndItsRetryBringsItBack() throws Exception {
        final int x = BattleScene.hero.posX, y = BattleScene.hero.posY, threshold = OptionsPanel.soundVolume;
        chooseAutoAttackMode(2); // auto fight off
        setAutoHeal(false, 0);
        try {
            fall();
            final int potions = potions();
            final DamageNumber cooldown = DamageNumber.getPooled(ItemEntry.findByType((byte) 4, (short) 4, Player.itemList).minLevel);
            assertTrue(cooldown.isExpired()); // the last potion's long over
            useARedPotion(); // refused: nothing is sent (its cooldown does not start), the hero stays fallen
            assertTrue(cooldown.isExpired() && potions() == potions && BattleScene.hero.hp == 0 && BattleScene.hero.state == 4);
            press(-7); // back to the world
            final Widget retry = GameState.player.retryButton;
            assertTrue(GameState.player.centerBtn == retry || GameState.player.leftBtn == retry);
            retry.onClick();
            assertTrue(Session.waitFor(() -> GameState.popupScreen instanceof MessageDialog, 5000));
            Session.clickPopup(2, 1); // the popup's Retry
            assertTrue(Session.waitFor(() -> BattleScene.hero.hp == BattleScene.hero.maxHp && BattleScene.hero.state != 4, 10000));
            assertTrue(Session.waitFor(() -> GameState.player.centerBtn != retry && GameState.player.leftBtn != retry, 5000)); // gone at the next frame
        } finally {
            backToTheWorld();
            walkTo(x, y);
            setAutoHeal(true, threshold);
            chooseAutoAttackMode(0);
        }
    }

    @Test
    public void aRedPotionPutOnKeyNineFromItsBagCardsSelectIsDrunkByThatKeyWhenHurt() throws Exception {
        final ItemEntry potion = ItemEntry.findByType((byte) 4, (short) 4, Player.itemList);
        final TownMenu bag = GameState.townMenu;
        final PopupMenu list = openTheRedPotionsCard();
        final Session.Condition keys = () -> list.opened && ((Widget) list.items.get(0)).column == 2;
        for (int i = 0; i < 3 && !keys.holds(); i++) { // the card's Select: the key bar's last two keys; tapped again while they do not show (on the card opened again if it went)
            openTheRedPotionsCard(); // as it is while it shows
            final int select = list.items.indexOf(bag.levelButton);
            Session.tap(list.x + 20, list.y + select * list.rowHeight + list.rowHeight / 2 - list.scrollOffset);
            Session.waitFor(keys, 2000);
        }
        assertTrue("no key list: stage " + GameState.stage + ", list open " + list.opened, keys.holds());
        Session.tapRow(list, 1); // the last: key 9
        assertTrue(Session.waitFor(() -> Player.debuffTimer[Player.keyMode][4].entity == potion, 2000)); // put on it just after the list closes
        Session.leavePanel();
        assertSame(GameState.player, GameState.stage);
        final int x = BattleScene.hero.posX, y = BattleScene.hero.posY, full = BattleScene.hero.maxHp, potions = potions();
        standByTheStrongestMonster();
        assertTrue(Session.waitFor(() -> BattleScene.hero.hp < full, 20000));
        walkTo(x, y);
        final int hp = BattleScene.hero.hp;
        for (int i = 0; i < 3 && potions() == potions; i++) { // again if the potions' cooldown held the key
            Session.waitFor(() -> BattleScene.hero.state != 2, 5000);
            press(57);
            Session.waitFor(() -> potions() < potions, 3000);
        }
        assertTrue(Session.waitFor(() -> potions() == potions - 1 && BattleScene.hero.hp > hp, 5000));
    }
}
