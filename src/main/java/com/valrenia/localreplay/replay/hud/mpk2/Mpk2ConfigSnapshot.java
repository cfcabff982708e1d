/*
 * Turns two optional JSON files into an immutable snapshot of HUD components and an overlay on/off
 * flag. `load` reads the options file for the `displayOverlay` entry. It then parses the custom
 * layout array into typed component configs, each carrying a `PosSpec`. The lenient readers at the
 * bottom replace absent, mistyped or non-finite values with defaults and clamp numbers into fixed
 * ranges. If the layout file is missing, unreadable, not a JSON array or throws while being read,
 * the built-in layout is used instead.
 */
package com.valrenia.localreplay.replay.hud.mpk2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.Logger;

final class Mpk2ConfigSnapshot {
	/**
	 * Bit values that can be combined in `percentFlag`; `PosSpec` keeps only the low four bits, so
	 * 1|2|4|8 = 15 is the largest stored value, the same bound `parsePos` clamps to.
	 */
	static final int PERCENT_POS_X = 1;
	static final int PERCENT_POS_Y = 2;
	static final int PERCENT_SIZE_X = 4;
	static final int PERCENT_SIZE_Y = 8;

	enum Kind {
		INFO_LABEL,
		KEY_BINDING_LABEL,
		INPUT_HISTORY
	}

	/**
	 * Each constant holds an origin as a fraction of width and height (0, 0.5 or 1) and a sign per
	 * axis: constants on the right side have `multiplierX` -1 and those on the bottom have
	 * `multiplierY` -1, while every centre or left/top axis stays +1.
	 */
	enum AnchorValue {
		CENTER(0.5D, 0.5D, 1.0D, 1.0D),
		CENTER_LEFT(0.0D, 0.5D, 1.0D, 1.0D),
		CENTER_RIGHT(1.0D, 0.5D, -1.0D, 1.0D),
		TOP_LEFT(0.0D, 0.0D, 1.0D, 1.0D),
		TOP_RIGHT(1.0D, 0.0D, -1.0D, 1.0D),
		TOP_CENTER(0.5D, 0.0D, 1.0D, 1.0D),
		BOTTOM_LEFT(0.0D, 1.0D, 1.0D, -1.0D),
		BOTTOM_RIGHT(1.0D, 1.0D, -1.0D, -1.0D),
		BOTTOM_CENTER(0.5D, 1.0D, 1.0D, -1.0D);

		private final double originX;
		private final double originY;
		private final double multiplierX;
		private final double multiplierY;

		AnchorValue(double originX, double originY, double multiplierX, double multiplierY) {
			this.originX = originX;
			this.originY = originY;
			this.multiplierX = multiplierX;
			this.multiplierY = multiplierY;
		}

		double getOriginX() {
			return this.originX;
		}

		double getOriginY() {
			return this.originY;
		}

		double getMultiplierX() {
			return this.multiplierX;
		}

		double getMultiplierY() {
			return this.multiplierY;
		}

		static AnchorValue parse(String raw, AnchorValue fallback) {
			// Null and any name that is not a constant both yield the fallback. Trimming and
			// upper-casing with `Locale.ROOT` makes " top_left " map to `TOP_LEFT` regardless of
			// the default locale.
			if (raw == null) {
				return fallback;
			}

			try {
				return valueOf(raw.trim().toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException ignored) {
				return fallback;
			}
		}

		// Older configs encode the corner in the sign of the coordinates.
		static AnchorValue legacyFromSigned(double x, double y) {
			// Zero counts as non-negative, so (0, 0) gives `TOP_LEFT`, and (-41, 78) gives
			// `TOP_RIGHT`.
			if (x < 0.0D) {
				return y < 0.0D ? BOTTOM_RIGHT : TOP_RIGHT;
			}

			return y < 0.0D ? BOTTOM_LEFT : TOP_LEFT;
		}
	}

