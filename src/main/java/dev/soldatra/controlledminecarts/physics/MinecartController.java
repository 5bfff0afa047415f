/*
 * Adjusts the speed of player-driven minecarts on the server, from throttle and brake input and
 * from the track ahead. `applyPreTickSafety` runs before vanilla movement and only lowers speed so
 * the cart can stop or slow in time. `applyAfterVanilla` runs afterwards with the pre-vanilla
 * velocity. It rebuilds speed from input, caps it with the same look-ahead limits and sends
 * telemetry to the rider. Both paths share `railContext`, `railDirection` and `scanTrack`, which
 * walks up to 96 connected rails. Speeds are kept internally in blocks per tick and converted
 * through `internalMaxSpeed` so that the rider-facing track speed matches the configured blocks
 * per second.
 */
package dev.soldatra.controlledminecarts.physics;

import com.mojang.datafixers.util.Pair;

import dev.soldatra.controlledminecarts.ControlledMinecarts;
import dev.soldatra.controlledminecarts.config.ModConfig;
import dev.soldatra.controlledminecarts.network.SpeedTelemetryPayload;
import dev.soldatra.controlledminecarts.server.ControlStateManager;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.entity.vehicle.minecart.Minecart;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.Vec3;

/**
 * Converts W/S input into minecart velocity changes on the server. AbstractMinecart scales
 * travel by 0.75 when experimental movement is disabled.
 */
public final class MinecartController {
    private static final double OLD_MOVEMENT_PASSENGER_SCALE = 0.75D;
    /**
     * Squared horizontal speed below this, i.e. under 0.001 blocks per tick, counts as stationary
     * when picking a travel direction.
     */
    private static final double MIN_DIRECTION_SPEED_SQR = 1.0E-6;
    /**
     * Upper bound on rails followed by `scanTrack`; a clear run this long reports PRESENT.
     */
    private static final int LOOKAHEAD_RAILS = 96;

    private MinecartController() {
    }

    /**
     * Only ever lowers horizontal speed, never raises it, and keeps the vertical component. Carts
     * without a rider holding control state are left alone.
     */
    public static void applyPreTickSafety(Minecart minecart, ServerLevel level) {
        ModConfig.Values config = ModConfig.get();
        if (!config.enabled || !hasActiveDriver(minecart)) {
            return;
        }

        RailContext rail = railContext(minecart, level);
        if (rail == null) {
            if (config.derailProtection) {
                // Off-rail carts are snapped back, but no speed cap is applied this tick.
                recoverToNearbyRail(minecart, level);
            }
            return;
        }

        ServerPlayer player = (ServerPlayer) minecart.getFirstPassenger();
        Vec3 movement = minecart.getDeltaMovement();
        Vec3 direction = railDirection(minecart, rail.shape, player, movement);
        TrackScan scan = scanTrack(level, rail, direction);

        double speed = finiteOrZero(movement.horizontalDistance());
        double allowed = internalMaxSpeed(minecart, config.maxSpeedBlocksPerSecond / 20.0D);

        // Uses the v² = u² + 2ad form, so the cart may go faster than the curve limit as long as
        // braking over the remaining distance brings it down. Example: curve limit 0.4, braking
        // 0.02, curve 4 rails away gives sqrt(0.16 + 0.16) ≈ 0.566. The braking floor of 0.001
        // keeps the allowance positive when braking is configured as zero.
        if (config.derailProtection && scan.curveDistance >= 0) {
            double curveLimit = curveLimitPerTick(minecart, config);
            allowed = Math.min(allowed, Math.sqrt(
                    curveLimit * curveLimit
                            + 2.0D * Math.max(config.brakingPerTick, 0.001D) * scan.curveDistance));
        }
        if (config.derailProtection && scan.slopeDistance >= 0) {
            double slopeLimit = slopeLimitPerTick(minecart, config);
            allowed = Math.min(allowed, Math.sqrt(
                    slopeLimit * slopeLimit
                            + 2.0D * Math.max(config.brakingPerTick, 0.001D) * scan.slopeDistance));
        }
        // Track ending or unloaded chunks ahead use doubled braking, with a 0.75 margin taken off
        // the distance. Example: safeDistance 3, braking 0.02 gives sqrt(2 × 0.04 × 2.25) ≈ 0.424.
        // With safeDistance 0 the allowance is 0, which stops the cart.
        if ((config.derailProtection && scan.status == RailAhead.END)
                || (config.slowDownForUnloadedChunks && scan.status == RailAhead.UNLOADED)) {
            double distance = Math.max(0.0D, scan.safeDistance - 0.75D);
            allowed = Math.min(allowed, Math.sqrt(
                    2.0D * Math.max(config.brakingPerTick * 2.0D, 0.001D) * distance));
        }

        if (speed > allowed) {
            // The capped speed is redirected along the rail direction rather than scaling the old
            // vector.
            minecart.setDeltaMovement(direction.x * allowed, movement.y, direction.z * allowed);
        }
    }

