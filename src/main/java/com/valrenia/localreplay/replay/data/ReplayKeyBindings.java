package com.valrenia.localreplay.replay.data;

/**
 * Names of the seven movement keys as bound when the replay was recorded, so a replayed HUD can
 * label its keys as the player saw them.
 */
public final class ReplayKeyBindings {
    private final String forward;
    private final String left;
    private final String back;
    private final String right;
    private final String jump;
    private final String sprint;
    private final String sneak;

    /**
     * Parameters follow the bit order of ReplayTick.buildInputFlags, forward first and sneak last.
     * Names are stored as given, null included.
     */
    public ReplayKeyBindings(String forward, String left, String back, String right, String jump, String sprint, String sneak) {
        this.forward = forward;
        this.left = left;
        this.back = back;
        this.right = right;
        this.jump = jump;
        this.sprint = sprint;
        this.sneak = sneak;
    }

    public String getForward() { return forward; }
    public String getLeft() { return left; }
    public String getBack() { return back; }
    public String getRight() { return right; }
    public String getJump() { return jump; }
    public String getSprint() { return sprint; }
    public String getSneak() { return sneak; }
}