	static final class PosSpec {
		private final double x;
		private final double y;
		private final AnchorValue anchor;
		private final AnchorValue parentAnchor;
		private final int percentFlag;

		PosSpec(double x, double y, AnchorValue anchor, AnchorValue parentAnchor, int percentFlag) {
			this.x = x;
			this.y = y;
			this.anchor = anchor;
			this.parentAnchor = parentAnchor;
			// Masking drops higher bits rather than rejecting them; for example 18 (binary 10010)
			// is stored as 2.
			this.percentFlag = percentFlag & 0xF;
		}

		double getX() {
			return this.x;
		}

		double getY() {
			return this.y;
		}

		AnchorValue getAnchor() {
			return this.anchor;
		}

		AnchorValue getParentAnchor() {
			return this.parentAnchor;
		}

		int getPercentFlag() {
			return this.percentFlag;
		}
	}

	/**
	 * Base for the three component kinds; each subclass constructor fixes its own `Kind`, so
	 * `getKind` always matches the concrete class.
	 */
	abstract static class ComponentConfig {
		private final Kind kind;
		private final PosSpec pos;

		ComponentConfig(Kind kind, PosSpec pos) {
			this.kind = kind;
			this.pos = pos;
		}

		Kind getKind() {
			return this.kind;
		}

		PosSpec getPos() {
			return this.pos;
		}
	}

	static final class InfoLabelConfig extends ComponentConfig {
		private final String text;
		private final int color;
		private final double fontSize;

		InfoLabelConfig(PosSpec pos, String text, int color, double fontSize) {
			super(Kind.INFO_LABEL, pos);
			// A null text is stored as an empty string, so `getText` never returns null.
			this.text = text == null ? "" : text;
			this.color = color;
			this.fontSize = fontSize;
		}

		String getText() {
			return this.text;
		}

		int getColor() {
			return this.color;
		}

		double getFontSize() {
			return this.fontSize;
		}
	}

	static final class KeyBindingConfig extends ComponentConfig {
		private final double width;
		private final double height;
		private final String name;
		private final String displayName;
		private final int keyDownColor;
		private final int keyUpColor;

		KeyBindingConfig(PosSpec pos, double width, double height, String name, String displayName, int keyDownColor, int keyUpColor) {
			super(Kind.KEY_BINDING_LABEL, pos);
			this.width = width;
			this.height = height;
			this.name = name == null ? "" : name;
			// The null check on `name` runs first, so a null `displayName` with a null `name` ends
			// up as "", not null.
			this.displayName = displayName == null ? this.name : displayName;
			this.keyDownColor = keyDownColor;
			this.keyUpColor = keyUpColor;
		}

		double getWidth() {
			return this.width;
		}

		double getHeight() {
			return this.height;
		}

		String getName() {
			return this.name;
		}

		String getDisplayName() {
			return this.displayName;
		}

		int getKeyDownColor() {
			return this.keyDownColor;
		}

		int getKeyUpColor() {
			return this.keyUpColor;
		}
	}

	static final class InputHistoryConfig extends ComponentConfig {
		private final double width;
		private final double height;
		private final int backgroundColor;
		private final int messageColor;
		private final int edgeColor;
		private final boolean inverted;
		private final int maxTickAge;
		/**
		 * Stored as given; the 20 to 300 range for `maxTickAge` is applied by `parseComponents`,
		 * not here.
		 */
		private final boolean transparentBackground;

		InputHistoryConfig(PosSpec pos, double width, double height, int backgroundColor, int messageColor, int edgeColor, boolean inverted, int maxTickAge, boolean transparentBackground) {
			super(Kind.INPUT_HISTORY, pos);
			this.width = width;
			this.height = height;
			this.backgroundColor = backgroundColor;
			this.messageColor = messageColor;
			this.edgeColor = edgeColor;
			this.inverted = inverted;
			this.maxTickAge = maxTickAge;
			this.transparentBackground = transparentBackground;
		}

		double getWidth() {
			return this.width;
		}

