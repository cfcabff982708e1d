/*
 * Draws a read-only replay HUD that follows the label and keystroke layout read from another mod's
 * config file. The constructor decides once whether the adapter is active, loads a config snapshot
 * and derives the two text colors and the number format from it. Each frame, render looks up the
 * timeline state for the playback's current tick and draws each enabled label as a name in the
 * first color followed by its value in the second color. Speed, motion and speed-vector labels
 * chain several segments by advancing an x cursor, and the keystroke boxes are placed relative to
 * one master label.
 */
package com.valrenia.localreplay.replay.hud.mpk1;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayKeyBindings;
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
import net.minecraft.client.gui.Gui;
import net.minecraftforge.fml.common.Loader;

import org.apache.logging.log4j.Logger;

public final class Mpk1HudAdapter implements ReplayHudAdapter {
    private static final String MOD_ID = "mpkmod";

    private final Minecraft minecraft;
    private final ReplayHudTimeline timeline;
    private final ReplayKeyBindings recordedKeys;
    /**
     * Null when the replay paths or the root's parent are unavailable; otherwise a file named
     * after MOD_ID inside a "config" directory beside the replay root directory.
     */
    private final Path configPath;
    /**
     * Fixed at construction, so a config file created or changed later is not picked up by this
     * instance.
     */
    private final boolean active;
    private final Mpk1ConfigSnapshot config;
    private final DecimalFormat decimalFormat;
    private final int color1;
    private final int color2;

    public Mpk1HudAdapter(Minecraft minecraft, ReplayData data, ReplayHudTimeline timeline, Logger logger) {
        if (minecraft == null) throw new IllegalArgumentException("minecraft cannot be null");
        if (data == null) throw new IllegalArgumentException("data cannot be null");
        if (timeline == null) throw new IllegalArgumentException("timeline cannot be null");

        this.minecraft = minecraft;
        this.timeline = timeline;
        this.recordedKeys = data.getMetadata().getRecordedKeyBindings();
        Path candidatePath = null;
        if (LocalReplayMod.getPaths() != null && LocalReplayMod.getPaths().getRootDirectory().getParent() != null) {
            candidatePath = LocalReplayMod.getPaths().getRootDirectory().getParent()
                    .resolve("config")
                    .resolve(MOD_ID + ".cfg");
        }
        this.configPath = candidatePath;
        // Every condition must hold: the mod is loaded and the path points to a readable regular
        // file. If any fails, an empty snapshot is used below, so colors and the number format
        // still get built and render simply returns early.
        this.active = Loader.isModLoaded(MOD_ID)
                && configPath != null
                && Files.isRegularFile(configPath)
                && Files.isReadable(configPath);
        this.config = active ? Mpk1ConfigSnapshot.load(configPath, logger) : Mpk1ConfigSnapshot.empty();
        // An absent or unrecognized color name falls back to the literal passed here.
        this.color1 = color(config.getColor1(), 0xFFFFAA00);
        this.color2 = color(config.getColor2(), 0xFFFFFFFF);
        this.decimalFormat = buildDecimalFormat(config.getPrecision(), config.isTrimZeros());

        if (logger != null && active) {
            logger.info("MPK Mod 1 replay HUD compatibility enabled (read-only config adapter). config={}",
                    configPath);
        }
    }

    @Override
    public String getId() { return "MPK Mod 1"; }

    @Override
    public boolean isActive() { return active; }

