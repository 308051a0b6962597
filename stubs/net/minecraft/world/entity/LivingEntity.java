// Stand-in for the host (Minecraft's living entity): body yaw, held stacks and main arm.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Held stacks and main arm are plain public fields here, unlike Minecraft's equipment slots.
 */
public class LivingEntity extends Entity {
    public float f_20883_;
    public float f_20884_;
    public ItemStack mainHand = ItemStack.f_41583_;
    public ItemStack offHand = ItemStack.f_41583_;
    public HumanoidArm mainArm = HumanoidArm.RIGHT;

    public LivingEntity(Level level) {
        super(level);
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public ItemStack m_21206_() {
        return offHand;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : offHand;
    }

    public HumanoidArm m_5737_() {
        return mainArm;
    }
}
