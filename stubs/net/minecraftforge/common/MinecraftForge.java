// Stand-in for the loader's event bus: the one event posted here is RegisterCommandsEvent.
package net.minecraftforge.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * Carries only RegisterCommandsEvent; the loader's bus takes any event type.
 */
public final class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }

    public static final class EventBus {
        private final List<Consumer<RegisterCommandsEvent>> listeners = new CopyOnWriteArrayList<>();

        public void addListener(Consumer<RegisterCommandsEvent> listener) {
            listeners.add(listener);
        }

        public void post(RegisterCommandsEvent event) {
            listeners.forEach(listener -> listener.accept(event));
        }
    }
}
