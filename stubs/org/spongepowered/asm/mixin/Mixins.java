// Stand-in for Mixin: loads a config's client mixins and runs their HEAD handlers as woven code would.
package org.spongepowered.asm.mixin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Mixins {
    private static final List<Object> MIXINS = new ArrayList<>();

    /**
     * Unlike Mixin, which applies a config's mixins by rewriting target classes as they load, this
     * reads only the config's client list and instantiates each listed class at once.
     */
    public static void addConfiguration(String config) {
        ClassLoader loader = Mixins.class.getClassLoader();
        try (InputStreamReader reader = new InputStreamReader(loader.getResourceAsStream(config), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement name : json.getAsJsonArray("client")) {
                MIXINS.add(loader.loadClass(json.get("package").getAsString() + "." + name.getAsString())
                        .getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Mixin config " + config + " could not be loaded", e);
        }
    }

    public static void injectHead(Class<?> target, String method, Object... args) {
        for (Object mixin : MIXINS) {
            if (!Arrays.asList(mixin.getClass().getAnnotation(Mixin.class).value()).contains(target)) {
                continue;
            }
            for (Method handler : mixin.getClass().getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                // Only HEAD injections run; other injection points are skipped.
                if (inject != null && Arrays.asList(inject.method()).contains(method) && inject.at()[0].value().equals("HEAD")) {
                    Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
                    handlerArgs[args.length] = new CallbackInfo();
                    try {
                        handler.setAccessible(true);
                        handler.invoke(mixin, handlerArgs);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
