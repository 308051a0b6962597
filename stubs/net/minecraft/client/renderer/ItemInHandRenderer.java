// Stand-in for the host (Minecraft's held-item renderer): the mixin target; it draws nothing itself.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.spongepowered.asm.mixin.Mixins;

public class ItemInHandRenderer {
    /**
     * Only runs the head injections; Minecraft's method renders the item.
     */
    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand,
                          PoseStack poseStack, MultiBufferSource bufferSource, int light) {
        Mixins.injectHead(ItemInHandRenderer.class, "m_269530_",
                entity, stack, displayContext, leftHand, poseStack, bufferSource, light);
    }
}
