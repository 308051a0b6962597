/*
 * Draws a flashlight beam for every player in the client level who holds a lit FlashlightItem, as
 * faint additive triangles issued once per frame after particles. onRenderLevelStage keeps a
 * BeamState per player for fading, flicker and hand side, then picks a beam transform: in local
 * first person, from the BeamAttachment stored by captureItemTransform while the held item
 * renders; otherwise, from body yaw and look direction. It ray-casts the beam against blocks and
 * hands the result to renderBeam, which fills one buffer with a lens glow, crossed volume planes,
 * stacked discs and a spot on the hit surface. BEAM_STATES, BEAM_ATTACHMENTS, trackedLevel and
 * renderFrame are static state shared by both entry points, and they are reset when the level
 * changes or goes away.
 */
package org.garrobex;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.item.FlashlightItem;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Registered as a static, client-only subscriber, so onRenderLevelStage is called without any
 * instance being created.
 */
@Mod.EventBusSubscriber(modid = "radmod", value = Dist.CLIENT)
public final class FlashlightBeamRenderer {
    /**
     * Number of triangles in each disc or ellipse fan, so each fan emits 144 vertices.
     */
    private static final int DISC_SEGMENTS = 48;
    /**
     * Upper limit on the stacked disc slices for a full-length beam; shorter beams get
     * proportionally fewer.
     */
    private static final int MAX_SLICES = 18;
    private static final int VOLUME_PLANES = 6;
    private static final int VOLUME_SEGMENTS = 8;
    /**
     * Ray-cast length, and the distance at which distanceProgress reaches 1.
     */
    private static final double MAX_DISTANCE = 15.0D;
    /**
     * 128 squared, which is 16384; players farther than this from the camera are not drawn, but
     * their state still updates.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 128.0D * 128.0D;
    private static final double NEAR_DISTANCE = 0.1D;

    private static final double OUTER_APERTURE_RADIUS = 0.35D;
    private static final double CORE_APERTURE_RADIUS = 0.25D;
    /**
     * Spread factors are tangents of half-angles: tan 22° ≈ 0.404, tan 45° = 1.0, tan 17° ≈ 0.306,
     * tan 21° ≈ 0.384; the radius grows by distance times a spread between the near and far value.
     */
    private static final double OUTER_NEAR_SPREAD = Math.tan(Math.toRadians(22.0D));
    private static final double OUTER_FAR_SPREAD = Math.tan(Math.toRadians(45.0D));
    private static final double CORE_NEAR_SPREAD = Math.tan(Math.toRadians(17.0D));
    private static final double CORE_FAR_SPREAD = Math.tan(Math.toRadians(21.0D));
    private static final double LENS_GLOW_RADIUS = 0.16D;

    /**
     * Alpha factor applied at the far end of the beam, used in beamAlpha together with 1.0 for the
     * near end.
     */
    private static final float FAR_BRIGHTNESS = 0.18F;
    private static final float BEAM_OPACITY = 0.95F;

    /**
     * Per-player fade state keyed by UUID; an entry exists only while a beam is lit or still
     * fading out.
     */
    private static final Map<UUID, BeamState> BEAM_STATES = new HashMap<>();
    /**
     * First-person lens poses written by captureItemTransform and read by onRenderLevelStage,
     * keyed by player, hand side and first-person flag.
     */
    private static final Map<AttachmentKey, BeamAttachment> BEAM_ATTACHMENTS = new HashMap<>();
    private static ClientLevel trackedLevel;
    /**
     * Counts AFTER_PARTICLES passes; attachments are stamped with it so stale poses can be
     * detected and pruned.
     */
    private static int renderFrame;

    private FlashlightBeamRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages, so this keeps the beam to a single draw per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // With either field null there is nothing to draw, and all cached state is dropped so
        // nothing leaks into the next level.
        if (minecraft.f_91074_ == null || level == null) {
            clearStates();
            return;
        }

        // A different level object means cached states and attachments refer to old entities, so
        // everything restarts and the frame counter resets to 0.
        if (trackedLevel != level) {
            BEAM_STATES.clear();
            BEAM_ATTACHMENTS.clear();
            trackedLevel = level;
            renderFrame = 0;
        }
        renderFrame++;

