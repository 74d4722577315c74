package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Battle jobs against the stand-in: a skill from a slot fought with the slot keys, auto fight,
 * a skill refused for want of MP, a support skill's effect, MP cost and cooldown, the auto-heal
 * setting and the pet panel.
 */
public class BattleJobsTest {

    @BeforeClass
    public static void enterWorld() throws Exception {
        Session.enterWorld();
        assertTrue(Session.waitFor(() -> Player.listA.size() > 0, 10000));
    }

    /** Each job starts from the world screen with no popup or menu over it. */
    @Before
    public void backToTheWorld() {
        Player.setAutoAttack(false);
        GameState.tradeScreen.close();
        GameState.closeAllPopups();
    }

    /** Puts the first skill the server listed into slot 0, the way the skill screen assigns one. */
    private static void skillInSlotZero() {
        Item2 skill = (Item2) Player.listA.get(0);
        Player.assignSlot(0, new ItemData(skill.typeId, (short) -1), null);
    }

    @Test
    public void slotKeyAttacksTheTargetUntilItDiesAndGivesExp() throws Exception {
        skillInSlotZero();
        Player.setAutoAttack(false);
        for (int i = 0; i < 20 && (BattleScene.target == null || BattleScene.target.kind != 1 || BattleScene.target.hp <= 0); i++) {
            GameState.player.onScroll(0, 0); // the target button cycles the targets
            Thread.sleep(50);
        }
        final Character monster = BattleScene.target;
        assertEquals(1, monster.kind);
        final int startHp = monster.hp;
        final int startExp = BattleScene.hero.maxExp, startLevel = BattleScene.hero.level;
        for (int i = 0; i < 60 && monster.hp > 0; i++) {
            GameState.instance.keyPressed(49); // key 1: the skill in slot 0
            Thread.sleep(100);
            GameState.instance.keyReleased(49);
            Session.waitFor(() -> BattleScene.hero.state != 2, 2000);
            if (i == 0) {
                assertTrue(Session.waitFor(() -> monster.hp < startHp, 5000));
            }
        }
        assertTrue(Session.waitFor(() -> monster.hp == 0 && monster.state == 4, 5000));
        assertTrue(Session.waitFor(() -> BattleScene.hero.maxExp > startExp || BattleScene.hero.level > startLevel, 5000));
    }

    @Test
    public void autoFightPicksANearMonsterAndAttacksItFromTheSlot() throws Exception {
        skillInSlotZero();
        BattleScene.target = null;
        Player.setAutoAttack(true); // what using a skill switches on
        assertTrue(Session.waitFor(() -> BattleScene.target != null && BattleScene.target.kind == 1, 10000));
        final Character monster = BattleScene.target;
        assertTrue(Session.waitFor(() -> monster.hp < monster.maxHp, 10000));
        Player.setAutoAttack(false);
    }

    @Test
    public void tappingAMonsterInRangeAttacksItWithTheFirstReadySkill() throws Exception {
        skillInSlotZero();
        final Item2 skill = (Item2) Player.listA.get(0);
        Character nearest = null;
        for (int i = 0; i < BattleScene.units.size(); i++) {
            Character unit = (Character) BattleScene.units.get(i);
            if (unit.kind == 1 && unit.hp > 0 && unit.state != 4 && (nearest == null
                    || Character.distance(unit.posX, unit.posY, BattleScene.hero.posX, BattleScene.hero.posY)
                    < Character.distance(nearest.posX, nearest.posY, BattleScene.hero.posX, BattleScene.hero.posY))) {
                nearest = unit;
            }
        }
        assertNotNull(nearest);
        final Character monster = nearest;
        final int startHp = monster.hp;
        assertTrue(Session.waitFor(() -> DamageNumber.getPooled(skill.price).isExpired()
                && BattleScene.hero.chaseAi == null && BattleScene.hero.state != 2, 10000));
        try {
            BattleScene.target = monster; // what the HUD does with a tap on a unit in sight
            monster.onTalk();
            assertTrue(Session.waitFor(() -> monster.hp < startHp, 15000));
        } finally {
            BattleScene.target = null;
            Session.waitFor(() -> BattleScene.hero.chaseAi == null && BattleScene.hero.state != 2, 5000);
        }
    }

    @Test
    public void autoHealThresholdIsSetInItsPanelAndTheSettingIsSaved() throws Exception {
        BattleScene world = GameState.player;
        Player.autoHeal = true;
        world.onScroll(16, 0); // the command menu
        world.onScroll(18, 0); // "defend" in the command menu: on -> off, saved
        assertFalse(Player.autoHeal);
        assertFalse(savedAutoHeal());
        world.onScroll(18, 0); // off: opens the HP/MP threshold panel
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
        panel.onScroll(4, 0); // confirm
        assertTrue(Player.autoHeal);
        assertTrue(savedAutoHeal());
    }

