/*
 * Draws a read-only copy of a parkour-style HUD over replay playback, using positions, toggles,
 * colours and number formatting read from another mod's config file. The constructor works out
 * that file's path and decides once whether the adapter is active. It then calls reloadConfig,
 * which caches the config snapshot, the two text colours and the number format that every later
 * draw uses. Each render looks up the timeline state for the playback's current tick. It then
 * draws the text labels, the compass strip, the keystroke grid and the turning-angle list, each
 * shown only when its config toggle allows.
 */
package com.valrenia.localreplay.replay.hud.cyv;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.replay.data.ReplayTick;
import com.valrenia.localreplay.replay.hud.ReplayHudAdapter;
import com.valrenia.localreplay.replay.hud.ReplayHudState;
import com.valrenia.localreplay.replay.hud.ReplayHudTimeline;
import com.valrenia.localreplay.replay.playback.ReplayPlayback;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraftforge.fml.common.Loader;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

public final class CyvHudAdapter implements ReplayHudAdapter {
    private static final String MOD_ID = "cyvforge";

    /**
     * Supplies the font renderer for every text draw.
     */
    private final Minecraft minecraft;
    /**
     * Maps a playback tick index to the derived HUD state that the labels show.
     */
    private final ReplayHudTimeline timeline;
    private final Path configPath;
    private final Logger logger;
    /**
     * Fixed at construction, so a config file created or deleted later does not change whether
     * anything is drawn.
     */
    private final boolean active;

    /**
     * Cached by reloadConfig and read on every frame for toggles and positions.
     */
    private CyvConfigSnapshot config;
    /**
     * Label colour, also used for the text of pressed keys; color2 is the value colour.
     */
    private int color1;
    private int color2;
    /**
     * Built by reloadConfig; format depends on it, so reloadConfig must run before any render,
     * which the constructor ensures.
     */
    private DecimalFormat decimalFormat;

    public CyvHudAdapter(Minecraft minecraft, ReplayHudTimeline timeline, Logger logger) {
        if (minecraft == null) {
            throw new IllegalArgumentException("minecraft cannot be null");
        }
        if (timeline == null) {
            throw new IllegalArgumentException("timeline cannot be null");
        }

        this.minecraft = minecraft;
        this.timeline = timeline;
        // Stays null when LocalReplayMod has no paths, which later makes active false.
        Path resolvedConfigPath = null;
        if (LocalReplayMod.getPaths() != null) {
            // The path is built from the parent of the mod's root directory, giving
            // <parent>/config/cyvforge/config.txt.
            resolvedConfigPath = LocalReplayMod.getPaths().getRootDirectory().getParent()
                    .resolve("config")
                    .resolve(MOD_ID)
                    .resolve("config.txt");
        }
        this.configPath = resolvedConfigPath;
        this.logger = logger;
        // All four checks must pass: the mod must be loaded, and the path must be known, be a
        // regular file and be readable.
        this.active = Loader.isModLoaded(MOD_ID)
                && configPath != null
                && Files.isRegularFile(configPath)
                && Files.isReadable(configPath);

        reloadConfig();

        // The logger may be null, so it is checked before logging.
        if (logger != null && active) {
            logger.info("CYV replay HUD compatibility enabled (read-only config adapter). config={}", configPath);
        }
    }

    private void reloadConfig() {
        config = CyvConfigSnapshot.load(configPath, logger);
        // Colours are packed ARGB ints; the defaults are opaque.
        color1 = config.getColor("color1", 0xFF55FFFF);
        color2 = config.getColor("color2", 0xFFFFFFFF);

        // Number of fraction digits, default 5, with bounds 0 and 12 passed to the snapshot.
        int decimals = config.getInt("df", 5, 0, 12);
        boolean trimZeroes = config.getBoolean("trimZeroes", true);

        // Locale.ROOT keeps '.' as the decimal separator whatever the user's locale, and grouping
        // is off, so 12345.6 prints as "12345.6".
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
        DecimalFormat format = new DecimalFormat("0", symbols);
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(decimals);
        // With 5 digits and trimZeroes on, 1.5 prints "1.5"; with trimZeroes off it prints
        // "1.50000".
        format.setMinimumFractionDigits(trimZeroes ? 0 : decimals);
        decimalFormat = format;
    }