        float partialTick = event.getPartialTick();
        // Drives the wave and flicker phases: the level counter plus the partial tick, divided by
        // 20.
        float time = (level.m_46467_() + partialTick) / 20.0F;
        Vec3 cameraPos = event.getCamera().m_90583_();
        Set<UUID> presentPlayers = new HashSet<>();

        for (Player player : level.m_6907_()) {
            UUID playerId = player.m_20148_();
            presentPlayers.add(playerId);

            ActiveFlashlight activeFlashlight = findActiveFlashlight(player);
            // State is created only when a flashlight is lit; an existing entry is still updated
            // after the light goes off so it can fade out.
            BeamState beamState = activeFlashlight == null
                    ? BEAM_STATES.get(playerId)
                    : BEAM_STATES.computeIfAbsent(playerId, ignored -> new BeamState());
            if (beamState == null) {
                continue;
            }

            // update must run before the visibility check so opacity keeps decaying; once it falls
            // below 0.005 the entry is removed.
            beamState.update(activeFlashlight, player);
            if (!beamState.visible()) {
                BEAM_STATES.remove(playerId);
                continue;
            }

            if (player.m_20275_(cameraPos.f_82479_, cameraPos.f_82480_, cameraPos.f_82481_) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }

            boolean isLocalFirstPerson = player == minecraft.f_91074_
                    && event.getCamera().m_90592_() == player
                    && minecraft.f_91066_.m_92176_().m_90612_();
            BeamTransform beamTransform;
            if (isLocalFirstPerson) {
                // First-person beams follow the held item model captured during this or the previous frame.
                AttachmentKey attachmentKey = new AttachmentKey(playerId, beamState.handSide, true);
                BeamAttachment beamAttachment = BEAM_ATTACHMENTS.get(attachmentKey);
                // With renderFrame at 10, attachments stamped 9 or 10 are accepted and older ones
                // are skipped, since the item may have rendered before this pass incremented the
                // counter.
                if (beamAttachment == null || beamAttachment.renderFrame() < renderFrame - 1) {
                    continue;
                }
                beamTransform = beamAttachment.resolve(event.getCamera());
                if (beamTransform == null) {
                    continue;
                }
            } else {
                beamTransform = createThirdPersonTransform(player, beamState.handSide, partialTick);
            }

            // Casts from the beam origin to MAX_DISTANCE along the direction against block
            // colliders only, ignoring fluids, with the player as the context entity.
            BlockHitResult hit = level.m_45547_(new ClipContext(
                    beamTransform.origin(),
                    beamTransform.origin().m_82549_(beamTransform.direction().m_82490_(MAX_DISTANCE)),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player
            ));

            double beamDistance = MAX_DISTANCE;
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                // The hit distance is extended by 0.1 so the last slices reach into the surface,
                // then kept between NEAR_DISTANCE and MAX_DISTANCE; a hit at 6.2 gives 6.3.
                beamDistance = Math.min(MAX_DISTANCE, Math.max(NEAR_DISTANCE, beamTransform.origin().m_82554_(hit.m_82450_()) + 0.1D));
            }