    /** The auto-heal flag as the settings record holds it: stage byte, auto loot, auto heal. */
    private static boolean savedAutoHeal() {
        byte[] record = MathUtil.loadBytes("MAIN_setting");
        assertNotNull(record);
        return record[2] != 0;
    }

    @Test
    public void petPanelAsksTheServerAndOpensWithThePetLevels() throws Exception {
        TeamPanel team = new TeamPanel();
        team.onScroll(2, 0); // the pet list
        assertTrue(Session.waitFor(() -> GameState.popupScreen != null && GameState.popupScreen == GameState.unusedScreen, 10000));
        assertSame(ToolbarPanel.class, GameState.popupScreen.getClass());
    }

    @Test
    public void skillCostingMoreMpThanTheHeroHasIsRefusedWithANotice() throws Exception {
        Item2 costly = null;
        for (int i = 0; i < Player.listA.size(); i++) {
            Item2 skill = (Item2) Player.listA.get(i);
            if (skill.defense > 0) {
                costly = skill;
            }
        }
        assertNotNull(costly);
        Player.assignSlot(1, new ItemData(costly.typeId, (short) -1), null);
        final short cooldown = costly.price; // a skill still cooling down is refused before its MP is looked at
        assertTrue(Session.waitFor(() -> DamageNumber.getPooled(cooldown).isExpired(), 5000));
        HudPanel.centerNotice.text = null;
        BattleScene.hero.chaseAi = null;
        BattleScene.hero.mp = 0;
        GameState.instance.keyPressed(51); // key 3: the skill in slot 1
        try {
            assertTrue(Session.waitFor(() -> Strings.notEnoughEnergy.equals(HudPanel.centerNotice.text), 10000));
        } finally {
            GameState.instance.keyReleased(51);
            Player.setAutoAttack(false);
        }
        // the refusal still turns auto-fight on, which may cast a cheaper skill: only the costly one must not start
        ChaseAi cast = BattleScene.hero.chaseAi;
        assertTrue(cast == null || cast.actionConfig.cooldownId != cooldown);
        assertTrue(DamageNumber.getPooled(cooldown).isExpired());
    }

    /** Puts the first support skill cast on the hero itself into slot 1 and waits for its cooldown. */
    private static Item2 supportSkillInSlotOne() throws Exception {
        Item2 support = null;
        for (int i = 0; i < Player.listA.size() && support == null; i++) {
            Item2 skill = (Item2) Player.listA.get(i);
            if (skill.type2 == 2 && (skill.grade == 1 || skill.grade == 2)) {
                support = skill;
            }
        }
        assertNotNull(support);
        Player.assignSlot(1, new ItemData(support.typeId, (short) -1), null);
        final short cooldown = support.price;
        assertTrue(Session.waitFor(() -> DamageNumber.getPooled(cooldown).isExpired() && BattleScene.hero.state != 2, 5000));
        return support;
    }

    @Test
    public void supportSkillCastPlaysItsEffectOnTheHero() throws Exception {
        supportSkillInSlotOne();
        BattleScene.hero.mp = BattleScene.hero.maxMp;
        SkillEffect effect = null;
        GameState.instance.keyPressed(51); // key 3: the skill in slot 1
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
            GameState.instance.keyReleased(51);
        }
        assertNotNull(effect);
        final SkillEffect played = effect;
        assertTrue(Session.waitFor(() -> played.finished, 5000));
    }

    @Test
    public void supportSkillCastSpendsItsMpAndItsCooldownHoldsTheSlotKey() throws Exception {
        Item2 support = supportSkillInSlotOne();
        final int mp = BattleScene.hero.maxMp;
        final int cost = support.defense + support.defense * Player.manaCostRate / 1000;
        assertTrue(cost > 0);
        BattleScene.hero.mp = mp;
        GameState.instance.keyPressed(51);
        GameState.instance.keyReleased(51);
        assertTrue(Session.waitFor(() -> BattleScene.hero.mp == mp - cost && BattleScene.hero.state != 2, 5000));
        assertFalse(DamageNumber.getPooled(support.price).isExpired());
        GameState.instance.keyPressed(51); // at once again: the cooldown refuses it
        GameState.instance.keyReleased(51);
        Thread.sleep(100);
        assertEquals(mp - cost, BattleScene.hero.mp);
    }
}