    @Override
    public void render(ReplayPlayback playback, int sourceWidth, int sourceHeight, float partialTicks) {
        // Labels are drawn only when the config's global show-labels switch is on.
        if (!active || playback == null || !config.isShowLabels()) return;
        ReplayHudState state = timeline.getState(playback.getCurrentTickIndex());
        if (state == null) return;
        ReplayTick tick = state.getTick();

        drawLabel("labelcoordx", "X", format(tick.getX()));
        drawLabel("labelcoordy", "Y", format(tick.getY()));
        drawLabel("labelcoordz", "Z", format(tick.getZ()));
        drawLabel("labelfacing", "F", facingValue(tick.getYaw()));
        drawLabel("labelpitch", "Pitch", format(ReplayHudTimeline.wrapYaw(tick.getPitch())) + "\u00B0");

        drawLabel("labellastlandingx", "Last landing X", format(state.getLandingX()));
        drawLabel("labellastlandingy", "Last landing Y", format(state.getLandingY()));
        drawLabel("labellastlandingz", "Last landing Z", format(state.getLandingZ()));
        drawLabel("labellastturning", "Last turning", format(state.getLastTurning()));
        drawLabel("labellast45timing", "Last 45", format(state.getLast45()));
        drawLabel("labellasttiming", "Last Timing", state.getLastTiming());
        drawLabel("labellastinput", "Last Input", emptyTo(state.getLastInput(), "N/A"));
        // Shows 0 while the tick is flying, regardless of the airtime counted in the state.
        drawLabel("labelairtime", "Airtime", String.valueOf(tick.isFlying() ? 0 : state.getAirtime()));
        drawLabel("labeljumpangle", "Jump Angle", format(ReplayHudTimeline.wrapYaw(state.getJumpYaw())) + "\u00B0");
        drawLabel("labeljumpcoordsx", "Jump X", format(state.getJumpX()));
        drawLabel("labeljumpcoordsy", "Jump Y", format(state.getJumpY()));
        drawLabel("labeljumpcoordsz", "Jump Z", format(state.getJumpZ()));
        drawLabel("labelhitangle", "Hit Angle", format(ReplayHudTimeline.wrapYaw(state.getHitYaw())) + "\u00B0");
        drawLabel("labelhitcoordsx", "Hit X", format(state.getHitX()));
        drawLabel("labelhitcoordsy", "Hit Y", format(state.getHitY()));
        drawLabel("labelhitcoordsz", "Hit Z", format(state.getHitZ()));

        drawSpeed(state);
        drawSpeedVector(state);
        drawMotion(tick);
        drawKeystrokes(tick);
    }

    private void drawSpeed(ReplayHudState state) {
        Mpk1ConfigSnapshot.LabelConfig label = visibleLabel("labelspeed");
        if (label == null) return;
        // A factor of 20 converts per-tick values to per-second values, so a velocity of 0.28
        // blocks per tick reads as 5.6.
        double multiplier = config.isSpeedBlocksPerSecond() ? 20.0D : 1.0D;
        String name = config.isSpeedBlocksPerSecond() ? "Speed (b/s)" : "Speed (b/t)";
        drawVectorLabel(label, name,
                state.getVelocityX() * multiplier,
                state.getVelocityY() * multiplier,
                state.getVelocityZ() * multiplier);
    }

    private void drawMotion(ReplayTick tick) {
        Mpk1ConfigSnapshot.LabelConfig label = visibleLabel("labelmotion");
        if (label == null) return;
        double multiplier = config.isSpeedBlocksPerSecond() ? 20.0D : 1.0D;
        String name = config.isSpeedBlocksPerSecond() ? "Motion (b/s)" : "Motion (b/t)";
        drawVectorLabel(label, name,
                tick.getMotionX() * multiplier,
                tick.getMotionY() * multiplier,
                tick.getMotionZ() * multiplier);
    }

    /**
     * Draws horizontal speed and heading as "Speed Vector:" followed by magnitude/angle. Y
     * velocity is ignored. With x=3 and z=4 the speed is 5; the angle is atan2(x, z), so pure +z
     * motion gives 0° and pure +x motion gives 90°.
     */
    private void drawSpeedVector(ReplayHudState state) {
        Mpk1ConfigSnapshot.LabelConfig label = visibleLabel("labelspeedadvanced");
        if (label == null) return;
        double x = state.getVelocityX();
        double z = state.getVelocityZ();
        if (config.isSpeedBlocksPerSecond()) {
            x *= 20.0D;
            z *= 20.0D;
        }
        double speed = Math.sqrt(x * x + z * z);
        double angle = Math.toDegrees(Math.atan2(x, z));
        FontRenderer font = minecraft.field_71466_p;
        int x0 = label.getX(2);
        // Unlike the other labels, this one defaults to y=317 when the config gives no position.
        int y = label.getY(317);
        String prefix = "Speed Vector:";
        font.func_175065_a(prefix, x0, y, color1, true);
        // Each segment starts where the previous one ended: the cursor is the start x plus the
        // width the font reports for the text just drawn.
        int cursor = x0 + font.func_78256_a(prefix);
        cursor = drawSegment(format(speed), cursor, y, color2);
        cursor = drawSegment("/", cursor, y, color1);
        drawSegment(format(angle) + "\u00B0", cursor, y, color2);
    }

