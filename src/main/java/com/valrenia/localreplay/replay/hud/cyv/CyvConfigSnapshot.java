package com.valrenia.localreplay.replay.hud.cyv;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.logging.log4j.Logger;

/**
 * Read-only snapshot of CYV's config.txt, a key=value file. A HUD element NAME is placed by the
 * keys NAME.enabled, NAME.x and NAME.y; any missing or bad value gives the caller's default.
 */
final class CyvConfigSnapshot {
    private final Properties properties;

    private CyvConfigSnapshot(Properties properties) {
        this.properties = properties;
    }

    /**
     * Never throws; a missing, unreadable or malformed file gives an empty snapshot, so every
     * getter returns its default.
     */
    static CyvConfigSnapshot load(Path configPath, Logger logger) {
        Properties properties = new Properties();
        // A missing path, a directory or an unreadable file is skipped without a warning.
        if (configPath != null && Files.isRegularFile(configPath) && Files.isReadable(configPath)) {
            try (InputStream inputStream = Files.newInputStream(configPath)) {
                properties.load(inputStream);
            } catch (IOException | IllegalArgumentException exception) {
                // A malformed escape throws IllegalArgumentException partway; the whole file then
                // counts as unreadable.
                properties.clear();
                if (logger != null) {
                    logger.warn("Could not read CYV config for replay HUD compatibility: {}", configPath, exception);
                }
            }
        }
        return new CyvConfigSnapshot(properties);
    }

    /**
     * An ARGB colour, decimal or 0x hexadecimal; 0xFF55FFFF and -11141121 are the same colour.
     */
    int getColor(String key, int defaultColor) {
        String value = value(key);
        if (value == null) return defaultColor;
        try {
            if (value.startsWith("0x") || value.startsWith("0X")) {
                // Parsed as long and cut to 32 bits, because 0xFF55FFFF exceeds Integer.MAX_VALUE
                // and Integer.parseInt would refuse it. Over 64 bits, or a "-0x" form, gives the
                // default.
                return (int) Long.parseLong(value.substring(2), 16);
            }
            return (int) Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return defaultColor;
        }
    }

    /**
     * A number outside min..max is clamped into it.
     */
    int getInt(String key, int defaultValue, int min, int max) {
        // The default is clamped too; with 0 to 100, "250" gives 100 and "abc" gives the default
        // held in range.
        return Math.max(min, Math.min(max, parseInt(value(key), defaultValue)));
    }

    boolean getBoolean(String key, boolean defaultValue) {
        String value = value(key);
        // Only true or false, in any case; "yes" or "1" give the default.
        if ("true".equalsIgnoreCase(value)) return true;
        if ("false".equalsIgnoreCase(value)) return false;
        return defaultValue;
    }

    boolean isHudEnabled(String name, boolean defaultEnabled) {
        return getBoolean(name + ".enabled", defaultEnabled);
    }

    int getHudX(String name, int defaultX) {
        // Not clamped, so positions may be negative or off screen.
        return parseInt(value(name + ".x"), defaultX);
    }

    int getHudY(String name, int defaultY) {
        return parseInt(value(name + ".y"), defaultY);
    }

    private String value(String key) {
        String value = properties.getProperty(key);
        // Surrounding whitespace is dropped, and a blank value counts as missing.
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static int parseInt(String value, int fallback) {
        if (value == null) return fallback;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }
}
