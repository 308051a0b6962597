// Stand-in for the host (Minecraft's Blaze3D).
package com.mojang.blaze3d.vertex;

public final class VertexFormat {
    /**
     * Only one of the real modes.
     */
    public enum Mode { TRIANGLES }
}
