// Stand-in for the host (Minecraft's Blaze3D): records each vertex's transformed position and colour.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class BufferBuilder {
    private List<Vertex> vertices = new ArrayList<>();
    private Vector3f position;
    private int[] color;

    /**
     * Mode and format are ignored, and beginning while already building is not refused, unlike
     * Minecraft's builder, which throws.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        vertices = new ArrayList<>();
    }

    public BufferBuilder m_252986_(Matrix4f pose, float x, float y, float z) {
        position = pose.transformPosition(x, y, z, new Vector3f());
        return this;
    }

    public BufferBuilder m_6122_(int red, int green, int blue, int alpha) {
        color = new int[]{red, green, blue, alpha};
        return this;
    }

    public void m_5752_() {
        vertices.add(new Vertex(position, color[0], color[1], color[2], color[3]));
    }

    public RenderedBuffer m_231175_() {
        return new RenderedBuffer(List.copyOf(vertices));
    }

    public record Vertex(Vector3f position, int red, int green, int blue, int alpha) {
    }

    public record RenderedBuffer(List<Vertex> vertices) {
    }
}
