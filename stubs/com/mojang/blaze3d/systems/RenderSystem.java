// Stand-in for Blaze3D's RenderSystem (com.mojang.blaze3d.systems): written for the stand-in host, not Mojang's code. There is no GPU: it only keeps the state it is given.
package com.mojang.blaze3d.systems;

/**
 * The render state the mod sets while drawing: the shader colour (a tint multiplied into what is
 * drawn next); blending is not kept. Drawing code of the stand-in reads it back with the getter.
 */
public final class RenderSystem {
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};

    private RenderSystem() {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    /** A copy of the current shader colour as {red, green, blue, alpha}. */
    public static float[] getShaderColor() {
        return shaderColor.clone();
    }

    /**
     * This does nothing here; Blaze3D's RenderSystem turns on GL blending.
     */
    public static void enableBlend() {
    }
}
