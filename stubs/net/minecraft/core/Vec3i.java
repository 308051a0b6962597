// Stand-in for the host (Minecraft's integer vector).
package net.minecraft.core;

public record Vec3i(int x, int y, int z) {
}
