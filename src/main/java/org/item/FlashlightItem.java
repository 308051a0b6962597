package org.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FlashlightItem extends Item {
    // One unit of charge is spent per tick while on, so a full charge gives five minutes of light.
    public static final int MAX_CHARGE = 6000;
    /**
     * These keys are stored in the stack's NBT, so renaming them would lose the state of stacks
     * already saved.
     */
    private static final String ON_TAG = "On";
    private static final String CHARGE_TAG = "Charge";

    public FlashlightItem(Item.Properties properties) {
        super(properties);
    }

    public static boolean isOn(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // False for any stack that is not a flashlight, the empty stack included.
        return stack.m_41720_() instanceof FlashlightItem && tag != null && tag.m_128471_(ON_TAG);
    }

    public static float getChargeFraction(ItemStack stack) {
        // For example, 3000 left gives 0.5.
        return charge(stack) / (float) MAX_CHARGE;
    }

    private static int charge(ItemStack stack) {
        // A flashlight that has never been charged or drained has no charge tag and is full.
        CompoundTag tag = stack.m_41783_();
        return tag == null || !tag.m_128441_(CHARGE_TAG) ? MAX_CHARGE : tag.m_128451_(CHARGE_TAG);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A right click switches it off, or on while any charge is left.
        stack.m_41784_().m_128379_(ON_TAG, !isOn(stack) && charge(stack) > 0);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!isOn(stack)) {
            return;
        }
        // A flashlight without a charge tag counts as full, so the first tick while on stores
        // 5999.
        int charge = charge(stack) - 1;
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(CHARGE_TAG, charge);
        // Switching off at zero means ticks never take the charge below zero.
        if (charge == 0) {
            tag.m_128379_(ON_TAG, false);
        }
    }
}
