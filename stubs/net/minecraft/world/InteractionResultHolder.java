// Stand-in for the host (Minecraft's use result).
package net.minecraft.world;

public final class InteractionResultHolder<T> {
    private InteractionResultHolder() {
    }

    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean isClientSide) {
        // Ignores both arguments and holds no result.
        return new InteractionResultHolder<>();
    }
}
