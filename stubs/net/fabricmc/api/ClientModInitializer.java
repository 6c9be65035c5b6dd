// Part of the stand-in host, not Fabric Loader's code: the "client" entrypoint type of fabric.mod.json.
package net.fabricmc.api;

/** A "client" entrypoint; the host calls onInitializeClient() once at boot, after the "main" ones. */
public interface ClientModInitializer {
    void onInitializeClient();
}
