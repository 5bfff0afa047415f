// Stand-in for Minecraft's GuiGraphicsExtractor: records each text and fill as a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public final List<String> lines = new ArrayList<>();

    public void text(Font font, Component text, int x, int y, int color) {
        // Font, position and colour are dropped; only the string is kept.
        lines.add(text.getString());
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        lines.add(text.getString());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        lines.add(String.format("[fill %d,%d to %d,%d #%08X]", x1, y1, x2, y2, color));
    }
}