    @Override
    public String getId() {
        return "CYV";
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void render(ReplayPlayback playback, int sourceWidth, int sourceHeight, float partialTicks) {
        // Drawing is skipped entirely when inactive, when there is no playback, or when the target
        // size is empty.
        if (!active || playback == null || sourceWidth <= 0 || sourceHeight <= 0) {
            return;
        }

        // A tick index with no derived state draws nothing for that frame.
        ReplayHudState state = timeline.getState(playback.getCurrentTickIndex());
        if (state == null) {
            return;
        }

        renderHud(state, sourceWidth, sourceHeight);
    }

    private void renderHud(ReplayHudState state, int sourceWidth, int sourceHeight) {
        ReplayTick tick = state.getTick();

        // Each label has a config key, a default position, a default enabled flag, a caption and a
        // preformatted value. The defaults form a left column at x 0, spaced about 9 to 10 pixels
        // apart.
        drawLabel("labelX", 0, 10, true, "X: ", format(tick.getX()));
        drawLabel("labelY", 0, 19, true, "Y: ", format(tick.getY()));
        drawLabel("labelZ", 0, 28, true, "Z: ", format(tick.getZ()));
        drawLabel("labelYaw", 0, 37, true, "F: ", format(ReplayHudTimeline.wrapYaw(tick.getYaw())) + "°");
        drawLabel("labelPitch", 0, 46, true, "Pitch: ", format(tick.getPitch()) + "°");
        drawLabel("labelLastTiming", 0, 56, true, "Last Timing: ", state.getLastTiming());
        drawLabel("labelAirtime", 0, 65, true, "Airtime: ", String.valueOf(state.getLastAirtime()));
        drawLabel("labelLandingX", 0, 75, true, "Landing X: ", format(state.getLandingX()));
        drawLabel("labelLandingY", 0, 84, true, "Landing Y: ", format(state.getLandingY()));
        drawLabel("labelLandingZ", 0, 93, true, "Landing Z: ", format(state.getLandingZ()));
        drawLabel("labelJumpAngle", 0, 103, true, "Jump Angle: ", format(ReplayHudTimeline.wrapYaw(state.getJumpYaw())) + "°");
        drawLabel("labelSecondTurn", 0, 112, true, "Second Turn: ", format(ReplayHudTimeline.wrapYaw(state.getSecondTurn())));
        drawLabel("labelPreturn", 0, 121, true, "Preturn: ", format(ReplayHudTimeline.wrapYaw(state.getPreturn())) + "°");
        drawLabel("labelHitX", 0, 131, true, "Hit X: ", format(state.getHitX()));
        drawLabel("labelHitY", 0, 140, true, "Hit Y: ", format(state.getHitY()));
        drawLabel("labelHitZ", 0, 149, true, "Hit Z: ", format(state.getHitZ()));
        drawLabel("labelJumpX", 0, 159, false, "Jump X: ", format(state.getJumpX()));
        drawLabel("labelJumpY", 0, 168, false, "Jump Y: ", format(state.getJumpY()));
        drawLabel("labelJumpZ", 0, 177, false, "Jump Z: ", format(state.getJumpZ()));
        drawLabel("labelXSpeed", 0, 187, false, "X Speed: ", format(state.getVelocityX()));
        drawLabel("labelYSpeed", 0, 196, false, "Y Speed: ", format(state.getVelocityY()));
        drawLabel("labelZSpeed", 0, 205, false, "Z Speed: ", format(state.getVelocityZ()));
        drawLabel("labelIndividualSpeeds", 0, 214, false, "Speeds: ",
                format(state.getVelocityX()) + "/" + format(state.getVelocityY()) + "/" + format(state.getVelocityZ()));

        double speed = Math.hypot(state.getVelocityX(), state.getVelocityZ());
        // The angle is atan2(-vx, vz) in degrees, matching yaw: vx 0 and vz 1 gives 0°, and vx -1
        // and vz 0 gives 90°. Testing for zero stops -0.0 from being passed, so vx 0 with vz below
        // 0 gives 180° rather than -180°.
        double speedAngle = Math.toDegrees(Math.atan2(state.getVelocityX() == 0 ? 0.0D : -state.getVelocityX(), state.getVelocityZ()));
        drawLabel("labelSpeedVector", 0, 223, false, "Speed Vector: ", format(speed) + "/" + format(speedAngle) + "°");

        // The second column of defaults starts at x 177.
        drawLabel("labelLast45", 177, 74, false, "Last 45: ", format(state.getLast45()));
        drawLabel("labelLastTurningYaw", 177, 83, false, "Last Turning: ", format(state.getLastTurning()));
        drawLabel("labelLastInput", 177, 92, false, "Last Input: ", state.getLastInput());
        drawLabel("labelLastSidestep", 177, 101, false, "Last Sidestep: ", sidestepText(state));
        // Shown as 12 minus the last airtime, so an airtime of 9 gives tier 3 and an airtime of 12
        // gives tier 0.
        drawLabel("labelTier", 177, 137, false, "Tier: ", String.valueOf(12 - state.getLastAirtime()));
        drawLabel("labelHitAngle", 177, 146, true, "Hit Angle: ", format(ReplayHudTimeline.wrapYaw(state.getHitYaw())) + "°");
        double hitSpeed = Math.hypot(state.getHitVelocityX(), state.getHitVelocityZ());
        double hitAngle = Math.toDegrees(Math.atan2(state.getHitVelocityX() == 0 ? 0.0D : -state.getHitVelocityX(), state.getHitVelocityZ()));
        drawLabel("labelHitVector", 177, 155, false, "Hit Vector: ", format(hitSpeed) + "/" + format(hitAngle) + "°");
        drawLabel("labelBlips", 177, 164, false, "Blips: ", state.getBlips() + " chained / Y: " + format(state.getLastBlipHeight()));
        drawLabel("labelGrinds", 177, 173, false, "Grinds: ", String.valueOf(state.getGrinds()));

        drawDirectionHud(state, sourceWidth);
        drawKeystrokes(state);
        drawTurningHud(state);
    }

    /**
     * Skips hidden labels. Otherwise it draws the caption in color1 and the value in color2, with
     * the value starting where the caption's measured width ends.
     */
    private void drawLabel(String name, int defaultX, int defaultY, boolean defaultEnabled, String label, String value) {
        if (!config.isHudEnabled(name, defaultEnabled)) {
            return;
        }

        // The one-pixel offset applies to both the configured position and the default position.
        int x = config.getHudX(name, defaultX) + 1;
        int y = config.getHudY(name, defaultY) + 1;
        FontRenderer font = minecraft.field_71466_p;
        font.func_175063_a(label, x, y, color1);
        // A null value is drawn as an empty string.
        font.func_175063_a(value == null ? "" : value, x + font.func_78256_a(label), y, color2);
    }

    /**
     * Draws a compass strip 120 pixels wide, centred horizontally at the top, with a tick every
     * 22.5 degrees and a red centre line for the current facing.
     */
    private void drawDirectionHud(ReplayHudState state, int sourceWidth) {
        if (!config.isHudEnabled("directionHUD", true)) {
            return;
        }

        FontRenderer font = minecraft.field_71466_p;
        int width = 120;
        int x = sourceWidth / 2 - width / 2;
        int y = 0;
        // Java's % keeps the sign, so a yaw of -30 gives -30, which is then shifted to 330; facing
        // ends in [0, 360).
        float facing = state.getTick().getYaw() % 360.0F;
        if (facing < 0.0F) {
            facing += 360.0F;
        }

        // 22.5 is exact in binary floating point, so i reaches 0, 90, 180 and 270 exactly and the
        // equality tests below match.
        for (float i = 0.0F; i < 360.0F; i += 22.5F) {
            float distance;
            // Picks the shortest signed angle across the 0/360 seam. With facing 350 and i 0, the
            // distance is 0 - (-10) = 10. With facing 10 and i 337.5, it is 337.5 - 360 - 10 =
            // -32.5.
            if (Math.abs(facing - i) <= 180.0F) {
                distance = i - facing;
            } else if (facing > 180.0F) {
                distance = i - (facing - 360.0F);
            } else {
                distance = i - 360.0F - facing;
            }

            // Only ticks within 95 degrees of the facing are drawn.
            if (Math.abs(distance) > 95.0F) {
                continue;
            }

            // The scale is 0.6 pixels per degree, so the ±95° window spans about ±57 pixels inside
            // the 120-pixel strip; -32.5 gives (int) -19.5 = -19.
            int offset = (int) (distance * 0.5F * width / 100.0F);
            // Ticks at multiples of 90 are tallest (2/3 of the font height), multiples of 45 are
            // medium (1/2), and the rest are 1/3.
            int lineHeight = i % 90.0F == 0.0F
                    ? font.field_78288_b * 2 / 3
                    : i % 45.0F == 0.0F ? font.field_78288_b / 2 : font.field_78288_b / 3;

            drawVerticalLine(x + width / 2 + offset, y + 1, y + 1 + lineHeight, 3.0F, 0xFFFFFFFF);

            String cardinal = null;
            // Yaw 0 faces south in Minecraft, so 90 is west, 180 north and 270 east.
            if (i == 0.0F) {
                cardinal = "S";
            } else if (i == 90.0F) {
                cardinal = "W";
            } else if (i == 180.0F) {
                cardinal = "N";
            } else if (i == 270.0F) {
                cardinal = "E";
            }
            if (cardinal != null) {
                font.func_175063_a(cardinal,
                        x + width / 2 + offset - font.func_78256_a(cardinal) / 2,
                        y + 2 + lineHeight,
                        0xFFFFFFFF);
            }
        }

        // Drawn after the loop so the red facing marker lies on top of the ticks.
        drawVerticalLine(x + width / 2, y + 1, y + font.field_78288_b * 3 / 2, 3.0F, 0xFFFF0000);
    }

    private void drawKeystrokes(ReplayHudState state) {
        if (!config.isHudEnabled("keystrokes", true)) {
            return;
        }

        // Overall size of the grid, default 66, with bounds 40 and 200 passed to the snapshot.
        int currentSize = config.getInt("keystrokesSize", 66, 40, 200);
        int baseX = config.getHudX("keystrokes", 250);
        int baseY = config.getHudY("keystrokes", 0);

        // At size 66, a square key is 22, half the width is 33, and the sprint/sneak and jump rows
        // are each 13 tall.
        int sq = currentSize / 3;
        int split = currentSize / 2;
        int shortHeight = currentSize / 5;
        int spaceHeight = currentSize / 5;

        // W sits alone in the top middle, and A, S and D fill the second row. Every key is inset
        // by 1 and shrunk by 2, which leaves a one-pixel gap between neighbours.
        drawKey(baseX + sq + 1, baseY + 1, sq - 2, sq - 2, "W", state.getTick().isForwardDown(), currentSize);
        drawKey(baseX + 1, baseY + sq + 1, sq - 2, sq - 2, "A", state.getTick().isLeftDown(), currentSize);
        drawKey(baseX + sq + 1, baseY + sq + 1, sq - 2, sq - 2, "S", state.getTick().isBackDown(), currentSize);
        drawKey(baseX + 2 * sq + 1, baseY + sq + 1, sq - 2, sq - 2, "D", state.getTick().isRightDown(), currentSize);
        drawKey(baseX + 1, baseY + 2 * sq + 1, split - 2, shortHeight - 2, "Spr", state.getTick().isSprintDown(), currentSize);
        drawKey(baseX + split + 1, baseY + 2 * sq + 1, split - 2, shortHeight - 2, "Snk", state.getTick().isSneakDown(), currentSize);
        // The jump bar spans the whole width below the sprint/sneak row.
        drawKey(baseX + 1, baseY + 2 * sq + shortHeight + 1, currentSize - 2, spaceHeight - 2, "-----", state.getTick().isJumpDown(), currentSize);
    }

    private void drawKey(int x, int y, int width, int height, String text, boolean down, int currentSize) {
        // Very small sizes can make a key zero or negative in size, for example a size-40 jump bar
        // is 6 tall, so such keys are skipped.
        if (width <= 0 || height <= 0) {
            return;
        }

        // Pressed keys get a lighter translucent fill and color1 text; released keys are dark with
        // white text.
        int background = down ? 0x66FFFFFF : 0x66141414;
        drawRoundedRect(x, y, x + width, y + height, 2.0F, background);

        int textColor = down ? color1 : 0xFFFFFFFF;
        // Text scales with the grid relative to 66, so size 132 draws the labels at twice their
        // normal size.
        float fontScale = currentSize / 66.0F;
        FontRenderer font = minecraft.field_71466_p;
        float centerX = x + width / 2.0F;
        float centerY = y + height / 2.0F;

        // The origin is moved to the key centre before scaling and the text is centred on that
        // origin, so scaling does not move the text off-centre; the matrix push and pop keep the
        // change local.
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(centerX, centerY, 0.0F);
        GlStateManager.func_179152_a(fontScale, fontScale, 1.0F);
        font.func_175063_a(text,
                -font.func_78256_a(text) / 2.0F,
                -font.field_78288_b / 2.0F + 1.0F,
                textColor);
        GlStateManager.func_179121_F();
    }

    private void drawTurningHud(ReplayHudState state) {
        if (!config.isHudEnabled("turnHUDMaster", false)) {
            return;
        }

        // Turning-angle rows are numbered 1 to 12; min and max are passed to the snapshot with
        // bounds 1 and 12.
        int min = config.getInt("turnHUDAngleMin", 1, 1, 12);
        int max = config.getInt("turnHUDAngleMax", 12, 1, 12);
        boolean split = config.getBoolean("splitTurningHUD", false);
        FontRenderer font = minecraft.field_71466_p;

        // If the split mode is off and the single block is disabled, neither branch draws
        // anything.
        if (!split && config.isHudEnabled("turnHUDSingle", true)) {
            int x = config.getHudX("turnHUDSingle", 250);
            int y = config.getHudY("turnHUDSingle", 100);
            int row = 0;
            // Math.min and Math.max allow swapped bounds, so min 8 with max 3 still shows rows 3
            // to 8.
            for (int tick = Math.min(min, max); tick <= Math.max(min, max); tick++) {
                String label = tick + ": ";
                // Row n reads turning angle n - 1, because that accessor is zero-based.
                String value = format(ReplayHudTimeline.wrapYaw(state.getTurningAngle(tick - 1))) + "°";
                font.func_175063_a(label, x + 1, y + 1 + row * 9, color1);
                font.func_175063_a(value, x + 1 + font.func_78256_a(label), y + 1 + row * 9, color2);
                row++;
            }
            return;
        }

        if (split) {
            for (int tick = Math.min(min, max); tick <= Math.max(min, max); tick++) {
                String name = "labelTurnAngle" + tick;
                if (!config.isHudEnabled(name, true)) {
                    continue;
                }
                int x = config.getHudX(name, 250);
                // Each split row has its own toggle and position. The default y of 100 + (n - 1) *
                // 9 matches the rows of the single block.
                int y = config.getHudY(name, 100 + (tick - 1) * 9);
                String label = tick + ": ";
                String value = format(ReplayHudTimeline.wrapYaw(state.getTurningAngle(tick - 1))) + "°";
                font.func_175063_a(label, x + 1, y + 1, color1);
                font.func_175063_a(value, x + 1 + font.func_78256_a(label), y + 1, color2);
            }
        }
    }

    private String sidestepText(ReplayHudState state) {
        // A sidestep code of 0 reports WAD with its tick count, 1 reports WDWA, and any other code
        // gives "None".
        if (state.getSidestep() == 0) {
            return "WAD " + state.getSidestepTime() + " ticks";
        }
        if (state.getSidestep() == 1) {
            return "WDWA";
        }
        return "None";
    }

    private String format(double value) {
        // DecimalFormat would print NaN and infinity symbols, so these values are shown as "0"
        // instead.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "0";
        }
        return decimalFormat.format(value);
    }

