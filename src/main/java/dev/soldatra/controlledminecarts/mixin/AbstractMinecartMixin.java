/*
 * Hooks the minecart tick on the server, only for the plain Minecart type. At the start of each
 * tick the controller's safety step runs and the resulting motion is saved in a per-cart field.
 * Right after the vanilla rail behaviour has moved the cart, the controller receives that saved
 * motion so it can compare it with the new one. The vanilla max-speed query is also replaced with
 * the configured per-tick speed whenever the controller asks for it.
 */
package dev.soldatra.controlledminecarts.mixin;

import dev.soldatra.controlledminecarts.physics.MinecartController;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecart;
import net.minecraft.world.entity.vehicle.minecart.Minecart;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractMinecart.class)
abstract class AbstractMinecartMixin {
	// Motion captured at the start of the tick, compared against the result of vanilla rail movement.
	@Unique private Vec3 controlledMinecarts$movementBeforeVanilla = Vec3.ZERO;

	@Inject(method = "tick", at = @At("HEAD"))
	private void controlledMinecarts$beforeTick(CallbackInfo callbackInfo) {
		AbstractMinecart self = (AbstractMinecart) (Object) this;
		// Client-side ticks and other cart subclasses skip both hooks, so the saved motion is only
		// updated for server ticks of plain carts.
		if (!(self instanceof Minecart minecart) || !(self.level() instanceof ServerLevel level)) return;
		MinecartController.applyPreTickSafety(minecart, level);
		// The motion is captured after the safety step so the baseline already includes any change
		// it made.
		controlledMinecarts$movementBeforeVanilla = minecart.getDeltaMovement();
	}

	/**
	 * Shift AFTER places the hook right after MinecartBehavior.tick returns, so the cart has moved
	 * but the rest of tick has not yet run.
	 */
	@Inject(
		method = "tick",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/entity/vehicle/minecart/MinecartBehavior;tick()V",
			shift = At.Shift.AFTER
		)
	)
	private void controlledMinecarts$afterRailMovement(CallbackInfo callbackInfo) {
		AbstractMinecart self = (AbstractMinecart) (Object) this;
		if (!(self instanceof Minecart minecart) || !(self.level() instanceof ServerLevel level)) return;
		MinecartController.applyAfterVanilla(minecart, level, controlledMinecarts$movementBeforeVanilla);
	}

	/**
	 * Cancellable, so setting a return value skips the vanilla calculation; the early returns
	 * leave the vanilla speed in place.
	 */
	@Inject(method = "getMaxSpeed", at = @At("HEAD"), cancellable = true)
	private void controlledMinecarts$configuredMaxSpeed(ServerLevel level, CallbackInfoReturnable<Double> callbackInfo) {
		AbstractMinecart self = (AbstractMinecart) (Object) this;
		if (!(self instanceof Minecart minecart)) return;
		if (!MinecartController.shouldOverrideMaxSpeed(minecart, level)) return;
		callbackInfo.setReturnValue(MinecartController.configuredMaxSpeedPerTick());
	}
}