    /**
     * Rebuilds horizontal velocity each tick after vanilla movement: pick a base speed, apply
     * throttle, brake or passive friction, then clamp to the tightest of the global, current-rail
     * and look-ahead limits.
     */
    public static void applyAfterVanilla(
            Minecart minecart,
            ServerLevel level,
            Vec3 movementBeforeVanilla
    ) {
        ModConfig.Values config = ModConfig.get();
        if (!config.enabled || !(minecart.getFirstPassenger() instanceof ServerPlayer player)) {
            return;
        }

        // No control state for this rider and cart means the mod does not steer it.
        ControlStateManager.InputState input = ControlStateManager.get(player, minecart);
        if (input == null) {
            return;
        }

        RailContext rail = railContext(minecart, level);
        if (rail == null) {
            if (config.derailProtection) {
                recoverToNearbyRail(minecart, level);
            }
            return;
        }

        Vec3 current = minecart.getDeltaMovement();
        double previousSpeed = finiteOrZero(movementBeforeVanilla.horizontalDistance());
        double currentSpeed = finiteOrZero(current.horizontalDistance());
        // Direction is taken from the pre-vanilla movement so a vanilla collision or stop does not
        // flip the cart's heading.
        Vec3 direction = railDirection(minecart, rail.shape, player, movementBeforeVanilla);
        TrackScan scan = scanTrack(level, rail, direction);
        // A horizontal collision on a slope, or right before one, is treated as the cart
        // climbing rather than as an impact.
        boolean slopeTransitionContact = rail.shape.isSlope()
                || (scan.slopeDistance >= 0 && scan.slopeDistance <= 1);
        boolean collision = minecart.horizontalCollision && !slopeTransitionContact;
        // `uphill` and `downhill` only differ from false on ascending shapes; flat rails use
        // multiplier 1.
        boolean uphill = isUphill(direction, rail.shape);
        boolean downhill = rail.shape.isSlope() && !uphill;

        // Start from the pre-vanilla speed for throttle intent, but keep the post-vanilla
        // speed on collision.
        double speed = collision ? currentSpeed : Math.max(currentSpeed, previousSpeed);
        // Discarding the vanilla result here removes any boost the powered rail added this tick.
        if (!config.allowPoweredRailBonus && rail.state.is(Blocks.POWERED_RAIL)) {
            speed = previousSpeed;
        }
        if (input.brake()) {
            speed -= config.brakingPerTick;
        } else if (input.forward()) {
            double multiplier = uphill
                    ? config.uphillSpeedMultiplier
                    : downhill ? config.downhillSpeedMultiplier : 1.0D;
            speed += config.accelerationPerTick * multiplier;
        } else {
            speed -= config.passiveFrictionPerTick;
        }
        // On impact the speed cannot exceed the post-collision speed minus one braking step,
        // floored at zero.
        if (config.collisionBrake && collision) {
            speed = Math.min(speed, Math.max(0.0D, currentSpeed - config.brakingPerTick));
        }

        double maximum = internalMaxSpeed(minecart, config.maxSpeedBlocksPerSecond / 20.0D);
        // These two limits apply while already on a curve or slope; the look-ahead limits below
        // apply before reaching one.
        if (config.derailProtection && isCurve(rail.shape)) {
            maximum = Math.min(maximum, curveLimitPerTick(minecart, config));
        }
        if (config.derailProtection && rail.shape.isSlope()) {
            maximum = Math.min(maximum, slopeLimitPerTick(minecart, config));
        }
        if (config.derailProtection && scan.curveDistance >= 0) {
            double curveLimit = curveLimitPerTick(minecart, config);
            maximum = Math.min(maximum, Math.sqrt(
                    curveLimit * curveLimit
                            + 2.0D * Math.max(config.brakingPerTick, 0.001D) * scan.curveDistance));
        }
        if (config.derailProtection && scan.slopeDistance >= 0) {
            double slopeLimit = slopeLimitPerTick(minecart, config);
            maximum = Math.min(maximum, Math.sqrt(
                    slopeLimit * slopeLimit
                            + 2.0D * Math.max(config.brakingPerTick, 0.001D) * scan.slopeDistance));
        }
        if ((scan.status == RailAhead.END && config.derailProtection)
                || (scan.status == RailAhead.UNLOADED && config.slowDownForUnloadedChunks)) {
            double distance = Math.max(0.0D, scan.safeDistance - 0.75D);
            maximum = Math.min(maximum, Math.sqrt(
                    2.0D * Math.max(config.brakingPerTick * 2.0D, 0.001D) * distance));
        }
        // Non-finite or negative results become 0 before clamping into [0, maximum].
        speed = Math.clamp(finiteOrZero(speed), 0.0D, maximum);

        // Below 0.0001 the cart is stopped outright instead of keeping a tiny residual drift.
        minecart.setDeltaMovement(speed < 0.0001D
                ? new Vec3(0.0D, current.y, 0.0D)
                : new Vec3(direction.x * speed, current.y, direction.z * speed));

        // Converted back to rider-visible blocks per second, undoing the old-movement scale.
        double trackSpeedBlocksPerSecond = actualTrackSpeedBlocksPerSecond(minecart, speed);
        // Telemetry goes out on even game ticks only. Speed is sent in hundredths, e.g. 8.0 b/s as
        // 800, with flag bits for throttle and brake.
        if ((level.getGameTime() & 1L) == 0L) {
            byte flags = 0;
            if (input.forward()) {
                flags |= SpeedTelemetryPayload.THROTTLE;
            }
            if (input.brake()) {
                flags |= SpeedTelemetryPayload.BRAKE;
            }
            ServerPlayNetworking.send(player, new SpeedTelemetryPayload(
                    minecart.getId(),
                    (int) Math.round(trackSpeedBlocksPerSecond * 100.0D),
                    flags));
        }

        // Logs at most once every 20 game ticks.
        if (config.debugLogging && level.getGameTime() % 20L == 0L) {
            ControlledMinecarts.LOGGER.info(
                    "cart={} speed={} b/s rail={} W={} S={}",
                    minecart.getId(),
                    trackSpeedBlocksPerSecond,
                    rail.shape,
                    input.forward(),
                    input.brake());
        }
    }

