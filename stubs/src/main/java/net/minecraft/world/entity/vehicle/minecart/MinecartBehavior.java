// Stand-in for Minecraft's MinecartBehavior: the game's rail movement, as far as the mod reacts to it.
package net.minecraft.world.entity.vehicle.minecart;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RailShape;
import net.minecraft.world.phys.Vec3;

public class MinecartBehavior {
    private static final double RAIL_HEIGHT = 0.0625D;
    private static final double POWERED_RAIL_PUSH = 0.06D;
    private final AbstractMinecart minecart;

    public MinecartBehavior(AbstractMinecart minecart) {
        this.minecart = minecart;
    }

    /**
     * Every powered rail pushes, and speed is never lost here; in the game an unpowered powered
     * rail brakes the cart, and drag and slopes change its speed each tick.
     */
    public void tick() {
        Level level = minecart.level();
        minecart.horizontalCollision = false;
        Vec3 motion = minecart.getDeltaMovement();
        if (level.getBlockState(minecart.getCurrentBlockPosOrRailBelow()).is(Blocks.POWERED_RAIL) && motion.horizontalDistance() > 0.01D) {
            minecart.setDeltaMovement(motion.add(motion.horizontal().normalize().scale(POWERED_RAIL_PUSH)));
        }
        double scale = !AbstractMinecart.useExperimentalMovement(level) && minecart.isVehicle() ? 0.75D : 1.0D;
        double distance = minecart.getDeltaMovement().horizontalDistance() * scale;
        if (level instanceof ServerLevel serverLevel) {
            distance = Math.min(distance, minecart.getMaxSpeed(serverLevel));
        }
        // Half a block at a time, so that no rail is passed over.
        for (; distance > 1.0E-7D && step(Math.min(distance, 0.5D)); distance -= 0.5D) {
        }
    }

    /**
     * Off a rail, the cart slides level and stops at any block that is not air, with no gravity;
     * in the game a cart that leaves the rails falls.
     */
    private boolean step(double distance) {
        Level level = minecart.level();
        Vec3 motion = minecart.getDeltaMovement();
        Vec3 direction = motion.horizontal().normalize();
        Vec3 pos = minecart.position();
        BlockPos railPos = minecart.getCurrentBlockPosOrRailBelow();
        BlockState state = level.getBlockState(railPos);
        if (BaseRailBlock.isRail(state)) {
            // On a rail the cart keeps its speed, turns along the rail and keeps to the rail's line.
            Pair<Vec3i, Vec3i> exits = AbstractMinecart.exits(shape(state));
            Vec3 tangent = new Vec3(exits.getSecond().subtract(exits.getFirst())).horizontal().normalize();
            direction = direction.dot(tangent) < 0.0D ? tangent.reverse() : tangent;
            minecart.setDeltaMovement(direction.scale(motion.horizontalDistance()).add(new Vec3(0.0D, motion.y, 0.0D)));
            Vec3 start = new Vec3(railPos).add(new Vec3(0.5D, 0.0D, 0.5D)).add(new Vec3(exits.getFirst()).horizontal().scale(0.5D));
            double along = (pos.x - start.x) * direction.x + (pos.z - start.z) * direction.z;
            pos = new Vec3(start.x + direction.x * along, pos.y, start.z + direction.z * along);
        }
        double x = pos.x + direction.x * distance;
        double z = pos.z + direction.z * distance;
        BlockPos target = BlockPos.containing(x, pos.y, z);
        // A rail in the new column, at the same height or one block down or up, carries the cart.
        for (int dy : new int[] {0, -1, 1}) {
            BlockPos candidate = target.offset(0, dy, 0);
            BlockState rail = level.getBlockState(candidate);
            if (BaseRailBlock.isRail(rail)) {
                minecart.setPos(x, candidate.getY() + RAIL_HEIGHT + slopeHeight(shape(rail), x - candidate.getX(), z - candidate.getZ()), z);
                return true;
            }
        }
        if (!level.getBlockState(target).is(Blocks.AIR)) {
            minecart.horizontalCollision = true;
            minecart.setDeltaMovement(0.0D, motion.y, 0.0D);
            return false;
        }
        minecart.setPos(x, pos.y, z);
        return true;
    }

    private static RailShape shape(BlockState rail) {
        return rail.getValue(((BaseRailBlock) rail.getBlock()).getShapeProperty());
    }

    private static double slopeHeight(RailShape shape, double fractionX, double fractionZ) {
        return switch (shape) {
            case ASCENDING_EAST -> fractionX;
            case ASCENDING_WEST -> 1.0D - fractionX;
            case ASCENDING_SOUTH -> fractionZ;
            case ASCENDING_NORTH -> 1.0D - fractionZ;
            default -> 0.0D;
        };
    }
}
