/*
 * Defines fixed skill-tree tables and answers every name-based question about them: point cost,
 * prerequisites, slot cost, unlock rights and the matching skill enum constant. The tables are a
 * PSI tree, a Lightner tree, a human-mage tree, seven soul-mage trees keyed by SoulType, a monster
 * tree and a recruit tree. The "Unified" methods take a player's race, project that race's trees
 * onto one shared canvas through projectTree, and search the projected GlobalNode list by skill
 * name, rebuilding the projection on each call. The class-based methods instead pick a single tree
 * with treeForAll from a PlayerClass and an optional SoulType. Stat-bonus nodes are recognised
 * only by their STAT_<KEY>_<n> name, take their cost from that name, use no skill slot and are
 * left off the projected canvas. All tables are built during class initialisation and no code here
 * changes them afterwards; the only shared mutable state is the random source that breaks ties in
 * computeEffectiveClass.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Static definitions for skill trees.
 * <p>
 * Each sub-tree is projected along its own angle onto a single star-map canvas.
 * PSI + LIGHTNER are shared between races, the HUMAN_MAGE and soul mage sub-trees
 * are used by non-Monster races, MONSTER is exclusive to the Monster race:
 * <ul>
 *   <li><b>PSI</b>        — angle  90°</li>
 *   <li><b>LIGHTNER</b>   — angle 180°</li>
 *   <li><b>HUMAN_MAGE</b> — angle   0°</li>
 *   <li><b>SOUL_MAGE</b>  — angle 270°</li>
 *   <li><b>MONSTER</b>    — angle   0° (monster race only)</li>
 * </ul>
 */
public class SkillTreeDefs {

    // ── Radiating angles for the sub-trees ───────────────────────────────────
    private static final float HUMAN_MONSTER_ANGLE = 0f;    // shared by the Human / Monster trees
    /**
     * With dirX = sin(angle) and dirY = -cos(angle) in projectTree, these angles give each tree a
     * direction. 90 sends PSI along (1, 0), 180 sends LIGHTNER along (0, 1), 270 sends the soul
     * trees along (-1, 0), and 0 sends HUMAN or MONSTER along (0, -1). HUMAN and MONSTER never
     * appear together, because getAllNodesFor gives a race only one of them.
     */
    private static final float PSI_ANGLE           = 90f;
    private static final float LIGHTNER_ANGLE      = 180f;
    /**
     * All seven soul trees share this one angle, so getAllNodesForHuman stacks them on the same
     * ray and their nodes land on overlapping positions; getRenderNodesForHuman projects only one
     * of them.
     */
    private static final float SOUL_ANGLE          = 270f;
    /**
     * Each row step adds this much to a node's distance from the centre, on top of HUB_RADIUS; row
     * 3 sits at 180 + 3 * 90 = 450.
     */
    private static final float ROW_SPACING         = 90f;   // px between rows along ray

    // ── Node record ──────────────────────────────────────────────────────────

    /** (col, row) in the sub-tree's local coordinate system. */
    public record Node(String skill, int col, int row, String[] prereqs, int cost, int color, String branch) {}

    /**
     * Holds a group id with an angle and separate row and column spacing values; projectTree
     * itself receives only an angle and works with the fixed ROW_SPACING and LATERAL_FACTOR.
     */
    public record GroupPlacement(String groupId, float angleDeg, float rowSpacing, float colSpacing) {}

    // ── Global projected node — a node projected to world coordinates ────────

    /**
     * A node that has been projected from a sub-tree's local (col, row) layout
     * into world coordinates for rendering on the shared star-map canvas.
     */
    public record GlobalNode(Node node, String groupId, float worldX, float worldY) {
        /**
         * Delegates to the wrapped Node so findGlobalNode and computeEffectiveClass can match
         * projected nodes by name without unwrapping them.
         */
        public String skill() { return node.skill(); }
    }

    /**
     * Project a single sub-tree from its local (col, row) coordinate system into world space.
     * Row 0 is placed at {@code HUB_RADIUS} from the center along
     * {@code angleDeg}; column offset is applied laterally.
     */
    private static List<GlobalNode> projectTree(List<Node> tree, String groupId, float angleDeg) {
        // An empty tree, such as the getOrDefault fallback for a soul with no built tree, returns
        // here before tree.get(0) could throw.
        if (tree.isEmpty()) return List.of();

        // Root column comes from the first row-0 node (falls back to the first node's column)
        int rootCol = tree.get(0).col();
        // Column offsets are measured from this root column so the root sits on the ray itself.
        // Only the first row-0 node counts. In MONSTER_TREE the single row-0 node is MAGMA_SURGE
        // at col 2, so that tree is centred on col 2 rather than on MONSTER_SENSE's col 3. There
        // MONSTER_SENSE sits at row 5, and its four branches run inward toward rows 1 and 0.
        for (Node n : tree) if (n.row() == 0) { rootCol = n.col(); break; }

        // The radial vector (sin a, -cos a) and the lateral vector (cos a, sin a) are unit length
        // and at right angles for any angle a, because their dot product sin·cos - cos·sin is 0.
        // Radial distance and column offset therefore move a node independently; at a = 90 the two
        // vectors are (1, 0) and (0, 1).
        double rad  = Math.toRadians(angleDeg);
        double dirX = Math.sin(rad);    // radial unit vector (world)
        double dirY = -Math.cos(rad);   // radial unit vector (world)
        double perpX = Math.cos(rad);   // perpendicular (column offset) unit vector
        double perpY = Math.sin(rad);

        // Lateral column spread is proportional to the row's radial distance.
        final float LATERAL_FACTOR = 0.24f;

        // The output keeps the input order, minus stat nodes; this matters because findGlobalNode
        // returns the first name match it meets.
        List<GlobalNode> out = new ArrayList<>();
        for (Node n : tree) {
            // Because stat nodes are dropped here, findGlobalNode never finds a STAT_ name.
            // canUnlockUnified and prereqsMetUnified then give false for them and nodeCostUnified
            // gives 1, which is why skillSlotCostUnified tests isStatNode before its lookup.
            if (isStatNode(n.skill())) continue;  // stat nodes hidden from world tree
            // Converted to float so a column left of the root gives a negative offset that flips
            // the lateral direction; col 3 with rootCol 4 gives -1.
            float colOffset = n.col() - rootCol;   // negative = left of center
            // HUB_RADIUS is a compile-time constant, so row 0 lies at 180 even though the constant
            // is declared further down the class.
            float radius    = HUB_RADIUS + n.row() * ROW_SPACING;
            // Spread grows with distance, so columns fan out from the centre like a cone. Example
            // from PSI_TREE at 90 degrees: FIRE_B has col 6, row 1 and rootCol 4, giving colOffset
            // = 2, radius = 180 + 90 = 270 and lateralOffset = 270 * 0.24 * 2 = 129.6. The node
            // lands at about (270, 129.6).
            float lateralOffset = radius * LATERAL_FACTOR * colOffset;
            float wx = (float)(dirX * radius + perpX * lateralOffset);
            float wy = (float)(dirY * radius + perpY * lateralOffset);
            out.add(new GlobalNode(n, groupId, wx, wy));
        }
        return out;
    }

    /** Returns all projected nodes for a Human-race player (HUMAN_MAGE + all soul trees + shared trees). */
    public static List<GlobalNode> getAllNodesForHuman() {
        // Builds a fresh list on every call by reprojecting PSI, LIGHTNER and HUMAN_MAGE, then
        // each soul tree in SOUL_TRAIT_ORDER. findGlobalNode and computeEffectiveClass call this
        // on each use, so their cost grows with the total node count.
        List<GlobalNode> out = new ArrayList<>();
        out.addAll(projectTree(PSI_TREE,        "PSI",      PSI_ANGLE));
        out.addAll(projectTree(LIGHTNER_TREE,   "LIGHTNER", LIGHTNER_ANGLE));
        out.addAll(projectTree(HUMAN_MAGE_TREE, "HUMAN",    HUMAN_MONSTER_ANGLE));
        // Every soul tree is included whatever the player's own soul, each under its own
        // SOUL_<name> group id, so any soul skill name resolves. Stat names repeated across soul
        // trees are removed by projectTree, so those duplicates never reach findGlobalNode.
        for (SoulType soul : SOUL_TRAIT_ORDER) {
            // getOrDefault turns a soul with no built tree into an empty list, which projectTree
            // returns unchanged.
            List<Node> t = SOUL_MAGE_TREES.getOrDefault(soul, List.of());
            out.addAll(projectTree(t, "SOUL_" + soul.name(), SOUL_ANGLE));
        }
        return out;
    }

    /**
     * Returns the set of nodes to actually RENDER in the skill tree UI:
     * PSI/LIGHTNER/HUMAN_MAGE plus only the single currently-selected
     * soul tab (DETERMINATION if none is selected).
     */
    public static List<GlobalNode> getRenderNodesForHuman(SoulType selectedTab) {
        // Projects the same first three trees in the same order as getAllNodesForHuman, so their
        // render positions match the full list.
        List<GlobalNode> out = new ArrayList<>();
        out.addAll(projectTree(PSI_TREE,        "PSI",      PSI_ANGLE));
        out.addAll(projectTree(LIGHTNER_TREE,   "LIGHTNER", LIGHTNER_ANGLE));
        out.addAll(projectTree(HUMAN_MAGE_TREE, "HUMAN",    HUMAN_MONSTER_ANGLE));
        // A null tab falls back to DETERMINATION, so one soul tree is always projected; its group
        // id comes from the chosen tab, for example SOUL_PATIENCE.
        SoulType tab = selectedTab != null ? selectedTab : SoulType.DETERMINATION;
        List<Node> t = SOUL_MAGE_TREES.getOrDefault(tab, List.of());
        out.addAll(projectTree(t, "SOUL_" + tab.name(), SOUL_ANGLE));
        return out;
    }

