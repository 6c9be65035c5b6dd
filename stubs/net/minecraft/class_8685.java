// Stand-in for Minecraft's SkinTextures (class_8685): skin, cape and elytra textures and the arm model. Not the game's code.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** comp_1626 texture */
public record class_8685(class_2960 comp_1626, String textureUrl, class_2960 capeTexture, class_2960 elytraTexture,
                         class_8685.class_7920 model, boolean secure) {
    /** The default skin for a profile: wide arms. */
    public static class_8685 forProfile(GameProfile profile) {
        return new class_8685(class_2960.method_60656("textures/entity/player/wide/steve.png"), null, null, null, class_7920.field_41123, true);
    }

    /** Stand-in for SkinTextures.Model. */
    public enum class_7920 {
        /** WIDE */ field_41123,
        /** SLIM */ field_41122
    }
}
