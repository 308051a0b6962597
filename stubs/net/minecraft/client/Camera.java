// Stand-in for the host (Minecraft's camera): position, followed entity and its axes from yaw and pitch.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private final Entity entity;
    private final Vec3 position;
    private final Quaternionf rotation = new Quaternionf();

    /**
     * Fixed at construction; Minecraft's camera is set up each frame and pulled back in third
     * person.
     */
    public Camera(Entity entity, Vec3 position, float yRot, float xRot) {
        this.entity = entity;
        this.position = position;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0.0F);
    }

    public Vec3 m_90583_() {
        return position;
    }

    public Entity m_90592_() {
        return entity;
    }

    public Vector3f m_253058_() {
        return new Vector3f(0.0F, 0.0F, 1.0F).rotate(rotation);
    }

    public Vector3f m_253028_() {
        return new Vector3f(0.0F, 1.0F, 0.0F).rotate(rotation);
    }

    public Vector3f m_252775_() {
        return new Vector3f(1.0F, 0.0F, 0.0F).rotate(rotation);
    }
}
