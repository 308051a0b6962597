// Stand-in for the host (Minecraft's entity): id, level, position, eye height and rotation.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId;
    private final UUID uuid = UUID.randomUUID();
    private final int id = nextId++;
    private final Level level;
    protected float eyeHeight;
    public Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    public float xRot;
    public float yRot;

    public Entity(Level level) {
        this.level = level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public int m_19879_() {
        return id;
    }

    public Level m_9236_() {
        return level;
    }

    public double m_20275_(double x, double y, double z) {
        return position.m_82546_(new Vec3(x, y, z)).m_82556_();
    }

    /**
     * partialTick is ignored here and in m_20252_; Minecraft's interpolates from the previous
     * tick.
     */
    public Vec3 m_20299_(float partialTick) {
        return position.m_82549_(new Vec3(0.0D, eyeHeight, 0.0D));
    }

    public Vec3 m_20252_(float partialTick) {
        return Vec3.m_82498_(xRot, yRot);
    }
}
