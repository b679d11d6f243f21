// Stand-in of the Paper API, as the README says.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    boolean copyDefaults;
    String header;

    /** With true, save writes the defaults of keys that are not set. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    /** Written as comment lines at the top of the saved file. */
    public YamlConfigurationOptions header(String value) {
        header = value;
        return this;
    }
}
