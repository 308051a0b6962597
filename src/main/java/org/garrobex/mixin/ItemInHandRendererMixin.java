/*
 * Runs FlashlightBeamRenderer.captureItemTransform at the start of each call to
 * ItemInHandRenderer's m_269530_, handing over the entity, stack, display context, left-hand flag
 * and pose stack; the buffer source and light are not passed on.
 */
package org.garrobex.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.garrobex.FlashlightBeamRenderer;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin merges this class's injector into ItemInHandRenderer at load time, so the injector's
 * parameters have to match the target method's, in order, followed by the CallbackInfo.
 */
@Mixin(ItemInHandRenderer.class)
public class ItemInHandRendererMixin {
    // Runs before the held item is drawn, so the beam takes the pose the item is drawn with.
    @Inject(method = "m_269530_", at = @At("HEAD"))
    private void radmod$captureItemTransform(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext,
                                             boolean leftHand, PoseStack poseStack, MultiBufferSource bufferSource,
                                             int light, CallbackInfo callbackInfo) {
        FlashlightBeamRenderer.captureItemTransform(entity, stack, displayContext, leftHand, poseStack);
    }
}
