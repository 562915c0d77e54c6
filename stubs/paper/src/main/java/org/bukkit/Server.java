// Stand-in for the Paper server: loads the plug-ins found on the class path and turns console lines into events.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File pluginsFolder;
    private final PrintStream out;
    private final CommandSender console;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final ExecutorService scheduler = Executors.newCachedThreadPool();
    private final List<Future<?>> tasks = new ArrayList<>();

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        this.console = out::println;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), System.out);
        server.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.handle(line);
        }
        server.disablePlugins();
    }

    /**
     * Every plugin.yml on the class path is a plug-in; those that another one names under depend
     * are enabled first.
     */
    public void enablePlugins() throws Exception {
        List<URL> descriptions = Collections.list(getClass().getClassLoader().getResources("plugin.yml"));
        List<Map<String, Object>> loaded = new ArrayList<>();
        List<Object> dependedOn = new ArrayList<>();
        for (URL url : descriptions) {
            try (InputStream in = url.openStream()) {
                Map<String, Object> description = new Yaml().load(in);
                description.put("url", url);
                loaded.add(description);
                dependedOn.addAll((List<?>) description.getOrDefault("depend", List.of()));
            }
        }
        // Unlike Bukkit, which loads each dependency ahead of the plug-ins that name it, across
        // chains, this sort only moves every plug-in that some plug-in depends on ahead of the
        // rest, and it does not check that a named dependency exists.
        loaded.sort(Comparator.comparing(description -> !dependedOn.contains(description.get("name"))));
        for (Map<String, Object> description : loaded) {
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            String name = (String) description.get("name");
            plugin.init(this, name, new File(pluginsFolder, name), (URL) description.get("url"));
            Map<?, ?> declared = (Map<?, ?>) description.getOrDefault("commands", Map.of());
            for (Object command : declared.keySet()) {
                commands.put((String) command, new PluginCommand());
            }
            pluginManager.addPlugin(name, plugin);
            plugin.onEnable();
        }
    }

    public void disablePlugins() {
        List<JavaPlugin> enabled = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(enabled);
        for (JavaPlugin plugin : enabled) {
            plugin.onDisable();
        }
        awaitTasks();
        scheduler.shutdown();
    }

    /**
     * Runs one console line, then waits for the async tasks that it started.
     */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (words[0].startsWith("/")) {
                dispatch(console, words);
            } else if (words[0].equals("join")) {
                GameMode mode = words.length > 2 ? GameMode.valueOf(words[2].toUpperCase()) : GameMode.SURVIVAL;
                Player player = new Player(words[1], mode, out);
                players.put(words[1], player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            } else if (words[1].startsWith("/")) {
                dispatch(player(words[0]), Arrays.copyOfRange(words, 1, words.length));
            } else {
                Player player = player(words[1]);
                switch (words[0]) {
                    case "quit" -> pluginManager.callEvent(new PlayerQuitEvent(players.remove(words[1])));
                    case "break" -> pluginManager.callEvent(new BlockBreakEvent(new Block(material(words[2])), player));
                    case "fish" -> fish(player, words.length > 2 ? new Item(new ItemStack(material(words[2]))) : null);
                    case "hit" -> {
                        player.getInventory().setItemInMainHand(new ItemStack(material(words[2])));
                        EntityType type = EntityType.fromName(words[3]);
                        if (type == null) throw new IllegalArgumentException("unknown entity " + words[3]);
                        pluginManager.callEvent(new EntityDamageByEntityEvent(player, new Entity(type)));
                    }
                    default -> throw new IllegalArgumentException("unknown input");
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.println("Cannot run '" + line + "': " + e.getMessage());
        }
        awaitTasks();
    }

    /**
     * Without a caught item the player only casts; with one, the item's lore is printed afterwards.
     */
    private void fish(Player player, Item caught) {
        PlayerFishEvent.State state = caught == null ? PlayerFishEvent.State.FISHING : PlayerFishEvent.State.CAUGHT_FISH;
        pluginManager.callEvent(new PlayerFishEvent(player, caught, state));
        ItemMeta meta = caught == null ? null : caught.getItemStack().getItemMeta();
        if (meta != null && meta.hasLore()) {
            for (Component lore : meta.lore()) {
                out.println(PlainTextComponentSerializer.plainText().serialize(lore));
            }
        }
    }

    private Player player(String name) {
        if (!players.containsKey(name)) throw new IllegalArgumentException(name + " has not joined");
        return players.get(name);
    }

    private static Material material(String name) {
        Material material = Material.getMaterial(name.toUpperCase());
        if (material == null) throw new IllegalArgumentException("unknown material " + name);
        return material;
    }

    private void dispatch(CommandSender sender, String[] words) {
        String label = words[0].substring(1);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command: " + label);
        } else {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /**
     * Paper runs this through its scheduler, with the owning plug-in as an argument, and never
     * waits for it. Here each task is queued so that handle and disablePlugins block until it
     * finishes, and a task's exception is rethrown there.
     */
    public synchronized void runTaskAsynchronously(Runnable task) {
        tasks.add(scheduler.submit(task));
    }

    private void awaitTasks() {
        while (true) {
            Future<?> task;
            synchronized (this) {
                if (tasks.isEmpty()) return;
                task = tasks.remove(0);
            }
            try {
                task.get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Bukkit's getPlayer ignores case and falls back to a name prefix; this stub needs the exact
     * name and gives null for anyone who has not joined.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }
}
