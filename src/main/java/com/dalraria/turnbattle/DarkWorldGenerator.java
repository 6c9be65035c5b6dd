/*
 * Turns a Dark World instance into a live dimension. The instance's base block id picks a biome,
 * which becomes the only biome in the dimension, and a copy of the vanilla overworld noise
 * settings supplies the terrain. The copy swaps in air as the default fluid and a surface rule
 * that lays each custom biome's ground block before deferring to the vanilla rules. The generator
 * is paired with the turnbattle:dark_world dimension type and handed to DimLib under the
 * instance's world key. A static counter warns once after many creations, and removal only logs.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_1992;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3754;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_5455;
import net.minecraft.class_6686;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import qouteall.dimlib.api.DimensionAPI;

/**
 * Creates server-side dimensions for Dark World instances using DimLib.
 */
public class DarkWorldGenerator {

    /**
     * Map a block ID substring to a biome identifier.
     */
    private static class_2960 biomeForBlock(String blockId) {
        // Matching is a lowercase substring search checked from top to bottom, so the first rule
        // that matches wins. For example, "white_stained_glass" hits glass before wool. A null id
        // throws here.
        String id = blockId.toLowerCase();
        // Custom biomes ("dw_" prefix)
        if (id.contains("glass"))                            return class_2960.method_60655("turnbattle", "dw_glass_mountains");
        if (id.contains("wool") || id.contains("carpet")) {
            // Map specific wool colors to their color fields biome
            String color = "white";
            // light_blue and light_gray are tried before blue and gray, so "light_gray_carpet"
            // resolves to light_gray. An id with no listed colour defaults to white.
            for (String c : new String[]{"white","orange","magenta","light_blue","yellow","lime","pink","light_gray","gray","cyan","purple","blue","brown","green","red","black"}) {
                if (id.contains(c)) { color = c; break; }
            }
            return class_2960.method_60655("turnbattle", "dw_wool_fields_" + color);
        }
        if (id.contains("iron_block"))                       return class_2960.method_60655("turnbattle", "dw_steel_caverns");
        if (id.contains("sculk"))                            return class_2960.method_60655("minecraft", "deep_dark");
        if (id.contains("plank") || id.contains("log") || id.contains("wood")
            || id.contains("leaves") || id.contains("sapling"))
            return class_2960.method_60655("turnbattle", "dw_wooden_playground");
        // Vanilla biomes as fallbacks
        if (id.contains("deepslate") || id.contains("tuff") || id.contains("cobblestone")
            || (id.contains("stone") && !id.contains("sandstone")
                && !id.contains("blackstone") && !id.contains("end_stone")))
            return class_2960.method_60655("minecraft", "dripstone_caves");
        // Sandstone ids reach this rule because the stone rule above excludes them, so
        // "red_sandstone" lands on desert. blackstone and end_stone are also excluded there and
        // fall through to their own rules below.
        if (id.contains("sand"))                             return class_2960.method_60655("minecraft", "desert");
        if (id.contains("snow") || id.contains("ice") || id.contains("packed_ice"))
            return class_2960.method_60655("minecraft", "snowy_plains");
        if (id.contains("dirt") || id.contains("grass_block") || id.contains("podzol")
            || id.contains("mycelium") || id.contains("rooted_dirt"))
            return class_2960.method_60655("minecraft", "plains");
        if (id.contains("mud") || id.contains("clay") || id.contains("mangrove"))
            return class_2960.method_60655("minecraft", "swamp");
        // blackstone appears here because the stone rule skips it.
        if (id.contains("netherrack") || id.contains("crimson") || id.contains("warped")
            || id.contains("basalt") || id.contains("blackstone"))
            return class_2960.method_60655("minecraft", "crimson_forest");
        if (id.contains("end_stone") || id.contains("chorus") || id.contains("purpur"))
            return class_2960.method_60655("minecraft", "the_end");
        // Anything unmatched, such as "minecraft:gravel", gets forest.
        return class_2960.method_60655("minecraft", "forest");
    }