    /** Returns all projected nodes for a Monster-race player (MONSTER + shared trees). */
    public static List<GlobalNode> getAllNodesForMonster() {
        // Monster players get MONSTER_TREE on the 0-degree ray in place of HUMAN_MAGE and no soul
        // trees at all, so soul skills never resolve through the Unified methods for this race.
        List<GlobalNode> out = new ArrayList<>();
        out.addAll(projectTree(PSI_TREE,      "PSI",      PSI_ANGLE));
        out.addAll(projectTree(LIGHTNER_TREE, "LIGHTNER", LIGHTNER_ANGLE));
        out.addAll(projectTree(MONSTER_TREE,  "MONSTER",  HUMAN_MONSTER_ANGLE));
        return out;
    }

    /** All projected nodes for the player's current race. */
    public static List<GlobalNode> getAllNodesFor(BattleData.PlayerProgress prog) {
        // Only playerRace is read from the progress object; the player's class and soul play no
        // part in which trees are searched.
        return getAllNodesFor(prog.playerRace);
    }

    public static List<GlobalNode> getAllNodesFor(CharacterRace race) {
        // Any race other than MONSTER, null included, gets the human set; comparing with == does
        // not throw on null.
        return race == CharacterRace.MONSTER ? getAllNodesForMonster() : getAllNodesForHuman();
    }

    /** Finds a global node by skill name, or null if not found. */
    public static GlobalNode findGlobalNode(String skillName, BattleData.PlayerProgress prog) {
        // Linear search over a freshly projected list. The first node whose name matches wins, in
        // the order PSI, LIGHTNER, HUMAN or MONSTER, then the soul trees.
        for (GlobalNode gn : getAllNodesFor(prog)) {
            if (gn.skill().equals(skillName)) return gn;
        }
        // Null both for unknown names and for every stat node, since projection leaves those out.
        return null;
    }

    /** True for any node present in the trees of the player's race. */
    public static boolean canUnlockUnified(String skillName, BattleData.PlayerProgress prog) {
        // Membership in the race's projected trees is the whole test; prerequisites, point cost
        // and class are checked by other methods such as prereqsMetUnified.
        return findGlobalNode(skillName, prog) != null;
    }

    /** Check prerequisites before allowing unlock. */
    public static boolean prereqsMetUnified(String skillName, Set<String> unlocked, BattleData.PlayerProgress prog) {
        // An unknown name or a stat name counts as not met, because there is no node to read
        // prerequisites from.
        GlobalNode gn = findGlobalNode(skillName, prog);
        if (gn == null) return false;
        // Every listed prerequisite must be in the unlocked set. A root with an empty array passes
        // at once, and a node with two entries, such as PER_APEX, needs both.
        for (String req : gn.node().prereqs()) {
            if (!unlocked.contains(req)) return false;
        }
        return true;
    }

    public static int nodeCostUnified(String skillName, BattleData.PlayerProgress prog) {
        GlobalNode gn = findGlobalNode(skillName, prog);
        // Falls back to 1 point when the name is not in the race's projected trees, which includes
        // every stat node; nodeCost, by contrast, prices stat nodes from their name through
        // statNodeCost.
        return gn != null ? gn.node().cost() : 1;
    }

    // ── Skill-slot cost ──────────────────────────────────────────────────────
    //
    // Stat-bundle nodes are passive and use no skill slot — they always
    // return 0. Real skill nodes cost {@code ceil(pointCost / 2)} slots,
    // so cheap 1-point basics use 1 slot, mid-tier 3-point basics use 2,
    // and 7–8 point variants use 4. The result floor is 1 so
    // every real skill always takes at least one slot.
    public static int skillSlotCostUnified(String skillName, BattleData.PlayerProgress prog) {
        // Stat nodes are tested first because nodeCostUnified cannot find them and would price
        // them at 1 point, which is 1 slot.
        if (isStatNode(skillName)) return 0;
        int pointCost = nodeCostUnified(skillName, prog);
        // Dividing by 2.0 keeps the half so ceil rounds up: 1 point gives 1 slot, 3 gives
        // ceil(1.5) = 2, 8 gives 4, and SNOWGRAVE's 45 gives 23. The max(1, ...) only changes the
        // result for a cost of 0 or less.
        return Math.max(1, (int)Math.ceil(pointCost / 2.0));
    }

    /**
     * Resolve a BattleSkill object by looking it up by name in the
     * skill enum that matches the node's group.
     */
    public static BattleSkill resolveSkill(GlobalNode gn) {
        // A null node resolves to null rather than throwing, so the result of findGlobalNode can
        // be passed straight in.
        if (gn == null) return null;
        // The group id set by the getAllNodes* methods chooses which enum is searched; each enum
        // is queried only for its own group's nodes.
        String g = gn.groupId();
        if (g.equals("PSI"))      return psiByName(gn.skill());
        if (g.equals("LIGHTNER")) return lightnerByName(gn.skill());
        if (g.equals("HUMAN"))    return humanMageByName(gn.skill());
        if (g.equals("MONSTER"))  return monsterSkillByName(gn.skill());
        if (g.equals("ORI"))      return oriSkillByName(gn.skill());
        // All SOUL_ groups share the one SoulMageSkill enum, so the soul suffix in the id does not
        // affect which constant is returned.
        if (g.startsWith("SOUL_"))return soulMageSkillByName(gn.skill());
        // Unknown group ids give null here; a name missing from the chosen enum also gives null
        // through the ByName helpers.
        return null;
    }

    // ── Dominant-group class computation ─────────────────────────────────────
    // The player's effective class is whichever class group they have the most
    // unlocked skills from.  Ties are broken randomly.
    private static final Random CLASS_TIE_RNG = new Random();

    /**
     * Maps group ids to classes with the same branches resolveSkill uses. All seven SOUL_ groups
     * become SOUL_MAGE, so their counts add together in computeEffectiveClass.
     */
    private static PlayerClass mapGroupToClass(String groupId) {
        if (groupId.equals("PSI"))      return PlayerClass.PSI_USER;
        if (groupId.equals("LIGHTNER")) return PlayerClass.LIGHTNER;
        if (groupId.equals("HUMAN"))    return PlayerClass.HUMAN_MAGE;
        if (groupId.equals("MONSTER"))  return PlayerClass.MONSTER;
        if (groupId.equals("ORI"))      return PlayerClass.ORI;
        if (groupId.startsWith("SOUL_")) return PlayerClass.SOUL_MAGE;
        // Unknown ids give null, and computeEffectiveClass skips those nodes.
        return null;
    }

    /**
     * Computes the player's effective class by counting unlocked skills per
     * class group.  The class with the most unlocked skills wins; ties are
     * broken randomly.  Defaults to PSI_USER if no skills are unlocked.
     */
    public static PlayerClass computeEffectiveClass(BattleData.PlayerProgress prog) {
        // EnumMap keeps counts in PlayerClass declaration order, which fixes the order of the tie
        // list built below.
        Map<PlayerClass, Integer> counts = new EnumMap<>(PlayerClass.class);
        // Only projected nodes are counted, so stat nodes never sway the class. For a Human-race
        // player, unlocked skills from every soul tree count toward SOUL_MAGE.
        for (GlobalNode gn : getAllNodesFor(prog)) {
            // Names in unlockedSkills that are not in the race's projected trees are simply not
            // counted.
            if (!prog.unlockedSkills.contains(gn.skill())) continue;
            PlayerClass mapped = mapGroupToClass(gn.groupId());
            if (mapped != null) counts.merge(mapped, 1, Integer::sum);
        }
        // With nothing counted, PSI_USER is returned without using the random source.
        if (counts.isEmpty()) return PlayerClass.PSI_USER;
        // Runs only on a non-empty map, so Collections.max cannot throw NoSuchElementException
        // here.
        int max = Collections.max(counts.values());
        List<PlayerClass> top = new ArrayList<>();
        for (Map.Entry<PlayerClass, Integer> e : counts.entrySet()) {
            // getValue() returns an Integer and max is an int, so == unboxes and compares numbers,
            // not object identity.
            if (e.getValue() == max) top.add(e.getKey());
        }
        // Ties are broken by CLASS_TIE_RNG, so repeated calls with the same progress can return
        // different classes. Example: PSI 3, SOUL_MAGE 3 and LIGHTNER 1 give max 3 and two tied
        // classes in top, each picked with chance one half.
        return top.size() == 1 ? top.get(0) : top.get(CLASS_TIE_RNG.nextInt(top.size()));
    }



    // ══════════════════════════════════════════════════════════════════════════
    // PSI tree — radial angle 90°
    // ══════════════════════════════════════════════════════════════════════════

