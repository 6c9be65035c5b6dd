// Part of the stand-in host, not the game's code: the class loader that weaves the mod's mixins into the stand-in game classes.
package net.minecraft.host;

import java.io.IOException;
import java.util.Set;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Loads the game's stand-in classes and the mod's classes itself (child-first), passing their
 * bytes through Mixin's transformer; everything else (JDK, Mixin, ASM, guava, gson, slf4j, joml,
 * lwjgl, netty, Fabric Loader's API and the host's boot classes) comes from the parent loader.
 */
public class HostClassLoader extends ClassLoader {

    static {
        registerAsParallelCapable();
    }

    /** Packages this loader defines and weaves itself. */
    private static final String[] OWN_PREFIXES = {
        "net.minecraft.",
        "net.fabricmc.fabric.",
        "com.mojang.",
        "qouteall.",
        "com.dalraria.",
    };

    /** The host's boot classes: in net.minecraft.host, yet always taken from the parent. */
    private static final Set<String> BOOT_CLASSES = Set.of(
        "net.minecraft.host.Boot",
        "net.minecraft.host.ModLoader",
        "net.minecraft.host.HostClassLoader",
        "net.minecraft.host.HostMixinService"
    );

    private final IMixinTransformer transformer;

    public HostClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("turnbattle-host", parent);
        this.transformer = transformer;
    }

    /** True when this loader defines the class itself rather than asking the parent. */
    public static boolean isOwn(String name) {
        int nested = name.indexOf('$');
        String outer = nested < 0 ? name : name.substring(0, nested);
        if (BOOT_CLASSES.contains(outer)) return false;
        for (String prefix : OWN_PREFIXES) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isOwn(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = defineOwn(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private Class<?> defineOwn(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = HostMixinService.readClassBytes(getParent(), name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        MixinEnvironment env = MixinEnvironment.getCurrentEnvironment();
        if (bytes == null) {
            // Mixin may synthesise classes of its own (e.g. argument holders); nothing else exists.
            bytes = transformer.generateClass(env, name);
            if (bytes == null) {
                throw new ClassNotFoundException(name);
            }
        } else {
            bytes = transformer.transformClass(env, name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
