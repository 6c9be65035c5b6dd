/*
 * Serialises battle state into packet buffers and sends them to the human players in a battle, in
 * both PvE and PvP. The start packets (`sendBattleStart`, `sendPvpBattleStart`), the
 * `BATTLE_STATE` updates and the narrower cue broadcasts each write fields in a fixed order, so
 * the client reader depends on that exact sequence. They share the helpers `writeParticipants`,
 * `writeExtraEnemies` and `writeEnemyRoster`, which append the same blocks to every packet that
 * includes them. Recruit slots (`PARTY_MEMBER_UUID` and `PARTY_MEMBER_UUID_2`) sit in
 * `participantOrder` like players, but they never receive packets. Their soul colours come from
 * the owning player's `RecruitData`.
 */
package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.server.MinecraftServer;

/**
 * Stateless holder of static send methods; everything they read comes from the `BattleState`
 * passed in and from per-server data stores.
 */
public class BattleNetworking {

    /**
     * Builds the full PvE start packet for one player, then sends follow-up equip, party and
     * roguelite packets in that order. The field order here must match the client's `BATTLE_START`
     * reader.
     */
    static void sendBattleStart(class_3222 player, BattleState state, BattleData.PlayerProgress prog) {
        PlayerClass cls = prog.playerClass;
        // A missing class is encoded as -1, which is never a valid ordinal.
        int classOrdinal = cls != null ? cls.ordinal() : -1;

        // Log intro line
        if (state.logHistory.isEmpty()) {
            // The intro line is added only when the log is empty, so `sendTurnNotice` can resend
            // this packet without duplicating the encounter message.
            String intro = "You encountered " + state.entityName + "!";
            state.logHistory.addLast(intro);
        }

        class_2540 buf = PacketByteBufs.create();
        // Primary enemy
        buf.method_53002(state.primaryEnemyId);
        // Each primary-enemy value is looked up by `primaryEnemyId` and falls back to the
        // `entity*` fields. For example, with no entry for id 7 in `enemyNames`, `entityName` is
        // written.
        buf.method_10814(state.enemyNames.getOrDefault(state.primaryEnemyId, state.entityName));
        buf.method_10814(state.enemyTypeKeys.getOrDefault(state.primaryEnemyId, state.entityTypeKey));
        buf.method_52941(state.enemyMaxHpMap.getOrDefault(state.primaryEnemyId, state.entityMaxHp));
        buf.method_52941(state.enemyHpMap.getOrDefault(state.primaryEnemyId, state.entityCurrentHp));
        // Player
        buf.method_52941(player.method_6063());
        buf.method_52941(player.method_6032());
        // TP is read from the state rather than the player, so it reflects the battle pool for
        // this UUID.
        buf.method_52941(state.getTp(player.method_5667()));
        buf.method_53002(prog.level);
        buf.method_53002(prog.exp);
        // The client receives the level-up cost alongside current exp, computed from the current
        // level.
        buf.method_53002(BattleData.expNeeded(prog.level)); // next level cost
        buf.method_53002(classOrdinal);
        // Participants (supports multiplayer)
        writeParticipants(buf, state, player.method_5667(), player.method_5682());
        // Boss passive message
        buf.method_10814(state.entityPassive);
        // The darkness flag follows the passive text in every packet that carries both, including
        // the PvP start and the state updates.
        buf.method_52964(state.darknessConstricting);
        // Extra enemies + full roster
        writeExtraEnemies(buf, state);
        writeEnemyRoster(buf, state);
        // `primaryEnemyId` is written a second time after the roster, at the same position the
        // `BATTLE_STATE` layouts use.
        buf.method_53002(state.primaryEnemyId);
        // Full log history
        buf.method_10814(String.join("\n", state.logHistory));
        // Battle element
        buf.method_53002(state.battleElement.ordinal());
        // Soul type
        buf.method_52964(prog.soulType != null);
        // Soul type is written as a presence flag followed by the ordinal only when present, so
        // the reader must check the flag before reading an ordinal.
        if (prog.soulType != null) buf.method_53002(prog.soulType.ordinal());

        // Boss multi-life state
        buf.method_53002(state.bossLivesRemaining);
        // Both boss life counters are written even for non-boss battles. Their values come
        // straight from the state.
        buf.method_53002(state.bossMaxLives);

        // Visual style from server config
        buf.method_10814(TurnBattleConfig.get().visualStyle != null ?
            TurnBattleConfig.get().visualStyle : "deltarune");
        // Battle style
        buf.method_53002(state.battleStyle != null ? state.battleStyle.ordinal() : 0);

        // The start packet goes out first; equip, party and rogue data follow as separate packets
        // in this order.
        Net121.sendToClient(player, TurnBattleMod.BATTLE_START, buf);
        // Send equip data
        TurnBattleMod.sendEquipInfo(player, prog);
        // Broadcast equip to all participants
        TurnBattleMod.broadcastEquipInfo(state, player.method_5682());
        // Send party info
        TurnBattleMod.sendPartyInfo(player);
        // Send rogue skill data for players in a run
        RogueliteData rogueData = RogueliteData.get(player.method_5682());
        // Roguelite skills are sent only when the player has a roguelite record and `inRun` is
        // set.
        RogueliteData.PlayerRogueData rd = rogueData.players.get(player.method_5667());
        if (rd != null && rd.inRun) {
            RogueliteManager.sendRogueSkills(player, rd);
        }
    }