    private static final List<Node> PSI_TREE = List.of(
        // Root
        new Node("FIRE_A",    4,0, new String[]{},          1,0xFF4444,"Root"),
        // Branch A — col 6: Fire tiers in one chain
        new Node("FIRE_B",    6,1, new String[]{"FIRE_A"},   3,0xFF4444,"Offense"),
        new Node("FIRE_G",    6,2, new String[]{"FIRE_B"},   8,0xFF6644,"Offense"),
        new Node("FIRE_O",    6,3, new String[]{"FIRE_G"},  10,0xFFAA22,"Offense"),
        // Branch B — col 7: Rockin tiers in one chain, continuing into Starstorm.
        new Node("ROCKIN_A",  7,1, new String[]{"FIRE_A"},    3,0xFF6600,"Offense"),
        new Node("ROCKIN_B",  7,2, new String[]{"ROCKIN_A"}, 10,0xFF6600,"Offense"),
        new Node("ROCKIN_G",  7,3, new String[]{"ROCKIN_B"}, 12,0xFF8800,"Offense"),
        new Node("ROCKIN_O",  7,4, new String[]{"ROCKIN_G"}, 12,0xFFAA00,"Offense"),
        new Node("STARSTORM_A",7,5,new String[]{"ROCKIN_O"}, 14,0xFFDDAA,"Offense"),
        new Node("STARSTORM_O",7,6,new String[]{"STARSTORM_A"},14,0xFFFFCC,"Offense"),

        // Branch C — col 3: Thunder tiers in one chain
        new Node("THUNDER_A", 3,1, new String[]{"FIRE_A"},   2,0xFFFF44,"Control"),  // entry diagonal from fire (col4→3)
        new Node("THUNDER_B", 3,2, new String[]{"THUNDER_A"}, 3, 0xFFFF44, "Control"),
        new Node("THUNDER_G", 3,3, new String[]{"THUNDER_B"}, 8, 0xFFFF88, "Control"),
        new Node("THUNDER_O", 3,4, new String[]{"THUNDER_G"}, 12, 0xFFFFBB, "Control"),
        new Node("FREEZE_A",  2,2, new String[]{"THUNDER_A"}, 2, 0x44DDFF, "Control"),  // col 2 — short branch splits off Thunder
        new Node("FREEZE_B",  2,3, new String[]{"FREEZE_A"},   3,0x44DDFF,"Control"),
        new Node("FREEZE_G",  2,4, new String[]{"FREEZE_B"},   8,0x88EEFF,"Control"),
        new Node("FREEZE_O",  2,5, new String[]{"FREEZE_G"},  12,0xBBFFFF,"Control"),
        // Branch D — col 4: Magnet, Hypnosis, Brainshock
        new Node("MAGNET",    4,2, new String[]{"THUNDER_A"}, 3, 0x44FF88, "Control"),
        new Node("HYPNOSIS_A", 4,3, new String[]{"MAGNET"}, 3, 0xAA44FF, "Control"),  // 3 pts
        new Node("HYPNOSIS_B", 4,4, new String[]{"HYPNOSIS_A"},10,0xCC88FF,"Control"), // 10 pts
        new Node("BRAINSHOCK", 5,4, new String[]{"HYPNOSIS_A"},10,0xFF44FF,"Control"), // 10 pts
        // Branch E — SPY, off Thunder
        new Node("SPY", 5, 2, new String[]{"THUNDER_A"}, 3, 0xAAFFDD, "Control"),
        // Branch Recovery — col 1: LifeUp tiers + Shield / Offense (col 0).
        new Node("LIFEUP_A",  1,1, new String[]{"FIRE_A"},   1, 0x44FF44, "Support"),
        new Node("LIFEUP_B",  1,2, new String[]{"LIFEUP_A"}, 3, 0x44FF44, "Support"),
        new Node("LIFEUP_G",  1,3, new String[]{"LIFEUP_B"}, 8, 0x88FF88, "Support"),
        new Node("LIFEUP_O",  1,4, new String[]{"LIFEUP_G"},12, 0xCCFFCC, "Support"),
        new Node("SHIELD_A",  0,2, new String[]{"LIFEUP_A"}, 2, 0x4488FF, "Support"),   // off LifeUp A at row 2 (col1→0)
        new Node("SHIELD_B",  0,3, new String[]{"SHIELD_A"},10,0x88BBFF,"Support"),
        new Node("OFFENSE_A", 0,4, new String[]{"SHIELD_B"},  8,0xFFDD44,"Support"),
        new Node("OFFENSE_O", 0,5, new String[]{"OFFENSE_A"}, 14,0xFFFF88,"Support")
    );

    // ══════════════════════════════════════════════════════════════════════════
    // LIGHTNER tree — radial angle 180°
    // ══════════════════════════════════════════════════════════════════════════
    //
    // 3 branches: Combat (cols 1-2), Healing (cols 3-4), Mercy (cols 5-6).

    private static final List<Node> LIGHTNER_TREE = List.of(
        new Node("RUDE_BUSTER",      3,0, new String[]{},           1,0xFF4444,"Root"),
        // Combat branch — cols 1-2
        new Node("ICE_SHOCK",        1,1, new String[]{"RUDE_BUSTER"}, 2, 0x44DDFF, "Combat"),
        new Node("GLITTER_BOMB",     2,1, new String[]{"RUDE_BUSTER"}, 3,0xFFAA44,"Combat"),
        new Node("SNOWGRAVE",        1,2, new String[]{"ICE_SHOCK"}, 45,0xAAEEFF,"Combat"),
        new Node("RUDE_BUSTER_PLUS", 2,2, new String[]{"GLITTER_BOMB"},10,0xFF6666,"Combat"),
        new Node("RED_BUSTER",       2,3, new String[]{"RUDE_BUSTER_PLUS"},18,0xFF2222,"Combat"),
        new Node("X_SLASH",          1,3, new String[]{"SNOWGRAVE"}, 20,0xFF88CC,"Combat"),
        new Node("GIGAFLARE",        2,4, new String[]{"RED_BUSTER"},12,0xFFDD44,"Combat"),
        // Healing branch — col 3 (straight down from root), Shining Soul at col 4
        new Node("HEAL_PRAYER",      3,1, new String[]{"RUDE_BUSTER"},  1, 0x44FF44, "Healing"),
        new Node("DUAL_HEAL",        3,2, new String[]{"HEAL_PRAYER"},  3, 0x44FF44, "Healing"),
        new Node("ANGELIC_HALO",     3,3, new String[]{"DUAL_HEAL"},   8, 0xAAFFAA, "Healing"),
        new Node("WARD",             3,4, new String[]{"ANGELIC_HALO"}, 10, 0x4488FF, "Healing"),
        new Node("GREAT_SHIELD",     3,5, new String[]{"WARD"},        12, 0x88BBFF, "Healing"),
        new Node("SHINING_SOUL",     4,3, new String[]{"ANGELIC_HALO"}, 15, 0xFFFFCC, "Healing"),
        // Mercy branch — cols 5-6
        new Node("PACIFY",           5,1, new String[]{"RUDE_BUSTER"},  2, 0xFFAAFF, "Mercy"),
        new Node("LULLABY",          5,2, new String[]{"PACIFY"},  3, 0xBB88FF, "Mercy"),
        new Node("C_ACTION",         6,2, new String[]{"PACIFY"},8,0xFFCCFF,"Mercy")
    );

    // ══════════════════════════════════════════════════════════════════════════
    // HUMAN_MAGE tree — radial angle 0°
    // ══════════════════════════════════════════════════════════════════════════
    //
    // 3 branches: Mercy (cols 5-6), Status (cols 0-1),
    //             Combat (col 3).

    private static final List<Node> HUMAN_MAGE_TREE = List.of(
        new Node("ACT_CHECK",    3,0, new String[]{},              1,0x44FFAA,"Root"),
        new Node("ACT_CHALLENGE",3,1, new String[]{"ACT_CHECK"},   3,0x44FFAA,"TP"),
        // Status branch — cols 0-1
        new Node("ACT_FLIRT",    1,1, new String[]{"ACT_CHECK"},   1,0xFF88FF,"Status"),
        new Node("ACT_COMFORT",  1,2, new String[]{"ACT_FLIRT"},   2,0xAA88FF,"Status"),
        new Node("ACT_SING",     1,3, new String[]{"ACT_COMFORT"}, 3,0x8888FF,"Status"),
        new Node("ACT_BECKON",   0,3, new String[]{"ACT_SING"}, 8,0xFF8844,"Status"),
        // Combat branch — straight down col 3
        new Node("ACT_HUM",      3,2, new String[]{"ACT_CHALLENGE"},  2, 0x44FF88, "Combat"),
        new Node("ACT_THREATEN", 3,3, new String[]{"ACT_HUM"}, 3,0xFF6644,"Combat"),
        new Node("ACT_INSPIRE",  3,4, new String[]{"ACT_THREATEN"}, 12,0xFFBB44,"Combat"),
        new Node("ACT_INVOKE",   3,5, new String[]{"ACT_INSPIRE"}, 12,0xFF4488,"Combat"),
        // Mercy branch — cols 5-6 (SPARE, then TALK/PLEAD parallel)
        new Node("ACT_SPARE",    5,1, new String[]{"ACT_CHECK"},  2, 0xFFDDFF, "Mercy"),
        new Node("ACT_TALK",     5,2, new String[]{"ACT_SPARE"},8,0xFFCCFF,"Mercy"),
        new Node("ACT_PLEAD",    6,2, new String[]{"ACT_SPARE"},8,0xFFAAFF,"Mercy"),
        new Node("ACT_ENTREAT",  6,3, new String[]{"ACT_PLEAD"}, 10,0xFF88FF,"Mercy")
    );

    // ══════════════════════════════════════════════════════════════════════════
    // Stat nodes
    // ══════════════════════════════════════════════════════════════════════════
    // Naming convention: STAT_<KEY>_<AMOUNT>  e.g. STAT_OFF_1, STAT_LUCK_3
    // Cost: 2 / 4 / 8 for +1 / +2 / +3 respectively.
    // They consume no skill slot and are hidden from the projected world tree.
    public static final String[] STAT_KEYS    = {"OFF","DEF","SPD","IQ","VIT","LUCK"};
    /**
     * Parallel to STAT_COSTS: index i holds an amount and STAT_COSTS[i] its cost, so amount 2
     * costs 4 points.
     */
    public static final int[]    STAT_AMOUNTS = {1, 2, 3};
    /**
     * statNodeCost encodes the same 1→2, 2→4, 3→8 mapping in its own switch rather than reading
     * this array, so a change here has to be mirrored there.
     */
    public static final int[]    STAT_COSTS   = {2, 4, 8};

