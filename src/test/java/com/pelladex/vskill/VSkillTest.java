/*
 * Exercises the plug-in end to end. Each test starts the server from the stubs on a temporary
 * plugins folder, which enables VSkill from its plugin.yml. It then feeds console lines through
 * run and checks the printed text and the plug-in's level and exp arrays. A start overload must
 * come first, because run, id and callCancelled use the server it creates, and stop disables the
 * plug-ins after every test. start(String) swaps in a custom config.yml to test parsing, language
 * choice and level carry-over.
 */
package com.pelladex.vskill;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plug-ins through the stand-in server, as its main does, and drives them with console
 * lines.
 */
class VSkillTest {

    /**
     * JUnit gives each test a fresh directory, so config files and saved player data never carry
     * over between tests.
     */
    @TempDir
    File plugins;

    /**
     * Collects everything the server and players print; run clears it first, so each call returns
     * only its own lines.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private VSkill plugin;

    private void start() throws Exception {
        server = new Server(plugins, new PrintStream(out, true, UTF_8));
        server.enablePlugins();
        // Looked up by the name declared in plugin.yml.
        plugin = (VSkill) server.getPluginManager().getPlugin("VSkill");
    }

    /** Starts with this config.yml in the data folder instead of the shipped one. */
    private void start(String config) throws Exception {
        // Written before start so that the plug-in finds an existing config.yml; the pt_BR test
        // shows the plug-in then uses it rather than the shipped one.
        File file = new File(plugins, "VSkill/config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), config);
        start();
    }

    /** Runs the console lines and returns what they printed. */
    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return out.toString(UTF_8);
    }

    private UUID id(String player) {
        // getPlayer gives null once the player has quit, so an id needed after a quit must be
        // taken while the player is still joined, as in the save test.
        return server.getPlayer(player).getUniqueId();
    }

    /** Fires the event already cancelled, as another plug-in leaves an event that it stops. */
    private void callCancelled(Cancellable event) {
        // Cancelled before dispatch, so any listener marked ignoreCancelled must skip it.
        event.setCancelled(true);
        server.getPluginManager().callEvent(event);
    }

    @AfterEach
    void stop() {
        // Also waits for queued async tasks before the next test starts.
        server.disablePlugins();
    }

    @Test
    void startWritesTheFilesAndLoadsTheExpTables() throws Exception {
        start();

        for (String path : List.of("config.yml", "messages/en_US.yml", "messages/pt_BR.yml")) {
            assertTrue(new File(plugins, "VSkill/" + path).isFile(), path);
        }
        // These numbers come from the shipped config.yml.
        assertEquals(100, plugin.getMiningExpByBlock().get(Material.STONE));
        assertEquals(60, plugin.getExcavationExpByBlock().get(Material.DIRT));
        assertEquals(100, plugin.getWoodCuttingExpByBlock().get(Material.OAK_LOG));
        assertEquals(100, plugin.getFightingExpBySword().get(Material.DIAMOND_SWORD));
        assertEquals(80, plugin.getFightingExpByAxe().get(Material.IRON_AXE));
        assertEquals(50, plugin.getHuntExpByAnimal().get(EntityType.COW));
        assertEquals(50, plugin.getFishingExpByFish().get(Material.COD));
    }

    @Test
    void survivalBreaksGiveExpAndOneLevelUpMessage() throws Exception {
        start();

        // Alex is in creative mode and earns nothing. Steve's three stone breaks give 300 exp, and
        // level 0 needs 272, so he reaches level 1 with 28 and gets one message. Dirt and oak_log
        // fill other skills.
        String output = run("join Steve", "join Alex creative", "break Alex stone",
            "break Steve stone", "break Steve stone", "break Steve stone", "break Steve dirt", "break Steve oak_log");
        // Fired after output was captured; the mining pair staying at {1, 28} shows it added
        // nothing.
        callCancelled(new BlockBreakEvent(new Block(Material.STONE), server.getPlayer("Steve")));

        assertEquals("[Steve] §aYour mining skill is now level 1!\n", output);
        assertArrayEquals(new int[]{1, 28}, plugin.getPlayerMiningLevelAndExp(id("Steve")));
        assertArrayEquals(new int[]{0, 60}, plugin.getPlayerExcavationLevelAndExp(id("Steve")));
        assertArrayEquals(new int[]{0, 100}, plugin.getPlayerWoodCuttingLevelAndExp(id("Steve")));
        assertArrayEquals(new int[]{0, 0}, plugin.getPlayerMiningLevelAndExp(id("Alex")));
    }

    @Test
    void onlyACaughtListedFishIsWeighedAndGivesExp() throws Exception {
        start();

        // A bare cast has no caught item, and a caught stone is not a listed fish, so neither
        // prints lore or gives exp.
        assertEquals("", run("join Steve", "fish Steve", "fish Steve stone"));
        callCancelled(new PlayerFishEvent(server.getPlayer("Steve"), new Item(new ItemStack(Material.COD)), PlayerFishEvent.State.CAUGHT_FISH));
        assertArrayEquals(new int[]{0, 0}, plugin.getPlayerFishingLevelAndExp(id("Steve")));

        String lore = run("fish Steve cod");
        assertTrue(lore.matches("Weight: \\d+kg\n"), lore);
        int weight = Integer.parseInt(lore.replaceAll("\\D", ""));
        // Exp is 50 for cod plus a quarter of the weight with integer division, so a 10 kg fish
        // gives 52.
        assertArrayEquals(new int[]{0, 50 + weight / 4}, plugin.getPlayerFishingLevelAndExp(id("Steve")));
    }

