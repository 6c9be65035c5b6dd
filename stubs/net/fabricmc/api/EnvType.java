// Part of the stand-in host, not Fabric Loader's code: the two sides a game can run as.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
