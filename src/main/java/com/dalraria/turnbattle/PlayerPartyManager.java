/*
 * Tracks player parties in static concurrent maps held only in memory: parties maps a party id to
 * its member set, and playerParty maps each member back to that id, with acceptInvite and
 * leaveParty updating both together. Invites flow from sendInvite into pendingInvites and are
 * consumed by acceptInvite, gated by a per-pair cooldown and a per-player opt-out set. After
 * membership changes, every online member is sent a party state packet listing the others. Damage
 * and heal events are relayed to the other members, and onMemberEnteredBattle pulls eligible
 * members into a battle.
 */
package com.dalraria.turnbattle;

// ── Party manager ─────────────────────────────────────────────────────────────
public class PlayerPartyManager {

    /**
     * Party id to member set. A party is created by the first accepted invite, with the inviter as
     * its only member, and is removed when its last member leaves.
     */
    private static final java.util.Map<java.util.UUID, java.util.Set<java.util.UUID>> parties =
        new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Reverse index from player to party id; a player with no entry counts as solo everywhere in
     * this class.
     */
    private static final java.util.Map<java.util.UUID, java.util.UUID> playerParty =
        new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Invitee to inviter. Each invitee holds at most one pending invite, because put replaces an
     * older inviter with the newer one.
     */
    private static final java.util.Map<java.util.UUID, java.util.UUID> pendingInvites =
        new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Inviter to (invitee to expiry time in epoch milliseconds), so the cooldown is per pair and
     * the same inviter can still invite other players.
     */
    private static final java.util.Map<java.util.UUID, java.util.Map<java.util.UUID, Long>>
        inviteCooldowns = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Ten seconds between invites from one inviter to the same invitee.
     */
    private static final long INVITE_COOLDOWN_MS = 10_000L;

    /**
     * The cooldown holds only while now is strictly before the expiry: an invite sent at t=1000
     * stores 11000, so a retry at 10999 is blocked and one at 11000 is allowed.
     */
    private static boolean isOnCooldown(java.util.UUID inviter, java.util.UUID invitee) {
        java.util.Map<java.util.UUID, Long> cd = inviteCooldowns.get(inviter);
        if (cd == null) return false;
        Long expiry = cd.get(invitee);
        return expiry != null && System.currentTimeMillis() < expiry;
    }

    /**
     * Creates the inviter's inner map on first use and overwrites any older expiry for this
     * invitee.
     */
    private static void startCooldown(java.util.UUID inviter, java.util.UUID invitee) {
        inviteCooldowns.computeIfAbsent(inviter, k -> new java.util.concurrent.ConcurrentHashMap<>())
            .put(invitee, System.currentTimeMillis() + INVITE_COOLDOWN_MS);
    }

    /**
     * Opt-out set: players not in it accept invites, so invites are on by default for everyone.
     */
    private static final java.util.Set<java.util.UUID> invitesDenied =
        java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static boolean hasPublicInvites(java.util.UUID player) {
        return !invitesDenied.contains(player);
    }

    public static void setPublicInvites(java.util.UUID player, boolean on) {
        if (on) invitesDenied.remove(player);
        else    invitesDenied.add(player);
    }

    public static boolean isInParty(java.util.UUID player) {
        return playerParty.containsKey(player);
    }

    public static java.util.UUID getPartyId(java.util.UUID player) {
        return playerParty.get(player);
    }

    /**
     * Returns a new list, so callers may modify it freely. A solo player, or one whose party id
     * has no member set, gets an immutable one-element list holding only themselves, so the result
     * is never empty.
     */
    public static java.util.List<java.util.UUID> getPartyMembers(java.util.UUID player) {
        java.util.UUID pid = playerParty.get(player);
        if (pid == null) return java.util.Collections.singletonList(player);
        java.util.Set<java.util.UUID> members = parties.get(pid);
        if (members == null) return java.util.Collections.singletonList(player);
        return new java.util.ArrayList<>(members);
    }

    /**
     * Returns false whenever a has no party, so two solo players never count as being in the same
     * party.
     */
    public static boolean inSameParty(java.util.UUID a, java.util.UUID b) {
        java.util.UUID pa = playerParty.get(a);
        if (pa == null) return false;
        return pa.equals(playerParty.get(b));
    }

