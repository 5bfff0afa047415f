// Stand-in for Minecraft's Gui: the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private static final int WIDTH = 427;
    private static final int HEIGHT = 240;
    public Screen screen;

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            // Screens always get a fixed 427 by 240 here, not the scaled window size.
            screen.init(WIDTH, HEIGHT);
        }
    }
}
