// Stand-in for Fabric API's EntityRendererRegistry: a stand-in, not Fabric's code.
// Renderer factories by entity type; the stand-in client builds the renderers and draws the world's entities with
// them.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

public final class EntityRendererRegistry {
    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new LinkedHashMap<>();

    private EntityRendererRegistry() {}

    public static synchronized <E extends class_1297> void register(class_1299<? extends E> entityType, class_5617<E> factory) {
        FACTORIES.put(entityType, factory);
    }

    /** Every registered factory by entity type. */
    public static synchronized Map<class_1299<?>, class_5617<?>> factories() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(FACTORIES));
    }
}
