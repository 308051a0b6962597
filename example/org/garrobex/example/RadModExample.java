// The game's part, for running the mod here on the host stand-ins in stubs/: it loads the mod as Forge
// would, sets up a small world and draws frames as Minecraft would, printing each batch the mod draws.
package org.garrobex.example;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.core.Vec3i;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import org.garrobex.RadMod;
import org.item.FlashlightItem;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixins;

public final class RadModExample {
    public static final double WALL_Z = 6.0D;

    static {
        // Runs once, when the class is first used, so the tests that import its helpers statically
        // also get the mod loaded first.
        loadMod();
    }

    public static void main(String[] args) {
        ClientLevel level = world();
        // The local player holds the flashlight in the main hand; the other player stands 3 blocks
        // to the side and holds his in the off hand.
        Player local = player(level, 0.0D, flashlight(), ItemStack.f_41583_);
        Player other = player(level, 3.0D, ItemStack.f_41583_, flashlight());
        Minecraft.m_91087_().f_91074_ = local;
        use(local, InteractionHand.MAIN_HAND);
        use(other, InteractionHand.OFF_HAND);

        int frame = 0;
        Minecraft.m_91087_().f_91066_.cameraType = CameraType.THIRD_PERSON_BACK;
        for (int i = 0; i < 4; i++) {
            // Four frames in each camera type.
            print(++frame + " third person", frame());
        }
        Minecraft.m_91087_().f_91066_.cameraType = CameraType.FIRST_PERSON;
        for (int i = 0; i < 4; i++) {
            print(++frame + " first person", frame());
        }
        // Switches the other player's flashlight off again.
        use(other, InteractionHand.OFF_HAND);
        List<BufferBuilder.RenderedBuffer> batches;
        // Draws frames until one batch or none is left, since the switched-off beam fades out over
        // several frames rather than at once.
        do {
            batches = frame();
            print(++frame + " second flashlight off", batches);
        } while (batches.size() > 1);
        ItemStack stack = local.m_21205_();
        // Each tick spends one unit only while the flashlight is on, so this needs the local one
        // still switched on. The loop stops at 299 of 6000, after 5701 ticks, just under 5%.
        while (FlashlightItem.getChargeFraction(stack) >= 0.05F) {
            stack.m_41720_().m_6883_(stack, level, local, 0, true);
        }
        for (int i = 0; i < 4; i++) {
            // 299 / 6000 rounds to 5%.
            print(++frame + " charge " + Math.round(FlashlightItem.getChargeFraction(stack) * 100.0F) + "%", frame());
        }
    }

    // Forge's part: scans the mod's classes, constructs the @Mod class, registers the client
    // event subscribers on the game bus, and loads the mixin config the jar's manifest names.
    private static void loadMod() {
        try {
            // Files.walk below needs this location to be a directory of class files.
            Path root = Path.of(RadMod.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root.resolve("org/garrobex"))) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    // For example, "org/garrobex/RadMod.class" under the root becomes
                    // "org.garrobex.RadMod".
                    String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                    // Not initialised while scanning, so RadMod's static registry fields are only
                    // created when its constructor is called below.
                    Class<?> type = Class.forName(name, false, RadModExample.class.getClassLoader());
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    if (type.isAnnotationPresent(Mod.class)) {
                        type.getConstructor().newInstance();
                    } else if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                        MinecraftForge.EVENT_BUS.register(type);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("radmod could not be loaded", e);
        }
        Mixins.addConfiguration("radmod.mixins.json");
    }

    // A new level with a wall of solid blocks whose near face is at z = 6, set as Minecraft's level.
    public static ClientLevel world() {
        ClientLevel level = new ClientLevel();
        for (int x = -8; x <= 8; x++) {
            for (int y = 58; y <= 74; y++) {
                // A wall 17 blocks wide and 17 high, one block thick at z 6, spanning the eye
                // height of a player standing at y 64.
                level.blocks.add(new Vec3i(x, y, (int) WALL_Z));
            }
        }
        Minecraft.m_91087_().f_91073_ = level;
        return level;
    }

    // A player at x, y 64, z 0, facing the wall (yaw 0 looks along +z).
    public static Player player(ClientLevel level, double x, ItemStack mainHand, ItemStack offHand) {
        Player player = new Player(level);
        player.position = new Vec3(x, 64.0D, 0.0D);
        player.mainHand = mainHand;
        player.offHand = offHand;
        level.players.add(player);
        return player;
    }

    public static ItemStack flashlight() {
        return new ItemStack(RadMod.FLASHLIGHT.get());
    }

    public static void use(Player player, InteractionHand hand) {
        player.m_21120_(hand).m_41720_().m_7203_(player.m_9236_(), player, hand);
    }

    // One frame: the local player's held item, then the level's AFTER_PARTICLES stage.
    public static List<BufferBuilder.RenderedBuffer> frame() {
        drawHand();
        return renderStage(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
    }

    // Draws the local player's main-hand item in first person: right of and below the eye, turned
    // so that the model's +z face, the lens, points away from the eye.
    public static void drawHand() {
        Player player = Minecraft.m_91087_().f_91074_;
        PoseStack poseStack = new PoseStack();
        poseStack.m_252880_(0.56F, -0.52F, -0.72F);
        poseStack.m_85850_().m_252922_().rotateY((float) Math.PI);
        // The buffer source is null because the stub renderer draws nothing with it.
        new ItemInHandRenderer().m_269530_(player, player.m_21205_(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                false, poseStack, null, 15728880);
    }

    // Advances the game a tick and posts one stage with the camera at the local player's eye; the
    // pose moves the mod's camera-relative geometry back into world space. Returns the batches drawn.
    public static List<BufferBuilder.RenderedBuffer> renderStage(RenderLevelStageEvent.Stage stage) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        // Each stage counts as a new game tick.
        minecraft.f_91073_.gameTime++;
        // Cleared so that the returned list holds only this stage's batches.
        BufferUploader.DRAWN.clear();
        Camera camera = new Camera(player, player.m_20299_(1.0F), player.yRot, player.xRot);
        Vec3 eye = camera.m_90583_();
        PoseStack poseStack = new PoseStack();
        poseStack.m_252880_((float) eye.f_82479_, (float) eye.f_82480_, (float) eye.f_82481_);
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, 1.0F, camera));
        // Copied so that the next stage's clear does not empty the list returned here.
        return List.copyOf(BufferUploader.DRAWN);
    }

    private static void print(String frame, List<BufferBuilder.RenderedBuffer> batches) {
        System.out.println("frame " + frame + ": " + batches.size() + " batch(es)");
        for (BufferBuilder.RenderedBuffer batch : batches) {
            // Starting at the extremes lets the first vertex set both corners. An empty batch
            // would print these extremes.
            Vector3f min = new Vector3f(Float.MAX_VALUE);
            Vector3f max = new Vector3f(-Float.MAX_VALUE);
            int alpha = 0;
            for (BufferBuilder.Vertex vertex : batch.vertices()) {
                min.min(vertex.position());
                max.max(vertex.position());
                alpha = Math.max(alpha, vertex.alpha());
            }
            System.out.printf("  %d vertices in (%.2f, %.2f, %.2f)..(%.2f, %.2f, %.2f), highest alpha %d%n",
                    batch.vertices().size(), min.x, min.y, min.z, max.x, max.y, max.z, alpha);
        }
    }
}
