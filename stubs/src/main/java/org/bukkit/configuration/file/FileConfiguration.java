// Stand-in of the Paper API, as the README says.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Top-level keys of a YAML file, with defaults beside them. */
public class FileConfiguration {
    /**
     * Dotted paths are plain keys here; Bukkit reads them as nested sections.
     */
    final Map<String, Object> values = new LinkedHashMap<>();
    private FileConfiguration defaults;
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public boolean isSet(String path) { return values.containsKey(path); }

    public boolean getBoolean(String path, boolean def) { return values.get(path) instanceof Boolean b ? b : def; }
    public int getInt(String path, int def) { return values.get(path) instanceof Number n ? n.intValue() : def; }
    public double getDouble(String path, double def) { return values.get(path) instanceof Number n ? n.doubleValue() : def; }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value != null ? value.toString() : def;
    }

    /** The value, else the default's, else null. */
    public String getString(String path) { return getString(path, defaults == null ? null : defaults.getString(path)); }

    public void addDefault(String path, Object value) {
        if (defaults == null) defaults = new FileConfiguration();
        defaults.values.put(path, value);
    }

    public void setDefaults(FileConfiguration defaults) { this.defaults = defaults; }
    public YamlConfigurationOptions options() { return options; }

    /** Writes the header and the values, making the file's folders. */
    public void save(File file) throws IOException {
        if (options.copyDefaults && defaults != null) defaults.values.forEach(values::putIfAbsent);
        DumperOptions style = new DumperOptions();
        style.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n\n";
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), header + new Yaml(style).dump(values));
    }
}
