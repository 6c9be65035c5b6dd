// Stand-in for Minecraft's EntityType (class_1299): a factory and a size.
// The mobs the mod names, and the animals InspectRegistry has texts for, are registered under vanilla ids; a type whose
// name the sources don't reveal is registered under its intermediary field name and creates nothing, except the hostile
// ones /spawnboss or a boss beacon picks, which create their mob. Not the game's code.
package net.minecraft;

public class class_1299<T extends class_1297> implements class_2370.Registered {
    /** ZOMBIE */ public static final class_1299<class_1642> field_6051 = register("zombie", class_1642::new);
    /** SKELETON */ public static final class_1299<class_1613> field_6137 = register("skeleton", class_1613::new);
    /** CREEPER */ public static final class_1299<class_1548> field_6046 = register("creeper", class_1548::new);
    /** SPIDER */ public static final class_1299<class_1628> field_6079 = register("spider", class_1628::new);
    /** PLAYER */ public static final class_1299<class_1657> field_6097 = register("player", null);
    /** ITEM */ public static final class_1299<class_1542> field_6052 = register("item", class_1542::new);
    public static final class_1299<class_1308> field_21973 = unnamed("field_21973");
    public static final class_1299<class_1308> field_22281 = unnamed("field_22281");
    public static final class_1299<class_1308> field_23696 = unnamed("field_23696");
    public static final class_1299<class_1308> field_25751 = unnamed("field_25751");
    /** WARDEN (a boss beacon picks it) */ public static final class_1299<class_7260> field_38095 = register("field_38095", class_7260::new);
    public static final class_1299<class_1308> field_6042 = unnamed("field_6042");
    public static final class_1299<class_1308> field_6050 = unnamed("field_6050");
    public static final class_1299<class_1308> field_6054 = unnamed("field_6054");
    public static final class_1299<class_1308> field_6059 = unnamed("field_6059");
    public static final class_1299<class_1308> field_6069 = unnamed("field_6069");
    /** HUSK (a hostile mob the game spawns; /spawnboss picks it) */ public static final class_1299<class_1576> field_6071 = register("field_6071", class_1576::new);
    /** WITHER_SKELETON (a boss beacon picks it) */ public static final class_1299<class_1639> field_6076 = register("field_6076", class_1639::new);
    public static final class_1299<class_1308> field_6078 = unnamed("field_6078");
    public static final class_1299<class_1308> field_6084 = unnamed("field_6084");
    public static final class_1299<class_1308> field_6086 = unnamed("field_6086");
    public static final class_1299<class_1308> field_6090 = unnamed("field_6090");
    public static final class_1299<class_1308> field_6091 = unnamed("field_6091");
    /** STRAY (a hostile mob the game spawns; /spawnboss picks it) */ public static final class_1299<class_1627> field_6098 = register("field_6098", class_1627::new);
    /** BLAZE (a boss beacon picks it) */ public static final class_1299<class_1545> field_6099 = register("field_6099", class_1545::new);
    public static final class_1299<class_1308> field_6102 = unnamed("field_6102");
    public static final class_1299<class_1308> field_6105 = unnamed("field_6105");
    public static final class_1299<class_1308> field_6107 = unnamed("field_6107");
    public static final class_1299<class_1308> field_6109 = unnamed("field_6109");
    /** ENDER_DRAGON (a boss beacon picks it) */ public static final class_1299<class_1510> field_6116 = register("field_6116", class_1510::new);
    public static final class_1299<class_1308> field_6117 = unnamed("field_6117");
    public static final class_1299<class_1308> field_6118 = unnamed("field_6118");
    /** WITHER (a boss beacon picks it) */ public static final class_1299<class_1528> field_6119 = register("field_6119", class_1528::new);
    public static final class_1299<class_1308> field_6123 = unnamed("field_6123");
    public static final class_1299<class_1308> field_6125 = unnamed("field_6125");
    public static final class_1299<class_1308> field_6128 = unnamed("field_6128");
    public static final class_1299<class_1308> field_6134 = unnamed("field_6134");
    /** WITCH (a hostile mob the game spawns; /spawnboss picks it) */ public static final class_1299<class_1640> field_6145 = register("field_6145", class_1640::new);

    // The animals InspectRegistry has texts for: mobs of the stand-in's class where it has one, else a plain mob.
    static {
        register("cow", class_1430::new);
        register("sheep", class_1472::new);
        register("pig", class_1452::new);
        register("chicken", class_1428::new);
        register("cat", class_1451::new);
        register("villager", class_1646::new);
        register("horse", class_1498::new);
        register("donkey", class_1495::new);
        register("rabbit", class_1463::new);
        register("fox", class_4019::new);
        class_1299.<class_1308>register("bat", (type, world) -> new class_1308(type, world) {});
        register("squid", class_1477::new);
        register("glow_squid", class_5776::new);
        register("axolotl", class_5762::new);
        class_1299.<class_1308>register("panda", (type, world) -> new class_1308(type, world) {});
        register("turtle", class_1481::new);
        register("snow_golem", class_1473::new);
        register("wolf", class_1493::new);
        register("iron_golem", class_1439::new);
    }

    private final class_1299.class_4049<T> factory;
    private final float width;
    private final float height;
    private class_2960 id;

    class_1299(class_1299.class_4049<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends class_1297> class_1299<T> register(String path, class_1299.class_4049<T> factory) {
        // Every type made here gets the same 0.6 by 1.95 size, unlike the game, where each entity
        // type has its own dimensions.
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60656(path), new class_1299<>(factory, 0.6f, 1.95f));
    }

    private static class_1299<class_1308> unnamed(String path) { return register(path, null); }

    @Override public void onRegistered(class_2960 id) { this.id = id; }

    /** create: a new entity of this type in the world, not yet spawned; null when the type has no factory */
    public T method_5883(class_1937 world) { return factory == null ? null : factory.create(this, world); }

    /** getId */
    public static class_2960 method_5890(class_1299<?> type) { return type.id; }

    /** getName */
    public class_2561 method_5897() {
        return class_2561.method_43471("entity." + id.method_12836() + "." + id.method_12832());
    }

    /** isIn */
    public boolean method_20210(class_6862<class_1299<?>> tag) { return tag.contains(id); }

    /** getWidth */
    public float method_17685() { return width; }

    /** getHeight */
    public float method_17686() { return height; }

    @Override public String toString() { return String.valueOf(id); }

    /** Stand-in for EntityType.EntityFactory. */
    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** Stand-in for EntityType.Builder. */
    public static class class_1300<T extends class_1297> {
        private final class_1299.class_4049<T> factory;
        private float width = 0.6f;
        private float height = 1.8f;

        private class_1300(class_1299.class_4049<T> factory) {
            this.factory = factory;
        }

        /** create */
        public static <T extends class_1297> class_1299.class_1300<T> method_5903(class_1299.class_4049<T> factory, class_1311 group) {
            // The spawn group is dropped in this stub, while the game's builder keeps it for the
            // type it builds.
            return new class_1300<>(factory);
        }

        /** dimensions */
        public class_1299.class_1300<T> method_17687(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** maxTrackingRange */
        public class_1299.class_1300<T> method_27299(int range) { return this; }

        /**
         * Only the factory and size reach the type; the tracking range given to maxTrackingRange
         * is ignored here, unlike the game.
         */
        public class_1299<T> build() { return new class_1299<>(factory, width, height); }
    }
}
