// Stand-in for Minecraft's MusicTracker (class_1142): a stand-in written for the host, not the game's code. Each tick
// it counts down to the next background track and plays it (menu music without a world, game music in one), and notices
// when the current track has ended.
package net.minecraft;

public class class_1142 {
    public static final class_2960 MENU_MUSIC = class_2960.method_60656("music.menu");
    public static final class_2960 GAME_MUSIC = class_2960.method_60656("music.game");
    /** Ticks before the first track, and between tracks. */
    public static final int FIRST_DELAY = 100;
    public static final int NEXT_DELAY = 6000;

    private final class_310 client;
    /** current */ private class_1113 field_5574;
    private int timeUntilNextSong = FIRST_DELAY;

    public class_1142(class_310 client) { this.client = client; }

    /** tick */ public void method_18669() {
        class_2960 wanted = client.field_1687 == null ? MENU_MUSIC : GAME_MUSIC;
        if (field_5574 != null) {
            if (!wanted.equals(field_5574.getId())) {
                stop();
                timeUntilNextSong = Math.min(timeUntilNextSong, FIRST_DELAY);
            } else if (!client.method_1483().isPlaying(field_5574)) {
                field_5574 = null;
                timeUntilNextSong = Math.min(timeUntilNextSong, NEXT_DELAY);
            }
        }
        timeUntilNextSong = Math.min(timeUntilNextSong, NEXT_DELAY);
        if (field_5574 == null && timeUntilNextSong-- <= 0) play(wanted);
    }

    /** Plays a track now (stopping the one playing). */
    public void play(class_2960 track) {
        stop();
        field_5574 = class_1109.music(track);
        client.method_1483().method_4873(field_5574);
        timeUntilNextSong = Integer.MAX_VALUE;
    }

    /** Stops the current track. */
    public void stop() {
        if (field_5574 != null) {
            client.method_1483().method_4870(field_5574);
            field_5574 = null;
        }
        timeUntilNextSong = (int) Math.min((long) timeUntilNextSong + 100, NEXT_DELAY);
    }
}
