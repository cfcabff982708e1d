/*
 * Parses a brace-nested cfg file into three maps with lowercase keys. Settings under a top-level
 * "gui" section go to gui, per-label settings go under "labels", and per-key settings go below a
 * "keystroke_key" section inside "keystrokes". load walks the file line by line, tracking open
 * sections on a stack, then wraps each label group and key group in LabelConfig or KeyConfig. The
 * typed getters read those maps with defaults, so an absent file gives a snapshot whose getters
 * all return their fallbacks.
 */
package com.valrenia.localreplay.replay.hud.mpk1;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Small local MPK Mod 1.x cfg parser.
 */
final class Mpk1ConfigSnapshot {
    private final Map<String, String> gui;
    private final Map<String, LabelConfig> labels;
    private final Map<String, KeyConfig> keys;

    private Mpk1ConfigSnapshot(
            Map<String, String> gui,
            Map<String, LabelConfig> labels,
            Map<String, KeyConfig> keys
    ) {
        // Copies into unmodifiable LinkedHashMaps so later changes to the caller's maps cannot
        // reach the snapshot, and the order from the file is kept.
        this.gui = Collections.unmodifiableMap(new LinkedHashMap<>(gui));
        this.labels = Collections.unmodifiableMap(new LinkedHashMap<>(labels));
        this.keys = Collections.unmodifiableMap(new LinkedHashMap<>(keys));
    }