    // Custom biome path -> the block its surface is built from. A null value
    // falls back to stone when the surface rules are built.
    private static final Map<String, class_2248> CUSTOM_BIOME_GROUND = buildCustomBiomeGroundMap();

    /**
     * Keys are biome paths in the turnbattle namespace. The LinkedHashMap keeps insertion order,
     * which becomes the order of the surface rule list built in createDimension.
     */
    private static Map<String, class_2248> buildCustomBiomeGroundMap() {
        Map<String, class_2248> map = new LinkedHashMap<>();
        map.put("dw_wooden_playground", class_2246.field_9975);
        map.put("dw_glass_mountains",   class_2246.field_10033);
        map.put("dw_steel_caverns",     class_2246.field_10085);
        // Wool fields: surface = the matching wool color.
        String[] colors = {"white","orange","magenta","light_blue","yellow","lime",
                           "pink","gray","light_gray","cyan","purple","blue",
                           "brown","green","red","black"};
        // These are the same 16 colours as biomeForBlock's list, so every dw_wool_fields_ biome it
        // can return has an entry here.
        for (String c : colors) {
            class_2960 woolId = class_2960.method_60655("minecraft", c + "_wool");
            class_2248 wool = class_7923.field_41175.method_10223(woolId);
            map.put("dw_wool_fields_" + c, wool);
        }
        return map;
    }

    // Number of dimensions created during this server session; operators are
    // warned once when it reaches WARN_THRESHOLD.
    private static int sessionDimensionsCreated = 0;
    private static boolean warnedThisSession = false;
    private static final int WARN_THRESHOLD = 300;