    // ── sendPvpBattleStart ────────────────────────────────────────────────────

    static void sendPvpBattleStart(class_3222 player, BattleState state, BattleData.PlayerProgress prog) {
        // Find opponent for display
        UUID opponentUuid = state.enemyPlayerUuid.equals(player.method_5667()) ? state.playerUuid : state.enemyPlayerUuid;
        // The opponent may be offline, so `opponent` can be null. Every opponent field below falls
        // back to a placeholder in that case.
        class_3222 opponent = player.method_5682().method_3760().method_14602(opponentUuid);
        // `getOrCreate` is used so the opponent's soul type can be read even if they have no
        // stored progress.
        BattleData.PlayerProgress opProg = BattleData.get(player.method_5682()).getOrCreate(opponentUuid);

        // Send PVP_BATTLE_START with opponent as the "enemy"
        class_2540 buf = PacketByteBufs.create();
        // Opponent info as primary enemy
        buf.method_53002(opponent != null ? opponent.method_5628() : -1); // network ID
        // The PvP start layout differs from the PvE one here: a UUID follows the id, and that UUID
        // is the one the shield lookups below use.
        buf.method_10797(opponentUuid); // participant UUID
        // With the opponent absent, the name falls back to "???" and both health values below fall
        // back to 20.
        buf.method_10814(opponent != null ? opponent.method_5477().getString() : "???"); // name
        // The fixed type key "pvp" replaces an entity type key, so the client renders a player
        // rather than a mob.
        buf.method_10814("pvp"); // typeKey for rendering
        buf.method_52941(opponent != null ? opponent.method_6063() : 20f); // maxHp
        buf.method_52941(opponent != null ? opponent.method_6032() : 20f); // currentHp
        // Local player
        buf.method_52941(player.method_6063());
        buf.method_52941(player.method_6032());
        buf.method_52941(state.getTp(player.method_5667()));
        buf.method_53002(prog.level);
        buf.method_53002(prog.exp);
        buf.method_53002(BattleData.expNeeded(prog.level));
        // Same -1 encoding for a missing class as in `sendBattleStart`.
        buf.method_53002(prog.playerClass != null ? prog.playerClass.ordinal() : -1);
        // Participants
        writeParticipants(buf, state, player.method_5667(), player.method_5682());
        // Boss passive (empty for PvP)
        buf.method_10814("");
        // The passive string is empty, but the darkness flag still comes from state, keeping the
        // block shape shared with PvE.
        buf.method_52964(state.darknessConstricting);
        // Extra enemies + full roster
        writeExtraEnemies(buf, state);
        writeEnemyRoster(buf, state);
        // As in PvE, `primaryEnemyId` follows the roster.
        buf.method_53002(state.primaryEnemyId);
        // Log
        buf.method_10814(String.join("\n", state.logHistory));
        // Battle element (none for PvP)
        buf.method_53002(Element.NONE.ordinal());
        // Player soul type
        buf.method_52964(prog.soulType != null);
        // This is the local player's soul. The opponent's soul is appended later, after the zeroed
        // boss lives.
        if (prog.soulType != null) buf.method_53002(prog.soulType.ordinal());
        // No boss lives in PvP
        buf.method_53002(0); // bossLivesRemaining
        // Zero boss lives keep the layout aligned with the PvE start packet without enabling any
        // boss display.
        buf.method_53002(0); // bossMaxLives
        // Opponent's soul type so the opponent heart can be rendered
        buf.method_52964(opProg.soulType != null);
        // The opponent soul uses the same flag-then-ordinal encoding as the player's.
        if (opProg.soulType != null) buf.method_53002(opProg.soulType.ordinal());
        // PvP shields — opponent's pools first, then the player's own pools
        buf.method_52941(state.pvpShield.getOrDefault(opponentUuid, 0f));
        buf.method_52941(state.pvpShieldMax.getOrDefault(opponentUuid, 0f));
        // A missing entry for the broken flag defaults to true, so a player with no shield record
        // reads as broken with 0 of 0.
        buf.method_52964(state.pvpShieldBroken.getOrDefault(opponentUuid, true));
        buf.method_52941(state.pvpShield.getOrDefault(player.method_5667(), 0f));
        buf.method_52941(state.pvpShieldMax.getOrDefault(player.method_5667(), 0f));
        // Order is opponent pool (amount, max, broken), then the local player's pool. The client
        // reader must follow the same order.
        buf.method_52964(state.pvpShieldBroken.getOrDefault(player.method_5667(), true));

        // Unlike PvE, no equip or rogue packets follow; only party info is sent.
        Net121.sendToClient(player, TurnBattleMod.PVP_BATTLE_START, buf);

        // Send party info
        TurnBattleMod.sendPartyInfo(player);
    }

    // ── sendPartyMemberTurn ───────────────────────────────────────────────────

    static void sendPartyMemberTurn(class_3222 player, BattleState state) {
        // This overload targets the first recruit slot.
        sendPartyMemberTurn(player, state, BattleState.PARTY_MEMBER_UUID);
    }

