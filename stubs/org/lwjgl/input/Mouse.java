// Stand-in for the host (LWJGL 2): the mouse buttons and the current mouse event, in display
// pixels with y counted from the bottom. The host sets them.
package org.lwjgl.input;

public class Mouse {
    private static final boolean[] BUTTONS = new boolean[16];
    private static int eventX;
    private static int eventY;
    private static int eventButton = -1;
    private static boolean eventButtonState;
    private static int eventDWheel;

    public static boolean isButtonDown(int button) {
        return button >= 0 && button < BUTTONS.length && BUTTONS[button];
    }

    public static int getEventX() {
        return eventX;
    }

    public static int getEventY() {
        return eventY;
    }

    public static int getEventButton() {
        return eventButton;
    }

    public static boolean getEventButtonState() {
        return eventButtonState;
    }

    public static int getEventDWheel() {
        return eventDWheel;
    }

    /**
     * Host side: one mouse event; button -1 for a wheel event.
     */
    public static void setEvent(int x, int y, int button, boolean pressed, int wheel) {
        eventX = x;
        eventY = y;
        eventButton = button;
        eventButtonState = pressed;
        eventDWheel = wheel;
        if (button >= 0 && button < BUTTONS.length) {
            BUTTONS[button] = pressed;
        }
    }
}