    /**
     * Builds the chunk generator for a new Dark World dimension and registers
     * it dynamically through DimLib.
     */
    public static void createDimension(MinecraftServer server,
                                       DarkFountainData.DarkWorldInstance inst) {
        // With WARN_THRESHOLD at 300, the warning fires on the 300th call. warnedThisSession then
        // blocks it on every later call, and nothing in this class resets either field.
        sessionDimensionsCreated++;
        if (sessionDimensionsCreated >= WARN_THRESHOLD && !warnedThisSession) {
            warnedThisSession = true;
            String msg = "[DarkFountain] " + sessionDimensionsCreated
                + " Dark World dimensions have been created this session. Abandoned ones are "
                + "cleaned up automatically on the next server restart (see DarkWorldLevelDatCleaner), "
                + "but none have been cleaned yet this session - consider restarting soon to keep "
                + "level.dat healthy.";
            TurnBattleMod.LOGGER.warn(msg);
            class_2561 opMsg = class_2561.method_43470(msg)
                    .method_27692(class_124.field_1054);
            for (class_3222 op
                    : server.method_3760().method_14571()) {
                if (server.method_3760().method_14569(op.method_7334())) {
                    op.method_7353(opMsg, false);
                }
            }
        }
        class_5455 registryManager = server.method_30611();

        class_2960 biomeId = biomeForBlock(inst.baseBlockId);
        class_2378<class_1959> biomeRegistry =
            registryManager.method_30530(class_7924.field_41236);
        // If the chosen biome id has no registry entry, minecraft:forest is used instead.
        // orElseThrow aborts creation if forest is missing too.
        class_6880<class_1959> biomeEntry =
            biomeRegistry.method_40264(class_5321.method_29179(class_7924.field_41236, biomeId))
                .orElseGet(() -> biomeRegistry.method_40264(
                    class_5321.method_29179(class_7924.field_41236,
                        class_2960.method_60655("minecraft", "forest")))
                    .orElseThrow());

        class_2378<class_5284> settingsRegistry =
            registryManager.method_30530(class_7924.field_41243);

        // Vanilla overworld settings as base.
        class_5284 vanillaSettings =
            settingsRegistry.method_40264(class_5284.field_26355)
                .orElseThrow().comp_349();

        // Build a custom surface rule that sets the ground block for each custom
        // biome, then falls back to the vanilla surface rules for other biomes.
        List<class_6686.class_6708> customRules = new ArrayList<>();
        // Adds one rule per custom biome: when the column's biome is that key, the surface becomes
        // the ground block's default state. The vanilla rule is appended last, so it only shapes
        // biomes none of these conditions name, such as plains or desert.
        for (Map.Entry<String, class_2248> e : CUSTOM_BIOME_GROUND.entrySet()) {
            class_5321<class_1959> key =
                class_5321.method_29179(class_7924.field_41236,
                    class_2960.method_60655("turnbattle", e.getKey()));
            class_2248 groundBlock = e.getValue() != null ? e.getValue() : class_2246.field_10340;
            customRules.add(class_6686.method_39049(
                class_6686.method_39055(key),
                class_6686.method_39047(groundBlock.method_9564())));
        }
        customRules.add(vanillaSettings.comp_478());
        class_6686.class_6708 newSurfaceRule =
            class_6686.method_39050(customRules.toArray(new class_6686.class_6708[0]));

        // Overworld settings with air as the default fluid and the combined surface rule.
        class_5284 customSettings =
            new class_5284(
                vanillaSettings.comp_474(),
                vanillaSettings.comp_475(),
                class_2246.field_10124.method_9564(),
                vanillaSettings.comp_477(),
                newSurfaceRule,
                vanillaSettings.comp_538(),
                vanillaSettings.comp_479(),
                vanillaSettings.comp_480(),
                vanillaSettings.comp_481(),
                vanillaSettings.comp_482(),
                vanillaSettings.comp_483()
            );
        // The modified settings are wrapped into a holder on their own rather than looked up from
        // settingsRegistry.
        class_6880<class_5284> settingsEntry =
            class_6880.method_40223(customSettings);

        // Single-biome source
        class_1966 biomeSource =
            new class_1992(biomeEntry);

        // With a single-biome source every column has biomeEntry's biome, so within one dimension
        // at most one of the custom surface conditions can ever match.
        class_3754 generator =
            new class_3754(biomeSource, settingsEntry);

        // The mod's own turnbattle:dark_world dimension type.
        class_2378<class_2874> dimTypeRegistry =
            registryManager.method_30530(class_7924.field_41241);
        // orElseThrow aborts creation with an exception if turnbattle:dark_world is not registered
        // as a dimension type.
        class_6880<class_2874> dimType =
            dimTypeRegistry.method_40264(
                class_5321.method_29179(class_7924.field_41241,
                    class_2960.method_60655("turnbattle", "dark_world"))).orElseThrow();

        class_5363 options =
            new class_5363(dimType, generator);

        // The identifier of this key is what DimLib registers, and it is what
        // DarkWorldLevelDatCleaner matches against the keys it rebuilds from saved instances.
        class_5321<class_1937> worldKey = inst.getWorldKey();

        DimensionAPI.addDimensionDynamically(
            server,
            worldKey.method_29177(),
            options
        );

        TurnBattleMod.LOGGER.info("[DarkFountain] Created dimension {} (biome {}) from block {}",
                worldKey.method_29177(), biomeId, inst.baseBlockId);
    }

    /**
     * Deliberately does not remove the dimension through DimLib; the dimension
     * is only abandoned and logged.
     */
    public static void removeDimension(MinecraftServer server,
                                       DarkFountainData.DarkWorldInstance inst) {
        // The level.dat entry left behind is pruned by DarkWorldLevelDatCleaner once the instance
        // is no longer recorded in dark_fountain_data.dat.
        TurnBattleMod.LOGGER.info(
                "[DarkFountain] Abandoning dimension {} (not calling DimLib removal - see DarkWorldGenerator.removeDimension)",
                inst.getWorldKey().method_29177());
    }
}
