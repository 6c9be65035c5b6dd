package com.dalraria.turnbattle.mixin;

import net.minecraft.class_1308;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Accessor exposing the private {@code persistent} field on MobEntity. */
@Mixin(class_1308.class)
public interface MobEntityPersistAccessor {
    /**
     * Setter and getter share the field name, so they always act on the same flag.
     */
    @Accessor("persistent")
    void setPersistentFlag(boolean value);

    @Accessor("persistent")
    boolean getPersistentFlag();
}
