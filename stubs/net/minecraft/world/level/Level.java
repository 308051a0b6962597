// Stand-in for the host (Minecraft's level): unit solid blocks at the positions the example places.
package net.minecraft.world.level;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    public final Set<Vec3i> blocks = new HashSet<>();
    public long gameTime;
    public boolean f_46443_;

    public long m_46467_() {
        return gameTime;
    }

    /**
     * Unlike Minecraft, which walks the block grid and tests each block's own shape, this treats
     * every listed position as a full unit cube, intersects the segment with each cube's three
     * slabs and keeps the nearest entry point and its face.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        double[] from = {context.from.f_82479_, context.from.f_82480_, context.from.f_82481_};
        Vec3 delta = context.to.m_82546_(context.from);
        double[] step = {delta.f_82479_, delta.f_82480_, delta.f_82481_};
        double best = Double.MAX_VALUE;
        Direction face = null;
        for (Vec3i block : blocks) {
            int[] low = {block.x(), block.y(), block.z()};
            double enter = 0.0D;
            double exit = 1.0D;
            int enterAxis = -1;
            for (int axis = 0; axis < 3 && enter <= exit; axis++) {
                if (step[axis] == 0.0D) {
                    if (from[axis] < low[axis] || from[axis] > low[axis] + 1) {
                        exit = -1.0D;
                    }
                    continue;
                }
                double a = (low[axis] - from[axis]) / step[axis];
                double b = (low[axis] + 1 - from[axis]) / step[axis];
                if (Math.min(a, b) > enter) {
                    enter = Math.min(a, b);
                    enterAxis = axis;
                }
                exit = Math.min(exit, Math.max(a, b));
            }
            if (enter <= exit && enter < best) {
                best = enter;
                face = faceEntered(enterAxis, enterAxis < 0 ? 0.0D : step[enterAxis]);
            }
        }
        if (face == null) {
            return new BlockHitResult(HitResult.Type.MISS, context.to, null);
        }
        return new BlockHitResult(HitResult.Type.BLOCK, context.from.m_82549_(delta.m_82490_(best)), face);
    }

    private static Direction faceEntered(int axis, double step) {
        return switch (axis) {
            case 0 -> step > 0 ? Direction.WEST : Direction.EAST;
            case 1 -> step > 0 ? Direction.DOWN : Direction.UP;
            default -> step > 0 ? Direction.NORTH : Direction.SOUTH;
        };
    }
}
