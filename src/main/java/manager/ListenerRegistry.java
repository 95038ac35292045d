package manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.ActivityEventListener;
import listener.RefreshListener;

/**
 * Static registries of the live activities' callbacks. What registers must unregister, or the
 * registry keeps it alive.
 */
public final class ListenerRegistry {
    public static final Registry<RefreshListener> callbacks = new Registry<>();
    public static final Registry<ActivityEventListener> eventListeners = new Registry<>();

    private ListenerRegistry() {
    }

    public static final class Registry<T> {
        private final List<T> items = new CopyOnWriteArrayList<>();

        public void register(T item) {
            if (!items.contains(item)) {
                items.add(item);
            }
        }

        public void unregister(T item) {
            items.remove(item);
        }
    }
}
