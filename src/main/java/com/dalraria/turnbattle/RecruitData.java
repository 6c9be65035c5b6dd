/*
 * Stores each player's soul recruit progress as world saved data, keyed by player UUID, and writes
 * it to and reads it from tags. Each player has a fixed array of standard recruit states indexed
 * by Recruit ordinal, a growable list of custom recruits, and two active slot codes. A slot code
 * is -1 for empty, an ordinal when below CUSTOM_OFFSET, or CUSTOM_OFFSET plus a custom list index.
 * method_75 writes everything under "players", readNbt rebuilds a fresh instance from that layout,
 * and get attaches the instance to the server so progress survives restarts.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side persistent storage for all soul recruit progression.
 * The player's active recruits level up alongside the player.
 *
 * NBT structure:
 *   players (list):
 *     uuid, activeRecruit, secondActiveRecruit
 *     customRecruits (list): name, class, soul, level, hp, skillPoints, stats, skills, uneq_skills,
 *                            equipment (weapon/accessory/armor0/armor1)
 *     recruits (compound):
 *       <name> -> { unlocked, level, hp, skillPoints, stats, skills, uneq_skills, equipment }
 */
public class RecruitData extends class_18 {

    /** Maps custom recruit indices to slot codes starting at this offset. */
    public static final int CUSTOM_OFFSET = 1000;

    /**
     * Progress record shared by standard and custom recruits; a new one is locked, level 1, at
     * full HP (hp -1) and has no skill points.
     */
    public static class RecruitState {
        public boolean unlocked        = false;
        public int     level           = 1;
        public float   hp              = -1f;   // persisted HP; negative means full HP
        public int     skillPoints     = 0;
        public final Set<String> unlockedSkills    = new HashSet<>();
        public final Set<String> unequippedSkills  = new HashSet<>(); // unlocked but not slotted
        public final CharStats   stats             = new CharStats();

        // Equipment
        public class_1799 equippedWeapon    = null;
        public class_1799 equippedAccessory = null;
        /**
         * Two armor slots, saved as "armor0" and "armor1"; they start as class_1799.field_8037,
         * while weapon and accessory start null, so readers must handle both null and method_7960
         * stacks.
         */
        public class_1799[] equippedArmor   = {class_1799.field_8037, class_1799.field_8037};
    }

    /** Persistent state for a player-created custom recruit with a chosen class. */
    public static class CustomRecruitState {
        /**
         * readNbt always overwrites name, but keeps these class and soul defaults when the saved
         * value fails to parse.
         */
        public String      name        = "Vessel";
        public PlayerClass playerClass = PlayerClass.HUMAN_MAGE;
        /**
         * May be null; the serializer writes a null soul as "NONE" and readNbt maps "NONE" back to
         * null.
         */
        public SoulType    soulType    = SoulType.INTEGRITY;
        // Reuse RecruitState for all tracking (level, hp, skills, equipment).
        public final RecruitState state = new RecruitState();

        public CustomRecruitState() {
            state.unlocked = true; // always accessible
        }
    }

    /**
     * All recruit data for one player: both slot codes, the custom list and one RecruitState per
     * standard recruit.
     */
    public static class PlayerRecruits {
        /** Index into Recruit enum, or -1. May be a custom index encoded as CUSTOM_OFFSET + i. */
        public int activeRecruit       = -1;
        /**
         * Same encoding as activeRecruit; -1 means the second slot is empty.
         */
        public int secondActiveRecruit = -1;
        public final List<CustomRecruitState> customRecruits = new ArrayList<>();
        /**
         * Sized to the Recruit count and filled in the constructor, so get never returns null for
         * a valid enum value.
         */
        public final RecruitState[] recruits = new RecruitState[Recruit.values().length];

        public PlayerRecruits() {
            for (int i = 0; i < recruits.length; i++) recruits[i] = new RecruitState();
        }

        public RecruitState get(Recruit r) { return recruits[r.ordinal()]; }

        /** Returns RecruitState for the active standard recruit, or null if empty or using a custom recruit. */
        public RecruitState getActive() {
            // A custom code such as 1000 fails this bounds check as long as Recruit has fewer than
            // CUSTOM_OFFSET values, so custom slots give null here.
            if (activeRecruit >= 0 && activeRecruit < recruits.length) return recruits[activeRecruit];
            return null;
        }

        /** Returns the active Recruit enum, or null if empty or using a custom recruit. */
        public Recruit getActiveRecruit() {
            if (activeRecruit < 0 || activeRecruit >= Recruit.values().length) return null;
            return Recruit.values()[activeRecruit];
        }
    }

    /**
     * One entry per player UUID; getOrCreate adds entries on demand and readNbt fills the map on
     * load.
     */
    public final Map<UUID, PlayerRecruits> players = new HashMap<>();

