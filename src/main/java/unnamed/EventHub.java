package unnamed;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus, one for the whole process, on greenrobot EventBus. A registered
 * subscriber receives each posted event in its public onEventMainThread(EventType) method (marked
 * with EventSubscribe), called on the main thread.
 */
public class EventHub {

    private static final EventHub instance = new EventHub();

    /**
     * getDefault is the process-wide bus, so subscribers registered directly on it also get these
     * events.
     */
    private final EventBus bus = EventBus.getDefault();

    private EventHub() {
    }

    public static EventHub getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        // Registering the same subscriber twice throws. Pair each register with unregister, or the
        // bus keeps the subscriber alive.
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
