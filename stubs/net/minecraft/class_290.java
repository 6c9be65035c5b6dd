// Stand-in for Minecraft's VertexFormats (class_290): a stand-in written for the host, not the game's code.
package net.minecraft;

import java.util.List;

public final class class_290 {
    private class_290() {}

    /** POSITION_COLOR_TEXTURE_OVERLAY_LIGHT_NORMAL */
    public static final class_293 field_1580 = new class_293("position_color_texture_overlay_light_normal",
            List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
}