    /**
     * Whether the configured cap should replace the vanilla maximum speed for this cart.
     */
    public static boolean shouldOverrideMaxSpeed(Minecart minecart, ServerLevel level) {
        // Also true for a short time after control ends, as decided by
        // `ControlStateManager.isRecentlyControlled`, so the raised cap does not vanish as soon as
        // the rider stops driving.
        return ModConfig.get().enabled
                && (hasActiveDriver(minecart)
                || ControlStateManager.isRecentlyControlled(minecart, level.getGameTime()));
    }

    public static double configuredMaxSpeedPerTick() {
        // Divides by 20 ticks per second; the old-movement scale is not applied here.
        return ModConfig.get().maxSpeedBlocksPerSecond / 20.0D;
    }

    private static boolean hasActiveDriver(Minecart minecart) {
        return minecart.getFirstPassenger() instanceof ServerPlayer player
                && ControlStateManager.get(player, minecart) != null;
    }

    /**
     * Returns null when the block is unloaded or is not a rail, which callers treat as derailed.
     */
    private static RailContext railContext(Minecart minecart, ServerLevel level) {
        return railAt(level, minecart.getCurrentBlockPosOrRailBelow());
    }

    private static RailContext railAt(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return null;
        }

        BlockState state = level.getBlockState(pos);
        if (!BaseRailBlock.isRail(state)) {
            return null;
        }