    /**
     * Runs its checks in order: self-invite, same party, invitee opted out, cooldown, then
     * different method_27983 values. Each failing check messages only the inviter and returns
     * before the cooldown starts, so a refused attempt does not block a retry.
     */
    public static void sendInvite(net.minecraft.class_3222 inviter, net.minecraft.class_3222 invitee) {
        if (inviter.method_5667().equals(invitee.method_5667())) {
            inviter.method_7353(net.minecraft.class_2561.method_43470("You can't invite yourself."), false); return;
        }
        if (inSameParty(inviter.method_5667(), invitee.method_5667())) {
            inviter.method_7353(net.minecraft.class_2561.method_43470(invitee.method_5477().getString() + " is already in your party."), false); return;
        }
        if (!hasPublicInvites(invitee.method_5667())) {
            inviter.method_7353(net.minecraft.class_2561.method_43470(invitee.method_5477().getString() + " has disabled party invites."), false); return;
        }
        if (isOnCooldown(inviter.method_5667(), invitee.method_5667())) {
            inviter.method_7353(net.minecraft.class_2561.method_43470("Wait before inviting " + invitee.method_5477().getString() + " again."), false); return;
        }
        if (!inviter.method_37908().method_27983().equals(invitee.method_37908().method_27983())) {
            inviter.method_7353(net.minecraft.class_2561.method_43470(invitee.method_5477().getString() + " is in a different dimension."), false); return;
        }
        // The cooldown starts only after every check has passed. The pending invite then replaces
        // any earlier one the invitee held.
        startCooldown(inviter.method_5667(), invitee.method_5667());
        pendingInvites.put(invitee.method_5667(), inviter.method_5667());
        inviter.method_7353(net.minecraft.class_2561.method_43470("Party invite sent to " + invitee.method_5477().getString() + "."), false);
        // Notify packet layout: the inviter's name string, then the inviter's UUID. The client
        // must read them in that order.
        net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
        buf.method_10814(inviter.method_5477().getString());
        buf.method_10797(inviter.method_5667());
        Net121.sendToClient(invitee, TurnBattleMod.PARTY_INVITE_NOTIFY, buf);
    }

    /**
     * Clears the invitee's pending invite and returns the inviter's id, or null if there was none.
     */
    public static java.util.UUID removePendingInvite(java.util.UUID invitee) {
        return pendingInvites.remove(invitee);
    }

    /**
     * The pending invite is removed first, so it is consumed even when the join is then refused as
     * full. The party is found through the stored inviter UUID; inviterName is used only in the
     * acceptor's message.
     */
    public static boolean acceptInvite(net.minecraft.class_3222 acceptor, String inviterName) {
        java.util.UUID inviterUuid = pendingInvites.remove(acceptor.method_5667());
        if (inviterUuid == null) {
            acceptor.method_7353(net.minecraft.class_2561.method_43470("No pending party invite."), false);
            return false;
        }
        java.util.UUID existingPartyId = playerParty.get(inviterUuid);
        if (existingPartyId != null) {
            java.util.Set<java.util.UUID> existingMembers = parties.get(existingPartyId);
            // Caps parties at 8: with 8 members already present, the acceptor is refused and both
            // sides are told. A solo inviter skips this check, because the party created below
            // starts with one member.
            if (existingMembers != null && existingMembers.size() >= 8) {
                acceptor.method_7353(net.minecraft.class_2561.method_43470("That party is full (max 8 players)."), false);
                net.minecraft.class_3222 inviter = acceptor.method_5682().method_3760().method_14602(inviterUuid);
                if (inviter != null)
                    inviter.method_7353(net.minecraft.class_2561.method_43470(
                        "Party is full — " + acceptor.method_5477().getString() + " could not join."), false);
                return false;
            }
        }
        // If the inviter is solo, this creates a fresh party id whose set holds the inviter, and
        // registers it in parties inside the mapping function.
        java.util.UUID partyId = playerParty.computeIfAbsent(inviterUuid, k -> {
            java.util.UUID id = java.util.UUID.randomUUID();
            java.util.Set<java.util.UUID> s = java.util.concurrent.ConcurrentHashMap.newKeySet();
            s.add(inviterUuid);
            parties.put(id, s);
            return id;
        });
        playerParty.putIfAbsent(inviterUuid, partyId);
        // The acceptor silently leaves any current party first, so a player belongs to only one
        // party; if they were its last member, that old party is deleted.
        leaveParty(acceptor.method_5682(), acceptor.method_5667(), false);
        parties.get(partyId).add(acceptor.method_5667());
        playerParty.put(acceptor.method_5667(), partyId);
        // The join notice skips the acceptor, who gets their own message on the next line.
        broadcastToParty(acceptor.method_5682(), partyId,
            acceptor.method_5477().getString() + " joined the party!", acceptor.method_5667());
        acceptor.method_7353(net.minecraft.class_2561.method_43470("You joined " + inviterName + "'s party!"), false);
        // Sends refreshed state to every member, the new one included.
        pushPartyStateById(acceptor.method_5682(), partyId);
        return true;
    }

