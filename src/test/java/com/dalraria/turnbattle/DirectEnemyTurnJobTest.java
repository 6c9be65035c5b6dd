package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

/**
 * The direct-damage enemy turn: a vessel made with the "Direct Damage" battle style is
 * attacked with the enemy's skills: DIRECT_ENEMY_TURN plays the attack on BattleScreen, which
 * answers DIRECT_ENEMY_TURN_RESULT with the damage taken (the server waits for it, with no
 * timeout), and the turn comes back; a move that deals no damage (Zombie Roar) hands it on too, and so does an
 * attack while Kris, the only player, is downed.
 */
class DirectEnemyTurnJobTest {
    /**
     * "Your turn." is the player's own menu; "'s turn." is a member's menu, such as Ness's while
     * Kris is down.
     */
    private static final Pattern MENU = Pattern.compile("Your turn\\.|'s turn\\.");

    @Test
    void aDirectAttackIsAnsweredWithTheDamageTakenAndTheMenuComesBack() throws Exception {
        HostHarness host = HostHarness.start();
        // The battle style is chosen when the vessel is made: scroll the creation screen to it
        host.run("type Kris", "screen", "scroll 200 120 -30", "screen", "click 200 150", "press ENTER", "tick 110");
        // A zombie of level 1 to 3, whose attacks Ness outlasts on her own
        int zombie;
        // plainZombie spawns a new zombie on each pass; the loop stops once the entity list shows
        // that id at level 1 to 3.
        do {
            zombie = BattleMenuJobTest.plainZombie(host);
        } while (!Pattern.compile("\\b" + zombie + " class_1642\\['Lv\\.[1-3] ").matcher(host.run("entities")).find());
        host.run("/party ness", "hit " + zombie, "tick 1");
        // Kris, the only player, starts downed: the first attacks go to Ness alone
        host.callInGame(InGame.class, "down", "Player");

        String screen = "";
        boolean hitKris = false, roared = false;
        // Some attacks are not aimed at Kris (a roar, or a hit on Ness): defend until one is and one roar came
        for (int turn = 0; turn < 60 && !(hitKris && roared); turn++) {
            host.run("press A", "press A", "press ENTER", "tick 1");   // DEFEND, for Kris or Ness
            // Polls for up to 60 x 10 = 600 ticks for the menu; the condition does the work, so
            // the body is empty.
            for (int i = 0; i < 60 && !MENU.matcher(screen = host.run("tick 10", "screen")).find(); i++) { }
            // The menu comes back after every move, a roar too, and while Kris is down (Ness acts alone)
            assertTrue(MENU.matcher(screen).find(), screen);
            roared |= screen.contains("Zombie Roar");
            hitKris |= Pattern.compile("\\* Lv\\..* used .* on Kris\\.").matcher(screen).find();
        }
        assertTrue(host.run("packets").contains("turnbattle:direct_enemy_turn"));
        assertTrue(hitKris && roared, screen);
        // Health under 20 shows that at least one direct attack on Kris was answered with damage.
        Matcher health = Pattern.compile("health ([\\d.]+)/20\\.0").matcher(host.run("tick 40", "status"));
        assertTrue(health.find());
        assertTrue(Float.parseFloat(health.group(1)) < 20f);
    }

    /** Runs on the server thread inside the game's class loader. */
    public static final class InGame {
        /**
         * Downs the player through the battle's own downable-damage path; the null return is only
         * there because callInGame expects a value.
         */
        public static Object down(MinecraftServer s, String who) {
            class_3222 p = s.method_3760().method_14566(who);
            BattleManager.applyDownableDamage(BattleManager.activeBattles.get(p.method_5667()), p.method_5667(), p.method_6063(), s.method_3760());
            return null;
        }
    }
}
