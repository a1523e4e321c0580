// Stand-in of the Bukkit API, which no registry here serves: only the members this project calls.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