    /**
     * Draws "name:" then x/y/z separated by slashes, with the values in the second color and the
     * slashes in the first.
     */
    private void drawVectorLabel(Mpk1ConfigSnapshot.LabelConfig label, String name, double x, double y, double z) {
        FontRenderer font = minecraft.field_71466_p;
        int x0 = label.getX(2);
        int y0 = label.getY(0);
        String prefix = name + ":";
        font.func_175065_a(prefix, x0, y0, color1, true);
        int cursor = x0 + font.func_78256_a(prefix);
        cursor = drawSegment(format(x), cursor, y0, color2);
        cursor = drawSegment("/", cursor, y0, color1);
        cursor = drawSegment(format(y), cursor, y0, color2);
        cursor = drawSegment("/", cursor, y0, color1);
        drawSegment(format(z), cursor, y0, color2);
    }

    private void drawLabel(String id, String name, String value) {
        Mpk1ConfigSnapshot.LabelConfig label = visibleLabel(id);
        if (label == null) return;
        FontRenderer font = minecraft.field_71466_p;
        int x = label.getX(2);
        int y = label.getY(0);
        String prefix = name + ":";
        font.func_175065_a(prefix, x, y, color1, true);
        // A null value is drawn as an empty string, so only the prefix shows.
        font.func_175065_a(value == null ? "" : value, x + font.func_78256_a(prefix), y, color2, true);
    }

    /**
     * Returns null when the config has no entry for the id or the entry is not both enabled and
     * used; every draw method treats null as "skip".
     */
    private Mpk1ConfigSnapshot.LabelConfig visibleLabel(String id) {
        Mpk1ConfigSnapshot.LabelConfig label = config.getLabel(id);
        return label != null && label.isEnabledAndUsed() ? label : null;
    }

    private int drawSegment(String text, int x, int y, int color) {
        minecraft.field_71466_p.func_175065_a(text, x, y, color, true);
        return x + minecraft.field_71466_p.func_78256_a(text);
    }

    /**
     * The master keystrokes label must be visible for any key to be drawn, and its position is the
     * origin that each key's offset is added to.
     */
    private void drawKeystrokes(ReplayTick tick) {
        Mpk1ConfigSnapshot.LabelConfig master = visibleLabel("labelkeystrokes");
        if (master == null) return;
        int baseX = master.getX(0);
        int baseY = master.getY(0);

        drawKey("forward", baseX, baseY, recordedKeys.getForward(), tick.isForwardDown());
        drawKey("left", baseX, baseY, recordedKeys.getLeft(), tick.isLeftDown());
        drawKey("back", baseX, baseY, recordedKeys.getBack(), tick.isBackDown());
        drawKey("right", baseX, baseY, recordedKeys.getRight(), tick.isRightDown());
        drawKey("jump", baseX, baseY, recordedKeys.getJump(), tick.isJumpDown());
        drawKey("sprint", baseX, baseY, recordedKeys.getSprint(), tick.isSprintDown());
        drawKey("sneak", baseX, baseY, recordedKeys.getSneak(), tick.isSneakDown());
    }