    /**
     * Removing the leaver's mapping first makes a repeated call a no-op. When the leaver was the
     * last member, the party is deleted and no packets are sent; otherwise the remaining members
     * get an optional notice and fresh state. The leaver is sent nothing here.
     */
    public static void leaveParty(net.minecraft.server.MinecraftServer server, java.util.UUID leaver, boolean notify) {
        java.util.UUID partyId = playerParty.remove(leaver);
        if (partyId == null) return;
        java.util.Set<java.util.UUID> members = parties.get(partyId);
        if (members == null) return;
        members.remove(leaver);
        if (members.isEmpty()) {
            parties.remove(partyId);
        } else {
            if (notify)
                broadcastToParty(server, partyId,
                    getPlayerName(server, leaver) + " left the party.", leaver);
            pushPartyStateById(server, partyId);
        }
    }

    /**
     * Pulls the entering player's party members into the given battle state.
     */
    public static void onMemberEnteredBattle(net.minecraft.server.MinecraftServer server,
                                              java.util.UUID enteringPlayer, BattleState state) {
        java.util.UUID partyId = playerParty.get(enteringPlayer);
        if (partyId == null) return;
        java.util.Set<java.util.UUID> members = parties.get(partyId);
        if (members == null) return;
        net.minecraft.class_3222 initiator = server.method_3760().method_14602(enteringPlayer);
        // Iterates over a snapshot of the members. It skips the entering player, members already
        // in a battle, and members that are not resolved or fail the method_5805 or method_29504
        // checks.
        for (java.util.UUID memberId : new java.util.ArrayList<>(members)) {
            if (memberId.equals(enteringPlayer)) continue;
            if (BattleManager.isInBattle(memberId)) continue;
            net.minecraft.class_3222 member = server.method_3760().method_14602(memberId);
            if (member == null || !member.method_5805() || member.method_29504()) continue;
            // When the initiator cannot be resolved, the world and 225.0 checks are skipped, so
            // every other eligible member is added.
            if (initiator != null) {
                boolean sameWorld = member.method_37908().method_27983()
                    .equals(initiator.method_37908().method_27983());
                if (!sameWorld || member.method_5858(initiator) > 225.0) continue;
            }
            BattleManager.addPlayerToExistingBattle(member, state);
        }
    }

    /**
     * A solo player who can be resolved is sent an empty member list; a party member triggers a
     * refresh for the whole party.
     */
    public static void pushPartyState(net.minecraft.server.MinecraftServer server,
                                       java.util.UUID player) {
        java.util.UUID partyId = playerParty.get(player);
        if (partyId == null) {
            net.minecraft.class_3222 sp = server.method_3760().method_14602(player);
            if (sp != null) sendPartyStatePacket(server, sp, java.util.Collections.emptyList());
            return;
        }
        pushPartyStateById(server, partyId);
    }

    /**
     * Every online member receives the same member list, and sendPartyStatePacket drops the
     * recipient from it.
     */
    private static void pushPartyStateById(net.minecraft.server.MinecraftServer server,
                                            java.util.UUID partyId) {
        java.util.Set<java.util.UUID> members = parties.get(partyId);
        if (members == null) return;
        java.util.List<java.util.UUID> memberList = new java.util.ArrayList<>(members);
        for (java.util.UUID m : memberList) {
            net.minecraft.class_3222 sp = server.method_3760().method_14602(m);
            if (sp != null) sendPartyStatePacket(server, sp, memberList);
        }
    }

    /**
     * Packet layout: the count of other members, then for each one UUID, name, vessel name, soul
     * ordinal (or -1), hp and maxHp. A member who cannot be resolved is sent their UUID string as
     * the name, hp 0 and maxHp 20. In a party of 3, each recipient gets a count of 2.
     */
    private static void sendPartyStatePacket(net.minecraft.server.MinecraftServer server,
                                              net.minecraft.class_3222 player,
                                              java.util.List<java.util.UUID> members) {
        net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
        java.util.List<java.util.UUID> others = new java.util.ArrayList<>();
        for (java.util.UUID m : members)
            if (!m.equals(player.method_5667())) others.add(m);
        buf.method_53002(others.size());
        for (java.util.UUID m : others) {
            buf.method_10797(m);
            net.minecraft.class_3222 mp = server.method_3760().method_14602(m);
            String name = mp != null ? mp.method_5477().getString() : m.toString();
            buf.method_10814(name);
            BattleData.PlayerProgress prog = BattleData.get(server).getOrCreate(m);
            // Only a null vessel name falls back to the player name here; an empty one is sent as
            // is.
            buf.method_10814(prog.vesselName != null ? prog.vesselName : name);
            buf.method_53002(prog.soulType != null ? prog.soulType.ordinal() : -1);
            float hp    = mp != null ? mp.method_6032() : 0f;
            float maxHp = mp != null ? mp.method_6063() : 20f;
            buf.method_52941(hp);
            buf.method_52941(maxHp);
        }
        Net121.sendToClient(player, TurnBattleMod.PLAYER_PARTY_STATE, buf);
    }

