/*
 * Registers one flashlight item under radmod:flashlight through a Forge deferred register, which
 * fills the item registry only after the @Mod constructor has attached it to the mod event bus.
 */
package org.garrobex;

import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.item.FlashlightItem;

@Mod("radmod")
public final class RadMod {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "radmod");
    public static final RegistryObject<Item> FLASHLIGHT = ITEMS.register("flashlight",
            () -> new FlashlightItem(new Item.Properties().m_41487_(1)));

    public RadMod() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