    /** True if the node name encodes a stat bonus rather than a combat skill. */
    public static boolean isStatNode(String name) {
        // Null and any name without the STAT_ prefix return false at once. The loop then accepts
        // only exact STAT_<KEY>_<1..3> names, so STAT_OFF_4 or STAT_off_1 are not stat nodes and
        // are treated as ordinary skills everywhere.
        if (name == null || !name.startsWith("STAT_")) return false;
        for (String k : STAT_KEYS)
            for (int i = 1; i <= 3; i++)
                if (name.equals("STAT_" + k + "_" + i)) return true;
        return false;
    }

    /** Parse the flat amount (1, 2, or 3) from a stat node name, or 0 if not a stat node. */
    public static int statNodeAmount(String name) {
        // The isStatNode guard ensures the suffix after the last underscore is 1, 2 or 3, so the
        // default arm is never reached for names that pass it.
        if (!isStatNode(name)) return 0;
        return switch (name.substring(name.lastIndexOf('_') + 1)) { case "1"->1; case "2"->2; case "3"->3; default->0; };
    }

    /** Human-readable display name, e.g. "+2 Offense". */
    public static String statNodeDisplayName(String name) {
        // Non-stat names come back unchanged, so callers can pass any skill name.
        if (!isStatNode(name)) return name;
        int amt = statNodeAmount(name);
        // The substring strips the five-character "STAT_" prefix and the amount suffix;
        // STAT_LUCK_3 gives LUCK and the result "+3 Luck". The SPD key is displayed as Magic.
        String stat = switch (name.substring(5, name.lastIndexOf('_'))) {
            case "OFF"  -> "Offense";
            case "DEF"  -> "Defense";
            case "SPD"  -> "Magic";
            case "IQ"   -> "IQ";
            case "VIT"  -> "Vitality";
            case "LUCK" -> "Luck";
            // isStatNode admits only the six keys listed above, so this default is never reached
            // for names that pass it.
            default     -> name.substring(5, name.lastIndexOf('_'));
        };
        return "+" + amt + " " + stat;
    }

    /** Unlock cost for this stat node. */
    public static int statNodeCost(String name) {
        // Amount 0, which any non-stat name yields, costs 0. nodeCost uses this in place of a stat
        // Node's own cost field, so BRAVERY's STAT_LUCK_2, listed at 8, costs 4 through nodeCost.
        return switch (statNodeAmount(name)) { case 1->2; case 2->4; case 3->8; default->0; };
    }

    /** Stat array index (OFF=0…LUCK=5), or -1 if not a stat node. */
    public static int statNodeStatIndex(String name) {
        // The switch repeats the STAT_KEYS order; reordering that array without changing this
        // switch would make the two disagree.
        if (!isStatNode(name)) return -1;
        String inner = name.substring(5, name.lastIndexOf('_'));
        return switch (inner) { case "OFF"->0; case "DEF"->1; case "SPD"->2;
                                case "IQ"->3;  case "VIT"->4; case "LUCK"->5; default->-1; };
    }

    /** Returns a human-readable description of what this stat node grants. */
    public static String statNodeDescription(String name) {
        // Unlike the other stat helpers this does not call isStatNode first, so the caller must
        // pass a stat name; for such a name the amount is 1 to 3.
        int amt = statNodeAmount(name);
        String inner = name.substring(5, name.lastIndexOf('_'));  // e.g. "OFF", "DEF", etc.
        // Each stat turns the amount into an effect with its own factor: STAT_OFF_2 reads 36%,
        // STAT_VIT_3 reads 45 max HP, and STAT_IQ_3 reads 1.5 TP. SPD and IQ multiply by float
        // constants, so their text is whatever Java's float-to-string conversion produces.
        return switch (inner) {
            case "OFF"  -> "Permanently increases BASH damage by " + (amt * 18) + "%. Lost if soul is rerolled.";
            case "DEF"  -> "Permanently reduces incoming damage by " + amt + " flat. Lost if soul is rerolled.";
            case "SPD"  -> "Permanently increases skill effectiveness by " + (amt * 1.7f) + "%. Lost if soul is rerolled.";
            case "IQ"   -> "Permanently increases TP gained per graze by " + (amt * 0.5f) + ". Lost if soul is rerolled.";
            case "VIT"  -> "Permanently increases max HP by " + (amt * 15) + ". Lost if soul is rerolled.";
            case "LUCK" -> "Permanently increases critical hit chance by " + amt + "%. Lost if soul is rerolled.";
            default     -> "Grants +" + amt + " to a stat. Lost if soul is rerolled.";
        };
    }

    /**
     * Fixes the order in which getAllNodesForHuman appends soul trees, and so which soul node
     * findGlobalNode meets first.
     */
    private static final SoulType[] SOUL_TRAIT_ORDER = {
            SoulType.DETERMINATION, SoulType.PERSEVERANCE, SoulType.INTEGRITY,
            SoulType.PATIENCE, SoulType.JUSTICE, SoulType.BRAVERY, SoulType.KINDNESS};
    /**
     * Distance of row 0 from the canvas centre; later rows add ROW_SPACING each.
     */
    private static final float HUB_RADIUS = 180f;
    /**
     * Filled only by buildSoulTree from the static block below. For a soul with no entry, getTree
     * returns null from get, while getSoulTree and the Human projection fall back to an empty
     * list.
     */
    private static final Map<SoulType, List<Node>> SOUL_MAGE_TREES = new EnumMap<>(SoulType.class);

