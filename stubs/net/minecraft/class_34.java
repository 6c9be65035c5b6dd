// Stand-in for Minecraft's LevelSummary (class_34): a stand-in written for the host, not the game's code. One world in
// the saves folder: its folder name, display name and when it was last played.
package net.minecraft;

public class class_34 implements Comparable<class_34> {
    private final String name;
    private final String displayName;
    private final long lastPlayed;

    public class_34(String name, String displayName, long lastPlayed) {
        this.name = name;
        this.displayName = displayName;
        this.lastPlayed = lastPlayed;
    }

    /** getName: the world's folder name */ public String method_248() { return name; }

    public String getDisplayName() { return displayName; }

    public long getLastPlayed() { return lastPlayed; }

    @Override public int compareTo(class_34 o) {
        int c = Long.compare(o.lastPlayed, lastPlayed);
        return c != 0 ? c : name.compareTo(o.name);
    }

    @Override public String toString() { return "LevelSummary[" + name + "]"; }
}
