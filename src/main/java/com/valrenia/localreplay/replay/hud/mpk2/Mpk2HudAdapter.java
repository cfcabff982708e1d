/*
 * Draws an MPKMod2-style HUD over a replay by re-deriving every value from recorded ticks, without
 * loading any MPKMod2 code. Each frame, render takes the playback's tick index and reads two
 * states for it: the common state from ReplayHudTimeline, and derived movement state from an
 * Mpk2ReplayTimeline built over the same ReplayData. It then draws the config snapshot's
 * components in list order. Info labels go through template expansion, where colour names become
 * formatting codes and each {name,decimals} token is resolved and formatted. Key boxes read
 * recorded key flags, and the input history run-length groups ticks backwards from the current
 * one. All three place themselves through resolveSize followed by resolve.
 */
package com.valrenia.localreplay.replay.hud.mpk2;

import com.valrenia.localreplay.LocalReplayMod;
import com.valrenia.localreplay.replay.data.ReplayData;
import com.valrenia.localreplay.replay.data.ReplayTick;
import com.valrenia.localreplay.replay.hud.ReplayHudAdapter;
import com.valrenia.localreplay.replay.hud.ReplayHudState;
import com.valrenia.localreplay.replay.hud.ReplayHudTimeline;
import com.valrenia.localreplay.replay.playback.ReplayPlayback;

import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraftforge.fml.common.Loader;

import org.apache.logging.log4j.Logger;

/**
 * <p>Draws the MPKMod2 HUD during a replay, from a read-only reading of its JSON config.</p>
 *
 * <p>No MPKMod2 class is loaded: info labels, keys and the input history are recomputed from the
 * recorded ticks.</p>
 */
public final class Mpk2HudAdapter implements ReplayHudAdapter {
    /**
     * Checked with Loader.isModLoaded in the constructor; without this mod the adapter stays
     * inactive and render draws nothing.
     */
    private static final String MOD_ID = "mpkmod";
    /**
     * Label font size that maps to scale 1; a label with font size 18 is drawn at scale 2.
     */
    private static final double DEFAULT_FONT_SIZE = 9.0D;
    /**
     * Matches a brace pair with no braces inside; group 1 is the token body, so "{pos.x,2}" yields
     * "pos.x,2".
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile("\\{([^{}]+)}");
    /**
     * Applied before TOKEN_PATTERN runs, so colour names never reach resolveInfoVar as tokens.
     */
    private static final Map<String, String> COLOR_CODES = createColorCodes();
    /**
     * Fixed x of the tick-count column's right edge, measured from the box's left and independent
     * of its resolved width; the column ends at left + 83.
     */
    private static final int INPUT_HISTORY_PREFERRED_WIDTH = 86;
    /**
     * Upper bound on groups buildInputHistory collects, whatever the box height allows.
     */
    private static final int INPUT_HISTORY_MAX_MESSAGES = 30;
    /**
     * Row step for the input history, also the divisor that decides how many rows fit.
     */
    private static final int INPUT_HISTORY_LINE_HEIGHT = 10;
    /**
     * Number of ticks before maxTickAge over which a history row's alpha falls linearly from 255.
     */
    private static final int INPUT_HISTORY_FADE_TICKS = 20;

    /**
     * Substituted for a null lastLanding, lastHit or lastJump, so their tokens print zeros instead
     * of hiding the label.
     */
    private static final Mpk2ReplayTimeline.PosAndAngle ZERO_POS_AND_ANGLE =
            new Mpk2ReplayTimeline.PosAndAngle(0D, 0D, 0D, 0F, 0F);
    /**
     * Substituted for a null lastBlip for the same reason.
     */
    private static final Mpk2ReplayTimeline.Blip ZERO_BLIP =
            new Mpk2ReplayTimeline.Blip(0, 0, 0D, 0D, 0D);

    private final Minecraft minecraft;
    private final ReplayData data;
    private final ReplayHudTimeline timeline;
    private final Mpk2ReplayTimeline mpkTimeline;
    private final Path configPath;
    private final Path optionsPath;
    /**
     * True only if MPKMod2 is loaded and a config directory could be derived; when false, render
     * returns at once.
     */
    private final boolean active;
    /**
     * When inactive, load is called with nulls and no logger; render returns before reading this.
     */
    private final Mpk2ConfigSnapshot config;

    public Mpk2HudAdapter(Minecraft minecraft, ReplayData data, ReplayHudTimeline timeline, Logger logger) {
        if (minecraft == null) {
            throw new IllegalArgumentException("minecraft cannot be null");
        }
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null");
        }
        if (timeline == null) {
            throw new IllegalArgumentException("timeline cannot be null");
        }
        this.minecraft = minecraft;
        this.data = data;
        this.timeline = timeline;
        this.mpkTimeline = new Mpk2ReplayTimeline(data);

