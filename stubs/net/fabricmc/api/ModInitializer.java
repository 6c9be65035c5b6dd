// Part of the stand-in host, not Fabric Loader's code: the "main" entrypoint type of fabric.mod.json.
package net.fabricmc.api;

/** A "main" entrypoint; the host calls onInitialize() once at boot. */
public interface ModInitializer {
    void onInitialize();
}
