// Stand-in for the host (Forge): the base of every event posted on the event bus.
package net.minecraftforge.fml.common.eventhandler;

public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        // Any event can be cancelled here; Forge throws for events not marked cancelable.
        canceled = cancel;
    }
}