    /**
     * Key the server's state manager uses to store and find this data.
     */
    private static final String ID = "soulbound_recruits";

    public PlayerRecruits getOrCreate(UUID uuid) {
        // Creates an empty PlayerRecruits on first access, so even read-only lookups add an entry
        // that method_75 will later save.
        return players.computeIfAbsent(uuid, k -> new PlayerRecruits());
    }

    /** Levels up the player's two active recruit slots alongside the player. */
    public void onPlayerLevelUp(UUID uuid) {
        PlayerRecruits pr = getOrCreate(uuid);
        // Each slot is handled on its own, so a level-up covers whatever sits in either slot,
        // standard or custom.
        levelUpSlot(pr, pr.activeRecruit);
        levelUpSlot(pr, pr.secondActiveRecruit);
        // Called after both slots have changed, so it runs once per level-up.
        method_80();
    }

    private void levelUpSlot(PlayerRecruits pr, int slotCode) {
        // A negative code is an empty slot and changes nothing.
        if (slotCode < 0) return;
        if (slotCode >= CUSTOM_OFFSET) {
            // Decodes a custom slot, e.g. code 1002 gives ci 2, the third custom recruit; an index
            // past the list end is ignored.
            int ci = slotCode - CUSTOM_OFFSET;
            if (ci < pr.customRecruits.size()) {
                RecruitState rs = pr.customRecruits.get(ci).state;
                // Custom recruits skip the unlocked check; each level below the 70 cap adds
                // POINTS_PER_LEVEL unspent stat points and 3 skill points, and at 70 nothing
                // changes.
                if (rs.level < 70) { rs.level++; rs.stats.unspent += CharStats.POINTS_PER_LEVEL; rs.skillPoints += 3; }
            }
        } else if (slotCode < pr.recruits.length) {
            RecruitState rs = pr.recruits[slotCode];
            // Standard recruits only gain levels when unlocked, so a locked recruit in a slot
            // stays where it is.
            if (rs != null && rs.unlocked && rs.level < 70) {
                rs.level++; rs.stats.unspent += CharStats.POINTS_PER_LEVEL; rs.skillPoints += 3;
            }
        }
    }

    /** Max HP = 20 base + VIT hp bonus (no equipment/buffs). */
    public static float maxHp(RecruitState rs) {
        // Base of 20 plus the vitality bonus from the recruit's stats; equipment and buffs are not
        // included.
        return 20f + rs.stats.vitalityHp();
    }
    /** Current persisted HP, clamped to max. */
    public float currentHp(RecruitState rs) {
        float max = maxHp(rs);
        // A negative stored hp means full health, so a new recruit reports its full max.
        if (rs.hp < 0) return max;
        // The clamp keeps HP within a max that has dropped since it was saved, e.g. stored 30 with
        // max 26 gives 26.
        return Math.min(rs.hp, max);
    }

    // ── World attachment ──────────────────────────────────────────────────

    public static RecruitData get(MinecraftServer server) {
        // Returns the instance stored under ID, built by RecruitData::new when no data exists yet
        // or by readNbt from saved data.
        class_26 mgr = server.method_30002().method_17983();
        return mgr.method_17924(
            new class_18.class_8645(RecruitData::new, (nbt, lookup) -> RecruitData.readNbt(nbt, lookup), null),
            ID
        );
    }

