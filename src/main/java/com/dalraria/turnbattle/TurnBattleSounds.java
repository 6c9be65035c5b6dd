/*
 * Registers the mod's sound events under the "turnbattle" namespace as static fields and offers
 * client-side helpers that play them. Each field is filled by register() during class
 * initialization, in declaration order, so touching any member, including the empty init(),
 * registers all of them at once. The music helpers build a sound instance, hand it to the client's
 * sound system and return it; the caller keeps that instance so stopBattleMusic can later halt
 * that same playback. The one-shot helpers fire and forget. Every client helper does nothing, or
 * returns null, when method_1551 yields no client.
 */
package com.dalraria.turnbattle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1102;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

/** Registry for all sound events used by the mod. */
public class TurnBattleSounds {

    // ── Battle music ─────────────────────────────────────────────
    public static final class_3414 MUS_BATTLE_PSI      = register("mus_battle_psi");
    public static final class_3414 MUS_BATTLE_LIGHTNER = register("mus_battle_lightner");
    public static final class_3414 MUS_BATTLE_MOB      = register("mus_battle_mob");

    // ── Action sounds ─────────────────────────────────────────────
    public static final class_3414 RUDEBUSTER_SWING    = register("snd_rudebuster_swing");
    public static final class_3414 SND_REMOVE_SOUL     = register("snd_removesoul");
    public static final class_3414 SND_GRAB            = register("snd_grab");

    // ── Battle feedback ──────────────────────────────────────────
    public static final class_3414 GRAZE               = register("snd_graze");
    public static final class_3414 DAMAGE              = register("snd_damage");
    public static final class_3414 HURT                = register("snd_hurt");
    public static final class_3414 DEFEAT              = register("snd_defeat");

    // ── Battle misc ──────────────────────────────────────────────
    public static final class_3414 BATTLE_START        = register("battle_start");
    public static final class_3414 SLASH               = register("slash");
    public static final class_3414 FOUNTAIN_MAKE       = register("snd_fountain_make");
    public static final class_3414 FOUNTAIN_TARGET     = register("snd_fountain_target");
    public static final class_3414 CLIMB_NOISE         = register("snd_noise");
    public static final class_3414 CLIMB_STEP          = register("snd_climb");
    public static final class_3414 CHARGEJUMP_1        = register("snd_chargejump_1");
    public static final class_3414 CHARGEJUMP_2        = register("snd_chargejump_2");
    public static final class_3414 CHARGEJUMP_3        = register("snd_chargejump_3");
    public static final class_3414 GREAT_SHINE         = register("snd_great_shine");
    public static final class_3414 USE_FOUNTAIN        = register("snd_usefountain");
    public static final class_3414 REVIVAL             = register("snd_revival");
    public static final class_3414 OMINOUS             = register("snd_ominous");
    public static final class_3414 OMINOUS_CANCEL      = register("snd_ominous_cancel");
    public static final class_3414 MUS_INTRONOISE      = register("mus_intronoise");

    // ── UI ────────────────────────────────────────────────────────
    public static final class_3414 MENU_MOVE           = register("snd_menumove");
    public static final class_3414 MENU_SELECT         = register("snd_select");

    // ── Misc UI sounds ───────────────────────────────────────────
    public static final class_3414 SND_B          = register("snd_b");
    public static final class_3414 SND_CHESTOPEN  = register("snd_chestopen");
    public static final class_3414 SND_ITEM       = register("snd_item");
    public static final class_3414 SND_POWER      = register("snd_power");
    public static final class_3414 SND_LEVELUPMIX = register("snd_levelupmix");
    public static final class_3414 SND_MERCYADD   = register("snd_mercyadd");
    public static final class_3414 SND_SAVE       = register("snd_save");
    /**
     * TextboxScreen plays this during its typewriter reveal, at most once per tick even when two
     * characters appear.
     */
    public static final class_3414 SND_TEXT       = register("snd_text");        // typewriter text blip

    /**
     * startFaintCourageMusic plays this regardless of player class.
     */
    public static final class_3414 MUS_FAINT_COURAGE   = register("mus_faint_courage");

    /**
     * Builds the id turnbattle:<name>, so "snd_text" becomes turnbattle:snd_text. It creates the
     * event from that same id, registers it under it, and returns the registered object so each
     * static field holds what the registry stores.
     */
    private static class_3414 register(String name) {
        class_2960 id = class_2960.method_60655("turnbattle", name);
        return class_2378.method_10230(class_7923.field_41172, id,
                class_3414.method_47908(id));
    }

