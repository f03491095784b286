// Stand-in for Minecraft's Structure (intermediary class_3195), written from the mod's callers: a
// structure type with its valid biomes and step, that finds where it would start in a chunk.
package net.minecraft;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

public abstract class class_3195 {
	private final class_2893.class_2895 step;

	protected class_3195(class_2893.class_2895 step) {
		this.step = step;
	}

	/** getValidBiomes. */
	public abstract class_6885<class_1959> method_41607();

	/** getFeatureGenerationStep. */
	public class_2893.class_2895 method_41616() { return step; }

	/** getValidStructurePosition: where the structure starts in the context's chunk, if it can. */
	public Optional<class_7150> method_47932(class_7149 ctx) { return position(ctx); }

	/** The structure's own search; checks its biome through the context's predicate. */
	protected abstract Optional<class_7150> position(class_7149 ctx);

	/** Is the biome at a block position allowed by the context. */
	protected static boolean biomeOk(class_7149 ctx, int x, int y, int z) {
		return ctx.biomePredicate().test(ctx.biomeSource().method_38109(x >> 2, y >> 2, z >> 2, ctx.noiseConfig().method_42371()));
	}

	/** Stand-in for Structure.Context: what a structure is given to look at one chunk. */
	public record class_7149(class_5455 dynamicRegistryManager, class_2794 chunkGenerator, class_1966 biomeSource, class_7138 noiseConfig,
			class_3485 structureTemplateManager, long seed, class_1923 chunkPos, class_5539 world, Predicate<class_6880<class_1959>> biomePredicate) {
	}

	/** Stand-in for Structure.StructurePosition: the start position and how to lay out the pieces. */
	public record class_7150(class_2338 comp_571, Consumer<class_6626> generator) {
		/** generate: the pieces laid out into a new collector. */
		public class_6626 method_44019() {
			class_6626 c = new class_6626();
			generator.accept(c);
			return c;
		}
	}
}
