// Stand-in for Minecraft's Level: blocks by position, loaded chunk columns, entities and game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    // The experimental minecart movement flag, off by default.
    public boolean minecartImprovements;

    public long getGameTime() {
        return gameTime;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        loadedChunks.add(chunk(pos));
        return true;
    }

    /**
     * A chunk counts as loaded only once a block is set in it, unlike the game's chunk loading.
     */
    public boolean isLoaded(BlockPos pos) {
        return loadedChunks.contains(chunk(pos));
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    private static long chunk(BlockPos pos) {
        return ((long) (pos.getX() >> 4) << 32) ^ (pos.getZ() >> 4 & 0xFFFFFFFFL);
    }
}