    static {
        // Each soul tree roots at col 2 row 0 and keeps its stat chains on cols 8 and 9. Stat
        // nodes reuse global STAT_ names, so one name appears in several trees with different
        // prerequisites; STAT_OFF_1 appears in DETERMINATION, JUSTICE and BRAVERY.
        buildSoulTree(SoulType.DETERMINATION, Arrays.asList(
                new Node("DET_STRIKE", 2, 0, new String[]{}, 1, 0xFF0000, "Root"),
                new Node("DET_MEND", 0, 1, new String[]{"DET_STRIKE"}, 1, 0xFF4444, "Support"),
                new Node("DET_STRIKE_P", 2, 1, new String[]{"DET_STRIKE"}, 3, 0xFF0000, "Attack"),
                new Node("DET_PULSE", 3, 1, new String[]{"DET_STRIKE"}, 2, 0xFF0000, "Attack"),
                new Node("DET_BARRIER", 1, 2, new String[]{"DET_MEND"}, 2, 0xFF4444, "Support"),
                new Node("DET_MEND_P", 0, 2, new String[]{"DET_MEND"}, 3, 0xFF4444, "Support"),
                new Node("DET_STRIKE_PP", 2, 2, new String[]{"DET_STRIKE_P"}, 5, 0xFF0000, "Attack"),
                new Node("DET_PULSE_P", 3, 2, new String[]{"DET_PULSE"}, 3, 0xFF0000, "Attack"),
                new Node("DET_SURGE", 4, 2, new String[]{"DET_PULSE"}, 3, 0xFF0000, "Attack"),
                new Node("DET_MEND_PP", 0, 3, new String[]{"DET_MEND_P"}, 5, 0xFF4444, "Support"),
                new Node("DET_PULSE_PP", 3, 3, new String[]{"DET_PULSE_P"}, 5, 0xFF0000, "Attack"),
                new Node("DET_SURGE_P", 4, 3, new String[]{"DET_SURGE"}, 4, 0xFF0000, "Attack"),
                new Node("DET_BIND", 5, 3, new String[]{"DET_SURGE"}, 3, 0xFF0000, "Attack"),
                new Node("DET_SURGE_PP", 4, 4, new String[]{"DET_SURGE_P"}, 6, 0xFF0000, "Attack"),
                new Node("DET_CHANNEL", 6, 4, new String[]{"DET_BIND"}, 8, 0xFF0000, "Attack"),
                new Node("DET_APEX", 7, 5, new String[]{"DET_CHANNEL"}, 10, 0xFF0000, "Attack"),
                new Node("DET_APEX_P", 7, 6, new String[]{"DET_APEX"}, 5, 0xFF0000, "Attack"),
                new Node("DET_APEX_PP", 7, 7, new String[]{"DET_APEX_P"}, 7, 0xFF0000, "Attack"),
                new Node("STAT_OFF_1", 8, 2, new String[]{"DET_STRIKE"}, 2, 0xFF6666, "Stats"),
                new Node("STAT_VIT_1", 9, 2, new String[]{"DET_STRIKE"}, 2, 0xFF6666, "Stats"),
                new Node("STAT_OFF_2", 8, 3, new String[]{"STAT_OFF_1"}, 4, 0xFF4444, "Stats"),
                new Node("STAT_VIT_2", 9, 3, new String[]{"STAT_VIT_1"}, 4, 0xFF4444, "Stats"),
                new Node("STAT_OFF_3", 8, 4, new String[]{"STAT_OFF_2"}, 8, 0xFF2222, "Stats"),
                new Node("STAT_VIT_3", 9, 4, new String[]{"STAT_VIT_2"}, 8, 0xFF2222, "Stats")));
        // PER_APEX needs both PER_BIND and PER_CHANNEL, and PER_CHANNEL comes off the support-side
        // PER_BARRIER, so reaching the apex takes two separate lines.
        buildSoulTree(SoulType.PERSEVERANCE, Arrays.asList(
                new Node("PER_STRIKE", 2, 0, new String[]{}, 1, 0xAA00FF, "Root"),
                new Node("PER_MEND", 0, 1, new String[]{"PER_STRIKE"}, 1, 0xBB44FF, "Support"),
                new Node("PER_STRIKE_P", 2, 1, new String[]{"PER_STRIKE"}, 3, 0xAA00FF, "Attack"),
                new Node("PER_PULSE", 3, 1, new String[]{"PER_STRIKE"}, 2, 0xAA00FF, "Attack"),
                new Node("PER_MEND_P", 0, 2, new String[]{"PER_MEND"}, 3, 0xBB44FF, "Support"),
                new Node("PER_BARRIER", 1, 2, new String[]{"PER_MEND"}, 2, 0xBB44FF, "Support"),
                new Node("PER_STRIKE_PP", 2, 2, new String[]{"PER_STRIKE_P"}, 5, 0xAA00FF, "Attack"),
                new Node("PER_PULSE_P", 3, 2, new String[]{"PER_PULSE"}, 3, 0xAA00FF, "Attack"),
                new Node("PER_SURGE", 4, 2, new String[]{"PER_PULSE"}, 3, 0xAA00FF, "Attack"),
                new Node("PER_MEND_PP", 0, 3, new String[]{"PER_MEND_P"}, 5, 0xBB44FF, "Support"),
                new Node("PER_PULSE_PP", 3, 3, new String[]{"PER_PULSE_P"}, 5, 0xAA00FF, "Attack"),
                new Node("PER_SURGE_P", 4, 3, new String[]{"PER_SURGE"}, 3, 0xAA00FF, "Attack"),
                new Node("PER_BIND", 5, 3, new String[]{"PER_SURGE"}, 3, 0xAA00FF, "Attack"),
                new Node("PER_CHANNEL", 6, 3, new String[]{"PER_BARRIER"}, 8, 0xAA00FF, "Attack"),
                new Node("PER_SURGE_PP", 4, 4, new String[]{"PER_SURGE_P"}, 5, 0xAA00FF, "Attack"),
                new Node("PER_BIND_P", 5, 4, new String[]{"PER_BIND"}, 3, 0xAA00FF, "Attack"),
                new Node("PER_APEX", 7, 4, new String[]{"PER_BIND", "PER_CHANNEL"}, 10, 0xBB44FF, "Attack"),
                new Node("PER_BIND_PP", 5, 5, new String[]{"PER_BIND_P"}, 5, 0xAA00FF, "Attack"),
                new Node("PER_APEX_P", 7, 5, new String[]{"PER_APEX"}, 5, 0xAA00FF, "Attack"),
                new Node("PER_APEX_PP", 7, 6, new String[]{"PER_APEX_P"}, 7, 0xAA00FF, "Attack"),
                new Node("STAT_DEF_1", 8, 2, new String[]{"PER_STRIKE"}, 2, 0xBB66FF, "Stats"),
                new Node("STAT_LUCK_1", 9, 2, new String[]{"PER_STRIKE"}, 2, 0xBB66FF, "Stats"),
                new Node("STAT_DEF_2", 8, 3, new String[]{"STAT_DEF_1"}, 4, 0x9900EE, "Stats"),
                new Node("STAT_LUCK_2", 9, 3, new String[]{"STAT_LUCK_1"}, 4, 0x9900EE, "Stats"),
                new Node("STAT_DEF_3", 8, 4, new String[]{"STAT_DEF_2"}, 8, 0x7700BB, "Stats"),
                new Node("STAT_LUCK_3", 9, 4, new String[]{"STAT_LUCK_2"}, 8, 0x7700BB, "Stats")));
        // INTEGRITY chains INT_BARRIER off INT_PULSE and INT_SURGE off INT_BARRIER, and its stat
        // chains start from INT_PULSE rather than the root.
        buildSoulTree(SoulType.INTEGRITY, Arrays.asList(
                new Node("INT_STRIKE", 2, 0, new String[]{}, 1, 0x0066FF, "Root"),
                new Node("INT_MEND", 0, 1, new String[]{"INT_STRIKE"}, 1, 0x4488FF, "Support"),
                new Node("INT_STRIKE_P", 2, 1, new String[]{"INT_STRIKE"}, 3, 0x0066FF, "Attack"),
                new Node("INT_PULSE", 3, 1, new String[]{"INT_STRIKE"}, 2, 0x0066FF, "Attack"),
                new Node("INT_MEND_P", 0, 2, new String[]{"INT_MEND"}, 3, 0x4488FF, "Support"),
                new Node("INT_BARRIER", 1, 2, new String[]{"INT_PULSE"}, 2, 0x0066FF, "Attack"),
                new Node("INT_STRIKE_PP", 2, 2, new String[]{"INT_STRIKE_P"}, 5, 0x0066FF, "Attack"),
                new Node("INT_PULSE_P", 3, 2, new String[]{"INT_PULSE"}, 3, 0x0066FF, "Attack"),
                new Node("INT_SURGE", 4, 2, new String[]{"INT_BARRIER"}, 3, 0x0066FF, "Attack"),
                new Node("INT_MEND_PP", 0, 3, new String[]{"INT_MEND_P"}, 5, 0x4488FF, "Support"),
                new Node("INT_PULSE_PP", 3, 3, new String[]{"INT_PULSE_P"}, 5, 0x0066FF, "Attack"),
                new Node("INT_SURGE_P", 4, 3, new String[]{"INT_SURGE"}, 4, 0x0066FF, "Attack"),
                new Node("INT_BIND", 5, 3, new String[]{"INT_SURGE"}, 3, 0x0066FF, "Attack"),
                new Node("INT_SURGE_PP", 4, 4, new String[]{"INT_SURGE_P"}, 6, 0x0066FF, "Attack"),
                new Node("INT_CHANNEL", 6, 4, new String[]{"INT_BIND"}, 8, 0x0066FF, "Attack"),
                new Node("INT_APEX", 7, 5, new String[]{"INT_CHANNEL"}, 10, 0x0066FF, "Attack"),
                new Node("INT_APEX_P", 7, 6, new String[]{"INT_APEX"}, 5, 0x0066FF, "Attack"),
                new Node("INT_APEX_PP", 7, 7, new String[]{"INT_APEX_P"}, 7, 0x0066FF, "Attack"),
                new Node("STAT_DEF_1", 8, 2, new String[]{"INT_PULSE"}, 2, 0x4477CC, "Stats"),
                new Node("STAT_IQ_1", 9, 2, new String[]{"INT_PULSE"}, 2, 0x4477CC, "Stats"),
                new Node("STAT_DEF_2", 8, 3, new String[]{"STAT_DEF_1"}, 4, 0x224499, "Stats"),
                new Node("STAT_IQ_2", 9, 3, new String[]{"STAT_IQ_1"}, 4, 0x224499, "Stats"),
                new Node("STAT_DEF_3", 8, 4, new String[]{"STAT_DEF_2"}, 8, 0x113377, "Stats"),
                new Node("STAT_IQ_3", 9, 4, new String[]{"STAT_IQ_2"}, 8, 0x113377, "Stats")));
        // PATIENCE has no row-1 Pulse: PAT_PULSE starts at row 3 from PAT_BARRIER. This puts its
        // Pulse-to-Apex nodes two rows lower than DETERMINATION's, down to row 9, and its stat
        // chains start at row 3.
        buildSoulTree(SoulType.PATIENCE, Arrays.asList(
                new Node("PAT_STRIKE", 2, 0, new String[]{}, 1, 0x00DDFF, "Root"),
                new Node("PAT_MEND", 0, 1, new String[]{"PAT_STRIKE"}, 1, 0x44EEFF, "Support"),
                new Node("PAT_STRIKE_P", 2, 1, new String[]{"PAT_STRIKE"}, 3, 0x00DDFF, "Attack"),
                new Node("PAT_MEND_P", 0, 2, new String[]{"PAT_MEND"}, 3, 0x44EEFF, "Support"),
                new Node("PAT_BARRIER", 1, 2, new String[]{"PAT_MEND"}, 2, 0x44EEFF, "Support"),
                new Node("PAT_STRIKE_PP", 2, 2, new String[]{"PAT_STRIKE_P"}, 5, 0x00DDFF, "Attack"),
                new Node("PAT_MEND_PP", 0, 3, new String[]{"PAT_MEND_P"}, 5, 0x44EEFF, "Support"),
                new Node("PAT_PULSE", 3, 3, new String[]{"PAT_BARRIER"}, 2, 0x00DDFF, "Attack"),
                new Node("PAT_PULSE_P", 3, 4, new String[]{"PAT_PULSE"}, 3, 0x00DDFF, "Attack"),
                new Node("PAT_SURGE", 4, 4, new String[]{"PAT_PULSE"}, 3, 0x00DDFF, "Attack"),
                new Node("PAT_PULSE_PP", 3, 5, new String[]{"PAT_PULSE_P"}, 5, 0x00DDFF, "Attack"),
                new Node("PAT_SURGE_P", 4, 5, new String[]{"PAT_SURGE"}, 4, 0x00DDFF, "Attack"),
                new Node("PAT_BIND", 5, 5, new String[]{"PAT_SURGE"}, 3, 0x00DDFF, "Attack"),
                new Node("PAT_SURGE_PP", 4, 6, new String[]{"PAT_SURGE_P"}, 6, 0x00DDFF, "Attack"),
                new Node("PAT_CHANNEL", 6, 6, new String[]{"PAT_BIND"}, 8, 0x00DDFF, "Attack"),
                new Node("PAT_APEX", 7, 7, new String[]{"PAT_CHANNEL"}, 10, 0x00DDFF, "Attack"),
                new Node("PAT_APEX_P", 7, 8, new String[]{"PAT_APEX"}, 5, 0x00DDFF, "Attack"),
                new Node("PAT_APEX_PP", 7, 9, new String[]{"PAT_APEX_P"}, 7, 0x00DDFF, "Attack"),
                new Node("STAT_IQ_1", 8, 3, new String[]{"PAT_STRIKE"}, 2, 0x44BBCC, "Stats"),
                new Node("STAT_VIT_1", 9, 3, new String[]{"PAT_STRIKE"}, 2, 0x44BBCC, "Stats"),
                new Node("STAT_IQ_2", 8, 4, new String[]{"STAT_IQ_1"}, 4, 0x229999, "Stats"),
                new Node("STAT_VIT_2", 9, 4, new String[]{"STAT_VIT_1"}, 4, 0x229999, "Stats"),
                new Node("STAT_IQ_3", 8, 5, new String[]{"STAT_IQ_2"}, 8, 0x117777, "Stats"),
                new Node("STAT_VIT_3", 9, 5, new String[]{"STAT_VIT_2"}, 8, 0x117777, "Stats")));
        // JUSTICE takes JUS_SURGE off JUS_MEND and JUS_BIND off JUS_BARRIER, and JUS_APEX needs
        // both JUS_BIND and JUS_CHANNEL.
        buildSoulTree(SoulType.JUSTICE, Arrays.asList(
                new Node("JUS_STRIKE", 2, 0, new String[]{}, 1, 0xFFDD00, "Root"),
                new Node("JUS_MEND", 0, 1, new String[]{"JUS_STRIKE"}, 1, 0xFFEE44, "Support"),
                new Node("JUS_STRIKE_P", 2, 1, new String[]{"JUS_STRIKE"}, 3, 0xFFDD00, "Attack"),
                new Node("JUS_PULSE", 3, 1, new String[]{"JUS_STRIKE"}, 2, 0xFFDD00, "Attack"),
                new Node("JUS_MEND_P", 0, 2, new String[]{"JUS_MEND"}, 3, 0xFFEE44, "Support"),
                new Node("JUS_BARRIER", 1, 2, new String[]{"JUS_PULSE"}, 2, 0xFFDD00, "Attack"),
                new Node("JUS_STRIKE_PP", 2, 2, new String[]{"JUS_STRIKE_P"}, 5, 0xFFDD00, "Attack"),
                new Node("JUS_PULSE_P", 3, 2, new String[]{"JUS_PULSE"}, 3, 0xFFDD00, "Attack"),
                new Node("JUS_SURGE", 4, 2, new String[]{"JUS_MEND"}, 3, 0xFFDD00, "Attack"),
                new Node("JUS_MEND_PP", 0, 3, new String[]{"JUS_MEND_P"}, 5, 0xFFEE44, "Support"),
                new Node("JUS_PULSE_PP", 3, 3, new String[]{"JUS_PULSE_P"}, 5, 0xFFDD00, "Attack"),
                new Node("JUS_SURGE_P", 4, 3, new String[]{"JUS_SURGE"}, 4, 0xFFDD00, "Attack"),
                new Node("JUS_BIND", 5, 3, new String[]{"JUS_BARRIER"}, 3, 0xFFDD00, "Attack"),
                new Node("JUS_CHANNEL", 6, 3, new String[]{"JUS_SURGE"}, 8, 0xFFDD00, "Attack"),
                new Node("JUS_SURGE_PP", 4, 4, new String[]{"JUS_SURGE_P"}, 6, 0xFFDD00, "Attack"),
                new Node("JUS_BIND_P", 5, 4, new String[]{"JUS_BIND"}, 3, 0xFFDD00, "Attack"),
                new Node("JUS_APEX", 7, 4, new String[]{"JUS_BIND", "JUS_CHANNEL"}, 10, 0xFFEE44, "Attack"),
                new Node("JUS_BIND_PP", 5, 5, new String[]{"JUS_BIND_P"}, 5, 0xFFDD00, "Attack"),
                new Node("JUS_APEX_P", 7, 5, new String[]{"JUS_APEX"}, 5, 0xFFDD00, "Attack"),
                new Node("JUS_APEX_PP", 7, 6, new String[]{"JUS_APEX_P"}, 7, 0xFFDD00, "Attack"),
                new Node("STAT_OFF_1", 8, 2, new String[]{"JUS_STRIKE"}, 2, 0xCCAA00, "Stats"),
                new Node("STAT_SPD_1", 9, 2, new String[]{"JUS_STRIKE"}, 2, 0xCCAA00, "Stats"),
                new Node("STAT_OFF_2", 8, 3, new String[]{"STAT_OFF_1"}, 4, 0xAA8800, "Stats"),
                new Node("STAT_SPD_2", 9, 3, new String[]{"STAT_SPD_1"}, 4, 0xAA8800, "Stats"),
                new Node("STAT_OFF_3", 8, 4, new String[]{"STAT_OFF_2"}, 8, 0x886600, "Stats"),
                new Node("STAT_SPD_3", 9, 4, new String[]{"STAT_SPD_2"}, 8, 0x886600, "Stats")));
        // BRAVERY's stat chains cross columns: STAT_LUCK_1 needs STAT_OFF_1 and STAT_OFF_2 needs
        // STAT_SPD_1. Their cost fields, such as 8 for STAT_LUCK_2, are ignored by nodeCost, which
        // prices stat nodes from the amount in their name.
        buildSoulTree(SoulType.BRAVERY, Arrays.asList(
                new Node("BRA_STRIKE", 2, 0, new String[]{}, 1, 0xFF8800, "Root"),
                new Node("BRA_MEND", 0, 1, new String[]{"BRA_STRIKE"}, 1, 0xFFAA44, "Support"),
                new Node("BRA_STRIKE_P", 2, 1, new String[]{"BRA_STRIKE"}, 3, 0xFF8800, "Attack"),
                new Node("BRA_PULSE", 3, 1, new String[]{"BRA_STRIKE"}, 2, 0xFF8800, "Attack"),
                new Node("BRA_BARRIER", 1, 1, new String[]{"BRA_STRIKE"}, 2, 0xFFAA44, "Support"),
                new Node("BRA_MEND_P", 0, 2, new String[]{"BRA_MEND"}, 3, 0xFFAA44, "Support"),
                new Node("BRA_STRIKE_PP", 2, 2, new String[]{"BRA_STRIKE_P"}, 5, 0xFF8800, "Attack"),
                new Node("BRA_PULSE_P", 3, 2, new String[]{"BRA_PULSE"}, 3, 0xFF8800, "Attack"),
                new Node("BRA_SURGE", 4, 2, new String[]{"BRA_PULSE"}, 3, 0xFF8800, "Attack"),
                new Node("BRA_MEND_PP", 0, 3, new String[]{"BRA_MEND_P"}, 5, 0xFFAA44, "Support"),
                new Node("BRA_PULSE_PP", 3, 3, new String[]{"BRA_PULSE_P"}, 5, 0xFF8800, "Attack"),
                new Node("BRA_SURGE_P", 4, 3, new String[]{"BRA_SURGE"}, 4, 0xFF8800, "Attack"),
                new Node("BRA_BIND", 5, 3, new String[]{"BRA_PULSE"}, 3, 0xFF8800, "Attack"),
                new Node("BRA_CHANNEL", 6, 3, new String[]{"BRA_BARRIER"}, 8, 0xFF8800, "Attack"),
                new Node("BRA_SURGE_PP", 4, 4, new String[]{"BRA_SURGE_P"}, 6, 0xFF8800, "Attack"),
                new Node("BRA_APEX", 7, 4, new String[]{"BRA_BIND", "BRA_CHANNEL"}, 10, 0xFFAA44, "Attack"),
                new Node("BRA_APEX_P", 7, 5, new String[]{"BRA_APEX"}, 5, 0xFF8800, "Attack"),
                new Node("BRA_APEX_PP", 7, 6, new String[]{"BRA_APEX_P"}, 7, 0xFF8800, "Attack"),
                new Node("STAT_OFF_1", 8, 2, new String[]{"BRA_STRIKE"}, 2, 0xCC6600, "Stats"),
                new Node("STAT_SPD_1", 9, 2, new String[]{"BRA_STRIKE"}, 2, 0xCC6600, "Stats"),
                new Node("STAT_LUCK_1", 8, 3, new String[]{"STAT_OFF_1"}, 2, 0xCC6600, "Stats"),
                new Node("STAT_OFF_2", 9, 3, new String[]{"STAT_SPD_1"}, 4, 0xAA4400, "Stats"),
                new Node("STAT_SPD_2", 8, 4, new String[]{"STAT_LUCK_1"}, 4, 0xAA4400, "Stats"),
                new Node("STAT_LUCK_2", 9, 4, new String[]{"STAT_OFF_2"}, 8, 0x882200, "Stats")));
        // KIN_CHANNEL needs both KIN_BARRIER and KIN_BIND, and KINDNESS's stat chains hang off
        // KIN_MEND instead of the root.
        buildSoulTree(SoulType.KINDNESS, Arrays.asList(
                new Node("KIN_STRIKE", 2, 0, new String[]{}, 1, 0x00FF00, "Root"),
                new Node("KIN_MEND", 0, 1, new String[]{"KIN_STRIKE"}, 1, 0x44FF44, "Support"),
                new Node("KIN_STRIKE_P", 2, 1, new String[]{"KIN_STRIKE"}, 3, 0x00FF00, "Attack"),
                new Node("KIN_PULSE", 3, 1, new String[]{"KIN_STRIKE"}, 2, 0x00FF00, "Attack"),
                new Node("KIN_MEND_P", 0, 2, new String[]{"KIN_MEND"}, 3, 0x44FF44, "Support"),
                new Node("KIN_BARRIER", 1, 2, new String[]{"KIN_MEND"}, 2, 0x44FF44, "Support"),
                new Node("KIN_STRIKE_PP", 2, 2, new String[]{"KIN_STRIKE_P"}, 5, 0x00FF00, "Attack"),
                new Node("KIN_PULSE_P", 3, 2, new String[]{"KIN_PULSE"}, 3, 0x00FF00, "Attack"),
                new Node("KIN_SURGE", 4, 2, new String[]{"KIN_PULSE"}, 3, 0x00FF00, "Attack"),
                new Node("KIN_MEND_PP", 0, 3, new String[]{"KIN_MEND_P"}, 5, 0x44FF44, "Support"),
                new Node("KIN_PULSE_PP", 3, 3, new String[]{"KIN_PULSE_P"}, 5, 0x00FF00, "Attack"),
                new Node("KIN_SURGE_P", 4, 3, new String[]{"KIN_SURGE"}, 4, 0x00FF00, "Attack"),
                new Node("KIN_BIND", 5, 3, new String[]{"KIN_SURGE"}, 3, 0x00FF00, "Attack"),
                new Node("KIN_SURGE_PP", 4, 4, new String[]{"KIN_SURGE_P"}, 6, 0x00FF00, "Attack"),
                new Node("KIN_CHANNEL", 6, 4, new String[]{"KIN_BARRIER", "KIN_BIND"}, 8, 0x00FF00, "Attack"),
                new Node("KIN_APEX", 7, 5, new String[]{"KIN_CHANNEL"}, 10, 0x00FF00, "Attack"),
                new Node("KIN_APEX_P", 7, 6, new String[]{"KIN_APEX"}, 5, 0x00FF00, "Attack"),
                new Node("KIN_APEX_PP", 7, 7, new String[]{"KIN_APEX_P"}, 7, 0x00FF00, "Attack"),
                new Node("STAT_VIT_1", 8, 2, new String[]{"KIN_MEND"}, 2, 0x22BB22, "Stats"),
                new Node("STAT_IQ_1", 9, 2, new String[]{"KIN_MEND"}, 2, 0x22BB22, "Stats"),
                new Node("STAT_VIT_2", 8, 3, new String[]{"STAT_VIT_1"}, 4, 0x118811, "Stats"),
                new Node("STAT_IQ_2", 9, 3, new String[]{"STAT_IQ_1"}, 4, 0x118811, "Stats"),
                new Node("STAT_VIT_3", 8, 4, new String[]{"STAT_VIT_2"}, 8, 0x006600, "Stats"),
                new Node("STAT_IQ_3", 9, 4, new String[]{"STAT_IQ_2"}, 8, 0x006600, "Stats")));
    }