    /**
     * Draws one key box and its caption, inverting the colors while the key is held. Size defaults
     * to 25 by 25, and a zero or negative width or height skips the key.
     */
    private void drawKey(String id, int baseX, int baseY, String rawText, boolean down) {
        Mpk1ConfigSnapshot.KeyConfig key = config.getKey(id);
        if (key == null || !key.isEnabledAndUsed()) return;
        int x = baseX + key.getX(0);
        int y = baseY + key.getY(0);
        int width = key.getSizeX(25);
        int height = key.getSizeY(25);
        if (width <= 0 || height <= 0) return;

        int background = down ? 0x5FFFFFFF : 0x2F1F1F1F;
        int foreground = down ? 0xFF000000 : 0xFFFFFFFF;
        Gui.func_73734_a(x, y, x + width, y + height, background);
        String text = compactKeyName(rawText);
        FontRenderer font = minecraft.field_71466_p;
        // Centers the caption with integer division: in a 25-wide box with text 11 wide, textX = x
        // + 7.
        int textX = x + (width - font.func_78256_a(text)) / 2;
        // Centers vertically with the font's line height in the same way.
        int textY = y + (height - font.field_78288_b) / 2;
        font.func_78276_b(text, textX, textY, foreground);
    }

    /**
     * Appends the yaw and an axis letter chosen by which 45° sector the absolute yaw falls in. For
     * example, 30 gives index 0 (Z), -60 gives 1 (X), 100 gives 2 (X), 170 gives 3 (Z), and
     * exactly 180 gives 4 (Z).
     */
    private String facingValue(float yaw) {
        float wrapped = ReplayHudTimeline.wrapYaw(yaw);
        int index = (int) Math.floor(Math.abs(wrapped / 45.0F));
        String axis = index == 0 || index == 3 || index == 4 ? "Z" : "X";
        return format(wrapped) + "\u00B0" + axis;
    }

    /**
     * NaN and infinite values print as "0" instead of the formatter's own symbols for them.
     */
    private String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
        return decimalFormat.format(value);
    }

    /**
     * The "0" pattern keeps at least one integer digit, so 0.25 prints as "0.25" and not ".25".
     * The US symbols with '.' and no grouping keep the output independent of the user's locale.
     * With precision 3, 1.5 prints as "1.500", or as "1.5" when trimZeros is set.
     */
    private static DecimalFormat buildDecimalFormat(int precision, boolean trimZeros) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        symbols.setDecimalSeparator('.');
        DecimalFormat format = new DecimalFormat("0", symbols);
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(precision);
        format.setMinimumFractionDigits(trimZeros ? 0 : precision);
        return format;
    }

    /**
     * Normalizes a recorded key name to trimmed upper case and shortens the control keys, so "
     * lcontrol " becomes "LCTRL"; null gives an empty caption.
     */
    private static String compactKeyName(String value) {
        if (value == null) return "";
        String result = value.trim().toUpperCase(Locale.ROOT);
        if ("LCONTROL".equals(result)) return "LCTRL";
        if ("RCONTROL".equals(result)) return "RCTRL";
        return result;
    }

    /**
     * Treats null and "" alike, as used for the last-input label.
     */
    private static String emptyTo(String value, String replacement) {
        return value == null || value.isEmpty() ? replacement : value;
    }

    /**
     * Matching ignores case, surrounding spaces and spaces versus underscores, so " Dark Gray "
     * matches "dark_gray"; both gray spellings are accepted, and anything else returns the
     * fallback.
     */
    private static int color(String name, int fallback) {
        if (name == null) return fallback;
        String value = name.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        if ("black".equals(value)) return 0xFF000000;
        if ("dark_blue".equals(value)) return 0xFF0000AA;
        if ("dark_green".equals(value)) return 0xFF00AA00;
        if ("dark_aqua".equals(value)) return 0xFF00AAAA;
        if ("dark_red".equals(value)) return 0xFFAA0000;
        if ("dark_purple".equals(value)) return 0xFFAA00AA;
        if ("gold".equals(value)) return 0xFFFFAA00;
        if ("gray".equals(value) || "grey".equals(value)) return 0xFFAAAAAA;
        if ("dark_gray".equals(value) || "dark_grey".equals(value)) return 0xFF555555;
        if ("blue".equals(value)) return 0xFF5555FF;
        if ("green".equals(value)) return 0xFF55FF55;
        if ("aqua".equals(value)) return 0xFF55FFFF;
        if ("red".equals(value)) return 0xFFFF5555;
        if ("light_purple".equals(value)) return 0xFFFF55FF;
        if ("yellow".equals(value)) return 0xFFFFFF55;
        if ("white".equals(value)) return 0xFFFFFFFF;
        return fallback;
    }
}
