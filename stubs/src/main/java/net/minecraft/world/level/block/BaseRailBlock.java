// Stand-in for Minecraft's BaseRailBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.RailShape;

public class BaseRailBlock extends Block {
    /**
     * Every rail shares it; in the game, powered rails have their own, curveless one.
     */
    public static final Property<RailShape> SHAPE = new Property<>("shape");

    public BaseRailBlock() {
        defaultState = defaultState.setValue(SHAPE, RailShape.NORTH_SOUTH);
    }

    public static boolean isRail(BlockState state) {
        return state.getBlock() instanceof BaseRailBlock;
    }

    public Property<RailShape> getShapeProperty() {
        return SHAPE;
    }
}
