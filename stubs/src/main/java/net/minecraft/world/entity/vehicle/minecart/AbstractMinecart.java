// Stand-in for Minecraft's AbstractMinecart: its tick runs the rail movement through MinecartBehavior.
package net.minecraft.world.entity.vehicle.minecart;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.properties.RailShape;

public abstract class AbstractMinecart extends Entity {
    private static final Vec3i NORTH = new Vec3i(0, 0, -1);
    private static final Vec3i SOUTH = new Vec3i(0, 0, 1);
    private static final Vec3i WEST = new Vec3i(-1, 0, 0);
    private static final Vec3i EAST = new Vec3i(1, 0, 0);
    private final MinecartBehavior behavior = new MinecartBehavior(this);

    protected AbstractMinecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    // The two neighbour offsets that a rail of this shape connects.
    public static Pair<Vec3i, Vec3i> exits(RailShape shape) {
        return switch (shape) {
            case NORTH_SOUTH -> Pair.of(NORTH, SOUTH);
            case EAST_WEST -> Pair.of(WEST, EAST);
            case ASCENDING_EAST -> Pair.of(WEST.below(), EAST);
            case ASCENDING_WEST -> Pair.of(WEST, EAST.below());
            case ASCENDING_NORTH -> Pair.of(NORTH, SOUTH.below());
            case ASCENDING_SOUTH -> Pair.of(NORTH.below(), SOUTH);
            case SOUTH_EAST -> Pair.of(SOUTH, EAST);
            case SOUTH_WEST -> Pair.of(SOUTH, WEST);
            case NORTH_WEST -> Pair.of(NORTH, WEST);
            case NORTH_EAST -> Pair.of(NORTH, EAST);
        };
    }

    /**
     * A plain field here; the game reads the level's enabled feature flags.
     */
    public static boolean useExperimentalMovement(Level level) {
        return level.minecartImprovements;
    }

    @Override
    public void tick() {
        this.behavior.tick();
    }

    // The game's 8 blocks a second.
    public double getMaxSpeed(ServerLevel level) {
        // Fixed here; in the game the speed also depends on water and on the experimental
        // movement.
        return 8.0D / 20.0D;
    }

    public BlockPos getCurrentBlockPosOrRailBelow() {
        BlockPos pos = blockPosition();
        return BaseRailBlock.isRail(level().getBlockState(pos.below())) ? pos.below() : pos;
    }
}