    private static void buildSoulTree(SoulType soul, List<Node> nodes) {
        // Wrapping the Arrays.asList list stops callers from setting elements through getSoulTree
        // or getTree. A second call for the same soul would replace the earlier tree.
        SOUL_MAGE_TREES.put(soul, Collections.unmodifiableList(nodes));
    }

    private static int soulColor(SoulType soul) {
        // Sets the top byte to 0xFF, so the result always has full alpha whatever getColor puts in
        // that byte.
        return soul.getColor() | 0xFF000000;
    }

    // ── Ori recruit tree ─────────────────────────────────────────────────────────

    private static final List<Node> ORI_TREE = List.of(
            new Node("MOONBEAM",    2, 0, new String[]{},             1, 0xFFFFFF, "Root"),
            new Node("MOONMEND",    1, 1, new String[]{"MOONBEAM"},     2, 0xDDDDDD, "Support"),
            new Node("STARLIGHT",   2, 1, new String[]{"MOONBEAM"},     2, 0xDDDDDD, "Control"),
            new Node("LUNAR_STRIKE", 3, 1, new String[]{"MOONBEAM"},     6, 0xDDDDDD, "Offense"),
            new Node("LUNAR_VEIL",  0, 2, new String[]{"MOONMEND"},     3, 0xAAAAAA, "Support"),
            new Node("CRESCENT",    2, 2, new String[]{"MOONBEAM"},     4, 0xAAAAAA, "Offense"),
            new Node("MOONFALL",    4, 2, new String[]{"LUNAR_STRIKE"}, 10, 0xAAAAAA, "Offense"),
            new Node("FULL_MOON",  1, 3, new String[]{"MOONMEND"},    8, 0xFFFFFF, "Support"),
            new Node("ECLIPSE_WARD", 2, 3, new String[]{"CRESCENT"},    8, 0xDDDDDD, "Support"),
            new Node("VOID_TIDE",     3, 3, new String[]{"LUNAR_STRIKE"}, 14, 0xFFFFFF, "Offense"),

            new Node("NIGHTBLOOM", 0, 4, new String[]{"FULL_MOON","LUNAR_VEIL"}, 18, 0xFFFFFF, "Support"),
            new Node("UMBRAL_CRASH",2, 4, new String[]{"ECLIPSE_WARD", "MOONFALL"},  18, 0xFFFFFF, "Offense")
    );

