// Stand-in for the Paper API: a command that plugin.yml declares, run by its executor.
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void execute(CommandSender sender, String label, String[] args) {
        // The result is dropped, while Paper sends the usage message when onCommand returns false.
        executor.onCommand(sender, this, label, args);
    }
}
