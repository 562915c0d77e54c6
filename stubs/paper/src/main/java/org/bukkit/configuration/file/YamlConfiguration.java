// Stand-in for the Paper API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or empty file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Map<String, Object> loaded = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
            if (loaded != null) config.root = loaded;
        } catch (IOException e) {
            // Bukkit logs a failed read and returns the empty configuration instead of throwing.
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
