// Stand-in of the Bukkit API, which no registry here serves: only the members this project calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {
    /** Adds each @EventHandler method of the listener to the HandlerList of its event's class. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (var method : listener.getClass().getMethods()) {
            if (!method.isAnnotationPresent(EventHandler.class)) continue;
            method.setAccessible(true);
            try {
                var handlers = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
                handlers.register(event -> {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + plugin.getName() + ": " + e.getCause());
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No HandlerList for " + method, e);
            }
        }
    }

    /** Calls every registered handler of the event, on the calling thread. */
    public void callEvent(Event event) {
        event.getHandlers().getRegisteredListeners().forEach(handler -> handler.accept(event));
    }
}