    // ── Monster race tree ────────────────────────────────────────────────────────

    private static final List<Node> MONSTER_TREE = List.of(
        // Root
        new Node("MONSTER_SENSE", 3, 5, new String[]{}, 1, 0x44FF88, "Root"),

        // ── Branch 1: Electric  (col 1) ──
        new Node("STATIC_BOLT",    1, 4, new String[]{"MONSTER_SENSE"}, 2, 0xFFEE00, "Electric"),
        new Node("SHOCK_WAVE",     1, 3, new String[]{"STATIC_BOLT"},   3, 0xFFCC00, "Electric"),
        new Node("THUNDER_CLAP",   1, 2, new String[]{"SHOCK_WAVE"},    5, 0xFFAA00, "Electric"),
        new Node("LIGHTNING_FANG", 1, 1, new String[]{"THUNDER_CLAP"},  8, 0xFF8800, "Electric"),
        new Node("VOLT_PRISON",    0, 1, new String[]{"LIGHTNING_FANG"},10, 0xFF6600, "Electric"),

        // ── Branch 2: Fire  (col 2) ──
        new Node("EMBER_SHOT",     2, 4, new String[]{"MONSTER_SENSE"}, 2, 0xFFAA4422, "Fire"),
        new Node("FIRE_SURGE",     2, 3, new String[]{"EMBER_SHOT"},    4, 0xFFFF4400, "Fire"),
        new Node("FLAME_VEIL",     2, 2, new String[]{"FIRE_SURGE"},    5, 0xFFFF8844, "Fire"),
        new Node("INFERNO",        2, 1, new String[]{"FLAME_VEIL"},    8, 0xFFFF2200, "Fire"),
        new Node("MAGMA_SURGE",    2, 0, new String[]{"INFERNO"},       10, 0xFFFF1100, "Fire"),

        // ── Branch 3: Skeletal  (col 4) ──
        new Node("BONE_TOSS",      4, 4, new String[]{"MONSTER_SENSE"}, 2, 0xFFCCCCCC, "Skeletal"),
        new Node("BONE_WALL",      4, 3, new String[]{"BONE_TOSS"},     4, 0xFFAAAAAA, "Skeletal"),
        new Node("BONE_BARRAGE",   4, 2, new String[]{"BONE_WALL"},     5, 0xFF888888, "Skeletal"),
        new Node("SKELETAL_HEAL",  4, 1, new String[]{"BONE_BARRAGE"},  4, 0xFF44FF88, "Skeletal"),
        new Node("BONE_STORM",     3, 1, new String[]{"BONE_TOSS"},     8, 0xFF666666, "Skeletal"),

        // ── Branch 4: Construct  (col 5) ──
        new Node("IRON_PLATING",    5, 4, new String[]{"MONSTER_SENSE"}, 2, 0xFF8888AA, "Construct"),
        new Node("GEAR_STRIKE",     5, 3, new String[]{"IRON_PLATING"},  3, 0xFF6666AA, "Construct"),
        new Node("POWER_SURGE",     5, 2, new String[]{"GEAR_STRIKE"},   5, 0xFF4444AA, "Construct"),
        new Node("CONSTRUCT_HEAL",  6, 2, new String[]{"IRON_PLATING"},  4, 0xFF44FF88, "Construct"),
        new Node("OVERCHARGE",      5, 1, new String[]{"POWER_SURGE"},   8, 0xFF2222AA, "Construct"),

        // ── Branch 5: Asriel  (col 3) ──
        new Node("STAR_BLAZING", 3, 6, new String[]{"MONSTER_SENSE"}, 8, 0xFFFFDD44, "Asriel"),
        new Node("SHOCKING_BREAKER", 3, 7, new String[]{"STAR_BLAZING"}, 8, 0xFFFFEE00, "Asriel"),
        new Node("CHAOS_SABER_ASSAULT", 3, 8, new String[]{"SHOCKING_BREAKER"}, 10, 0xFFFF8844, "Asriel"),
        new Node("CHAOS_BUSTER", 3, 9, new String[]{"CHAOS_SABER_ASSAULT"}, 10, 0xFFFFFFAA, "Asriel"),
        new Node("HYPER_GONER", 3, 10, new String[]{"CHAOS_BUSTER"}, 15, 0xFFFFFFFF, "Asriel")
    );



    // ── Recruit tree accessor ───────────────────────────────────────────────
    /** Return the skill tree nodes for a given recruit. Empty for recruits without a tree. */
    public static List<Node> getRecruitTree(Recruit recruit) {
        // Only ORI has a tree; every other recruit, null included, gets an empty immutable list.
        if (recruit == Recruit.ORI) return ORI_TREE;
        return List.of();
    }

    public static OriSkill oriSkillByName(String name) {
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null; catching Exception turns both into null, which callers read as "not a skill of
        // this kind".
        try { return OriSkill.valueOf(name); } catch (Exception e) { return null; }
    }

    /** Route recruit-specific skill names to their enum. */
    public static BattleSkill recruitSkillByName(Recruit recruit, String name) {
        // Same ORI-only routing as getRecruitTree; any other recruit yields null.
        if (recruit == Recruit.ORI) return oriSkillByName(name);
        return null;
    }

