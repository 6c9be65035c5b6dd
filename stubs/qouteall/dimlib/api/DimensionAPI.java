// Stand-in for DimLib's DimensionAPI (qouteall.dimlib.api): written for the stand-in host, not DimLib's code.
package qouteall.dimlib.api;

import net.minecraft.class_2960;
import net.minecraft.class_5363;
import net.minecraft.server.MinecraftServer;

/**
 * Adds worlds to a running server. The work belongs to the host's server: it installs a
 * {@link DimensionAdder} with {@link #setHost} at boot, and every call is passed to it.
 */
public final class DimensionAPI {
    /** What the host does to add a world with id {@code dimensionId} built from {@code options}. */
    @FunctionalInterface
    public interface DimensionAdder {
        void addDimension(MinecraftServer server, class_2960 dimensionId, class_5363 options);
    }

    private static volatile DimensionAdder host;

    private DimensionAPI() {
    }

    /** Installs the host's world adder (null removes it). */
    public static void setHost(DimensionAdder adder) {
        host = adder;
    }

    /**
     * Adds the world {@code dimensionId} (DimensionOptions {@code options}: its type and chunk
     * generator) to {@code server}.
     *
     * @throws IllegalStateException if no host has been installed
     */
    public static void addDimensionDynamically(MinecraftServer server, class_2960 dimensionId, class_5363 options) {
        DimensionAdder adder = host;
        // Throws when no host is set, unlike DimLib, which adds the world itself.
        if (adder == null) {
            throw new IllegalStateException("No host installed to add dimension " + dimensionId
                + ": call DimensionAPI.setHost first");
        }
        adder.addDimension(server, dimensionId, options);
    }
}
