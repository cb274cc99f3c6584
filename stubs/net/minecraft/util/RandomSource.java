// Stand-in for Minecraft's random source, which a sound instance is built with; nothing here draws from it.
package net.minecraft.util;

/**
 * Empty here; Minecraft's declares nextInt, nextFloat and similar draws.
 */
public interface RandomSource {
}
