package com.dalraria.turnbattle;

import com.mojang.brigadier.context.CommandContext;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_1308;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TurnBattleMod implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("turnbattle");

    public static final class_2960 LEVEL_UPDATE = class_2960.method_60655("turnbattle", "level_update");
    public static final class_2960 PARTY_INFO = class_2960.method_60655("turnbattle", "party_info");
    public static final class_2960 EQUIP_INFO = class_2960.method_60655("turnbattle", "equip_info");
    public static final class_2960 ACCESSORY_INFO = class_2960.method_60655("turnbattle", "accessory_info");
    public static final class_2960 ARMOR_INFO = class_2960.method_60655("turnbattle", "armor_info");
    public static final class_2960 SKILL_INFO = class_2960.method_60655("turnbattle", "skill_info");

    /**
     * The write order of this packet is its format: the client must read the same fields in the
     * same order. The party stat blocks follow PartyMember ordinal order.
     */
    private static void sendUpdatedPartyInfoAfterStatReset(net.minecraft.server.MinecraftServer server, class_3222 player, BattleData.PlayerProgress prog) {
        int memberIndex = prog.partyMember.ordinal();
        float partyMax = BattleManager.computePartyMemberMaxHpPublic(prog.partyLevels[memberIndex], prog.partyStats[memberIndex]);
        // A negative stored HP means none is recorded, so the member shows at full HP. A stored
        // value above the recomputed max is clamped down to it.
        float partyHp = prog.partyMemberHp >= 0 ? Math.min(prog.partyMemberHp, partyMax) : partyMax;
        class_2540 resp = PacketByteBufs.create();
        resp.method_53002(prog.level);
        resp.method_52941(player.method_6032());
        resp.method_52941(player.method_6063());
        resp.method_53002(prog.playerClass == null ? 0 : prog.playerClass.ordinal());
        resp.method_53002(prog.partyMember.ordinal());
        resp.method_52941(partyHp);
        resp.method_52941(partyMax);
        resp.method_53002(prog.playerRace == null ? 0 : prog.playerRace.ordinal());
        resp.method_52964(prog.soulRemoved);
        resp.method_53002(prog.absorbedSouls.size());
        for (String s : prog.absorbedSouls) resp.method_10788(s, 32);
        writeCharStats(resp, prog.playerStats);
        for (PartyMember m : PartyMember.values()) {
            resp.method_53002(prog.partyLevels[m.ordinal()]);
            writeCharStats(resp, prog.partyStats[m.ordinal()]);
        }
        Net121.sendToClient(player, PARTY_INFO, resp);
    }

    private static List<String> parseTextboxPages(String raw) {
        List<String> pages = new java.util.ArrayList<>();
        StringBuilder cur = new StringBuilder();
        String validCodes = "0123456789abcdefklmnorABCDEFKLMNOR";
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '&') {
                cur.append('\n');
            } else if (c == ';') {
                // The bounds check keeps a trailing ';' literal. i++ skips the code character so
                // it isn't appended twice.
                if (i + 1 < raw.length() && validCodes.indexOf(raw.charAt(i + 1)) >= 0) {
                    cur.append('\u00a7').append(raw.charAt(i + 1));
                    i++;
                } else {
                    cur.append(';');
                }
            } else if (c == '%') {
                pages.add(cur.toString());
                cur = new StringBuilder();
            } else {
                cur.append(c);
            }
        }
        // The last page is always added, so empty input yields one empty page and a trailing '%'
        // yields a trailing empty page.
        pages.add(cur.toString());
        return pages;
    }

    // ── Command helpers ─────────────────────────────────────────────────

    private static int applyPlayerLevel(CommandContext<class_2168> ctx, class_3222 target,
            int newLevel, int statPts, int skillPts, int off, int def, int spd, int iq, int vit, int lck) {
        BattleData data = BattleData.get(ctx.getSource().method_9211());
        BattleData.PlayerProgress prog = data.getOrCreate(target.method_5667());
        prog.level = newLevel;
        prog.exp = 0;

        // Reset player stats
        prog.playerStats = new CharStats();
        // A negative statPts means "not given". Stats then stay at zero with (newLevel - 1) * 3
        // unspent points, e.g. 27 at level 10. When statPts is given, each negative stat argument
        // becomes 0, and spd fills magic.
        if (statPts >= 0) {
            prog.playerStats.unspent = statPts;
            prog.playerStats.offense = off >= 0 ? off : 0;
            prog.playerStats.defense = def >= 0 ? def : 0;
            prog.playerStats.magic = spd >= 0 ? spd : 0;
            prog.playerStats.iq = iq >= 0 ? iq : 0;
            prog.playerStats.vitality = vit >= 0 ? vit : 0;
            prog.playerStats.luck = lck >= 0 ? lck : 0;
        } else {
            prog.playerStats.unspent = (newLevel - 1) * 3;
        }

        // Reset skill points
        if (skillPts >= 0) {
            prog.skillPoints = skillPts;
        } else {
            // Without an explicit count, the point budget is reduced by the cost of skills already
            // unlocked, floored at 0. For example, level 5 gives a budget of 12; with 15 points
            // spent the result is 0, not -3.
            int spent = 0;
            for (String s : prog.unlockedSkills) spent += SkillTreeDefs.nodeCostUnified(s, prog);
            prog.skillPoints = Math.max(0, (newLevel - 1) * 3 - spent);
        }

        // Reset party levels too
        for (PartyMember m : PartyMember.values()) {
            int mi = m.ordinal();
            // Party levels are capped at 70. Their unspent and skill points below use the uncapped
            // newLevel.
            prog.partyLevels[mi] = Math.min(newLevel, 70);
            prog.partyStats[mi] = new CharStats();
            prog.partyStats[mi].unspent = (newLevel - 1) * 3;
            prog.partyUnlockedSkills[mi].clear();
            prog.partySkillPoints[mi] = (newLevel - 1) * 3;
        }

        // Reapply stat bonuses to player via MobLevelManager
        MobLevelManager.applyPlayerStats(target, newLevel, prog.playerStats);

        data.method_80();
        class_2540 buf = PacketByteBufs.create();
        // Field order is level, exp, exp needed for that level, then a flag sent as false here.
        buf.method_53002(prog.level);
        buf.method_53002(prog.exp);
        buf.method_53002(BattleData.expNeeded(prog.level));
        buf.method_52964(false);
        Net121.sendToClient(target, LEVEL_UPDATE, buf);
        target.method_7353(class_2561.method_43470("Level set to " + newLevel + "!"), false);
        ctx.getSource().method_45068(class_2561.method_43470("Set " + target.method_5477().getString() + "'s level to " + newLevel));
        sendSkillInfo(target, prog);
        return 1;
    }

    private static int applyPlayerClass(CommandContext<class_2168> ctx, class_3222 target, String classArg) {
        class_2168 src = ctx.getSource();
        PlayerClass cls;
        try {
            // ROOT locale keeps the upper-casing independent of the server locale, so any case of
            // a valid name matches.
            cls = PlayerClass.valueOf(classArg.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            src.method_9213(class_2561.method_43470("Unknown class: " + classArg + ". Valid: " + java.util.Arrays.toString(PlayerClass.values())));
            return 0;
        }

        BattleData data = BattleData.get(src.method_9211());
        BattleData.PlayerProgress prog = data.getOrCreate(target.method_5667());
        prog.playerClass = cls;
        // Changing class clears unlocked skills and refunds the full budget of (level - 1) * 3.
        // Math.max keeps it at 0 for level 0.
        prog.unlockedSkills.clear();
        prog.skillPoints = Math.max(0, (prog.level - 1) * 3);
        data.method_80();

        sendSkillInfo(target, prog);
        target.method_7353(class_2561.method_43470("Your class was set to " + cls.displayName + ". Skill points reset to " + prog.skillPoints + "."), false);
        src.method_45068(class_2561.method_43470("Set " + target.method_5477().getString() + "'s class to " + cls.displayName + " (skill points reset to " + prog.skillPoints + ", unlocked skills cleared)."));
        return 1;
    }

    private static int applyRecruitLevel(CommandContext<class_2168> ctx, String recruitName, int newLevel, int statPts, int skillPts, int off, int def, int spd, int iq, int vit, int lck) {
        // Recruit data is looked up by the executing player's UUID, so a non-player source has no
        // recruits to change.
        class_3222 src = ctx.getSource().method_44023();
        if (src == null) {
            ctx.getSource().method_45068(class_2561.method_43470("Must be run by a player."));
            return 0;
        }
        Recruit recruit = null;
        for (Recruit r : Recruit.values()) {
            if (r.name().equalsIgnoreCase(recruitName)) {
                recruit = r;
                break;
            }
        }
        if (recruit == null) {
            ctx.getSource().method_45068(class_2561.method_43470("Unknown recruit: " + recruitName + ". Options: " + Arrays.stream(Recruit.values()).map(Recruit::name).map(name -> name.toLowerCase(java.util.Locale.ROOT)).collect(Collectors.joining(", "))));
            return 0;
        }

        RecruitData rd = RecruitData.get(ctx.getSource().method_9211());
        RecruitData.PlayerRecruits pr = rd.getOrCreate(src.method_5667());
        RecruitData.RecruitState rs = pr.get(recruit);

        rs.level = newLevel;
        // This uses the same "negative means not given" rule as applyPlayerLevel. Here the
        // unspecified branch zeroes each stat on the existing object instead of replacing it.
        if (statPts >= 0) {
            rs.stats.unspent = statPts;
            rs.stats.offense = off >= 0 ? off : 0;
            rs.stats.defense = def >= 0 ? def : 0;
            rs.stats.magic = spd >= 0 ? spd : 0;
            rs.stats.iq = iq >= 0 ? iq : 0;
            rs.stats.vitality = vit >= 0 ? vit : 0;
            rs.stats.luck = lck >= 0 ? lck : 0;
        } else {
            rs.stats.offense = 0; rs.stats.defense = 0; rs.stats.magic = 0;
            rs.stats.iq = 0; rs.stats.vitality = 0; rs.stats.luck = 0;
            rs.stats.unspent = (newLevel - 1) * 3;
        }
        // Recruit skills are cleared whether or not skillPts is given. A given skillPts is used as
        // is, without subtracting skill costs.
        rs.unlockedSkills.clear();
        if (skillPts >= 0) {
            rs.skillPoints = skillPts;
        } else {
            rs.skillPoints = (newLevel - 1) * 3;
        }

        rd.method_80();
        sendRecruitInfo(src);
        ctx.getSource().method_45068(class_2561.method_43470("Set " + recruit.name().toLowerCase(java.util.Locale.ROOT) + "'s level to " + newLevel + " for " + src.method_5477().getString()));
        return 1;
    }

    /**
     * Packet layout: points, unlocked list, unequipped list, then one block per PartyMember in
     * ordinal order. The 64 passed with each string must agree with the reading side.
     */
    public static void sendSkillInfo(class_3222 player, BattleData.PlayerProgress prog) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(prog.skillPoints);
        buf.method_53002(prog.unlockedSkills.size());
        for (String s : prog.unlockedSkills) buf.method_10788(s, 64);
        buf.method_53002(prog.unequippedSkills.size());
        for (String s : prog.unequippedSkills) buf.method_10788(s, 64);
        for (PartyMember m : PartyMember.values()) {
            int mi = m.ordinal();
            buf.method_53002(prog.partySkillPoints[mi]);
            buf.method_53002(prog.partyUnlockedSkills[mi].size());
            for (String s : prog.partyUnlockedSkills[mi]) buf.method_10788(s, 64);
        }
        Net121.sendToClient(player, SKILL_INFO, buf);
    }

    /**
     * Writes seven ints in a fixed order shared by every packet that embeds CharStats.
     */
    private static void writeCharStats(class_2540 buf, CharStats s) {
        buf.method_53002(s.offense);
        buf.method_53002(s.defense);
        buf.method_53002(s.magic);
        buf.method_53002(s.iq);
        buf.method_53002(s.vitality);
        buf.method_53002(s.luck);
        buf.method_53002(s.unspent);
    }

    static void sendEquipInfo(class_3222 player, BattleData.PlayerProgress prog) {
        class_2540 buf = PacketByteBufs.create();
        // Each optional stack is preceded by a presence flag so the client knows whether a
        // compound follows.
        boolean hasEquipped = prog.equippedWeapon != null && !prog.equippedWeapon.method_7960();
        buf.method_52964(hasEquipped);
        if (hasEquipped) buf.method_10794((class_2487) prog.equippedWeapon.method_57358(player.method_5682().method_30611()));
        boolean hasPartyEquipped = prog.partyEquippedWeapon != null && !prog.partyEquippedWeapon.method_7960();
        buf.method_52964(hasPartyEquipped);
        if (hasPartyEquipped) buf.method_10794((class_2487) prog.partyEquippedWeapon.method_57358(player.method_5682().method_30611()));
        java.util.List<int[]> slots = new java.util.ArrayList<>();
        java.util.List<class_1799> stacks = new java.util.ArrayList<>();
        // Inventory slot indices are sent with each stack so the client can refer back to the
        // exact slot.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_7960()) continue;
            if (hasAttackDamage(s)) {
                slots.add(new int[]{i});
                stacks.add(s);
            }
        }
        // The count is written before the pairs so the reader knows how many slot/stack pairs
        // follow.
        buf.method_53002(stacks.size());
        for (int i = 0; i < stacks.size(); i++) {
            buf.method_53002(slots.get(i)[0]);
            new class_2487();
            buf.method_10794((class_2487) stacks.get(i).method_57358(player.method_5682().method_30611()));
        }
        Net121.sendToClient(player, EQUIP_INFO, buf);
    }

    static void sendAccessoryInfo(class_3222 player, BattleData.PlayerProgress prog) {
        class_2540 buf = PacketByteBufs.create();
        boolean hasEquipped = prog.equippedAccessory != null && !prog.equippedAccessory.method_7960();
        buf.method_52964(hasEquipped);
        if (hasEquipped) buf.method_10794((class_2487) prog.equippedAccessory.method_57358(player.method_5682().method_30611()));
        java.util.List<Integer> slots = new java.util.ArrayList<>();
        java.util.List<class_1799> stacks = new java.util.ArrayList<>();
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_7960()) continue;
            if (OffhandGimmick.isAccessoryItem(s)) {
                slots.add(i);
                stacks.add(s);
            }
        }
        buf.method_53002(stacks.size());
        for (int i = 0; i < stacks.size(); i++) {
            buf.method_53002(slots.get(i));
            new class_2487();
            buf.method_10794((class_2487) stacks.get(i).method_57358(player.method_5682().method_30611()));
        }
        Net121.sendToClient(player, ACCESSORY_INFO, buf);
    }

    private static boolean hasAttackDamage(class_1799 stack) {
        net.minecraft.class_9285 attrComp = (net.minecraft.class_9285) stack.method_7909().method_57347().method_57829(net.minecraft.class_9334.field_49636);
        // A null result is treated as "no damage", so items without the component are never
        // listed.
        if (attrComp == null) return false;
        return !attrComp.comp_2393().isEmpty();
    }

    private static int spawnBossOnPlayer(class_2168 src, int tier) {
        try {
            class_3222 player = src.method_44023();
            if (player == null) return 0;
            class_3218 world = (class_3218) player.method_37908();
            net.minecraft.class_1299<?>[] hostileTypes = {
                net.minecraft.class_1299.field_6051, net.minecraft.class_1299.field_6137,
                net.minecraft.class_1299.field_6046, net.minecraft.class_1299.field_6079,
                net.minecraft.class_1299.field_6145, net.minecraft.class_1299.field_6071,
                net.minecraft.class_1299.field_6098
            };
            Random rng = new Random();
            // A new Random per call is fine here because it picks only one spawn type.
            net.minecraft.class_1299<?> type = hostileTypes[rng.nextInt(hostileTypes.length)];
            net.minecraft.class_1297 raw = type.method_5883(world);
            // Types whose created entity is not a class_1308 (including null) end the command with
            // 0 and spawn nothing.
            if (!(raw instanceof class_1308 mob)) return 0;
            mob.method_5808(player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), 0);
            mob.method_5943(world, world.method_8404(mob.method_24515()),
                net.minecraft.class_3730.field_16462, null);
            world.method_8649(mob);
            int level = BattleData.get(world.method_8503()).getOrCreate(player.method_5667()).level;
            // The mob's level follows the caller's battle level, never below 1.
            MobLevelManager.restoreLevel(mob, Math.max(1, level));
            // Out-of-range tiers, including negative ones, fall back to a random tier. The result
            // goes into its own effectively final variable because the feedback lambda below
            // captures it.
            int finalTier = (tier >= 0 && tier < EliteMobManager.TIER_NAMES.length) ? tier : EliteMobManager.rollRandomTier();
            EliteMobManager.makeElite(mob, finalTier);
            src.method_9226(() -> net.minecraft.class_2561.method_43470("Spawned [" + EliteMobManager.TIER_NAMES[finalTier] + "] elite " + mob.method_5864().method_5897().getString() + "!").method_27692(EliteMobManager.TIER_COLORS[finalTier]), true);
            return 1;
        } catch (Exception e) {
            LOGGER.warn("[TurnBattle] /spawnboss failed: " + e.getMessage());
            return 0;
        }
    }

    static void sendArmorInfo(class_3222 player, BattleData.PlayerProgress prog) {
        class_2540 buf = PacketByteBufs.create();
        // Exactly two equipped armor entries are always written, each with a presence flag.
        // equippedArmor must therefore hold at least two elements.
        for (int i = 0; i < 2; i++) {
            class_1799 piece = prog.equippedArmor[i];
            boolean has = piece != null && !piece.method_7960();
            buf.method_52964(has);
            if (has) {
                new class_2487();
                buf.method_10794((class_2487) piece.method_57358(player.method_5682().method_30611()));
            }
        }
        java.util.List<Integer> slots = new java.util.ArrayList<>();
        java.util.List<class_1799> stacks = new java.util.ArrayList<>();
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            // Empty slots are not skipped here, so isArmorItem alone decides which slots are
            // listed.
            if (ArmorStats.isArmorItem(s)) {
                slots.add(i);
                stacks.add(s);
            }
        }
        buf.method_53002(stacks.size());
        for (int i = 0; i < stacks.size(); i++) {
            buf.method_53002(slots.get(i));
            new class_2487();
            buf.method_10794((class_2487) stacks.get(i).method_57358(player.method_5682().method_30611()));
        }
        Net121.sendToClient(player, ARMOR_INFO, buf);
    }
}
