// Stand-in for Minecraft's Scoreboard (class_269): teams by name, and each score holder's team. Not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_268> teams = new HashMap<>();
    private final Map<String, class_268> teamOf = new HashMap<>();

    /** getTeam */ public class_268 method_1153(String name) { return teams.get(name); }

    /** addTeam */
    public class_268 method_1171(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        class_268 team = new class_268(name);
        teams.put(name, team);
        return team;
    }

    /** getScoreHolderTeam */ public class_268 method_1164(String holder) { return teamOf.get(holder); }

    /** addScoreHolderToTeam */
    public boolean method_1172(String holder, class_268 team) {
        method_1195(holder);
        teamOf.put(holder, team);
        team.members.add(holder);
        return true;
    }

    /** clearTeam */
    public boolean method_1195(String holder) {
        class_268 old = teamOf.remove(holder);
        if (old == null) return false;
        old.members.remove(holder);
        return true;
    }
}
