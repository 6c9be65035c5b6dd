package com.dalraria.turnbattle;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The player's skill tree (SkillTreeScreen) and a custom vessel's skill codex (SkillCodexScreen). */
class SkillTreeJobTest {

    @Test
    void skillsAreUnlockedAndEquippedInTheTreeAndACodexUnlocksAVesselSkill() throws Exception {
        HostHarness host = HostHarness.start();
        host.run("type Kris", "press ENTER", "tick 101", "press M", "tick 1");
        // Skill tab -> the player's row: SKILL_INFO_REQUEST, and SKILL_INFO opens the tree on the soul's tab.
        host.run("click 340 74", "click 40 80", "tick 1");
        String screen = host.run("screen");
        assertTrue(screen.contains("SkillTreeScreen") && screen.contains("Skill Points: 0"), screen);

        // The node's panel (it grows over 0.22 s of real time); Unlock with no points only buzzes.
        host.run("click 33 121", "tick 1");
        // The panel grows in real time, not in ticks, so 300 ms of sleep lets it reach full size
        // before Unlock is clicked.
        Thread.sleep(300);
        host.run("click 213 190", "tick 1");
        // The buzz is the snd_damage sound; the cost is still shown, so nothing was unlocked.
        assertTrue(host.run("sounds").contains("turnbattle:snd_damage"));
        assertTrue(host.run("screen").contains("Skill Point Cost: 1"));

        // With points, Unlock (SKILL_UNLOCK) takes one and equips the skill; Unequip (SKILL_EQUIP_TOGGLE) frees its slot.
        host.run("/soulboundlevel set Player 2", "click 213 190", "tick 1");
        screen = host.run("screen");
        // After the unlock, 2 points remain and one of ten slots is in use.
        assertTrue(screen.contains("Skill Points: 2") && screen.contains("Skill Slots: 1/10") && screen.contains("Unequip"), screen);
        host.run("click 213 190", "tick 1");
        screen = host.run("screen");
        // "\n  Equip\n" matches the Equip button alone, not Unequip.
        assertTrue(screen.contains("Skill Slots: 0/10") && screen.contains("\n  Equip\n"), screen);

        // A custom vessel's codex: RECRUIT_SKILL_UNLOCK, kept by the server (the menu is opened again to read it).
        host.run("press ESCAPE", "press ESCAPE", "press ESCAPE", "press M", "tick 1",
                "click 340 93", "click 130 62", "click 140 110", "click 150 52", "type Susie", "click 200 187", "tick 1",
                "click 340 74", "click 40 100");
        screen = host.run("screen");
        // A new custom vessel starts with 3 skill points.
        assertTrue(screen.contains("SkillCodexScreen") && screen.contains("Skill Points: 3"), screen);
        // The menu is opened again so the count and "Already Unlocked" come from the server.
        host.run("click 420 70", "click 270 195", "tick 1", "press ESCAPE", "press M", "tick 1",
                "click 340 74", "click 40 100", "click 420 70");
        screen = host.run("screen");
        assertTrue(screen.contains("Skill Points: 2") && screen.contains("Already Unlocked"), screen);
    }
}
