// Stand-in for the Bukkit API: the base class of a plug-in, ready in its constructor, with its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Keeps config.yml directly in the server's plug-in folder and throws on read errors, whereas
 * Bukkit uses each plug-in's own data folder and logs such errors.
 */
public abstract class JavaPlugin implements Plugin {

    private final Server server = Bukkit.getServer();
    private final File configFile = new File(server.getPluginFolder(), "config.yml");
    private FileConfiguration config;

    public Server getServer() {
        return server;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        try {
            config = new FileConfiguration(configFile.exists() ? new FileInputStream(configFile) : null, shipped());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            configFile.getParentFile().mkdirs();
            try (InputStream in = shipped()) {
                Files.copy(in, configFile.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private InputStream shipped() {
        return getClass().getClassLoader().getResourceAsStream("config.yml");
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }
}
