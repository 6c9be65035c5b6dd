package com.dalraria.turnbattle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Persisted mod options at {@code config/turnbattle.json}. */
public class TurnBattleConfig {

    /**
     * Pretty printing keeps the saved file readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "turnbattle.json";

    // ── Options ──────────────────────────────────────────────────────────
    /** Damage multiplier for skills, clamped to [0.1, 10]. */
    public float skillDamageScale = 1.5f;

    /** Enemy level range below / above the player's level, each clamped to [0, 69]. */
    public int enemyLevelMinBelow = 3;
    public int enemyLevelMaxAbove = 10;

    public boolean rollingHealth = false;

    public boolean storyMode = false;

    public boolean passiveMobBattles = false;

    public String visualStyle = "deltarune";

    public boolean threeDimensionalBattles = true;

    public boolean deltarune_battle_bg = true;

    /**
     * "reverse-battle-layout" is not a valid Java identifier, so the field is
     * camelCase; the annotation sets the JSON key.
     */
    @SerializedName("reverse-battle-layout")
    public boolean reverseBattleLayout = false;

    public boolean showMobNametags = true;

    /** Base number of skill slots, clamped to [1, 999]. */
    public int baseSkillSlots = 10;

    /** Extra skill slots per ten levels, clamped to [0, 999]. */
    public int skillSlotsPerTenLevels = 5;

    // ── Singleton ────────────────────────────────────────────────────────
    private static TurnBattleConfig INSTANCE = null;

    /**
     * The first call loads lazily; later calls return the same instance until load() runs again.
     */
    public static TurnBattleConfig get() {
        if (INSTANCE == null) load();
        return INSTANCE;
    }

    public static void load() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        if (Files.exists(path)) {
            try (Reader r = Files.newBufferedReader(path)) {
                // Gson returns null for an empty file; that case falls through to the defaults
                // below.
                INSTANCE = GSON.fromJson(r, TurnBattleConfig.class);
                if (INSTANCE != null) {
                    // Values read from disk are clamped, but defaults and later in-code changes
                    // are not.
                    INSTANCE.clamp();
                    return;
                }
            } catch (IOException | JsonSyntaxException e) {
                // A read or parse failure uses defaults in memory and leaves the file as the user
                // wrote it.
                TurnBattleMod.LOGGER.warn("[TurnBattle] Failed to read config, using defaults: " + e.getMessage());
                INSTANCE = new TurnBattleConfig();
                return;
            }
        }
        INSTANCE = new TurnBattleConfig();
        // Writing defaults right away creates the file on the first run so options can be edited.
        save();
    }

    public static void save() {
        if (INSTANCE == null) return;
        Path path = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        // A save with no prior load does nothing because INSTANCE is still null.
        try (Writer w = Files.newBufferedWriter(path)) {
            GSON.toJson(INSTANCE, w);
        } catch (IOException e) {
            TurnBattleMod.LOGGER.warn("[TurnBattle] Failed to save config: " + e.getMessage());
        }
    }

    private void clamp() {
        // The bounds here must match the ranges stated on the fields above.
        skillDamageScale = Math.max(0.1f, Math.min(10.0f, skillDamageScale));
        enemyLevelMinBelow = Math.max(0, Math.min(69, enemyLevelMinBelow));
        enemyLevelMaxAbove = Math.max(0, Math.min(69, enemyLevelMaxAbove));
        baseSkillSlots = Math.max(1, Math.min(999, baseSkillSlots));
        skillSlotsPerTenLevels = Math.max(0, Math.min(999, skillSlotsPerTenLevels));
    }
}
