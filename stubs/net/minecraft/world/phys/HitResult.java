// Stand-in for the host (Minecraft's ray hit).
package net.minecraft.world.phys;

public class HitResult {
    private final Type type;
    private final Vec3 location;

    protected HitResult(Type type, Vec3 location) {
        this.type = type;
        this.location = location;
    }

    public Type m_6662_() {
        return type;
    }

    public Vec3 m_82450_() {
        return location;
    }

    /**
     * Minecraft also has ENTITY.
     */
    public enum Type { MISS, BLOCK }
}
