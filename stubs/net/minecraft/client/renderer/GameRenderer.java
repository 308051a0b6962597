// Stand-in for the host (Minecraft's game renderer): the position-colour shader.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();

    /**
     * Never null, unlike before real shaders load.
     */
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }
}