    /**
     * Sends the turn packet for a recruit slot to its owning player. `slotUuid` chooses which
     * active recruit code is used.
     */
    static void sendPartyMemberTurn(class_3222 player, BattleState state, UUID slotUuid) {
        // A slot with no recorded class or name is shown as `PSI_USER` named "Ally".
        PlayerClass cls = state.participantClass.getOrDefault(slotUuid, PlayerClass.PSI_USER);
        String name = state.participantNames.getOrDefault(slotUuid, "Ally");
        float partyMemberTp = state.getTp(slotUuid);

        RecruitData.PlayerRecruits pr =
                RecruitData.get(player.method_5682()).getOrCreate(player.method_5667());
        // `PARTY_MEMBER_UUID_2` maps to `secondActiveRecruit`; any other UUID, including
        // `PARTY_MEMBER_UUID`, maps to `activeRecruit`.
        int actingSlotCode = slotUuid.equals(BattleState.PARTY_MEMBER_UUID_2)
                ? pr.secondActiveRecruit : pr.activeRecruit;

        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(name);
        buf.method_53002(cls.ordinal());
        buf.method_52941(partyMemberTp);
        // Send the ACTING party member's slot code so the client comic shows the right portrait
        buf.method_53002(actingSlotCode);
        // Resolve soul color from actual slot code (custom recruits ≥ 1000)
        SoulType recruitSoul = null;
        // Codes of 1000 and above index `customRecruits` after subtracting 1000. For example, 1002
        // becomes index 2, used only if the list has at least three entries. Lower codes leave the
        // soul unset in this packet.
        if (actingSlotCode >= 1000) {
            int ci = actingSlotCode - 1000;
            if (ci < pr.customRecruits.size()) recruitSoul = pr.customRecruits.get(ci).soulType;
        }
        // Same presence-flag encoding for the soul type as in the start packets.
        buf.method_52964(recruitSoul != null);
        if (recruitSoul != null) buf.method_53002(recruitSoul.ordinal());
        // Full participant info
        writeParticipants(buf, state, player.method_5667(), player.method_5682());
        Net121.sendToClient(player, TurnBattleMod.PARTY_MEMBER_TURN, buf);
    }

    // ── sendTurnNotice ────────────────────────────────────────────────────────

    static void sendTurnNotice(class_3222 player, BattleState state) {
        // Resends the whole start packet rather than a state update, choosing the PvP or PvE
        // layout by `isPvp`.
        BattleData data = BattleData.get(player.method_5682());
        BattleData.PlayerProgress prog = data.getOrCreate(player.method_5667());
        if (state.isPvp) sendPvpBattleStart(player, state, prog);
        else sendBattleStart(player, state, prog);
    }

    // ── broadcastStateUpdate ──────────────────────────────────────────────────

