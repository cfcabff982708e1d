// Stand-in for the host (LWJGL 2): key codes at their real values, which keys are down, key names,
// and the current key event that a screen's keyboard handler reads. The host sets them.
package org.lwjgl.input;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class Keyboard {
    public static final int KEY_NONE = 0;
    public static final int KEY_ESCAPE = 1;
    public static final int KEY_1 = 2;
    public static final int KEY_2 = 3;
    public static final int KEY_3 = 4;
    public static final int KEY_4 = 5;
    public static final int KEY_5 = 6;
    public static final int KEY_6 = 7;
    public static final int KEY_7 = 8;
    public static final int KEY_8 = 9;
    public static final int KEY_9 = 10;
    public static final int KEY_0 = 11;
    public static final int KEY_MINUS = 12;
    public static final int KEY_EQUALS = 13;
    public static final int KEY_BACK = 14;
    public static final int KEY_TAB = 15;
    public static final int KEY_Q = 16;
    public static final int KEY_W = 17;
    public static final int KEY_E = 18;
    public static final int KEY_R = 19;
    public static final int KEY_T = 20;
    public static final int KEY_Y = 21;
    public static final int KEY_U = 22;
    public static final int KEY_I = 23;
    public static final int KEY_O = 24;
    public static final int KEY_P = 25;
    public static final int KEY_RETURN = 28;
    public static final int KEY_LCONTROL = 29;
    public static final int KEY_A = 30;
    public static final int KEY_S = 31;
    public static final int KEY_D = 32;
    public static final int KEY_F = 33;
    public static final int KEY_G = 34;
    public static final int KEY_H = 35;
    public static final int KEY_J = 36;
    public static final int KEY_K = 37;
    public static final int KEY_L = 38;
    public static final int KEY_LSHIFT = 42;
    public static final int KEY_Z = 44;
    public static final int KEY_X = 45;
    public static final int KEY_C = 46;
    public static final int KEY_V = 47;
    public static final int KEY_B = 48;
    public static final int KEY_N = 49;
    public static final int KEY_M = 50;
    public static final int KEY_PERIOD = 52;
    public static final int KEY_RSHIFT = 54;
    public static final int KEY_LMENU = 56;
    public static final int KEY_SPACE = 57;
    public static final int KEY_F1 = 59;
    public static final int KEY_F2 = 60;
    public static final int KEY_F3 = 61;
    public static final int KEY_F4 = 62;
    public static final int KEY_F5 = 63;
    public static final int KEY_SUBTRACT = 74;
    public static final int KEY_ADD = 78;
    public static final int KEY_NUMPADENTER = 156;
    public static final int KEY_RCONTROL = 157;
    public static final int KEY_HOME = 199;
    public static final int KEY_UP = 200;
    public static final int KEY_LEFT = 203;
    public static final int KEY_RIGHT = 205;
    public static final int KEY_END = 207;
    public static final int KEY_DOWN = 208;
    public static final int KEY_DELETE = 211;

    private static final String[] NAMES = new String[256];
    private static final Map<String, Integer> CODES = new HashMap<String, Integer>();
    private static final boolean[] DOWN = new boolean[256];
    private static int eventKey;
    private static char eventCharacter;
    private static boolean eventKeyState;

    static {
        // Names are the constants' names without KEY_, as LWJGL names its keys.
        for (Field field : Keyboard.class.getFields()) {
            if (field.getName().startsWith("KEY_") && Modifier.isStatic(field.getModifiers())) {
                try {
                    int code = field.getInt(null);
                    String name = field.getName().substring(4);
                    NAMES[code] = name;
                    CODES.put(name, code);
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }

    public static boolean isKeyDown(int key) {
        // Codes of 0 or below, or 256 and above, give false here, and no setup is needed. LWJGL
        // reads its key buffer directly, so it throws if the keyboard was never created.
        return key > 0 && key < DOWN.length && DOWN[key];
    }

    public static String getKeyName(int key) {
        // Codes outside 0..255 give null here, while LWJGL indexes its name array directly and so
        // throws for them. Only the keys declared above have names here.
        return key >= 0 && key < NAMES.length ? NAMES[key] : null;
    }

    public static int getKeyIndex(String name) {
        Integer code = CODES.get(name);
        return code == null ? KEY_NONE : code;
    }

    public static int getEventKey() {
        return eventKey;
    }

    public static char getEventCharacter() {
        return eventCharacter;
    }

    public static boolean getEventKeyState() {
        return eventKeyState;
    }

    /**
     * Host side: one key event; a code of KEY_NONE only carries a typed character.
     */
    public static void setEvent(int key, char character, boolean down) {
        eventKey = key;
        eventCharacter = character;
        eventKeyState = down;
        if (key > 0 && key < DOWN.length) {
            DOWN[key] = down;
        }
    }
}
