// Stand-in for the host (Minecraft's Blaze3D): keeps every batch drawn, for the example and tests.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public final class BufferUploader {
    public static final List<BufferBuilder.RenderedBuffer> DRAWN = new ArrayList<>();

    /**
     * Records the batch; nothing is drawn or released.
     */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        DRAWN.add(buffer);
    }
}
