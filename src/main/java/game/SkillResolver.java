package game;

import com.dorverio.onepiece2.ActorList;

/**
 * Settles a skill's hits that the client works out itself. Player.useSkill presets each target
 * entry in path mode 3 with the damage in posX and the hp left in posY; elsewhere both stay 0 and
 * the server's hit packets do the work.
 */
public final class SkillResolver {

    /**
     * Writes the preset hp into every target still on the map. When no waiting effect took the
     * targets (unclaimed), the damage text is shown here, since no effect will show it on impact.
     */
    public static void apply(ActorList targets, Character caster, boolean unclaimed) {
        for (int i = 0; i < targets.size(); ++i) {
            SpawnEntry entry = (SpawnEntry) targets.get(i);
            Character target;
            // A damage of 0 or less marks an entry the server settles, so it is skipped before any
            // lookup. A target no longer found by kind and rank is skipped too.
            if (entry.posX <= 0 || (target = Character.find((int) entry.kind, entry.rank)) == null) {
                continue;
            }
            target.hp = entry.posY;
            if (unclaimed) {
                BattleScene.queuePopup(new StringBuffer().append('-').append(entry.posX).toString(),
                        target.posX, target.posY - target.height / 4 * 3, (byte) 3);
            }
        }
    }

    /**
     * The duration, in frames, that the last timed item handed on when its count changed.
     */
    public static int timing;

    /**
     * Overwrites without checks, so only the latest value is kept.
     */
    public static void update(int frames) {
        timing = frames;
    }
}
