// Stand-in for the host (Minecraft's Blaze3D): the GL state is kept in fields.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

/**
 * These calls only store the requested state in public static fields; Minecraft's RenderSystem
 * applies it to OpenGL and keeps no such fields.
 */
public final class RenderSystem {
    public static boolean depthTest;
    public static boolean depthMask = true;
    public static boolean cull = true;
    public static boolean blend;
    public static GlStateManager.SourceFactor sourceFactor = GlStateManager.SourceFactor.SRC_ALPHA;
    public static GlStateManager.DestFactor destFactor = GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA;
    public static Supplier<ShaderInstance> shader;
    public static float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void depthMask(boolean flag) {
        depthMask = flag;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
        sourceFactor = source;
        destFactor = dest;
    }

    public static void defaultBlendFunc() {
        blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor = new float[]{red, green, blue, alpha};
    }
}