		double getHeight() {
			return this.height;
		}

		int getBackgroundColor() {
			return this.backgroundColor;
		}

		int getMessageColor() {
			return this.messageColor;
		}

		int getEdgeColor() {
			return this.edgeColor;
		}

		boolean isInverted() {
			return this.inverted;
		}

		int getMaxTickAge() {
			return this.maxTickAge;
		}

		boolean isTransparentBackground() {
			return this.transparentBackground;
		}
	}

	private final List<ComponentConfig> components;
	private final boolean displayOverlay;
	private final boolean customFileLoaded;

	private Mpk2ConfigSnapshot(List<ComponentConfig> components, boolean displayOverlay, boolean customFileLoaded) {
		// Copying before wrapping means later changes to the caller's list do not reach the
		// snapshot, and callers of `getComponents` cannot modify it.
		this.components = Collections.unmodifiableList(new ArrayList<ComponentConfig>(components));
		this.displayOverlay = displayOverlay;
		this.customFileLoaded = customFileLoaded;
	}

	/**
	 * `displayOverlay` is read first and independently, so a broken layout file never affects it.
	 * A readable file whose root is an empty array counts as loaded and yields zero components;
	 * the built-in layout is not substituted in that case.
	 */
	static Mpk2ConfigSnapshot load(Path customConfigFile, Path optionsFile, Logger logger) {
		boolean displayOverlay = readDisplayOverlay(optionsFile, logger);
		List<ComponentConfig> parsed = null;
		boolean customFileLoaded = false;
		if (customConfigFile != null && Files.isRegularFile(customConfigFile) && Files.isReadable(customConfigFile)) {
			try (BufferedReader reader = Files.newBufferedReader(customConfigFile, StandardCharsets.UTF_8)) {
				// Malformed JSON throws here and is caught below, leaving `parsed` null and
				// `customFileLoaded` false.
				JsonElement root = new JsonParser().parse(reader);
				if (root != null && root.isJsonArray()) {
					parsed = parseComponents(root.getAsJsonArray());
					customFileLoaded = true;
				}
			} catch (Exception exception) {
				if (logger != null) {
					logger.warn("Failed to read MPKMod2 HUD config at {}. Falling back to its standard replay-compatible layout.", customConfigFile, exception);
				}
			}
		}

		// Reached with null when the file is absent, unreadable, has a non-array root or failed
		// while being read.
		if (parsed == null) {
			parsed = defaultReplayCompatibleComponents();
		}

		return new Mpk2ConfigSnapshot(parsed, displayOverlay, customFileLoaded);
	}

	List<ComponentConfig> getComponents() {
		return this.components;
	}

	boolean isDisplayOverlay() {
		return this.displayOverlay;
	}

	boolean isCustomFileLoaded() {
		return this.customFileLoaded;
	}