        // The game directory is taken as the parent of the mod's root directory, so the config
        // lands at <parent>/config/mpk/config; every path stays null when getPaths is null.
        Path gameDirectory = LocalReplayMod.getPaths() == null
                ? null
                : LocalReplayMod.getPaths().getRootDirectory().getParent();
        Path configDirectory = gameDirectory == null
                ? null
                : gameDirectory.resolve("config").resolve("mpk").resolve("config");
        this.configPath = configDirectory == null ? null : configDirectory.resolve("mpk-config.json");
        this.optionsPath = configDirectory == null ? null : configDirectory.resolve("mpk-options.json");
        this.active = Loader.isModLoaded(MOD_ID) && configDirectory != null;

        this.config = active
                ? Mpk2ConfigSnapshot.load(configPath, optionsPath, logger)
                : Mpk2ConfigSnapshot.load(null, null, null);
        // Logs only when active, saying whether a custom file or the default layout was loaded.
        if (logger != null && active) {
            logger.info("MPKMod2 replay HUD compatibility enabled (read-only JSON adapter). config={} ({})",
                    configPath, config.isCustomFileLoaded() ? "custom snapshot" : "default compatible layout");
        }
    }

    @Override
    public String getId() {
        return "MPKMod2";
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Checks run in a fixed order: active, playback and displayOverlay, then
     * minecraft.field_71474_y.field_74330_P. Both timelines are then queried with the same tick
     * index, and a null from either skips the whole frame. Components are drawn in config order,
     * and kinds other than the three handled are ignored.
     */
    @Override
    public void render(ReplayPlayback playback, int sourceWidth, int sourceHeight, float partialTicks) {
        if (!active || playback == null || !config.isDisplayOverlay()) {
            return;
        }
        if (minecraft.field_71474_y.field_74330_P) {
            return;
        }
        int index = playback.getCurrentTickIndex();
        ReplayHudState state = timeline.getState(index);
        Mpk2ReplayTimeline.State mpkState = mpkTimeline.getState(index);
        if (state == null || mpkState == null) {
            return;
        }

        for (Mpk2ConfigSnapshot.ComponentConfig component : config.getComponents()) {
            if (component.getKind() == Mpk2ConfigSnapshot.Kind.INFO_LABEL) {
                drawInfoLabel((Mpk2ConfigSnapshot.InfoLabelConfig) component, state, mpkState, index, sourceWidth, sourceHeight);
            } else if (component.getKind() == Mpk2ConfigSnapshot.Kind.KEY_BINDING_LABEL) {
                drawKeyBinding((Mpk2ConfigSnapshot.KeyBindingConfig) component, state.getTick(), sourceWidth, sourceHeight);
            } else if (component.getKind() == Mpk2ConfigSnapshot.Kind.INPUT_HISTORY) {
                drawInputHistory((Mpk2ConfigSnapshot.InputHistoryConfig) component, index, sourceWidth, sourceHeight);
            }
        }
    }

    /**
     * Draws nothing when formatTemplate returns null, which happens when any token in the label is
     * unsupported.
     */
    private void drawInfoLabel(Mpk2ConfigSnapshot.InfoLabelConfig label, ReplayHudState state, Mpk2ReplayTimeline.State mpkState,
            int index, int sourceWidth, int sourceHeight) {
        String text = formatTemplate(label.getText(), state, mpkState, index);
        if (text == null) {
            return;
        }
        FontRenderer font = minecraft.field_71466_p;
        double fontSize = label.getFontSize();
        double scale = fontSize / DEFAULT_FONT_SIZE;
        // The negated comparison also catches NaN; a size of 13.5 gives 1.5, and zero or negative
        // sizes fall back to 1.
        if (!(scale > 0.0D) || Double.isInfinite(scale) || Double.isNaN(scale)) {
            scale = 1.0D;
        }
        // Width is measured on the same "§r"-prefixed string that is drawn, so anchoring matches
        // the rendered text.
        double width = font.func_78256_a("§r" + text) * scale;
        double height = font.field_78288_b * scale;
        double[] topLeft = resolve(label.getPos(), width, height, sourceWidth, sourceHeight);

        // Translation comes before scaling, so the scaled text starts exactly at topLeft; the
        // finally block makes the closing func_179121_F and func_179131_c calls run even if
        // drawing throws.
        GlStateManager.func_179094_E();
        try {
            GlStateManager.func_179109_b((float) topLeft[0], (float) topLeft[1], 0.0F);
            GlStateManager.func_179152_a((float) scale, (float) scale, 1.0F);
            font.func_175065_a("§r" + text, 0.0F, 0.0F, label.getColor(), true);
        } finally {
            GlStateManager.func_179121_F();
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Only the seven key ids listed in replayKeyState draw; any other name makes it return null
     * and the box is skipped. Size is resolved before position because resolve subtracts the
     * anchor origin times size.
     */
    private void drawKeyBinding(Mpk2ConfigSnapshot.KeyBindingConfig key, ReplayTick tick, int sourceWidth, int sourceHeight) {
        Boolean down = replayKeyState(key.getName(), tick);
        if (down == null) {
            return;
        }
        double width = resolveSize(key.getWidth(), sourceWidth, (key.getPos().getPercentFlag() & Mpk2ConfigSnapshot.PERCENT_SIZE_X) != 0);
        double height = resolveSize(key.getHeight(), sourceHeight, (key.getPos().getPercentFlag() & Mpk2ConfigSnapshot.PERCENT_SIZE_Y) != 0);
        if (width <= 0.0D || height <= 0.0D) {
            return;
        }
        double[] topLeft = resolve(key.getPos(), width, height, sourceWidth, sourceHeight);
        // Right and bottom are rounded from the unrounded sum, so a thin box can collapse; x 10.1
        // with width 0.3 gives left 10 and right round(10.4) = 10, which is skipped.
        int left = (int) Math.round(topLeft[0]);
        int top = (int) Math.round(topLeft[1]);
        int right = (int) Math.round(topLeft[0] + width);
        int bottom = (int) Math.round(topLeft[1] + height);
        if (right <= left || bottom <= top) {
            return;
        }

        Gui.func_73734_a(left, top, right, bottom, down ? key.getKeyDownColor() : key.getKeyUpColor());
        String displayName = key.getDisplayName();
        FontRenderer font = minecraft.field_71466_p;
        int labelWidth = font.func_78256_a(displayName);
        // The label is centred on the box: half of func_78256_a's result comes off the centre x,
        // half of field_78288_b off the centre y, and the y is shifted down by 1.
        float labelX = (float) (topLeft[0] + width / 2.0D);
        float labelY = (float) (topLeft[1] + height / 2.0D + 1.0D);
        font.func_175065_a(displayName, labelX - labelWidth / 2.0F, labelY - font.field_78288_b / 2.0F,
                down ? 0xFF000000 : 0xFFFFFFFF, false);
    }

    /**
     * Background and edge are drawn only when the background is not transparent; rows are drawn
     * whether or not it is.
     */
    private void drawInputHistory(Mpk2ConfigSnapshot.InputHistoryConfig history, int index, int sourceWidth, int sourceHeight) {
        double width = resolveSize(history.getWidth(), sourceWidth, (history.getPos().getPercentFlag() & Mpk2ConfigSnapshot.PERCENT_SIZE_X) != 0);
        double height = resolveSize(history.getHeight(), sourceHeight, (history.getPos().getPercentFlag() & Mpk2ConfigSnapshot.PERCENT_SIZE_Y) != 0);
        if (width <= 0.0D || height <= 0.0D) {
            return;
        }
        double[] topLeft = resolve(history.getPos(), width, height, sourceWidth, sourceHeight);
        int left = (int) Math.round(topLeft[0]);
        int top = (int) Math.round(topLeft[1]);
        int right = (int) Math.round(topLeft[0] + width);
        int bottom = (int) Math.round(topLeft[1] + height);
        if (right <= left || bottom <= top) {
            return;
        }
        if (!history.isTransparentBackground()) {
            drawRectWithEdge(left, top, right, bottom, history.getBackgroundColor(), history.getEdgeColor());
        }

        List<HistoryMessage> messages = buildInputHistory(index);
        // Rows that fit are floor((height - 2) / 10 - 0.5), clamped at zero. A height of 100 gives
        // 9.3, so 9 rows; a height of 12 gives 0.5, so none.
        int maxDisplayed = Math.max(0, (int) (((height - 2.0D) / INPUT_HISTORY_LINE_HEIGHT) - 0.5D));
        int count = Math.min(messages.size(), maxDisplayed);
        for (int i = 0; i < count; i++) {
            HistoryMessage message = messages.get(i);
            // Message 0 is the newest group, so inverted mode stacks rows upward from height - 10,
            // and normal mode stacks them down from 10.
            double yOffset = history.isInverted()
                    ? height - (1 + i) * INPUT_HISTORY_LINE_HEIGHT
                    : (1 + i) * INPUT_HISTORY_LINE_HEIGHT;
            float y = (float) (topLeft[1] + yOffset);
            int alpha = inputHistoryFadeAlpha(message.tickAge, history.getMaxTickAge());
            int baseColor = withAlpha(history.getMessageColor(), alpha);
            // Keys start 3 units inside the box; the count column is right-aligned at the fixed
            // preferred width, not at the resolved width.
            drawMonospaceLeftCentered(message.keysPressed, (float) (topLeft[0] + 3.0D), y, baseColor);
            drawRightCentered(String.valueOf(message.ticksPressed), (float) (topLeft[0] + INPUT_HISTORY_PREFERRED_WIDTH - 3.0D), y, baseColor);
        }
    }

    /**
     * Colour names are replaced literally first. Every remaining {…} token is then parsed,
     * resolved and formatted. One unsupported token makes the whole method return null, and a
     * supported token with a null value prints as 0 at the token's precision. quoteReplacement
     * keeps any $ or \ in a value from being read as a group reference. Example: "{pos.y,2!}" with
     * y 64.5 becomes "64.50".
     */
    private String formatTemplate(String raw, ReplayHudState state, Mpk2ReplayTimeline.State mpkState, int index) {
        String text = raw == null ? "" : raw;
        for (Map.Entry<String, String> entry : COLOR_CODES.entrySet()) {
            text = text.replace('{' + entry.getKey() + '}', entry.getValue());
        }
        Matcher matcher = TOKEN_PATTERN.matcher(text);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            Token token = Token.parse(matcher.group(1));
            Resolution resolution = resolveInfoVar(token.name, state, mpkState, index);
            if (!resolution.supported) {
                return null;
            }
            if (resolution.value == null) {
                resolution = Resolution.of(0D);
            }
            String replacement = formatValue(resolution.value, token.decimals, token.keepZeros);
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /**
     * Lookup order is the vector prefixes, the plain scalars, the prefixed
     * lastLanding/lastHit/lastJump/lastBlip groups, then mcVersion; the first match wins and
     * anything else is unsupported.
     */
    private Resolution resolveInfoVar(String name, ReplayHudState commonState, Mpk2ReplayTimeline.State mpkState, int index) {
        ReplayTick tick = mpkState.getTick();
        // The previous tick is clamped to index 0, so at the first tick lastPos equals pos.
        ReplayTick previous = data.getTick(Math.max(0, index - 1));
        VectorValue pos = new VectorValue(tick.getX(), tick.getY(), tick.getZ());
        VectorValue lastPos = new VectorValue(previous.getX(), previous.getY(), previous.getZ());
        VectorValue motion = new VectorValue(tick.getMotionX(), tick.getMotionY(), tick.getMotionZ());
        // Speed is the position change since the previous tick, not the recorded motion; x going
        // from 10.0 to 10.28 gives speed.x 0.28. It is forced to zero at index 0.
        VectorValue speed = new VectorValue(index <= 0 ? 0D : tick.getX() - previous.getX(),
                index <= 0 ? 0D : tick.getY() - previous.getY(),
                index <= 0 ? 0D : tick.getZ() - previous.getZ());

        Resolution vector = resolveVector(name, "pos", pos);
        if (vector != null) return vector;
        vector = resolveVector(name, "lastPos", lastPos);
        if (vector != null) return vector;
        vector = resolveVector(name, "motion", motion);
        if (vector != null) return vector;
        vector = resolveVector(name, "speed", speed);
        if (vector != null) return vector;

        if ("yaw".equals(name)) return Resolution.of(ReplayHudTimeline.wrapYaw(tick.getYaw()));
        if ("trueYaw".equals(name)) return Resolution.of(tick.getYaw());
        // Pitch goes through wrapYaw as well, while truePitch is the raw recorded value.
        if ("pitch".equals(name)) return Resolution.of(ReplayHudTimeline.wrapYaw(tick.getPitch()));
        if ("truePitch".equals(name)) return Resolution.of(tick.getPitch());
        if ("facing".equals(name)) return Resolution.of(facing(tick.getYaw()));

        if ("airtime".equals(name)) return Resolution.of(mpkState.getAirtime());
        // Tier is 12 minus airtime, so an airtime of 5 gives tier 7.
        if ("tier".equals(name)) return Resolution.of(-(mpkState.getAirtime() - 12));
        if ("last45".equals(name)) return Resolution.of(mpkState.getLast45() == null ? 0F : mpkState.getLast45());
        if ("lastTiming".equals(name)) return Resolution.of(emptyTo(commonState.getLastTiming(), "None"));
        if ("lastInputs".equals(name)) return Resolution.of(mpk2InputString(tick));
        if ("preturn".equals(name)) return Resolution.of(mpkState.getPreturn());
        if ("deltaYaw".equals(name)) return Resolution.of(mpkState.getDeltaYaw());
        if ("deltaPitch".equals(name)) return Resolution.of(mpkState.getDeltaPitch());
        if ("onGround".equals(name)) return Resolution.of(tick.isOnGround());
        if ("sprinting".equals(name)) return Resolution.of(tick.isSprinting());
        if ("flying".equals(name)) return Resolution.of(tick.isFlying());
        if ("grinds".equals(name)) return Resolution.of(mpkState.getGrinds());
        if ("lastSidestep".equals(name)) return Resolution.of(mpkState.getLastSidestep());
        if ("compressedInputHistory".equals(name)) return Resolution.of(compressedInputHistory(index));

        Resolution posAndAngle = resolvePosAndAngle(name, "lastLanding", mpkState.getLastLanding());
        if (posAndAngle != null) return posAndAngle;
        posAndAngle = resolvePosAndAngle(name, "lastHit", mpkState.getLastHit());
        if (posAndAngle != null) return posAndAngle;
        posAndAngle = resolvePosAndAngle(name, "lastJump", mpkState.getLastJump());
        if (posAndAngle != null) return posAndAngle;
        Resolution blip = resolveBlip(name, mpkState.getLastBlip());
        if (blip != null) return blip;

        if ("mcVersion".equals(name)) {
            return Resolution.of(data.getMetadata().getMinecraftVersion());
        }
        return Resolution.unsupported();
    }

    /**
     * Returns null rather than unsupported, so the caller can try the next prefix. The bare prefix
     * yields the whole vector; angleXZ is atan2(x, z) in degrees, so x 1 and z 0 give 90.
     */
    private static Resolution resolveVector(String name, String prefix, VectorValue value) {
        if (prefix.equals(name)) return Resolution.of(value);
        if ((prefix + ".x").equals(name)) return Resolution.of(value.x);
        if ((prefix + ".y").equals(name)) return Resolution.of(value.y);
        if ((prefix + ".z").equals(name)) return Resolution.of(value.z);
        if ((prefix + ".lengthXZ").equals(name)) return Resolution.of(value.lengthXZ());
        if ((prefix + ".angleXZ").equals(name)) return Resolution.of(value.angleXZ());
        return null;
    }

    /**
     * Only the exact prefix or a name starting with prefix plus "." matches, so "lastHitX" falls
     * through. Once matched, an unknown suffix such as "lastHit.foo" is unsupported and hides the
     * label. Coordinates sit under prefix.pos, as in "lastJump.pos.x".
     */
    private static Resolution resolvePosAndAngle(String name, String prefix, Mpk2ReplayTimeline.PosAndAngle value) {
        if (!name.equals(prefix) && !name.startsWith(prefix + ".")) return null;
        if (value == null) value = ZERO_POS_AND_ANGLE;
        if (prefix.equals(name)) return Resolution.of(value);
        if ((prefix + ".trueYaw").equals(name)) return Resolution.of(value.trueYaw);
        if ((prefix + ".truePitch").equals(name)) return Resolution.of(value.truePitch);
        if ((prefix + ".yaw").equals(name)) return Resolution.of(value.yaw);
        if ((prefix + ".pitch").equals(name)) return Resolution.of(value.pitch);
        VectorValue pos = new VectorValue(value.x, value.y, value.z);
        Resolution nested = resolveVector(name, prefix + ".pos", pos);
        return nested == null ? Resolution.unsupported() : nested;
    }

    /**
     * Follows the same rules as resolvePosAndAngle, with the fixed prefix lastBlip and chain
     * counts as extra fields.
     */
    private static Resolution resolveBlip(String name, Mpk2ReplayTimeline.Blip value) {
        String prefix = "lastBlip";
        if (!name.equals(prefix) && !name.startsWith(prefix + ".")) return null;
        if (value == null) value = ZERO_BLIP;
        if (prefix.equals(name)) return Resolution.of(value);
        if ((prefix + ".chainedBlips").equals(name)) return Resolution.of(value.chainedBlips);
        if ((prefix + ".lastChainedBlips").equals(name)) return Resolution.of(value.lastChainedBlips);
        VectorValue pos = new VectorValue(value.x, value.y, value.z);
        Resolution nested = resolveVector(name, prefix + ".pos", pos);
        return nested == null ? Resolution.unsupported() : nested;
    }

    /**
     * Covers up to 100 ticks, from index - 99 through index, and run-length encodes them oldest
     * first. Two ticks "WPG" followed by a jump tick "WPJG" give "[Tuple{2, WPG}, Tuple{1,
     * WPJG}]". J comes from the derived state's jump tick, not from the jump key.
     */
    private String compressedInputHistory(int index) {
        int start = Math.max(0, index - 99);
        List<TimingGroup> groups = new ArrayList<TimingGroup>();
        for (int i = start; i <= index; i++) {
            ReplayTick tick = data.getTick(i);
            Mpk2ReplayTimeline.State state = mpkTimeline.getState(i);
            String timing = timingInputString(tick, state != null && state.isJumpTick());
            if (!groups.isEmpty() && groups.get(groups.size() - 1).timing.equals(timing)) {
                groups.get(groups.size() - 1).count++;
            } else {
                groups.add(new TimingGroup(timing));
            }
        }
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < groups.size(); i++) {
            if (i > 0) out.append(", ");
            TimingGroup group = groups.get(i);
            out.append("Tuple{").append(group.count).append(", ").append(group.timing).append('}');
        }
        out.append(']');
        return out.toString();
    }

    /**
     * Letters go in a fixed order: W or S, A or D, P, N, J, then G or !G. Opposite keys cancel, so
     * W and S held together add no letter. P reflects isSprinting, the recorded state, not the
     * sprint key.
     */
    private static String timingInputString(ReplayTick tick, boolean jumpTick) {
        StringBuilder s = new StringBuilder(10);
        int forwardBack = (tick.isForwardDown() ? 1 : 0) - (tick.isBackDown() ? 1 : 0);
        // Left minus right here, while inputHistoryKeys uses right minus left; only the sign
        // convention for picking A or D depends on it.
        int leftRight = (tick.isLeftDown() ? 1 : 0) - (tick.isRightDown() ? 1 : 0);
        if (forwardBack > 0) s.append('W');
        else if (forwardBack < 0) s.append('S');
        if (leftRight > 0) s.append('A');
        else if (leftRight < 0) s.append('D');
        if (tick.isSprinting()) s.append('P');
        if (tick.isSneakDown()) s.append('N');
        if (jumpTick) s.append('J');
        if (tick.isOnGround()) s.append('G');
        else s.append("!G");
        return s.toString();
    }

    /**
     * Walks backwards from index to tick 0, merging runs of equal key strings, so the list is
     * newest first. tickAge is counted from the newest tick of each run: at index 10, with ticks
     * 8–10 equal and 5–7 equal, the messages are (count 3, age 1) and (count 3, age 4). Collection
     * stops at 30 messages, and the run reaching tick 0 counts only recorded ticks.
     */
    private List<HistoryMessage> buildInputHistory(int index) {
        List<HistoryMessage> messages = new ArrayList<HistoryMessage>();
        if (index < 0 || data.isEmpty()) {
            return messages;
        }
        String currentKeys = null;
        int currentCount = 0;
        // Holds the newest tick of the run being counted; it is set again each time a new run
        // starts.
        int groupEnd = index;
        for (int i = index; i >= 0; i--) {
            String keys = inputHistoryKeys(data.getTick(i));
            if (currentKeys == null) {
                currentKeys = keys;
                currentCount = 1;
                groupEnd = i;
                continue;
            }
            if (currentKeys.equals(keys)) {
                currentCount++;
                continue;
            }
            messages.add(new HistoryMessage(currentKeys, currentCount, index - groupEnd + 1));
            if (messages.size() >= INPUT_HISTORY_MAX_MESSAGES) {
                return messages;
            }
            currentKeys = keys;
            currentCount = 1;
            groupEnd = i;
        }
        if (currentKeys != null && messages.size() < INPUT_HISTORY_MAX_MESSAGES) {
            messages.add(new HistoryMessage(currentKeys, currentCount, index - groupEnd + 1));
        }
        return messages;
    }

    /**
     * Builds a fixed 9-character layout: movement glyph, J, Sn and Sp, each separated by a space,
     * with blanks in place of released keys. The glyph is one of nine, chosen by the sign of each
     * axis after opposite keys cancel; no movement gives a space, which is not drawn.
     */
    private static String inputHistoryKeys(ReplayTick tick) {
        int forwardBack = (tick.isForwardDown() ? 1 : 0) - (tick.isBackDown() ? 1 : 0);
        int leftRight = (tick.isRightDown() ? 1 : 0) - (tick.isLeftDown() ? 1 : 0);
        String movement;
        if (forwardBack == 0 && leftRight == 0) movement = " ";
        else if (forwardBack < 0 && leftRight == 0) movement = "\u2B07";
        else if (forwardBack > 0 && leftRight == 0) movement = "\u2B06";
        else if (forwardBack == 0 && leftRight < 0) movement = "\u2B05";
        else if (forwardBack == 0 && leftRight > 0) movement = "\u27A1";
        else if (forwardBack > 0 && leftRight > 0) movement = "\u2B08";
        else if (forwardBack > 0) movement = "\u2B09";
        else if (leftRight > 0) movement = "\u2B0A";
        else movement = "\u2B0B";

        StringBuilder out = new StringBuilder(10);
        out.append(movement).append(' ');
        out.append(tick.isJumpDown() ? 'J' : ' ').append(' ');
        out.append(tick.isSneakDown() ? "Sn" : "  ").append(' ');
        out.append(tick.isSprintDown() ? "Sp" : "  ");
        return out.toString();
    }

    /**
     * Alpha stays 255 until tickAge is within 20 of maxTickAge, then drops linearly. With max 100
     * and age 90, 10 ticks remain and round(127.5) gives 128; ages at or past the max give 0. With
     * a max below 20 the fade applies from age 1.
     */
    private static int inputHistoryFadeAlpha(int tickAge, int maxTickAge) {
        if (tickAge < maxTickAge - INPUT_HISTORY_FADE_TICKS) {
            return 255;
        }
        int remaining = maxTickAge - Math.min(tickAge, maxTickAge);
        int alpha = (int) Math.round((remaining / (double) INPUT_HISTORY_FADE_TICKS) * 255D);
        return Math.max(0, Math.min(255, alpha));
    }

    /**
     * Each non-space character is drawn on its own at 6-unit steps, so the columns line up
     * whatever the glyph widths; skipped spaces still advance the position.
     */
    private void drawMonospaceLeftCentered(String text, float x, float centerY, int color) {
        FontRenderer font = minecraft.field_71466_p;
        float y = centerY - font.field_78288_b / 2.0F;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ' ') {
                font.func_175065_a(String.valueOf(c), x + i * 6.0F, y, color, true);
            }
        }
    }

    /**
     * The text is shifted left by its func_78256_a width, so it ends at rightX.
     */
    private void drawRightCentered(String text, float rightX, float centerY, int color) {
        FontRenderer font = minecraft.field_71466_p;
        float x = rightX - font.func_78256_a(text);
        float y = centerY - font.field_78288_b / 2.0F;
        font.func_175065_a(text, x, y, color, true);
    }

    /**
     * The whole box is filled first, then one-unit strips go along the top and bottom; the side
     * strips are inset by one so they do not cover those rows again.
     */
    private static void drawRectWithEdge(int left, int top, int right, int bottom, int background, int edge) {
        Gui.func_73734_a(left, top, right, bottom, background);
        Gui.func_73734_a(left, top, right, top + 1, edge);
        Gui.func_73734_a(left, bottom - 1, right, bottom, edge);
        Gui.func_73734_a(left, top + 1, left + 1, bottom - 1, edge);
        Gui.func_73734_a(right - 1, top + 1, right, bottom - 1, edge);
    }

    /**
     * Replaces the top byte, clamping alpha to 4..255; 0xFF55FF55 with alpha 128 becomes
     * 0x8055FF55.
     */
    private static int withAlpha(int argb, int alpha) {
        int clamped = Math.max(4, Math.min(255, alpha));
        return (argb & 0x00FFFFFF) | (clamped << 24);
    }

    /**
     * Only Double and Float values and the three composites use the token's precision. Integers,
     * booleans and strings go through String.valueOf unchanged. Vectors print as "[x,y,z]" without
     * spaces; positions with angles print as "[yaw, pitch, [x,y,z]]".
     */
    private static String formatValue(Object value, int decimals, boolean keepZeros) {
        if (value instanceof Double || value instanceof Float) {
            return formatNumber(((Number) value).doubleValue(), decimals, keepZeros);
        }
        if (value instanceof VectorValue) {
            VectorValue v = (VectorValue) value;
            return "[" + formatNumber(v.x, decimals, keepZeros) + "," + formatNumber(v.y, decimals, keepZeros)
                    + "," + formatNumber(v.z, decimals, keepZeros) + "]";
        }
        if (value instanceof Mpk2ReplayTimeline.PosAndAngle) {
            Mpk2ReplayTimeline.PosAndAngle v = (Mpk2ReplayTimeline.PosAndAngle) value;
            return "[" + formatNumber(v.yaw, decimals, keepZeros) + ", " + formatNumber(v.pitch, decimals, keepZeros)
                    + ", [" + formatNumber(v.x, decimals, keepZeros) + "," + formatNumber(v.y, decimals, keepZeros)
                    + "," + formatNumber(v.z, decimals, keepZeros) + "]]";
        }
        if (value instanceof Mpk2ReplayTimeline.Blip) {
            Mpk2ReplayTimeline.Blip v = (Mpk2ReplayTimeline.Blip) value;
            return "[" + v.chainedBlips + ", " + v.lastChainedBlips + ", ["
                    + formatNumber(v.x, decimals, keepZeros) + "," + formatNumber(v.y, decimals, keepZeros)
                    + "," + formatNumber(v.z, decimals, keepZeros) + "]]";
        }
        return String.valueOf(value);
    }

    /**
     * The US locale fixes '.' as the separator, and the "0" pattern keeps at least one integer
     * digit. keepZeros makes the minimum fraction digits equal the maximum: 1.5 at 3 decimals
     * prints "1.5", or "1.500" with keepZeros. DecimalFormat rounds half-even by default, so 0.125
     * at 2 decimals prints "0.12".
     */
    private static String formatNumber(double number, int decimals, boolean keepZeros) {
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setGroupingUsed(false);
        int clamped = Math.max(0, Math.min(16, decimals));
        format.setMaximumFractionDigits(clamped);
        format.setMinimumFractionDigits(keepZeros ? clamped : 0);
        return format.format(number);
    }

    /**
     * Splits the wrapped yaw's magnitude into 45-degree bins; bins 0, 3 and 4 give "Z", and the
     * rest give "X". A yaw of 100 falls in bin 2 and gives "X"; -30 falls in bin 0 and gives "Z".
     */
    private static String facing(float trueYaw) {
        double yaw = ReplayHudTimeline.wrapYaw(trueYaw);
        int xz = (int) Math.floor(Math.abs(yaw / 45.0D));
        return (xz != 0 && xz != 3 && xz != 4) ? "X" : "Z";
    }

    /**
     * Lists every held key in the order WASDPNJ with no cancellation, using the sprint key rather
     * than sprint state; it is empty when nothing is held.
     */
    private static String mpk2InputString(ReplayTick tick) {
        StringBuilder s = new StringBuilder(7);
        if (tick.isForwardDown()) s.append('W');
        if (tick.isLeftDown()) s.append('A');
        if (tick.isBackDown()) s.append('S');
        if (tick.isRightDown()) s.append('D');
        if (tick.isSprintDown()) s.append('P');
        if (tick.isSneakDown()) s.append('N');
        if (tick.isJumpDown()) s.append('J');
        return s.toString();
    }

    /**
     * A null result means the name is not one of the replayable keys, and drawKeyBinding then
     * skips the box.
     */
    private static Boolean replayKeyState(String name, ReplayTick tick) {
        if (name == null) return null;
        if ("key.forward".equals(name)) return tick.isForwardDown();
        if ("key.left".equals(name)) return tick.isLeftDown();
        if ("key.back".equals(name)) return tick.isBackDown();
        if ("key.right".equals(name)) return tick.isRightDown();
        if ("key.jump".equals(name)) return tick.isJumpDown();
        if ("key.sprint".equals(name)) return tick.isSprintDown();
        if ("key.sneak".equals(name)) return tick.isSneakDown();
        return null;
    }

    /**
     * Returns the top-left corner. The start point is the parent anchor's origin fraction of the
     * parent size, plus the offset. PERCENT_POS_X and PERCENT_POS_Y make x and y fractions of the
     * parent; width and height come already resolved, so the PERCENT_SIZE flags are not applied
     * again. The element's own anchor origin times its size is then subtracted. Example: parent
     * anchor origin 0.5 on a width of 400, offset 0, anchor origin 0.5, width 100 gives
     * x = 200 - 50 = 150.
     */
    private static double[] resolve(Mpk2ConfigSnapshot.PosSpec pos, double width, double height,
            double parentWidth, double parentHeight) {
        int flags = pos.getPercentFlag();
        Mpk2ConfigSnapshot.AnchorValue anchor = pos.getAnchor();
        Mpk2ConfigSnapshot.AnchorValue parentAnchor = pos.getParentAnchor();
        // With PERCENT_POS_X set, x 0.1 on a parent 400 wide gives 40 before the parent anchor's
        // multiplier is applied.
        double xOffset = pos.getX() * ((flags & Mpk2ConfigSnapshot.PERCENT_POS_X) != 0 ? parentWidth : 1.0D) * parentAnchor.getMultiplierX();
        double yOffset = pos.getY() * ((flags & Mpk2ConfigSnapshot.PERCENT_POS_Y) != 0 ? parentHeight : 1.0D) * parentAnchor.getMultiplierY();
        double x = parentAnchor.getOriginX() * parentWidth + xOffset - anchor.getOriginX() * width;
        double y = parentAnchor.getOriginY() * parentHeight + yOffset - anchor.getOriginY() * height;
        return new double[] {x, y};
    }

    /**
     * A percent size is clamped to 0..1 of the parent, so 0.25 of 400 is 100 and 1.5 becomes 400.
     * An absolute negative size is measured back from the parent, so -20 on 400 gives 380.
     */
    private static double resolveSize(double raw, double parent, boolean percent) {
        if (percent) {
            return parent * Math.max(0.0D, Math.min(1.0D, raw));
        }
        return raw >= 0.0D ? raw : parent + raw;
    }

    private static String emptyTo(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * Replacement order does not matter, because each key is replaced together with its braces and
     * no braced key occurs inside another.
     */
    private static Map<String, String> createColorCodes() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("black", "§0"); map.put("dblue", "§1"); map.put("dgreen", "§2"); map.put("daqua", "§3");
        map.put("dred", "§4"); map.put("dpurple", "§5"); map.put("gold", "§6"); map.put("gray", "§7");
        map.put("dgray", "§8"); map.put("blue", "§9"); map.put("green", "§a"); map.put("aqua", "§b");
        map.put("red", "§c"); map.put("lpurple", "§d"); map.put("yellow", "§e"); map.put("white", "§f");
        map.put("reset", "§r"); map.put("obfuscated", "§k"); map.put("bold", "§l"); map.put("strikethrough", "§m");
        map.put("underline", "§n"); map.put("italic", "§o");
        return map;
    }

    /**
     * Has three outcomes: unsupported, which hides the label; supported with a null value, which
     * prints 0; and supported with a value.
     */
    private static final class Resolution {
        final boolean supported;
        final Object value;
        private Resolution(boolean supported, Object value) { this.supported = supported; this.value = value; }
        static Resolution of(Object value) { return new Resolution(true, value); }
        static Resolution unsupported() { return new Resolution(false, null); }
    }

    private static final class VectorValue {
        final double x;
        final double y;
        final double z;
        VectorValue(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
        double lengthXZ() { return Math.sqrt(x * x + z * z); }
        double angleXZ() { return Math.toDegrees(Math.atan2(x, z)); }
    }

    /**
     * ticksPressed is the run length; tickAge is how many ticks before the current one the run's
     * newest tick lies, plus one.
     */
    private static final class HistoryMessage {
        final String keysPressed;
        final int ticksPressed;
        final int tickAge;

        HistoryMessage(String keysPressed, int ticksPressed, int tickAge) {
            this.keysPressed = keysPressed;
            this.ticksPressed = ticksPressed;
            this.tickAge = tickAge;
        }
    }

    private static final class TimingGroup {
        final String timing;
        /**
         * Starts at 1 for the tick that opened the group.
         */
        int count = 1;
        TimingGroup(String timing) { this.timing = timing; }
    }

    /**
     * Parses "name,decimals", where a trailing "!" keeps trailing zeros; the default is 3 decimals
     * without them. The last comma is used. A leading or trailing comma, a suffix that is not a
     * number, or decimals outside 0..16 leave the whole trimmed body as the name, so "pos.x,20"
     * becomes a name that resolves as unsupported and hides the label.
     */
    private static final class Token {
        final String name;
        final int decimals;
        final boolean keepZeros;
        Token(String name, int decimals, boolean keepZeros) { this.name = name; this.decimals = decimals; this.keepZeros = keepZeros; }

        static Token parse(String raw) {
            if (raw == null) return new Token("", 3, false);
            String value = raw.trim();
            int comma = value.lastIndexOf(',');
            if (comma <= 0 || comma >= value.length() - 1) {
                return new Token(value, 3, false);
            }
            String suffix = value.substring(comma + 1).trim();
            boolean keep = suffix.endsWith("!");
            if (keep) suffix = suffix.substring(0, suffix.length() - 1);
            try {
                int decimals = Integer.parseInt(suffix);
                if (decimals < 0 || decimals > 16) return new Token(value, 3, false);
                return new Token(value.substring(0, comma).trim(), decimals, keep);
            } catch (NumberFormatException ignored) {
                return new Token(value, 3, false);
            }
        }
    }
}
