/*
 * Registers the speed controller item under the mod's namespace when this class initialises and
 * adds it to the Tools and Utilities creative tab.
 */
package dev.soldatra.controlledminecarts.item;

import dev.soldatra.controlledminecarts.ControlledMinecarts;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;

public final class ModItems {
	private static final ResourceKey<Item> SPEED_CONTROLLER_KEY = ResourceKey.create(
		Registries.ITEM,
		ControlledMinecarts.id("speed_controller")
	);

	/**
	 * The same key is given to both the registry and Item.Properties.setId, so the item's id
	 * matches its registry entry; stacksTo(1) keeps the controller unstackable.
	 */
	public static final Item SPEED_CONTROLLER = Registry.register(
		BuiltInRegistries.ITEM,
		SPEED_CONTROLLER_KEY,
		new SpeedControllerItem(new Item.Properties().setId(SPEED_CONTROLLER_KEY).stacksTo(1))
	);

	private ModItems() {}

	/**
	 * Only hooks the creative tab; calling it also forces the static registration above to run
	 * first.
	 */
	public static void register() {
		CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES)
			.register(output -> output.accept(SPEED_CONTROLLER));
	}
}
