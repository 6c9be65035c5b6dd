// Stand-in for Minecraft's VertexFormat (class_293): a stand-in written for the host, not the game's code. A named list of
// the attributes each vertex carries.
package net.minecraft;

import java.util.List;

public class class_293 {
    private final String name;
    private final List<String> elements;

    public class_293(String name, List<String> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    @Override public String toString() { return name + elements; }

    /** Stand-in for VertexFormat.DrawMode. */
    public enum class_5596 {
        /** QUADS */ field_27382(4);

        private final int verticesPerPrimitive;

        class_5596(int verticesPerPrimitive) { this.verticesPerPrimitive = verticesPerPrimitive; }
    }
}
