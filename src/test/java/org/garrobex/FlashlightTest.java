/*
 * Drives the mod through RadModExample's world, player and frame helpers and checks the batches
 * that reach BufferUploader. Each test builds its own level and players and puts them on the
 * shared Minecraft instance, whose camera type also stays set between tests. The lens glow, spot
 * and beam are read out of a batch by their green and blue values. Beam state carries over from
 * one renderStage call to the next, so several tests render stages only to move it on, such as
 * fading in.
 */
package org.garrobex;

import static org.garrobex.example.RadModExample.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent.Stage;
import org.item.FlashlightItem;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class FlashlightTest {
    private static final ItemStack NOTHING = ItemStack.f_41583_;

    // A world with the wall, a local player holding nothing and another player holding a flashlight.
    private static Player otherPlayer(ItemStack mainHand, ItemStack offHand) {
        ClientLevel level = world();
        // The local player holds nothing, so only the returned player's flashlight can be switched
        // on.
        Minecraft.m_91087_().f_91074_ = player(level, 0.0D, NOTHING, NOTHING);
        Minecraft.m_91087_().f_91066_.cameraType = CameraType.THIRD_PERSON_BACK;
        return player(level, 3.0D, mainHand, offHand);
    }

    // The centres of the discs and spots drawn in one colour: the vertices of that colour with alpha.
    private static List<Vector3f> centres(BufferBuilder.RenderedBuffer batch, int green, int blue) {
        // Vertices with zero alpha are dropped, so a part that has faded out gives an empty list
        // and a following get(0) throws.
        return batch.vertices().stream().filter(v -> v.green() == green && v.blue() == blue && v.alpha() > 0)
                .map(BufferBuilder.Vertex::position).toList();
    }

    /**
     * Each call renders one more AFTER_PARTICLES stage, which also advances game time by a tick,
     * and gives the largest alpha of any vertex, or 0 when nothing is drawn.
     */
    private static int highestAlpha() {
        return renderStage(Stage.AFTER_PARTICLES).stream().flatMap(batch -> batch.vertices().stream())
                .mapToInt(BufferBuilder.Vertex::alpha).max().orElse(0);
    }

    /**
     * Calls the item's inventory tick directly; FlashlightItem's tick never reads the entity, so
     * passing null works, and each call spends one unit of charge only while the light is on.
     */
    private static void tick(ItemStack stack, int ticks) {
        for (int i = 0; i < ticks; i++) {
            stack.m_41720_().m_6883_(stack, Minecraft.m_91087_().f_91073_, null, 0, true);
        }
    }

    @Test
    void anotherPlayersBeamStopsJustPastTheWallWithASpotOnIt() {
        Player other = otherPlayer(NOTHING, flashlight());
        use(other, InteractionHand.OFF_HAND);
        List<BufferBuilder.RenderedBuffer> batches = renderStage(Stage.AFTER_PARTICLES);

        // The other player's glow, spot and beam all arrive in a single batch.
        assertEquals(1, batches.size());
        Vector3f lensGlow = centres(batches.get(0), 245, 222).get(0);
        Vector3f spot = centres(batches.get(0), 244, 224).get(0);
        // The spot moved onto the plane of the wall's near face, z = 6, gives the point where the
        // beam meets the wall.
        Vector3f hit = new Vector3f(spot.x, spot.y, (float) WALL_Z);
        float beamLength = centres(batches.get(0), 232, 201).stream().map(lensGlow::distance).max(Float::compare).get();
        assertTrue(lensGlow.x > 3.0F, "the off hand of a right-handed player is on his left, +x");
        // The spot sits 0.012 in front of the wall face, at z 5.988, rather than on it.
        assertEquals(WALL_Z - 0.012D, spot.z, 1.0E-4D);
        // The farthest beam vertex lies 0.1 beyond the wall hit, measured from the lens glow.
        assertEquals(lensGlow.distance(hit) + 0.1F, beamLength, 1.0E-3F);

        // Only the AFTER_PARTICLES stage draws the beam.
        assertTrue(renderStage(Stage.AFTER_SOLID_BLOCKS).isEmpty());
        // About 130 blocks from the camera the beam is no longer drawn.
        other.position = new Vec3(3.0D, 64.0D, -130.0D);
        assertTrue(renderStage(Stage.AFTER_PARTICLES).isEmpty());
    }

    @Test
    void firstPersonBeamStartsAtTheLensCapturedThisFrameOrTheLast() {
        ClientLevel level = world();
        Player local = player(level, 0.0D, flashlight(), NOTHING);
        Minecraft.m_91087_().f_91074_ = local;
        Minecraft.m_91087_().f_91066_.cameraType = CameraType.FIRST_PERSON;
        use(local, InteractionHand.MAIN_HAND);
        frame(); // the first stage in a new level drops the captures made before it

        // The hand pose puts the lens 0.56 right (-x), 0.52 down and 1.22 ahead of the eye; the
        // glow sits 0.015 further along the beam.
        Vector3f lensGlow = centres(frame().get(0), 245, 222).get(0);
        // Eye height 1.62 on y 64 gives 65.62, less 0.52 gives 65.10; z 1.235 is the lens at 1.22
        // plus the 0.015 glow offset.
        assertEquals(0.0F, lensGlow.distance(-0.56F, 64.0F + 1.62F - 0.52F, 1.235F), 1.0E-4F);
        // drawHand captures a lens pose without rendering a stage.
        drawHand();
        assertEquals(1, renderStage(Stage.AFTER_PARTICLES).size());
        // With no capture since the previous stage, a first-person stage draws nothing.
        assertTrue(renderStage(Stage.AFTER_PARTICLES).isEmpty());
    }

    @Test
    void useSwitchesTheFlashlightAndTicksDrainItUntilItSwitchesOff() {
        Player player = otherPlayer(flashlight(), NOTHING);
        ItemStack stack = player.m_21205_();
        // A stack of another item is never on.
        assertFalse(FlashlightItem.isOn(NOTHING));
        use(player, InteractionHand.MAIN_HAND);
        assertTrue(FlashlightItem.isOn(stack));
        use(player, InteractionHand.MAIN_HAND);
        assertFalse(FlashlightItem.isOn(stack));
        tick(stack, 1);
        // A tick while off spends nothing, and a stack with no charge tag still reads as full,
        // 6000 of 6000.
        assertEquals(1.0F, FlashlightItem.getChargeFraction(stack));

        use(player, InteractionHand.MAIN_HAND);
        tick(stack, 1);
        // One tick while on leaves 5999 of 6000.
        assertEquals(1.0F - 1.0F / FlashlightItem.MAX_CHARGE, FlashlightItem.getChargeFraction(stack));
        tick(stack, FlashlightItem.MAX_CHARGE - 1);
        // The remaining 5999 ticks bring the charge to 0, and the tick that reaches 0 also clears
        // the On flag.
        assertFalse(FlashlightItem.isOn(stack));
        assertEquals(0.0F, FlashlightItem.getChargeFraction(stack));
        use(player, InteractionHand.MAIN_HAND);
        // With no charge left, use can no longer switch it on.
        assertFalse(FlashlightItem.isOn(stack));
    }

    @Test
    void beamFadesInAndOutAndFlickersOnlyBelowAFifthOfItsCharge() {
        Player other = otherPlayer(flashlight(), NOTHING);
        use(other, InteractionHand.MAIN_HAND);
        int[] fadeIn = IntStream.range(0, 30).map(i -> highestAlpha()).toArray();
        // The first frame gives about 30% of the settled alpha and the second about 51%, which
        // fits easing 30% of the remaining gap each frame: 0.3, then 0.3 + 0.7 * 0.3 = 0.51.
        assertEquals(0.30D, fadeIn[0] / (double) fadeIn[29], 0.03D);
        assertEquals(0.51D, fadeIn[1] / (double) fadeIn[29], 0.03D);

        // Out at 20% a frame: 0.8^23 is still above the 0.005 cut-off, 0.8^24 is not.
        use(other, InteractionHand.MAIN_HAND);
        int frames = 0;
        while (!renderStage(Stage.AFTER_PARTICLES).isEmpty()) {
            frames++;
        }
        assertEquals(23, frames);

        use(other, InteractionHand.MAIN_HAND);
        // Thirty frames let the fade-in settle before the steady alpha is sampled.
        IntStream.range(0, 30).forEach(i -> highestAlpha());
        IntSummaryStatistics full = IntStream.range(0, 10).map(i -> highestAlpha()).summaryStatistics();
        assertTrue(full.getMax() - full.getMin() <= 1);
        // 6000 * 19 / 20 = 5700 ticks leave 300 of 6000, 5% of the charge, below the fifth where
        // flicker begins.
        tick(other.m_21205_(), FlashlightItem.MAX_CHARGE * 19 / 20);
        IntSummaryStatistics low = IntStream.range(0, 10).map(i -> highestAlpha()).summaryStatistics();
        // At low charge the alpha must swing by at least 4 over ten frames, against at most 1 at
        // full charge.
        assertTrue(low.getMax() - low.getMin() >= 4);
    }
}
