// Stand-in for the host (Minecraft's block hit): MISS carries no face.
package net.minecraft.world.phys;

import net.minecraft.core.Direction;

/**
 * No block position, unlike Minecraft.
 */
public class BlockHitResult extends HitResult {
    private final Direction direction;

    public BlockHitResult(Type type, Vec3 location, Direction direction) {
        super(type, location);
        this.direction = direction;
    }

    public Direction m_82434_() {
        return direction;
    }
}
