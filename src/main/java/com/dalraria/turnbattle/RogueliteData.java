package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_26;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side persistent state for Roguelite Mode.
 * Saved in the overworld's persistent state storage.
 */
public class RogueliteData extends class_18 {

    /**
     * Storage key for this state; changing it orphans data already saved in existing worlds.
     */
    private static final String KEY = "turnbattle_roguelite";

    // ── Per-world settings ────────────────────────────────────────────────────
    /** If true, the entire world uses roguelite mechanics. */
    public boolean rogueliteEnabled = false;
    /** Whether the world type has been chosen. */
    public boolean worldTypeChosen = false;

    // ── Per-player persistent data ────────────────────────────────────────────
    public static class PlayerRogueData {
        /** How many Soul Shards this player has accumulated this world. */
        public int soulShards = 0;
        /** EXP multiplier level purchased with shards. */
        public int expMultiplierLevel = 0;
        /** The SoulType this player chose. */
        public SoulType chosenSoul = null;
        /** True if this player has started a roguelite run in this world. */
        public boolean inRun = false;
        /** True if they have died this run. */
        public boolean deadThisRun = false;
        /** The party UUID this player belongs to (null = solo). */
        public UUID partyId = null;
        /** Time when the current run started. */
        public long runStartTime = 0;
        /** Skills drawn in the current run. */
        public List<String> drawnSkills = new ArrayList<>();
        // Cumulative stat bonuses from base cards drawn this run (indices 0-5 = OFF/DEF/MAG/IQ/HP/LUCK)
        public int[]   cardStatBonuses = new int[6];
        /** Level when the last run ended. */
        public int lastRunEndLevel = 1;
        /** Recorded spawn position. */
        public double spawnX = 0, spawnZ = 0;
        /** True if a menu should be shown after the player respawns. */
        public boolean pendingMenuAfterRespawn = false;
        /** The unique passive effect keys this player unlocked this run (e.g. "SECOND_WIND"). */
        public List<String> uniqueCards = new ArrayList<>();
    }

    /**
     * Only this map and the two world flags are written by method_75; the party maps below are
     * lost on restart.
     */
    public final Map<UUID, PlayerRogueData> players = new HashMap<>();

    /**
     * Never returns null; an unknown UUID gets a fresh record with default values.
     */
    public PlayerRogueData getOrCreate(UUID uuid) {
        return players.computeIfAbsent(uuid, k -> new PlayerRogueData());
    }

    // ── Party system (in-memory only) ─────────────────────────────────────────
    /** Maps invitee UUID → party leader UUID (pending invites). */
    public final Map<UUID, UUID> pendingInvites = new HashMap<>();
    /** Maps leader UUID → set of member UUIDs (confirmed parties). */
    public final Map<UUID, Set<UUID>> activeParties = new HashMap<>();

    // ── Soul Shard costs ─────────────────────────────────────────────────────
    public static final int EXP_MULT_COST = 10; // shards per multiplier level
    /**
     * Exhaustive switch over SoulType, so adding a constant needs a case here or the build fails.
     */
    public static int soulSwitchCost(SoulType soul) {
        return switch (soul) {
            case DETERMINATION -> 50;
            case PERSEVERANCE  -> 35;
            case BRAVERY       -> 20;
            case JUSTICE       -> 20;
            case INTEGRITY     -> 15;
            case PATIENCE      -> 15;
            case KINDNESS      -> 10;
            case ORI           ->  10;
            case MONSTER       ->  0;
        };
    }

    /** Shard payout for a given level, by level thresholds. */
    public static int shardsForLevel(int level) {
        // Thresholds are checked from the highest down, e.g. level 12 -> 12 shards, level 4 -> 2,
        // level 1 or below -> 0.
        if (level >= 30) return 30;
        if (level >= 20) return 20;
        if (level >= 10) return 12;
        if (level >= 5)  return 6;
        if (level >= 2)  return 2;
        return 0;
    }