    /** Full monster race tree. */
    public static List<Node> getMonsterTree() { return MONSTER_TREE; }

    public static MonsterSkill monsterSkillByName(String name) {
        // Same null-on-failure pattern as oriSkillByName, over MonsterSkill.
        try { return MonsterSkill.valueOf(name); } catch (Exception e) { return null; }
    }

    // ── Accessors ─────────────────────────────────────────────────────────────
    public static List<Node> getTree(PlayerClass cls, SoulType soul) {
        // Matches treeForAll for the fixed classes. For SOUL_MAGE it returns
        // SOUL_MAGE_TREES.get(soul), which is null for a soul with no built tree; a null soul or
        // any other class gives an empty list.
        if (cls == PlayerClass.PSI_USER)        return PSI_TREE;
        if (cls == PlayerClass.LIGHTNER)        return LIGHTNER_TREE;
        if (cls == PlayerClass.HUMAN_MAGE)      return HUMAN_MAGE_TREE;
        if (cls == PlayerClass.MONSTER)          return MONSTER_TREE;
        if (cls == PlayerClass.ORI)              return ORI_TREE;
        if (cls == PlayerClass.SOUL_MAGE && soul != null)
            return SOUL_MAGE_TREES.get(soul);
        return List.of();
    }

    /** Soul mage tree for the given soul, or an empty list. */
    public static List<Node> getSoulTree(SoulType soul) {
        // getOrDefault never returns null here, and a null soul also gives the empty list, since
        // EnumMap treats a null key as absent instead of throwing.
        return SOUL_MAGE_TREES.getOrDefault(soul, List.of());
    }

    /**
     * Passes no soul, so for SOUL_MAGE treeForAll searches the soul trees for the first one
     * holding the name.
     */
    public static int nodeCost(String skillName, PlayerClass cls) { return nodeCost(skillName, cls, null); }

    public static int nodeCost(String skillName, PlayerClass cls, SoulType soul) {
        // Stat nodes are priced from their name before any tree lookup, so their Node cost field
        // and tree membership play no part.
        if (isStatNode(skillName)) return statNodeCost(skillName);
        // Find the tree that holds this node
        List<Node> tree = treeForAll(skillName, cls, soul);
        // The first match in the chosen tree gives the cost; a name not in that tree costs 1, the
        // same fallback nodeCostUnified uses.
        for (Node n : tree) if (n.skill().equals(skillName)) return n.cost();
        return 1;
    }

    // ── Skill-slot cost (Class/Race-level overload) ──────────────────────────
    // Each non-stat skill costs {@code ceil(pointCost / 2)} slots (at least 1)
    // when equipped. Stat nodes cost 0 (they're passive bundles, not combat skills).
    public static int skillSlotCost(String skillName, PlayerClass cls, SoulType soul) {
        // Stat nodes take no slot here either; the rest follows skillSlotCostUnified's rounding,
        // but the point cost comes from nodeCost for the given class and soul.
        if (isStatNode(skillName)) return 0;
        int pointCost = nodeCost(skillName, cls, soul);
        // A non-stat name missing from the class tree is priced at 1 point by nodeCost, so it
        // takes 1 slot.
        return Math.max(1, (int)Math.ceil(pointCost / 2.0));
    }

    // ── Skill-slot cap by player level ───────────────────────────────────────
    // {@link TurnBattleConfig#baseSkillSlots} plus
    // {@link TurnBattleConfig#skillSlotsPerTenLevels} for every 10 player levels.
    public static int maxSkillSlots(int level) {
        // Reads the current config on each call, so slot caps follow config changes without any
        // caching here.
        TurnBattleConfig cfg = TurnBattleConfig.get();
        // Integer division counts only completed tens: level 9 adds nothing, levels 10 to 19 add
        // one step of skillSlotsPerTenLevels, and level 25 adds two.
        return cfg.baseSkillSlots + cfg.skillSlotsPerTenLevels * (level / 10);
    }

    public static boolean prereqsMet(String skillName, Set<String> unlocked, PlayerClass cls) {
        // No soul is given, so for SOUL_MAGE the prerequisites come from the first soul tree that
        // contains the name.
        return prereqsMet(skillName, unlocked, cls, null);
    }

    /**
     * A name absent from the chosen tree gives false. For a stat name in several soul trees the
     * prerequisites come from whichever tree treeForAll picked, and they differ: STAT_DEF_1 needs
     * PER_STRIKE in PERSEVERANCE but INT_PULSE in INTEGRITY.
     */
    public static boolean prereqsMet(String skillName, Set<String> unlocked, PlayerClass cls, SoulType soul) {
        for (Node n : treeForAll(skillName, cls, soul)) {
            if (n.skill().equals(skillName)) {
                // Every prerequisite must be unlocked; the first missing one ends the check.
                for (String req : n.prereqs()) if (!unlocked.contains(req)) return false;
                return true;
            }
        }
        return false;
    }

    /** Returns true if the skill can be unlocked at the player's current class. Single-class player. */
    public static boolean canUnlock(String skillName, BattleData.PlayerProgress prog) {
        // Uses the stored playerClass, not the race or computeEffectiveClass, and a null class can
        // unlock nothing.
        PlayerClass cls = prog.playerClass;
        if (cls == null) return false;
        // For the fixed classes the test is enum membership: any constant of the class's skill
        // enum passes, whether or not it appears as a tree node.
        if (cls == PlayerClass.PSI_USER)       return psiByName(skillName) != null;
        if (cls == PlayerClass.LIGHTNER)       return lightnerByName(skillName) != null;
        if (cls == PlayerClass.HUMAN_MAGE)     return humanMageByName(skillName) != null;
        if (cls == PlayerClass.MONSTER)         return monsterSkillByName(skillName) != null;
        if (cls == PlayerClass.ORI)             return oriSkillByName(skillName) != null;
        if (cls == PlayerClass.SOUL_MAGE) {
            // Stat nodes are valid only if they appear in the player's soul tree
            if (isStatNode(skillName)) {
                List<Node> soulTree = SOUL_MAGE_TREES.get(prog.soulType);
                // A soulType with no built tree, null included, rejects every stat node.
                if (soulTree == null) return false;
                for (Node n : soulTree) if (n.skill().equals(skillName)) return true;
                return false;
            }
            SoulMageSkill sms = soulMageSkillByName(skillName);
            // A soul skill must belong to the player's own soul; a name that is not a
            // SoulMageSkill, or one whose getSoul() is null, is refused.
            if (sms == null || sms.getSoul() == null) return false;
            return sms.getSoul() == prog.soulType;
        }
        // Any class not handled above can unlock nothing.
        return false;
    }

    private static List<Node> treeForAll(String skillName, PlayerClass cls) {
        // Soul-less overload, equivalent to passing a null soul.
        return treeForAll(skillName, cls, null);
    }

    // Internal: returns the tree holding the skill in context of the given class/soul.
    private static List<Node> treeForAll(String skillName, PlayerClass cls, SoulType soul) {
        // The fixed classes map to one tree each without looking at the name, so callers still
        // search the returned tree; the name matters only for SOUL_MAGE.
        if (cls == PlayerClass.PSI_USER)    return PSI_TREE;
        if (cls == PlayerClass.LIGHTNER)    return LIGHTNER_TREE;
        if (cls == PlayerClass.HUMAN_MAGE)  return HUMAN_MAGE_TREE;
        if (cls == PlayerClass.MONSTER)      return MONSTER_TREE;
        if (cls == PlayerClass.ORI)          return ORI_TREE;
        if (cls == PlayerClass.SOUL_MAGE) {
            if (soul != null) {
                // A given soul selects its tree even when the name is not in it, so the lookup
                // then fails rather than falling through to other souls.
                List<Node> soulTree = SOUL_MAGE_TREES.get(soul);
                if (soulTree != null) return soulTree;
            }
            // Otherwise return the first soul tree that contains this skill name
            for (List<Node> t : SOUL_MAGE_TREES.values())
                for (Node n : t) if (n.skill().equals(skillName)) return t;
        }
        // Unlisted classes, a null class, and names found in no soul tree give an empty list,
        // which makes nodeCost return 1 and prereqsMet return false.
        return List.of();
    }

    // ── Enum lookup helpers ───────────────────────────────────────────────────
    public static PsiSkill psiByName(String name) {
        // Same catch-all null pattern as oriSkillByName for each class's enum; canUnlock,
        // isValidForClass and resolveSkill rely on these lookups.
        try { return PsiSkill.valueOf(name); } catch(Exception e){ return null; }
    }
    public static LightnerSkill lightnerByName(String name) {
        try { return LightnerSkill.valueOf(name); } catch(Exception e){ return null; }
    }
    public static HumanMageSkill humanMageByName(String name) {
        try { return HumanMageSkill.valueOf(name); } catch(Exception e){ return null; }
    }
    public static SoulMageSkill soulMageSkillByName(String name) {
        try { return SoulMageSkill.valueOf(name); } catch(Exception e){ return null; }
    }

    /**
     * Same checks as the fixed-class part of canUnlock but with no SOUL_MAGE case, so SOUL_MAGE
     * and any other unlisted class return false here.
     */
    public static boolean isValidForClass(String skillName, PlayerClass cls) {
        if (cls == null) return false;
        if (cls == PlayerClass.PSI_USER)    return psiByName(skillName) != null;
        if (cls == PlayerClass.LIGHTNER)    return lightnerByName(skillName) != null;
        if (cls == PlayerClass.HUMAN_MAGE)  return humanMageByName(skillName) != null;
        if (cls == PlayerClass.MONSTER)      return monsterSkillByName(skillName) != null;
        if (cls == PlayerClass.ORI)          return oriSkillByName(skillName) != null;
        return false;
    }
}
