/*
 * Lets the player pick a speed limit between 10 and 50 with -5, -1, +1 and +5 buttons. Apply then
 * sends the limit to the server and closes the screen. The client handler opens it with the
 * current limit supplied by the server.
 */
package dev.soldatra.controlledminecarts.client;

import dev.soldatra.controlledminecarts.network.SetSpeedLimitPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SpeedControllerScreen extends Screen {
    private int selectedSpeed;

    public SpeedControllerScreen(int currentSpeed) {
        super(Component.translatable("screen.controlled_minecarts.speed_controller"));
        // The server value is clamped so the screen never starts outside the range the buttons
        // keep.
        this.selectedSpeed = Math.clamp(currentSpeed, 10, 50);
    }

    @Override
    protected void init() {
        // The four 48-wide step buttons, with 4-pixel gaps, span from center-104 to center+104.
        // Apply sits 32 pixels below them.
        int center = this.width / 2;
        int y = this.height / 2 - 10;
        this.addRenderableWidget(Button.builder(Component.literal("-5"), button -> changeSpeed(-5)).bounds(center - 104, y, 48, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("-1"), button -> changeSpeed(-1)).bounds(center - 52, y, 48, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("+1"), button -> changeSpeed(1)).bounds(center + 4, y, 48, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("+5"), button -> changeSpeed(5)).bounds(center + 56, y, 48, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.controlled_minecarts.apply"), button -> apply()).bounds(center - 75, y + 32, 150, 20).build());
    }

    private void changeSpeed(int delta) {
        // Steps stop at the bounds, so 48 plus 5 gives 50, not 53.
        this.selectedSpeed = Math.clamp(this.selectedSpeed + delta, 10, 50);
    }

    private void apply() {
        // The local limit is updated only when the payload can be sent, which keeps the HUD in
        // step with what the server was told. The screen closes either way.
        if (ClientPlayNetworking.canSend(SetSpeedLimitPayload.TYPE)) {
            ClientPlayNetworking.send(new SetSpeedLimitPayload(this.selectedSpeed));
            ClientSpeedState.setMaximum(this.selectedSpeed);
        }
        this.onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The widgets are drawn first. Then the title is drawn 55 pixels above center and the
        // selected value 32 pixels above center, in yellow.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, this.height / 2 - 55, 0xFFFFFFFF);
        graphics.centeredText(
                this.font,
                Component.translatable("screen.controlled_minecarts.maximum", this.selectedSpeed),
                this.width / 2,
                this.height / 2 - 32,
                0xFFFFFF55
        );
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
