// Stand-in for the host (Minecraft's item).
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    public Item(Properties properties) {
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    public static class Properties {
        /**
         * Ignores the stack size, which Minecraft records as the item's maximum stack size.
         */
        public Properties m_41487_(int maxStackSize) {
            return this;
        }
    }
}