        return new RailContext(
                pos,
                state,
                state.getValue(((BaseRailBlock) state.getBlock()).getShapeProperty()));
    }

    /**
     * Picks which way along the rail's exit axis the cart is heading. It tries the reference
     * movement, then the cart's current movement, then the rider's look if it is clearly along the
     * track, and finally the cart's motion direction. The result is always a unit horizontal
     * tangent or its reverse.
     */
    private static Vec3 railDirection(
            Minecart minecart,
            RailShape shape,
            ServerPlayer player,
            Vec3 referenceMovement
    ) {
        Pair<Vec3i, Vec3i> exits = AbstractMinecart.exits(shape);
        Vec3 tangent = new Vec3(exits.getSecond().subtract(exits.getFirst()))
                .horizontal()
                .normalize();

        Vec3 reference = referenceMovement.horizontal();
        if (reference.lengthSqr() < MIN_DIRECTION_SPEED_SQR) {
            reference = minecart.getDeltaMovement().horizontal();
        }
        if (reference.lengthSqr() >= MIN_DIRECTION_SPEED_SQR) {
            return reference.dot(tangent) < 0.0D ? tangent.reverse() : tangent;
        }

        Vec3 look = player.getLookAngle().horizontal();
        // A look almost perpendicular to the track, with a dot product of 0.1 or less, is ignored
        // as ambiguous.
        if (Math.abs(look.dot(tangent)) > 0.1D) {
            return look.dot(tangent) < 0.0D ? tangent.reverse() : tangent;
        }

        Direction fallback = minecart.getMotionDirection();
        return new Vec3(fallback.getStepX(), 0.0D, fallback.getStepZ()).dot(tangent) < 0.0D
                ? tangent.reverse() : tangent;
    }

    /**
     * Follows the track from the start rail, choosing at each rail the exit that best matches the
     * current heading. `safeDistance` is the number of rails found before the scan stopped.
     * `curveDistance` and `slopeDistance` give the step of the first curve or slope, 0 if the
     * start rail is one, or -1 if none is found.
     */
    private static TrackScan scanTrack(
            ServerLevel level,
            RailContext start,
            Vec3 initialDirection
    ) {
        RailContext current = start;
        Vec3 direction = initialDirection;
        int curveDistance = isCurve(start.shape) ? 0 : -1;
        int slopeDistance = start.shape.isSlope() ? 0 : -1;

        for (int distance = 1; distance <= LOOKAHEAD_RAILS; distance++) {
            Vec3i exit = chosenExit(current.shape, direction);
            BlockPos neighbor = current.pos.offset(exit.getX(), 0, exit.getZ());
            RailContext next = null;
            // Checks one block below, level and above so that slopes up or down are followed. An
            // unloaded block at any of these heights ends the scan as UNLOADED.
            for (int y = -1; y <= 1; y++) {
                BlockPos candidate = neighbor.offset(0, y, 0);
                if (!level.isLoaded(candidate)) {
                    return new TrackScan(
                            RailAhead.UNLOADED, distance - 1, curveDistance, slopeDistance);
                }
                next = railAt(level, candidate);
                if (next != null) {
                    break;
                }
            }

            if (next == null) {
                return new TrackScan(RailAhead.END, distance - 1, curveDistance, slopeDistance);
            }

            // Heading is updated from the actual step taken, so curves turn the scan direction.
            Vec3 step = new Vec3(next.pos.subtract(current.pos)).horizontal();
            if (step.lengthSqr() > 0.0D) {
                direction = step.normalize();
            }
            current = next;
            if (curveDistance < 0 && isCurve(current.shape)) {
                curveDistance = distance;
            }
            if (slopeDistance < 0 && current.shape.isSlope()) {
                slopeDistance = distance;
            }
        }

        return new TrackScan(RailAhead.PRESENT, LOOKAHEAD_RAILS, curveDistance, slopeDistance);
    }

    /**
     * Returns the exit whose horizontal offset points more along `direction`; on a tie the second
     * exit is chosen.
     */
    private static Vec3i chosenExit(RailShape shape, Vec3 direction) {
        Pair<Vec3i, Vec3i> exits = AbstractMinecart.exits(shape);
        Vec3 first = new Vec3(exits.getFirst()).horizontal();
        Vec3 second = new Vec3(exits.getSecond()).horizontal();
        return direction.dot(first) > direction.dot(second)
                ? exits.getFirst() : exits.getSecond();
    }

    /**
     * Moves a derailed cart onto the closest rail in the neighbouring blocks and gives it a safe
     * velocity along that rail.
     */
    private static void recoverToNearbyRail(Minecart minecart, ServerLevel level) {
        BlockPos origin = minecart.blockPosition();
        RailContext nearest = null;
        // Starts at 1.5² so only rails whose block centre lies within 1.5 blocks of the cart
        // qualify.
        double nearestDistance = 2.25D;

        // Only the surrounding 3x3x3 blocks are searched, so the cart never moves more than
        // one block.
        for (BlockPos candidate
                : BlockPos.betweenClosed(origin.offset(-1, -1, -1), origin.offset(1, 1, 1))) {
            RailContext rail = railAt(level, candidate.immutable());
            if (rail == null) {
                continue;
            }
            double distance = candidate.distToCenterSqr(minecart.position());
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = rail;
            }
        }

        if (nearest == null) {
            return;
        }

        Vec3 oldMovement = minecart.getDeltaMovement();
        minecart.setPos(
                nearest.pos.getX() + 0.5D,
                nearest.pos.getY() + 0.0625D,
                nearest.pos.getZ() + 0.5D);

        if (!(minecart.getFirstPassenger() instanceof ServerPlayer player)) {
            // Without a player rider there is no look direction to resolve heading, so the cart is
            // simply stopped.
            minecart.setDeltaMovement(Vec3.ZERO);
            return;
        }

        Vec3 direction = railDirection(minecart, nearest.shape, player, oldMovement);
        double recoveredSpeed = finiteOrZero(oldMovement.horizontalDistance());
        ModConfig.Values config = ModConfig.get();
        if (nearest.shape.isSlope()) {
            recoveredSpeed = Math.min(recoveredSpeed, slopeLimitPerTick(minecart, config));
        }
        if (isCurve(nearest.shape)) {
            recoveredSpeed = Math.min(recoveredSpeed, curveLimitPerTick(minecart, config));
        }
        TrackScan scan = scanTrack(level, nearest, direction);
        // If the recovered rail has no track ahead at all, the cart is stopped rather than
        // launched off it.
        if (scan.status != RailAhead.PRESENT && scan.safeDistance == 0) {
            recoveredSpeed = 0.0D;
        }
        // Vertical motion is reset to zero after the snap.
        minecart.setDeltaMovement(direction.x * recoveredSpeed, 0.0D, direction.z * recoveredSpeed);
    }

    /**
     * Takes the lower of max speed times the curve multiplier and the absolute curve cap. Example:
     * 8 b/s × 0.5 against a cap of 6 gives 4 b/s, i.e. 0.2 per tick before scaling.
     */
    private static double curveLimitPerTick(Minecart minecart, ModConfig.Values config) {
        double requested = Math.min(
                config.maxSpeedBlocksPerSecond * config.curveSpeedMultiplier,
                config.curveMaxSpeedBlocksPerSecond) / 20.0D;
        return internalMaxSpeed(minecart, requested);
    }

    private static double slopeLimitPerTick(Minecart minecart, ModConfig.Values config) {
        return internalMaxSpeed(
                minecart,
                Math.min(
                        config.maxSpeedBlocksPerSecond,
                        config.slopeMaxSpeedBlocksPerSecond) / 20.0D);
    }

    private static boolean isCurve(RailShape shape) {
        return shape == RailShape.NORTH_EAST
                || shape == RailShape.NORTH_WEST
                || shape == RailShape.SOUTH_EAST
                || shape == RailShape.SOUTH_WEST;
    }

    private static boolean isUphill(Vec3 direction, RailShape shape) {
        return switch (shape) {
            case ASCENDING_EAST -> direction.x > 0.0D;
            case ASCENDING_WEST -> direction.x < 0.0D;
            case ASCENDING_NORTH -> direction.z < 0.0D;
            case ASCENDING_SOUTH -> direction.z > 0.0D;
            default -> false;
        };
    }

    /**
     * Under old movement the per-tick value is divided by 0.75 so the scaled travel matches the
     * request. Example: 8 b/s is 0.4 per tick, stored as about 0.533.
     */
    private static double internalMaxSpeed(
            Minecart minecart,
            double requestedTrackSpeed
    ) {
        return AbstractMinecart.useExperimentalMovement(minecart.level())
                ? requestedTrackSpeed
                : requestedTrackSpeed / OLD_MOVEMENT_PASSENGER_SCALE;
    }

    /**
     * Inverse of `internalMaxSpeed` followed by ticks-to-seconds: 0.533 × 0.75 × 20 gives 8 b/s.
     */
    private static double actualTrackSpeedBlocksPerSecond(
            Minecart minecart,
            double internalSpeed
    ) {
        double trackSpeed = AbstractMinecart.useExperimentalMovement(minecart.level())
                ? internalSpeed : internalSpeed * OLD_MOVEMENT_PASSENGER_SCALE;
        return trackSpeed * 20.0D;
    }

    /**
     * Maps NaN, infinities, zero and negatives to 0.
     */
    private static double finiteOrZero(double value) {
        return Double.isFinite(value) && value > 0.0D ? value : 0.0D;
    }

    /**
     * A rail block's position, state and resolved shape.
     */
    private record RailContext(BlockPos pos, BlockState state, RailShape shape) {
    }

    /**
     * Result of `scanTrack`; distances count rails stepped from the start rail.
     */
    private record TrackScan(
            RailAhead status,
            int safeDistance,
            int curveDistance,
            int slopeDistance
    ) {
    }

    /**
     * Why a track scan stopped: the full look-ahead was rail, the track ended, or a chunk ahead
     * was not loaded.
     */
    private enum RailAhead {
        PRESENT,
        END,
        UNLOADED
    }
}
