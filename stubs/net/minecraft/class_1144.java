// Stand-in for Minecraft's SoundManager (class_1144): a stand-in written for the host, not the game's code. There is no
// audio: it RECORDS every play and stop (tick, id, category, volume, pitch, looping) and keeps the set of sounds playing.
// A looping sound plays until stopped; a single one is taken to end after a nominal length (music 3 minutes, others one
// second), counted in client ticks.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class class_1144 {
    public static final int MUSIC_TICKS = 20 * 180;
    public static final int SOUND_TICKS = 20;

    /** One play or stop. */
    public record Event(long tick, String action, class_2960 id, class_3419 category, float volume, float pitch, boolean repeat) {
        @Override public String toString() {
            return String.format("[%d] %s %s (%s) volume %s pitch %s%s", tick, action, id, categoryName(category), volume, pitch,
                    repeat ? " looping" : "");
        }
    }

    private final List<Event> history = new ArrayList<>();
    private final Map<class_1113, Integer> playing = new IdentityHashMap<>();
    private long ticks;

    /** Readable names of the categories (the stand-in enum keeps only intermediary names). */
    public static String categoryName(class_3419 category) {
        if (category == null) return "?";
        return switch (category.name()) {
            case "field_15250" -> "master";
            case "field_15253" -> "music";
            case "field_15248" -> "players";
            case "field_15254" -> "neutral";
            default -> category.name();
        };
    }

    /** play */ public synchronized void method_4873(class_1113 sound) {
        if (sound == null) return;
        history.add(new Event(ticks, "play", sound.getId(), sound.getCategory(), sound.getVolume(), sound.getPitch(), sound.isRepeatable()));
        int length = sound.isRepeatable() ? -1 : sound.getCategory() == class_3419.field_15253 ? MUSIC_TICKS : SOUND_TICKS;
        playing.put(sound, length);
    }

    /** stop */ public synchronized void method_4870(class_1113 sound) {
        if (sound == null) return;
        history.add(new Event(ticks, "stop", sound.getId(), sound.getCategory(), sound.getVolume(), sound.getPitch(), sound.isRepeatable()));
        playing.remove(sound);
    }

    /** Stops everything playing. */
    public synchronized void stopAll() {
        for (class_1113 s : new ArrayList<>(playing.keySet())) method_4870(s);
    }

    /** Whether the sound is still playing. */
    public synchronized boolean isPlaying(class_1113 sound) { return playing.containsKey(sound); }

    /** One client tick: single sounds run out. */
    public synchronized void tick() {
        ticks++;
        playing.replaceAll((s, left) -> left < 0 ? left : left - 1);
        playing.values().removeIf(left -> left == 0);
    }

    // ── reading the recording ──

    /** Every play and stop so far, oldest first. */
    public synchronized List<Event> history() { return Collections.unmodifiableList(new ArrayList<>(history)); }
}
