// Stand-in of the Paper API, as the README says.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();
    /** Null for a player the server has never seen. */
    String getName();
    boolean isOnline();
}
