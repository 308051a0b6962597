// Stand-in for the host (Minecraft's Blaze3D).
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat();
}
