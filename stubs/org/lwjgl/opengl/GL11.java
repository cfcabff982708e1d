// Stand-in for the host's renderer (LWJGL 2 OpenGL 1.1): constants at their real values; drawing
// does nothing, while enabled capabilities (pushed and popped with the attributes) and texture ids
// are kept so the mod can read them back.
package org.lwjgl.opengl;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public class GL11 {
    public static final int GL_ZERO = 0;
    public static final int GL_ONE = 1;
    public static final int GL_LINES = 1;
    public static final int GL_TRIANGLE_FAN = 6;
    public static final int GL_QUADS = 7;
    public static final int GL_SRC_ALPHA = 770;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 771;
    public static final int GL_LINE_SMOOTH = 2848;
    public static final int GL_CULL_FACE = 2884;
    public static final int GL_DEPTH_TEST = 2929;
    public static final int GL_BLEND = 3042;
    public static final int GL_SCISSOR_BOX = 3088;
    public static final int GL_SCISSOR_TEST = 3089;
    public static final int GL_COLOR_MATERIAL = 2903;
    public static final int GL_TEXTURE_2D = 3553;
    public static final int GL_UNSIGNED_BYTE = 5121;
    public static final int GL_RGBA = 6408;
    public static final int GL_LINEAR = 9729;
    public static final int GL_TEXTURE_MAG_FILTER = 10240;
    public static final int GL_TEXTURE_MIN_FILTER = 10241;
    public static final int GL_TEXTURE_WRAP_S = 10242;
    public static final int GL_TEXTURE_WRAP_T = 10243;
    public static final int GL_COLOR_BUFFER_BIT = 16384;
    public static final int GL_ENABLE_BIT = 8192;
    public static final int GL_RGBA8 = 32856;
    public static final int GL_TEXTURE_BINDING_2D = 32873;
    public static final int GL_TEXTURE_BIT = 262144;

    private static final Set<Integer> ENABLED = new HashSet<Integer>();
    private static final Deque<Set<Integer>> ATTRIBUTE_STACK = new ArrayDeque<Set<Integer>>();
    private static int nextTextureId = 1;

    public static void glEnable(int cap) {
        ENABLED.add(cap);
    }

    public static void glDisable(int cap) {
        ENABLED.remove(cap);
    }

    public static boolean glIsEnabled(int cap) {
        return ENABLED.contains(cap);
    }

    /**
     * This is always 0 here, while OpenGL returns the current value of the queried state.
     */
    public static int glGetInteger(int pname) {
        return 0;
    }

    /**
     * Writes 0 from position to limit instead of the queried values.
     */
    public static void glGetInteger(int pname, IntBuffer params) {
        for (int i = params.position(); i < params.limit(); i++) {
            params.put(i, 0);
        }
    }

    public static int glGenTextures() {
        return nextTextureId++;
    }

    public static void glDeleteTextures(int texture) {
    }

    public static void glTexParameteri(int target, int pname, int param) {
    }

    public static void glTexImage2D(int target, int level, int internalformat, int width, int height, int border,
            int format, int type, ByteBuffer pixels) {
    }

    public static void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y,
            int width, int height) {
    }

    public static void glScissor(int x, int y, int width, int height) {
    }

    /**
     * The mask is ignored: each push saves only the enabled capabilities, whereas OpenGL saves the
     * groups the mask names.
     */
    public static void glPushAttrib(int mask) {
        ATTRIBUTE_STACK.push(new HashSet<Integer>(ENABLED));
    }

    /**
     * An empty stack throws here, where OpenGL records a stack underflow error.
     */
    public static void glPopAttrib() {
        ENABLED.clear();
        ENABLED.addAll(ATTRIBUTE_STACK.pop());
    }

    public static void glPushMatrix() {
    }

    public static void glPopMatrix() {
    }

    public static void glBlendFunc(int sfactor, int dfactor) {
    }

    public static void glLineWidth(float width) {
    }

    public static void glColor4f(float red, float green, float blue, float alpha) {
    }

    public static void glBegin(int mode) {
    }

    public static void glVertex2f(float x, float y) {
    }

    public static void glEnd() {
    }
}