            float beamIntensity = beamState.intensity(time, player.m_19879_());
            renderBeam(event.getPoseStack(), cameraPos, beamTransform.origin(), beamTransform.direction(), beamTransform.basis(), beamDistance, beamIntensity, time, hit);
        }

        // Players who left the level lose their state here; attachments are also dropped once they
        // are more than two frames old.
        BEAM_STATES.keySet().removeIf(playerId -> !presentPlayers.contains(playerId));
        BEAM_ATTACHMENTS.entrySet().removeIf(entry -> !presentPlayers.contains(entry.getKey().playerId())
                || entry.getValue().renderFrame() < renderFrame - 2);
    }

    /**
     * Records where a held flashlight's lens sits and faces. It returns early unless the entity is
     * a player holding a FlashlightItem in a display context for which m_269069_ is true, within
     * the current client level.
     */
    public static void captureItemTransform(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack) {
        if (!(entity instanceof Player player)
                || !(stack.m_41720_() instanceof FlashlightItem)
                || !displayContext.m_269069_()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || player.m_9236_() != minecraft.f_91073_) {
            return;
        }

        // The push is paired with the pop in the finally block, so the caller's pose stack comes
        // back unchanged, even on the early return for a degenerate direction.
        poseStack.m_85836_();
        try {
            BakedModel model = minecraft.m_91291_()
                    .m_174264_(stack, minecraft.f_91073_, entity, entity.m_19879_() + displayContext.ordinal());
            ForgeHooksClient.handleCameraTransforms(poseStack, model, displayContext, leftHand);
            // After this shift, sample points given in the model's 0 to 1 cube lie on its centre
            // line: z = 1.0 is the front face (the lens), and z = 0.75 is a quarter of the way
            // back.
            poseStack.m_252880_(-0.5F, -0.5F, -0.5F);

            // Sample points of the item model to find the lens position and its facing.
            Matrix4f pose = poseStack.m_85850_().m_252922_();
            Vec3 lens = transformPosition(pose, 0.5F, 0.5F, 1.0F);
            Vec3 barrel = transformPosition(pose, 0.5F, 0.5F, 0.75F);
            Vec3 barrelTop = transformPosition(pose, 0.5F, 0.75F, 0.75F);
            // Direction runs from the barrel sample to the lens; up runs from the barrel to a
            // point 0.25 above it, giving a beam basis that rolls with the item.
            Vec3 direction = lens.m_82546_(barrel).m_82541_();
            Vec3 up = barrelTop.m_82546_(barrel).m_82541_();
            // Coincident sample points would give a zero vector, so no attachment is stored and
            // the beam is skipped for that frame.
            if (direction.m_82556_() < 1.0E-6D || up.m_82556_() < 1.0E-6D) {
                return;
            }

            // -1 for the left hand and 1 for the right, the same convention as
            // ActiveFlashlight.side; otherwise the lookup in onRenderLevelStage would miss.
            int handSide = leftHand ? -1 : 1;
            // Stored as camera-space data, so BeamAttachment.resolve maps it through the camera
            // axes before use.
            BEAM_ATTACHMENTS.put(new AttachmentKey(player.m_20148_(), handSide, true),
                    new BeamAttachment(lens, direction, up, true, renderFrame));
        } finally {
            poseStack.m_85849_();
        }
    }

    /**
     * Estimates a held-light pose from the body instead of the item model. The origin sits 0.18
     * forward along body yaw, 0.35 to the hand's side and 1 below the eye, and the beam aims at a
     * point 5 blocks along the look direction, so it converges on where the player looks.
     */
    private static BeamTransform createThirdPersonTransform(Player player, int handSide, float partialTick) {
        Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 eye = player.m_20299_(partialTick);
        // Body yaw is interpolated between two fields by partialTick, so the origin moves smoothly
        // between ticks.
        float bodyYaw = Mth.m_14189_(partialTick, player.f_20884_, player.f_20883_);
        Vec3 bodyForward = Vec3.m_82498_(0.0F, bodyYaw).m_82541_();
        Vec3 bodyRight = createBasis(bodyForward, worldUp).right();
        Vec3 origin = eye.m_82549_(bodyForward.m_82490_(0.18D))
                .m_82549_(bodyRight.m_82490_(handSide * 0.35D))
                .m_82549_(worldUp.m_82490_(-1.0D));
        Vec3 aim = eye.m_82549_(player.m_20252_(partialTick).m_82541_().m_82490_(5.0D));
        Vec3 direction = aim.m_82546_(origin).m_82541_();
        return new BeamTransform(origin, direction, createBasis(direction, worldUp));
    }

    private static void renderBeam(PoseStack poseStack, Vec3 cameraPos, Vec3 rayWorldOrigin, Vec3 rayDirection,
                                   BeamBasis basis, double beamDistance, float beamIntensity, float time, BlockHitResult hit) {
        // ceil(MAX_SLICES * beamDistance / MAX_DISTANCE), with 4 and MAX_SLICES as the limits; a
        // 7.5-block beam gives ceil(9) = 9 slices.
        int slices = Mth.m_14045_((int) Math.ceil(MAX_SLICES * beamDistance / MAX_DISTANCE), 4, MAX_SLICES);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();
        // All layers share one TRIANGLES batch, so every append method must emit vertices in
        // complete groups of three.
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);

        // Lens glow alpha follows intensity; at intensity 0.95 it is round(45.6) = 46.
        int lensGlowAlpha = Mth.m_14045_(Math.round(48.0F * beamIntensity), 0, 52);
        // Offset 0.015 along the ray so the glow sits just in front of the lens point.
        appendDisc(buffer, pose, cameraPos, rayWorldOrigin.m_82549_(rayDirection.m_82490_(0.015D)), basis,
                LENS_GLOW_RADIUS, 255, 245, 222, lensGlowAlpha);
        appendVolumePlanes(buffer, pose, cameraPos, rayWorldOrigin, rayDirection, basis, beamDistance, beamIntensity, time);

        for (int i = 0; i < slices; i++) {
            // Progress starts at 1/slices, not 0, so no slice sits at the origin; the 1.15
            // exponent lowers mid values (0.5 becomes about 0.45), packing slices toward the lens.
            float progress = (i + 1.0F) / slices;
            double distance = Mth.m_14139_(Math.pow(progress, 1.15D), NEAR_DISTANCE, beamDistance);
            Vec3 sliceCenter = rayWorldOrigin.m_82549_(rayDirection.m_82490_(distance));

            // The phase depends on both time and slice index, so neighbouring slices shimmer out
            // of step.
            float wave = 0.97F + 0.03F * Mth.m_14031_(time * 2.3F + i * 0.73F);
            // Each layer is very faint, with caps of 9 and 3; with the ONE destination factor set
            // below, the overlapping discs and planes add up to the visible brightness.
            int outerAlpha = beamAlpha(7.0F, beamIntensity, distance, wave, 9);
            int coreAlpha = beamAlpha(2.2F, beamIntensity, distance, wave, 3);

            appendDisc(buffer, pose, cameraPos, sliceCenter, basis,
                    beamRadius(distance, OUTER_APERTURE_RADIUS, OUTER_NEAR_SPREAD, OUTER_FAR_SPREAD),
                    255, 232, 201, outerAlpha);
            appendDisc(buffer, pose, cameraPos, sliceCenter, basis,
                    beamRadius(distance, CORE_APERTURE_RADIUS, CORE_NEAR_SPREAD, CORE_FAR_SPREAD),
                    255, 242, 220, coreAlpha);
        }

        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            double hitDistance = rayWorldOrigin.m_82554_(hit.m_82450_());
            // The spot is drawn only for hits past NEAR_DISTANCE and within MAX_DISTANCE plus
            // 0.25.
            if (hitDistance > NEAR_DISTANCE && hitDistance <= MAX_DISTANCE + 0.25D) {
                Vec3 surfaceNormal = Vec3.m_82528_(hit.m_82434_().m_122436_());
                BeamBasis surfaceBasis = createSurfaceBasis(surfaceNormal, rayDirection);
                // Lifted 0.012 along the face normal so the spot passes the depth test against the
                // block face it lies on.
                Vec3 center = hit.m_82450_().m_82549_(surfaceNormal.m_82490_(0.012D));
                // The spot uses 0.78 of the outer beam radius at the hit distance, with 0.18 and
                // 3.2 as the limits.
                double radius = Mth.m_14008_(beamRadius(hitDistance, OUTER_APERTURE_RADIUS, OUTER_NEAR_SPREAD, OUTER_FAR_SPREAD) * 0.78D, 0.18D, 3.2D);
                // Grazing hits stretch the spot along the beam's projected direction.
                double incidence = Math.max(0.35D, Math.abs(rayDirection.m_82526_(surfaceNormal)));
                // An incidence of 0.5 stretches the spot 2x along its up axis; any value under
                // 0.35 is raised to 0.35, whose inverse of 2.857 then meets the 2.85 cap.
                double radiusY = radius * Math.min(2.85D, 1.0D / incidence);
                int hotspotAlpha = surfaceAlpha(108.0F, beamIntensity, hitDistance, 120);
                int spillAlpha = surfaceAlpha(46.0F, beamIntensity, hitDistance, 52);
                int coolCenterAlpha = surfaceAlpha(52.0F, beamIntensity, hitDistance, 58);

                // Three layers from widest to smallest: spill at 1.45x, hotspot at 1x, and a cool
                // centre at 0.42x, each fading to zero at its rim.
                appendEllipse(buffer, pose, cameraPos, center, surfaceBasis, radius * 1.45D, radiusY * 1.45D,
                        255, 222, 181, spillAlpha);
                appendEllipse(buffer, pose, cameraPos, center, surfaceBasis, radius, radiusY,
                        255, 244, 224, hotspotAlpha);
                appendEllipse(buffer, pose, cameraPos, center, surfaceBasis, radius * 0.42D, radiusY * 0.42D,
                        255, 250, 238, coolCenterAlpha);
            }
        }

        // Depth test stays on so walls hide the beam, but depth writes are off so overlapping
        // translucent layers do not hide each other; culling is off so fans show from both sides.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        // SRC_ALPHA with ONE makes every layer add light to what is behind it.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        try {
            // The finally block restores blend, cull and depth-mask state even if the upload
            // throws.
            BufferUploader.m_231202_(buffer.m_231175_());
        } finally {
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
        }
    }

    /**
     * Adds crossed planes along the beam axis so it looks solid from the side, where the stacked
     * discs are seen edge-on.
     */
    private static void appendVolumePlanes(BufferBuilder buffer, Matrix4f pose, Vec3 cameraPos,
                                           Vec3 worldOrigin, Vec3 direction, BeamBasis basis,
                                           double beamDistance, float beamIntensity, float time) {
        // Made camera-relative here because appendPlanePair and appendPlaneHalf, unlike
        // appendEllipse, do not subtract cameraPos.
        Vec3 origin = worldOrigin.m_82546_(cameraPos);
        for (int plane = 0; plane < VOLUME_PLANES; plane++) {
            // Six planes spaced 30° apart over a half turn; each spans both sides of the axis
            // through ±radial, so together they cover the full circle.
            double angle = Math.PI * plane / VOLUME_PLANES;
            Vec3 radial = basis.right().m_82490_(Math.cos(angle)).m_82549_(basis.up().m_82490_(Math.sin(angle)));

            for (int segment = 0; segment < VOLUME_SEGMENTS; segment++) {
                float startProgress = segment / (float) VOLUME_SEGMENTS;
                float endProgress = (segment + 1.0F) / VOLUME_SEGMENTS;
                double startDistance = Mth.m_14139_(Math.pow(startProgress, 1.08D), NEAR_DISTANCE, beamDistance);
                double endDistance = Mth.m_14139_(Math.pow(endProgress, 1.08D), NEAR_DISTANCE, beamDistance);
                Vec3 startCenter = origin.m_82549_(direction.m_82490_(startDistance));
                Vec3 endCenter = origin.m_82549_(direction.m_82490_(endDistance));
                float volumeWave = 0.98F + 0.02F * Mth.m_14031_(time * 2.0F + plane * 0.61F + segment * 0.47F);

                // Alpha is computed separately at each segment's two ends, so it varies smoothly
                // along the segment's length.
                int startOuterAlpha = beamAlpha(7.0F, beamIntensity, startDistance, volumeWave, 9);
                int endOuterAlpha = beamAlpha(7.0F, beamIntensity, endDistance, volumeWave, 9);
                int startCoreAlpha = beamAlpha(2.2F, beamIntensity, startDistance, volumeWave, 3);
                int endCoreAlpha = beamAlpha(2.2F, beamIntensity, endDistance, volumeWave, 3);

                appendPlanePair(buffer, pose, startCenter, endCenter, radial,
                        beamRadius(startDistance, OUTER_APERTURE_RADIUS, OUTER_NEAR_SPREAD, OUTER_FAR_SPREAD),
                        beamRadius(endDistance, OUTER_APERTURE_RADIUS, OUTER_NEAR_SPREAD, OUTER_FAR_SPREAD),
                        255, 227, 190,
                        startOuterAlpha, endOuterAlpha);
                appendPlanePair(buffer, pose, startCenter, endCenter, radial,
                        beamRadius(startDistance, CORE_APERTURE_RADIUS, CORE_NEAR_SPREAD, CORE_FAR_SPREAD),
                        beamRadius(endDistance, CORE_APERTURE_RADIUS, CORE_NEAR_SPREAD, CORE_FAR_SPREAD),
                        255, 240, 216,
                        startCoreAlpha, endCoreAlpha);
            }
        }
    }

    /**
     * The radius is the aperture plus distance times a spread; the spread moves between nearSpread
     * and farSpread by the square root of distanceProgress, so it widens quickly close to the
     * lens.
     */
    private static double beamRadius(double distance, double aperture, double nearSpread, double farSpread) {
        double progress = distanceProgress(distance);
        double spread = Mth.m_14139_(Math.sqrt(progress), nearSpread, farSpread);
        return aperture + distance * spread;
    }

    /**
     * The fade goes between 1.0 and FAR_BRIGHTNESS by distanceProgress raised to 0.8; with base 7,
     * intensity 0.95, full fade and wave 1, the result is round(6.65) = 7, then kept within 0 and
     * maxAlpha.
     */
    private static int beamAlpha(float baseAlpha, float beamIntensity, double distance, float wave, int maxAlpha) {
        float distanceFade = Mth.m_14179_((float) Math.pow(distanceProgress(distance), 0.8D), 1.0F, FAR_BRIGHTNESS);
        return Mth.m_14045_(Math.round(baseAlpha * beamIntensity * distanceFade * wave), 0, maxAlpha);
    }

    private static int surfaceAlpha(float baseAlpha, float beamIntensity, double distance, int maxAlpha) {
        // This falloff is independent of MAX_DISTANCE: a distance of 0 gives 1.0, 5 gives about
        // 0.514, and 15 gives about 0.223, so a 0.95 hotspot at 5 blocks gets round(52.7) = 53.
        float distanceFade = (float) (0.16D + 0.84D / (1.0D + 0.055D * distance * distance));
        return Mth.m_14045_(Math.round(baseAlpha * beamIntensity * distanceFade), 0, maxAlpha);
    }

    private static double distanceProgress(double distance) {
        // (distance - 0.1) / 14.9, with 0 and 1 as the limits; 7.55 gives 0.5.
        return Mth.m_14008_((distance - NEAR_DISTANCE) / (MAX_DISTANCE - NEAR_DISTANCE), 0.0D, 1.0D);
    }

    /**
     * Draws the half-planes on both sides of the axis by mirroring radial; the points passed in
     * must already be camera-relative.
     */
    private static void appendPlanePair(BufferBuilder buffer, Matrix4f pose,
                                        Vec3 startCenter, Vec3 endCenter, Vec3 radial,
                                        double startRadius, double endRadius,
                                        int red, int green, int blue,
                                        int startAlpha, int endAlpha) {
        appendPlaneHalf(buffer, pose, startCenter, endCenter,
                startCenter.m_82549_(radial.m_82490_(startRadius)), endCenter.m_82549_(radial.m_82490_(endRadius)),
                red, green, blue, startAlpha, endAlpha);
        appendPlaneHalf(buffer, pose, startCenter, endCenter,
                startCenter.m_82549_(radial.m_82490_(-startRadius)), endCenter.m_82549_(radial.m_82490_(-endRadius)),
                red, green, blue, startAlpha, endAlpha);
    }

    private static void appendPlaneHalf(BufferBuilder buffer, Matrix4f pose,
                                        Vec3 startCenter, Vec3 endCenter,
                                        Vec3 startEdge, Vec3 endEdge,
                                        int red, int green, int blue,
                                        int startAlpha, int endAlpha) {
        // Two triangles form a quad from the centre line to the rim; the centre vertices carry
        // alpha and the edge vertices carry 0, so each plane fades out toward its edge.
        vertex(buffer, pose, startCenter, red, green, blue, startAlpha);
        vertex(buffer, pose, startEdge, red, green, blue, 0);
        vertex(buffer, pose, endEdge, red, green, blue, 0);
        vertex(buffer, pose, startCenter, red, green, blue, startAlpha);
        vertex(buffer, pose, endEdge, red, green, blue, 0);
        vertex(buffer, pose, endCenter, red, green, blue, endAlpha);
    }

    private static void appendDisc(BufferBuilder buffer, Matrix4f pose, Vec3 cameraPos,
                                   Vec3 center, BeamBasis basis, double radius,
                                   int red, int green, int blue, int centerAlpha) {
        appendEllipse(buffer, pose, cameraPos, center, basis, radius, radius, red, green, blue, centerAlpha);
    }

    /**
     * A fan of DISC_SEGMENTS triangles around the centre, with alpha only at the centre; callers
     * pass world positions, and cameraPos is subtracted here.
     */
    private static void appendEllipse(BufferBuilder buffer, Matrix4f pose, Vec3 cameraPos,
                                      Vec3 center, BeamBasis basis,
                                      double rightRadius, double upRadius,
                                      int red, int green, int blue, int centerAlpha) {
        Vec3 centerLocal = center.m_82546_(cameraPos);
        for (int segment = 0; segment < DISC_SEGMENTS; segment++) {
            double angleA = Math.PI * 2.0D * segment / DISC_SEGMENTS;
            double angleB = Math.PI * 2.0D * (segment + 1) / DISC_SEGMENTS;
            Vec3 pointA = discPoint(centerLocal, basis, rightRadius, upRadius, angleA);
            Vec3 pointB = discPoint(centerLocal, basis, rightRadius, upRadius, angleB);

            vertex(buffer, pose, centerLocal, red, green, blue, centerAlpha);
            vertex(buffer, pose, pointA, red, green, blue, 0);
            vertex(buffer, pose, pointB, red, green, blue, 0);
        }
    }

    /**
     * Positions go through the pose matrix before the colour is attached; the three calls must
     * stay in this order for the vertex format.
     */
    private static void vertex(BufferBuilder buffer, Matrix4f pose, Vec3 point, int red, int green, int blue, int alpha) {
        buffer.m_252986_(pose, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_5752_();
    }

    /**
     * An ellipse point on the plane spanned by the basis; with equal radii it is a circle, which
     * is what appendDisc relies on.
     */
    private static Vec3 discPoint(Vec3 center, BeamBasis basis, double rightRadius, double upRadius, double angle) {
        return center.m_82549_(basis.right().m_82490_(Math.cos(angle) * rightRadius))
                .m_82549_(basis.up().m_82490_(Math.sin(angle) * upRadius));
    }

    private static BeamBasis createBasis(Vec3 direction, Vec3 referenceUp) {
        Vec3 right = direction.m_82537_(referenceUp).m_82541_();
        // When the first right vector comes out near zero length, the X axis is used as the
        // reference instead.
        if (right.m_82556_() < 1.0E-6D) {
            right = direction.m_82537_(new Vec3(1.0D, 0.0D, 0.0D)).m_82541_();
        }
        // Up is recomputed from right and direction, so the returned pair follows the beam
        // direction rather than the reference.
        Vec3 up = right.m_82537_(direction).m_82541_();
        return new BeamBasis(right, up);
    }

    private static BeamBasis createSurfaceBasis(Vec3 normal) {
        // For faces whose normal has a Y magnitude above 0.9, the X axis is used as the reference
        // instead of world up.
        Vec3 reference = Math.abs(normal.f_82480_) > 0.9D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = normal.m_82537_(reference).m_82541_();
        Vec3 up = normal.m_82537_(right).m_82541_();
        return new BeamBasis(right, up);
    }

    private static BeamBasis createSurfaceBasis(Vec3 normal, Vec3 direction) {
        // Beam direction projected onto the surface plane.
        Vec3 semiMajor = direction.m_82546_(normal.m_82490_(direction.m_82526_(normal)));
        // A beam along the normal leaves nothing to project, so the spot falls back to a basis
        // with no stretch direction.
        if (semiMajor.m_82556_() < 1.0E-6D) {
            return createSurfaceBasis(normal);
        }

        // Up follows the beam's path across the surface, so the stretch applied to upRadius
        // (radiusY) in renderBeam lies along the beam's travel.
        Vec3 up = semiMajor.m_82541_();
        return new BeamBasis(normal.m_82537_(up).m_82541_(), up);
    }

    private static Vec3 vector(Vector3f vector) {
        return new Vec3(vector.x(), vector.y(), vector.z());
    }

    private static Vec3 transformPosition(Matrix4f pose, float x, float y, float z) {
        return vector(pose.transformPosition(x, y, z, new Vector3f()));
    }

    /**
     * Rebuilds a world vector from camera axes: local x along the negated left vector, y along up,
     * and z along negated forward; position offsets are added by the caller.
     */
    private static Vec3 cameraToWorld(Camera camera, Vec3 cameraLocal) {
        Vec3 left = vector(camera.m_252775_()).m_82490_(-1.0D);
        Vec3 up = vector(camera.m_253028_());
        Vec3 forward = vector(camera.m_253058_());
        return left.m_82490_(cameraLocal.f_82479_)
                .m_82549_(up.m_82490_(cameraLocal.f_82480_))
                .m_82549_(forward.m_82490_(-cameraLocal.f_82481_));
    }

    private static ActiveFlashlight findActiveFlashlight(Player player) {
        // The main hand is checked first, so when both hands hold a lit flashlight the main-hand
        // one drives the beam.
        ItemStack mainHand = player.m_21205_();
        if (FlashlightItem.isOn(mainHand)) {
            return new ActiveFlashlight(mainHand, true);
        }
        ItemStack offHand = player.m_21206_();
        if (FlashlightItem.isOn(offHand)) {
            return new ActiveFlashlight(offHand, false);
        }
        return null;
    }

    private static void clearStates() {
        BEAM_STATES.clear();
        BEAM_ATTACHMENTS.clear();
        trackedLevel = null;
        renderFrame = 0;
    }

    private record BeamBasis(Vec3 right, Vec3 up) {
    }

    private record BeamTransform(Vec3 origin, Vec3 direction, BeamBasis basis) {
    }

    private record AttachmentKey(UUID playerId, int handSide, boolean firstPerson) {
    }

    /**
     * Holds the lens pose captured during item rendering, plus the frame in which it was captured.
     */
    private record BeamAttachment(Vec3 origin, Vec3 direction, Vec3 up, boolean cameraSpace, int renderFrame) {
        private BeamTransform resolve(Camera camera) {
            Vec3 resolvedOrigin = origin;
            Vec3 resolvedDirection = direction;
            Vec3 resolvedUp = up;
            if (cameraSpace) {
                resolvedOrigin = camera.m_90583_().m_82549_(cameraToWorld(camera, origin));
                resolvedDirection = cameraToWorld(camera, direction).m_82541_();
                resolvedUp = cameraToWorld(camera, up).m_82541_();
            }

            // A vanished direction or up vector makes a basis impossible, so null is returned and
            // the caller skips the beam.
            if (resolvedDirection.m_82556_() < 1.0E-6D || resolvedUp.m_82556_() < 1.0E-6D) {
                return null;
            }
            return new BeamTransform(resolvedOrigin, resolvedDirection,
                    createBasis(resolvedDirection, resolvedUp));
        }
    }

    private record ActiveFlashlight(ItemStack stack, boolean mainHand) {
        private int side(HumanoidArm mainArm) {
            // Main hand with a right main arm gives 1; off hand with a right main arm gives -1;
            // with a left main arm both are reversed.
            boolean rightHand = mainHand == (mainArm == HumanoidArm.RIGHT);
            return rightHand ? 1 : -1;
        }
    }

    /**
     * Mutable per-player fade and flicker values, changed only by update on the render thread.
     */
    private static final class BeamState {
        private float opacity;
        private float batteryStress;

        private int handSide = 1;

        private void update(ActiveFlashlight activeFlashlight, Player player) {
            float targetOpacity = activeFlashlight == null ? 0.0F : 1.0F;
            // Rising and falling use different factors, 0.30 and 0.20.
            float smoothing = targetOpacity > opacity ? 0.30F : 0.20F;
            opacity = Mth.m_14179_(smoothing, opacity, targetOpacity);

            if (activeFlashlight != null) {
                float charge = FlashlightItem.getChargeFraction(activeFlashlight.stack());
                // Stress is 0 at a charge of 0.20 or more, 0.5 at 0.10 and 1 at 0, within the
                // limits 0 and 1.
                batteryStress = Mth.m_14036_((0.20F - charge) / 0.20F, 0.0F, 1.0F);
                // The hand side is updated only while lit, so a fading beam stays on the hand it
                // last used.
                handSide = activeFlashlight.side(player.m_5737_());
            } else if (opacity < 0.005F) {
                opacity = 0.0F;
                batteryStress = 0.0F;
            }
        }

        private boolean visible() {
            return opacity >= 0.005F;
        }

        private float intensity(float time, int entityId) {
            // The entity id offsets the phase so different players' beams do not pulse in sync.
            float phase = entityId * 0.37F;
            float stableBreath = 0.50F + 0.50F * Mth.m_14031_(time * 1.70F + phase);
            float unstableNoise = Mth.m_14031_(time * 31.0F + phase)
                    + 0.50F * Mth.m_14031_(time * 17.0F + 1.7F + phase)
                    + 0.25F * Mth.m_14031_(time * 47.0F + 0.4F + phase);
            float liveBreath = 0.996F + stableBreath * 0.004F;
            // Flicker grows as the battery charge drops below a fifth.
            float flicker = Mth.m_14036_(liveBreath + batteryStress * unstableNoise * 0.11F, 0.58F, 1.08F);
            return opacity * flicker * BEAM_OPACITY;
        }
    }
}
