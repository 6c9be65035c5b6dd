// Stand-in for Minecraft's VertexConsumerProvider (class_4597): called members only, generated from the sources' calls. Not the game's code.
package net.minecraft;

import java.util.*;

/** Stand-in for VertexConsumerProvider. */
public interface class_4597 {
    /** Stand-in for VertexConsumerProvider.Immediate. */
    public static class class_4598 implements class_4597 {
    }
}
