// Stand-in of the Paper API, as the README says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml. */
public class PluginDescriptionFile {
    private final Map<String, Object> yml;

    public PluginDescriptionFile(InputStream in) { yml = new Yaml().load(in); }

    public String getName() { return String.valueOf(yml.get("name")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return String.valueOf(yml.get("main")); }
    public Map<String, Map<String, Object>> getCommands() { return section("commands"); }

    /** Whether a sender has a permission by its default here: true, false, op or not op; undeclared nodes are for ops. */
    public boolean permits(String node, boolean op) {
        Map<String, Object> permission = section("permissions").get(node);
        Object def = permission == null ? "op" : permission.getOrDefault("default", "op");
        String value = String.valueOf(def).toLowerCase();
        // Only true, op and not op grant; Bukkit also accepts spellings such as notop, !op and
        // isop.
        return value.equals("true") || value.equals("op") && op || value.equals("not op") && !op;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) {
        return (Map<String, Map<String, Object>>) yml.getOrDefault(key, Map.of());
    }
}