    static void broadcastStateUpdate(BattleState state, class_3324 pm, String msg) {
        // The message is pushed before the history is joined, so the new line is included in the
        // text sent.
        state.pushLog(msg);
        String logHistory = String.join("\n", state.logHistory);
        UUID firstReal = state.participantOrder.stream()
            .filter(id -> !id.equals(BattleState.PARTY_MEMBER_UUID)).findFirst().orElse(null);

        // One buffer is built per recipient because `isMyTurn`, the shields, TP and the
        // participant block depend on the viewer.
        for (UUID pid : state.participantOrder) {
            // Recruit slots have no client and are skipped.
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            // A UUID still listed in `participantOrder` but no longer in `activeBattles` receives
            // nothing.
            if (!BattleManager.activeBattles.containsKey(pid)) continue;
            // An offline player (null lookup) is skipped without affecting the other recipients.
            class_3222 pp = pm.method_14602(pid);
            if (pp == null) continue;
            class_2540 buf = PacketByteBufs.create();
            // Current enemy (may differ from entity* after bonus kill)
            float curPrimaryHp     = state.enemyHpMap.getOrDefault(state.primaryEnemyId, state.entityCurrentHp);
            float curPrimaryMaxHp  = state.enemyMaxHpMap.getOrDefault(state.primaryEnemyId, state.entityMaxHp);
            String curPrimaryName  = state.enemyNames.getOrDefault(state.primaryEnemyId, state.entityName);
            String curPrimaryType  = state.enemyTypeKeys.getOrDefault(state.primaryEnemyId, state.entityTypeKey);
            buf.method_52941(curPrimaryHp);
            buf.method_52941(curPrimaryMaxHp);
            buf.method_10814(curPrimaryName);
            buf.method_10814(curPrimaryType);
            // A health value in `TARGET_HEALTH` for this UUID overrides the player's live health.
            buf.method_52941(BattleManager.TARGET_HEALTH.getOrDefault(pid, pp.method_6032()));
            buf.method_52941(pp.method_6063());
            buf.method_52941(state.getTp(pid));
            buf.method_10814(logHistory);
            // The hit count of the last action is sent with every update.
            buf.method_53002(state.lastActionHitCount);
            // True during `PLAYER_TURN` when this viewer is current, or when a recruit slot is
            // current and the viewer is `state.playerUuid`. For example, with
            // `PARTY_MEMBER_UUID_2` current, only the owner gets true.
            boolean isMyTurn = state.phase == BattleState.Phase.PLAYER_TURN
                && (state.currentParticipant().equals(pid) ||
                    ((state.currentParticipant().equals(BattleState.PARTY_MEMBER_UUID)
                        || state.currentParticipant().equals(BattleState.PARTY_MEMBER_UUID_2)) && pid.equals(state.playerUuid)));
            // Enemy turn is derived from the phase alone and is the same for every viewer.
            boolean isEnemyTurn = state.phase == BattleState.Phase.AWAITING_ENEMY_RESULT;
            buf.method_52964(isMyTurn);
            buf.method_52964(isEnemyTurn);
            buf.method_52941(state.getShieldReduction(pid));
            buf.method_53002(state.getShieldTurnsLeft(pid));
            buf.method_53002(state.enemySleepTurns);
            buf.method_53002(state.enemyConfusedLeft);
            buf.method_53002(state.enemyFreezeTurns);
            buf.method_53002(state.enemyBurnTurns);
            // Down and sturdy counters for the primary enemy come from per-enemy maps, defaulting
            // to 0. The four counters above are single state fields.
            buf.method_53002(state.enemyDownTurns.getOrDefault(state.primaryEnemyId, 0));
            buf.method_53002(state.enemySturdy.getOrDefault(state.primaryEnemyId, 0));
            // The spare flag is set when either `enemySpareable` is true or the mercy check
            // passes.
            buf.method_52964(state.enemySpareable || state.isMercyEligible());
            // Participants
            writeParticipants(buf, state, pid, pp.method_5682());
            // Boss passive (carry forward), darkness flag
            buf.method_10814(state.entityPassive);
            buf.method_52964(state.darknessConstricting);
            // Extra enemies + full roster
            writeExtraEnemies(buf, state);
            writeEnemyRoster(buf, state);
            buf.method_53002(state.primaryEnemyId);
            // Boss multi-life state
            buf.method_53002(state.bossLivesRemaining);
            buf.method_53002(state.bossMaxLives);
            // Rolling health config
            buf.method_52964(TurnBattleConfig.get().rollingHealth);
            buf.method_10814(TurnBattleConfig.get().visualStyle != null ? TurnBattleConfig.get().visualStyle : "deltarune");
            // Spare threshold for current enemy
            buf.method_52941(state.getSpareThreshold(state.primaryEnemyId));
            buf.method_53002(state.battleStyle != null ? state.battleStyle.ordinal() : 0);
            if (state.isPvp) {
                // Opponent's shield pool, then the viewer's own pool
                UUID oppUuid = pid.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
                // The viewer's opponent is whichever of `playerUuid` and `enemyPlayerUuid` the
                // viewer is not.
                buf.method_52941(state.pvpShield.getOrDefault(oppUuid, 0f));
                buf.method_52941(state.pvpShieldMax.getOrDefault(oppUuid, 0f));
                buf.method_52964(state.pvpShieldBroken.getOrDefault(oppUuid, true));
                buf.method_52941(state.pvpShield.getOrDefault(pid, 0f));
                buf.method_52941(state.pvpShieldMax.getOrDefault(pid, 0f));
                buf.method_52964(state.pvpShieldBroken.getOrDefault(pid, true));
            } else {
                // Outside PvP, placeholder pools (0, 0, broken) are written for both sides so the
                // packet always ends with the same six fields.
                buf.method_52941(0f); buf.method_52941(0f); buf.method_52964(true);
                buf.method_52941(0f); buf.method_52941(0f); buf.method_52964(true);
            }
            Net121.sendToClient(pp, TurnBattleMod.BATTLE_STATE, buf);
        }
    }

    // ── sendStateUpdateWithLives ──────────────────────────────────────────────

