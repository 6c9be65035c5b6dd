/*
 * Represents a single-stack item holding one SoulType and applies its effect when used on the
 * server. A Monster-race user absorbs the trait once for +2 to six stats. Any other user either
 * reclaims their own named soul or takes on the item's soul type. In each accepted case the stack
 * is emptied, the progress record is updated, the inventory is synced, and soul info is sent to
 * the client. On the client the use simply reports success, and all effects come from the server.
 */
package com.dalraria.turnbattle;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_9334;

// ── Soul item ─────────────────────────────────────────────────────────────────
public class SoulItem extends class_1792 {

    /**
     * Fixed for the lifetime of this item instance and compared against the player's progress when
     * the item is used.
     */
    private final SoulType soulType;

    public SoulItem(SoulType soulType) {
        // Stacks are limited to one item.
        super(new class_1792.class_1793().method_7889(1));
        this.soulType = soulType;
    }

    public SoulType getSoulType() { return soulType; }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 ctx, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43470("Right-click to return to your chest.")
                .method_27692(class_124.field_1080));
        if (stack.method_57826(class_9334.field_49631)) {
        }
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        // A stack with a custom name shows that name. Otherwise it shows the trait name plus
        // "Soul", for example "Patience Soul".
        if (stack.method_57826(class_9334.field_49631)) {
            return stack.method_7964();
        }
        return class_2561.method_43470(soulType.getDisplayName() + " Soul")
                .method_27692(class_124.field_1068);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world,
                                               class_1657 user, class_1268 hand) {
        // All effects run only on the server and only for a server player. Any other case falls
        // through to the plain success result at the end.
        if (!world.method_8608() && user instanceof class_3222 sp) {
            class_1799 stack = sp.method_5998(hand);
            var data = BattleData.get(sp.method_5682());
            // Creates a progress entry if the player has none yet.
            BattleData.PlayerProgress prog = data.getOrCreate(sp.method_5667());

            // ── Monster absorbing any soul ────────────────────────────────────────────
            if (prog.playerRace == CharacterRace.MONSTER) {
                String tt = soulType.getDisplayName();
                String trait = soulType.name();
                // A Monster holding a MONSTER soul is refused, and the item stays in hand.
                if (soulType == SoulType.MONSTER) {
                    sp.method_7353(class_2561.method_43470("Monsters cannot absorb their own soul."), true);
                    return class_1271.method_22431(stack);
                }
                // Entries are keyed by the constant name, such as "KINDNESS", not the display
                // name, so each trait can be absorbed only once.
                if (prog.absorbedSouls.contains(trait)) {
                    sp.method_7353(class_2561.method_43470("You've already absorbed a " + tt + " soul."), true);
                    return class_1271.method_22431(stack);
                }
                // Each absorption adds 2 to six stats. Every type except MONSTER is accepted, ORI
                // included, so eight absorptions give +16 per stat.
                prog.absorbedSouls.add(trait);
                prog.playerStats.offense += 2;
                prog.playerStats.defense += 2;
                prog.playerStats.magic   += 2;
                prog.playerStats.iq      += 2;
                prog.playerStats.vitality += 2;
                prog.playerStats.luck    += 2;
                data.method_80();
                sp.method_5783(TurnBattleSounds.SND_GRAB, 1f, 1f);
                // Setting the count to 0 consumes the soul.
                stack.method_7939(0);
                sp.field_7498.method_7623();
                // update client party info
                TurnBattleMod.sendPartyInfo(sp);
                // Sync max hp on attribute
                sp.method_5996(class_5134.field_23716)
                        .method_6192(prog.playerStats.maxHp());
                sp.method_6025(0f);
                return class_1271.method_29237(class_1799.field_8037, true);
            }

            // Is this the owner's real soul, or someone else's?
            boolean isOwnSoul = stack.method_57826(class_9334.field_49631)
                    && prog.vesselName != null
                    && stack.method_7964().getString().equals(prog.vesselName + "'s SOUL")
                    && soulType == prog.soulType;

            // Non-Monsters cannot absorb Monster souls
            if (soulType == SoulType.MONSTER && prog.playerRace != CharacterRace.MONSTER) {
                // The Monster branch already returned above, so any user who reaches this point is
                // a non-Monster, and they keep the item.
                sp.method_7353(class_2561.method_43470("This soul belongs to a Monster. You cannot absorb it."), true);
                return class_1271.method_22431(stack);
            }

            // This sound plays for both the reclaim path and the foreign-soul path.
            sp.method_5783(TurnBattleSounds.SND_GRAB, 1f, 1f);

            // isOwnSoul needs all of these: a custom name, a non-null vesselName, a name exactly
            // equal to vesselName + "'s SOUL", and a type equal to prog.soulType. An unnamed or
            // renamed stack therefore takes the else branch and replaces prog.soulType.
            if (isOwnSoul) {
                // Reclaiming own soul
                prog.soulRemoved = false;
            } else {
                // Another player's soul — receive it
                prog.soulType    = soulType;
                prog.soulRemoved = false;
                // ESTABLISHING_CONNECTION is sent only when the soul comes from someone else.
                Net121.sendToClient(sp,
                        TurnBattleMod.ESTABLISHING_CONNECTION,
                        PacketByteBufs.empty());
            }

            data.method_80();
            // The stack is emptied only after progress has been updated.
            stack.method_7939(0); // consume the item

            // Sync client inventory immediately so the next interaction
            // doesn't see a stale item
            sp.field_7498.method_7623();

            // SOUL_RESTORED and the soul-info sync are sent on both paths.
            Net121.sendToClient(sp,
                    TurnBattleMod.SOUL_RESTORED,
                    PacketByteBufs.empty());
            TurnBattleMod.sendSoulInfo(sp, prog);
        }
        // Succeed on both sides — the item is consumed server-side
        return class_1271.method_29237(class_1799.field_8037, !world.method_8608());
    }
}
