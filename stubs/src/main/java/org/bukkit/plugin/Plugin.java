// Stand-in of the Paper API, as the README says.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    Logger getLogger();
    PluginDescriptionFile getDescription();
    File getDataFolder();
    boolean isEnabled();
}
