// Stand-in for Minecraft's Blocks.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block STONE = new Block();
    public static final Block RAIL = new BaseRailBlock();
    /**
     * A plain BaseRailBlock here, unlike Minecraft's PoweredRailBlock.
     */
    public static final Block POWERED_RAIL = new BaseRailBlock();

    private Blocks() {
    }
}
