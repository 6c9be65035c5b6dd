package com.dalraria.turnbattle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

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

// ── Soul Vessel Item ──────────────────────────────────────────────────────────
/**
 * Soul Vessel — a vessel that rolls a random soul trait on every use.
 * • If the player is Soulless (soul removed), using the vessel grants a new soul.
 * • You CANNOT re-roll a trait you already carry; any other trait is possible.
 * • Monsters cannot use it.
 */
public class SoulVesselItem extends class_1792 {

    // All trait souls that can be rolled (ORI and MONSTER are excluded)
    private static final SoulType[] ROLLABLE_SOULS;
    static {
        // Built once at class load from the enum order, so a newly added trait is rollable
        // automatically unless it is excluded here.
        SoulType[] all = SoulType.values();
        List<SoulType> list = new ArrayList<>();
        for (SoulType s : all) {
            if (s != SoulType.ORI && s != SoulType.MONSTER) list.add(s);
        }
        ROLLABLE_SOULS = list.toArray(new SoulType[0]);
    }

    public SoulVesselItem() {
        super(new class_1792.class_1793().method_7889(1));
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 ctx, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43470("Rolls a random Soul Trait on use,").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("grants a new soul if you are Soulless.").method_27692(class_124.field_1080));
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // The client returns without effect; all state changes happen on the server.
        if (world.method_8608()) return class_1271.method_29237(class_1799.field_8037, false);
        if (!(user instanceof class_3222 sp)) return class_1271.method_29237(class_1799.field_8037, true);

        var data = BattleData.get(sp.method_5682());
        var prog = data.getOrCreate(sp.method_5667());

        // Monsters cannot use soul vessels
        if (prog.playerRace == CharacterRace.MONSTER) {
            sp.method_7353(class_2561.method_43470("Monsters cannot use a Soul Vessel."), true);
            return class_1271.method_22431(user.method_5998(hand));
        }

        // Roll a new soul (excluding current)
        SoulType newSoul = rollSoul(prog.soulType);
        // Captured before the reset so SOUL_RESTORED is sent only to players who actually had no
        // soul.
        boolean wasSoulless = prog.soulRemoved;
        prog.soulType    = newSoul;
        prog.soulRemoved = false; // grant soul even if previously soulless
        // This is set on every use, not just the first.
        prog.freeRollUsed = true;
        data.method_80();

        // Consume the vessel
        user.method_5998(hand).method_7939(0);
        sp.field_7498.method_7623();

        sp.method_5783(TurnBattleSounds.SND_GRAB, 1f, 1f);
        Net121.sendToClient(sp, TurnBattleMod.ESTABLISHING_CONNECTION, PacketByteBufs.empty());
        if (wasSoulless) {
            Net121.sendToClient(sp, TurnBattleMod.SOUL_RESTORED, PacketByteBufs.empty());
        }
        TurnBattleMod.sendSoulInfo(sp, prog);

        return class_1271.method_29237(class_1799.field_8037, true);
    }

    private static SoulType rollSoul(SoulType current) {
        // These guards avoid an endless loop when there are fewer than two choices: with exactly
        // one choice it is returned even if it matches the current soul.
        if (ROLLABLE_SOULS.length == 0) return SoulType.DETERMINATION;
        if (ROLLABLE_SOULS.length == 1) return ROLLABLE_SOULS[0];
        Random rng = new Random();
        SoulType result;
        do {
            result = ROLLABLE_SOULS[rng.nextInt(ROLLABLE_SOULS.length)];
        } while (result == current);
        return result;
    }
}