	private static List<ComponentConfig> parseComponents(JsonArray array) {
		List<ComponentConfig> components = new ArrayList<ComponentConfig>();

		for (JsonElement element : array) {
			if (element == null || !element.isJsonObject()) {
				continue;
			}

			JsonObject object = element.getAsJsonObject();
			String classType = string(object, "@class", "");
			// The position is parsed before the type is checked, so it is also computed for
			// entries that end up skipped.
			PosSpec pos = parsePos(object.get("pos"));

			if (classType.endsWith(".InfoLabel")) {
				String rawText = string(object, "text", "");
				int color = parseColor(string(object, "color", null), 0xFFFFFFFF);
				// The default is 9, and stored values are clamped to 1 through 100; for example
				// 250 becomes 100.
				double fontSize = finiteDouble(object, "fontSize", 9.0D, 1.0D, 100.0D);
				components.add(new InfoLabelConfig(pos, rawText, color, fontSize));
				continue;
			}

			if (classType.endsWith(".KeyBindingLabel")) {
				// When "size" is absent or not an object, `sizeObject` is null and `finiteDouble`
				// returns the 21 by 21 default for both axes.
				JsonObject sizeObject = object.has("size") && object.get("size").isJsonObject() ? object.getAsJsonObject("size") : null;
				double width = finiteDouble(sizeObject, "x", 21.0D, -100000.0D, 100000.0D);
				double height = finiteDouble(sizeObject, "y", 21.0D, -100000.0D, 100000.0D);
				String name = string(object, "name", "");
				// An absent or non-primitive "displayName" falls back to the already resolved
				// `name`.
				String displayName = string(object, "displayName", name);
				int keyDownColor = parseColor(string(object, "keyDownColor", null), 0x5FFFFFFF);
				int keyUpColor = parseColor(string(object, "keyUpColor", null), 0x2F1F1F1F);
				components.add(new KeyBindingConfig(pos, width, height, name, displayName, keyDownColor, keyUpColor));
				continue;
			}

			if (classType.endsWith(".InputHistory")) {
				JsonObject sizeObject = object.has("size") && object.get("size").isJsonObject() ? object.getAsJsonObject("size") : null;
				double width = finiteDouble(sizeObject, "x", 86.0D, -100000.0D, 100000.0D);
				double height = finiteDouble(sizeObject, "y", 120.0D, -100000.0D, 100000.0D);
				int backgroundColor = parseColor(string(object, "backgroundColor", null), 0x28646464);
				int messageColor = parseColor(string(object, "messageColor", null), 0xFFFFFFFF);
				int edgeColor = parseColor(string(object, "edgeColor", null), 0x32646464);
				boolean inverted = boolValue(object, "inverted", false);
				// The value is clamped rather than rejected: 500 becomes 300, and 5 becomes 20.
				int maxTickAge = intValue(object, "maxTickAge", 80, 20, 300);
				boolean transparentBackground = boolValue(object, "transparentBackground", false);
				components.add(new InputHistoryConfig(pos, width, height, backgroundColor, messageColor, edgeColor, inverted, maxTickAge, transparentBackground));
			}
		}

		return components;
	}

	/**
	 * There are two modes. When neither "anchor" nor "parentAnchor" is present, the signs of x and
	 * y choose a corner for both anchors, their magnitudes become the offsets, and any
	 * "percentFlag" key is ignored. Otherwise x and y keep their signs and the anchors come from
	 * the strings.
	 */
	private static PosSpec parsePos(JsonElement posElement) {
		JsonObject object = posElement != null && posElement.isJsonObject() ? posElement.getAsJsonObject() : null;
		double x = finiteDouble(object, "x", 0.0D, -1000000.0D, 1000000.0D);
		double y = finiteDouble(object, "y", 0.0D, -1000000.0D, 1000000.0D);
		String rawAnchor = string(object, "anchor", null);
		String rawParentAnchor = string(object, "parentAnchor", null);
		if (rawAnchor == null && rawParentAnchor == null) {
			AnchorValue legacy = AnchorValue.legacyFromSigned(x, y);
			return new PosSpec(Math.abs(x), Math.abs(y), legacy, legacy, 0);
		}

		AnchorValue anchor = AnchorValue.parse(rawAnchor, AnchorValue.TOP_LEFT);
		// The parent defaults to the already resolved anchor, so { "anchor": "CENTER" } alone
		// gives `CENTER` for both, and an unknown anchor name gives `TOP_LEFT` for both.
		AnchorValue parentAnchor = AnchorValue.parse(rawParentAnchor, anchor);
		// Clamped to 0 through 15; a value that cannot be read as an int gives 0.
		int percentFlag = intValue(object, "percentFlag", 0, 0, 15);
		return new PosSpec(x, y, anchor, parentAnchor, percentFlag);
	}