    @Test
    void playerHitsGiveWeaponAndHuntExp() throws Exception {
        start();

        run("join Steve", "hit Steve diamond_sword cow", "hit Steve iron_axe cow", "hit Steve stone zombie");
        server.getPluginManager().callEvent(new EntityDamageByEntityEvent(new Entity(EntityType.ZOMBIE), new Entity(EntityType.COW)));
        callCancelled(new EntityDamageByEntityEvent(server.getPlayer("Steve"), new Entity(EntityType.COW)));

        assertArrayEquals(new int[]{0, 100}, plugin.getPlayerSwordFightingLevelAndExp(id("Steve")));
        assertArrayEquals(new int[]{0, 80}, plugin.getPlayerAxeFightingLevelAndExp(id("Steve")));
        assertArrayEquals(new int[]{0, 200}, plugin.getPlayerHuntLevelAndExp(id("Steve")));
    }

    @Test
    void skillShowsAPlayerTheirLevelsAndRefusesTheConsole() throws Exception {
        start();

        // "Steve /skill" runs the command as the player, while "/skill" runs it from the console.
        String output = run("join Steve", "break Steve stone", "Steve /skill", "/skill");

        assertTrue(output.startsWith("[Steve] §6Skills of Steve:\n§eMining: §f0 (100/272)\n§eExcavation: §f0 (0/272)\n"), output);
        // No placeholder brace may remain unreplaced in the message.
        assertFalse(output.contains("{"), output);
        assertTrue(output.endsWith("\nThis command should be executed by players only.\n"), output);
    }

    @Test
    void levelsSavedOnQuitComeBackOnJoin() throws Exception {
        start();
        run("join Steve", "break Steve stone", "hit Steve iron_axe pig");
        UUID steve = id("Steve");

        // Quitting drops the data from memory, so the getter reports the empty pair until the next
        // join reloads it.
        run("quit Steve");
        assertArrayEquals(new int[]{0, 0}, plugin.getPlayerMiningLevelAndExp(steve));

        run("join Steve");
        assertArrayEquals(new int[]{0, 100}, plugin.getPlayerMiningLevelAndExp(steve));
        assertArrayEquals(new int[]{0, 80}, plugin.getPlayerAxeFightingLevelAndExp(steve));
        assertArrayEquals(new int[]{0, 50}, plugin.getPlayerHuntLevelAndExp(steve));
    }

    @Test
    void messagesComeFromTheConfiguredLanguageFile() throws Exception {
        // Starts from the shipped config read off the class path, changing only the language.
        String shipped = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), UTF_8);
        start(shipped.replace("language: en_US", "language: pt_BR"));

        // One diamond_ore break is enough for level 1, and the message uses the pt_BR text.
        assertEquals("[Steve] §aSua habilidade mining subiu para o nível 1!\n", run("join Steve", "break Steve diamond_ore"));
        assertTrue(Files.readString(new File(plugins, "VSkill/messages/pt_BR.yml").toPath()).contains("example:"));
    }

    @Test
    void configSkipsUnknownNamesCreditsTheFirstSkillAndCarriesExpOver() throws Exception {
        List<String> warnings = new ArrayList<>();
        // Captures the plug-in's warnings while it loads this config.
        Logger logger = Logger.getLogger("VSkill");
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.WARNING) warnings.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        logger.addHandler(handler);
        // The config has only exp sections, and stone appears in both the mining and excavation
        // lists.
        start("""
            exp:
              mining: [{moon_rock: 5}, {stone: 1000}]
              excavation: [{stone: 7}, {dirt: 4}]
              hunt: [{dragon: 3}, {cow: 2}]
            """);
        // Detached so that later tests do not write into this list.
        logger.removeHandler(handler);

        // Unknown names are reported in upper case and skipped, while the valid entries in the
        // same list still load.
        assertEquals(List.of("Invalid material in config: 'exp.mining': MOON_ROCK", "Invalid entity in config: 'exp.hunt': DRAGON"), warnings);
        assertEquals(Map.of(Material.STONE, 1000), plugin.getMiningExpByBlock());
        assertEquals(Map.of(EntityType.COW, 2), plugin.getHuntExpByAnimal());

        // 1000 exp covers levels 0, 1 and 2 (272 + 300 + 330), leaving 98 toward level 4.
        assertEquals("[Steve] §aYour mining skill is now level 3!\n", run("join Steve", "break Steve stone"));
        assertArrayEquals(new int[]{3, 98}, plugin.getPlayerMiningLevelAndExp(id("Steve")));
        // The stone break credited mining only, although excavation also lists stone.
        assertArrayEquals(new int[]{0, 0}, plugin.getPlayerExcavationLevelAndExp(id("Steve")));
    }
}
