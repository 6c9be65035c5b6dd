// Stand-in for Fabric API's ServerLivingEntityEvents; the stand-in LivingEntity fires them when it dies. Not Fabric's code.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {}

    /** Every listener must allow the death; one false cancels it. */
    public static final Event<AllowDeath> ALLOW_DEATH = EventFactory.createArrayBacked(AllowDeath.class,
            ls -> (entity, source, amount) -> {
                for (AllowDeath l : ls) if (!l.allowDeath(entity, source, amount)) return false;
                return true;
            });
    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class,
            ls -> (entity, source) -> { for (AfterDeath l : ls) l.afterDeath(entity, source); });

    @FunctionalInterface public interface AllowDeath { boolean allowDeath(class_1309 entity, class_1282 source, float amount); }
    @FunctionalInterface public interface AfterDeath { void afterDeath(class_1309 entity, class_1282 source); }
}