    static void sendStateUpdateWithLives(class_3222 player, BattleState state) {
        // Writes the same BATTLE_STATE layout as broadcastStateUpdate, trailing PvP shield block
        // included, but for one player and without pushing a log line.
        class_2540 buf = PacketByteBufs.create();
        // Mirrors `broadcastStateUpdate` field for field, for a single player and without pushing
        // a log line.
        float curPrimaryHp     = state.enemyHpMap.getOrDefault(state.primaryEnemyId, state.entityCurrentHp);
        float curPrimaryMaxHp  = state.enemyMaxHpMap.getOrDefault(state.primaryEnemyId, state.entityMaxHp);
        String curPrimaryName  = state.enemyNames.getOrDefault(state.primaryEnemyId, state.entityName);
        String curPrimaryType  = state.enemyTypeKeys.getOrDefault(state.primaryEnemyId, state.entityTypeKey);
        String logHistory      = String.join("\n", state.logHistory);
        buf.method_52941(curPrimaryHp);
        buf.method_52941(curPrimaryMaxHp);
        buf.method_10814(curPrimaryName);
        buf.method_10814(curPrimaryType);
        // Same `TARGET_HEALTH` override as the broadcast.
        buf.method_52941(BattleManager.TARGET_HEALTH.getOrDefault(player.method_5667(), player.method_6032()));
        buf.method_52941(player.method_6063());
        buf.method_52941(state.getTp(player.method_5667()));
        buf.method_10814(logHistory);
        buf.method_53002(state.lastActionHitCount);
        UUID pid = player.method_5667();
        // Same turn rule as the broadcast: the owner of the recruit slots is told it is their turn
        // while either recruit acts.
        boolean isMyTurn = state.phase == BattleState.Phase.PLAYER_TURN
            && (state.currentParticipant().equals(pid) ||
                ((state.currentParticipant().equals(BattleState.PARTY_MEMBER_UUID)
                    || state.currentParticipant().equals(BattleState.PARTY_MEMBER_UUID_2)) && pid.equals(state.playerUuid)));
        boolean isEnemyTurn = state.phase == BattleState.Phase.AWAITING_ENEMY_RESULT;
        buf.method_52964(isMyTurn);
        buf.method_52964(isEnemyTurn);
        buf.method_52941(state.getShieldReduction(pid));
        buf.method_53002(state.getShieldTurnsLeft(pid));
        buf.method_53002(state.enemySleepTurns);
        buf.method_53002(state.enemyConfusedLeft);
        buf.method_53002(state.enemyFreezeTurns);
        buf.method_53002(state.enemyBurnTurns);
        buf.method_53002(state.enemyDownTurns.getOrDefault(state.primaryEnemyId, 0));
        buf.method_53002(state.enemySturdy.getOrDefault(state.primaryEnemyId, 0));
        buf.method_52964(state.enemySpareable || state.isMercyEligible());
        // Written from this player's view with their own server, as in the broadcast loop.
        writeParticipants(buf, state, pid, player.method_5682());
        buf.method_10814(state.entityPassive);
        buf.method_52964(state.darknessConstricting);
        writeExtraEnemies(buf, state);
        writeEnemyRoster(buf, state);
        buf.method_53002(state.primaryEnemyId);
        buf.method_53002(state.bossLivesRemaining);
        buf.method_53002(state.bossMaxLives);
        buf.method_52964(TurnBattleConfig.get().rollingHealth);
        buf.method_10814(TurnBattleConfig.get().visualStyle != null ? TurnBattleConfig.get().visualStyle : "deltarune");
        buf.method_52941(state.getSpareThreshold(state.primaryEnemyId));
        buf.method_53002(state.battleStyle != null ? state.battleStyle.ordinal() : 0);
        // PvP shields, as in broadcastStateUpdate: opponent's pool, then the player's own
        UUID oppUuid = pid.equals(state.enemyPlayerUuid) ? state.playerUuid : state.enemyPlayerUuid;
        // Each PvP field is guarded by `isPvp`, so outside PvP the same 0, 0, true placeholders
        // are written as in the broadcast's else branch.
        buf.method_52941(state.isPvp ? state.pvpShield.getOrDefault(oppUuid, 0f) : 0f);
        buf.method_52941(state.isPvp ? state.pvpShieldMax.getOrDefault(oppUuid, 0f) : 0f);
        buf.method_52964(!state.isPvp || state.pvpShieldBroken.getOrDefault(oppUuid, true));
        buf.method_52941(state.isPvp ? state.pvpShield.getOrDefault(pid, 0f) : 0f);
        buf.method_52941(state.isPvp ? state.pvpShieldMax.getOrDefault(pid, 0f) : 0f);
        buf.method_52964(!state.isPvp || state.pvpShieldBroken.getOrDefault(pid, true));
        Net121.sendToClient(player, TurnBattleMod.BATTLE_STATE, buf);
    }

    // ── broadcastHeal ─────────────────────────────────────────────────────────

    /** Broadcast a heal/tick-heal number to all human participants for shared visuals. */
    static void broadcastHeal(BattleState state, class_3324 pm, UUID targetUuid, float amount) {
        // Defaults to a chime with the default colour.
        broadcastHeal(state, pm, targetUuid, amount, true, false);
    }

    /** Broadcast a heal/tick-heal number to all human participants for shared visuals. */
    static void broadcastHeal(BattleState state, class_3324 pm, UUID targetUuid, float amount, boolean sfx) {
        // Defaults to the default colour, with the chime chosen by the caller.
        broadcastHeal(state, pm, targetUuid, amount, sfx, false);
    }