    // ── Serialization ─────────────────────────────────────────────────────

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
        // One tag per player, gathered into the "players" list that readNbt walks.
        class_2499 list = new class_2499();
        players.forEach((uuid, pr) -> {
            class_2487 tag = new class_2487();
            tag.method_25927("uuid", uuid);
            // Slot codes are saved as raw ints, custom offsets included, so they depend on Recruit
            // order and custom list order.
            tag.method_10569("activeRecruit", pr.activeRecruit);
            tag.method_10569("secondActiveRecruit", pr.secondActiveRecruit);
            // Custom recruits
            class_2499 customList = new class_2499();
            for (CustomRecruitState cr : pr.customRecruits) {
                class_2487 ct = new class_2487();
                ct.method_10582("name",  cr.name);
                ct.method_10582("class", cr.playerClass.name());
                // A null soul is written as "NONE", which readNbt turns back into null.
                ct.method_10582("soul",  cr.soulType != null ? cr.soulType.name() : "NONE");
                ct.method_10569("level",       cr.state.level);
                // The negative full-HP value is saved as it is and keeps its meaning after reload.
                ct.method_10548("hp",          cr.state.hp);
                ct.method_10569("skillPoints", cr.state.skillPoints);
                ct.method_10566("stats",       cr.state.stats.toNbt());
                class_2499 crSkillList = new class_2499();
                // Skill sets are saved as string lists; HashSet order is not stable, but readNbt
                // rebuilds sets, so order does not matter.
                for (String s : cr.state.unlockedSkills) crSkillList.add(class_2519.method_23256(s));
                ct.method_10566("skills", crSkillList);
                class_2499 crUneqList = new class_2499();
                for (String s : cr.state.unequippedSkills) crUneqList.add(class_2519.method_23256(s));
                ct.method_10566("uneq_skills", crUneqList);
                // Null and empty stacks are not written, so on load the key is missing and the
                // field keeps its default.
                if (cr.state.equippedWeapon != null && !cr.state.equippedWeapon.method_7960())
                    ct.method_10566("weapon", (class_2487) cr.state.equippedWeapon.method_57358(lookup));
                if (cr.state.equippedAccessory != null && !cr.state.equippedAccessory.method_7960())
                    ct.method_10566("accessory", (class_2487) cr.state.equippedAccessory.method_57358(lookup));
                // Keys follow the array index, giving "armor0" and "armor1" for the two slots.
                for (int ai = 0; ai < cr.state.equippedArmor.length; ai++) {
                    class_1799 ap = cr.state.equippedArmor[ai];
                    if (ap != null && !ap.method_7960())
                        ct.method_10566("armor" + ai, (class_2487) ap.method_57358(lookup));
                }
                customList.add(ct);
            }
            tag.method_10566("customRecruits", customList);
            // Standard recruits
            class_2487 recruitsTag = new class_2487();
            // Every standard recruit is written, locked ones included, so readNbt finds an entry
            // for each current enum value.
            for (Recruit r : Recruit.values()) {
                RecruitState rs = pr.recruits[r.ordinal()];
                class_2487 rt = new class_2487();
                rt.method_10556("unlocked", rs.unlocked);
                rt.method_10569("level",       rs.level);
                rt.method_10548("hp",          rs.hp);
                rt.method_10569("skillPoints", rs.skillPoints);

                rt.method_10566("stats", rs.stats.toNbt());

                class_2499 skillList = new class_2499();
                for (String s : rs.unlockedSkills) skillList.add(class_2519.method_23256(s));
                rt.method_10566("skills", skillList);

                class_2499 uneqList = new class_2499();
                for (String s : rs.unequippedSkills) uneqList.add(class_2519.method_23256(s));
                rt.method_10566("uneq_skills", uneqList);

                if (rs.equippedWeapon != null && !rs.equippedWeapon.method_7960())
                    rt.method_10566("weapon", (class_2487) rs.equippedWeapon.method_57358(lookup));
                if (rs.equippedAccessory != null && !rs.equippedAccessory.method_7960())
                    rt.method_10566("accessory", (class_2487) rs.equippedAccessory.method_57358(lookup));
                for (int ai = 0; ai < rs.equippedArmor.length; ai++) {
                    class_1799 ap = rs.equippedArmor[ai];
                    if (ap != null && !ap.method_7960())
                        rt.method_10566("armor" + ai, (class_2487) ap.method_57358(lookup));
                }
                // Keyed by enum name rather than ordinal, so per-recruit progress survives a
                // reordered enum, though slot codes do not.
                recruitsTag.method_10566(r.name(), rt);
            }
            tag.method_10566("recruits", recruitsTag);
            list.add(tag);
        });
        nbt.method_10566("players", list);
        return nbt;
    }

    public static RecruitData readNbt(class_2487 nbt, class_7225.class_7874 lookup) {
        RecruitData data = new RecruitData();
        // Builds a new instance instead of merging, so the loaded map holds only what the save
        // contains.
        class_2499 list = nbt.method_10554("players", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 tag = list.method_10602(i);
            UUID uuid = tag.method_25926("uuid");
            PlayerRecruits pr = new PlayerRecruits();
            pr.activeRecruit = tag.method_10550("activeRecruit");
            // When the key is absent, the second slot keeps its -1 empty default.
            if (tag.method_10545("secondActiveRecruit"))
                pr.secondActiveRecruit = tag.method_10550("secondActiveRecruit");
            // Custom recruits
            if (tag.method_10545("customRecruits")) {
                class_2499 cl2 = tag.method_10554("customRecruits", 10);
                for (int ci = 0; ci < cl2.size(); ci++) {
                    class_2487 ct = cl2.method_10602(ci);
                    CustomRecruitState cr = new CustomRecruitState();
                    cr.name = ct.method_10558("name");
                    // An unknown class name throws from valueOf, and the exception is swallowed,
                    // leaving the HUMAN_MAGE default.
                    try { cr.playerClass = PlayerClass.valueOf(ct.method_10558("class")); }
                    catch (Exception ignored) {}
                    try {
                        String sn = ct.method_10558("soul");
                        // "NONE" maps to null; any other unknown name throws and leaves the
                        // INTEGRITY default.
                        cr.soulType = sn.equals("NONE") ? null : SoulType.valueOf(sn);
                    } catch (Exception ignored) {}
                    cr.state.level       = ct.method_10550("level");
                    cr.state.hp          = ct.method_10583("hp");
                    cr.state.skillPoints = ct.method_10550("skillPoints");
                    if (ct.method_10545("stats")) {
                        // stats is final, so each loaded field is copied into the existing object
                        // instead of replacing it.
                        CharStats loaded = CharStats.fromNbt(ct.method_10562("stats"));
                        cr.state.stats.offense = loaded.offense; cr.state.stats.defense = loaded.defense;
                        cr.state.stats.magic = loaded.magic; cr.state.stats.iq = loaded.iq;
                        cr.state.stats.vitality = loaded.vitality; cr.state.stats.luck = loaded.luck;
                        cr.state.stats.unspent = loaded.unspent;
                    }
                    // Skills are added to the constructor's sets, which start empty, so duplicate
                    // entries in the save collapse into one.
                    class_2499 crSkillList = ct.method_10554("skills", 8);
                    for (int j = 0; j < crSkillList.size(); j++) cr.state.unlockedSkills.add(crSkillList.method_10608(j));
                    class_2499 crUneqList = ct.method_10554("uneq_skills", 8);
                    for (int j = 0; j < crUneqList.size(); j++) cr.state.unequippedSkills.add(crUneqList.method_10608(j));
                    // A stack that fails to parse becomes field_8037 rather than null; a missing
                    // key leaves the field unchanged.
                    if (ct.method_10545("weapon"))
                        cr.state.equippedWeapon = class_1799.method_57360(lookup, ct.method_10562("weapon")).orElse(class_1799.field_8037);
                    if (ct.method_10545("accessory"))
                        cr.state.equippedAccessory = class_1799.method_57360(lookup, ct.method_10562("accessory")).orElse(class_1799.field_8037);
                    for (int ai = 0; ai < cr.state.equippedArmor.length; ai++) {
                        String key = "armor" + ai;
                        if (ct.method_10545(key))
                            cr.state.equippedArmor[ai] = class_1799.method_57360(lookup, ct.method_10562(key)).orElse(class_1799.field_8037);
                    }
                    pr.customRecruits.add(cr);
                }
            }
            // Standard recruits
            class_2487 recruitsTag = tag.method_10562("recruits");
            for (Recruit r : Recruit.values()) {
                // Recruits missing from the save keep constructor defaults: locked, level 1, full
                // HP.
                if (!recruitsTag.method_10545(r.name())) continue;
                class_2487 rt = recruitsTag.method_10562(r.name());
                RecruitState rs = pr.recruits[r.ordinal()];
                // Fields are read without presence checks, since method_75 always writes all four
                // for each recruit.
                rs.unlocked      = rt.method_10577("unlocked");
                rs.level         = rt.method_10550("level");
                rs.hp            = rt.method_10583("hp");
                rs.skillPoints   = rt.method_10550("skillPoints");

                if (rt.method_10545("stats")) {
                    CharStats loaded = CharStats.fromNbt(rt.method_10562("stats"));
                    rs.stats.offense = loaded.offense; rs.stats.defense = loaded.defense;
                    rs.stats.magic = loaded.magic; rs.stats.iq = loaded.iq;
                    rs.stats.vitality = loaded.vitality; rs.stats.luck = loaded.luck;
                    rs.stats.unspent = loaded.unspent;
                }

                class_2499 skillList = rt.method_10554("skills", 8);
                for (int j = 0; j < skillList.size(); j++) rs.unlockedSkills.add(skillList.method_10608(j));
                class_2499 uneqList = rt.method_10554("uneq_skills", 8);
                for (int j = 0; j < uneqList.size(); j++) rs.unequippedSkills.add(uneqList.method_10608(j));

                if (rt.method_10545("weapon"))
                    rs.equippedWeapon = class_1799.method_57360(lookup, rt.method_10562("weapon")).orElse(class_1799.field_8037);
                if (rt.method_10545("accessory"))
                    rs.equippedAccessory = class_1799.method_57360(lookup, rt.method_10562("accessory")).orElse(class_1799.field_8037);
                // Same per-index armor keys as the serializer, so only the two shown slots are
                // restored.
                for (int ai = 0; ai < rs.equippedArmor.length; ai++) {
                    String key = "armor" + ai;
                    if (rt.method_10545(key))
                        rs.equippedArmor[ai] = class_1799.method_57360(lookup, rt.method_10562(key)).orElse(class_1799.field_8037);
                }
            }
            // If two entries share a UUID, the later one replaces the earlier.
            data.players.put(uuid, pr);
        }
        return data;
    }
}
