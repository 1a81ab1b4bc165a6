/** Stand-in for Architectury's Event: keeps listeners in order and builds the invoker that calls them. */
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** The factory turns the live listener list into one listener that calls them all. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    /** Calls the listeners in registration order until one interrupts. */
    public static <E> Event<Function<E, EventResult>> withResult() {
        return new Event<>(listeners -> event -> {
            for (Function<E, EventResult> listener : listeners) {
                EventResult result = listener.apply(event);
                if (result != null && result.interruptsFurtherEvaluation()) return result;
            }
            return EventResult.pass();
        });
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
