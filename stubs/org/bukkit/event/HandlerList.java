// Stand-in of the Bukkit API, which no registry here serves: only the members this project calls.
package org.bukkit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class HandlerList {
    private final List<Consumer<Event>> handlers = new CopyOnWriteArrayList<>();

    public void register(Consumer<Event> handler) {
        handlers.add(handler);
    }

    public List<Consumer<Event>> getRegisteredListeners() {
        return handlers;
    }
}
