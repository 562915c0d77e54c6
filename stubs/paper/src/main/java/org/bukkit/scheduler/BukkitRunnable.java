// Stand-in for the Paper API: a task that the server runs on a background thread.
package org.bukkit.scheduler;

import java.util.logging.Level;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    /** An exception thrown by run() is logged by the plug-in's logger. */
    public void runTaskAsynchronously(JavaPlugin plugin) {
        plugin.getServer().runTaskAsynchronously(() -> {
            try {
                run();
            } catch (RuntimeException e) {
                plugin.getLogger().log(Level.SEVERE, "An async task failed", e);
            }
        });
    }
}
