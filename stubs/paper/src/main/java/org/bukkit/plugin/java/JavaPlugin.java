// Stand-in for the Paper API: a plug-in with its data folder, config.yml and the resources of its own jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

    private Server server;
    private Logger logger;
    private File dataFolder;
    private URL description;
    private FileConfiguration config;

    /** Called by the server before onEnable; description is the plug-in's plugin.yml. */
    public void init(Server server, String name, File dataFolder, URL description) {
        this.server = server;
        this.logger = Logger.getLogger(name);
        this.dataFolder = dataFolder;
        this.description = description;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return server.getCommand(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            // Unlike Paper, the jar's config.yml is not set as defaults.
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    /** Copies a file of the plug-in's jar, found beside its plugin.yml, into the data folder. */
    public void saveResource(String path, boolean replace) {
        File target = new File(dataFolder, path);
        // Paper logs a warning here; this returns silently.
        if (target.exists() && !replace) return;
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(description, path).openStream()) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save the resource " + path, e);
        }
    }
}
