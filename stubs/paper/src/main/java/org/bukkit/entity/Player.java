// Stand-in for the Paper API: a player whose messages are printed as "[name] message".
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {

    private final String name;
    /**
     * Fixed at join, while Paper's can change.
     */
    private final GameMode gameMode;
    private final PrintStream out;
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(String name, GameMode gameMode, PrintStream out) {
        super(EntityType.PLAYER);
        this.name = name;
        this.gameMode = gameMode;
        this.out = out;
    }

    /** The same name always gives the same id, so a player who joins again finds their data. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }
}
