/*
 * Draws a horizontal seek bar for a replay: a track, a filled progress part up to the playhead, a
 * marker at the playhead and, while hovered, a tooltip with the tick under the pointer.
 * playheadSupplier gives the current tick and is fed partialTicks, so the marker can land between
 * ticks. lastTickSupplier gives the final tick, and seekConsumer receives the tick the user picks.
 * A left press starts dragging and seeks; mouseDragged keeps seeking while dragging, and the
 * release seeks once more and stops.
 */
package com.valrenia.localreplay.gui.component;

import com.valrenia.localreplay.gui.GuiElement;
import com.valrenia.localreplay.gui.font.FontRole;
import com.valrenia.localreplay.gui.font.TrueTypeRenderer;
import com.valrenia.localreplay.gui.theme.LocalReplayTheme;
import com.valrenia.localreplay.gui.theme.ModernUiDraw;
import com.valrenia.localreplay.gui.theme.UiScaleContext;

import java.util.Locale;
import java.util.function.DoubleUnaryOperator;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;

import org.lwjgl.opengl.GL11;

public final class Timeline extends GuiElement {
    private final DoubleUnaryOperator playheadSupplier;
    private final IntSupplier lastTickSupplier;
    private final IntConsumer seekConsumer;
    private boolean dragging;

    public Timeline(int x, int y, int width, int height, DoubleUnaryOperator playheadSupplier, IntSupplier lastTickSupplier, IntConsumer seekConsumer) {
        super(x, y, width, height);
        this.playheadSupplier = playheadSupplier;
        this.lastTickSupplier = lastTickSupplier;
        this.seekConsumer = seekConsumer;
    }

    @Override
    protected void drawSelf(TrueTypeRenderer textRenderer, int mouseX, int mouseY, float partialTicks) {
        int ax = getAbsoluteX();
        int ay = getAbsoluteY();
        float centerY = ay + height * 0.5f;
        float trackH = physicalToLogical(3);
        ModernUiDraw.roundedRect(ax, centerY - trackH * 0.5f, ax + width, centerY + trackH * 0.5f, trackH * 0.5f, applyOpacity(LocalReplayTheme.LINE_STRONG));
        // A negative last tick is treated as 0, and the playhead is clamped to 0..last.
        int last = Math.max(0, lastTickSupplier.getAsInt());
        double playhead = Math.max(0.0, Math.min(last, playheadSupplier.applyAsDouble(partialTicks)));
        // When last is 0, the ratio is fixed at 0 so nothing is divided by zero.
        double ratio = last <= 0 ? 0.0 : playhead / last;
        // Mapping over width - 1 puts the final tick on the last column: with width 101, last 200
        // and playhead 50, the ratio is 0.25 and px = ax + 25.
        double px = ax + ratio * Math.max(0.0, width - 1.0);
        int progressRight = Math.max(ax, Math.min(ax + width, (int) Math.round(px)));
        if (progressRight > ax) {
            ModernUiDraw.roundedRect(ax, centerY - trackH * 0.5f, progressRight, centerY + trackH * 0.5f, trackH * 0.5f, applyOpacity(LocalReplayTheme.FOCUS));
        }
        double physicalPixel = UiScaleContext.physicalPixel();
        double lineHalf = 4.8;
        double squareHalf = 2.0;
        drawSmoothPhysicalMarker(px, centerY - lineHalf, centerY + lineHalf, applyOpacity(LocalReplayTheme.FOCUS));
        // The square is widened by one physical pixel on the right and at the bottom.
        drawRectSubpixel(px - squareHalf, centerY - squareHalf, px + squareHalf + physicalPixel, centerY + squareHalf + physicalPixel, applyOpacity(LocalReplayTheme.FOCUS));
        if (hovered) {
            int hoverX = Math.max(ax, Math.min(ax + width - 1, mouseX));
            double hoverRatio = width <= 1 ? 0.0 : (double) (hoverX - ax) / (width - 1);
            // Hover uses the same width - 1 mapping as seekAt, so the tick shown is the tick that
            // a click there would seek to.
            int hoverTick = (int) Math.round(hoverRatio * last);
            String text = "Tick " + hoverTick + " / " + last + "  •  " + formatTickSeconds(hoverTick);
            int textWidth = textRenderer.getStringWidth(text, FontRole.MONO);
            int padX = logicalFromPhysical(8);
            int tooltipH = Math.max(logicalFromPhysical(25), textRenderer.getLineHeight(FontRole.MONO) + logicalFromPhysical(8));
            int tooltipW = textWidth + padX * 2;
            // The tooltip is centered on the pointer but kept within the bar; if it is wider than
            // the bar, the outer max wins and it starts at ax.
            int left = Math.max(ax, Math.min(ax + width - tooltipW, hoverX - tooltipW / 2));
            int top = ay - tooltipH - logicalFromPhysical(5);
            // If there is no room above the bar, the tooltip moves below it.
            if (top < 0) top = ay + height + logicalFromPhysical(5);
            ModernUiDraw.roundedBorder(left, top, left + tooltipW, top + tooltipH, Math.max(2, logicalFromPhysical(6)), applyOpacity(LocalReplayTheme.LINE_CONTROL), applyOpacity(0xF70D1115));
            textRenderer.drawCenteredString(text, left + tooltipW * 0.5f, top + tooltipH * 0.5f, applyOpacity(LocalReplayTheme.TEXT_STRONG), FontRole.MONO);
        }
    }

