/*
 * Exposes the renderer's loadPostProcessor method as a public interface method that takes a
 * post-processor identifier.
 */
package com.dalraria.turnbattle.mixin;

import net.minecraft.class_2960;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for GameRenderer.loadPostProcessor(Identifier).
 */
@Mixin(class_757.class)
public interface GameRendererInvoker {

    @Invoker("loadPostProcessor")
    void invokeLoadPostProcessor(class_2960 postProcessorId);
}
