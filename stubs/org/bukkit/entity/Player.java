// Stand-in of the Bukkit API, which no registry here serves: only the members this project calls.
package org.bukkit.entity;

import java.util.UUID;

public interface Player {
    UUID getUniqueId();
}
