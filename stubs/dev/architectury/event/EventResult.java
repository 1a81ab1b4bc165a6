/** Stand-in for Architectury's EventResult: tells an event whether later listeners still run. */
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false);
    private static final EventResult INTERRUPT = new EventResult(true);

    private final boolean interrupts;

    private EventResult(boolean interrupts) {
        this.interrupts = interrupts;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interrupt() {
        return INTERRUPT;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupts;
    }
}
