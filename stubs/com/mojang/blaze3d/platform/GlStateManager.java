// Stand-in for the host (Minecraft's Blaze3D): blend factors only.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    /**
     * Far fewer factors than the real enums.
     */
    public enum SourceFactor { SRC_ALPHA }

    public enum DestFactor { ONE, ONE_MINUS_SRC_ALPHA }
}
