// Stand-in of the Bukkit API, which no registry here serves: only the members this project calls.
package org.bukkit.plugin.java;

import org.bukkit.StandInServer;
import org.bukkit.plugin.Plugin;

/** A plugin's main class; its name comes from plugin.yml. */
public abstract class JavaPlugin implements Plugin {
    private final String name = StandInServer.readPluginYml().getProperty("name");

    @Override
    public String getName() {
        return name;
    }

    public void onEnable() {
    }
}
