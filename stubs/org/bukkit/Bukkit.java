// Stand-in of the Bukkit API, which no registry here serves: only the members this project calls.
package org.bukkit;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final PluginManager pluginManager = new PluginManager();
    private static final BukkitScheduler scheduler = new BukkitScheduler();
    /** Filled by StandInServer as players join. */
    static final Map<UUID, Player> onlinePlayers = new ConcurrentHashMap<>();

    private Bukkit() {
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** The online player with this id, or null. */
    public static Player getPlayer(UUID id) {
        return onlinePlayers.get(id);
    }
}