	/**
	 * Every path returns true except one: finding an entry named "displayOverlay" whose value is a
	 * JSON boolean false. The first entry with that name decides the result, and later duplicates
	 * are ignored.
	 */
	private static boolean readDisplayOverlay(Path optionsFile, Logger logger) {
		if (optionsFile == null || !Files.isRegularFile(optionsFile) || !Files.isReadable(optionsFile)) {
			return true;
		}

		try (BufferedReader reader = Files.newBufferedReader(optionsFile, StandardCharsets.UTF_8)) {
			JsonElement root = new JsonParser().parse(reader);
			if (root == null || !root.isJsonArray()) {
				return true;
			}

			for (JsonElement element : root.getAsJsonArray()) {
				if (element == null || !element.isJsonObject()) {
					continue;
				}

				JsonObject object = element.getAsJsonObject();
				if (!"displayOverlay".equals(string(object, "name", ""))) {
					continue;
				}

				JsonElement value = object.get("value");
				// { "value": false } gives false. A missing value, a string "false", a number or
				// an object all give true.
				return value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean() || value.getAsBoolean();
			}
		} catch (Exception exception) {
			if (logger != null) {
				logger.warn("Failed to read MPKMod2 options at {}. Assuming Display Overlay is enabled.", optionsFile, exception);
			}
			return true;
		}

		return true;
	}

	/**
	 * The list order is the insertion order below. Info labels use positive coordinates and so
	 * resolve to `TOP_LEFT`. The keys use negative x and resolve to `TOP_RIGHT`, with x measured
	 * as a distance from the right edge.
	 */
	private static List<ComponentConfig> defaultReplayCompatibleComponents() {
		List<ComponentConfig> components = new ArrayList<ComponentConfig>();
		components.add(info(5.0D, 49.0D, "{gold}X: {white}{pos.x,5}"));
		components.add(info(5.0D, 58.0D, "{gold}Y: {white}{pos.y,5}"));
		components.add(info(5.0D, 67.0D, "{gold}Z: {white}{pos.z,5}"));
		components.add(info(5.0D, 80.0D, "{gold}Yaw: {white}{yaw,5!} {gold}{facing}"));
		components.add(info(5.0D, 90.0D, "{gold}Pitch: {white}{pitch,5}"));
		components.add(info(5.0D, 25.0D, "{gold}Time: {white}{time}"));
		components.add(info(5.0D, 35.0D, "{gold}Date: {white}{date}"));
		components.add(info(5.0D, 103.0D, "{gold}Tier: {white}{tier}"));
		components.add(info(5.0D, 113.0D, "{gold}Last 45: {white}{last45,5}"));
		components.add(info(5.0D, 5.0D, "{gold}FPS: {white}{fps}"));
		components.add(info(5.0D, 123.0D, "{gold}Last Timing:{reset} {lastTiming}"));
		components.add(info(5.0D, 138.0D, "{gold}Last Land X: {reset}{lastLanding.pos.x,5}"));
		components.add(info(5.0D, 148.0D, "{gold}Last Land Y: {reset}{lastLanding.pos.y,5}"));
		components.add(info(5.0D, 158.0D, "{gold}Last Land Z: {reset}{lastLanding.pos.z,5}"));
		// (-41, 78) becomes a `TOP_RIGHT` anchor at offsets (41, 78).
		components.add(key(-41.0D, 78.0D, 21.0D, 21.0D, "key.forward", "W"));
		components.add(key(-64.0D, 101.0D, 21.0D, 21.0D, "key.left", "A"));
		components.add(key(-41.0D, 101.0D, 21.0D, 21.0D, "key.back", "S"));
		components.add(key(-18.0D, 101.0D, 21.0D, 21.0D, "key.right", "D"));
		components.add(key(-18.0D, 125.0D, 31.0D, 21.0D, "key.sneak", "Shift"));
		components.add(key(-53.0D, 125.0D, 32.0D, 21.0D, "key.sprint", "Ctrl"));
		components.add(key(-18.0D, 149.0D, 67.0D, 21.0D, "key.jump", "Space"));
		return components;
	}

