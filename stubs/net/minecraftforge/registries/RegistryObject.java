// Stand-in for the host (Forge): the registered entry, once its register has run.
package net.minecraftforge.registries;

public final class RegistryObject<T> {
    private final IForgeRegistry<? super T> registry;
    private final String name;

    RegistryObject(IForgeRegistry<? super T> registry, String name) {
        this.registry = registry;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        T value = (T) registry.entries.get(name);
        if (value == null) {
            // Forge throws NullPointerException here instead.
            throw new IllegalStateException("Registry object not present: " + name);
        }
        return value;
    }
}
