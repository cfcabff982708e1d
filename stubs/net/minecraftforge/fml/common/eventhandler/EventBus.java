// Stand-in for the host (Forge): dispatches posted events to the @SubscribeEvent methods of the
// registered objects, highest priority first, and skips the rest once an event is cancelled.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class EventBus {
    private final List<Listener> listeners = new ArrayList<Listener>();

    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent subscription = method.getAnnotation(SubscribeEvent.class);
            // Other annotated methods are skipped silently here; Forge throws
            // IllegalArgumentException for them.
            if (subscription != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                // Registering one object twice adds its methods again; Forge ignores the second
                // call.
                listeners.add(new Listener(target, method, subscription));
            }
        }
        // A stable sort keeps registration order among listeners of equal priority.
        listeners.sort(Comparator.comparing(listener -> listener.subscription.priority()));
    }

    public void unregister(Object target) {
        listeners.removeIf(listener -> listener.target == target);
    }

    /**
     * Host side: a new game starts with no listeners.
     */
    public void reset() {
        listeners.clear();
    }

    /**
     * Returns whether the event ended up cancelled.
     */
    public boolean post(Event event) {
        for (Listener listener : new ArrayList<Listener>(listeners)) {
            if (!listener.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            if (event.isCanceled() && !listener.subscription.receiveCanceled()) {
                continue;
            }
            try {
                listener.method.invoke(listener.target, event);
            } catch (InvocationTargetException exception) {
                Throwable cause = exception.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException exception) {
                throw new RuntimeException(exception);
            }
        }
        return event.isCanceled();
    }

    private static final class Listener {
        final Object target;
        final Method method;
        final SubscribeEvent subscription;

        Listener(Object target, Method method, SubscribeEvent subscription) {
            this.target = target;
            this.method = method;
            this.subscription = subscription;
        }
    }
}