	private static InfoLabelConfig info(double x, double y, String text) {
		return new InfoLabelConfig(parseLegacyPos(x, y), text, 0xFFFFFFFF, 9.0D);
	}

	private static KeyBindingConfig key(double x, double y, double width, double height, String name, String displayName) {
		return new KeyBindingConfig(parseLegacyPos(x, y), width, height, name, displayName, 0x5FFFFFFF, 0x2F1F1F1F);
	}

	private static PosSpec parseLegacyPos(double x, double y) {
		AnchorValue anchor = AnchorValue.legacyFromSigned(x, y);
		return new PosSpec(Math.abs(x), Math.abs(y), anchor, anchor, 0);
	}

	/**
	 * Objects, arrays and JSON null are not primitives and return the fallback. A number or
	 * boolean primitive is returned as its text, such as "5" or "true".
	 */
	private static String string(JsonObject object, String key, String fallback) {
		if (object == null || key == null || !object.has(key)) {
			return fallback;
		}

		JsonElement element = object.get(key);
		if (element == null || !element.isJsonPrimitive()) {
			return fallback;
		}

		try {
			return element.getAsString();
		} catch (RuntimeException ignored) {
			return fallback;
		}
	}

	/**
	 * A primitive that is not a boolean is converted through its text by Gson, so the string
	 * "true" yields true, while other strings and numbers yield false rather than the fallback.
	 */
	private static boolean boolValue(JsonObject object, String key, boolean fallback) {
		if (object == null || key == null || !object.has(key)) {
			return fallback;
		}

		JsonElement element = object.get(key);
		if (element == null || !element.isJsonPrimitive()) {
			return fallback;
		}

		try {
			return element.getAsBoolean();
		} catch (RuntimeException ignored) {
			return fallback;
		}
	}

	/**
	 * Any conversion failure, such as a non-numeric string or an object, returns the unclamped
	 * fallback. Readable values are clamped into min to max; for example a "percentFlag" of 20
	 * becomes 15.
	 */
	private static int intValue(JsonObject object, String key, int fallback, int min, int max) {
		if (object == null || key == null || !object.has(key)) {
			return fallback;
		}

		try {
			int value = object.get(key).getAsInt();
			return Math.max(min, Math.min(max, value));
		} catch (RuntimeException ignored) {
			return fallback;
		}
	}

	/**
	 * Infinite or NaN values, which Gson can produce from strings like "NaN", return the fallback
	 * rather than being clamped. Finite values are clamped; for example a width of 200000 becomes
	 * 100000.
	 */
	private static double finiteDouble(JsonObject object, String key, double fallback, double min, double max) {
		if (object == null || key == null || !object.has(key)) {
			return fallback;
		}

		try {
			double value = object.get(key).getAsDouble();
			if (Double.isNaN(value) || Double.isInfinite(value)) {
				return fallback;
			}
			return Math.max(min, Math.min(max, value));
		} catch (RuntimeException ignored) {
			return fallback;
		}
	}

	/**
	 * Accepts hex with an optional leading '#'. Six digits get a fully opaque alpha of FF, eight
	 * digits are taken as ARGB, and any other length returns the fallback. For example "#FF0000"
	 * gives 0xFFFF0000, and "80FFFFFF" gives 0x80FFFFFF.
	 */
	private static int parseColor(String raw, int fallback) {
		if (raw == null) {
			return fallback;
		}

		String normalized = raw.trim();
		if (normalized.startsWith("#")) {
			normalized = normalized.substring(1);
		}

		try {
			// The text is parsed as a long because eight-digit values above 7FFFFFFF do not fit in
			// a signed int.
			long value = Long.parseLong(normalized, 16);
			if (normalized.length() == 6) {
				value |= 0xFF000000L;
			} else if (normalized.length() != 8) {
				return fallback;
			}
			// The cast keeps the low 32 bits, so an alpha of 80 or more produces a negative int
			// carrying the intended ARGB bits.
			return (int) value;
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}
}
