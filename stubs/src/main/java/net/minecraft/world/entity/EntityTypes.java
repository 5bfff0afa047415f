// Stand-in for Minecraft's EntityTypes.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.minecart.Minecart;

public final class EntityTypes {
    public static final EntityType<Minecart> MINECART = new EntityType<>("minecart");
    public static final EntityType<Player> PLAYER = new EntityType<>("player");

    private EntityTypes() {
    }
}
