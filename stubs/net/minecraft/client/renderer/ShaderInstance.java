// Stand-in for the host (Minecraft's shader).
package net.minecraft.client.renderer;

public class ShaderInstance {
}
