// Stand-in for the host (Minecraft's item model).
package net.minecraft.client.resources.model;

public interface BakedModel {
}
