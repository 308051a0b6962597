// Stand-in for the host (Minecraft's item renderer): one model, with no display transforms.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    private static final BakedModel MODEL = new BakedModel() {
    };

    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // The same model for every stack.
        return MODEL;
    }
}