    static Mpk1ConfigSnapshot load(Path file, Logger logger) {
        Map<String, String> gui = new LinkedHashMap<>();
        Map<String, Map<String, String>> labelValues = new LinkedHashMap<>();
        Map<String, Map<String, String>> keyValues = new LinkedHashMap<>();

        if (file != null && Files.isRegularFile(file)) {
            // Holds the names of the open sections, outermost first. Each "{" line pushes a name
            // and each lone "}" pops one; an extra "}" is ignored rather than failing.
            Deque<String> stack = new ArrayDeque<>();
            try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String trimmed = line.trim();
                    if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                        continue;
                    }

                    // Only a line that is exactly "}" closes a section.
                    if ("}".equals(trimmed)) {
                        if (!stack.isEmpty()) {
                            stack.removeLast();
                        }
                        continue;
                    }

                    // A quoted name such as "\"Sprint Key\" {" becomes sprint key, and an empty
                    // name is not pushed.
                    if (trimmed.endsWith("{")) {
                        String name = normalizeSectionName(trimmed.substring(0, trimmed.length() - 1).trim());
                        if (!name.isEmpty()) {
                            stack.addLast(name);
                        }
                        continue;
                    }

                    // Entries look like "T:key=value"; the type prefix before ':' is ignored.
                    int colon = trimmed.indexOf(':');
                    // Searches for = only after the colon. A line is skipped if it has no colon,
                    // starts with the colon, has = right after the colon, or has no section open.
                    // For example, "B:enabled=true" gives key enabled and value true, but
                    // "enabled=true" is skipped.
                    int equals = trimmed.indexOf('=', colon + 1);
                    if (colon <= 0 || equals <= colon + 1 || stack.isEmpty()) {
                        continue;
                    }

                    String key = trimmed.substring(colon + 1, equals).trim().toLowerCase(Locale.ROOT);
                    String value = trimmed.substring(equals + 1).trim();
                    if (key.isEmpty()) {
                        continue;
                    }

                    // Routing depends only on the outermost section. Entries under gui at any
                    // depth go into gui. Entries under labels go to the group named by the second
                    // level. Entries under keystrokes count only when keystroke_key is open with
                    // something nested below it, and the innermost name becomes the key: the stack
                    // [keystrokes, keystroke_key, w] stores under "w". Entries under any other
                    // top-level section are dropped.
                    String first = stack.peekFirst();
                    if ("gui".equals(first)) {
                        gui.put(key, value);
                    } else if ("labels".equals(first) && stack.size() >= 2) {
                        String label = nth(stack, 1);
                        putNested(labelValues, label, key, value);
                    } else if ("keystrokes".equals(first)) {
                        int keyRoot = indexOf(stack, "keystroke_key");
                        if (keyRoot >= 0 && stack.size() > keyRoot + 1) {
                            String keyName = nth(stack, stack.size() - 1);
                            putNested(keyValues, keyName, key, value);
                        }
                    }
                }
            } catch (IOException exception) {
                // On a read error, entries parsed before it are kept and the snapshot is built
                // from them.
                if (logger != null) {
                    logger.warn("Failed to read MPK Mod config at {}. MPK replay HUD will stay disabled/defaulted.", file, exception);
                }
            }
        }

        Map<String, LabelConfig> labels = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, String>> entry : labelValues.entrySet()) {
            labels.put(entry.getKey(), new LabelConfig(entry.getValue()));
        }
        Map<String, KeyConfig> keys = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, String>> entry : keyValues.entrySet()) {
            keys.put(entry.getKey(), new KeyConfig(entry.getValue()));
        }
        return new Mpk1ConfigSnapshot(gui, labels, keys);
    }

    /**
     * All maps are empty, so every setting getter returns its fallback, and getLabel and getKey
     * return null.
     */
    static Mpk1ConfigSnapshot empty() {
        return new Mpk1ConfigSnapshot(Collections.<String, String>emptyMap(), Collections.<String, LabelConfig>emptyMap(), Collections.<String, KeyConfig>emptyMap());
    }

    boolean isShowLabels() {
        return getBoolean(gui, "showlabels", true);
    }

    boolean isSpeedBlocksPerSecond() {
        return getBoolean(gui, "speedlabelblockspersecond", false);
    }

    boolean isTrimZeros() {
        return getBoolean(gui, "trimzeros", false);
    }

    /**
     * Defaults to 5. Parsed values are clamped to 0..16, so 20 becomes 16 and -1 becomes 0.
     */
    int getPrecision() {
        return getInt(gui, "coordsprecision", 5, 0, 16);
    }

    String getColor1() {
        return getString(gui, "color1", "gold");
    }

    String getColor2() {
        return getString(gui, "color2", "white");
    }

    /**
     * The lookup ignores case because stored section names were lowercased; a null or unknown id
     * gives null.
     */
    LabelConfig getLabel(String id) {
        return id == null ? null : labels.get(id.toLowerCase(Locale.ROOT));
    }

    KeyConfig getKey(String name) {
        return name == null ? null : keys.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * A later duplicate key in the same section overwrites the earlier one, and sections with the
     * same name merge into one map.
     */
    private static void putNested(Map<String, Map<String, String>> parent, String section, String key, String value) {
        String normalized = section.toLowerCase(Locale.ROOT);
        Map<String, String> values = parent.get(normalized);
        if (values == null) {
            values = new LinkedHashMap<>();
            parent.put(normalized, values);
        }
        values.put(key.toLowerCase(Locale.ROOT), value);
    }

    private static String normalizeSectionName(String raw) {
        String value = raw.trim();
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Index 0 is the outermost section; an index out of range gives an empty string.
     */
    private static String nth(Deque<String> stack, int index) {
        int i = 0;
        for (String value : stack) {
            if (i++ == index) {
                return value;
            }
        }
        return "";
    }

    private static int indexOf(Deque<String> stack, String target) {
        int i = 0;
        for (String value : stack) {
            if (target.equals(value)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Only "true" and "false", in any case, are recognised; anything else, such as "yes", keeps
     * the fallback.
     */
    private static boolean getBoolean(Map<String, String> values, String key, boolean fallback) {
        String value = values.get(key.toLowerCase(Locale.ROOT));
        if (value == null) {
            return fallback;
        }
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return fallback;
    }

    /**
     * An unparsable value returns the fallback without clamping, while a parsed value is clamped
     * into min..max.
     */
    private static int getInt(Map<String, String> values, String key, int fallback, int min, int max) {
        String value = values.get(key.toLowerCase(Locale.ROOT));
        if (value == null) {
            return fallback;
        }
        try {
            int parsed = Integer.parseInt(value);
            return Math.max(min, Math.min(max, parsed));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * A value that is only whitespace counts as missing.
     */
    private static String getString(Map<String, String> values, String key, String fallback) {
        String value = values.get(key.toLowerCase(Locale.ROOT));
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    static final class LabelConfig {
        private final Map<String, String> values;

        LabelConfig(Map<String, String> values) {
            this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        }

        /**
         * The defaults differ: enabled defaults to true but used defaults to false, so an entry
         * counts only when the file sets used=true.
         */
        boolean isEnabledAndUsed() {
            return getBoolean(values, "enabled", true) && getBoolean(values, "used", false);
        }

        int getX(int fallback) {
            return getInt(values, "x", fallback, -100000, 100000);
        }

        int getY(int fallback) {
            return getInt(values, "y", fallback, -100000, 100000);
        }
    }

    static final class KeyConfig {
        private final Map<String, String> values;

        KeyConfig(Map<String, String> values) {
            this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        }

        boolean isEnabledAndUsed() {
            return getBoolean(values, "enabled", true) && getBoolean(values, "used", false);
        }

        int getX(int fallback) {
            return getInt(values, "x", fallback, -100000, 100000);
        }

        int getY(int fallback) {
            return getInt(values, "y", fallback, -100000, 100000);
        }

        /**
         * Sizes are clamped to at least 1, so a configured 0 becomes 1.
         */
        int getSizeX(int fallback) {
            return getInt(values, "sizex", fallback, 1, 10000);
        }

        int getSizeY(int fallback) {
            return getInt(values, "sizey", fallback, 1, 10000);
        }
    }
}