    // ── NBT ───────────────────────────────────────────────────────────────────
    @Override public class_2487 method_75(class_2487 nbt, class_7225.class_7874 reg) {
        nbt.method_10556("rogueliteEnabled", rogueliteEnabled);
        nbt.method_10556("worldTypeChosen",  worldTypeChosen);

        class_2499 list = new class_2499();
        for (Map.Entry<UUID, PlayerRogueData> e : players.entrySet()) {
            class_2487 tag = new class_2487();
            tag.method_25927("uuid",               e.getKey());
            PlayerRogueData d = e.getValue();
            tag.method_10569("soulShards",          d.soulShards);
            tag.method_10569("expMultiplierLevel",  d.expMultiplierLevel);
            // A null soul is left out entirely rather than stored, and readNbt leaves it null when
            // the key is absent.
            if (d.chosenSoul != null) tag.method_10582("chosenSoul", d.chosenSoul.name());
            tag.method_10556("inRun",           d.inRun);
            tag.method_10556("deadThisRun",     d.deadThisRun);
            if (d.partyId != null) tag.method_25927("partyId", d.partyId);
            tag.method_10544("runStartTime",       d.runStartTime);
            tag.method_10569("lastRunEndLevel",     d.lastRunEndLevel);
            tag.method_10549("spawnX",           d.spawnX);
            tag.method_10549("spawnZ",           d.spawnZ);
            tag.method_10556("pendingMenuAfterRespawn", d.pendingMenuAfterRespawn);
            // The array is written whole; readNbt copies at most six values back.
            tag.method_10539("cardStatBonuses", d.cardStatBonuses);
            // Each string is wrapped in a one-key compound so the list can be read back with the
            // compound element type (10).
            class_2499 uniques = new class_2499();
            for (String u : d.uniqueCards) {
                class_2487 uc = new class_2487();
                uc.method_10582("u", u);
                uniques.add(uc);
            }
            tag.method_10566("uniqueCards", uniques);
            class_2499 skills = new class_2499();
            for (String s : d.drawnSkills) {
                class_2487 sc = new class_2487();
                sc.method_10582("s", s);
                skills.add(sc);
            }
            tag.method_10566("drawnSkills",            skills);
            list.add(tag);
        }
        nbt.method_10566("players", list);
        return nbt;
    }

    public static RogueliteData readNbt(class_2487 nbt) {
        RogueliteData data = new RogueliteData();
        data.rogueliteEnabled = nbt.method_10577("rogueliteEnabled");
        // Guarded by a presence check so a missing key keeps the field default instead of whatever
        // the getter returns for an absent key.
        if (nbt.method_10545("worldTypeChosen")) data.worldTypeChosen = nbt.method_10577("worldTypeChosen");

        // Type 10 means compound; elements of any other type are not returned.
        class_2499 list = nbt.method_10554("players", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 tag = list.method_10602(i);
            UUID uuid = tag.method_25926("uuid");
            PlayerRogueData d = new PlayerRogueData();
            d.soulShards         = tag.method_10550("soulShards");
            d.expMultiplierLevel = tag.method_10550("expMultiplierLevel");
            if (tag.method_10545("chosenSoul")) {
                // An unknown soul name, such as a removed constant, leaves chosenSoul null instead
                // of failing the whole load.
                try { d.chosenSoul = SoulType.valueOf(tag.method_10558("chosenSoul")); }
                catch (IllegalArgumentException ignored) {}
            }
            d.inRun         = tag.method_10577("inRun");
            d.deadThisRun   = tag.method_10577("deadThisRun");
            // method_25928 checks for a stored UUID, matching how partyId is written only when it
            // is non-null.
            if (tag.method_25928("partyId")) d.partyId = tag.method_25926("partyId");
            d.runStartTime  = tag.method_10537("runStartTime");
            d.lastRunEndLevel = tag.method_10550("lastRunEndLevel");
            d.spawnX        = tag.method_10574("spawnX");
            d.spawnZ        = tag.method_10574("spawnZ");
            if (tag.method_10545("pendingMenuAfterRespawn")) d.pendingMenuAfterRespawn = tag.method_10577("pendingMenuAfterRespawn");
            if (tag.method_10545("cardStatBonuses")) {
                int[] arr = tag.method_10561("cardStatBonuses");
                // Copies at most six values, so a longer saved array is truncated and a shorter
                // one leaves the remaining slots at 0.
                for (int j = 0; j < Math.min(arr.length, 6); j++) d.cardStatBonuses[j] = arr[j];
            }
            class_2499 skills = tag.method_10554("drawnSkills", 10);
            for (int j = 0; j < skills.size(); j++) {
                d.drawnSkills.add(skills.method_10602(j).method_10558("s"));
            }
            class_2499 uniques = tag.method_10554("uniqueCards", 10);
            for (int j = 0; j < uniques.size(); j++) d.uniqueCards.add(uniques.method_10602(j).method_10558("u"));
            // A duplicate UUID in the list replaces the earlier record.
            data.players.put(uuid, d);
        }
        return data;
    }

    public static RogueliteData get(MinecraftServer server) {
        class_26 mgr = server.method_3847(class_1937.field_25179).method_17983();
        // State is always stored on the overworld, so every dimension shares one instance; readNbt
        // runs only when saved data exists.
        return mgr.method_17924(new class_18.class_8645<>(RogueliteData::new, (nbt, lookup) -> readNbt(nbt), null), KEY);
    }
}