    @Override
    public boolean mouseClicked(int mouseX, int mouseY, int mouseButton) {
        if (super.mouseClicked(mouseX, mouseY, mouseButton)) return true;
        if (!visible || !enabled || mouseButton != 0 || !contains(mouseX, mouseY)) return false;
        dragging = true;
        seekAt(mouseX);
        return true;
    }

    @Override
    public boolean mouseReleased(int mouseX, int mouseY, int state) {
        boolean handled = super.mouseReleased(mouseX, mouseY, state);
        if (dragging && state == 0) {
            dragging = false;
            seekAt(mouseX);
            return true;
        }
        return handled;
    }

    public void mouseDragged(int mouseX) {
        if (dragging) seekAt(mouseX);
    }

    private void seekAt(int mouseX) {
        int last = Math.max(0, lastTickSupplier.getAsInt());
        int ax = getAbsoluteX();
        // For example, with width 101, the pointer 50 units right of ax and last 200, the ratio is
        // 0.5 and the seek goes to tick 100; a pointer outside the bar clamps to 0 or 1.
        double ratio = width <= 1 ? 0.0 : (double) (mouseX - ax) / (width - 1);
        ratio = Math.max(0.0, Math.min(1.0, ratio));
        seekConsumer.accept((int) Math.round(ratio * last));
    }

    private static String formatTickSeconds(int tick) {
        // Each tick counts as 1/20 of a second, so tick 100 gives "5.000 sec"; Locale.ROOT keeps
        // the decimal separator a dot.
        return String.format(Locale.ROOT, "%.3f sec", Math.max(0, tick) / 20.0);
    }

    private static int logicalFromPhysical(int pixels) {
        return UiScaleContext.fromPhysical(pixels);
    }

    private static float physicalToLogical(int pixels) {
        // This uses the same 1.25 factor that drawSmoothPhysicalMarker hard-codes.
        return pixels / 1.25f;
    }

    // Splits the marker's alpha between the two nearest physical pixel columns so sub-pixel positions look smooth.
    private static void drawSmoothPhysicalMarker(double logicalX, double top, double bottom, int color) {
        double scale = 1.25;
        // For example, a logicalX of 10.2 becomes physical 12.75. Column 12 then gets alpha
        // round(255 × 0.25) = 64 and column 13 gets round(255 × 0.75) = 191, each drawn 0.8
        // logical units wide at x 9.6 and 10.4.
        double physicalX = logicalX * scale;
        int leftPixel = (int) Math.floor(physicalX);
        double fraction = physicalX - leftPixel;
        double pixelWidth = 1.0 / scale;
        int baseAlpha = (color >>> 24) & 255;
        int leftAlpha = (int) Math.round(baseAlpha * (1.0 - fraction));
        int rightAlpha = (int) Math.round(baseAlpha * fraction);
        int rgb = color & 0x00FFFFFF;
        // A column whose share rounds to 0 is skipped, so at an exact pixel position only the left
        // column is drawn.
        if (leftAlpha > 0) {
            double x0 = leftPixel / scale;
            drawRectSubpixel(x0, top, x0 + pixelWidth, bottom, (leftAlpha << 24) | rgb);
        }
        if (rightAlpha > 0) {
            double x0 = (leftPixel + 1) / scale;
            drawRectSubpixel(x0, top, x0 + pixelWidth, bottom, (rightAlpha << 24) | rgb);
        }
    }

    private static void drawRectSubpixel(double left, double top, double right, double bottom, int color) {
        // The color is unpacked into 0..1 floats for each vertex, with alpha in the top byte; the
        // double coordinates let edges fall between whole units.
        float a = ((color >> 24) & 255) / 255.0f;
        float r = ((color >> 16) & 255) / 255.0f;
        float g = ((color >> 8) & 255) / 255.0f;
        float b = (color & 255) / 255.0f;
        GlStateManager.func_179147_l();
        GlStateManager.func_179090_x();
        // The blend factors mix color by source alpha over what is already drawn, while the alpha
        // channel takes the source value unchanged.
        GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        // The four vertices make one quad, with position and color for each.
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        buffer.func_181662_b(left, bottom, 0.0).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(right, bottom, 0.0).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(right, top, 0.0).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(left, top, 0.0).func_181666_a(r, g, b, a).func_181675_d();
        tessellator.func_78381_a();
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();
    }
}
