// Stand-in for Minecraft's AbstractBlock (class_4970): block settings and the block-state base. Not the game's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class class_4970 {
    protected final class_4970.class_2251 settings;

    protected class_4970(class_4970.class_2251 settings) { this.settings = settings; }

    /** canReplace */
    protected boolean method_9616(class_2680 state, class_1750 context) { return settings.replaceable; }

    /** getCodec */
    protected abstract MapCodec<? extends class_2248> method_53969();

    /** createCodec */
    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_4970.class_2251, B> factory) {
        return MapCodec.unit(() -> factory.apply(class_2251.method_9637()));
    }

    /** onUse: by default nothing happens */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** Stand-in for AbstractBlock.Settings. */
    public static class class_2251 {
        boolean collidable = true;
        boolean replaceable;
        boolean air;

        /** create */
        public static class_4970.class_2251 method_9637() { return new class_2251(); }

        /** strength */
        public class_4970.class_2251 method_9629(float hardness, float resistance) {
            // Hardness and resistance are ignored in this stub, unlike Minecraft, where they set
            // the block's hardness and blast resistance.
            return this;
        }

        /** noCollision */
        public class_4970.class_2251 method_9634() {
            collidable = false;
            return this;
        }

        /** sounds */
        public class_4970.class_2251 method_9626(class_2498 sounds) {
            // The sound group is ignored here, unlike Minecraft, where it sets the block's sounds.
            return this;
        }

        public class_2251 air() {
            air = true;
            replaceable = true;
            collidable = false;
            return this;
        }
    }

    /** Stand-in for AbstractBlock.AbstractBlockState. */
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 owner, java.util.Map<class_2769<?>, Object> values) { super(owner, values); }

        /** getBlock */
        public class_2248 method_26204() { return owner; }

        /** isOf */
        public boolean method_27852(class_2248 block) { return owner == block; }

        /** isAir */
        public boolean method_26215() { return owner.settings.air; }

        /** isSolidBlock */
        public boolean method_26212(class_1922 world, class_2338 pos) { return owner.settings.collidable && !owner.settings.air; }
    }
}
