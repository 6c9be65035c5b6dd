// Stand-in for Minecraft's Structure (class_3195): where a structure starts and which pieces it places. Not the game's code.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public abstract class class_3195 {
    /** The biomes as the game's holder-set codec reads them: a "#tag", one id, or a list of ids. */
    private static final Codec<List<String>> BIOMES = Codec.of(list -> list,
            data -> data instanceof String one ? List.of(one) : Codec.STRING.listOf().decode(data));
    private static final MapCodec<class_7302> CONFIG_CODEC = BIOMES.optionalFieldOf("biomes", List.of())
            .xmap(class_7302::new, class_7302::biomes);

    protected final class_3195.class_7302 config;

    protected class_3195(class_3195.class_7302 config) { this.config = config; }

    /** configCodecBuilder */
    public static <S extends class_3195> RecordCodecBuilder<S, class_3195.class_7302> method_42697(RecordCodecBuilder.Instance<S> instance) {
        return CONFIG_CODEC.forGetter(s -> s.config);
    }

    /** getStructurePosition */
    public abstract Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context);

    /** getType */
    public abstract class_7151<?> method_41618();

    /** Places the structure for a chunk of the world: its start, then each piece within the chunk. */
    public class_3449 placeIn(class_3218 world, class_1923 chunk, class_2794 generator) {
        class_3195.class_7149 context = new class_7149(generator, new class_7138(), chunk, world);
        Optional<class_7150> position = method_38676(context);
        if (position.isEmpty()) return class_3449.field_16713;
        class_6626 collector = new class_6626();
        position.get().comp_566().accept(collector);
        class_3449 start = new class_3449(this, collector.pieces());
        world.method_27056().addStart(start);
        class_3341 chunkBox = class_3341.ofChunk(chunk, world.method_31607(), world.method_31600());
        for (class_3443 piece : collector.pieces()) {
            // Every piece is asked to generate, even one outside the chunk box; the game's
            // StructureStart places only pieces whose box meets the chunk.
            piece.method_14931(world, world.method_27056(), generator, world.field_9229, chunkBox, chunk, position.get().comp_565());
        }
        return start;
    }

    /** Stand-in for Structure.Config: the biomes it may place in, by id. */
    public record class_7302(List<String> biomes) {
    }

    /** Stand-in for Structure.Context: comp_562 chunkGenerator, comp_564 noiseConfig, comp_568 chunkPos, comp_569 world. */
    public record class_7149(class_2794 comp_562, class_7138 comp_564, class_1923 comp_568, class_5539 comp_569) {
    }

    /** Stand-in for Structure.StructurePosition: comp_565 position, comp_566 generator. */
    public record class_7150(class_2338 comp_565, Consumer<class_6626> comp_566) {
    }
}