    /**
     * Sends a heal number to every human participant, tagged with the target's position in
     * `participantOrder`.
     */
    static void broadcastHeal(BattleState state, class_3324 pm, UUID targetUuid, float amount, boolean sfx, boolean gold) {
        // Zero or negative amounts send nothing at all.
        if (amount <= 0) return;
        // Find the index of targetUuid in participantOrder (used by client to map to slot)
        int pidx = -1;
        int idx = 0;
        for (UUID pid : state.participantOrder) {
            if (pid.equals(targetUuid)) { pidx = idx; break; }
            idx++;
        }
        // The index is copied once before the send loop, so every recipient gets the same slot
        // index.
        final int finalIdx = pidx;
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID)
                || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            class_3222 pp = pm.method_14602(pid);
            if (pp == null) continue;
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(finalIdx);
            buf.method_52941(amount);
            buf.method_52964(sfx);   // true = play heal chime; false = silent
            buf.method_52964(gold);  // true = gold color; false = default color
            Net121.sendToClient(pp, TurnBattleMod.HEAL_PLAY, buf);
        }
    }

    // ── broadcastBashPlay ─────────────────────────────────────────────────────

    /**
     * Broadcast a visual-only bash cue to every human participant except the bashing one
     * (and, for a recruit's bash, except its owner).
     */
    static void broadcastBashPlay(BattleState state, class_3324 pm, UUID actor, int targetIndex) {
        // Resolve the bash soul's color once — every viewer sees the same colour
        BattleData bd = pm.method_14561() != null ? BattleData.get(pm.method_14561()) : null;
        // White is the fallback colour whenever no soul type is found.
        int soulColorRgb = 0xFFFFFF;
        // For any actor other than `PARTY_MEMBER_UUID`, the colour comes from the progress record
        // stored under the actor's UUID. Masking with `0xFFFFFF` keeps only the low 24 colour
        // bits.
        if (bd != null && !actor.equals(BattleState.PARTY_MEMBER_UUID)) {
            BattleData.PlayerProgress ap = bd.getOrCreate(actor);
            if (ap.soulType != null) soulColorRgb = ap.soulType.getColor() & 0xFFFFFF;
        }
        // When a recruit bashes, its owning player is excluded as well
        boolean actorIsPartyMember = actor.equals(BattleState.PARTY_MEMBER_UUID)
            || actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        // Recruit slots, the actor itself and, when a recruit acts, its owner are all skipped.
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID)) continue;
            if (pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            if (pid.equals(actor)) continue;
            if (actorIsPartyMember && pid.equals(state.playerUuid)) continue;
            class_3222 pp = pm.method_14602(pid);
            if (pp == null) continue;
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(soulColorRgb);
            buf.method_53002(targetIndex);
            Net121.sendToClient(pp, TurnBattleMod.BASH_PLAY, buf);
        }
    }

    /** Resolve the acting participant's soul color; returns 0xFFFFFF when no soul type is associated. */
    static int resolveActorSoulColorRgb(net.minecraft.server.MinecraftServer server, BattleState state, UUID actor) {
        // Human actors use their own `BattleData` soul; recruit slots resolve through the battle
        // owner's recruit record below.
        if (!BattleManager.isRecruitSlot(actor)) {
            // Human player slot
            BattleData bd = BattleData.get(server);
            BattleData.PlayerProgress ap = bd.getOrCreate(actor);
            return ap.soulType != null ? (ap.soulType.getColor() & 0xFFFFFF) : 0xFFFFFF;
        }
        // Recruit data is keyed by `state.playerUuid`, the battle owner, not by the recruit slot
        // UUID.
        RecruitData.PlayerRecruits pr =
            RecruitData.get(server).getOrCreate(state.playerUuid);
        int slotCode = actor.equals(BattleState.PARTY_MEMBER_UUID_2)
            ? pr.secondActiveRecruit : pr.activeRecruit;
        // Custom recruit codes are offset by 1000 as elsewhere. An index past the list end, or a
        // null soul, falls through to white.
        if (slotCode >= 1000) {
            int ci = slotCode - 1000;
            if (ci < pr.customRecruits.size()) {
                SoulType st = pr.customRecruits.get(ci).soulType;
                if (st != null) return st.getColor() & 0xFFFFFF;
            }
        } else if (slotCode >= 0 && slotCode < Recruit.values().length) {
            // Built-in recruit codes index `Recruit.values()` directly; codes that are negative or
            // out of range return white.
            SoulType st = Recruit.values()[slotCode].soulType;
            if (st != null) return st.getColor() & 0xFFFFFF;
        }
        return 0xFFFFFF;
    }

    /** Multi-viewer BASH_QTE_START broadcast — tells each human viewer to spawn a QTE bar;
     *  the last flag marks the actor (or the owner of an acting recruit). */
    static void broadcastBashQteStart(BattleState state, class_3324 pm, UUID actor, int targetIndex,
                                      boolean crit, float critZoneCenter) {
        // Without a server, the colour cannot be resolved and white is sent.
        int soulColorRgb = pm.method_14561() != null
                ? resolveActorSoulColorRgb(pm.method_14561(), state, actor)
                : 0xFFFFFF;
        // Unlike the bash cue, every human participant receives the QTE start, including the
        // actor.
        for (UUID pid : state.participantOrder) {
            if (BattleManager.isRecruitSlot(pid)) continue;
            class_3222 pp = pm.method_14602(pid);
            if (pp == null) continue;

            class_2540 buf = PacketByteBufs.create();
            // The actor UUID is written as text rather than in UUID form.
            buf.method_10814(actor.toString());
            buf.method_53002(soulColorRgb);
            buf.method_53002(targetIndex);
            buf.method_52964(crit);
            buf.method_52941(critZoneCenter);
            // True for the acting player, or for the owner when the actor is a recruit slot; every
            // other viewer gets false.
            buf.method_52964(pid.equals(actor)
                || (BattleManager.isRecruitSlot(actor) && pid.equals(state.playerUuid)));
            Net121.sendToClient(pp, TurnBattleMod.BASH_QTE_START, buf);
        }
    }

    // ── broadcastSkillPlay ────────────────────────────────────────────────────

    static void broadcastSkillPlay(BattleState state, class_3324 pm,
                                   UUID actor, int skillOrdinal, PlayerClass cls, int targetIndex) {
        // A null class is sent as ordinal 0.
        int clsOrd = cls == null ? 0 : cls.ordinal();
        // Recipients are filtered the same way as `broadcastBashPlay`.
        boolean actorIsPartyMember = actor.equals(BattleState.PARTY_MEMBER_UUID)
            || actor.equals(BattleState.PARTY_MEMBER_UUID_2);
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID)) continue;
            if (pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            if (pid.equals(actor)) continue;
            if (actorIsPartyMember && pid.equals(state.playerUuid)) continue;
            class_3222 pp = pm.method_14602(pid);
            if (pp == null) continue;
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(skillOrdinal);
            buf.method_53002(clsOrd);
            buf.method_53002(targetIndex);
            Net121.sendToClient(pp, TurnBattleMod.SKILL_PLAY, buf);
        }
    }

    // ── broadcastVesselAnim ───────────────────────────────────────────────────

    public static void broadcastVesselAnim(BattleState state, class_3324 pm,
                                           int participantIndex, int animType, UUID excludeUuid) {
        // Recruit slots and the one excluded UUID are skipped. Passing null for `excludeUuid`
        // excludes nobody, because no UUID equals null.
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID)) continue;
            if (pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            if (pid.equals(excludeUuid)) continue;
            class_3222 pp = pm.method_14602(pid);
            if (pp == null) continue;
            class_2540 buf = PacketByteBufs.create();
            buf.method_53002(participantIndex);
            buf.method_53002(animType);
            Net121.sendToClient(pp, TurnBattleMod.VESSEL_ANIM, buf);
        }
    }

    // ── broadcastParticipantUpdate ────────────────────────────────────────────

    static void broadcastParticipantUpdate(BattleState state, class_3324 pm) {
        // A join is announced as a full state update carrying a fixed log line.
        broadcastStateUpdate(state, pm, "A new ally joined the battle!");
    }

    // ── broadcastSharedTp ─────────────────────────────────────────────────────

    static void broadcastSharedTp(BattleState state, class_3324 pm) {
        // One buffer holding only the shared TP value and its maximum is built and passed to every
        // recipient's send.
        class_2540 buf = PacketByteBufs.create();
        buf.method_52941(state.sharedTp);
        buf.method_52941(state.sharedTpMax);
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID)
                    || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            class_3222 pp = pm.method_14602(pid);
            if (pp != null) Net121.sendToClient(pp, TurnBattleMod.TP_SYNC, buf);
        }
    }

    // ── broadcastParticipantsOnly ─────────────────────────────────────────────

    static void broadcastParticipantsOnly(BattleState state, class_3324 pm) {
        // Sends only the participant block, per viewer, since the block's flags depend on who is
        // viewing.
        for (UUID pid : state.participantOrder) {
            if (pid.equals(BattleState.PARTY_MEMBER_UUID)
                    || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) continue;
            class_3222 pp = pm.method_14602(pid);
            if (pp == null) continue;
            class_2540 buf = PacketByteBufs.create();
            writeParticipants(buf, state, pid, pp.method_5682());
            Net121.sendToClient(pp, TurnBattleMod.PARTICIPANT_UPDATE, buf);
        }
    }

    // ── writeExtraEnemies ─────────────────────────────────────────────────────

    static void writeExtraEnemies(class_2540 buf, BattleState state) {
        // A count prefix precedes the entries so the reader knows how many to read. The count
        // comes from `extraEnemyIds`, not from the maps.
        buf.method_53002(state.extraEnemyIds.size());
        for (int eid : state.extraEnemyIds) {
            buf.method_53002(eid);
            // Defaults keep the entry shape fixed when a map lacks the id: "Enemy", an empty key,
            // 0 HP and max HP of 1.
            buf.method_10814(state.enemyNames.getOrDefault(eid, "Enemy"));
            buf.method_10814(state.enemyTypeKeys.getOrDefault(eid, ""));
            buf.method_52941(state.enemyHpMap.getOrDefault(eid, 0f));
            buf.method_52941(state.enemyMaxHpMap.getOrDefault(eid, 1f));
            // Extra enemies use the per-enemy status maps, while the primary enemy's counters in
            // the state packets come from single fields.
            buf.method_53002(state.enemyFreezeTurnsMap.getOrDefault(eid, 0));
            buf.method_53002(state.enemyBurnTurnsMap.getOrDefault(eid, 0));
            buf.method_53002(state.enemySleepTurnsMap.getOrDefault(eid, 0));
            buf.method_53002(state.enemyConfusedLeftMap.getOrDefault(eid, 0));
            buf.method_53002(state.enemyDownTurns.getOrDefault(eid, 0));
            buf.method_53002(state.enemySturdy.getOrDefault(eid, 0));
            buf.method_52941(state.getSpareThreshold(eid));
        }
    }

    // ── writeEnemyRoster ──────────────────────────────────────────────────────

    static void writeEnemyRoster(class_2540 buf, BattleState state) {
        // Send names + HP for all enemies (dead and alive) so client can show defeated ones greyed
        List<Integer> roster = new java.util.ArrayList<>(state.enemyHpMap.keySet());
        // `remove(Object)` is used through `Integer.valueOf`; the plain int overload would remove
        // by list position instead of by key.
        roster.remove(Integer.valueOf(Integer.MIN_VALUE)); // sentinel key excluded
        // The count is taken after the sentinel is removed, so it matches the entries written.
        buf.method_53002(roster.size());
        for (int eid : roster) {
            buf.method_53002(eid);
            buf.method_10814(state.enemyNames.getOrDefault(eid, "Enemy"));
            buf.method_10814(state.enemyTypeKeys.getOrDefault(eid, ""));
            buf.method_52941(state.enemyHpMap.getOrDefault(eid, 0f));    // 0 = dead
            buf.method_52941(state.enemyMaxHpMap.getOrDefault(eid, 1f)); // max HP for correct healthbar width
        }
    }

    // ── writeParticipants ─────────────────────────────────────────────────────

    static void writeParticipants(class_2540 buf, BattleState state, UUID viewer, net.minecraft.server.MinecraftServer server) {
        // With a null server, no soul or vessel lookups happen: recruit souls are -1, player souls
        // are -1 and vessels are 0.
        BattleData bdSoul = server != null ? BattleData.get(server) : null;
        // Participants are written in participantOrder so the client's index matches the
        // server's currentParticipantIndex. PvP: send only the viewer.
        List<UUID> sendOrder = state.isPvp ? List.of(viewer) : state.participantOrder;
        // In PvP the block holds a single entry, so the count written is 1.
        buf.method_53002(sendOrder.size());
        // PvP: the viewer IS the active participant if it's their turn.
        // PVE: the actual server turn index is used per entry below.
        boolean viewerIsCurrentTurn = state.isPvp
            ? state.currentParticipant().equals(viewer)
            : false;
        // The modulo wraps the turn index into range, with `max(1, size)` avoiding a zero divisor.
        // For example, index 5 with three participants marks entry 2.
        int curIdx = state.currentParticipantIndex % Math.max(1, state.participantOrder.size());
        for (int i = 0; i < sendOrder.size(); i++) {
            UUID pid = sendOrder.get(i);
            buf.method_10814(state.participantNames.getOrDefault(pid, "?"));
            buf.method_10797(pid);  // 16-byte UUID
            buf.method_52941((float) state.participantHp.getOrDefault(pid, 0f));
            buf.method_52941((float) state.participantMaxHp.getOrDefault(pid, 1f));
            buf.method_52941(state.getTp(pid));
            // isCurrentTurn: PvP uses viewer match; PVE uses the actual server turn index.
            buf.method_52964(state.isPvp ? viewerIsCurrentTurn : (i == curIdx));
            // This flag marks the entry that belongs to the viewer.
            buf.method_52964(pid.equals(viewer));
            // Soul type for each participant
            SoulType pidSoul = null;
            if (pid.equals(BattleState.PARTY_MEMBER_UUID) || pid.equals(BattleState.PARTY_MEMBER_UUID_2)) {
                if (server != null) {
                    RecruitData rd = RecruitData.get(server);
                    // Recruit souls are resolved from the viewer's recruit record. A viewer with
                    // no record leaves the soul unset and -1 is written.
                    RecruitData.PlayerRecruits pr = rd.players.get(viewer);
                    if (pr != null) {
                        int slotCode = pid.equals(BattleState.PARTY_MEMBER_UUID_2) ? pr.secondActiveRecruit : pr.activeRecruit;
                        if (slotCode >= 1000) {
                            int ci = slotCode - 1000;
                            if (ci < pr.customRecruits.size()) pidSoul = pr.customRecruits.get(ci).soulType;
                        } else if (slotCode >= 0 && slotCode < Recruit.values().length) {
                            pidSoul = Recruit.values()[slotCode].soulType;
                        }
                    }
                }
            } else if (bdSoul != null) {
                BattleData.PlayerProgress pidProg = bdSoul.getOrCreate(pid);
                pidSoul = pidProg.soulType;
            }
            // Soul type is sent as ordinal -1 when absent, not as a flag, unlike the start
            // packets.
            buf.method_53002(pidSoul != null ? pidSoul.ordinal() : -1);
            // Participant status effects
            buf.method_53002(state.getShieldTurnsLeft(pid));
            buf.method_53002(state.getAttackBoostTurns(pid));
            // Freeze, sleep and confusion are reduced to flags that are true when the stored count
            // is above 0. Burn is a set membership test.
            buf.method_52964(state.playerFreezeMap.getOrDefault(pid, 0) > 0);
            buf.method_52964(state.playerBurned.contains(pid));
            buf.method_52964(state.playerSleepMap.getOrDefault(pid, 0) > 0);
            buf.method_52964(state.playerConfusionMap.getOrDefault(pid, 0) > 0);
            // Vessel visual choice; recruit slots have no BattleData entry and send 0
            int pidVessel = 0;
            // `isRecruitSlot` keeps recruit UUIDs from getting a `BattleData` record through
            // `getOrCreate`.
            if (bdSoul != null && !BattleManager.isRecruitSlot(pid)) {
                BattleData.PlayerProgress pidProg = bdSoul.getOrCreate(pid);
                pidVessel = pidProg.vesselChoice;
            }
            buf.method_53002(pidVessel);
        }
    }
}
