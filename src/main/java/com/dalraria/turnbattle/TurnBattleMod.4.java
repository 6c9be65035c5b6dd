package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_268;
import net.minecraft.class_2680;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3830;
import net.minecraft.class_3922;
import net.minecraft.server.MinecraftServer;

public class TurnBattleMod implements ModInitializer {

    // ---- Network channel IDs ----
    public static final class_2960 PARTY_INFO = class_2960.method_60655("turnbattle", "party_info");
    public static final class_2960 PLAYER_EQUIP_BROADCAST = class_2960.method_60655("turnbattle",
            "player_equip_broadcast");
    public static final class_2960 SOUL_INFO = class_2960.method_60655("turnbattle", "soul_info");
    public static final class_2960 VESSEL_INFO = class_2960.method_60655("turnbattle", "vessel_info");
    public static final class_2960 SOUL_GLOW = class_2960.method_60655("turnbattle", "soul_glow");
    public static final class_2960 RECRUIT_INFO = class_2960.method_60655("turnbattle", "recruit_info");
    public static final class_2960 QUESTLINE_STATE = class_2960.method_60655("turnbattle", "questline_state");

    // ---- Biome name formatter ----
    private static String formatBiomeName(String raw) {
        // Empty segments from repeated underscores are dropped, and trim removes the trailing
        // space. For example, "dark__forest" becomes "Dark Forest", and an empty input gives "".
        String[] parts = raw.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!p.isEmpty()) {
                sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1)).append(" ");
            }
        }
        return sb.toString().trim();
    }

    // ---- Equipment broadcast ----

    public static void broadcastEquipInfo(BattleState state, MinecraftServer server) {
        BattleData data = BattleData.get(server);
        // Collect the weapons of every real player (party members are skipped)
        List<UUID> uuids = new ArrayList<>();
        List<class_1799> weapons = new ArrayList<>();
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            BattleData.PlayerProgress prog = data.getOrCreate(pid);
            uuids.add(pid);
            weapons.add(prog.equippedWeapon != null ? prog.equippedWeapon : class_1799.field_8037);
        }
        // Send to every player who is in the battle
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            class_3222 pp = server.method_3760().method_14602(pid);
            if (pp == null) continue;
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(uuids.size());
            for (int i = 0; i < uuids.size(); i++) {
                buf.method_10797(uuids.get(i));
                class_1799 w = weapons.get(i);
                boolean has = w != null && !w.method_7960();
                buf.method_52964(has);
                if (has) buf.method_10794((class_2487) w.method_57358(server.method_30611()));
            }
            Net121.sendToClient(pp, PLAYER_EQUIP_BROADCAST, buf);
        }
    }

    static void setSoulGlow(net.minecraft.server.MinecraftServer server,
                                                class_3222 player, SoulType soul, boolean on) {
        // Server-side: team glow with color matching soul
        class_269 sb = server.method_3845();
        // For example, DETERMINATION gives "sb_soul_determination" and a null soul gives
        // "sb_soul_none".
        String teamName = "sb_soul_" + (soul != null ? soul.name().toLowerCase(Locale.ROOT) : "none");
        if (on) {
            class_268 team = sb.method_1153(teamName);
            if (team == null) {
                team = sb.method_1171(teamName);
                // The team colour is set only when the team is first created, so editing this
                // mapping does not recolour an existing team. The switch has no default, so each
                // new SoulType constant needs a case here.
                team.method_1141(soul == null ? class_124.field_1068 : switch (soul) {
                    case DETERMINATION -> class_124.field_1061;
                    case PERSEVERANCE -> class_124.field_1076;
                    case INTEGRITY -> class_124.field_1078;
                    case PATIENCE -> class_124.field_1075;
                    case JUSTICE -> class_124.field_1054;
                    case BRAVERY -> class_124.field_1065;
                    case KINDNESS -> class_124.field_1060;
                    case ORI -> class_124.field_1068;
                    case MONSTER -> class_124.field_1068;
                });
            }
            // Remove player from any other team first
            class_268 cur = sb.method_1164(player.method_5477().getString());
            if (cur != null && !cur.method_1197().equals(teamName)) {
                sb.method_1195(player.method_5477().getString());
            }
            if (!team.method_1204().contains(player.method_5477().getString())) {
                sb.method_1172(player.method_5477().getString(), team);
            }
        } else {
            class_268 cur = sb.method_1164(player.method_5477().getString());
            // Turning the glow off leaves the player only if their current team is a soul team, so
            // other team memberships are kept.
            if (cur != null && cur.method_1197().startsWith("sb_soul_")) {
                sb.method_1195(player.method_5477().getString());
            }
        }
        // Glow flag (clientside glow color set by team)
        player.method_5834(on);  // method_5834 = setGlowing

        // Broadcast to all clients
        class_2540 gb = PacketByteBufs.create();
        gb.method_10797(player.method_5667());
        gb.method_52964(soul != null);
        // Souls are sent by ordinal, with -1 for none, so reordering SoulType changes what clients
        // read.
        gb.method_53002(soul != null ? soul.ordinal() : -1);
        gb.method_52964(on);
        for (class_3222 other : server.method_3760().method_14571()) {
            Net121.sendToClient(other, SOUL_GLOW, gb);
        }
    }

    // ---- Context-sensitive hazard check ----

    /**
     * Returns true if a damaging block, a lit campfire or a grown berry bush
     * is within 5 blocks of the player.
     */
    static boolean isNearHazard(class_3222 player) {
        class_1937 world = player.method_37908();
        class_2338 origin = player.method_24515();  // feet position
        int r = 5;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Positions outside a radius-5 sphere are skipped. For example, (3,4,0) gives
                    // 25 and is checked, while (4,4,0) gives 32 and is not. Of the 1331 cube
                    // positions, the corners are skipped.
                    if (dx * dx + dy * dy + dz * dz > r * r) continue;
                    class_2338 pos = origin.method_10069(dx, dy, dz);
                    class_2680 bs = world.method_8320(pos);
                    class_2248 b = bs.method_26204();
                    // Lava, fire and other damaging blocks
                    if (b == class_2246.field_10164 || b == class_2246.field_10036
                            || b == class_2246.field_22089 || b == class_2246.field_10092
                            || b == class_2246.field_10029 || b == class_2246.field_27879
                            || b == class_2246.field_28048) return true;
                    // Lit campfire or soul campfire
                    if ((b == class_2246.field_17350 || b == class_2246.field_23860)
                            && (Boolean) bs.method_11654(class_3922.field_17352)) return true;
                    // Sweet berry bush with age of at least 1
                    if (b == class_2246.field_16999) {
                        // An age of 0 does not count as a hazard.
                        int level = (Integer) bs.method_11654(class_3830.field_17000);
                        if (level >= 1) return true;
                    }
                }
            }
        }
        return false;
    }

    // ---- Soul info ----

    static void sendSoulInfo(class_3222 player, BattleData.PlayerProgress prog) {
        class_2540 buf = PacketByteBufs.create();
        // The ordinal follows only when the flag is true.
        buf.method_52964(prog.soulType != null);
        if (prog.soulType != null) buf.method_53002(prog.soulType.ordinal());
        buf.method_52964(prog.freeRollUsed);
        Net121.sendToClient(player, SOUL_INFO, buf);
        // Vessel sync
        class_2540 vbuf2 = PacketByteBufs.create();
        vbuf2.method_53002(prog.vesselChoice);
        // A null vessel name is sent as an empty string.
        vbuf2.method_10814(prog.vesselName != null ? prog.vesselName : "");
        Net121.sendToClient(player, VESSEL_INFO, vbuf2);
    }

    private static boolean hasSkillSlotRoom(BattleData.PlayerProgress prog, String skillNameToEquip) {
        int maxSlots = SkillTreeDefs.maxSkillSlots(prog.level);
        int used = SkillTreeDefs.skillSlotCostUnified(skillNameToEquip, prog);
        // The skill being equipped is counted once up front, so it is skipped here even if already
        // unlocked. Skills in unequippedSkills use no slot.
        for (String s : prog.unlockedSkills) {
            if (s.equals(skillNameToEquip)) continue;   // already counted above
            if (prog.unequippedSkills.contains(s)) continue; // not equipped
            used += SkillTreeDefs.skillSlotCostUnified(s, prog);
        }
        // Filling the slots exactly is allowed.
        return used <= maxSlots;
    }

    private static boolean hasSkillSlotRoom(RecruitData.RecruitState rs, String skillNameToEquip,
            PlayerClass cls, SoulType soul) {
        int maxSlots = SkillTreeDefs.maxSkillSlots(rs.level);
        // Recruits are costed by class and soul rather than by player progress.
        int used = SkillTreeDefs.skillSlotCost(skillNameToEquip, cls, soul);
        for (String s : rs.unlockedSkills) {
            if (s.equals(skillNameToEquip)) continue;
            if (rs.unequippedSkills.contains(s)) continue;
            used += SkillTreeDefs.skillSlotCost(s, cls, soul);
        }
        return used <= maxSlots;
    }

    // ---- Recruit info ----

    public static void sendRecruitInfo(class_3222 player) {
        RecruitData rd = RecruitData.get(player.method_5682());
        RecruitData.PlayerRecruits pr = rd.getOrCreate(player.method_5667());
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(pr.activeRecruit);
        buf.method_53002(pr.secondActiveRecruit);
        // Custom recruits first
        buf.method_53002(pr.customRecruits.size());
        // Custom recruits write skills before stats, while standard recruits below write stats
        // before skills. The client reader has to follow each order exactly.
        for (RecruitData.CustomRecruitState cr : pr.customRecruits) {
            buf.method_10788(cr.name, 32);
            buf.method_53002(cr.playerClass != null ? cr.playerClass.ordinal() : 0);
            buf.method_53002(cr.soulType != null ? cr.soulType.ordinal() : -1);
            buf.method_53002(cr.state.level);
            // When max HP is not positive, the stored hp is sent instead of the computed current
            // HP.
            buf.method_52941(RecruitData.maxHp(cr.state) > 0 ? rd.currentHp(cr.state) : cr.state.hp);
            buf.method_52941(RecruitData.maxHp(cr.state));
            buf.method_53002(cr.state.skillPoints);
            buf.method_53002(cr.state.unlockedSkills.size());
            for (String s : cr.state.unlockedSkills) buf.method_10788(s, 64);
            buf.method_53002(cr.state.unequippedSkills.size());
            for (String s : cr.state.unequippedSkills) buf.method_10788(s, 64);
            writeCharStats(buf, cr.state.stats);
            boolean crHasWeapon = cr.state.equippedWeapon != null && !cr.state.equippedWeapon.method_7960();
            buf.method_52964(crHasWeapon);
            if (crHasWeapon) buf.method_10794((class_2487) cr.state.equippedWeapon.method_57358(player.method_5682().method_30611()));
            boolean crHasAcc = cr.state.equippedAccessory != null && !cr.state.equippedAccessory.method_7960();
            buf.method_52964(crHasAcc);
            if (crHasAcc) buf.method_10794((class_2487) cr.state.equippedAccessory.method_57358(player.method_5682().method_30611()));
            // No armor count is written, so the reader must expect exactly equippedArmor.length
            // flags.
            for (int ai = 0; ai < cr.state.equippedArmor.length; ai++) {
                class_1799 piece = cr.state.equippedArmor[ai];
                boolean crHasArmor = piece != null && !piece.method_7960();
                buf.method_52964(crHasArmor);
                if (crHasArmor) buf.method_10794((class_2487) piece.method_57358(player.method_5682().method_30611()));
            }
        }
        // The recruits array is indexed by Recruit ordinal and must be at least as long as
        // Recruit.values().
        Recruit[] all = Recruit.values();
        buf.method_53002(all.length);
        for (Recruit r : all) {
            RecruitData.RecruitState rs = pr.recruits[r.ordinal()];
            buf.method_52964(rs.unlocked);
            buf.method_53002(rs.level);
            buf.method_52941(RecruitData.maxHp(rs) > 0 ? rd.currentHp(rs) : rs.hp);
            buf.method_52941(RecruitData.maxHp(rs));
            buf.method_53002(rs.skillPoints);
            writeCharStats(buf, rs.stats);
            buf.method_53002(rs.unlockedSkills.size());
            for (String s : rs.unlockedSkills) buf.method_10788(s, 64);
            buf.method_53002(rs.unequippedSkills.size());
            for (String s : rs.unequippedSkills) buf.method_10788(s, 64);
            // Equipped gear: weapon, accessory, then every armor slot
            boolean hasWeapon = rs.equippedWeapon != null && !rs.equippedWeapon.method_7960();
            buf.method_52964(hasWeapon);
            if (hasWeapon)
                buf.method_10794((class_2487) rs.equippedWeapon.method_57358(
                        player.method_5682().method_30611()));
            boolean hasAcc = rs.equippedAccessory != null && !rs.equippedAccessory.method_7960();
            buf.method_52964(hasAcc);
            if (hasAcc)
                buf.method_10794((class_2487) rs.equippedAccessory.method_57358(
                        player.method_5682().method_30611()));
            for (int ai = 0; ai < rs.equippedArmor.length; ai++) {
                class_1799 piece = rs.equippedArmor[ai];
                boolean hasArmorPiece = piece != null && !piece.method_7960();
                buf.method_52964(hasArmorPiece);
                if (hasArmorPiece) buf.method_10794(
                        (class_2487) piece.method_57358(player.method_5682().method_30611()));
            }
        }
        Net121.sendToClient(player, RECRUIT_INFO, buf);
        // Also send questline state
        BattleData.PlayerProgress prog = BattleData.get(player.method_5682()).getOrCreate(player.method_5667());
        // Every recruit sync is followed by a questline sync.
        sendQuestlineState(player, prog);
    }

    // ---- Questline state ----

    public static void sendQuestlineState(class_3222 player, BattleData.PlayerProgress prog) {
        class_2540 buf = PacketByteBufs.create();
        // A null questline id is sent as an empty string. Ids and completed names must fit 32
        // characters.
        buf.method_10788(prog.activeQuestlineId != null ? prog.activeQuestlineId : "", 32);
        buf.method_53002(prog.questlineNodeIndex);
        buf.method_52964(prog.questlineNodeDone);
        buf.method_53002(prog.completedQuestlines.size());
        for (String q : prog.completedQuestlines) buf.method_10788(q, 32);
        Net121.sendToClient(player, QUESTLINE_STATE, buf);
    }

    // ---- Party info ----

    public static void sendPartyInfo(class_3222 player) {
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
        // Active party member stats
        int mi = prog.partyMember.ordinal();
        int partyLevel = prog.partyLevels[mi];
        CharStats partyStats = prog.partyStats[mi];
        float partyMax = BattleManager.computePartyMemberMaxHpPublic(partyLevel, partyStats);
        // Use stored HP if already set; otherwise start at full
        float partyHp  = prog.partyMemberHp >= 0
                ? Math.min(prog.partyMemberHp, partyMax)
                : partyMax;
        class_2540 buf = PacketByteBufs.create();
        buf.method_53002(prog.level);
        buf.method_52941(player.method_6032());
        buf.method_52941(player.method_6063());
        // A null class or race is sent as 0, which the client cannot tell apart from the first
        // constant.
        buf.method_53002(prog.playerClass == null ? 0 : prog.playerClass.ordinal());
        buf.method_53002(prog.partyMember.ordinal());
        buf.method_52941(partyHp);
        buf.method_52941(partyMax);
        buf.method_53002(prog.playerRace == null ? 0 : prog.playerRace.ordinal());
        // Soul removal status
        buf.method_52964(prog.soulRemoved);
        // Absorbed souls
        buf.method_53002(prog.absorbedSouls.size());
        for (String s : prog.absorbedSouls) buf.method_10788(s, 32);
        writeCharStats(buf, prog.playerStats);
        // Levels and stats for every party member go out in ordinal order, not just the active
        // one.
        for (PartyMember m : PartyMember.values()) {
            buf.method_53002(prog.partyLevels[m.ordinal()]);
            writeCharStats(buf, prog.partyStats[m.ordinal()]);
        }
        Net121.sendToClient(player, PARTY_INFO, buf);
        // One party sync also sends soul, vessel, skill, recruit and questline packets.
        sendSoulInfo(player, prog);
        sendSkillInfo(player, prog);
        sendRecruitInfo(player);
    }

    /**
     * Refunds all Soul Mage tree skill points invested in skills tied to the given old soul
     * AND all stat node investments, then clears those skill entries and zeros stat deltas.
     */
    private static void refundSoulMageSkillsForOldSoul(
            BattleData.PlayerProgress prog, SoulType oldSoul, class_3222 player) {
        // The refund only applies to Soul Mages, and a null old soul makes it a no-op. Both skills
        // tied to that soul and every stat node are refunded.
        if (prog.playerClass != PlayerClass.SOUL_MAGE || oldSoul == null) return;
        // Skills are gathered into a set and removed after the loop, because removing from
        // unlockedSkills while iterating it would throw. The set also keeps a skill that is both
        // soul-tied and a stat node from being refunded twice.
        Set<String> toRefund = new HashSet<>();
        for (String skill : prog.unlockedSkills) {
            SoulMageSkill sms = SkillTreeDefs.soulMageSkillByName(skill);
            if (sms != null && sms.getSoul() == oldSoul) toRefund.add(skill);
            // Also refund stat nodes
            if (SkillTreeDefs.isStatNode(skill)) toRefund.add(skill);
        }
        for (String skill : toRefund)
            prog.skillPoints += SkillTreeDefs.nodeCost(skill, PlayerClass.SOUL_MAGE);
        prog.unlockedSkills.removeAll(toRefund);
        // Remove all tree stat bonuses
        prog.playerStats.offense = Math.max(0, prog.playerStats.offense - prog.treeStatBonuses[0]);
        prog.playerStats.defense = Math.max(0, prog.playerStats.defense - prog.treeStatBonuses[1]);
        prog.playerStats.magic   = Math.max(0, prog.playerStats.magic   - prog.treeStatBonuses[2]);
        prog.playerStats.iq      = Math.max(0, prog.playerStats.iq      - prog.treeStatBonuses[3]);
        prog.playerStats.vitality= Math.max(0, prog.playerStats.vitality- prog.treeStatBonuses[4]);
        prog.playerStats.luck    = Math.max(0, prog.playerStats.luck    - prog.treeStatBonuses[5]);
        // The bonuses are cleared only after being subtracted, and the stats are reapplied to the
        // player afterwards.
        prog.treeStatBonuses = new int[6];
        MobLevelManager.applyPlayerStats(player, prog.level, prog.playerStats);
    }

}