    private static void drawVerticalLine(float x, float y1, float y2, float thickness, int color) {
        // Unpacks ARGB into 0..1 floats, so 0xFFFF0000 becomes alpha 1, red 1, green 0 and blue 0.
        float alpha = (color >>> 24 & 255) / 255.0F;
        float red = (color >>> 16 & 255) / 255.0F;
        float green = (color >>> 8 & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;

        GL11.glPushMatrix();
        // Texturing is turned off so the line takes the flat vertex colour, and blending lets
        // alpha work.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glEnable(GL11.GL_LINE_SMOOTH);
        GL11.glLineWidth(thickness);
        GL11.glColor4f(red, green, blue, alpha);
        GL11.glBegin(GL11.GL_LINES);
        GL11.glVertex2f(x, y1);
        GL11.glVertex2f(x, y2);
        GL11.glEnd();
        // Line width, colour, texturing and blending are reset afterwards so that later text draws
        // are unaffected.
        GL11.glLineWidth(1.0F);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glPopMatrix();
    }

    private static void drawRoundedRect(float x1, float y1, float x2, float y2, float radius, int color) {
        if (x2 <= x1 || y2 <= y1) {
            return;
        }

        // The radius is limited to half the shorter side, so a 3 by 3 rectangle with radius 2 uses
        // 1.5.
        float maxRadius = Math.min((x2 - x1) / 2.0F, (y2 - y1) / 2.0F);
        radius = Math.max(0.0F, Math.min(radius, maxRadius));

        float alpha = (color >>> 24 & 255) / 255.0F;
        float red = (color >>> 16 & 255) / 255.0F;
        float green = (color >>> 8 & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;

        GL11.glPushMatrix();
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179129_p();
        GlStateManager.func_179142_g();
        // Ordinary alpha blending.
        GlStateManager.func_179120_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
        GlStateManager.func_179131_c(red, green, blue, alpha);

        if (radius <= 0.0F) {
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glVertex2f(x1, y1);
            GL11.glVertex2f(x2, y1);
            GL11.glVertex2f(x2, y2);
            GL11.glVertex2f(x1, y2);
            GL11.glEnd();
        } else {
            // The fan starts at the centre and runs clockwise on screen, where y points down:
            // top-left, top-right, bottom-right, then bottom-left arc.
            GL11.glBegin(GL11.GL_TRIANGLE_FAN);
            GL11.glVertex2f((x1 + x2) * 0.5F, (y1 + y2) * 0.5F);
            addRoundedCornerVertices(x1 + radius, y1 + radius, radius, 180, 270);
            addRoundedCornerVertices(x2 - radius, y1 + radius, radius, 270, 360);
            addRoundedCornerVertices(x2 - radius, y2 - radius, radius, 0, 90);
            addRoundedCornerVertices(x1 + radius, y2 - radius, radius, 90, 180);
            // Repeats the first arc point, (x1 + r - r, y1 + r), to close the fan between the
            // bottom-left and top-left corners.
            GL11.glVertex2f(x1, y1 + radius);
            GL11.glEnd();
        }

        // Colour and the other state changes are reset after the fill so the following text draw
        // is not tinted.
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179089_o();
        GlStateManager.func_179119_h();
        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
        GL11.glPopMatrix();
    }

    private static void addRoundedCornerVertices(float centerX, float centerY, float radius, int startDegrees, int endDegrees) {
        // Nine segments give ten vertices 10 degrees apart on each quarter arc. Both endpoints are
        // included, so neighbouring arcs join with straight edges along the sides.
        int segments = 9;
        for (int i = 0; i <= segments; i++) {
            double angle = Math.toRadians(startDegrees + (endDegrees - startDegrees) * (i / (double) segments));
            GL11.glVertex2f(centerX + (float) Math.cos(angle) * radius,
                    centerY + (float) Math.sin(angle) * radius);
        }
    }
}