    /**
     * Reuses the PARTY_MEMBER_DAMAGE packet with the amount negated, so a 4 point heal arrives as
     * -4. A null or empty vessel name falls back to the player name, or "?" when the player cannot
     * be resolved. The healed player receives nothing.
     */
    public static void broadcastPartyHeal(net.minecraft.server.MinecraftServer server,
                                           java.util.UUID healedPlayer,
                                           float hp, float maxHp, float amount) {
        java.util.UUID partyId = playerParty.get(healedPlayer);
        if (partyId == null) return;
        java.util.Set<java.util.UUID> members = parties.get(partyId);
        if (members == null) return;
        BattleData.PlayerProgress prog = BattleData.get(server).getOrCreate(healedPlayer);
        String vesselName = (prog.vesselName != null && !prog.vesselName.isEmpty())
            ? prog.vesselName
            : (server.method_3760().method_14602(healedPlayer) != null
                ? server.method_3760().method_14602(healedPlayer).method_5477().getString() : "?");
        int soulOrd = prog.soulType != null ? prog.soulType.ordinal() : -1;
        for (java.util.UUID m : new java.util.ArrayList<>(members)) {
            if (m.equals(healedPlayer)) continue;
            net.minecraft.class_3222 sp = server.method_3760().method_14602(m);
            if (sp == null) continue;
            net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
            // Field order is hp, maxHp, signed delta, vessel name, UUID, soul ordinal; it must
            // match broadcastPartyDamage and the client reader.
            buf.method_52941(hp);
            buf.method_52941(maxHp);
            buf.method_52941(-amount);
            buf.method_10814(vesselName);
            buf.method_10797(healedPlayer);
            buf.method_53002(soulOrd);
            Net121.sendToClient(sp, TurnBattleMod.PARTY_MEMBER_DAMAGE, buf);
        }
    }

    /**
     * Same relay as broadcastPartyHeal, but dmg is written unchanged, so damage arrives with the
     * sign it was given.
     */
    public static void broadcastPartyDamage(net.minecraft.server.MinecraftServer server,
                                             java.util.UUID damagedPlayer,
                                             float hp, float maxHp, float dmg) {
        java.util.UUID partyId = playerParty.get(damagedPlayer);
        if (partyId == null) return;
        java.util.Set<java.util.UUID> members = parties.get(partyId);
        if (members == null) return;
        BattleData.PlayerProgress prog = BattleData.get(server).getOrCreate(damagedPlayer);
        String vesselName = (prog.vesselName != null && !prog.vesselName.isEmpty())
            ? prog.vesselName
            : (server.method_3760().method_14602(damagedPlayer) != null
                ? server.method_3760().method_14602(damagedPlayer).method_5477().getString() : "?");
        int soulOrd = prog.soulType != null ? prog.soulType.ordinal() : -1;
        for (java.util.UUID m : new java.util.ArrayList<>(members)) {
            if (m.equals(damagedPlayer)) continue;
            net.minecraft.class_3222 sp = server.method_3760().method_14602(m);
            if (sp == null) continue;
            net.minecraft.class_2540 buf = net.fabricmc.fabric.api.networking.v1.PacketByteBufs.create();
            buf.method_52941(hp);
            buf.method_52941(maxHp);
            buf.method_52941(dmg);
            buf.method_10814(vesselName);
            buf.method_10797(damagedPlayer);
            buf.method_53002(soulOrd);
            Net121.sendToClient(sp, TurnBattleMod.PARTY_MEMBER_DAMAGE, buf);
        }
    }

    /**
     * Prefixes each message with "[Party] " and skips except. Passing null for except reaches
     * every member, since no UUID equals null.
     */
    private static void broadcastToParty(net.minecraft.server.MinecraftServer server,
                                          java.util.UUID partyId, String msg, java.util.UUID except) {
        java.util.Set<java.util.UUID> members = parties.get(partyId);
        if (members == null) return;
        for (java.util.UUID m : new java.util.ArrayList<>(members)) {
            if (m.equals(except)) continue;
            net.minecraft.class_3222 sp = server.method_3760().method_14602(m);
            if (sp != null)
                sp.method_7353(net.minecraft.class_2561.method_43470("[Party] " + msg), false);
        }
    }

    /**
     * Falls back to the UUID string when the id cannot be resolved to a class_3222.
     */
    private static String getPlayerName(net.minecraft.server.MinecraftServer server,
                                         java.util.UUID uuid) {
        net.minecraft.class_3222 sp = server.method_3760().method_14602(uuid);
        return sp != null ? sp.method_5477().getString() : uuid.toString();
    }
}
