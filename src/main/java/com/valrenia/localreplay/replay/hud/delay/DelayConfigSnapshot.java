/*
 * Reads a properties file once into a fixed set of HUD settings: position, label text, a value
 * template and two colors resolved to RGB ints. load is the only way to build one. Every key is
 * optional, and any missing, unparsable or unrecognised value falls back to its default; a null,
 * missing or unreadable path yields all defaults. After load, formatValue puts a tick count into
 * the template and the getters hand the rest to the renderer.
 */
package com.valrenia.localreplay.replay.hud.delay;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.apache.logging.log4j.Logger;

/**
 * Optional Delay Mod config adapter.
 *
 * This intentionally does not import or reference Delay Mod classes. Missing or unreadable config files
 * simply produce the built-in defaults.
 */
public final class DelayConfigSnapshot {
    private static final int DEFAULT_HUD_X = 8;
    private static final int DEFAULT_HUD_Y = 8;
    private static final String DEFAULT_LABEL_TEXT = "Delay:";
    private static final String DEFAULT_VALUE_TEMPLATE = "{n}";
    /**
     * Color defaults are kept as names and go through colorFromName just like configured values,
     * so an unknown configured name falls back to these (gold resolves to 0xFFAA00).
     */
    private static final String DEFAULT_LABEL_COLOR = "gold";
    private static final String DEFAULT_VALUE_COLOR = "white";

    private final int hudX;
    private final int hudY;
    private final String labelText;
    private final String valueTemplate;
    /**
     * Holds the packed 0xRRGGBB value resolved at load time, not the configured name.
     */
    private final int labelColor;
    private final int valueColor;

    private DelayConfigSnapshot(int hudX, int hudY, String labelText, String valueTemplate, int labelColor, int valueColor) {
        this.hudX = hudX;
        this.hudY = hudY;
        this.labelText = labelText;
        this.valueTemplate = valueTemplate;
        this.labelColor = labelColor;
        this.valueColor = valueColor;
    }

    public static DelayConfigSnapshot load(Path configPath, Logger logger) {
        Properties properties = new Properties();
        // If the path is null, not a regular file or not readable, properties stays empty without
        // any log line, and every lookup below returns its default.
        if (configPath != null && Files.isRegularFile(configPath) && Files.isReadable(configPath)) {
            try (InputStream inputStream = Files.newInputStream(configPath)) {
                properties.load(inputStream);
            } catch (IOException exception) {
                if (logger != null) {
                    logger.warn("Could not read Delay Mod config for replay HUD compatibility: {}", configPath, exception);
                }
            }
        }

        // Values such as "8px" fall back to 8. There is no range check here, so negative or very
        // large positions pass through; DelayHudAdapter clamps them when drawing.
        int hudX = parseInt(properties.getProperty("hudX"), DEFAULT_HUD_X);
        int hudY = parseInt(properties.getProperty("hudY"), DEFAULT_HUD_Y);
        // Unlike the other string keys, labelText accepts an empty value: "labelText=" gives "",
        // and the renderer then draws the value with no gap before it.
        String labelText = properties.containsKey("labelText") ? properties.getProperty("labelText", DEFAULT_LABEL_TEXT) : DEFAULT_LABEL_TEXT;
        // A template without {n}, such as "ticks", is replaced by "{n}" so the count is always
        // shown.
        String valueTemplate = parseTemplate(properties.getProperty("valueTemplate"), DEFAULT_VALUE_TEMPLATE);
        int labelColor = colorFromName(properties.getProperty("labelColor"), DEFAULT_LABEL_COLOR);
        int valueColor = colorFromName(properties.getProperty("valueColor"), DEFAULT_VALUE_COLOR);

        return new DelayConfigSnapshot(hudX, hudY, labelText, valueTemplate, labelColor, valueColor);
    }

    public int getHudX() {
        return hudX;
    }

    public int getHudY() {
        return hudY;
    }

    public String getLabelText() {
        return labelText;
    }

    /**
     * Replaces every {n}; with the template "{n} ticks" and 3, it returns "3 ticks".
     */
    public String formatValue(int groundTicks) {
        return valueTemplate.replace("{n}", Integer.toString(groundTicks));
    }

    public int getLabelColor() {
        return labelColor;
    }

    public int getValueColor() {
        return valueColor;
    }

    /**
     * Integer.parseInt rejects surrounding spaces and decimals, so values like "12 " or "1.5" give
     * the fallback.
     */
    private static int parseInt(String value, int fallback) {
        if (value == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static String parseTemplate(String value, String fallback) {
        return value == null || value.isEmpty() || !value.contains("{n}") ? fallback : value;
    }

    /**
     * Maps the sixteen named colors, ignoring case, to 0xRRGGBB ints. An unknown name retries once
     * with the fallback name. If the fallback is also unknown, the second call sees normalized
     * equal to fallbackName and returns white, so the recursion stops after one level. Example:
     * "Orange" becomes "orange", which matches nothing, so colorFromName("gold", "gold") returns
     * 0xFFAA00.
     */
    private static int colorFromName(String name, String fallbackName) {
        String normalized = name == null ? fallbackName : name.toLowerCase(Locale.ROOT);
        switch (normalized) {
            case "black": return 0x000000;
            case "dark_blue": return 0x0000AA;
            case "dark_green": return 0x00AA00;
            case "dark_aqua": return 0x00AAAA;
            case "dark_red": return 0xAA0000;
            case "dark_purple": return 0xAA00AA;
            case "gold": return 0xFFAA00;
            case "gray": return 0xAAAAAA;
            case "dark_gray": return 0x555555;
            case "blue": return 0x5555FF;
            case "green": return 0x55FF55;
            case "aqua": return 0x55FFFF;
            case "red": return 0xFF5555;
            case "light_purple": return 0xFF55FF;
            case "yellow": return 0xFFFF55;
            case "white": return 0xFFFFFF;
            default:
                if (!fallbackName.equals(normalized)) {
                    return colorFromName(fallbackName, fallbackName);
                }
                return 0xFFFFFF;
        }
    }
}
