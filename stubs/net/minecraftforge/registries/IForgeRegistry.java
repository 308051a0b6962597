// Stand-in for the host (Forge's registry), by name.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

public final class IForgeRegistry<T> {
    final Map<String, T> entries = new HashMap<>();
}