    /**
     * Picks the battle BGM for a given player class. Falls back to
     * {@code MUS_BATTLE_MOB} if the class is null or has no own track.
     */
    @Environment(EnvType.CLIENT)
    public static class_3414 battleMusicFor(PlayerClass cls) {
        // The null check must come before the switch, because switching on a null enum throws
        // NullPointerException.
        if (cls == null) return MUS_BATTLE_MOB;
        // Only PSI_USER and LIGHTNER get their own tracks. HUMAN_MAGE, SOUL_MAGE, MONSTER and any
        // other constant all map to MUS_BATTLE_MOB.
        return switch (cls) {
            case PSI_USER   -> MUS_BATTLE_PSI;
            case LIGHTNER   -> MUS_BATTLE_LIGHTNER;
            case HUMAN_MAGE -> MUS_BATTLE_MOB;
            case SOUL_MAGE  -> MUS_BATTLE_MOB;
            case MONSTER    -> MUS_BATTLE_MOB;
            default         -> MUS_BATTLE_MOB;
        };
    }

    /**
     * Starts looping battle music for the given class. Returns the playing instance,
     * or null if there is no client. The caller must keep the instance and call
     * {@link #stopBattleMusic(class_1113)} when the fight ends.
     */
    @Environment(EnvType.CLIENT)
    public static class_1102 startBattleMusic(PlayerClass cls) {
        class_310 mc = class_310.method_1551();
        // With no client nothing plays and null is returned, so callers must expect null;
        // stopBattleMusic accepts it.
        if (mc == null) return null;
        class_3414 evt = battleMusicFor(cls);
        // Built with explicit constructor arguments, volume and pitch 1, and a fresh random
        // source. startFaintCourageMusic repeats this exact argument list, so a change here should
        // be mirrored there.
        class_1109 inst =
                new class_1109(
                        evt.method_14833(), class_3419.field_15253,
                        1.0f, 1.0f,
                        class_5819.method_43047(),
                        true, 0,
                        class_1113.class_1114.field_5478,
                        0.0, 0.0, 0.0, true);
        // The same object that was handed to the sound system is returned, because stopBattleMusic
        // passes that object back to stop it.
        mc.method_1483().method_4873(inst);
        return inst;
    }

    /**
     * Starts looping Faint Courage music.
     * Always uses MUS_FAINT_COURAGE regardless of player class.
     */
    @Environment(EnvType.CLIENT)
    public static class_1102 startFaintCourageMusic() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return null;
        // Identical to startBattleMusic's instance except for the fixed event. Stop it with
        // stopBattleMusic too, since that accepts any class_1113 instance.
        class_1109 inst =
                new class_1109(
                        MUS_FAINT_COURAGE.method_14833(), class_3419.field_15253,
                        1.0f, 1.0f,
                        class_5819.method_43047(),
                        true, 0,
                        class_1113.class_1114.field_5478,
                        0.0, 0.0, 0.0, true);
        mc.method_1483().method_4873(inst);
        return inst;
    }

    /** Stops a sound instance previously returned by {@link #startBattleMusic(PlayerClass)}. */
    @Environment(EnvType.CLIENT)
    public static void stopBattleMusic(class_1113 inst) {
        // Null-safe, so a caller can pass straight through the result of a start call made when no
        // client existed.
        if (inst == null) return;
        class_310 mc = class_310.method_1551();
        if (mc != null) mc.method_1483().method_4870(inst);
    }

    // ── Client: sound helpers ─────────────────────────────────────
    /** Plays the DR select blip for UI confirmations. */
    @Environment(EnvType.CLIENT)
    public static void playSelect() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        // Uses the one-float factory, unlike playClient. playHover differs only in the event and
        // in passing 0.6 instead of 1.0.
        mc.method_1483().method_4873(
                class_1109.method_4758(MENU_SELECT, 1.0f));
    }

    /** Plays the DR menu-move tick for cursor navigation. */
    @Environment(EnvType.CLIENT)
    public static void playHover() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        mc.method_1483().method_4873(
                class_1109.method_4758(MENU_MOVE, 0.6f));
    }

    /** Plays any sound event on the client without needing a World reference. */
    @Environment(EnvType.CLIENT)
    public static void playClient(class_3414 evt, float volume, float pitch) {
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        // The factory takes pitch before volume, so the arguments appear swapped relative to this
        // method's own (volume, pitch) signature.
        mc.method_1483().method_4873(
                class_1109.method_4757(evt, pitch, volume));
    }

    /**
     * Empty on purpose: calling it forces class initialization, which runs every register() call
     * above.
     */
    public static void init() {}
}
