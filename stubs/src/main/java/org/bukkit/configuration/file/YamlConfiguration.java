// Stand-in of the Paper API, as the README says.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    /** An unreadable file gives an empty configuration, and says why. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // Nested maps stay plain Map values; Bukkit turns them into sections.
            if (new Yaml().load(reader) instanceof Map<?, ?> root) root.forEach((k, v) -> config.values.put(String.valueOf(k), v));
        } catch (RuntimeException e) {
            // Printed to standard output; Bukkit logs it at SEVERE.
            System.out.println("[Server] Cannot load configuration: " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            System.out.println("[Server] Cannot load " + file + ": " + e.getMessage());
            return new YamlConfiguration();
        }
    }
}
